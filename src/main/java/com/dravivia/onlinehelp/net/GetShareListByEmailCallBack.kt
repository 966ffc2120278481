/*
 * Passes HTTP outcomes straight to requestCallBack: -1 with null on failure, 0 with the untouched
 * response object on success.
 */
package com.dravivia.onlinehelp.net

import org.json.JSONObject

class GetShareListByEmailCallBack(val requestCallBack: RequestCallBack) : OKHttpCallBack {
    override fun onOKHttpFailure() {
        requestCallBack.onResult(-1,null)
    }

    override fun onOKHttpSuccess(jsonObject: JSONObject) {
        requestCallBack.onResult(0,jsonObject)
    }
}
