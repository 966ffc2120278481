/*
 * Handles the result of a notification-setting request for SetPIRForHumanDetectionTriangleTypeFrag
 * on the UI thread. It closes the progress dialog, and when res is 0 it broadcasts sn and
 * notification and shows a success toast. Otherwise it calls setNotificationFail.
 */
package com.dravivia.garmelix.fragment

import android.content.Intent
import android.widget.Toast

import com.dravivia.garmelix.R
import com.dravivia.garmelix.widget.ProgressDialog
import com.dravivia.onlinehelp.net.RequestCallBack

class SetPIRForHumanDetectionTriangleTypeFragNotificationCallback(private val frag: SetPIRForHumanDetectionTriangleTypeFrag) : RequestCallBack {
    override fun onResult(res: Int, data: Any?) {
        // The activity is read once, so the posted block uses that same reference without a second
        // null check; with no activity, nothing at all runs.
        val activity = frag.activity ?: return
        activity.runOnUiThread {
            ProgressDialog.closeProgressDialog()
            if (res == 0) {
                val intent = Intent("ACTION_SET_NOTIFICATION")
                intent.putExtra("sn", frag.mDevice.sn)
                intent.putExtra("notification", frag.notification)
                activity.sendBroadcast(intent)
                Toast.makeText(
                    activity,
                    R.string.device_set_success,
                    Toast.LENGTH_LONG
                ).show()
            } else {
                frag.setNotificationFail()
            }
        }
    }
}
