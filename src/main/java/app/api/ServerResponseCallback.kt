/*
 * Turns OkHttp callbacks into ResponseListener calls by sorting each server JSON reply into
 * success or failure. A reply with resultCode 0 and a content field goes to onResponse2. So does
 * an activation reply with 10033, and any parsable reply to one of the exempt paths, redeemCodeUrl
 * among them. All other replies, transport errors and unparsable bodies are written to the file
 * log and end in onComplete. Result codes 10006 and 10010 on non-exempt paths also broadcast
 * TO_RELOGIN_ACTION.
 */
package app.api

import app.util.ApiUrls
import app.util.DebugLog
import app.util.FileLogger
import android.content.Context
import android.content.Intent
import com.garmelix.doorbell.DoorbellApplication
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import org.json.JSONException
import org.json.JSONObject

/**
 * requestTag labels every log line; expectedPath is matched by substring against ApiUrls constants
 * to decide how a non-zero result code is treated.
 */
class ServerResponseCallback internal constructor(
    private val requestTag: String,
    private val context: Context,
    private val listener: ResponseListener,
    private val expectedPath: String,
) : Callback {
    /**
     * A transport failure with no HTTP reply is logged with status 0 and the exception message,
     * then reported through onComplete.
     */
    override fun onFailure(call: Call, e: IOException) {
        DebugLog.logDebug("http response", "$requestTag" + "message:" + e.message)
        FileLogger.writeLog(context, FileLogger.formatLogLine(requestTag, 0, e.message))
        listener.onComplete()
    }

    override fun onResponse(call: Call, response: Response) {
        // A null body throws NullPointerException here, outside the try, so neither listener
        // method runs.
        val responseText = response.body!!.string()

        try {
            DebugLog.logDebug("http response", requestTag + "->" + responseText)
            val json = JSONObject(responseText)

            // Example: {"resultCode":0,"content":{}} takes this branch, while resultCode 0 without
            // content falls through to the path checks below.
            if (json.has("resultCode") && json.getInt("resultCode") == 0 && json.has("content")) {
                listener.onResponse2(json)
            } else if (expectedPath.contains(ApiUrls.SERVER_ACTIVATE_V2) &&
                json.getInt("resultCode") == 10033
            ) {
                // For the activation path, a missing resultCode makes getInt throw, and the catch
                // then reports onComplete.
                listener.onResponse2(json)
            } else if (
                // These requests hand any result code on to the listener
                !expectedPath.contains(ApiUrls.SERVER_DEVICE_TO_SHARE) &&
                !expectedPath.contains(ApiUrls.SERVER_DEVICE_WIFI_REGISTER_RESULT_V2) &&
                !expectedPath.contains(ApiUrls.SERVER_DEVICE_SHARE_REPLENISH) &&
                !expectedPath.contains(ApiUrls.SERVER_DEVICE_TO_SHARE_BY_EMAIL) &&
                !expectedPath.contains(ApiUrls.SERVER_SEND_EMAIL_FOR_LOST_PWD) &&
                !expectedPath.contains(ApiUrls.SERVER_DEVICE_TO_ACCOUNT_LOGOUT) &&
                !expectedPath.contains(ApiUrls.redeemCodeUrl)
            ) {
                json.has("resultCode")
                FileLogger.writeLog(context, FileLogger.formatLogLine(requestTag, response.code, responseText))
                // Example: resultCode 10010 on a non-exempt path logs the raw body with the HTTP
                // status, calls onComplete, then broadcasts.
                listener.onComplete()
                // Ask the app to log in again
                if (json.has("resultCode") && (json.getInt("resultCode") == 10006 || json.getInt("resultCode") == 10010)) {
                    context.sendBroadcast(Intent().setAction("TO_RELOGIN_ACTION"))
                }
                return
            } else {
                // Reached only for the exempt paths, where any parsable reply counts as a response
                // whatever its resultCode.
                listener.onResponse2(json)
            }
        } catch (e: JSONException) {
            // Non-JSON bodies land here; the log line records whether the reply's token header
            // equals DoorbellApplication.apiHost, followed by the raw body.
            val isVendorResponse = DoorbellApplication.apiHost.equals(response.header("token"))
            FileLogger.writeLog(context, FileLogger.formatLogLine(requestTag, response.code, "isVendorResponse=$isVendorResponse|$responseText"))
            // A JSONException thrown from inside the listener's onResponse2 also reaches this
            // handler, so that listener then gets onComplete as well.
            listener.onComplete()
        }
    }
}
