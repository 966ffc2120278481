/*
 * Forwards an HTTP result: -1 with null on failure, and 0 with the whole response object on
 * success.
 */
package com.dravivia.onlinehelp.net

import org.json.JSONObject

class Last7DaysEventsCallBack(private val requestCallBack: RequestCallBack) : OKHttpCallBack {
    override fun onOKHttpFailure() {
        requestCallBack.onResult(-1, null)
    }

    override fun onOKHttpSuccess(jsonObject: JSONObject) {
        requestCallBack.onResult(0, jsonObject)
    }

}
