package com.dravivia.onlinehelp.net

import com.dravivia.garmelix.sth.LogUtil
import com.dravivia.garmelix.widget.ProgressDialog
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import org.json.JSONObject
import java.io.IOException

/**
 * Reads the raw OkHttp response and checks "resultCode" itself.
 */
class CloudSubProductListCallBack(private val requestCallBack: RequestCallBack) : Callback {
    override fun onFailure(call: Call, e: IOException) {

        requestCallBack.onResult(-1, null)
    }

    @Throws(IOException::class)
    override fun onResponse(call: Call, response: Response) {
        // Closed first, so a body that fails to parse still leaves no dialog.
        ProgressDialog.closeProgressDialog()
        val str = response.body!!.string()
        val obj = JSONObject(str)
        LogUtil.d("getCloudProductList", obj.toString())
        // Only resultCode 0 with "content" reports 0; any other shape reports -1 with null.
        if (obj.has("resultCode")) {
            val code = obj.getInt("resultCode")
            if (code == 0) {
                if (obj.has("content")) {
                    val ja = obj.getJSONArray("content")
                    requestCallBack.onResult(0, ja)
                } else {
                    requestCallBack.onResult(-1, null)
                }
            } else {
                requestCallBack.onResult(-1, null)
            }
        } else {
            requestCallBack.onResult(-1, null)
        }
    }

}
