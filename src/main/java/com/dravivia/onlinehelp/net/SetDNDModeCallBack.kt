/*
 * Reports -1 on failure and 0 on success; in both cases it passes null, so the response body is
 * never forwarded.
 */
package com.dravivia.onlinehelp.net

import org.json.JSONObject

class SetDNDModeCallBack(private val requestCallBack: RequestCallBack) : OKHttpCallBack {
    override fun onOKHttpFailure() {
        requestCallBack.onResult(-1, null)
    }

    override fun onOKHttpSuccess(jsonObject: JSONObject) {
        requestCallBack.onResult(0, null)
    }
}
