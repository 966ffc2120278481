/*
 * Shows one device's details and settings screen. The device passed in the starting intent fills
 * the fixed fields on create. Each resume re-reads stored device info, fetches fresh properties
 * over HTTP, stores them, and repaints versions, SD card, battery and MAC. Row taps open the
 * matching settings screens, most of them only for the owner, while SD formatting, the
 * notification switches and removing a shared device send their requests from here. A broadcast
 * receiver registered in onCreate and released in onDestroy keeps the shown Device in step with
 * name, volume, timezone, status, upgrade and deletion events, and a Handler drives a repeating
 * ping while a format is pending and delays the notification request.
 */
package com.dravivia.garmelix.activity;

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
import android.view.View;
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

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.dravivia.garmelix.DoorbellApplication;
import com.dravivia.garmelix.R;
import com.dravivia.garmelix.bean.Device;
import com.dravivia.garmelix.bean.DeviceInfo;
import com.dravivia.garmelix.communication.AddCMDUtils;
import com.dravivia.garmelix.pay.PurchaseServiceActivity;
import com.dravivia.garmelix.sth.ActManager;
import com.dravivia.garmelix.sth.BaseActivity;
import com.dravivia.garmelix.sth.CommentUtils;
import com.dravivia.garmelix.sth.DensityUtils;
import com.dravivia.garmelix.sth.LogUtil;
import com.dravivia.garmelix.sth.PlayJSONAndObject;
import com.dravivia.garmelix.sth.PreferencesUtils;
import com.dravivia.garmelix.widget.ProgressDialog;
import com.dravivia.garmelix.widget.ProgressDialogForHisSDcard;
import com.dravivia.onlinehelp.net.RequestCallBack;
import com.dravivia.onlinehelp.net.RequestManager;
import com.github.ybq.android.spinkit.SpinKitView;

import java.text.DecimalFormat;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Needs the Device parcelable under DEVICE_EXTRA. The optional MCU_VER_EXTRA, FIRMWARE_VER_EXTRA
 * and DOWNLOAD_URL_EXTRA describe a pending upgrade.
 */
public class DeviceProperties extends BaseActivity {

    /**
     * Action that makes this screen close itself when it is broadcast within the app; the receiver
     * listens for it.
     */
    public static final String DEVICE_PROPERTIES_FINISH = "DEVICE_PROPERTIES_FINISH";

    @BindView(2131296378)
    TextView mTitle;
    @BindView(R.id.top_device_name)
    TextView deviceName;
    @BindView(R.id.pro_mcu_value)
    TextView mMCUVersion;//MCU版本
    @BindView(R.id.pro_app_value)
    TextView mAPPVersion;//APP版本
    @BindView(R.id.pro_device_num_value)
    TextView mUUIDNum;//设备唯一ID
    @BindView(R.id.net_info_wifi_address_value)
    TextView mMacAddressValue;//MAC地址
    @BindView(R.id.pro_sd_card_total_value)
    TextView mSDCardTotal;//SD卡总内存
    @BindView(R.id.pro_sd_card_remain_value)
    TextView mSDCardRemain;//sd卡剩余内存
    @BindView(R.id.device_item_type)
    ImageView mDeviceTypeImg;
    @BindView(R.id.cloud_storage_service_value)
    TextView mCloudStorageServiceValue;
    @BindView(R.id.upgrade_btn)
    Button mUpgradeBtn;
    @BindView(R.id.net_info_wifi_name_value)
    TextView mWiFiNameValue;
    @BindView(R.id.net_info_wifi_status_value)
    TextView mWiFiStatusValue;
    @BindView(R.id.net_info_wifi_name_img)
    ImageView mWifiSingleStatus;
    @BindView(R.id.cloud_storage_service_views)
    RelativeLayout mCloudStorageLabel;
    @BindView(R.id.timezone_rl)
    RelativeLayout mTimezoneViews;
    @BindView(R.id.pro_timezone_value)
    TextView mTimezoneTV;
    @BindView(R.id.ring_vol_views)
    RelativeLayout mRingVolumeViews;
    @BindView(R.id.pro_ring_vol_value)
    TextView mRingVolumeValue;
    @BindView(R.id.rl_share)
    RelativeLayout mShareDeviceViews;
    @BindView(R.id.pro_firmware_ver_views)
    RelativeLayout mFirmwareVerViews;
    @BindView(R.id.pro_mcu_ver_views)
    RelativeLayout mMCUVerViews;
    @BindView(R.id.top_ad_views)
    RelativeLayout mTopADViews;
    @BindView(R.id.sd_card_remain_views)
    RelativeLayout mSDCardRemainViews;
    @BindView(R.id.pro_format_sdcard_views)
    RelativeLayout mFormatSDCardViews;
    @BindView(R.id.status_view)
    RelativeLayout mStatusViews;
    @BindView(R.id.status)
    TextView mStatusTV;
    @BindView(R.id.pro_mcu_ver_tips)
    TextView mMCUVerTips;
    @BindView(R.id.pro_firmware_ver_tips)
    TextView mFirmwareVerTips;
    @BindView(R.id.progress_bar)
    SpinKitView mStatusProgressbar;
    @BindView(R.id.top_views_battery)
    ImageView mBatteryLevelImg;
    @BindView(R.id.top_views_battery_pro)
    ProgressBar mBatteryProgressbar;
    @BindView(R.id.top_views_battery_value)
    TextView mBatteryLevel;
    @BindView(R.id.pro_firmware_value)
    TextView mFirmwareVersion;//固件版本
    @BindView(R.id.top_ad_go)
    ImageButton mTopADGo;
    @BindView(R.id.rl_pir_setting)
    RelativeLayout mPIRSettingViews;
    @BindView(R.id.motion_setting_views)
    RelativeLayout mMotionSettingViews;
    @BindView(R.id.main_notify_views)
    RelativeLayout mNotifyViews;
    @BindView(R.id.main_notify)
    Switch mSwitchRing;
    @BindView(R.id.main_notify_motion)
    Switch mSwitchMotion;

    @BindView(R.id.main_notify_motion_tip)
    TextView mTVMotionTip;
    @BindView(R.id.switch_views)
    LinearLayout mSwitchViews;
    @BindView(R.id.main_notify_divider)
    TextView notifyMotionDivider;
    @BindView(R.id.cam_cover)
    ImageView mCover;

    @BindView(R.id.cloud_cdkey_views)
    RelativeLayout mCDKEYViews;

    @OnClick(R.id.upgrade_btn)
    void upgradeBtn() {
        showUpgradeDialog();
    }

    @BindView(R.id.delete)
    ImageButton mDelete;

    @OnClick(R.id.backbtn)
    void back() {
        finish();
    }

