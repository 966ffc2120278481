package app.api

import android.content.Context
import android.content.Intent
import app.util.ApiUrls
import app.util.AppLog
import app.util.FileLogger
import com.garmelix.doorbell.DoorbellApplication
import java.io.IOException
import java.util.concurrent.atomic.AtomicReference
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import org.json.JSONException
import org.json.JSONObject

class ServerApi {

    /**
     * This listener clears the pending token only on a successful response. On failure the token
     * is left as it was.
     */
    class ClearStoredTokenListener : ResponseListener {
        override fun onResponse2(jsonObject: JSONObject) {
            DoorbellApplication.pendingToken = ""
        }

        override fun onComplete() {
        }
    }

    /**
     * This listener reports failure as onChange(-1, null) and success as onChange(0, whole
     * response).
     */
    class ContentArrayForwarder(
        private val valueListener: ValueListener
    ) : ResponseListener {
        override fun onComplete() {
            valueListener.onChange(-1, null)
        }

        override fun onResponse2(jsonObject: JSONObject) {
            // Throws JSONException when "content" is not an array
            val jsonArray = jsonObject.getJSONArray("content")
            // The whole response object is passed on, not the "content" array.
            valueListener.onChange(0, jsonObject )
        }
    }

    class ContentArrayForwarderCopy(
        private val valueListener: ValueListener
    ) : ResponseListener {
        override fun onComplete() {
            valueListener.onChange(-1, null)
        }

        override fun onResponse2(jsonObject: JSONObject) {
            // Throws JSONException when "content" is not an array
            val jsonArray = jsonObject.getJSONArray("content")
            valueListener.onChange(0, jsonObject )
        }
    }

    class ContentObjectForwarder(
        private val valueListener: ValueListener
    ) : ResponseListener {
        override fun onComplete() {
            valueListener.onChange(-1, null)
        }

        override fun onResponse2(jsonObject: JSONObject) {
            // Only the inner "content" object is passed on. If "content" is not an object, the
            // callback's catch turns this into onComplete, so the value listener receives -1.
            val contentObj = jsonObject.getJSONObject("content")
            valueListener.onChange(0, contentObj )
        }
    }

    /**
     * This listener passes the full response with 0 on success and -1 with null on failure.
     * Callers must check for null when the code is -1.
     */
    class ResultForwarderAlpha(
        private val valueListener: ValueListener
    ) : ResponseListener {
        override fun onComplete() {
            valueListener.onChange(-1, null)
        }

        override fun onResponse2(jsonObject: JSONObject) {
            valueListener.onChange(0, jsonObject)
        }
    }

    class ResultForwarderBeta(
        private val valueListener: ValueListener
    ) : ResponseListener {
        override fun onComplete() {
            valueListener.onChange(-1, null)
        }

        override fun onResponse2(jsonObject: JSONObject) {
            valueListener.onChange(0, jsonObject)
        }
    }

    class ResultForwarderGamma(
        private val valueListener: ValueListener
    ) : ResponseListener {
        override fun onComplete() {
            valueListener.onChange(-1, null)
        }

        override fun onResponse2(jsonObject: JSONObject) {
            valueListener.onChange(0, jsonObject)
        }
    }

    class ResultForwarderDelta(
        private val valueListener: ValueListener
    ) : ResponseListener {
        override fun onComplete() {
            valueListener.onChange(-1, null)
        }

        override fun onResponse2(jsonObject: JSONObject) {
            valueListener.onChange(0, jsonObject)
        }
    }

    class ResultForwarderEpsilon(
        private val valueListener: ValueListener
    ) : ResponseListener {
        override fun onComplete() {
            valueListener.onChange(-1, null)
        }

        override fun onResponse2(jsonObject: JSONObject) {
            valueListener.onChange(0, jsonObject)
        }
    }

    class ResultForwarderZeta(
        private val valueListener: ValueListener
    ) : ResponseListener {
        override fun onComplete() {
            valueListener.onChange(-1, null)
        }

        override fun onResponse2(jsonObject: JSONObject) {
            valueListener.onChange(0, jsonObject)
        }
    }

