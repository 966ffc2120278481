/*
 * Passes HTTP outcomes to requestCallBack unchanged: -1 and null when the request fails, 0 and the
 * full response otherwise.
 */
package com.dravivia.onlinehelp.net

import org.json.JSONObject

class GetWxOrderCallBack(private val requestCallBack: RequestCallBack) : OKHttpCallBack {
    override fun onOKHttpFailure() {
        requestCallBack.onResult(-1, null)
    }

    override fun onOKHttpSuccess(jsonObject: JSONObject) {
        requestCallBack.onResult(0, jsonObject)
    }
}
