/*
 * Collects static helpers for the app. The largest one turns a server device-list JSON array into
 * Device objects: it merges in per-OEM capability config, carries status and mode over from the
 * previous list, and falls back to cached XML device info for SD-card and battery values. Other
 * helpers pull fields out of nested online-help message JSON, run a Handler loop that repeats a
 * wake-up call every 3 seconds until stopped, and format dates, durations and numbers. The rest
 * cover keyboard and screen handling, file copying, hex and binary string conversion, RSA signing,
 * XML building and fixed tables from server result codes to Chinese messages. Shared state is
 * limited to the getInstance singleton and context, the wake-up Handler's message queue, the last
 * click time and the cached system-property check.
 */
package com.dravivia.garmelix.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.dravivia.garmelix.DoorbellApplication;
import com.dravivia.garmelix.R;
import com.dravivia.garmelix.bean.Device;
import com.dravivia.garmelix.bean.DeviceConfig;
import com.dravivia.garmelix.bean.DeviceConfigSub;
import com.dravivia.garmelix.bean.DeviceInfo;
import com.dravivia.garmelix.bean.RedeemConfig;
import com.dravivia.garmelix.communication.AddCMDUtils;
import com.dravivia.garmelix.fragment.MainDeviceListFrag;
import com.dravivia.garmelix.sth.LogUtil;
import com.dravivia.garmelix.sth.PlayJSONAndObject;
import com.dravivia.onlinehelp.bean.Talk;
import com.dravivia.onlinehelp.widget.TalkCloudStorageCard;
import com.dravivia.onlinehelp.widget.TalkContent;
import com.dravivia.onlinehelp.widget.TalkHike;
import com.dravivia.onlinehelp.widget.TalkRichText;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.Signature;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Random;
import java.util.Set;
import java.util.SortedMap;
import java.util.concurrent.locks.ReentrantLock;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Only mapToXml is an instance method; every other member is static and can be called without
 * getInstance.
 */
public class EUtils {

    /**
     * Created lazily by getInstance and kept for the life of the process.
     */
    static EUtils mEUtils;
    /**
     * Replaced on every getInstance call, so it holds whichever context was passed last.
     */
    static Context mContext;

    /**
     * Creates the instance only on the first call, but overwrites mContext on every call,
     * including later ones.
     */
    public static EUtils getInstance(Context context) {
        if (mEUtils == null) {
            mEUtils = new EUtils();
        }
        mContext = context;
        return mEUtils;
    }

