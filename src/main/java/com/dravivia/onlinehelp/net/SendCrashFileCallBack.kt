package com.dravivia.onlinehelp.net

import java.io.File
import org.json.JSONObject

class SendCrashFileCallBack(private val requestCallBack: RequestCallBack, private val file: File) :
    OKHttpCallBack {
    override fun onOKHttpFailure() {
        requestCallBack.onResult(-1, null)
    }

    override fun onOKHttpSuccess(jsonObject: JSONObject) {
        // Callers get 0 before deletion; the file is kept on failure, and delete errors are
        // swallowed.
        requestCallBack.onResult(0, null)
        try {
            file.delete()
        } catch (e: Exception) {
        }
    }
}
