/*
 * Passes HTTP results to requestCallBack: -1 and null on failure, or 0 and the "content" JSONArray
 * extracted from the response on success.
 */
package com.dravivia.onlinehelp.net

import org.json.JSONObject

class QueryTalksByAdvertisementTypeCallBack(val requestCallBack: RequestCallBack) :
    OKHttpCallBack {
    override fun onOKHttpFailure() {
        requestCallBack.onResult(-1, null)
    }

    override fun onOKHttpSuccess(jsonObject: JSONObject) {
        val jsonArray = jsonObject.getJSONArray("content")
        requestCallBack.onResult(0, jsonArray)
    }
}
