/*
 * Shows and edits the settings of one device, which the host activity passes in its intent under
 * DEVICE_EXTRA: name, network, battery, SD card, versions, timezone, ring volume, the notification
 * switch and cloud-storage service. onCreateView binds the views, fills them from that Device and
 * registers one receiver. Each onResume then fetches the properties over HTTP, caches them through
 * PlayJSONAndObject and PreferencesUtils, and redraws from the cached DeviceInfo in setInfos.
 * Pushes from the device arrive as broadcasts to SetPropertyBroadcastReceiver, which updates
 * mDevice and the views in place. One Handler carries both the repeating ping message and the
 * delayed battery fallback, and onDestroy clears that Handler and unregisters the receiver.
 */
package com.dravivia.garmelix.fragment;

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
import com.bumptech.glide.request.RequestOptions;
import com.dravivia.garmelix.DoorbellApplication;
import com.dravivia.garmelix.R;
import com.dravivia.garmelix.activity.AddDeviceOpenNewWiFi;
import com.dravivia.garmelix.activity.ChangeDeviceNetwork;
import com.dravivia.garmelix.activity.DeleteDeviceActivity;
import com.dravivia.garmelix.activity.DeviceProperties;
import com.dravivia.garmelix.activity.DeviceSettingActivity;
import com.dravivia.garmelix.activity.OTAUpgrade;
import com.dravivia.garmelix.activity.RenameDevice;
import com.dravivia.garmelix.activity.SettingDeviceTimeZone;
import com.dravivia.garmelix.activity.SettingDeviceVolume;
import com.dravivia.garmelix.activity.SettingFillLight;
import com.dravivia.garmelix.activity.UpgradeSDCardToCloudStorage;
import com.dravivia.garmelix.bean.Device;
import com.dravivia.garmelix.bean.DeviceInfo;
import com.dravivia.garmelix.communication.AddCMDUtils;
import com.dravivia.garmelix.pay.PurchaseUsedAdapter;
import com.dravivia.garmelix.pay.inapp.SkuToBeUsed;
import com.dravivia.garmelix.sth.ActManager;
import com.dravivia.garmelix.sth.CommentUtils;
import com.dravivia.garmelix.sth.DensityUtils;
import com.dravivia.garmelix.sth.LogUtil;
import com.dravivia.garmelix.sth.PlayJSONAndObject;
import com.dravivia.garmelix.sth.PreferencesUtils;
import com.dravivia.garmelix.widget.ProgressDialog;
import com.dravivia.garmelix.widget.ProgressDialogForHisSDcard;
import com.dravivia.garmelix.widget.view.ICloudCircleProgressView;
import com.dravivia.onlinehelp.net.RequestCallBack;
import com.dravivia.onlinehelp.net.RequestManager;
import com.github.ybq.android.spinkit.SpinKitView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The host activity's intent must already carry a Device under DEVICE_EXTRA when the view is
 * created, because initViews reads it before anything else and every later method dereferences
 * mDevice. ButterKnife fills the annotated fields in onCreateView, so none of them may be used
 * before that call.
 */
