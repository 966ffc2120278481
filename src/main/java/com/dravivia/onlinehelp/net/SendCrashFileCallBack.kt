/*
 * Reports the upload outcome to a ValueListener: onComplete gives -1, onResponse2 gives 0 with no
 * payload. After a response, it deletes the local file and ignores any exception.
 */
package com.dravivia.onlinehelp.net

import app.api.ResponseListener
import app.api.ValueListener
import java.io.File
import org.json.JSONObject

class SendCrashFileCallBack(private val requestCallBack: ValueListener, private val file: File) :
    ResponseListener {
    override fun onComplete() {
        requestCallBack.onChange(-1, null)
    }

    override fun onResponse2(jsonObject: JSONObject) {
        requestCallBack.onChange(0, null)
        try {
            file.delete()
        } catch (e: Exception) {
        }
    }
}
