/*
 * Requests cloud-storage upgrade data for one device and, if the reply is complete, sends a
 * download command to the device and keeps the version details in an application-wide field. A
 * broadcast receiver, registered as soon as the presenter is built, keeps the held device's status
 * and mode current; those two values decide whether an upgrade may start. When an upgrade-start
 * broadcast names this device, the receiver closes the progress dialog and finishes the activity.
 * Callers must call unRegisterReceiver when they are done, because the registration is tied to the
 * activity.
 */
package com.dravivia.garmelix.presenter

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.text.TextUtils
import android.widget.Toast
import com.dravivia.garmelix.DoorbellApplication
import com.dravivia.garmelix.R
import com.dravivia.garmelix.bean.Device
import com.dravivia.garmelix.communication.AddCMDUtils
import com.dravivia.garmelix.sth.LogUtil
import com.dravivia.garmelix.sth.PreferencesUtils
import com.dravivia.garmelix.widget.ProgressDialog
import com.dravivia.onlinehelp.net.RequestCallBack
import com.dravivia.onlinehelp.net.RequestManager
import org.json.JSONException
import org.json.JSONObject

/**
 * Creating an instance registers a receiver on the activity.
 */
class UpgradeSDCardToCloudStoragePresenter(context: Activity, device: Device) {

    var mContext = context
    var mDevice = device
    lateinit var stateReceiver: StateReceive

    init {
        // The receiver has to exist before registerDeviceReceiver runs, because registration
        // passes this field.
        stateReceiver = StateReceive()
        registerDeviceReceiver()
    }

    /**
     * 设备在线且模式为3时，从服务器获取应升级的版本信息并通知设备下载（版本号固定为1.0.0）
     * 服务器返回的信息为空时不做任何处理
     */
    fun upgradeSDCardToCloudStorage(deviceSN: String) {
        // The request goes ahead only for status 2 with mode 3. Any other combination shows the
        // busy toast, so this check relies on the receiver having copied the latest values.
        if (mDevice.status == 2 && mDevice.mode == 3) {
            // On success this dialog stays open until the upgrade-start broadcast for this device
            // closes it. Only the failure paths close it here.
            ProgressDialog.showProgressDialog(mContext, R.string.loading)
            RequestManager.getInstance().upgradeSDCardToCloudStorage(mContext, deviceSN, object : RequestCallBack {
                override fun onResult(res: Int, data: Any?) {
                    if (res == 0) {
                        try {
                            // A reply that is not a JSONObject throws here and ends in the catch
                            // below.
                            val resultObject = data as JSONObject
                            if (resultObject.has("content")) {
                                val content = resultObject.getJSONObject("content")
                                // getString throws JSONException when a key is missing, which also
                                // goes to the catch.
                                val mcuVer = content.getString("mcu_ver")
                                val firmwareVer = content.getString("firmware_ver")
                                val downloadUrl = content.getString("download_url")
                                val sessionId = PreferencesUtils.getValue(mContext, "session_id", "")

                                // Any empty field, or no stored session, ends in the failure toast.
                                if (TextUtils.isEmpty(mcuVer) || TextUtils.isEmpty(firmwareVer) || TextUtils.isEmpty(downloadUrl) || TextUtils.isEmpty(sessionId)) {
                                    showUpdateFailed()
                                    return
                                }

                                //发起下载
                                AddCMDUtils.upgradeStartToDownload(mDevice.sn, "firmware", "1.0.0", downloadUrl, sessionId, mcuVer, firmwareVer)
                                //保存需要升级的版本信息
                                saveUpgradeCloudVersionData(mDevice.sn, downloadUrl, mcuVer, firmwareVer)
                            } else {
                                showUpdateFailed()
                            }
                        } catch (e: Exception) {
                            showUpdateFailed()
                        }

                    } else {
                        showUpdateFailed()
                    }
                }
            })
        } else {
            Toast.makeText(mContext, R.string.device_busy, Toast.LENGTH_LONG).show()
        }

    }

    /** Closes the progress dialog and tells that the upgrade failed, on the UI thread. */
    private fun showUpdateFailed() {
        // Both UI steps run on the activity's thread, so this can be called from the callback
        // whatever thread it arrives on.
        mContext.runOnUiThread {
            ProgressDialog.closeProgressDialog()
            Toast.makeText(mContext, R.string.update_failed, Toast.LENGTH_LONG).show()
        }
    }

    @Throws(JSONException::class)
    fun saveUpgradeCloudVersionData(deviceSN: String, downloadUrl: String, mcuVer: String, firmwareVer: String) {
        val infoObj = JSONObject()
        infoObj.put("deviceSN", deviceSN)
        infoObj.put("downloadUrl", downloadUrl)
        infoObj.put("mcuVer", mcuVer)
        infoObj.put("firmwareVer", firmwareVer)
        // This overwrites any earlier value, so only the most recent upgrade's details are kept.
        DoorbellApplication.mUpgradeCloudVersionData = infoObj.toString()
    }

    /**
     * 注册设备监听
     */
    fun registerDeviceReceiver() {
        // A single receiver handles both device-state updates and upgrade-start notices.
        val filter = IntentFilter()
        filter.addAction(DoorbellApplication.ACTION_DEVICES_STATE_MSG)
        filter.addAction(DoorbellApplication.ACTION_UPGRADE_START)
        mContext.registerReceiver(stateReceiver, filter)
    }

    /**
     * Call this once the activity is done, to release the registration made in init.
     */
    fun unRegisterReceiver() {
        if (stateReceiver != null) {
            mContext.unregisterReceiver(stateReceiver)
        }
    }

    inner class StateReceive : BroadcastReceiver() {

        override fun onReceive(context: Context?, intent: Intent?) {
            // The !! throws if a null intent is delivered.
            if (intent!!.action == DoorbellApplication.ACTION_DEVICES_STATE_MSG) {
                // The !! throws if the broadcast carries no "devices" extra.
                val devices = intent.getParcelableArrayListExtra<Device>("devices")!!
                val cmd = intent.getStringExtra("cmd")
                if (devices.size > 0) {
                    for (i in devices.indices) {
                        val device = devices[i]
                        // The match depends on Device's equality, and only status and mode are
                        // copied onto the held device.
                        if (mDevice == device) {
                            mDevice.status = device.status
                            mDevice.mode = device.mode
                            LogUtil.d(">>>>>", "mDevice.status=" + mDevice.status + "--" + "mDevice.mode=" + mDevice.mode)
                        }
                    }
                }
            } else if (intent.action == DoorbellApplication.ACTION_UPGRADE_START) {
                val udid = intent.getStringExtra("udid")
                val mode = intent.getIntExtra("mode", 0)

                //该设备正在升级过程中
                if (mDevice.sn == udid) {
                    ProgressDialog.closeProgressDialog()
                    mContext.runOnUiThread {
                        // The finish broadcast goes out before the activity finishes.
                        mContext.sendBroadcast(Intent("DEVICE_PROPERTIES_FINISH"))
                        mContext.finish()
                    }
                }
            }

        }
    }
}
