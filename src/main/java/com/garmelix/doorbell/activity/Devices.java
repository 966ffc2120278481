/*
 * Runs the app's main screen. It first requires a stored session, then registers for push with the
 * channel chosen by DoorbellApplication.pushType and uploads the resulting token. It builds a
 * three-page ViewPager2 holding the device list, mall and chart fragments, and drives the side
 * drawer and do-not-disturb controls. Launch intents and vendor push callbacks that name a device
 * put its serial into the static pendingUdid or pendingUuid, and a background thread waits for
 * login and the device list before opening that device. Do-not-disturb state is kept in step
 * across the server, the DND_MODE_IS_ON preference, DoorbellApplication.isDndModeOn and a
 * one-second Timer counting down muteSecondsLeft.
 */
package com.garmelix.doorbell.activity;

import app.adapter.DeviceListAdapter;
import app.adapter.FragmentListAdapter;
import app.api.ServerApi;
import app.api.ValueListener;
import app.command.CommandSocketClient;
import app.command.DeviceCommands;
import app.h5.ChartH5Fragment;
import app.h5.MallH5Fragment;
import app.push.EkenPush;
import app.util.ActivityStack;
import app.util.ApiUrls;
import app.util.AppUtils;
import app.util.BaseActivity;
import app.util.DebugLog;
import app.util.MediaFileUtils;
import app.util.PermissionUtils;
import app.util.PreferenceUtils;
import app.util.ScreenUtils;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dravivia.garmelix.R;
import com.gigamole.library.ShadowLayout;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.heytap.msp.push.HeytapPushManager;
import com.heytap.msp.push.callback.ICallBackResultService;
import com.garmelix.doorbell.DoorbellApplication;
import com.garmelix.doorbell.MyMiPushBroadcast;
import com.garmelix.doorbell.MyVivoPushReceiver;
import com.garmelix.doorbell.bean.Device;
import com.garmelix.doorbell.fragment.MainDeviceListFrag;
import com.garmelix.doorbell.sth.APPUpdateUtil;
import com.garmelix.doorbell.widget.AppUpdateDialog;
import com.garmelix.doorbell.widget.ProgressDialogs;
import com.garmelix.doorbell.widget.ToastUtils;
import com.garmelix.doorbell.widget.drawerlayout.DrawerLayout;
import com.garmelix.onlinehelp.net.dialogue.CommunicationUtil;
import com.garmelix.onlinehelp.views.CustomerServiceCenter;
import com.vivo.push.IPushActionListener;
import com.vivo.push.PushClient;
import com.vivo.push.model.UPSNotificationMessage;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Scanner;
import java.util.Timer;
import java.util.TimerTask;

import org.jetbrains.annotations.Nullable;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Home page of the app: the list of the account's devices plus the other bottom tabs.
 */

public class Devices extends BaseActivity implements MyMiPushBroadcast.MiPushCallback, MyVivoPushReceiver.VivoPushCallback, DeviceListAdapter.DeviceActionListener {
    public static String ACTION_NOTIFY = "ACTION_NOTIFY_PREVIEW_START";
    /**
     * Set to false by openLiveView when the target device's OEM is blocked from preview or live
     * view; no method in this class sets it back to true.
     */
    public static boolean pendingOpenHandled = true;
    /**
     * Registration id from the Heytap push callback; pushCallback writes it to PUSH_TOKEN with an
     * "O:" prefix only when no FCM token is held.
     */
    public static String pushRegId;
    /**
     * Registration id cut out of the MiPush log text in onPushIntent; stored as "M:" plus the id
     * when fcmToken is empty.
     */
    public static String miRegId;
    /**
     * Set from PushClient.getRegId after turnOnPush succeeds, or from the id passed to
     * onPushEvent; stored with a "V:" prefix when fcmToken is empty.
     */
    public static String vivoRegId;
    /**
     * When non-empty, the vendor callbacks still upload their tokens but leave PUSH_TOKEN alone,
     * so the "A:" value written after getToken stays in place. fallbackPushType can also fill it
     * from the stored PUSH_TOKEN, one-letter prefix included.
     */
    public static String fcmToken;
    /**
     * True when a back press finishes one of several stacked Devices instances. False when the
     * last instance shows the home-screen prompt instead.
     */
    public static boolean exitingApp = false;
    final String tag = ">>>:Devices";
    /**
     * Static references set in onCreate and reachable from other classes; each new Devices
     * instance replaces them with its own views.
     */
    public static TextView titleView;
    public static TextView unReadBadgeView;
    public static LinearLayout networkErrorView;
    @BindView(R.id.drawer_layout)
    DrawerLayout drawerLayout;
    @BindView(R.id.activity_logo)
    ImageView activityLogo;
    @BindView(R.id.activity_title_txt)
    TextView activityTitleTxt;
    @BindView(R.id.activity_device_scan)
    ImageView deviceScan;
    @BindView(R.id.activity_device_notify)
    ImageView deviceNotify;
    /**
     * Shows the remaining do-not-disturb time as formatted by AppUtils.formatHms. It is visible
     * while DND is on and is hidden by updateTabUi on the chart and mall tabs.
     */
    @BindView(R.id.device_notify_time)
    TextView deviceNotifyTime;
    @BindView(R.id.activity_device_sort)
    ImageView deviceSort;
    //SP
    @BindView(R.id.navigation_sp_views)
    LinearLayout mNavigationSpViews;
    @BindView(R.id.navigation_sp_image)
    ImageView navigation_sp_image;
    @BindView(R.id.navigation_sp_tv)
    TextView navigation_sp_tv;
    //Service
    @BindView(R.id.navigation_device_image)
    ImageView navigation_device_image;
    @BindView(R.id.navigation_service_tv)
    TextView navigation_service_tv;
    //chart
    @BindView(R.id.navigation_chart_image)
    ImageView navigation_chart_image;
    @BindView(R.id.navigation_chart_tv)
    TextView navigation_chart_tv;
    //SatisfactionSurvey
    @BindView(R.id.navigation_satisfaction_tv)
    TextView navigation_satisfaction_tv;
    @BindView(R.id.user_name_tv)
    TextView userNameTv;
    @BindView(R.id.drawer_msg_cache_size)
    TextView mCacheSize;//清理缓存的缓存大小

    @BindView(R.id.navigation_device_views_inner)
    RelativeLayout navigationDeviceLayout;
    @BindView(R.id.navigation_sp_views_inner)
    RelativeLayout navigationSpLayout;
    @BindView(R.id.navigation_chart_views_inner)
    RelativeLayout navigationChartLayout;
    //add device
    @BindView(R.id.add_device_img)
    ImageView addDeviceImg;

    @BindView(R.id.view_pager)
    ViewPager2 viewPager2;
    @BindView(R.id.title)
    RelativeLayout titleLayout;
    @BindView(R.id.add_device_img_layout)
    ShadowLayout mAddDeviceImgLayout;
    @BindView(R.id.add_device_txt)
    TextView mAddDeviceTxt;
    /**
     * Created by checkAppUpdate in onCreate; onStop calls cancelJob on it when it is set.
     */
    APPUpdateUtil appUpdateUtil;
    /**
     * Registered in onCreate and unregistered in onDestroy only when non-null, which covers
     * onCreate returning early before the receiver was created.
     */
    MallWelcomeReceiver welcomeReceiver;

    /**
     * Holds the bottom-sheet mute menu built by showMuteOptionsDialog. Every option's click
     * handler dismisses it through this field, and each call to that method replaces it.
     */
    Dialog progressDialog;
    /**
     * Fragment on the selected page. showWelcomeMessage compares it with deviceListFragment so the
     * welcome overlay appears only on the device tab.
     */
    Fragment currentFragment;
    MainDeviceListFrag deviceListFragment;
    Fragment mallFragment;
    Fragment chartFragment;
    @BindView(R.id.advertise_layout)
    RelativeLayout mAdvertiseLayout;
    @BindView(R.id.advertise_layout_bg)
    RelativeLayout mAdvertiseLayoutBG;
    @BindView(R.id.welcome_msg)
    TextView mWelcomeMsg;
    @BindView(R.id.welcome_view_confirm)
    ImageButton mWelcomeConfirm;
    @BindView(R.id.welcome_view_bye)
    CheckBox mWelcomeMsgNoTipsCheckBox;

    /**
     * Mirrors the drawer state. toggleDrawer reads it to choose open or close, and the
     * DrawerListener added in initTabs updates it when the user drags the drawer, so the flag and
     * the widget stay in step.
     */
    boolean drawerOpened = false;
    /**
     * Pages in the order device list, mall, chart. Bottom tab clicks find their page with indexOf
     * rather than a fixed index, so reordering the list does not break them.
     */
    List<Fragment> fragments = new ArrayList<>();
    /**
     * Main-thread handler used for the delayed home-screen jump in showLogoutDialog. onStop
     * removes all of its callbacks, which cancels a jump that is still pending.
     */
    Handler handler = new Handler();
    /**
     * Read from the session_id preference in onCreate. An empty value sends the user to
     * SplashAsdActivity and finishes this activity.
     */
    private String sessionId = "";
    /**
     * Serial waiting to be opened by openDeviceFromUuid; set to an empty string once the device is
     * found in the list.
     */
    public static String pendingUuid;
    /**
     * Serial from a PIR or RING notification waiting for openLiveView's thread. It is cleared when
     * a live view or preview is started, but kept when the device's OEM is blocked.
     */
    public static String pendingUdid;
    private String muteNotifyText = "";//消息免打扰
    /**
     * The timer and its task are created together in startMuteCountdown and set to null together
     * in stopMuteCountdown. Both being null means no countdown is running.
     */
    private TimerTask countdownTask;
    private Timer countdownTimer;
    /**
     * Loop flag shared by the background threads of openLiveView and openDeviceFromUuid. Each
     * method resets it to false before starting its thread and sets it to true once the device is
     * found, which ends the loop.
     */
    boolean deviceHandled = false;
    /**
     * Heytap push result callback passed to HeytapPushManager.register in initOppoPush. Only
     * onRegister changes state; the other callbacks log or do nothing.
     */
    private ICallBackResultService pushCallback = new ICallBackResultService() {
        @Override
        public void onRegister(int code, String s) {
            // A code of 0 means registration succeeded. The id is kept in pushRegId and uploaded,
            // and the upload result is ignored.
            if (code == 0) {
                //提示注册成功
                DebugLog.logInfo(tag, "注册成功registerId:" + s);
                pushRegId = s;
                // An FCM token takes precedence in PUSH_TOKEN; when one is held, the Heytap id
                // lives only in pushRegId.
                if (TextUtils.isEmpty(fcmToken)) {
                    PreferenceUtils.putString2(getApplicationContext(), "PUSH_TOKEN", "O:" + pushRegId);
                }
                ServerApi.Companion.getInstance().uploadPushToken(getApplicationContext(), (resultCode, data) -> {
                });
                DebugLog.logInfo(tag, "oppo推送pushtoken:" + pushRegId);
            } else {
                //提示注册失败
                DebugLog.logInfo(tag, "注册失败code=" + code + ",msg=" + s);
            }
        }

        @Override
        public void onUnRegister(int code) {
            if (code == 0) {
                //提示注销成功
                DebugLog.logInfo(tag, "注销成功code=" + code);
            } else {
                //提示注销失败
                DebugLog.logInfo(tag, "注销失败code=" + code);
            }
        }

        @Override
        public void onGetPushStatus(int code, int status) {
            if (code == 0 && status == 0) {
                //提示Push正常
                DebugLog.logInfo(tag, "Push状态正常code=" + code + ",status=" + status);
            } else {
                //提示Push状态错误(code，status)
                DebugLog.logInfo(tag, "Push状态错误code=" + code + ",status=" + status);
            }
        }

        @Override
        public void onGetNotificationStatus(int code, int status) {
            if (code == 0 && status == 0) {
                //提示通知状态正常
                DebugLog.logInfo(tag, "通知状态正常code=" + code + ",status=" + status);
            } else {
                //提示通知状态错误
                DebugLog.logInfo(tag, "通知状态错误code=" + code + ",status=" + status);
            }
        }

        @Override
        public void onError(int code, String s) {

        }

        @Override
        public void onSetPushTime(int code, String s) {
            DebugLog.logInfo(tag, "SetPushTimecode=" + code + ",result:" + s);
        }
    };
    /**
     * Index in MainDeviceListFrag.getDevices of the device named by the last welcome broadcast.
     * animateAdvertiseOut uses it to find the row the overlay shrinks into.
     */
    int devicePosition;
    boolean pendingFlag = false;
    /**
     * Tab id set by updateTabUi: 0 for the device list, 3 for the chart, 4 for the mall.
     * onBackPressed checks for 4 so that back presses on the mall tab go into its web view first.
     */
    int currentTab = 0;
    /**
     * writeLogFile overwrites this with the app files directory plus a slash before it is used.
     */
    private String logDir = "/EKENlog";
    /**
     * Open only while writeLogFile rewrites the log file; set back to null after a successful
     * close.
     */
    private FileOutputStream logStream = null;

