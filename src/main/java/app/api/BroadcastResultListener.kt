/*
 * Passes results on to a ValueListener: onComplete reports -1 with null, and a response reports 0
 * and then sends a DoorbellApplication.deleteDeviceAction broadcast.
 */
package app.api

import android.content.Context
import android.content.Intent
import com.garmelix.doorbell.DoorbellApplication
import org.json.JSONObject

class BroadcastResultListener(private val listener: ValueListener, private val context: Context) : ResponseListener {
    override fun onComplete() {
        listener.onChange(-1, null)
    }

    override fun onResponse2(jsonObject: JSONObject) {
        // onChange runs first, so the value listener is told before the broadcast is sent.
        listener.onChange(0, null)
        val intent = Intent()
        intent.action = DoorbellApplication.deleteDeviceAction
        context.sendBroadcast(intent)
    }
}