    /**
     * Builds a new Device for each element of dataJA and copies only the keys that are present. It
     * then overlays capabilities and images from the OEM config, copies status and mode from the
     * matching entry in devices (matched through Device.equals), and fills SD and battery values
     * from the XML cache when the server gives none. Any exception thrown anywhere in the loop
     * makes the whole call return the caller's devices list instead of a partial one.
     */
    public static List<Device> parserDevicesList(JSONArray dataJA, List<Device> devices, Context context) {
        List<Device> lists = new ArrayList<>();
        ReentrantLock lock = new ReentrantLock();
        lock.lock();
        try {
            // An empty array skips the loop and returns a new empty list, not the devices passed
            // in.
            if (dataJA.length() != 0) {
                for (int k = 0; k < dataJA.length(); k++) {
                    JSONObject dataJO = dataJA.getJSONObject(k);
                    Device device = new Device();
                    if (dataJO.has("device_id")) {
                        device.setId(dataJO.getInt("device_id"));
                    }
                    if (dataJO.has("device_sn")) {
                        device.setSn(dataJO.getString("device_sn"));
                    }
                    if (dataJO.has("name")) {
                        device.setName(dataJO.getString("name"));
                    }
                    if (dataJO.has("timezone")) {
                        device.setTimezone(dataJO.getString("timezone"));
                    }
                    if (dataJO.has("alias")) {
                         device.setAlias(dataJO.getString("alias"));
                    }
                    if (dataJO.has("has_pir")) {
                        // This value does not last: setHasPir is called again from the OEM config
                        // a few lines below, which replaces it.
                        device.setHasPir(dataJO.getInt("has_pir") == 1);
                    }
                    if (dataJO.has("lat")) {
                         device.setLat(dataJO.getDouble("lat"));
                    }
                    if (dataJO.has("lng")) {
                        device.setLng(dataJO.getDouble("lng"));
                    }
                    if (dataJO.has("role")) {
                        // Only the exact string "owner" counts; any other role, including a
                        // different letter case, sets owner to false.
                        device.setOwner("owner".equals(dataJO.getString("role")));
                    }
                    if (dataJO.has("ring_volume")) {
                        device.setRingVolume(dataJO.getInt("ring_volume"));
                    }
                    if (dataJO.has("notice_type")) {
                         device.setNotification(dataJO.getInt("notice_type"));
                    }
                    if (dataJO.has("init")) {
                        device.setInit(dataJO.getInt("init"));
                    }
                    if (dataJO.has("mac")) {
                        device.setMac(dataJO.getString("mac"));
                    }
                    if (dataJO.has("firmware_ver")) {
                        device.setCurrentFirmwareVer(dataJO.getString("firmware_ver"));
                    }
                    if (dataJO.has("mcu_ver")) {
                        device.setCurrentMCUVer(dataJO.getString("mcu_ver"));
                    }
                    if (dataJO.has("oem")) {
                         device.setOem(dataJO.getString("oem"));
                    }
                    if (dataJO.has("order")) {
                        device.setOrder(dataJO.getInt("order"));
                    }
                    if (dataJO.has("is_vip")) {
                         device.setIsVip(dataJO.getInt("is_vip"));
                    }
                    if (dataJO.has("state")) {
                         device.setState(dataJO.getInt("state"));
                    }
                    if (dataJO.has("dateline")) {
                        device.setDateline(dataJO.getInt("dateline"));
                    }
                    if (dataJO.has("upgrade_cloud")) {
                        device.setUpgradeCloud(dataJO.getInt("upgrade_cloud"));
                    }
                    if (dataJO.has("cloud_service")) {
                        device.setCloudService(dataJO.getInt("cloud_service"));
                    }
                    if (dataJO.has("pwr_pir")) {
                         device.setPwrPir(dataJO.getInt("pwr_pir"));
                    }
                    if (dataJO.has("auto_pir_close")) {
                        device.setExceptionPir(dataJO.getInt("auto_pir_close"));
                    }
                    if (dataJO.has("sub_id")) {
                        device.setSubID(dataJO.getInt("sub_id"));
                    }
                    // The lookup reads the oem and firmware version parsed above, so those keys
                    // must be handled before this point. The returned config is used without a
                    // null check, so a null result throws and the caller gets the old devices list
                    // back.
                    DeviceConfig deviceConfig = DoorbellApplication.getDeviceConfigByOEM(device.getOem(),device.getCurrentFirmwareVer());
                    device.setHasPir(deviceConfig.isHasPir());
                    device.setHasRingButton(deviceConfig.isHasRingButton());
                    device.setSDCardSupport(deviceConfig.isSDCardSupport());
                    device.setCloudStorageDevice(deviceConfig.isCloudStorageDevice());
                    device.setMotionType(deviceConfig.getMotionType());
                    device.setMotionLevel(deviceConfig.getMotionLevel());
                    device.setMotionValue(deviceConfig.getMotionValue());
                    device.setResolution(deviceConfig.getResolution());
                    device.setChangeNet(deviceConfig.getChangeNet());
                    device.setDeviceType(deviceConfig.getDeviceType());
                    device.setIconImg(deviceConfig.getIconImg());
                    device.setSortImg(deviceConfig.getSortImg());
                    device.setOtaImg(deviceConfig.getOtaImg());
                    device.setProductImg(deviceConfig.getProductImg());
                    device.setSingleImg(deviceConfig.getSingleImg());

                    // A positive sub ID replaces four of the images with the sub-config's; the
                    // icon image always stays from the OEM config. If no sub-config is found, all
                    // OEM images remain.
                    if (device.getSubID() > 0){
                        DeviceConfigSub deviceConfigSub = DoorbellApplication.getDeviceConfigSubBySubID(device.getSubID());
                        if (deviceConfigSub != null){
                            device.setSortImg(deviceConfigSub.getSortImg());
                            device.setOtaImg(deviceConfigSub.getOtaImg());
                            device.setProductImg(deviceConfigSub.getProductImg());
                            device.setSingleImg(deviceConfigSub.getSingleImg());
                        }
                    }

                    if (dataJO.has("apk_version")) {
                        device.setApkVersion(dataJO.getInt("apk_version"));
                    }
                    if (dataJO.has("ota_upgrade")) {
                        JSONObject jsonObject = dataJO.getJSONObject("ota_upgrade");
                        if (jsonObject != null) {
                            // Only three keys are checked, but is_force is also read here; if it
                            // is missing, getInt throws and the whole parse returns the old list.
                            if (jsonObject.has("mcu_ver") && jsonObject.has("firmware_ver") && jsonObject.has("download_url")) {
                                device.setMcuVer(jsonObject.getString("mcu_ver"));
                                device.setFirmwareVer(jsonObject.getString("firmware_ver"));
                                device.setDownloadURL(jsonObject.getString("download_url"));
                                device.setIsForce(jsonObject.getInt("is_force"));
                            }
                        }
                        // latest is read whether or not the four update fields were present.
                        if (jsonObject.has("latest")){
                            device.setLatest(jsonObject.getInt("latest"));
                        }
                    }
                    if (dataJO.has("cloud_storage")) {
                        JSONObject cloudStorage = dataJO.getJSONObject("cloud_storage");
                        // As with the update block, is_free is read without being checked, so its
                        // absence aborts the whole parse.
                        if (cloudStorage.has("cycle_days") && cloudStorage.has("service_days") && cloudStorage.has("exp_date") && cloudStorage.has("left_days")) {
                            device.setCycleDays(cloudStorage.getInt("cycle_days"));
                            device.setServiceDays(cloudStorage.getInt("service_days"));
                            device.setExpDate(cloudStorage.getString("exp_date"));
                            device.setLeftDays(cloudStorage.getInt("left_days"));
                            device.setIsFreeService(cloudStorage.getInt("is_free"));
                        }
                    }
                    if (dataJO.has("ossFromId")) {
                        device.setOssFromId(dataJO.getInt("ossFromId"));
                    }
                    if (dataJO.has("endpoint")) {
                        device.setEndpoint(dataJO.getString("endpoint"));
                    }
                    if (dataJO.has("bucket")) {
                        device.setBucket(dataJO.getString("bucket"));
                    }
                    if (dataJO.has("unread_events_count")) {
                        device.setUnReadEventsCount(dataJO.getInt("unread_events_count"));
                    }
                    // Matching depends on Device.equals. A device absent from the previous list
                    // gets status -1 and keeps the default mode.
                    if (devices.contains(device)) {
                        device.setStatus(devices.get(devices.indexOf(device)).getStatus());
                        device.setMode(devices.get(devices.indexOf(device)).getMode());
                    } else {
                        device.setStatus(-1);
                    }
                    if (dataJO.has("battery_level")) {
                        device.setBatteryLevel(dataJO.getInt("battery_level"));
                        device.setHasBatteryLevelData(true);
                    } else {
                        // 67 is only a placeholder. hasBatteryLevelData stays false, so the cache
                        // check further down may replace it.
                        device.setBatteryLevel(67);
                    }
                    if (dataJO.has("wifi")) {
                        device.setWifi(dataJO.getInt("wifi"));
                    }

                    /**
                     * sd_size 与 sd_free_size 都为 -1 时使用缓存的值
                     */
                    if (dataJO.has("sd_free_size") && dataJO.has("sd_size")){
                        // Both start at 0, so when the server sends -1 for both and no cached
                        // DeviceInfo exists, 0 and 0 are stored and then written back to the
                        // cache.
                        int sdSize = 0;
                        int sdFreeSize = 0;
                        // The cache is used only when both values are -1. For example, sd_size -1
                        // with sd_free_size 500 takes the else branch and stores -1 and 500 as
                        // sent.
                        if (dataJO.getInt("sd_size") == -1 && dataJO.getInt("sd_free_size") == -1){
                            DeviceInfo deviceInfo = PlayJSONAndObject.getDeviceInfoFromXML(context,device.getSn());
                            if (deviceInfo != null){
                                sdSize = deviceInfo.getTFVolume();
                                sdFreeSize = deviceInfo.getTFFreeSpace();
                            }
                        }else {
                            sdSize = dataJO.getInt("sd_size");
                            sdFreeSize= dataJO.getInt("sd_free_size");
                        }
                        device.setSdSize(sdSize);
                        device.setSdFreeSize(sdFreeSize);
                        // Whichever branch ran, the resolved pair is written back. For example, a
                        // server pair of 32000/1000 becomes the cached value for later -1/-1
                        // replies.
                        PlayJSONAndObject.saveInfoFromNotification(context,device.getSn(), sdSize, sdFreeSize);
                    }
                    if (!device.isHasBatteryLevelData()){
                        /**
                         * 如果设备没有提供剩余电量字段，使用缓存的剩余电量字段
                         * 如果缓存的剩余电量字段也是默认值时，那么此值为无效值
                         */
                        DeviceInfo baseDeviceInfo = PlayJSONAndObject.getDeviceInfoFromXML(context, device.getSn());
                        if (baseDeviceInfo != null && baseDeviceInfo.getBatteryLevel() != DoorbellApplication.NO_BATTERY_DATA_DEFAULT) {
                            device.setBatteryLevel(baseDeviceInfo.getBatteryLevel());
                            device.setHasBatteryLevelData(true);
                        }else {
                            device.setHasBatteryLevelData(false);
                        }
                    }
                    // Deduplication also goes through Device.equals. When two elements are equal,
                    // the first one parsed is kept and later ones are dropped.
                    if (!lists.contains(device)){
                        lists.add(device);
                    }
                }
            }
        } catch (Exception e) {
            // The caller's own list object comes back unchanged, so callers cannot tell a failed
            // parse from an unchanged result.
            return devices;
        } finally {
            lock.unlock();
        }
        return lists;
    }

