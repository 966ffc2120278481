/*
 * Forwards HTTP outcomes to requestCallBack unchanged: code -1 and null on failure, code 0 and the
 * full response on success.
 */
package com.dravivia.onlinehelp.net

import org.json.JSONObject

class RegisterUserCallBack(private val requestCallBack: RequestCallBack) : OKHttpCallBack {
    override fun onOKHttpFailure() {
        requestCallBack.onResult(-1, null)
    }

    override fun onOKHttpSuccess(jsonObject: JSONObject) {
        requestCallBack.onResult(0, jsonObject)
    }
}
