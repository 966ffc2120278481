/*
 * Fragment whose inner receiver handles a property-setting result broadcast: it dismisses the
 * progress dialog, reads an error number from the JSON in the result extra, then clears the
 * fragment handler's queue.
 */
package com.garmelix.doorbell.fragment

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.text.TextUtils
import androidx.fragment.app.Fragment
import com.garmelix.doorbell.widget.ProgressDialogs
import org.json.JSONException
import org.json.JSONObject

class SetPIRForHumanDetectionTriangleBostonNewTypeFrag : Fragment() {

    companion object {
        fun getHandler(frag: SetPIRForHumanDetectionTriangleBostonNewTypeFrag): Handler {
            throw NullPointerException();
        }
    }

    inner class SetPropertyBroadcastReceiver : BroadcastReceiver() {
        /**
         * Must be assigned before any broadcast arrives, because reading an unset lateinit throws.
         */
        internal lateinit var fragment: SetPIRForHumanDetectionTriangleBostonNewTypeFrag
        override fun onReceive(context: Context, intent: Intent) {
            val result = intent.getStringExtra("result")

            // Comes first, so the dialog closes even when the result is empty or malformed.
            ProgressDialogs.dismiss()

            // Stays -1 if the JSON fails to parse or lacks an integer err_no.
            var err_no = -1
            if (!TextUtils.isEmpty(result)) {
                try {
                    val jsonObject = JSONObject(result)
                    err_no = jsonObject.getInt("err_no")
                    if (err_no == 0) {
                        throw NullPointerException()
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }

                // A null token removes every pending callback and message.
                getHandler(fragment).removeCallbacksAndMessages(null)
                if (err_no == 0) {
                    throw NullPointerException()
                }
                throw NullPointerException()
            }
        }
    }
}