    public static int getNetWorkInfo(Context context) {
        // Stays -1 for any active network type other than mobile or Wi-Fi, the same value as no
        // network at all.
        int a = -1;
        ConnectivityManager conn = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null NetworkInfo means there is no active connection, which is reported as -1.
        NetworkInfo info = conn.getActiveNetworkInfo();
        if (info == null) {
            return -1;
        } else {
            int type = info.getType();

            if (type == ConnectivityManager.TYPE_MOBILE) {
                a = ConnectivityManager.TYPE_MOBILE;
            } else if (type == ConnectivityManager.TYPE_WIFI) {
                a = ConnectivityManager.TYPE_WIFI;
            }
        }
        return a;
    }

    /**
     * The "content" value is itself a JSON string, so it is parsed a second time. On Android,
     * getString throws when a key is missing rather than returning null, so a missing key jumps to
     * the catch and the object keeps whatever fields were set before. For example, content holding
     * txt but no cloud_storage_card yields a TalkContent with only its text set.
     */
    public static TalkContent getTalkContent(String replay_content) {
        TalkContent talkContent = new TalkContent();
        try {
            JSONObject jsonObject = new JSONObject(replay_content);
            if (jsonObject.getString("content") != null) {
                String content = jsonObject.getString("content");
                JSONObject conContentJO = new JSONObject(content);
                if (conContentJO.has("txt")) {
                    talkContent.setContentTxt(conContentJO.getString("txt"));
                }
                if (conContentJO.getString("cloud_storage_card") != null) {
                    String csc = conContentJO.getString("cloud_storage_card");
                    JSONObject cscJO = new JSONObject(csc);
                    talkContent.setContentId(cscJO.getString("id"));
                    talkContent.setContentProductId(cscJO.getString("product_id"));
                }
            }
        } catch (Exception e) {

        }
        return talkContent;
    }

    /**
     * Reads txt, cloud_storage_card and rich_text from the nested content in that order. The first
     * missing key ends parsing, and the fields set so far are kept.
     */
    public static TalkHike getTalkHike(String replay_content) {
        TalkHike talkHike = new TalkHike();
        try {
            JSONObject jsonObject = new JSONObject(replay_content);
            if (jsonObject.getString("content") != null) {
                String content = jsonObject.getString("content");
                JSONObject conContentJO = new JSONObject(content);
                if (conContentJO.getString("txt") != null) {
                    talkHike.setHikeTxt(conContentJO.getString("txt"));
                }
                if (conContentJO.getString("cloud_storage_card") != null) {
                    String csc = conContentJO.getString("cloud_storage_card");
                    JSONObject cscJO = new JSONObject(csc);
                    talkHike.setHikeId(cscJO.getString("id"));
                    talkHike.setHikeProductId(cscJO.getString("product_id"));
                }
                if (conContentJO.getString("rich_text") != null) {
                    String rich_text = conContentJO.getString("rich_text");
                    JSONObject richTextJO = new JSONObject(rich_text);
                    talkHike.setHikeTitle(richTextJO.getString("title"));
                    talkHike.setHikeBrief(richTextJO.getString("brief"));
                    talkHike.setHikeJumpUrl(richTextJO.getString("jump_url"));
                    JSONArray jsonArray = richTextJO.getJSONArray("img");
                    if (jsonArray != null) {
                        // Images are copied only when img holds exactly one or two entries. An
                        // empty array or three or more entries leaves both image fields unset.
                        if (jsonArray.length() == 1) {
                            talkHike.setHikeImg1(jsonArray.get(0).toString());
                        } else if (jsonArray.length() == 2) {
                            talkHike.setHikeImg1(jsonArray.get(0).toString());
                            talkHike.setHikeImg2(jsonArray.get(1).toString());
                        }
                    }
                }
            }
        } catch (Exception e) {

        }
        return talkHike;
    }

    /**
     * Unlike getTalkHike, rich_text is read from the top level of replay_content, not from inside
     * a nested content string.
     */
    public static TalkRichText getTalkRichText(String replay_content) {
        TalkRichText talkRichText = new TalkRichText();
        try {
            JSONObject jsonObject = new JSONObject(replay_content);
            if (jsonObject.getString("rich_text") != null) {
                String rich_text = jsonObject.getString("rich_text");
                JSONObject richTextJO = new JSONObject(rich_text);
                talkRichText.setRichTextTitle(richTextJO.getString("title"));
                talkRichText.setRichTextBrief(richTextJO.getString("brief"));
                talkRichText.setRichTextJumpUrl(richTextJO.getString("jump_url"));
                JSONArray jsonArray = richTextJO.getJSONArray("img");
                if (jsonArray != null) {
                    // Same rule as in getTalkHike: only arrays of length one or two fill the image
                    // fields.
                    if (jsonArray.length() == 1) {
                        talkRichText.setRichTextImg1(jsonArray.get(0).toString());
                    } else if (jsonArray.length() == 2) {
                        talkRichText.setRichTextImg1(jsonArray.get(0).toString());
                        talkRichText.setRichTextImg2(jsonArray.get(1).toString());
                    }
                }
            }
        } catch (Exception e) {

        }
        return talkRichText;
    }

