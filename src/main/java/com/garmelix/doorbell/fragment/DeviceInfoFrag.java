/*
 * Shows and edits the state and settings of one device: status, battery, ring volume, notification
 * switch, SD card, firmware upgrade, Wi-Fi and cloud storage. bindDevice takes the Device from the
 * hosting activity's intent and fills the views once. Each onResume then fetches the device's
 * properties through ServerApi, caches them with DeviceInfoStore and PreferenceUtils, and
 * refreshes the views. Server callbacks hand their view work to runOnUiThread, while device-side
 * events arrive as broadcasts handled by DeviceEventReceiver, which is registered in onCreateView
 * and unregistered in onDestroy. One Handler carries the format ping loop, the delayed
 * notification request and the battery fallback, and onDestroy clears all three; editing screens
 * open as activities that receive the Device as DEVICE_EXTRA.
 */
package com.garmelix.doorbell.fragment;

import app.api.ServerApi;
import app.api.ValueListener;
import app.command.DeviceCommands;
import app.util.ActivityStack;
import app.util.AppUtils;
import app.util.DebugLog;
import app.util.DeviceInfoStore;
import app.util.PreferenceUtils;
import app.util.ScreenUtils;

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
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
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
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.dravivia.garmelix.R;
import com.github.ybq.android.spinkit.SpinKitView;
import com.garmelix.doorbell.DoorbellApplication;
import com.garmelix.doorbell.activity.AddDeviceOpenNewWiFi;
import com.garmelix.doorbell.activity.ChangeDeviceNetwork;
import com.garmelix.doorbell.activity.DeleteDeviceActivity;
import com.garmelix.doorbell.activity.DeviceProperties;
import com.garmelix.doorbell.activity.DeviceSettingActivity;
import com.garmelix.doorbell.activity.OTAUpgrade;
import com.garmelix.doorbell.activity.RenameDevice;
import com.garmelix.doorbell.activity.SettingDeviceTimeZone;
import com.garmelix.doorbell.activity.SettingDeviceVolume;
import com.garmelix.doorbell.activity.SettingFillLight;
import com.garmelix.doorbell.activity.UpgradeSDCardToCloudStorage;
import com.garmelix.doorbell.bean.Device;
import com.garmelix.doorbell.bean.DeviceInfo;
import com.garmelix.doorbell.widget.ProgressDialogs;
import com.garmelix.doorbell.widget.ToastUtils;
import com.garmelix.doorbell.widget.VoiceBubbleSeekBar;
import com.garmelix.doorbell.widget.view.ICloudCircleProgressView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import com.bumptech.glide.request.RequestOptions;

import org.jetbrains.annotations.Nullable;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sku.list.PurchaseSkuAdapter;

import purchase.QueueItem;

/**
 * Many methods dereference device with no null check, so bindDevice, called from onCreateView,
 * must have set device before any click handler, broadcast or server callback runs.
 */
public class DeviceInfoFrag extends Fragment {

    /**
     * The cloud-storage views below are filled by onCloudStorageInfo from the server's live-status
     * reply. After a successful reply exactly one of icloudStorageLayout and icloudHistoryLayout
     * is visible, and icloudFreeLayout is set gone in both cases.
     */
    @BindView(R.id.recycle_view_to_be_used)
    RecyclerView recycleView;
    @BindView(R.id.cirView)
    ICloudCircleProgressView cirView;
    @BindView(R.id.cloud_storage_days_txt)
    TextView cloudStorageDaysTxt;
    @BindView(R.id.cloud_storage_days_cycle_img)
    ImageView cloudStorageDaysCycleImg;
    @BindView(R.id.cloud_storage_days_cycle_txt)
    TextView cloudStorageDaysCycleTxt;
    @BindView(R.id.cloud_storage_day_txt)
    TextView cloudStorageDayTxt;
    @BindView(R.id.cloud_storage_total_days_txt)
    TextView cloudStorageTotalDaysTxt;
    @BindView(R.id.cloud_storage_days_left_txt)
    TextView cloudStorageTotalLeftDaysTxt;
    @BindView(R.id.cloud_storage_service_layout)
    RelativeLayout cloudStorageServiceLayout;
    @BindView(R.id.icloud_free_layout)
    RelativeLayout icloudFreeLayout;
    @BindView(R.id.icloud_history_layout)
    RelativeLayout icloudHistoryLayout;
    @BindView(R.id.cloud_history_cycle_txt)
    TextView icloudHistoryTxt;
    @BindView(R.id.icloud_service_all_layout)
    LinearLayout icloudServiceAllLayout;
    @BindView(R.id.icloud_service_layout)
    RelativeLayout icloudServiceLayout;
    @BindView(R.id.icloud_free_title_txt)
    TextView icloudFreeTitleTxt;
    @BindView(R.id.icloud_free_txt)
    TextView icloudFreeTxt;
    @BindView(R.id.icloud_storage_layout)
    LinearLayout icloudStorageLayout;

    /**
     * Checked for notification values 1, 3 and 255 and unchecked otherwise, both in bindDevice and
     * in onNotificationSetFailed. A change made by hand goes through onNotifySwitchChanged, which
     * computes the new value and sends it to the server.
     */
    @BindView(R.id.main_notify)
    Switch mSwitchRing;
    @BindView(R.id.property_scroll)
    NestedScrollView propertyScrollView;
    /**
     * Shown only when firmwareVersion is non-empty, the logged-in role is ROLE_TESTER and isZ20 is
     * false for the device's oem. updateUpgradeButton, refreshDeviceInfo and the receiver's error
     * branch each apply this test before showing it.
     */
    @BindView(R.id.upgrade_btn)
    Button mUpgradeBtn;
    @BindView(R.id.main_device_img)
    ImageView mCover;
    @BindView(R.id.top_ad_go)
    ImageButton mTopADGo;
    @BindView(R.id.top_ad_views)
    RelativeLayout mTopADViews;
    @BindView(R.id.status)
    TextView mStatusTV;
    @BindView(R.id.status_view)
    RelativeLayout mStatusViews;
    @BindView(R.id.battery_views)
    RelativeLayout batteryViews;
    @BindView(R.id.top_views_battery)
    ImageView mBatteryLevelImg;
    @BindView(R.id.top_views_battery_value)
    TextView mBatteryLevel;
    @BindView(R.id.top_views_battery_l)
    TextView mBatteryLabel;
    @BindView(R.id.progress_bar)
    SpinKitView mStatusProgressbar;
    @BindView(R.id.cloud_storage_service_views)
    RelativeLayout mCloudStorageLabel;
    @BindView(R.id.cloud_storage_service_title)
    TextView mCloudStorageServiceTitle;
    @BindView(R.id.cloud_storage_service_value)
    TextView mCloudStorageServiceValue;
    @BindView(R.id.main_notify_views)
    RelativeLayout mNotifyViews;
    @BindView(R.id.device_item_type)
    ImageView mDeviceTypeImg;
    @BindView(R.id.top_views_battery_btn)
    ImageButton mGetBattery;
    @BindView(R.id.top_views_battery_progressbar)
    ProgressBar mLoadingForBattery;
    @BindView(R.id.pro_mcu_ver_tips)
    TextView mMCUVerTips;
    @BindView(R.id.pro_mcu_value)
    TextView mMCUVersion;
    @BindView(R.id.pro_mcu_ver_views)
    RelativeLayout mMCUVerViews;
    @BindView(R.id.pro_app_value)
    TextView mAPPVersion;
    @BindView(R.id.pro_firmware_ver_tips)
    TextView mFirmwareVerTips;
    @BindView(R.id.pro_firmware_value)
    TextView mFirmwareVersion;
    @BindView(R.id.pro_firmware_ver_views)
    RelativeLayout mFirmwareVerViews;
    @BindView(R.id.pro_format_sdcard_views)
    RelativeLayout mFormatSDCardViews;
    @BindView(R.id.pro_sd_card_remain_value)
    TextView mSDCardRemain;
    @BindView(R.id.pro_sd_card_total_value)
    TextView mSDCardTotal;
    @BindView(R.id.sd_card_remain_views)
    RelativeLayout mSDCardRemainViews;
    @BindView(R.id.pro_ring_vol_value)
    TextView mRingVolumeValue;
    @BindView(R.id.ring_vol_views)
    RelativeLayout mRingVolumeViews;
    @BindView(R.id.timezone_rl)
    RelativeLayout mTimezoneViews;
    @BindView(R.id.pro_timezone_value)
    TextView mTimezoneTV;
    @BindView(R.id.pro_device_num_value)
    TextView mUUIDNum;
    @BindView(R.id.top_device_name)
    TextView deviceName;
    @BindView(R.id.purchase_layout)
    LinearLayout purchaseLayout;
    /**
     * Kept as a field so showSdCardErrorDialog can return early while an earlier instance is still
     * showing, since refreshDeviceInfo may ask for it on each refresh.
     */
    AlertDialog sdCardErrorDialog;
    /**
     * Built by showBatteryTipsDialog and dismissed only from its own button through
     * dismissBatteryTips.
     */
    Dialog batteryTipsDialog;
    @BindView(R.id.net_info_wifi_name_img)
    ImageView mWifiSingleStatus;

    @BindView(R.id.net_info_wifi_name_value)
    TextView mWiFiNameValue;
    @BindView(R.id.net_info_wifi_status_value)
    TextView mWiFiStatusValue;
    @BindView(R.id.net_info_wifi_address_value)
    TextView mMacAddressValue;
    @BindView(R.id.cloud_storage_up_icon)
    ImageView cloudStorageUpIcon;
    @BindView(R.id.backlight_mode_rl)
    RelativeLayout backlightModeRL;
    @BindView(R.id.backlight_mode_switch)
    Switch backlightModeSwitch;

