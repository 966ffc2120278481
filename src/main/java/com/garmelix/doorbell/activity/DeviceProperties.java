/*
 * Shows and edits the settings of one doorbell device, which arrives as a Device in the launching
 * intent's DEVICE_EXTRA. onCreate fills the views from that Device and registers a receiver, and
 * the app's broadcasts then patch the shown name, volume, time zone, status, upgrade state and SD
 * card results. Each onResume asks the server for fresh properties, saves them through
 * DeviceInfoStore and redraws the battery, SD card, version and MAC rows from that stored copy.
 * The ring and motion switches share one int notification code; a change is sent to the server
 * after a one-second delay and rolled back if the call fails. One main-thread Handler carries both
 * the device ping poll used while formatting the SD card and the delayed notification sends, and
 * onDestroy clears it. Most rows open other settings screens, several only for the device owner,
 * while tester-role users also get upgrade-state checks and an OTA button.
 */
package com.garmelix.doorbell.activity;

import app.util.AppUtils;
import app.util.BaseActivity;
import app.util.DebugLog;
import app.util.DeviceInfoStore;
import app.util.PreferenceUtils;
import app.util.ScreenUtils;
import app.util.ActivityStack;
import app.api.ServerApi;
import app.api.ValueListener;
import app.command.DeviceCommands;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;
import com.dravivia.garmelix.R;
import com.github.ybq.android.spinkit.SpinKitView;
import com.garmelix.doorbell.DoorbellApplication;
import com.garmelix.doorbell.bean.Device;
import com.garmelix.doorbell.bean.DeviceInfo;
import com.garmelix.doorbell.pay.PurchaseServiceActivity;
import com.garmelix.doorbell.widget.BackFinishProgressDialog;
import com.garmelix.doorbell.widget.ProgressDialogs;
import com.garmelix.doorbell.widget.ToastUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;

