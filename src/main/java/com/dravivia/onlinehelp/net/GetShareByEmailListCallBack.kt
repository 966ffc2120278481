/*
 * Forwards HTTP results to requestCallBack: failure sends -1 and null, and success sends 0 and the
 * "content" JSONArray taken from the response.
 */
package com.dravivia.onlinehelp.net

import org.json.JSONObject

class GetShareByEmailListCallBack(val requestCallBack: RequestCallBack) : OKHttpCallBack {

    override fun onOKHttpFailure() {
        requestCallBack.onResult(-1,null)
    }

    override fun onOKHttpSuccess(jsonObject: JSONObject) {
        val content = jsonObject.getJSONArray("content")
        requestCallBack.onResult(0,content)
    }
}
