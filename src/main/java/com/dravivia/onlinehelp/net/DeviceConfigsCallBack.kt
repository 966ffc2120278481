/*
 * Maps a ResponseListener onto a ValueListener: onComplete reports -1 with null, and onResponse2
 * reports 0 with the whole response once "content" is confirmed to be an object.
 */
package com.dravivia.onlinehelp.net

import app.api.ResponseListener
import app.api.ValueListener
import org.json.JSONObject

class DeviceConfigsCallBack(private val requestCallBack: ValueListener) : ResponseListener {
    override fun onComplete() {
        requestCallBack.onChange(-1, null)
    }

    override fun onResponse2(jsonObject: JSONObject) {
        // Throws if "content" is missing or not an object
        jsonObject.getJSONObject("content")
        requestCallBack.onChange(0, jsonObject)
    }

}
