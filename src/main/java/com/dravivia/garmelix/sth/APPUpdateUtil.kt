/*
 * Checks whether a newer app version is offered and, when the server asks for a prompt, hands the
 * new version and its text to a caller callback. startWork runs the check on a GlobalScope IO
 * coroutine and keeps its Job so stopWork can cancel it. getUpdateInfo derives the current version
 * from DoorbellApplication.mCurrentAPKVersionName and queries RequestManager. If that derivation
 * throws, the catch block repeats the same query but compares digits-only integers. compareVersion
 * does the field-by-field comparison used on the first path.
 */
package com.dravivia.garmelix.sth

import android.content.Context
import com.dravivia.garmelix.DoorbellApplication
import com.dravivia.onlinehelp.net.RequestManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.json.JSONException
import org.json.JSONObject

class APPUpdateUtil {
    val tag = "APPUpdateUtil"

    /**
     * Set only by startWork; stopWork checks isInitialized, so calling it before any start does
     * nothing.
     */
    lateinit var mJob: Job

    fun startWork(context: Context, updateAPPCallback: UpdateAPPCallback) {
        mJob = GlobalScope.launch(Dispatchers.IO) {
            getUpdateInfo(context, updateAPPCallback)
        }
    }

    fun stopWork() {
        if (::mJob.isInitialized && mJob.isActive) {
            mJob.cancel()
        }
    }

    private fun getUpdateInfo(context: Context, updateAPPCallback: UpdateAPPCallback) {
        // Used by the fallback comparison in the catch block when the current version name cannot
        // be parsed.
        var currentVersionInt = 132

        try {
            //当前版本名去掉"."后转为数字
            val mCurrentAPKVersionName = DoorbellApplication.mCurrentAPKVersionName
            // Drops the dots and parses the rest, so "1.3.5" becomes 135. A name containing
            // letters throws here and sends control to the catch block below.
            currentVersionInt = mCurrentAPKVersionName.replace(".", "").toInt()
            RequestManager.getInstance().queryAppUpgrade(context) { res, data ->
                if (res == 0) {
                    try {
                        val obj = JSONObject(data.toString())
                        val version = obj.getString("version")
                        // The server's version must be two parts around "@", and only the first
                        // part is used. Any other part count skips the prompt.
                        val split = version.split("@")
                        if (split.size==2){
                            val versionNew = split[0]
                            val versionInt = versionNew.replace(".", "").toInt()
                            val content = obj.getString("content")
                            val isToast = obj.getInt("is_toast")
                            // Read only for presence: a missing is_force key throws JSONException,
                            // which also skips the callback.
                            obj.getInt("is_force")
                            LogUtil.d(tag, "versionNew=${versionInt} currentVersionInt=$currentVersionInt content:$content")
                            // Compares field by field, so "2.0" counts as newer than "1.9.9" even
                            // though 20 is smaller than 199.
                            if (compareVersion(versionNew, mCurrentAPKVersionName) > 0) {
                                // The prompt is raised only when the server sets is_toast to 1.
                                if (isToast == 1){
                                    updateAPPCallback.callback(versionNew, content)
                                }
                            }
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                }
            }
        } catch (e: Exception) {
            LogUtil.d(tag, "从谷歌取版本信息异常，继续从接口取，e.message=${e.message}")
            RequestManager.getInstance().queryAppUpgrade(context) { res, data ->
                if (res == 0) {
                    try {
                        val obj = JSONObject(data.toString())
                        val version = obj.getString("version")
                        val split = version.split("@")
                        if (split.size==2){
                            val versionNew = split[0]
                            val versionInt = versionNew.replace(".", "").toInt()
                            val content = obj.getString("content")
                            val isToast = obj.getInt("is_toast")
                            obj.getInt("is_force")
                            LogUtil.d(tag, "versionNew=${versionInt} currentVersionInt=$currentVersionInt content:$content")
                            // Here both sides are digit-concatenated integers, so versions with
                            // different field counts can rank differently than on the first path.
                            if (versionInt > currentVersionInt) {
                                if (isToast == 1){
                                    updateAPPCallback.callback(versionNew, content)
                                }
                            }
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                }
            }
        }
    }

    /**
     * Returns a positive, zero or negative value as a is newer than, equal to or older than b.
     * Missing or non-numeric fields count as 0, so "1.2" equals "1.2.0". For "1.10.0" against
     * "1.9", the loop stops at the second field, where 10 beats 9, and returns a positive value.
     */
    private fun compareVersion(a: String, b: String): Int {
        val pa = a.split(".")
        val pb = b.split(".")
        for (i in 0 until maxOf(pa.size, pb.size)) {
            val x = pa.getOrNull(i)?.trim()?.toIntOrNull() ?: 0
            val y = pb.getOrNull(i)?.trim()?.toIntOrNull() ?: 0
            if (x != y) return x.compareTo(y)
        }
        return 0
    }

    /**
     * Receives the version text before "@" and the server's content string.
     */
    interface UpdateAPPCallback {
        fun callback(version: String, content: String)
    }
}
