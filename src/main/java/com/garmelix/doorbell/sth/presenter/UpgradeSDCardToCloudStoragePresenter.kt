/*
 * Drives a device firmware upgrade from an Activity and keeps a local copy of the device's status
 * and mode current from broadcasts. The constructor registers StateReceive at once, so the owner
 * must call unregisterStateReceiver later. The receiver copies status and mode from device-state
 * broadcasts into mDevice, and startUpgrade reads those two fields to decide whether an upgrade
 * may start. On success startUpgrade sends the OTA download command and stores the details in
 * DoorbellApplication.pendingToken. The loading dialog stays open until an upgrade-start broadcast
 * for the same device dismisses it and finishes the Activity.
 */
package com.garmelix.doorbell.sth.presenter

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.text.TextUtils
import android.widget.Toast
import app.api.ServerApi
import app.api.ValueListener
import app.command.DeviceCommands
import app.util.DebugLog
import app.util.PreferenceUtils
import com.dravivia.garmelix.R
import com.garmelix.doorbell.DoorbellApplication
import com.garmelix.doorbell.bean.Device
import com.garmelix.doorbell.widget.ProgressDialogs
import com.garmelix.doorbell.widget.ToastUtils
import org.json.JSONException
import org.json.JSONObject

class UpgradeSDCardToCloudStoragePresenter(context: Activity, device: Device) {
    lateinit var mContext: Activity
    lateinit var mDevice: Device
    lateinit var stateReceiver: StateReceive

    /**
     * Registration happens here, so every presenter is already listening before startUpgrade can
     * be called.
     */
    init {
        this.mContext = context
        this.mDevice = device
        stateReceiver = StateReceive()
        registerStateReceiver()
    }

    fun registerStateReceiver() {
        val filter = IntentFilter()
        filter.addAction(DoorbellApplication.deviceStateAction)
        filter.addAction(DoorbellApplication.upgradeStartAction)
        // From Android O up, the flag overload is used so the receiver is registered as not
        // exported.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mContext.registerReceiver(
                stateReceiver, filter,
                Context.RECEIVER_NOT_EXPORTED
            )
        } else {
            mContext.registerReceiver(stateReceiver, filter)
        }
    }

    @Throws(JSONException::class)
    fun saveUpgradeInfo(deviceSN: String, downloadUrl: String, mcuVer: String, firmwareVer: String) {
        // Replaces whatever pendingToken held before, so only the latest upgrade request is kept.
        val jsonObject = JSONObject()
        jsonObject.put("deviceSN", deviceSN)
        jsonObject.put("downloadUrl", downloadUrl)
        jsonObject.put("mcuVer", mcuVer)
        jsonObject.put("firmwareVer", firmwareVer)
        DoorbellApplication.pendingToken = jsonObject.toString()
    }

    /** Closes the progress dialog and tells that the upgrade failed, on the UI thread. */
    private fun showUpdateFailed() {
        mContext.runOnUiThread(Runnable {
            ProgressDialogs.dismiss()
            ToastUtils.showToastById(
                mContext, R.string.update_failed, Toast.LENGTH_LONG
            )
        })
    }

    fun unregisterStateReceiver() {
        // Must be called once for each presenter, because the constructor registers the receiver
        // and the platform throws IllegalArgumentException when a receiver is unregistered twice.
        mContext.unregisterReceiver(stateReceiver)
    }

    fun startUpgrade(deviceSN: String) {
        // The upgrade goes ahead only when mDevice, kept current by StateReceive, has status 2 and
        // mode 3. Otherwise a busy toast is shown and nothing is sent.
        if (mDevice.status == 2 && mDevice.mode == 3) {
            // Every failure path dismisses this dialog. On success it stays open until
            // StateReceive sees the upgrade-start broadcast for this device.
            ProgressDialogs.show(mContext, R.string.loading)
            ServerApi.getInstance().getDeviceStatusBySn(mContext, deviceSN, object : ValueListener {
                override fun onChange(code: Int, value: Any?) {
                    if (code == 0) {
                        try {
                            // A value that isn't a JSONObject throws ClassCastException here. The
                            // catch below turns it into the failure toast, just as it does a
                            // JSONException from a missing field.
                            val jsonObject = value as JSONObject
                            if (jsonObject.has("content")) {
                                val content = jsonObject.getJSONObject("content")
                                val mcuVer = content.getString("mcu_ver")
                                val firmwareVer = content.getString("firmware_ver")
                                val downloadUrl = content.getString("download_url")
                                // The empty default means a missing session fails the check below.
                                val sessionId = PreferenceUtils.getString(mContext, "session_id", "")
                                if (!TextUtils.isEmpty(mcuVer) && !TextUtils.isEmpty(firmwareVer) && !TextUtils.isEmpty(
                                        downloadUrl
                                    ) && !TextUtils.isEmpty(sessionId)
                                ) {
                                    // The command uses mDevice's serial number, with fixed
                                    // "firmware" and "1.0.0" arguments alongside the
                                    // server-supplied values.
                                    DeviceCommands.sendOtaDownload(
                                        mDevice.getSn(), "firmware", "1.0.0",
                                        downloadUrl, sessionId, mcuVer, firmwareVer
                                    )
                                    saveUpgradeInfo(mDevice.getSn(), downloadUrl, mcuVer, firmwareVer)
                                } else {
                                    showUpdateFailed()
                                }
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
            ToastUtils.showToastById(mContext, R.string.device_busy, Toast.LENGTH_LONG)
        }
    }

    inner class StateReceive : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if (intent!!.action == DoorbellApplication.deviceStateAction) {
                // The device list arrives as a parcelable array list under "devices".
                val devices = intent.getParcelableArrayListExtra<Device>("devices")!!
                val cmd = intent.getStringExtra("cmd")
                if (devices != null && devices.size > 0) {
                    for (i in 0 until devices.size) {
                        val device: Device = devices[i]
                        // Matching relies on Device's equals. Only status and mode are copied onto
                        // the existing object, so its other fields keep their earlier values.
                        if (this@UpgradeSDCardToCloudStoragePresenter.mDevice == device) {
                            this@UpgradeSDCardToCloudStoragePresenter.mDevice.status = device.status
                            this@UpgradeSDCardToCloudStoragePresenter.mDevice.mode = device.mode
                            DebugLog.logDebug(
                                ">>>>>", "mDevice.status=" + this@UpgradeSDCardToCloudStoragePresenter.mDevice.status +
                                        "--mDevice.mode=" + this@UpgradeSDCardToCloudStoragePresenter.mDevice.mode
                            )
                        }
                    }
                }
            } else if (intent.action == DoorbellApplication.upgradeStartAction) {
                val udid = intent.getStringExtra("udid")
                val mode = intent.getIntExtra("mode", 0)
                // A null or different udid doesn't match, so the broadcast is ignored.
                if (mDevice.sn.equals(udid)) {
                    ProgressDialogs.dismiss()
                    mContext.runOnUiThread {
                        // Receivers of DEVICE_PROPERTIES_FINISH are notified before this Activity
                        // finishes.
                        mContext.sendBroadcast(Intent("DEVICE_PROPERTIES_FINISH"))
                        mContext.finish()
                    }
                }
            }
        }
    }
}
