/*
 * Accepts the result of a network request and takes no action on either failure or success.
 */
package com.dravivia.onlinehelp.net

import org.json.JSONObject

class ReportAPPTokenAndNameCallBack: OKHttpCallBack {

    override fun onOKHttpFailure() {
    }

    override fun onOKHttpSuccess(jsonObject: JSONObject) {
    }
}
