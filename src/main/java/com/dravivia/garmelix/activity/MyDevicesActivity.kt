/*
 * Shows the devices held in DoorbellApplication.mDevices as a one-column list and routes a tapped
 * device to settings or to a firmware upgrade. The adapter receives this activity as its
 * OnViewClick listener, so each tap arrives in OnViewClick. A device with full version data and
 * isForce 1 gets a non-cancelable dialog whose OK opens OTAUpgrade; any other device opens
 * DeviceSettingActivity. The dialog is kept in a field so a second tap while it is showing does
 * not stack another one.
 */
package com.dravivia.garmelix.activity

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.dravivia.garmelix.DoorbellApplication
import com.dravivia.garmelix.R
import com.dravivia.garmelix.adapter.DevicesFragHistoryAdapter
import com.dravivia.garmelix.bean.Device
import com.dravivia.garmelix.sth.BaseActivity
import com.dravivia.garmelix.widget.NpaGridLayoutManager
import com.dravivia.garmelix.widget.SimpleDividerDecoration

class MyDevicesActivity : BaseActivity(), DevicesFragHistoryAdapter.OnViewClick {
    var mAdapter: DevicesFragHistoryAdapter? = null
    var itemDecoration: RecyclerView.ItemDecoration? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sort_device)
        initView()
    }

    fun initView() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // statusBarColor exists only from Lollipop on, so older devices keep their default
            // colour.
            window.statusBarColor = resources.getColor(R.color.white_color)
        }
        // A grid with span 1 in vertical orientation lays items out as a plain vertical list.
        val npaGridLayoutManager = NpaGridLayoutManager(this, 1)
        npaGridLayoutManager.orientation = RecyclerView.VERTICAL
        findViewById<RecyclerView>(R.id.recycle_view).setLayoutManager(npaGridLayoutManager)
        // Dividers between rows are 1 thick and drawn in trans_color.
        itemDecoration = SimpleDividerDecoration(this, R.color.trans_color, 1)
        mAdapter =
            DevicesFragHistoryAdapter(DoorbellApplication.mDevices, this)
        findViewById<RecyclerView>(R.id.recycle_view).setAdapter(mAdapter)
        // Tells the RecyclerView its own size does not depend on adapter contents, so item changes
        // need not re-measure it.
        findViewById<RecyclerView>(R.id.recycle_view).setHasFixedSize(true)
        findViewById<Button>(R.id.btn_right).setVisibility(View.GONE)
        findViewById<TextView>(R.id.activity_title).text =
            resources.getText(R.string.my_devices_txt)
        findViewById<LinearLayout>(R.id.sort_layout)
            .setBackgroundColor(resources.getColor(R.color.activity_device_bg))
        findViewById<Toolbar>(R.id.my_toolbar)
            .setBackgroundColor(resources.getColor(R.color.white_color))
        findViewById<ImageButton>(R.id.btn_left).setOnClickListener(View.OnClickListener { v: View? -> finish() })
    }

    /**
     * Example: all three version strings set and isForce 1 shows the upgrade dialog; isForce 0
     * with all three set opens settings with version extras; isForce 1 but an empty downloadURL
     * opens settings without them.
     */
    override fun OnViewClick(device: Device) {
        // A forced firmware update has to be done before the settings can be opened
        if (!TextUtils.isEmpty(device.mcuVer) && !TextUtils.isEmpty(device.firmwareVer)
            && !TextUtils.isEmpty(device.downloadURL) && device.isForce == 1
        ) {
            showNeedUpdateDoorbellDialog(device)
        } else {
            // 跳转到门铃设置界面
            val settingsIntent = Intent(this@MyDevicesActivity, DeviceSettingActivity::class.java)
            // The cast picks the Parcelable overload of putExtra and throws if Device does not
            // implement Parcelable.
            settingsIntent.putExtra("DEVICE_EXTRA", device as Parcelable)
            settingsIntent.putExtra(
                "CLOUD_VISIBLE_EXTRA", device.closeCloudStorageInlet
            )
            // The three version extras are added only together, so DeviceSettingActivity receives
            // either all of them or none.
            if (!TextUtils.isEmpty(device.mcuVer) && !TextUtils.isEmpty(device.firmwareVer)
                && !TextUtils.isEmpty(device.downloadURL)
            ) {
                settingsIntent.putExtra("MCU_VER_EXTRA", device.mcuVer)
                settingsIntent.putExtra(
                    "FIRMWARE_VER_EXTRA",
                    device.firmwareVer
                )
                settingsIntent.putExtra(
                    "DOWNLOAD_URL_EXTRA",
                    device.downloadURL
                )
            }
            startActivity(settingsIntent)
        }
    }

    /**
     * Held between calls so showNeedUpdateDoorbellDialog can see whether its dialog is already on
     * screen.
     */
    var needUpdateDoorbell: AlertDialog? = null
    fun showNeedUpdateDoorbellDialog(device: Device) {
        // Repeated taps while the dialog is showing return here, so only one dialog is ever open
        // at once.
        if (needUpdateDoorbell != null && needUpdateDoorbell!!.isShowing) {
            return
        }
        needUpdateDoorbell = AlertDialog.Builder(this).create()
        // Back press and outside touches cannot dismiss it; the only way out is OK, which leads to
        // OTAUpgrade.
        needUpdateDoorbell!!.setCancelable(false)
        needUpdateDoorbell!!.setTitle(resources.getString(R.string.device_need_upgrade))
        needUpdateDoorbell!!.setButton(
            AlertDialog.BUTTON_POSITIVE,
            resources.getString(R.string.OK)
        ) { dialog: DialogInterface?, which: Int ->
            needUpdateDoorbell!!.dismiss()
            val intent = Intent(this@MyDevicesActivity, OTAUpgrade::class.java)
            intent.putExtra("DEVICE_EXTRA", device as Parcelable)
            intent.putExtra("MCU_VER_EXTRA", device.mcuVer)
            intent.putExtra("FIRMWARE_VER_EXTRA", device.firmwareVer)
            intent.putExtra("DOWNLOAD_URL_EXTRA", device.downloadURL)
            // OTAUpgrade gets the same device and version extras as settings, plus
            // extra_upgrade_state set to false.
            intent.putExtra("extra_upgrade_state", false)
            startActivity(intent)
        }
        needUpdateDoorbell!!.show()
    }
}
