/*
 * Relays OKHttpCallBack outcomes to RequestCallBack, using the same codes: 0 with JSON on success.
 */
package com.dravivia.onlinehelp.net

import org.json.JSONObject

class UserLogoutCallBack(private val requestCallBack: RequestCallBack) : OKHttpCallBack {
    override fun onOKHttpFailure() {
        // Callers must handle the null object that comes with -1.
        requestCallBack.onResult(-1, null)
    }

    override fun onOKHttpSuccess(jsonObject: JSONObject) {
        requestCallBack.onResult(0, jsonObject)
    }

}
