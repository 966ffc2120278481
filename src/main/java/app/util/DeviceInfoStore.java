/*
 * Keeps per-device state in the preference store as JSON text, under keys made of a prefix plus
 * the serial number. Each save method does a read-modify-write: it reads the stored string for its
 * key, parses it or starts an empty object, puts its fields and writes the whole string back, so
 * fields stored earlier stay. loadDeviceInfo merges the properties string and then the status
 * string into one DeviceInfo. JSON errors are printed and then ignored.
 */
package app.util;

import android.content.Context;
import android.text.TextUtils;

import com.garmelix.doorbell.bean.DeviceInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 按设备将属性和状态以JSON字符串存入SharedPreferences
 */
public class DeviceInfoStore {

    /**
     * Prefix for the status JSON (battery, TF card, LED, NAT type); for serial "A1" the key is
     * "DEVICE_INFO_A1".
     */
    public static final String PREF_DEVICE_INFO = "DEVICE_INFO_";
    /**
     * Prefix for the properties JSON (PIR, ssid, firmware and Wi-Fi details), read together with
     * the status JSON by loadDeviceInfo.
     */
    public static final String PREF_DEVICE_PROPERTIES = "DEVICE_PROPERTIES_";
    /**
     * Separate prefix used only by saveHttpProperties in this class, so those values never mix
     * with the other two JSON strings.
     */
    public static final String PREF_DEVICE_PROPERTIES_HTTP = "DEVICE_PROPERTIES_FROM_HTTP_";

    /**
     * Same result as loadDeviceInfo; getDeviceInfo below is a second alias.
     */
    public static DeviceInfo load(Context context, String sn) {
        return loadDeviceInfo(context, sn);
    }

    public static DeviceInfo getDeviceInfo(Context context, String sn) {
        return loadDeviceInfo(context, sn);
    }

