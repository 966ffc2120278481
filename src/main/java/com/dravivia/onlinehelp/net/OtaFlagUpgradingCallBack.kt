/*
 * Accepts HTTP results but does nothing on either failure or success, so nothing is reported
 * onward.
 */
package com.dravivia.onlinehelp.net

import org.json.JSONObject

class OtaFlagUpgradingCallBack : OKHttpCallBack {
    override fun onOKHttpFailure() {
    }

    override fun onOKHttpSuccess(jsonObject: JSONObject) {

    }
}
