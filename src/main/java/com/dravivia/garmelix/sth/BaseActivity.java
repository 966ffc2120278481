/*
 * Base activity that the app's screens extend to detect when the whole app goes to the background
 * or comes back to the foreground, using resume and pause counts kept by ActManager plus the
 * shared DoorbellApplication.appHasBackground flag. On going to the background, onStop stops
 * heartbeat tasks, closes the chat connection, sends sleep and standby commands, and tears down
 * the P2P and CMD connections on a worker thread. On coming back, onResume restarts the heartbeat
 * and calls checkSession, which reads fresh server addresses from the response and reconnects CMD
 * and P2P. A receiver registered in onCreate and removed in onDestroy reacts to relogin, kick-out,
 * session-check and new-event broadcasts. The font scale is pinned to 1.0 on every API level.
 */
package com.dravivia.garmelix.sth;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.dravivia.doorbell.p2p.P2PSession;
import com.dravivia.garmelix.DoorbellApplication;
import com.dravivia.garmelix.R;
import com.dravivia.garmelix.activity.ActivateAccount;
import com.dravivia.garmelix.activity.AddDeviceConnectWiFi;
import com.dravivia.garmelix.activity.AddDeviceInputWiFiInfo;
import com.dravivia.garmelix.activity.AddDevicesByAr;
import com.dravivia.garmelix.activity.DeviceSettingActivity;
import com.dravivia.garmelix.activity.Devices;
import com.dravivia.garmelix.activity.IncomingTelegram;
import com.dravivia.garmelix.activity.LiveView;
import com.dravivia.garmelix.activity.LiveViewForAMBADevice;
import com.dravivia.garmelix.activity.LiveViewForArgus;
import com.dravivia.garmelix.activity.LiveViewForPanTiltDevice;
import com.dravivia.garmelix.activity.LiveViewForTwoWayIntercom;
import com.dravivia.garmelix.activity.LostPassword;
import com.dravivia.garmelix.activity.RegisterOrLogin;
import com.dravivia.garmelix.activity.SplashActivity;
import com.dravivia.garmelix.activity.StartActivity;
import com.dravivia.garmelix.bean.Device;
import com.dravivia.garmelix.communication.AddCMDUtils;
import com.dravivia.garmelix.communication.CMDCallback;
import com.dravivia.garmelix.communication.CMDCommunication;
import com.dravivia.garmelix.notification.NotificationCommunication;
import com.dravivia.garmelix.widget.LoadingMediaDataDialog;
import com.dravivia.onlinehelp.Config;
import com.dravivia.onlinehelp.net.RequestManager;
import com.dravivia.onlinehelp.net.dialogue.CommunicationUtil;
import com.dravivia.onlinehelp.views.CustomerServiceCenter;
import com.dravivia.onlinehelp.views.DialogueDetailsForUser;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 调用前台和后台的监听，当应用程序程序退到后台的时候结束线程接收心跳
 * 当应用程序退到前台的时候，检测session，又重新启动线程接收心跳
 * 禁止改变系统字体大小。如果整个app要动态改变系統字體大小，可以从继承BaseActivity转为继承AppCompatActivity
 */
public class BaseActivity extends AppCompatActivity {
    /**
     * One receiver per activity instance; the same object must be passed to registerReceiver in
     * onCreate and unregisterReceiver in onDestroy, so it is created with the field.
     */
    ReloginBroadCastReceiver mReloginBroadCastReceiver = new ReloginBroadCastReceiver();
    //日志标签
    public final String TAG_BASEACTIVITY = ">>>:TAG_BASEACTIVITY:";
    //重新登录
    public static final String TO_RELOGIN_ACTION = "TO_RELOGIN_ACTION";
    //踢出登陆
    public static final String TO_KICK_OUT_ACTION = "TO_KICK_OUT_ACTION";
    //检测是否登录成功
    public static final String TO_CHECK_SESSION_ACTION = "TO_CHECK_SESSION_ACTION";
    //通知设备列表刷新
    public static final String TO_UPDATE_DEVICES_LIST = "TO_UPDATE_DEVICES_LIST";
    //通知获取新的对话消息
    public static final String TO_GET_TALK_NEW = "TO_GET_TALK_NEW";
    // 新事件提示框
    AlertDialog newEventDialog;
    // 当前activity
    Activity mActivity;
    //Devices 跳转到 Splash 时为 true，此时销毁不清除后台标志
    public boolean DevicesGoSplash = false;