    /**
     * Owners go to a separate delete screen. Anyone else gets a confirm dialog that sends a delete
     * request and closes this screen when the request returns 0.
     */
    @OnClick(R.id.delete)
    void delete() {
        if (mDevice.isOwner()) {
            Intent intent = new Intent(this, DeleteDeviceActivity.class);
            intent.putExtra("DEVICE_EXTRA", mDevice);
            startActivity(intent);
        } else {
            showDeleteDeviceDialog();
        }
    }


    @OnClick(R.id.top_ad_views)
    void toUpgradeCloudStorage() {
        Intent intent = new Intent(DeviceProperties.this, UpgradeSDCardToCloudStorage.class);
        intent.putExtra("DEVICE_EXTRA", mDevice);
        startActivity(intent);
    }

    @OnClick(R.id.ring_vol_views)
    void setRingVol() {
        Intent intent = new Intent(DeviceProperties.this, SettingDeviceVolume.class);
        intent.putExtra("DEVICE_EXTRA", mDevice);
        startActivity(intent);
    }

    @OnClick(R.id.wifi_info_views)
    void seNetwork() {
        changeDeviceNet();
    }

    @OnClick(R.id.timezone_views)
    void seTimeZone() {
        if (mDevice.isOwner()) {
            Intent intent = new Intent(DeviceProperties.this, SettingDeviceTimeZone.class);
            intent.putExtra("DEVICE_EXTRA", mDevice);
            startActivity(intent);
        } else {
            Toast.makeText(this, R.string.param_no_operator, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * A motion type of 1 opens the plain motion screen for every user. Any other type goes through
     * pirSettingClick, which picks the screen by type and loads the cloud settings first for
     * non-owners.
     */
    @OnClick(R.id.motion_detection_views)
    void goPIRSetting() {
        if (mDevice.getMotionType() == 1) {
            Intent intent = new Intent();
            intent.setClass(this, SettingMotionDetection.class);
            intent.putExtra("DEVICE_EXTRA", mDevice);
            startActivity(intent);
            return;
        } else {
            pirSettingClick(mDevice);
        }

    }


    @OnClick(R.id.dev_name_views)
    void changeDeviceName() {
        if (mDevice.isOwner()) {
            Intent intent = new Intent(this, RenameDevice.class);
            intent.putExtra("DEVICE_EXTRA", mDevice);
            startActivity(intent);
        } else {
            Toast.makeText(this, R.string.param_no_operator, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Does nothing when the device reports changeNet as 0. Otherwise only an owner whose device
     * status is not 1 may open the network change screen, and everyone else gets a toast.
     */
    void changeDeviceNet() {
        if (mDevice.getChangeNet() == 0) {
            return;
        }

        if (mDevice.isOwner()) {
            if (mDevice.getStatus() == 1) {//busy devices cannot change the network
                Toast.makeText(this, R.string.device_busy, Toast.LENGTH_LONG).show();
            } else {
                Intent intent = new Intent(DeviceProperties.this, ChangeDeviceNetwork.class);
                intent.putExtra("DEVICE_EXTRA", mDevice);
                startActivity(intent);
            }
        } else {
            Toast.makeText(this, R.string.param_no_modify, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Mode 6 is treated as an upgrade in progress throughout this class, so formatting is refused
     * with a busy toast while it holds. Non-owners are refused next, and the dialog checks the
     * status again before anything is sent.
     */
    @OnClick(R.id.pro_format_sdcard_views)
    void formatSDCard() {
        if (mDevice.getMode() != 6) {
            if (mDevice.isOwner()) {
                showFormatSDCardDialog();
            } else {
                Toast.makeText(DeviceProperties.this, R.string.param_no_change_net, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(DeviceProperties.this, R.string.device_busy, Toast.LENGTH_LONG).show();
        }
    }


    @OnClick(R.id.cloud_cdkey_views)
    void goInputCDKEY() {
        Intent intent = new Intent(DeviceProperties.this, ExchangeCDKEY.class);
        intent.putExtra("DEVICE_EXTRA", mDevice);
        startActivity(intent);
    }

    @OnClick(R.id.rl_share)
    void goShareDevice() {
        if (mDevice.isOwner()) {
            Intent intent = new Intent(DeviceProperties.this, ShareDeviceActivity.class);
            intent.putExtra("DEVICE_EXTRA", mDevice);
            startActivity(intent);
        } else {
            Toast.makeText(this, R.string.device_share_authority, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Working copy of the device from the starting intent. The receiver and the cloud-time
     * callback update its status, mode, name, volume, timezone and service days in place, and it
     * is passed on to every settings screen opened from here.
     */
    Device mDevice;
    String mDeviceSN;
    /**
     * The target versions and download URL of an OTA, set only when the intent carries them. An
     * empty mFirmwareVer keeps the upgrade button hidden, and it is cleared after an upgrade
     * succeeds.
     */
    String mMCUVer;
    String mFirmwareVer;
    String mDownloadUrl;
    /**
     * Formats sizes in GB to one decimal place, e.g. 30720 MB divided by 1024 becomes 30.0.
     */
    DecimalFormat mDF = new DecimalFormat("#.0");
    /**
     * Set when the mode is 6 or the server reports state 1. While it is set, the upgrade button
     * opens the OTA screen without asking.
     */
    boolean isUpgrading = false;

    /**
     * Registered in onCreate and unregistered in onDestroy; its handlers read mDevice, so that
     * field must be set before registration.
     */
    SetPropertyBroadcastReceiver mSetPropertyBroadcastReceiver = new SetPropertyBroadcastReceiver();
    public final int WHAT_SEND_PING = 1;
    /**
     * Bound to the thread that creates the activity, the main thread. Each WHAT_SEND_PING message
     * sends a ping for the stored login name and schedules the next one 3 s later, so the loop
     * runs until those messages are removed, either on a format result or in onDestroy.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            if (msg.what == WHAT_SEND_PING) {
                AddCMDUtils.ping(PreferencesUtils.getValue(DeviceProperties.this, "login_username", ""), mDevice.getSn());
                handler.sendEmptyMessageDelayed(WHAT_SEND_PING, 3000);
            }
        }
    };

    /**
     * Order matters here: views must be bound before initViews fills them, and the receiver is
     * registered after initViews has set mDevice. Only testers ask the server for the upgrade
     * state.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        setContentView(R.layout.activity_device_properties);
        ButterKnife.bind(this);
        initViews();
        registerReceiver();
        if (DoorbellApplication.mUserRole == DoorbellApplication.ROLE_TESTER) {
            getUpgradeSate();
        }
    }

    /**
     * Reads the Device extra, which must be present because every later step dereferences it, and
     * sets up the fixed parts of the screen. Runtime values such as versions and battery come
     * later from setInfos.
     */
    void initViews() {

        mTitle.setText(R.string.device_info);
        Intent intent = getIntent();
        mDevice = intent.getParcelableExtra("DEVICE_EXTRA");
        // Stores the sn in the application-wide field as the current device.
        DoorbellApplication.mCurrentDeviceSN = mDevice.getSn();

        mDeviceSN = mDevice.getSn();
        deviceName.setText(mDevice.getName());
        // The cloud storage rows show only when cloudService is 1. The upgrade banner needs
        // upgradeCloud to be 1 and no upgrade in progress, that is, a mode other than 6.
        if (mDevice.getCloudService() == 1) {
            mCloudStorageLabel.setVisibility(View.VISIBLE);
            mCDKEYViews.setVisibility(View.VISIBLE);
        } else {
            mCloudStorageLabel.setVisibility(View.GONE);
            mCDKEYViews.setVisibility(View.GONE);
        }
        if (mDevice.getUpgradeCloud() == 1 && mDevice.getMode() != 6) {
            mTopADViews.setVisibility(View.VISIBLE);
        }
        setCloudStorageView();

        if (!TextUtils.isEmpty(mDevice.getTimezone())) {
            mTimezoneViews.setVisibility(View.VISIBLE);
            mTimezoneTV.setText(mDevice.getTimezone());
        }

        // Devices without a ring button also lose the notification switch row and its divider, so
        // the volume text is set only when the button exists.
        if (mDevice.isHasRingButton()) {//If there is no call button, the volume setting will be hidden.
            mRingVolumeValue.setText(mDevice.getRingVolume() + "%");
        } else {
            mNotifyViews.setVisibility(View.GONE);
            notifyMotionDivider.setVisibility(View.GONE);
            mRingVolumeViews.setVisibility(View.GONE);
        }

        if (!mDevice.isHasPir()) {
            mMotionSettingViews.setVisibility(View.GONE);
            mPIRSettingViews.setVisibility(View.GONE);
        }

        // Upgrade data is kept only when a download URL comes with at least one version extra.
        // Otherwise the three fields stay null and the upgrade button never shows.
        if (intent.hasExtra("MCU_VER_EXTRA") || intent.hasExtra("FIRMWARE_VER_EXTRA")) {
            if (intent.hasExtra("DOWNLOAD_URL_EXTRA")) {
                mMCUVer = intent.getStringExtra("MCU_VER_EXTRA");
                mFirmwareVer = intent.getStringExtra("FIRMWARE_VER_EXTRA");
                mDownloadUrl = intent.getStringExtra("DOWNLOAD_URL_EXTRA");
            }
        }

        mUUIDNum.setText(mDeviceSN);
        mDelete.setImageResource(R.mipmap.device_delete);
        mAPPVersion.setText(DoorbellApplication.mCurrentAPKVersionName);
        // A device already in mode 6 at launch counts as an upgrade in progress.
        if (mDevice.getMode() == 6) {
            isUpgrading = true;
            setBtnUpgrading();
        }
        mFormatSDCardViews.setVisibility(mDevice.isSDCardSupport() ? View.VISIBLE : View.GONE);
        mSDCardRemainViews.setVisibility(mDevice.isSDCardSupport() ? View.VISIBLE : View.GONE);

        // The notification code packs both switches. Ring is on for 1, 3 or 255 and motion for 2,
        // 3 or 255, so 0 means neither and 3 means both. The switches are set here before their
        // listeners are attached, so no request is sent.
        notification = mDevice.getNotification();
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

        // The ring switch recomputes the code and keeps the motion part. For example, 255 switched
        // off becomes 2 (motion only), and 2 switched on becomes 3. The previous code is saved
        // first so that a failed request can restore both switches. A value outside the handled
        // ones is sent unchanged.
        mSwitchRing.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // Set by setNotificationFail so that the change it makes while restoring a switch does
            // not send another request. The first listener call consumes the flag.
            if (isSetRingByCode) {
                isSetRingByCode = false;
                return;
            }
            notificationBeforeChange = notification;
            if (isChecked) {
                if (notification == 0) {
                    notification = 1;
                } else if (notification == 1) {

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
            setNotification(notification);
        });

        // Same scheme for motion, keeping the ring part: 1 switched on becomes 3, 255 switched off
        // becomes 1, and 2 switched off becomes 0.
        mSwitchMotion.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isSetRingByCode) {
                isSetRingByCode = false;
                return;
            }
            notificationBeforeChange = notification;
            if (isChecked) {
                if (notification == 0) {
                    notification = 2;
                } else if (notification == 1) {
                    notification = 3;
                } else if (notification == 2) {
                    notification = 2;
                } else if (notification == 255) {
                    notification = 3;
                } else if (notification == 3) {
                    notification = 3;
                }
            } else {
                if (notification == 0) {
                    notification = 0;
                } else if (notification == 1) {
                    notification = 1;
                } else if (notification == 2) {
                    notification = 0;
                } else if (notification == 255) {
                    notification = 1;
                } else if (notification == 3) {
                    notification = 1;
                }
            }
            setNotification(notification);
        });

        String oem = mDevice.getOem();

        // The image chosen from the oem is used both when the product image URL is null and when
        // loading fails.
        RequestOptions requestOptions = new RequestOptions();
        requestOptions.fallback(DoorbellApplication.getImageByDeviceCategoryForDisplay(oem, false));
        requestOptions.error(DoorbellApplication.getImageByDeviceCategoryForDisplay(oem, false));
        Glide.with(this).load(mDevice.getProductImg()).apply(requestOptions).into(mCover);

        updateDeviceStatus();

        // The device-type icon falls back to the monitoring icon for monitoring oems and to the
        // other icon for the rest, for both a null URL and a load error.
        RequestOptions requestOptions2 = new RequestOptions();
        requestOptions2.fallback(DoorbellApplication.isMonitoringDevice(mDevice.getOem()) ? R.mipmap.device_item_icon_m : R.mipmap.device_item_icon_d);
        requestOptions2.error(DoorbellApplication.isMonitoringDevice(mDevice.getOem()) ? R.mipmap.device_item_icon_m : R.mipmap.device_item_icon_d);
        Glide.with(this).load(mDevice.getIconImg()).apply(requestOptions2).into(mDeviceTypeImg);

    }

    /**
     * Shows the days left while leftDays is positive. Above seven days it shows the expiry
     * instead, using the part of exp_date before the first space, and keeps the days text when
     * exp_date has no space. At zero or below the label keeps its previous text. For example,
     * leftDays 5 gives the days-left string and leftDays 30 the expiry line.
     */
    private void setCloudStorageView() {
        if (mDevice.getLeftDays() > 0) {
            String str = String.format(getString(R.string.purchase_days_left), mDevice.getLeftDays());
            if (mDevice.getLeftDays() > 7) {
                String expirePrefix = getString(R.string.purchase_expire_date) + ":\n";
                String expDate = mDevice.getExpDate();
                if (null != expDate && expDate.length() > 1) {
                    String[] split = expDate.split(" ");
                    if (null != split && split.length > 1) {
                        str = expirePrefix + split[0];
                    }
                }
            }
            mCloudStorageServiceValue.setText(str);
        }
    }

    /**
     * Kept so that a second invalid-size report does not stack another dialog while one is
     * showing.
     */
    AlertDialog SDCardErrorDialog;

    /**
     * Offers an owner a format when the card's free space exceeds its size. Confirming shows the
     * progress dialog, sends the format command and starts the ping loop after 1.5 s. The result
     * arrives as ACTION_FORMAT_SDCARD, which closes the dialog and stops the pings. Unlike the
     * menu path, this one does not check for status 2.
     */
    private void showSDCardErrorDialog() {
        if (SDCardErrorDialog != null && SDCardErrorDialog.isShowing()) return;

        SDCardErrorDialog = new AlertDialog.Builder(this).create();
        SDCardErrorDialog.setMessage(getResources().getString(R.string.device_sdcard_error));
        SDCardErrorDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.OK), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ProgressDialogForHisSDcard.showProgressDialog(DeviceProperties.this, R.string.loading);

                AddCMDUtils.formatSDCard(mDevice.getSn());
                handler.sendEmptyMessageDelayed(WHAT_SEND_PING, 1500);
            }
        });

        SDCardErrorDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                SDCardErrorDialog.dismiss();
            }
        });
        SDCardErrorDialog.setCanceledOnTouchOutside(false);
        SDCardErrorDialog.show();
    }

    /**
     * Fills the values that change at runtime from the device info stored by getProperty, and
     * falls back to the intent's Device when nothing is stored. It is called on the UI thread
     * after each properties request, whether or not that request returned data.
     */
    private void setInfos() {
        DeviceInfo deviceInfo = PlayJSONAndObject.getDeviceInfoFromXML(this, mDeviceSN);

        if (deviceInfo != null) {
            if (mDevice.isSDCardSupport()) {
                int volume = deviceInfo.getTFVolume();
                int freeSpace = deviceInfo.getTFFreeSpace();

                // Both sizes at or below zero means there is no card. The total label says so and
                // the format row stops taking clicks.
                if (volume <= 0 && freeSpace <= 0) {
                    mSDCardTotal.setText(R.string.device_no_sdCard);
                    mSDCardRemain.setText("");
                    mFormatSDCardViews.setClickable(false);
                } else {
                    // Free space larger than the total is treated as a card error. Only owners get
                    // the format offer, and both labels keep their previous text.
                    if (freeSpace > volume) {
                        if (mDevice.isOwner()) {
                            showSDCardErrorDialog();
                        }
                    } else {
                        String volumeStr = "0GB";
                        String freeSpaceStr = "0GB";
                        try {
                            // Sizes are in MB. The total is always shown in GB, and free space in
                            // MB below 1024. For example, volume 30720 and free 800 give /30.0GB
                            // and 800MB, while free 2048 gives 2.0GB.
                            volumeStr = mDF.format(volume / 1024.0d) + "GB";
                            freeSpaceStr = freeSpace < 1024 ? (freeSpace + "MB") : mDF.format(freeSpace / 1024d) + "GB";
                        } catch (Exception e) {
                        }
                        // The total keeps a leading slash so the two labels read as free/total.
                        // The format receiver strips the slash when it copies the total into the
                        // free label.
                        mSDCardTotal.setText("/" + volumeStr);
                        mSDCardRemain.setText(freeSpaceStr);

                    }
                }
            }
            // The battery icon is chosen from the raw value before any decoding.
            int batteryLevel = deviceInfo.getBatteryLevel();
            mBatteryLevelImg.setImageResource(CommentUtils.getBatteryLevelForVertical(batteryLevel, mDevice));
            // The no-data sentinel shows a dash and leaves the progress bar as it was.
            if (batteryLevel == DoorbellApplication.NO_BATTERY_DATA_DEFAULT) {
                mBatteryLevel.setText("-");
            } else {
                int batteryLevelNum;
                // The second byte selects the encoding. When it is zero, the low byte is the
                // percentage, so 0x0050 gives 80%. Otherwise the whole value, e.g. 0x0C1E with
                // second byte 12, is converted by CommentUtils.getBatteryLevelStr. Either result
                // is clamped to 0–100 before display.
                int vol = batteryLevel >> 8 & 0xFF;
                if (vol == 0) {
                    batteryLevelNum = batteryLevel & 0xFF;
                    if (batteryLevelNum < 0) {
                        batteryLevelNum = 0;
                    }
                    if (batteryLevelNum > 100) {
                        batteryLevelNum = 100;
                    }
                    mBatteryLevel.setText(batteryLevelNum + "%");
                    // Only the direct-percentage encoding raises the low-battery dialog, for
                    // levels under 20.
                    if (batteryLevelNum < 20)
                        showBatteryTipsDialog(batteryLevelNum);
                } else {
                    batteryLevelNum = CommentUtils.getBatteryLevelStr(batteryLevel);
                    if (batteryLevelNum < 0) {
                        batteryLevelNum = 0;
                    }
                    if (batteryLevelNum > 100) {
                        batteryLevelNum = 100;
                    }
                    mBatteryLevel.setText(batteryLevelNum + "%");
                }

                mBatteryProgressbar.setProgress(batteryLevelNum);

            }
            // Each version and the MAC prefer the stored value and fall back to the Device field
            // when the stored string is empty.
            if (!TextUtils.isEmpty(deviceInfo.getMcuVer())) {
                mMCUVersion.setText(deviceInfo.getMcuVer());
            } else {
                mMCUVersion.setText(mDevice.getCurrentMCUVer());
            }

            if (!TextUtils.isEmpty(deviceInfo.getFirmwareVer())) {
                mFirmwareVersion.setText(deviceInfo.getFirmwareVer());
            } else {
                mFirmwareVersion.setText(mDevice.getCurrentFirmwareVer());
            }

            if (!TextUtils.isEmpty(deviceInfo.getMac())) {
                mMacAddressValue.setText(deviceInfo.getMac());
            } else {
                mMacAddressValue.setText(mDevice.getMac());
            }
        } else {
            mFirmwareVersion.setText(mDevice.getCurrentFirmwareVer());
            mMCUVersion.setText(mDevice.getCurrentMCUVer());
            mMacAddressValue.setText(mDevice.getMac());
        }
        // Testers see the upgrade button only when a target firmware is known. During mode 6 it
        // shows the updating label; otherwise it shows the target version.
        if (!TextUtils.isEmpty(mFirmwareVer) && DoorbellApplication.mUserRole == DoorbellApplication.ROLE_TESTER) {
            mUpgradeBtn.setVisibility(View.VISIBLE);
            if (mDevice.getMode() == 6) {
                isUpgrading = true;
                setBtnUpgrading();
            } else {
                mUpgradeBtn.setText(getResources().getString(R.string.param_ota_software) + " " + mFirmwareVer);
            }
        }

    }

    /**
     * If an upgrade is already running (mode 6 or the flag is set), the OTA screen opens directly.
     * Otherwise a confirm dialog opens it only when the status is not 0, which gets the offline
     * toast.
     */
    void showUpgradeDialog() {
        if (mDevice.getMode() == 6) {
            isUpgrading = true;
        }
        if (isUpgrading) {
            gotoOTAUpgrade();
            return;
        }
        AlertDialog alertDialog = new AlertDialog.Builder(DeviceProperties.this).create();
        alertDialog.setTitle(getResources().getString(R.string.param_ota_software));
        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.OK), (dialogInterface, which) -> {
            if (mDevice.getStatus() != 0) {
                gotoOTAUpgrade();
            } else {
                Toast.makeText(DeviceProperties.this, R.string.device_offline, Toast.LENGTH_LONG).show();
            }
        });

        alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), (dialogInterface, which) -> alertDialog.dismiss());
        alertDialog.show();
    }

