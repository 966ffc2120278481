package com.garmelix.doorbell.activity

import android.widget.Toast

import com.dravivia.garmelix.R
import com.garmelix.doorbell.ble.EKXDevice
import com.garmelix.doorbell.widget.ToastUtils

import app.util.DebugLog

import encoding.ByteEncoding

import blecallback.BleCallback

class BleDataHandler internal constructor(private val device: EKXDevice, private val ar: AddDevicesByAr) :
    BleCallback() {
    override fun onDataReceived(data: ByteArray) {
        if (data.size>0){
            try{
                var mesJ = String(data, ByteEncoding.charset)
                if (device.isConnected){
                    // skip the 6-byte header and decrypt the rest
                    var emmgta = ByteArray(data.size-6)
                    System.arraycopy(data, 6, emmgta,0, data.size-6)
                    val mmgta= ToastUtils.bleEncrypt(emmgta)
                    mesJ = String(mmgta, ByteEncoding.charset)
                }
                DebugLog.logError("JJJJ1", "蓝牙数据：$mesJ")
                // join the first two lines of the message
                val mes = mesJ.split("\n")
                // Only the first two lines are kept, so a status split as "s:0\np:0" is read as
                // "s:0p:0"; any third line is ignored.
                if (mes!=null&&mes.size>=2){
                    mesJ = mes[0]+mes[1]
                }

                // parse the "s:" and "p:" status codes
                if (mesJ.indexOf("s:")>=0&&mesJ.indexOf("p:")>0){
                    // Example: "s:2p:0" gives s=2 and p=0 and schedules a retry.
                    val s = mesJ.substring(mesJ.indexOf("s:")+2, mesJ.indexOf("p:")).trim().toInt()
                    val p = mesJ.substring(mesJ.indexOf("p:")+2, mesJ.length).trim().toInt()

                    // Branch order matters: s=3 with p=-8 is matched before the general p checks,
                    // and s=5 only counts when p is 0.
                    if (s==0&&p==0){
                        ar.bleCheckHandler.sendEmptyMessageDelayed(ar.bleCheckWhat, 1000L)
                        ar.wifiErrorHandler.sendEmptyMessage(ar.resetProgressWhat)
                    }else if (s==2&&p==0){
                        ar.bleCheckHandler.sendEmptyMessageDelayed(ar.bleCheckWhat, 1000L)
                        ar.wifiErrorHandler.sendEmptyMessage(ar.wifiRetryWhat)
                    }else if (s==4&&p==0){
                        // no action for this state
                    }else if (s==3&&p==-8){
                        ar.wifiErrorHandler.sendEmptyMessage(ar.wifiPswIncorrectWhat)
                        // Every failure branch and the start-of-registration branch cancel the
                        // pending timeouts, so no later timeout message follows.
                        ar.clearTimeoutMessages()
                    }else if (p==-5){
                        ToastUtils.showToast(ar, R.string.wifi_connection_failed, Toast.LENGTH_LONG)
                        ar.wifiErrorHandler.sendEmptyMessage(ar.wifiConnectFailWhat)
                        ar.clearTimeoutMessages()
                    }else if (p==-6){
                        ToastUtils.showToast(ar, R.string.incorrect_wifi_name, Toast.LENGTH_LONG)
                        ar.wifiErrorHandler.sendEmptyMessage(ar.wifiNameIncorrectWhat)
                        ar.clearTimeoutMessages()
                    }else if (p==-7){
                        ToastUtils.showToast(ar, R.string.authentication_error, Toast.LENGTH_LONG)
                        ar.wifiErrorHandler.sendEmptyMessage(ar.authErrorWhat)
                        ar.clearTimeoutMessages()
                    }else if (p==-9){
                        ToastUtils.showToast(ar, R.string.connection_timeout, Toast.LENGTH_LONG)
                        ar.wifiErrorHandler.sendEmptyMessage(ar.connectTimeoutWhat)
                        ar.clearTimeoutMessages()
                    }else if (s==5&&p==0){
                        ar.wifiErrorHandler.sendEmptyMessage(ar.registerStartWhat)
                        ar.clearTimeoutMessages()
                    }
                }
            }catch (e : Exception){
                DebugLog.logError("JJJJ1", "蓝牙数据报错："+e.toString())
            }
        }

    }
    override fun onReceiveFailed(exception: String) {
        DebugLog.logError("JJJJ1", "蓝牙数据报错："+exception)

    }
}
