package com.garmelix.onlinehelp.net

import app.util.DebugLog
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Logs each HTTP call's method, URL, status and time when the level is BASIC; NONE passes calls
 * through silently.
 */
class LogInterceptor : Interceptor {

    enum class LogLevel {
        NONE, BASIC
    }

    var level = LogLevel.NONE

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        if (level == LogLevel.NONE) {
            return chain.proceed(request)
        }
        val start = System.currentTimeMillis()
        val response = chain.proceed(request)
        DebugLog.logDebug("http", "${request.method} ${request.url} -> ${response.code} (${System.currentTimeMillis() - start} ms)")
        return response
    }
}
