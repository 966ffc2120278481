/*
 * Lets the user delete a device after picking optional reasons and typing a remark, and links out
 * to changing the device's network and to customer service. The confirm button turns the two
 * reason toggles into an options code, then deletes at once or, for cloud storage devices, asks
 * for confirmation first. Devices with isFreeService 0 get a dialog that also asks whether to keep
 * recorded files; others get a plain OK/cancel alert. Both delete paths send the remark and
 * options through ServerApi and, on success, broadcast the deleted serial and close the device
 * settings screens.
 */
package com.garmelix.doorbell.activity

import android.app.AlertDialog
import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.Toast
import android.view.inputmethod.InputMethodManager
import app.api.ServerApi
import app.api.ValueListener
import app.util.ActivityStack
import app.util.AppUtils
import app.util.BaseActivity
import app.util.PreferenceUtils
import app.util.ScreenUtils
import com.dravivia.garmelix.R
import com.garmelix.doorbell.DoorbellApplication
import com.garmelix.doorbell.bean.Device
import com.garmelix.doorbell.widget.ToastUtils
import com.garmelix.onlinehelp.views.CustomerServiceCenter

class DeleteDeviceActivity : BaseActivity() {

    /**
     * Set from the "DEVICE_EXTRA" parcelable in onCreate; the !! makes the activity throw at start
     * if that extra is missing.
     */
    lateinit var mDevice: Device
    /**
     * Toggled by the reason_1 and reason_2 rows and read only when the confirm button builds the
     * options code.
     */
    private var reason1Checked = false
    private var reason2Checked = false
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        setContentView(R.layout.activity_delete_device)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.statusBarColor = resources.getColor(R.color.white_color)
        }
        mDevice = intent.getParcelableExtra<Parcelable>("DEVICE_EXTRA")!! as Device

        findViewById<ImageButton>(R.id.btn_left).setOnClickListener { finish() }

        val reason6 = findViewById<RelativeLayout>(R.id.reason_6)
        reason6.setOnClickListener {
            val intent = Intent(this, ChangeDeviceNetwork::class.java)
            intent.putExtra("DEVICE_EXTRA", mDevice)
            startActivity(intent)
        }

        // A changeNet of 0 hides the network-change row, so ChangeDeviceNetwork opens from here
        // only for other values.
        if(mDevice.changeNet==0){
            reason6.visibility = View.GONE
        }

        findViewById<RelativeLayout>(R.id.reason_2).setOnClickListener {
            // Each tap flips the flag and swaps both the check icon and the row background, so the
            // look and the state stay in step.
            if (!reason2Checked) {
                reason2Checked = true
                findViewById<ImageView>(R.id.reason_img_2).background = resources.getDrawable(R.mipmap.device_delete_checked)
                findViewById<RelativeLayout>(R.id.reason_2).background = resources.getDrawable(R.drawable.btn_device_delete_selected_bg)
            } else {
                reason2Checked = false
                findViewById<ImageView>(R.id.reason_img_2).background = resources.getDrawable(R.mipmap.device_delete_check)
                findViewById<RelativeLayout>(R.id.reason_2).background = resources.getDrawable(R.drawable.btn_device_delete_bg)
            }
        }

        findViewById<RelativeLayout>(R.id.reason_1).setOnClickListener {
            if (!reason1Checked) {
                reason1Checked = true
                findViewById<ImageView>(R.id.reason_img_1).background = resources.getDrawable(R.mipmap.device_delete_checked)
                findViewById<RelativeLayout>(R.id.reason_1).background = resources.getDrawable(R.drawable.btn_device_delete_selected_bg)
            } else {
                reason1Checked = false
                findViewById<ImageView>(R.id.reason_img_1).background = resources.getDrawable(R.mipmap.device_delete_check)
                findViewById<RelativeLayout>(R.id.reason_1).background = resources.getDrawable(R.drawable.btn_device_delete_bg)
            }
        }

        findViewById<Button>(R.id.btn_right).setOnClickListener {
            val imm = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
            // Closes the keyboard opened by the remark field before any dialog or toast appears.
            imm.hideSoftInputFromWindow(findViewById<EditText>(R.id.edit_text).windowToken, 0)
            var options = ""
            // Reason 1 alone gives "1", reason 2 alone gives "2", and both give "1,2".
            if (reason1Checked) {
                options = "1"
            }
            if (reason2Checked) {
                options = if (TextUtils.isEmpty(options)) {
                    "2"
                } else {
                    "$options,2"
                }
            }
            // All unchecked
            if (TextUtils.isEmpty(options)) {
                options = "5"
            }

            // Cloud storage devices always go through a confirmation step; all others are deleted
            // at once.
            if (mDevice.isCloudStorageDevice){
                confirmCloudDelete(options)
            }else {
                deleteDevice(options)
            }
        }
        findViewById<LinearLayout>(R.id.server_layout).setOnClickListener {
            val customerServiceCenterIntent = Intent(this, CustomerServiceCenter::class.java)
            customerServiceCenterIntent.putExtra("DEVICE_EXTRA", mDevice)
            customerServiceCenterIntent.putExtra("DEVICE_UNREAD_COUNT_ARRAY", mDevice.unReadCountArray)
            startActivity(customerServiceCenterIntent)
        }
    }

    private fun confirmCloudDelete(options: String) {
        // isFreeService 0 picks the dialog with the retain-files choice, which deletes through
        // deleteDeviceWithRetain; any other value shows a plain confirmation that calls
        // deleteDevice.
        if (mDevice.isFreeService == 0) {
            showCloudDeleteDialog(options)
        } else {
            val dialog = AlertDialog.Builder(this).create()
            dialog.setTitle(R.string.device_delete_title)
            dialog.setMessage(getString(R.string.delete_cloud_device_tips))
            dialog.setButton(
                DialogInterface.BUTTON_POSITIVE, getString(R.string.OK)
            ) { _, _ ->
                deleteDevice(options)
                dialog.dismiss()
            }
            dialog.setButton(
                DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel)
            ) { _, _ -> dialog.dismiss() }
            dialog.show()
        }
    }

    private fun showCloudDeleteDialog(options: String) {
        val cloudDeleteDialog = Dialog(this, R.style.MyProgressDialogDimEnabled)
        val view = layoutInflater.inflate(R.layout.dialog_delete_cloud_vip_device, null)
        cloudDeleteDialog.setContentView(view)

        val retainFilesGroup = view.findViewById<View>(R.id.rb_delete_videos_group) as RadioGroup

        val okBtn = view.findViewById<View>(R.id.confirm_button)
        okBtn.setOnClickListener {
            // retainFiles becomes 1 when rb_delete_videos_no is the checked button at click time,
            // and the value goes to the server along with the options.
            val checkedId = retainFilesGroup.checkedRadioButtonId
            val retainFiles = if (checkedId == R.id.rb_delete_videos_no) 1 else 0
            deleteDeviceWithRetain(options, retainFiles)
            cloudDeleteDialog.dismiss()
        }

        val cancelBtn = view.findViewById<View>(R.id.cancel_button)
        cancelBtn.setOnClickListener {
            cloudDeleteDialog.dismiss()
        }

        val dialogWindow = cloudDeleteDialog.window
        val layoutParams = dialogWindow!!.attributes
        // The dialog window is sized to 320 by 210 dp, converted to pixels for this screen.
        layoutParams.width = ScreenUtils.dpToPx(this, 320f)
        layoutParams.height = ScreenUtils.dpToPx(this, 210f)
        dialogWindow.attributes = layoutParams
        cloudDeleteDialog.show()
    }

    private fun deleteDevice(options: String) {
        // commandRemark joins with "|" the typed remark, "APK", "os:Android" plus the OS version,
        // the app name plus its version, the stored login_username (empty if none), and the device
        // firmware version.
        val remark = findViewById<EditText>(R.id.edit_text).text.toString()
        val commandRemark = "$remark|APK|os:Android ${AppUtils.getOsVersion()}|${getString(R.string.app_name)} ${DoorbellApplication.mCurrentAPKVersionName}|${PreferenceUtils.getString(this@DeleteDeviceActivity, "login_username", "")}|${mDevice.currentFirmwareVer}"

        // The result goes through runOnUiThread, so toasts, the broadcast and finish run on the
        // main thread whichever thread the listener is called from.
        ServerApi.getInstance().deleteDeviceWithRemark(this, mDevice, commandRemark, options, object : ValueListener {
            override fun onChange(resultCode: Int, data: Any?) {
                runOnUiThread {
                    // Success is resultCode 0; any other code only shows the network error toast
                    // and leaves the screen open for another try.
                    if (resultCode == 0) {
                        ToastUtils.showToastById(this@DeleteDeviceActivity, R.string.device_delete_succ, Toast.LENGTH_LONG)
                        // Receivers of ACTION_DEVICE_HAS_BEEN_DELETED get the device serial under
                        // "udid".
                        val intent = Intent("ACTION_DEVICE_HAS_BEEN_DELETED")
                        intent.putExtra("udid", mDevice.sn)
                        sendBroadcast(intent)
                        // Closing both settings screens keeps back navigation from returning to
                        // the deleted device's settings.
                        ActivityStack.getInstance().finishActivitiesOfClass(DeviceSettingInfoActivity::class.java)
                        ActivityStack.getInstance().finishActivitiesOfClass(DeviceSettingNewActivity::class.java)
                        this@DeleteDeviceActivity.finish()
                    } else {
                        ToastUtils.showToastById(this@DeleteDeviceActivity, R.string.net_error, Toast.LENGTH_LONG)
                    }
                }
            }
        })
    }

    /**
     * Same flow as deleteDevice, except the request goes through deleteDeviceRetainingFiles and
     * carries retainFiles from the cloud dialog.
     */
    private fun deleteDeviceWithRetain(options: String, retainFiles: Int) {
        val remark = findViewById<EditText>(R.id.edit_text).text.toString()
        // Built exactly like the remark in deleteDevice, so the server gets the same format from
        // either path.
        val commandRemark = "$remark|APK|os:Android ${AppUtils.getOsVersion()}|${getString(R.string.app_name)} ${DoorbellApplication.mCurrentAPKVersionName}|${PreferenceUtils.getString(this@DeleteDeviceActivity, "login_username", "")}|${mDevice.currentFirmwareVer}"

        ServerApi.getInstance().deleteDeviceRetainingFiles(this, mDevice, commandRemark, retainFiles, options, object : ValueListener {
            override fun onChange(resultCode: Int, data: Any?) {
                runOnUiThread {
                    if (resultCode == 0) {
                        ToastUtils.showToastById(this@DeleteDeviceActivity, R.string.device_delete_succ, Toast.LENGTH_LONG)
                        val intent = Intent("ACTION_DEVICE_HAS_BEEN_DELETED")
                        intent.putExtra("udid", mDevice.sn)
                        sendBroadcast(intent)
                        ActivityStack.getInstance().finishActivitiesOfClass(DeviceSettingInfoActivity::class.java)
                        ActivityStack.getInstance().finishActivitiesOfClass(DeviceSettingNewActivity::class.java)
                        this@DeleteDeviceActivity.finish()
                    } else {
                        ToastUtils.showToastById(this@DeleteDeviceActivity, R.string.net_error, Toast.LENGTH_LONG)
                    }
                }
            }
        })
    }
}