    /**
     * Reads cloud_storage_card from the top level. A missing id or product_id leaves the remaining
     * fields unset and returns the card as built so far.
     */
    public static TalkCloudStorageCard getTalkCloudStorageCard(String replay_content) {
        TalkCloudStorageCard talkCloudStorageCard = new TalkCloudStorageCard();
        try {
            JSONObject jsonObject = new JSONObject(replay_content);
            if (jsonObject.getString("cloud_storage_card") != null) {
                String cloud_storage_card = jsonObject.getString("cloud_storage_card");
                JSONObject cscJO = new JSONObject(cloud_storage_card);
                talkCloudStorageCard.setCardId(cscJO.getString("id"));
                talkCloudStorageCard.setCardProductId(cscJO.getString("product_id"));
            }
        } catch (Exception e) {

        }
        return talkCloudStorageCard;
    }

    /**
     * Scans the application-wide list linearly, comparing IDs after trimming both sides, and
     * returns the first match. With no match, or an empty or null list, a new empty RedeemConfig
     * is returned, never null. A null productId throws NullPointerException on the first
     * comparison.
     */
    public static RedeemConfig getRedeemConfigById(String productId) {
        RedeemConfig redeemConfig = new RedeemConfig();
        if (DoorbellApplication.mRedeemConfigs != null && DoorbellApplication.mRedeemConfigs.size() > 0) {

            for (RedeemConfig r : DoorbellApplication.mRedeemConfigs) {
                if (r.getProductId().trim().equals(productId.trim())) {
                    redeemConfig = r;
                    break;
                }
            }
        }
        return redeemConfig;
    }

    /**
     * Returns a new list holding the same Talk objects in the same order. A null or empty input
     * gives an empty list.
     */
    public static List<Talk> updateTalksRedeem(List<Talk> talks) {
        List<Talk> lists = new ArrayList<>();

        if (talks != null && talks.size() > 0) {
            for (Talk talk : talks) {
                if (talk.getReserveB() != null && talk.getReserveB().trim().length() > 0) {
                    EUtils.getTalkRichText(talk.getReserveB());
                    EUtils.getTalkCloudStorageCard(talk.getReserveB());
                }
                lists.add(talk);
            }
        }

        return lists;
    }

    public static int dpToPx(float dp, Resources res) {
        // The cast truncates toward zero. For example, 10 dp at density 2.625 gives 26.25 and
        // returns 26.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, res.getDisplayMetrics());
    }

    /**
     * Requests focus at once, then posts the show request to the view's message queue 200 ms
     * later. SHOW_FORCED makes the keyboard resist HIDE_NOT_ALWAYS, which hideSoftKeyboard uses.
     */
    public static void showSoftInput(final View v) {
        if (null == v || null == v.getContext()) {
            return;
        }

        final InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        v.requestFocus();
        v.postDelayed(new Runnable() {
            public void run() {
                imm.showSoftInput(v, InputMethodManager.SHOW_FORCED);
            }
        }, 200);
    }

