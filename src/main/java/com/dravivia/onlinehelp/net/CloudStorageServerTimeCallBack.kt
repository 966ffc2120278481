/*
 * Passes an HTTP result straight through: failure reports code -1 with null, and success reports 0
 * with the whole response object.
 */
package com.dravivia.onlinehelp.net

import org.json.JSONObject

class CloudStorageServerTimeCallBack(private val requestCallBack: RequestCallBack) :
    OKHttpCallBack {
    override fun onOKHttpFailure() {
        requestCallBack.onResult(-1, null)
    }

    override fun onOKHttpSuccess(jsonObject: JSONObject) {
        requestCallBack.onResult(0, jsonObject)
    }

}
