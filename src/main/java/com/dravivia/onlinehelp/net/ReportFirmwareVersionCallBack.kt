/*
 * On success, sets the shared DoorbellApplication.mUpgradeCloudVersionData field to an empty
 * string; a failure changes nothing.
 */
package com.dravivia.onlinehelp.net

import com.dravivia.garmelix.DoorbellApplication
import org.json.JSONObject

class ReportFirmwareVersionCallBack : OKHttpCallBack {
    override fun onOKHttpFailure() {

    }

    override fun onOKHttpSuccess(jsonObject: JSONObject) {
        DoorbellApplication.mUpgradeCloudVersionData = ""
    }
}
