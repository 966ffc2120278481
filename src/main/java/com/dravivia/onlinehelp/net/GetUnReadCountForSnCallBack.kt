/*
 * Forwards HTTP results to requestCallBack, giving -1 and null on failure, or 0 and the response's
 * "content" JSONArray on success.
 */
package com.dravivia.onlinehelp.net

import org.json.JSONObject

class GetUnReadCountForSnCallBack(private val requestCallBack: RequestCallBack) : OKHttpCallBack {
    override fun onOKHttpFailure() {
        requestCallBack.onResult(-1, null)
    }

    override fun onOKHttpSuccess(jsonObject: JSONObject) {
        val jsonArray = jsonObject.getJSONArray("content")
        requestCallBack.onResult(0, jsonArray)
    }
}