    /**
     * Keys missing from the stored JSON leave the bean's own defaults in place, so a device with
     * nothing stored gets a default bean rather than null.
     */
    public static DeviceInfo loadDeviceInfo(Context context, String sn) {

        DeviceInfo deviceInfo = new DeviceInfo();
        // A fresh bean is returned instead of null so callers can read fields without a null
        // check.
        if (context == null)
            return deviceInfo;
        String deviceProperties = PreferenceUtils.getString(context,
                PREF_DEVICE_PROPERTIES + sn, "");
        // The read defaults to an empty string, so empty here means nothing has been saved for
        // this serial.
        if (!TextUtils.isEmpty(deviceProperties)) {
            // A malformed string or a non-numeric value under an int key throws, and fields set
            // before that point stay set while the rest are skipped.
            try {
                JSONObject propObj = new JSONObject(deviceProperties);
                if (propObj.has("PIR")) {
                    deviceInfo.setPIR(propObj.getInt("PIR"));
                }
                if (propObj.has("ssid")) {
                    deviceInfo.setSsid(propObj.getString("ssid"));
                }
                if (propObj.has("rssi")) {
                    deviceInfo.setRssi(propObj.getInt("rssi"));
                }
                if (propObj.has("firmware_ver")) {
                    deviceInfo.setFirmwareVer(propObj
                            .getString("firmware_ver"));
                }
                if (propObj.has("mcu_ver")) {
                    deviceInfo.setMcuVer(propObj.getString("mcu_ver"));
                }
                if (propObj.has("wifi_ic")) {
                    deviceInfo.setWifiIC(propObj.getString("wifi_ic"));
                }
                if (propObj.has("wifi_dtim")) {
                    deviceInfo.setWifiDtim(propObj.getInt("wifi_dtim"));
                }
                if (propObj.has("wifi_pm")) {
                    deviceInfo.setWifiPM(propObj.getInt("wifi_pm"));
                }
                if (propObj.has("server_ip")) {
                    deviceInfo.setServerIP(propObj.getString("server_ip"));
                }
                if (propObj.has("wifi_channel")) {
                    deviceInfo.setWifiChannel(propObj.getInt("wifi_channel"));
                }
                if (propObj.has("mac")) {
                    deviceInfo.setMac(propObj.getString("mac"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Status is applied second, so where both strings hold the same key its value wins; rssi
        // is the one key read from both.
        String deviceStatus = PreferenceUtils.getString(context, PREF_DEVICE_INFO + sn,
                "");
        if (!TextUtils.isEmpty(deviceStatus)) {
            try {
                JSONObject jsonObj = new JSONObject(deviceStatus);
                if (jsonObj.has("battery_level")) {
                    deviceInfo.setBatteryLevel(jsonObj.getInt("battery_level"));
                }
                if (jsonObj.has("tf_volume")) {
                    deviceInfo.setTFVolume(jsonObj.getInt("tf_volume"));
                }
                if (jsonObj.has("tf_free_space")) {
                    deviceInfo.setTFFreeSpace(jsonObj.getInt("tf_free_space"));
                }
                if (jsonObj.has("reset_counnts")) {
                    // The value is handed to the bean as the parsed JSONArray, not converted.
                    deviceInfo.setResetCounnts(jsonObj.getJSONArray("reset_counnts"));
                }
                if (jsonObj.has("led_mode")) {
                    deviceInfo.setLedMode(jsonObj.getInt("led_mode"));
                }
                if (jsonObj.has("mcu_powerup_time")) {
                    deviceInfo.setMcuPowerupTime(jsonObj.getString("mcu_powerup_time"));
                }
                if (jsonObj.has("ap_nat_type")) {
                    deviceInfo.setApNatType(jsonObj.getInt("ap_nat_type"));
                }
                // Example: properties rssi -70 and status rssi -55 give a bean rssi of -55.
                if (jsonObj.has("rssi")) {
                    deviceInfo.setRssi(jsonObj.getInt("rssi"));
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return deviceInfo;
    }

    /**
     * Merges one battery value into the status JSON without touching its other fields.
     */
    public static void saveBatteryLevel(Context context, String sn, int battery_level) {
        if (context == null)
            return;
        String deviceProperties = PreferenceUtils.getString(context,
                PREF_DEVICE_INFO + sn, "");
        JSONObject jsonObj;
        try {
            if (!TextUtils.isEmpty(deviceProperties)) {
                jsonObj = new JSONObject(deviceProperties);
            } else {
                jsonObj = new JSONObject();
            }

            // A negative level skips the put, but the string is still written back, so an empty
            // store becomes "{}".
            if (battery_level >= 0) {
                jsonObj.put("battery_level", battery_level);
            }
            PreferenceUtils.putString2(context, PREF_DEVICE_INFO + sn, jsonObj.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Merges a status report into the status JSON, renaming sd_size and sd_free_size to tf_volume
     * and tf_free_space. Example: {"battery_level":80} stores 80 and also sets PIR to 1 in the
     * properties JSON.
     */
    public static void saveDeviceInfo(Context context, String sn,
                               JSONObject jsonData) {
        if (context == null)
            return;
        String deviceStatus = PreferenceUtils.getString(context, PREF_DEVICE_INFO + sn,
                "");
        JSONObject jsonObj;
        try {
            if (!TextUtils.isEmpty(deviceStatus)) {
                jsonObj = new JSONObject(deviceStatus);
            } else {
                jsonObj = new JSONObject();
            }
            // Nothing at all is written unless the report has battery_level or both SD keys; a
            // null report is ignored.
            if (jsonData != null
                    && (jsonData.has("battery_level") || (jsonData
                    .has("sd_free_size") && jsonData.has("sd_size")))) {
                if (jsonData.has("battery_level")) {
                    jsonObj.put("battery_level",
                            jsonData.getInt("battery_level"));
                }
                // A -1 in either SD value skips both, so volume and free space are stored together
                // or not at all.
                if (jsonData.has("sd_free_size") && jsonData.has("sd_size")
                        && jsonData.getInt("sd_size") != -1
                        && jsonData.getInt("sd_free_size") != -1) {
                    jsonObj.put("tf_volume", jsonData.getInt("sd_size"));
                    jsonObj.put("tf_free_space",
                            jsonData.getInt("sd_free_size"));
                }
                // Writes to the properties key through its own read-modify-write; a report without
                // PIR stores 1, replacing any PIR saved before.
                savePir(context, sn, jsonData.has("PIR") ? jsonData
                        .getInt("PIR") : 1);
                PreferenceUtils
                        .putString2(context, PREF_DEVICE_INFO + sn, jsonObj.toString());

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces the stored properties of the device with the whole object the server returned.
     */
    public static void save(Context context, String sn, JSONObject properties) {
        if (context == null)
            return;
        // Overwrites instead of merging, so values put by savePir, saveSsid, saveWifi or
        // saveRingVolume stay only if they are in properties.
        PreferenceUtils.putString2(context, PREF_DEVICE_PROPERTIES + sn, properties.toString());
    }

    /**
     * Merges PIR into the properties JSON; a negative pir skips the put but still rewrites the
     * string.
     */
    public static void savePir(Context context, String sn, int pir) {

        if (context == null)
            return;
        String deviceProperties = PreferenceUtils.getString(context,
                PREF_DEVICE_PROPERTIES + sn, "");
        JSONObject jsonObj;
        try {
            if (!TextUtils.isEmpty(deviceProperties)) {
                jsonObj = new JSONObject(deviceProperties);
            } else {
                jsonObj = new JSONObject();
            }
            if (pir >= 0) {
                jsonObj.put("PIR", pir);
            }
            PreferenceUtils.putString2(context, PREF_DEVICE_PROPERTIES + sn,
                    jsonObj.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * A null or empty ssid is skipped, leaving any stored ssid in place.
     */
    public static void saveSsid(Context context, String sn, String ssid) {
        if (context == null)
            return;
        String deviceProperties = PreferenceUtils.getString(context,
                PREF_DEVICE_PROPERTIES + sn, "");
        JSONObject jsonObj;
        try {
            if (!TextUtils.isEmpty(deviceProperties)) {
                jsonObj = new JSONObject(deviceProperties);
            } else {
                jsonObj = new JSONObject();
            }
            if (!TextUtils.isEmpty(ssid)) {
                jsonObj.put("ssid", ssid);
            }
            PreferenceUtils.putString2(context, PREF_DEVICE_PROPERTIES + sn,
                    jsonObj.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * A -1 in either argument makes this a no-op with no read or write; otherwise both fields are
     * replaced together.
     */
    public static void saveTfCardInfo(Context context, String sn, int tf_volume, int tf_free_space) {
        if (context == null)
            return;
        if (tf_volume != -1 && tf_free_space != -1) {
            String deviceStatus = PreferenceUtils.getString(context,
                    PREF_DEVICE_INFO + sn, "");
            JSONObject jsonObj;
            try {
                if (!TextUtils.isEmpty(deviceStatus)) {
                    jsonObj = new JSONObject(deviceStatus);
                } else {
                    jsonObj = new JSONObject();
                }
                jsonObj.put("tf_volume", tf_volume);
                jsonObj.put("tf_free_space", tf_free_space);
                PreferenceUtils.putString2(context, PREF_DEVICE_INFO + sn, jsonObj.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Each negative argument is skipped on its own; e.g. pir -1 with ringVolume 3 stores only
     * ring_volume 3.
     */
    public static void saveHttpProperties(Context context, String sn,
                            int pir, int ringVolume) {
        if (context == null)
            return;
        String deviceProperties = PreferenceUtils.getString(context,
                PREF_DEVICE_PROPERTIES_HTTP + sn, "");
        JSONObject jsonObj;
        try {
            if (!TextUtils.isEmpty(deviceProperties)) {
                jsonObj = new JSONObject(deviceProperties);
            } else {
                jsonObj = new JSONObject();
            }
            if (pir >= 0) {
                jsonObj.put("PIR", pir);
            }
            if (ringVolume >= 0) {
                jsonObj.put("ring_volume", ringVolume);
            }
            PreferenceUtils.putString2(context, PREF_DEVICE_PROPERTIES_HTTP + sn,
                    jsonObj.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Alias of saveWifi.
     */
    public static void saveWifiInfo(Context context, String sn, String wifi) {
        saveWifi(context, sn, wifi);
    }

    /**
     * Stores the text under "wifi" in the properties JSON; a null or empty value is skipped.
     */
    public static void saveWifi(Context context, String sn, String wifi) {
        if (context == null)
            return;
        String deviceProperties = PreferenceUtils.getString(context,
                PREF_DEVICE_PROPERTIES + sn, "");
        JSONObject jsonObj;
        try {
            if (!TextUtils.isEmpty(deviceProperties)) {
                jsonObj = new JSONObject(deviceProperties);
            } else {
                jsonObj = new JSONObject();
            }
            if (!TextUtils.isEmpty(wifi)) {
                jsonObj.put("wifi", wifi);
            }
            PreferenceUtils.putString2(context, PREF_DEVICE_PROPERTIES + sn,
                    jsonObj.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike saveHttpProperties, any value is stored here, negatives included.
     */
    public static void saveRingVolume(Context context, String sn, int ringVolume) {
        if (context == null)
            return;
        String deviceProperties = PreferenceUtils.getString(context,
                PREF_DEVICE_PROPERTIES + sn, "");
        JSONObject jsonObj;
        try {
            if (!TextUtils.isEmpty(deviceProperties)) {
                jsonObj = new JSONObject(deviceProperties);
            } else {
                jsonObj = new JSONObject();
            }
            jsonObj.put("ring_volume", ringVolume);
            PreferenceUtils.putString2(context, PREF_DEVICE_PROPERTIES + sn,
                    jsonObj.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
