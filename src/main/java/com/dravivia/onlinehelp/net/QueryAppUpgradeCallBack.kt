/*
 * Relays HTTP outcomes to requestCallBack: -1 with null on failure, or 0 with the response's
 * nested "content" JSONObject on success, which throws if absent.
 */
package com.dravivia.onlinehelp.net

import org.json.JSONObject

class QueryAppUpgradeCallBack(private val requestCallBack: RequestCallBack) : OKHttpCallBack {

    override fun onOKHttpFailure() {
        requestCallBack.onResult(-1, null)
    }

    override fun onOKHttpSuccess(jsonObject: JSONObject) {
        val jsonObject1 = jsonObject.getJSONObject("content")
        requestCallBack.onResult(0, jsonObject1)
    }
}