import org.jetbrains.annotations.Nullable;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceProperties extends BaseActivity {
    @BindView(R.id.activity_title)
    TextView mTitle;
    @BindView(R.id.main_device_img)
    ImageView mCover;
    @BindView(R.id.device_item_type)
    ImageView mDeviceTypeImg;
    @BindView(R.id.top_device_name)
    TextView deviceName;
    @BindView(R.id.btn_right)
    ImageButton mDelete;
    @BindView(R.id.progress_bar)
    SpinKitView mStatusProgressbar;
    @BindView(R.id.status_view)
    RelativeLayout mStatusViews;
    @BindView(R.id.status)
    TextView mStatusTV;
    @BindView(R.id.top_views_battery)
    ImageView mBatteryLevelImg;
    @BindView(R.id.top_views_battery_value)
    TextView mBatteryLevel;
    @BindView(R.id.top_views_battery_pro)
    ProgressBar mBatteryProgressbar;
    @BindView(R.id.main_notify)
    Switch mSwitchRing;
    @BindView(R.id.main_notify_motion)
    Switch mSwitchMotion;
    @BindView(R.id.switch_views)
    LinearLayout mSwitchViews;
    @BindView(R.id.main_notify_views)
    RelativeLayout mNotifyViews;
    @BindView(R.id.main_notify_motion_tip)
    TextView mTVMotionTip;
    @BindView(R.id.main_notify_motion_divider)
    TextView notifyMotionDivider;

    @BindView(R.id.cloud_storage_service_views)
    RelativeLayout mCloudStorageLabel;
    @BindView(R.id.cloud_storage_service_value)
    TextView mCloudStorageServiceValue;
    @BindView(R.id.pro_device_num_value)
    TextView mUUIDNum;
    @BindView(R.id.pro_ring_vol_value)
    TextView mRingVolumeValue;
    @BindView(R.id.ring_vol_views)
    RelativeLayout mRingVolumeViews;
    @BindView(R.id.pro_timezone_value)
    TextView mTimezoneTV;
    @BindView(R.id.timezone_rl)
    RelativeLayout mTimezoneViews;
    @BindView(R.id.pro_app_value)
    TextView mAPPVersion;
    @BindView(R.id.pro_firmware_value)
    TextView mFirmwareVersion;
    @BindView(R.id.pro_mcu_value)
    TextView mMCUVersion;
    @BindView(R.id.pro_sd_card_total_value)
    TextView mSDCardTotal;
    @BindView(R.id.pro_sd_card_remain_value)
    TextView mSDCardRemain;
    @BindView(R.id.net_info_wifi_address_value)
    TextView mMacAddressValue;
    @BindView(R.id.net_info_wifi_name_value)
    TextView mWiFiNameValue;
    @BindView(R.id.net_info_wifi_name_img)
    ImageView mWifiSingleStatus;
    @BindView(R.id.net_info_wifi_status_value)
    TextView mWiFiStatusValue;
    @BindView(R.id.top_ad_go)
    ImageButton mTopADGo;
    @BindView(R.id.upgrade_btn)
    Button mUpgradeBtn;
    @BindView(R.id.top_ad_views)
    RelativeLayout mTopADViews;

    @BindView(R.id.pro_firmware_ver_views)
    RelativeLayout mFirmwareVerViews;
    @BindView(R.id.pro_firmware_ver_tips)
    TextView mFirmwareVerTips;
    @BindView(R.id.pro_mcu_ver_views)
    RelativeLayout mMCUVerViews;
    @BindView(R.id.pro_mcu_ver_tips)
    TextView mMCUVerTips;
    @BindView(R.id.pro_format_sdcard_views)
    RelativeLayout mFormatSDCardViews;
    @BindView(R.id.sd_card_remain_views)
    RelativeLayout mSDCardRemainViews;
    @BindView(R.id.motion_setting_views)
    RelativeLayout mMotionSettingViews;
    @BindView(R.id.rl_pir_setting)
    RelativeLayout mPIRSettingViews;

    @BindView(R.id.cdkey_rl)
    RelativeLayout mCDKEYViews;
    @BindView(R.id.rl_share)
    RelativeLayout mShareDeviceViews;

    /**
     * Filled from the intent only when a download URL comes with at least one version; otherwise
     * they stay null, and an empty firmwareVer keeps the upgrade button hidden.
     */
    String downloadUrl;
    String mcuVer;
    String firmwareVer;
    Device device;
    String deviceSn;
    /**
     * The pattern gives one decimal place with no forced leading digit, so 30.0 prints as "30.0"
     * but 0.5 prints as ".5".
     */
    DecimalFormat sizeFormat = new DecimalFormat("#.0");
    /**
     * True while the device is thought to be upgrading: mode 6, a server upgrade state of 1, or a
     * state broadcast. confirmUpgrade uses it to skip the confirm dialog.
     */
    boolean upgrading = false;
    /**
     * Both dialogs are kept in fields so that a repeat refresh can see one is already showing and
     * not stack a second one.
     */
    Dialog batteryTipsDialog;
    AlertDialog sdCardErrorDialog;

    /**
     * Created with the activity, registered in onCreate and unregistered in onDestroy, so its
     * callbacks run only between those two calls.
     */
    DeviceStateReceiver stateReceiver = new DeviceStateReceiver();

    /**
     * Message code for the ping poll; the format-result branch of the receiver removes just this
     * code to stop polling.
     */
    public final int pollMessageWhat = 1;
    @SuppressLint("HandlerLeak")
    private Handler pollHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == pollMessageWhat) {
                // Each ping sends the saved login username (empty if none is stored) and the
                // device serial, then reschedules itself every 3000 ms. The poll keeps going until
                // removeMessages(pollMessageWhat) or onDestroy stops it.
                DeviceCommands.ping(PreferenceUtils.getString(DeviceProperties.this, "login_username", ""), device.getSn());
                pollHandler.sendEmptyMessageDelayed(pollMessageWhat, 3000);
            }
        }
    };

    /**
     * Besides the app's named actions, it listens for four plain string actions that other screens
     * send to report a deleted device, an upgrade error, or a request to close this screen.
     */
    void registerActionReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(DoorbellApplication.formatSdcardAction);
        intentFilter.addAction(DoorbellApplication.setRecordModeAction);
        intentFilter.addAction(DoorbellApplication.deviceStateAction);
        intentFilter.addAction(DoorbellApplication.upgradeSuccessAction);
        intentFilter.addAction("ACTION_DEVICE_HAS_BEEN_DELETED");
        intentFilter.addAction("ACTION_DEVICE_UPDATE_ERROR");
        intentFilter.addAction(DoorbellApplication.renameDeviceAction);
        intentFilter.addAction(DoorbellApplication.changeRingVolumeAction);
        intentFilter.addAction(DoorbellApplication.changeTimeZoneAction);
        intentFilter.addAction("DEVICE_PROPERTIES_FINISH");
        // On API 33 and up, the NOT_EXPORTED flag limits the receiver to broadcasts from this app.
        // Older releases get the same through ContextCompat.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(stateReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            ContextCompat.registerReceiver(this, stateReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        }
    }

    /**
     * The order matters: views must be bound before loadDeviceData writes to them, and device must
     * be set before the receiver is registered, because every receiver branch reads it.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR); //set status text dark
        setContentView(R.layout.activity_device_properties);
        ButterKnife.bind(this);

        loadDeviceData();
        registerActionReceiver();

        // Only tester-role users ask the server whether an upgrade is already running.
        if (DoorbellApplication.loginUserRole == DoorbellApplication.ROLE_TESTER) {
            queryUpgradeState();
        }
    }

    /**
     * removeCallbacksAndMessages(null) drops both the pending pings and any queued notification
     * send, so neither runs against the closed activity.
     */
    protected void onDestroy() {
        super.onDestroy();
        pollHandler.removeCallbacksAndMessages(null);
        unregisterReceiver(stateReceiver);
    }

    /**
     * Runs on first show and on every return from a child screen. The server fetch is
     * asynchronous, so the Wi-Fi rows are first drawn from whatever DeviceInfoStore saved last
     * time.
     */
    protected void onResume() {
        super.onResume();
        fetchDeviceProperties(device);
        if (DoorbellApplication.loginUserRole == DoorbellApplication.ROLE_TESTER) {
            fetchCloudStorageInfo();
        }
        // The stored copy may be missing, for example on a first visit before any fetch has been
        // saved; then the Wi-Fi rows keep their layout defaults.
        DeviceInfo deviceInfo = DeviceInfoStore.load(this, device.getSn());
        if (deviceInfo != null) {
            mWiFiNameValue.setText(deviceInfo.getSsid());
            mWiFiStatusValue.setText(AppUtils.getSignalText(deviceInfo.getRssi(), this) + " (RSSI " + deviceInfo.getRssi() + ")");
            // The icon threshold is strict: an RSSI of -55 gives the good icon, while -60 or lower
            // gives the bad one.
            mWifiSingleStatus.setImageResource(deviceInfo.getRssi() > -60 ? R.mipmap.device_info_wifi_good : R.mipmap.device_info_wifi_bad);
        }
    }

    /**
     * Reads the Device from the intent and fills all the static rows. A missing DEVICE_EXTRA makes
     * the first getSn call throw, so callers must always pass it.
     */
    void loadDeviceData() {
        mTitle.setText(R.string.device_info);
        Intent intent = getIntent();
        device = intent.getParcelableExtra("DEVICE_EXTRA");
        // The serial is also stored in a static field of the application, where other code can see
        // which device is being configured.
        DoorbellApplication.settingsDeviceSn = device.getSn();
        deviceSn = device.getSn();
        deviceName.setText(device.getName());
        // A cloud service value of 1 shows both the cloud storage row and the CD key row; any
        // other value hides both.
        if (device.getCloudService() == 1) {
            mCloudStorageLabel.setVisibility(View.VISIBLE);
            mCDKEYViews.setVisibility(View.VISIBLE);
        } else {
            mCloudStorageLabel.setVisibility(View.GONE);
            mCDKEYViews.setVisibility(View.GONE);
        }

        // Mode 6 means upgrading throughout this class; the cloud-storage offer row appears only
        // when upgradeCloud is 1 and the device is not in that mode.
        if (device.getUpgradeCloud() == 1 && device.getMode() != 6) {
            mTopADViews.setVisibility(View.VISIBLE);
        }
        updateCloudStorageText();
        if (!TextUtils.isEmpty(device.getTimezone())) {
            mTimezoneViews.setVisibility(View.VISIBLE);
            mTimezoneTV.setText(device.getTimezone());
        }

        // Devices without a ring button lose the ring notification row, its divider and the volume
        // row; those with one show the volume as a percent, e.g. 80 becomes "80%".
        if (device.isHasRingButton()) {
            mRingVolumeValue.setText(device.getRingVolume() + "%");
        } else {
            mNotifyViews.setVisibility(View.GONE);
            notifyMotionDivider.setVisibility(View.GONE);
            mRingVolumeViews.setVisibility(View.GONE);
        }

        // Without PIR, both motion setting rows are hidden.
        if (!device.isHasPir()) {
            mMotionSettingViews.setVisibility(View.GONE);
            mPIRSettingViews.setVisibility(View.GONE);
        }

        // For example, an intent with only FIRMWARE_VER_EXTRA and DOWNLOAD_URL_EXTRA still passes,
        // and mcuVer is then null.
        if ((intent.hasExtra("MCU_VER_EXTRA") || intent.hasExtra("FIRMWARE_VER_EXTRA"))
                && intent.hasExtra("DOWNLOAD_URL_EXTRA")) {
            mcuVer = intent.getStringExtra("MCU_VER_EXTRA");
            firmwareVer = intent.getStringExtra("FIRMWARE_VER_EXTRA");
            downloadUrl = intent.getStringExtra("DOWNLOAD_URL_EXTRA");
        }

        mUUIDNum.setText(deviceSn);
        mDelete.setImageResource(R.mipmap.device_delete);
        mAPPVersion.setText(DoorbellApplication.appVersionName);

        // A device already in mode 6 is marked upgrading at once, so the upgrade button goes
        // straight to the OTA screen.
        if (device.getMode() == 6) {
            upgrading = true;
            showUpgradingState();
        }
        mFormatSDCardViews.setVisibility(device.isSDCardSupport() ? View.VISIBLE : View.GONE);
        mSDCardRemainViews.setVisibility(device.isSDCardSupport() ? View.VISIBLE : View.GONE);
        // Codes decode as 1 ring, 2 motion, and 3 or 255 both. For example, 2 leaves the ring
        // switch off and the motion switch on, and 0 turns both off.
        notification = device.getNotification();
        if (notification == 1 || notification == 3 || notification == 255) {
            mSwitchRing.setChecked(true);
        } else {
            mSwitchRing.setChecked(false);
        }
        if (notification == 2 || notification == 3 || notification == 255) {
            mSwitchMotion.setChecked(true);
        } else {
            mSwitchMotion.setChecked(false);
        }

        // The listeners are attached only after the switches have been set, so filling in the
        // initial state sends nothing to the server.
        mSwitchRing.setOnCheckedChangeListener(this::onRingSwitchChanged);
        mSwitchMotion.setOnCheckedChangeListener(this::onMotionSwitchChanged);

        String oem = device.getOem();
        // Both the placeholder and the error image are the OEM default picture, so a failed
        // product image load still shows a device.
        BaseRequestOptions<RequestOptions> options = new RequestOptions();
        options.placeholder(DoorbellApplication.getDeviceImageRes(oem, false));
        options.error(DoorbellApplication.getDeviceImageRes(oem, false));
        Glide.with(this).load(device.getProductImg()).apply(options).into(mCover);
        updateStatusView();

        BaseRequestOptions<RequestOptions> options2 = new RequestOptions();
        // The placeholder and error expressions are written differently but pick the same icon:
        // icon_m when containsArgusAstroBoston holds for the OEM, icon_d otherwise.
        options2.placeholder(DoorbellApplication.containsArgusAstroBoston(device.getOem()) ? R.mipmap.device_item_icon_m : R.mipmap.device_item_icon_d);
        options2.error(!DoorbellApplication.containsArgusAstroBoston(device.getOem()) ? R.mipmap.device_item_icon_d : R.mipmap.device_item_icon_m);
        Glide.with(this).load(device.getIconImg()).apply(options2).into(mDeviceTypeImg);
    }

    /**
     * Changes the text only when days are left; with zero or fewer it keeps whatever text the view
     * already has. Seven days or fewer show the days-left string, e.g. 5 days.
     */
    void updateCloudStorageText() {
        if (device.getLeftDays() > 0) {
            String content = String.format(getString(R.string.purchase_days_left), device.getLeftDays());
            // Past seven days it shows the expiry label and the part of expDate before the first
            // space, so a value holding a date and a time shows only the date. If expDate is null,
            // shorter than two characters, or has no space, it falls back to the days-left text.
            if (device.getLeftDays() > 7) {
                content = getString(R.string.purchase_expire_date) + ":\n";
                String expire_date = device.getExpDate();
                if (expire_date != null && expire_date.length() > 1) {
                    String[] temps = expire_date.split(" ");
                    if (temps != null && temps.length > 1) {
                        content += temps[0];
                    } else {
                        content = String.format(getString(R.string.purchase_days_left), device.getLeftDays());
                    }
                } else {
                    content = String.format(getString(R.string.purchase_days_left), device.getLeftDays());
                }
            }
            mCloudStorageServiceValue.setText(content);
        }
    }

    /**
     * Redraws the SD card, battery, version and MAC rows from the DeviceInfo stored by
     * fetchDeviceProperties, and falls back to the values on the Device object.
     */
    void refreshDeviceInfo() {
        // Defaults used when formatting throws; in that case the rows show "/0GB" and "0GB".
        String volume = "0GB";
        String remain = "0GB";
        DeviceInfo deviceInfo = DeviceInfoStore.load(this, deviceSn);
        if (deviceInfo != null) {
            if (device.isSDCardSupport()) {
                int volumeInt = deviceInfo.getTFVolume();
                int remainInt = deviceInfo.getTFFreeSpace();

                // When both sizes are zero or less, no card is present. The remain text is cleared
                // and the format row stops taking clicks.
                if (volumeInt <= 0 && remainInt <= 0) {
                    mSDCardTotal.setText(R.string.device_no_sdCard);
                    mSDCardRemain.setText("");
                    mFormatSDCardViews.setClickable(false);
                } else {
                    // More free space than total space is treated as a card fault. Only the owner
                    // is offered a format, and the size rows keep their old text.
                    if (remainInt > volumeInt) {
                        if (device.isOwner()) {
                            showSdCardError();
                        }
                    } else {
                        try {
                            // Sizes arrive in MB. A volume of 30720 gives 30720 / 1024 = 30.0,
                            // shown as "30.0GB". A free space of 2048 shows "2.0GB", and 512 stays
                            // "512MB".
                            volume = sizeFormat.format(volumeInt / 1024.0) + "GB";
                            if (remainInt >= 1024) {
                                remain = sizeFormat.format(remainInt / 1024.0) + "GB";
                            } else {
                                remain = remainInt + "MB";
                            }
                        } catch (Exception e) {
                        }
                        // The slash lets the total read as "free/total" next to the free value;
                        // the format-success handler strips it again with replaceFirst("^/").
                        mSDCardTotal.setText("/" + volume);
                        mSDCardRemain.setText(remain);
                    }
                }
            }

            // The icon is picked from the raw value before any decoding, and the unset marker
            // shows "-" without touching the progress bar.
            int level = deviceInfo.getBatteryLevel();
            int imgRes = AppUtils.getProBatteryIcon(level, device);
            mBatteryLevelImg.setImageResource(imgRes);
            if (level == DoorbellApplication.unsetValue) {
                mBatteryLevel.setText("-");
            } else {
                // The raw value carries a format in its second byte. For example, 0x0032 has a
                // zero high byte, so the low byte 50 is the percent and shows "50%". A value such
                // as 0x0132 has a nonzero high byte and goes through getBatteryPercent.
                level = (level >> 8) & 0xFF;
                if (level == 0) {
                    level = deviceInfo.getBatteryLevel() & 0xFF;
                    if (level < 0) {
                        level = 0;
                    }
                    // The low byte can reach 255, so it is capped to 100 before display.
                    if (level > 100)
                        level = 100;

                    mBatteryLevel.setText(level + "%");
                    // Only the direct-percent path raises the low-battery dialog; for example, 15%
                    // gets the yellow warning and 8% the red one.
                    if (level < 20) {
                        showLowBatteryDialog(level);
                    }
                } else {
                    level = AppUtils.getBatteryPercent(deviceInfo.getBatteryLevel());
                    if (level < 0) {
                        level = 0;
                    }
                    if (level > 100)
                        level = 100;

                    mBatteryLevel.setText(level + "%");
                }

                // The progress bar gets the same clamped level that the text shows.
                mBatteryProgressbar.setProgress(level);
            }

            // Versions and MAC from the fresh stored properties win; empty ones fall back to the
            // values carried in the Device.
            if (!TextUtils.isEmpty(deviceInfo.getMcuVer())) {
                mMCUVersion.setText(deviceInfo.getMcuVer());
            } else {
                mMCUVersion.setText(device.getCurrentMCUVer());
            }

            if (!TextUtils.isEmpty(deviceInfo.getFirmwareVer())) {
                mFirmwareVersion.setText(deviceInfo.getFirmwareVer());
            } else {
                mFirmwareVersion.setText(device.getCurrentFirmwareVer());
            }

            if (!TextUtils.isEmpty(deviceInfo.getMac())) {
                mMacAddressValue.setText(deviceInfo.getMac());
            } else {
                mMacAddressValue.setText(device.getMac());
            }
        } else {
            // With no stored info, only versions and MAC are filled; the battery and SD card rows
            // keep what they had.
            mFirmwareVersion.setText(device.getCurrentFirmwareVer());
            mMCUVersion.setText(device.getCurrentMCUVer());
            mMacAddressValue.setText(device.getMac());
        }

        // The upgrade button appears only for testers with a pending firmware version, for example
        // "<ota label> 1.2.3". A device in mode 6 shows the updating label instead.
        if (!TextUtils.isEmpty(firmwareVer) && DoorbellApplication.loginUserRole == DoorbellApplication.ROLE_TESTER) {
            mUpgradeBtn.setVisibility(View.VISIBLE);
            if (device.getMode() == 6) {
                upgrading = true;
                showUpgradingState();
            } else {
                mUpgradeBtn.setText(getResources().getString(R.string.param_ota_software) + " " + firmwareVer);
            }
        }
    }

    /**
     * Shows the updating label only under the same tester and firmwareVer conditions; in every
     * other case it hides the button, even while the device is in mode 6.
     */
    void showUpgradingState() {
        if (!TextUtils.isEmpty(firmwareVer) && DoorbellApplication.loginUserRole == DoorbellApplication.ROLE_TESTER) {
            mUpgradeBtn.setVisibility(View.VISIBLE);
            mUpgradeBtn.setText(R.string.param_ota_updating);
        } else {
            mUpgradeBtn.setVisibility(View.GONE);
        }
    }

    private int notification = 0;//0:none, 1:ring, 2:motion, 3 or 255: both
    /**
     * The code in force before the last switch change, which revertNotificationSwitches restores
     * if the server rejects the change.
     */
    private int previousNotification = 0;
    /**
     * Set just before the switches are changed in code; the next listener call clears it and
     * returns, so that change is not sent back to the server.
     */
    private boolean suppressSwitchCallback = false;

    /**
     * The loading dialog stays up until onNotificationSetResult dismisses it. Each toggle queues
     * its own send one second later, carrying the code that was current at that toggle.
     */
    private void sendNotificationSettingDelayed(int number) {
        ProgressDialogs.show(this, R.string.loading);
        pollHandler.postDelayed(() -> sendNotificationSetting(number), 1000);
    }

    private void sendNotificationSetting(int number) {
        // The server callback may arrive off the main thread, so the result is passed on through
        // runOnUiThread.
        ServerApi.Companion.getInstance().updateNotification(this, device.getSn(), number, (code, response) -> postNotificationSetResult(code, response));
    }

    private void postNotificationSetResult(int code, Object response) {
        runOnUiThread(() -> onNotificationSetResult(code));
    }

    /**
     * Merges the ring switch into the shared code. For example, motion only (2) plus ring on gives
     * 3, and both (3 or 255) with ring off gives 2. A code of 255 becomes 3 once ring is turned
     * on, and the code is sent even when it does not change.
     */
    private void onRingSwitchChanged(CompoundButton buttonView, boolean isChecked) {
        if (suppressSwitchCallback) {
            suppressSwitchCallback = false;
            return;
        }
        previousNotification = notification;
        if (isChecked) { // turn on ring
            if (notification == 0) {
                notification = 1; // turn on ring only
            } else if (notification == 1) {
                // do nothing
            } else if (notification == 2) {
                notification = 3; // turn on both ring and motion
            } else if (notification == 255 || notification == 3) {
                notification = 3; // turn on both ring and motion
            }
        } else { // turn off ring
            if (notification == 0) {
                // do nothing
                notification = 0;
            } else if (notification == 1) {
                notification = 0; // turn off ring only
            } else if (notification == 2) {
                // do nothing
                notification = 2;
            } else if (notification == 255 || notification == 3) {
                notification = 2; // turn off ring only
            }
        }
        sendNotificationSettingDelayed(notification);
    }

    /**
     * The motion-switch version of the same merge. For example, ring only (1) plus motion on gives
     * 3, both with motion off gives 1, and motion only (2) turned off gives 0.
     */
    private void onMotionSwitchChanged(CompoundButton buttonView, boolean isChecked) {
        if (suppressSwitchCallback) {
            suppressSwitchCallback = false;
            return;
        }
        previousNotification = notification;
        if (isChecked) { // turn on motion
            if (notification == 0) {
                notification = 2; // turn on motion only
            } else if (notification == 1) {
                notification = 3; // turn on both ring and motion
            } else if (notification == 2) {
                // do nothing
                notification = 2;
            } else if (notification == 255 || notification == 3) {
                notification = 3; // turn on both ring and motion
            }
        } else { // turn off motion
            if (notification == 0) {
                notification = 0; // turn off motion only
            } else if (notification == 1) {
                notification = 1; // turn on ring only
            } else if (notification == 2) {
                // turn off motion
                notification = 0;
            } else if (notification == 255 || notification == 3) {
                notification = 1; // turn on ring only
            }
        }
        sendNotificationSettingDelayed(notification);
    }

    /**
     * On code 0 the new code is broadcast with the serial as ACTION_SET_NOTIFICATION, so other
     * screens can update their copy. Any other code rolls back both the field and the switches.
     */
    private void onNotificationSetResult(int code) {
        ProgressDialogs.dismiss();
        if (code == 0) { // success
            Intent intent = new Intent("ACTION_SET_NOTIFICATION");
            intent.putExtra("sn", device.getSn());
            intent.putExtra("notification", notification);
            sendBroadcast(intent);
            ToastUtils.show(this, R.string.device_set_success, Toast.LENGTH_LONG);
        } else {
            revertNotificationSwitches();
        }
    }

    /**
     * Restores the code and both switches with the same decoding used in loadDeviceData. For
     * example, a failed change from 2 puts ring off and motion on again.
     */
    void revertNotificationSwitches() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ProgressDialogs.dismiss();
                suppressSwitchCallback = true;
                notification = previousNotification;
                if (previousNotification == 1 || previousNotification == 3 || previousNotification == 255) {
                    mSwitchRing.setChecked(true);
                } else {
                    mSwitchRing.setChecked(false);
                }
                if (previousNotification == 2 || previousNotification == 3 || previousNotification == 255) {
                    mSwitchMotion.setChecked(true);
                } else {
                    mSwitchMotion.setChecked(false);
                }
                ToastUtils.show(DeviceProperties.this, R.string.device_set_failed, Toast.LENGTH_LONG);
            }
        });
    }

    /**
     * Confirming runs startFormatSdCard; cancelling only dismisses the dialog.
     */
    void showFormatSdCardDialog() {
        final AlertDialog ab = new AlertDialog.Builder(DeviceProperties.this).create();
        ab.setTitle(getResources().getString(R.string.device_format_sdcard));
        ab.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.OK), (dialog, which) -> startFormatSdCard(dialog, which));
        ab.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), (dialog, which) -> dismissFormatDialog(ab, dialog, which));
        ab.show();
    }

    /**
     * A format starts only when status is 2; otherwise the device is reported busy. After the
     * command, the ping poll starts 1.5 s later and repeats until the format result broadcast
     * stops it, and that broadcast also closes the progress dialog.
     */
    private void startFormatSdCard(DialogInterface dialog, int which) {
        if (device.getStatus() == 2) {
            BackFinishProgressDialog.show(this, R.string.loading);
            DeviceCommands.formatTfCard(deviceSn);
            pollHandler.sendEmptyMessageDelayed(pollMessageWhat, 1500);
        } else {
            ToastUtils.show(this, R.string.device_busy, Toast.LENGTH_LONG);
        }
    }

    private static void dismissFormatDialog(AlertDialog ab, DialogInterface dialog, int which) {
        ab.dismiss();
    }

    /**
     * Shown to users who are not the owner. Confirming asks the server to delete the device for
     * this account.
     */
    void showIgnoreDeviceDialog() {
        final AlertDialog ab = new AlertDialog.Builder(DeviceProperties.this).create();
        ab.setTitle(getResources().getString(R.string.ignore_device));
        ab.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.OK), (dialog, which) -> deleteDevice(dialog, which));
        ab.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), (dialog, which) -> dismissIgnoreDialog(ab, dialog, which));
        ab.show();
    }

    /**
     * The progress dialog is closed in onDeleteDeviceResult, on the UI thread, whatever the
     * outcome.
     */
    private void deleteDevice(DialogInterface dialog, int which) {
        BackFinishProgressDialog.show(this, R.string.loading);
        ServerApi.Companion.getInstance().deleteDevice(this, device, (code, response) -> onDeleteDeviceResult(code, response));
    }

    private static void dismissIgnoreDialog(AlertDialog ab, DialogInterface dialog, int which) {
        ab.dismiss();
    }

    /**
     * Code 0 closes this screen after a success toast; any other code keeps it open with a network
     * error toast.
     */
    private void onDeleteDeviceResult(int code, Object response) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                BackFinishProgressDialog.dismiss();
                if (code == 0) {
                    ToastUtils.show(DeviceProperties.this, R.string.device_delete_succ, Toast.LENGTH_LONG);
                    finish();
                } else {
                    ToastUtils.show(DeviceProperties.this, R.string.net_error, Toast.LENGTH_LONG);
                }
            }
        });
    }

    /**
     * Owners go to a separate delete screen, while other users get the lighter ignore dialog.
     */
    @OnClick(R.id.btn_right)
    void delete() {
        if (device.isOwner()) {
            Intent intent = new Intent(this, DeleteDeviceActivity.class);
            intent.putExtra("DEVICE_EXTRA", device);
            startActivity(intent);
        } else {
            showIgnoreDeviceDialog();
        }
    }

    @OnClick(R.id.back)
    void back() {
        finish();
    }

    @OnClick(R.id.pro_device_num_views)
    void copyDeviceSN() {
        ClipboardManager cm = (ClipboardManager) this.getSystemService(Context.CLIPBOARD_SERVICE);
        // 将文本内容放到系统剪贴板里。
        cm.setPrimaryClip(ClipData.newPlainText("text/plain", device.getSn()));
        ToastUtils.show(this, R.string.copy_device_sn_success, Toast.LENGTH_LONG);
    }

    @OnClick(R.id.ring_vol_views)
    void setRingVol() {
        Intent intent = new Intent(this, SettingDeviceVolume.class);
        intent.putExtra("DEVICE_EXTRA", device);
        startActivity(intent);
    }

    /**
     * Only the owner may change the time zone; a change made there comes back through
     * changeTimeZoneAction.
     */
    @OnClick(R.id.timezone_rl)
    void seTimeZone() {
        if (device.isOwner()) {
            Intent intent = new Intent(this, SettingDeviceTimeZone.class);
            intent.putExtra("DEVICE_EXTRA", device);
            startActivity(intent);
        } else {
            ToastUtils.show(this, R.string.param_no_operator, Toast.LENGTH_LONG);
        }
    }

    /**
     * Mode 6 is checked first, so an upgrading device is reported busy even to its owner.
     */
    @OnClick(R.id.pro_format_sdcard_views)
    void formatSDCard() {
        if (device.getMode() != 6) {
            if (device.isOwner()) {
                showFormatSdCardDialog();
            } else {
                ToastUtils.show(this, R.string.param_no_change_net, Toast.LENGTH_LONG);
            }
        } else {
            ToastUtils.show(this, R.string.device_busy, Toast.LENGTH_LONG);
        }
    }

    @OnClick(R.id.change_device_name)
    void changeDeviceName() {
        if (device.isOwner()) {
            Intent intent = new Intent(this, RenameDevice.class);
            intent.putExtra("DEVICE_EXTRA", device);
            startActivity(intent);
        } else {
            ToastUtils.show(this, R.string.param_no_operator, Toast.LENGTH_LONG);
        }
    }

    @OnClick(R.id.net_info_wifi_get_address)
    void seNetwork() {
        startChangeNetwork();
    }

    @OnClick(R.id.upgrade_btn)
    void upgradeBtn() {
        confirmUpgrade();
    }

    /**
     * This is the only child screen here that gets the serial under UUID_EXTRA instead of the
     * whole Device.
     */
    @OnClick(R.id.pro_night_lam_views)
    void openFillLight() {
        if (device.isOwner()) {
            Intent intent = new Intent(this, SettingFillLight.class);
            intent.putExtra("UUID_EXTRA", deviceSn);
            startActivity(intent);
        } else {
            ToastUtils.show(this, R.string.param_no_change_net, Toast.LENGTH_LONG);
        }
    }

    /**
     * Motion type 1 has its own screen; every other type goes through openMotionDetectionSettings.
     */
    @OnClick(R.id.rl_pir_setting)
    void goPIRSetting() {
        if (device.getMotionType() == 1) {
            Intent intent = new Intent();
            intent.setClass(DeviceProperties.this, SettingMotionDetection.class);
            intent.putExtra("DEVICE_EXTRA", device);
            startActivity(intent);
        } else {
            openMotionDetectionSettings(device);
        }
    }

    @OnClick(R.id.cloud_storage_service_views)
    void goCloudStorageService() {
        Intent intent = new Intent(this, PurchaseServiceActivity.class);
        intent.putExtra("DEVICE_EXTRA", device);
        startActivity(intent);
    }

    @OnClick(R.id.cdkey_rl)
    void goInputCDKEY() {
        Intent intent = new Intent(this, ExchangeCDKEY.class);
        intent.putExtra("DEVICE_EXTRA", device);
        startActivity(intent);
    }

    @OnClick(R.id.rl_share)
    void goShareDevice() {
        if (device.isOwner()) {
            Intent intent = new Intent(this, ShareDeviceActivity.class);
            intent.putExtra("DEVICE_EXTRA", device);
            startActivity(intent);
        } else {
            ToastUtils.show(this, R.string.device_share_authority, Toast.LENGTH_LONG);
        }
    }

    /**
     * fetch cloud storage
     */
    private void fetchCloudStorageInfo() {
        // The device is updated only when the call returns code 0, the body has resultCode 0 and
        // content holds all four fields; then the cloud text is redrawn on the UI thread. Parse
        // failures are dropped, and the text keeps its old value.
        ServerApi.Companion.getInstance().getDeviceHistoryByDeviceId(this, deviceSn, new ValueListener() {
            public void onChange(int code, @Nullable Object response) {
                if (code == 0) {
                    try {
                        JSONObject jsonObject = (JSONObject) response;
                        DebugLog.logDebug(">>>getCloudStorageServerTime", jsonObject.toString());
                        if (jsonObject.has("resultCode") && jsonObject.has("content")
                                && jsonObject.getInt("resultCode") == 0) {
                            JSONObject serviceInfo = jsonObject.getJSONObject("content");
                            if (serviceInfo != null && serviceInfo.has("cycle_days") && serviceInfo.has("service_days") && serviceInfo.has("exp_date") && serviceInfo.has("left_days")) {
                                device.setCycleDays(serviceInfo.getInt("cycle_days"));
                                device.setServiceDays(serviceInfo.getInt("service_days"));
                                device.setExpDate(serviceInfo.getString("exp_date"));
                                device.setLeftDays(serviceInfo.getInt("left_days"));
                                // The matching entry in the shared device list is updated too. The
                                // lookup goes through Device.equals, and contains has already
                                // checked that indexOf will find it.
                                if (DoorbellApplication.deviceList != null && DoorbellApplication.deviceList.contains(device)) {
                                    DoorbellApplication.deviceList.get(DoorbellApplication.deviceList.indexOf(device)).setCycleDays(serviceInfo.getInt("cycle_days"));
                                    DoorbellApplication.deviceList.get(DoorbellApplication.deviceList.indexOf(device)).setServiceDays(serviceInfo.getInt("service_days"));
                                    DoorbellApplication.deviceList.get(DoorbellApplication.deviceList.indexOf(device)).setExpDate(serviceInfo.getString("exp_date"));
                                    DoorbellApplication.deviceList.get(DoorbellApplication.deviceList.indexOf(device)).setLeftDays(serviceInfo.getInt("left_days"));
                                }
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        updateCloudStorageText();
                                    }
                                });
                            }
                        }
                    } catch (Exception e) {
                    }
                }
            }
        });
    }

    /**
     * At most one warning shows at a time, at a fixed 280 by 320 dp in the middle of the screen.
     * It cannot be cancelled by back, only by its own button. Levels above 10 get the yellow text
     * and the 10% image, and lower ones get the red text and the 5% image.
     */
    private void showLowBatteryDialog(int battery) {
        if (batteryTipsDialog != null && batteryTipsDialog.isShowing()) {
            return;
        }
        batteryTipsDialog = new Dialog(DeviceProperties.this, R.style.MyProgressDialogDimEnabled);
        batteryTipsDialog.setCancelable(false);
        RelativeLayout batteryTipsLayout = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.dialog_battery_tips, null);
        batteryTipsDialog.setContentView(batteryTipsLayout);

        Window dialogWindow = batteryTipsDialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = ScreenUtils.dpToPx(this, 280);
        lp.height = ScreenUtils.dpToPx(this, 320);
        dialogWindow.setAttributes(lp);
        dialogWindow.setGravity(Gravity.CENTER);

        batteryTipsLayout.findViewById(R.id.dialog_battery_tips_go).setOnClickListener(v -> dismissBatteryTips(v));
        TextView textView = batteryTipsLayout.findViewById(R.id.dialog_battery_tips_tv);
        textView.setText(battery > 10 ? R.string.battery_low_yellow : R.string.battery_low_red);
        ImageView imageView = batteryTipsLayout.findViewById(R.id.dialog_battery_tips_img);
        imageView.setImageResource(battery > 10 ? R.mipmap.battery_level_10_dialog : R.mipmap.battery_level_5_dialog);

        batteryTipsDialog.show();
    }

    private void dismissBatteryTips(View v) {
        batteryTipsDialog.dismiss();
    }

    /**
     * Only one error dialog shows at a time. Confirming formats the card and starts the ping poll
     * just as startFormatSdCard does, but without the status-2 check; touching outside does not
     * close it.
     */
    private void showSdCardError() {
        if (sdCardErrorDialog != null && sdCardErrorDialog.isShowing()) {
            return;
        }
        sdCardErrorDialog = new AlertDialog.Builder(this).create();
        sdCardErrorDialog.setMessage(getResources().getString(R.string.device_sdcard_error));
        sdCardErrorDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.OK), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                BackFinishProgressDialog.show(DeviceProperties.this, R.string.loading);
                DeviceCommands.formatTfCard(device.getSn());
                pollHandler.sendEmptyMessageDelayed(pollMessageWhat, 1500);
            }
        });

        sdCardErrorDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), (dialog, which) -> dismissSdCardErrorDialog(dialog, which));
        sdCardErrorDialog.setCanceledOnTouchOutside(false);
        sdCardErrorDialog.show();
    }

    private void dismissSdCardErrorDialog(DialogInterface dialog, int which) {
        sdCardErrorDialog.dismiss();
    }

    /**
     * refresh device properties, store them and update the views
     */
    private void fetchDeviceProperties(Device device) {
        // Whatever the outcome, the loading dialog is dismissed and refreshDeviceInfo runs, so the
        // screen falls back to the last stored properties. When properties come back, they are
        // saved under the activity's device serial and deviceInfoUpdatedAction is broadcast with
        // that serial.
        ServerApi.Companion.getInstance().getDeviceInfoByUdid(this, device.getSn(), new ValueListener() {
            public void onChange(int code, @Nullable Object response) {
                runOnUiThread(() -> dismissLoading());

                JSONObject jsonObject = (JSONObject) response;
                if (jsonObject != null) {
                    try {
                        // getJSONObject throws when properties is not an object; the catch logs it
                        // and the refresh below still runs.
                        if (jsonObject.has("properties") && jsonObject.getJSONObject("properties") != null) {
                            JSONObject properties = jsonObject.getJSONObject("properties");
                            DeviceInfoStore.save(DeviceProperties.this, DeviceProperties.this.device.getSn(), properties);
                            Intent intent = new Intent(DoorbellApplication.deviceInfoUpdatedAction);
                            intent.putExtra("sn", DeviceProperties.this.device.getSn());
                            sendBroadcast(intent);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                runOnUiThread(() -> refreshDeviceInfo());
            }

            private void dismissLoading() {
                BackFinishProgressDialog.dismiss();
            }
        });
    }

    /**
     * get device properties
     */
    private void fetchPropertiesThenOpenMotion(Device device) {
        // Used for users who are not the owner. The device's PIR value and duration are cached in
        // preferences before the motion screen opens; a null response only closes the dialog.
        BackFinishProgressDialog.show(this, R.string.loading);
        ServerApi.Companion.getInstance().getDeviceInfoByUdid(this, device.getSn(), new ValueListener() {
            public void onChange(int code, @Nullable Object response) {
                runOnUiThread(() -> dismissLoading());

                JSONObject jsonObject = (JSONObject) response;
                // A failed request brings no response; then only the dialog is closed.
                if (jsonObject == null) {
                    return;
                }
                DebugLog.logDebug(">>>>:", jsonObject.toString());

                try {
                    if (jsonObject.has("properties") && jsonObject.getJSONObject("properties") != null) {
                        JSONObject properties = jsonObject.getJSONObject("properties");
                        // The duration is stored only when PIR is present; without PIR both keys
                        // are removed, so no stale value survives for this serial.
                        if (properties.has("PIR")) {
                            int pir = properties.getInt("PIR");
                            PreferenceUtils.putInt(DeviceProperties.this, "DEVICE_PIR_" + device.getSn(), pir);
                            if (properties.has("pir_duration")) {
                                device.setPirDuration(properties.getInt("pir_duration"));
                                PreferenceUtils.putInt(DeviceProperties.this, "DEVICE_PIR_DURATION_" + device.getSn(), properties.getInt("pir_duration"));
                            }
                        } else {
                            PreferenceUtils.remove(DeviceProperties.this, "DEVICE_PIR_" + device.getSn());
                            PreferenceUtils.remove(DeviceProperties.this, "DEVICE_PIR_DURATION_" + device.getSn());
                        }
                        Intent intent = new Intent();
                        // Motion type 3 with level 4 opens the doorbell distance screen, other
                        // type 3 levels open the plain distance screen, type 4 opens the triangle
                        // screen, and every other type opens the general screen.
                        if (device.getMotionType() == 3) {
                            if (device.getMotionLevel() == 4) {
                                intent.setClass(DeviceProperties.this, SettingMotionDetectionByDistanceForDoorbell.class);
                            } else {
                                intent.setClass(DeviceProperties.this, SettingMotionDetectionByDistance.class);
                            }
                        } else if (device.getMotionType() == 4) {
                            intent.setClass(DeviceProperties.this, SettingMotionDetectionForHumanDetectionTriangleType.class);
                        } else {
                            intent.setClass(DeviceProperties.this, SettingMotionDetectionNew.class);
                        }
                        intent.putExtra("DEVICE_EXTRA", device);
                        startActivity(intent);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            private void dismissLoading() {
                BackFinishProgressDialog.dismiss();
            }
        });
    }

    /**
     * Owners open the motion screen at once using the same type and level choice; all other users
     * first fetch the device properties.
     */
    public void openMotionDetectionSettings(Device device) {
        if (!device.isOwner()) {
            fetchPropertiesThenOpenMotion(device);
        } else {
            Intent intent = new Intent();
            if (device.getMotionType() == 3) {
                if (device.getMotionLevel() == 4) {
                    intent.setClass(DeviceProperties.this, SettingMotionDetectionByDistanceForDoorbell.class);
                } else {
                    intent.setClass(DeviceProperties.this, SettingMotionDetectionByDistance.class);
                }
            } else if (device.getMotionType() == 4) {
                intent.setClass(DeviceProperties.this, SettingMotionDetectionForHumanDetectionTriangleType.class);
            } else {
                intent.setClass(DeviceProperties.this, SettingMotionDetectionNew.class);
            }
            intent.putExtra("DEVICE_EXTRA", device);
            startActivity(intent);
        }
    }

    @OnClick({R.id.top_ad_go})
    void toUpgradeCloudStorage() {
        Intent intent = new Intent(this, UpgradeSDCardToCloudStorage.class);
        intent.putExtra("DEVICE_EXTRA", device);
        startActivity(intent);
    }

    /**
     * check whether the device is upgrading
     */
    private void queryUpgradeState() {
        // Called only for testers from onCreate; the reply is passed to the UI thread.
        ServerApi.Companion.getInstance().getUpgradeState(this, device.getSn(), (code, response) -> postUpgradeStateResult(code, response));
    }

    private void postUpgradeStateResult(int code, Object response) {
        runOnUiThread(() -> handleUpgradeStateResponse(code, response));
    }

    /**
     * Only code 0 with content.state equal to 1 marks the device upgrading and refreshes the
     * button; other states and JSON errors leave things as they were.
     */
    private void handleUpgradeStateResponse(int code, Object response) {
        BackFinishProgressDialog.dismiss();
        if (code == 0) {
            try {
                if (((JSONObject) response).getJSONObject("content").getInt("state") == 1) {
                    upgrading = true;
                    runOnUiThread(() -> refreshUpgradeButton());
                }
            } catch (JSONException e) {
            }
        }
    }

    private void refreshUpgradeButton() {
        showUpgradingState();
    }

    /**
     * When an upgrade is already running, the button reopens the OTA screen to follow it;
     * otherwise the user confirms first.
     */
    void confirmUpgrade() {
        if (device.getMode() == 6) {
            upgrading = true;
        }
        if (upgrading) {
            startOtaUpgrade();
        } else {
            final AlertDialog ab = new AlertDialog.Builder(DeviceProperties.this).create();
            ab.setTitle(getResources().getString(R.string.param_ota_software));
            ab.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.OK), (dialog, which) -> startUpgradeIfOnline(dialog, which));
            ab.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), (dialog, which) -> dismissOtaDialog(ab, dialog, which));
            ab.show();
        }
    }

    private void startUpgradeIfOnline(DialogInterface dialog, int which) {
        // Any status other than 0 counts as online here; 0 only shows the offline toast.
        if (device.getStatus() != 0) {
            startOtaUpgrade();
        } else {
            ToastUtils.show(DeviceProperties.this, R.string.device_offline, Toast.LENGTH_LONG);
        }
    }

    private static void dismissOtaDialog(AlertDialog ab, DialogInterface dialog, int which) {
        ab.dismiss();
    }

    /**
     * The OTA screen gets the pending versions, the URL and whether an upgrade is already running,
     * so it can resume instead of starting anew.
     */
    private void startOtaUpgrade() {
        Intent intent = new Intent(DeviceProperties.this, OTAUpgrade.class);
        intent.putExtra("DEVICE_EXTRA", device);
        intent.putExtra("MCU_VER_EXTRA", mcuVer);
        intent.putExtra("FIRMWARE_VER_EXTRA", firmwareVer);
        intent.putExtra("DOWNLOAD_URL_EXTRA", downloadUrl);
        intent.putExtra("extra_upgrade_state", upgrading);
        startActivity(intent);
    }

    /**
     * Only the colour and visibility of the status views are set here. Mode 6 uses blue, status 3
     * and -1 show the spinner with the text hidden, 1 is blue, 2 is green and any other status is
     * gray.
     */
    private void updateStatusView() {
        if (device.getMode() == 6) {
            mStatusTV.setBackgroundResource(R.drawable.btn_blue_bg);
            mStatusTV.setVisibility(View.VISIBLE);
            mStatusViews.setVisibility(View.VISIBLE);
        } else {
            int status = device.getStatus();
            switch (status) {
                case 3:
                case -1:
                    if (mStatusProgressbar.getVisibility() != View.VISIBLE) {
                        mStatusProgressbar.setVisibility(View.VISIBLE);
                    }
                    // INVISIBLE instead of GONE keeps the status text's space in the layout while
                    // the spinner shows.
                    if (mStatusTV.getVisibility() != View.INVISIBLE) {
                        mStatusViews.setVisibility(View.VISIBLE);
                        mStatusTV.setVisibility(View.INVISIBLE);
                    }
                    break;
                case 1:
                    mStatusTV.setBackgroundResource(R.drawable.btn_blue_bg);
                    mStatusTV.setVisibility(View.VISIBLE);
                    mStatusViews.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    mStatusTV.setBackgroundResource(R.drawable.btn_green_bg);
                    mStatusTV.setVisibility(View.VISIBLE);
                    mStatusViews.setVisibility(View.VISIBLE);
                    break;
                default:
                    mStatusTV.setBackgroundResource(R.drawable.btn_gray_big_bg);
                    mStatusTV.setVisibility(View.VISIBLE);
                    mStatusViews.setVisibility(View.VISIBLE);
                    break;
            }
        }
    }

    /**
     * A changeNet value of 0 makes the row do nothing, with no toast. After that, owners are
     * stopped only when status is 1, and other users get a no-permission toast.
     */
    void startChangeNetwork() {
        if (device.getChangeNet() == 0) {
            return;
        }
        if (device.isOwner()) {
            if (device.getStatus() == 1) {
                ToastUtils.show(this, R.string.device_busy, Toast.LENGTH_LONG);
            } else {
                Intent intent = new Intent(DeviceProperties.this, ChangeDeviceNetwork.class);
                intent.putExtra("DEVICE_EXTRA", device);
                startActivity(intent);
            }
        } else {
            ToastUtils.show(this, R.string.param_no_modify, Toast.LENGTH_LONG);
        }
    }

    /**
     * Registered without a handler, so onReceive runs on the main thread and can change views
     * directly.
     */
    class DeviceStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the owner's screen handles format results. The JSON in the result extra must
            // name this device's serial as udid. The progress dialog is closed either way, even
            // when the result belongs to another device or fails to parse.
            if (DoorbellApplication.formatSdcardAction.equals(intent.getAction())) {
                if (device.isOwner()) {
                    try {
                        JSONObject json = new JSONObject(intent.getStringExtra("result"));
                        if (json.has("udid") && device.getSn().equals(json.getString("udid"))) {// only react to this device's result
                            int result = R.string.param_format_success;
                            if (json.getInt("err_no") == 0) {
                                // A successful format frees the whole card, so the free value
                                // becomes the total without its slash, e.g. "/30.0GB" becomes
                                // "30.0GB". A zero tf_volume in the reply means no card is
                                // present.
                                mSDCardRemain.setText(mSDCardTotal.getText().toString().replaceFirst("^/", ""));
                                if (json.getJSONObject("info").getInt("tf_volume") == 0) {
                                    result = R.string.device_no_sdCard;
                                }
                            } else {
                                // An err_no of -3 gets its own message; every other nonzero value
                                // is shown as a network error.
                                if (json.getInt("err_no") == -3) {
                                    result = R.string.param_preview_playback;
                                } else {
                                    result = R.string.net_error;
                                }
                            }
                            // Stops the ping poll started with the format command and puts the
                            // device back on standby before the toast.
                            pollHandler.removeMessages(pollMessageWhat);
                            DeviceCommands.sendStandby(device.getSn());
                            ToastUtils.show(DeviceProperties.this, result, Toast.LENGTH_LONG);
                        }
                    } catch (Exception e) {
                    }
                    BackFinishProgressDialog.dismiss();
                }
            } else if (DoorbellApplication.setRecordModeAction.equals(intent.getAction())) {
            } else if (intent.getAction().equals(DoorbellApplication.deviceStateAction)) {
                // Looks for this device by serial in the broadcast list and copies its status and
                // mode. Mode 6 shows the updating label, and a state of 1 or 2 ends the upgrade:
                // the button is hidden and the server's upgrading flag is set to 0.
                ArrayList<Device> deviceList = intent.getParcelableArrayListExtra("devices");
                if (deviceList != null && deviceList.size() > 0) {
                    for (int i = 0; i < deviceList.size(); i++) {
                        Device dev = deviceList.get(i);
                        if (dev.getSn().equals(device.getSn())) {
                            device.setStatus(dev.getStatus());
                            device.setMode(dev.getMode());
                            if (device.getMode() == 6) {
                                showUpgradingState();
                            } else if (device.getState() == 2 || device.getState() == 1) {
                                upgrading = false;
                                mUpgradeBtn.setVisibility(View.GONE);
                                ServerApi.Companion.getInstance().otaFlagUpgrading(DeviceProperties.this, device, 0, (code, response) -> onIgnoredResult(code, response));
                            }
                            updateStatusView();
                            break;
                        }
                    }
                }
            } else if (intent.getAction().equals(DoorbellApplication.upgradeSuccessAction)) {
                // firmwareVer is cleared after being shown, so later refreshes and upgrade-error
                // broadcasts keep the upgrade button hidden.
                mFirmwareVersion.setText(firmwareVer);
                firmwareVer = "";
                mMCUVersion.setText(mcuVer);
                mUpgradeBtn.setVisibility(View.GONE);
            } else if ("ACTION_DEVICE_HAS_BEEN_DELETED".equals(intent.getAction())) {
                // A screen that does not belong to the owner and is on top gets a dialog naming
                // the removed device; otherwise the screen just closes. The name is found with a
                // probe Device carrying only the serial, so the match depends on Device.equals.
                String sn = intent.getStringExtra("udid");
                if (device.getSn().equals(sn)) {
                    if (!device.isOwner()) {
                        Activity topActivity = ActivityStack.getInstance().getTopActivity();
                        if (topActivity != null && topActivity instanceof DeviceProperties) {
                            AlertDialog ab = new AlertDialog.Builder(DeviceProperties.this).create();
                            String deviceName = "";
                            if (DoorbellApplication.deviceList != null && DoorbellApplication.deviceList.size() > 0) {
                                Device dev = new Device();
                                dev.setSn(sn);
                                int position = DoorbellApplication.deviceList.indexOf(dev);
                                if (position >= 0) {
                                    deviceName = DoorbellApplication.deviceList.get(position).getName();
                                }
                            }
                            ab.setTitle(getResources().getString(R.string.dev_manager_remove) + deviceName);
                            ab.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.OK), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    ab.dismiss();
                                    finish();
                                }
                            });
                            ab.setCanceledOnTouchOutside(false);
                            ab.show();
                        } else {
                            finish();
                        }
                    } else {
                        finish();
                    }
                }
            } else if ("ACTION_DEVICE_UPDATE_ERROR".equals(intent.getAction())) {
                if (!TextUtils.isEmpty(firmwareVer) && DoorbellApplication.loginUserRole == DoorbellApplication.ROLE_TESTER) {
                    // Unlike refreshDeviceInfo, this label has no space between the text and the
                    // version.
                    mUpgradeBtn.setText(getResources().getString(R.string.param_ota_software) + firmwareVer);
                    mUpgradeBtn.setVisibility(View.VISIBLE);
                }
            } else if (DoorbellApplication.renameDeviceAction.equals(intent.getAction())) {
                String name = intent.getStringExtra("name");
                if (!TextUtils.isEmpty(name)) {
                    device.setName(name);
                    deviceName.setText(name);
                }
            } else if (DoorbellApplication.changeRingVolumeAction.equals(intent.getAction())) {
                // A broadcast without ringVolume is treated as 100.
                device.setRingVolume(intent.getIntExtra("ringVolume", 100));
                mRingVolumeValue.setText(device.getRingVolume() + "%");
            } else if (DoorbellApplication.changeTimeZoneAction.equals(intent.getAction())) {
                device.setTimezone(intent.getStringExtra("timezone"));
                mTimezoneTV.setText(device.getTimezone());
            } else if ("DEVICE_PROPERTIES_FINISH".equals(intent.getAction())) {
                finish();
            }
        }

        /**
         * Callback for the upgrading-flag reset; its result is not used.
         */
        private void onIgnoredResult(int code, Object response) {
        }
    }
}
