package com.dravivia.onlinehelp.net

import org.json.JSONObject

class DeviceConfigsCallBack(private val requestCallBack: RequestCallBack) : OKHttpCallBack {
    override fun onOKHttpFailure() {
        requestCallBack.onResult(-1, null)
    }

    override fun onOKHttpSuccess(jsonObject: JSONObject) {
        // Throws if "content" is missing or not an object
        jsonObject.getJSONObject("content")
        // The whole response is passed on once "content" is known to be an object.
        requestCallBack.onResult(0, jsonObject)
    }

}
