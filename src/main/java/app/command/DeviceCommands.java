/*
 * Builds JSON command messages for the command socket and queues them, one static method per
 * command, with no state kept between calls. Each method fills a JSONObject with "cmd", a "udid"
 * read from DoorbellApplication and usually a "peer", plus fields for that command. It wraps the
 * serialized string in a Request2 whose command equals "cmd" and passes it to
 * CommandSocketClient.getInstance().enqueueCommand. Of the methods here, only login and logout
 * attach a ResponseCallback. Property setters use two body shapes: a JSON object mapping names to
 * values, or a JSON array of {"category", "value"} entries.
 */
package app.command;

import app.util.ApiUrls;
import app.util.AppUtils;
import app.util.DebugLog;

import android.text.TextUtils;

import com.garmelix.doorbell.DoorbellApplication;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceCommands {

    /**
     * Sends "speak-finish" with the udid from DoorbellApplication.getUuid(). Other senders in this
     * class read DoorbellApplication.apkUuid instead, and each method keeps its own choice, so
     * check which source a method uses before editing it.
     */
    public static void sendSpeakFinish(String sn) { 
        JSONObject request = new JSONObject();
        try {
            request.put("cmd", "speak-finish");
            request.put("udid", DoorbellApplication.getUuid());
            request.put("peer", sn);
            Request2 req = new Request2();
            req.setCommand("speak-finish");
            req.setPayload(request.toString());
            // Every method here enqueues only after all of its puts, so a JSONException from any
            // put leaves nothing queued and only a printed stack trace.
            CommandSocketClient.getInstance().enqueueCommand(req);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same message shape as sendSpeakFinish but with cmd "speak-start". No callback is set, so the
     * Request2 callback field stays null.
     */
    public static void sendSpeakStart(String sn ) { 
        JSONObject request = new JSONObject();
        try {
            request.put("cmd", "speak-start");
            request.put("udid", DoorbellApplication.getUuid());
            request.put("peer", sn);
            Request2 req = new Request2();
            req.setCommand("speak-start");
            req.setPayload(request.toString());
            CommandSocketClient.getInstance().enqueueCommand(req);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike the speak senders, this one reads DoorbellApplication.apkUuid directly for "udid"
     * instead of calling getUuid().
     */
    public static void sendStandby(String sn) { 
        JSONObject request = new JSONObject();
        try {
            request.put("cmd", "standby");
            request.put("udid", DoorbellApplication.apkUuid);
            request.put("peer", sn);
            Request2 req = new Request2();
            req.setCommand("standby");
            req.setPayload(request.toString());
            CommandSocketClient.getInstance().enqueueCommand(req);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends "stream-start" with the udid taken from apkUuid. The payload holds only cmd, udid and
     * peer.
     */
    public static void sendStreamStart(String sn ) {
        JSONObject json = new JSONObject();
        try {
            json.put("cmd", "stream-start");
            json.put("udid", DoorbellApplication.apkUuid);
            json.put("peer", sn);

            Request2 req = new Request2();
            req.setCommand("stream-start");
            req.setPayload(json.toString());
            CommandSocketClient.getInstance().enqueueCommand(req);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends "stream-stop", taking its udid from getUuid(), unlike sendStreamStart.
     */
    public static void sendStreamStop(String sn) {
        JSONObject request = new JSONObject();
        try {
            request.put("cmd", "stream-stop");
            request.put("udid", DoorbellApplication.getUuid());
            request.put("peer", sn);

            Request2 req = new Request2();
            req.setCommand("stream-stop");
            req.setPayload(request.toString());
            CommandSocketClient.getInstance().enqueueCommand(req);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends an "ota-state" query that carries no body beyond cmd, udid and peer.
     */
    public static void sendOtaState(String sn) {
        JSONObject request = new JSONObject();
        try {
            request.put("cmd", "ota-state");
            request.put("udid", DoorbellApplication.getUuid());
            request.put("peer", sn);

            Request2 req = new Request2();
            req.setCommand("ota-state");
            req.setPayload(request.toString());
            CommandSocketClient.getInstance().enqueueCommand(req);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The seven arguments go into two levels: sn becomes the top-level "peer", and the other six
     * go into a nested "content" object along with the server host.
     */
    public static void sendOtaDownload(String sn, String type, String version, String url,
        String sessionId, String mcuver, String firmwarever
    ) {
        JSONObject request = new JSONObject();
        try {
            request.put("cmd", "ota-download");
            request.put("udid", DoorbellApplication.getUuid());
            request.put("peer", sn);

            // Parameter names map to snake_case keys here (sessionId to "session_id", mcuver to
            // "mcu_ver", firmwarever to "firmware_ver"). org.json drops a key whose value is null,
            // so a null argument is left out of content instead of being sent as null.
            JSONObject content = new JSONObject();
            content.put("type", type);
            content.put("version", version);
            content.put("url", url);
            content.put("session_id", sessionId);
            content.put("mcu_ver", mcuver);
            content.put("firmware_ver", firmwarever);
            // The server value is not passed in by the caller; it is read from
            // ApiUrls.legacyApiHost when the message is built.
            content.put("server", ApiUrls.legacyApiHost);
            request.put("content", content);

            Request2 req = new Request2();
            req.setCommand("ota-download");
            req.setPayload(request.toString());
            CommandSocketClient.getInstance().enqueueCommand(req);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends a plain "wakeup" with udid from apkUuid and no flag field. Compare sendWakeupWithFlag,
     * which uses the same cmd.
     */
    public static void sendWakeup(String sn) {
        JSONObject request = new JSONObject();
        try {
            request.put("cmd", "wakeup");
            request.put("udid", DoorbellApplication.apkUuid);
            request.put("peer", sn);
            Request2 req = new Request2();
            req.setCommand("wakeup");
            req.setPayload(request.toString());
            CommandSocketClient.getInstance().enqueueCommand(req);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void sendWakeupWithFlag(String sn) {
        JSONObject request = new JSONObject();
        try {
            request.put("cmd", "wakeup");
            request.put("udid", DoorbellApplication.apkUuid);
            request.put("peer", sn);
            // The fixed "flag": 1 is the only thing that makes this payload differ from
            // sendWakeup. Both use the command name "wakeup".
            request.put("flag", 1);
            Request2 req = new Request2();
            req.setCommand("wakeup");
            req.setPayload(request.toString());
            CommandSocketClient.getInstance().enqueueCommand(req);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Logs in with tuid as "username" and token as "pushToken". This is one of the two senders
     * here that attach a callback to the Request2.
     */
    public static void login(String tuid, String token, String lang,
                             ResponseCallback callback) {
        JSONObject request = new JSONObject();
        try {
            request.put("cmd", "login");
            request.put("udid", DoorbellApplication.getUuid());
            request.put("username", tuid);
            request.put("pushToken", token);
            request.put("lang", lang);
            request.put("AppName", DoorbellApplication.brandName);
            // "k" is the string "0" followed by AppUtils.md5 applied to secretKey, then the uuid,
            // then the literal "login", joined in that order. Changing the order, the prefix or
            // the literal changes the value sent.
            request.put("k", "0" + AppUtils.md5(DoorbellApplication.secretKey + DoorbellApplication.getUuid() + "login"));
            Request2 req = new Request2();
            req.setCommand("login");
            req.setPayload(request.toString());
            // The callback is stored on the Request2 before it is queued, so whoever reads the
            // request from the queue gets the callback together with it.
            req.setCallback(callback);
            CommandSocketClient.getInstance().enqueueCommand(req);
            // This log line comes after enqueueCommand inside the try, so it appears only when
            // every put succeeded and the request was queued.
            DebugLog.logDebug("====", "___login cmd sent");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Logout has no peer. It sends only cmd and udid, and carries the caller's callback like login
     * does.
     */
    public static void logout(ResponseCallback callback) {
        JSONObject request = new JSONObject();
        try {
            request.put("cmd", "logout");
            request.put("udid", DoorbellApplication.getUuid());
            Request2 req = new Request2();
            req.setCommand("logout");
            req.setPayload(request.toString());
            req.setCallback(callback);
            CommandSocketClient.getInstance().enqueueCommand(req);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The cloud argument is sent as "filename", and the target directory is built from sn. The
     * optional display name adds a nested "data" object.
     */
    public static void downloadCloudFile(String sn, String cloud, String endpoint, String bucket, String displayname) {
        JSONObject request = new JSONObject();
        try {
            request.put("cmd", "cloudFile-download");
            request.put("udid", DoorbellApplication.apkUuid);
            request.put("peer", sn);
            request.put("filename", cloud);
            request.put("endpoint", endpoint);
            request.put("bucket", bucket);
            // The directory is "/download/" plus sn, so an sn of "ABC" gives "/download/ABC". A
            // null sn formats as "/download/null".
            request.put("dir", String.format("/download/%s", sn));
            // TextUtils.isEmpty is true for both null and "", so "data" with "flags": 1 and
            // "fileName" is added only for a non-empty display name. Otherwise the key is absent.
            if(!TextUtils.isEmpty(displayname)) {
                JSONObject json = new JSONObject();
                json.put("flags", 1);
                json.put("fileName", displayname);
                request.put("data", json);
            }
            Request2 req = new Request2();
            req.setCommand("cloudFile-download");
            req.setPayload(request.toString());
            CommandSocketClient.getInstance().enqueueCommand(req);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends "cloudFile-download-stop" with only cmd, udid (from apkUuid) and peer.
     */
    public static void stopCloudFileDownload(String sn) {
        JSONObject request = new JSONObject();
        try {
            request.put("cmd", "cloudFile-download-stop");
            request.put("udid", DoorbellApplication.apkUuid);
            request.put("peer", sn);

            Request2 req = new Request2();
            req.setCommand("cloudFile-download-stop");
            req.setPayload(request.toString());
            CommandSocketClient.getInstance().enqueueCommand(req);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void deleteFiles(String sn, JSONArray files) {
        JSONObject json = new JSONObject();
        try {
            json.put("cmd", "delete-files");
            json.put("udid", DoorbellApplication.apkUuid);
            json.put("peer", sn);
            // The caller's JSONArray is placed under "files" as it is. A null array makes org.json
            // drop the key, so the message then has no "files" field.
            json.put("files", files);

            Request2 req = new Request2();
            req.setCommand("delete-files");
            req.setPayload(json.toString());
            CommandSocketClient.getInstance().enqueueCommand(req);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike most senders, this one builds the JSONObject inside the try and sends no peer. It
     * asks about devices in general using only cmd and udid.
     */
    public static void requestDeviceStates() {
        try {
            JSONObject request = new JSONObject();
            request.put("cmd", "devices-state");
            request.put("udid", DoorbellApplication.getUuid());
            Request2 req = new Request2();
            req.setCommand("devices-state");
            req.setPayload(request.toString());
            CommandSocketClient.getInstance().enqueueCommand(req);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends "tf-format" for the peer with no extra fields and no callback, so nothing in this
     * method reports the outcome.
     */
    public static void formatTfCard(String sn) {
        JSONObject request = new JSONObject();
        try {
            request.put("cmd", "tf-format");
            request.put("udid", DoorbellApplication.getUuid());
            request.put("peer", sn);
            Request2 req = new Request2();
            req.setCommand("tf-format");
            req.setPayload(request.toString());
            CommandSocketClient.getInstance().enqueueCommand(req);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Here sn is an int and is sent under the key "sn" rather than "peer", so the heartbeat names
     * no peer device.
     */
    public static void sendHeartbeat(int sn) {
        JSONObject request = new JSONObject();
        try {
            request.put("cmd", "heartbeat");
            request.put("udid", DoorbellApplication.getUuid());
            request.put("sn", sn);
            Request2 req = new Request2();
            req.setCommand("heartbeat");
            req.setPayload(request.toString());
            CommandSocketClient.getInstance().enqueueCommand(req);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void listFiles(String sn, int pageno, int pageSize, int type, String filters) {
        JSONObject request = new JSONObject();
        try {
            // DoorbellApplication.isAmbaDevice(sn) picks "amba-list-files" or "list-files". It is
            // called again for the Request2 command so that both names match.
            request.put("cmd", DoorbellApplication.isAmbaDevice(sn) ? "amba-list-files" : "list-files");
            request.put("udid", DoorbellApplication.apkUuid);
            request.put("peer", sn);
            request.put("pageno", pageno);
            request.put("page_size", pageSize);
            request.put("type", type);
            // pageno, page_size and type are always present because they are ints. A null filters
            // string is dropped from the payload by org.json.
            request.put("filters", filters);

            Request2 req = new Request2();
            req.setCommand(DoorbellApplication.isAmbaDevice(sn) ? "amba-list-files" : "list-files");
            req.setPayload(request.toString());
            CommandSocketClient.getInstance().enqueueCommand(req);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * A ping carries both the caller's tuid as "username" and the peer, with udid from apkUuid.
     */
    public static void ping(String tuid, String sn) {
        JSONObject request = new JSONObject();
        try {
            request.put("cmd", "ping");
            request.put("udid", DoorbellApplication.apkUuid);
            request.put("username", tuid);
            request.put("peer", sn);
            Request2 req = new Request2();
            req.setCommand("ping");
            req.setPayload(request.toString());

            CommandSocketClient.getInstance().enqueueCommand(req);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * camera
    **/
    public static void finishPreview(String sn) {
        // Sends "preview-finish" for the peer with udid from getUuid() and no other fields.
        JSONObject request = new JSONObject();
        try {
            request.put("cmd", "preview-finish");
            request.put("udid", DoorbellApplication.getUuid());
            request.put("peer", sn);

            Request2 req = new Request2();
            req.setCommand("preview-finish");
            req.setPayload(request.toString());
            CommandSocketClient.getInstance().enqueueCommand(req);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void requestPreview(String sn, long timestamp) {
        JSONObject request = new JSONObject();
        try {
            request.put("cmd", "preview-start");
            request.put("udid", DoorbellApplication.apkUuid);
            request.put("peer", sn);
            // "t" is added only for a positive timestamp. With 0 or a negative value the payload
            // has just cmd, udid and peer.
            if(timestamp > 0)
                request.put("t", timestamp);

            Request2 req = new Request2();
            req.setCommand("preview-start");
            req.setPayload(request.toString());
            CommandSocketClient.getInstance().enqueueCommand(req);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void saveIntProperty(String sn, String category, int value) {
        JSONObject request = new JSONObject();
        try {
            request.put("cmd", "save-property");
            request.put("udid", DoorbellApplication.getUuid());
            request.put("peer", sn);

            JSONObject json = new JSONObject();
            // A null category makes JSONObject.put throw JSONException, which is caught below, so
            // nothing is sent.
            json.put(category, value);
            request.put("properties", json);

            Request2 req = new Request2();
            req.setCommand("save-property");
            req.setPayload(request.toString());
            CommandSocketClient.getInstance().enqueueCommand(req);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Both pairs go into one "properties" object. If category1 equals category2, the second put
     * replaces the first, so only value2 is sent for that name.
     */
    public static void saveTwoIntProperties(String sn, String category1, int value1,
                                            String category2, int value2) {
        JSONObject request = new JSONObject();
        try {
            request.put("cmd", "save-property");
            request.put("udid", DoorbellApplication.getUuid());
            request.put("peer", sn);

            JSONObject json = new JSONObject();
            json.put(category1, value1);
            json.put(category2, value2);
            request.put("properties", json);

            Request2 req = new Request2();
            req.setCommand("save-property");
            req.setPayload(request.toString());
            CommandSocketClient.getInstance().enqueueCommand(req);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The caller's object becomes "properties" under the "save-property" cmd. setJsonProperties
     * does the same under "set-property".
     */
    public static void saveJsonProperties(String sn, JSONObject json) {
        JSONObject request = new JSONObject();
        try {
            request.put("cmd", "save-property");
            request.put("udid", DoorbellApplication.getUuid());
            request.put("peer", sn);
            request.put("properties", json);

            // The payload is a string made by toString() before queuing, so changes the caller
            // makes to json after this method returns do not alter the queued message.
            Request2 req = new Request2();
            req.setCommand("save-property");
            req.setPayload(request.toString());
            CommandSocketClient.getInstance().enqueueCommand(req);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the array shape: three {"category", "value"} entries for ssid, pwd and rcode, sent as
     * "set-property".
     */
    public static void setWifiCredentialsWithCode(String sn, String ssid, String pwd, String retcode) {
        JSONObject json = new JSONObject();
        try {
            json.put("cmd", "set-property");
            json.put("udid", DoorbellApplication.getUuid());
            json.put("peer", sn);
            JSONArray props_array = new JSONArray();
            JSONObject ssidProperty = new JSONObject();
            ssidProperty.put("category", "ssid");
            ssidProperty.put("value", ssid);
            JSONObject pwdProperty = new JSONObject();
            pwdProperty.put("category", "pwd");
            pwdProperty.put("value", pwd);
            JSONObject rcodeProperty = new JSONObject();
            rcodeProperty.put("category", "rcode");
            rcodeProperty.put("value", retcode);
            // Entries are added in the order ssid, pwd, rcode, and a JSONArray keeps insertion
            // order, so the array is sent in that order.
            props_array.put(ssidProperty);
            props_array.put(pwdProperty);
            props_array.put(rcodeProperty);
            json.put("properties", props_array);

            Request2 req = new Request2();
            req.setCommand("set-property");
            req.setPayload(json.toString());
            CommandSocketClient.getInstance().enqueueCommand(req);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends ring_volume as a one-entry {"category", "value"} array, not the name-to-value object
     * that setLedMode and setIntProperty use.
     */
    public static void setRingVolume(String sn, int value) {
        JSONObject json = new JSONObject();
        try {
            json.put("cmd", "set-property");
            json.put("udid", DoorbellApplication.getUuid());
            json.put("peer", sn);
            JSONArray arr = new JSONArray();
            JSONObject ring_volume = new JSONObject();
            ring_volume.put("category", "ring_volume");
            ring_volume.put("value", value);
            arr.put(ring_volume);
            json.put("properties", arr);

            Request2 req = new Request2();
            req.setCommand("set-property");
            req.setPayload(json.toString());
            CommandSocketClient.getInstance().enqueueCommand(req);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends led_mode under the plain "set-property" cmd, as a name-to-value object.
     */
    public static void setLedMode(String sn, int value) {
        JSONObject json = new JSONObject();
        try {
            json.put("cmd", "set-property");
            json.put("udid", DoorbellApplication.getUuid());
            json.put("peer", sn);

            JSONObject object = new JSONObject();
            object.put("led_mode", value);

            json.put("properties", object);
            Request2 req = new Request2();
            req.setCommand("set-property");
            req.setPayload(json.toString());
            CommandSocketClient.getInstance().enqueueCommand(req);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike the setters around it, this one uses cmd "led-set". The caller's field name becomes
     * the single key in "properties".
     */
    public static void setLed(String sn, String field, int value) {
        JSONObject json = new JSONObject();
        try {
            json.put("cmd", "led-set");
            json.put("udid", DoorbellApplication.getUuid());
            json.put("peer", sn);
            JSONObject object = new JSONObject();
            object.put(field, value);
            json.put("properties", object);
            Request2 req = new Request2();
            req.setCommand("led-set");
            req.setPayload(json.toString());
            CommandSocketClient.getInstance().enqueueCommand(req);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Accepts any value JSONObject.put takes, such as a string, number, boolean, JSONObject or
     * JSONArray, as the one named property.
     */
    public static void setObjectProperty(String sn, String property, Object value) {
        JSONObject json = new JSONObject();
        try {
            json.put("cmd", "set-property");
            json.put("udid", DoorbellApplication.getUuid());
            json.put("peer", sn);
            JSONObject object = new JSONObject();
            object.put(property, value);
            json.put("properties", object);
            Request2 req = new Request2();
            req.setCommand("set-property");
            req.setPayload(json.toString());
            CommandSocketClient.getInstance().enqueueCommand(req);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends one int property as {"property": value} under "set-property".
     */
    public static void setIntProperty(String sn, String property, int value) {
        JSONObject json = new JSONObject();
        try {
            json.put("cmd", "set-property");
            json.put("udid", DoorbellApplication.getUuid());
            json.put("peer", sn);
            JSONObject object = new JSONObject();
            object.put(property, value);
            json.put("properties", object);
            Request2 req = new Request2();
            req.setCommand("set-property");
            req.setPayload(json.toString());
            CommandSocketClient.getInstance().enqueueCommand(req);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * If property1 equals property2, value2 overwrites value1 and only one entry is sent.
     */
    public static void setTwoIntProperties(String sn, String property1, int value1,
                                         String property2, int value2) {
        JSONObject json = new JSONObject();
        try {
            json.put("cmd", "set-property");
            json.put("udid", DoorbellApplication.getUuid());
            json.put("peer", sn);
            JSONObject object = new JSONObject();
            object.put(property1, value1);
            object.put(property2, value2);
            json.put("properties", object);
            Request2 req = new Request2();
            req.setCommand("set-property");
            req.setPayload(json.toString());
            CommandSocketClient.getInstance().enqueueCommand(req);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The caller's object is sent as "properties" in full, so its keys and values decide what is
     * set.
     */
    public static void setJsonProperties(String sn,
                                            JSONObject object) {
        JSONObject json = new JSONObject();
        try {
            json.put("cmd", "set-property");
            json.put("udid", DoorbellApplication.getUuid());
            json.put("peer", sn);
            json.put("properties", object);
            Request2 req = new Request2();
            req.setCommand("set-property");
            req.setPayload(json.toString());
            CommandSocketClient.getInstance().enqueueCommand(req);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the same payload and command as setIntProperty, field for field.
     */
    public static void setIntPropertyValue(String sn, String property, int value) {
        JSONObject json = new JSONObject();
        try {
            json.put("cmd", "set-property");
            json.put("udid", DoorbellApplication.getUuid());
            json.put("peer", sn);
            JSONObject object = new JSONObject();
            object.put(property, value);
            json.put("properties", object);
            Request2 req = new Request2();
            req.setCommand("set-property");
            req.setPayload(json.toString());
            CommandSocketClient.getInstance().enqueueCommand(req);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends one array entry whose "category" is the caller's tag and whose "value" is a nested
     * object holding ssid and pwd. setWifiCredentialsWithCode instead sends them as separate
     * entries.
     */
    public static void setWifiCredentials(String sn, String tag, String ssid, String pwd) {
        JSONObject json = new JSONObject();
        try {
            json.put("cmd", "set-property");
            json.put("udid", DoorbellApplication.getUuid());
            json.put("peer", sn);
            JSONArray properties = new JSONArray();
            JSONObject property = new JSONObject();
            property.put("category", tag);
            JSONObject value = new JSONObject();
            value.put("ssid", ssid);
            value.put("pwd", pwd);
            property.put("value", value);
            properties.put(property);
            json.put("properties", properties);

            Request2 req = new Request2();
            req.setCommand("set-property");
            req.setPayload(json.toString());
            CommandSocketClient.getInstance().enqueueCommand(req);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends "sleep" with the push token and udid from apkUuid, and no peer.
     */
    public static void sendSleep(String token) {
        JSONObject json = new JSONObject();
        try {
            json.put("cmd", "sleep");
            json.put("udid", DoorbellApplication.apkUuid);
            json.put("pushToken", token);
            Request2 req = new Request2();
            req.setCommand("sleep");
            req.setPayload(json.toString());
            CommandSocketClient.getInstance().enqueueCommand(req);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
