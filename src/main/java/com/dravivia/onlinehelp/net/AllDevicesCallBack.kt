package com.dravivia.onlinehelp.net

import org.json.JSONObject

/**
 * Success reports 0 with the whole response; failure reports -1 with null.
 */
class AllDevicesCallBack(private val requestCallBack: RequestCallBack) : OKHttpCallBack {
    override fun onOKHttpFailure() {
        requestCallBack.onResult(-1, null)
    }

    override fun onOKHttpSuccess(jsonObject: JSONObject) {
        // Throws if "content" is missing or not an array
        jsonObject.getJSONArray("content")
        // Passes the whole object, not the array, so callers read "content" themselves.
        requestCallBack.onResult(0, jsonObject)
    }

}
