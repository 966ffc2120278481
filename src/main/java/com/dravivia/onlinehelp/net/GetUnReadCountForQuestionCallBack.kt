/*
 * Relays HTTP outcomes to requestCallBack: failure reports -1 with null, and success reports 0
 * with the "content" array. getJSONArray throws if that key is absent.
 */
package com.dravivia.onlinehelp.net

import org.json.JSONObject

class GetUnReadCountForQuestionCallBack(private val requestCallBack: RequestCallBack) :
    OKHttpCallBack {
    override fun onOKHttpFailure() {
        requestCallBack.onResult(-1, null)
    }

    override fun onOKHttpSuccess(jsonObject: JSONObject) {
        val jsonArray = jsonObject.getJSONArray("content")
        requestCallBack.onResult(0, jsonArray)
    }
}
