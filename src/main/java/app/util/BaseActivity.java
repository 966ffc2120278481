/*
 * Tracks when the app as a whole moves between foreground and background, turns app-wide
 * broadcasts into dialogs, and fixes font scale and status bar look for every screen that extends
 * it. onCreate adds the screen to ActivityStack and registers a receiver, and onDestroy undoes
 * both. onStop and onResume share static flags in DoorbellApplication, chiefly appHasBackground:
 * onStop sets it when the app leaves the foreground, and onResume consumes it to resync, reconnect
 * and ask for fresh device and message data. The inner receiver posts kick-out and relogin dialogs
 * through runOnUiThread and shows or dismisses the new-event dialog. A separate path loads an
 * app-open ad into DoorbellApplication.appOpenAd.
 */
package app.util;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowInsetsController;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import account.AccountManager;
import app.command.CommandSocketClient;
import app.command.DeviceCommands;
import sync.SyncManager;

import com.dravivia.garmelix.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.garmelix.doorbell.DoorbellApplication;
import com.garmelix.doorbell.activity.ActivateAccount;
import com.garmelix.doorbell.activity.AddDeviceConnectWiFi;
import com.garmelix.doorbell.activity.AddDeviceInputWiFiInfo;
import com.garmelix.doorbell.activity.AddDevicesByAr;
import com.garmelix.doorbell.activity.CustomerServiceForSignInLogin;
import com.garmelix.doorbell.activity.DeviceSettingActivity;
import com.garmelix.doorbell.activity.DeviceSettingH5Activity;
import com.garmelix.doorbell.activity.Devices;
import com.garmelix.doorbell.activity.IncomingTelegram;
import com.garmelix.doorbell.activity.LiveView;
import com.garmelix.doorbell.activity.LiveViewForAMBADevice;
import com.garmelix.doorbell.activity.LiveViewForArgus;
import com.garmelix.doorbell.activity.LiveViewForArgus2Channel;
import com.garmelix.doorbell.activity.LiveViewForPanTiltDevice;
import com.garmelix.doorbell.activity.LiveViewForTwoWayIntercom;
import com.garmelix.doorbell.activity.LostPassword;
import com.garmelix.doorbell.activity.PreviewImage;
import com.garmelix.doorbell.activity.RegisterOrLogin;
import com.garmelix.doorbell.activity.SplashAsdActivity;
import com.garmelix.doorbell.activity.StartActivity;
import com.garmelix.doorbell.activity.UserOnelineH5Activity;
import com.garmelix.doorbell.activity.UserSupportActivity;
import com.garmelix.doorbell.bean.Device;
import com.garmelix.doorbell.p2p.P2PSession;
import com.garmelix.doorbell.widget.ToastUtils;
import com.garmelix.onlinehelp.net.dialogue.CommunicationUtil;
import com.garmelix.onlinehelp.views.CustomerServiceCenter;
import com.garmelix.onlinehelp.views.DialogueDetailsForUser;
import com.garmelix.onlinehelp.views.FeedbackOnline;

import java.util.Locale;

public class BaseActivity extends AppCompatActivity {
    /**
     * Receives the actions added in registerActionReceiver. The kick-out test is a separate if, so
     * every intent is also run through the else-if chain below, though any one action matches at
     * most one branch.
     */
    private class ActionReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("TO_KICK_OUT_ACTION".equals(intent.getAction())) {
                // Heartbeats stop before the dialog is posted, so the command socket stops pinging
                // while the account is flagged.
                CommandSocketClient.getInstance().stopHeartbeat();
                BaseActivity.this.runOnUiThread(() -> showKickOutDialog());
            }

