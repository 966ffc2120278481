package com.dravivia.onlinehelp.net

import org.json.JSONObject

class AllDevicesV2CallBack(private val requestCallBack: RequestCallBack) : OKHttpCallBack {
    override fun onOKHttpFailure() {
        requestCallBack.onResult(-1, null)
    }

    override fun onOKHttpSuccess(jsonObject: JSONObject) {
        // Throws if "content" is missing or not an array
        jsonObject.getJSONArray("content")
        // The whole object is passed on, after "content" is confirmed to be an array.
        requestCallBack.onResult(0, jsonObject)
    }

}
