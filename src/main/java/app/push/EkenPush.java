package app.push;

import android.content.Context;

import app.api.ServerApi;

/**
 * The app's own push path, chosen when the phone has no push service: the server keys its events
 * to the "E:" token stored under PUSH_TOKEN, and delivers them over the command socket that the
 * app already keeps open.
 */
public class EkenPush {

    private static Context appContext;

    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    /**
     * Hands the stored token to the server; init must have run first. The answer is not needed.
     */
    public static void register(Context context) {
        ServerApi.Companion.getInstance().uploadPushToken(appContext, (code, data) -> {
        });
    }
}