    /**
     * Passes the same extra keys that initViews reads, plus whether an upgrade is in progress.
     */
    private void gotoOTAUpgrade() {
        Intent intent = new Intent(DeviceProperties.this, OTAUpgrade.class);
        intent.putExtra("DEVICE_EXTRA", mDevice);
        intent.putExtra("MCU_VER_EXTRA", mMCUVer);
        intent.putExtra("FIRMWARE_VER_EXTRA", mFirmwareVer);
        intent.putExtra("DOWNLOAD_URL_EXTRA", mDownloadUrl);
        intent.putExtra("extra_upgrade_state", isUpgrading);
        startActivity(intent);
    }

    /**
     * Opens the fill-light settings for owners only, passing just the sn under UUID_EXTRA rather
     * than the whole Device.
     */
    @OnClick(R.id.motion_area_detection_views)
    void openFillLight() {
        if (mDevice.isOwner()) {
            Intent intent = new Intent(this, SettingFillLight.class);
            intent.putExtra("UUID_EXTRA", mDeviceSN);
            startActivity(intent);
        } else {
            Toast.makeText(DeviceProperties.this, R.string.param_no_change_net, Toast.LENGTH_LONG).show();
        }
    }

    @OnClick(R.id.cloud_storage_service_views)
    void goCloudStorageService() {
        Intent intent = new Intent(DeviceProperties.this, PurchaseServiceActivity.class);
        intent.putExtra("DEVICE_EXTRA", mDevice);
        startActivity(intent);
    }

