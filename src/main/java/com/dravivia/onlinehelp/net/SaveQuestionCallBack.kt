/*
 * Reports -1 with null on failure; on success passes only the response's "content" object, and
 * getJSONObject throws JSONException if that key is missing.
 */
package com.dravivia.onlinehelp.net

import org.json.JSONObject

class SaveQuestionCallBack(private val requestCallBack: RequestCallBack) : OKHttpCallBack {
    override fun onOKHttpFailure() {
        requestCallBack.onResult(-1, null)
    }

    override fun onOKHttpSuccess(jsonObject: JSONObject) {
        requestCallBack.onResult(0, jsonObject.getJSONObject("content"))
    }
}