    @SuppressLint("StringFormatInvalid")
    private void queryMuteStatus() {
        // Asks the server for the remaining mute time. The reply goes through
        // applyMuteSettingsOnUi, which updates the bell icon and starts or stops the countdown.
        ServerApi.Companion.getInstance().getMuteTime(this, (resultCode, data) -> applyMuteSettingsOnUi(resultCode, data));
    }

    /**
     * Returns the SIM operator code, or null when TelephonyManager throws. isChinaSim treats null,
     * empty text and text containing "null" the same way.
     */
    private String getSimOperator() {
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        String operator = null;
        try {
            operator = telephonyManager.getSimOperator();
        } catch (Exception e) {

        }
        return operator;
    }

    /**
     * Extends an active mute on the server; the increment option in showMuteOptionsDialog passes
     * 15. On success, applyMuteResult asks the server for the new remaining time instead of adding
     * the minutes locally.
     */
    private void addMuteMinutes(int minutes) {
        ServerApi.Companion.getInstance().incrementMuteTime(this, minutes, (resultCode, data) -> {
            applyMuteResultOnUi(minutes, resultCode, data);
        });
    }

    /**
     * Reads the notification data carried by a launch or push intent and starts opening the device
     * it names. onResume calls it with getIntent(), so the same intent is examined on every resume
     * until its action is renamed to ACTION_MAIN plus ".handled". Three payload shapes are
     * accepted: flat udid/action/time extras, a JSON string in the content extra, and flat
     * uuid/action/time extras that lead to the service page.
     */
    private void handleLaunchIntent(Intent intent) {
        String udid;
        String action;
        long time = 0;
        if (intent == null) {
            return;
        }
        // An intent whose action was rewritten to ACTION_MAIN plus ".handled" has already been
        // consumed and is skipped, so a later resume does not reopen the same device.
        DebugLog.logInfo(tag, "handleIntent 获到的intent:" + intent.toUri(Intent.URI_INTENT_SCHEME));
        //跳过已处理的intent
        if ((Intent.ACTION_MAIN + ".handled").equals(intent.getAction())
        ) {
            return;
        }
        DebugLog.logError("JJJJJJJ", "handleIntent");
        // For ACTION_MAIN the extras decide what opens: flat udid extras open a live view, a
        // content JSON opens a live view for PIR or RING, and uuid extras open the service page.
        if (Intent.ACTION_MAIN.equals(intent.getAction())) {
            DebugLog.logInfo(tag, "Intent.ACTION_MAIN");
            Bundle bundle = intent.getExtras();
            if (bundle != null && bundle.getString("udid") != null
                    && bundle.getString("action") != null
                    && bundle.containsKey("time")
            ) {
                udid = bundle.getString("udid");
                action = bundle.getString("action");
                // time may arrive as a long or as a string. Bundle.getLong on a string extra logs
                // a warning and returns 0 instead of throwing, so the finally block retries with
                // parseLong whenever time is still 0. For example, the string "12345" gives 0 from
                // getLong and 12345 from the retry.
                try {
                    time = bundle.getLong("time");
                    DebugLog.logInfo(tag, "time getLong");
                } catch (Exception e) {
                    try {
                        time = Long.parseLong(bundle.getString("time"));
                        DebugLog.logInfo(tag, "time getString");
                    } catch (Exception e1) {
                    }
                } finally {
                    if (time == 0) {
                        try {
                            time = Long.parseLong(bundle.getString("time"));
                            DebugLog.logInfo(tag, "time getString again");
                        } catch (Exception e1) {
                        }
                    }
                }
                DebugLog.logInfo(tag, "udid:" + udid + "_action=" + action + "_time=" + time);
                // The action and time are kept in static fields of DoorbellApplication;
                // openLiveView later passes notificationTime to DeviceCommands.requestPreview.
                DoorbellApplication.notificationAction = action;
                DoorbellApplication.notificationTime = time;
                pendingUdid = udid;
                openLiveView();
                // Renaming the action and storing the intent back with setIntent marks it
                // consumed, so the next onResume returns early at the ".handled" check.
                intent.setAction(Intent.ACTION_MAIN + ".handled");
                setIntent(intent);
                // The raw bundle text is appended to a per-user, per-device file through
                // writeLogFile; any failure here is ignored and does not affect the live view
                // already started.
                try {
                    String bundleText = bundle.toString();
                    //将信息写入文件
                    if (bundleText != null)
                        writeLogFile(bundleText, udid);
                } catch (Exception e) {
                }
            } else if (bundle != null) {
                try {
                    JSONObject jsonObject;
                    // Push payloads can also arrive as a JSON string in the content extra, with
                    // escaped quotes.
                    String contentJson = bundle.getString("content");
                    if (contentJson != null) {
                        // Every backslash is removed before parsing, so {\"action\":\"RING\"}
                        // becomes {"action":"RING"}.
                        while (contentJson.contains("\\")) {
                            contentJson = contentJson.replace("\\", "");
                        }
                        jsonObject = new JSONObject(contentJson);
                        String pushAction = jsonObject.getString("action");
                        // Only PIR and RING open a live view and other actions are ignored. A
                        // missing udid or time key makes the JSON getters throw, and the outer
                        // catch swallows that.
                        if (pushAction != null && (pushAction.equals("PIR") ||
                                pushAction.equals("RING"))) {
                            String pushUdid = jsonObject.getString("udid");
                            long pushTime = jsonObject.getLong("time");
                            DoorbellApplication.notificationAction = pushAction;
                            DoorbellApplication.notificationTime = pushTime;
                            pendingUdid = pushUdid;
                            DebugLog.logError("<<<:", "udid1:" + pushUdid + "_action1=" + pushAction + "_time1=" + pushTime);
                            openLiveView();
                        }
                    } else if (bundle.getString("uuid") != null
                            && bundle.getString("action") != null
                            && bundle.containsKey("time")
                    ) {
                        DebugLog.logInfo(tag, "Intent.ACTION_MAIN");
                        String uuid = bundle.getString("uuid");
                        // notifiedUuids is a string of "_"-prefixed serials. A serial is opened
                        // only if it appears there, and it is removed first: for serial A, "_A_B"
                        // becomes "_B". A second tap on the same notification therefore does
                        // nothing.
                        if (DoorbellApplication.notifiedUuids.indexOf(uuid) >= 0) {
                            pendingUuid = uuid;
                            DoorbellApplication.notifiedUuids = DoorbellApplication.notifiedUuids.replace("_" + pendingUuid, "");
                            openDeviceFromUuid();
                        }
                    }
                } catch (Exception e) {
                }
            } else if (bundle != null && bundle.getString("uuid") != null
                    && bundle.getString("action") != null
                    && bundle.containsKey("time")
            ) {
                DebugLog.logInfo(tag, "Intent.ACTION_MAIN");
                String uuid = bundle.getString("uuid");
                if (DoorbellApplication.notifiedUuids.indexOf(uuid) >= 0) {
                    pendingUuid = uuid;
                    DoorbellApplication.notifiedUuids = DoorbellApplication.notifiedUuids.replace("_" + pendingUuid, "");
                    openDeviceFromUuid();
                }
            }
        } else if (Intent.ACTION_VIEW.equals(intent.getAction())) {
            DebugLog.logInfo(tag, "Intent.ACTION_VIEW");
        } else {
            // Any other action is checked for the same content JSON or for flat udid/action/time
            // extras. In both cases a match opens a live view.
            try {
                DebugLog.logInfo("JJJJJa","Intent.ACTION_GET_CONTENT2");
                Bundle bundle = intent.getExtras();
                if (bundle != null) {
                    String rawContentJson = bundle.getString("content");
                    DebugLog.logError("JJJJJa", "contentJson=" + rawContentJson);
                    if (rawContentJson != null) {
                        String contentJson = rawContentJson;
                        while (contentJson.contains("\\")) {
                            contentJson = contentJson.replace("\\", "");
                        }
                        JSONObject jsonObject = new JSONObject(contentJson);
                        String pushAction = jsonObject.getString("action");
                        if (pushAction != null && (pushAction.equals("PIR") ||
                                pushAction.equals("RING"))) {
                            String pushUdid = jsonObject.getString("udid");
                            long pushTime = jsonObject.getLong("time");
                            DoorbellApplication.notificationAction = pushAction;
                            DoorbellApplication.notificationTime = pushTime;
                            pendingUdid = pushUdid;
                            DebugLog.logError("<<<:", "udid1:" + pushUdid + "_action1=" + pushAction + "_time1=" + pushTime);
                            openLiveView();
                        }
                    } else if (bundle.getString("udid") != null
                            && bundle.getString("action") != null
                            && bundle.containsKey("time")) {
                        String pushUdid = bundle.getString("udid");
                        String pushAction = bundle.getString("action");
                        long pushTime = 0L;
                        try {
                            pushTime = bundle.getLong("time");
                            DebugLog.logInfo(tag, "time getLong");
                        } catch (Exception e) {
                            try {
                                pushTime = Long.parseLong(bundle.getString("time"));
                                DebugLog.logInfo(tag, "time getString");
                            } catch (Exception e2) {
                            }
                        } finally {
                            if (pushTime == 0) {
                                try {
                                    pushTime = Long.parseLong(bundle.getString("time"));
                                    DebugLog.logInfo(tag, "time getString again");
                                } catch (Exception e3) {
                                }
                            }
                        }
                        DebugLog.logInfo(tag, "udid:" + pushUdid + "_action=" + pushAction + "_time=" + pushTime);
                        DoorbellApplication.notificationAction = pushAction;
                        DoorbellApplication.notificationTime = pushTime;
                        pendingUdid = pushUdid;
                        openLiveView();
                        intent.setAction(Intent.ACTION_MAIN + ".handled");
                        setIntent(intent);
                    }
                } else if (bundle != null) {
                    if (bundle.getString("udid") != null
                            && bundle.getString("action") != null
                            && bundle.containsKey("time")) {
                        DebugLog.logError("JJJJJa", "contentJson=6");
                        String pushUdid = bundle.getString("udid");
                        String pushAction = bundle.getString("action");
                        long pushTime = 0L;
                        try {
                            pushTime = bundle.getLong("time");
                            DebugLog.logInfo(tag, "time getLong");
                        } catch (Exception e) {
                            try {
                                pushTime = Long.parseLong(bundle.getString("time"));
                                DebugLog.logInfo(tag, "time getString");
                            } catch (Exception e2) {
                            }
                        } finally {
                            if (pushTime == 0) {
                                try {
                                    pushTime = Long.parseLong(bundle.getString("time"));
                                    DebugLog.logInfo(tag, "time getString again");
                                } catch (Exception e3) {
                                }
                            }
                        }
                        DebugLog.logInfo(tag, "udid:" + pushUdid + "_action=" + pushAction + "_time=" + pushTime);
                        DoorbellApplication.notificationAction = pushAction;
                        DoorbellApplication.notificationTime = pushTime;
                        pendingUdid = pushUdid;
                        openLiveView();
                        intent.setAction(Intent.ACTION_MAIN + ".handled");
                        setIntent(intent);
                    }
                }
            } catch (JSONException e) {
                DebugLog.logError("JJJJJa", "contentJson=6");
            } finally {
                intent.setAction(Intent.ACTION_MAIN + ".handled");
                setIntent(intent);
            }
        }
    }

