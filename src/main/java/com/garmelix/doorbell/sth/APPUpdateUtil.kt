/*
 * Asks the server whether a newer app version exists and, when one does and the server flags it
 * for display, passes its version and content text to an UpdateCallback. startUpdate runs the
 * check on the IO dispatcher in GlobalScope and keeps the Job so cancelJob can stop it.
 * fetchVersionInfo sends the request and parses the reply, and compareVersion orders dotted
 * version strings part by part. If preparing the current version or sending the request throws,
 * the request is sent again and the reply is judged by comparing dot-free integers instead.
 */
package com.garmelix.doorbell.sth

import android.content.Context
import app.api.ServerApi
import app.api.ValueListener
import app.util.DebugLog
import com.garmelix.doorbell.DoorbellApplication
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.json.JSONException
import org.json.JSONObject

class APPUpdateUtil {
    val tag = "APPUpdateUtil"

    /**
     * Gets the remote version string (the part before '@') and the server's content text when an
     * update should be offered.
     */
    interface UpdateCallback {
        fun onUpdateAvailable(version: String, content: String)
    }

    /**
     * Set by startUpdate and holds the coroutine running the check.
     */
    lateinit var mJob: Job

    private fun fetchVersionInfo(context: Context, callback: UpdateCallback) {
        // This default is used in the log and in the fallback comparison when the current version
        // name can't be turned into an integer.
        var currentVersionInt = 190
        try {
            val currentVersion = DoorbellApplication.mCurrentAPKVersionName
            // Dots are dropped for the log, e.g. "1.9.0" becomes 190; the check below compares
            // the versions part by part.
            currentVersionInt = currentVersion.replace(".", "").toInt()
            ServerApi.getInstance().queryAppUpgrade(context, object : ValueListener {
                override fun onChange(code: Int, value: Any?) {
                    if (code == 0) {
                        val data = value.toString()
                        try {
                            val json = JSONObject(data)
                            val stringContent = json.getString("version")
                            // The version field must split on '@' into exactly two parts, e.g.
                            // "2.1.0@x" gives ["2.1.0", "x"]. Any other count drops the reply
                            // without a callback, and only the first part is used.
                            val arrays = stringContent.split("@").toTypedArray()
                            if (arrays.size != 2) {
                                return
                            }
                            val versionNew = arrays[0]
                            // Used only for the log on this path.
                            val versionNewInt: Int = versionNew.replace(".", "").toInt()
                            val remoteContent = json.getString("content")
                            var isToast = json.getInt("is_toast")
                            val isForce = json.getInt("is_force")

                            DebugLog.logDebug(
                                tag,
                                "versionNew=$versionNewInt currentVersionInt=$currentVersionInt content:$remoteContent"
                            )
                            // An update is offered only when the remote version is strictly newer
                            // and is_toast is 1. For example, remote "1.10" against current
                            // "1.9.5" compares 10 with 9 and passes, although the dot-free
                            // integers 110 and 195 would not.
                            if (compareVersion(versionNew, currentVersion) > 0 && isToast == 1) {
                                callback.onUpdateAvailable(arrays[0], remoteContent)
                            }
                        } catch (e: JSONException) {
                            e.printStackTrace()
                        }
                    }
                }
            })
        } catch (e: Exception) {
            // Reached when anything in the try block throws while the first request is prepared or
            // made, such as a current version name that isn't all digits once its dots are
            // removed.
            DebugLog.logDebug(tag, "从谷歌取版本信息异常，继续从接口取，e.message=${e.message}")
            ServerApi.getInstance().queryAppUpgrade(context, object : ValueListener {
                override fun onChange(code: Int, value: Any?) {
                    if (code == 0) {
                        val data = value.toString()
                        try {
                            val json = JSONObject(data)
                            val stringContent = json.getString("version")
                            val arrays = stringContent.split("@").toTypedArray()
                            if (arrays.size != 2) {
                                return
                            }
                            val versionNew = arrays[0]
                            val versionNewInt: Int = versionNew.replace(".", "").toInt()
                            val remoteContent = json.getString("content")
                            var isToast = json.getInt("is_toast")
                            val isForce = json.getInt("is_force")

                            DebugLog.logDebug(
                                tag,
                                "versionNew=$versionNewInt currentVersionInt=$currentVersionInt content:$remoteContent"
                            )
                            // Here the dot-free integers are compared, so currentVersionInt is
                            // still 190 if the conversion above failed.
                            if (versionNewInt > currentVersionInt && isToast == 1) {
                                callback.onUpdateAvailable(arrays[0], remoteContent)
                            }
                        } catch (e: JSONException) {
                            e.printStackTrace()
                        }
                    }
                }
            })
        }
    }

    /**
     * Returns a positive, zero or negative number as a is newer than, equal to or older than b.
     * The shorter list is padded with 0 and any part that isn't an integer counts as 0, so "1.2"
     * equals "1.2.0" and "1.x" equals "1.0".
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
     * 启动版本更新检测
     *
     * @param context          当前活动上下文
     * @param updateAPPCallback 回调
     */
    fun startUpdate(context: Context, updateAPPCallback: UpdateCallback) {
        // Each call overwrites mJob, so cancelJob reaches only the latest check.
        mJob = GlobalScope.launch(Dispatchers.IO) {
            fetchVersionInfo(context, updateAPPCallback)

        }
    }

    /**
     * startUpdate must have been called first, because reading an unset lateinit mJob throws.
     */
    fun cancelJob() {
        // The isActive check skips a job that has already completed.
        if (mJob.isActive)
            mJob.cancel()
    }
}
