/*
 * Delivers the result of a notification-setting request to its fragment on the UI thread: result 0
 * broadcasts the device's sn and the notification value and shows a success toast, and any other
 * code calls the fragment's failure handler.
 */
package com.dravivia.garmelix.fragment

import android.content.Intent
import android.widget.Toast

import com.dravivia.garmelix.R
import com.dravivia.garmelix.widget.ProgressDialog
import com.dravivia.onlinehelp.net.RequestCallBack

internal class SetPIRForHumanDetectionTriangleBostonTypeFrag2NewNotificationCallback(private val fragment: SetPIRForHumanDetectionTriangleBostonTypeFrag2New) :
    RequestCallBack {
    override fun onResult(res: Int, data: Any?) {
        // A detached fragment has no activity, so the result is dropped without closing the
        // dialog.
        val activity = fragment.activity ?: return
        activity.runOnUiThread {
            ProgressDialog.closeProgressDialog()
            if (res == 0) {
                val intent = Intent("ACTION_SET_NOTIFICATION")
                intent.putExtra("sn", fragment.mDevice.sn)
                intent.putExtra("notification", fragment.notification)
                activity.sendBroadcast(intent)
                Toast.makeText(activity, R.string.device_set_success, Toast.LENGTH_LONG).show()
            } else {
                fragment.setNotificationFail()
            }
        }
    }
}
