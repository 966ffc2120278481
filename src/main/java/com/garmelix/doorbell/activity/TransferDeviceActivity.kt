/*
 * Lets the user hand a device over to another account by email. The email is either typed into a
 * field or picked from the list of emails the device is shared with; that list arrives through the
 * intent along with the device. Both paths end in transferDevice, which relies on the caller
 * having already opened the progress dialog and dismisses it when the server replies. On success
 * it broadcasts the transfer, closes the device settings screens tracked by ActivityStack and
 * finishes; any other result only shows a network error toast.
 */
package com.garmelix.doorbell.activity

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.RecyclerView
import app.adapter.ShareEmailListAdapter
import app.api.ServerApi
import app.api.ValueListener
import app.util.ActivityStack
import app.util.AppUtils
import app.util.BaseActivity
import app.util.PreferenceUtils
import app.util.ScreenUtils
import com.dravivia.garmelix.R
import com.garmelix.doorbell.DoorbellApplication
import com.garmelix.doorbell.R as DoorbellR
import com.garmelix.doorbell.bean.Device
import com.garmelix.doorbell.bean.ShareEmail
import com.garmelix.doorbell.widget.ProgressDialogs
import com.garmelix.doorbell.widget.SpaceItemDecoration
import com.garmelix.doorbell.widget.ToastUtils

class TransferDeviceActivity : BaseActivity() {
    /**
     * Filled from the DEVICE_EXTRA parcelable in onCreate; transferDevice dereferences it with !!,
     * so that extra has to be present before a transfer starts.
     */
    private var device: Device? = null
    private var shareEmailList: ArrayList<ShareEmail> = ArrayList()
    private lateinit var shareEmailListAdapter: ShareEmailListAdapter

    private fun onBackClick(v: View) {
        finish()
    }

    /**
     * Tapping a shared email opens the confirm dialog rather than transferring at once; the empty
     * check returns before the adapter's items are indexed.
     */
    private fun onShareEmailClick(position: Int) {
        if (shareEmailListAdapter.items.isEmpty()) {
            return
        }
        val email = shareEmailListAdapter.items[position].email
        showConfirmDialog(false, email)
    }

    private fun onTransferClick(v: View) {
        val transferEmail = findViewById<EditText>(DoorbellR.id.transfer_email_et).text.toString().trim()
        if (!TextUtils.isEmpty(transferEmail)) {
            if (AppUtils.isValidEmail(transferEmail)) {
                // 不能转移给自己
                val loginAccount = PreferenceUtils.getString(this, "login_username", "")
                if (!TextUtils.isEmpty(loginAccount)
                    && transferEmail.equals(loginAccount, ignoreCase = true)
                ) {
                    ToastUtils.show(this, R.string.param_share_owned, Toast.LENGTH_LONG)
                } else {
                    // The progress dialog opened here is closed inside the transferDevice
                    // callback, whichever result comes back.
                    ProgressDialogs.show(this, R.string.loading)
                    transferDevice(transferEmail)
                }
            } else {
                ToastUtils.show(this, R.string.account_illegal, Toast.LENGTH_LONG)
            }
        } else {
            ToastUtils.show(this, R.string.account_input_accout, Toast.LENGTH_LONG)
        }
    }

    /**
     * onShareEmailClick passes false, so the title reads as the transfer-to label, a colon, then
     * the email; the positive button hands that email to onConfirmClick.
     */
    private fun showConfirmDialog(isDelete: Boolean, content: String) {
        val confirmDialog = AlertDialog.Builder(this).create()
        var title = if (isDelete) {
            "" + resources.getString(R.string.delete) + ":" + content
        } else {
            "" + resources.getString(R.string.param_transfer_to) + ":" + content
        }
        confirmDialog.setTitle(title)
        confirmDialog.setButton(
            AlertDialog.BUTTON_POSITIVE, getString(R.string.OK)
        ) { _: DialogInterface?, _: Int ->
            onConfirmClick(
                content
            )
        }
        confirmDialog.setButton(
            AlertDialog.BUTTON_NEGATIVE, getString(R.string.cancel)
        ) { _: DialogInterface?, _: Int -> onCancelClick(confirmDialog) }
        confirmDialog.show()
    }

