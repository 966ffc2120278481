/*
 * Passes HTTP results to requestCallBack: failure sends -1 with null, and success sends 0 with the
 * untouched response object.
 */
package com.dravivia.onlinehelp.net

import org.json.JSONObject

class RenameDeviceCallBack(private val requestCallBack: RequestCallBack) : OKHttpCallBack {
    override fun onOKHttpFailure() {
        requestCallBack.onResult(-1, null)
    }

    override fun onOKHttpSuccess(jsonObject: JSONObject) {
        requestCallBack.onResult(0, jsonObject)
    }
}