    class ResultForwarderEta(
        private val valueListener: ValueListener
    ) : ResponseListener {
        override fun onComplete() {
            valueListener.onChange(-1, null)
        }

        override fun onResponse2(jsonObject: JSONObject) {
            valueListener.onChange(0, jsonObject)
        }
    }

    class ResultForwarderTheta(
        private val valueListener: ValueListener
    ) : ResponseListener {
        override fun onComplete() {
            valueListener.onChange(-1, null)
        }

        override fun onResponse2(jsonObject: JSONObject) {
            valueListener.onChange(0, jsonObject)
        }
    }

    class ResultForwarderIota(
        private val valueListener: ValueListener
    ) : ResponseListener {
        override fun onComplete() {
            valueListener.onChange(-1, null)
        }

        override fun onResponse2(jsonObject: JSONObject) {
            valueListener.onChange(0, jsonObject)
        }
    }

    class ResultForwarderKappa(
        private val valueListener: ValueListener
    ) : ResponseListener {
        override fun onComplete() {
            valueListener.onChange(-1, null)
        }

        override fun onResponse2(jsonObject: JSONObject) {
            valueListener.onChange(0, jsonObject)
        }
    }

    class ResultForwarderMu(
        private val valueListener: ValueListener
    ) : ResponseListener {
        override fun onComplete() {
            valueListener.onChange(-1, null)
        }

        override fun onResponse2(jsonObject: JSONObject) {
            valueListener.onChange(0, jsonObject)
        }
    }

    class ResultForwarderNu(
        private val valueListener: ValueListener
    ) : ResponseListener {
        override fun onComplete() {
            valueListener.onChange(-1, null)
        }

        override fun onResponse2(jsonObject: JSONObject) {
            valueListener.onChange(0, jsonObject)
        }
    }

    class ResultForwarderXi(
        private val valueListener: ValueListener
    ) : ResponseListener {
        override fun onComplete() {
            valueListener.onChange(-1, null)
        }

        override fun onResponse2(jsonObject: JSONObject) {
            valueListener.onChange(0, jsonObject)
        }
    }

    class ResultForwarderOmicron(
        private val valueListener: ValueListener
    ) : ResponseListener {
        override fun onComplete() {
            valueListener.onChange(-1, null)
        }

        override fun onResponse2(jsonObject: JSONObject) {
            valueListener.onChange(0, jsonObject)
        }
    }

    class ResultForwarderPi(
        private val valueListener: ValueListener
    ) : ResponseListener {
        override fun onComplete() {
            valueListener.onChange(-1, null)
        }

        override fun onResponse2(jsonObject: JSONObject) {
            valueListener.onChange(0, jsonObject)
        }
    }

    class ResultForwarderRho(
        private val valueListener: ValueListener
    ) : ResponseListener {
        override fun onComplete() {
            valueListener.onChange(-1, null)
        }

        override fun onResponse2(jsonObject: JSONObject) {
            valueListener.onChange(0, jsonObject)
        }
    }

    class ResultForwarderSigma(
        private val valueListener: ValueListener
    ) : ResponseListener {
        override fun onComplete() {
            valueListener.onChange(-1, null)
        }

        override fun onResponse2(jsonObject: JSONObject) {
            valueListener.onChange(0, jsonObject)
        }
    }

    class ResultForwarderTau(
        private val valueListener: ValueListener
    ) : ResponseListener {
        override fun onComplete() {
            valueListener.onChange(-1, null)
        }

        override fun onResponse2(jsonObject: JSONObject) {
            valueListener.onChange(0, jsonObject)
        }
    }

    class ResultForwarderUpsilon(
        private val valueListener: ValueListener
    ) : ResponseListener {
        override fun onComplete() {
            valueListener.onChange(-1, null)
        }

        override fun onResponse2(jsonObject: JSONObject) {
            valueListener.onChange(0, jsonObject)
        }
    }

    class ResultForwarderPhi(
        private val valueListener: ValueListener
    ) : ResponseListener {
        override fun onComplete() {
            valueListener.onChange(-1, null)
        }

        override fun onResponse2(jsonObject: JSONObject) {
            valueListener.onChange(0, jsonObject)
        }
    }

    /**
     * This listener ignores both success and failure, so a request is sent with no follow-up.
     */
    class NoOpResultListener : ResponseListener {
        override fun onComplete() { }
        override fun onResponse2(jsonObject: JSONObject) { }
    }

