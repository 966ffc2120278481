/*
 * Keeps per-device status as JSON strings in SharedPreferences through PreferencesUtils, under
 * keys made of a prefix plus the device uuid. DEVICE_PROPERTIES_ holds fields such as ssid, PIR,
 * ring_volume and wifi, and DEVICE_INFO_ holds battery and storage figures; a third record,
 * DEVICE_PROPERTIES_FROM_HTTP_, is touched only by savePropertiesFrom. Each save method loads the
 * stored object, or starts an empty one, puts a few fields and writes the whole string back, so
 * the fields it doesn't touch are kept. getDeviceInfoFromXML reads the first two records back into
 * one DeviceInfo. JSON errors are printed and swallowed, so callers never see a failure.
 */
package com.dravivia.garmelix.sth;

import android.content.Context;
import android.text.TextUtils;

import com.dravivia.garmelix.bean.DeviceInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class PlayJSONAndObject {

    /**
     * Builds a DeviceInfo from both stored records for uuid. An absent or empty record leaves the
     * defaults of a new DeviceInfo, so the result is never null.
     */
    public static DeviceInfo getDeviceInfoFromXML(Context context, String uuid) {
        DeviceInfo deviceInfo = new DeviceInfo();
        String value = PreferencesUtils.getValue(context, PreferencesUtils.DEVICE_PROPERTIES_ + uuid, "");
        // A JSONException here ends this block only. It can come from an unparsable string or from
        // a key whose value has the wrong type. Setters already called keep their values, and the
        // DEVICE_INFO_ block below still runs.
        if (!TextUtils.isEmpty(value)) {
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject(value);
                if (jsonObject.has("PIR")) {
                    deviceInfo.setPIR(jsonObject.getInt("PIR"));
                }
                if (jsonObject.has("ssid")) {
                    deviceInfo.setSsid(jsonObject.getString("ssid"));
                }
                if (jsonObject.has("rssi")) {
                    deviceInfo.setRssi(jsonObject.getInt("rssi"));
                }
                if (jsonObject.has("firmware_ver")) {
                    deviceInfo.setFirmwareVer(jsonObject.getString("firmware_ver"));
                }
                if (jsonObject.has("mcu_ver")) {
                    deviceInfo.setMcuVer(jsonObject.getString("mcu_ver"));
                }
                if (jsonObject.has("wifi_ic")) {
                    deviceInfo.setWifiIC(jsonObject.getString("wifi_ic"));
                }
                if (jsonObject.has("wifi_dtim")) {
                    deviceInfo.setWifiDtim(jsonObject.getInt("wifi_dtim"));
                }
                if (jsonObject.has("wifi_pm")) {
                    deviceInfo.setWifiPM(jsonObject.getInt("wifi_pm"));
                }
                if (jsonObject.has("server_ip")) {
                    deviceInfo.setServerIP(jsonObject.getString("server_ip"));
                }
                if (jsonObject.has("wifi_channel")) {
                    deviceInfo.setWifiChannel(jsonObject.getInt("wifi_channel"));
                }
                if (jsonObject.has("mac")) {
                    deviceInfo.setMac(jsonObject.getString("mac"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // This record is read second, so an rssi present in both records ends up with the
        // DEVICE_INFO_ value; for example, properties rssi -70 and info rssi -55 give -55.
        value = PreferencesUtils.getValue(context, PreferencesUtils.DEVICE_INFO_ + uuid, "");
        if (!TextUtils.isEmpty(value)) {
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject(value);
                if (jsonObject.has("battery_level")) {
                    deviceInfo.setBatteryLevel(jsonObject.getInt("battery_level"));
                }
                if (jsonObject.has("tf_volume")) {
                    deviceInfo.setTFVolume(jsonObject.getInt("tf_volume"));
                }
                if (jsonObject.has("tf_free_space")) {
                    deviceInfo.setTFFreeSpace(jsonObject.getInt("tf_free_space"));
                }
                if (jsonObject.has("reset_counnts")) {
                    // The setter receives the JSONArray object itself.
                    deviceInfo.setResetCounnts(jsonObject.getJSONArray("reset_counnts"));
                }
                if (jsonObject.has("led_mode")) {
                    deviceInfo.setLedMode(jsonObject.getInt("led_mode"));
                }
                if (jsonObject.has("mcu_powerup_time")) {
                    deviceInfo.setMcuPowerupTime(jsonObject.getString("mcu_powerup_time"));
                }
                if (jsonObject.has("ap_nat_type")) {
                    deviceInfo.setApNatType(jsonObject.getInt("ap_nat_type"));
                }
                if (jsonObject.has("rssi")) {
                    deviceInfo.setRssi(jsonObject.getInt("rssi"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return deviceInfo;
    }

    /**
     * Merges a server reply into the DEVICE_INFO_ record. Nothing is written unless the reply has
     * battery_level, or has both sd_free_size and sd_size; a reply with neither leaves both
     * records untouched. The reply's sd_size and sd_free_size are stored under the names tf_volume
     * and tf_free_space, which getDeviceInfoFromXML reads.
     */
    public static void saveDeviceInfoFromHttp(Context context, String uuid, JSONObject jsonObject) {
        JSONObject jsonObjectInfo = null;
        String value = PreferencesUtils.getValue(context, PreferencesUtils.DEVICE_INFO_ + uuid, "");
        try {
            // If the stored string fails to parse, the exception jumps past all the puts, and
            // neither record is changed.
            if (!TextUtils.isEmpty(value)) {
                jsonObjectInfo = new JSONObject(value);
            } else {
                jsonObjectInfo = new JSONObject();
            }

            if (null != jsonObject && (jsonObject.has("battery_level") || (jsonObject.has("sd_free_size") && jsonObject.has("sd_size")))) {
                if (jsonObject.has("battery_level")) {
                    jsonObjectInfo.put("battery_level", jsonObject.getInt("battery_level"));
                }
                if (jsonObject.has("sd_free_size") && jsonObject.has("sd_size")) {
                    // A -1 in either size skips both, so the stored pair always comes from the
                    // same reply. For example, sd_size 32000 with sd_free_size -1 keeps the
                    // earlier tf_volume and tf_free_space, while battery_level is still saved.
                    if (jsonObject.getInt("sd_size") != -1 && jsonObject.getInt("sd_free_size") != -1) {
                        jsonObjectInfo.put("tf_volume", jsonObject.getInt("sd_size"));
                        jsonObjectInfo.put("tf_free_space", jsonObject.getInt("sd_free_size"));
                    }
                }
                // When the reply lacks PIR, 1 is written to the DEVICE_PROPERTIES_ record and
                // replaces any earlier value, since saveDoorBellPIR stores every value of 0 or
                // more.
                int pir = 1;
                if (jsonObject.has("PIR")) {
                    pir = jsonObject.getInt("PIR");
                }
                // saveDoorBellPIR does its own read and write of the other record, before the info
                // record is saved.
                saveDoorBellPIR(context, uuid, pir);
                PreferencesUtils.saveValue(context, PreferencesUtils.DEVICE_INFO_ + uuid, jsonObjectInfo.toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * A -1 in either argument returns before anything is read or written; otherwise both storage
     * fields are replaced and the other DEVICE_INFO_ fields are kept.
     */
    public static void saveInfoFromNotification(Context context, String uuid, int tf_volume, int tf_free_space) {
        if (tf_volume == -1 || tf_free_space == -1) {
            return;
        }
        JSONObject jsonObjectInfo = null;
        String value = PreferencesUtils.getValue(context, PreferencesUtils.DEVICE_INFO_ + uuid, "");
        try {
            if (!TextUtils.isEmpty(value)) {
                jsonObjectInfo = new JSONObject(value);
            } else {
                jsonObjectInfo = new JSONObject();
            }
            jsonObjectInfo.put("tf_volume", tf_volume);
            jsonObjectInfo.put("tf_free_space", tf_free_space);

            PreferencesUtils.saveValue(context, PreferencesUtils.DEVICE_INFO_ + uuid, jsonObjectInfo.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores wifi under the key "wifi". An empty or null wifi still rewrites the record, with only
     * its serialisation changed.
     */
    public static void savePropertiesFromNotification(Context context, String uuid, String wifi) {
        JSONObject jsonObjectInfo = null;
        String value = PreferencesUtils.getValue(context, PreferencesUtils.DEVICE_PROPERTIES_ + uuid, "");
        try {
            if (!TextUtils.isEmpty(value)) {
                jsonObjectInfo = new JSONObject(value);
            } else {
                jsonObjectInfo = new JSONObject();
            }
            if (!TextUtils.isEmpty(wifi)) {
                jsonObjectInfo.put("wifi", wifi);
            }

            PreferencesUtils.saveValue(context, PreferencesUtils.DEVICE_PROPERTIES_ + uuid, jsonObjectInfo.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes to the DEVICE_PROPERTIES_FROM_HTTP_ record, which no other method here reads or
     * writes. A negative pir or ringVolume leaves that field as stored; for example, (-1, 5)
     * updates only ring_volume.
     */
    public static void savePropertiesFrom(Context context, String uuid, int pir, int ringVolume) {
        JSONObject jsonObjectInfo = null;
        String value = PreferencesUtils.getValue(context, PreferencesUtils.DEVICE_PROPERTIES_FROM_HTTP_ + uuid, "");
        try {
            if (!TextUtils.isEmpty(value)) {
                jsonObjectInfo = new JSONObject(value);
            } else {
                jsonObjectInfo = new JSONObject();
            }
            if (pir >= 0) {
                jsonObjectInfo.put("PIR", pir);
            }

            if (ringVolume >= 0) {
                jsonObjectInfo.put("ring_volume", ringVolume);
            }

            PreferencesUtils.saveValue(context, PreferencesUtils.DEVICE_PROPERTIES_FROM_HTTP_ + uuid, jsonObjectInfo.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * The ssid written here is the one getDeviceInfoFromXML reads back; an empty or null ssid
     * keeps the stored value.
     */
    public static void saveDoorBellWiFiSSID(Context context, String uuid, String ssid) {
        JSONObject jsonObjectInfo = null;
        String value = PreferencesUtils.getValue(context, PreferencesUtils.DEVICE_PROPERTIES_ + uuid, "");
        try {
            if (!TextUtils.isEmpty(value)) {
                jsonObjectInfo = new JSONObject(value);
            } else {
                jsonObjectInfo = new JSONObject();
            }
            if (!TextUtils.isEmpty(ssid)) {
                jsonObjectInfo.put("ssid", ssid);
            }

            PreferencesUtils.saveValue(context, PreferencesUtils.DEVICE_PROPERTIES_ + uuid, jsonObjectInfo.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike the other savers, ringVolume has no range check, so a negative value is written as it
     * is.
     */
    public static void saveRingVolume(Context context, String uuid, int ringVolume) {
        JSONObject jsonObjectInfo = null;
        String value = PreferencesUtils.getValue(context, PreferencesUtils.DEVICE_PROPERTIES_ + uuid, "");
        try {
            if (!TextUtils.isEmpty(value)) {
                jsonObjectInfo = new JSONObject(value);
            } else {
                jsonObjectInfo = new JSONObject();
            }

            jsonObjectInfo.put("ring_volume", ringVolume);

            PreferencesUtils.saveValue(context, PreferencesUtils.DEVICE_PROPERTIES_ + uuid, jsonObjectInfo.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * A negative pir leaves the stored PIR unchanged, but the record is still written back.
     */
    public static void saveDoorBellPIR(Context context, String uuid, int pir) {
        JSONObject jsonObjectInfo = null;
        String value = PreferencesUtils.getValue(context, PreferencesUtils.DEVICE_PROPERTIES_ + uuid, "");
        try {
            if (!TextUtils.isEmpty(value)) {
                jsonObjectInfo = new JSONObject(value);
            } else {
                jsonObjectInfo = new JSONObject();
            }
            if (pir >= 0) {
                jsonObjectInfo.put("PIR", pir);
            }
            PreferencesUtils.saveValue(context, PreferencesUtils.DEVICE_PROPERTIES_ + uuid, jsonObjectInfo.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * A negative batteryLevel keeps the stored battery_level, though the DEVICE_INFO_ record is
     * still rewritten.
     */
    public static void saveBatteryLevel(Context context, String uuid, int batteryLevel) {
        JSONObject jsonObjectInfo = null;
        String value = PreferencesUtils.getValue(context, PreferencesUtils.DEVICE_INFO_ + uuid, "");
        try {
            if (!TextUtils.isEmpty(value)) {
                jsonObjectInfo = new JSONObject(value);
            } else {
                jsonObjectInfo = new JSONObject();
            }
            if (batteryLevel >= 0) {
                jsonObjectInfo.put("battery_level", batteryLevel);
            }
            PreferencesUtils.saveValue(context, PreferencesUtils.DEVICE_INFO_ + uuid, jsonObjectInfo.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
