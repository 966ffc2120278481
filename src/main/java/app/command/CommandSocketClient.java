package app.command;

import app.api.ServerApi;
import app.codec.PacketCodec;
import app.util.ActivityStack;
import app.util.ApiUrls;
import app.util.AppUtils;
import app.util.DebugLog;
import app.util.DeviceInfoStore;
import app.util.PermissionUtils;
import app.util.PreferenceUtils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.dravivia.garmelix.R;
import com.garmelix.doorbell.DoorbellApplication;
import com.garmelix.doorbell.activity.Historical2VideosForPlayOnline;
import com.garmelix.doorbell.activity.HistoricalVideosForPlayOnline;
import com.garmelix.doorbell.activity.HistoricalVideosForPlayOnlineJs2;
import com.garmelix.doorbell.activity.HistoricalVideosSupportSDCardPro;
import com.garmelix.doorbell.activity.IncomingTelegram;
import com.garmelix.doorbell.activity.LiveView;
import com.garmelix.doorbell.activity.LiveViewForAMBADevice;
import com.garmelix.doorbell.activity.LiveViewForArgus;
import com.garmelix.doorbell.activity.LiveViewForArgus2Channel;
import com.garmelix.doorbell.activity.LiveViewForPanTiltDevice;
import com.garmelix.doorbell.activity.LiveViewForTwoWayIntercom;
import com.garmelix.doorbell.bean.Device;
import com.garmelix.doorbell.bean.DeviceInfo;
import com.garmelix.doorbell.widget.ToastUtils;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.locks.ReentrantLock;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSocket;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommandSocketClient {
    private BlockingQueue<Request2> commandQueue = new LinkedBlockingQueue();
    public static volatile boolean loggedIn = false;
    public static String host;
    private DataOutputStream outputStream;
    public static int plainPort = 0;
    public static int securePort = DoorbellApplication.isVoiceEnabled ? 8891 : 8890;
    public static long lastActivityTime = 0;
    public static boolean writeActive = true;
    public static boolean readActive = true;
    private Context context;
    private Request2 failedCommand = null;
    private Socket socket = null;
    private long lastNotificationTime = 0L;
    private boolean heartbeatPaused = true;
    private int loginRetries = 3;
    private long connectStartTime = 0L;
    private long lastSendTime = 0L;
    private String lastSentCommand = "";
    private String partialMessage = null;
    private byte[] pendingBytes = new byte[0];
    private long socketInitTime = 0L;

    public static int missedHeartbeats;
    private Request2 pendingCommand;
    private DataInputStream inputStream;
    private Timer heartbeatTimer;
    private TimerTask heartbeatTask;

    private SSLSocket createTlsSocket(String serverhost, int port) {
        if (TextUtils.isEmpty(serverhost)) {
            return null;
        }
        DebugLog.logInfo("JJJJJJ", "开始连接address=" + serverhost + "___port=" + port);
        this.socketInitTime = System.currentTimeMillis();

        SSLSocket socket1 = null;
        try {
            SSLContext sSLContext = SSLContext.getInstance("TLS");
            sSLContext.init(null, null, null);
            SSLSocket tlsSocket = (SSLSocket) sSLContext.getSocketFactory().createSocket(serverhost, port);
            verifyHostname(tlsSocket, serverhost);
            tlsSocket.setKeepAlive(true);
            socket1 = tlsSocket;
        } catch (Exception e) {
            DebugLog.logError(">>>:TAG_Communication", "createSecuritySocket Exception" + e.getMessage());
        }
        if (socket1 == null) {
            DebugLog.logInfo(">>>:TAG_Communication", "网络链接失败");
        }
        DebugLog.logDebug("init time", "cmdSocketTime=" + (System.currentTimeMillis() - this.socketInitTime));
        return socket1;
    }

    private static void verifyHostname(SSLSocket tlsSocket, String hostName) throws IOException {
        try {
            tlsSocket.startHandshake();
        } catch (IOException e) {
            tlsSocket.close();
            throw e;
        }
        if (!HttpsURLConnection.getDefaultHostnameVerifier().verify(hostName, tlsSocket.getSession())) {
            tlsSocket.close();
            throw new SSLPeerUnverifiedException("Host name does not match certificate: " + hostName);
        }
    }

    public static CommandSocketClient getInstance() {
        return SingletonHolder.instance;
    }

    private static class SingletonHolder {
        private static final CommandSocketClient instance = new CommandSocketClient();
    }

    private CommandSocketClient() {
    }

    private void handleMessage(JSONObject jSONObject) {
        int i;
        if (jSONObject != null) {
            try {
                if (this.pendingCommand != null && this.pendingCommand.getCallback() != null && jSONObject.get("cmd").equals(this.pendingCommand.getCommand())) {
                    this.pendingCommand.getCallback().onResponse(jSONObject);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Intent intent;
            try {
                if (!jSONObject.has("cmd") || !"login".equals(jSONObject.getString("cmd"))) {
                    if (jSONObject.has("cmd") && "heartbeat".equals(jSONObject.getString("cmd"))) {
                        CommandSocketClient.lastActivityTime = System.currentTimeMillis();
                        DoorbellApplication.scanIntervalMillis = 30000L;
                        return;
                    }
                    if (jSONObject.has("msg_type") && "app-notification".equals(jSONObject.getString("msg_type")) && jSONObject.has("cmd") && "kickout-app".equals(jSONObject.getString("cmd"))) {
                        intent = new Intent();
                        intent.setAction("TO_KICK_OUT_ACTION");
                        this.context.sendBroadcast(intent);
                        disconnect();
                        return;
                    } else if (jSONObject.has("msg_type") && "app-notification".equals(jSONObject.getString("msg_type")) && jSONObject.has("cmd") && "web-share-device".equals(jSONObject.getString("cmd"))) {
                        intent = new Intent();
                        intent.putExtra("result", jSONObject.getInt("err_no"));
                        intent.setAction("share_result_action");
                        this.context.sendBroadcast(intent);
                        CommandSocketClient.lastActivityTime = System.currentTimeMillis();
                        return;
                    } else if ("device-properties".equals(jSONObject.getString("cmd")) && jSONObject.has("properties")) {
                        JSONObject jSONObject2 = jSONObject.getJSONObject("properties");
                        if ((jSONObject2 != null) && jSONObject2.has("PIR")) {
                            intent = new Intent(DoorbellApplication.updateDevicePropertyAction);
                            String str3 = jSONObject.getString("udid");
                            PreferenceUtils.putString(this.context, "DEVICE_PROPERTIES_" + str3, jSONObject2.toString());
                            intent.putExtra("udid", str3);
                            this.context.sendBroadcast(intent);
                            if (jSONObject2.has("rssi")) {
                                i = jSONObject2.getInt("rssi");
                                ServerApi.Companion.getInstance().updateWifiSettings(this.context, str3, "" + i);
                            }
                        }
                        CommandSocketClient.lastActivityTime = System.currentTimeMillis();
                        return;
                    } else if ("device-info".equals(jSONObject.getString("cmd")) && jSONObject.has("info")) {
                        CommandSocketClient.lastActivityTime = System.currentTimeMillis();
                        ArrayList arrayList;
                        arrayList = new ArrayList();
                        Device device = new Device();
                        device.setStatus(jSONObject.getInt("state"));
                        device.setSn(jSONObject.getString("udid"));
                        device.setMode(jSONObject.getInt("mode"));
                        arrayList.add(device);
                        intent = new Intent();
                        intent.setAction(DoorbellApplication.deviceStateAction);
                        intent.putParcelableArrayListExtra("devices", arrayList);
                        this.context.sendBroadcast(intent);
                        JSONObject jSONObject3 = jSONObject.getJSONObject("info");
                        if ((jSONObject3 != null) && jSONObject3.has("battery_level")) {
                            String str3 = jSONObject.getString("udid");
                            Intent intent3 = new Intent();
                            int i3;
                            if (jSONObject3.has("tf_volume") && jSONObject3.has("tf_free_space")) {
                                i = jSONObject3.getInt("tf_volume");
                                i3 = jSONObject3.getInt("tf_free_space");
                                if (i == -1 && i3 == -1) {
                                    DeviceInfo deviceInfo = DeviceInfoStore.getDeviceInfo(this.context, str3);
                                    if (deviceInfo != null) {
                                        i = deviceInfo.getTFVolume();
                                        i3 = deviceInfo.getTFFreeSpace();
                                    } else {
                                        i = 0;
                                        i3 = 0;
                                    }
                                }
                                jSONObject3.put("tf_volume", i);
                                jSONObject3.put("tf_free_space", i3);
                                intent3.putExtra("tf_volume", i);
                                intent3.putExtra("tf_free_space", i3);
                            }
                            PreferenceUtils.putString(this.context, "DEVICE_INFO_" + str3, jSONObject3.toString());
                            intent3.putExtra("battery_level", jSONObject3.getInt("battery_level"));
                            intent3.putExtra("udid", str3);
                            intent3.putExtra("led_day_night", jSONObject3.getInt("led_day_night"));
                            intent3.putExtra("led_mode", jSONObject3.getInt("led_mode"));
                            intent3.putExtra("ap_nat_type", jSONObject3.getInt("ap_nat_type"));
                            if (jSONObject3.has("mcu_powerup_time")) {
                                intent3.putExtra("mcu_powerup_time", jSONObject3.getString("mcu_powerup_time"));
                            }
                            if (jSONObject3.has("network_status")) {
                                intent3.putExtra("network_status", jSONObject3.getString("network_status"));
                            }
                            if (jSONObject3.has("wakeup_type")) {
                                intent3.putExtra("wakeup_type", jSONObject3.getString("wakeup_type"));
                            }
                            if (jSONObject3.has("stream_speed")) {
                                intent3.putExtra("stream_speed", jSONObject3.getString("stream_speed"));
                            }
                            try {
                                if (jSONObject3.has("username") && jSONObject3.getJSONArray("username") != null) {
                                    JSONArray jSONArray = jSONObject3.getJSONArray("username");
                                    if (jSONArray.length() > 0) {
                                        String userNames = "";
                                        i3 = 0;
                                        while (i3 < jSONArray.length()) {
                                            String str4 = (String) jSONArray.get(i3);
                                            if (str4.contains("@")) {
                                                userNames = userNames + str4.split("@")[0];
                                            } else {
                                                userNames = userNames + str4;
                                            }
                                            if (i3 < jSONArray.length() - 1) {
                                                userNames = userNames + ",";
                                            }
                                            i3++;
                                        }
                                        intent3.putExtra("userNames", userNames);
                                    }
                                }
                            } catch (Exception e2) {
                            }
                            if (jSONObject3.has("wakeup_count")) {
                                intent3.putExtra("wakeupCount", jSONObject3.getInt("wakeup_count"));
                            }
                            if (jSONObject3.has("reset_counnts") && jSONObject3.has("pir_counnts")) {
                                JSONArray jSONArray2 = jSONObject3.getJSONArray("reset_counnts");
                                JSONArray jSONArray3 = jSONObject3.getJSONArray("pir_counnts");
                                if (jSONArray2 != null && jSONArray2.length() == 4 && jSONArray3 != null && jSONArray3.length() == 4) {
                                    StringBuffer stringBuffer = new StringBuffer();
                                    for (i = 0; i < 4; i++) {
                                        int i5 = jSONArray2.getInt(i);
                                        if (-1 != i5) {
                                            int i2 = jSONArray3.getInt(i);
                                            stringBuffer.append(" " + String.format("[%d,%d,%d]", Integer.valueOf((i5 >> 16) & 0xffff), Integer.valueOf(i5 & 65535), Integer.valueOf(i2)));
                                        }
                                    }
                                    intent3.putExtra("reset_count_pir", stringBuffer.toString());
                                }
                            }
                            intent3.setAction(DoorbellApplication.updateBatteryLevelAction);
                            this.context.sendBroadcast(intent3);
                        }
                        if (jSONObject3 != null && jSONObject3.has("led_state")) {
                            String str3 = jSONObject.getString("udid");
                            Intent intent3 = new Intent();
                            intent3.putExtra("led_status", jSONObject3.getInt("led_state"));
                            intent3.putExtra("sn", str3);
                            intent3.setAction(DoorbellApplication.liveLedStatusAction);
                            this.context.sendBroadcast(intent3);
                        }
                        return;
                    } else if (jSONObject.has("cmd") && "web-led-state".equals(jSONObject.getString("cmd")) && jSONObject.has("led-state") && jSONObject.has("udid")) {
                        return;
                    } else if (jSONObject.has("cmd") && "led-info".equals(jSONObject.getString("cmd")) && jSONObject.has("content") && jSONObject.has("udid")) {
                        CommandSocketClient.lastActivityTime = System.currentTimeMillis();
                        JSONObject jSONObject4 = jSONObject.getJSONObject("content");
                        if (jSONObject4.has("led_status")) {
                            i = jSONObject4.getInt("led_status");
                            String str3 = jSONObject.getString("udid");
                            intent = new Intent();
                            intent.putExtra("led_status", i);
                            intent.putExtra("sn", str3);
                            intent.setAction(DoorbellApplication.getUpdateDeviceLedStatusAction);
                            this.context.sendBroadcast(intent);
                        } else if (jSONObject4.has("motor_set")) {
                            int i3 = jSONObject4.getInt("motor_set");
                            String str3 = jSONObject.getString("udid");
                            Intent intent3 = new Intent();
                            intent3.putExtra("motor_set", i3);
                            intent3.putExtra("sn", str3);
                            intent3.setAction(DoorbellApplication.motorSettingAction);
                            this.context.sendBroadcast(intent3);
                        }
                        if (jSONObject4.has("light_leve")) {
                            i = jSONObject4.getInt("light_leve");
                            String str3 = jSONObject.getString("udid");
                            intent = new Intent();
                            intent.putExtra("light_leve", i);
                            intent.putExtra("sn", str3);
                            intent.setAction(DoorbellApplication.lightLevelAction);
                            this.context.sendBroadcast(intent);
                        }
                        return;
                    } else if (jSONObject.has("cmd") && ("device-state".equals(jSONObject.getString("cmd")) || "device-heartbeat".equals(jSONObject.getString("cmd"))) && jSONObject.has("state")) {
                        CommandSocketClient.lastActivityTime = System.currentTimeMillis();
                        DoorbellApplication.scanIntervalMillis = 30000L;
                        String str3 = jSONObject.getString("cmd");
                        ArrayList arrayList2 = new ArrayList();
                        Device device2 = new Device();
                        device2.setStatus(jSONObject.getInt("state"));
                        device2.setSn(jSONObject.getString("udid"));
                        device2.setMode(jSONObject.getInt("mode"));
                        arrayList2.add(device2);
                        Intent intent2 = new Intent();
                        intent2.setAction(DoorbellApplication.deviceStateAction);
                        intent2.putExtra("cmd", str3);
                        intent2.putParcelableArrayListExtra("devices", arrayList2);
                        this.context.sendBroadcast(intent2);
                        return;
                    } else if (jSONObject.has("cmd") && "preview-start".equals(jSONObject.getString("cmd"))) {
                        CommandSocketClient.lastActivityTime = System.currentTimeMillis();
                        if (jSONObject.has("peer")) {
                            int i6;
                            if (jSONObject.has("err_no")) {
                                i6 = jSONObject.getInt("err_no");
                            } else {
                                i6 = 0;
                            }
                            String str5 = jSONObject.getString("peer");
                            if (i6 >= 0 || DoorbellApplication.deviceList == null || DoorbellApplication.deviceList.size() <= 0) {
                                String mIp = jSONObject.getString("ip");
                                int mVideoPort = jSONObject.getInt("video_port");
                                int mAudioPort = jSONObject.getInt("audio_port");
                                int mSpeakPort = jSONObject.getInt("speak_port");
                                String ssid = DoorbellApplication.lastWifiSsid;
                                String mArea = jSONObject.getString("area");
                                String mPk = jSONObject.has("pk") ? jSONObject.getString("pk") : "";
                                boolean lacksRecordAudio = PermissionUtils.INSTANCE.lacksPermission(context, Manifest.permission.RECORD_AUDIO);
                                if (lacksRecordAudio) {
                                    ToastUtils.showToast(context, R.string.preview_mic_previlege, Toast.LENGTH_LONG);
                                } else {
                                    if (!DoorbellApplication.isAppUpgradeRequired(DoorbellApplication.getDeviceBySn(str5), context)) {
                                        Intent intent6 = new Intent();
                                        Device mPreviewDevice = DoorbellApplication.getDeviceBySn(str5);
                                        if (DoorbellApplication.isAmbaDevice(str5)) {
                                            intent6.setClass(this.context, LiveViewForAMBADevice.class);
                                        } else if (DoorbellApplication.isArgusDevice(mPreviewDevice)) {
                                            if (mPreviewDevice.getPantiltDeviceEnabled() == 1) {
                                                intent6.setClass(this.context, LiveViewForPanTiltDevice.class);
                                            } else if (mPreviewDevice.getDualcamera() == 1) {
                                                intent6.setClass(this.context, LiveViewForArgus2Channel.class);
                                            } else if (mPreviewDevice.getIntercom() == 1 || DoorbellApplication.isEkenZ20Model(mPreviewDevice.getOem()) || DoorbellApplication.isZ30Family(mPreviewDevice.getOem()) || mPreviewDevice.getPantiltDeviceEnabled() == 1) {
                                                intent6.setClass(this.context, LiveViewForTwoWayIntercom.class);
                                            } else {
                                                intent6.setClass(this.context, LiveViewForArgus.class);
                                            }
                                        } else {
                                            intent6.setClass(this.context, LiveView.class);
                                        }
                                        intent6.putExtra("err_no", i6);
                                        intent6.putExtra("sn", str5);
                                        intent6.putExtra("ip", mIp);
                                        intent6.putExtra("video_port", mVideoPort);
                                        intent6.putExtra("audio_port", mAudioPort);
                                        intent6.putExtra("speak_port", mSpeakPort);
                                        intent6.putExtra("wakeup_type", ssid);
                                        intent6.putExtra("area", mArea);
                                        intent6.putExtra("pk", mPk);
                                        this.context.startActivity(intent6);
                                        return;
                                    }
                                    Intent intent7 = new Intent().setAction("ACTION_NEW_UPGRADE_APP");
                                    this.context.sendBroadcast(intent7);
                                }
                                return;
                            }
                            Iterator<Device> i7 = DoorbellApplication.deviceList.iterator();
                            while (true) {
                                if (!i7.hasNext()) {
                                    break;
                                }
                                Device mDevice = i7.next();
                                if (mDevice.getSn().equals(str5)) {
                                    ArrayList mLists = new ArrayList();
                                    mLists.add(mDevice);
                                    Intent mIntent = new Intent();
                                    mIntent.putParcelableArrayListExtra(DoorbellApplication.deviceListExtra, mLists);
                                    if (DoorbellApplication.isEkenZ20Model(mDevice.getOem()) || DoorbellApplication.isZ30Family(mDevice.getOem())) {
                                        mIntent.setClass(this.context, HistoricalVideosForPlayOnlineJs2.class);
                                        mIntent.putExtra("FROM_WHERE", "FROM_DEVICES");
                                        this.context.startActivity(mIntent);
                                    } else if (DoorbellApplication.isV5Family(mDevice.getOem())) {
                                        mIntent.setClass(this.context, HistoricalVideosSupportSDCardPro.class);
                                        this.context.startActivity(mIntent);
                                    } else {
                                        mIntent.setClass(this.context, Historical2VideosForPlayOnline.class);
                                        this.context.startActivity(mIntent);
                                    }
                                    break;
                                }
                            }
                            return;
                        }
                        int code;
                        if (jSONObject.has("err_no")) {
                            code = jSONObject.getInt("err_no");
                        } else {
                            code = 0;
                        }
                        String mSn = jSONObject.getString("udid");
                        String reason = jSONObject.getString("wakeup_type");
                        int mState = jSONObject.getInt("state");
                        int mMode = jSONObject.getInt("mode");
                        ArrayList lists = new ArrayList();
                        Device device = new Device();
                        device.setStatus(mState);
                        device.setSn(mSn);
                        device.setMode(mMode);
                        lists.add(device);
                        Intent intent4 = new Intent();
                        intent4.setAction(DoorbellApplication.deviceStateAction);
                        intent4.putParcelableArrayListExtra("devices", lists);
                        this.context.sendBroadcast(intent4);
                        Intent mIntent2 = new Intent("ACTION_DEVICE_STATE_PREVIEW_START");
                        mIntent2.putExtra("sn", mSn);
                        this.context.sendBroadcast(mIntent2);
                        Activity mActivity = ActivityStack.getInstance().getCurrentActivity();
                        if (mActivity != null && (mActivity instanceof LiveView || mActivity instanceof LiveViewForArgus || mActivity instanceof LiveViewForAMBADevice || mActivity instanceof LiveViewForTwoWayIntercom || mActivity instanceof LiveViewForPanTiltDevice || mActivity instanceof LiveViewForArgus2Channel) && DoorbellApplication.ssidList.contains(mSn)) {
                            return;
                        }
                        if (mActivity != null && (mActivity instanceof IncomingTelegram)) {
                            return;
                        }
                        Device mDeviceNew = new Device();
                        mDeviceNew.setSn(mSn);
                        if (DoorbellApplication.deviceList != null && DoorbellApplication.deviceList.size() > 0 && DoorbellApplication.deviceList.indexOf(mDeviceNew) >= 0) {
                            int mPushNotification = DoorbellApplication.deviceList.get(DoorbellApplication.deviceList.indexOf(mDeviceNew)).getNotification();
                            if ("pir".equals(reason.toLowerCase(Locale.US)) && (mPushNotification == 0 || mPushNotification == 1)) {
                                return;
                            }
                            if ("ring".equals(reason.toLowerCase(Locale.US)) && (mPushNotification == 0 || mPushNotification == 2)) {
                                return;
                            }
                            if (!("ring".equals(reason.toLowerCase(Locale.US)) || "wifi".equals(reason.toLowerCase(Locale.US)) || "pir".equals(reason.toLowerCase(Locale.US)))) {
                                return;
                            }
                            if (ActivityStack.getInstance().getResumedCount() <= ActivityStack.getInstance().getPausedCount()) {
                                return;
                            }
                            if (!"wifi".equals(reason.toLowerCase(Locale.US))) {
                                if (mActivity != null && (mActivity instanceof LiveView || mActivity instanceof LiveViewForArgus || mActivity instanceof LiveViewForAMBADevice || mActivity instanceof LiveViewForTwoWayIntercom || mActivity instanceof LiveViewForPanTiltDevice || mActivity instanceof LiveViewForArgus2Channel || mActivity instanceof HistoricalVideosForPlayOnline || mActivity instanceof HistoricalVideosSupportSDCardPro || mActivity instanceof HistoricalVideosForPlayOnlineJs2) && !TextUtils.isEmpty(reason) && !"pir".equals(reason.toLowerCase(Locale.US))) {
                                    if (code == -3) {
                                        return;
                                    }
                                    intent = new Intent("ACTION_NEW_EVENT_BD");
                                    intent.putExtra("sn", mSn);
                                    intent.putExtra("wakeup_type", reason);
                                    this.context.sendBroadcast(intent);
                                    return;
                                }
                                if (code == -3) {
                                    return;
                                }
                                if (TextUtils.isEmpty(reason) || !"pir".equals(reason.toLowerCase(Locale.US))) {
                                    if (System.currentTimeMillis() - this.lastNotificationTime < 2000L) {
                                        return;
                                    }
                                    this.lastNotificationTime = System.currentTimeMillis();
                                    intent = new Intent(this.context, IncomingTelegram.class);
                                    intent.putExtra("sn", mSn);
                                    this.context.sendBroadcast(new Intent("TO_DISMISS_NEW_EVENT_DIALOG"));
                                    this.context.startActivity(intent);
                                    return;
                                }
                                if (!DoorbellApplication.isPushEnabled) {
                                    intent = new Intent("ACTION_NEW_EVENT_NO_PREVIEW_ALERT");
                                    intent.putExtra("sn", mSn);
                                    intent.putExtra("wakeup_type", reason);
                                    this.context.sendBroadcast(intent);
                                    return;
                                }
                                return;
                            }
                        }
                        return;
                    } else if (jSONObject.has("cmd") && "fast-streaming".equals(jSONObject.getString("cmd"))) {
                        CommandSocketClient.lastActivityTime = System.currentTimeMillis();
                        intent = new Intent();
                        intent.putExtra("sn", jSONObject.getString("udid"));
                        intent.setAction("ACTION_DEVICE_STATE_FAST_STREAMING");
                        this.context.sendBroadcast(intent);
                        return;
                    } else if (jSONObject.has("cmd") && "tf-format".equals(jSONObject.getString("cmd")) && jSONObject.has("err_no")) {
                        CommandSocketClient.lastActivityTime = System.currentTimeMillis();
                        if (!(jSONObject.has("err_txt") || jSONObject.has("info"))) {
                            return;
                        }
                        intent = new Intent();
                        intent.setAction(DoorbellApplication.formatSdcardAction);
                        intent.putExtra("result", jSONObject.toString());
                        this.context.sendBroadcast(intent);
                        if (jSONObject.getInt("err_no") == 0 && jSONObject.has("info")) {
                            JSONObject jSONObject5 = jSONObject.getJSONObject("info");
                            DeviceInfoStore.saveTfCardInfo(this.context, jSONObject.getString("udid"), jSONObject5.getInt("tf_volume"), jSONObject5.getInt("tf_free_space"));
                            return;
                        }
                        return;
                    } else if (jSONObject.has("cmd") && "set-property".equals(jSONObject.getString("cmd")) && !jSONObject.has("msg_type")) {
                        CommandSocketClient.lastActivityTime = System.currentTimeMillis();
                        intent = new Intent();
                        intent.setAction(DoorbellApplication.setPropertyAction);
                        intent.putExtra("result", jSONObject.toString());
                        this.context.sendBroadcast(intent);
                        return;
                    } else if (jSONObject.has("cmd") && "set-property".equals(jSONObject.getString("cmd")) && jSONObject.has("msg_type") && "notification".equals(jSONObject.getString("msg_type"))) {
                        CommandSocketClient.lastActivityTime = System.currentTimeMillis();
                        intent = new Intent();
                        intent.setAction(DoorbellApplication.devicesChangeAction);
                        intent.putExtra("result", jSONObject.toString());
                        this.context.sendBroadcast(intent);
                        if (!jSONObject.has("properties")) {
                            return;
                        }
                        // "properties" may arrive either as an object or as an array
                        try {
                            String str3 = jSONObject.getString("udid");
                            JSONObject properties = jSONObject.getJSONObject("properties");
                            if (properties.has("wifi")) {
                                DeviceInfoStore.saveWifiInfo(this.context, str3, properties.getString("wifi"));
                            }
                        } catch (Exception e3) {
                        }
                        try {
                            JSONArray propertyArray = jSONObject.getJSONArray("properties");
                            if (propertyArray != null && propertyArray.length() > 0) {
                                for (int k = 0; k < propertyArray.length(); k++) {
                                    JSONObject property = propertyArray.getJSONObject(k);
                                    if (property.has("category") && property.has("value")) {
                                        int value = property.getInt("value");
                                        String category = property.getString("category");
                                        if (value == 0 && category.equals("monitor_range")) {
                                            Intent rangeIntent = new Intent();
                                            rangeIntent.setAction(DoorbellApplication.monitorRangeOffAction);
                                            this.context.sendBroadcast(rangeIntent);
                                            return;
                                        }
                                    }
                                }
                            }
                        } catch (Exception e4) {
                        }
                        return;
                    } else if (jSONObject.has("cmd") && "save-property".equals(jSONObject.getString("cmd")) && !jSONObject.has("msg_type")) {
                        CommandSocketClient.lastActivityTime = System.currentTimeMillis();
                        intent = new Intent();
                        intent.setAction(DoorbellApplication.savePropertyAction);
                        intent.putExtra("result", jSONObject.toString());
                        this.context.sendBroadcast(intent);
                        return;
                    } else if (jSONObject.has("cmd") && "ota-download".equals(jSONObject.getString("cmd")) && jSONObject.has("mode")) {
                        CommandSocketClient.lastActivityTime = System.currentTimeMillis();
                        intent = new Intent();
                        intent.setAction(DoorbellApplication.upgradeStartAction);
                        intent.putExtra("udid", jSONObject.getString("udid"));
                        intent.putExtra("mode", jSONObject.getInt("mode"));
                        this.context.sendBroadcast(intent);
                        return;
                    } else if (jSONObject.has("cmd") && "ota-state".equals(jSONObject.getString("cmd"))) {
                        CommandSocketClient.lastActivityTime = System.currentTimeMillis();
                        ArrayList lists1;
                        lists1 = new ArrayList();
                        Device lists2 = new Device();
                        lists2.setStatus(jSONObject.getInt("state"));
                        lists2.setSn(jSONObject.getString("udid"));
                        lists2.setMode(jSONObject.getInt("mode"));
                        lists1.add(lists2);
                        Intent intent1 = new Intent();
                        intent1.setAction(DoorbellApplication.deviceStateAction);
                        intent1.putExtra("cmd", "ota-state");
                        intent1.putExtra("udid", jSONObject.getString("udid"));
                        intent1.putExtra("mode", jSONObject.getInt("mode"));
                        intent1.putParcelableArrayListExtra("devices", lists1);
                        this.context.sendBroadcast(intent1);
                        Intent intent2 = new Intent();
                        intent2.setAction(DoorbellApplication.upgradeProgressAction);
                        intent2.putExtra("err_no", jSONObject.getInt("err_no"));
                        if (jSONObject.has("content")) {
                            JSONObject jSONObject6 = jSONObject.getJSONObject("content");
                            int i2 = jSONObject6.getInt("state");
                            i = jSONObject6.getInt("progress");
                            intent2.putExtra("state", i2);
                            intent2.putExtra("progress", i);
                            intent2.putExtra("udid", jSONObject.getString("udid"));
                            if ((i2 == 16) || i2 == 18) {
                                if (this.context != null) {
                                    Intent inte = new Intent(DoorbellApplication.upgradeSuccessAction);
                                    inte.putExtra("udid", jSONObject.getString("udid"));
                                    this.context.sendBroadcast(inte);
                                    ServerApi.Companion.getInstance().getDeviceSnapshot(this.context, lists2, 0, (code, result) -> {
                                        CommandSocketClient.onOtaCallback(code, result);
                                    });
                                }
                            }
                        }
                        this.context.sendBroadcast(intent2);
                        return;
                    } else if (jSONObject.has("cmd") && "device-speak-start".equals(jSONObject.getString("cmd"))) {
                        CommandSocketClient.lastActivityTime = System.currentTimeMillis();
                        if (jSONObject.has("err_no")) {
                            i = jSONObject.getInt("err_no");
                            intent = new Intent("ACTION_DEVICE_STATE_SPEAK_START");
                            intent.putExtra("err_no", i);
                            intent.putExtra("udid", jSONObject.getString("udid"));
                            intent.putExtra("app", jSONObject.getString("app"));
                            intent.putExtra("is_speaking", jSONObject.getInt("is_speaking"));
                            this.context.sendBroadcast(intent);
                        }
                        return;
                    } else if (jSONObject.has("cmd") && "device-speak-stop".equals(jSONObject.getString("cmd"))) {
                        CommandSocketClient.lastActivityTime = System.currentTimeMillis();
                        if (jSONObject.has("err_no")) {
                            i = jSONObject.getInt("err_no");
                            intent = new Intent("ACTION_DEVICE_STATE_SPEAK_STOP");
                            intent.putExtra("err_no", i);
                            intent.putExtra("udid", jSONObject.getString("udid"));
                            intent.putExtra("app", jSONObject.getString("app"));
                            intent.putExtra("is_speaking", jSONObject.getInt("is_speaking"));
                            this.context.sendBroadcast(intent);
                        }
                        return;
                    } else if (jSONObject.has("cmd") && "speak-start".equals(jSONObject.getString("cmd"))) {
                        CommandSocketClient.lastActivityTime = System.currentTimeMillis();
                        if (jSONObject.has("err_no")) {
                            int result = jSONObject.getInt("err_no");
                            Intent intent8 = new Intent("ACTION_DEVICE_SPEAK_START");
                            intent8.putExtra("err_no", result);
                            if (jSONObject.has("err_txt") && !TextUtils.isEmpty(jSONObject.getString("err_txt"))) {
                                intent8.putExtra("err_txt", jSONObject.getString("err_txt"));
                            }
                            this.context.sendBroadcast(intent8);
                        }
                        return;
                    } else if (jSONObject.has("cmd") && "speak-finish".equals(jSONObject.getString("cmd"))) {
                        CommandSocketClient.lastActivityTime = System.currentTimeMillis();
                        if (jSONObject.has("err_no")) {
                            int result = jSONObject.getInt("err_no");
                            Intent intent9 = new Intent("ACTION_DEVICE_SPEAK_FINISH");
                            intent9.putExtra("err_no", result);
                            this.context.sendBroadcast(intent9);
                        }
                        return;
                    } else if (jSONObject.has("cmd") && "devices-state".equals(jSONObject.getString("cmd"))) {
                        CommandSocketClient.lastActivityTime = System.currentTimeMillis();
                        if (jSONObject.has("devices")) {
                            JSONArray jsonArray = jSONObject.getJSONArray("devices");
                            if (jsonArray != null && jsonArray.length() > 0) {
                                int red = 0;
                                ArrayList lists3 = new ArrayList();
                                while (red < jsonArray.length()) {
                                    JSONObject jObject1 = jsonArray.getJSONObject(red);
                                    Device mDevice = new Device();
                                    mDevice.setStatus(jObject1.getInt("state"));
                                    mDevice.setSn(jObject1.getString("udid"));
                                    mDevice.setMode(jObject1.getInt("mode"));
                                    lists3.add(mDevice);
                                    red = red + 1;
                                }
                                Intent mIntent = new Intent();
                                mIntent.setAction(DoorbellApplication.deviceStateAction);
                                mIntent.putExtra("cmd", "device-state");
                                mIntent.putParcelableArrayListExtra("devices", lists3);
                                this.context.sendBroadcast(mIntent);
                                return;
                            }
                        }
                        return;
                    } else if (jSONObject.has("cmd") && "wakeup".equals(jSONObject.getString("cmd"))) {
                        CommandSocketClient.lastActivityTime = System.currentTimeMillis();
                        int result;
                        if (jSONObject.has("err_no")) {
                            result = jSONObject.getInt("err_no");
                        } else {
                            result = 0;
                        }
                        Intent mResultWakeUp = new Intent("ACTION_DEVICE_STATE_WAKEUP");
                        mResultWakeUp.putExtra("err_no", result);
                        if (result == 0) {
                            String dwPeer = jSONObject.getString("peer");
                            String dwIp = jSONObject.getString("ip");
                            String dwArea = jSONObject.getString("area");
                            int dwVideoPort = jSONObject.getInt("video_port");
                            int dwAudioPort = jSONObject.getInt("audio_port");
                            int dwSpeakPort = jSONObject.getInt("speak_port");
                            String dwPk = jSONObject.has("pk") ? jSONObject.getString("pk") : "";
                            mResultWakeUp.putExtra("peer", dwPeer);
                            mResultWakeUp.putExtra("ip", dwIp);
                            mResultWakeUp.putExtra("area", dwArea);
                            mResultWakeUp.putExtra("video_port", dwVideoPort);
                            mResultWakeUp.putExtra("audio_port", dwAudioPort);
                            mResultWakeUp.putExtra("speak_port", dwSpeakPort);
                            mResultWakeUp.putExtra("pk", dwPk);
                        }
                        this.context.sendBroadcast(mResultWakeUp);
                        return;
                    } else if (jSONObject.has("cmd") && "preview-finish".equals(jSONObject.getString("cmd"))) {
                        CommandSocketClient.lastActivityTime = System.currentTimeMillis();
                        Intent intent18 = new Intent("ACTION_DEVICE_STATE_PREVIEW_FINISH");
                        this.context.sendBroadcast(intent18);
                        return;
                    } else if (jSONObject.has("cmd") && "web-register-device".equals(jSONObject.getString("cmd"))) {
                        CommandSocketClient.lastActivityTime = System.currentTimeMillis();
                        if (jSONObject.has("err_no")) {
                            int errNo = jSONObject.getInt("err_no");
                            String devId = jSONObject.getString("dev_id");
                            Intent intent19 = new Intent(DoorbellApplication.registerDeviceResultAction);
                            intent19.putExtra("err_no", errNo);
                            intent19.putExtra("udid", devId);
                            this.context.sendBroadcast(intent19);
                        }
                        return;
                    } else if (jSONObject.has("cmd") && "ping".equals(jSONObject.getString("cmd"))) {
                        CommandSocketClient.lastActivityTime = System.currentTimeMillis();
                        return;
                    } else if (jSONObject.has("cmd") && "logout".equals(jSONObject.getString("cmd"))) {
                        this.loggedIn = false;
                        return;
                    } else if (jSONObject.has("cmd") && "rdsession-no-device".equals(jSONObject.getString("cmd"))) {
                        DebugLog.logInfo(">>>:TAG_Communication", "rdsession-no-device=" + jSONObject.toString());
                        CommandSocketClient.lastActivityTime = System.currentTimeMillis();
                        if (jSONObject.has("udid")) {
                            String udid2 = jSONObject.getString("udid");
                            Intent intent20 = new Intent("ACTION_DEVICE_RDSESSION_NO_DEVICE");
                            intent20.putExtra("udid", udid2);
                            this.context.sendBroadcast(intent20);
                        }
                        return;
                    } else if (jSONObject.has("cmd") && "web-remove-device".equals(jSONObject.getString("cmd"))) {
                        CommandSocketClient.lastActivityTime = System.currentTimeMillis();
                        if (jSONObject.has("udid")) {
                            String udid3 = jSONObject.getString("udid");
                            Intent intent21 = new Intent("ACTION_DEVICE_HAS_BEEN_DELETED");
                            intent21.putExtra("udid", udid3);
                            this.context.sendBroadcast(intent21);
                        }
                        return;
                    } else if (jSONObject.has("cmd") && "web-email-share-device".equals(jSONObject.getString("cmd"))) {
                        CommandSocketClient.lastActivityTime = System.currentTimeMillis();
                        Intent intent22 = new Intent("ACTION_DEVICE_SHARED_TO_YOU_BY_EMAIL");
                        this.context.sendBroadcast(intent22);
                        return;
                    } else if (jSONObject.has("cmd") && "list-files".equals(jSONObject.getString("cmd"))) {
                        CommandSocketClient.lastActivityTime = System.currentTimeMillis();
                        Intent intent23 = new Intent(DoorbellApplication.listFilesAction);
                        intent23.putExtra("result", jSONObject.toString());
                        this.context.sendBroadcast(intent23);
                        return;
                    } else if (jSONObject.has("cmd") && "cloudFile-download".equals(jSONObject.getString("cmd"))) {
                        CommandSocketClient.lastActivityTime = System.currentTimeMillis();
                        Intent intent24 = new Intent(DoorbellApplication.cloudDownloadAction);
                        intent24.putExtra("result", jSONObject.toString());
                        this.context.sendBroadcast(intent24);
                        return;
                    } else if (jSONObject.has("cmd") && "delete-files".equals(jSONObject.getString("cmd"))) {
                        CommandSocketClient.lastActivityTime = System.currentTimeMillis();
                        Intent intent25 = new Intent(DoorbellApplication.deleteFileResultAction);
                        intent25.putExtra("err_no", jSONObject.getInt("err_no"));
                        this.context.sendBroadcast(intent25);
                        return;
                    } else {
                        return;
                    }
                }
                DebugLog.logDebug("init time", "cmdTime=" + (System.currentTimeMillis() - this.connectStartTime));
                int errno = -1;
                if (jSONObject.has("err_no")) {
                    errno = jSONObject.getInt("err_no");
                }
                if (errno < 0) {
                    DebugLog.logError(">>>:TAG_Communication", "登录失败，重新登录,errNo" + errno);
                    Thread.sleep(2000L);
                    this.loginRetries--;
                    DebugLog.logError(">>>:TAG_Communication", "登录失败，重新登录~~~~,errNo" + errno);
                    if (!TextUtils.isEmpty(PreferenceUtils.getString(this.context, "session_id", "")) && this.loginRetries > 0) {
                        DeviceCommands.login(PreferenceUtils.getString(this.context, "login_username", ""), PreferenceUtils.getString(this.context, "PUSH_TOKEN", ""), AppUtils.getCountryCode(), null);
                        ServerApi.Companion.getInstance().uploadPushToken(this.context, (code, result) -> {
                            CommandSocketClient.onLoginCallback(code, result);
                        });
                    }
                    return;
                }
                CommandSocketClient.lastActivityTime = System.currentTimeMillis();
                DoorbellApplication.scanIntervalMillis = 30000L;
                startHeartbeat();
                this.loggedIn = true;
                DebugLog.logDebug(">>>wakeup", "hasSendWakeUpForAMBA=" + (!DoorbellApplication.isDeviceStatusChecked));
                if (!DoorbellApplication.isDeviceStatusChecked) {
                    DoorbellApplication.startDeviceStatusThread();
                }
                this.context.sendBroadcast(new Intent("ACTION_TO_SEND_PING"));
                this.context.sendBroadcast(new Intent("ACTION_CMD_SOCKET_CONNECT_SUCCESS"));
                if (jSONObject.has("devices")) {
                    try {
                        JSONArray jArr = jSONObject.getJSONArray("devices");
                        if (jArr.length() > 0) {
                            ArrayList arrayList1 = new ArrayList();
                            i = 0;
                            while (i < jArr.length()) {
                                Device device = new Device();
                                device.setStatus(jArr.getJSONObject(i).getInt("state"));
                                device.setSn(jArr.getJSONObject(i).getString("udid"));
                                device.setMode(jArr.getJSONObject(i).getInt("mode"));
                                arrayList1.add(device);
                                i++;
                            }
                            intent = new Intent();
                            intent.setAction(DoorbellApplication.deviceStateAction);
                            intent.putParcelableArrayListExtra("devices", arrayList1);
                            this.context.sendBroadcast(intent);
                        }
                    } catch (JSONException e9) {
                        e9.printStackTrace();
                    }
                }
                if (this.failedCommand != null) {
                    this.commandQueue.put(this.failedCommand);
                    this.failedCommand = null;
                }
            } catch (Exception e10) {
                e10.printStackTrace();
            }
        }
    }

    private static void onLoginCallback(int code, Object result) {
    }

    private static void onOtaCallback(int code, Object result) {
    }

    private void parseReceivedData(byte[] bArr) {
        String str = new String(bArr);
        if (!TextUtils.isEmpty(this.partialMessage)) {
            str = this.partialMessage + str;
        }
        DebugLog.logError("JJJJ", "收到的指令1：" + str);
        int i;
        JSONObject jSONObject;
        if (str.contains("}{")) {
            String[] splitString = str.split("\\}\\{");
            if (splitString != null && splitString.length > 0) {
                i = 0;
                while (i < splitString.length) {
                    if (i == 0) {
                        str = splitString[i] + "}";
                    } else if (i == splitString.length - 1) {
                        str = "{" + splitString[i];
                    } else {
                        str = "{" + splitString[i] + "}";
                    }
                    try {
                        jSONObject = new JSONObject(str);
                        this.partialMessage = null;
                    } catch (JSONException jSONException) {
                        this.partialMessage = str;
                        jSONObject = null;
                        DebugLog.logInfo(">>>:TAG_Communication", "parserReceiverDataToJson: unProcessStr=" + this.partialMessage + "__ex=" + jSONException.getMessage());
                    }
                    handleMessage(jSONObject);
                    i++;
                }
                return;
            }
            return;
        }
        try {
            jSONObject = new JSONObject(str);
            this.partialMessage = null;
        } catch (JSONException e) {
            this.partialMessage = str;
            jSONObject = null;
        }
        handleMessage(jSONObject);
    }

    private void parseEncryptedData(byte[] data, boolean isFirst) {
        List<byte[]> resultList;
        byte[] pendingData = this.pendingBytes;
        if (pendingData != null && pendingData.length > 0 && isFirst) {
            byte[] combinedData = new byte[(pendingData.length + data.length)];
            System.arraycopy(pendingData, 0, combinedData, 0, pendingData.length);
            System.arraycopy(data, 0, combinedData, this.pendingBytes.length, data.length);
            resultList = PacketCodec.splitPackets(combinedData);
            this.pendingBytes = new byte[0];
            data = combinedData;
        } else {
            resultList = PacketCodec.splitPackets(data);
        }
        if (resultList != null && resultList.size() > 0) {
            if (resultList.size() > 1) {
                this.pendingBytes = resultList.get(resultList.size() - 1);
                int current = 0;
                for (int i = 0; i < resultList.size() - 1; i++) {
                    byte[] encryptedData = resultList.get(i);
                    if (encryptedData != null) {
                        String decryptedData = PacketCodec.decrypt(PacketCodec.stripHeader(encryptedData), DoorbellApplication.aesKeyPrimary, DoorbellApplication.aesKeySecondary);
                        current++;
                        DebugLog.logError("JJJJJ2", "共" + (resultList.size() - 1) + "个，   第" + current + "个，  收 :" + decryptedData);
                        if (decryptedData == null) {
                            return;
                        }
                        if (!TextUtils.isEmpty(this.partialMessage)) {
                            decryptedData = this.partialMessage + decryptedData;
                        }
                        JSONObject mJson;
                        if (decryptedData.contains("}{")) {
                            String[] mSplit = decryptedData.split("\\}\\{");
                            if (mSplit != null && mSplit.length > 0) {
                                for (int j = 0; j < mSplit.length; j++) {
                                    decryptedData = j == 0 ? mSplit[j] + "}" : j == mSplit.length - 1 ? "{" + mSplit[j] : "{" + mSplit[j] + "}";
                                    try {
                                        mJson = new JSONObject(decryptedData);
                                        this.partialMessage = null;
                                    } catch (JSONException e) {
                                        this.partialMessage = decryptedData;
                                        mJson = null;
                                        DebugLog.logInfo(">>>:TAG_Communication", "parserReceiverDataToJson: unProcessStr=" + this.partialMessage + "__ex=" + e.getMessage());
                                    }
                                    handleMessage(mJson);
                                }
                            }
                        } else {
                            try {
                                mJson = new JSONObject(decryptedData);
                                this.partialMessage = null;
                            } catch (JSONException e) {
                                this.partialMessage = decryptedData;
                                mJson = null;
                            }
                            handleMessage(mJson);
                        }
                    } else {
                        byte[] combinedError = new byte[(data.length + this.pendingBytes.length)];
                        if (this.pendingBytes != null && this.pendingBytes.length > 0) {
                            System.arraycopy(this.pendingBytes, 0, combinedError, 0, this.pendingBytes.length);
                        }
                        if (data.length > 0) {
                            System.arraycopy(data, 0, combinedError, this.pendingBytes.length, data.length);
                        }
                        this.pendingBytes = combinedError;
                    }
                }
            } else {
                this.pendingBytes = new byte[0];
            }
        }
    }

    private SSLSocket resetTlsSocket(String host, int port) {
        if (TextUtils.isEmpty(host)) {
            return null;
        }

        SSLSocket socket = null;
        try {
            SSLContext sSLContext = SSLContext.getInstance("TLS");
            sSLContext.init(null, null, null);
            SSLSocket tlsSocket = (SSLSocket) sSLContext.getSocketFactory().createSocket(host, port);
            verifyHostname(tlsSocket, host);
            tlsSocket.setKeepAlive(true);
            socket = tlsSocket;
            DebugLog.logError("JJJJJJ", "连接上：" + socket.getLocalPort());
        } catch (Exception e) {
            DebugLog.logError("JJJJJJ", "连接异常：" + e.getMessage());
            try {
                Thread.sleep(1000L);
            } catch (InterruptedException e2) {
                DebugLog.logError(">>>:TAG_Communication", "resetSecuritySocket InterruptedException");
            }
        }
        return socket;
    }

    public Socket createSocket2(String host, int port) {
        if (TextUtils.isEmpty(host)) {
            return null;
        }
        Socket socket = null;
        DebugLog.logInfo("JJJJJJ", "开始连接address=" + host + "___port=" + port);
        this.socketInitTime = System.currentTimeMillis();
        try {
            InetSocketAddress socketAddress = new InetSocketAddress(host, port);
            DebugLog.logInfo(">>>:TAG_Communication", "address=" + host + "___port=" + port);
            socket = new Socket();
            socket.connect(socketAddress, 3000);
            socket.setKeepAlive(true);

        } catch (Exception e) {
            try {
                Thread.sleep(500L);
            } catch (InterruptedException e2) {
                DebugLog.logError(">>>:TAG_Communication", "getSocketInstance InterruptedException");
            }
            DebugLog.logError(">>>:TAG_Communication", "getSocketInstance Exception");
        }
        if (socket == null) {
            DebugLog.logInfo(">>>:TAG_Communication", "网络链接失败");
        }
        DebugLog.logDebug("init time", "cmdSocketTime=" + (System.currentTimeMillis() - this.socketInitTime));

        return socket;
    }

    public Socket connectSocket(String host, int port) {
        if (TextUtils.isEmpty(host)) {
            return null;
        }
        Socket socket = null;
        try {
            InetSocketAddress socketAddress = new InetSocketAddress(host, port);
            socket = new Socket();
            socket.connect(socketAddress, 3000);
            socket.setKeepAlive(true);
        } catch (Exception e) {
            DebugLog.logError("JJJJJJ", "getSocketInstance Exception");
            try {
                Thread.sleep(1000L);
            } catch (InterruptedException e2) {
                DebugLog.logError("JJJJJJ", "getSocketInstance InterruptedException");
            }
        }
        return socket;
    }

    public void startConnection(String address) {
        host = dialHost(host);
        plainPort = Integer.getInteger("doorbell.cmdPort", plainPort);
        securePort = Integer.getInteger("doorbell.cmdSecurePort", securePort);
        DebugLog.logError("JJJJJ", "initCMDConnect = " + address);
        DebugLog.logError("tcp测试", "initCMDConnect = " + address);
        lastRetryTime = System.currentTimeMillis() / 1000;
        writeActive = false;
        readActive = false;
        if (context == null || !TextUtils.isEmpty(PreferenceUtils.getString(context, "session_id", ""))) {
            ReentrantLock reentrantLock = new ReentrantLock();
            try {
                if (this.socket != null && !this.socket.isClosed()) {
                    this.socket.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            reentrantLock.lock();
            if (DoorbellApplication.isVoiceEnabled) {
                new RetryConnectThread().start();
                new TlsReadThread().start();
            } else {
                new CommandSendThread().start();
                new ReceiveThread().start();
            }
            DebugLog.logDebug("jjjjj", ":{\"cmd\":\"login\" 开启命令收发线程=" + address);
            reentrantLock.unlock();
        }
    }

    /**
     * The host to dial: the doorbell.host system property when it is set (it points the command
     * socket and the P2P server at another machine), else the configured one. The ports have
     * their own properties, doorbell.cmdPort, doorbell.cmdSecurePort and doorbell.p2pPort.
     */
    public static String dialHost(String configured) {
        String override = System.getProperty("doorbell.host");
        return TextUtils.isEmpty(override) ? configured : override;
    }

    public void disconnect() {
        this.partialMessage = null;
        stopHeartbeat();
        if (this.commandQueue != null) {
            this.commandQueue.clear();
        }
        this.loggedIn = false;
        if (this.socket != null && !this.socket.isClosed()) {
            try {
                this.socket.close();
                this.socket = null;
                DebugLog.logDebug(">>>:TAG_Communication", "cmdSocket.close()");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        this.writeActive = false;
        this.readActive = false;
        reconnectPending = false;
    }

    public void setContext(Context application) {
        this.context = application;
    }

    public void startHeartbeat() {
        stopHeartbeat();
        this.heartbeatTimer = new Timer();
        this.heartbeatTask = new TimerTask() {
            @Override
            public void run() {
                if (CommandSocketClient.writeActive && !CommandSocketClient.this.heartbeatPaused) {
                    DeviceCommands.sendHeartbeat(++missedHeartbeats);
                }
            }
        };
        this.heartbeatTimer.schedule(this.heartbeatTask, 1000L, 10000L);
        DebugLog.logInfo(">>>:TAG_Communication", "startTaskForHeartbeat");
    }

    public void stopHeartbeat() {
        if (this.heartbeatTimer != null) {
            this.heartbeatTimer.cancel();
            this.heartbeatTimer = null;
        }
        if (this.heartbeatTask != null) {
            this.heartbeatTask.cancel();
            this.heartbeatTask = null;
        }
        DebugLog.logInfo(">>>:TAG_Communication", "stopTaskForHeartbeat");
    }


    public synchronized void enqueueCommand(Request2 command) {
        try {
            if (this.commandQueue == null) {
                this.commandQueue = new LinkedBlockingQueue();
            }
            this.commandQueue.put(command);
        } catch (InterruptedException ignored) {
        }
    }

    public class ReceiveThread extends Thread {
        private void readPlain() {
            byte[] bytes;
            try {
                CommandSocketClient.this.inputStream = new DataInputStream(CommandSocketClient.this.socket.getInputStream());
                byte[] buffer = new byte[4096];
                int read = CommandSocketClient.this.inputStream.read(buffer);
                if (read < 0) {
                    return;
                }
                bytes = new byte[read];
                System.arraycopy(buffer, 0, bytes, 0, read);
                CommandSocketClient.this.parseReceivedData(bytes);
            } catch (IOException e) {
            } catch (NullPointerException e2) {
            }
        }

        private void readEncrypted() {
            try {
                CommandSocketClient.this.inputStream = new DataInputStream(CommandSocketClient.this.socket.getInputStream());
                if (CommandSocketClient.this.inputStream.available() > 0) {

                    byte[] buffer = new byte[4096];
                    int read = CommandSocketClient.this.inputStream.read(buffer);
                    if (read != -1) {
                        final byte[] arrayOfByte = new byte[read];
                        System.arraycopy(buffer, 0, arrayOfByte, 0, read);
                        CommandSocketClient.this.parseEncryptedData(arrayOfByte, true);
                    } else {
                        DebugLog.logError("JJJJJ", "receiveEncryptionData IOException -1");
                    }
                }
            } catch (IOException e) {
                DebugLog.logDebug(">>>:TAG_Communication", "receiveEncryptionData IOException,"+e.getMessage());
            } catch (NullPointerException e2) {
                DebugLog.logDebug(">>>:TAG_Communication", "receiveEncryptionData NullPointerException,"+e2.getMessage());
            }
        }

        @Override
        public void run() {
            readActive = false;
            try {
                Thread.sleep(500L);
            } catch (Exception e) {
            }
            readActive = true;
            while (readActive) {
                try {
                    if (DoorbellApplication.isBleConnected) {
                        readEncrypted();
                    } else {
                        readPlain();
                    }
                    Thread.sleep(30L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            DebugLog.logDebug("JJJJJJJ", "线程2断开");
        }
    }

    public class CommandSendThread extends Thread {
        private void reconnect() {
            reopenSocket();
            writeActive = false;
            writeLoop();
        }

        private void reopenSocket() {
            writeActive = true;
            readActive = true;
            if ((socket == null) || socket.isClosed() || !socket.isConnected()) {
                stopHeartbeat();
                DebugLog.logError("JJJJJ", "cmdSocket已经断了,取消heartbeat定时发送");
                heartbeatPaused = true;
                reconnectPending = false;
                if (DoorbellApplication.isBleConnected) {
                    socket = connectSocket(host, securePort);
                } else {
                    socket = connectSocket(host, plainPort);
                }
            }
        }

        private void writeLoop() {
            DebugLog.logError("JJJJJ", "writeMessage");
            writeActive = true;
            while (writeActive) {
                heartbeatPaused = false;
                boolean wasReconnectPending = reconnectPending;
                reconnectPending = false;
                if (!commandQueue.isEmpty()) {
                    if (DoorbellApplication.isBleConnected) {
                        try {
                            if (pendingCommand == null) {
                                pendingCommand = (Request2) commandQueue.take();
                            }
                            outputStream = new DataOutputStream(socket.getOutputStream());
                            String payload = pendingCommand.getPayload();
                            if (payload == null) {
                                return;
                            } else if (System.currentTimeMillis() - lastSendTime > 2000) {
                                lastSentCommand = payload;
                                byte[] bytes = PacketCodec.encrypt(payload, DoorbellApplication.aesKeyPrimary, DoorbellApplication.aesKeySecondary);
                                outputStream.write(bytes, 0, bytes.length);
                                outputStream.flush();
                            } else if (!lastSentCommand.equals(payload)) {
                                lastSentCommand = payload;
                                byte[] bytes = PacketCodec.encrypt(payload, DoorbellApplication.aesKeyPrimary, DoorbellApplication.aesKeySecondary);
                                outputStream.write(bytes, 0, bytes.length);
                                outputStream.flush();
                            }
                            if (lastSendTime == 0) {
                                lastSendTime = System.currentTimeMillis();
                            }
                            if (lastSentCommand.length() == 0) {
                                lastSentCommand = payload;
                            }
                        } catch (IOException e) {
                            failedCommand = pendingCommand;
                            writeActive = false;
                            socket = null;
                            reopenSocket();
                        } catch (InterruptedException | NullPointerException e2) {
                            failedCommand = pendingCommand;
                            writeActive = false;
                            socket = null;
                            reopenSocket();
                        }
                    } else {
                        try {
                            if (pendingCommand == null) {
                                pendingCommand = (Request2) commandQueue.take();
                            }
                            outputStream = new DataOutputStream(socket.getOutputStream());
                            String payload = pendingCommand.getPayload();
                            if (System.currentTimeMillis() - lastSendTime > 2000) {
                                lastSentCommand = payload;
                                outputStream.write(payload.getBytes());
                                outputStream.flush();
                                DebugLog.logError("JJJJ", "发出去的指令1：" + payload);
                            } else if (!lastSentCommand.equals(payload)) {
                                lastSentCommand = payload;
                                outputStream.write(payload.getBytes());
                                outputStream.flush();
                            }
                            if (lastSentCommand.length() == 0) {
                                lastSentCommand = payload;
                            }
                            if (lastSendTime == 0) {
                                lastSendTime = System.currentTimeMillis();
                            }
                        } catch (IOException e) {
                            failedCommand = pendingCommand;
                            writeActive = false;
                            socket = null;
                            reopenSocket();
                        } catch (InterruptedException | NullPointerException e2) {
                            writeActive = false;
                            socket = null;
                            reopenSocket();
                        }
                    }
                    pendingCommand = null;
                }
                try {
                    Thread.sleep(20L);
                } catch (Exception e3) {
                }
            }
            DebugLog.logDebug("JJJJJJJ", "线程1断开");

            if (socket != null) {
                try {
                    socket.close();
                    DebugLog.logDebug(">>>:TAG_Communication", "cmdSocket.close()");
                    socket = null;
                } catch (IOException e4) {
                    e4.printStackTrace();
                }
            }
        }

        @Override
        public void run() {
            writeActive = false;
            connectStartTime = System.currentTimeMillis();
            try {
                Thread.sleep(50L);
            } catch (Exception e) {
            }
            DebugLog.logError("JJJJJ", "CreateCommandSocketThread");
            ReentrantLock reentrantLock = new ReentrantLock();
            reentrantLock.lock();
            loginRetries = 3;
            if (host == null) {
                return;
            }
            if (DoorbellApplication.isBleConnected) {
                socket = createSocket2(host, securePort);
            } else {
                socket = createSocket2(host, plainPort);
            }
            writeActive = true;
            readActive = true;

            if (socket != null && socket.isConnected()) {
                DebugLog.logError("JJJJJ", "socket 连接上了吧" + socket.getPort() + "   " + socket.getLocalPort());
            } else {
                DebugLog.logError("JJJJJ", "socket 没有连上");
            }

            reentrantLock.unlock();
            missedHeartbeats = 0;
            if (CommandSocketClient.this.context != null) {
                if (TextUtils.isEmpty(PreferenceUtils.getString(context, "session_id", ""))) {
                    return;
                }
                DebugLog.logError("JJJJJJ", "发送login");
                DeviceCommands.login(PreferenceUtils.getString(context, "login_username", ""), PreferenceUtils.getString(context, "PUSH_TOKEN", ""), AppUtils.getCountryCode(), null);
            }
            try {
                Thread.sleep(500L);
            } catch (Exception e2) {
            }

            reconnect();
            DebugLog.logError("JJJJJ", "cmdSocket 退出来了");
        }
    }

    public class TlsReadThread extends Thread {
        @Override
        public void run() {
            try {
                readActive = false;
                Thread.sleep(500L);
                readActive = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
            while (readActive) {
                try {
                    inputStream = new DataInputStream(socket.getInputStream());

                    byte[] buffer = new byte[4096];
                    int read = inputStream.read(buffer);
                    if (read < 0) {
                        Thread.sleep(30L);
                        continue;
                    }
                    byte[] arrayOfByte = new byte[read];
                    System.arraycopy(buffer, 0, arrayOfByte, 0, read);

                    CommandSocketClient.this.parseReceivedData(arrayOfByte);
                    Thread.sleep(30L);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            DebugLog.logDebug("JJJJJJJ", "SocketTLSReadThread 断开");
        }
    }

    boolean reconnectPending = false;
    long lastRetryTime = 0L;

    public class RetryConnectThread extends Thread {
        @Override
        public void run() {
            try {
                writeActive = false;
                connectStartTime = System.currentTimeMillis();

                Thread.sleep(50L);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            ReentrantLock reentrantLock = new ReentrantLock();
            reentrantLock.lock();
            loginRetries = 3;
            String serverhost = host;
            if (serverhost == null) {
                return;
            }
            socket = createTlsSocket(serverhost, securePort);

            writeActive = true;
            readActive = true;

            if (socket != null && socket.isConnected()) {
                DebugLog.logError("tcp测试", "socket 连接成功" + socket.getPort() + "   " + socket.getLocalPort());
                DebugLog.logError("JJJJJ", "socket 连接成功" + socket.getPort() + "   " + socket.getLocalPort());
            } else {
                DebugLog.logError("tcp测试", "socket 连接失败");
                DebugLog.logError("JJJJJ", "socket 连接失败");
            }

            reentrantLock.unlock();
            missedHeartbeats = 0;
            try {
                if (CommandSocketClient.this.context != null) {
                    if (TextUtils.isEmpty(PreferenceUtils.getString(context, "session_id", ""))) {
                        return;
                    }
                    DeviceCommands.login(PreferenceUtils.getString(context, "login_username", ""), PreferenceUtils.getString(context, "PUSH_TOKEN", ""), AppUtils.getCountryCode(), null);
                }
                Thread.sleep(500L);
            } catch (Exception e) {
                DebugLog.logError("JJJJJ", "Exception " + e);
            }
            retryConnect();
        }

        private void retryConnect() {
            if (reopenTlsSocket()) {
                writeLoop();
            }
        }

        /** Dials again if the socket is gone; false when there is no session to log in with. */
        private boolean reopenTlsSocket() {
            DebugLog.logError("tcp测试", "socket retryConnect");
            readActive = true;
            writeActive = false;
            if ((socket == null) || socket.isClosed() || !socket.isConnected()) {
                heartbeatPaused = true;
                reconnectPending = true;
                if (context != null) {
                    long currentTime = System.currentTimeMillis() / 1000;
                    if (currentTime - lastRetryTime > 10) {
                        context.sendBroadcast(new Intent("ACTION_CMD_SOCKET_CONNECT_FAIL"));
                    }
                }

                DebugLog.logError("JJJJ", "retryConnect");
                socket = resetTlsSocket(host, securePort);
                try {
                    Thread.sleep(1000L);
                    if (context != null) {
                        if (!commandQueue.isEmpty()) {
                            commandQueue.clear();
                        }
                        if (TextUtils.isEmpty(PreferenceUtils.getString(context, "session_id", ""))) {
                            return false;
                        }

                        DeviceCommands.login(PreferenceUtils.getString(context, "login_username", ""), PreferenceUtils.getString(context, "PUSH_TOKEN", ""), AppUtils.getCountryCode(), null);
                    }
                    Thread.sleep(500L);
                } catch (Exception e2) {
                }
            }
            return true;
        }

        private void writeLoop() {
            writeActive = true;
            while (writeActive) {
                heartbeatPaused = false;
                reconnectPending = false;
                if (!commandQueue.isEmpty()) {
                    try {
                        if (pendingCommand == null) {
                            pendingCommand = (Request2) commandQueue.take();
                        }
                        outputStream = new DataOutputStream(socket.getOutputStream());
                        String payload = pendingCommand.getPayload();
                        if (System.currentTimeMillis() - lastSendTime > 2000) {
                            lastSentCommand = payload;
                            outputStream.write(payload.getBytes());
                            outputStream.flush();
                            DebugLog.logError("JJJJ", "port:" + socket.getLocalPort() + "发出去的指令1：" + payload);
                        } else if (!lastSentCommand.equals(payload)) {
                            lastSentCommand = payload;
                            outputStream.write(payload.getBytes());
                            outputStream.flush();
                            DebugLog.logError("JJJJ", "port:" + socket.getLocalPort() + "发出去的指令2：" + payload);
                        }
                        if (lastSendTime == 0) {
                            lastSendTime = System.currentTimeMillis();
                        }
                        DoorbellApplication.cmdSendFailCount = 0;
                    } catch (IOException e) {
                        failedCommand = pendingCommand;
                        writeActive = false;
                        socket = null;
                        writeActive = reopenTlsSocket();
                    } catch (InterruptedException | NullPointerException e2) {
                        writeActive = false;
                        socket = null;
                        writeActive = reopenTlsSocket();
                    }
                    pendingCommand = null;
                }
                try {
                    Thread.sleep(20L);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            try {
                if (socket != null) {
                    socket.close();
                    DebugLog.logDebug("jjjj", "cmdSocket.close()");
                    socket = null;
                }
            } catch (IOException e2) {
                e2.printStackTrace();
            }
            DebugLog.logDebug("JJJJJJJ", "线程1断开");

        }
    }
}
