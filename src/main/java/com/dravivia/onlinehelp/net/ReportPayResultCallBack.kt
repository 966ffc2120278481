/*
 * Forwards a request's outcome to the caller: failure gives code -1 with null, success gives 0
 * with the full response JSON.
 */
package com.dravivia.onlinehelp.net

import org.json.JSONObject

class ReportPayResultCallBack(private val requestCallBack: RequestCallBack) : OKHttpCallBack {
    override fun onOKHttpFailure() {
        requestCallBack.onResult(-1, null)
    }

    override fun onOKHttpSuccess(jsonObject: JSONObject) {
        requestCallBack.onResult(0, jsonObject)
    }
}
