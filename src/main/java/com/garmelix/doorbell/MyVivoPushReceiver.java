/*
 * Receives vivo push events. It hands them to one registered callback, or, for a notification
 * click with no callback, stores the click's action, time and udid in static fields and broadcasts
 * Devices.ACTION_NOTIFY. Registering replaces any earlier callback, and registering null clears
 * it.
 */
package com.garmelix.doorbell;

import app.util.DebugLog;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.garmelix.doorbell.activity.Devices;
import com.vivo.push.model.UPSNotificationMessage;
import com.vivo.push.sdk.OpenClientPushMessageReceiver;

import java.util.Map;

//继承了OpenClientPushMessageReceiver
public class MyVivoPushReceiver extends OpenClientPushMessageReceiver {
    public static final String TAG = MyVivoPushReceiver.class.getSimpleName();

    private static VivoPushCallback vCallback;

    public interface VivoPushCallback {
        void onPushEvent(UPSNotificationMessage message, String regId);
    }

    public static void registerPushCallback(VivoPushCallback callback) {
        vCallback = callback;
    }

    /**
     * 通过该方法回调返回注册成功后的regId
     */
    @Override
    public void onReceiveRegId(Context context, String regId) {
        Log.d(TAG, "onReceiveRegId regId = " + regId);
        // The registration id arrives with a null message; without a callback it is only logged.
        if (vCallback != null) {
            vCallback.onPushEvent(null, regId);
        }
    }


    /**
     * 通知点击回调
     */
    @Override
    public void onNotificationMessageClicked(Context context, UPSNotificationMessage msg) {
        //获取自定义的参数的方法
        String customContentString = msg.getSkipContent();
        Log.d(TAG, "通知点击 msgId " + msg.getMsgId() + " ;customContent=" + customContentString);
        // When a callback is set, it alone handles the click and receives a null regId; the fields
        // and broadcast below are skipped.
        if (vCallback != null) {
            vCallback.onPushEvent(msg, null);
        } else {
            // A key absent from the params gives null for action or udid.
            Map<String, String> extras = msg.getParams();
            String action = extras.get("action");
            String udid = extras.get("udid");
            // A missing or non-numeric "time" parameter leaves time at 0.
            long time = 0;
            try {
                time = Long.parseLong(extras.get("time"));
            } catch (NumberFormatException e) {
                Log.w(TAG, "invalid time parameter", e);
            }
            Log.i(">>>:MyVivoPushReceiver", "action=" + action + "__time=" + time + "__udid=" + udid + "_token=");

            // The static fields are written before the broadcast so that whatever handles
            // ACTION_NOTIFY can read them.
            DoorbellApplication.notificationAction = action;
            DoorbellApplication.notificationTime = time;
            Devices.pendingUdid = udid;
            Intent intent = new Intent(Devices.ACTION_NOTIFY);
            context.sendBroadcast(intent);
            DebugLog.logInfo("<<<:", "发送通知出去");
        }
    }
}
