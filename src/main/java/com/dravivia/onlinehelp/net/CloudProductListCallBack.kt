/*
 * Adapts an HTTP result for the caller: failure reports -1 with null, and success reports 0 with
 * the response's "content" array.
 */
package com.dravivia.onlinehelp.net

import org.json.JSONObject

class CloudProductListCallBack(private val requestCallBack: RequestCallBack) : OKHttpCallBack {
    override fun onOKHttpFailure() {
        requestCallBack.onResult(-1, null)
    }

    override fun onOKHttpSuccess(jsonObject: JSONObject) {
        requestCallBack.onResult(0, jsonObject.getJSONArray("content"))
    }

}
