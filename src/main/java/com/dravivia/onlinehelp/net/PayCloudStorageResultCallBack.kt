/*
 * Forwards HTTP outcomes to requestCallBack: -1 with null when the request fails, 0 with the
 * entire response object when it succeeds.
 */
package com.dravivia.onlinehelp.net

import org.json.JSONObject

class PayCloudStorageResultCallBack(private val requestCallBack: RequestCallBack) : OKHttpCallBack {

    override fun onOKHttpFailure() {
        requestCallBack.onResult(-1, null)
    }

    override fun onOKHttpSuccess(jsonObject: JSONObject) {
        requestCallBack.onResult(0, jsonObject)
    }
}
