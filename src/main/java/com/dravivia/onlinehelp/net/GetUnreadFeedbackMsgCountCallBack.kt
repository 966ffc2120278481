/*
 * Relays HTTP outcomes to requestCallBack: -1 with null on failure, or 0 with the "content"
 * JSONObject pulled from the response on success.
 */
package com.dravivia.onlinehelp.net

import org.json.JSONObject

class GetUnreadFeedbackMsgCountCallBack(private val requestCallBack: RequestCallBack) : OKHttpCallBack {

    override fun onOKHttpFailure() {
        requestCallBack.onResult(-1,null)
    }

    override fun onOKHttpSuccess(jsonObject: JSONObject) {
        val content = jsonObject.getJSONObject("content")
        requestCallBack.onResult(0,content)
    }
}
