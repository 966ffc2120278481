/*
 * Relays HTTP outcomes to requestCallBack, reporting -1 and null on failure, or 0 and the full
 * response object on success.
 */
package com.dravivia.onlinehelp.net

import org.json.JSONObject

class MutePromotionMessageCallBack(private val requestCallBack: RequestCallBack) : OKHttpCallBack {

    override fun onOKHttpFailure() {
        requestCallBack.onResult(-1, null)
    }

    override fun onOKHttpSuccess(jsonObject: JSONObject) {
        requestCallBack.onResult(0, jsonObject)
    }
}
