/*
 * Screen that offers to move a device from SD card storage to cloud storage, with the upgrade
 * itself handed to a presenter built from the device passed in the intent. The upgrade button only
 * reaches presenter.startUpgrade when the device's owner flag is set and the tips checkbox is
 * ticked; the give up and back buttons both just close the screen.
 */
package com.garmelix.doorbell.activity

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageButton
import android.widget.TextView
import android.widget.Toast
import app.util.BaseActivity
import com.dravivia.garmelix.R
import com.garmelix.doorbell.R as DoorbellR
import com.garmelix.doorbell.bean.Device
import com.garmelix.doorbell.sth.presenter.UpgradeSDCardToCloudStoragePresenter
import com.garmelix.doorbell.widget.ToastUtils

class UpgradeSDCardToCloudStorage : BaseActivity(){
    lateinit var presenter: UpgradeSDCardToCloudStoragePresenter
    lateinit var device: Device

    private fun onBackClick(v: View){
        finish()
    }

    //升级到云空间按钮
    private fun onUpgradeClick(v: View){
        // Non-owners are turned away before the checkbox is looked at, so they never see the tips
        // toast.
        if(device.isOwner){
            if (findViewById<CheckBox>(DoorbellR.id.upgrade_ck_tips).isChecked) {
                presenter.startUpgrade(device.sn)
            } else {
                ToastUtils.show(
                    this@UpgradeSDCardToCloudStorage,
                    getString(R.string.upgrade_cloud_tips_check),
                    Toast.LENGTH_LONG
                )
            }
        } else{
            ToastUtils.show(
                this@UpgradeSDCardToCloudStorage,
                R.string.param_no_operator,
                Toast.LENGTH_LONG
            )
        }
    }

    private fun onGiveUpClick(v: View){
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        setContentView(R.layout.activity_upgrade_sdcard_to_cloud_storage)

        // DEVICE_EXTRA is required, and the presenter is built from it right away, before any
        // click listener is attached.
        device = intent.getParcelableExtra<Device>("DEVICE_EXTRA")!!
        presenter = UpgradeSDCardToCloudStoragePresenter(this, device)
        findViewById<ImageButton>(DoorbellR.id.btn_left).setOnClickListener { view -> onBackClick(view)}
        findViewById<TextView>(DoorbellR.id.activity_title).setText(getString(R.string.upgrade_cloud_title))
        findViewById<Button>(DoorbellR.id.upgrade_now).setOnClickListener { view -> onUpgradeClick(view)}
        findViewById<Button>(DoorbellR.id.upgrade_give_up).setOnClickListener { view -> onGiveUpClick(view)}
    }

    override fun onDestroy() {
        super.onDestroy()
        // Paired with the presenter created in onCreate, so its state receiver does not outlive
        // the activity.
        presenter.unregisterStateReceiver()
    }
}
