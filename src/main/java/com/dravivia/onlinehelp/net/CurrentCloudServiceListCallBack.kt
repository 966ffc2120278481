/*
 * Reports -1 with null on failure, and on success passes 0 with the nested "content" object;
 * getJSONObject throws if that object is missing.
 */
package com.dravivia.onlinehelp.net

import org.json.JSONObject

class CurrentCloudServiceListCallBack(private val requestCallBack: RequestCallBack) : OKHttpCallBack {
    override fun onOKHttpFailure() {
        requestCallBack.onResult(-1, null)
    }

    override fun onOKHttpSuccess(jsonObject: JSONObject) {
        val jo = jsonObject.getJSONObject("content")
        requestCallBack.onResult(0, jo)
    }

}
