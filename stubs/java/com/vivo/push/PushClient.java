// Stand-in for a phone maker's push client: turning push on succeeds and gives this app a fixed registration id; messages come in through OpenClientPushMessageReceiver.
package com.vivo.push;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class PushClient {
    private static PushClient instance;

    private final Context context;
    private volatile String regId;

    private PushClient(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized PushClient getInstance(Context context) {
        if (instance == null) {
            instance = new PushClient(context);
        }
        return instance;
    }

    public boolean isSupport() {
        return true;
    }

    public void initialize() {
    }

    public void checkManifest() {
    }

    /** Registers this app, then answers 0 on the main thread; getRegId() gives the id from then on. */
    public void turnOnPush(IPushActionListener listener) {
        regId = UUID.nameUUIDFromBytes(("push:" + context.getPackageName()).getBytes(StandardCharsets.UTF_8))
                .toString().replace("-", "");
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(() -> listener.onStateChanged(0));
        }
    }

    /** Null until push has been turned on. */
    public String getRegId() {
        return regId;
    }
}
