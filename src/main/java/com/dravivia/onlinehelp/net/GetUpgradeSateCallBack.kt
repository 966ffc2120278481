/*
 * Hands HTTP results to requestCallBack: code -1 with null on failure, code 0 with the whole
 * response object on success.
 */
package com.dravivia.onlinehelp.net

import org.json.JSONObject

class GetUpgradeSateCallBack(private val requestCallBack: RequestCallBack) : OKHttpCallBack {
    override fun onOKHttpFailure() {
        requestCallBack.onResult(-1, null)
    }

    override fun onOKHttpSuccess(jsonObject: JSONObject) {
        requestCallBack.onResult(0, jsonObject)
    }
}