    // 通知获取客服未读消息
    public static final String TO_GET_UNREAD_CUSTOMER_SERVICE_MSG = "TO_GET_UNREAD_CUSTOMER_SERVICE_MSG";

    // 消除 提示框
    public static final String TO_DISMISS_NEW_EVENT_DIALOG = "TO_DISMISS_NEW_EVENT_DIALOG";

    /**
     * Covers API 24 and below by overwriting fontScale each time resources are fetched;
     * attachBaseContext handles levels above N (24), so between them every level is covered.
     */
    public Resources getResources() {//禁止改变系統字體大小
        Resources res = super.getResources();
        if (android.os.Build.VERSION.SDK_INT <= 24) {
            Configuration config = res.getConfiguration();
            config.fontScale = 1.0f;
            res.updateConfiguration(config, res.getDisplayMetrics());
        }
        return res;
    }
    @Override
    protected void attachBaseContext(Context newBase) {//禁止改变系統字體大小
        // Above N the base context is replaced by one built from a configuration with fontScale
        // 1.0, so all resources of this activity ignore the system font size.
        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.N) {
            Configuration newConfig = newBase.getResources().getConfiguration();
            newConfig.fontScale = 1.0f;
            super.attachBaseContext(newBase.createConfigurationContext(newConfig));
        } else {
            super.attachBaseContext(newBase);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration with ActManager is what lets currentActivity() and
        // finishAllEndStartSplash() see this activity; removeActivity in onDestroy undoes it.
        ActManager.getActManager().addActivity(this);
        mActivity = this;
        registerReceiver();
        // Each time any screen based on this class is created, the shared set of devices in live
        // view is emptied.
        DoorbellApplication.mCurrentLiveDeviceSN.clear();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Every resume adds to the count that onStop compares with the pause count; the foreground
        // path below runs only when appHasBackground was set by onStop and is cleared first, so it
        // runs once per return from the background.
        ActManager.getActManager().addResumeCount();

        //从后台调到前台了
        if(DoorbellApplication.appHasBackground){
            //重置后台状态标志位
            DoorbellApplication.appHasBackground=false;
            LogUtil.i(TAG_BASEACTIVITY,"app从后台调到前台了，"+getLocalClassName());
            //回到前台，关闭后台通知连接
            NotificationCommunication.getInstance().onDestroy();

            // The early returns below come after the flag is cleared, so while the exit dialog or
            // the session-error dialog is showing, the heartbeat, session check, chat connection
            // and unread broadcasts are all skipped for this return to the foreground.
            DoorbellApplication.dismissIsUpgradingDialog();

            if (CommentUtils.isExitDialogShow) {
                return;
            }

            if (DoorbellApplication.isShowSessionErrDialog) {
                return;
            }
            /**
             * 重置心跳包接收时间
             */
            CMDCommunication.getInstance().lastTimeReceiveHeartbeat = System.currentTimeMillis();
            // The heartbeat receive time has just been set to now before the device list is told
            // to refresh.
            sendBroadcast(new Intent(TO_UPDATE_DEVICES_LIST));

            // Setup, login and device-settings screens skip the session check and heartbeat
            // restart; every other screen does both.
            if (!(mActivity instanceof AddDeviceConnectWiFi||
                    mActivity instanceof AddDeviceInputWiFiInfo ||
                    mActivity instanceof ActivateAccount ||
                    mActivity instanceof RegisterOrLogin||
                    mActivity instanceof StartActivity ||
                    mActivity instanceof AddDevicesByAr||
                    mActivity instanceof DeviceSettingActivity)) //以下界面之外才重新检测 session
            {
                // This progress dialog is closed in the checkSession callback through
                // closeProgressDialog, whether the request succeeds or fails.
                LoadingMediaDataDialog.showProgressDialog(mActivity, R.string.loading);
                DoorbellApplication.startTaskForReceiveHeartbeat();
                // The Handler is created on the main thread in onResume, so checkSession starts on
                // the main thread 300 ms later.
                new Handler().postDelayed(() -> checkSession(), 300);
            }

            // 开启 online help 长连接
            if (!TextUtils.isEmpty(Config.Companion.getCHAT_IP()) && Config.Companion.getCHAT_PORT() > 0 && DoorbellApplication.mChatServiceEnable == 1) { // 服务器有开放互动服务 才给予正常通信权限
                CommunicationUtil.Companion.getInstance(getApplication()).createCommunicationThread(
                        Config.Companion.getCHAT_IP(),
                        Config.Companion.getCHAT_PORT()
                );
                LogUtil.i("CommunicationUtil", "app从后台调到前台了，CommunicationUtil");
            }

            // Chat screens ask for new dialogue messages directly; every other screen asks only
            // for the unread customer-service count.
            if(mActivity instanceof DialogueDetailsForUser || mActivity instanceof CustomerServiceCenter){
                sendBroadcast(new Intent(TO_GET_TALK_NEW));
            }else{
                sendBroadcast(new Intent(TO_GET_UNREAD_CUSTOMER_SERVICE_MSG));
            }


        }
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Paired with addResumeCount in onResume; onStop treats the app as in the background once
        // the pause count has caught up with the resume count.
        ActManager.getActManager().addPauseCount();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Must match the registration made in onCreate; each activity removes only its own
        // receiver.
        unregisterReceiver(mReloginBroadCastReceiver);
        // The shared CommentUtils dialog is dismissed so it does not stay attached to a window
        // that is being destroyed.
        if (CommentUtils.alertDialog != null && CommentUtils.alertDialog.isShowing()) {
            CommentUtils.alertDialog.dismiss();
        }
        ActManager.getActManager().removeActivity(this);
        // Destroying the Devices screen without DevicesGoSplash set counts as a manual logout, so
        // the background flag is cleared and the next onResume will not run the foreground path.
        if(this instanceof Devices&&!DevicesGoSplash){
            DoorbellApplication.appHasBackground =false;//如果是手动退出当前登陆用户，就把后台标志清除
            LogUtil.i(TAG_BASEACTIVITY,"app手动退出了，appHasBackground="+DoorbellApplication.appHasBackground);
        }

    }