    /**
     * Registers only when isMainProcess finds this pid under the package's own process name.
     * MyMiPushBroadcast then delivers the register result to onPushIntent.
     */
    private void initMiPush() {
        if (isMainProcess()) {
            MiPushClient.registerPush(this, "YOUR_MI_APP_ID", "YOUR_MI_APP_KEY");
            MyMiPushBroadcast.registerPushCallback(this);
        }
    }

    /**
     * Chooses the push channel from DoorbellApplication.pushType and starts registration.
     * Vendor-only types register with their SDK. The FCM and vendor-or-FCM types ask Firebase for
     * a token and go to fallbackPushType when the request fails or returns an empty token. Each
     * successful path stores a one-letter-prefixed token in PUSH_TOKEN and calls uploadPushToken,
     * whose result is ignored.
     */
    private void initPushByType() {
        DebugLog.logInfo(tag, "pushtype:" + DoorbellApplication.pushType);
        if (DoorbellApplication.pushType.equals(DoorbellApplication.PushType.MI_PUSH)) {
            initMiPush();
        } else if (DoorbellApplication.pushType.equals(DoorbellApplication.PushType.OPPO_PUSH)) {
            try {
                DebugLog.logInfo(tag, "init oppo push");
                initOppoPush();
            } catch (Exception e) {
                DebugLog.logInfo(tag, "init oppo push failed");
                e.printStackTrace();
            }
        } else if (DoorbellApplication.pushType.equals(DoorbellApplication.PushType.VIVO_PUSH)) {
            try {
                DebugLog.logInfo(tag, "init vivo push");
                // isSupport is only logged; initialisation goes ahead regardless, and any
                // exception from the SDK is caught and logged below.
                boolean ifPushSupport = PushClient.getInstance(getApplicationContext()).isSupport();
                DebugLog.logInfo(tag, "init vivo push support:" + ifPushSupport);
                PushClient.getInstance(getApplicationContext()).initialize();
                PushClient.getInstance(getApplicationContext()).checkManifest();

                MyVivoPushReceiver.registerPushCallback(this);

                // A state of 0 means push was turned on. Only then is the registration id read,
                // stored under "V:" when no FCM token is held, and uploaded.
                PushClient.getInstance(getApplicationContext()).turnOnPush(new IPushActionListener() {
                    @Override
                    public void onStateChanged(int i) {
                        if (i != 0) {
                            DebugLog.logInfo(tag, "打开push异常[" + i + "]");
                        } else {
                            DebugLog.logInfo(tag, "打开push成功");
                            // 成功后获取regId
                            String regId = PushClient.getInstance(getApplicationContext()).getRegId();
                            if (!TextUtils.isEmpty(regId)) {
                                vivoRegId = regId;
                                if (TextUtils.isEmpty(fcmToken)) {
                                    PreferenceUtils.putString2(getApplicationContext(), "PUSH_TOKEN", "V:" + vivoRegId);
                                }
                                ServerApi.Companion.getInstance().uploadPushToken(getApplicationContext(), (resultCode, data) -> {
                                });
                                DebugLog.logInfo(tag, "vivo推送pushtoken:" + vivoRegId);
                            }
                        }
                    }
                });

            } catch (Exception e) {
                DebugLog.logInfo(tag, "init vivo push failed");
                e.printStackTrace();
            }
        } else if (DoorbellApplication.pushType.equals(DoorbellApplication.PushType.FCM_PUSH)
                || DoorbellApplication.pushType.equals(DoorbellApplication.PushType.MI_OR_FCM_PUSH)
                || DoorbellApplication.pushType.equals(DoorbellApplication.PushType.VIVO_OR_FCM_PUSH)
                || DoorbellApplication.pushType.equals(DoorbellApplication.PushType.OPPO_OR_FCM_PUSH)) {

            DebugLog.logInfo(tag, "你安装了google服务");
            // getToken completes asynchronously. Any pushType change made by fallbackPushType
            // therefore happens after this method has returned and logged its choice.
            FirebaseMessaging.getInstance().getToken()
                    .addOnCompleteListener(new OnCompleteListener<String>() {
                        @Override
                        public void onComplete(@NonNull Task<String> task) {
                            // A failed task and an empty token both go to fallbackPushType, which
                            // picks a replacement channel from the SIM state and the original
                            // pushType.
                            if (!task.isSuccessful()) {
                                fallbackPushType();
                                return;
                            }

                            // Get new FCM registration token
                            fcmToken = task.getResult();
                            if (!TextUtils.isEmpty(fcmToken)) {
                                PreferenceUtils.putString2(Devices.this, "PUSH_TOKEN", "A:" + fcmToken);
                                ServerApi.Companion.getInstance().uploadPushToken(getApplicationContext(), (code, data) -> {
                                });
                                DebugLog.logInfo(tag, "google fcm token:" + fcmToken);
                            } else {
                                fallbackPushType();
                            }
                        }
                    });
        }
        // When this line runs, pushType still holds its original value, because the FCM fallback
        // runs later in a callback. EKEN_PUSH stores an "E:" token built from AppUtils.md5 of
        // DoorbellApplication.getUuid, uploads it, then initialises and registers EkenPush.
        if (DoorbellApplication.pushType.equals(DoorbellApplication.PushType.EKEN_PUSH)) {
            PreferenceUtils.putString2(this, "PUSH_TOKEN",
                    "E:" + AppUtils.md5(DoorbellApplication.getUuid()));
            ServerApi.Companion.getInstance().uploadPushToken(getApplicationContext(), (code, data) -> {
            });
            EkenPush.init(this);
            EkenPush.register(this);
        }
        DebugLog.logInfo(tag, "finally we select pushtype:" + DoorbellApplication.pushType);
    }

    /**
     * Decides the channel when FCM gives no token. A ready SIM whose operator code does not start
     * with 460 keeps FCM and reuses whatever PUSH_TOKEN is stored, prefix included. Otherwise
     * plain FCM drops to EKEN_PUSH and each vendor-or-FCM type drops to its vendor SDK. pushType
     * is static, so later reads anywhere see the new channel.
     */
    private void fallbackPushType() {
        if (isSimReady() && !isChinaSim()) {
            DebugLog.logInfo(tag, "你不是国内手机sim,但是暂时拿不到fcm token,但还是选择fcm推送");
            fcmToken = PreferenceUtils.getString(this, "PUSH_TOKEN", "");
            DoorbellApplication.pushType = DoorbellApplication.PushType.FCM_PUSH;
        } else if (DoorbellApplication.pushType.equals(DoorbellApplication.PushType.FCM_PUSH)) {
            DebugLog.logInfo(tag, "虽然你有google服务,但是获取不到fcm token,所以还是走EKEN_PUSH推送");
            DoorbellApplication.pushType = DoorbellApplication.PushType.EKEN_PUSH;
            PreferenceUtils.putString2(this, "PUSH_TOKEN",
                    "E:" + AppUtils.md5(DoorbellApplication.getUuid()));
            ServerApi.Companion.getInstance().uploadPushToken(getApplicationContext(), (code, data) -> {
            });
            EkenPush.init(this);
            EkenPush.register(this);
        } else if (DoorbellApplication.pushType.equals(DoorbellApplication.PushType.MI_OR_FCM_PUSH)) {
            DebugLog.logInfo(tag, "虽然你有google服务,但是获取不到fcm token,所以还是走小米推送");
            DoorbellApplication.pushType = DoorbellApplication.PushType.MI_PUSH;
            initMiPush();
        } else if (DoorbellApplication.pushType.equals(DoorbellApplication.PushType.OPPO_OR_FCM_PUSH)) {
            DebugLog.logInfo(tag, "虽然你有google服务,但是获取不到fcm token,所以还是走OPPO推送");
            DoorbellApplication.pushType = DoorbellApplication.PushType.OPPO_PUSH;
            initOppoPush();
        } else if (DoorbellApplication.pushType.equals(DoorbellApplication.PushType.VIVO_OR_FCM_PUSH)) {
            DebugLog.logInfo(tag, "虽然你有google服务,但是获取不到fcm token,所以还是走VIVO推送");
            DoorbellApplication.pushType = DoorbellApplication.PushType.VIVO_PUSH;
            //初始化vivo push
            try {
                DebugLog.logInfo(tag, "init vivo push");
                PushClient.getInstance(getApplicationContext()).initialize();
                MyVivoPushReceiver.registerPushCallback(this);

                PushClient.getInstance(getApplicationContext()).turnOnPush(new IPushActionListener() {
                    @Override
                    public void onStateChanged(int i) {
                        if (i != 0) {
                            DebugLog.logInfo(tag, "打开push异常[" + i + "]");
                        } else {
                            DebugLog.logInfo(tag, "打开push成功");
                            // 成功后获取regId
                            String regId = PushClient.getInstance(getApplicationContext()).getRegId();
                            if (!TextUtils.isEmpty(regId)) {
                                vivoRegId = regId;
                                if (TextUtils.isEmpty(fcmToken)) {
                                    PreferenceUtils.putString2(getApplicationContext(), "PUSH_TOKEN", "V:" + vivoRegId);
                                }
                                ServerApi.Companion.getInstance().uploadPushToken(getApplicationContext(), (resultCode, data) -> {
                                });
                                DebugLog.logInfo(tag, "vivo推送pushtoken:" + vivoRegId);
                            }
                        }
                    }
                });

            } catch (Exception e) {
                DebugLog.logInfo(tag, "init vivo push failed");
                e.printStackTrace();
            }
        }
    }

