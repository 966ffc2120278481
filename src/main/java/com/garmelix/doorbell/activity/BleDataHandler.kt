/*
 * Reads status replies that a device sends over BLE during Wi-Fi setup, and turns them into
 * messages on the owning activity's handlers. onDataReceived decodes the bytes as text. While the
 * device reports a connection, it instead drops a six-byte header and decodes the output of
 * ToastUtils.bleEncrypt. It then joins the first two lines and reads integer codes after "s:" and
 * "p:". Polling states queue another check a second later. Final results post one handler message
 * and call clearTimeoutMessages. Any exception is only logged.
 */
package com.garmelix.doorbell.activity

import android.widget.Toast

import com.dravivia.garmelix.R
import com.garmelix.doorbell.ble.EKXDevice
import com.garmelix.doorbell.widget.ToastUtils

import app.util.DebugLog

import encoding.ByteEncoding

import blecallback.BleCallback

class BleDataHandler internal constructor(private val device: EKXDevice, private val activity: AddDevicesByAr) :
    BleCallback() {
    override fun onDataReceived(data: ByteArray) {
        if (data.size>0){
            try{
                var message = String(data, ByteEncoding.charset)
                if (device.isConnected){
                    // skip the 6-byte header and decrypt the rest
                    var encrypted = ByteArray(data.size-6)
                    // A payload shorter than six bytes gives a negative array size, which throws
                    // and ends in the catch below.
                    System.arraycopy(data, 6, encrypted,0, data.size-6)
                    val decrypted= ToastUtils.bleEncrypt(encrypted)
                    message = String(decrypted, ByteEncoding.charset)
                }
                DebugLog.logError("JJJJ1", "蓝牙数据：$message")
                // join the first two lines of the message
                val lines = message.split("\n")
                // A single line is left unchanged, and lines after the second are dropped; for
                // example "s:0\np:0" becomes "s:0p:0".
                if (lines!=null&&lines.size>=2){
                    message = lines[0]+lines[1]
                }

                // parse the "s:" and "p:" status codes
                if (message.indexOf("s:")>=0&&message.indexOf("p:")>0){
                    // s is the text between the markers, so "s:2p:0" gives 2; text that is not a
                    // number throws NumberFormatException, which is caught below.
                    val s = message.substring(message.indexOf("s:")+2, message.indexOf("p:")).trim().toInt()
                    // p runs to the end of the message, so anything after the number other than
                    // whitespace makes parsing fail.
                    val p = message.substring(message.indexOf("p:")+2, message.length).trim().toInt()

                    if (s==0&&p==0){
                        // Polling states queue bleCheckWhat 1000 ms ahead, while final results
                        // below call clearTimeoutMessages instead.
                        activity.bleCheckHandler.sendEmptyMessageDelayed(activity.bleCheckWhat, 1000L)
                        activity.wifiErrorHandler.sendEmptyMessage(activity.resetProgressWhat)
                    }else if (s==2&&p==0){
                        activity.bleCheckHandler.sendEmptyMessageDelayed(activity.bleCheckWhat, 1000L)
                        activity.wifiErrorHandler.sendEmptyMessage(activity.wifiRetryWhat)
                    }else if (s==4&&p==0){
                        // no action for this state
                    }else if (s==3&&p==-8){
                        // A wrong password is recognised only when s=3 and p=-8 occur together,
                        // and unlike the errors below it shows no toast.
                        activity.wifiErrorHandler.sendEmptyMessage(activity.wifiPswIncorrectWhat)
                        activity.clearTimeoutMessages()
                    }else if (p==-5){
                        ToastUtils.showToast(activity, R.string.wifi_connection_failed, Toast.LENGTH_LONG)
                        activity.wifiErrorHandler.sendEmptyMessage(activity.wifiConnectFailWhat)
                        activity.clearTimeoutMessages()
                    }else if (p==-6){
                        ToastUtils.showToast(activity, R.string.incorrect_wifi_name, Toast.LENGTH_LONG)
                        activity.wifiErrorHandler.sendEmptyMessage(activity.wifiNameIncorrectWhat)
                        activity.clearTimeoutMessages()
                    }else if (p==-7){
                        ToastUtils.showToast(activity, R.string.authentication_error, Toast.LENGTH_LONG)
                        activity.wifiErrorHandler.sendEmptyMessage(activity.authErrorWhat)
                        activity.clearTimeoutMessages()
                    }else if (p==-9){
                        ToastUtils.showToast(activity, R.string.connection_timeout, Toast.LENGTH_LONG)
                        activity.wifiErrorHandler.sendEmptyMessage(activity.connectTimeoutWhat)
                        activity.clearTimeoutMessages()
                    }else if (s==5&&p==0){
                        activity.wifiErrorHandler.sendEmptyMessage(activity.registerStartWhat)
                        activity.clearTimeoutMessages()
                    }
                }
            }catch (e : Exception){
                // Short payloads, number parsing errors and anything thrown by decryption or the
                // handlers are all only logged here.
                DebugLog.logError("JJJJ1", "蓝牙数据报错："+e.toString())
            }
        }

    }
    /**
     * A failure is only logged and posts no handler message.
     */
    override fun onReceiveFailed(exception: String) {
        DebugLog.logError("JJJJ1", "蓝牙数据报错："+exception)

    }
}
