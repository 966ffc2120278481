/*
 * Handles the raw OkHttp reply for a sub-product list and dismisses the progress dialog first on
 * both paths. The listener gets 0 with the "content" array only when "resultCode" is 0 and
 * "content" holds an array. A network failure, an unparseable body or any other result reports -1
 * with null.
 */
package com.dravivia.onlinehelp.net

import app.api.ValueListener
import app.util.DebugLog
import com.garmelix.doorbell.widget.ProgressDialogs
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import org.json.JSONException
import org.json.JSONObject
import java.io.IOException

class CloudSubProductListCallBack(private val requestCallBack: ValueListener) : Callback {
    override fun onFailure(call: Call, e: IOException) {
        ProgressDialogs.dismiss()
        requestCallBack.onChange(-1, null)
    }

    @Throws(IOException::class)
    override fun onResponse(call: Call, response: Response) {
        ProgressDialogs.dismiss()
        val str = response.body!!.string()
        // A body that is not valid JSON reports -1 and returns before any logging.
        val obj = try { JSONObject(str) } catch (e: JSONException) { requestCallBack.onChange(-1, null); return }
        DebugLog.logDebug("getCloudProductList", obj.toString())
        if (obj.has("resultCode")) {
            val code = obj.optInt("resultCode", -1)
            if (code == 0) {
                if (obj.has("content")) {
                    val ja = obj.optJSONArray("content")
                    // optJSONArray returns null when "content" is not an array, so that case still
                    // reports -1.
                    requestCallBack.onChange(if (ja != null) 0 else -1, ja)
                } else {
                    requestCallBack.onChange(-1, null)
                }
            } else {
                requestCallBack.onChange(-1, null)
            }
        } else {
            requestCallBack.onChange(-1, null)
        }
    }

}