public class DeviceInfoFrag extends Fragment {
    /**
     * When a broadcast with this action arrives, the receiver finishes the host activity. The
     * string is both the action name and the constant other code can send.
     */
    public static final String DEVICE_PROPERTIES_FINISH = "DEVICE_PROPERTIES_FINISH";
    @BindView(R.id.top_device_name)
    TextView deviceName;
    @BindView(R.id.net_info_wifi_name_img)
    ImageView mWifiSingleStatus;
    @BindView(R.id.net_info_wifi_name_value)
    TextView mWiFiNameValue;
    @BindView(R.id.net_info_wifi_status_value)
    TextView mWiFiStatusValue;
    @BindView(R.id.net_info_wifi_address_value)
    TextView mMacAddressValue;
    @BindView(R.id.top_views_battery_progressbar)
    ProgressBar mLoadingForBattery;
    @BindView(R.id.top_views_battery_btn)
    ImageButton mGetBattery;
    @BindView(R.id.top_views_battery)
    ImageView mBatteryLevelImg;
    @BindView(R.id.top_views_battery_value)
    TextView mBatteryLevel;
    @BindView(R.id.top_ad_views)
    RelativeLayout mTopADViews;
    @BindView(R.id.top_ad_go)
    ImageButton mTopADGo;
    @BindView(R.id.battery_views)
    RelativeLayout batteryViews;
    @BindView(R.id.status_view)
    RelativeLayout mStatusViews;
    @BindView(R.id.status)
    TextView mStatusTV;
    @BindView(R.id.progress_bar)
    SpinKitView mStatusProgressbar;
    @BindView(R.id.main_notify)
    Switch mSwitchRing;
    @BindView(R.id.main_notify_views)
    RelativeLayout mNotifyViews;
    @BindView(R.id.pro_timezone_value)
    TextView mTimezoneTV;
    @BindView(R.id.timezone_rl)
    RelativeLayout mTimezoneViews;
    /**
     * Glide loads the product image into this view in initViews, using a category image chosen
     * from the oem string as fallback and error image.
     */
    @BindView(2131297295)
    ImageView mCover;
    @BindView(R.id.device_item_type)
    ImageView mDeviceTypeImg;
    @BindView(R.id.pro_ring_vol_value)
    TextView mRingVolumeValue;
    @BindView(R.id.pro_sd_card_remain_value)
    TextView mSDCardRemain;
    @BindView(R.id.pro_sd_card_total_value)
    TextView mSDCardTotal;
    @BindView(R.id.pro_firmware_value)
    TextView mFirmwareVersion;
    @BindView(R.id.pro_mcu_value)
    TextView mMCUVersion;
    @BindView(R.id.pro_app_value)
    TextView mAPPVersion;
    @BindView(R.id.pro_device_num_value)
    TextView mUUIDNum;
    @BindView(R.id.pro_format_sdcard_views)
    RelativeLayout mFormatSDCardViews;
    @BindView(R.id.sd_card_remain_views)
    RelativeLayout mSDCardRemainViews;
    @BindView(R.id.ring_vol_views)
    RelativeLayout mRingVolumeViews;
    @BindView(R.id.pro_firmware_ver_views)
    RelativeLayout mFirmwareVerViews;
    @BindView(R.id.pro_mcu_ver_views)
    RelativeLayout mMCUVerViews;
    @BindView(R.id.pro_firmware_ver_tips)
    TextView mFirmwareVerTips;
    @BindView(R.id.pro_mcu_ver_tips)
    TextView mMCUVerTips;
    @BindView(R.id.upgrade_btn)
    Button mUpgradeBtn;
    @BindView(R.id.cirView)
    ICloudCircleProgressView cirView;
    @BindView(R.id.cloud_storage_days_txt)
    TextView cloudStorageDaysTxt;
    @BindView(R.id.cloud_storage_day_txt)
    TextView cloudStorageDayTxt;
    @BindView(R.id.cloud_storage_total_days_txt)
    TextView cloudStorageTotalDaysTxt;
    @BindView(R.id.cloud_storage_days_left_txt)
    TextView cloudStorageTotalLeftDaysTxt;
    @BindView(R.id.cloud_history_cycle_txt)
    TextView icloudHistoryTxt;
    @BindView(R.id.cloud_storage_days_cycle_txt)
    TextView cloudStorageDaysCycleTxt;
    @BindView(R.id.cloud_storage_days_cycle_img)
    ImageView cloudStorageDaysCycleImg;
    @BindView(R.id.backlight_mode_rl)
    RelativeLayout backlightModeRL;
    @BindView(R.id.backlight_mode_switch)
    Switch backlightModeSwitch;
    @BindView(R.id.cloud_storage_up_icon)
    ImageView cloudStorageUpIcon;
    @BindView(R.id.cloud_storage_service_views)
    RelativeLayout mCloudStorageLabel;
    @BindView(R.id.cloud_storage_service_title)
    TextView mCloudStorageServiceTitle;
    @BindView(R.id.cloud_storage_service_value)
    TextView mCloudStorageServiceValue;
    @BindView(R.id.icloud_storage_layout)
    LinearLayout icloudStorageLayout;
    @BindView(R.id.icloud_free_layout)
    RelativeLayout icloudFreeLayout;
    @BindView(R.id.icloud_history_layout)
    RelativeLayout icloudHistoryLayout;
    @BindView(R.id.icloud_service_layout)
    LinearLayout icloudServiceLayout;
    @BindView(R.id.icloud_service_all_layout)
    LinearLayout icloudServiceAllLayout;
    @BindView(R.id.icloud_free_txt)
    TextView icloudFreeTxt;
    @BindView(R.id.icloud_free_title_txt)
    TextView icloudFreeTitleTxt;
    @BindView(R.id.cloud_storage_service_layout)
    RelativeLayout cloudStorageServiceLayout;
    @BindView(R.id.recycle_view_purchase_used)
    RecyclerView recycleView;
    @BindView(R.id.property_scroll)
    NestedScrollView propertyScrollView;
    @BindView(R.id.ll_purchase)
    LinearLayout purchaseLayout;
    /**
     * These two flags track one battery refresh cycle. getBattery sets hasSendWakeup and clears
     * hasSendStandby. The first matching battery-level broadcast after that sends standby once and
     * sets hasSendStandby, so later broadcasts in the same cycle do not repeat it.
     */
    boolean hasSendWakeup = false;
    boolean hasSendStandby = false;
    /**
     * The adapter is created in startGetCloudServiceInfoFromServer and shares mSkuToBeUsedList.
     * That method clears the list and refills it from the server's queue array before it notifies
     * the adapter.
     */
    PurchaseUsedAdapter mSkuToBeUsedAdapter = null;
    List<SkuToBeUsed> mSkuToBeUsedList = new ArrayList<>();
    Device mDevice;
    /**
     * This holds the serial read from mDevice in initViews. It is used as the cache key for
     * PlayJSONAndObject and for commands that take a serial.
     */
    String mDeviceSN;
    /**
     * These three values are set only when the intent carries a download URL and at least one
     * version. They are forwarded unchanged to OTAUpgrade. After an upgrade-success broadcast
     * mFirmwareVer is cleared, so every later check of the upgrade button that needs a non-empty
     * firmware version fails.
     */
    String mMCUVer;
    String mFirmwareVer;
    String mDownloadUrl;
    /**
     * This starts true, matching an expanded purchase section. cloudStorageUsedView flips it on
     * each tap.
     */
    boolean isShowPurchase = true;
    /**
     * Sizes are formatted in GB with exactly three decimals. For example, a card total of 30436 MB
     * gives 30436 / 1024 = 29.7226…, shown as "29.723".
     */
    DecimalFormat mDF = new DecimalFormat("#.000");
    /**
     * This is set when the device reports mode 6 or when the upgrade-state query returns state 1.
     * It is cleared when a state broadcast shows another mode together with state 1 or 2.
     * gotoOTAUpgrade passes it as extra_upgrade_state, and while it is true showUpgradeDialog
     * skips the confirmation.
     */
    boolean isUpgrading = false;
    DeviceInfoFragCallback deviceInfoFragCallback;
    SetPropertyBroadcastReceiver mSetPropertyBroadcastReceiver = new SetPropertyBroadcastReceiver();
    /**
     * This limits the fast-streaming broadcast to one ping per wake-up. getBattery resets it, and
     * the receiver sets it after sending the ping.
     */
    boolean isSendPing = false;
    /**
     * The RSSI from the cached DeviceInfo is stored here in onResume. setWiFiImgSrc compares it
     * against -60 to pick the good or bad icon.
     */
    int mWiFiRssi = 0;
    public final int WHAT_SEND_PING = 1;
    /**
     * This Handler is created without a Looper, so it is bound to the looper of the thread that
     * builds the fragment. Besides the ping messages it also runs mUpdateBatteryFromLocalData. The
     * format flows post what 1, which equals WHAT_SEND_PING.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == WHAT_SEND_PING) {
                // Each ping is sent with the stored login user name and reschedules itself 3000 ms
                // later. Once started, pings go out every 3 s until removeMessages(1) in the
                // format-result branch or removeCallbacksAndMessages in onDestroy stops them.
                AddCMDUtils.ping(PreferencesUtils.getValue(getActivity(), "login_username", ""), mDevice.getSn());
                handler.sendEmptyMessageDelayed(WHAT_SEND_PING, 3000);
            }
        }
    };
    AlertDialog SDCardErrorDialog;
    Dialog lowBatteryTipDialog;
    /**
     * After the low-battery dialog has been shown once, this stays true for the life of the
     * fragment. Later low readings then skip the dialog.
     */
    boolean hasShowBatteryTipDialog = false;
    Dialog mDialog;
    /**
     * This handles the host activity's right button. An owner is sent to DeleteDeviceActivity with
     * the device. Anyone else gets a confirmation dialog that removes the device through the
     * server. The host reaches this through getRightBtnClick.
     */
    DeviceSettingActivity.RightBtnClick mRightBtnClick = new DeviceSettingActivity.RightBtnClick() {
        @Override
        public void onRightBtnClick() {
            if (mDevice.isOwner()) {
                Intent intent = new Intent(getActivity(), DeleteDeviceActivity.class);
                intent.putExtra("DEVICE_EXTRA", mDevice);
                startActivity(intent);
            } else {
                showDeleteDeviceDialog();
            }

        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // ButterKnife must bind before initViews, because initViews writes to the bound fields.
        // The receiver is registered here and unregistered in onDestroy, so the two calls must
        // stay paired.
        View view = inflater.inflate(R.layout.frag_device_properties, null);
        ButterKnife.bind(this, view);
        initViews();
        registerReceiver();
        // Only the tester role asks the server whether an upgrade is already running. The upgrade
        // button is also shown only to that role.
        if (DoorbellApplication.mUserRole == DoorbellApplication.ROLE_TESTER) getUpgradeSate();
        return view;
    }

    @OnClick(R.id.upgrade_btn)
    void upgradeBtn() {
        showUpgradeDialog();
    }

    @OnClick(R.id.upgrade_cloud_storage)
    void toUpgradeCloudStorage() {
        Intent intent = new Intent(getActivity(), UpgradeSDCardToCloudStorage.class);
        intent.putExtra("DEVICE_EXTRA", mDevice);
        startActivity(intent);
    }

    @OnClick(R.id.ring_vol_views)
    void setRingVol() {
        Intent intent = new Intent(getActivity(), SettingDeviceVolume.class);
        intent.putExtra("DEVICE_EXTRA", mDevice);
        startActivity(intent);
    }

    @OnClick({R.id.net_info_wifi_views})
    void seNetwork() {
        changeDeviceNet();
    }

    @OnClick(R.id.timezone_rl)
    void seTimeZone() {
        // Only the owner may change the timezone. The setting screen reports back through
        // ACTION_CHANGE_TIME_ZONE, which the receiver uses to refresh the label.
        if (mDevice.isOwner()) {
            Intent intent = new Intent(getActivity(), SettingDeviceTimeZone.class);
            intent.putExtra("DEVICE_EXTRA", mDevice);
            startActivity(intent);
        } else {
            Toast.makeText(getActivity(), R.string.param_no_operator, Toast.LENGTH_LONG).show();
        }
    }

    @OnClick(R.id.used_days_cir_layouts)
    void cloudStorageUsedView() {
        // This toggles the purchase details. Showing them expands both the service layout and the
        // purchase list and points the arrow up, and hiding them collapses both and points it
        // down.
        if (!isShowPurchase) {
            isShowPurchase = true;
            icloudServiceAllLayout.setVisibility(View.VISIBLE);
            cloudStorageUpIcon.setImageResource(R.mipmap.cloud_storage_up);
            purchaseLayout.setVisibility(View.VISIBLE);
        } else {
            isShowPurchase = false;
            icloudServiceAllLayout.setVisibility(View.GONE);
            purchaseLayout.setVisibility(View.GONE);
            cloudStorageUpIcon.setImageResource(R.mipmap.cloud_storage_down);
        }
    }

    @OnClick(R.id.rename_layout)
    void changeDeviceName() {
        if (mDevice.isOwner()) {
            Intent intent;
            intent = new Intent(getActivity(), RenameDevice.class);
            intent.putExtra("DEVICE_EXTRA", mDevice);
            startActivity(intent);
        } else {
            Toast.makeText(getActivity(), R.string.param_no_operator, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Owners only. For the device type matched by isEKENZ20Device, the network is changed through
     * the AP-mode add flow with add type 1. Otherwise getChangeNet 0 returns silently, and
     * changeNet 1 with status 0 shows the offline toast. Status 1 is treated as busy. For example,
     * changeNet 1 with status 2 passes both checks and opens ChangeDeviceNetwork.
     */
    void changeDeviceNet() {
        if (mDevice.isOwner()) {
            if (DoorbellApplication.isEKENZ20Device(mDevice.getOem())) {
                Intent intent = new Intent(getActivity(), AddDeviceOpenNewWiFi.class);
                intent.putExtra(DoorbellApplication.ADD_DEVICE_TYPE, 1);
                intent.putExtra(DoorbellApplication.AP_MODE_FROM_TYPE, DoorbellApplication.AP_MODE_FROM_REGISTER_BY_SCAN);
                intent.putExtra("isZ20", true);
                startActivity(intent);
            } else {
                if (mDevice.getChangeNet() == 0) {
                    return;
                } else if (mDevice.getChangeNet() == 1 && mDevice.getStatus() == 0) {
                    Toast.makeText(getActivity(), R.string.device_offline, Toast.LENGTH_LONG).show();
                    return;
                }
                if (mDevice.getStatus() == 1) {
                    Toast.makeText(getActivity(), R.string.device_busy, Toast.LENGTH_LONG).show();
                } else {
                    Intent intent = new Intent(getActivity(), ChangeDeviceNetwork.class);
                    intent.putExtra("DEVICE_EXTRA", mDevice);
                    startActivity(intent);
                }
            }

        } else {
            Toast.makeText(getActivity(), R.string.param_no_modify, Toast.LENGTH_LONG).show();
        }
    }

    @OnClick({R.id.pro_format_sdcard_views})
    void formatSDCard() {
        // Mode 6 is the state this fragment treats as upgrading, so formatting is refused with the
        // busy toast. formatSDCard2 applies the same rules for the second entry view.
        if (mDevice.getMode() != 6) {
            if (mDevice.isOwner()) {
                showFormatSDCardDialog();
            } else {
                Toast.makeText(getActivity(), R.string.param_no_change_net, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(getActivity(), R.string.device_busy, Toast.LENGTH_LONG).show();
        }
    }

    @OnClick({R.id.sd_card_remain_views})
    void formatSDCard2() {
        if (mDevice.getMode() != 6) {
            if (mDevice.isOwner()) {
                showFormatSDCardDialog();
            } else {
                Toast.makeText(getActivity(), R.string.param_no_change_net, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(getActivity(), R.string.device_busy, Toast.LENGTH_LONG).show();
        }
    }

    void setWiFiImgSrc() {
        // Status 0 always shows the offline icon. Otherwise the comparison is strict: an RSSI of
        // -55 shows the good icon, while -60 or lower shows the bad one.
        if (mDevice.getStatus() == 0) {
            mWifiSingleStatus.setImageResource(R.mipmap.device_info_wifi_offline);
        } else {
            mWifiSingleStatus.setImageResource(mWiFiRssi > -60 ? R.mipmap.device_info_wifi_good : R.mipmap.device_info_wifi_bad);
        }
    }

    @OnClick(R.id.top_views_battery_btn)
    void getBattery() {
        // The 5 s fallback is scheduled for every tap, whatever the status. If no battery
        // broadcast removes it in time, the cached level is shown instead.
        handler.postDelayed(mUpdateBatteryFromLocalData, 5000);
        // Only a device in status 2 is sent a wake-up. That tap also starts a new cycle for the
        // standby and ping flags and swaps the refresh button for the spinner until
        // updateBatteryDisplay restores it.
        if (mDevice.getStatus() == 2) {
            AddCMDUtils.wakeUp(mDevice.getSn());
            hasSendWakeup = true;
            hasSendStandby = false;
            isSendPing = false;
            if (mGetBattery.getVisibility() == View.VISIBLE) {
                mGetBattery.setVisibility(View.GONE);
            }
            if (mLoadingForBattery.getVisibility() == View.GONE) {
                mLoadingForBattery.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * This is the fallback run 5 s after a battery refresh. It prefers the level cached in
     * DeviceInfo and otherwise uses the level held on mDevice. Going through updateBatteryDisplay
     * also hides the spinner and brings back the refresh button.
     */
    class UpdateBatteryFromLocalData implements Runnable {

        @Override
        public void run() {
            DeviceInfo deviceInfo = PlayJSONAndObject.getDeviceInfoFromXML(getActivity(), mDeviceSN);
            if (deviceInfo != null) {
                updateBatteryDisplay(deviceInfo.getBatteryLevel());
            } else {
                updateBatteryDisplay(mDevice.getBatteryLevel());
            }
        }
    }

    /**
     * There is a single instance, so handler.removeCallbacks in the battery-level branch can
     * cancel exactly the pending fallback.
     */
    UpdateBatteryFromLocalData mUpdateBatteryFromLocalData = new UpdateBatteryFromLocalData();

    void initViews() {
        Intent intent = getActivity().getIntent();
        // The device comes from the host activity's intent, not from fragment arguments. Its
        // serial is also written to the application-wide current-device field.
        mDevice = intent.getParcelableExtra("DEVICE_EXTRA");
        DoorbellApplication.mCurrentDeviceSN = mDevice.getSn();
        mDeviceSN = mDevice.getSn();
        deviceName.setText(mDevice.getName());
        // Upgrade details are taken only when a download URL comes with at least one version. The
        // layout listener removes itself on the first layout pass, so the page scrolls to the
        // bottom once.
        if ((intent.hasExtra("MCU_VER_EXTRA") || intent.hasExtra("FIRMWARE_VER_EXTRA")) && intent.hasExtra("DOWNLOAD_URL_EXTRA")) {
            mMCUVer = intent.getStringExtra("MCU_VER_EXTRA");
            mFirmwareVer = intent.getStringExtra("FIRMWARE_VER_EXTRA");
            mDownloadUrl = intent.getStringExtra("DOWNLOAD_URL_EXTRA");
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

        // When cloud service is 1, the purchase and service details are fetched from the server
        // and their section is shown. The compact label is hidden in both cases.
        if (mDevice.getCloudService() == 1) {
            startGetCloudServiceInfoFromServer();
            mCloudStorageLabel.setVisibility(View.GONE);
            icloudServiceLayout.setVisibility(View.VISIBLE);
        } else {
            mCloudStorageLabel.setVisibility(View.GONE);
            icloudServiceLayout.setVisibility(View.GONE);
        }
        // The cloud-upgrade banner is shown only when the device offers the upgrade and is not in
        // mode 6.
        if (mDevice.getUpgradeCloud() == 1 && mDevice.getMode() != 6)
            mTopADViews.setVisibility(View.VISIBLE);

        setCloudStorageView();

        if (!TextUtils.isEmpty(mDevice.getTimezone())) {
            mTimezoneViews.setVisibility(View.VISIBLE);
            mTimezoneTV.setText(mDevice.getTimezone());
        }

        // Only devices with a ring button show the volume row, as a percentage such as "80%". For
        // the rest the row is hidden.
        if (mDevice.isHasRingButton())
            mRingVolumeValue.setText(mDevice.getRingVolume() + "%");
        else
            mRingVolumeViews.setVisibility(View.GONE);

        // The notification switch row stays hidden except for the oem "via-db-v6" (compared in
        // lower case) and the device families matched by the two DoorbellApplication checks.
        if (mDevice.getOem().toLowerCase(Locale.US).equals("via-db-v6") || DoorbellApplication.isEKENZ20SDevice(mDevice.getOem())) {
            mNotifyViews.setVisibility(View.VISIBLE);
        }

        if (DoorbellApplication.isEKENZ20Device(mDevice.getOem())) {
            mNotifyViews.setVisibility(View.VISIBLE);
        }

        if (DoorbellApplication.isNoBatteryDevice(mDevice.getOem())) {
            mGetBattery.setVisibility(View.GONE);
        }
        mUUIDNum.setText(mDeviceSN);
        mAPPVersion.setText(DoorbellApplication.mCurrentAPKVersionName);
        // The device may already be upgrading when the screen opens, so the upgrade button is
        // switched to its in-progress label right away.
        if (mDevice.getMode() == 6) {
            isUpgrading = true;
            setBtnUpgrading();
        }

        mFormatSDCardViews.setVisibility(mDevice.isSDCardSupport() ? View.VISIBLE : View.GONE);
        mSDCardRemainViews.setVisibility(mDevice.isSDCardSupport() ? View.VISIBLE : View.GONE);

        // The switch shows on for values 1, 3 and 255 and off for everything else. setChecked runs
        // before the listener is attached, so this first state sends no request.
        notification = mDevice.getNotification();

        if (notification == 1 || notification == 3 || notification == 255)
            mSwitchRing.setChecked(true);
        else
            mSwitchRing.setChecked(false);

        // A change from setNotificationFail sets isSetRingByCode first, and the listener consumes
        // that flag and returns. A user change toggles between paired values: on turns 0 into 1, 2
        // into 3, and 3 or 255 into 3; off turns 1 into 0, and 3 or 255 into 2. The previous value
        // is kept so a failed request can restore it.
        mSwitchRing.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            if (isSetRingByCode) {
                isSetRingByCode = false;
                return;
            } else {
                notificationBeforeChange = notification;
                if (isChecked) {
                    if (notification == 0) {
                        notification = 1;
                    } else if (notification == 1) {
                        notification = 1;
                    } else if (notification == 2) {
                        notification = 3;
                    } else if (notification == 3 || notification == 255) {
                        notification = 3;
                    }
                } else {
                    if (notification == 0) {
                        notification = 0;
                    } else if (notification == 1) {
                        notification = 0;
                    } else if (notification == 2) {
                        notification = 2;
                    } else if (notification == 3 || notification == 255) {
                        notification = 2;
                    }
                }
                setNotification(notification);
            }
        });

        String oemStr = mDevice.getOem();
        RequestOptions rcqOptions = new RequestOptions();
        // If the product image URL is null or fails to load, an image chosen from the oem category
        // is shown instead.
        rcqOptions.fallback(DoorbellApplication.getImageByDeviceCategoryForDisplay(oemStr, false));
        rcqOptions.error(DoorbellApplication.getImageByDeviceCategoryForDisplay(oemStr, false));
        Glide.with(this).load(mDevice.getProductImg()).apply(rcqOptions).into(mCover);
        updateDeviceStatus();

        RequestOptions rcqOptions3 = new RequestOptions();
        // The type icon falls back to the monitoring icon or the doorbell icon, depending on
        // isMonitoringDevice for the oem.
        rcqOptions3.fallback(DoorbellApplication.isMonitoringDevice(mDevice.getOem()) ? R.mipmap.device_item_icon_m : R.mipmap.device_item_icon_d);
        rcqOptions3.error(DoorbellApplication.isMonitoringDevice(mDevice.getOem()) ? R.mipmap.device_item_icon_m : R.mipmap.device_item_icon_d);
        Glide.with(this).load(mDevice.getIconImg()).apply(rcqOptions3).into(mDeviceTypeImg);

        // Devices matched by isNoAllBatteryDevice lose the whole battery block, not just the
        // refresh button.
        if (DoorbellApplication.isNoAllBatteryDevice(mDevice.getOem())) {
            batteryViews.setVisibility(View.GONE);
        }

    }

    /**
     * With more than 7 days left, the title becomes the expiry label and the value becomes the
     * part of getExpDate before the first space, when there is one. With 1 to 7 days left, the
     * title is empty and the value is the days-left text, for example purchase_days_left formatted
     * with 5. At zero or fewer days, both views are hidden.
     */
    private void setCloudStorageView() {

        if (mDevice.getLeftDays() > 0) {
            String expDateDay = String.format(getString(R.string.purchase_days_left), mDevice.getLeftDays());
            String expDateStr = "";
            if (mDevice.getLeftDays() > 7) {
                expDateStr = getString(R.string.purchase_expire_date) + ":";
                String expDate = mDevice.getExpDate();
                if (expDate != null && expDate.length() > 1) {
                    String[] temp = expDate.split(" ");
                    if (temp != null && temp.length > 1) {
                        expDateDay = temp[0];
                    }
                }
            }
            mCloudStorageServiceTitle.setText(expDateStr);
            mCloudStorageServiceValue.setText(expDateDay);
            mCloudStorageServiceValue.setVisibility(View.VISIBLE);

            mCloudStorageServiceTitle.setVisibility(View.VISIBLE);
        } else {
            mCloudStorageServiceValue.setVisibility(View.GONE);
            mCloudStorageServiceTitle.setVisibility(View.GONE);
        }
    }


    private void showSDCardErrorDialog() {
        // This returns early while a previous error dialog is still showing, so repeated setInfos
        // calls do not stack dialogs.
        if (SDCardErrorDialog != null && SDCardErrorDialog.isShowing()) return;

        SDCardErrorDialog = new AlertDialog.Builder(getActivity()).create();
        SDCardErrorDialog.setMessage(getResources().getString(R.string.device_sdcard_error));
        SDCardErrorDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.OK), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Confirming formats the card and shows a progress dialog. Message 1 starts the 3
                // s ping loop after 1.5 s, and the format-result branch of the receiver stops it.
                ProgressDialogForHisSDcard.showProgressDialog(getActivity(), R.string.loading);
                AddCMDUtils.formatSDCard(mDevice.getSn());
                handler.sendEmptyMessageDelayed(1, 1500);
            }
        });
        SDCardErrorDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), (dialogInterface, i) -> {
            SDCardErrorDialog.dismiss();
        });
        SDCardErrorDialog.setCanceledOnTouchOutside(false);
        SDCardErrorDialog.show();
    }

    /**
     * Everything is drawn from the DeviceInfo cache that getProperty fills, plus the fields of
     * mDevice. This runs on the UI thread after every property fetch.
     */
    private void setInfos() {
        String sdCardSize = "0GB";
        String sdCardFree = "0GB";
        DeviceInfo deviceInfo = PlayJSONAndObject.getDeviceInfoFromXML(getActivity(), mDeviceSN);
        if (deviceInfo != null) {
            if (mDevice.isSDCardSupport()) {
                int sdCardSizeTemp = deviceInfo.getTFVolume();
                int mSDCardRemainText = deviceInfo.getTFFreeSpace();
                // Sizes are in MB. If both total and free are zero or less, the card is treated as
                // absent.
                if (!(sdCardSizeTemp > 0 || mSDCardRemainText > 0)) {
                    mSDCardTotal.setText(R.string.device_no_sdCard);
                    mSDCardRemain.setText("");
                } else {
                    // A free size larger than the total is treated as a card error. Owners get the
                    // format prompt, and the size texts are left as they were.
                    if (mSDCardRemainText > sdCardSizeTemp) {
                        if (mDevice.isOwner()) {
                            showSDCardErrorDialog();
                        }
                    } else {
                        try {
                            sdCardSize = mDF.format(sdCardSizeTemp / 1024f) + "GB";
                            // Free space of 1024 MB or more is shown in GB, and smaller amounts in
                            // whole MB. For example, total 30436 and free 512 display as "512MB"
                            // and "/29.723GB".
                            sdCardFree = mSDCardRemainText >= 1024 ? mDF.format(mSDCardRemainText / 1024f) + "GB" : mSDCardRemainText + "MB";
                        } catch (Exception e) {

                        }
                        mSDCardTotal.setText("/" + sdCardSize);
                        mSDCardRemain.setText(sdCardFree);
                    }
                }
            }
            mMCUVersion.setText(mDevice.getCurrentMCUVer());
            mFirmwareVersion.setText(mDevice.getCurrentFirmwareVer());
            mMacAddressValue.setText(mDevice.getMac());

        } else {
            mFirmwareVersion.setText(mDevice.getCurrentFirmwareVer());
            mMCUVersion.setText(mDevice.getCurrentMCUVer());
            mMacAddressValue.setText(mDevice.getMac());
        }

        // The upgrade button appears only for testers, only when a firmware version came in the
        // intent, and not for the isEKENZ20Device family. In mode 6 it shows the in-progress
        // label; otherwise it shows the OTA label, a space and the version.
        if (!TextUtils.isEmpty(mFirmwareVer) && DoorbellApplication.mUserRole == DoorbellApplication.ROLE_TESTER && !DoorbellApplication.isEKENZ20Device(mDevice.getOem()) ) {
            mUpgradeBtn.setVisibility(View.VISIBLE);
            if (mDevice.getMode() == 6) {
                isUpgrading = true;
                setBtnUpgrading();
            } else mUpgradeBtn.setText(getResources().getString(R.string.param_ota_software) + " " + mFirmwareVer);
        }

    }

    /**
     * This restores the refresh button and hides the spinner left by getBattery, then draws the
     * icon and text for the packed level. Afterwards, an offline device of the
     * isOfflineNotBatteryDevice family overrides the result with no text and a fixed icon.
     */
    private void updateBatteryDisplay(int batteryLevel) {
        if (!DoorbellApplication.isNoBatteryDevice(mDevice.getOem()) && mGetBattery.getVisibility() == View.GONE) {
            mGetBattery.setVisibility(View.VISIBLE);
        }

        if (mLoadingForBattery.getVisibility() == View.VISIBLE) {
            mLoadingForBattery.setVisibility(View.GONE);
        }

        mLoadingForBattery.setVisibility(View.GONE);
        mBatteryLevel.setVisibility(View.VISIBLE);
        mBatteryLevelImg.setImageResource(CommentUtils.getBatteryLevelForVertical(batteryLevel, mDevice));
        updateBatteryInfo(batteryLevel);
        if (mDevice.getStatus() == 0 && DoorbellApplication.isOfflineNotBatteryDevice(mDevice.getOem())) {
            mBatteryLevel.setVisibility(View.GONE);
            mBatteryLevelImg.setImageResource(R.mipmap.battery_device_pro_4);
        }


    }

    /**
     * The level is a packed int, and the NO_BATTERY_DATA_DEFAULT marker shows "-". When bits 8 to
     * 15 are zero, the low byte is the percentage. For example, 0x0055 shows "85%", and a low byte
     * of 200 is clamped to "100%".
     */
    private void updateBatteryInfo(int batteryLevel) {
        if (batteryLevel == DoorbellApplication.NO_BATTERY_DATA_DEFAULT) {
            mBatteryLevel.setText("-");
        } else {

            boolean isCharge = ((batteryLevel >> 8) & 0xff) == 0;
            if (isCharge) {
                int battery = batteryLevel & 0xff;
                if (battery < 0) {
                    battery = 0;
                }
                if (battery > 100) {
                    battery = 100;
                }
                mBatteryLevel.setText(battery + "%");
                // Readings below 20% ask for the low-battery dialog. showBatteryTipsDialog shows
                // it at most once per fragment.
                if (battery < 20) {
                    showBatteryTipsDialog(battery);
                }
                if (DoorbellApplication.isNoShowBatteryNumDevice(mDevice.getOem())) {
                    mBatteryLevel.setVisibility(View.GONE);
                } else {
                    mBatteryLevel.setVisibility(View.VISIBLE);
                }
            } else {
                // When the second byte is nonzero, the percentage is decoded by
                // CommentUtils.getBatteryLevelStr and clamped to 0 through 100. isBSDDevice hides
                // the text below 100%, and isNoShowBatteryDevice always hides it.
                int batteryLevelStr = CommentUtils.getBatteryLevelStr(batteryLevel);
                if (batteryLevelStr < 0) {
                    batteryLevelStr = 0;
                }
                if (batteryLevelStr > 100) {
                    batteryLevelStr = 100;
                }
                mBatteryLevel.setText(batteryLevelStr + "%");
                mBatteryLevel.setVisibility(View.VISIBLE);
                if (batteryLevelStr < 100 && DoorbellApplication.isBSDDevice(mDevice.getOem())) {
                    mBatteryLevel.setVisibility(View.GONE);
                } else if (DoorbellApplication.isNoShowBatteryDevice(mDevice.getOem())) {
                    mBatteryLevel.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * When mode 6 or the saved flag says an upgrade is running, this goes straight to OTAUpgrade
     * to show progress. Otherwise it asks first, and on confirm it refuses an offline device
     * (status 0) with a toast.
     */
    void showUpgradeDialog() {
        if (mDevice.getMode() == 6) isUpgrading = true;

        if (isUpgrading) {
            gotoOTAUpgrade();
        } else {
            AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
            alertDialog.setTitle(getResources().getString(R.string.param_ota_software));
            alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.OK), (dialogInterface, i) -> {
                if (mDevice.getStatus() != 0)
                    gotoOTAUpgrade();
                else {
                    Toast.makeText(getActivity(), R.string.device_offline, Toast.LENGTH_LONG).show();
                }
            });
            alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), (dialogInterface, i) -> {
                alertDialog.dismiss();
            });
            alertDialog.show();
        }
    }

    /**
     * The version and URL extras are the intent values saved in initViews, and each is null when
     * it was not supplied.
     */
    private void gotoOTAUpgrade() {
        Intent intent = new Intent(getActivity(), OTAUpgrade.class);
        intent.putExtra("DEVICE_EXTRA", mDevice);
        intent.putExtra("MCU_VER_EXTRA", mMCUVer);
        intent.putExtra("FIRMWARE_VER_EXTRA", mFirmwareVer);
        intent.putExtra("DOWNLOAD_URL_EXTRA", mDownloadUrl);
        intent.putExtra("extra_upgrade_state", isUpgrading);
        startActivity(intent);
    }


    @OnClick(R.id.fill_light_layout)
    void openFillLight() {
        if (mDevice.isOwner()) {
            Intent intent = new Intent(getActivity(), SettingFillLight.class);
            // The fill-light screen gets only the serial under UUID_EXTRA, not the whole Device.
            intent.putExtra("UUID_EXTRA", mDeviceSN);
            startActivity(intent);
        } else {
            Toast.makeText(getActivity(), R.string.param_no_change_net, Toast.LENGTH_LONG).show();
        }
    }

    @OnClick(R.id.sn_layouts)
    void copyDeviceSN() {
        // The full serial is copied as plain text, even though the screen may show it elsewhere.
        ClipboardManager cm = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData mClipData = ClipData.newPlainText("text/plain", mDevice.getSn());
        cm.setPrimaryClip(mClipData);
        Toast.makeText(getActivity(), R.string.copy_device_sn_success, Toast.LENGTH_LONG).show();
    }

    @OnClick(R.id.cloud_storage_service_layout)
    void goCloudStorageService() {

    }

    void showFormatSDCardDialog() {
        AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
        alertDialog.setTitle(getResources().getString(R.string.device_format_sdcard));
        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.OK), (dialogInterface, i) -> {
            // The status is checked when OK is pressed, not when the dialog opens. Only status 2
            // formats; any other status shows the busy toast. A confirmed format starts the same
            // 1.5 s ping loop that the format-result broadcast stops.
            if (mDevice.getStatus() == 2) {
                ProgressDialogForHisSDcard.showProgressDialog(getActivity(), R.string.loading);
                AddCMDUtils.formatSDCard(mDeviceSN);
                handler.sendEmptyMessageDelayed(1, 1500);
            } else {
                Toast.makeText(getActivity(), R.string.device_busy, Toast.LENGTH_LONG).show();
            }
        });
        alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), (dialogInterface, i) -> {
            alertDialog.dismiss();
        });
        alertDialog.show();
    }