    @Override
    protected void onStop() {
        super.onStop();
        // Paused at least equal to resumed means no activity is left in the resumed state (for
        // example resumed 2 and paused 1 means one is still showing); the flag check stops a
        // second onStop from repeating the teardown once it is set.
        if (ActManager.getActManager().getPaused() >= ActManager.getActManager().getResumed() && !DoorbellApplication.appHasBackground) {
            // Splash and pre-login screens leave all connections untouched when the app is hidden.
            if (mActivity instanceof SplashActivity ||
                    mActivity instanceof RegisterOrLogin ||
                    mActivity instanceof StartActivity ||
                    mActivity instanceof LostPassword ||
                    mActivity instanceof ActivateAccount) {
                return;
            }
            LogUtil.i(TAG_BASEACTIVITY,"app退到后台了，"+getLocalClassName());
            // The flag is set only for a logged-in app, so onResume reruns the foreground path
            // only in that case, although the teardown below still runs either way.
            if (DoorbellApplication.isNeedLogin) {
                DoorbellApplication.appHasBackground = true;
            }

            // With this push type, a notification connection is opened while the app is in the
            // background; onResume closes it with onDestroy when the app returns.
            if (DoorbellApplication.mPushType.equals(DoorbellApplication.PushType.EKEN_PUSH)) {
                LogUtil.e("EKEN_PUSH", " 当前手机是走的EKEN_PUSH，开启后台线程连接通知服务器收通知");
                NotificationCommunication.getInstance().initNotificationConnect(this,"按home键进入后台，开始连接");
            }

            // Resetting this flag lets a wake-up for AMBA devices be sent again after the next
            // return to the foreground.
            DoorbellApplication.hasSendWakeUpForAMBA=false;
            // 关闭 长连接
            CommunicationUtil.Companion.getInstance(getApplication()).destroyThread();
            // The chat thread was destroyed just above, so the connected flag is cleared to match.
            DoorbellApplication.isOnlineHelpConnected = false;
            DoorbellApplication.dismissIsUpgradingDialog();

            // Both heartbeat tasks are stopped here; onResume restarts only the receiving one
            // directly, and checkSession restarts it again and reconnects CMD.
            DoorbellApplication.stopTaskForReceiveHeartbeat();
            CMDCommunication.getInstance().stopTaskForHeartbeat();
            //如果回看状态，需要恢复到 待机状态
            if (!TextUtils.isEmpty(DoorbellApplication.SDCARD_HISTORICAL_PLAYING_DEVICE)) {
                // A device that was playing SD card history is put back into standby, and the
                // field is emptied so the command is sent once.
                AddCMDUtils.standby(DoorbellApplication.SDCARD_HISTORICAL_PLAYING_DEVICE);
                DoorbellApplication.SDCARD_HISTORICAL_PLAYING_DEVICE = "";
            }
            // The sleep command needs a stored push token and is skipped when the app is logging
            // out.
            String PUSH_TOKEN_Base = PreferencesUtils.getValue(BaseActivity.this, "PUSH_TOKEN", "");
            if (!TextUtils.isEmpty(PUSH_TOKEN_Base) && !DoorbellApplication.appStartToLogout) {
                AddCMDUtils.sleep(PUSH_TOKEN_Base);
            }
            //  DoorbellApplication 停止 checkNetwork 定时任务
            DoorbellApplication.stopCheckNetworkTask();
            // Runs off the main thread so the sleeps do not block the UI: wait 100 ms, log out of
            // P2P, wait 1000 ms, then close the CMD connection; an interrupt during either sleep
            // skips the remaining steps.
            new Thread() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(100);
                        P2PSession.getInstance(BaseActivity.this).logoutP2P();
                        Thread.sleep(1000);
                        LogUtil.i(TAG_BASEACTIVITY, "onDestroy start");
                        CMDCommunication.getInstance().onDestroy();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

            }.start();
        }
    }

    /**
     * Because every living activity registers its own receiver, each broadcast below reaches every
     * created and not yet destroyed screen, not just the visible one.
     */
    private void registerReceiver(){
        IntentFilter filter = new IntentFilter();
        filter.addAction(TO_RELOGIN_ACTION);
        filter.addAction(TO_KICK_OUT_ACTION);
        filter.addAction(TO_CHECK_SESSION_ACTION);
        // 增加通知警报的监听
        filter.addAction("ACTION_NEW_EVENT_NO_PREVIEW_ALERT");
        filter.addAction(TO_DISMISS_NEW_EVENT_DIALOG);
        //CMD socket 连接失败的事件
        filter.addAction("ACTION_CMD_SOCKET_CONNECT_FAIL");
        // RECEIVER_NOT_EXPORTED keeps other apps from delivering these actions; the app's own
        // sendBroadcast calls still arrive.
        ContextCompat.registerReceiver(this, mReloginBroadCastReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    private class ReloginBroadCastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Kick-out is checked first and returns, so it never also reaches the other branches.
            if (TO_KICK_OUT_ACTION.equals(intent.getAction())) {
                DoorbellApplication.stopTaskForReceiveHeartbeat();
                CMDCommunication.getInstance().stopTaskForHeartbeat();
                runOnUiThread(() -> CommentUtils.Exit(mActivity));
                return;
            }
            if (TO_RELOGIN_ACTION.equals(intent.getAction())) {
                DoorbellApplication.stopTaskForReceiveHeartbeat();
                CMDCommunication.getInstance().stopTaskForHeartbeat();
                // showSessionErrDialog checks the shared isShowSessionErrDialog flag, so when
                // several activities get this broadcast only the first one shows a dialog.
                runOnUiThread(() -> showSessionErrDialog());
            } else if (TO_CHECK_SESSION_ACTION.equals(intent.getAction())) {
                // Context-registered receivers run on the main thread by default, so the session
                // check starts there.
                checkSession();
            } else if ("ACTION_NEW_EVENT_NO_PREVIEW_ALERT".equals(intent.getAction())) {
                //通过序列号拿到设备的信息
                Device device = DoorbellApplication.getDeviceBySN(intent.getStringExtra("sn"));
                //来电界面已显示时不弹框
                Activity activity = ActManager.getActManager().currentActivity();
                // No new-event dialog is shown while the incoming-call screen is in front.
                if (activity != null && activity instanceof IncomingTelegram) {
                    return;
                }
                String newWakeup_type = intent.getStringExtra("wakeup_type");
                // Upper-casing is harmless for the dialog because showNewEventDialog lower-cases
                // again before comparing with "pir".
                if (!TextUtils.isEmpty(newWakeup_type)) {
                    newWakeup_type = newWakeup_type.toUpperCase();
                }
                // An unknown serial number ends the handling with no dialog.
                if (device == null) {
                    return;
                }
                // With do-not-disturb on, no dialog is shown and any dialog already showing is
                // closed instead.
                if (!DoorbellApplication.DND_MODE_IS_ON) {
                    showNewEventDialog(device, newWakeup_type);
                } else {
                    /**
                     * 免打扰模式下关闭已显示的提示框
                     */
                    if (newEventDialog != null && newEventDialog.isShowing()) {
                        newEventDialog.dismiss();
                    }

                }
            } else if (TO_DISMISS_NEW_EVENT_DIALOG.equals(intent.getAction()) && newEventDialog != null && newEventDialog.isShowing()) {
                // Every activity gets this broadcast and closes only its own dialog, if one is
                // showing.
                newEventDialog.dismiss();
            }
        }
    }

    /**
     * 开启来电点击对话框
     * @param name String
     * @param sn String
     * @param ip String
     * @param video_port int
     * @param audio_port int
     * @param wakeup_type String
     */
    private void startIncomingTelegram(String name, String sn, String ip, int video_port, int audio_port, int speak_port, String wakeup_type, int errNo, String area, String peer_key) {
        // Packs the call parameters as extras for IncomingTelegram; peer_key goes under the key
        // "pk" and errNo under "err_no".
        Intent intent = new Intent(this, IncomingTelegram.class);
        intent.putExtra("sn", sn);
        intent.putExtra("name", name);
        intent.putExtra("ip", ip);
        intent.putExtra("video_port", video_port);
        intent.putExtra("audio_port", audio_port);
        intent.putExtra("speak_port", speak_port);
        intent.putExtra("wakeup_type", wakeup_type);
        intent.putExtra("area", area);
        intent.putExtra("pk", peer_key);
        intent.putExtra("err_no", errNo);
        //先关闭新事件提示框
        sendBroadcast(new Intent(TO_DISMISS_NEW_EVENT_DIALOG));
        startActivity(intent);
    }

    private void showNewEventDialog(final Device device, String wakeup_type) {

        // A dialog that is still showing is reused, so a second event rewrites its title, message
        // and buttons instead of opening a second dialog; otherwise a new one is built.
        if (newEventDialog == null || !newEventDialog.isShowing()) {
            newEventDialog = new AlertDialog.Builder(this).create();
        }
        // Compared after lower-casing with Locale.US, so "PIR" or "pir" both give the motion
        // texts; any other or empty type gives the doorbell-ring texts.
        if (!TextUtils.isEmpty(wakeup_type) && "pir".equals(wakeup_type.toLowerCase(Locale.US))) {
            newEventDialog.setTitle(R.string.preview_event_pir_title);
            newEventDialog.setMessage(getResources().getString(R.string.preview_event_pir_content) + " " + device.getName());
        } else {
            newEventDialog.setTitle(R.string.preview_event_ring_title);
            newEventDialog.setMessage(getResources().getString(R.string.preview_event_ring_content) + " " + device.getName());
        }

        newEventDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.preview_new_evn_accept), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                //先关闭新事件提示框
                sendBroadcast(new Intent(TO_DISMISS_NEW_EVENT_DIALOG));
                // When checkOnePermission returns true for RECORD_AUDIO, a toast and a permission
                // request are shown instead of opening a live view.
                if (PermissionUtil.Companion.checkOnePermission(BaseActivity.this, "android.permission.RECORD_AUDIO")) {
                    Toast.makeText(BaseActivity.this, R.string.preview_mic_previlege, Toast.LENGTH_LONG).show();
                    PermissionUtil.Companion.requestOnePermission(BaseActivity.this, "android.permission.RECORD_AUDIO");
                } else {
                    Intent intent = new Intent();
                    // The live view is chosen in this order: AMBA monitoring device, then for the
                    // new UI a pan-tilt device, an intercom value of 1, or else Argus, and finally
                    // the older LiveView.
                    if(DoorbellApplication.isAMBAMonitoringDevice(device)){
                        intent.setClass(BaseActivity.this, LiveViewForAMBADevice.class);
                    } else if(DoorbellApplication.isNewLiveViewUI(device)) {
                        if(DoorbellApplication.isPantiltDevice(device.getOem())){
                            intent.setClass(BaseActivity.this, LiveViewForPanTiltDevice.class);
                        } else if (device.getIntercom() == 1) {
                            intent.setClass(BaseActivity.this, LiveViewForTwoWayIntercom.class);
                        } else {
                            intent.setClass(BaseActivity.this, LiveViewForArgus.class);
                        }
                    } else {
                        intent.setClass(BaseActivity.this, LiveView.class);
                    }
                    intent.putExtra("DEVICE_EXTRA", device);
                    startActivity(intent);
                }

                newEventDialog.dismiss();
            }
        });
        // The ignore button sends the same dismiss action with isClose false before closing its
        // own dialog.
        newEventDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.preview_new_evn_ignore), new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(TO_DISMISS_NEW_EVENT_DIALOG);
                intent.putExtra("isClose", false);
                sendBroadcast(intent);
                newEventDialog.dismiss();
            }
        });
        // Touching outside does not close the dialog, so the user has to press accept or ignore.
        newEventDialog.setCanceledOnTouchOutside(false);
        newEventDialog.show();
    }

    /**
     * On code 0, content, cmd_servers, p2p_servers and chat_servers are required: a missing one
     * throws JSONException and shows the logout dialog. Each other key is read only when has()
     * finds it. Any other code shows a no-connection toast. The progress dialog from onResume is
     * always closed first.
     */
    private void checkSession() {
        RequestManager.Companion.getInstance().checkSession(this, (code, response) -> {
            runOnUiThread(() -> LoadingMediaDataDialog.closeProgressDialog());

            if (code == 0) {
                JSONObject content = null;
                JSONArray cmd_servers = null;
                JSONArray p2p_servers = null;
                JSONArray chat_servers = null;
                try {
                    content = ((JSONObject) response).getJSONObject("content");
                    cmd_servers = content.getJSONArray("cmd_servers");
                    p2p_servers = content.getJSONArray("p2p_servers");
                    chat_servers = content.getJSONArray("chat_servers");

                    // The push host and port are stored only when the host is not empty; otherwise
                    // the earlier values stay.
                    if (content.has("push_server")) {
                        JSONObject push_server_info = content.getJSONObject("push_server");
                        String push_host = push_server_info.getString("host");
                        int prush_port = push_server_info.getInt("port");
                        if (!TextUtils.isEmpty(push_host)) {
                            DoorBellConfig.EKENPushIP = push_host;
                            DoorBellConfig.EKENPushPort = prush_port;
                        }
                    }

                    if (content.has("use_kcp")) {
                        DoorbellApplication.mUseKCP = (content.getInt("use_kcp") == 1);
                    }

                    // Only the first chat server is used, and only when its ip is not empty and
                    // its port is positive.
                    if (chat_servers != null && chat_servers.length() > 0) {
                        String chat_ip = chat_servers.getJSONObject(0).getString("ip");
                        int chat_port = chat_servers.getJSONObject(0).getInt("port");

                        if (!TextUtils.isEmpty(chat_ip) && chat_port > 0) {
                            Config.Companion.setCHAT_IP(chat_ip);
                            Config.Companion.setCHAT_PORT(chat_port);
                        }
                    }

                    JSONArray stun_servers = null;
                    if (content.has("stun_servers")) {
                        stun_servers = content.getJSONArray("stun_servers");
                    }

                    // The do-not-disturb button state is broadcast with "mute", and "remainTime"
                    // is added only when mute_time_diff is present.
                    if (content.has("mute")) {
                        Intent intent = new Intent(DoorbellApplication.ACTION_UPDATE_DND_MODE_BTN);
                        intent.putExtra("mute", content.getInt("mute"));
                        if (content.has("mute_time_diff")) {
                            intent.putExtra("remainTime", content.getInt("mute_time_diff"));
                        }
                        sendBroadcast(intent);
                    }

                    if (content.has("chat_service_enabled")) { // 获取  互动服务 是否开启
                        DoorbellApplication.mChatServiceEnable = content.getInt("chat_service_enabled");
                    }

                    boolean isServerUpgrading = false;
                    // Any non-zero server_upgrade shows the upgrading dialog and, through
                    // isServerUpgrading, skips all connection setup below.
                    if (content.has("server_upgrade")) { // 判断当前服务器是否升级中
                        isServerUpgrading = (content.getInt("server_upgrade") != 0);
                        if (isServerUpgrading) {
                            runOnUiThread(() -> DoorbellApplication.showServerIsUpgrading(this));
                        }
                    }

                    if (content.has("mute_tgmsg")) { // 推广消息开关
                        int isPromotionOff = content.getInt("mute_tgmsg");
                        Intent intent = new Intent(DoorbellApplication.ACTION_UPDATE_PROMOTION_SWITCH);
                        intent.putExtra("promotion", isPromotionOff);
                        sendBroadcast(intent);
                    }

                    if (content.has("uid")) {
                        PreferencesUtils.saveValue(this, "login_user_id", content.getInt("uid"));
                    }

                    // Only the first entry of cmd_servers and p2p_servers is used; an empty array
                    // makes getJSONObject(0) throw, which leads to the logout dialog.
                    if (!isServerUpgrading) {
                        DoorbellApplication.startTaskForReceiveHeartbeat();
                        String cmd_ip = cmd_servers.getJSONObject(0).getString("ip");
                        int cmd_port = cmd_servers.getJSONObject(0).getInt("port");
                        // The CMD address is updated and the connection reopened only for a
                        // non-empty ip and a non-zero port; otherwise the earlier connection
                        // settings stay.
                        if (!TextUtils.isEmpty(cmd_ip) && cmd_port != 0) {
                            //更新ip地址
                            CMDCommunication.dstAddress = cmd_ip;
                            CMDCommunication.dstPort = cmd_port;
                            CMDCommunication.getInstance().setContext(this);
                            CMDCommunication.getInstance().initCMDConnect("Base 369");
                        }

                        String p2p_ip = p2p_servers.getJSONObject(0).getString("ip");
                        int p2p_port = p2p_servers.getJSONObject(0).getInt("port");

                        // STUN settings are updated before loginP2P so the login uses them; when
                        // stun_servers is absent or invalid, the previous STUN values are passed.
                        if (stun_servers != null && stun_servers.length() > 0) {
                            String stun_ip = stun_servers.getJSONObject(0).getString("ip");
                            int stun_port = stun_servers.getJSONObject(0).getInt("port");
                            if (!TextUtils.isEmpty(stun_ip) && stun_port > 0) {
                                DoorBellConfig.P2PStunIP = stun_ip;
                                DoorBellConfig.P2PStunPort = stun_port;
                            }
                        }

                        if (!TextUtils.isEmpty(p2p_ip) && p2p_port != 0) {
                            DoorBellConfig.P2PIP = p2p_ip;
                            DoorBellConfig.P2PPort = p2p_port;

                            P2PSession.getInstance(this).loginP2P(
                                    DoorbellApplication.getUuidApk(),
                                    DoorBellConfig.P2PIP,
                                    DoorBellConfig.P2PPort,
                                    DoorBellConfig.P2PStunIP,
                                    DoorBellConfig.P2PStunPort
                            );
                        }

                    }
                } catch (JSONException e) {
                    // Any JSON parsing failure, including a missing required array, asks the user
                    // to log out.
                    runOnUiThread(() -> showLogoutDialog());
                }
            } else {
                runOnUiThread(() -> Toast.makeText(getApplicationContext(), R.string.device_client_no_connect, Toast.LENGTH_LONG).show());

            }
        });
    }

    /**
     * Clears the stored session_id and MASTER values, then shows one dialog that cannot be
     * cancelled; the shared flag stays true until OK is pressed, which keeps other activities and
     * onResume from acting in the meantime. OK finishes every activity and starts the splash
     * screen.
     */
    private void showSessionErrDialog() {
        if (DoorbellApplication.isShowSessionErrDialog) {
            return;
        }
        PreferencesUtils.saveValue(mActivity, "session_id", "");
        PreferencesUtils.saveValue(mActivity, "MASTER", "");

        DoorbellApplication.isShowSessionErrDialog = true;
        AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.setTitle(R.string.account_session_expired);
        dialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.OK), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                DoorbellApplication.isShowSessionErrDialog = false;
                dialog.dismiss();
                ActManager.getActManager().finishAllEndStartSplash(mActivity);
            }
        });
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Does nothing while the exit dialog is showing. OK sends a sleep command if there is a push
     * token and a logout command, then closes the CMD connection, but only while CMD is connected;
     * in every case it finishes the current activity. Cancel only closes the dialog.
     */
    private void showLogoutDialog() {
        if (CommentUtils.isExitDialogShow) {
            return;
        }
        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setTitle(R.string.logout_dialog_msg);
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.OK), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (CMDCommunication.isConnected) {
                    String PUSH_TOKEN = PreferencesUtils.getValue(getApplicationContext(), "PUSH_TOKEN", "");
                    if(!TextUtils.isEmpty(PUSH_TOKEN)) {
                        AddCMDUtils.sleep(PUSH_TOKEN);
                    }
                    // The logout result is ignored; the connection is closed right after the call
                    // returns.
                    AddCMDUtils.Logout(new CMDCallback() {
                        @Override
                        public void callBack(JSONObject jsonResult) {
                        }
                    });
                    CMDCommunication.getInstance().onDestroy();
                }
                mActivity.finish();
            }
        });
        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                alertDialog.dismiss();
            }
        });
        // Unlike the session-error dialog, this one closes when the user touches outside it.
        alertDialog.setCanceledOnTouchOutside(true);
        alertDialog.show();
    }


}