    @OnClick(R.id.copy_btn)
    void copyDeviceSN() {
        ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData mClipData = ClipData.newPlainText("text/plain", mDevice.getSn());
        cm.setPrimaryClip(mClipData);
        Toast.makeText(this, R.string.copy_device_sn_success, Toast.LENGTH_LONG).show();
    }


    /**
     * The format command is sent only when the status is 2; any other status gets the busy toast.
     * After sending, the ping loop starts 1.5 s later and runs until the format result broadcast
     * arrives or the screen is destroyed.
     */
    void showFormatSDCardDialog() {
        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setTitle(getResources().getString(R.string.device_format_sdcard));
        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.OK), (dialogInterface, which) -> {
            if (mDevice.getStatus() == 2) {
                ProgressDialogForHisSDcard.showProgressDialog(DeviceProperties.this, R.string.loading);
                AddCMDUtils.formatSDCard(mDeviceSN);
                handler.sendEmptyMessageDelayed(WHAT_SEND_PING, 1500);
            } else {
                Toast.makeText(DeviceProperties.this, R.string.device_busy, Toast.LENGTH_LONG).show();
            }
        });

        alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), (dialogInterface, which) -> alertDialog.dismiss());
        alertDialog.show();
    }

    /**
     * Removes a shared device after confirmation. The progress dialog closes on any result, but
     * the screen finishes only on result 0; on other results it stays open.
     */
    void showDeleteDeviceDialog() {
        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setTitle(getResources().getString(R.string.ignore_device));
        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.OK), (dialogInterface, which) -> {
            ProgressDialogForHisSDcard.showProgressDialog(DeviceProperties.this, R.string.loading);
            // The reply is moved to the UI thread because it closes the dialog and may finish the
            // activity.
            RequestManager.Companion.getInstance().deleteDevice(DeviceProperties.this, mDevice, (result, data) -> runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ProgressDialogForHisSDcard.closeProgressDialog();
                    if (result == 0) {
                        finish();
                    }
                }
            }));

        });

        alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), (dialogInterface, which) -> alertDialog.dismiss());
        alertDialog.show();
    }

    /**
     * Asks the server for this device's upgrade state. A content.state of 1 marks an upgrade as
     * running and switches the button. Parse errors and non-zero results leave the state
     * unchanged.
     */
    private void getUpgradeSate() {
        RequestManager.Companion.getInstance().getUpgradeSate(this, mDevice.getSn(), (result, data) -> runOnUiThread(() -> {
            ProgressDialogForHisSDcard.closeProgressDialog();
            if (result == 0) {
                try {
                    JSONObject content = ((JSONObject) data).getJSONObject("content");
                    int state = content.getInt("state");
                    if (state == 1) {
                        isUpgrading = true;
                        runOnUiThread(() -> {
                            setBtnUpgrading();
                        });
                    }
                } catch (JSONException e) {
                }
            }
        }));
    }

    /**
     * Gathers every device event this screen reacts to. RECEIVER_NOT_EXPORTED keeps broadcasts
     * from other apps out.
     */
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

        ContextCompat.registerReceiver(this, mSetPropertyBroadcastReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    /**
     * Runs on the main thread, so it updates views directly. Each branch handles one action and
     * acts on this device only where the payload names it.
     */
    class SetPropertyBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (DoorbellApplication.ACTION_FORMAT_SDCARD.equals(intent.getAction())) {
                // Only owners handle format results, since the format actions here are offered
                // only to owners. The result JSON must name this device's sn as udid. For an
                // owner, the progress dialog closes on every outcome, even when parsing fails or
                // the udid belongs to another device.
                if (mDevice.isOwner()) {
                    try {
                        JSONObject jsonObject = new JSONObject(intent.getStringExtra("result"));

                        if (jsonObject.has("udid") && mDevice.getSn().equals(jsonObject.getString("udid"))) {

                            int errorId;
                            if (jsonObject.getInt("err_no") == 0) {
                                // On success the remaining label is copied from the total label's
                                // text, less its leading slash.
                                mSDCardRemain.setText(mSDCardTotal.getText().toString().replaceFirst("^/", ""));
                                // A zero tf_volume after success means no card is present. An
                                // err_no of -3 picks the playback message, and any other failure a
                                // network error.
                                errorId = jsonObject.getJSONObject("info").getInt("tf_volume") == 0 ? R.string.device_no_sdCard : R.string.param_format_success;
                            } else {
                                errorId = jsonObject.getInt("err_no") == -3 ? R.string.param_preview_playback : R.string.net_error;
                            }
                            // Stops the ping loop started when the command was sent, then sends
                            // the standby command.
                            handler.removeMessages(WHAT_SEND_PING);
                            AddCMDUtils.standby(mDevice.getSn());

                            Toast.makeText(DeviceProperties.this, errorId, Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception e) {
                    }
                    ProgressDialogForHisSDcard.closeProgressDialog();
                }

            } else if (DoorbellApplication.ACTION_SET_RECORD_MODE.equals(intent.getAction())) {
                // record mode changes need no handling here
            } else if (intent.getAction().equals(DoorbellApplication.ACTION_DEVICES_STATE_MSG)) {
                // Copies status and mode from the matching entry in the devices list. Mode 6 shows
                // the updating button. Otherwise a state of 1 or 2 ends the upgrade: the flag
                // clears, the button hides and the server gets otaFlagUpgrading with 0, whose
                // reply is ignored. The status badge is redrawn afterwards.
                ArrayList<Device> deviceArrayList = intent.getParcelableArrayListExtra("devices");
                if (deviceArrayList != null && deviceArrayList.size() > 0) {
                    for (int i = 0; i < deviceArrayList.size(); i++) {
                        Device d = deviceArrayList.get(i);
                        if (d.getSn().equals(mDevice.getSn())) {
                            mDevice.setStatus(d.getStatus());
                            mDevice.setMode(d.getMode());
                            if (mDevice.getMode() == 6) {
                                setBtnUpgrading();
                            } else {
                                if (mDevice.getState() == 2 || mDevice.getState() == 1) {
                                    isUpgrading = false;
                                    mUpgradeBtn.setVisibility(View.GONE);
                                    RequestManager.Companion.getInstance().otaFlagUpgrading(DeviceProperties.this, mDevice, 0, (result, data) -> {
                                    });
                                }
                            }
                            updateDeviceStatus();
                            break;
                        }
                    }
                }
            } else if (intent.getAction().equals(DoorbellApplication.ACTION_UPGRADE_SUCCESS)) {
                // Shows the target versions as current and clears mFirmwareVer, so later setInfos,
                // setBtnUpgrading and update-error calls keep the button hidden.
                mFirmwareVersion.setText(mFirmwareVer);
                mFirmwareVer = "";
                mMCUVersion.setText(mMCUVer);

                mUpgradeBtn.setVisibility(View.GONE);
            } else if ("ACTION_DEVICE_HAS_BEEN_DELETED".equals(intent.getAction())) {
                // When this device is removed, a non-owner whose top activity is this screen gets
                // a dialog and the screen closes on OK. The dialog title uses the name from the
                // global list, found by indexOf with a Device holding only the sn, and is empty if
                // the device is absent. In every other case the screen closes at once.
                String udid = intent.getStringExtra("udid");
                if (mDevice.getSn().equals(udid)) {
                    //非主人
                    if (!mDevice.isOwner()) {
                        Activity activity = ActManager.getActManager().currentActivity();
                        if (activity != null && activity instanceof DeviceProperties) {
                            AlertDialog alertDialog = new AlertDialog.Builder(DeviceProperties.this).create();
                            String name = "";
                            if (DoorbellApplication.mDevices != null && DoorbellApplication.mDevices.size() > 0) {
                                Device device = new Device();
                                device.setSn(udid);
                                int i = DoorbellApplication.mDevices.indexOf(device);
                                if (i >= 0) {
                                    name = DoorbellApplication.mDevices.get(i).getName();
                                }
                            }
                            alertDialog.setTitle(getResources().getString(R.string.dev_manager_remove) + name);
                            alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.OK), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    alertDialog.dismiss();
                                    finish();
                                }
                            });
                            alertDialog.setCanceledOnTouchOutside(false);
                            alertDialog.show();
                        } else {
                            finish();
                        }
                    } else {//主人
                        finish();
                    }
                }
            } else if ("ACTION_DEVICE_UPDATE_ERROR".equals(intent.getAction())) {
                // A failed update brings the button back with the target version, under the same
                // tester and known-target rule as setInfos.
                if (!TextUtils.isEmpty(mFirmwareVer) && DoorbellApplication.mUserRole == DoorbellApplication.ROLE_TESTER) {
                    mUpgradeBtn.setText(getResources().getString(R.string.param_ota_software) + mFirmwareVer);
                    mUpgradeBtn.setVisibility(View.VISIBLE);
                }
            } else if (DoorbellApplication.ACTION_RENAME_DEVICE.equals(intent.getAction())) {
                String deviceName = intent.getStringExtra("name");
                if (!TextUtils.isEmpty(deviceName)) {
                    mDevice.setName(deviceName);
                    DeviceProperties.this.deviceName.setText(deviceName);
                }
            } else if (DoorbellApplication.ACTION_CHANGE_RING_VOLUME.equals(intent.getAction())) {
                // The volume defaults to 100 when the extra is missing.
                mDevice.setRingVolume(intent.getIntExtra("ringVolume", 100));
                mRingVolumeValue.setText(mDevice.getRingVolume() + "%");
            } else if (DoorbellApplication.ACTION_CHANGE_TIME_ZONE.equals(intent.getAction())) {
                mDevice.setTimezone(intent.getStringExtra("timezone"));
                mTimezoneTV.setText(mDevice.getTimezone());
            } else if (DEVICE_PROPERTIES_FINISH.equals(intent.getAction())) {
                finish();
            }
        }
    }


    /**
     * Shows the updating label only for testers with a known target version. In all other cases
     * the button is hidden.
     */
    private void setBtnUpgrading() {
        if (!TextUtils.isEmpty(mFirmwareVer) && DoorbellApplication.mUserRole == DoorbellApplication.ROLE_TESTER) {
            mUpgradeBtn.setVisibility(View.VISIBLE);
            mUpgradeBtn.setText(R.string.param_ota_updating);
        } else {
            mUpgradeBtn.setVisibility(View.GONE);
        }
    }

    /**
     * Each resume refreshes the screen. Properties are fetched again and setInfos runs when they
     * return, and testers also reload the cloud service days. The WiFi details are filled at once
     * from the stored info, so they show values from the last saved fetch.
     */
    @Override
    protected void onResume() {
        super.onResume();
        getProperty(mDevice);
        if (DoorbellApplication.mUserRole == DoorbellApplication.ROLE_TESTER) {
            getCloudStorageServerTime();
        }

        DeviceInfo info = PlayJSONAndObject.getDeviceInfoFromXML(this, mDevice.getSn());
        if (info != null) {
            mWiFiNameValue.setText(info.getSsid());

            mWiFiStatusValue.setText(CommentUtils.getWiFiSignalLevel(info.getRssi(), this) + " (RSSI " + info.getRssi() + ")");
            // An RSSI above -60 counts as good, so -55 shows the good icon and -60 or lower the
            // bad one.
            mWifiSingleStatus.setImageResource(info.getRssi() > - 60 ? R.mipmap.device_info_wifi_good : R.mipmap.device_info_wifi_bad);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pending pings and requests are dropped so that none fire after the screen is gone. The
        // receiver registered in onCreate is released here as well.
        handler.removeCallbacksAndMessages(null);
        unregisterReceiver(mSetPropertyBroadcastReceiver);
    }

    /**
     * The current notification code as sent to the server; initViews describes the encoding.
     */
    int notification = 0;
    /**
     * The code before the latest switch change, restored when the request fails.
     */
    int notificationBeforeChange = 0;
    /**
     * True while a switch is being set back in code. The next listener call clears it and sends
     * nothing.
     */
    boolean isSetRingByCode = false;

    /**
     * Shows a progress dialog and sends the new code after a 1 s delay posted on the handler. On
     * success it broadcasts ACTION_SET_NOTIFICATION with the sn and the field's current value and
     * shows a toast. On failure the previous switch states are restored.
     */
    private void setNotification(int notification) {
        ProgressDialog.showProgressDialog(this, R.string.loading);
        handler.postDelayed(() -> RequestManager.Companion.getInstance().setNotification(DeviceProperties.this, mDevice.getSn(), notification, (result, data) -> {
            runOnUiThread(() -> {
                ProgressDialog.closeProgressDialog();
                if (result == 0) {
                    Intent intent = new Intent("ACTION_SET_NOTIFICATION");
                    intent.putExtra("sn", mDevice.getSn());
                    intent.putExtra("notification", this.notification);
                    DeviceProperties.this.sendBroadcast(intent);
                    Toast.makeText(DeviceProperties.this, R.string.device_set_success, Toast.LENGTH_LONG).show();
                } else {
                    setNotificationFail();
                }
            });
        }), 1000);

    }

    /**
     * Restores the code saved before the change and resets both switches to match it.
     * isSetRingByCode is set first so that the listener skips the resulting change.
     */
    void setNotificationFail() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ProgressDialog.closeProgressDialog();
                isSetRingByCode = true;
                notification = notificationBeforeChange;
                if (notificationBeforeChange == 1 || notificationBeforeChange == 3 || notificationBeforeChange == 255) {
                    mSwitchRing.setChecked(true);
                } else {
                    mSwitchRing.setChecked(false);
                }
                if (notificationBeforeChange == 2 || notificationBeforeChange == 3 || notificationBeforeChange == 255) {
                    mSwitchMotion.setChecked(true);
                } else {
                    mSwitchMotion.setChecked(false);
                }
                Toast.makeText(DeviceProperties.this, R.string.device_set_failed, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Fetches the device properties and stores them through PlayJSONAndObject so that setInfos can
     * read them back, then tells the rest of the app with ACTION_UPDATE_DEVICE_INFO. A JSON error
     * is logged, and the screen still repaints from whatever was stored before.
     */
    private void getProperty(final Device device) {
        RequestManager.Companion.getInstance().getPropertiesFromHttp(this,
                device.getSn(), new RequestCallBack() {
                    @Override
                    public void onResult(int result, Object content) {

                        runOnUiThread(() -> ProgressDialogForHisSDcard.closeProgressDialog());
                        JSONObject obj = (JSONObject) content;
                        if (null != obj) {
                            try {
                                if (obj.has("properties") && obj.getJSONObject("properties") != null) {
                                    JSONObject properties = obj.getJSONObject("properties");
                                    PlayJSONAndObject.saveDeviceInfoFromHttp(DeviceProperties.this, mDevice.getSn(), properties);
                                    Intent intent = new Intent(DoorbellApplication.ACTION_UPDATE_DEVICE_INFO);
                                    intent.putExtra("sn", mDevice.getSn());
                                    sendBroadcast(intent);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        // Posted after the save so that setInfos reads the fresh values. It also
                        // runs when the reply is null or has no properties.
                        runOnUiThread(() -> setInfos());
                    }
                });
    }

    /**
     * Refreshes the cloud service fields. A resultCode of 0 and all four of cycle_days,
     * service_days, exp_date and left_days are required. They go into mDevice and, when it is
     * found there, into the matching entry of the global device list, and the cloud label is then
     * redrawn on the UI thread. Any parse error is swallowed, and the old values stay.
     */
    private void getCloudStorageServerTime() {
        RequestManager.Companion.getInstance().getCloudStorageServerTime(this, mDeviceSN, new RequestCallBack() {
            @Override
            public void onResult(int result, final Object content) {
                if (result == 0) {
                    try {
                        JSONObject obj = (JSONObject) content;
                        LogUtil.d(">>>getCloudStorageServerTime", obj.toString());
                        if (obj.has("resultCode") && obj.has("content")) {
                            if (obj.getInt("resultCode") == 0) {
                                JSONObject contentObject = obj.getJSONObject("content");
                                if (contentObject != null && contentObject.has("cycle_days") && contentObject.has("service_days") && contentObject.has("exp_date") && contentObject.has("left_days")) {
                                    mDevice.setCycleDays(contentObject.getInt("cycle_days"));
                                    mDevice.setServiceDays(contentObject.getInt("service_days"));
                                    mDevice.setExpDate(contentObject.getString("exp_date"));
                                    mDevice.setLeftDays(contentObject.getInt("left_days"));

                                    if (DoorbellApplication.mDevices != null && DoorbellApplication.mDevices.contains(DeviceProperties.this.mDevice)) {
                                        DoorbellApplication.mDevices.get(DoorbellApplication.mDevices.indexOf(DeviceProperties.this.mDevice)).setCycleDays(contentObject.getInt("cycle_days"));
                                        DoorbellApplication.mDevices.get(DoorbellApplication.mDevices.indexOf(DeviceProperties.this.mDevice)).setServiceDays(contentObject.getInt("service_days"));
                                        DoorbellApplication.mDevices.get(DoorbellApplication.mDevices.indexOf(DeviceProperties.this.mDevice)).setExpDate(contentObject.getString("exp_date"));
                                        DoorbellApplication.mDevices.get(DoorbellApplication.mDevices.indexOf(DeviceProperties.this.mDevice)).setLeftDays(contentObject.getInt("left_days"));
                                    }
                                    runOnUiThread(new Runnable() {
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

    /**
     * Picks the status badge. Mode 6 and status 1 use blue, status 2 green, and any other value
     * gray, while -1 and 3 show the spinner instead of the text. Case order does not affect
     * matching, so the default placed before -1 and 3 is still only the fallback.
     */
    private void updateDeviceStatus() {
        if (mDevice.getMode() == 6) {
            mStatusTV.setBackgroundResource(R.drawable.btn_blue_bg);
            mStatusTV.setVisibility(View.VISIBLE);
            mStatusViews.setVisibility(View.VISIBLE);
        } else
            switch (mDevice.getStatus()) {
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
                case -1:
                case 3:
                    // For -1 and 3 the spinner is shown and the text made invisible. The container
                    // is made visible only when the text was not already invisible.
                    if (mStatusProgressbar.getVisibility() != View.VISIBLE)
                        mStatusProgressbar.setVisibility(View.VISIBLE);
                    if (mStatusTV.getVisibility() != View.INVISIBLE) {
                        mStatusViews.setVisibility(View.VISIBLE);
                        mStatusTV.setVisibility(View.INVISIBLE);
                    }
                    break;

            }
    }

    /**
     * Kept so that repeated low readings do not open a second dialog while one is showing.
     */
    Dialog lowBatteryTipDialog;

    /**
     * A non-cancelable dialog sized 280 by 320 dp that only its button closes. Levels above 10 use
     * the yellow text and image, and 10 or below the red ones, so 15 shows yellow and 8 shows red.
     */
    private void showBatteryTipsDialog(int batteryLevel) {
        if (lowBatteryTipDialog != null && lowBatteryTipDialog.isShowing()) return;
        lowBatteryTipDialog = new Dialog(this, R.style.MyProgressDialogDimEnabled);
        lowBatteryTipDialog.setCancelable(false);

        RelativeLayout settingButtonListView = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.dialog_battery_tips, null);
        lowBatteryTipDialog.setContentView(settingButtonListView);
        Window dialogWindow = lowBatteryTipDialog.getWindow();
        WindowManager.LayoutParams layoutParams = dialogWindow.getAttributes();
        layoutParams.width = (int) DensityUtils.dip2px(this, 280);
        layoutParams.height = (int) DensityUtils.dip2px(this, 320);
        dialogWindow.setAttributes(layoutParams);
        dialogWindow.setGravity(Gravity.CENTER);
        settingButtonListView.findViewById(R.id.dialog_battery_tips_go).setOnClickListener(view -> {
            lowBatteryTipDialog.dismiss();
        });

        ((TextView) settingButtonListView.findViewById(R.id.dialog_battery_tips_tv)).setText(batteryLevel > 10 ? R.string.battery_low_yellow : R.string.battery_low_red);
        ((ImageView) settingButtonListView.findViewById(R.id.dialog_battery_tips_img)).setImageResource(batteryLevel > 10 ? R.mipmap.battery_level_10_dialog : R.mipmap.battery_level_5_dialog);

        lowBatteryTipDialog.show();

    }

    /**
     * Owners go straight to a settings screen chosen by motion type. Type 3 with level 4 opens the
     * doorbell distance screen, type 3 otherwise the distance screen, type 4 the triangle-type
     * screen, and anything else the new screen.
     */
    public void pirSettingClick(final Device device) {
        if (!device.isOwner()) {//非主人，先从云端读取移动侦测设置
            getPIRProperty(device);
        } else {
            Intent intent = new Intent();
            if (device.getMotionType() == 3) {
                if (device.getMotionLevel() == 4) {
                    intent.setClass(this, SettingMotionDetectionByDistanceForDoorbell.class);
                } else {
                    intent.setClass(this, SettingMotionDetectionByDistance.class);
                }
            } else if (device.getMotionType() == 4) {
                intent.setClass(this, SettingMotionDetectionForHumanDetectionTriangleType.class);
            } else {
                intent.setClass(this, SettingMotionDetectionNew.class);
            }
            intent.putExtra("DEVICE_EXTRA", device);
            startActivity(intent);
        }
    }

    /**
     * Loads the cloud properties first, then opens the same screen that pirSettingClick would
     * choose. A null reply, or one without properties, only closes the progress dialog and opens
     * nothing.
     */
    private void getPIRProperty(final Device device) {

        ProgressDialogForHisSDcard.showProgressDialog(this, R.string.loading);

        RequestManager.Companion.getInstance().getPropertiesFromHttp(
                this, device.getSn(), new RequestCallBack() {
                    @Override
                    public void onResult(int result, Object content) {
                        runOnUiThread(() -> ProgressDialogForHisSDcard.closeProgressDialog());
                        JSONObject obj = (JSONObject) content;
                        if (obj == null) {
                            return;
                        }
                        LogUtil.d(">>>>:", obj.toString());
                        try {
                            if (obj.has("properties") && obj.getJSONObject("properties") != null) {
                                JSONObject properties = obj
                                        .getJSONObject("properties");
                                if (properties.has("PIR")) {
                                    int type = properties.getInt("PIR");
                                    // PIR and pir_duration are cached in preferences under keys
                                    // suffixed with the sn. pir_duration is read only when PIR is
                                    // present, and both keys are removed when PIR is absent.
                                    PreferencesUtils.saveValue(DeviceProperties.this, "DEVICE_PIR_" + device.getSn(), type);
                                    if (properties.has("pir_duration")) {
                                        device.setPirDuration(properties.getInt("pir_duration"));
                                        PreferencesUtils.saveValue(DeviceProperties.this, "DEVICE_PIR_DURATION_" + device.getSn(), properties.getInt("pir_duration"));
                                    }
                                } else {
                                    PreferencesUtils.removeKey(DeviceProperties.this, "DEVICE_PIR_" + device.getSn());
                                    PreferencesUtils.removeKey(DeviceProperties.this, "DEVICE_PIR_DURATION_" + device.getSn());
                                }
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
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }
}
