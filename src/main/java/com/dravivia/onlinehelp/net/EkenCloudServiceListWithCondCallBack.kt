/*
 * Reports -1 with null on failure, and on success passes 0 with the "content" array; getJSONArray
 * throws if it is missing.
 */
package com.dravivia.onlinehelp.net

import org.json.JSONObject

class EkenCloudServiceListWithCondCallBack(private val requestCallBack: RequestCallBack) : OKHttpCallBack {
    override fun onOKHttpFailure() {
        requestCallBack.onResult(-1, null)
    }

    override fun onOKHttpSuccess(jsonObject: JSONObject) {
        val jo = jsonObject.getJSONArray("content")
        requestCallBack.onResult(0, jo)
    }

}
