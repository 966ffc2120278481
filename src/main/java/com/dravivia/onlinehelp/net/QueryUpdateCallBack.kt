/*
 * Reports 0 with the whole response on success. On failure requestCallBack receives no call at
 * all.
 */
package com.dravivia.onlinehelp.net

import org.json.JSONObject

class QueryUpdateCallBack(private val requestCallBack: RequestCallBack) : OKHttpCallBack {

    override fun onOKHttpFailure() {
    }

    override fun onOKHttpSuccess(jsonObject: JSONObject) {
        requestCallBack.onResult(0, jsonObject)
    }
}