    class NoOpResultListenerTwo : ResponseListener {
        override fun onComplete() { }
        override fun onResponse2(jsonObject: JSONObject) { }
    }

    class NoOpResultListenerOne : ResponseListener {
        override fun onComplete() { }
        override fun onResponse2(jsonObject: JSONObject) { }
    }

    /**
     * Failures are dropped here, so the value listener hears only about successful responses and
     * gets no call at all on error.
     */
    class ResultForwarderNoFailure(
        private val valueListener: ValueListener
    ) : ResponseListener {
        override fun onComplete() { }
        override fun onResponse2(jsonObject: JSONObject) {
            valueListener.onChange(0, jsonObject)
        }
    }

    /**
     * This callback routes each HTTP result to exactly one outcome path on the listener:
     * onResponse2 for success or a listed endpoint, and onComplete for every other case.
     */
    class SecondApiResponseCallback(
        private val urlRef: AtomicReference<String?>,
        private val context: Context,
        private val listener: ResponseListener,
        private val serverApi: ServerApi,
        private val requestUrl: String
    ) : Callback {
        override fun onFailure(call: Call, e: IOException) {
            // Transport failures are logged with code 0, since no HTTP status exists. The listener
            // then gets onComplete and never onResponse2.
            AppLog.logDebug("http response", urlRef.get() + "message:" + e.message)
            FileLogger.writeLog(
                context,
                FileLogger.formatLogLine(urlRef.get() ?: "", 0, e.message)
            )
            listener.onComplete()
        }

        override fun onResponse(call: Call, response: Response) {
            // The body is read once into a string, because OkHttp bodies can be consumed only
            // once. Logging, parsing and the fallback log below all reuse this copy.
            val responseBody = response.body!!
            val responseString = responseBody.string()
            try {
                AppLog.logDebug("http response", urlRef.get() + "->" + responseString)
                val json = JSONObject(responseString)
                // Success means resultCode is exactly 0 and a "content" key is present. A 0 code
                // without "content" takes the failure path.
                if (json.has("resultCode") && json.getInt("resultCode") == 0 && json.has("content")) {
                    listener.onResponse2(json)
                    // The server time is updated only after the listener has handled a successful
                    // response. If onResponse2 throws a JSONException, this line is skipped.
                    serverApi.updateServerTime(response)
                } else {
                    // For these endpoints a non-zero resultCode still goes to onResponse2, so
                    // their listeners must check resultCode themselves. The match is by substring,
                    // so any URL containing one of these paths counts.
                    if (requestUrl.contains(ApiUrls.SERVER_LOGIN) ||
                        requestUrl.contains(ApiUrls.SERVER_REGISTER_V3) ||
                        requestUrl.contains(ApiUrls.SERVER_REGISTER_V4) ||
                        requestUrl.contains(ApiUrls.SERVER_MODIFY_PWD) ||
                        requestUrl.contains(ApiUrls.SERVER_MODIFY_PWD_V2) ||
                        requestUrl.contains(ApiUrls.APP_FEEDBACK) ||
                        requestUrl.contains(ApiUrls.ONLINE_HELP_REMOVE_RECORD) ||
                        requestUrl.contains(ApiUrls.SERVER_RESET_PASSWORD) ||
                        requestUrl.contains(ApiUrls.SERVER_RESET_PASSWORD_V2)) {
                        listener.onResponse2(json)
                    } else {
                        // Failures are written to the file log with the HTTP status code and the
                        // raw body.
                        FileLogger.writeLog(context, FileLogger.formatLogLine(urlRef.get() ?: "", response.code, responseString))
                        listener.onComplete()
                        // Codes 10006 and 10010 also broadcast TO_RELOGIN_ACTION. This happens
                        // after the listener has already received onComplete.
                        if (json.has("resultCode") && (json.getInt("resultCode") == 10006 || json.getInt("resultCode") == 10010)) {
                            val intent = Intent()
                            context.sendBroadcast(intent.setAction("TO_RELOGIN_ACTION"))
                        }
                        // Returning here ends the failure path, so the server time is not updated.
                        return
                    }
                }
            } catch (e: JSONException) {
                // The catch handles a body that is not JSON, and also any JSONException thrown
                // inside a listener's onResponse2, such as a missing "content" array. Both end in
                // onComplete.
                val isVendorResponse = DoorbellApplication.apiHost == response.header("token")
                FileLogger.writeLog(context, FileLogger.formatLogLine(urlRef.get() ?: "", response.code, "isAcmeResponse=$isVendorResponse|$responseString"))
                listener.onComplete()
            }
        }
    }

