/*
 * Callback for an HTTP call: either a failure with no details or a parsed JSON response.
 */
package com.dravivia.onlinehelp.net

import org.json.JSONException
import org.json.JSONObject

interface OKHttpCallBack {
    fun onOKHttpFailure()

    /**
     * A handler may throw JSONException while reading the response.
     */
    @Throws(JSONException::class)
    fun onOKHttpSuccess(jsonObject: JSONObject)
}
