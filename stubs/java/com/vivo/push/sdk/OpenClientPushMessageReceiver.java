// Stand-in for a phone maker's push receiver base: turns the intent the phone hands it into onReceiveRegId or onNotificationMessageClicked.
package com.vivo.push.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.vivo.push.model.UPSNotificationMessage;

import java.util.HashMap;
import java.util.Map;

/**
 * The intent carries either "reg_id" (a registration) or a clicked notification: "msg_id" (long),
 * "skip_content" and a "params" Bundle of strings.
 */
public abstract class OpenClientPushMessageReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String regId = intent.getStringExtra("reg_id");
        if (regId != null) {
            onReceiveRegId(context, regId);
            return;
        }
        Map<String, String> params = new HashMap<>();
        Bundle bundle = intent.getBundleExtra("params");
        if (bundle != null) {
            for (String key : bundle.keySet()) {
                params.put(key, bundle.getString(key));
            }
        }
        onNotificationMessageClicked(context, new UPSNotificationMessage(
                intent.getLongExtra("msg_id", 0L), params, intent.getStringExtra("skip_content")));
    }

    public void onReceiveRegId(Context context, String regId) {
    }

    public void onNotificationMessageClicked(Context context, UPSNotificationMessage msg) {
    }
}
