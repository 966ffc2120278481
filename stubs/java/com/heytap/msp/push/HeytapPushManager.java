// Stand-in for a phone maker's push manager: registering succeeds and answers with a fixed registration id for this app.
package com.heytap.msp.push;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.heytap.msp.push.callback.ICallBackResultService;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public final class HeytapPushManager {
    private HeytapPushManager() {
    }

    public static boolean isSupportPush(Context context) {
        return true;
    }

    public static void init(Context context, boolean debug) {
    }

    /** Answers onRegister(0, id) on the main thread; the id depends only on the app and the key. */
    public static void register(Context context, String appKey, String appSecret, ICallBackResultService callback) {
        String registerId = UUID.nameUUIDFromBytes((context.getPackageName() + ":" + appKey)
                .getBytes(StandardCharsets.UTF_8)).toString().replace("-", "");
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(() -> callback.onRegister(0, registerId));
        }
    }
}
