/*
 * Lists the devices held in DoorbellApplication.deviceList as a single-column RecyclerView. A
 * tapped device goes either to a forced-upgrade dialog or to the device settings screen. The
 * activity implements HistoryListHelper.HistoryListener, so the adapter reports taps through
 * onDeviceClick with the tapped Device. The upgradeDialog field is kept so that a second tap while
 * the dialog is showing does not open another one.
 */
package com.garmelix.doorbell.activity

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import app.adapter.HistoryListHelper
import app.util.BaseActivity
import com.dravivia.garmelix.R
import com.garmelix.doorbell.R as DoorbellR
import com.garmelix.doorbell.DoorbellApplication
import com.garmelix.doorbell.bean.Device
import com.garmelix.doorbell.widget.ColorDividerDecoration
import com.garmelix.doorbell.widget.NpaGridLayoutManager

class MyDevicesActivity : BaseActivity(), HistoryListHelper.HistoryListener {

    private var upgradeDialog: AlertDialog? = null
    private var itemDecoration: RecyclerView.ItemDecoration? = null
    private var adapter: HistoryListHelper? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sort_device)
        initViews()
    }

    fun initViews() {
        // Window.statusBarColor is only available from API 21.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.statusBarColor = resources.getColor(R.color.white_color)
        }
        // A grid with a span count of 1 and vertical orientation lays items out as a plain
        // vertical list.
        val layoutManager = NpaGridLayoutManager(this, 1)
        layoutManager.orientation = RecyclerView.VERTICAL
        findViewById<RecyclerView>(DoorbellR.id.recycle_view)!!.layoutManager = layoutManager
        itemDecoration = ColorDividerDecoration(this, R.color.trans_color, 1)
        val list = DoorbellApplication.deviceList
        // If the list is null or empty, no adapter is attached, so the RecyclerView shows no rows.
        if (list != null && list.size > 0) {
            adapter = HistoryListHelper(list, this)
            findViewById<RecyclerView>(DoorbellR.id.recycle_view)!!.adapter = adapter
            findViewById<RecyclerView>(DoorbellR.id.recycle_view)!!.setHasFixedSize(true)
        }
        findViewById<Button>(DoorbellR.id.btn_right)!!.visibility = View.GONE
        findViewById<TextView>(DoorbellR.id.activity_title)!!.text = resources.getText(R.string.my_devices_txt)
        findViewById<LinearLayout>(DoorbellR.id.sort_layout)!!.setBackgroundColor(resources.getColor(R.color.activity_device_bg))
        findViewById<Toolbar>(DoorbellR.id.my_toolbar)!!.setBackgroundColor(resources.getColor(R.color.white_color))
        findViewById<ImageButton>(DoorbellR.id.btn_left)!!.setOnClickListener(this::onCloseClick)
    }

    private fun onCloseClick(view: View) {
        finish()
    }

    override fun onDeviceClick(device: Device) {
        // An upgrade is forced only when mcuVer, firmwareVer and downloadURL are all non-empty and
        // getIsForce() returns 1. For example, a device with all three set but isForce 0 opens the
        // settings screen and carries the version extras along. A device missing any of the three
        // opens settings without them.
        if (!TextUtils.isEmpty(device.mcuVer) && !TextUtils.isEmpty(device.firmwareVer) && !TextUtils.isEmpty(device.downloadURL) && device.getIsForce() == 1) {
            showUpgradeDialog(device)
        } else {
            val intent = Intent(this, DeviceSettingNewActivity::class.java)
            intent.putExtra("DEVICE_EXTRA", device)
            // Passes the device's getCloseCloudStorageInlet() value through to the settings
            // screen.
            intent.putExtra("CLOUD_VISIBLE_EXTRA", device.getCloseCloudStorageInlet())
            // The version extras are added only when all three values exist, so the settings
            // screen never receives a partial set.
            if (!TextUtils.isEmpty(device.mcuVer) && !TextUtils.isEmpty(device.firmwareVer) && !TextUtils.isEmpty(device.downloadURL)) {
                intent.putExtra("MCU_VER_EXTRA", device.mcuVer)
                intent.putExtra("FIRMWARE_VER_EXTRA", device.firmwareVer)
                intent.putExtra("DOWNLOAD_URL_EXTRA", device.downloadURL)
            }
            startActivity(intent)
        }
    }

    fun showUpgradeDialog(device: Device) {
        // Returns early while a dialog is already visible, which stops repeated taps from stacking
        // dialogs.
        if (upgradeDialog != null && upgradeDialog!!.isShowing) return
        upgradeDialog = AlertDialog.Builder(this).create()
        // The dialog cannot be cancelled and has only an OK button. Once it is shown, the only way
        // out is OTAUpgrade with this device and its version extras.
        upgradeDialog!!.setCancelable(false)
        upgradeDialog!!.setTitle(resources.getString(R.string.device_need_upgrade))
        upgradeDialog!!.setButton(DialogInterface.BUTTON_POSITIVE, resources.getString(R.string.OK)) { dialog: DialogInterface?, which: Int ->
            upgradeDialog!!.dismiss()
            val intentOTA = Intent(this@MyDevicesActivity, OTAUpgrade::class.java)
            intentOTA.putExtra("DEVICE_EXTRA", device)
            intentOTA.putExtra("MCU_VER_EXTRA", device.mcuVer)
            intentOTA.putExtra("FIRMWARE_VER_EXTRA", device.firmwareVer)
            intentOTA.putExtra("DOWNLOAD_URL_EXTRA", device.downloadURL)
            intentOTA.putExtra("extra_upgrade_state", false)
            startActivity(intentOTA)
        }
        upgradeDialog!!.show()
    }
}
