/*
 * Relays HTTP outcomes to requestCallBack: failure gives -1 with an empty JSONObject, and success
 * gives 0 with the response's "content" object.
 */
package com.dravivia.onlinehelp.net

import org.json.JSONObject

class GetPropertiesFromHttpCallBack1(val requestCallBack: RequestCallBack) : OKHttpCallBack {
    override fun onOKHttpFailure() {
        requestCallBack.onResult(-1, JSONObject())
    }

    override fun onOKHttpSuccess(jsonObject: JSONObject) {
        val content = jsonObject.getJSONObject("content")
        requestCallBack.onResult(0,content)
    }
}
