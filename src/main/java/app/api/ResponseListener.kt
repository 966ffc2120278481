/*
 * Declares two callbacks: onResponse2 takes a JSONObject and may throw JSONException, while
 * onComplete takes no arguments.
 */
package app.api

import org.json.JSONException
import org.json.JSONObject

/**
 * 这个是发送服务器请求示，返回服务器结果接口
 */
interface ResponseListener {
    @Throws(JSONException::class)
    fun onResponse2(response:JSONObject)
    fun onComplete()
}