    /**
     * Used by non-owners from the right-button handler. It removes the device from this account on
     * the server while a progress dialog is shown.
     */
    void showDeleteDeviceDialog() {
        AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
        dialog.setTitle(getResources().getString(R.string.ignore_device));
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.OK), (dialogInterface, i) -> {
            ProgressDialogForHisSDcard.showProgressDialog(getActivity(), R.string.loading);
            RequestManager.Companion.getInstance().deleteDevice(getActivity(), mDevice, new RequestCallBack() {
                @Override
                public void onResult(int res, Object data) {
                    // The result is posted to the UI thread before any dialog or toast is touched.
                    getActivity().runOnUiThread(() -> run(res));
                }

                private void run(int res) {
                    ProgressDialogForHisSDcard.closeProgressDialog();
                    // On result 0, the topmost tracked activity is finished and the device is
                    // removed from the application's global list. Result -5 means busy, and any
                    // other code is reported as a network error.
                    if (res == 0) {
                        ActManager.getActManager().currentActivity().finish();
                        DoorbellApplication.findDeviceAndRemove(mDevice);
                    } else if (res == -5) {
                        Toast.makeText(getActivity(), R.string.device_busy, Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(getActivity(), R.string.net_error, Toast.LENGTH_LONG).show();
                    }
                }
            });
        });
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), (dialogInterface, i) -> {
            dialog.dismiss();
        });
        dialog.show();
    }

    /**
     * isSetRingByCode is a one-shot flag that tells the switch listener to ignore the next change
     * because code made it. notification holds the value last sent or loaded, and
     * notificationBeforeChange holds the value to restore if a request fails.
     */
    boolean isSetRingByCode = false;
    int notification = 0;
    int notificationBeforeChange = 0;

    /**
     * Called only for testers from onCreateView. If the server reports state 1 under content, the
     * upgrade flag is set and the button switches to its in-progress label. Parse failures are
     * only logged.
     */
    private void getUpgradeSate() {
        RequestManager.Companion.getInstance().getUpgradeSate(getActivity(), mDevice.getSn(), (res, data) -> {
            if (getActivity() != null) {
                getActivity().runOnUiThread(() -> {
                    ProgressDialogForHisSDcard.closeProgressDialog();
                    if (res == 0) {

                        try {
                            JSONObject jsonObject = (JSONObject) data;
                            JSONObject resultObj = jsonObject.getJSONObject("content");
                            int state = resultObj.getInt("state");
                            if (state == 1) {
                                isUpgrading = true;
                                if (getActivity() != null) {
                                    getActivity().runOnUiThread(() -> {
                                        setBtnUpgrading();

                                    });
                                }
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                });
            }
        });
    }

    void registerReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(DoorbellApplication.ACTION_FORMAT_SDCARD);
        intentFilter.addAction(DoorbellApplication.ACTION_SET_RECORD_MODE);
        intentFilter.addAction(DoorbellApplication.ACTION_DEVICES_STATE_MSG);
        intentFilter.addAction(DoorbellApplication.ACTION_UPGRADE_SUCCESS);
        intentFilter.addAction("ACTION_DEVICE_HAS_BEEN_DELETED");
        intentFilter.addAction("ACTION_DEVICE_UPDATE_ERROR");
        intentFilter.addAction(DoorbellApplication.ACTION_RENAME_DEVICE);
        intentFilter.addAction(DoorbellApplication.ACTION_CHANGE_RING_VOLUME);
        intentFilter.addAction(DoorbellApplication.ACTION_CHANGE_TIME_ZONE);
        intentFilter.addAction(DEVICE_PROPERTIES_FINISH);
        intentFilter.addAction("ACTION_DEVICE_STATE_FAST_STREAMING");
        intentFilter.addAction(DoorbellApplication.ACTION_UPDATE_BATTERY_LEVEL);
        intentFilter.addAction(DoorbellApplication.ACTION_SET_PROPERTY_FROM_DEVICE);
        // The receiver is registered on the host activity with RECEIVER_NOT_EXPORTED, so
        // broadcasts from other apps are not delivered. It must be unregistered from the same
        // activity, which onDestroy does.
        ContextCompat.registerReceiver(getActivity(), mSetPropertyBroadcastReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }


    /**
     * This uses the same visibility rule as setInfos: testers, a non-empty firmware version, and
     * not the isEKENZ20Device family. Otherwise the button is hidden even when an upgrade is
     * running.
     */
    private void setBtnUpgrading() {

        if (!TextUtils.isEmpty(mFirmwareVer) && DoorbellApplication.mUserRole == DoorbellApplication.ROLE_TESTER && !DoorbellApplication.isEKENZ20Device(mDevice.getOem())) {
            mUpgradeBtn.setVisibility(View.VISIBLE);
            mUpgradeBtn.setText(R.string.param_ota_updating);
        } else {
            mUpgradeBtn.setVisibility(View.GONE);
        }
    }

    /**
     * Dispatches on the action. Most branches act only when the serial in the extras matches
     * mDevice. It runs on the main thread, so it updates views directly.
     */
    class SetPropertyBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (DoorbellApplication.ACTION_FORMAT_SDCARD.equals(intent.getAction())) {
                // Only owners handle format results. The JSON must carry udid, err_no and, on
                // success, info.tf_volume, and any parse error is swallowed. The progress dialog
                // is closed after the try whatever the outcome.
                if (mDevice.isOwner()) {
                    try {
                        JSONObject resultObj = new JSONObject(intent.getStringExtra("result"));
                        if (resultObj.has("udid")) {
                            String devSN = resultObj.getString("udid");
                            if (devSN.equals(mDevice.getSn())) {
                                int resId = R.string.param_format_success;

                                // err_no 0 means the format finished. The message becomes "no SD
                                // card" when tf_volume is 0 and "format success" otherwise, and
                                // both size texts are reset. err_no -3 gets the preview/playback
                                // message, and any other code gets the network-error message.
                                if (resultObj.getInt("err_no") == 0) {
                                    mSDCardRemain.setText(mSDCardTotal.getText().toString().replace("/", ""));
                                    resId = resultObj.getJSONObject("info").getInt("tf_volume") == 0 ? R.string.device_no_sdCard : R.string.param_format_success;
                                    mSDCardTotal.setText(getResources().getText(R.string.device_no_sdCard));
                                    mSDCardRemain.setText("");

                                } else if (resultObj.getInt("err_no") == -3) {
                                    resId = R.string.param_preview_playback;
                                } else {
                                    resId = R.string.net_error;
                                }
                                // Removing message 1 stops the ping loop that the format flow
                                // started. Standby then lets the device sleep again.
                                handler.removeMessages(1);
                                AddCMDUtils.standby(mDevice.getSn());
                                Toast.makeText(getActivity(), resId, Toast.LENGTH_LONG).show();
                            }
                        }
                    } catch (Exception e) {
                    }
                    ProgressDialogForHisSDcard.closeProgressDialog();
                }
            } else if (DoorbellApplication.ACTION_SET_RECORD_MODE.equals(intent.getAction())) {
            } else if (intent.getAction().equals(DoorbellApplication.ACTION_DEVICES_STATE_MSG)) {
                // Only the first entry whose serial matches is applied. Its status and mode are
                // copied into mDevice before the upgrade button, WiFi icon and status label are
                // redrawn.
                ArrayList<Device> devices = intent.getParcelableArrayListExtra("devices");
                if (devices != null && devices.size() > 0) {

                    for (int i = 0; i < devices.size(); i++) {
                        Device deviceTemp = devices.get(i);
                        if (deviceTemp.getSn().equals(mDevice.getSn())) {
                            mDevice.setStatus(deviceTemp.getStatus());
                            mDevice.setMode(deviceTemp.getMode());
                            if (mDevice.getMode() == 6) {
                                setBtnUpgrading();
                            } else {
                                // Outside mode 6, a state of 1 or 2 means the upgrade has ended.
                                // The flag and button are cleared, and the server's upgrading flag
                                // is reset to 0 without waiting for its result.
                                if (mDevice.getState() == 2 || mDevice.getState() == 1) {
                                    isUpgrading = false;
                                    mUpgradeBtn.setVisibility(View.GONE);
                                    RequestManager.Companion.getInstance().otaFlagUpgrading(getActivity(), mDevice, 0, (res, data) -> {
                                    });
                                }
                            }
                            setWiFiImgSrc();
                            updateDeviceStatus();
                            return;
                        }
                    }
                }
            } else if (intent.getAction().equals(DoorbellApplication.ACTION_UPGRADE_SUCCESS)) {
                // The versions from the intent become the displayed current versions. Clearing
                // mFirmwareVer keeps the upgrade button hidden from then on, because every check
                // that shows it needs a non-empty value.
                mFirmwareVersion.setText(mFirmwareVer);
                mFirmwareVer = "";
                mMCUVersion.setText(mMCUVer);
                mUpgradeBtn.setVisibility(View.GONE);
            } else if ("ACTION_DEVICE_HAS_BEEN_DELETED".equals(intent.getAction())) {
                // Events for other serials are ignored. An owner's screen closes at once. A
                // non-owner whose top activity is DeviceProperties first sees a dialog naming the
                // device, and OK closes the screen.
                String devSN = intent.getStringExtra("udid");
                if (!mDevice.getSn().equals(devSN)) {
                    return;
                }
                if (!mDevice.isOwner()) {
                    Activity activity = ActManager.getActManager().currentActivity();
                    if (activity != null && activity instanceof DeviceProperties) {
                        AlertDialog deviceDeletedDialog = new AlertDialog.Builder(getActivity()).create();
                        String nickName = "";
                        if (DoorbellApplication.mDevices != null && DoorbellApplication.mDevices.size() > 0) {
                            Device device = new Device();
                            device.setSn(devSN);
                            // The name is looked up with a probe Device that carries only the
                            // serial, so the match depends on how Device.equals compares. With no
                            // match, the title has no name appended.
                            int index = DoorbellApplication.mDevices.indexOf(device);
                            if (index >= 0) {
                                nickName = DoorbellApplication.mDevices.get(index).getName();
                            }
                        }
                        deviceDeletedDialog.setTitle(getResources().getString(R.string.dev_manager_remove) + nickName);
                        deviceDeletedDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.OK), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                deviceDeletedDialog.dismiss();
                                getActivity().finish();
                            }
                        });
                        deviceDeletedDialog.setCanceledOnTouchOutside(false);
                        deviceDeletedDialog.show();
                    } else {
                        getActivity().finish();
                    }
                } else {
                    getActivity().finish();
                }
            } else if ("ACTION_DEVICE_UPDATE_ERROR".equals(intent.getAction())) {
                // After an update error, the upgrade button shows the OTA label followed directly
                // by the saved firmware version, under the same tester and device-family rule.
                if (!TextUtils.isEmpty(mFirmwareVer) && DoorbellApplication.mUserRole == DoorbellApplication.ROLE_TESTER && !DoorbellApplication.isEKENZ20Device(mDevice.getOem())) {
                    mUpgradeBtn.setText(getResources().getString(R.string.param_ota_software) + mFirmwareVer);
                    mUpgradeBtn.setVisibility(View.VISIBLE);
                }
            } else if (DoorbellApplication.ACTION_RENAME_DEVICE.equals(intent.getAction())) {
                String devName = intent.getStringExtra("name");
                if (!TextUtils.isEmpty(devName)) {
                    mDevice.setName(devName);
                    deviceName.setText(devName);
                }
            } else if (DoorbellApplication.ACTION_CHANGE_RING_VOLUME.equals(intent.getAction())) {
                // If the extra is missing, the volume defaults to 100, which displays as "100%".
                mDevice.setRingVolume(intent.getIntExtra("ringVolume", 100));
                mRingVolumeValue.setText(mDevice.getRingVolume() + "%");
            } else if (DoorbellApplication.ACTION_CHANGE_TIME_ZONE.equals(intent.getAction())) {
                mDevice.setTimezone(intent.getStringExtra("timezone"));
                mTimezoneTV.setText(mDevice.getTimezone());
            } else if (DEVICE_PROPERTIES_FINISH.equals(intent.getAction())) {
                getActivity().finish();
            } else if ("ACTION_DEVICE_STATE_FAST_STREAMING".equals(intent.getAction())) {
                // Once the woken device starts fast streaming, it gets a single ping. The ping is
                // sent only if this fragment sent the wake-up and has not pinged during this
                // cycle.
                if (intent.hasExtra("sn") && mDevice.getSn().equals(intent.getStringExtra("sn"))) {
                    if (!isSendPing && hasSendWakeup) {
                        AddCMDUtils.ping(PreferencesUtils.getValue(getActivity(), "login_username", ""), mDevice.getSn());
                        isSendPing = true;
                    }
                }
            } else if (DoorbellApplication.ACTION_UPDATE_BATTERY_LEVEL.equals(intent.getAction())) {
                String udid = intent.getStringExtra("udid");
                if (!mDevice.getSn().equals(udid)) {
                    return;
                }
                // A real reading arrived, so the pending 5 s fallback is cancelled before the
                // display is updated.
                handler.removeCallbacks(mUpdateBatteryFromLocalData);
                int batteryLevel = intent.getIntExtra("battery_level", 0);
                updateBatteryDisplay(batteryLevel);
                // Standby goes out once per wake-up cycle. Broadcasts that follow no wake-up send
                // nothing.
                if (hasSendWakeup && !hasSendStandby) {

                    hasSendStandby = true;
                    AddCMDUtils.standby(mDevice.getSn());
                }
            } else if (DoorbellApplication.ACTION_SET_PROPERTY_FROM_DEVICE.equals(intent.getAction())) {
                String deviceReturnMsg = intent.getStringExtra("result");
                if (!TextUtils.isEmpty(deviceReturnMsg)) {
                    try {
                        JSONObject jsonObject = new JSONObject(deviceReturnMsg);
                        // A missing err_no throws and the JSONException is swallowed. Only a
                        // set-property reply that carries properties closes the progress dialog,
                        // and only err_no 0 shows the success toast.
                        int errnoTemp = jsonObject.getInt("err_no");
                        if (jsonObject.has("cmd") && jsonObject.has("properties")) {
                            if (jsonObject.get("cmd").equals("set-property")) {

                                ProgressDialog.closeProgressDialog();
                                if (errnoTemp == 0) {
                                    Toast.makeText(getActivity(), R.string.device_set_success, Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    } catch (JSONException e) {

                    }
                }
            }
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // Fresh properties are requested first, but that call is asynchronous. The code below
        // draws immediately from the cache, and setInfos redraws once the reply is in.
        getProperty(mDevice);
        DeviceInfo deviceInfo = PlayJSONAndObject.getDeviceInfoFromXML(getActivity(), mDevice.getSn());
        if (deviceInfo != null) {
            mWiFiNameValue.setText(deviceInfo.getSsid());
            // The status reads as the signal level text followed by the raw value, for example
            // "<level> (RSSI -58)".
            mWiFiStatusValue.setText(CommentUtils.getWiFiSignalLevel(deviceInfo.getRssi(), getActivity()) + " (RSSI " + deviceInfo.getRssi() + ")");
            mWiFiRssi = deviceInfo.getRssi();
            setWiFiImgSrc();
            // The cached level is used unless it is the no-data marker, in which case the level on
            // mDevice is shown.
            if (deviceInfo.getBatteryLevel() == DoorbellApplication.NO_BATTERY_DATA_DEFAULT) {
                updateBatteryDisplay(mDevice.getBatteryLevel());
            } else {
                updateBatteryDisplay(deviceInfo.getBatteryLevel());
            }

        } else {
            updateBatteryDisplay(mDevice.getBatteryLevel());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // This removes all pending messages and callbacks, which stops the ping loop and any
        // battery fallback after the fragment is gone.
        handler.removeCallbacksAndMessages(null);
        getActivity().unregisterReceiver(mSetPropertyBroadcastReceiver);
    }

    /**
     * The properties are fetched over HTTP, and the callback may come on a background thread, so
     * UI work is posted with runOnUiThread. The properties object is saved into the DeviceInfo
     * cache. Each known key is written to preferences under "DEVICE_PIR_" + serial + key, or
     * removed when absent so an old value does not remain. setInfos runs at the end whatever the
     * result.
     */
    private void getProperty(Device device) {
        RequestManager.Companion.getInstance().getPropertiesFromHttp(getActivity(), device.getSn(), new RequestCallBack() {
            @Override
            public void onResult(int res, Object data) {
                if (getActivity() != null) {
                    getActivity().runOnUiThread(() -> {
                        ProgressDialogForHisSDcard.closeProgressDialog();
                    });
                }
                JSONObject jsonObject = (JSONObject) data;
                if (jsonObject != null) {
                    try {
                        if (jsonObject.has("properties") && jsonObject.getJSONObject("properties") != null) {
                            JSONObject obj = jsonObject.getJSONObject("properties");
                            // If the fragment has left its activity by the time the reply arrives,
                            // nothing is cached. The guard comes before the first use of
                            // getActivity as a Context.
                            if (getActivity() == null) return;
                            PlayJSONAndObject.saveDeviceInfoFromHttp(getActivity(), device.getSn(), obj);
                            if (obj.has("nn_sens")) {
                                int nn_sens = obj.getInt("nn_sens");
                                PreferencesUtils.saveValue(getActivity(), "DEVICE_PIR_" + device.getSn() + "nn_sens", nn_sens);
                            } else {
                                PreferencesUtils.removeKey(getActivity(), "DEVICE_PIR_" + device.getSn() + "nn_sens");
                            }
                            // Both PIR keys are stored without the key-name suffix. The duration
                            // is saved only together with PIR, and both are removed when PIR is
                            // absent.
                            if (obj.has("PIR")) {
                                int pir = obj.getInt("PIR");
                                PreferencesUtils.saveValue(getActivity(), "DEVICE_PIR_" + device.getSn(), pir);
                                if (obj.has("pir_duration")) {
                                    device.setPirDuration(obj.getInt("pir_duration"));
                                    PreferencesUtils.saveValue(getActivity(), "DEVICE_PIR_DURATION_" + device.getSn(), obj.getInt("pir_duration"));
                                }
                            } else {
                                PreferencesUtils.removeKey(getActivity(), "DEVICE_PIR_" + device.getSn());
                                PreferencesUtils.removeKey(getActivity(), "DEVICE_PIR_DURATION_" + device.getSn());
                            }
                            if (obj.has("battery_level")) {
                                int batteryLevel = obj.getInt("battery_level");
                                PlayJSONAndObject.saveBatteryLevel(getActivity(), mDevice.getSn(), batteryLevel);
                                mDevice.setBatteryLevel(batteryLevel);
                                // The level is broadcast for other screens. The receiver
                                // registered here also listens for this action, so it cancels the
                                // battery fallback and may send standby if a wake-up cycle is
                                // still open.
                                Intent intent = new Intent(DoorbellApplication.ACTION_UPDATE_BATTERY_LEVEL);
                                intent.putExtra("udid", device.getSn());
                                intent.putExtra("battery_level", batteryLevel);
                                getActivity().sendBroadcast(intent);
                                if (getActivity() != null) {
                                    getActivity().runOnUiThread(() -> {
                                        updateBatteryDisplay(batteryLevel);
                                    });
                                }
                            }
                            if (obj.has("nn_sens")) {
                                int nn_sens = obj.getInt("nn_sens");
                                PreferencesUtils.saveValue(getActivity(), "DEVICE_PIR_" + device.getSn() + "nn_sens", nn_sens);
                            } else {
                                PreferencesUtils.removeKey(getActivity(), "DEVICE_PIR_" + device.getSn() + "nn_sens");
                            }

                            if (obj.has("c_night_mode")) {
                                int c_night_mode = obj.getInt("c_night_mode");
                                PreferencesUtils.saveValue(getActivity(), "DEVICE_PIR_" + device.getSn() + "c_night_mode", c_night_mode);
                            } else {
                                PreferencesUtils.removeKey(getActivity(), "DEVICE_PIR_" + device.getSn() + "c_night_mode");
                            }

                            if (obj.has("bs_track_mode")) {
                                int bs_track_mode = obj.getInt("bs_track_mode");
                                PreferencesUtils.saveValue(getActivity(), "DEVICE_PIR_" + device.getSn() + "bs_track_mode", bs_track_mode);
                            } else {
                                PreferencesUtils.removeKey(getActivity(), "DEVICE_PIR_" + device.getSn() + "bs_track_mode");
                            }

                            if (obj.has("nn_label")) {
                                int nn_label = obj.getInt("nn_label");
                                PreferencesUtils.saveValue(getActivity(), "DEVICE_PIR_" + device.getSn() + "nn_label", nn_label);
                            } else {
                                PreferencesUtils.removeKey(getActivity(), "DEVICE_PIR_" + device.getSn() + "nn_label");
                            }

                            if (obj.has("motion_enable")) {
                                int motion_enable = obj.getInt("motion_enable");
                                PreferencesUtils.saveValue(getActivity(), "DEVICE_PIR_" + device.getSn() + "motion_enable", motion_enable);
                            } else if (DoorbellApplication.isDetectionMotionDevices(mDevice.getOem())) {
                                PreferencesUtils.saveValue(getActivity(), "DEVICE_PIR_" + device.getSn() + "motion_enable", 1);
                            } else {
                                PreferencesUtils.removeKey(getActivity(), "DEVICE_PIR_" + device.getSn() + "motion_enable");
                            }

                            if (obj.has("reverse_video")) {
                                int reverse_video = obj.getInt("reverse_video");
                                PreferencesUtils.saveValue(getActivity(), "DEVICE_PIR_" + device.getSn() + "reverse_video", reverse_video);
                            } else {
                                PreferencesUtils.removeKey(getActivity(), "DEVICE_PIR_" + device.getSn() + "reverse_video");
                            }

                            if (obj.has("guard_position")) {
                                int guard_position = obj.getInt("guard_position");
                                PreferencesUtils.saveValue(getActivity(), "DEVICE_PIR_" + device.getSn() + "guard_position", guard_position);
                            } else {
                                PreferencesUtils.removeKey(getActivity(), "DEVICE_PIR_" + device.getSn() + "guard_position");
                            }
                            if (obj.has("wdr_enable")) {
                                int wdr_enable = obj.getInt("wdr_enable");
                                // The backlight switch is only turned on here, for wdr_enable 1.
                                // Other values leave its current state unchanged.
                                if (wdr_enable == 1) {
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            backlightModeSwitch.setChecked(true);
                                        }
                                    });
                                }
                            }

                            // Other screens are told that fresh info for this serial is in the
                            // cache.
                            Intent intent = new Intent(DoorbellApplication.ACTION_UPDATE_DEVICE_INFO);
                            intent.putExtra("sn", device.getSn());
                            getActivity().sendBroadcast(intent);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                if (getActivity() != null) {
                    getActivity().runOnUiThread(() -> {
                        setInfos();
                    });
                }
            }
        });
    }

    private void getCloudStorageServerTime() {
        RequestManager.Companion.getInstance().getCloudStorageServerTime(getActivity(), mDeviceSN, new RequestCallBack() {
            @Override
            public void onResult(int res, Object data) {
                if (res == 0) {
                    try {
                        JSONObject jsonObject = (JSONObject) data;
                        LogUtil.d(">>>getCloudStorageServerTime", jsonObject.toString());
                        if (jsonObject.has("resultCode") && jsonObject.has("content")) {
                            if (jsonObject.getInt("resultCode") == 0) {
                                jsonObject = jsonObject.getJSONObject("content");
                                if (jsonObject != null && jsonObject.has("cycle_days") && jsonObject.has("service_days") && jsonObject.has("exp_date") && jsonObject.has("left_days")) {
                                    mDevice.setCycleDays(jsonObject.getInt("cycle_days"));
                                    mDevice.setServiceDays(jsonObject.getInt("service_days"));
                                    mDevice.setExpDate(jsonObject.getString("exp_date"));
                                    mDevice.setLeftDays(jsonObject.getInt("left_days"));
                                    if (DoorbellApplication.mDevices != null && DoorbellApplication.mDevices.contains(mDevice)) {
                                        DoorbellApplication.mDevices.get(DoorbellApplication.mDevices.indexOf(mDevice)).setCycleDays(jsonObject.getInt("cycle_days"));
                                        DoorbellApplication.mDevices.get(DoorbellApplication.mDevices.indexOf(mDevice)).setServiceDays(jsonObject.getInt("service_days"));
                                        DoorbellApplication.mDevices.get(DoorbellApplication.mDevices.indexOf(mDevice)).setExpDate(jsonObject.getString("exp_date"));
                                        DoorbellApplication.mDevices.get(DoorbellApplication.mDevices.indexOf(mDevice)).setLeftDays(jsonObject.getInt("left_days"));
                                    }
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            setCloudStorageView();
                                        }
                                    });

                                }
                            }
                        }
                    } catch (Exception e) {

                    }


                }
            }
        });
    }

    private void updateDeviceStatus() {
        // Mode 6 always shows the blue label. Otherwise statuses -1 and 3 show only the spinner, 1
        // is blue, 2 is green, and any other value is gray, or green for the isEKENZ20Device
        // family.
        if (mDevice.getMode() == 6) {
            mStatusTV.setBackgroundResource(R.drawable.btn_blue_bg);
            mStatusTV.setVisibility(View.VISIBLE);
            mStatusViews.setVisibility(View.VISIBLE);

        } else {

            mStatusProgressbar.setVisibility(View.GONE);
            switch (mDevice.getStatus()) {
                case -1:
                case 3:
                    if (mStatusProgressbar.getVisibility() != View.VISIBLE)
                        mStatusProgressbar.setVisibility(View.VISIBLE);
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
                    if (DoorbellApplication.isEKENZ20Device(mDevice.getOem())) {
                        mStatusTV.setBackgroundResource(R.drawable.btn_green_bg);
                    } else {
                        mStatusTV.setBackgroundResource(R.drawable.btn_gray_big_bg);
                    }
                    mStatusTV.setVisibility(View.VISIBLE);
                    mStatusViews.setVisibility(View.VISIBLE);
                    break;
            }
        }

        // For the isEKENZ20Device family this rule overrides the one above. Status 1 shows the
        // blue label with the spinner, and every other status hides the whole status area.
        if (DoorbellApplication.isEKENZ20Device(mDevice.getOem())) {
            if (mDevice.getStatus() == 1) {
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
     * This is shown at most once per fragment and never stacked. Callers pass only values below
     * 20, so the text and image fall into two bands: 11 to 19 gets the yellow text and the
     * 10-level image, and 10 or less gets the red text and the 5-level image.
     */
    private void showBatteryTipsDialog(int batterLevel) {
        if (hasShowBatteryTipDialog) return;
        if (lowBatteryTipDialog != null && lowBatteryTipDialog.isShowing()) return;
        lowBatteryTipDialog = new Dialog(getActivity(), R.style.MyProgressDialogDimEnabled);
        lowBatteryTipDialog.setCancelable(false);
        RelativeLayout layout = (RelativeLayout) LayoutInflater.from(getActivity()).inflate(R.layout.dialog_battery_tips, null);
        lowBatteryTipDialog.setContentView(layout);
        Window window = lowBatteryTipDialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();

        // The size is fixed at 280 by 320 dp, converted to pixels for the current screen density.
        params.width = DensityUtils.dip2px(getActivity(), 280);
        params.height = DensityUtils.dip2px(getActivity(), 320);

        window.setAttributes(params);
        window.setGravity(Gravity.CENTER);
        layout.findViewById(R.id.dialog_battery_tips_go).setOnClickListener(view -> {
            lowBatteryTipDialog.dismiss();
        });
        TextView content = layout.findViewById(R.id.dialog_battery_tips_tv);
        if (batterLevel > 10) {
            content.setText(R.string.battery_low_yellow);
        } else {
            content.setText(R.string.battery_low_red);
        }

        ImageView imgView = layout.findViewById(R.id.dialog_battery_tips_img);
        if (batterLevel > 10) {
            imgView.setImageResource(R.mipmap.battery_level_10_dialog);
        } else {
            imgView.setImageResource(R.mipmap.battery_level_5_dialog);
        }
        lowBatteryTipDialog.show();
        hasShowBatteryTipDialog = true;
    }

    public DeviceSettingActivity.RightBtnClick getRightBtnClick() {
        return mRightBtnClick;
    }

    /**
     * Called after a failed request, and it posts to the UI thread itself. The previous value is
     * restored, and isSetRingByCode is set before setChecked so the switch listener does not send
     * a new request for the revert.
     */
    void setNotificationFail() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ProgressDialog.closeProgressDialog();
                isSetRingByCode = true;
                notification = notificationBeforeChange;
                if (notificationBeforeChange == 1 || notificationBeforeChange == 3 || notificationBeforeChange == 255)
                    mSwitchRing.setChecked(true);
                else mSwitchRing.setChecked(false);
                Toast.makeText(getActivity(), R.string.device_set_failed, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * A progress dialog is shown at once, and the request goes out 1000 ms later through the
     * handler, so onDestroy cancels a request still waiting. The parameter shadows the field. On
     * success the field value is broadcast as ACTION_SET_NOTIFICATION for other screens; on
     * failure the switch is reverted.
     */
    private void setNotification(int notification) {
        ProgressDialog.showProgressDialog(getActivity(), R.string.loading);
        handler.postDelayed(() -> {
            RequestManager.Companion.getInstance().setNotification(getActivity(), mDevice.getSn(), notification, new RequestCallBack() {
                @Override
                public void onResult(int res, Object data) {
                    if (getActivity() == null) return;
                    getActivity().runOnUiThread(() -> {
                        // The fragment is checked twice, before and after the hop to the UI
                        // thread, because it can detach in between.
                        if (getActivity() == null) return;
                        ProgressDialog.closeProgressDialog();
                        if (res == 0) {
                            Intent intent = new Intent("ACTION_SET_NOTIFICATION");
                            intent.putExtra("sn", mDevice.getSn());
                            intent.putExtra("notification", DeviceInfoFrag.this.notification);
                            getActivity().sendBroadcast(intent);
                            Toast.makeText(getActivity(), R.string.device_set_success, Toast.LENGTH_LONG).show();
                        } else {
                            setNotificationFail();
                        }
                    });
                }
            });

        }, 1000);

    }

    private void startGetCloudServiceInfoFromServer() {

        // The adapter is bound to the shared list before the request starts, so refilling the list
        // and notifying the adapter is enough to show the rows.
        mSkuToBeUsedAdapter = new PurchaseUsedAdapter(mSkuToBeUsedList);
        recycleView.setAdapter(mSkuToBeUsedAdapter);
        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        manager.setAutoMeasureEnabled(true);
        recycleView.setLayoutManager(manager);
        recycleView.setNestedScrollingEnabled(false);

        // Every touch on the list is consumed, so its rows react to no taps or drags. Nested
        // scrolling is off, so the page scrolls as one unit.
        recycleView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        RequestManager.Companion.getInstance().getCurrentCloudServicetList(getActivity(), mDevice.getSn(), (res, data) -> {
            if (getActivity() != null) {
                getActivity().runOnUiThread(() -> {
                    if (res == 0) {
                        try {
                            JSONObject jsonObjectTemp = ((JSONObject) data);
                            String freeTxt = jsonObjectTemp.getString("info");
                            int isFree = jsonObjectTemp.has("is_free") ? jsonObjectTemp.getInt("is_free") : 0;
                            int leftDays = jsonObjectTemp.getInt("left_days");
                            int cycle_days = jsonObjectTemp.getInt("cycle_days");
                            int service_days = jsonObjectTemp.getInt("service_days");
                            String os_pay_id = "";
                            if (jsonObjectTemp.has("os_pay_id")) {
                                os_pay_id = jsonObjectTemp.getString("os_pay_id");
                            }
                            cloudStorageDaysTxt.setText(String.valueOf(leftDays));
                            cloudStorageTotalLeftDaysTxt.setText(String.format(getString(R.string.purchase_days_left), leftDays));
                            cloudStorageTotalDaysTxt.setText(String.valueOf(service_days));
                            cloudStorageDaysCycleTxt.setText(String.valueOf(cycle_days));
                            int progerssTye = 0;
                            // The service length picks the color tier passed to the circle: 365
                            // days is tier 3, 180 is tier 2, and any other length, for example 30,
                            // is tier 1.
                            if (service_days == 365) {
                                progerssTye = 3;
                                cloudStorageDaysTxt.setTextColor(getResources().getColor(R.color.purchase_progress_cir_h_color));
                                cloudStorageDaysCycleTxt.setTextColor(getResources().getColor(R.color.purchase_progress_cir_h_color));
                                cloudStorageDayTxt.setTextColor(getResources().getColor(R.color.purchase_progress_cir_h_color));
                                cloudStorageDaysCycleImg.setBackground(getResources().getDrawable(R.mipmap.cycle_storage_days_small_h_bg));
                            } else if (service_days == 180) {
                                progerssTye = 2;
                                cloudStorageDaysTxt.setTextColor(getResources().getColor(R.color.purchase_progress_cir_m_color));
                                cloudStorageDaysCycleTxt.setTextColor(getResources().getColor(R.color.purchase_progress_cir_m_color));
                                cloudStorageDayTxt.setTextColor(getResources().getColor(R.color.purchase_progress_cir_m_color));
                                cloudStorageDaysCycleImg.setBackground(getResources().getDrawable(R.mipmap.cycle_storage_days_small_m_bg));
                            } else {
                                progerssTye = 1;
                                cloudStorageDaysTxt.setTextColor(getResources().getColor(R.color.purchase_progress_cir_l_color));
                                cloudStorageDaysCycleTxt.setTextColor(getResources().getColor(R.color.purchase_progress_cir_l_color));
                                cloudStorageDayTxt.setTextColor(getResources().getColor(R.color.purchase_progress_cir_l_color));
                                cloudStorageDaysCycleImg.setBackground(getResources().getDrawable(R.mipmap.cycle_storage_days_small_l_bg));
                            }
                            // The circle shows the days left against the total service days. For
                            // example, 90 left of 365 fills about a quarter of the ring.
                            cirView.setValue(String.valueOf(leftDays), service_days).setGradientColors(progerssTye);
                            // A hidden service length or a free plan shows only the history cycle.
                            // Otherwise the days panel is shown, and the free layout is hidden in
                            // both cases.
                            if (mDevice.getServiceDaysHide() == 1 || isFree == 1) {
                                icloudStorageLayout.setVisibility(View.GONE);
                                icloudFreeLayout.setVisibility(View.GONE);
                                icloudHistoryLayout.setVisibility(View.VISIBLE);
                            } else {
                                icloudStorageLayout.setVisibility(View.VISIBLE);
                                icloudFreeLayout.setVisibility(View.GONE);
                                icloudHistoryLayout.setVisibility(View.GONE);
                            }
                            icloudFreeTxt.setText(String.valueOf(cycle_days));
                            icloudHistoryTxt.setText(String.valueOf(cycle_days));
                            icloudFreeTitleTxt.setText(freeTxt);
                            // The list is cleared before refilling, so each reply replaces the
                            // queue rather than adding to it. Each queue entry copies only the
                            // keys it contains.
                            mSkuToBeUsedList.clear();
                            if (jsonObjectTemp.has("queue")) {
                                JSONArray jsonArray = jsonObjectTemp.getJSONArray("queue");
                                if (jsonArray != null && jsonArray.length() > 0) {
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        SkuToBeUsed skuToBeUsed = new SkuToBeUsed();
                                        jsonObjectTemp = (JSONObject) jsonArray.get(i);
                                        if (jsonObjectTemp.has("info")) {
                                            skuToBeUsed.setInfo(jsonObjectTemp.getString("info"));
                                        }
                                        if (jsonObjectTemp.has("cycle_days")) {
                                            skuToBeUsed.setCycleDays(jsonObjectTemp.getInt("cycle_days"));
                                        }
                                        if (jsonObjectTemp.has("service_days")) {
                                            skuToBeUsed.setServiceDays(jsonObjectTemp.getInt("service_days"));
                                        }
                                        if (jsonObjectTemp.has("os_pay_id")) {
                                            skuToBeUsed.setOsPayId(jsonObjectTemp.getString("os_pay_id"));
                                        }
                                        mSkuToBeUsedList.add(skuToBeUsed);
                                    }
                                }
                            }
                            if (mSkuToBeUsedList.size() > 0) {
                                mSkuToBeUsedAdapter.notifyDataSetChanged();
                            }
                            if (mDevice.getServiceDaysHide() == 1) {
                                recycleView.setVisibility(View.GONE);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }

    /**
     * The share and transfer buttons in showProgressDialog call this callback, so it must be set
     * before those buttons can be tapped.
     */
    public void setDeviceInfoFragCallback(DeviceInfoFragCallback deviceInfoFragCallback) {
        this.deviceInfoFragCallback = deviceInfoFragCallback;
    }

    public interface DeviceInfoFragCallback {
        void actionShareDevClick();

        void actionTransformDevClick();
    }

    /**
     * Despite its name, this shows a bottom action sheet as wide as the screen and 400 dp tall,
     * with change-network, share, transfer, delete and cancel actions. Each action dismisses the
     * sheet, and tapping outside also closes it.
     */
    public void showProgressDialog(Activity activity) {
        mDialog = new Dialog(activity, R.style.MyProgressDialogDimEnabled);
        mDialog.setCancelable(false);
        View view = activity.getLayoutInflater().inflate(R.layout.dialog_delete_action, null);
        mDialog.setContentView(view);

        view.findViewById(R.id.action_change_net).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), ChangeDeviceNetwork.class);
                intent.putExtra("DEVICE_EXTRA", mDevice);
                startActivity(intent);
                mDialog.dismiss();
            }
        });
        view.findViewById(R.id.action_share_dev).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                deviceInfoFragCallback.actionShareDevClick();
                mDialog.dismiss();
            }
        });
        view.findViewById(R.id.action_transform_dev).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                deviceInfoFragCallback.actionTransformDevClick();
                mDialog.dismiss();
            }
        });
        view.findViewById(R.id.action_delete_dev).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), DeleteDeviceActivity.class);
                intent.putExtra("DEVICE_EXTRA", mDevice);
                startActivity(intent);
                mDialog.dismiss();
            }
        });
        view.findViewById(R.id.action_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mDialog.dismiss();
            }
        });
        Window window = mDialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        int screenWidthAndHeight[] = DensityUtils.getScreenSize(getActivity());
        params.height = DensityUtils.dip2px(activity, 400);
        params.width = screenWidthAndHeight[0];
        params.gravity = Gravity.BOTTOM;
        window.setAttributes(params);
        mDialog.setCanceledOnTouchOutside(true);
        mDialog.show();
    }

}
