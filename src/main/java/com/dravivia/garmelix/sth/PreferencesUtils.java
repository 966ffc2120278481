/*
 * Wraps one private SharedPreferences file, named by config, in static typed calls that save, read
 * and remove values by key. Every method opens the file again by name, and Android caches that
 * instance. Every write uses commit(), so it finishes before the call returns. The constants are
 * keys; those ending in an underscore are prefixes that callers join with a device uuid, as
 * PlayJSONAndObject does with DEVICE_PROPERTIES_ and DEVICE_INFO_.
 */
package com.dravivia.garmelix.sth;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferencesUtils {

    //sp key
    public static final String SESSION_ID = "session_id";
    public static final String LOGIN_PWD = "login_pwd";
    public static final String LOGIN_USER_ID = "login_user_id";
    public static final String LOGIN_USERNAME = "login_username";
    public static final String LOGIN_USER_ROLE = "LOGIN_USER_ROLE";
    public static final String LOGIN_ROLE = "LOGIN_ROLE";
    public static final String SP_Token = "token";
    public static final String SP_PushType = "pushtype";
    public static final String LOGIN_REMEMBER_ME_CHECKED = "LOGIN_REMEMBER_ME_CHECKED";
    public static final String DND_VALUES = "DND_VALUES";
    /**
     * Names the preferences file that every method shares; renaming it would leave all values
     * saved under the old name out of reach.
     */
    private static final String config = "DoorBell";
    public static final String MASTER = "MASTER";
    public static final String PUSH_TOKEN = "PUSH_TOKEN";
    public static final String NOTIFICATION_TIPS_SHOW = "NOTIFICATION_TIPS_SHOW";
    public static final String FOR_TEST_WIFI_NAME = "FOR_TEST_WIFI_NAME";
    public static final String FOR_TEST_WIFI_PWD = "FOR_TEST_WIFI_PWD";
    public static final String SHOW_PRIVACY = "SHOW_PRIVACY";
    public static final String LAST_START_PURCHASE_INFO = "LAST_START_PURCHASE_INFO";
    public static final String LAST_START_PURCHASE_INFO_NEW = "LAST_START_PURCHASE_INFO_NEW";
    public static final String Purchase_Delay_ = "Purchase_Delay_";
    public static final String DEVICE_CONFIGS = "DEVICE_CONFIGS";
    public static final String DEVICE_REDEEM_CONFIG = "DEVICE_REDEEM_CONFIG";
    public static final String CLIENT_UNCONFIRMED_ORDER = "CLIENT_UNCONFIRMED_ORDER";
    public static final String RENAME_FOR = "rename_for_";
    public static final String DEVICES_FOR = "devices_for_";
    public static final String DEVICES_NEW_FOR = "devices_new_for_";
    public static final String DETECTION_DEVICE = "DETECTION_DEVICE";
    public static final String WIFI_CONFIGS = "WIFI_CONFIGS";
    public static final String UUID_APK = "uuid_apk";
    public static final String INSTALL_USER_FIRST = "INSTALL_USER_FIRST";
    public static final String CHATSERVICEENABLE = "mChatServiceEnable";
    public static final String DEVICE_PIR_ = "DEVICE_PIR_";
    public static final String DEVICE_PIR_DURATION_ = "DEVICE_PIR_DURATION_";
    public static final String DEVICE_PROPERTIES_ = "DEVICE_PROPERTIES_";//门铃，记录SSID,rssi,mcu_ver等设备信息
    public static final String DEVICE_PROPERTIES_FROM_HTTP_ = "DEVICE_PROPERTIES_FROM_HTTP_";
    public static final String DEVICE_INFO_ = "DEVICE_INFO_";//门铃，记录battery_level,tf_volume等设备信息

    /**
     * commit() blocks the calling thread until the write is done, and its boolean result is
     * dropped. Keep it off the main thread when the value is large, such as the JSON records saved
     * by PlayJSONAndObject.
     */
    public static void saveValue(Context context, String key, String value) {
        SharedPreferences prefs = context.getSharedPreferences(config,
                Context.MODE_PRIVATE);
        prefs.edit().putString(key, value).commit();
    }

    public static void saveValue(Context context, String key, boolean value) {
        SharedPreferences prefs = context.getSharedPreferences(config,
                Context.MODE_PRIVATE);
        prefs.edit().putBoolean(key, value).commit();
    }

    public static void saveValue(Context context, String key, float value) {
        SharedPreferences prefs = context.getSharedPreferences(config,
                Context.MODE_PRIVATE);
        prefs.edit().putFloat(key, value).commit();
    }

    /**
     * A value saved as an int must be read back through the int overload, since SharedPreferences
     * keeps each value's type.
     */
    public static void saveValue(Context context, String key, int value) {
        SharedPreferences prefs = context.getSharedPreferences(config,
                Context.MODE_PRIVATE);
        prefs.edit().putInt(key, value).commit();
    }

    public static void saveValue(Context context, String key, long value) {
        SharedPreferences prefs = context.getSharedPreferences(config,
                Context.MODE_PRIVATE);
        prefs.edit().putLong(key, value).commit();
    }

    /**
     * The overload is picked by the static type of defValue, so it must match the type the key was
     * saved with. SharedPreferences throws ClassCastException when the stored type differs; for
     * example, a key saved as a long and read with getValue(context, key, 0) goes to the int
     * overload and throws.
     */
    public static long getValue(Context context, String key,
                                long defValue) {
        SharedPreferences pereferences = context.getSharedPreferences(config,
                Context.MODE_PRIVATE);
        return pereferences.getLong(key, defValue);
    }

    public static boolean getValue(Context context, String key,
                                   boolean defValue) {
        SharedPreferences pereferences = context.getSharedPreferences(config,
                Context.MODE_PRIVATE);
        return pereferences.getBoolean(key, defValue);
    }

    public static float getValue(Context context, String key,
                                 float defValue) {
        SharedPreferences pereferences = context.getSharedPreferences(config,
                Context.MODE_PRIVATE);
        return pereferences.getFloat(key, defValue);
    }

    public static int getValue(Context context, String key,
                               int defValue) {
        SharedPreferences pereferences = context.getSharedPreferences(config,
                Context.MODE_PRIVATE);
        return pereferences.getInt(key, defValue);
    }

    /**
     * defValue comes back when the key is absent; PlayJSONAndObject passes "" here and tests the
     * result with TextUtils.isEmpty.
     */
    public static String getValue(Context context, String key,
                                  String defValue) {
        SharedPreferences pereferences = context.getSharedPreferences(config,
                Context.MODE_PRIVATE);
        return pereferences.getString(key, defValue);
    }

    /**
     * Removing an absent key changes nothing, and later reads of the key return their defValue.
     */
    public static void removeKey(Context context, String key) {
        SharedPreferences prefs = context.getSharedPreferences(config,
                Context.MODE_PRIVATE);
        prefs.edit().remove(key).commit();
    }
}
