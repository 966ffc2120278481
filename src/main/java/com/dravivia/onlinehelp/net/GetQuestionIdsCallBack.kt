/*
 * Relays HTTP outcomes to requestCallBack: -1 with null on failure, or 0 with the response's
 * "content" JSON array on success.
 */
package com.dravivia.onlinehelp.net

import org.json.JSONObject

class GetQuestionIdsCallBack(val requestCallBack: RequestCallBack) : OKHttpCallBack {
    override fun onOKHttpFailure() {
        requestCallBack.onResult(-1, null)
    }

    override fun onOKHttpSuccess(jsonObject: JSONObject) {
        val content = jsonObject.getJSONArray("content")
        requestCallBack.onResult(0, content)
    }
}
