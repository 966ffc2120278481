/*
 * On success, reads the "content" array and reports it with code 0, and failure reports -1 with
 * null. A missing or non-array "content" throws JSONException before onResult.
 */
package com.dravivia.onlinehelp.net

import org.json.JSONObject

class GetRedeemConfigsFromServerCallBack(val requestCallBack: RequestCallBack) : OKHttpCallBack {

    override fun onOKHttpFailure() {
        requestCallBack.onResult(-1, null)
    }

    override fun onOKHttpSuccess(jsonObject: JSONObject) {
        val jsonArray = jsonObject.getJSONArray("content")
        requestCallBack.onResult(0, jsonArray)
    }
}
