/*
 * Relays an HTTP result: failure gives -1 with null, and success gives 0 with the complete
 * response object.
 */
package com.dravivia.onlinehelp.net

import org.json.JSONObject

class OssFileV6CallBack(private val requestCallBack: RequestCallBack) : OKHttpCallBack {
    override fun onOKHttpFailure() {
        requestCallBack.onResult(-1, null)
    }

    override fun onOKHttpSuccess(jsonObject: JSONObject) {
        requestCallBack.onResult(0, jsonObject)
    }

}
