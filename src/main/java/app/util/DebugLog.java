/*
 * Gates Android logcat output behind the DebugConfig switch, so every method does nothing when it
 * is off. logDebug and logError also pass "HH:mm:ss  message" to ToastUtils.showDebugMessage and
 * swallow any exception from that step, so logging never throws to the caller. The other methods
 * write to logcat or print a stack trace only.
 */
package app.util;

import android.util.Log;

import com.garmelix.doorbell.widget.ToastUtils;

import java.text.SimpleDateFormat;
import java.util.Locale;

import config.DebugConfig;

/**
 * OutputDebugLog tool class.
 *
 */
public class DebugLog {

    /**
     * Read once when the class loads, and every method checks it before doing anything else.
     */
    public static final boolean DEBUG_ENABLED = DebugConfig.DEBUG_ENABLED;

    public static void logDebug(String debugTag, String info) {
        if (DEBUG_ENABLED) {
            Log.d(debugTag, info);
            long now = System.currentTimeMillis();
            try {
                // A fresh formatter is made on each call, so none is shared between threads. At
                // 14:05:09 with info "ring", the text passed on is "14:05:09  ring".
                SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm:ss", Locale.US);
                ToastUtils.showDebugMessage(dateFormat.format(now).toString() + "  " + info);
            } catch (Exception e) {
            }
        }
    }

    public static void logError(String debugTag, String info) {
        if (DEBUG_ENABLED) {
            Log.e(debugTag, info);
            long now = System.currentTimeMillis();
            try {
                SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm:ss", Locale.US);
                ToastUtils.showDebugMessage(dateFormat.format(now).toString() + "  " + info);
            } catch (Exception e) {
            }
        }
    }

    public static void logException( Exception info) {
        if (DEBUG_ENABLED) {
            info.printStackTrace();
        }
    }

    public static void logInfo(String debugTag, String info) {
        if (DEBUG_ENABLED) {
            Log.i(debugTag, info);
        }
    }

    /**
     * Logcat only, without the on-screen copy that logDebug shows.
     */
    public static void print(String debugTag, String info) {
        if (DEBUG_ENABLED) {
            Log.d(debugTag, info);
        }
    }

    public static void logVerbose(String debugTag, String info) {
        if (DEBUG_ENABLED) {
            Log.v(debugTag, info);
        }
    }

}