    /**
     * Copy of device.getSn() made in bindDevice. refreshDeviceInfo, the format command, the
     * fill-light screen and BatteryRefreshTask read this copy rather than device.
     */
    String deviceSn;
    /**
     * Battery-request flags set by getBattery. batteryRequested marks that a wake-up was sent, and
     * batteryReceived limits the standby command to the first level that comes back after that
     * request.
     */
    boolean batteryRequested = false;
    boolean batteryReceived = false;
    DeviceInfoListener listener;
    /**
     * Stays null unless the device has cloud service, in which case initCloudRecycler creates it
     * before loadPurchaseInfo starts the request whose reply notifies it.
     */
    PurchaseSkuAdapter queueAdapter = null;
    /**
     * Refilled in place by onCloudStorageInfo, keeping the list object that initCloudRecycler
     * passed to the PurchaseSkuAdapter constructor.
     */
    List<QueueItem> queueItems = new ArrayList<>();
    boolean enabled = true;
    /**
     * Turns megabyte counts into gigabytes with three decimals: 30436 MB / 1024 = 29.72265625,
     * printed as "29.723" before the "GB" suffix is added.
     */
    DecimalFormat decimalFormat = new DecimalFormat("#.000");
    /**
     * Current seek bar value. The seek bar listener and the loaded properties write it, and
     * onPause compares it with lastRingVolume to decide whether saveRingVolume must run.
     */
    int ringVolumeLevel=0;
    @BindView(R.id.ring_volume_sb)
    VoiceBubbleSeekBar ringVolume;
    @BindView(R.id.ring_volume_lt)
    LinearLayout mRingVolumeViewLayout;
    Device device;
    String mcuVersion;
    String firmwareVersion;
    String downloadUrl;
    /**
     * Last ring volume known to be on the device, set from the Device in bindDevice and from the
     * loaded properties. Example: loaded 60 and the bar left at 60 means onPause sends nothing;
     * moved to 40 means saveRingVolume sends 40.
     */
    int lastRingVolume = 0;
    /**
     * True while an upgrade is treated as running. It is set when the device's mode is 6 or the
     * server reports upgrade state 1, and cleared when a device update outside mode 6 reports
     * state 1 or 2. While it is true onUpgradeClicked skips its confirmation dialog.
     */
    boolean upgrading = false;
    /**
     * Created with the fragment; registerDeviceReceiver registers it on the activity and onDestroy
     * unregisters it from that same activity.
     */
    DeviceEventReceiver receiver = new DeviceEventReceiver();
    /**
     * Lets the fast-streaming broadcast trigger only one ping per battery request; getBattery
     * resets it to false.
     */
    boolean fastStreamStarted = false;
    /**
     * Last signal strength read from the cached DeviceInfo in onResume; updateWifiIcon reads it.
     */
    int rssi=0;
    /**
     * Message code of the handler's ping loop. The format-result branch removes it with
     * removeMessages, and onDestroy clears it with everything else.
     */
    public final int MSG_PING = 1;

    private static void onDevicePropertyResult(int code, Object data){

    }
    /**
     * Runs on the UI thread through onCloudStorageInfoUi and only for code 0. The reply is a
     * JSONObject whose info, left_days, cycle_days and service_days keys are required: a missing
     * one throws JSONException before any view is touched, and the exception is only printed.
     * is_free, os_pay_id and queue are optional.
     */
    private void onCloudStorageInfo(int code,Object info){
        if(code==0){
            try{
                JSONObject object = (JSONObject) info;
                String infoDevice=object.getString("info");
                int isFree = 0;
                if(object.has("is_free")){
                    isFree = object.getInt("is_free");
                }
                // left_days drives both the big counter and the formatted days-left text, while
                // service_days becomes the total and cycle_days the cycle counter.
                int leftDays = object.getInt("left_days");
                int cycleDays =object.getInt("cycle_days");
                int serviceDays = object.getInt("service_days");
                String storageCost="";
                if (object.has("os_pay_id")){
                    storageCost =object.getString("os_pay_id");
                }
                cloudStorageDaysTxt.setText(String.valueOf(leftDays));
                cloudStorageTotalLeftDaysTxt.setText(String.format(getString(R.string.purchase_days_left), leftDays));
                cloudStorageTotalDaysTxt.setText(String.valueOf(serviceDays));
                cloudStorageDaysCycleTxt.setText(String.valueOf(cycleDays));
                // Picks the colour set and circle level from the service length. 365 days gives
                // level 3 with the high colours, 180 gives level 2 with the middle ones, and any
                // other count, such as 30 or 90, falls to level 1 with the low colours.
                int cirLevel = 1;
                if (serviceDays == 365) {
                    cloudStorageDaysTxt.setTextColor(getResources().getColor(R.color.purchase_progress_cir_h_color));
                    cloudStorageDaysCycleTxt.setTextColor(getResources().getColor(R.color.purchase_progress_cir_h_color));
                    cloudStorageDayTxt.setTextColor(getResources().getColor(R.color.purchase_progress_cir_h_color));
                    cloudStorageDaysCycleImg.setBackground(getResources().getDrawable(R.mipmap.cycle_storage_days_small_h_bg));
                    cirLevel = 3;
                } else if (serviceDays == 180) {
                    cloudStorageDaysTxt.setTextColor(getResources().getColor(R.color.purchase_progress_cir_m_color));
                    cloudStorageDaysCycleTxt.setTextColor(getResources().getColor(R.color.purchase_progress_cir_m_color));
                    cloudStorageDayTxt.setTextColor(getResources().getColor(R.color.purchase_progress_cir_m_color));
                    cloudStorageDaysCycleImg.setBackground(getResources().getDrawable(R.mipmap.cycle_storage_days_small_m_bg));
                    cirLevel = 2;
                } else {
                    cloudStorageDaysTxt.setTextColor(getResources().getColor(R.color.purchase_progress_cir_l_color));
                    cloudStorageDaysCycleTxt.setTextColor(getResources().getColor(R.color.purchase_progress_cir_l_color));
                    cloudStorageDayTxt.setTextColor(getResources().getColor(R.color.purchase_progress_cir_l_color));
                    cloudStorageDaysCycleImg.setBackground(getResources().getDrawable(R.mipmap.cycle_storage_days_small_l_bg));
                    cirLevel = 1;
                }

                // The circle receives the days left as text and the service length as a number,
                // then the level chosen above.
                cirView.setDays(String.valueOf(leftDays), serviceDays).setLevel(cirLevel);
                // The storage panel shows only when the device does not hide service days and the
                // reply does not mark the plan free; either flag at 1 swaps it for the history
                // panel.
                if (!(device.getServiceDaysHide() == 1 || isFree == 1)) {
                    icloudStorageLayout.setVisibility(View.VISIBLE);
                    icloudFreeLayout.setVisibility(View.GONE);
                    icloudHistoryLayout.setVisibility(View.GONE);
                } else {
                    icloudStorageLayout.setVisibility(View.GONE);
                    icloudFreeLayout.setVisibility(View.GONE);
                    icloudHistoryLayout.setVisibility(View.VISIBLE);
                }
                icloudFreeTxt.setText(String.valueOf(cycleDays));
                icloudHistoryTxt.setText(String.valueOf(cycleDays));
                icloudFreeTitleTxt.setText(infoDevice);
                // Cleared before parsing so a later reply replaces the queue instead of appending
                // to it. Each key inside a queue entry is optional, and a missing one leaves that
                // QueueItem field unset.
                queueItems.clear();
                if(object.has("queue")){
                    JSONArray jsonArray = object.getJSONArray("queue");
                    if(jsonArray!=null&&jsonArray.length()>0){
                        for (int i = 0; i < jsonArray.length(); i++) {
                            QueueItem queueItem = new QueueItem();
                            JSONObject jsonObject = (JSONObject)jsonArray.get(i);
                            if(jsonObject.has("info")){
                                queueItem.setInfo(jsonObject.getString("info"));
                            }
                            if(jsonObject.has("cycle_days")){
                                queueItem.setCycleDays(jsonObject.getInt("cycle_days"));
                            }
                            if(jsonObject.has("service_days")){
                                queueItem.setServiceDays(jsonObject.getInt("service_days"));
                            }
                            if(jsonObject.has("os_pay_id")){
                                queueItem.setOsPayId(jsonObject.getString("os_pay_id"));
                            }
                            queueItems.add(queueItem);
                        }
                    }
                }
                // The adapter is notified only when the parsed queue has at least one entry.
                if(queueItems.size()>0){
                    queueAdapter.notifyDataSetChanged();
                }
                // A device that hides service days also hides the queue list, although the list
                // was still filled above.
                if(device.getServiceDaysHide()==1){
                    recycleView.setVisibility(View.GONE);
                }
            }catch (JSONException e){
                e.printStackTrace();
            }

        }
    }

