// Stand-in for a phone maker's push client: registering succeeds, and the result reaches the app's PushMessageReceiver as a broadcast.
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.Intent;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.UUID;

public final class MiPushClient {
    public static final String COMMAND_REGISTER = "register";

    private MiPushClient() {
    }

    /**
     * Sends the "register" result (code 0, with this app's fixed registration id) to the receiver
     * that the manifest declares for {@link PushMessageReceiver#ACTION}.
     */
    public static void registerPush(Context context, String appId, String appKey) {
        String regId = UUID.nameUUIDFromBytes((context.getPackageName() + ":" + appId)
                .getBytes(StandardCharsets.UTF_8)).toString().replace("-", "");
        Intent intent = new Intent(PushMessageReceiver.ACTION).setPackage(context.getPackageName());
        intent.putExtra("message", new MiPushCommandMessage(COMMAND_REGISTER, 0L, Collections.singletonList(regId)));
        context.sendBroadcast(intent);
    }
}