    /**
     * This callback routes each HTTP result to exactly one outcome path on the listener:
     * onResponse2 for success or a listed endpoint, and onComplete for every other case.
     */
    class ApiResponseCallback(
        private val urlRef: AtomicReference<String?>,
        private val context: Context,
        private val listener: ResponseListener,
        private val serverApi: ServerApi,
        private val requestUrl: String
    ) : Callback {
        /**
         * Transport failures are logged with code 0, since no HTTP status exists. The listener
         * then gets onComplete and never onResponse2.
         */
        override fun onFailure(call: Call, e: IOException) {
            AppLog.logDebug("http response", urlRef.get() + "message:" + e.message)
            FileLogger.writeLog(
                context,
                FileLogger.formatLogLine(urlRef.get() ?: "", 0, e.message)
            )
            listener.onComplete()
        }

        override fun onResponse(call: Call, response: Response) {
            // The body is read once into a string, because OkHttp bodies can be consumed only
            // once. Logging, parsing and the fallback log below all reuse this copy.
            val responseBody = response.body!!
            val responseString = responseBody.string()
            try {
                AppLog.logDebug("http response", urlRef.get() + "->" + responseString)
                val json = JSONObject(responseString)
                // Success means resultCode is exactly 0 and a "content" key is present. A 0 code
                // without "content" takes the failure path.
                if (json.has("resultCode") && json.getInt("resultCode") == 0 && json.has("content")) {
                    listener.onResponse2(json)
                    // The server time is updated only after the listener has handled a successful
                    // response. If onResponse2 throws a JSONException, this line is skipped.
                    serverApi.updateServerTime(response)
                } else {
                    // For these endpoints a non-zero resultCode still goes to onResponse2, so
                    // their listeners must check resultCode themselves. The match is by substring,
                    // so any URL containing one of these paths counts.
                    if (requestUrl.contains(ApiUrls.SERVER_LOGIN) ||
                        requestUrl.contains(ApiUrls.SERVER_REGISTER_V3) ||
                        requestUrl.contains(ApiUrls.SERVER_REGISTER_V4) ||
                        requestUrl.contains(ApiUrls.SERVER_MODIFY_PWD) ||
                        requestUrl.contains(ApiUrls.SERVER_MODIFY_PWD_V2) ||
                        requestUrl.contains(ApiUrls.APP_FEEDBACK) ||
                        requestUrl.contains(ApiUrls.ONLINE_HELP_REMOVE_RECORD) ||
                        requestUrl.contains(ApiUrls.SERVER_RESET_PASSWORD) ||
                        requestUrl.contains(ApiUrls.SERVER_RESET_PASSWORD_V2)) {
                        listener.onResponse2(json)
                    } else {
                        FileLogger.writeLog(context, FileLogger.formatLogLine(urlRef.get() ?: "", response.code, responseString))
                        listener.onComplete()
                        // Codes 10006 and 10010 also broadcast TO_RELOGIN_ACTION. This happens
                        // after the listener has already received onComplete.
                        if (json.has("resultCode") && (json.getInt("resultCode") == 10006 || json.getInt("resultCode") == 10010)) {
                            val intent = Intent()
                            context.sendBroadcast(intent.setAction("TO_RELOGIN_ACTION"))
                        }
                        return
                    }
                }
            } catch (e: JSONException) {
                // The catch handles a body that is not JSON, and also any JSONException thrown
                // inside a listener's onResponse2. Both end in onComplete.
                val isVendorResponse = DoorbellApplication.apiHost == response.header("token")
                FileLogger.writeLog(context, FileLogger.formatLogLine(urlRef.get() ?: "", response.code, "isAcmeResponse=$isVendorResponse|$responseString"))
                listener.onComplete()
            }
        }
    }
}
