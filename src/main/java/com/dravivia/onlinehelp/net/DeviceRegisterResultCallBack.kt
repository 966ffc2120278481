/*
 * Forwards an HTTP result as is: -1 with null on failure, and 0 with the complete response object
 * on success.
 */
package com.dravivia.onlinehelp.net

import org.json.JSONObject

class DeviceRegisterResultCallBack(private val requestCallBack: RequestCallBack) : OKHttpCallBack {
    override fun onOKHttpFailure() {
        requestCallBack.onResult(-1, null)
    }

    override fun onOKHttpSuccess(jsonObject: JSONObject) {
        requestCallBack.onResult(0, jsonObject)

    }

}