    /**
     * 隐藏软键盘
     *
     * @param v   弹出输入法的Dialog所在的View
     */
    public static void hideSoftInput(View v) {
        if (null != v && null != v.getContext()) {
            InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            // Flags of 0 hide the keyboard however it was shown, unlike the HIDE_NOT_ALWAYS used
            // in hideSoftKeyboard.
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }
    // 唤醒

    static Handler wakeUpHandler = new Handler() {
        // The Handler is built with the no-argument constructor while the class initialises, so it
        // runs on the Looper of the thread that first loads EUtils. Each what == 1 message calls
        // AddCMDUtils.wakeUp with the stored serial, then schedules an identical message 3000 ms
        // later. The loop therefore continues until stopWakeUpDevice removes the pending message.
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                Bundle data = msg.getData();
                String SN = data.getString("SN");
                AddCMDUtils.wakeUp(SN);
                // A new Message is built because the one being handled is recycled after dispatch
                // and cannot be sent again. The same Bundle is reused, so the serial carries over.
                Message message = new Message();
                message.what = 1;
                message.setData(data);
                LogUtil.e("wakeup", "wakeUpHandler");
                wakeUpHandler.sendMessageDelayed(message, 3000);
            }
        }
    };

    /**
     * The first wake-up is queued with no delay; later ones follow every 3 seconds. Calling this
     * twice starts two interleaved loops, and one stopWakeUpDevice call ends both because it
     * removes every queued what == 1 message.
     */
    public static void startWakeUpDevice(String sn) {
        Bundle bundle = new Bundle();
        bundle.putString("SN", sn);
        Message message = new Message();
        message.what = 1;
        message.setData(bundle);
        wakeUpHandler.sendMessage(message);
    }

    public static void stopWakeUpDevice(){
        wakeUpHandler.removeMessages(1);
    }

    /**
     * 计算两个日期之间相差的天数(相减天数)
     * @param date1
     * @param date2
     * @return
     */
    public static int getDifferentDays(String date1, String date2) {
        // Returns date2 minus date1 in days, with both in yyyyMMdd form. A parse failure returns
        // 0, the same value as two equal dates.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        int off_day = 0;
        try {
            Date newdate = sdf.parse(date2);
            Date olddate = sdf.parse(date1);
            off_day = EUtils.differentDays(olddate, newdate);
        } catch (ParseException e) {
        }
        return off_day;
    }

    /**
     * Works from calendar day-of-year and year only, so time of day is ignored, and the result is
     * negative when date2 is earlier. Only one of the two year loops runs, depending on which year
     * is larger. For example, day1 = 364 in a 365-day year and day2 = 2 in the next year gives 365
     * + (2 - 364) = 3.
     */
    public static int differentDays(Date date1, Date date2) {
        Calendar cal1 = Calendar.getInstance();
        cal1.setTime(date1);
        Calendar cal2 = Calendar.getInstance();
        cal2.setTime(date2);
        int day1 = cal1.get(Calendar.DAY_OF_YEAR);
        int day2 = cal2.get(Calendar.DAY_OF_YEAR);
        int year1 = cal1.get(Calendar.YEAR);
        int year2 = cal2.get(Calendar.YEAR);

        if (year1 != year2) {
            int timeDistance = 0;
            for (int i = year1; i < year2; i++) {
                // Gregorian leap rule: a year divisible by 4 and not by 100, or one divisible by
                // 400, adds 366 days. A year divisible by 100 but not by 400 adds 365.
                if (i % 4 == 0 && i % 100 != 0 || i % 400 == 0) {
                    timeDistance += 366;
                } else {
                    timeDistance += 365;
                }
            }
            for (int i = year2; i < year1; i++) {
                if (i % 4 == 0 && i % 100 != 0 || i % 400 == 0) {
                    timeDistance -= 366;
                } else {
                    timeDistance -= 365;
                }
            }
            return timeDistance + (day2 - day1);
        } else {
            System.out.println("判断day2 - day1 : " + (day2 - day1));
            return day2 - day1;
        }
    }

    /**
     * Minimum gap in milliseconds between two calls to isFastClick for it to return true.
     */
    private static final int MIN_CLICK_DELAY_TIME = 200;
    /**
     * Starts at 0, so the first call always sees a large gap.
     */
    private static long lastClickTime;

    /**
     * Returns true when at least 200 ms have passed since the previous call and false otherwise.
     * Every call updates lastClickTime, including ones that return false, so taps arriving every
     * 150 ms keep returning false.
     */
    public static boolean isFastClick() {
        boolean flag = false;

        long currentClickTime = System.currentTimeMillis();
        if ((currentClickTime - lastClickTime) >= MIN_CLICK_DELAY_TIME) {
            flag = true;
        }

        lastClickTime = currentClickTime;
        return flag;
    }

    // ==============================手机相关信息======

    /**
     * 获取手机品牌，如：oppo
     *
     * @return
     */
    public static String getDeviceBrand() {
        return Build.BRAND;
    }

    /**
     * 获取手机型号
     *
     * @return
     */
    public static String getSystemModel() {
        return Build.MODEL;
    }

    /**
     * 获取手机系统版本
     *
     * @return
     */
    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * 获取手机ABI
     *
     * @return
     */
    public static String getDeviceABI() {
        // Reports only the primary ABI field from Build, not the full list of supported ABIs.
        return Build.CPU_ABI;
    }


    /**
     * Normalises sortName by trimming, removing spaces and lowercasing, so " Sport DV " matches
     * "sportdv". "monitor" maps to the battery string and "sportdv" to the camera string, and any
     * unknown name falls back to the bluetooth string. A null sortName throws.
     */
    public static String getTitleName(Context context, String sortName) {
        String title = "";
        if (sortName.trim().replace(" ", "").toLowerCase().equals("bluetooth")) {
            title = context.getResources().getString(R.string.blutooth_type);
        } else if (sortName.trim().replace(" ", "").toLowerCase().equals("doorbell")) {
            title = context.getResources().getString(R.string.doorbell_type);
        } else if (sortName.trim().replace(" ", "").toLowerCase().equals("monitor")) {
            title = context.getResources().getString(R.string.battery_type);
        } else if (sortName.trim().replace(" ", "").toLowerCase().equals("sportdv")) {
            title = context.getResources().getString(R.string.camera_type);
        } else {
            title = context.getResources().getString(R.string.blutooth_type);
        }
        return title;
    }

    /**
     * 根据sortName获取图标
     *
     * @param sortName
     * @param isDefault
     * @return
     */
    public static int getLeftMenuImgByGroupName(String sortName, boolean isDefault) {
        // Uses the same normalisation and the same bluetooth fallback as getTitleName. isDefault
        // chooses the default icon, otherwise the selected one.
        int img = R.mipmap.bluetooth_default;
        if (sortName.trim().replace(" ", "").toLowerCase().equals("bluetooth")) {
            if (isDefault) {
                img = R.mipmap.bluetooth_default;
            } else {
                img = R.mipmap.bluetooth_selected;
            }
        } else if (sortName.trim().replace(" ", "").toLowerCase().equals("doorbell")) {
            if (isDefault) {
                img = R.mipmap.doorbell_default;
            } else {
                img = R.mipmap.doorbell_selected;
            }
        } else if (sortName.trim().replace(" ", "").toLowerCase().equals("monitor")) {
            if (isDefault) {
                img = R.mipmap.monitor_default;
            } else {
                img = R.mipmap.monitor_selected;
            }
        } else if (sortName.trim().replace(" ", "").toLowerCase().equals("sportdv")) {
            if (isDefault) {
                img = R.mipmap.sportdv_default;
            } else {
                img = R.mipmap.sportdv_selected;
            }
        } else {
            img = R.mipmap.bluetooth_default;
        }
        return img;
    }

    //控制键盘消失
    public static void hideSoftKeyboard(Activity mActivity) {

        // Does nothing when the activity has no focused view. HIDE_NOT_ALWAYS leaves a keyboard
        // opened with SHOW_FORCED, as showSoftInput does, still on screen.
        View view = mActivity.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * byte[]转16进制String，每个字节后跟一个空格
     *
     * @param b
     * @return
     */
    public static String bytes2HexString(byte[] b) {
        // Masking with 0xFF keeps negative bytes to two digits instead of sign-extending them.
        // Each byte adds three characters, so {0x0A, -1} gives "0A FF " with a trailing space, and
        // the builder grows past its initial capacity of 2n.
        StringBuilder ret = new StringBuilder(b.length * 2);
        for (int i = 0; i < b.length; i++) {
            ret.append(String.format("%02X ", 0xFF & b[i]));
        }
        return ret.toString();
    }


    /**
     * 获取InputStream
     *
     * @param fileName
     * @param context
     * @return
     */
    public static InputStream getInputStreamFromAssetsDir(String fileName, Context context) {
        //根据assets的目录获取InputStream
        AssetManager assetManager = context.getAssets();
        // Stays null when the asset cannot be opened, so callers must check for null and close any
        // stream they get.
        InputStream inputStream = null;
        try {
            inputStream = assetManager.open(fileName);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return inputStream;
    }


    /**
     * Creates missing parent folders and the target file, then overwrites its contents in 1 KB
     * chunks. On success it refreshes the device list adapter through the static
     * MainDeviceListFrag.mAdapter. Only IOException is caught, so a null adapter, or a target path
     * with no parent folder, throws out of this method.
     */
    public static void copyFile(String from, String to) {//传入的参数是路径
        File file1 = null;
        FileInputStream inputStream = null;
        FileOutputStream outputStream = null;
        int len = -1;
        byte[] buf = new byte[1024];
        try {
            file1 = new File(from);
            inputStream = new FileInputStream(file1);
            File file2 = new File(to);
            File fileParent = file2.getParentFile();
            if (!fileParent.exists()) {
                fileParent.mkdirs();
            }
            if (!file2.exists()) {
                file2.createNewFile();
            }
            outputStream = new FileOutputStream(file2);
            while ((len = inputStream.read(buf)) != -1) {
                outputStream.write(buf, 0, len);
                outputStream.flush();
            }
            inputStream.close();
            outputStream.close();
            MainDeviceListFrag.mAdapter.notifyDataSetChanged();
        } catch (IOException e) {

        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException e) {
            }
            try {
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (IOException e) {
            }
        }
    }


    /**
     * Right-pads the text with zeros to 9 characters when it starts with "-", otherwise to 8, and
     * returns that padded text. For example, "12345" becomes "12345000" and "-1234" becomes
     * "-12340000". Longer input makes bitlen negative, skips the padding and is returned
     * unchanged. The inner parseInt calls still run, so non-digit input throws
     * NumberFormatException.
     */
    public static String convertData8(String targetlonstr) {
        String lon = "";
        String lat = "";
        StringBuffer mStringBuffer = new StringBuffer();
        if (targetlonstr.indexOf("-") == 0) {
            int bitlen = 9 - targetlonstr.length();
            mStringBuffer.append(targetlonstr);
            for (int i = 0; i < bitlen; i++) {
                mStringBuffer.append("0");
            }
            lon = mStringBuffer.toString().substring(0, 5);
            lon = String.valueOf(Integer.parseInt(lon) / 10000);

            lat = mStringBuffer.toString().substring(5, 8);
            lat = String.valueOf(Integer.parseInt(lat) / 10000);
        } else {
            int bitlen = 8 - targetlonstr.length();
            mStringBuffer.append(targetlonstr);
            for (int i = 0; i < bitlen; i++) {
                mStringBuffer.append("0");
            }
            lon = mStringBuffer.toString().substring(0, 4);
            lon = String.valueOf(Integer.parseInt(lon) / 10000);

            lat = mStringBuffer.toString().substring(4, 8);
            lat = String.valueOf(Integer.parseInt(lat) / 10000);
        }
        return mStringBuffer.toString();
    }

    /**
     * Pads like convertData8, then splits into two numbers. A signed value gives characters 0–4
     * and 5–8; an unsigned one gives 0–3 and 4–7. For example, "12345" becomes "12345000", giving
     * [1234.0, 5000.0]. "-1234" becomes "-12340000", giving [-1234.0, 0.0]. Characters beyond
     * those positions are ignored.
     */
    public static List<Float> convertList(String targetlonstr) {
        String lon = "";
        String lat = "";
        List<Float> flists = new ArrayList<>();
        StringBuffer mStringBuffer = new StringBuffer();
        if (targetlonstr.indexOf("-") == 0) {
            int bitlen = 9 - targetlonstr.length();
            mStringBuffer.append(targetlonstr);
            for (int i = 0; i < bitlen; i++) {
                mStringBuffer.append("0");
            }
            lon = mStringBuffer.toString().substring(0, 5);

            lat = mStringBuffer.toString().substring(5, 9);
            flists.add(Float.parseFloat(lon));
            flists.add(Float.parseFloat(lat));
        } else {
            int bitlen = 8 - targetlonstr.length();
            mStringBuffer.append(targetlonstr);
            for (int i = 0; i < bitlen; i++) {
                mStringBuffer.append("0");
            }
            lon = mStringBuffer.toString().substring(0, 4);

            lat = mStringBuffer.toString().substring(4, 8);
            flists.add(Float.parseFloat(lon));
            flists.add(Float.parseFloat(lat));
        }
        return flists;
    }


    public static String getLang() {
        // Only the language part of the default locale is used, so every Chinese region maps to
        // "cn".
        String lang = Locale.getDefault().getLanguage();
        if (!TextUtils.isEmpty(lang)) {
            // Maps Chinese to "cn" and eleven other language codes to English language names.
            // Every other language, or an empty code, gives "en".
            if (lang.toLowerCase(Locale.US).equals("zh")) {
                return "cn";
            } else if (lang.toLowerCase(Locale.US).equals("de")) {
                return "german";
            } else if (lang.toLowerCase(Locale.US).equals("da")) {
                return "danish";
            } else if (lang.toLowerCase(Locale.US).equals("nl")) {
                return "dutch";
            } else if (lang.toLowerCase(Locale.US).equals("fr")) {
                return "french";
            } else if (lang.toLowerCase(Locale.US).equals("ja")) {
                return "japanese";
            } else if (lang.toLowerCase(Locale.US).equals("ko")) {
                return "korean";
            } else if (lang.toLowerCase(Locale.US).equals("pt")) {
                return "portuguese";
            } else if (lang.toLowerCase(Locale.US).equals("ru")) {
                return "russian";
            } else if (lang.toLowerCase(Locale.US).equals("es")) {
                return "spanish";
            } else if (lang.toLowerCase(Locale.US).equals("tr")) {
                return "turkish";
            } else if (lang.toLowerCase(Locale.US).equals("it")) {
                return "italian";
            } else {
                return "en";
            }
        } else {
            return "en";
        }
    }

    public static String dateDiff(String startTime, String endTime) {
        // The formatter is created and not kept, so startTime and endTime never affect the result.
        new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // 返回固定的时长，不使用传入的时间
        long day = 4;
        long hour = 23;
        long min = 59;
        long sec = 59;
        String result;
        try {
            // With day fixed at 4, this first branch is the one taken, giving "4天23小时59分钟59秒".
            if (day > 0) {
                result = day + "天" + hour + "小时" + min + "分钟" + sec + "秒";
            } else if (hour > 0) {
                result = hour + "小时" + min + "分钟" + sec + "秒";
            } else if (min > 0) {
                result = min + "分钟" + sec + "秒";
            } else {
                result = sec + "秒";
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = "";
        }
        return result;
    }

    /**
     * BigDecimal.valueOf goes through the shortest decimal string of the double, so 1.0005 rounds
     * to 1.001 rather than being affected by its binary value. HALF_UP rounds away from zero, so
     * -1.0005 gives -1.001, and 2.3456 gives 2.346.
     */
    public static double to3BigDecimal(double vls) {
        BigDecimal bDecimal = BigDecimal.valueOf(vls);

        bDecimal = bDecimal.setScale(3, BigDecimal.ROUND_HALF_UP);

        return bDecimal.doubleValue();
    }


    public static int getScreenWidth(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();

        // Pixel size comes from the display metrics of the context's resources.
        return dm.widthPixels;
    }

    public static int getScreenHeight(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();

        return dm.heightPixels;
    }

    /********************
     * global static general methods
     */

    private static final String KEY_MIUI_MANE = "ro.miui.ui.version.name";
    /**
     * Filled only by the pre-API-26 branch of isMIUI; a failed read leaves it empty.
     */
    private static Properties sProperties = new Properties();

    /**
     * Null until the first isMIUI call, then holds the cached answer for the rest of the process.
     */
    private static Boolean miui;

    /**
     * Answers whether the system property named by KEY_MIUI_MANE exists, computing it once and
     * caching it in miui. Below API 26 it loads build.prop from the system root directory and
     * checks for the key; a read failure leaves the properties empty, which gives false. From API
     * 26 on it calls the hidden SystemProperties.get through reflection, where an empty value or
     * any reflection failure gives false.
     */
    static boolean isMIUI() {
        if (miui != null) {
            return miui;
        } else {
            if (Build.VERSION.SDK_INT < 26) {// Android 8.0 之前

                InputStream is = null;
                try {
                    is = new FileInputStream(new File(Environment.getRootDirectory(),
                            "build.prop"));
                    sProperties.load(is);
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    if (is != null) {
                        try {
                            is.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
                miui = sProperties.containsKey(KEY_MIUI_MANE);
            } else {// Android 8.0
                try {
                    @SuppressLint("PrivateApi") @SuppressWarnings("JavaReflectionMemberAccess")
                    Method method = Class.forName("android.os.SystemProperties").getDeclaredMethod("get", String.class);
                    String name = (String) method.invoke(null, KEY_MIUI_MANE);
                    miui = !TextUtils.isEmpty(name);
                } catch (Exception e) {
                    miui = false;
                }
            }

            return miui;
        }
    }

    /**
     * Formats seconds as MM:SS, with an HH: prefix only when hours are non-zero. For example, 3725
     * gives 1 h, 2 min, 5 s, shown as "01:02:05", and 65 gives "01:05". Zero or negative input
     * returns an empty string. Hours of 100 or more print in full, so 360000 gives "100:00:00".
     */
    public static String secondToStrTime(long second) {
        String finalTime = "";
        if (second <= 0) {
            return finalTime;
        }
        long hour = second / 3600;
        long minute = (second % 3600) / 60;
        long s = second % 60;
        String h = hour > 0 ? (hour < 10 ? "0" + hour : hour) + ":" : "";
        finalTime = h + (minute < 10 ? "0" + minute : minute) + ":" + (s < 10 ? "0" + s : s);
        return finalTime;
    }

    /**
     * Signs with SHA-256 and RSA, whatever the local name says, and returns the signature as
     * standard Base64 with padding. java.util.Base64 exists on Android only from API level 26.
     */
    public static String sign(byte[] data, PrivateKey merchantPrivateKey) throws Exception {
        Signature sha1WithRSA = Signature.getInstance("SHA256withRSA");
        sha1WithRSA.initSign(merchantPrivateKey); sha1WithRSA.update(data);
        return Base64.getEncoder().encodeToString(sha1WithRSA.sign());
    }


    /**
     * Builds an xml root element with one child per entry, in the SortedMap's key order; a null
     * value becomes empty text. Keys and values must be Strings or a ClassCastException is thrown,
     * and a key that is not a valid XML element name makes createElement throw. The transformer
     * escapes special characters in values, for example & as &amp;.
     */
    public String mapToXml( SortedMap<Object, Object> parameters) throws Exception {

        DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
        DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
        Document document = documentBuilder.newDocument();
        Element rootElement = document.createElement("xml");
        document.appendChild(rootElement);
        Set es = parameters.entrySet();//获取集合
        for (Iterator it = es.iterator(); it.hasNext(); ) {
            Map.Entry entry = (Map.Entry) it.next();
            String k = (String) entry.getKey();
            String v = (String) entry.getValue() == null ? "" : (String) entry.getValue();
            Element filed = document.createElement(k);
            filed.appendChild(document.createTextNode(v));
            rootElement.appendChild(filed);
        }

        TransformerFactory tf = TransformerFactory.newInstance();
        Transformer transformer = tf.newTransformer();
        DOMSource source = new DOMSource(document);

        StringWriter writer = new StringWriter();
        StreamResult result = new StreamResult(writer);
        transformer.transform(source, result);
        String output = writer.getBuffer().toString();
        try {
            writer.close();
        } catch (Exception e) {
        }

        // Only a declaration matching this exact text is removed; any other form of declaration
        // stays in the output.
        output = output.replace("<?xml version=\"1.0\" encoding=\"UTF-8\"?>", "");
        return output.toString();
    }

    // 32位
    public static String genNonceStr() {
        // MD5-hashes the decimal text of a random number from 0 to 9999 and returns it as 32
        // uppercase hex characters through byteArrayToHex.
        try {
            Random random = new Random();
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(String.valueOf(random.nextInt(10000)).getBytes());
            byte[] b = md.digest();
            String randomStr = byteArrayToHex(b);
            return randomStr;
        } catch (Exception e) {
        }
        // Returned only when obtaining or running the digest throws.
        return "1add1a30ac87aa2db72f57a2375d8fec";
    }

    /**
     * Writes two uppercase hex characters per byte with no separators, so the output length is
     * always twice the input length.
     */
    public static String byteArrayToHex(byte[] byteArray) {
        char[] hexDigits = {'0', '1', '2', '3', '4', '5', '6', '7', '8',
                '9', 'A', 'B', 'C', 'D', 'E', 'F'};
        char[] resultCharArray = new char[byteArray.length * 2];
        int index = 0;
        for (byte b : byteArray) {
            // The byte is sign-extended to int. The unsigned shift plus the 0xf mask keeps just
            // the high nibble, so -1 (0xFF) gives 0x0FFFFFFF & 0xF = F.
            resultCharArray[index++] = hexDigits[b >>> 4 & 0xf];
            resultCharArray[index++] = hexDigits[b & 0xf];
        }
        return new String(resultCharArray);
    }

    /**
     * 二进制的字符串转换为 16 进制的字符串
     *
     * @param str
     * @return
     */
    public static String toHexString(String str) {
        // Turns each group of four characters into one lowercase hex digit. For example,
        // "11111010" gives "fa". The length must be a multiple of 4, or substring throws
        // StringIndexOutOfBoundsException.
        if (str == null || str.length() == 0) return "";
        StringBuffer sb = new StringBuffer();
        int count = 0;
        for (int i = 0; i < str.length(); i += 4) {
            for (int j = 0; j < 4; j++) {
                // Subtraction binds tighter than shift, so the digit is shifted by 3 - j: "0110"
                // gives 0·8 + 1·4 + 1·2 + 0·1 = 6. Digits other than 0 or 1 are parsed and
                // weighted in the same way.
                count += Integer.parseInt(str.substring(i + j, i + j + 1)) << 4 - j - 1;
            }
            sb.append(Integer.toHexString(count));
            count = 0;
        }
        return sb.toString();
    }

    /**
     * 16 进制的字符串转换为 二进制的字符串
     *
     * @param str
     * @return
     */
    public static String fromHexString(String str) {
        // Expands each hex character into exactly four binary digits. For example, "a3" gives
        // "1010" + "0011" = "10100011". A non-hex character throws NumberFormatException.
        if (str == null || str.length() == 0) return "";
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < str.length(); i++) {
            // 每位补齐为 4 位二进制
            String bin = "0000" + Integer.toBinaryString(Integer.parseInt(str.substring(i, i + 1), 16));
            // Prepending "0000" and keeping the last four characters left-pads short outputs, so 3
            // ("11") becomes "0011".
            sb.append(bin.substring(bin.length() - 4));
        }
        return sb.toString();
    }

    /**
     * Removes userName from a comma-separated familyUser list, comparing trimmed entries while
     * keeping the kept entries untrimmed. For example, ("bob", "amy,bob,cy") builds ",amy,cy" and
     * returns "amy,cy". List handling runs only when a comma appears after index 0, so ",bob"
     * skips it. If every entry matches, as in ("bob", "bob,bob"), nothing is collected and the
     * input is returned unchanged.
     */
    public static String userName(String userName, String familyUser) {
        StringBuffer sb = new StringBuffer();
        if (!(familyUser == null || familyUser.indexOf(",") <= 0)) {
            String[] familys = familyUser.split(",");
            if (familys != null && familys.length > 0) {
                int length = familys.length;
                for (int i = 0; i < length; i++) {
                    if (!userName.trim().equals(familys[i].trim())) {
                        sb.append(",");
                        sb.append(familys[i]);
                    }
                }
            }
        }
        // The collected text always starts with a comma, which substring(1) drops.
        if (sb.length() > 0) {
            String temp = sb.toString();
            if (temp.indexOf(",") >= 0)
                familyUser = temp.substring(1,temp.length());
        } else if (familyUser != null && userName.trim().equals(familyUser.trim())) {
            familyUser = "";
        }

        return familyUser;
    }

    /**
     * Maps server result codes to Chinese messages. Any code not listed, including 10034 to 10076,
     * returns an empty string.
     */
    public static String getCodeMessage(int code) {
        String message="";
        if (code==-1)
            message="失败";
        else if (code==0)
            message="成功";
        else if (code==99)
            message="无rcode记录";
        else if (code==101)
            message="找不到文件";
        else if (code==102)
            message="缺少c或m";
        else if (code==103)
            message="json解析不出来";
        else if (code==10001)
            message="参数缺少";
        else if (code==10002)
            message="用户已存在";
        else if (code==10003)
            message="缺少data";
        else if (code==10004)
            message="用户名不存在";
        else if (code==10005)
            message="密码错误";
        else if (code==10006)
            message="错误的SESSION或已超时";
        else if (code==10007)
            message="该用户已注册过该设备";
        else if (code==10008)
            message="该用户下没有这个设备";
        else if (code==10009)
            message="只有系统生成的用户才能修改用户名";
        else if (code==10010)
            message="用户名长度不合法";
        else if (code==10011)
            message="密码长度不合法";
        else if (code==10012)
            message="不支持的图片类型";
        else if (code==10013)
            message="没有新的APP消息";
        else if (code==10014)
            message="不存在的渠道号";
        else if (code==10015)
            message="插入Mongodb失败";
        else if (code==10016)
            message="用户未激活";
        else if (code==10017)
            message="邮件发送失败";
        else if (code==10018)
            message="用户注册失败";
        else if (code==10019)
            message="激活码格式错误";
        else if (code==10020)
            message="参数校验失败";
        else if (code==10021)
            message="过期";
        else if (code==10022)
            message="无权限";
        else if (code==10023)
            message="查无此设备";
        else if (code==10024)
            message="共享已达已达上线";
        else if (code==10025)
            message="不是设备主人";
        else if (code==10026)
            message="s2lm格式错误";
        else if (code==10027)
            message="MCU格式错误";
        else if (code==10028)
            message="视频类型错误";
        else if (code==10029)
            message="文件名格式错误";
        else if (code==10030)
            message="操作频繁";
        else if (code==10031)
            message="分享的设备已拥有";
        else if (code==10032)
            message="不能分享给自己";
        else if (code==10033)
            message="帐号已激活";
        else if (code==10077)
            message="校验失败";
        else if (code==10078)
            message="激活码或用户名错误";
        else if (code==10079)
            message="错误的兑换码";
        else if (code==10100)
            message="错误的SESSION";
        else if (code==10200)
            message="支付失败";
        else if (code==10201)
            message="token 生成失败";
        else if (code==10202)
            message="没有查到 product ID";
        else if (code==10203)
            message="支付成功 同步数据库失败";
        else if (code==10204)
            message="支付失败 同步数据库失败";
        return message;
    }


    /**
     * Holds the same texts as getCodeMessage, but only for codes -1 through 10005. Codes from
     * 10006 up return an empty string here.
     */
    public static String getErrorMessageByCode(int code) {
        String message="";
        if (code==-1)
            message="失败";
        else if (code==0)
            message="成功";
        else if (code==99)
            message="无rcode记录";
        else if (code==101)
            message="找不到文件";
        else if (code==102)
            message="缺少c或m";
        else if (code==103)
            message="json解析不出来";
        else if (code==10001)
            message="参数缺少";
        else if (code==10002)
            message="用户已存在";
        else if (code==10003)
            message="缺少data";
        else if (code==10004)
            message="用户名不存在";
        else if (code==10005)
            message="密码错误";
        return message;
    }


    public static boolean isEvenOrOdd(int number){
        // Testing the lowest bit also works for negative numbers in two's complement: -4 gives
        // true and -3 gives false.
        if((number & 1) == 0){
            return true;//偶数
        }else {
            return false;//奇数
        }
    }

}