    /**
     * An email picked from the shared list goes straight to transferDevice; the format and
     * own-account checks from onTransferClick are not applied on this path.
     */
    private fun onConfirmClick(content: String) {
        ProgressDialogs.show(this, R.string.loading)
        transferDevice(content)
    }

    private fun onCancelClick(dialog: AlertDialog) {
        dialog.dismiss()
    }

    //发送转移设备请求
    private fun transferDevice(transferEmail: String) {
        ServerApi.getInstance().transferByEmail(this,
            device!!.sn,
            transferEmail,
            object : ValueListener {
                // The reply is handled inside runOnUiThread, so the dismiss, toasts, broadcast and
                // finish run on the main thread whichever thread calls onChange.
                override fun onChange(code: Int, value: Any?) {
                    runOnUiThread {
                        ProgressDialogs.dismiss()
                        // Only code 0 counts as success; every other code gets the same net_error
                        // toast and leaves this screen open.
                        if (0 == code) {
                            // 发广播，通知设备转移。
                            sendBroadcast(Intent(DoorbellApplication.transferDeviceAction))
                            ToastUtils.show(
                                this@TransferDeviceActivity,
                                R.string.param_transfer_succ,
                                Toast.LENGTH_LONG
                            )
                            // 还需要关闭之前的详情页面
                            val activityStack = ActivityStack.getInstance()
                            // Each call asks ActivityStack to close that settings screen, so going
                            // back does not lead to pages for the device just transferred.
                            activityStack.finishActivity(DeviceSettingActivity::class.java)
                            activityStack.finishActivity(DeviceSettingInfoActivity::class.java)
                            activityStack.finishActivity(DeviceSettingNewActivity::class.java)
                            finish()
                        } else {
                            ToastUtils.show(
                                this@TransferDeviceActivity, R.string.net_error,
                                Toast.LENGTH_LONG
                            )
                        }
                    }
                }
            })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        setContentView(R.layout.activity_transfer_device)
        device = intent.getParcelableExtra("DEVICE_EXTRA")
        // The share list extra is required; !! throws if the starting intent did not supply it.
        shareEmailList = intent.getParcelableArrayListExtra("EXTRA_SHARE_EMAIL_LIST")!!
        findViewById<ImageButton>(DoorbellR.id.btn_left).setOnClickListener { view -> this?.onBackClick(view) }
        findViewById<TextView>(DoorbellR.id.activity_title).setText(R.string.param_transfer_device)
        findViewById<Button>(DoorbellR.id.btn_right).setVisibility(View.INVISIBLE)
        findViewById<RecyclerView>(DoorbellR.id.share_list).addItemDecoration(
            SpaceItemDecoration(ScreenUtils.dp2px(this, 8f))
        )
        shareEmailListAdapter = ShareEmailListAdapter(
            this, shareEmailList
        ) { position: Int -> onShareEmailClick(position) }
        findViewById<RecyclerView>(DoorbellR.id.share_list).adapter = shareEmailListAdapter
        shareEmailListAdapter.setItems(shareEmailList)
        // Clears every isCheck flag so no email starts out marked in the list.
        for (i in shareEmailList.indices) {
            shareEmailList[i].isCheck = false
        }
        // A list with at least one email shows the RecyclerView; an empty one hides it and shows
        // the placeholder layout instead.
        if (shareEmailList.size >= 1) {
            findViewById<RelativeLayout>(DoorbellR.id.share_empty_layout).visibility = View.GONE
            findViewById<RecyclerView>(DoorbellR.id.share_list).visibility = View.VISIBLE
        } else {
            findViewById<RelativeLayout>(DoorbellR.id.share_empty_layout).visibility = View.VISIBLE
            findViewById<RecyclerView>(DoorbellR.id.share_list).visibility = View.GONE
        }
        findViewById<Button>(DoorbellR.id.transfer_btn).setOnClickListener { view -> this?.onTransferClick(view) }
    }
}
