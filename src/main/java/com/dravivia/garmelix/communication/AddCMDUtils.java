/*
 * Builds JSON command messages for a doorbell app and hands each one to the CMDCommunication
 * singleton for queuing. Every method creates a JSONObject with a "cmd" name and the app's "udid",
 * and device-directed commands add the target as "peer". The method then wraps the serialized
 * string in a MsgInfo whose cmd matches the payload's cmd, and passes it to addCommands. Only
 * Login and Logout attach a CMDCallback. No method returns a value, and a JSONException while
 * building is printed and leaves nothing queued.
 */
package com.dravivia.garmelix.communication;

import android.text.TextUtils;

import com.dravivia.garmelix.DoorbellApplication;
import com.dravivia.garmelix.sth.CommentUtils;
import com.dravivia.garmelix.sth.DoorBellConfig;
import com.dravivia.garmelix.sth.LogUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Arrays;

/**
 * Stateless holder of static builders, so calls need no setup here and may come in any order; only
 * CMDCommunication.getInstance() is shared between them.
 */
public class AddCMDUtils {

    /**
     * Sends username, pushToken and lang along with a "k" value. That value is the character "0"
     * followed by CommentUtils.md5 of the concatenation DoorbellApplication.pk + udid + the
     * literal "login". A null userName, fcmToken or lang is passed to org.json put, which removes
     * that key, so the field is simply absent from the message.
     */
    public static void Login(String userName, String fcmToken, String lang, CMDCallback callback) {
        JSONObject object = new JSONObject();
        try {
            object.put("cmd", "login");
            object.put("udid", DoorbellApplication.getUuidApk());
            object.put("username", userName);
            object.put("pushToken", fcmToken);
            object.put("lang", lang);
            // getUuidApk is called again for the hash input, so "k" is derived from the same udid
            // as the "udid" field only if that call returns the same value both times.
            object.put("k", "0" + CommentUtils.md5(DoorbellApplication.pk + DoorbellApplication.getUuidApk() + "login"));

            MsgInfo info = new MsgInfo();
            info.setCmd("login");
            // The payload is turned into a String here, so the queued message is a snapshot and
            // later changes to object would not reach it.
            info.setMsgContent(object.toString());
            info.setCMDCallback(callback);
            CMDCommunication.getInstance().addCommands(info);
            // Logged only after addCommands returns; when a put throws, this line is skipped along
            // with the queuing.
            LogUtil.d("====", "___login cmd queued");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Smallest authenticated-session message: just cmd and udid, with the caller's callback
     * attached so a reply can be routed back through it.
     */
    public static void Logout(CMDCallback callback) {
        JSONObject object = new JSONObject();
        try {
            object.put("cmd", "logout");
            object.put("udid", DoorbellApplication.getUuidApk());

            MsgInfo info = new MsgInfo();
            info.setCmd("logout");
            info.setMsgContent(object.toString());
            info.setCMDCallback(callback);
            CMDCommunication.getInstance().addCommands(info);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Here sn is an int placed under the "sn" key, unlike the other methods, where a String sn
     * becomes "peer".
     */
    public static void heartbeat(int sn) {
        JSONObject object = new JSONObject();
        try {

            object.put("cmd", "heartbeat");
            object.put("udid", DoorbellApplication.getUuidApk());
            object.put("sn", sn);
            MsgInfo info = new MsgInfo();
            info.setCmd("heartbeat");
            info.setMsgContent(object.toString());
            CMDCommunication.getInstance().addCommands(info);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same cmd and queue name as heartbeat(int) but without the "sn" field, so the two heartbeats
     * differ only in payload content, not in their MsgInfo cmd.
     */
    public static void heartbeatForTimer() {
        JSONObject object = new JSONObject();
        try {
            object.put("cmd", "heartbeat");
            object.put("udid", DoorbellApplication.getUuidApk());
            MsgInfo info = new MsgInfo();
            info.setCmd("heartbeat");
            info.setMsgContent(object.toString());
            CMDCommunication.getInstance().addCommands(info);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 在线状态查询（APP->后台)
     */
    public static void deviceState() {
        // Carries no peer, so the request identifies only this app by udid.
        JSONObject object = new JSONObject();
        try {
            object.put("cmd", "devices-state");
            object.put("udid", DoorbellApplication.getUuidApk());

            MsgInfo info = new MsgInfo();
            info.setCmd("devices-state");
            info.setMsgContent(object.toString());
            CMDCommunication.getInstance().addCommands(info);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    //----------------------------------------File List ---------------------------------------
    public static void getFilesFromDevice(String sn, int pageNum, int pageSize, int type, String[] fileType) {
        // Always uses "list-files", even for devices that listFiles would send as
        // "amba-list-files". A non-null fileType such as {"mp4","jpg"} becomes the array
        // ["mp4","jpg"]. A null fileType makes the ternary pass null to put, which removes
        // "filters", so the message has no filter field at all.
        JSONObject object = new JSONObject();
        try {
            //Read Local Preview Video List
            object.put("cmd", "list-files");
            object.put("udid", DoorbellApplication.getUuidApk());
            object.put("peer", sn);
            object.put("pageno", pageNum);
            object.put("page_size", pageSize);
            object.put("type", type);
            // "filters" is given a JSON array of the file types here, whereas listFiles puts a
            // single String under the same key.
            object.put("filters", fileType == null ? null : new JSONArray(Arrays.asList(fileType)));

            MsgInfo info = new MsgInfo();
            info.setCmd("list-files");
            info.setMsgContent(object.toString());

            CMDCommunication.getInstance().addCommands(info);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //----------------------------------------PIR set and get----------------------------------------
    public static void savePropertyPIROrVolume(String sn, String propertyType, int propertyState) {
        // Sends "properties" as an object with a single entry, {propertyType: propertyState}. A
        // null propertyType makes put throw a JSONException, so the command is printed and dropped
        // instead of queued.
        JSONObject object = new JSONObject();
        try {
            object.put("cmd", "save-property");
            object.put("udid", DoorbellApplication.getUuidApk());
            object.put("peer", sn);
            JSONObject dataObject = new JSONObject();
            dataObject.put(propertyType, propertyState);
            object.put("properties", dataObject);

            MsgInfo info = new MsgInfo();
            info.setCmd("save-property");
            info.setMsgContent(object.toString());
            CMDCommunication.getInstance().addCommands(info);
        } catch (JSONException e) {
            // Reached when put rejects an argument, such as a null key. Nothing has been queued by
            // this point, and the caller is not told.
            e.printStackTrace();
        }
    }

    //PIR and Volume combined
    public static void savePropertyPIROrVolume(String sn, String propertyType, int propertyState, String propertyType1, int propertyState1) {
        // The two pairs share one properties object. If propertyType1 equals propertyType, the
        // second put overwrites the first. For example, two calls with the same key and states 1
        // then 3 send only the 3.
        JSONObject object = new JSONObject();
        try {
            object.put("cmd", "save-property");
            object.put("udid", DoorbellApplication.getUuidApk());
            object.put("peer", sn);

            JSONObject dataObject = new JSONObject();
            dataObject.put(propertyType, propertyState);
            dataObject.put(propertyType1, propertyState1);
            object.put("properties", dataObject);

            MsgInfo info = new MsgInfo();
            info.setCmd("save-property");
            info.setMsgContent(object.toString());
            CMDCommunication.getInstance().addCommands(info);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //Set PIR or Volume by jsonObject
    public static void savePropertyPirByJson(String sn, JSONObject jsonObject) {
        // The caller's object is nested as the properties value and serialized immediately, so
        // later edits to it are not sent. A null jsonObject removes "properties" from the payload.
        JSONObject object = new JSONObject();
        try {
            object.put("cmd", "save-property");
            object.put("udid", DoorbellApplication.getUuidApk());
            object.put("peer", sn);
            object.put("properties", jsonObject);

            MsgInfo info = new MsgInfo();
            info.setCmd("save-property");
            info.setMsgContent(object.toString());
            CMDCommunication.getInstance().addCommands(info);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //PIR settings(Sensitivity and Duration) for AstroLiteCam
    public static void savePropertyPIRForAstroLite(String sn, String propertyType, int sensitivity, int duration) {
        // Sensitivity goes under the caller's key and duration under the fixed key "pir_duration".
        // If the caller passes "pir_duration" as propertyType, the duration overwrites the
        // sensitivity.
        JSONObject object = new JSONObject();
        try {
            object.put("cmd", "save-property");
            object.put("udid", DoorbellApplication.getUuidApk());
            object.put("peer", sn);

            JSONObject dataObject = new JSONObject();
            dataObject.put(propertyType, sensitivity);
            dataObject.put("pir_duration", duration);

            object.put("properties", dataObject);

            MsgInfo info = new MsgInfo();
            info.setCmd("save-property");
            info.setMsgContent(object.toString());
            CMDCommunication.getInstance().addCommands(info);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same payload shape as the single-pair savePropertyPIROrVolume; the only difference is the
     * cmd string "set-property" instead of "save-property".
     */
    public static void setPropertyPIR(String sn, String propertyType, int propertyState) {
        JSONObject object = new JSONObject();
        try {
            object.put("cmd", "set-property");
            object.put("udid", DoorbellApplication.getUuidApk());
            object.put("peer", sn);
            JSONObject dataObject = new JSONObject();
            dataObject.put(propertyType, propertyState);
            object.put("properties", dataObject);

            MsgInfo info = new MsgInfo();
            info.setCmd("set-property");
            info.setMsgContent(object.toString());
            CMDCommunication.getInstance().addCommands(info);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Takes any Object value, so strings, numbers, booleans or nested JSON can be set. A null
     * displayState removes the entry and sends "properties" as an empty object {}.
     */
    public static void setPropertyObject(String sn, String displayType, Object displayState) {
        JSONObject object = new JSONObject();
        try {
            object.put("cmd", "set-property");
            object.put("udid", DoorbellApplication.getUuidApk());
            object.put("peer", sn);
            JSONObject dataObject = new JSONObject();
            dataObject.put(displayType, displayState);
            object.put("properties", dataObject);

            MsgInfo info = new MsgInfo();
            info.setCmd("set-property");
            info.setMsgContent(object.toString());
            CMDCommunication.getInstance().addCommands(info);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //Power Save Mode
    public static void setPropertyPowerSaveMode(String sn, String txt_power_frequency, int value_power_frequency) {
        // Single key/value set-property, identical in shape to setPropertyPIR with one pair; the
        // key name is whatever string the caller supplies.
        JSONObject object = new JSONObject();
        try {
            object.put("cmd", "set-property");
            object.put("udid", DoorbellApplication.getUuidApk());
            object.put("peer", sn);
            JSONObject dataObject = new JSONObject();
            dataObject.put(txt_power_frequency, value_power_frequency);
            object.put("properties", dataObject);

            MsgInfo info = new MsgInfo();
            info.setCmd("set-property");
            info.setMsgContent(object.toString());
            CMDCommunication.getInstance().addCommands(info);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    //LED Settings
    public static void setPropertyLedSaveMode(String sn, String txt_led_save_mode, int value_led_frequency) {
        // Uses the distinct cmd "led-set" but still puts the pair under "properties".
        // setPropertyLEDMode instead sends a fixed "led_mode" key through "set-property".
        JSONObject object = new JSONObject();
        try {
            object.put("cmd", "led-set");
            object.put("udid", DoorbellApplication.getUuidApk());
            object.put("peer", sn);
            JSONObject dataObject = new JSONObject();
            dataObject.put(txt_led_save_mode, value_led_frequency);
            object.put("properties", dataObject);

            MsgInfo info = new MsgInfo();
            info.setCmd("led-set");
            info.setMsgContent(object.toString());
            CMDCommunication.getInstance().addCommands(info);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //Set PIR or Volume by jsonObject
    public static void setPropertyPirByJson(String sn, JSONObject jsonObject) {
        // set-property counterpart of savePropertyPirByJson. The caller's object is serialized at
        // queue time, and a null object drops "properties".
        JSONObject object = new JSONObject();
        try {
            object.put("cmd", "set-property");
            object.put("udid", DoorbellApplication.getUuidApk());
            object.put("peer", sn);
            object.put("properties", jsonObject);

            MsgInfo info = new MsgInfo();
            info.setCmd("set-property");
            info.setMsgContent(object.toString());
            CMDCommunication.getInstance().addCommands(info);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Two int pairs merged into one properties object. A repeated key keeps only the later value.
     */
    public static void setPropertyPIR(String sn, String propertyType, int propertyState, String propertyType1, int propertyState1) {
        JSONObject object = new JSONObject();
        try {
            object.put("cmd", "set-property");
            object.put("udid", DoorbellApplication.getUuidApk());
            object.put("peer", sn);
            JSONObject dataObject = new JSONObject();
            dataObject.put(propertyType, propertyState);
            dataObject.put(propertyType1, propertyState1);
            object.put("properties", dataObject);
            MsgInfo info = new MsgInfo();
            info.setCmd("set-property");
            info.setMsgContent(object.toString());
            CMDCommunication.getInstance().addCommands(info);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Java overload resolution picks this method when either value is not a plain int, for example
     * a String or a boxed Integer variable. A call with two int literals goes to the int overload.
     * A null value removes that key from properties.
     */
    public static void setPropertyPIR(String sn, String displayType, Object displayValue, String volumeType, Object volumeValue) {
        JSONObject object = new JSONObject();
        try {
            object.put("cmd", "set-property");
            object.put("udid", DoorbellApplication.getUuidApk());
            object.put("peer", sn);
            JSONObject dataObject = new JSONObject();
            dataObject.put(displayType, displayValue);
            dataObject.put(volumeType, volumeValue);
            object.put("properties", dataObject);
            MsgInfo info = new MsgInfo();
            info.setCmd("set-property");
            info.setMsgContent(object.toString());
            CMDCommunication.getInstance().addCommands(info);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    //PIR settings(Sensitivity and Duration) for AstroLiteCam
    public static void setPropertyPIRForAstroLite(String sn, String propertyType, int sensitivity, int duration) {
        // set-property twin of savePropertyPIRForAstroLite, with the same fixed "pir_duration" key
        // and the same overwrite rule when the keys collide.
        JSONObject object = new JSONObject();
        try {
            object.put("cmd", "set-property");
            object.put("udid", DoorbellApplication.getUuidApk());
            object.put("peer", sn);

            JSONObject dataObject = new JSONObject();
            dataObject.put(propertyType, sensitivity);
            dataObject.put("pir_duration", duration);

            object.put("properties", dataObject);

            MsgInfo info = new MsgInfo();
            info.setCmd("set-property");
            info.setMsgContent(object.toString());
            CMDCommunication.getInstance().addCommands(info);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The key is fixed as "led_mode", so callers pass only the mode number; for example, 2 sends
     * {"led_mode":2}.
     */
    public static void setPropertyLEDMode(String sn, int ledMode) {
        JSONObject object = new JSONObject();
        try {
            object.put("cmd", "set-property");
            object.put("udid", DoorbellApplication.getUuidApk());
            object.put("peer", sn);

            JSONObject dataObject = new JSONObject();
            dataObject.put("led_mode", ledMode);
            object.put("properties", dataObject);

            MsgInfo info = new MsgInfo();
            info.setCmd("set-property");
            info.setMsgContent(object.toString());
            CMDCommunication.getInstance().addCommands(info);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Here "properties" is an array of {category, value} objects, not a key map, in the fixed
     * order ssid, pwd, rcode. A null argument removes that entry's "value" but keeps its
     * "category", for example {"category":"pwd"}.
     */
    public static void setPropertyChangeNetwork(String sn, String ssid, String ssidPsw, String rCode) {
        JSONObject object = new JSONObject();
        try {
            object.put("cmd", "set-property");
            object.put("udid", DoorbellApplication.getUuidApk());
            object.put("peer", sn);
            JSONArray msgArray = new JSONArray();
            JSONObject msgObject_ssid = new JSONObject();
            msgObject_ssid.put("category", "ssid");
            msgObject_ssid.put("value", ssid);
            JSONObject msgObject_psw = new JSONObject();
            msgObject_psw.put("category", "pwd");
            msgObject_psw.put("value", ssidPsw);
            JSONObject msgObject_rCode = new JSONObject();
            msgObject_rCode.put("category", "rcode");
            msgObject_rCode.put("value", rCode);
            msgArray.put(msgObject_ssid);
            msgArray.put(msgObject_psw);
            msgArray.put(msgObject_rCode);

            object.put("properties", msgArray);
            MsgInfo info = new MsgInfo();
            info.setCmd("set-property");
            info.setMsgContent(object.toString());
            CMDCommunication.getInstance().addCommands(info);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Wraps the volume in a one-element array, so 5 is sent as
     * [{"category":"ring_volume","value":5}].
     */
    public static void setPropertyChangeVolume(String sn, int volume) {
        JSONObject object = new JSONObject();
        try {
            object.put("cmd", "set-property");
            object.put("udid", DoorbellApplication.getUuidApk());
            object.put("peer", sn);
            JSONArray msgArray = new JSONArray();
            JSONObject msgObject_volume = new JSONObject();
            msgObject_volume.put("category", "ring_volume");
            msgObject_volume.put("value", volume);
            msgArray.put(msgObject_volume);
            object.put("properties", msgArray);

            MsgInfo info = new MsgInfo();
            info.setCmd("set-property");
            info.setMsgContent(object.toString());
            CMDCommunication.getInstance().addCommands(info);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //Wi-Fi ssid change and pwd change
    public static void setPropertyWiFi(String sn, String paramCategory, String ssid, String ssidPsw) {
        // The category comes from the caller, and the value is a nested object. For example, ssid
        // "Home" and pwd "x1" produce
        // [{"category":paramCategory,"value":{"ssid":"Home","pwd":"x1"}}].
        JSONObject object = new JSONObject();
        try {
            object.put("cmd", "set-property");
            object.put("udid", DoorbellApplication.getUuidApk());
            object.put("peer", sn);

            JSONArray msgArray = new JSONArray();
            JSONObject msgObject_rCode = new JSONObject();
            msgObject_rCode.put("category", paramCategory);

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("ssid", ssid);
            jsonObject.put("pwd", ssidPsw);
            msgObject_rCode.put("value", jsonObject);

            msgArray.put(msgObject_rCode);
            object.put("properties", msgArray);

            MsgInfo info = new MsgInfo();
            info.setCmd("set-property");
            info.setMsgContent(object.toString());
            CMDCommunication.getInstance().addCommands(info);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //Format the device's SD card
    public static void formatSDCard(String sn) {
        // Needs only the target peer; the payload carries no confirmation or options field.
        JSONObject object = new JSONObject();
        try {
            object.put("cmd", "tf-format");
            object.put("udid", DoorbellApplication.getUuidApk());
            object.put("peer", sn);

            MsgInfo info = new MsgInfo();
            info.setCmd("tf-format");
            info.setMsgContent(object.toString());
            CMDCommunication.getInstance().addCommands(info);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Paired with previewStart by the peer value; the message itself carries no session or time
     * field.
     */
    public static void previewFinish(String sn) {
        JSONObject object = new JSONObject();
        try {
            object.put("cmd", "preview-finish");
            object.put("udid", DoorbellApplication.getUuidApk());
            object.put("peer", sn);

            MsgInfo info = new MsgInfo();
            info.setCmd("preview-finish");
            info.setMsgContent(object.toString());
            CMDCommunication.getInstance().addCommands(info);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // ----------------------------------------- Speak for live  ----------------------------------------

    public static void speakStart(String sn) {
        // Only cmd, udid and peer; speakFinish sends the matching stop message for the same peer.
        JSONObject object = new JSONObject();
        try {
            object.put("cmd", "speak-start");
            object.put("udid", DoorbellApplication.getUuidApk());
            object.put("peer", sn);

            MsgInfo info = new MsgInfo();
            info.setCmd("speak-start");
            info.setMsgContent(object.toString());

            CMDCommunication.getInstance().addCommands(info);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same shape as speakStart, differing only in the cmd name.
     */
    public static void speakFinish(String sn) {
        JSONObject object = new JSONObject();
        try {
            object.put("cmd", "speak-finish");
            object.put("udid", DoorbellApplication.getUuidApk());
            object.put("peer", sn);

            MsgInfo info = new MsgInfo();
            info.setCmd("speak-finish");
            info.setMsgContent(object.toString());

            CMDCommunication.getInstance().addCommands(info);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //OTA----------------------------------------------------------------------
    public static void upgradeStartToDownload(String sn, String type, String version, String file_url_space, String sessionID, String curMcuVersion, String curFactoryVersion) {
        // All OTA parameters go into a nested "content" object, with "server" taken from
        // DoorBellConfig.SERVER_NOT_HTTPS instead of from a caller argument. Any null String
        // argument drops its key from "content".
        JSONObject object = new JSONObject();
        try {
            object.put("cmd", "ota-download");
            object.put("udid", DoorbellApplication.getUuidApk());
            object.put("peer", sn);
            JSONObject objectContent = new JSONObject();
            objectContent.put("type", type);
            objectContent.put("version", version);
            objectContent.put("url", file_url_space);
            objectContent.put("session_id", sessionID);
            objectContent.put("mcu_ver", curMcuVersion);
            objectContent.put("firmware_ver", curFactoryVersion);
            objectContent.put("server", DoorBellConfig.SERVER_NOT_HTTPS);

            object.put("content", objectContent);

            MsgInfo info = new MsgInfo();
            info.setCmd("ota-download");
            info.setMsgContent(object.toString());

            CMDCommunication.getInstance().addCommands(info);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Queries progress for the peer; nothing from upgradeStartToDownload, such as session_id, is
     * repeated here.
     */
    public static void upgradeQueryState(String sn) {
        JSONObject object = new JSONObject();
        try {
            object.put("cmd", "ota-state");
            object.put("udid", DoorbellApplication.getUuidApk());
            object.put("peer", sn);

            MsgInfo info = new MsgInfo();
            info.setCmd("ota-state");
            info.setMsgContent(object.toString());

            CMDCommunication.getInstance().addCommands(info);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the static field DoorbellApplication.UUID_APK directly instead of calling getUuidApk,
     * so udid is whatever that field holds at call time.
     */
    public static void wakeUp(String sn) {
        JSONObject object = new JSONObject();
        try {
            object.put("cmd", "wakeup");
            object.put("udid", DoorbellApplication.UUID_APK);
            object.put("peer", sn);
            MsgInfo info = new MsgInfo();
            info.setCmd("wakeup");
            info.setMsgContent(object.toString());

            CMDCommunication.getInstance().addCommands(info);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same cmd and queue name as wakeUp; the only difference is the extra "flag": 1 in the
     * payload.
     */
    public static void wakeUpForAMBAS2L(String sn) {
        JSONObject object = new JSONObject();
        try {
            object.put("cmd", "wakeup");
            object.put("udid", DoorbellApplication.UUID_APK);
            object.put("peer", sn);
            object.put("flag", 1);
            MsgInfo info = new MsgInfo();
            info.setCmd("wakeup");
            info.setMsgContent(object.toString());

            CMDCommunication.getInstance().addCommands(info);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Has no peer; it identifies the app by udid plus the pushToken it sends.
     */
    public static void sleep(String pushToken) {
        JSONObject object = new JSONObject();
        try {
            object.put("cmd", "sleep");
            object.put("udid", DoorbellApplication.UUID_APK);
            object.put("pushToken", pushToken);
            MsgInfo info = new MsgInfo();
            info.setCmd("sleep");
            info.setMsgContent(object.toString());

            CMDCommunication.getInstance().addCommands(info);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same shape as wakeUp: the UUID_APK field as udid plus the peer.
     */
    public static void standby(String sn) {
        JSONObject object = new JSONObject();
        try {
            object.put("cmd", "standby");
            object.put("udid", DoorbellApplication.UUID_APK);
            object.put("peer", sn);
            MsgInfo info = new MsgInfo();
            info.setCmd("standby");
            info.setMsgContent(object.toString());

            CMDCommunication.getInstance().addCommands(info);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The only method that sends both a username and a peer.
     */
    public static void ping(String userName, String doorbellUUID) {
        JSONObject object = new JSONObject();
        try {
            object.put("cmd", "ping");
            object.put("udid", DoorbellApplication.UUID_APK);
            object.put("username", userName);
            object.put("peer", doorbellUUID);
            MsgInfo info = new MsgInfo();
            info.setCmd("ping");
            info.setMsgContent(object.toString());

            CMDCommunication.getInstance().addCommands(info);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The udid comes from the UUID_APK field. For example, time 30 adds "t":30, while 0 or -5
     * leave "t" out.
     */
    public static void previewStart(String doorBellUUID, long time) {
        JSONObject object = new JSONObject();
        try {
            object.put("cmd", "preview-start");
            object.put("udid", DoorbellApplication.UUID_APK);
            object.put("peer", doorBellUUID);
            // Time parameter is only sent when positive
            if (time > 0) {
                object.put("t", time);
            }
            MsgInfo info = new MsgInfo();
            info.setCmd("preview-start");
            info.setMsgContent(object.toString());
            CMDCommunication.getInstance().addCommands(info);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Builds udid from the UUID_APK field, while streamStop uses getUuidApk().
     */
    public static void streamStart(String doorBellUUID) {
        JSONObject object = new JSONObject();
        try {
            object.put("cmd", "stream-start");
            object.put("udid", DoorbellApplication.UUID_APK);
            object.put("peer", doorBellUUID);

            MsgInfo info = new MsgInfo();
            info.setCmd("stream-start");
            info.setMsgContent(object.toString());
            CMDCommunication.getInstance().addCommands(info);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Ends the stream started by streamStart for the same peer; the udid comes from getUuidApk().
     */
    public static void streamStop(String doorBellUUID) {
        JSONObject object = new JSONObject();
        try {
            object.put("cmd", "stream-stop");
            object.put("udid", DoorbellApplication.getUuidApk());
            object.put("peer", doorBellUUID);

            MsgInfo info = new MsgInfo();
            info.setCmd("stream-stop");
            info.setMsgContent(object.toString());

            CMDCommunication.getInstance().addCommands(info);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //----------------------------------------List Files ---------------------------------------
    public static void listFiles(String sn, int pageNum, int pageSize, int type, String fileType) {
        // The filter is sent as a single String, not an array. A null fileType removes "filters".
        JSONObject object = new JSONObject();
        try {
            // Picks the payload's cmd from the device type of sn.
            if (DoorbellApplication.isAMBAMonitoringDevice(sn)) {
                object.put("cmd", "amba-list-files");
            } else {
                object.put("cmd", "list-files");
            }
            object.put("udid", DoorbellApplication.UUID_APK);
            object.put("peer", sn);
            object.put("pageno", pageNum);
            object.put("page_size", pageSize);
            object.put("type", type);
            object.put("filters", fileType);
            MsgInfo info = new MsgInfo();
            // The device check runs a second time to pick the queue name. Both branches choose the
            // same strings as above, so the names match whenever the check gives the same answer
            // for sn both times.
            if (DoorbellApplication.isAMBAMonitoringDevice(sn)) {
                info.setCmd("amba-list-files");
            } else {
                info.setCmd("list-files");
            }
            info.setMsgContent(object.toString());
            CMDCommunication.getInstance().addCommands(info);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Always sends "amba-list-files" without checking the device type, unlike listFiles.
     */
    public static void listFilesForAMBADevice(String sn, int pageNum, int pageSize, int type, String fileType) {
        JSONObject object = new JSONObject();
        try {
            //AMBA doorbell CMD
            object.put("cmd", "amba-list-files");
            object.put("udid", DoorbellApplication.UUID_APK);
            object.put("peer", sn);
            object.put("pageno", pageNum);
            object.put("page_size", pageSize);
            object.put("type", type);
            object.put("filters", fileType);
            MsgInfo info = new MsgInfo();
            //Queued under the AMBA list-files command, matching the payload's cmd
            info.setCmd("amba-list-files");
            info.setMsgContent(object.toString());
            CMDCommunication.getInstance().addCommands(info);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //----------------------------------------Download ---------------------------------------
    public static void cloudFileDownload(String peer, String fileName, String endPoint, String bucket, String fileNameTime) {
        // The download directory is derived from peer, so "abc" gives "/download/abc". A null peer
        // formats as "/download/null", and the "peer" key is dropped.
        JSONObject object = new JSONObject();
        try {
            object.put("cmd", "cloudFile-download");
            object.put("udid", DoorbellApplication.UUID_APK);
            object.put("peer", peer);
            object.put("filename", fileName);
            object.put("endpoint", endPoint);
            object.put("bucket", bucket);
            object.put("dir", String.format("/download/%s", peer));

            // TextUtils.isEmpty is true for both null and "", so either one leaves out the whole
            // "data" object. Otherwise "data" is {"flags":1,"fileName":fileNameTime}.
            if (!TextUtils.isEmpty(fileNameTime)) {
                JSONObject dataObject = new JSONObject();
                dataObject.put("flags", 1);
                dataObject.put("fileName", fileNameTime);
                object.put("data", dataObject);
            }

            MsgInfo info = new MsgInfo();
            info.setCmd("cloudFile-download");
            info.setMsgContent(object.toString());

            CMDCommunication.getInstance().addCommands(info);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Carries only the peer, so it does not name which file to stop; it is tied to a download only
     * by the peer value.
     */
    public static void cloudFileDownloadStop(String peer) {
        JSONObject object = new JSONObject();
        try {
            object.put("cmd", "cloudFile-download-stop");
            object.put("udid", DoorbellApplication.UUID_APK);
            object.put("peer", peer);

            MsgInfo info = new MsgInfo();
            info.setCmd("cloudFile-download-stop");
            info.setMsgContent(object.toString());

            CMDCommunication.getInstance().addCommands(info);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //----------------------------------------Delete ----------------------------------------
    public static void deleteFilesFromSDCard(String sn, JSONArray delFiles) {
        // The caller's array is nested and serialized at queue time, so later edits are not sent.
        // A null delFiles removes "files" altogether.
        JSONObject object = new JSONObject();
        try {
            object.put("cmd", "delete-files");
            object.put("udid", DoorbellApplication.UUID_APK);
            object.put("peer", sn);
            object.put("files", delFiles);

            MsgInfo info = new MsgInfo();
            info.setCmd("delete-files");
            info.setMsgContent(object.toString());

            CMDCommunication.getInstance().addCommands(info);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