    /**
     * From API 24 the support library answers directly. Older versions are checked through hidden
     * AppOpsManager members found by reflection: checkOpNoThrow is called for
     * OP_POST_NOTIFICATION, and a mode of 0, MODE_ALLOWED, means notifications are allowed.
     */
    private boolean areNotificationsEnabled(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return NotificationManagerCompat.from(context).areNotificationsEnabled();
        } else {
            AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            ApplicationInfo appInfo = context.getApplicationInfo();
            String pkg = context.getApplicationContext().getPackageName();
            int uid = appInfo.uid;
            try {
                Class<?> appOpsClass = Class.forName(AppOpsManager.class.getName());
                Method checkOpNoThrowMethod = appOpsClass.getMethod(
                        "checkOpNoThrow", Integer.TYPE, Integer.TYPE, String.class
                );
                Field opPostNotificationValue = appOpsClass.getDeclaredField("OP_POST_NOTIFICATION");
                int value = (int) opPostNotificationValue.get(Integer.class);
                return ((int) checkOpNoThrowMethod.invoke(appOps, value, uid, pkg) == 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Any reflection failure ends here with false, so showNotifyPermissionPrompt may show its
        // prompt on devices where the check cannot be made.
        return false;
    }

    /**
     * Treats null, the empty string and any text containing "null" in any letter case as blank;
     * for example, "NULL" and "nullable" both return true.
     */
    private boolean isBlankOrNull(String str) {
        if (str == null) return true;
        if (str.equals("")) return true;
        if (str.toLowerCase(Locale.US).contains("null")) return true;
        return false;
    }

    /**
     * Turns the bindByQrCode reply into a dialog message. Transport code 0 with an inner
     * resultCode of 0 means success and broadcasts a device list refresh. 10031 and 10082 select
     * specific messages. 10006 broadcasts a relogin request but still shows net_error, as do
     * transport failures and missing keys.
     */
    private void handleShareResult(int resultCode, Object data) {
        int msg = R.string.net_error;
        if (resultCode == 0) {
            try {
                JSONObject jsonObject = (JSONObject) data;
                int result = jsonObject.getInt("resultCode");
                if (result == 0) {
                    msg = R.string.share_success;
                    sendBroadcast(new Intent("TO_UPDATE_DEVICES_LIST"));
                } else if (result == 10006) {
                    sendBroadcast(new Intent().setAction("TO_RELOGIN_ACTION"));
                } else if (result == 10031) {
                    msg = R.string.param_share_owned;
                } else if (result == 10082) {
                    msg = R.string.qrcode_used;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        showMessageDialog(msg);
    }

    /**
     * Runs handleShareResult on the UI thread whatever thread the server callback uses.
     */
    private void handleShareResultOnUi(int resultCode, Object data) {
        runOnUiThread(() -> handleShareResult(resultCode, data));
    }

    /**
     * The dialog appears only if this activity is on top of ActivityStack when the posted runnable
     * runs, so an update reported while another screen is open is not shown.
     */
    private void showAppUpdateDialog(String versionInt, String updateContent) {
        DebugLog.logDebug("APPUpdateUtil", "versionInt" + versionInt + "  updateContent" + updateContent);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (ActivityStack.getInstance().getTopActivity() instanceof Devices) {
                    DebugLog.logDebug("APPUpdateUtil", "show app update dialog");
                    AppUpdateDialog.show(Devices.this, getResources().getString(R.string.app_need_upgrade) + "(" + versionInt + ")", updateContent, 0);
                }
            }
        });
    }

    /**
     * Reads content.mute_time_diff, the remaining mute seconds. Zero clears the DND flag,
     * preference, icon and countdown. Any other value sets them and counts down from that many
     * seconds; for example, 90 shows AppUtils.formatHms(90) and ticks once per second. A missing
     * mute_time_diff key returns without changes.
     */
    private void applyMuteSettings(int resultCode, Object data) {
        if (resultCode == 0) {
            try {
                JSONObject jsonObject = (JSONObject) data;
                JSONObject jsonObjectContent = jsonObject.getJSONObject("content");
                if (jsonObjectContent == null) return;
                if (!jsonObjectContent.has("mute_time_diff")) return;
                int muteTimeDiff = jsonObjectContent.getInt("mute_time_diff");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (muteTimeDiff == 0) {
                            //right now is not mute sts
                            DoorbellApplication.isDndModeOn = false;
                            deviceNotify.setImageResource(R.mipmap.activity_device_notify_open);
                            deviceNotifyTime.setVisibility(View.GONE);
                            muteNotifyText = getResources().getString(R.string.mute_notify_txt);
                            muteSecondsLeft = 0;
                            PreferenceUtils.putBoolean(Devices.this, "DND_MODE_IS_ON", false);
                            stopMuteCountdown();
                        } else {
                            //右上角小喇叭开启免打扰模式的时候
                            DoorbellApplication.isDndModeOn = true;
                            deviceNotify.setImageResource(R.mipmap.activity_device_notify_close);
                            String muteTime = AppUtils.formatHms(muteTimeDiff);
                            muteSecondsLeft = muteTimeDiff;
                            muteNotifyText = String.format(getString(R.string.expire_date), muteTime);
                            deviceNotifyTime.setVisibility(View.VISIBLE);
                            deviceNotifyTime.setText(muteTime);
                            PreferenceUtils.putBoolean(Devices.this, "DND_MODE_IS_ON", true);
                            startMuteCountdown();
                        }
                    }
                });
            } catch (Exception e) {
                // A missing content object or a failed cast lands here. It clears only the static
                // DND flag, leaving the icon, preference and countdown as they were.
                DoorbellApplication.isDndModeOn = false;
            }
        }
    }

    /**
     * Already on the UI thread when it calls applyMuteSettings, which posts its view updates once
     * more.
     */
    private void applyMuteSettingsOnUi(int resultCode, Object data) {
        runOnUiThread(() -> {
            applyMuteSettings(resultCode, data);
        });
    }

    /**
     * Handles the result of the increment request; ProgressDialogs is dismissed first in every
     * case. On success with positive minutes, the remaining time is fetched again so the display
     * and countdown refresh from the server. Zero or negative minutes clear only the flag and the
     * preference.
     */
    private void applyMuteResult(int minutes, int code) {
        ProgressDialogs.dismiss();
        if (code == 0) {
            ToastUtils.showToastById(Devices.this, R.string.device_set_success, Toast.LENGTH_LONG);
            if (minutes > 0) {//免打扰模式开启中
                DoorbellApplication.isDndModeOn = true;
                PreferenceUtils.putBoolean(Devices.this, "DND_MODE_IS_ON", true);
                queryMuteStatus();
            } else {
                //右上角小喇叭关闭的时候
                muteNotifyText = getResources().getString(R.string.mute_notify_txt);
                DoorbellApplication.isDndModeOn = false;
                PreferenceUtils.putBoolean(Devices.this, "DND_MODE_IS_ON", false);
            }
        } else {
            ToastUtils.showToastById(Devices.this, R.string.device_set_failed, Toast.LENGTH_LONG);
        }
    }

    private void applyMuteResultOnUi(int minutes, int resultCode, Object data) {
        runOnUiThread(() -> {
            applyMuteResult(minutes, resultCode);
        });
    }

    /**
     * Only replies that contain an ad key are passed to DoorbellApplication.saveAdsJson. Transport
     * errors and other replies are not saved.
     */
    private void handleAdResponse(int resultCode, Object data) {
        if (resultCode == 0) {
            try {
                JSONObject response = (JSONObject) data;
                if (response.has("ad")) {
                    DoorbellApplication.saveAdsJson(this, response.toString());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Handles the result of setMuteMinutes. On success with positive minutes it shows the
     * muteSecondsLeft value that setMuteMinutes preset and starts the countdown without asking the
     * server; zero turns everything off. On failure a toast appears and the countdown stays
     * stopped, because setMuteMinutes stopped it before sending.
     */
    private void applyMuteMinutesResult(int resultCode, int minutes) {
        ProgressDialogs.dismiss();
        if (resultCode == 0) {
            ToastUtils.showToastById(Devices.this, R.string.device_set_success, Toast.LENGTH_LONG);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (minutes > 0) {//免打扰模式开启中
                        DoorbellApplication.isDndModeOn = true;
                        deviceNotify.setImageResource(R.mipmap.activity_device_notify_close);
                        String muteTime = AppUtils.formatHms(muteSecondsLeft);
                        muteNotifyText = String.format(getString(R.string.expire_date), muteTime);
                        deviceNotifyTime.setVisibility(View.VISIBLE);
                        deviceNotifyTime.setText(muteTime);
                        PreferenceUtils.putBoolean(Devices.this, "DND_MODE_IS_ON", true);
                        startMuteCountdown();
                    } else {
                        //右上角小喇叭关闭的时候
                        DoorbellApplication.isDndModeOn = false;
                        deviceNotify.setImageResource(R.mipmap.activity_device_notify_open);
                        deviceNotifyTime.setVisibility(View.GONE);
                        muteNotifyText = getResources().getString(R.string.mute_notify_txt);
                        PreferenceUtils.putBoolean(Devices.this, "DND_MODE_IS_ON", false);
                        stopMuteCountdown();
                    }
                }
            });
        } else {
            ToastUtils.showToastById(Devices.this, R.string.device_set_failed, Toast.LENGTH_LONG);
        }
    }

    /**
     * The parameter order differs from applyMuteMinutesResult, which takes resultCode first.
     */
    private void applyMuteMinutesResultOnUi(int minutes, int resultCode, Object data) {
        runOnUiThread(() -> {
            applyMuteMinutesResult(resultCode, minutes);
        });
    }

    /**
     * Launches the in-app review flow only when the ReviewInfo request succeeded; a failed request
     * is dropped without notice.
     */
    private void launchReview(ReviewManager manager, Task<ReviewInfo> task) {
        if (task.isSuccessful()) {
            // We can get the ReviewInfo object
            ReviewInfo reviewInfo = task.getResult();
            Task<Void> flow = manager.launchReviewFlow(this, reviewInfo);
            flow.addOnCompleteListener(task1 -> {
                // The flow result is ignored; the app continues either way.
            });
        }
    }

    /**
     * handleAdResponse touches no views, so the reply is processed on whatever thread the callback
     * runs on.
     */
    private void loadAdvertisement() {
        ServerApi.Companion.getInstance().getScreenAd(getApplicationContext(), (code, data) -> {
            handleAdResponse(code, data);
        });
    }

    @OnClick(R.id.activity_device_notify)
    void devicesNotify() {
        showMuteDialog();
    }

    /**
     * Decides from drawerOpened rather than asking the DrawerLayout, so it relies on the listener
     * added in initTabs to keep that flag current.
     */
    void toggleDrawer() {
        if (!drawerOpened) {
            drawerOpened = true;
            drawerLayout.openDrawer(Gravity.START);
        } else {
            drawerOpened = false;
            drawerLayout.closeDrawer(Gravity.START);
        }
    }

    /**
     * Registers for the welcome and mall broadcasts as not exported. On API 33 and above the
     * platform overload takes the flag directly; below that, ContextCompat applies the equivalent
     * flag.
     */
    public void registerWelcomeReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ACTION_SHOW_WELCOME_DIALOG");
        intentFilter.addAction("ACTION_SHOW_SHOP_MALL");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(welcomeReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            ContextCompat.registerReceiver(this, welcomeReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        }
    }

    /**
     * On API 23 and above it opens the system request to exempt the app from battery optimisation,
     * or shows a success toast if the app is already exempt. On older versions it does nothing.
     */
    private void requestIgnoreBatteryOptimization() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {

            String packageName = getPackageName();
            Intent intent = new Intent();
            PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
            if (!pm.isIgnoringBatteryOptimizations(packageName)) {
                intent.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                intent.setData(Uri.parse("package:" + packageName));
                startActivity(intent);
            } else {
                ToastUtils.showToastById(Devices.this, R.string.device_set_success, Toast.LENGTH_LONG);
            }

        }
    }

    /**
     * Builds the three pages and wires up tab, DND and drawer state. It touches views bound by
     * ButterKnife, so it has to run after ButterKnife.bind in onCreate.
     */
    public void initTabs() {
        // Swiping is turned off, so pages change only through the bottom tab click handlers.
        viewPager2.setUserInputEnabled(false);
        //创建三个fragment对象
        deviceListFragment = new MainDeviceListFrag();
        fragments.add(deviceListFragment);
        mallFragment = new MallH5Fragment();
        fragments.add(mallFragment);
        chartFragment = new ChartH5Fragment();
        fragments.add(chartFragment);
        currentFragment = deviceListFragment;
        FragmentListAdapter fragmentListAdapter = new FragmentListAdapter(this, fragments);
        viewPager2.setAdapter(fragmentListAdapter);
        viewPager2.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {

            @Override
            public void onPageScrollStateChanged(int state) {
                super.onPageScrollStateChanged(state);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                // Tab ids are chosen by fragment type, not by page index: device list gives 0,
                // mall gives 4, and anything else, the chart, gives 3.
                currentFragment = fragments.get(position);
                if (currentFragment instanceof MainDeviceListFrag) {
                    updateTabUi(0);
                } else if (currentFragment instanceof MallH5Fragment) {
                    updateTabUi(4);
                } else {
                    updateTabUi(3);
                }
            }
        });
        // Shows the last known DND state from the DND_MODE_IS_ON preference until queryMuteStatus
        // gets an answer. The time label's text is set only when the countdown starts.
        if (!PreferenceUtils.getBoolean(this, "DND_MODE_IS_ON", false)) {
            DoorbellApplication.isDndModeOn = false;
            deviceNotify.setImageResource(R.mipmap.activity_device_notify_open);
            deviceNotifyTime.setVisibility(View.GONE);
        } else {
            DoorbellApplication.isDndModeOn = true;
            deviceNotify.setImageResource(R.mipmap.activity_device_notify_close);
            deviceNotifyTime.setVisibility(View.VISIBLE);
        }
        drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerStateChanged(int newState) {

            }

            @Override
            public void onDrawerSlide(@NonNull View drawerView, float slideOffset) {
            }

            @Override
            public void onDrawerOpened(@NonNull View drawerView) {
                drawerOpened = true;
            }

            @Override
            public void onDrawerClosed(@NonNull View drawerView) {
                drawerOpened = false;
            }
        });
        // Starts with the mall tab hidden. An ACTION_SHOW_SHOP_MALL broadcast with showMall true
        // later calls adjustNavigationLayout(true) to show it.
        adjustNavigationLayout(false);
    }

    /**
     * Restyles the header and bottom bar for tab 0, 3 or 4; any other id only updates currentTab.
     * On tab 0 the notify time label follows DoorbellApplication.isDndModeOn, while tabs 3 and 4
     * hide the title bar and the DND controls.
     */
    private void updateTabUi(int tabId) {
        currentTab = tabId;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                switch (tabId) {
                    case 0:
                        //上面的tab
                        activityLogo.setVisibility(View.VISIBLE);
                        deviceScan.setVisibility(View.VISIBLE);
                        deviceNotify.setVisibility(View.VISIBLE);
                        if (!DoorbellApplication.isDndModeOn) {
                            deviceNotifyTime.setVisibility(View.GONE);
                        } else {
                            deviceNotifyTime.setVisibility(View.VISIBLE);
                        }
                        activityLogo.setBackground(getResources().getDrawable(R.mipmap.drawer_logo_img4));
                        activityTitleTxt.setVisibility(View.GONE);
                        titleLayout.setBackgroundColor(getResources().getColor(R.color.white_color));
                        //底部的tab
                        navigation_device_image.setImageResource(R.mipmap.navigation_device_selected);
                        navigation_service_tv.setTextColor(getResources().getColor(R.color.black));
                        navigation_chart_image.setImageResource(R.mipmap.navigation_chart_unselect);
                        navigation_chart_tv.setTextColor(getResources().getColor(R.color.device_bottom_navigation_unselect_txt));
                        navigation_sp_image.setImageResource(R.mipmap.navigation_sp_unselect);
                        navigation_sp_tv.setTextColor(getResources().getColor(R.color.device_bottom_navigation_unselect_txt));
                        getWindow().setStatusBarColor(getResources().getColor(R.color.white_color));
                        titleLayout.setVisibility(View.VISIBLE);
                        break;
                    case 3:
                        titleLayout.setVisibility(View.GONE);

                        activityLogo.setVisibility(View.GONE);
                        deviceScan.setVisibility(View.GONE);
                        deviceNotify.setVisibility(View.GONE);
                        deviceNotifyTime.setVisibility(View.GONE);
                        activityTitleTxt.setVisibility(View.VISIBLE);
                        activityTitleTxt.setTextColor(getResources().getColor(R.color.white_color));

                        navigation_device_image.setImageResource(R.mipmap.navigation_device_unselect);
                        navigation_service_tv.setTextColor(getResources().getColor(R.color.device_bottom_navigation_unselect_txt));
                        navigation_chart_image.setImageResource(R.mipmap.navigation_chart_selected);
                        navigation_chart_tv.setTextColor(getResources().getColor(R.color.black));
                        navigation_sp_image.setImageResource(R.mipmap.navigation_sp_unselect);
                        navigation_sp_tv.setTextColor(getResources().getColor(R.color.device_bottom_navigation_unselect_txt));
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            getWindow().setStatusBarColor(getResources().getColor(R.color.white_color));
                        }
                        break;
                    case 4:
                        titleLayout.setVisibility(View.GONE);

                        activityLogo.setVisibility(View.GONE);
                        deviceScan.setVisibility(View.GONE);
                        deviceNotify.setVisibility(View.GONE);
                        deviceNotifyTime.setVisibility(View.GONE);
                        activityTitleTxt.setVisibility(View.VISIBLE);
                        activityTitleTxt.setTextColor(getResources().getColor(R.color.white_color));

                        navigation_device_image.setImageResource(R.mipmap.navigation_device_unselect);
                        navigation_service_tv.setTextColor(getResources().getColor(R.color.device_bottom_navigation_unselect_txt));

                        navigation_sp_image.setImageResource(R.mipmap.navigation_sp_selected);
                        navigation_sp_tv.setTextColor(getResources().getColor(R.color.black));
                        navigation_chart_image.setImageResource(R.mipmap.navigation_chart_unselect);
                        navigation_chart_tv.setTextColor(getResources().getColor(R.color.device_bottom_navigation_unselect_txt));
                        getWindow().setStatusBarColor(getResources().getColor(R.color.white_color));
                        break;
                    default:

                        break;
                }
            }
        });
    }

    /**
     * Registers with the Heytap SDK only when isSupportPush reports support. The result arrives in
     * pushCallback.onRegister.
     */
    private void initOppoPush() {
        if (HeytapPushManager.isSupportPush(getApplicationContext())) {
            HeytapPushManager.init(getApplicationContext(), true);
            HeytapPushManager.register(this, "YOUR_OPPO_APP_KEY", "YOUR_OPPO_APP_SECRET", pushCallback);
        }
    }

    /**
     * Stores the requested length in seconds before sending, so 30 minutes gives 1800, and stops
     * any running countdown. applyMuteMinutesResult restarts the countdown from that value on
     * success. 0 turns mute off.
     */
    @SuppressLint("StringFormatInvalid")
    private void setMuteMinutes(int minutes) {
        muteSecondsLeft = minutes * 60;
        stopMuteCountdown();
        ServerApi.Companion.getInstance().setMuteTime(this, minutes, (resultCode, data) -> {
            applyMuteMinutesResultOnUi(minutes, resultCode, data);
        });
    }

    /**
     * Returns true when a running process has this pid and a name equal to the package name,
     * meaning the default process rather than a named sub-process.
     */
    private boolean isMainProcess() {
        List<ActivityManager.RunningAppProcessInfo> processInfos = ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE))
                .getRunningAppProcesses();
        String packageName = getPackageName();
        int myPid = android.os.Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : processInfos) {
            if (info.pid == myPid && packageName.equals(info.processName)) {
                return true;
            }
        }
        return false;
    }

    @OnClick(R.id.activity_device_scan)
    void devicesScan() {
        devicesAddShareByScan();
    }


    //通过扫描二维码去设置shareuser的
    private void devicesAddShareByScan() {
        // Without the camera permission it only requests it. The user has to tap scan again after
        // granting, because nothing starts the scanner afterwards.
        PermissionUtils.Companion permissionUtils = PermissionUtils.Companion;
        if (permissionUtils.lacksPermission(this, "android.permission.CAMERA")) {
            ToastUtils.showToastById(this, R.string.scan_authority, Toast.LENGTH_LONG);
            permissionUtils.requestPermission(this, "android.permission.CAMERA");
        } else {
            startActivityForResult(new Intent(this, ScanQRCode.class), IntentIntegrator.REQUEST_CODE);
        }
    }

    /**
     * Handles only the scan request. The text comes from ScanQRCode's photoExtraKey when that
     * extra is present, otherwise from IntentIntegrator's parsed result. Empty text shows an error
     * toast. A JSON object with a qrkey of 1 to 64 characters goes to bindByQrCode, and a longer
     * or empty key shows scan_invalid_qr. Non-JSON text and JSON without qrkey are ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case IntentIntegrator.REQUEST_CODE: {
                String urlService = "";
                if (data != null) {
                    if (data.hasExtra(ScanQRCode.photoExtraKey)) {
                        urlService = data.getStringExtra(ScanQRCode.photoExtraKey);
                    } else {
                        try {
                            IntentResult intentResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
                            if (intentResult != null) {
                                urlService = intentResult.getContents();
                            }
                        } catch (Exception e) {
                        }
                    }
                    if (TextUtils.isEmpty(urlService)) {
                        ToastUtils.showToastById(this, R.string.error, Toast.LENGTH_LONG);
                    } else {
                        //二维码内容是json格式,带有qrkey字段
                        try {
                            JSONObject scanQrInfo = new JSONObject(urlService);
                            if (scanQrInfo.has("qrkey")) {
                                String qrKey = scanQrInfo.getString("qrkey");
                                if (!TextUtils.isEmpty(qrKey) && qrKey.length() <= 64) {
                                    requestQrLogin(qrKey);
                                } else {
                                    //提示二维码无效
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            ToastUtils.showToastById(getApplicationContext(), R.string.scan_invalid_qr, Toast.LENGTH_LONG);
                                        }
                                    });
                                }
                            }
                        } catch (JSONException e) {
                        }
                    }
                }
                break;
            }

        }
    }

    /**
     * Binds a share by QR key. The reply is shown through handleShareResult on the UI thread.
     */
    private void requestQrLogin(String qrKey) {
        ServerApi.Companion.getInstance().bindByQrCode(this, qrKey, (code, data) -> {
            handleShareResultOnUi(code, data);
        });
    }

    /**
     * Opens the service page for pendingUuid once the socket is logged in and the device list
     * contains that serial. A background thread waits 300 ms, reads the top activity once, then
     * polls without sleeping until the device is found; if that activity is not a Devices
     * instance, the thread exits at once. webChatEnabled false opens CustomerServiceCenter, and
     * true opens UserOnelineH5Activity.
     */
    private void openDeviceFromUuid() {
        deviceHandled = false;
        new Thread() {
            @Override
            public void run() {
                try {
                    sleep(300);
                    Activity topActivity = ActivityStack.getInstance().getTopActivity();
                    while (!deviceHandled) {
                        if (topActivity != null && topActivity instanceof Devices) {
                            if (!TextUtils.isEmpty(pendingUuid) && CommandSocketClient.loggedIn
                                    && DoorbellApplication.deviceList != null
                                    && DoorbellApplication.deviceList.size() > 0) {
                                Device device = DoorbellApplication.findDeviceBySn(pendingUuid);
                                if (device != null) {
                                    deviceHandled = true;
                                    pendingUuid = "";
                                    if (!DoorbellApplication.webChatEnabled) {
                                        Intent detailIntent = new Intent(getApplicationContext(), CustomerServiceCenter.class);
                                        detailIntent.putExtra("DEVICE_EXTRA", device);
                                        detailIntent.putExtra("DEVICE_UNREAD_COUNT_ARRAY", device.getUnReadCountArray());
                                        startActivity(detailIntent);
                                    } else {
                                        String purchaseExpireDay;
                                        // The four service-display numbers are joined with dashes,
                                        // so {1, 2, 3, 4} gives "1-2-3-4". A null array, or one
                                        // whose length is not 4, gives "1-0-0-0".
                                        int[] purchaseInfo = device.getServiceDisplay();
                                        if (purchaseInfo != null && purchaseInfo.length == 4) {
                                            purchaseExpireDay = purchaseInfo[0] + "-" + purchaseInfo[1] + "-" + purchaseInfo[2] + "-" + purchaseInfo[3];
                                        } else {
                                            purchaseExpireDay = "1-0-0-0";
                                        }
                                        Intent videoViewH5 = new Intent(getApplicationContext(), UserOnelineH5Activity.class);
                                        videoViewH5.putExtra(DoorbellApplication.deviceSnExtra, device.getSn());
                                        videoViewH5.putExtra(DoorbellApplication.serviceDisplayExtra, purchaseExpireDay);
                                        videoViewH5.putExtra("DEVICE_ITEM_PURCHASE", true);
                                        videoViewH5.putExtra("DEVICE_UNREAD_COUNT_ARRAY", device.getUnReadCountArray());
                                        videoViewH5.putExtra("DEVICE_EXTRA", device);
                                        videoViewH5.putExtra("src", "0");
                                        startActivity(videoViewH5);
                                    }
                                    break;
                                }
                            }
                        } else {
                            break;
                        }
                    }
                } catch (InterruptedException e) {
                }
            }
        }.start();
    }

    /**
     * Starts the version check. A newer version reported by the callback is passed to
     * showAppUpdateDialog.
     */
    private void checkAppUpdate() {
        appUpdateUtil = new APPUpdateUtil();
        appUpdateUtil.startUpdate(this, (versionInt, updateContent) -> {
            showAppUpdateDialog(versionInt, updateContent);
        });
    }

    /**
     * Opens the device named by pendingUdid and needs RECORD_AUDIO first; without it, the
     * permission is requested and nothing opens on this call. The thread waits 300 ms, then loops
     * while the top activity read at the start is a Devices instance. It stops once the socket is
     * logged in, the device list is filled and the serial is found.
     */
    private void openLiveView() {
        PermissionUtils.Companion permissionUtils = PermissionUtils.Companion;
        if (permissionUtils.lacksPermission(this, "android.permission.RECORD_AUDIO")) {
            ToastUtils.showToastById(this, R.string.preview_mic_previlege, Toast.LENGTH_LONG);
            permissionUtils.requestPermission(this, "android.permission.RECORD_AUDIO");
        } else {
            deviceHandled = false;
            new Thread() {
                @Override
                public void run() {
                    try {
                        sleep(300);
                        Activity topActivity = ActivityStack.getInstance().getTopActivity();
                        while (!deviceHandled && topActivity != null && topActivity instanceof Devices) {
                            if (!TextUtils.isEmpty(pendingUdid) && CommandSocketClient.loggedIn) {
                                List<Device> deviceList = DoorbellApplication.deviceList;
                                if (deviceList != null && deviceList.size() > 0) {
                                    Device device = DoorbellApplication.findDeviceBySn(pendingUdid);
                                    if (device != null) {
                                        deviceHandled = true;
                                        // A blocked OEM stops here: deviceHandled ends the loop,
                                        // pendingUdid is kept, and pendingOpenHandled drops to
                                        // false.
                                        if (!DoorbellApplication.isBlockedPreviewOem(device.getOem())
                                                && !DoorbellApplication.isBlockedLiveOem(device.getOem())) {
                                            pendingUdid = "";
                                            Intent liveIntent = new Intent();
                                            // Devices that support live view get a screen chosen
                                            // in priority order: pan-tilt first, then dual camera,
                                            // then intercom 0 for the plain view, otherwise the
                                            // two-way intercom view. Other devices get a preview
                                            // request for the notification time instead of a
                                            // screen.
                                            if (DoorbellApplication.supportsLiveView(device)) {
                                                liveIntent.putExtra("DEVICE_EXTRA", device);
                                                if (device.getPantiltDeviceEnabled() == 1) {
                                                    liveIntent.setClass(getApplicationContext(), LiveViewForPanTiltDevice.class);
                                                } else if (device.getDualcamera() == 1) {
                                                    liveIntent.setClass(getApplicationContext(), LiveViewForArgus2Channel.class);
                                                } else if (device.getIntercom() == 0) {
                                                    liveIntent.setClass(getApplicationContext(), LiveViewForArgus.class);
                                                } else {
                                                    liveIntent.setClass(getApplicationContext(), LiveViewForTwoWayIntercom.class);
                                                }
                                                startActivity(liveIntent);
                                                return;
                                            }
                                            DeviceCommands.requestPreview(device.getSn(), DoorbellApplication.notificationTime);
                                            return;
                                        }
                                        pendingOpenHandled = false;
                                        return;
                                    }
                                }
                            }
                        }
                    } catch (InterruptedException e) {
                    }
                }
            }.start();
        }
    }

    /**
     * DoorbellApplication.FOR_QA_TEST switches the add-device flow to the test Wi-Fi input screen.
     * Both paths pass the same add-type extra and slide in from the bottom.
     */
    @OnClick(R.id.add_device_img)
    void addDevice() {
        Intent addDeviceByArIntent = new Intent();
        if (DoorbellApplication.FOR_QA_TEST) {
            addDeviceByArIntent.setClass(this, AddDeviceInputWiFiInfoForScanForTest.class);
        } else {
            addDeviceByArIntent.setClass(this, AddDevicesByAr.class);
        }
        addDeviceByArIntent.putExtra(DoorbellApplication.addDeviceTypeExtra, DoorbellApplication.apModeFromRegisterByScan);
        startActivity(addDeviceByArIntent);
        overridePendingTransition(R.anim.app_bottom_in, R.anim.app_bottom_out);
    }

    /**
     * Selects the page holding this tab's fragment without animation; onPageSelected then restyles
     * the bars.
     */
    @OnClick(R.id.navigation_device_views)
    void bottomTabOnClick1() {
        viewPager2.setCurrentItem(fragments.indexOf(deviceListFragment), false);
    }

    @OnClick(R.id.navigation_chart_views)
    void bottomTabOnClick4() {

        viewPager2.setCurrentItem(fragments.indexOf(chartFragment), false);
    }

    @OnClick(R.id.navigation_sp_views)
    void bottomTabOnClick5() {

        viewPager2.setCurrentItem(fragments.indexOf(mallFragment), false);
    }

    @OnClick(R.id.drawer_msg_cache_layout)
    void clearCache() {
        showClearCacheDialog();
    }

    /**
     * On OK it clears the three cache folders and sets the label to 0 MB directly. The real size
     * is measured again on the next onResume.
     */
    private void showClearCacheDialog() {
        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setTitle(R.string.left_cache);
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.OK), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                clearCacheFiles();
                mCacheSize.setText("0 MB");
            }
        });
        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                alertDialog.dismiss();
            }
        });
        alertDialog.show();
    }

    /**
     * Calls deleteFolder with false for the msgCoverPath, msgIdrPath and videoCachePath folders
     * under AppUtils.getCachePath, the same folders refreshCacheSize measures.
     */
    private void clearCacheFiles() {
        AppUtils.deleteFolder(AppUtils.getCachePath(this) + ApiUrls.msgCoverPath, false);
        AppUtils.deleteFolder(AppUtils.getCachePath(this) + ApiUrls.msgIdrPath, false);
        AppUtils.deleteFolder(AppUtils.getCachePath(this) + ApiUrls.videoCachePath, false);
    }

    /**
     * The menu content depends on the current value of DoorbellApplication.isDndModeOn.
     */
    private void showMuteDialog() {
        showMuteOptionsDialog(this, DoorbellApplication.isDndModeOn);
    }

    /**
     * Posts to the UI thread so server callbacks can call it directly. msg is a string resource id
     * used as the dialog title.
     */
    private void showMessageDialog(int msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final AlertDialog alertDialog = new AlertDialog.Builder(Devices.this).create();
                alertDialog.setTitle(msg);
                alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.OK), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        alertDialog.dismiss();
                    }
                });
                alertDialog.show();
            }
        });
    }

    @OnClick(R.id.account)
    void account() {
        startActivity(new Intent(Devices.this, SettingMainActivity.class));
    }

    @OnClick(R.id.about)
    void about() {
        startActivity(new Intent(this, About.class));
    }

    @OnClick(R.id.sort_device)
    void sortDevice() {
        Intent intent = new Intent(this, SortDevicesActivity.class);
        intent.putParcelableArrayListExtra(DoorbellApplication.deviceListExtra, (ArrayList) DoorbellApplication.deviceList);
        startActivity(intent);
    }

    @OnClick(R.id.set_background_functions_layout)
    void setBattery() {
        requestIgnoreBatteryOptimization();
    }

    @OnClick(R.id.modify_password)
    void modifyPasswordClick() {
        Intent intent = new Intent(Devices.this, ModifyPassword.class);
        String account = PreferenceUtils.getString(this, "login_username", "");
        if (!TextUtils.isEmpty(account)) {
            intent.putExtra("username", account);
        }
        startActivity(intent);
    }

    @OnClick(R.id.user_log_out)
    void userLogOutClick() {
        //用户账号注销
        startActivity(new Intent(this, UserAccountLogoutActivity.class));
    }

    @OnClick(R.id.logout_rl)
    void logout() {
        showExitDialog();
    }

    /**
     * Despite the name, no logout happens here. After confirmation it waits 500 ms on handler and
     * starts the launcher home intent, leaving this activity and the session in place. It does
     * nothing while AppUtils.accountDialogShowing is true; onCreate resets that flag.
     */
    private void showLogoutDialog() {
        if (AppUtils.accountDialogShowing) {
            return;
        }
        final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setTitle(R.string.logout_dialog_msg);
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.yes), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                alertDialog.dismiss();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ProgressDialogs.dismiss();
                        Intent i = new Intent("android.intent.action.MAIN");
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        i.addCategory(Intent.CATEGORY_HOME);
                        startActivity(i);
                    }
                }, 500);
            }
        });
        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.no), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                alertDialog.dismiss();
            }
        });
        alertDialog.show();
    }

    /**
     * Asks the server whether to prompt for a store review. Only content.is_show equal to 1 starts
     * requestReview, and a failed call or parse error does nothing. onCreate calls it only when
     * Google Play is available.
     */
    private void checkReviewPrompt() {
        ServerApi.Companion.getInstance().getUserAppStatus(this, new ValueListener() {
            @Override
            public void onChange(int resultCode, @Nullable Object data) {
                if (resultCode == 0) {
                    try {
                        JSONObject userAppStatus = (JSONObject) data;
                        if (userAppStatus.has("content")) {
                            JSONObject content = userAppStatus.getJSONObject("content");
                            if (content.has("is_show")) {
                                if (content.getInt("is_show") == 1) {
                                    requestReview();//设置弹窗提示用户评论
                                }
                            }
                        }
                    } catch (JSONException e) {
                    }
                }
            }
        });
    }

    /**
     * A confirmed exit sets isLoggingOut, shows a spinner and calls the server logout. The reply
     * is handled on the UI thread by handleLogout.
     */
    private void showExitDialog() {
        final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setTitle(R.string.exit_hint);
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.yes), new DialogInterface.OnClickListener() {
            // On success it clears session_id and MASTER and restarts at the splash screen. On
            // failure it calls DeviceCommands.logout(null), keeps the stored session and stays on
            // this screen.
            private void handleLogout(int resultCode) {
                ProgressDialogs.dismiss();
                if (resultCode == 0) {
                    PreferenceUtils.putString2(getApplicationContext(), "session_id", "");
                    PreferenceUtils.putInt2(getApplicationContext(), "MASTER", 0);
                    ProgressDialogs.dismiss();
                    ActivityStack.getInstance().restartToSplash(Devices.this);
                } else {
                    DeviceCommands.logout(null);
                }
            }

            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                DoorbellApplication.isLoggingOut = true;
                alertDialog.dismiss();
                ProgressDialogs.show(Devices.this, R.string.loading);
                ServerApi.Companion.getInstance().logout(Devices.this, (code, data) -> {
                    runOnUiThread(() -> {
                        handleLogout(code);
                    });
                });
            }
        });
        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                alertDialog.dismiss();
            }
        });
        alertDialog.show();
    }

    /**
     * On the mall tab the web view goes back first, after running the page's clickBack script.
     * Otherwise, or when the web view cannot go back, an extra Devices instance in the stack is
     * finished, while the last one shows the home-screen prompt instead of closing.
     */
    @Override
    public void onBackPressed() {
        if (currentTab == 4) {
            if (MallH5Fragment.webView.canGoBack()) {
                MallH5Fragment.webView.loadUrl("javascript:clickBack()");
                MallH5Fragment.webView.goBack();
            } else {
                if (ActivityStack.getInstance().countActivitiesOfClass(Devices.class) > 1) {// Has multi devices activity.
                    exitingApp = true;
                    finish();
                } else {
                    exitingApp = false;
                    showLogoutDialog();
                }
            }
            return;
        }
        if (ActivityStack.getInstance().countActivitiesOfClass(Devices.class) > 1) {// Has multi devices activity.
            exitingApp = true;
            finish();
        } else {
            exitingApp = false;
            showLogoutDialog();
        }
    }

    /**
     * Ready means SIM_STATE_READY. Absent, locked or unknown SIMs return false, which makes
     * fallbackPushType skip its keep-FCM branch.
     */
    public boolean isSimReady() {
        TelephonyManager mTm = ((TelephonyManager) getSystemService(TELEPHONY_SERVICE));
        int simState = mTm.getSimState();
        boolean result = (simState == TelephonyManager.SIM_STATE_READY);
        if (result) {
            DebugLog.logInfo(tag, "SIM卡良好");
        } else {
            DebugLog.logInfo(tag, "无SIM卡 或 SIM卡被锁定或未知的状态");
        }
        return result;
    }

    /**
     * Checks whether the SIM operator code starts with 460; a blank or null code counts as no
     * match.
     */
    public boolean isChinaSim() {
        String mcc = getSimOperator();
        DebugLog.logInfo(tag, "MCC:" + mcc);
        if (isBlankOrNull(mcc)) return false;
        if (mcc.startsWith("460")) {
            return true;
        }
        return false;
    }

    @OnClick(R.id.my_device)
    void myDevice() {
        startActivity(new Intent(this, MyDevicesActivity.class));
    }

    @OnClick(R.id.my_support)
    void mySupport() {
        startActivity(new Intent(this, UserSupportActivity.class));
    }

    /**
     * Builds the bottom-sheet mute menu. While mute is off it offers 30 minutes, 2, 12 and 24
     * hours through setMuteMinutes. While mute is on it offers 15 more minutes through
     * addMuteMinutes, or a fresh 24 hours. Both states offer turning mute off, which sends 0, and
     * a cancel option.
     */
    public void showMuteOptionsDialog(Activity activity, boolean muteOn) {
        progressDialog = new Dialog(activity, R.style.MyProgressDialogDimEnabled);
        progressDialog.setCancelable(false);
        View view = activity.getLayoutInflater().inflate(R.layout.dialog_ring_action, null);
        progressDialog.setContentView(view);
        if (!muteOn) {
            view.findViewById(R.id.dnd30m_layout).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setMuteMinutes(30);
                    progressDialog.dismiss();
                }
            });
            view.findViewById(R.id.dnd2h_layout).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setMuteMinutes(120);
                    progressDialog.dismiss();
                }
            });
            view.findViewById(R.id.dnd12h_layout).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setMuteMinutes(720);
                    progressDialog.dismiss();
                }
            });
            view.findViewById(R.id.dnd24h_layout).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setMuteMinutes(1440);
                    progressDialog.dismiss();
                }
            });
            view.findViewById(R.id.increment_layout).setVisibility(View.GONE);
        } else {
            view.findViewById(R.id.dnd30m_layout).setVisibility(View.GONE);
            view.findViewById(R.id.dnd2h_layout).setVisibility(View.GONE);
            view.findViewById(R.id.dnd12h_layout).setVisibility(View.GONE);
            view.findViewById(R.id.increment_layout).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    addMuteMinutes(15);
                    progressDialog.dismiss();
                }
            });
            view.findViewById(R.id.dnd24h_layout).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setMuteMinutes(1440);
                    progressDialog.dismiss();
                }
            });
        }
        view.findViewById(R.id.dnd_close_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setMuteMinutes(0);
                progressDialog.dismiss();
            }
        });
        view.findViewById(R.id.action_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                progressDialog.dismiss();
            }
        });
        // Stretches the dialog to the full screen width and pins it to the bottom; tapping outside
        // dismisses it.
        Window window = progressDialog.getWindow();
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.width = ScreenUtils.getScreenSize(this)[0];
        attributes.gravity = Gravity.BOTTOM;
        window.setAttributes(attributes);
        progressDialog.setCanceledOnTouchOutside(true);
        progressDialog.show();
    }

    /**
     * Uses the Play In-App Review API; the completed request is handed to launchReview.
     */
    public void requestReview() {
        ReviewManager manager = ReviewManagerFactory.create(this);
        Task<ReviewInfo> request = manager.requestReviewFlow();
        request.addOnCompleteListener(task1 -> launchReview(manager, task1));
    }

    /**
     * Prompts only when notifications are off and the user has not chosen "don't show", a choice
     * saved as NOTIFICATION_TIPS_SHOW true. OK opens this app's system settings page.
     */
    private void showNotifyPermissionPrompt() {
        if (!areNotificationsEnabled(this)) {
            boolean notifyPermissionTipsShow = PreferenceUtils.getBoolean(this, "NOTIFICATION_TIPS_SHOW", false);
            if (notifyPermissionTipsShow) return;
            final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
            alertDialog.setTitle(R.string.device_open_notify);
            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.OK), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface arg0, int arg1) {
                    openAppSettings();
                    alertDialog.dismiss();
                }
            });
            alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.cancel), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int arg1) {
                    alertDialog.dismiss();
                }
            });
            alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, getString(R.string.notification_tips_donot_show), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int arg1) {
                    PreferenceUtils.putBoolean(getApplicationContext(), "NOTIFICATION_TIPS_SHOW", true);
                    alertDialog.dismiss();
                }
            });
            alertDialog.show();
        }
    }

    /**
     * Opens the platform's app details screen for this package.
     */
    private void openAppSettings() {
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        intent.setData(uri);
        startActivity(intent);
    }

    /**
     * Shows or hides the mall tab and spaces the bottom bar items evenly. Widths are read in a
     * posted runnable because they can still be 0 before layout. When the computed margin is not
     * positive, the layout params are left unchanged.
     */
    private void adjustNavigationLayout(boolean isOperator) {
        if (isOperator) {
            mNavigationSpViews.setVisibility(View.VISIBLE);
        } else {
            mNavigationSpViews.setVisibility(View.GONE);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (isOperator) {
                    int[] screenSize = ScreenUtils.getScreenSize(Devices.this);
                    int addImageWidth = addDeviceImg.getWidth();
                    //获取底部的真实宽度，可能是0
                    int deviceWidth = navigationDeviceLayout.getWidth();
                    int spWidth = navigationSpLayout.getWidth();
                    int chartWidth = navigationChartLayout.getWidth();
                    // Four items share five gaps. For example, a 1080 px screen with a 150 px add
                    // button and three 200 px tabs leaves 330 px, which gives 66 px per gap. The
                    // add button then moves to the end at 53 dp and its label is hidden.
                    int eachMargin = (screenSize[0] - addImageWidth - deviceWidth - chartWidth - spWidth) / 5;
                    if (eachMargin > 0) {
                        LinearLayout.LayoutParams baseParams1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        baseParams1.leftMargin = eachMargin;
                        navigationDeviceLayout.setLayoutParams(baseParams1);
                        LinearLayout.LayoutParams baseParams3 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        baseParams3.leftMargin = eachMargin;
                        navigationSpLayout.setLayoutParams(baseParams3);
                        LinearLayout.LayoutParams baseParams2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        baseParams2.leftMargin = eachMargin;
                        navigationChartLayout.setLayoutParams(baseParams2);
                        //add device icon
                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mAddDeviceImgLayout.getLayoutParams();
                        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_END);
                        layoutParams.setMarginEnd(20);
                        mAddDeviceImgLayout.setLayoutParams(layoutParams);
                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) addDeviceImg.getLayoutParams();
                        params.addRule(RelativeLayout.ALIGN_PARENT_END);
                        params.width = ToastUtils.dpToPx(53, getResources());
                        params.height = ToastUtils.dpToPx(53, getResources());
                        params.bottomMargin = ToastUtils.dpToPx(20, getResources());
                        params.rightMargin = ToastUtils.dpToPx(23, getResources());
                        addDeviceImg.setLayoutParams(params);
                        mAddDeviceTxt.setVisibility(View.INVISIBLE);
                    }
                } else {
                    int[] screenSize = ScreenUtils.getScreenSize(Devices.this);
                    int addImageWidth = addDeviceImg.getWidth();
                    //获取底部的真实宽度，可能是0
                    int deviceWidth = navigationDeviceLayout.getWidth();
                    int chartWidth = navigationChartLayout.getWidth();
                    // Three items share four gaps. For example, 1080 − 150 − 200 − 200 = 530 gives
                    // 132 per gap. The chart tab's left margin is 2 × 132 + 150 = 414, which also
                    // skips the add button's width.
                    int eachMargin = (screenSize[0] - addImageWidth - deviceWidth - chartWidth) / 4;
                    if (eachMargin > 0) {
                        LinearLayout.LayoutParams baseParams1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        baseParams1.leftMargin = eachMargin;
                        navigationDeviceLayout.setLayoutParams(baseParams1);
                        LinearLayout.LayoutParams baseParams2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        baseParams2.leftMargin = eachMargin * 2 + addImageWidth;
                        navigationChartLayout.setLayoutParams(baseParams2);
                        mAddDeviceTxt.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }

    /**
     * Appends content to loginUsername_udid.txt in the app files directory. It reads the whole
     * file, then rewrites the old text, a newline and the new content. It runs on the UI thread
     * through runOnUiThread, and any IO error is swallowed.
     */
    private void writeLogFile(String content, String udid) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    new SimpleDateFormat("yyyy-MM-dd");
                    logDir = getFilesDir().getPath() + "/";
                    File dir = new File(logDir);
                    if (!dir.exists()) {
                        dir.mkdirs();
                    }
                    String fileName = DoorbellApplication.loginUsername + "_" + udid + ".txt";
                    File logFile = new File(logDir, fileName);
                    if (!logFile.exists()) {
                        logFile.createNewFile();
                    }
                    FileInputStream inputStream = new FileInputStream(logFile);
                    Scanner scanner = new Scanner(inputStream);
                    StringBuffer buffer = new StringBuffer();
                    while (scanner.hasNextLine()) {
                        buffer.append(scanner.nextLine());
                        buffer.append("\n");
                    }
                    scanner.close();
                    String oldContent = buffer.toString();
                    logStream = new FileOutputStream(logFile);
                    try {
                        logStream.write(oldContent.getBytes());
                        logStream.write("\n".getBytes());
                        logStream.write(content.getBytes());
                    } finally {
                        logStream.close();
                    }
                    logStream = null;
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * Order matters here. Views are bound first; the method leaves early if an AP network switch
     * is in progress or no session_id is stored. It then restores account fields, starts push,
     * shows progress, checks for updates, builds tabs and registers the receiver, and finally
     * queries DND state and ads.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        setContentView(R.layout.activity_devices_frag_main);
        ButterKnife.bind(this);
        // While DoorbellApplication.isAPChangingNetwork is set, the activity closes right after
        // binding, before any static view or receiver is set up.
        if (DoorbellApplication.isAPChangingNetwork) {
            finish();
            return;
        }
        titleView = (findViewById(R.id.activity_title_info));
        unReadBadgeView = (findViewById(R.id.navigation_chart_num));
        networkErrorView = (findViewById(R.id.connect_layout));
        AppUtils.accountDialogShowing = false;
        // skipBackground comes from BaseActivity. It is cleared here and set to true only when the
        // activity redirects to the splash screen.
        skipBackground = false;
        sessionId = PreferenceUtils.getString(this, "session_id", "");
        if (TextUtils.isEmpty(sessionId)) {
            startActivity(new Intent(this, SplashAsdActivity.class));
            finish();
            skipBackground = true;
            return;
        }
        DoorbellApplication.loginRole = PreferenceUtils.getInt(this, "LOGIN_ROLE", DoorbellApplication.defaultRole);
        DoorbellApplication.loginUsername = PreferenceUtils.getString(this, "login_username", "");
        userNameTv.setText(DoorbellApplication.loginUsername);
        DoorbellApplication.storedChatServiceEnabled = PreferenceUtils.getInt(this, "mChatServiceEnable", 0);
        initPushByType();
        getWindow().setStatusBarColor(getResources().getColor(R.color.his_top_checked_bg));
        ProgressDialogs.showWithTouchOutside(this, true);
        MediaFileUtils.createAppDirectories(this);
        PermissionUtils.Companion.checkAllPermissions(this);
        checkAppUpdate();
        initTabs();
        welcomeReceiver = new MallWelcomeReceiver();
        registerWelcomeReceiver();//广播动态注册
        DoorbellApplication.screenSize = ScreenUtils.getScreenSize(this);
        if (DoorbellApplication.isGooglePlayAvailable) {
            checkReviewPrompt();
        }
        DebugLog.logError("JJJJJJJ", "onCreate");
        showNotifyPermissionPrompt();
        queryMuteStatus();
        loadAdvertisement();


    }

    /**
     * Unregisters the receiver, disconnects CommunicationUtil, clears isOnlineHelpConnected, and
     * stops the mute Timer so its thread does not outlive the activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (welcomeReceiver != null)
            unregisterReceiver(welcomeReceiver);
        CommunicationUtil.Companion.getInstance(getApplication()).disconnect();
        DoorbellApplication.isOnlineHelpConnected = false;
        stopMuteCountdown();
    }

    /**
     * Only stores the new intent; onResume, which follows, examines it through handleLaunchIntent.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        DebugLog.logError("JJJJJJJ", "onNewIntent");
        DebugLog.logInfo(tag, "onNewIntent 获到的intent:" + intent.toUri(Intent.URI_INTENT_SCHEME));
        setIntent(intent);
    }

    @OnClick(R.id.activity_open_drawer)
    void onOpenDrawer() {
        toggleDrawer();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Each resume recomputes the cache size in the background and re-examines the current intent.
     * Intents already consumed stop at the ".handled" check.
     */
    @Override
    protected void onResume() {
        super.onResume();
        refreshCacheSize();
        DebugLog.logError("JJJJJJJ", "onResume");
        handleLaunchIntent(getIntent());
    }

    /**
     * Deletes old video files, sums the three cache folders, converts bytes to MB and rounds up to
     * two decimals. For example, 1,000,000 bytes is 0.9536… MB and shows as 0.96 MB.
     */
    private void refreshCacheSize() {
        new Thread() {
            @Override
            public void run() {
                long liveCacheSize = AppUtils.getFolderSize(new File(AppUtils.getCachePath(getApplicationContext()) + ApiUrls.msgCoverPath));
                long iframeCacheSize = AppUtils.getFolderSize(new File(AppUtils.getCachePath(getApplicationContext()) + ApiUrls.msgIdrPath));
                File videoFile = new File(AppUtils.getCachePath(getApplicationContext()) + ApiUrls.videoCachePath);
                AppUtils.deleteOldFiles(videoFile);
                long videoCacheSize = AppUtils.getFolderSize(videoFile);
                double cacheSize = liveCacheSize + iframeCacheSize + videoCacheSize;
                cacheSize = cacheSize / 1024 / 1024;
                BigDecimal bigDecimal = new BigDecimal(cacheSize);
                cacheSize = bigDecimal.setScale(2, RoundingMode.UP).doubleValue();//保留两位小数并向上取整
                double finalCacheSize = cacheSize;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (finalCacheSize == 0) {
                            mCacheSize.setText("0 MB");
                        } else
                            mCacheSize.setText(finalCacheSize + " MB");
                    }
                });
            }
        }.start();
    }

    /**
     * Cancels the update check and drops any pending delayed home-screen jump from
     * showLogoutDialog.
     */
    @Override
    protected void onStop() {
        super.onStop();
        DebugLog.logDebug(tag, "devices activity onStop");
        if (appUpdateUtil != null) {
            appUpdateUtil.cancelJob();
        }
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * MiPush callback carrying the SDK's log text. When the text shows a register command with
     * resultCode 0, the last comma-separated part is checked for commandArguments. The text
     * between its first [ and ] becomes miRegId; for example, commandArguments={[abc]} gives abc.
     */
    @Override
    public void onPushIntent(Intent intent) {
        if (null != intent) {
            String data = intent.getExtras().getString("log");
            DebugLog.logInfo(tag, "小米推送消息push log:" + data);
            if (data.contains("command={register}") && data.contains("resultCode={0}")) {
                String[] parts = data.split(",");
                String lastPart = parts[parts.length - 1];
                if (lastPart.contains("commandArguments")) {
                    miRegId = lastPart.substring(lastPart.indexOf("[") + 1, lastPart.indexOf("]"));
                    if (TextUtils.isEmpty(fcmToken)) {
                        PreferenceUtils.putString2(this, "PUSH_TOKEN", "M:" + miRegId);
                    }
                    ServerApi.Companion.getInstance().uploadPushToken(getApplicationContext(), (code, data1) -> {
                    });
                    DebugLog.logInfo(tag, "小米推送pushtoken:" + miRegId);
                }
            }
        }
    }

    /**
     * vivo callback. A non-empty s is a registration id, stored and uploaded as in turnOnPush. A
     * message's action, udid and time params open the live view. A missing or non-numeric time
     * throws NumberFormatException and skips the opening, and the current intent is marked handled
     * either way.
     */
    @Override
    public void onPushEvent(UPSNotificationMessage message, String s) {
        DebugLog.logInfo(tag, "msg:" + message + "__" + vivoRegId + "__id=" + s);

        if (!TextUtils.isEmpty(s)) {
            vivoRegId = s;
            if (TextUtils.isEmpty(fcmToken)) {
                PreferenceUtils.putString2(this, "PUSH_TOKEN", "V:" + vivoRegId);
            }
            ServerApi.Companion.getInstance().uploadPushToken(getApplicationContext(), (code, data) -> {
            });
            DebugLog.logInfo(tag, "vivo推送pushtoken:" + vivoRegId);
        }
        if (message != null) {
            try {
                Map<String, String> bundle = message.getParams();
                String action = bundle.get("action");
                String udid = bundle.get("udid");
                String time_str = bundle.get("time");
                long time = Long.parseLong(time_str);
                DebugLog.logInfo(">>>:MyVivoPushReceiver", "action=" + action + "__time=" + time + "__udid=" + udid + "_token=");
                DoorbellApplication.notificationAction = action;
                DoorbellApplication.notificationTime = time;
                pendingUdid = udid;
                openLiveView();
            } catch (NumberFormatException e) {
                e.printStackTrace();
            } finally {
                getIntent().setAction(Intent.ACTION_MAIN + ".handled");
                this.setIntent(getIntent());
            }
        }
    }

    /**
     * Remaining mute seconds, decremented on the UI thread by the countdown task. Set from the
     * server's mute_time_diff or from minutes × 60 in setMuteMinutes.
     */
    int muteSecondsLeft;

    /**
     * Shows the welcome overlay for a listed device and scrolls the list to it. The lookup calls
     * indexOf with a Device that carries only the serial, so matching follows Device.equals. The
     * overlay appears only on the device tab and not while DoorbellApplication.welcomeDialogShown
     * is true; any exception is ignored.
     */
    void showWelcomeMessage(String welcomeMsg, String deviceSn) {
        try {
            Device device = new Device();
            device.setSn(deviceSn);
            devicePosition = MainDeviceListFrag.getDevices().indexOf(device);
            if (devicePosition >= 0) {
                if (currentFragment == deviceListFragment && !DoorbellApplication.welcomeDialogShown) {
                    mWelcomeMsg.setText(welcomeMsg);
                    mAdvertiseLayoutBG.setVisibility(View.VISIBLE);
                    mWelcomeConfirm.setVisibility(View.VISIBLE);
                    deviceListFragment.getRecyclerView().smoothScrollToPosition(devicePosition);
                    MainDeviceListFrag.getDeviceAdapter().notifyDataSetChanged();
                    DoorbellApplication.welcomeDialogShown = true;
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Shrinks the overlay to zero over 500 ms while moving its centre to a point 35 dp inside the
     * bottom-right corner of the device's row, then hides the background. Any exception, including
     * a row that is not laid out, is swallowed.
     */
    void animateAdvertiseOut(boolean animated) {
        try {
            View view = deviceListFragment.getRecyclerView().getLayoutManager().findViewByPosition(devicePosition);
            int[] location = new int[2];
            view.getLocationOnScreen(location);
            int targetX = location[0] + view.getWidth() - ScreenUtils.dpToPx(this, 35);
            int targetY = location[1] + view.getHeight() - ScreenUtils.dpToPx(this, 35);

            AnimatorSet animatorSet = new AnimatorSet();
            mAdvertiseLayout.setPivotX(mAdvertiseLayout.getWidth() / 2);
            mAdvertiseLayout.setPivotY(mAdvertiseLayout.getHeight() / 2);
            int[] curLocation = new int[2];
            mAdvertiseLayout.getLocationOnScreen(curLocation);
            // Each offset is the target minus the overlay's current centre. For example, a target
            // of (900, 600) and an 800 × 400 overlay at (100, 200) give a translation of (400,
            // 200).
            float offsetX1 = (targetX - curLocation[0] - mAdvertiseLayout.getWidth() / 2);
            float offsetY1 = (targetY - (curLocation[1] + mAdvertiseLayout.getHeight() / 2));
            float[] offsetX = {offsetX1};
            float[] offsetY = {offsetY1};
            // For the first row, when the adapter reports a positive getPosition and the first
            // device has ads, that value is also subtracted from the Y offset.
            if (devicePosition == 0) {
                if (MainDeviceListFrag.getDeviceAdapter().getPosition() > 0 &&
                        MainDeviceListFrag.getDevices().get(0).getDeviceAdvertisementList() != null &&
                        MainDeviceListFrag.getDevices().get(0).getDeviceAdvertisementList().size() > 0) {
                    offsetY[0] = targetY - (curLocation[1] + mAdvertiseLayout.getHeight() / 2) - MainDeviceListFrag.getDeviceAdapter().getPosition();
                }
            }
            animatorSet.playTogether(ObjectAnimator.ofFloat(mAdvertiseLayout, "scaleX", 1, 0).setDuration(500),
                    ObjectAnimator.ofFloat(mAdvertiseLayout, "scaleY", 1, 0).setDuration(500),
                    ObjectAnimator.ofFloat(mAdvertiseLayout, "translationX", offsetX).setDuration(500),
                    ObjectAnimator.ofFloat(mAdvertiseLayout, "translationY", offsetY).setDuration(500));
            animatorSet.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(@NonNull Animator animator) {

                }

                @Override
                public void onAnimationEnd(@NonNull Animator animator) {
                    mAdvertiseLayoutBG.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationCancel(@NonNull Animator animator) {

                }

                @Override
                public void onAnimationRepeat(@NonNull Animator animator) {

                }
            });
            animatorSet.start();
        } catch (Exception e) {
        }

    }

    /**
     * 开始倒计时
     */
    public void startMuteCountdown() {
        // Does nothing if a countdown is already running, so repeated server answers do not stack
        // timers. The first tick comes one second after scheduling.
        if (countdownTimer == null && countdownTask == null) {
            countdownTimer = new Timer();
            countdownTask = new TimerTask() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The Timer thread only posts work; the decrement and view changes run
                            // on the UI thread. Starting from 2 seconds, the first tick shows 1
                            // and the next clears DND and stops the timer.
                            muteSecondsLeft--; // 倒计时减少
                            if (muteSecondsLeft > 0) {
                                // 更新计时器文本
                                String muteTime = AppUtils.formatHms(muteSecondsLeft);
                                deviceNotifyTime.setVisibility(View.VISIBLE);
                                deviceNotifyTime.setText(muteTime);
                            } else {
                                // 倒计时结束
                                DoorbellApplication.isDndModeOn = false;
                                deviceNotify.setImageResource(R.mipmap.activity_device_notify_open);
                                deviceNotifyTime.setVisibility(View.GONE);
                                muteNotifyText = getResources().getString(R.string.mute_notify_txt);
                                muteSecondsLeft = 0;
                                PreferenceUtils.putBoolean(Devices.this, "DND_MODE_IS_ON", false);
                                stopMuteCountdown();
                            }
                        }
                    });
                }
            };
            countdownTimer.schedule(countdownTask, 1000, 1000); // 每秒触发一次
        }
    }

    /**
     * 停止倒计时
     */
    public void stopMuteCountdown() {
        // Cancelling the Timer ends its thread, and setting both fields to null lets
        // startMuteCountdown create a new pair.
        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer = null;
            countdownTask = null;
        }
    }

    @Override
    public void onServiceRequested(Device device) {

    }

    @Override
    public void onBatteryWarning() {

    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }

    /**
     * With the checkbox ticked, the server is told to close this welcome and its reply is ignored.
     * The overlay is animated away either way.
     */
    @OnClick(R.id.welcome_view_confirm)
    void welcomeConfirmClick() {
        if (mWelcomeMsgNoTipsCheckBox.isChecked()) {
            ServerApi.Companion.getInstance().closeDeviceWelcome(this, new ValueListener() {
                @Override
                public void onChange(int resultCode, @Nullable Object data) {

                }
            });
        }
        mWelcomeConfirm.setVisibility(View.GONE);
        animateAdvertiseOut(true);
    }

    /**
     * Handles this app's welcome and mall broadcasts on the main thread.
     * ACTION_SHOW_WELCOME_DIALOG needs non-empty deviceSN and welcomeMsg extras.
     * ACTION_SHOW_SHOP_MALL acts only on showMall true, which reveals the mall tab; false leaves
     * the tab unchanged.
     */
    private class MallWelcomeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (Objects.requireNonNull(action)) {
                case "ACTION_SHOW_WELCOME_DIALOG":
                    if (!intent.hasExtra("deviceSN")
                            || !intent.hasExtra("welcomeMsg")) return;
                    String deviceSN = intent.getStringExtra("deviceSN");
                    String welcomeMsg = intent.getStringExtra("welcomeMsg");
                    if (TextUtils.isEmpty(deviceSN) || TextUtils.isEmpty(welcomeMsg)) return;
                    showWelcomeMessage(welcomeMsg, deviceSN);
                    break;
                case "ACTION_SHOW_SHOP_MALL":
                    if (!intent.hasExtra("showMall")) return;
                    boolean showChartLayout = intent.getBooleanExtra("showMall", false);
                    if (!showChartLayout) return;
                    adjustNavigationLayout(true);
                    break;
            }
        }
    }
}
