/*
 * Forwards HTTP outcomes to requestCallBack: failure gives -1 with null, and success gives 0 with
 * the response's "content" JSONObject rather than an array.
 */
package com.dravivia.onlinehelp.net

import org.json.JSONObject

class QueryTalksByServiceTypeCallBack(val requestCallBack: RequestCallBack) : OKHttpCallBack {
    override fun onOKHttpFailure() {
        requestCallBack.onResult(-1, null)
    }

    override fun onOKHttpSuccess(jsonObject: JSONObject) {
        val content = jsonObject.getJSONObject("content")
        requestCallBack.onResult(0, content)
    }
}
