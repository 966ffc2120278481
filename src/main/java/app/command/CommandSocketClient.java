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
    /**
     * Outgoing commands in FIFO order. enqueueCommand adds to it, a successful login reply re-adds
     * failedCommand, the write loops take one entry per pass, and disconnect and the TLS reconnect
     * path clear it.
     */
    private BlockingQueue<Request2> commandQueue = new LinkedBlockingQueue();
    /**
     * Set true when a login reply has a non-negative err_no, and false on a "logout" message or in
     * disconnect.
     */
    public static volatile boolean loggedIn = false;
    /**
     * Set by startConnection through dialHost; both connect threads end at once when it is still
     * null.
     */
    public static String host;
    private DataOutputStream outputStream;
    /**
     * Stays 0 unless the doorbell.cmdPort system property overrides it in startConnection.
     */
    public static int plainPort = 0;
    /**
     * Evaluated once, when the class is initialised, from useTlsSocket; startConnection can
     * replace it with the doorbell.cmdSecurePort property.
     */
    public static int securePort = DoorbellApplication.useTlsSocket ? 8891 : 8890;
    /**
     * Refreshed on the login reply, on heartbeats and in most message branches of handleMessage.
     */
    public static long lastActivityTime = 0;
    /**
     * Loop condition of the write loops and a gate for the heartbeat task. It is static, so every
     * thread and every call of startConnection shares it; startConnection and disconnect set it
     * false to end running loops.
     */
    public static boolean writeActive = true;
    /**
     * Loop condition of both reader threads, shared in the same way as writeActive.
     */
    public static boolean readActive = true;
    private Context context;
    /**
     * The command whose write threw. It waits here until the next successful login reply puts it
     * back at the tail of commandQueue.
     */
    private Request2 failedCommand = null;
    private Socket socket = null;
    /**
     * Time the incoming-call screen was last started, used to drop a second ring arriving within
     * 2000 ms.
     */
    private long lastNotificationTime = 0L;
    /**
     * True while a reconnect is under way; the heartbeat task sends nothing while it is set, and
     * each write-loop pass clears it again.
     */
    private boolean heartbeatPaused = true;
    /**
     * Reset to 3 when a connect thread starts and decremented on each failed login reply. A
     * re-login is tried only while it stays above 0, so three failing replies give 2, 1, 0 and two
     * retries in all.
     */
    private int loginRetries = 3;
    private long connectStartTime = 0L;
    /**
     * Written only while it is 0, so it holds the time of the first send. Until 2000 ms after that
     * send, a payload equal to lastSentCommand is skipped; after that, every payload is written.
     */
    private long lastSendTime = 0L;
    private String lastSentCommand = "";
    /**
     * Text that did not parse as JSON; the next chunk of text is appended to it before parsing
     * again.
     */
    private String partialMessage = null;
    /**
     * Bytes at the end of the encrypted stream that splitPackets returned last and that are kept
     * for the next read.
     */
    private byte[] pendingBytes = new byte[0];
    private long socketInitTime = 0L;

    /**
     * Passed to DeviceCommands.sendHeartbeat after pre-increment, so the first heartbeat after a
     * connect (which resets it to 0) sends 1.
     */
    public static int missedHeartbeats;
    /**
     * The command the write loop is sending. handleMessage calls its callback when an incoming
     * message's "cmd" equals this command's name.
     */
    private Request2 pendingCommand;
    private DataInputStream inputStream;
    private Timer heartbeatTimer;
    private TimerTask heartbeatTask;

    /**
     * Opens a TLS socket for the first connection of RetryConnectThread. SSLContext.init with
     * three nulls uses the platform's default key managers, trust managers and random source. The
     * handshake and the host-name check in verifyHostname run before keep-alive is turned on. An
     * empty host or any exception gives null, and the time taken is logged either way.
     */
    private SSLSocket createTlsSocket(String serverhost, int port) {
        if (TextUtils.isEmpty(serverhost)) {
            return null;
        }
        DebugLog.logInfo("JJJJJJ", "开始连接address=" + serverhost + "___port=" + port);
        this.socketInitTime = System.currentTimeMillis();

        SSLSocket secureSocket = null;
        try {
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, null, null);
            SSLSocket tlsSocket = (SSLSocket) sslContext.getSocketFactory().createSocket(serverhost, port);
            // A socket from an SSLSocketFactory does not check the host name by itself, so it is
            // checked here before the socket is used.
            verifyHostname(tlsSocket, serverhost);
            tlsSocket.setKeepAlive(true);
            secureSocket = tlsSocket;
        } catch (Exception e) {
            DebugLog.logError(">>>:TAG_Communication", "createSecuritySocket Exception" + e.getMessage());
        }
        if (secureSocket == null) {
            DebugLog.logInfo(">>>:TAG_Communication", "网络链接失败");
        }
        DebugLog.logDebug("init time", "cmdSocketTime=" + (System.currentTimeMillis() - this.socketInitTime));
        return secureSocket;
    }

    /**
     * Runs the handshake explicitly, then checks the server certificate against hostName with the
     * platform's default HttpsURLConnection host-name verifier. On a handshake failure or a
     * mismatch the socket is closed before the exception is thrown, so the caller never receives a
     * half-checked socket.
     */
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

    /**
     * Lazy holder idiom: SingletonHolder is initialised on the first call, and JVM class
     * initialisation guarantees that a single instance is built even when several threads make
     * that first call at once.
     */
    public static CommandSocketClient getInstance() {
        return SingletonHolder.instance;
    }

    private static class SingletonHolder {
        private static final CommandSocketClient instance = new CommandSocketClient();
    }

    private CommandSocketClient() {
    }

    /**
     * Dispatches one parsed server message. A null argument, which comes from text that failed to
     * parse, is ignored. The pending command's callback runs first. Every non-login "cmd" is then
     * matched in one else-if chain whose branches all return, while a "login" reply falls past the
     * chain to the login handling at the end. Any JSONException from a missing key, such as a
     * getInt on an absent field, aborts the rest of that message in the outer catch.
     */
    private void handleMessage(JSONObject message) {
        int i;
        if (message != null) {
            try {
                // message.get("cmd") throws when "cmd" is absent; that is caught here, so the
                // callback is skipped and dispatch still continues.
                if (this.pendingCommand != null && this.pendingCommand.getCallback() != null && message.get("cmd").equals(this.pendingCommand.getCommand())) {
                    this.pendingCommand.getCallback().onResponse(message);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Intent intent;
            try {
                // Enters the chain for every message that is not a login reply, including ones
                // without "cmd".
                if (!message.has("cmd") || !"login".equals(message.getString("cmd"))) {
                    // Heartbeat replies only mark activity and set the scan interval to 30000 ms,
                    // then stop.
                    if (message.has("cmd") && "heartbeat".equals(message.getString("cmd"))) {
                        CommandSocketClient.lastActivityTime = System.currentTimeMillis();
                        DoorbellApplication.scanIntervalMillis = 30000L;
                        return;
                    }
                    // A kick-out notice broadcasts TO_KICK_OUT_ACTION and then calls disconnect,
                    // which clears the queue and stops the read and write loops.
                    if (message.has("msg_type") && "app-notification".equals(message.getString("msg_type")) && message.has("cmd") && "kickout-app".equals(message.getString("cmd"))) {
                        intent = new Intent();
                        intent.setAction("TO_KICK_OUT_ACTION");
                        this.context.sendBroadcast(intent);
                        disconnect();
                        return;
                    } else if (message.has("msg_type") && "app-notification".equals(message.getString("msg_type")) && message.has("cmd") && "web-share-device".equals(message.getString("cmd"))) {
                        intent = new Intent();
                        intent.putExtra("result", message.getInt("err_no"));
                        intent.setAction("share_result_action");
                        this.context.sendBroadcast(intent);
                        CommandSocketClient.lastActivityTime = System.currentTimeMillis();
                        return;
                    } else if ("device-properties".equals(message.getString("cmd")) && message.has("properties")) {
                        JSONObject properties = message.getJSONObject("properties");
                        // Properties are saved per udid and broadcast only when they contain
                        // "PIR". An "rssi" value is also sent on to ServerApi.updateWifiSettings
                        // as a decimal string.
                        if ((properties != null) && properties.has("PIR")) {
                            intent = new Intent(DoorbellApplication.updateDevicePropertyAction);
                            String udid = message.getString("udid");
                            PreferenceUtils.putString(this.context, "DEVICE_PROPERTIES_" + udid, properties.toString());
                            intent.putExtra("udid", udid);
                            this.context.sendBroadcast(intent);
                            if (properties.has("rssi")) {
                                i = properties.getInt("rssi");
                                ServerApi.Companion.getInstance().updateWifiSettings(this.context, udid, "" + i);
                            }
                        }
                        CommandSocketClient.lastActivityTime = System.currentTimeMillis();
                        return;
                    } else if ("device-info".equals(message.getString("cmd")) && message.has("info")) {
                        CommandSocketClient.lastActivityTime = System.currentTimeMillis();
                        ArrayList devices;
                        devices = new ArrayList();
                        Device device = new Device();
                        device.setStatus(message.getInt("state"));
                        device.setSn(message.getString("udid"));
                        device.setMode(message.getInt("mode"));
                        devices.add(device);
                        intent = new Intent();
                        intent.setAction(DoorbellApplication.deviceStateAction);
                        intent.putParcelableArrayListExtra("devices", devices);
                        this.context.sendBroadcast(intent);
                        JSONObject info = message.getJSONObject("info");
                        if ((info != null) && info.has("battery_level")) {
                            String udid = message.getString("udid");
                            Intent batteryIntent = new Intent();
                            int tfFreeSpace;
                            // The card numbers are copied only when both keys are present; with
                            // only one of them, neither is written.
                            if (info.has("tf_volume") && info.has("tf_free_space")) {
                                i = info.getInt("tf_volume");
                                tfFreeSpace = info.getInt("tf_free_space");
                                // -1 in both fields means the device sent no card figures, so the
                                // stored DeviceInfo values are used, or 0 and 0 when nothing is
                                // stored. Only the pair -1/-1 triggers this; for example -1 and
                                // 500 are passed through unchanged.
                                if (i == -1 && tfFreeSpace == -1) {
                                    DeviceInfo deviceInfo = DeviceInfoStore.getDeviceInfo(this.context, udid);
                                    if (deviceInfo != null) {
                                        i = deviceInfo.getTFVolume();
                                        tfFreeSpace = deviceInfo.getTFFreeSpace();
                                    } else {
                                        i = 0;
                                        tfFreeSpace = 0;
                                    }
                                }
                                // The substituted values are written back into info so the JSON
                                // saved under DEVICE_INFO_ on the next line holds them too.
                                info.put("tf_volume", i);
                                info.put("tf_free_space", tfFreeSpace);
                                batteryIntent.putExtra("tf_volume", i);
                                batteryIntent.putExtra("tf_free_space", tfFreeSpace);
                            }
                            PreferenceUtils.putString(this.context, "DEVICE_INFO_" + udid, info.toString());
                            // battery_level, led_day_night, led_mode and ap_nat_type are read with
                            // getInt, so a missing one throws and the battery broadcast is not
                            // sent.
                            batteryIntent.putExtra("battery_level", info.getInt("battery_level"));
                            batteryIntent.putExtra("udid", udid);
                            batteryIntent.putExtra("led_day_night", info.getInt("led_day_night"));
                            batteryIntent.putExtra("led_mode", info.getInt("led_mode"));
                            batteryIntent.putExtra("ap_nat_type", info.getInt("ap_nat_type"));
                            if (info.has("mcu_powerup_time")) {
                                batteryIntent.putExtra("mcu_powerup_time", info.getString("mcu_powerup_time"));
                            }
                            if (info.has("network_status")) {
                                batteryIntent.putExtra("network_status", info.getString("network_status"));
                            }
                            if (info.has("wakeup_type")) {
                                batteryIntent.putExtra("wakeup_type", info.getString("wakeup_type"));
                            }
                            if (info.has("stream_speed")) {
                                batteryIntent.putExtra("stream_speed", info.getString("stream_speed"));
                            }
                            // Joins the user names with commas and drops everything from the first
                            // "@" on, so ["a@x", "b"] becomes "a,b". Errors in this block are
                            // swallowed so the remaining extras are still added.
                            try {
                                if (info.has("username") && info.getJSONArray("username") != null) {
                                    JSONArray usernameArray = info.getJSONArray("username");
                                    if (usernameArray.length() > 0) {
                                        String userNames = "";
                                        int j = 0;
                                        while (j < usernameArray.length()) {
                                            String username = (String) usernameArray.get(j);
                                            if (username.contains("@")) {
                                                userNames = userNames + username.split("@")[0];
                                            } else {
                                                userNames = userNames + username;
                                            }
                                            if (j < usernameArray.length() - 1) {
                                                userNames = userNames + ",";
                                            }
                                            j++;
                                        }
                                        batteryIntent.putExtra("userNames", userNames);
                                    }
                                }
                            } catch (Exception e2) {
                            }
                            if (info.has("wakeup_count")) {
                                batteryIntent.putExtra("wakeupCount", info.getInt("wakeup_count"));
                            }
                            // Both arrays must have exactly four entries. Each reset count packs
                            // two 16-bit halves: for 131077 (0x00020005) with PIR count 7 the
                            // entry is " [2,5,7]". Entries whose reset count is -1 are skipped.
                            if (info.has("reset_counnts") && info.has("pir_counnts")) {
                                JSONArray resetCounts = info.getJSONArray("reset_counnts");
                                JSONArray pirCounts = info.getJSONArray("pir_counnts");
                                if (resetCounts != null && resetCounts.length() == 4 && pirCounts != null && pirCounts.length() == 4) {
                                    StringBuffer stringBuffer = new StringBuffer();
                                    for (i = 0; i < 4; i++) {
                                        int resetCount = resetCounts.getInt(i);
                                        if (-1 != resetCount) {
                                            int pirCount = pirCounts.getInt(i);
                                            stringBuffer.append(" " + String.format("[%d,%d,%d]", Integer.valueOf((resetCount >> 16) & 0xffff), Integer.valueOf(resetCount & 65535), Integer.valueOf(pirCount)));
                                        }
                                    }
                                    batteryIntent.putExtra("reset_count_pir", stringBuffer.toString());
                                }
                            }
                            batteryIntent.setAction(DoorbellApplication.updateBatteryLevelAction);
                            this.context.sendBroadcast(batteryIntent);
                        }
                        // The LED state broadcast does not depend on battery_level being present.
                        if (info != null && info.has("led_state")) {
                            String udid = message.getString("udid");
                            Intent ledIntent = new Intent();
                            ledIntent.putExtra("led_status", info.getInt("led_state"));
                            ledIntent.putExtra("sn", udid);
                            ledIntent.setAction(DoorbellApplication.liveLedStatusAction);
                            this.context.sendBroadcast(ledIntent);
                        }
                        return;
                    } else if (message.has("cmd") && "web-led-state".equals(message.getString("cmd")) && message.has("led-state") && message.has("udid")) {
                        return;
                    } else if (message.has("cmd") && "led-info".equals(message.getString("cmd")) && message.has("content") && message.has("udid")) {
                        CommandSocketClient.lastActivityTime = System.currentTimeMillis();
                        JSONObject content = message.getJSONObject("content");
                        if (content.has("led_status")) {
                            i = content.getInt("led_status");
                            String udid = message.getString("udid");
                            intent = new Intent();
                            intent.putExtra("led_status", i);
                            intent.putExtra("sn", udid);
                            intent.setAction(DoorbellApplication.getUpdateDeviceLedStatusAction);
                            this.context.sendBroadcast(intent);
                        } else if (content.has("motor_set")) {
                            int motorSet = content.getInt("motor_set");
                            String udid = message.getString("udid");
                            Intent motorIntent = new Intent();
                            motorIntent.putExtra("motor_set", motorSet);
                            motorIntent.putExtra("sn", udid);
                            motorIntent.setAction(DoorbellApplication.motorSettingAction);
                            this.context.sendBroadcast(motorIntent);
                        }
                        if (content.has("light_leve")) {
                            i = content.getInt("light_leve");
                            String udid = message.getString("udid");
                            intent = new Intent();
                            intent.putExtra("light_leve", i);
                            intent.putExtra("sn", udid);
                            intent.setAction(DoorbellApplication.lightLevelAction);
                            this.context.sendBroadcast(intent);
                        }
                        return;
                    } else if (message.has("cmd") && ("device-state".equals(message.getString("cmd")) || "device-heartbeat".equals(message.getString("cmd"))) && message.has("state")) {
                        CommandSocketClient.lastActivityTime = System.currentTimeMillis();
                        DoorbellApplication.scanIntervalMillis = 30000L;
                        String cmd = message.getString("cmd");
                        ArrayList devices = new ArrayList();
                        Device device = new Device();
                        device.setStatus(message.getInt("state"));
                        device.setSn(message.getString("udid"));
                        device.setMode(message.getInt("mode"));
                        devices.add(device);
                        Intent stateIntent = new Intent();
                        stateIntent.setAction(DoorbellApplication.deviceStateAction);
                        stateIntent.putExtra("cmd", cmd);
                        stateIntent.putParcelableArrayListExtra("devices", devices);
                        this.context.sendBroadcast(stateIntent);
                        return;
                    } else if (message.has("cmd") && "preview-start".equals(message.getString("cmd"))) {
                        CommandSocketClient.lastActivityTime = System.currentTimeMillis();
                        if (message.has("peer")) {
                            int errNo;
                            if (message.has("err_no")) {
                                errNo = message.getInt("err_no");
                            } else {
                                errNo = 0;
                            }
                            String peer = message.getString("peer");
                            // The live path is taken when err_no is 0 or more, or when no device
                            // list is loaded; only a negative err_no with a non-empty device list
                            // goes to the recordings lookup below.
                            if (errNo >= 0 || DoorbellApplication.deviceList == null || DoorbellApplication.deviceList.size() <= 0) {
                                String mIp = message.getString("ip");
                                int mVideoPort = message.getInt("video_port");
                                int mAudioPort = message.getInt("audio_port");
                                int mSpeakPort = message.getInt("speak_port");
                                String notificationAction = DoorbellApplication.notificationAction;
                                String mArea = message.getString("area");
                                String mPk = message.has("pk") ? message.getString("pk") : "";
                                // Without microphone permission only a toast is shown and no live
                                // view starts.
                                boolean lacksRecordAudio = PermissionUtils.INSTANCE.lacksPermission(context, Manifest.permission.RECORD_AUDIO);
                                if (lacksRecordAudio) {
                                    ToastUtils.showToast(context, R.string.preview_mic_previlege, Toast.LENGTH_LONG);
                                } else {
                                    // When DoorbellApplication reports that the app must be
                                    // upgraded for this device, ACTION_NEW_UPGRADE_APP is
                                    // broadcast instead of opening the live view.
                                    if (!DoorbellApplication.isAppUpgradeRequired(DoorbellApplication.getDeviceBySn(peer), context)) {
                                        Intent liveIntent = new Intent();
                                        Device mPreviewDevice = DoorbellApplication.getDeviceBySn(peer);
                                        // The live-view activity is picked by
                                        // DoorbellApplication's device-family checks and the
                                        // device's flags, taking the first matching case; devices
                                        // outside those families get the generic LiveView.
                                        if (DoorbellApplication.isAmbaDevice(peer)) {
                                            liveIntent.setClass(this.context, LiveViewForAMBADevice.class);
                                        } else if (DoorbellApplication.isArgusDevice(mPreviewDevice)) {
                                            if (mPreviewDevice.getPantiltDeviceEnabled() == 1) {
                                                liveIntent.setClass(this.context, LiveViewForPanTiltDevice.class);
                                            } else if (mPreviewDevice.getDualcamera() == 1) {
                                                liveIntent.setClass(this.context, LiveViewForArgus2Channel.class);
                                            } else if (mPreviewDevice.getIntercom() == 1 || DoorbellApplication.isEkenZ20Model(mPreviewDevice.getOem()) || DoorbellApplication.isZ30Family(mPreviewDevice.getOem()) || mPreviewDevice.getPantiltDeviceEnabled() == 1) {
                                                liveIntent.setClass(this.context, LiveViewForTwoWayIntercom.class);
                                            } else {
                                                liveIntent.setClass(this.context, LiveViewForArgus.class);
                                            }
                                        } else {
                                            liveIntent.setClass(this.context, LiveView.class);
                                        }
                                        liveIntent.putExtra("err_no", errNo);
                                        liveIntent.putExtra("sn", peer);
                                        liveIntent.putExtra("ip", mIp);
                                        liveIntent.putExtra("video_port", mVideoPort);
                                        liveIntent.putExtra("audio_port", mAudioPort);
                                        liveIntent.putExtra("speak_port", mSpeakPort);
                                        liveIntent.putExtra("wakeup_type", notificationAction);
                                        liveIntent.putExtra("area", mArea);
                                        liveIntent.putExtra("pk", mPk);
                                        this.context.startActivity(liveIntent);
                                        return;
                                    }
                                    this.context.sendBroadcast(new Intent().setAction("ACTION_NEW_UPGRADE_APP"));
                                }
                                return;
                            }
                            // Opens the recordings screen of the first device whose SN equals the
                            // peer, choosing the activity by the device's oem family. When no
                            // device matches, nothing is started.
                            Iterator<Device> deviceIterator = DoorbellApplication.deviceList.iterator();
                            while (true) {
                                if (!deviceIterator.hasNext()) {
                                    break;
                                }
                                Device mDevice = deviceIterator.next();
                                if (mDevice.getSn().equals(peer)) {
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
                        // Device-initiated form: err_no defaults to 0, and udid, wakeup_type,
                        // state and mode are required.
                        int code;
                        if (message.has("err_no")) {
                            code = message.getInt("err_no");
                        } else {
                            code = 0;
                        }
                        String mSn = message.getString("udid");
                        String reason = message.getString("wakeup_type");
                        int mState = message.getInt("state");
                        int mMode = message.getInt("mode");
                        ArrayList devices = new ArrayList();
                        Device device = new Device();
                        device.setStatus(mState);
                        device.setSn(mSn);
                        device.setMode(mMode);
                        devices.add(device);
                        Intent stateIntent = new Intent();
                        stateIntent.setAction(DoorbellApplication.deviceStateAction);
                        stateIntent.putParcelableArrayListExtra("devices", devices);
                        this.context.sendBroadcast(stateIntent);
                        // The state broadcasts are always sent; the filters below decide only
                        // whether the user is alerted.
                        Intent mIntent2 = new Intent("ACTION_DEVICE_STATE_PREVIEW_START");
                        mIntent2.putExtra("sn", mSn);
                        this.context.sendBroadcast(mIntent2);
                        Activity mActivity = ActivityStack.getInstance().getCurrentActivity();
                        // No alert when a live view is already open and mCurrentLiveDeviceSN
                        // contains this SN, or when the incoming-call screen is already on top.
                        if (mActivity != null && (mActivity instanceof LiveView || mActivity instanceof LiveViewForArgus || mActivity instanceof LiveViewForAMBADevice || mActivity instanceof LiveViewForTwoWayIntercom || mActivity instanceof LiveViewForPanTiltDevice || mActivity instanceof LiveViewForArgus2Channel) && DoorbellApplication.mCurrentLiveDeviceSN.contains(mSn)) {
                            return;
                        }
                        if (mActivity != null && (mActivity instanceof IncomingTelegram)) {
                            return;
                        }
                        Device mDeviceNew = new Device();
                        mDeviceNew.setSn(mSn);
                        // The device is looked up with a Device carrying only the SN, so the match
                        // depends on Device.equals. An unknown device gets no alert.
                        if (DoorbellApplication.deviceList != null && DoorbellApplication.deviceList.size() > 0 && DoorbellApplication.deviceList.indexOf(mDeviceNew) >= 0) {
                            int mPushNotification = DoorbellApplication.deviceList.get(DoorbellApplication.deviceList.indexOf(mDeviceNew)).getNotification();
                            // The device's notification setting filters events: "pir" is dropped
                            // for 0 and 1, and "ring" for 0 and 2. With setting 2, for example, a
                            // pir event goes on and a ring is dropped.
                            if ("pir".equals(reason.toLowerCase(Locale.US)) && (mPushNotification == 0 || mPushNotification == 1)) {
                                return;
                            }
                            if ("ring".equals(reason.toLowerCase(Locale.US)) && (mPushNotification == 0 || mPushNotification == 2)) {
                                return;
                            }
                            // Only the reasons ring, wifi and pir go further, compared
                            // case-insensitively.
                            if (!("ring".equals(reason.toLowerCase(Locale.US)) || "wifi".equals(reason.toLowerCase(Locale.US)) || "pir".equals(reason.toLowerCase(Locale.US)))) {
                                return;
                            }
                            // When resumed activities do not outnumber paused ones, the app is
                            // treated as being in the background and no alert is raised here.
                            if (ActivityStack.getInstance().getResumedCount() <= ActivityStack.getInstance().getPausedCount()) {
                                return;
                            }
                            // A "wifi" reason passes the filters but triggers nothing, falling
                            // through to the return below.
                            if (!"wifi".equals(reason.toLowerCase(Locale.US))) {
                                // On a live or recordings screen, a non-pir event is broadcast as
                                // ACTION_NEW_EVENT_BD for that screen to show, unless err_no is
                                // -3.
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
                                // Reaching here with a non-pir reason means a ring: the
                                // incoming-call screen opens, throttled to one per 2000 ms. A
                                // second ring 1500 ms after a shown one is dropped, and since
                                // lastNotificationTime changes only when the screen opens, a third
                                // ring at 2100 ms is shown.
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
                                // A pir event raises ACTION_NEW_EVENT_NO_PREVIEW_ALERT unless
                                // do-not-disturb mode is on.
                                if (!DoorbellApplication.isDndModeOn) {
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
                    } else if (message.has("cmd") && "fast-streaming".equals(message.getString("cmd"))) {
                        CommandSocketClient.lastActivityTime = System.currentTimeMillis();
                        intent = new Intent();
                        intent.putExtra("sn", message.getString("udid"));
                        intent.setAction("ACTION_DEVICE_STATE_FAST_STREAMING");
                        this.context.sendBroadcast(intent);
                        return;
                    } else if (message.has("cmd") && "tf-format".equals(message.getString("cmd")) && message.has("err_no")) {
                        CommandSocketClient.lastActivityTime = System.currentTimeMillis();
                        if (!(message.has("err_txt") || message.has("info"))) {
                            return;
                        }
                        intent = new Intent();
                        intent.setAction(DoorbellApplication.formatSdcardAction);
                        intent.putExtra("result", message.toString());
                        this.context.sendBroadcast(intent);
                        if (message.getInt("err_no") == 0 && message.has("info")) {
                            JSONObject info = message.getJSONObject("info");
                            DeviceInfoStore.saveTfCardInfo(this.context, message.getString("udid"), info.getInt("tf_volume"), info.getInt("tf_free_space"));
                            return;
                        }
                        return;
                    } else if (message.has("cmd") && "set-property".equals(message.getString("cmd")) && !message.has("msg_type")) {
                        CommandSocketClient.lastActivityTime = System.currentTimeMillis();
                        intent = new Intent();
                        intent.setAction(DoorbellApplication.setPropertyAction);
                        intent.putExtra("result", message.toString());
                        this.context.sendBroadcast(intent);
                        return;
                    } else if (message.has("cmd") && "set-property".equals(message.getString("cmd")) && message.has("msg_type") && "notification".equals(message.getString("msg_type"))) {
                        CommandSocketClient.lastActivityTime = System.currentTimeMillis();
                        intent = new Intent();
                        intent.setAction(DoorbellApplication.devicesChangeAction);
                        intent.putExtra("result", message.toString());
                        this.context.sendBroadcast(intent);
                        if (!message.has("properties")) {
                            return;
                        }
                        // "properties" may arrive either as an object or as an array
                        try {
                            // If "properties" is an array, getJSONObject throws, the catch
                            // swallows it, and the array form is handled in the block below.
                            String udid = message.getString("udid");
                            JSONObject properties = message.getJSONObject("properties");
                            if (properties.has("wifi")) {
                                DeviceInfoStore.saveWifiInfo(this.context, udid, properties.getString("wifi"));
                            }
                        } catch (Exception e3) {
                        }
                        try {
                            JSONArray propertyArray = message.getJSONArray("properties");
                            if (propertyArray != null && propertyArray.length() > 0) {
                                for (int k = 0; k < propertyArray.length(); k++) {
                                    JSONObject property = propertyArray.getJSONObject(k);
                                    if (property.has("category") && property.has("value")) {
                                        int value = property.getInt("value");
                                        String category = property.getString("category");
                                        // Only the first monitor_range entry with value 0 is acted
                                        // on: a single broadcast is sent and handling returns.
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
                    } else if (message.has("cmd") && "save-property".equals(message.getString("cmd")) && !message.has("msg_type")) {
                        CommandSocketClient.lastActivityTime = System.currentTimeMillis();
                        intent = new Intent();
                        intent.setAction(DoorbellApplication.savePropertyAction);
                        intent.putExtra("result", message.toString());
                        this.context.sendBroadcast(intent);
                        return;
                    } else if (message.has("cmd") && "ota-download".equals(message.getString("cmd")) && message.has("mode")) {
                        CommandSocketClient.lastActivityTime = System.currentTimeMillis();
                        intent = new Intent();
                        intent.setAction(DoorbellApplication.upgradeStartAction);
                        intent.putExtra("udid", message.getString("udid"));
                        intent.putExtra("mode", message.getInt("mode"));
                        this.context.sendBroadcast(intent);
                        return;
                    } else if (message.has("cmd") && "ota-state".equals(message.getString("cmd"))) {
                        CommandSocketClient.lastActivityTime = System.currentTimeMillis();
                        ArrayList devices;
                        devices = new ArrayList();
                        Device device = new Device();
                        device.setStatus(message.getInt("state"));
                        device.setSn(message.getString("udid"));
                        device.setMode(message.getInt("mode"));
                        devices.add(device);
                        Intent stateIntent = new Intent();
                        stateIntent.setAction(DoorbellApplication.deviceStateAction);
                        stateIntent.putExtra("cmd", "ota-state");
                        stateIntent.putExtra("udid", message.getString("udid"));
                        stateIntent.putExtra("mode", message.getInt("mode"));
                        stateIntent.putParcelableArrayListExtra("devices", devices);
                        this.context.sendBroadcast(stateIntent);
                        Intent progressIntent = new Intent();
                        progressIntent.setAction(DoorbellApplication.upgradeProgressAction);
                        progressIntent.putExtra("err_no", message.getInt("err_no"));
                        if (message.has("content")) {
                            JSONObject content = message.getJSONObject("content");
                            int state = content.getInt("state");
                            i = content.getInt("progress");
                            progressIntent.putExtra("state", state);
                            progressIntent.putExtra("progress", i);
                            progressIntent.putExtra("udid", message.getString("udid"));
                            // For content state 16 or 18 the code broadcasts upgradeSuccessAction
                            // and calls otaFlagUpgrading with 0 for this device; the progress
                            // broadcast is still sent afterwards.
                            if ((state == 16) || state == 18) {
                                if (this.context != null) {
                                    Intent successIntent = new Intent(DoorbellApplication.upgradeSuccessAction);
                                    successIntent.putExtra("udid", message.getString("udid"));
                                    this.context.sendBroadcast(successIntent);
                                    ServerApi.Companion.getInstance().otaFlagUpgrading(this.context, device, 0, (code, result) -> {
                                        CommandSocketClient.onOtaCallback(code, result);
                                    });
                                }
                            }
                        }
                        this.context.sendBroadcast(progressIntent);
                        return;
                    } else if (message.has("cmd") && "device-speak-start".equals(message.getString("cmd"))) {
                        CommandSocketClient.lastActivityTime = System.currentTimeMillis();
                        if (message.has("err_no")) {
                            i = message.getInt("err_no");
                            intent = new Intent("ACTION_DEVICE_STATE_SPEAK_START");
                            intent.putExtra("err_no", i);
                            intent.putExtra("udid", message.getString("udid"));
                            intent.putExtra("app", message.getString("app"));
                            intent.putExtra("is_speaking", message.getInt("is_speaking"));
                            this.context.sendBroadcast(intent);
                        }
                        return;
                    } else if (message.has("cmd") && "device-speak-stop".equals(message.getString("cmd"))) {
                        CommandSocketClient.lastActivityTime = System.currentTimeMillis();
                        if (message.has("err_no")) {
                            i = message.getInt("err_no");
                            intent = new Intent("ACTION_DEVICE_STATE_SPEAK_STOP");
                            intent.putExtra("err_no", i);
                            intent.putExtra("udid", message.getString("udid"));
                            intent.putExtra("app", message.getString("app"));
                            intent.putExtra("is_speaking", message.getInt("is_speaking"));
                            this.context.sendBroadcast(intent);
                        }
                        return;
                    } else if (message.has("cmd") && "speak-start".equals(message.getString("cmd"))) {
                        CommandSocketClient.lastActivityTime = System.currentTimeMillis();
                        if (message.has("err_no")) {
                            int result = message.getInt("err_no");
                            Intent speakIntent = new Intent("ACTION_DEVICE_SPEAK_START");
                            speakIntent.putExtra("err_no", result);
                            if (message.has("err_txt") && !TextUtils.isEmpty(message.getString("err_txt"))) {
                                speakIntent.putExtra("err_txt", message.getString("err_txt"));
                            }
                            this.context.sendBroadcast(speakIntent);
                        }
                        return;
                    } else if (message.has("cmd") && "speak-finish".equals(message.getString("cmd"))) {
                        CommandSocketClient.lastActivityTime = System.currentTimeMillis();
                        if (message.has("err_no")) {
                            int result = message.getInt("err_no");
                            Intent finishIntent = new Intent("ACTION_DEVICE_SPEAK_FINISH");
                            finishIntent.putExtra("err_no", result);
                            this.context.sendBroadcast(finishIntent);
                        }
                        return;
                    } else if (message.has("cmd") && "devices-state".equals(message.getString("cmd"))) {
                        CommandSocketClient.lastActivityTime = System.currentTimeMillis();
                        if (message.has("devices")) {
                            JSONArray jsonArray = message.getJSONArray("devices");
                            if (jsonArray != null && jsonArray.length() > 0) {
                                int index = 0;
                                ArrayList devices = new ArrayList();
                                while (index < jsonArray.length()) {
                                    JSONObject deviceJson = jsonArray.getJSONObject(index);
                                    Device mDevice = new Device();
                                    mDevice.setStatus(deviceJson.getInt("state"));
                                    mDevice.setSn(deviceJson.getString("udid"));
                                    mDevice.setMode(deviceJson.getInt("mode"));
                                    devices.add(mDevice);
                                    index = index + 1;
                                }
                                Intent mIntent = new Intent();
                                mIntent.setAction(DoorbellApplication.deviceStateAction);
                                mIntent.putExtra("cmd", "device-state");
                                mIntent.putParcelableArrayListExtra("devices", devices);
                                this.context.sendBroadcast(mIntent);
                                return;
                            }
                        }
                        return;
                    } else if (message.has("cmd") && "wakeup".equals(message.getString("cmd"))) {
                        CommandSocketClient.lastActivityTime = System.currentTimeMillis();
                        int result;
                        if (message.has("err_no")) {
                            result = message.getInt("err_no");
                        } else {
                            result = 0;
                        }
                        Intent mResultWakeUp = new Intent("ACTION_DEVICE_STATE_WAKEUP");
                        mResultWakeUp.putExtra("err_no", result);
                        if (result == 0) {
                            String dwPeer = message.getString("peer");
                            String dwIp = message.getString("ip");
                            String dwArea = message.getString("area");
                            int dwVideoPort = message.getInt("video_port");
                            int dwAudioPort = message.getInt("audio_port");
                            int dwSpeakPort = message.getInt("speak_port");
                            String dwPk = message.has("pk") ? message.getString("pk") : "";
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
                    } else if (message.has("cmd") && "preview-finish".equals(message.getString("cmd"))) {
                        CommandSocketClient.lastActivityTime = System.currentTimeMillis();
                        this.context.sendBroadcast(new Intent("ACTION_DEVICE_STATE_PREVIEW_FINISH"));
                        return;
                    } else if (message.has("cmd") && "web-register-device".equals(message.getString("cmd"))) {
                        CommandSocketClient.lastActivityTime = System.currentTimeMillis();
                        if (message.has("err_no")) {
                            int errNo = message.getInt("err_no");
                            String devId = message.getString("dev_id");
                            Intent resultIntent = new Intent(DoorbellApplication.registerDeviceResultAction);
                            resultIntent.putExtra("err_no", errNo);
                            resultIntent.putExtra("udid", devId);
                            this.context.sendBroadcast(resultIntent);
                        }
                        return;
                    } else if (message.has("cmd") && "ping".equals(message.getString("cmd"))) {
                        CommandSocketClient.lastActivityTime = System.currentTimeMillis();
                        return;
                    } else if (message.has("cmd") && "logout".equals(message.getString("cmd"))) {
                        this.loggedIn = false;
                        return;
                    } else if (message.has("cmd") && "rdsession-no-device".equals(message.getString("cmd"))) {
                        DebugLog.logInfo(">>>:TAG_Communication", "rdsession-no-device=" + message.toString());
                        CommandSocketClient.lastActivityTime = System.currentTimeMillis();
                        if (message.has("udid")) {
                            String udid = message.getString("udid");
                            Intent noDeviceIntent = new Intent("ACTION_DEVICE_RDSESSION_NO_DEVICE");
                            noDeviceIntent.putExtra("udid", udid);
                            this.context.sendBroadcast(noDeviceIntent);
                        }
                        return;
                    } else if (message.has("cmd") && "web-remove-device".equals(message.getString("cmd"))) {
                        CommandSocketClient.lastActivityTime = System.currentTimeMillis();
                        if (message.has("udid")) {
                            String udid = message.getString("udid");
                            Intent deletedIntent = new Intent("ACTION_DEVICE_HAS_BEEN_DELETED");
                            deletedIntent.putExtra("udid", udid);
                            this.context.sendBroadcast(deletedIntent);
                        }
                        return;
                    } else if (message.has("cmd") && "web-email-share-device".equals(message.getString("cmd"))) {
                        CommandSocketClient.lastActivityTime = System.currentTimeMillis();
                        this.context.sendBroadcast(new Intent("ACTION_DEVICE_SHARED_TO_YOU_BY_EMAIL"));
                        return;
                    } else if (message.has("cmd") && "list-files".equals(message.getString("cmd"))) {
                        CommandSocketClient.lastActivityTime = System.currentTimeMillis();
                        Intent listIntent = new Intent(DoorbellApplication.listFilesAction);
                        listIntent.putExtra("result", message.toString());
                        this.context.sendBroadcast(listIntent);
                        return;
                    } else if (message.has("cmd") && "cloudFile-download".equals(message.getString("cmd"))) {
                        CommandSocketClient.lastActivityTime = System.currentTimeMillis();
                        Intent downloadIntent = new Intent(DoorbellApplication.cloudDownloadAction);
                        downloadIntent.putExtra("result", message.toString());
                        this.context.sendBroadcast(downloadIntent);
                        return;
                    } else if (message.has("cmd") && "delete-files".equals(message.getString("cmd"))) {
                        CommandSocketClient.lastActivityTime = System.currentTimeMillis();
                        Intent deleteIntent = new Intent(DoorbellApplication.deleteFileResultAction);
                        deleteIntent.putExtra("err_no", message.getInt("err_no"));
                        this.context.sendBroadcast(deleteIntent);
                        return;
                    } else {
                        return;
                    }
                }
                // Login reply. Logs the time since the connect thread started.
                DebugLog.logDebug("init time", "cmdTime=" + (System.currentTimeMillis() - this.connectStartTime));
                // A reply without err_no counts as a failure because errno stays -1.
                int errno = -1;
                if (message.has("err_no")) {
                    errno = message.getInt("err_no");
                }
                if (errno < 0) {
                    DebugLog.logError(">>>:TAG_Communication", "登录失败，重新登录,errNo" + errno);
                    // This runs on the reading thread, so reading pauses for these 2 seconds
                    // before any retry.
                    Thread.sleep(2000L);
                    this.loginRetries--;
                    DebugLog.logError(">>>:TAG_Communication", "登录失败，重新登录~~~~,errNo" + errno);
                    // Logs in again only while a session id is stored and retries remain, and also
                    // uploads the push token again.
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
                // startHeartbeat stops any earlier timer first, so repeated login replies leave
                // one heartbeat timer.
                startHeartbeat();
                this.loggedIn = true;
                DebugLog.logDebug(">>>wakeup", "hasSendWakeUpForAMBA=" + (!DoorbellApplication.hasSendWakeUpForAMBA));
                // The wake-up is sent only while DoorbellApplication records that it has not been
                // sent.
                if (!DoorbellApplication.hasSendWakeUpForAMBA) {
                    DoorbellApplication.sendWakeUpForAMBA();
                }
                this.context.sendBroadcast(new Intent("ACTION_TO_SEND_PING"));
                this.context.sendBroadcast(new Intent("ACTION_CMD_SOCKET_CONNECT_SUCCESS"));
                // The login reply can carry every device's state; these are broadcast as one list,
                // and a parse error here only skips that broadcast.
                if (message.has("devices")) {
                    try {
                        JSONArray deviceArray = message.getJSONArray("devices");
                        if (deviceArray.length() > 0) {
                            ArrayList devices = new ArrayList();
                            i = 0;
                            while (i < deviceArray.length()) {
                                Device device = new Device();
                                device.setStatus(deviceArray.getJSONObject(i).getInt("state"));
                                device.setSn(deviceArray.getJSONObject(i).getString("udid"));
                                device.setMode(deviceArray.getJSONObject(i).getInt("mode"));
                                devices.add(device);
                                i++;
                            }
                            intent = new Intent();
                            intent.setAction(DoorbellApplication.deviceStateAction);
                            intent.putParcelableArrayListExtra("devices", devices);
                            this.context.sendBroadcast(intent);
                        }
                    } catch (JSONException e9) {
                        e9.printStackTrace();
                    }
                }
                // The command that failed before the reconnect goes to the tail of the queue,
                // behind anything queued meanwhile.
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

    /**
     * Decodes the bytes with the platform default charset and prepends any leftover
     * partialMessage. Several objects in one chunk are split at "}{" and each piece gets its
     * braces back: {"cmd":"a"}{"cmd":"b"} yields {"cmd":"a"} and {"cmd":"b"}. A piece that fails
     * to parse is kept in partialMessage and handleMessage receives null for it.
     */
    private void parseReceivedData(byte[] data) {
        String text = new String(data);
        if (!TextUtils.isEmpty(this.partialMessage)) {
            text = this.partialMessage + text;
        }
        DebugLog.logError("JJJJ", "收到的指令1：" + text);
        int i;
        JSONObject json;
        if (text.contains("}{")) {
            String[] splitString = text.split("\\}\\{");
            if (splitString != null && splitString.length > 0) {
                i = 0;
                while (i < splitString.length) {
                    // The first piece lost its closing brace, the last its opening one, and middle
                    // pieces lost both.
                    if (i == 0) {
                        text = splitString[i] + "}";
                    } else if (i == splitString.length - 1) {
                        text = "{" + splitString[i];
                    } else {
                        text = "{" + splitString[i] + "}";
                    }
                    try {
                        json = new JSONObject(text);
                        this.partialMessage = null;
                    } catch (JSONException e) {
                        this.partialMessage = text;
                        json = null;
                        DebugLog.logInfo(">>>:TAG_Communication", "parserReceiverDataToJson: unProcessStr=" + this.partialMessage + "__ex=" + e.getMessage());
                    }
                    handleMessage(json);
                    i++;
                }
                return;
            }
            return;
        }
        // Single-object case: on success the leftover is cleared; on failure the whole text is
        // held for the next read.
        try {
            json = new JSONObject(text);
            this.partialMessage = null;
        } catch (JSONException e) {
            this.partialMessage = text;
            json = null;
        }
        handleMessage(json);
    }

    /**
     * Reassembles encrypted packets. When isFirst is set, pendingBytes from the previous read are
     * prepended to data. splitPackets divides the bytes; the last element is always held back as
     * pendingBytes, and the ones before it are decrypted and parsed like parseReceivedData does.
     * With exactly one element nothing is decrypted and pendingBytes is emptied.
     */
    private void parseEncryptedData(byte[] data, boolean isFirst) {
        List<byte[]> resultList;
        byte[] pendingData = this.pendingBytes;
        if (pendingData != null && pendingData.length > 0 && isFirst) {
            byte[] combinedData = new byte[(pendingData.length + data.length)];
            System.arraycopy(pendingData, 0, combinedData, 0, pendingData.length);
            System.arraycopy(data, 0, combinedData, this.pendingBytes.length, data.length);
            resultList = PacketCodec.splitPackets(combinedData);
            this.pendingBytes = new byte[0];
            // data is replaced by the combined bytes so the append below works on the whole
            // buffer.
            data = combinedData;
        } else {
            resultList = PacketCodec.splitPackets(data);
        }
        if (resultList != null && resultList.size() > 0) {
            if (resultList.size() > 1) {
                // The last element is held back in case its packet is still incomplete.
                this.pendingBytes = resultList.get(resultList.size() - 1);
                int current = 0;
                for (int i = 0; i < resultList.size() - 1; i++) {
                    byte[] encryptedData = resultList.get(i);
                    if (encryptedData != null) {
                        // The packet header is stripped before decryption with the two keys from
                        // DoorbellApplication.
                        String decryptedData = PacketCodec.decrypt(PacketCodec.stripHeader(encryptedData), DoorbellApplication.aesKeyPrimary, DoorbellApplication.aesKeySecondary);
                        current++;
                        DebugLog.logError("JJJJJ2", "共" + (resultList.size() - 1) + "个，   第" + current + "个，  收 :" + decryptedData);
                        // A packet that does not decrypt ends this call, so the remaining packets
                        // of this read are not processed.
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
                        // For a null element, the current data is appended to pendingBytes and
                        // kept for later.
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

    /**
     * Like createTlsSocket, used by the reconnect path. On failure it returns null after a
     * 1-second pause, which spaces out repeated reconnect attempts.
     */
    private SSLSocket resetTlsSocket(String host, int port) {
        if (TextUtils.isEmpty(host)) {
            return null;
        }

        SSLSocket socket = null;
        try {
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, null, null);
            SSLSocket tlsSocket = (SSLSocket) sslContext.getSocketFactory().createSocket(host, port);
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

    /**
     * Opens a plain socket with a 3000 ms connect timeout for the first connection of
     * CommandSendThread. When connect fails, the Socket created before it is still returned,
     * unconnected, after a 500 ms pause, so callers check isConnected() rather than null.
     */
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

    /**
     * Same connect as createSocket2 without the timing logs, pausing 1000 ms on failure; used when
     * the plain write loop reopens its socket.
     */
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

    /**
     * The address argument is only logged: the host is dialHost applied to the current static
     * host, and each port keeps its value unless its system property is set, since
     * Integer.getInteger returns the default when the property is absent or not a number. Clearing
     * both flags first makes loops from an earlier call exit. A connection starts only when no
     * context is set yet or a session id is stored.
     */
    public void startConnection(String address) {
        host = dialHost(host);
        plainPort = Integer.getInteger("doorbell.cmdPort", plainPort);
        securePort = Integer.getInteger("doorbell.cmdSecurePort", securePort);
        DebugLog.logError("JJJJJ", "initCMDConnect = " + address);
        DebugLog.logError("tcp测试", "initCMDConnect = " + address);
        // lastRetryTime is in seconds; the TLS reconnect path compares against it before
        // broadcasting a connect failure.
        lastRetryTime = System.currentTimeMillis() / 1000;
        writeActive = false;
        readActive = false;
        if (context == null || !TextUtils.isEmpty(PreferenceUtils.getString(context, "session_id", ""))) {
            ReentrantLock reentrantLock = new ReentrantLock();
            try {
                // The previous socket is closed so the new threads start from a fresh connection.
                if (this.socket != null && !this.socket.isClosed()) {
                    this.socket.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            reentrantLock.lock();
            // TLS mode uses its own connect and read threads; otherwise the plain pair runs,
            // encrypted or not according to useEncryptedSocket.
            if (DoorbellApplication.useTlsSocket) {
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
        // TextUtils.isEmpty treats both null and "" as empty, so an unset or blank property falls
        // back to the configured host.
        return TextUtils.isEmpty(override) ? configured : override;
    }

    /**
     * Tears the connection down in order: drops leftover text, stops the heartbeat, empties the
     * queue, clears the login flag, closes the socket and clears the loop flags so both threads
     * leave their loops. The socket reference is set to null only when close succeeds.
     */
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

    /**
     * handleMessage broadcasts and starts activities through this context.
     */
    public void setContext(Context application) {
        this.context = application;
    }

    /**
     * Replaces any running heartbeat with a new timer: the first run comes after 1 second and then
     * every 10 seconds. A run sends nothing while writing is inactive or a reconnect has paused
     * heartbeats.
     */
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

    /**
     * Cancels both timer and task and can be called repeatedly; every reconnect path and
     * disconnect call it.
     */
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


    /**
     * Synchronized so concurrent callers do not race on the null check. put on this unbounded
     * queue does not block; if the thread is interrupted, the command is dropped silently.
     */
    public synchronized void enqueueCommand(Request2 command) {
        try {
            if (this.commandQueue == null) {
                this.commandQueue = new LinkedBlockingQueue();
            }
            this.commandQueue.put(command);
        } catch (InterruptedException ignored) {
        }
    }

    /**
     * Reader for the plain mode: polls the socket every 30 ms while readActive holds, reading
     * either raw JSON text or encrypted packets.
     */
    public class ReceiveThread extends Thread {
        /**
         * Blocks for up to 4096 bytes. At end of stream it returns without action, so the outer
         * loop keeps polling. I/O errors and a null socket during reconnects are swallowed.
         */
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

        /**
         * Reads only when available() reports bytes, so this call never blocks. It always passes
         * isFirst as true, so pending bytes are joined with every read.
         */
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
            // The 500 ms pause gives the send thread time to open the socket before reading
            // starts.
            readActive = false;
            try {
                Thread.sleep(500L);
            } catch (Exception e) {
            }
            readActive = true;
            while (readActive) {
                try {
                    if (DoorbellApplication.useEncryptedSocket) {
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

    /**
     * Writer for the plain mode: connects, asks for a login, then runs the write loop, reopening
     * the socket when a write fails.
     */
    public class CommandSendThread extends Thread {
        /**
         * writeActive is set false before writeLoop, which sets it true again as it starts.
         */
        private void reconnect() {
            reopenSocket();
            writeActive = false;
            writeLoop();
        }

        /**
         * Sets both flags true and reconnects only when the socket is missing, closed or
         * unconnected; heartbeats are stopped and paused until the write loop runs again.
         */
        private void reopenSocket() {
            writeActive = true;
            readActive = true;
            if ((socket == null) || socket.isClosed() || !socket.isConnected()) {
                stopHeartbeat();
                DebugLog.logError("JJJJJ", "cmdSocket已经断了,取消heartbeat定时发送");
                heartbeatPaused = true;
                reconnectPending = false;
                if (DoorbellApplication.useEncryptedSocket) {
                    socket = connectSocket(host, securePort);
                } else {
                    socket = connectSocket(host, plainPort);
                }
            }
        }

        /**
         * Sends at most one command per pass and sleeps 20 ms between passes. The isEmpty check
         * comes before take(), so take() normally finds a command waiting.
         */
        private void writeLoop() {
            DebugLog.logError("JJJJJ", "writeMessage");
            writeActive = true;
            while (writeActive) {
                heartbeatPaused = false;
                boolean wasReconnectPending = reconnectPending;
                reconnectPending = false;
                if (!commandQueue.isEmpty()) {
                    if (DoorbellApplication.useEncryptedSocket) {
                        try {
                            if (pendingCommand == null) {
                                pendingCommand = commandQueue.take();
                            }
                            outputStream = new DataOutputStream(socket.getOutputStream());
                            String payload = pendingCommand.getPayload();
                            // A null payload returns from writeLoop, ending this thread without
                            // the socket close at the bottom.
                            if (payload == null) {
                                return;
                            } else if (System.currentTimeMillis() - lastSendTime > 2000) {
                                lastSentCommand = payload;
                                // The payload is encrypted with the same two keys used for
                                // incoming packets.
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
                                pendingCommand = commandQueue.take();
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
                    // Cleared after every attempt, so each pass takes the next command from the
                    // queue.
                    pendingCommand = null;
                }
                try {
                    Thread.sleep(20L);
                } catch (Exception e3) {
                }
            }
            DebugLog.logDebug("JJJJJJJ", "线程1断开");

            // Reached only when writeActive turns false from outside, such as in disconnect or
            // startConnection.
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

        /**
         * Records the connect start time that the login reply logs against, and opens the socket
         * on the port chosen by useEncryptedSocket.
         */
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
            // Without a host the thread ends before connecting.
            if (host == null) {
                return;
            }
            if (DoorbellApplication.useEncryptedSocket) {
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
                // With no stored session the thread ends before the write loop, so nothing queued
                // is sent.
                if (TextUtils.isEmpty(PreferenceUtils.getString(context, "session_id", ""))) {
                    return;
                }
                DebugLog.logError("JJJJJJ", "发送login");
                // The login is requested before the write loop starts; the reply is handled at the
                // end of handleMessage.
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

    /**
     * Reader for the TLS mode: blocks on reads of up to 4096 bytes and passes them to
     * parseReceivedData as plain JSON text. End of stream only waits 30 ms and reads again; any
     * exception, including a null socket during reconnects, is printed and the loop continues.
     */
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

    /**
     * Set while the TLS reconnect path is dialing again and cleared by the write loops and
     * disconnect.
     */
    boolean reconnectPending = false;
    long lastRetryTime = 0L;

    /**
     * Writer for the TLS mode: opens the TLS socket, asks for a login and runs the write loop,
     * reopening the connection on failure.
     */
    public class RetryConnectThread extends Thread {
        @Override
        public void run() {
            try {
                writeActive = false;
                connectStartTime = System.currentTimeMillis();

                Thread.sleep(50L);
            } catch (Exception e) {
                // An interrupt during the start-up pause ends this thread with a RuntimeException.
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
            // Heartbeat numbering starts again from 1 on this connection.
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
            // Dials again only when the socket is missing, closed or unconnected; otherwise it
            // returns true and writing resumes on the current socket.
            if ((socket == null) || socket.isClosed() || !socket.isConnected()) {
                heartbeatPaused = true;
                reconnectPending = true;
                if (context != null) {
                    long currentTime = System.currentTimeMillis() / 1000;
                    // Times are in seconds against the startConnection time: with startConnection
                    // at 100, a failure at 105 sends no broadcast and one at 112 does.
                    if (currentTime - lastRetryTime > 10) {
                        context.sendBroadcast(new Intent("ACTION_CMD_SOCKET_CONNECT_FAIL"));
                    }
                }

                DebugLog.logError("JJJJ", "retryConnect");
                socket = resetTlsSocket(host, securePort);
                try {
                    Thread.sleep(1000L);
                    if (context != null) {
                        // Queued commands are dropped before login is requested again on the new
                        // socket.
                        if (!commandQueue.isEmpty()) {
                            commandQueue.clear();
                        }
                        // No session means no login, so false is returned and the write loop
                        // stops.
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

        /**
         * Same pacing and duplicate check as the plain loop, writing the payload bytes to the TLS
         * socket. A successful pass resets cmdSendFailCount; after a failure, the result of
         * reopenTlsSocket decides whether the loop continues.
         */
        private void writeLoop() {
            writeActive = true;
            while (writeActive) {
                heartbeatPaused = false;
                reconnectPending = false;
                if (!commandQueue.isEmpty()) {
                    try {
                        if (pendingCommand == null) {
                            pendingCommand = commandQueue.take();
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
                        // true keeps the loop going on the reopened socket; false, when there is
                        // no session, ends it.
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
            // Closes the socket once writing stops, so the TLS reader's next read fails until a
            // new connection is made.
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
