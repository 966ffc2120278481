/*
 * Receives Xiaomi push events and relays each one to in-app listeners. The listeners live in a
 * static list shared by every receiver instance and guarded by one lock. Each event wraps a text
 * description of the message in an ACTION_UPDATEUI intent and hands it to every registered
 * listener in registration order. A successful register command also stores the returned token,
 * prefixed "M:", under PUSH_TOKEN in preferences and asks ServerApi to upload it.
 */
package com.garmelix.doorbell;

import app.util.PreferenceUtils;
import app.api.ServerApi;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.util.ArrayList;
import java.util.List;

public class MyMiPushBroadcast extends PushMessageReceiver {
    public static final String TAG = "Veyes_MyMiPushBroadcast";

    public static final String ACTION_UPDATEUI = "action.updateUI";
    public static final String ACTION_TOKEN = "action.updateToken";

    /**
     * Each event overwrites this before passing it on, so it holds only the most recent intent.
     */
    private Intent intent;

    /**
     * Guards pushCallbacks during registration, removal and delivery, which may run on different
     * threads.
     */
    private static final Object CALLBACK_LOCK = new Object();
    private static List<MiPushCallback> pushCallbacks = new ArrayList<>();
    public interface MiPushCallback {
        void onPushIntent(Intent intent);
    }
    /**
     * Delivers while holding the lock, so a slow listener makes registration and removal on other
     * threads wait until it returns; null entries are skipped.
     */
    private static void callBack(Intent intent) {
        synchronized (CALLBACK_LOCK) {
            for (MiPushCallback callback : pushCallbacks) {
                if (callback != null) {
                    callback.onPushIntent(intent);
                }
            }
        }
    }

    /**
     * Adding the same listener twice has no effect, because contains compares with equals.
     */
    public static void registerPushCallback(MiPushCallback callback) {
        synchronized (CALLBACK_LOCK) {
            if (!pushCallbacks.contains(callback)) {
                pushCallbacks.add(callback);
            }
        }
    }

    /**
     * Removing a listener that was never added does nothing.
     */
    public static void unRegisterPushCallback(MiPushCallback callback) {
        synchronized (CALLBACK_LOCK) {
            if (pushCallbacks.contains(callback)) {
                pushCallbacks.remove(callback);
            }
        }
    }


    @Override
    public void onRequirePermissions(Context context, String[] permissions) {
        super.onRequirePermissions(context, permissions);
        Log.e(TAG, "onRequirePermissions is called. need permission" + permissions.toString());

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int targetSdkVersion  = context.getApplicationInfo().targetSdkVersion;
        }
    }
    // 接收服务器推送的透传消息
    @Override
    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
        Log.d(TAG, "onReceivePassThroughMessage: "+message.toString());
        intent = new Intent();
        intent.setAction(ACTION_UPDATEUI);
        intent.putExtra("log", "onReceivePassThroughMessage message is:" + message.toString());
        callBack(intent);
    }

    // 接收服务器推送的通知
    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
        Log.d(TAG, "onNotificationMessageArrived: "+message.toString());
        intent = new Intent();
        intent.setAction(ACTION_UPDATEUI);
        intent.putExtra("log", "onNotificationMessageArrived message is:" + message.toString());
        callBack(intent);
    }

    // 用户点击了通知
    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
        Log.d(TAG, "onNotificationMessageClicked: "+message.toString());
        intent = new Intent();
        intent.setAction(ACTION_UPDATEUI);
        intent.putExtra("log", "onNotificationMessageClicked message is:" + message.toString());
        callBack(intent);
    }

    // 命令执行结果
    @Override
    public void onCommandResult(Context context, MiPushCommandMessage message) {
        Log.d(TAG, "onCommandResult: "+message.toString());

        // Only a successful register command, result code 0, stores a token; other commands and
        // failed registrations are just relayed below.
        if ("register".equals(message.getCommand())) {
            if (message.getResultCode() == 0L) {
                List<String> arguments = message.getCommandArguments();
                // An empty argument list or a blank first argument stores nothing. Example: a
                // first argument "x" is saved as "M:x".
                if (arguments.size() > 0 && !TextUtils.isEmpty(arguments.get(0))) {
                    PreferenceUtils.putString(context, "PUSH_TOKEN", "M:" + arguments.get(0));
                    // The upload callback is empty, so the server's reply has no effect here.
                    ServerApi.Companion.getInstance().uploadPushToken(context, (code, data) -> {
                    });
                }
            }
        }
        // Every command result, successful or not, is forwarded to listeners.
        intent = new Intent();
        intent.setAction(ACTION_UPDATEUI);
        intent.putExtra("log", "onCommandResult message is:" + message.toString());
        callBack(intent);
    }

    // 注册结果
    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
        Log.d(TAG, "onReceiveRegisterResult: "+message.toString());
        intent = new Intent();
        intent.setAction(ACTION_UPDATEUI);
        intent.putExtra("log", "onReceiveRegisterResult message is:" + message.toString());
        callBack(intent);
    }
}
