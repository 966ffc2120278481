/*
 * A broadcast receiver nested in a fragment handles a broadcast that carries a JSON "result"
 * extra. It closes the progress dialog and reads err_no from the JSON. It then clears pending work
 * on the fragment's main-thread handler and picks a success or error notice string.
 */
package com.garmelix.doorbell.fragment

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import androidx.fragment.app.Fragment
import com.dravivia.garmelix.R
import com.garmelix.doorbell.widget.ProgressDialogs
import org.json.JSONException
import org.json.JSONObject

class SetPIRForHumanDetectionTriangleTypeFragBak: Fragment() {
    companion object

    /**
     * Bound to the main looper, so anything posted here runs on the UI thread.
     */
    private var handler: Handler = Handler(Looper.getMainLooper())
    inner class SetPropertyBroadcastReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val result = intent.getStringExtra("result")
            ProgressDialogs.dismiss()
            if (!TextUtils.isEmpty(result)) {
                // Stays -1 when the JSON is malformed or lacks err_no, which leads to the error
                // notice.
                var err_no = -1
                var status_str = ""
                try {
                    val result_obj = JSONObject(result)
                    err_no = result_obj.getInt("err_no")
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
                handler.run {
                    // A null token removes every pending callback and message on this handler.
                    removeCallbacksAndMessages(null)
                    when (err_no) {
                        0 -> {
                            status_str = getString(R.string.set_notice_succ)
                        }
                        else -> {
                            // getString resolves to the fragment here and formats err_no into the
                            // message, so a reply with err_no 5 yields the notice with 5 in it.
                            status_str = getString(R.string.set_notice_ok_with_err_no_msg, err_no)
                        }
                    }
                }
            }
        }
    }
}
