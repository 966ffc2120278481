/*
 * Passes HTTP results to requestCallBack: failure sends -1 and null, and success sends 0 and the
 * unmodified response object.
 */
package com.dravivia.onlinehelp.net

import org.json.JSONObject

class PublishMessageCallBack(private val requestCallBack: RequestCallBack) : OKHttpCallBack {

    override fun onOKHttpFailure() {
        requestCallBack.onResult(-1, null)
    }

    override fun onOKHttpSuccess(jsonObject: JSONObject) {
        requestCallBack.onResult(0, jsonObject)
    }
}
