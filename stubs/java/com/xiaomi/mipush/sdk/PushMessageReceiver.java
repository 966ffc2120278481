// Stand-in for a phone maker's push receiver base: turns the intent the phone hands it into the matching callback; a tapped notification also opens the app.
package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.io.Serializable;
import java.util.Map;

/**
 * The intent's "message" extra holds a MiPushCommandMessage (a command result; "register" also
 * goes to onReceiveRegisterResult) or a MiPushMessage, whose "event" extra says "arrived",
 * "clicked" or "pass_through". A tapped ("clicked") notification opens the app's launcher screen
 * with the message's extra fields as string extras, as a notification set to open the app does.
 */
public abstract class PushMessageReceiver extends BroadcastReceiver {
    public static final String ACTION = "com.xiaomi.mipush.RECEIVE_MESSAGE";

    @Override
    public void onReceive(Context context, Intent intent) {
        Serializable message = intent.getSerializableExtra("message");
        if (message instanceof MiPushCommandMessage) {
            MiPushCommandMessage command = (MiPushCommandMessage) message;
            if (MiPushClient.COMMAND_REGISTER.equals(command.getCommand())) {
                onReceiveRegisterResult(context, command);
            }
            onCommandResult(context, command);
        } else if (message instanceof MiPushMessage) {
            MiPushMessage pushMessage = (MiPushMessage) message;
            String event = intent.getStringExtra("event");
            if ("arrived".equals(event)) {
                onNotificationMessageArrived(context, pushMessage);
            } else if ("clicked".equals(event)) {
                onNotificationMessageClicked(context, pushMessage);
                Intent open = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
                if (open != null) {
                    for (Map.Entry<String, String> e : pushMessage.getExtra().entrySet()) open.putExtra(e.getKey(), e.getValue());
                    context.startActivity(open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                }
            } else {
                onReceivePassThroughMessage(context, pushMessage);
            }
        }
    }

    public void onRequirePermissions(Context context, String[] permissions) {
    }

    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
    }

    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
    }

    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
    }

    public void onCommandResult(Context context, MiPushCommandMessage message) {
    }

    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
    }
}