    /**
     * Posts the reply to the UI thread before any view is touched. When getActivity() is null,
     * because the fragment is detached, the reply is dropped.
     */
    private void onCloudStorageInfoUi(int code, Object cloudName) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(() -> {
                onCloudStorageInfo(code, cloudName);
            });
        }
    }


    /**
     * Fills the expiry title and value from the Device. With 5 days left the title is empty and
     * the value is the formatted days-left text. With 30 days left the title becomes the expiry
     * label, and the value becomes the part of expDate before the first space, e.g. "A B" gives
     * "A"; a single-part expDate keeps the days-left text. With 0 or fewer days both views are
     * hidden.
     */
    private void updateCloudServiceExpiry() {
        if (device.getLeftDays() > 0) {
            String title = "";
            String value = String.format(getString(R.string.purchase_days_left), device.getLeftDays());
            if (device.getLeftDays() > 7) {
                title = getString(R.string.purchase_expire_date)+":";
                String expDate = device.getExpDate();
                if (expDate != null && expDate.length() > 1) {
                    String[] values = expDate.split(" ");
                    if (values != null && values.length > 1) {
                        value = values[0];
                    }
                }
            }
            mCloudStorageServiceTitle.setText(title);
            mCloudStorageServiceValue.setText(value);
            mCloudStorageServiceValue.setVisibility(View.VISIBLE);
            mCloudStorageServiceTitle.setVisibility(View.VISIBLE);
        } else {
            mCloudStorageServiceValue.setVisibility(View.GONE);
            mCloudStorageServiceTitle.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the button with the in-progress text when the tester checks pass and hides it
     * otherwise. It writes no version text; refreshDeviceInfo sets that separately.
     */
    private void updateUpgradeButton() {
        if (!TextUtils.isEmpty(firmwareVersion) && DoorbellApplication.loginUserRole == DoorbellApplication.ROLE_TESTER
                && !DoorbellApplication.isZ20(device.getOem())) {
            mUpgradeBtn.setVisibility(View.VISIBLE);
            mUpgradeBtn.setText(R.string.param_ota_updating);
        } else {
            mUpgradeBtn.setVisibility(View.GONE);
        }
    }


    /**
     * Called from onCreateView for testers only. It asks the server for this device's upgrade
     * state and routes the reply through onUpgradeStateChanged.
     */
    private void subscribeDeviceEvents() {
        ServerApi.Companion.getInstance().getUpgradeState(getActivity(), device.getSn(), (code, data) -> {
            onUpgradeStateChanged(code, data);
        });
    }

    /**
     * Hands the upgrade screen the device, both target versions, the download URL and whether an
     * upgrade is already running. The version and URL fields are null unless bindDevice found them
     * in the intent.
     */
    private void openOtaUpgrade() {
        Intent intent = new Intent(getActivity(), OTAUpgrade.class);
        intent.putExtra("DEVICE_EXTRA", device);
        intent.putExtra("MCU_VER_EXTRA", mcuVersion);
        intent.putExtra("FIRMWARE_VER_EXTRA", firmwareVersion);
        intent.putExtra("DOWNLOAD_URL_EXTRA", downloadUrl);
        intent.putExtra("extra_upgrade_state", upgrading);
        startActivity(intent);
    }

    /**
     * Dismisses the loading dialog on every reply, then reads content.state. A reply without
     * content or state throws JSONException, which is only printed.
     */
    private void onUpgradeStateResult(int code,Object data){
        ProgressDialogs.dismiss();
        if(code==0){
            try{
                JSONObject object=(JSONObject)data;
                JSONObject contentObject=object.getJSONObject("content");
                int state = contentObject.getInt("state");

                // Only state 1 changes anything here: it sets upgrading and refreshes the button.
                // Any other state leaves upgrading as it was.
                if(state==1){
                    upgrading = true;
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(() -> {
                            refreshUpgradeButtonOnUi();
                        });
                    }
                }
            }catch (JSONException e){
                e.printStackTrace();
            }
        }
    }
    /**
     * Posts the upgrade-state reply to the UI thread; the reply is dropped when the fragment has
     * no activity.
     */
    private void onUpgradeStateChanged(int code,Object data){

        if (getActivity() != null) {
            getActivity().runOnUiThread(() -> {
                onUpgradeStateResult(code, data);
            });
        }
    }
    private void refreshUpgradeButtonOnUi() {
        updateUpgradeButton();
    }
    /**
     * notification holds the value last loaded or requested. previousNotification keeps the value
     * from before the latest toggle, so onNotificationSetFailed can restore both the field and the
     * switch.
     */
    int notification = 0;
    int previousNotification = 0;
    /**
     * Set before the switch is changed from code so that the next listener call is consumed
     * instead of sending a request.
     */
    boolean ignoreSwitchChange = false;

    /**
     * MSG_PING pings the device and then reschedules itself every 3 s. It runs until the
     * format-result branch removes MSG_PING or onDestroy clears the handler, so every path that
     * posts it needs one of those to stop it.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_PING) {
                DeviceCommands.ping(PreferenceUtils.getString(getActivity(), "login_username", ""), device.getSn());
                handler.sendEmptyMessageDelayed(MSG_PING, 3000);
            }
        }
    };

    /**
     * Maps the current value and the new switch state to the value to send. Checked: 0 becomes 1,
     * 2 or 255 become 3, and 1 or 3 stay. Unchecked: 1 becomes 0, 3 or 255 become 2, and 0 or 2
     * stay. For 0 to 3 this sets or clears the bit worth 1 and keeps the bit worth 2. Any other
     * value is sent unchanged.
     */
    private void onNotifySwitchChanged(CompoundButton compoundButton, boolean isChecked) {
        if (ignoreSwitchChange) {
            ignoreSwitchChange = false;
            return;
        }
        // Saved before notification changes so a failed request can roll back to it.
        previousNotification = notification;
        if (isChecked) {
            if (notification == 0) {
                notification = 1;
            } else if (notification == 1) {
                // already enabled
            } else if (notification == 2) {
                notification = 3;
            } else if (notification == 255) {
                notification = 3;
            } else if (notification == 3) {
                notification = 3;
            }
        } else {
            if (notification == 0) {
                notification = 0;
            } else if (notification == 1) {
                notification = 0;
            } else if (notification == 2) {
                notification = 2;
            } else if (notification == 255) {
                notification = 2;
            } else if (notification == 3) {
                notification = 2;
            }
        }
        // notification already holds the new value while the request waits; the request itself is
        // sent one second later behind a loading dialog.
        sendNotificationDelayed(notification);
    }

    private void removeDevice() {
        // Owners go to the delete screen. Other users get a confirmation dialog, and its OK button
        // calls deleteDevice and closes the screen when the code is 0.
        if (device.isOwner()) {
            Intent intent = new Intent(getActivity(), DeleteDeviceActivity.class);
            intent.putExtra("DEVICE_EXTRA", device);
            startActivity(intent);
        } else {
            showIgnoreDialog();

        }
    }

    /**
     * Fetches the device's properties from the server, then stores them in DeviceInfoStore and in
     * per-device PreferenceUtils keys made of DEVICE_PIR_, the serial and the property name. It
     * also updates battery and ring volume in the views and the shared device list, broadcasts
     * ACTION_PROPERTIES_LOADED, and finally refreshes the info views. The parameter shadows the
     * field, and onResume passes the field, so both names refer to the same Device object.
     */
    private void loadDeviceProperties(Device device) {
        ProgressDialogs.show(getActivity(), R.string.loading);
        ServerApi.Companion.getInstance().getDeviceInfoByUdid(getActivity(), device.getSn(), new ValueListener() {
            private void updateBatteryUi(int batteryLevel) {
                updateBattery(batteryLevel);
            }

            private void updateRingVolumeUi(int ringVolume) {
                DeviceInfoFrag.this.ringVolume.setProgress(ringVolume);
            }

            @Override
            public void onChange(int what, @Nullable Object data) {

                // A null reply, or one without properties, skips straight to the refresh and the
                // dialog dismissal at the end.
                JSONObject result = (JSONObject) data;
                if (result != null) {
                    try {
                        if (result.has("properties")) {
                            if (result.getJSONObject("properties") != null) {
                                JSONObject properties = result.getJSONObject("properties");

                                // Stops here when ActivityStack has no top activity; none of the
                                // code below runs in that case.
                                if (getCurrentActivity() == null) {
                                    return;
                                }

                                DebugLog.logError("JJJJ", "" + properties.toString());

                                // The whole properties object is saved before single keys are
                                // picked out, so DeviceInfoStore holds everything the reply
                                // carried.
                                DeviceInfoStore.save(getActivity(), device.getSn(), properties);

                                // The blocks below share one pattern. A present property is
                                // written under its DEVICE_PIR_ key, and an absent one either
                                // removes the key or writes a default, so a value from an earlier
                                // reply does not survive once the device stops reporting it.
                                if (properties.has("nn_sens")) {
                                    int value = properties.getInt("nn_sens");
                                    PreferenceUtils.putInt(getActivity(), "DEVICE_PIR_" + device.getSn() + "nn_sens", value);

                                } else {
                                    PreferenceUtils.remove(getActivity(), "DEVICE_PIR_" + device.getSn() + "nn_sens");

                                }

                                if (properties.has("PIR")) {
                                    int value = properties.getInt("PIR");
                                    // PIR is stored under the key with no suffix. pir_duration is
                                    // read only when PIR is present and is also copied onto the
                                    // Device. When PIR is missing, the duration key is removed
                                    // too.
                                    PreferenceUtils.putInt(getActivity(), "DEVICE_PIR_" + device.getSn(), value);
                                    if (properties.has("pir_duration")) {
                                        device.setPirDuration(properties.getInt("pir_duration"));
                                        PreferenceUtils.putInt(getActivity(), "DEVICE_PIR_DURATION_" + device.getSn(), properties.getInt("pir_duration"));
                                    }

                                } else {
                                    // Devices whose oem has a default PIR get the fixed value 0x82
                                    // stored instead of having the key removed.
                                    if (DoorbellApplication.hasDefaultPir(device.getOem())){
                                        PreferenceUtils.putInt(getActivity(), "DEVICE_PIR_" + device.getSn(), 0x82);
                                    } else {
                                        PreferenceUtils.remove(getActivity(), "DEVICE_PIR_" + device.getSn());

                                    }
                                    PreferenceUtils.remove(getActivity(), "DEVICE_PIR_DURATION_" + device.getSn());
                                }

                                // Battery level
                                if (properties.has("battery_level")) {
                                    // The level goes to three places: DeviceInfoStore, the
                                    // fragment's Device, and an ACTION_BATTERY_LEVEL broadcast
                                    // carrying udid and battery_level. The views are then updated
                                    // on the UI thread.
                                    int batteryLevel = properties.getInt("battery_level");
                                    DeviceInfoStore.saveBatteryLevel(getActivity(), DeviceInfoFrag.this.device.getSn(), batteryLevel);
                                    DeviceInfoFrag.this.device.setBatteryLevel(batteryLevel);

                                    Intent intent = new Intent(DoorbellApplication.ACTION_BATTERY_LEVEL);
                                    intent.putExtra("udid", device.getSn());
                                    intent.putExtra("battery_level", batteryLevel);
                                    if (getActivity() != null) {
                                        getActivity().sendBroadcast(intent);
                                        getActivity().runOnUiThread(() -> {
                                            updateBatteryUi(batteryLevel);
                                        });
                                    }
                                }

                                // Ring volume
                                if (properties.has("ring_volume")) {
                                    if (DeviceInfoFrag.this.device != null) {
                                        int ringVolume = properties.getInt("ring_volume");
                                        DeviceInfoFrag.this.device.setRingVolume(ringVolume);
                                        DeviceInfoStore.saveRingVolume(getActivity(), DeviceInfoFrag.this.device.getSn(), ringVolume);

                                        // Besides storing the value locally, the volume the device
                                        // reported is pushed back to the server as a string.
                                        ServerApi.Companion.getInstance().updateRingVolume(getActivity(), DeviceInfoFrag.this.device.getSn(), "" + ringVolume);

                                        if (getActivity() != null) {
                                            // The shared list entry is looked up with indexOf, so
                                            // it depends on Device equality, and it is updated
                                            // only when found.
                                            if ((DeviceInfoFrag.this.device != null) && (DoorbellApplication.deviceList.indexOf(DeviceInfoFrag.this.device) >= 0)) {
                                                int devicePos = DoorbellApplication.deviceList.indexOf(DeviceInfoFrag.this.device);
                                                Device realIPCDevice = DoorbellApplication.deviceList.get(devicePos);
                                                realIPCDevice.setRingVolume(ringVolume);
                                            }

                                            // Setting both fields to the loaded value keeps
                                            // onPause from sending the same volume back to the
                                            // device.
                                            lastRingVolume = ringVolume;
                                            ringVolumeLevel = lastRingVolume;
                                            getActivity().runOnUiThread(() -> {
                                                updateRingVolumeUi(ringVolume);
                                            });
                                        }
                                    }
                                }

                                if (properties.has("nn_sens")) {
                                    int value = properties.getInt("nn_sens");
                                    PreferenceUtils.putInt(getActivity(), "DEVICE_PIR_" + device.getSn() + "nn_sens", value);

                                } else {
                                    PreferenceUtils.remove(getActivity(), "DEVICE_PIR_" + device.getSn() + "nn_sens");
                                }

                                // Color night mode
                                if (properties.has("c_night_mode")) {
                                    int value = properties.getInt("c_night_mode");
                                    PreferenceUtils.putInt(getActivity(), "DEVICE_PIR_" + device.getSn() + "c_night_mode", value);

                                } else {
                                    PreferenceUtils.remove(getActivity(), "DEVICE_PIR_" + device.getSn() + "c_night_mode");
                                }

                                if (properties.has("bs_track_mode")) {
                                    int value = properties.getInt("bs_track_mode");
                                    PreferenceUtils.putInt(getActivity(), "DEVICE_PIR_" + device.getSn() + "bs_track_mode", value);

                                } else {
                                    PreferenceUtils.remove(getActivity(), "DEVICE_PIR_" + device.getSn() + "bs_track_mode");
                                }

                                if (properties.has("nn_label")) {
                                    int value = properties.getInt("nn_label");
                                    PreferenceUtils.putInt(getActivity(), "DEVICE_PIR_" + device.getSn() + "nn_label", value);

                                } else {
                                    if (device.getNnLabel() == 1) {
                                        PreferenceUtils.putInt(getActivity(), "DEVICE_PIR_" + device.getSn() + "nn_label", device.getNnLabel());

                                    } else {
                                        PreferenceUtils.remove(getActivity(), "DEVICE_PIR_" + device.getSn() + "nn_label");
                                    }

                                }

                                // Motion detection
                                if (properties.has("motion_enable")) {
                                    int value = properties.getInt("motion_enable");
                                    PreferenceUtils.putInt(getActivity(), "DEVICE_PIR_" + device.getSn() + "motion_enable", value);

                                } else {
                                    if (DoorbellApplication.isMotionOnByDefault(DeviceInfoFrag.this.device.getOem())){
                                        PreferenceUtils.putInt(getActivity(), "DEVICE_PIR_" + device.getSn() + "motion_enable", 1);
                                    } else {
                                        PreferenceUtils.remove(getActivity(), "DEVICE_PIR_" + device.getSn() + "motion_enable");
                                    }

                                }

                                if (properties.has("reverse_video")) {
                                    int value = properties.getInt("reverse_video");
                                    PreferenceUtils.putInt(getActivity(), "DEVICE_PIR_" + device.getSn() + "reverse_video", value);

                                } else {
                                    PreferenceUtils.remove(getActivity(), "DEVICE_PIR_" + device.getSn() + "reverse_video");
                                }

                                if (properties.has("guard_position")) {
                                    int value = properties.getInt("guard_position");
                                    PreferenceUtils.putInt(getActivity(), "DEVICE_PIR_" + device.getSn() + "guard_position", value);

                                } else {
                                    PreferenceUtils.remove(getActivity(), "DEVICE_PIR_" + device.getSn() + "guard_position");
                                }

                                if (properties.has("bulb_sensor")) {
                                    // The reading goes from double to String to Float, through
                                    // ToastUtils.toSensorValue, and is floored to an int before
                                    // storing. With no reading in the reply, the Device's own
                                    // value is converted the same way, so this key is written on
                                    // each reply that gets this far. light_leve below follows the
                                    // same steps.
                                    float dValue = ToastUtils.toSensorValue(Float.valueOf(String.valueOf(properties.getDouble("bulb_sensor"))));
                                    int value = (int) Math.floor(dValue);
                                    PreferenceUtils.putInt(getActivity(), "DEVICE_PIR_" + device.getSn() + "bulb_sensor", value);

                                } else {
                                    float dValue = ToastUtils.toSensorValue(device.getBulbSenso());
                                    int value = (int) Math.floor(dValue);
                                    PreferenceUtils.putInt(getActivity(), "DEVICE_PIR_" + device.getSn() + "bulb_sensor", value);
                                }

                                if (properties.has("light_leve")) {
                                    float dValue = ToastUtils.toSensorValue(Float.valueOf(String.valueOf(properties.getDouble("light_leve"))));
                                    int value = (int) Math.floor(dValue);
                                    PreferenceUtils.putInt(getActivity(), "DEVICE_PIR_" + device.getSn() + "light_leve", value);

                                } else {
                                    float dValue = ToastUtils.toSensorValue(device.getLightLeve());
                                    int value = (int) Math.floor(dValue);
                                    PreferenceUtils.putInt(getActivity(), "DEVICE_PIR_" + device.getSn() + "light_leve", value);
                                }

                                // A wdr_enable of 1 checks the backlight switch. Any other value,
                                // or no value, leaves the switch as it was.
                                if (properties.has("wdr_enable")){
                                    if (properties.getInt("wdr_enable") == 1){
                                        getActivity().runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                backlightModeSwitch.setChecked(true);
                                            }
                                        });
                                    }
                                }

                                // Broadcasts ACTION_PROPERTIES_LOADED with the serial as sn once
                                // the preferences above have been written.
                                Intent intent = new Intent(DoorbellApplication.ACTION_PROPERTIES_LOADED);
                                intent.putExtra("sn", device.getSn());
                                if (getActivity() != null) {
                                    getActivity().sendBroadcast(intent);
                                }

                            }
                        }
                    } catch (JSONException e) {
                    }
                }

                // Runs whether parsing succeeded or not, so the info views are refreshed from
                // whatever DeviceInfoStore now holds.
                if (getActivity() != null) {
                    getActivity().runOnUiThread(() -> {
                        refreshDeviceInfoUi();
                    });
                }

                // Closes the loading dialog opened at the start of loadDeviceProperties.
                ProgressDialogs.dismiss();
            }
        });
    }

    private void refreshDeviceInfoUi() {
        refreshDeviceInfo();
    }

    /**
     * Reads the cached DeviceInfo for the SD card figures, which are treated as megabytes, and
     * fills the versions and MAC from the Device in both branches. The SD card part runs only for
     * devices that support a card.
     */
    private void refreshDeviceInfo() {
        String remain = "0GB";
        DeviceInfo deviceInfo = DeviceInfoStore.getDeviceInfo(getActivity(), deviceSn);
        if (deviceInfo != null) {
            if (device.isSDCardSupport()) {
                int tfVolume = deviceInfo.getTFVolume();
                int tfFreeSpace = deviceInfo.getTFFreeSpace();
                // Both figures at zero or below show the no-card text. In the second case owners
                // get the error dialog and the texts are left as they were.
                if (tfVolume <= 0 && tfFreeSpace <= 0) {
                    mSDCardTotal.setText(R.string.device_no_sdCard);
                    mSDCardRemain.setText("");
                } else if (tfFreeSpace > tfVolume) {
                    // More free space than capacity means the card reports bad data
                    if (device.isOwner()) {
                        showSdCardErrorDialog();
                    }
                } else {
                    String total = "0GB";
                    try {
                        // Example: volume 30436 and free 512 give "/29.723GB" and "512MB"; free
                        // 2048 gives "2.000GB", because 1024 MB or more switches the free figure
                        // to gigabytes.
                        total = decimalFormat.format(tfVolume / 1024.0F) + "GB";
                        remain = tfFreeSpace >= 1024 ? decimalFormat.format(tfFreeSpace / 1024.0F) + "GB" : tfFreeSpace + "MB";
                    } catch (Exception e) {
                    }
                    mSDCardTotal.setText("/" + total);
                    mSDCardRemain.setText(remain);
                }
            }
            mMCUVersion.setText(device.getCurrentMCUVer());
            mFirmwareVersion.setText(device.getCurrentFirmwareVer());
            mMacAddressValue.setText(device.getMac());
        } else {
            mFirmwareVersion.setText(device.getCurrentFirmwareVer());
            mMCUVersion.setText(device.getCurrentMCUVer());
            mMacAddressValue.setText(device.getMac());
        }
        // Same tester checks as updateUpgradeButton. In mode 6 the button gets the in-progress
        // text; otherwise it shows the software label, a space and firmwareVersion.
        if (!TextUtils.isEmpty(firmwareVersion) && DoorbellApplication.loginUserRole == DoorbellApplication.ROLE_TESTER
                && !DoorbellApplication.isZ20(device.getOem())) {
            mUpgradeBtn.setVisibility(View.VISIBLE);
            if (device.getMode() == 6) {
                upgrading = true;
                updateUpgradeButton();
            } else {
                mUpgradeBtn.setText(getResources().getString(R.string.param_ota_software) + " " + firmwareVersion);
            }
        }
    }

    /**
     * Runs the rollback on the UI thread. It restores notification from previousNotification and
     * sets the switch to match, using the same 1, 3 and 255 rule as bindDevice.
     */
    void onNotificationSetFailed() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ProgressDialogs.dismiss();
                // The flag makes the listener skip the callback caused by the setChecked below, so
                // rolling back does not send another request.
                ignoreSwitchChange = true;
                notification = previousNotification;
                if (previousNotification == 1 || previousNotification == 3 || previousNotification == 255) {
                    mSwitchRing.setChecked(true);
                } else {
                    mSwitchRing.setChecked(false);
                }
                ToastUtils.showToast(getActivity(), R.string.device_set_failed, Toast.LENGTH_LONG);
            }
        });
    }

    private void dismissBatteryTips(View view) {
        batteryTipsDialog.dismiss();
    }

    /**
     * A device with status 0 shows the offline icon whatever the signal. Otherwise the threshold
     * is strict: an rssi of -55 shows the good icon and -60 the bad one.
     */
    void updateWifiIcon() {
        if (device.getStatus() == 0) {
            mWifiSingleStatus.setImageResource(R.mipmap.device_info_wifi_offline);
        } else {

            if (rssi > -60) {
                mWifiSingleStatus.setImageResource(R.mipmap.device_info_wifi_good);
            } else {
                mWifiSingleStatus.setImageResource(R.mipmap.device_info_wifi_bad);
            }
        }
    }

    @OnClick(R.id.delete_layout)
    void clickDeleteDevice() {
        removeDevice();
    }

    /**
     * The OK button starts deleteDevice under a loading dialog; the cancel button only dismisses.
     */
    void showIgnoreDialog() {
        AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
        alertDialog.setTitle(getResources().getString(R.string.ignore_device));

        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.OK), (dialogInterface, i) -> {
            onIgnoreDeviceConfirmed(dialogInterface, i);
        });
        alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), (dialogInterface, i) -> {
            dismissIgnoreDialog(alertDialog, dialogInterface, i);
        });

        alertDialog.show();
    }

    /**
     * Runs on the UI thread. Code 0 shows the success toast and finishes the hosting activity; any
     * other code shows the network error toast and leaves the screen open.
     */
    private void onDeleteDeviceResult(int code, Object response) {

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ProgressDialogs.dismiss();
                if (code == 0) {
                    ToastUtils.showToast(getActivity(), R.string.device_delete_succ, Toast.LENGTH_LONG);
                    getActivity().finish();
                } else {
                    ToastUtils.showToast(getActivity(), R.string.net_error, Toast.LENGTH_LONG);
                }
            }
        });
    }

    /**
     * Deletes the device through the server; onDeleteDeviceResult closes the loading dialog opened
     * here.
     */
    private void onIgnoreDeviceConfirmed(DialogInterface dialogInterface, int i) {
        ProgressDialogs.show(getActivity(), R.string.loading);
        ServerApi.Companion.getInstance().deleteDevice(getActivity(), device, (code, data) -> {
            onDeleteDeviceResult(code, data);
        });
    }

    private static void dismissIgnoreDialog(AlertDialog alertDialog, DialogInterface dialogInterface, int i) {
        alertDialog.dismiss();
    }

    /**
     * Formatting is refused with the busy toast in mode 6 and with a toast for non-owners; owners
     * get the confirmation dialog. formatSDCard2 repeats these checks for a second view id.
     */
    @OnClick(R.id.pro_format_sdcard_views)
    void formatSDCard() {
        if (device.getMode() != 6) {
            if (device.isOwner()) {
                showFormatDialog();
            } else {
                ToastUtils.showToast(getActivity(), R.string.param_no_change_net, Toast.LENGTH_LONG);
            }
        } else {
            ToastUtils.showToast(getActivity(), R.string.device_busy, Toast.LENGTH_LONG);
        }
    }
    @OnClick(R.id.rl_format_sd_card)
    void formatSDCard2() {
        if (device.getMode() != 6) {
            if (device.isOwner()) {
                showFormatDialog();
            } else {
                ToastUtils.showToast(getActivity(), R.string.param_no_change_net, Toast.LENGTH_LONG);
            }
        } else {
            ToastUtils.showToast(getActivity(), R.string.device_busy, Toast.LENGTH_LONG);
        }
    }
    /**
     * Only owners can open the rename screen. The receiver's ACTION_DEVICE_RENAMED branch applies
     * a new name when that broadcast arrives.
     */
    @OnClick(R.id.change_device_name)
    void changeDeviceName() {
        if (device.isOwner()) {
            Intent intent = new Intent(getActivity(), RenameDevice.class);
            intent.putExtra("DEVICE_EXTRA", device);
            startActivity(intent);
        } else {
            ToastUtils.showToast(getActivity(), R.string.param_no_operator, Toast.LENGTH_LONG);
        }
    }

    void showFormatDialog() {
        AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
        alertDialog.setTitle(getResources().getString(R.string.device_format_sdcard));

        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.OK), (dialogInterface, i) -> {
            onFormatSdCardConfirmed(dialogInterface, i);
        });
        alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), (dialogInterface, i) -> {
            dismissFormatDialog(alertDialog, dialogInterface, i);
        });

        alertDialog.show();
    }

    /**
     * The format command is sent only when the device status is 2. The ping loop starts 1.5 s
     * later and keeps running until the matching ACTION_FORMAT_RESULT arrives or onDestroy clears
     * the handler.
     */
    private void onFormatSdCardConfirmed(DialogInterface dialogInterface, int i) {
        if (device.getStatus() == 2) {
            ProgressDialogs.show(getActivity(), R.string.loading);
            DeviceCommands.formatTfCard(deviceSn);
            handler.sendEmptyMessageDelayed(MSG_PING, 1500);
        } else {
            ToastUtils.showToast(getActivity(), R.string.device_busy, Toast.LENGTH_LONG);
        }
    }

    private static void dismissFormatDialog(AlertDialog alertDialog, DialogInterface dialogInterface, int i) {
        alertDialog.dismiss();
    }

    private void dismissSdCardErrorDialog(DialogInterface dialogInterface, int i) {
        sdCardErrorDialog.dismiss();
    }

    /**
     * Opens the upgrade screen unless the device status is 0, which gets the offline toast
     * instead.
     */
    private void onOtaConfirmed(DialogInterface dialogInterface, int i) {
        if (device.getStatus() != 0) {
            openOtaUpgrade();
        } else {
            ToastUtils.showToast(getActivity(), R.string.device_offline, Toast.LENGTH_LONG);
        }
    }

    private static void dismissOtaDialog(AlertDialog alertDialog, DialogInterface dialogInterface, int i) {
        alertDialog.dismiss();
    }

    /**
     * Returns the top of the app's ActivityStack, which need not be this fragment's own activity.
     */
    public Activity getCurrentActivity() {
        return ActivityStack.getInstance().getTopActivity();
    }

    /**
     * Returns early while the previous error dialog is still showing, so repeated refreshes do not
     * stack dialogs.
     */
    private void showSdCardErrorDialog() {
        if ((sdCardErrorDialog != null) && sdCardErrorDialog.isShowing()) {
            return;
        }
        sdCardErrorDialog = new AlertDialog.Builder(getActivity()).create();
        sdCardErrorDialog.setMessage(getResources().getString(R.string.device_sdcard_error));
        // OK sends the format command and starts the ping loop after 1.5 s, as the format dialog's
        // OK does.
        sdCardErrorDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.OK), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ProgressDialogs.show(getActivity(), R.string.loading);
                DeviceCommands.formatTfCard(device.getSn());
                handler.sendEmptyMessageDelayed(MSG_PING, 1500);
            }
        });

        sdCardErrorDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), (dialogInterface, i) -> {
            dismissSdCardErrorDialog(dialogInterface, i);
        });
        // Touches outside the dialog do not close it.
        sdCardErrorDialog.setCanceledOnTouchOutside(false);
        sdCardErrorDialog.show();
    }

    /**
     * Restores the refresh button unless the oem hides it, hides the loading spinner, and sets the
     * icon and text. The oem overrides at the end run last, so they win over the visibility that
     * updateBatteryLevelText chose.
     */
    private void updateBattery(int value) {
        if (!DoorbellApplication.hidesBatteryButton(device.getOem()) && (mGetBattery.getVisibility() == View.GONE)) {
            mGetBattery.setVisibility(View.VISIBLE);
        }
        if (mLoadingForBattery.getVisibility() == View.VISIBLE) {
            mLoadingForBattery.setVisibility(View.GONE);
        }
        mLoadingForBattery.setVisibility(View.GONE);
        mBatteryLevel.setVisibility(View.VISIBLE);
        mBatteryLevelImg.setImageResource(AppUtils.getProBatteryIcon(value, device));
        updateBatteryLevelText(value);
        // An offline device whose oem shows an offline icon gets a fixed icon and no text,
        // whatever the level.
        if ((device.getStatus() == 0) && DoorbellApplication.showsOfflineBatteryIcon(device.getOem())) {
            mBatteryLevel.setVisibility(View.GONE);
            mBatteryLevelImg.setImageResource(R.mipmap.battery_device_pro_4);
        } else if (DoorbellApplication.hidesBatteryText(device.getOem())) {
            mBatteryLevel.setVisibility(View.GONE);
        }
    }

    /**
     * A level equal to INVALID_BATTERY_LEVEL shows "-". In the low-byte branch 85 shows "85%" and
     * 200 is clamped to "100%". A value such as 0x0155 goes to AppUtils.getBatteryPercent and its
     * result is clamped to 0..100.
     */
    private void updateBatteryLevelText(int value) {
        if (value != DoorbellApplication.INVALID_BATTERY_LEVEL) {
            // A clear high byte means the low byte holds the plain percentage
            if (((value >> 8) & 0xFF) == 0) {
                int percent = (value & 0xFF);
                if (percent < 0) {
                    percent = 0;
                }
                if (percent > 100) {
                    percent = 100;
                }
                mBatteryLevel.setText(percent + "%");
                // Below 20% the low-battery dialog is requested, and showBatteryTipsDialog shows
                // it at most once per fragment instance. The AppUtils branch requests no dialog.
                if (percent < 20) {
                    // Warn the user about the low battery
                    showBatteryTipsDialog(percent);
                }

                if (DoorbellApplication.hidesBatteryPercent(device.getOem())) {
                    mBatteryLevel.setVisibility(View.GONE);
                } else {
                    mBatteryLevel.setVisibility(View.VISIBLE);
                }
            } else {
                int percent = AppUtils.getBatteryPercent(value);
                if (percent < 0) {
                    percent = 0;
                }
                if (percent > 100) {
                    percent = 100;
                }
                mBatteryLevel.setText(percent + "%");
                mBatteryLevel.setVisibility(View.VISIBLE);

                // In the AppUtils branch, oems that hide partial levels hide the text below 100%;
                // otherwise oems that hide powered levels hide it at any level.
                if (percent < 100 && DoorbellApplication.hidesLevelBelowFull(device.getOem())) {
                    mBatteryLevel.setVisibility(View.GONE);
                } else if (DoorbellApplication.hidesPoweredLevel(device.getOem())) {
                    mBatteryLevel.setVisibility(View.GONE);
                }
            }
        } else {
            mBatteryLevel.setText("-");
        }

    }

    /**
     * Mode 6 shows the blue status. Otherwise status -1 or 3 shows the spinner with the text
     * invisible, 1 shows blue, 2 shows green, and any other status shows green for isZ20 oems and
     * gray for the rest. isZ20 devices are then overridden: status 1 keeps the row with blue and
     * the spinner, and any other status hides the whole row.
     */
    private void updateStatusView() {
        if (device.getMode() == 6) {
            mStatusTV.setBackgroundResource(R.drawable.btn_blue_bg);
            mStatusTV.setVisibility(View.VISIBLE);
            mStatusViews.setVisibility(View.VISIBLE);
        } else {
            int status = device.getStatus();
            mStatusProgressbar.setVisibility(View.GONE);
            if (status == -1 || status == 3) {
                if (mStatusProgressbar.getVisibility() != View.VISIBLE) {
                    mStatusProgressbar.setVisibility(View.VISIBLE);
                }
                if (mStatusTV.getVisibility() != View.INVISIBLE) {
                    mStatusViews.setVisibility(View.VISIBLE);
                    mStatusTV.setVisibility(View.INVISIBLE);
                }
            } else if (status == 1) {
                mStatusTV.setBackgroundResource(R.drawable.btn_blue_bg);
                mStatusTV.setVisibility(View.VISIBLE);
                mStatusViews.setVisibility(View.VISIBLE);
            } else if (status == 2) {
                mStatusTV.setBackgroundResource(R.drawable.btn_green_bg);
                mStatusTV.setVisibility(View.VISIBLE);
                mStatusViews.setVisibility(View.VISIBLE);
            } else {
                if (DoorbellApplication.isZ20(device.getOem())) {
                    mStatusTV.setBackgroundResource(R.drawable.btn_green_bg);
                } else {
                    mStatusTV.setBackgroundResource(R.drawable.btn_gray_big_bg);
                }
                mStatusTV.setVisibility(View.VISIBLE);
                mStatusViews.setVisibility(View.VISIBLE);
            }

        }
        if (DoorbellApplication.isZ20(device.getOem())) {
            if (device.getStatus() == 1) {
                mStatusTV.setBackgroundResource(R.drawable.btn_blue_bg);
                mStatusProgressbar.setVisibility(View.VISIBLE);
                mStatusViews.setVisibility(View.VISIBLE);
            } else {
                mStatusViews.setVisibility(View.GONE);
                mStatusProgressbar.setVisibility(View.GONE);
            }

        }
    }


    /**
     * The bar only records its value in ringVolumeLevel; nothing is sent while dragging. The value
     * goes to the device when onPause finds it differs from lastRingVolume.
     */
    private void setRingVolumeListener() {
        ringVolume.setOnProgressChangedListener(new VoiceBubbleSeekBar.ProgressChangedListener() {
            @Override
            public void onProgressChanged(final VoiceBubbleSeekBar seekBar, int progress, float progressFloat, boolean fromUser) {
                ringVolumeLevel = progress;

            }

            @Override
            public void onStartTrackingTouch(VoiceBubbleSeekBar seekBar, int progress, float progressFloat) {
                // For status 1 a busy toast appears when dragging starts, but the drag itself is
                // not blocked.
                if (device.getStatus() == 1) {
                    ToastUtils.showToast(getActivity(), R.string.device_busy, Toast.LENGTH_LONG);
                }
            }

            @Override
            public void onStopTrackingTouch(VoiceBubbleSeekBar seekBar, int progress, float progressFloat, boolean fromUser) {

            }
        });
    }

    /**
     * Opens the loading dialog at once and sends after one second through the handler, so
     * onDestroy's removeCallbacksAndMessages drops a request that is still waiting. The value sent
     * is the one passed in at toggle time.
     */
    private void sendNotificationDelayed(int notification) {
        ProgressDialogs.show(getActivity(), R.string.loading);
        handler.postDelayed(() -> {
            requestNotificationSet(notification);
        }, 1000);
    }

    /**
     * On code 0 it broadcasts ACTION_SET_NOTIFICATION carrying sn and the field's current value,
     * then shows the success toast. Any other code rolls back through onNotificationSetFailed.
     */
    private void onNotificationSetResult(int code) {
        ProgressDialogs.dismiss();
        if (code == 0) {
            Intent intent = new Intent("ACTION_SET_NOTIFICATION");
            intent.putExtra("sn", device.getSn());
            intent.putExtra("notification", notification);
            getActivity().sendBroadcast(intent);
            ToastUtils.showToast(getActivity(), R.string.device_set_success, Toast.LENGTH_LONG);
        } else {
            onNotificationSetFailed();
        }
    }

    /**
     * Checks the activity twice, before posting and again inside the posted task, since the
     * fragment may detach between the two.
     */
    private void onNotificationSetUi(int code, Object data) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(() -> {
                if (getActivity() != null) {
                    onNotificationSetResult(code);
                }
            });
        }
    }

    private void requestNotificationSet(int notification) {
        ServerApi.Companion.getInstance().updateNotification(getActivity(), device.getSn(), notification, (code, data) -> {
            onNotificationSetUi(code, data);
        });
    }

    /**
     * Opens the volume screen for any user, unlike rename and time zone, which are owner-only. The
     * receiver's ACTION_RING_VOLUME_CHANGED branch shows a new value when that broadcast arrives.
     */
    @OnClick(R.id.ring_vol_views)
    void setRingVol() {
        Intent intent = new Intent(getActivity(), SettingDeviceVolume.class);
        intent.putExtra("DEVICE_EXTRA", device);
        startActivity(intent);
    }

    /**
     * Only owners may open the time zone screen. The receiver's ACTION_TIMEZONE_CHANGED branch
     * updates the view when that broadcast arrives.
     */
    @OnClick(R.id.timezone_rl)
    void seTimeZone() {

        if (device.isOwner()) {
            Intent intent = new Intent(getActivity(), SettingDeviceTimeZone.class);
            intent.putExtra("DEVICE_EXTRA", device);
            startActivity(intent);
        } else {
            ToastUtils.showToast(getActivity(), R.string.param_no_operator, Toast.LENGTH_LONG);
        }

    }

    @OnClick(R.id.wifi_views)
    void seNetwork() {
        changeNetwork();
    }

    /**
     * Non-owners get the no-modify toast. For isZ20 owners the add-device Wi-Fi flow opens in
     * change-network mode. For other owners, changeNet 0 does nothing, changeNet 1 with status 0
     * shows offline, status 1 shows busy, and any other case opens ChangeDeviceNetwork.
     */
    void changeNetwork() {
        if (device.isOwner()) {
            if (DoorbellApplication.isZ20(device.getOem())) {
                Intent intent = new Intent(getActivity(), AddDeviceOpenNewWiFi.class);
                intent.putExtra(DoorbellApplication.addDeviceType, 1);
                intent.putExtra(DoorbellApplication.EXTRA_ADD_SOURCE, DoorbellApplication.SOURCE_CHANGE_NETWORK);
                intent.putExtra("isZ20", true);
                startActivity(intent);
            } else {
                if (device.getChangeNet() != 0) {
                    if ((device.getChangeNet() == 1) && (device.getStatus() == 0)) {
                        ToastUtils.showToast(getActivity(), R.string.device_offline, Toast.LENGTH_LONG);
                    } else if (device.getStatus() == 1) {
                        ToastUtils.showToast(getActivity(), R.string.device_busy, Toast.LENGTH_LONG);
                    } else {
                        Intent intent = new Intent(getActivity(), ChangeDeviceNetwork.class);
                        intent.putExtra("DEVICE_EXTRA", device);
                        startActivity(intent);
                    }
                }
            }
        } else {
            ToastUtils.showToast(getActivity(), R.string.param_no_modify, Toast.LENGTH_LONG);
        }
    }

    /**
     * Passes only the serial, as UUID_EXTRA, unlike the other screens, which receive the whole
     * Device; non-owners get a toast.
     */
    @OnClick(R.id.pro_night_lam_views)
    void openFillLight() {
        if (device.isOwner()) {
            Intent intent = new Intent(getActivity(), SettingFillLight.class);
            intent.putExtra("UUID_EXTRA", deviceSn);
            startActivity(intent);
        } else {
            ToastUtils.showToast(getActivity(), R.string.param_no_change_net, Toast.LENGTH_LONG);
        }
    }

    @OnClick(R.id.upgrade_btn)
    void upgradeBtn() {
        onUpgradeClicked();
    }

    /**
     * Mode 6 forces upgrading to true. While upgrading, the upgrade screen opens straight away;
     * otherwise a confirmation dialog comes first, and its OK refuses a device with status 0.
     */
    void onUpgradeClicked() {
        if (device.getMode() == 6) {
            upgrading = true;
        }
        if (upgrading) {
            openOtaUpgrade();
        } else {
            AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
            alertDialog.setTitle(getResources().getString(R.string.param_ota_software));
            alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.OK), (dialogInterface, i) -> {
                onOtaConfirmed(dialogInterface, i);
            });

            alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), (dialogInterface, i) -> {
                dismissOtaDialog(alertDialog, dialogInterface, i);
            });

            alertDialog.show();
        }
    }

    /**
     * Views are bound before bindDevice writes to them, and the receiver is registered after that.
     * Testers also ask the server for the upgrade state.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_device_properties, null);
        ButterKnife.bind(this, view);
        bindDevice();
        registerDeviceReceiver();
        if (DoorbellApplication.loginUserRole == DoorbellApplication.ROLE_TESTER) {
            subscribeDeviceEvents();
        }
        return view;
    }

    /**
     * Clears every pending handler message and runnable (the ping loop, the delayed notification
     * request and the battery fallback), then unregisters the receiver registered in onCreateView.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
        Activity activity = getActivity();
        if (activity != null) {
            activity.unregisterReceiver(receiver);
        }
    }

    /**
     * Sends a changed ring volume when the screen pauses; an unchanged value sends no command.
     */
    @Override
    public void onPause() {
        super.onPause();
        if ((getActivity() != null) && (lastRingVolume != ringVolumeLevel)) {
            saveRingVolume();
        }
    }

    /**
     * Reloads properties on each resume, with a loading dialog each time. It also fills the Wi-Fi
     * and battery views from the cache right away, without waiting for the server reply.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (getActivity() != null) {
            loadDeviceProperties(device);
            DeviceInfo deviceInfo = DeviceInfoStore.getDeviceInfo(getActivity(), device.getSn());
            if (deviceInfo != null) {

                mWiFiNameValue.setText(deviceInfo.getSsid());

                // The status text is the AppUtils signal label followed by the raw value, e.g. the
                // label and " (RSSI -55)".
                mWiFiStatusValue.setText(AppUtils.getSignalText(deviceInfo.getRssi(), getActivity()) + " (RSSI " + deviceInfo.getRssi() + ")");
                rssi = deviceInfo.getRssi();
                updateWifiIcon();
                int batteryLevel = deviceInfo.getBatteryLevel();
                // A cached level equal to INVALID_BATTERY_LEVEL falls back to the Device's level,
                // as does the case with no cache at all.
                if (batteryLevel == DoorbellApplication.INVALID_BATTERY_LEVEL) {
                    updateBattery(device.getBatteryLevel());
                } else {
                    updateBattery(deviceInfo.getBatteryLevel());
                }
            } else {
                updateBattery(device.getBatteryLevel());
            }
        }
    }

    /**
     * Precondition: the hosting activity's intent carries a Device as DEVICE_EXTRA, since getSn is
     * called on it right away. The serial is also written to DoorbellApplication.settingsDeviceSn,
     * which is shared app-wide.
     */
    void bindDevice() {
        Intent intent = getActivity().getIntent();
        device = intent.getParcelableExtra("DEVICE_EXTRA");
        DoorbellApplication.settingsDeviceSn=device.getSn();
        deviceSn = device.getSn();
        deviceName.setText(device.getName());
        // The upgrade fields are filled only when at least one version extra and the download URL
        // are both present. Otherwise they stay null and the tester upgrade button stays hidden.
        if (intent.hasExtra("MCU_VER_EXTRA") || intent.hasExtra("FIRMWARE_VER_EXTRA")) {
            if (intent.hasExtra("DOWNLOAD_URL_EXTRA")) {
                mcuVersion = intent.getStringExtra("MCU_VER_EXTRA");
                firmwareVersion = intent.getStringExtra("FIRMWARE_VER_EXTRA");
                downloadUrl = intent.getStringExtra("DOWNLOAD_URL_EXTRA");
                // When upgrade extras are present, a scroll request is posted after the first global
                // layout, so the scroll view moves to its end once; the listener then removes itself.
                propertyScrollView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        propertyScrollView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        propertyScrollView.post(new Runnable() {
                            @Override
                            public void run() {
                                propertyScrollView.fullScroll(View.FOCUS_DOWN);
                            }
                        });
                    }
                });

            }
        }
        // With cloud service 1 the purchase list is set up and its data requested.
        // mCloudStorageLabel is hidden in both branches.
        if (device.getCloudService() == 1) {
            initCloudRecycler();
            mCloudStorageLabel.setVisibility(View.GONE);
            icloudServiceLayout.setVisibility(View.VISIBLE);
        } else {
            mCloudStorageLabel.setVisibility(View.GONE);
            icloudServiceLayout.setVisibility(View.GONE);
        }
        // The upgrade-to-cloud banner appears only when the device offers it and its mode is not
        // 6.
        if (device.getUpgradeCloud() == 1){
            if (device.getMode() != 6){
                mTopADViews.setVisibility(View.VISIBLE);
            }
        }
        updateCloudServiceExpiry();
        if (!TextUtils.isEmpty(device.getTimezone())) {
            mTimezoneViews.setVisibility(View.VISIBLE);
            mTimezoneTV.setText(device.getTimezone());
        }

        // The oem is lower-cased with Locale.US, so the check does not depend on the phone's
        // language; getOem must not return null here. The notification row also shows for isZ20
        // oems.
        if (((device.getOem().toLowerCase(Locale.US).equals("via-db-v6") || (DoorbellApplication.supportsNotifySwitch(device.getOem()))))) {
            mNotifyViews.setVisibility(View.VISIBLE);
        }

        if (DoorbellApplication.isZ20(device.getOem())) {
            mNotifyViews.setVisibility(View.VISIBLE);
        }
        if (DoorbellApplication.hidesBatteryButton(device.getOem())) {
            mGetBattery.setVisibility(View.GONE);
        }
        mUUIDNum.setText(device.getCname());
        mAPPVersion.setText(DoorbellApplication.appVersionName);
        // In mode 6 the screen starts with upgrading set, and the button gets the in-progress text
        // if the tester checks pass.
        if (device.getMode() == 6) {
            upgrading = true;
            updateUpgradeButton();
        }
        mFormatSDCardViews.setVisibility(device.isSDCardSupport() ? View.VISIBLE : View.GONE);
        mSDCardRemainViews.setVisibility(device.isSDCardSupport() ? View.VISIBLE : View.GONE);

        // The switch's first state is set before the listener is attached, so this setChecked
        // sends no request.
        notification = device.getNotification();
        if ((notification == 1) || (notification == 3) || (notification == 255)) {
            mSwitchRing.setChecked(true);
        } else {
            mSwitchRing.setChecked(false);
        }
        mSwitchRing.setOnCheckedChangeListener((compoundButton, b) -> {
            onNotifySwitchChanged(compoundButton, b);
        });
        String oem = device.getOem();
        RequestOptions coverOptions = new RequestOptions();
        coverOptions.fallback(DoorbellApplication.getDefaultImage(oem, false));
        coverOptions.error(DoorbellApplication.getDefaultImage(oem, false));
        // Glide shows the oem's default image when the product image model is null (fallback) or
        // fails to load (error); the type icon below works the same way with its own defaults.
        Glide.with(this).load(device.getProductImg()).apply(coverOptions).into(mCover);
        updateStatusView();

        RequestOptions iconOptions = new RequestOptions();
        iconOptions.fallback(DoorbellApplication.usesIconM(device.getOem()) ? R.mipmap.device_item_icon_m : R.mipmap.device_item_icon_d);
        iconOptions.error(DoorbellApplication.usesIconM(device.getOem()) ? R.mipmap.device_item_icon_m : R.mipmap.device_item_icon_d);
        Glide.with(this).load(device.getIconImg()).apply(iconOptions).into(mDeviceTypeImg);

        if (DoorbellApplication.hidesBatteryViews(device.getOem())) {
            batteryViews.setVisibility(View.GONE);
        }

        // Ring volume controls appear only for devices with a ring button. The bar is editable for
        // owners of a device whose status is not 0, or for any isZ20 device, and only then gets
        // the listener that tracks changes.
        if (device.isHasRingButton()) {
            mRingVolumeViewLayout.setVisibility(View.VISIBLE);
            lastRingVolume = device.getRingVolume();
            ringVolumeLevel=lastRingVolume;
            ringVolume.setProgress(device.getRingVolume());
            if ((device.isOwner() && device.getStatus() != 0) || DoorbellApplication.isZ20(device.getOem())) {
                setRingVolumeListener();
                ringVolume.setTouchable(true);
            } else {
                ringVolume.setTouchable(false);
            }
        } else {
            mRingVolumeViewLayout.setVisibility(View.GONE);
        }
    }

    public void setListener(DeviceInfoListener listener) {
        this.listener = listener;
    }

    public interface DeviceInfoListener {

    }

    /**
     * Schedules BatteryRefreshTask after 5 s as a fallback whatever the status, but only a device
     * with status 2 is woken. The flags arm the receiver to ping once on fast streaming and to
     * send standby once the level arrives, and the refresh button is swapped for a spinner until
     * updateBattery restores it.
     */
    @OnClick(R.id.top_views_battery_btn)
    void getBattery() {
        handler.postDelayed(batteryRefresher, 5000);
        if (device.getStatus() == 2) {
            DeviceCommands.sendWakeup(device.getSn());
            batteryRequested = true;
            batteryReceived = false;
            fastStreamStarted = false;
            if (mGetBattery.getVisibility() == View.VISIBLE) {
                mGetBattery.setVisibility(View.GONE);
            }
            if (mLoadingForBattery.getVisibility() == View.GONE) {
                mLoadingForBattery.setVisibility(View.VISIBLE);
            }
        }
    }

    public DeviceSettingActivity.SaveAction getDeleteCallback() {
        return deleteCallback;
    }

    public DeviceSettingActivity.SaveAction getSaveAction() {
        return deleteCallback;
    }

    /**
     * Returned by both getDeleteCallback and getSaveAction. A call to its save starts the same
     * delete flow as the delete row.
     */
    DeviceSettingActivity.SaveAction deleteCallback = new DeviceSettingActivity.SaveAction() {

        @Override
        public void save() {
            removeDevice();
        }
    };


    /**
     * Each action added here has its own branch in DeviceEventReceiver.onReceive.
     */
    void registerDeviceReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(DoorbellApplication.ACTION_FORMAT_RESULT);
        intentFilter.addAction(DoorbellApplication.ACTION_NETWORK_PROPERTIES);
        intentFilter.addAction(DoorbellApplication.ACTION_DEVICES_UPDATED);
        intentFilter.addAction(DoorbellApplication.ACTION_UPGRADE_DONE);
        intentFilter.addAction("ACTION_DEVICE_HAS_BEEN_DELETED");
        intentFilter.addAction("ACTION_DEVICE_UPDATE_ERROR");
        intentFilter.addAction(DoorbellApplication.ACTION_DEVICE_RENAMED);
        intentFilter.addAction(DoorbellApplication.ACTION_RING_VOLUME_CHANGED);
        intentFilter.addAction(DoorbellApplication.ACTION_TIMEZONE_CHANGED);
        intentFilter.addAction("DEVICE_PROPERTIES_FINISH");
        intentFilter.addAction("ACTION_DEVICE_STATE_FAST_STREAMING");
        intentFilter.addAction(DoorbellApplication.ACTION_BATTERY_LEVEL);
        intentFilter.addAction(DoorbellApplication.ACTION_COMMAND_RESULT);

        // The receiver is registered as not exported (below API 33 through ContextCompat), so only
        // broadcasts from this app reach it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            requireActivity().registerReceiver(receiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            ContextCompat.registerReceiver(requireActivity(), receiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        }
    }

    /**
     * For isZ20 oems the app sends standby, stores the value locally and on the server, and
     * updates the shared list entry; this path needs the device to be in
     * DoorbellApplication.deviceList, because the looked-up index is used directly. Other devices
     * get a setRingVolume command instead.
     */
    void saveRingVolume() {
        if (DoorbellApplication.isZ20(device.getOem())) {
            DeviceCommands.sendStandby(device.getSn());
            DeviceInfoStore.saveRingVolume(getActivity(), device.getSn(), ringVolumeLevel);

            ServerApi.Companion.getInstance().updateRingVolume(getActivity(), device.getSn(), "" + ringVolumeLevel);

            Device realIPCDevice = DoorbellApplication.deviceList.get(DoorbellApplication.deviceList.indexOf(device));
            realIPCDevice.setRingVolume(ringVolumeLevel);
        } else {
            DeviceCommands.setRingVolume(device.getSn(), ringVolumeLevel);
        }
    }

    /**
     * Fallback that runs 5 s after getBattery unless an ACTION_BATTERY_LEVEL broadcast for this
     * device cancels it. It shows the cached level, or the Device's, and through updateBattery
     * puts the refresh button back in place of the spinner.
     */
    class BatteryRefreshTask implements Runnable {

        @Override
        public void run() {
            DeviceInfo deviceInfo = DeviceInfoStore.getDeviceInfo(getActivity(), deviceSn);
            if (deviceInfo != null) {
                updateBattery(deviceInfo.getBatteryLevel());
            } else {
                updateBattery(device.getBatteryLevel());
            }
        }
    }

    BatteryRefreshTask batteryRefresher = new BatteryRefreshTask();

    /**
     * Registered on the activity in registerDeviceReceiver, so onReceive runs on the main thread.
     * Each branch handles one action.
     */
    class DeviceEventReceiver extends BroadcastReceiver {

        @SuppressLint("SuspiciousIndentation")
        @Override
        public void onReceive(Context context, Intent intent) {
            // Format results are handled only for owners and only when the result's udid matches
            // this device. An owner's loading dialog is dismissed for any format result, even one
            // for another device or with unparsable data.
            if (DoorbellApplication.ACTION_FORMAT_RESULT.equals(intent.getAction())) {

                if (device.isOwner()) {
                    try {
                        JSONObject result = new JSONObject(intent.getStringExtra("result"));
                        if (result.has("udid") && device.getSn().equals(result.getString("udid"))) {
                            int msg = R.string.param_format_success;
                            if (result.getInt("err_no") == 0) {
                                // After a good format the card is empty, so the remaining space
                                // shows the total text without its leading "/". A tf_volume of 0
                                // in the reply shows the no-card text instead.
                                mSDCardRemain.setText(mSDCardTotal.getText().toString().replace("/", ""));
                                int total = result.getJSONObject("info").getInt("tf_volume");
                                if (total == 0) {
                                    mSDCardTotal.setText(getResources().getText(R.string.device_no_sdCard));
                                    mSDCardRemain.setText("");
                                    msg = R.string.device_no_sdCard;
                                }
                            } else {
                                // An err_no of -3 picks its own message string; any other non-zero
                                // value picks the network error.
                                if (result.getInt("err_no") == -3) {
                                    msg = R.string.param_preview_playback;
                                } else {
                                    msg = R.string.net_error;
                                }
                            }
                            // Stops the ping loop started when formatting began, then sends
                            // standby to the device.
                            handler.removeMessages(MSG_PING);
                            DeviceCommands.sendStandby(device.getSn());
                            ToastUtils.showToast(getActivity(), msg, Toast.LENGTH_LONG);

                        }
                    } catch (Exception e) {

                    }
                    ProgressDialogs.dismiss();
                }
            } else if (DoorbellApplication.ACTION_NETWORK_PROPERTIES.equals(intent.getAction())) {
                // nothing to update here
            } else if (intent.getAction().equals(DoorbellApplication.ACTION_DEVICES_UPDATED)) {
                // Only status and mode are copied from the matching device in the list, and the
                // loop stops at the first serial match.
                ArrayList<Device> devices = intent.getParcelableArrayListExtra("devices");
                if ((devices != null) && (devices.size() > 0)) {
                    for (int i = 0; i < devices.size(); i++) {
                        Device deviceTmp = devices.get(i);
                        if (deviceTmp.getSn().equals(device.getSn())) {

                            device.setStatus(deviceTmp.getStatus());
                            device.setMode(deviceTmp.getMode());
                            if (device.getMode() == 6) {
                                updateUpgradeButton();
                            } else {

                                // Outside mode 6, a state of 1 or 2 ends the upgrade display:
                                // upgrading is cleared, the button is hidden and the server is
                                // sent an upgrading flag of 0.
                                if (device.getState() == 2 || device.getState() == 1) {
                                    upgrading = false;
                                    mUpgradeBtn.setVisibility(View.GONE);
                                    ServerApi.Companion.getInstance().otaFlagUpgrading(getActivity(), device, 0, (code, data) -> onDevicePropertyResult(code, data));
                                }
                            }

                            updateWifiIcon();
                            updateStatusView();
                            break;
                        }
                    }
                }


            } else if (intent.getAction().equals(DoorbellApplication.ACTION_UPGRADE_DONE)) {
                // Shows the versions the upgrade targeted as the current ones and clears
                // firmwareVersion. Because the tester checks need a non-empty value, the upgrade
                // button stays hidden afterwards.
                mFirmwareVersion.setText(firmwareVersion);
                firmwareVersion = "";
                mMCUVersion.setText(mcuVersion);
                mUpgradeBtn.setVisibility(View.GONE);
            }  else if ("ACTION_DEVICE_HAS_BEEN_DELETED".equals(intent.getAction())) {
                // For this device, owners close the screen directly. Other users on the
                // DeviceProperties screen first see a dialog naming the removed device; elsewhere
                // the screen simply closes.
                String sn = intent.getStringExtra("udid");
                if (device.getSn().equals(sn)) {

                    if (!device.isOwner()) {

                        Activity currentActivity = ActivityStack.getInstance().getTopActivity();
                        if ((currentActivity != null) && (currentActivity instanceof DeviceProperties)) {
                            AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
                            String deviceName = "";
                            if ((DoorbellApplication.deviceList != null) && (DoorbellApplication.deviceList.size() > 0)) {

                                // A throwaway Device with only the serial set is the indexOf key,
                                // so the name is found only if Device equality matches on serial
                                // alone. This local variable shadows the field.
                                Device device = new Device();
                                device.setSn(sn);
                                int index = DoorbellApplication.deviceList.indexOf(device);
                                if (index >= 0) {
                                    deviceName = DoorbellApplication.deviceList.get(index).getName();
                                }

                            }

                            alertDialog.setTitle(getResources().getString(R.string.dev_manager_remove) + deviceName);

                            alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.OK), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    alertDialog.dismiss();

                                    getActivity().finish();
                                }
                            });

                            alertDialog.setCanceledOnTouchOutside(false);
                            alertDialog.show();
                        } else {
                            getActivity().finish();

                        }
                    } else {
                        getActivity().finish();

                    }
                }

            } else if ("ACTION_DEVICE_UPDATE_ERROR".equals(intent.getAction())) {

                // After an upgrade error the button comes back with the software label and target
                // version, under the same tester checks as updateUpgradeButton.
                if (!TextUtils.isEmpty(firmwareVersion)) {
                    if (DoorbellApplication.loginUserRole == DoorbellApplication.ROLE_TESTER) {
                        if (!DoorbellApplication.isZ20(device.getOem())) {
                            mUpgradeBtn.setText(getResources().getString(R.string.param_ota_software) + firmwareVersion);
                            mUpgradeBtn.setVisibility(View.VISIBLE);
                        }
                    }
                }
            } else if (DoorbellApplication.ACTION_DEVICE_RENAMED.equals(intent.getAction())) {
                String newName = intent.getStringExtra("name");
                if (!TextUtils.isEmpty(newName)) {
                    device.setName(newName);
                    deviceName.setText(newName);
                }
            } else if (DoorbellApplication.ACTION_RING_VOLUME_CHANGED.equals(intent.getAction())) {
                // A missing ringVolume extra counts as 100, and mRingVolumeValue shows the value
                // with a percent sign.
                device.setRingVolume(intent.getIntExtra("ringVolume", 100));
                mRingVolumeValue.setText(device.getRingVolume() + "%");
            } else if (DoorbellApplication.ACTION_TIMEZONE_CHANGED.equals(intent.getAction())) {
                device.setTimezone(intent.getStringExtra("timezone"));
                mTimezoneTV.setText(device.getTimezone());
            } else if ("DEVICE_PROPERTIES_FINISH".equals(intent.getAction())) {
                getActivity().finish();
            } else if ("ACTION_DEVICE_STATE_FAST_STREAMING".equals(intent.getAction())) {
                // Sends one ping per battery request when this device's fast stream starts.
                // Without a request, or after the first ping, the broadcast is ignored.
                if (intent.hasExtra("sn") && device.getSn().equals(intent.getStringExtra("sn"))) {

                    if (!fastStreamStarted) {
                        if (batteryRequested) {
                            DeviceCommands.ping(PreferenceUtils.getString(getActivity(), "login_username", ""), device.getSn());
                            fastStreamStarted = true;
                        }
                    }
                }
            } else if (DoorbellApplication.ACTION_BATTERY_LEVEL.equals(intent.getAction())) {
                // A level for this device cancels the pending BatteryRefreshTask and updates the
                // views, and a missing extra counts as 0. After a request, only the first level
                // received sends standby; later ones do not until getBattery resets
                // batteryReceived.
                String sn = intent.getStringExtra("udid");

                if (device.getSn().equals(sn)) {
                    handler.removeCallbacks(batteryRefresher);
                    int batteryLevel = intent.getIntExtra("battery_level", 0);
                    updateBattery(batteryLevel);
                    if (batteryRequested) {
                        if (!batteryReceived) {
                            batteryReceived = true;
                            DeviceCommands.sendStandby(device.getSn());
                        }
                    }
                }

            } else if (DoorbellApplication.ACTION_COMMAND_RESULT.equals(intent.getAction())) {
                // Only set-property results with a properties array matter. err_no is read first,
                // and a missing one throws a JSONException that is caught. A failed set only
                // closes the loading dialog; a success shows owners a toast unless any changed
                // category is light_leve or ir_led.
                String resultJSON = intent.getStringExtra("result");
                boolean isNormalChange=false;
                if (!TextUtils.isEmpty(resultJSON)) {
                    try {
                        JSONObject resultObject = new JSONObject(resultJSON);
                        int errNo = resultObject.getInt("err_no");
                        if (resultObject.has("cmd") && resultObject.has("properties")) {
                            if (resultObject.get("cmd").equals("set-property")) {
                                ProgressDialogs.dismiss();
                                if (errNo != 0) {
                                    return;
                                }
                                try {
                                    JSONArray propertyArray = resultObject.getJSONArray("properties");
                                    if (propertyArray != null && propertyArray.length() > 0) {
                                        for (int i = 0; i < propertyArray.length(); i++) {
                                            JSONObject jsonObject = propertyArray.getJSONObject(i);
                                            if (jsonObject.has("category")) {
                                                String category =jsonObject.getString("category");
                                                if (category.equals("light_leve") || category.equals("ir_led")){
                                                    isNormalChange = true;
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                }catch (Exception e){

                                }

                                if (!isNormalChange){
                                    if (device.isOwner()) {
                                        ToastUtils.showToast(getActivity(), R.string.device_set_success, Toast.LENGTH_SHORT);
                                    }
                                }

                            }
                        }
                    } catch (JSONException e) {

                    }
                }
            }

        }

    }

    /**
     * Asks the server for the device's live status and passes the reply to onCloudStorageInfoUi;
     * initCloudRecycler is its only caller.
     */
    private void loadPurchaseInfo() {
        ServerApi.Companion.getInstance().getDeviceLiveStatus(getActivity(),device.getSn(),((code, data) -> {
            onCloudStorageInfoUi(code,data);
        }));
    }

    /**
     * Creates the adapter over queueItems before the request is sent, so the reply can notify it.
     * Auto-measure sizes the list to its content inside the outer scroll view, nested scrolling is
     * off so the page scrolls as one, and the touch listener returns true, consuming every touch
     * on the list.
     */
    private void initCloudRecycler() {
        queueAdapter = new PurchaseSkuAdapter(queueItems);
        recycleView.setAdapter(queueAdapter);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getContext());

        layoutManager.setAutoMeasureEnabled(true);
        recycleView.setLayoutManager(layoutManager);
        recycleView.setNestedScrollingEnabled(false);
        recycleView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        loadPurchaseInfo();
    }

    /**
     * Returns at once if the dialog was already shown for this fragment instance or is still
     * showing. setCancelable(false) blocks back and outside touches, so only its go button closes
     * it.
     */
    private void showBatteryTipsDialog(int batteryLevel) {
        if (batteryTipsShown) {
            return;
        }
        if ((batteryTipsDialog != null) && batteryTipsDialog.isShowing()) {
            return;
        }

        batteryTipsDialog = new Dialog(getActivity(), R.style.MyProgressDialogDimEnabled);
        batteryTipsDialog.setCancelable(false);
        RelativeLayout layout = (RelativeLayout) LayoutInflater.from(getActivity()).inflate(R.layout.dialog_battery_tips, null);
        batteryTipsDialog.setContentView(layout);
        Window dialogWindow = batteryTipsDialog.getWindow();
        WindowManager.LayoutParams layoutParams = dialogWindow.getAttributes();
        // The window is a fixed 280 x 320 dp, converted with ScreenUtils.dpToPx and centred.
        layoutParams.width = ScreenUtils.dpToPx(getActivity(), 280f);
        layoutParams.height = ScreenUtils.dpToPx(getActivity(), 320f);
        dialogWindow.setAttributes(layoutParams);
        dialogWindow.setGravity(Gravity.CENTER);
        layout.findViewById(R.id.dialog_battery_tips_go).setOnClickListener(view -> {
            dismissBatteryTips(view);
        });

        TextView tipsText = layout.findViewById(R.id.dialog_battery_tips_tv);
        // Above 10% the yellow text and the level-10 image are used, so 15 gives yellow; 10 or
        // below gives the red text and the level-5 image.
        tipsText.setText(batteryLevel > 10 ? R.string.battery_low_yellow : R.string.battery_low_red);
        ImageView tipsImage = layout.findViewById(R.id.dialog_battery_tips_img);
        tipsImage.setImageResource((batteryLevel > 10) ? R.mipmap.battery_level_10_dialog : R.mipmap.battery_level_5_dialog);
        batteryTipsDialog.show();
        batteryTipsShown = true;
    }

    /**
     * Set after the first showing, so the low-battery dialog appears once per fragment instance.
     */
    boolean batteryTipsShown = false;

    @OnClick(R.id.top_ad_go)
    void toUpgradeCloudStorage() {
        Intent intent = new Intent(getActivity(), UpgradeSDCardToCloudStorage.class);
        intent.putExtra("DEVICE_EXTRA", device);
        startActivity(intent);
    }


    @OnClick(R.id.cloud_storage_service_layout)
    void goCloudStorageService() {

    }

    @OnClick(R.id.cloud_history_layout)
    void cloudStorageUsedView(){

    }
    /**
     * Copies the cname, the same value shown in mUUIDNum, to the clipboard as plain text, then
     * confirms with a toast.
     */
    @OnClick(R.id.pro_device_sn_views)
    void copyDeviceSN() {
        String deviceSN = device.getCname() ;
        ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("text/plain", deviceSN);
        clipboard.setPrimaryClip(clip);
        ToastUtils.showToast(getActivity(), R.string.copy_device_sn_success, Toast.LENGTH_LONG);
    }
}