            if ("TO_RELOGIN_ACTION".equals(intent.getAction())) {
                CommandSocketClient.getInstance().stopHeartbeat();
                BaseActivity.this.runOnUiThread(() -> showReloginDialog());
            } else if ("TO_CHECK_SESSION_ACTION".equals(intent.getAction())) {
                BaseActivity.this.broadcastDevicesUpdate();
            } else if ("ACTION_NEW_EVENT_NO_PREVIEW_ALERT".equals(intent.getAction())) {
                String sn = intent.getStringExtra("sn");
                Device device = DoorbellApplication.findDeviceBySn(sn);
                // A new event is ignored while an IncomingTelegram screen is on top.
                Activity activity = ActivityStack.getInstance().getTopActivity();
                if (activity != null && activity instanceof IncomingTelegram) {
                    return;
                }
                // The wake-up type is upper-cased here and lower-cased again in
                // showNewEventDialog, so "Pir", "PIR" and "pir" all pick the motion texts.
                String wakeupType = intent.getStringExtra("wakeup_type");
                if (!TextUtils.isEmpty(wakeupType)) {
                    wakeupType = wakeupType.toUpperCase(Locale.US);
                }
                // An event for a serial number that findDeviceBySn cannot resolve is dropped.
                if (device == null) {
                    return;
                }

                // The dialog is shown only while isDndModeOn is false; any exception while
                // building or showing it is swallowed.
                if (!DoorbellApplication.isDndModeOn) {
                    try {
                        BaseActivity.this.showNewEventDialog(device, wakeupType);
                        return;
                    } catch (Exception exception) {
                        return;
                    }
                }

                // While isDndModeOn is true no dialog is built, and one that is already showing
                // is dismissed.
                if (BaseActivity.this.newEventDialog != null && BaseActivity.this.newEventDialog.isShowing()) {
                    BaseActivity.this.newEventDialog.dismiss();
                }
            } else if ("TO_DISMISS_NEW_EVENT_DIALOG".equals(intent.getAction()) && BaseActivity.this.newEventDialog != null && BaseActivity.this.newEventDialog.isShowing()) {
                // Every registered screen gets this broadcast, so the accept or ignore button on
                // one screen closes the copies shown by the others.
                BaseActivity.this.newEventDialog.dismiss();
            }
        }

        private void showKickOutDialog() {
            AppUtils.showAccountAbnormalDialog(BaseActivity.this.currentActivity);
        }

        private void showReloginDialog() {
            BaseActivity.this.showSessionExpiredDialog();
        }
    }

    /**
     * Shared by the check-session branch and the delayed refresh in onResume; both only send
     * ACTION_UPDATE_DEVICES_LIST_AFTER_P2P for other receivers to act on.
     */
    private void broadcastDevicesUpdate() {
        DebugLog.logError("JJJJJJ", "checkSession:进来");
        Intent intent = new Intent("ACTION_UPDATE_DEVICES_LIST_AFTER_P2P");
        sendBroadcast(intent);
    }

    private void requestAppOpenAd(String adUnitId) {
        loadAppOpenAd(adUnitId);
    }

    private void requestAdOnUiThread(String adUnitId) {
        runOnUiThread(() -> BaseActivity.this.requestAppOpenAd(adUnitId));
    }

    private void refreshDevicesList() {
        broadcastDevicesUpdate();
    }

    /**
     * On success the loaded ad replaces DoorbellApplication.appOpenAd. A failed load leaves the
     * stored ad as it was, because onAdFailedToLoad does nothing.
     */
    private void loadAppOpenAd(String adUnitId) {
        DebugLog.logDebug("JJJJJJ5", "开始加载热启动");
        AdRequest adRequest = (new AdRequest.Builder()).build();
        AppOpenAd.load(this, adUnitId, adRequest, new AppOpenAd.AppOpenAdLoadCallback() {
            public void onAdFailedToLoad(LoadAdError loadAdError) {
            }

            public void onAdLoaded(AppOpenAd ad) {
                DoorbellApplication.appOpenAd = ad;
                DebugLog.logDebug("JJJJJJ5", "开始加载热启动：onAdLoaded");
            }
        });
    }

    private void requestAdInBackground(String adUnitId) {
        (new Thread(() -> BaseActivity.this.requestAdOnUiThread(adUnitId))).start();
    }

    /**
     * Only type 1 starts a load. The request hops to a new thread and back to the UI thread
     * through requestAdOnUiThread before AppOpenAd.load runs; any other type does nothing.
     */
    public void handleAdRequest(int type, String adUnitId) {
        if (type == 1) {

            requestAdInBackground(adUnitId);
        }
    }


    /**
     * One receiver per screen instance, registered in onCreate and unregistered in onDestroy.
     */
    ActionReceiver receiver = new ActionReceiver();
    public final String logTag = ">>>:TAG_BASEACTIVITY:";
    /**
     * Shared by showNewEventDialog, its two buttons and the receiver's dismiss branches.
     */
    AlertDialog newEventDialog;
    boolean started = false;

    /**
     * When true, destroying a Devices screen leaves appHasBackground unchanged.
     */
    public boolean skipBackground = false;
    /**
     * Always this screen, set in onCreate; used for the instanceof lists in onResume and onStop
     * and as the context for dialogs and preferences.
     */
    Activity currentActivity;

    int pendingCount = 0;

    /**
     * Each BaseActivity instance registers its own receiver, so one broadcast reaches every live
     * screen that was created through this class.
     */
    private void registerActionReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("TO_RELOGIN_ACTION");
        filter.addAction("TO_KICK_OUT_ACTION");
        filter.addAction("TO_CHECK_SESSION_ACTION");
        filter.addAction("ACTION_NEW_EVENT_NO_PREVIEW_ALERT");
        filter.addAction("TO_DISMISS_NEW_EVENT_DIALOG");
        filter.addAction("ACTION_UPDATE_DEVICES_LIST_AFTER_P2P");
        filter.addAction("ACTION_CMD_SOCKET_CONNECT_FAIL");

        // Receiver no exportado: solo recibe broadcasts de esta app.
        ContextCompat.registerReceiver(this, receiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }
    /**
     * On API 30 and later the mask limits the change to that single appearance bit, set when the
     * flag is true and cleared when it is false. On API 23 to 29 the legacy visibility flags are
     * ORed with the light-status-bar flag or ANDed with its complement, so every other bit is kept.
     * Below 23 nothing changes.
     */
    public void setLightStatusBar(Window window, boolean light) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            View view = window.getDecorView();
            int i = light ? WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS : 0;
            view.getWindowInsetsController().setSystemBarsAppearance(i, WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View view = window.getDecorView();
            int i = view.getSystemUiVisibility();
            if (light) {
                view.setSystemUiVisibility(i | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            } else {
                view.setSystemUiVisibility(i & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }
        }
    }
    private void showNewEventDialog(Device device, String wakeupType) {
        // A dialog that is still showing is reused, so a second event retitles it instead of
        // opening another; a dismissed or missing one is replaced.
        if (this.newEventDialog == null || !this.newEventDialog.isShowing()) {
            newEventDialog = new AlertDialog.Builder(this).create();
        }
        // A null or empty type, or any value other than pir, falls to the ring title and message;
        // the device name is appended after a space.
        if (!TextUtils.isEmpty(wakeupType) && "pir".equals(wakeupType.toLowerCase(Locale.US))) {
            this.newEventDialog.setTitle(R.string.preview_event_pir_title);
            this.newEventDialog.setMessage(getResources().getString(R.string.preview_event_pir_content) + " " + device.getName());
        } else {
            this.newEventDialog.setTitle(R.string.preview_event_ring_title);
            this.newEventDialog.setMessage(getResources().getString(R.string.preview_event_ring_content) + " " + device.getName());
        }
        this.newEventDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.preview_new_evn_accept), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                // Sent first, so every other registered screen dismisses its own copy of the
                // dialog.
                BaseActivity.this.sendBroadcast(new Intent("TO_DISMISS_NEW_EVENT_DIALOG"));
                if (PermissionUtils.INSTANCE.lacksPermission(BaseActivity.this, Manifest.permission.RECORD_AUDIO)) {
                    ToastUtils.showToastById(BaseActivity.this, R.string.preview_mic_previlege, Toast.LENGTH_LONG);

                    PermissionUtils.INSTANCE.requestPermission(BaseActivity.this, Manifest.permission.RECORD_AUDIO);
                } else {

                    Intent intent = new Intent();
                    // The checks run in a fixed order. An Aston device always opens the AMBA view,
                    // and dual camera wins over the Argus checks, so an Argus device with
                    // getDualcamera() == 1 opens LiveViewForArgus2Channel. For other Argus devices
                    // pan-tilt is checked before intercom.
                    if (DoorbellApplication.isAstonDevice(device)) {
                        intent.setClass(BaseActivity.this, LiveViewForAMBADevice.class);
                    } else if (device.getDualcamera() == 1) {
                        intent.setClass(BaseActivity.this, LiveViewForArgus2Channel.class);
                    } else if (DoorbellApplication.isArgusDevice(device)) {
                        if (device.getPantiltDeviceEnabled() == 1) {
                            intent.setClass(BaseActivity.this, LiveViewForPanTiltDevice.class);
                        } else if (device.getIntercom() == 1) {
                            intent.setClass(BaseActivity.this, LiveViewForTwoWayIntercom.class);
                        } else {
                            intent.setClass(BaseActivity.this, LiveViewForArgus.class);
                        }
                    } else {
                        intent.setClass(BaseActivity.this, LiveView.class);
                    }
                    // The live-view screen gets the whole Device object under DEVICE_EXTRA.
                    intent.putExtra("DEVICE_EXTRA", device);
                    BaseActivity.this.startActivity(intent);
                }
                BaseActivity.this.newEventDialog.dismiss();
            }
        });
        this.newEventDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.preview_new_evn_ignore), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                Intent intent = new Intent("TO_DISMISS_NEW_EVENT_DIALOG");
                // The isClose extra is added here, but the receiver's dismiss branch does not read
                // it.
                intent.putExtra("isClose", false);
                BaseActivity.this.sendBroadcast(intent);
                BaseActivity.this.newEventDialog.dismiss();
            }
        });
        // Only the two buttons close the dialog; touching outside it does nothing.
        this.newEventDialog.setCanceledOnTouchOutside(false);
        this.newEventDialog.show();
    }

    private void showSessionExpiredDialog() {
        // isShowSessionErrDialog stays true while this dialog is up. Every screen's receiver calls
        // this method, so only one dialog appears, and onResume returns early for as long as it is
        // true.
        if (DoorbellApplication.isShowSessionErrDialog) {
            return;
        }
        // The session id and MASTER value are cleared before the dialog shows, so the session is
        // gone even if the OK button is never tapped.
        PreferenceUtils.putString2(this.currentActivity, "session_id", "");
        PreferenceUtils.putInt2(this.currentActivity, "MASTER", 0);

        DoorbellApplication.isShowSessionErrDialog = true;
        AlertDialog alertDialog = new AlertDialog.Builder(this).create();

        alertDialog.setTitle(R.string.account_session_expired2);
        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.OK), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                DoorbellApplication.isShowSessionErrDialog = false;
                dialog.dismiss();
                // The flag is cleared before the restart, so a later relogin broadcast can show
                // the dialog again.
                ActivityStack.getInstance().restartToSplash(BaseActivity.this.currentActivity);
            }
        });
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setCancelable(false);
        alertDialog.show();
    }

    /**
     * On API 25 and later a configuration context with fontScale 1.0 replaces the base context, so
     * text set to 1.3 in system settings still draws at 1.0. Older versions are handled in
     * getResources.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        // Fix the font scale at 1.0 regardless of the system setting

        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.N) {    //判断android版本是否大于24
            Configuration configuration = newBase.getResources().getConfiguration();
            configuration.fontScale = 1.0f;
            super.attachBaseContext(newBase.createConfigurationContext(configuration));

        } else {
            super.attachBaseContext(newBase);
        }
    }
    /**
     * 在 Android 7.0 及以下版本，将字体缩放比例固定为 1.0。
     */
    @Override
    public Resources getResources() {
        Resources res = super.getResources();
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N) {
            Configuration configuration = res.getConfiguration();
            configuration.fontScale = 1.0f;
            // This runs on every getResources call and updates the shared Resources in place.
            res.updateConfiguration(configuration, res.getDisplayMetrics());
        }
        return res;
    }
    /**
     * currentActivity and the receiver are set up after the ActivityStack entry. Creating any
     * screen clears DoorbellApplication.mCurrentLiveDeviceSN.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityStack.getInstance().addActivity(this);


        currentActivity = this;
        registerActionReceiver();
        DoorbellApplication.mCurrentLiveDeviceSN.clear();


        // Every screen starts with the light status-bar appearance; subclasses can call
        // setLightStatusBar again with false.
        setLightStatusBar(this.getWindow(), true);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Balances the registration done in onCreate; without it the receiver registered for this
        // instance stays registered after the screen is gone.
        unregisterReceiver(receiver);
        if (AppUtils.accountDialog != null && AppUtils.accountDialog.isShowing()) {
            AppUtils.accountDialog.dismiss();
        }
        ActivityStack.getInstance().removeActivity(this);
        // Closing the Devices screen, unless skipBackground is set, clears appHasBackground, so the
        // next resume is not treated as a return from the background.
        if (this instanceof Devices && !skipBackground) {
            DoorbellApplication.appHasBackground = false;
            DebugLog.logInfo(logTag, "app手动退出了，appHasBackground=" + DoorbellApplication.appHasBackground);
        }



    }

    @Override
    protected void onPause() {
        super.onPause();

        // The paused count is bumped here and the resumed count in onResume; onStop compares the
        // two.
        ActivityStack.getInstance().incrementPausedCount();
    }

    @Override
    protected void onResume() {
        super.onResume();

        ActivityStack.getInstance().incrementResumedCount();
        // appHasBackground is consumed here, so only the first screen to resume after a background
        // stop resyncs, dismisses the upgrade dialog and asks for new data.
        if (DoorbellApplication.appHasBackground) {
            DoorbellApplication.appHasBackground = false;
            // app从后台调到前台了

            DebugLog.logInfo(logTag, "app从后台调到前台了，" + getLocalClassName());

            SyncManager.getInstance().sync();

            DoorbellApplication.dismissUpgradeDialog();

            // While an account dialog or the session-expired dialog is up, the device-list and
            // message refreshes below are skipped.
            if (AppUtils.accountDialogShowing) {
                return;
            }
            if (DoorbellApplication.isShowSessionErrDialog) {
                return;
            }
            this.sendBroadcast(new Intent("TO_UPDATE_DEVICES_LIST"));

            // Except on add-device, login, start, AR, device-setting and image-preview screens, a
            // second device-list refresh follows 300 ms later.
            if (!((this.currentActivity instanceof AddDeviceConnectWiFi) || (this.currentActivity instanceof AddDeviceInputWiFiInfo) || (this.currentActivity instanceof ActivateAccount) || (this.currentActivity instanceof RegisterOrLogin) || (this.currentActivity instanceof StartActivity) || (this.currentActivity instanceof AddDevicesByAr) || (this.currentActivity instanceof DeviceSettingActivity) || (this.currentActivity instanceof PreviewImage)))
                new Handler().postDelayed(() -> BaseActivity.this.refreshDevicesList(), 300L);

            AccountManager.ChatServer chatServer = AccountManager.chatServer;
            // The customer-service connection restarts only when a host is set, the port is
            // positive and storedChatServiceEnabled is 1.
            if (!TextUtils.isEmpty(chatServer.getIp()) && chatServer.getPort() > 0 && DoorbellApplication.storedChatServiceEnabled == 1) {
                CommunicationUtil.Companion.getInstance(getApplication()).startConnection(chatServer.getIp(), chatServer.getPort());
                DebugLog.logInfo("CommunicationUtil", "app从后台调到前台了，CommunicationUtil");
            }
            // The two conversation screens ask for new talk messages; every other screen asks only
            // for the unread customer-service count.
            if (BaseActivity.this.currentActivity instanceof DialogueDetailsForUser || BaseActivity.this.currentActivity instanceof CustomerServiceCenter) {
                sendBroadcast(new Intent("TO_GET_TALK_NEW"));
            } else {

                sendBroadcast(new Intent("TO_GET_UNREAD_CUSTOMER_SERVICE_MSG"));
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // If fewer pauses than resumes have been counted, another screen is still resumed, so the
        // app has not left the foreground and nothing more runs.
        if (ActivityStack.getInstance().getPausedCount() < ActivityStack.getInstance().getResumedCount())
            return;
        // An earlier stop already handled the move to the background.
        if (DoorbellApplication.appHasBackground) return;
        // Login, support, help-center and H5 screens never take the background path.
        if (!((currentActivity instanceof SplashAsdActivity) || (currentActivity instanceof RegisterOrLogin) || (currentActivity instanceof StartActivity) || (currentActivity instanceof LostPassword) || (currentActivity instanceof ActivateAccount) || (currentActivity instanceof DialogueDetailsForUser) || (currentActivity instanceof UserSupportActivity) || (currentActivity instanceof CustomerServiceCenter) || (currentActivity instanceof CustomerServiceForSignInLogin) || (currentActivity instanceof FeedbackOnline) || (currentActivity instanceof UserOnelineH5Activity) || (currentActivity instanceof DeviceSettingH5Activity))) {
            // app退到后台了
            DebugLog.logInfo(logTag, "app退到后台了，" + getLocalClassName());
            // appHasBackground is set only while isNeedLogin is true; otherwise the next
            // onResume skips the resync block.
            if (DoorbellApplication.isNeedLogin) {
                DoorbellApplication.appHasBackground = true;
            }
            DoorbellApplication.hasSendWakeUpForAMBA = false;
            CommunicationUtil.Companion.getInstance(getApplication()).disconnect();
            DoorbellApplication.isOnlineHelpConnected = false;
            DoorbellApplication.dismissUpgradeDialog();
            CommandSocketClient.getInstance().stopHeartbeat();
            // Pending devices get a standby command once, and the JSON is cleared so a later stop
            // does not send it again.
            if (!TextUtils.isEmpty(DoorbellApplication.pendingDevicesJson)) {

                DeviceCommands.sendStandby(DoorbellApplication.pendingDevicesJson);
                DoorbellApplication.pendingDevicesJson = "";
            }
            String push_token = PreferenceUtils.getString(this, "PUSH_TOKEN", "");
            // The sleep command needs a saved push token and is skipped while appStartToLogout is
            // set.
            if (!TextUtils.isEmpty(push_token) && !DoorbellApplication.appStartToLogout) {
                DeviceCommands.sendSleep(push_token);
            }

            // The waits run off the UI thread: 100 ms before the P2P logout, then 300 ms more
            // before the command socket disconnects. An interrupt ends the thread silently and
            // skips the remaining steps.
            new Thread() {
                public void run() {
                    try {
                        sleep(100);
                        P2PSession.getInstance(BaseActivity.this).logoutP2P();
                        sleep(300);

                        CommandSocketClient.getInstance().disconnect();
                        DebugLog.logInfo(logTag, "onDestroy start");
                    } catch (InterruptedException e) {
                    }
                }
            }.start();

        }
    }
}
