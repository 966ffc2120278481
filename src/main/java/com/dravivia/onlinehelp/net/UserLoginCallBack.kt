/*
 * Passes each OKHttpCallBack outcome to the wrapped RequestCallBack as a status code and optional
 * JSON.
 */
package com.dravivia.onlinehelp.net

import org.json.JSONObject

class UserLoginCallBack(private val requestCallBack: RequestCallBack) : OKHttpCallBack {
    override fun onOKHttpFailure() {
        // A failure reports code -1 with no JSON object.
        requestCallBack.onResult(-1, null)
    }

    override fun onOKHttpSuccess(jsonObject: JSONObject) {
        requestCallBack.onResult(0, jsonObject)
    }
}
