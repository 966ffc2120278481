/*
 * Forwards HTTP results to requestCallBack, sending -1 and an empty JSONObject on failure, or 0
 * and the nested "content" object on success.
 */
package com.dravivia.onlinehelp.net

import org.json.JSONObject

class GetPropertiesFromHttpCallBack2(val requestCallBack: RequestCallBack) : OKHttpCallBack {
    override fun onOKHttpFailure() {
        requestCallBack.onResult(-1, JSONObject())
    }

    override fun onOKHttpSuccess(jsonObject: JSONObject) {
        val content = jsonObject.getJSONObject("content")
        requestCallBack.onResult(0,content)
    }
}
