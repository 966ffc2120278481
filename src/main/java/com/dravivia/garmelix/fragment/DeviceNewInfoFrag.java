/*
 * Shows and edits one device's properties inside a device-details activity: name, serial, firmware
 * and MCU versions, SD card space, Wi-Fi and online state, battery, ring volume, time zone and
 * cloud-storage plan. initViews reads the Device from the host activity's DEVICE_EXTRA. Each
 * onResume fetches properties over HTTP, saves them locally and then redraws from that saved
 * DeviceInfo in setInfos. Commands to the device (wake-up, ping, standby, SD format, volume) go
 * out through AddCMDUtils, and their answers arrive as app broadcasts handled by
 * SetPropertyBroadcastReceiver, which updates the views and the shared flags such as isUpgrading,
 * OriginalValue and the wake-up/standby flags. A main-thread Handler runs a repeating ping during
 * a format and a five-second battery fallback, and onDestroy clears both and unregisters the
 * receiver.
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
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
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
import com.dravivia.garmelix.activity.OTAUpgrade;
import com.dravivia.garmelix.activity.RenameDevice;
import com.dravivia.garmelix.activity.SettingDeviceTimeZone;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceNewInfoFrag extends Fragment {

    /**
     * Broadcast action that makes this fragment finish its host activity; registerReceiver
     * subscribes to it along with the app's device actions.
     */
    public static final String DEVICE_PROPERTIES_FINISH = "DEVICE_PROPERTIES_FINISH";

    @BindView(R.id.top_device_name)
    TextView deviceName;
    @BindView(R.id.progress_bar)
    SpinKitView mStatusProgressbar;
    @BindView(R.id.status)
    TextView mStatusTV;
    @BindView(R.id.status_view)
    RelativeLayout mStatusViews;
    @BindView(R.id.pro_sd_card_total_value)
    TextView mSDCardTotal;
    @BindView(R.id.pro_sd_card_remain_value)
    TextView mSDCardRemain;
    @BindView(R.id.pro_firmware_value)
    TextView mFirmwareVersion;
    @BindView(R.id.pro_mcu_value)
    TextView mMCUVersion;
    @BindView(R.id.pro_app_value)
    TextView mAPPVersion;
    @BindView(R.id.pro_device_num_value)
    TextView mUUIDNum;
    @BindView(R.id.upgrade_btn)
    Button mUpgradeBtn;
    @BindView(R.id.pro_firmware_ver_views)
    RelativeLayout mFirmwareVerViews;
    @BindView(R.id.pro_mcu_ver_views)
    RelativeLayout mMCUVerViews;
    @BindView(R.id.sd_card_remain_views)
    RelativeLayout mSDCardRemainViews;
    @BindView(R.id.top_views_battery_value)
    TextView mBatteryLevel;
    @BindView(R.id.top_views_battery_progressbar)
    ProgressBar mLoadingForBattery;
    @BindView(R.id.top_views_battery_btn)
    ImageButton mGetBattery;
    @BindView(R.id.net_info_wifi_status_value)
    TextView mWiFiStatusValue;
    @BindView(R.id.net_info_wifi_name_value)
    TextView mWiFiNameValue;
    @BindView(R.id.net_info_wifi_name_img)
    ImageView mWifiSingleStatus;
    @BindView(R.id.net_info_wifi_address_value)
    TextView mMacAddressValue;
    @BindView(R.id.cloud_storage_day_txt)
    TextView cloudStorageDayTxt;
    @BindView(R.id.cloud_storage_days_txt)
    TextView cloudStorageDaysTxt;
    @BindView(R.id.cloud_storage_days_left_txt)
    TextView cloudStorageTotalLeftDaysTxt;
    @BindView(R.id.cloud_storage_total_days_txt)
    TextView cloudStorageTotalDaysTxt;
    @BindView(R.id.cloud_storage_days_cycle_txt)
    TextView cloudStorageDaysCycleTxt;
    @BindView(R.id.cloud_storage_days_cycle_img)
    ImageView cloudStorageDaysCycleImg;
    @BindView(R.id.icloud_storage_layout)
    LinearLayout icloudStorageLayout;
    @BindView(R.id.icloud_free_layout)
    RelativeLayout icloudFreeLayout;
    @BindView(R.id.icloud_service_layout)
    LinearLayout icloudServiceLayout;
    @BindView(R.id.device_info_net_line_2)
    View mNetLine2;
    @BindView(R.id.device_info_net_line_1)
    View mNetLine1;
    @BindView(R.id.cloud_storage_up_icon)
    ImageView cloudStorageUpIcon;
    @BindView(R.id.icloud_service_all_layout)
    LinearLayout icloudServiceAllLayout;
    @BindView(R.id.recycle_view)
    RecyclerView recycleView;
    @BindView(R.id.purchase_layout)
    LinearLayout purchaseLayout;

    @BindView(R.id.cirView)
    ICloudCircleProgressView cirView;
    @BindView(R.id.cloud_storage_service_layout)
    RelativeLayout cloudStorageServiceLayout;
    @BindView(R.id.icloud_free_txt)
    TextView icloudFreeTxt;
    @BindView(R.id.icloud_free_title_txt)
    TextView icloudFreeTitleTxt;

    @BindView(R.id.net_status_rooter)
    ImageView mNetStatusRooterImg;
    @BindView(R.id.net_status_img)
    ImageView mNetStatusImg;
    @BindView(R.id.ring_volume_sb)
    SeekBar mSB;
    @BindView(R.id.pro_ring_vol_value)
    TextView mRingVolumeValue;
    @BindView(R.id.ring_volume_views)
    RelativeLayout mRingVolumeViews;
    @BindView(R.id.pro_timezone_value)
    TextView mTimezoneTV;
    @BindView(R.id.timezone_rl)
    RelativeLayout mTimezoneViews;
    @BindView(R.id.top_ad_views)
    RelativeLayout mTopADViews;
    @BindView(R.id.property_scroll)
    NestedScrollView propertyScrollView;

    /**
     * Kept so showSDCardErrorDialog can tell whether its dialog is already on screen and not stack
     * a second one.
     */
    AlertDialog SDCardErrorDialog;

    /**
     * The device shown here, parsed from the host intent in initViews; receivers and callbacks
     * update its status, mode, name, time zone and ring volume in place. mDeviceSN caches its
     * serial for local-storage lookups.
     */
    Device mDevice;
    String mDeviceSN;

    @BindView(R.id.device_item_type)
    ImageView mDeviceTypeImg;

    @BindView(R.id.top_ad_go)
    ImageButton mTopADGo;

    /**
     * Target MCU version, target firmware version and download URL of a pending upgrade, read from
     * the intent only when a download URL extra is present; they are handed to OTAUpgrade, and a
     * non-empty mFirmwareVer is what lets testers see the upgrade button.
     */
    String mMCUVer;
    String mFirmwareVer;
    String mDownloadUrl;

    @BindView(R.id.cover)
    ImageView mCover;

    /**
     * Battery refresh handshake: getBattery sets hasSendWakeup when it wakes the device, so the
     * fast-streaming broadcast may ping once, and the first battery report after that sends
     * standby once, guarded by hasSendStandby.
     */
    boolean hasSendWakeup = false;
    boolean hasSendStandby = false;

    /**
     * Queue of cloud-storage purchases waiting to start, filled from the cloud service reply; the
     * adapter holds this same list object, so it is cleared and refilled in place rather than
     * replaced.
     */
    PurchaseUsedAdapter mSkuToBeUsedAdapter = null;
    List<SkuToBeUsed> mSkuToBeUsedList = new ArrayList<>();

    /**
     * Whether the cloud service detail and purchase sections are expanded; it starts true and each
     * tap on the cloud service header flips it.
     */
    boolean isShowPurchase = true;
    /**
     * Formats SD card sizes with exactly one decimal and no forced leading digit: 30720 / 1024
     * prints "30.0", while a total of 512 MB would print ".5".
     */
    DecimalFormat mDF = new DecimalFormat("#.0");


    /**
     * The low-battery dialog; showBatteryTipsDialog checks it so an open one is not replaced.
     */
    Dialog lowBatteryTipDialog;


    /**
     * OriginalValue is the last ring volume the device confirmed, toSetVolume the value last sent
     * from the slider; a slider release sends a command only when they differ, and a success reply
     * copies toSetVolume into OriginalValue.
     */
    int OriginalValue = 0;
    int toSetVolume = 0;

    /**
     * True while an upgrade is taken to be running, set from mode 6 or a server upgrade state of
     * 1; it makes the upgrade button open OTAUpgrade directly without the confirmation dialog.
     */
    boolean isUpgrading = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.frag_device_new_properties, null);
        // ButterKnife must bind before initViews, which writes to the bound views at once; the
        // receiver registered next is unregistered in onDestroy.
        ButterKnife.bind(this, view);
        initViews();
        registerReceiver();
        // Only the tester role asks the server for the upgrade state, matching the tester-only
        // upgrade button.
        if (DoorbellApplication.mUserRole == DoorbellApplication.ROLE_TESTER) {
            getUpgradeSate();
        }
        return view;
    }


    @OnClick(R.id.upgrade_btn)
    void upgradeBtn() {
        showUpgradeDialog();
    }


    @OnClick(R.id.cloud_storage_used_view)
    void toUpgradeCloudStorage() {
        // Hands the whole Device to the cloud storage upgrade screen under the same DEVICE_EXTRA
        // key this fragment reads.
        Intent intent = new Intent(getActivity(), UpgradeSDCardToCloudStorage.class);
        intent.putExtra("DEVICE_EXTRA", mDevice);
        startActivity(intent);
    }

    @OnClick(R.id.change_wifi_img)
    void seNetwork() {
        // Two separate views, the Wi-Fi icon and the change-network text, lead to the same
        // changeDeviceNet checks.
        changeDeviceNet();
    }

    @OnClick(R.id.change_new_wifi_tv)
    void seNewNetwork() {
        changeDeviceNet();
    }

    @OnClick(R.id.timezone_rl)
    void seTimeZone() {
        // Only the owner may open the time zone screen; the new value comes back through
        // ACTION_CHANGE_TIME_ZONE and the receiver shows it.
        if (mDevice.isOwner()) {
            Intent intent = new Intent(getActivity(), SettingDeviceTimeZone.class);
            intent.putExtra("DEVICE_EXTRA", mDevice);
            startActivity(intent);
        } else {
            Toast.makeText(getActivity(), R.string.param_no_operator, Toast.LENGTH_LONG).show();
        }
    }


    @OnClick(R.id.cloud_storage_service_layout)
    void cloudStorageUsedView() {
        // isShowPurchase starts true, so the first tap collapses both sections and shows the down
        // arrow, and the next tap expands them again with the up arrow.
        if (isShowPurchase != true) {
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

    //change device name...
    @OnClick(R.id.top_device_rename_layout)
    void changeDeviceName() {
        // Renaming is owner-only; the new name returns through ACTION_RENAME_DEVICE, which updates
        // both mDevice and the header text.
        if (mDevice.isOwner()) {
            Intent intent = new Intent(getActivity(), RenameDevice.class);
            intent.putExtra("DEVICE_EXTRA", mDevice);
            startActivity(intent);
        } else {
            Toast.makeText(getActivity(), R.string.param_no_operator, Toast.LENGTH_LONG).show();
        }
    }

    @OnClick(R.id.btn_delete_dev)
    void deleteOrIgnoreDevice() {
        // Owners go to the full delete screen; anyone else gets the ignore dialog, which sends the
        // server delete request for this device from here.
        if (mDevice.isOwner() == true) {
            Intent intent = new Intent(getActivity(), DeleteDeviceActivity.class);
            intent.putExtra("DEVICE_EXTRA", mDevice);
            startActivity(intent);
        } else {
            showDeleteDeviceDialog();
        }
    }


    /**
     * Routes an owner to a network-change flow. The two OEM families checked first skip all status
     * checks and open the AP-mode add-device flow with ADD_DEVICE_TYPE 1 and the "isZ20" flag.
     * Other devices need a non-zero getChangeNet(): 0 returns silently, 1 with status 0 shows the
     * offline toast, and status 1 shows the busy toast. For example changeNet 2 with status 0
     * passes every check and still opens ChangeDeviceNetwork. Non-owners only get a toast.
     */
    void changeDeviceNet() {
        if (mDevice.isOwner()) {
            if (DoorbellApplication.isEKENZ20Device(mDevice.getOem())
                    || DoorbellApplication.isEKENZ20SDevice(mDevice.getOem())) {
                Intent intent = new Intent(getActivity(), AddDeviceOpenNewWiFi.class);
                intent.putExtra(DoorbellApplication.ADD_DEVICE_TYPE, 1);
                intent.putExtra(DoorbellApplication.AP_MODE_FROM_TYPE, DoorbellApplication.AP_MODE_FROM_REGISTER_BY_SCAN);
                intent.putExtra("isZ20", true);
                startActivity(intent);
            } else {
                if (mDevice.getChangeNet() == 0) {
                    return;
                }
                if (mDevice.getChangeNet() == 1 && mDevice.getStatus() == 0) {
                    Toast.makeText(getActivity(), R.string.device_offline, Toast.LENGTH_LONG).show();
                    return;
                }
                if (mDevice.getStatus() == 1) {
                    Toast.makeText(getActivity(), R.string.device_busy, Toast.LENGTH_LONG).show();
                    return;
                }

                Intent intent = new Intent(getActivity(), ChangeDeviceNetwork.class);
                intent.putExtra("DEVICE_EXTRA", mDevice);
                startActivity(intent);
            }
        } else {
            Toast.makeText(getActivity(), R.string.param_no_modify, Toast.LENGTH_LONG).show();
        }
    }

    @OnClick(R.id.format_sdcard_btn)
    void formatSDCard() {
        // Mode 6 is the mode this class treats as an upgrade in progress, so formatting is refused
        // as busy; otherwise only the owner reaches the confirmation dialog.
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

    /**
     * Status 0 shows the offline icon whatever the signal. Otherwise an RSSI above -60 counts as
     * good: -55 is good, while -60 and -75 are bad.
     */
    void setWiFiImgSrc() {
        //status
        if (mDevice.getStatus() == 0) {
            mWifiSingleStatus.setImageResource(R.mipmap.device_info_wifi_offline);
        } else {
            mWifiSingleStatus.setImageResource(mWiFiRssi > -60 ? R.mipmap.device_info_wifi_good : R.mipmap.device_info_wifi_bad);
        }
    }


    /**
     * Last Wi-Fi RSSI read from the cached DeviceInfo in onResume. It starts at 0, so until then
     * an online device shows the good icon because 0 > -60.
     */
    int mWiFiRssi = 0;

    @OnClick(R.id.top_views_battery_btn)
    void getBattery() {
        // The fallback is posted before the status check, so even when no wake-up is sent the
        // display is redrawn from cached values after five seconds; a battery broadcast for this
        // device cancels it first.
        handler.postDelayed(mUpdateBatteryFromLocalData, 5 * 1000);
        // Only a device in status 2 is woken; the flags restart the handshake so the next
        // fast-streaming broadcast pings once and the next battery report sends standby once, and
        // the refresh button is swapped for a spinner until updateBatteryDisplay swaps them back.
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


    void initViews() {
        // Precondition: the host intent must carry a Device under DEVICE_EXTRA, since it is
        // dereferenced on the next lines.
        Intent intent = getActivity().getIntent();
        mDevice = intent.getParcelableExtra("DEVICE_EXTRA");
        // Publishes this serial as the app-wide current device.
        DoorbellApplication.mCurrentDeviceSN = mDevice.getSn();
        mDeviceSN = mDevice.getSn();
        deviceName.setText(mDevice.getName());
        // Upgrade targets are stored only if a download URL extra is present too; a version
        // without a URL is ignored, which leaves mFirmwareVer null and the tester upgrade button
        // hidden.
        if (intent.hasExtra("MCU_VER_EXTRA")
                || intent.hasExtra("FIRMWARE_VER_EXTRA")) {
            if (intent.hasExtra("DOWNLOAD_URL_EXTRA")) {
                mMCUVer = intent.getStringExtra("MCU_VER_EXTRA");
                mFirmwareVer = intent.getStringExtra("FIRMWARE_VER_EXTRA");
                mDownloadUrl = intent.getStringExtra("DOWNLOAD_URL_EXTRA");
            }
        }

        // Cloud service 1 shows the plan section and starts the asynchronous plan request that
        // fills it when the reply arrives.
        if (mDevice.getCloudService() == 1) {
            startGetCloudServiceInfoFromServer();
            icloudServiceLayout.setVisibility(View.VISIBLE);
        } else {
            icloudServiceLayout.setVisibility(View.GONE);
        }
        // The top upgrade banner is made visible only for devices with upgradeCloud 1 that are not
        // in mode 6.
        if (mDevice.getUpgradeCloud() == 1 && mDevice.getMode() != 6) {
            mTopADViews.setVisibility(View.VISIBLE);
        }

        // The time zone row is revealed only when the device has a non-empty time zone; otherwise
        // the layout's own visibility stays.
        if (!TextUtils.isEmpty(mDevice.getTimezone())) {
            mTimezoneViews.setVisibility(View.VISIBLE);
            mTimezoneTV.setText(mDevice.getTimezone());
        }

        // Devices without a ring button lose the volume row entirely; others get the current
        // volume label, e.g. "60%".
        if (mDevice.isHasRingButton()) {
            mRingVolumeValue.setText(mDevice.getRingVolume() + "%");
        } else {
            mRingVolumeViews.setVisibility(View.GONE);
        }

        mUUIDNum.setText(mDeviceSN);
        mAPPVersion.setText(DoorbellApplication.mCurrentAPKVersionName);
        // Mode 6 on entry is taken as an upgrade already running, so the button state is set
        // before any broadcast arrives.
        if (mDevice.getMode() == 6) {
            isUpgrading = true;
            setBtnUpgrading();
        }

        if (mDevice.isSDCardSupport()) {
            mSDCardRemainViews.setVisibility(View.VISIBLE);
        } else {
            mSDCardRemainViews.setVisibility(View.GONE);
        }
        // Glide shows the OEM's category image when the product image URL is null (fallback) or
        // fails to load (error).
        String oem = mDevice.getOem();
        RequestOptions requestOptions = new RequestOptions();
        requestOptions.fallback(DoorbellApplication.getImageByDeviceCategoryForDisplay(oem, false));
        requestOptions.error(DoorbellApplication.getImageByDeviceCategoryForDisplay(oem, false));
        Glide.with(this).load(mDevice.getProductImg()).apply(requestOptions).into(mCover);
        updateDeviceStatus();
        // Both options pick the same icon: device_item_icon_m for monitoring OEMs and
        // device_item_icon_d for the rest, for a null URL and a failed load alike.
        RequestOptions options = new RequestOptions();
        options.fallback(DoorbellApplication.isMonitoringDevice(mDevice.getOem()) ? R.mipmap.device_item_icon_m : R.mipmap.device_item_icon_d);
        options.error(!DoorbellApplication.isMonitoringDevice(mDevice.getOem()) ? R.mipmap.device_item_icon_d : R.mipmap.device_item_icon_m);
        Glide.with(this).load(mDevice.getIconImg()).apply(options).into(mDeviceTypeImg);
        // Seeds the slider and the confirmed volume from the Device; onProgressChanged only
        // relabels, and the command goes out when the finger lifts.
        OriginalValue = mDevice.getRingVolume();
        mSB.setProgress(OriginalValue);
        mSB.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                mRingVolumeValue.setText(progress + "%");
            }

            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            public void onStopTrackingTouch(SeekBar seekBar) {
                //进行保存volume的操作...
                int volume = seekBar.getProgress();
                mRingVolumeValue.setText(volume + "%");
                toSetVolume = volume;
                if (OriginalValue != toSetVolume) {
                    AddCMDUtils.setPropertyChangeVolume(mDevice.getSn(), toSetVolume);
                    ProgressDialog.showProgressDialog(getActivity(), 0);
                }
            }
        });

        // Non-owners and devices in status 0 get a read-only slider.
        if (!mDevice.isOwner() || mDevice.getStatus() == 0) {
            mSB.setEnabled(false);
        }
    }

    /**
     * Offers to format a card whose reported free space exceeds its size. The early return keeps
     * one such dialog at a time. OK shows the loading dialog, sends the format command and starts
     * the ping loop after 1.5 seconds, which the format result broadcast stops.
     */
    private void showSDCardErrorDialog() {
        if (SDCardErrorDialog != null && SDCardErrorDialog.isShowing()) {
            return;
        }
        SDCardErrorDialog = new AlertDialog.Builder(getActivity()).create();
        SDCardErrorDialog.setMessage(getResources().getString(R.string.device_sdcard_error));
        SDCardErrorDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.OK), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                ProgressDialogForHisSDcard.showProgressDialog(getActivity(), R.string.loading);
                AddCMDUtils.formatSDCard(mDevice.getSn());
                handler.sendEmptyMessageDelayed(WHAT_SEND_PING, 1500);
            }
        });
        SDCardErrorDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.cancel), (dialogInterface, which) -> SDCardErrorDialog.dismiss());
        // Outside taps cannot close it, so the user must pick OK or cancel.
        SDCardErrorDialog.setCanceledOnTouchOutside(false);
        SDCardErrorDialog.show();

    }

    /**
     * Redraws device details from the DeviceInfo that getProperty has just saved, falling back to
     * the Device's own fields when that is missing or a field is empty. getProperty calls it on
     * the UI thread after every fetch, whatever the fetch returned.
     */
    private void setInfos() {
        DeviceInfo deviceInfo = PlayJSONAndObject.getDeviceInfoFromXML(getActivity(), mDeviceSN);
        if (deviceInfo != null) {
            if (mDevice.isSDCardSupport()) {
                int totalSpace = deviceInfo.getTFVolume();
                int remainSpace = deviceInfo.getTFFreeSpace();
                // The code treats both sizes as megabytes; zero or less for both means no card,
                // and the row stops being clickable.
                if (totalSpace <= 0 && remainSpace <= 0) {
                    mSDCardTotal.setText(R.string.device_no_sdCard);
                    mSDCardRemain.setText("");
                    mSDCardRemainViews.setClickable(false);
                } else {
                    // Free space larger than the total is treated as a card error: the owner is
                    // offered a format, and the size texts keep their previous values.
                    if (remainSpace > totalSpace) {
                        if (mDevice.isOwner())
                            showSDCardErrorDialog();
                    } else {
                        // Worked example: total 30720 and free 15360 give "/30.0GB" and "15.0GB",
                        // while free 800 stays "800MB". The "0GB" defaults are shown only if
                        // formatting throws.
                        String str1 = "0GB";
                        String str2 = "0GB";
                        try {
                            str1 = mDF.format((double) totalSpace / 1024) + "GB";
                            str2 = remainSpace >= 1024 ? (mDF.format((double) remainSpace / 1024) + "GB") : (remainSpace + "MB");
                        } catch (Exception ignored) {

                        }
                        mSDCardTotal.setText("/" + str1);
                        mSDCardRemain.setText(str2);

                    }
                }
            }

            //MCU & the Others...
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
        // Testers with a known target firmware see the upgrade button, labelled with that version
        // unless mode 6 says an upgrade is running.
        if (!TextUtils.isEmpty(mFirmwareVer) && DoorbellApplication.mUserRole == DoorbellApplication.ROLE_TESTER) {
            mUpgradeBtn.setVisibility(View.VISIBLE);
            if (mDevice.getMode() == 6) {
                isUpgrading = true;
                setBtnUpgrading();
            } else {
                mUpgradeBtn.setText(getResources().getString(R.string.param_ota_software) + " " + mFirmwareVer);
            }
        }
        // Re-syncs slider, label and confirmed volume with mDevice, whose ring volume getProperty
        // may have just replaced from the server.
        mRingVolumeValue.setText(mDevice.getRingVolume() + "%");
        mSB.setProgress(mDevice.getRingVolume());
        OriginalValue = mDevice.getRingVolume();
    }

    /**
     * Ends a battery refresh: puts the refresh button back, hides the spinner and shows the
     * decoded value.
     */
    private void updateBatteryDisplay(int batteryLevel) {
        if (mGetBattery.getVisibility() == View.GONE) {
            mGetBattery.setVisibility(View.VISIBLE);
        }
        if (mLoadingForBattery.getVisibility() == View.VISIBLE) {
            mLoadingForBattery.setVisibility(View.GONE);
        }
        mLoadingForBattery.setVisibility(View.GONE);
        mBatteryLevel.setVisibility(View.VISIBLE);
        updateBatteryInfo(batteryLevel);
    }

    /**
     * Decodes the battery value. NO_BATTERY_DATA_DEFAULT shows "-". When bits 8 to 15 are zero the
     * low byte is the percentage, clamped to 100: 85 shows "85%", 200 shows "100%", and anything
     * under 20 raises the low-battery dialog. Any other value, such as 341 (high byte 1), goes
     * through CommentUtils.getBatteryLevelStr and is clamped to 0 to 100.
     */
    private void updateBatteryInfo(int battery) {
        if (battery == DoorbellApplication.NO_BATTERY_DATA_DEFAULT) {
            mBatteryLevel.setText("-");
        } else {
            if (((battery >> 8) & 0xff) == 0) {
                int batteryInt = (battery & 0xff);
                if (batteryInt < 0) {
                    batteryInt = 0;
                }
                if (batteryInt > 100) {
                    batteryInt = 100;
                }
                mBatteryLevel.setText(batteryInt + "%");
                if (batteryInt < 20) {
                    showBatteryTipsDialog(batteryInt);
                }
            } else {
                int batteryLevel = CommentUtils.getBatteryLevelStr(battery);
                if (batteryLevel < 0) {
                    batteryLevel = 0;
                }
                if (batteryLevel > 100) {
                    batteryLevel = 100;
                }
                mBatteryLevel.setText(batteryLevel + "%");
                // In that second encoding, BSD OEMs hide the value unless it is 100 and OEMs
                // flagged by isNoShowBatteryDevice hide it at any level; this branch never raises
                // the low-battery dialog.
                if (batteryLevel < 100 && DoorbellApplication.isBSDDevice(mDevice.getOem())) {
                    mBatteryLevel.setVisibility(View.GONE);
                } else if (DoorbellApplication.isNoShowBatteryDevice(mDevice.getOem())) {
                    mBatteryLevel.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Mode 6 or an earlier isUpgrading goes straight to OTAUpgrade without asking; otherwise a
     * confirmation dialog opens, and its OK is refused with the offline toast when status is 0.
     */
    void showUpgradeDialog() {
        if (mDevice.getMode() == 6) {
            isUpgrading = true;
        }
        if (isUpgrading) {
            gotoOTAUpgrade();
        } else {
            AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
            alertDialog.setTitle(getResources().getString(R.string.param_ota_software));
            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.OK), (dialogInterface, i) -> {
                if (mDevice.getStatus() != 0) {
                    gotoOTAUpgrade();
                } else {
                    Toast.makeText(getActivity(), R.string.device_offline, Toast.LENGTH_LONG).show();
                }
            });
            alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.cancel), (dialogInterface, i) -> alertDialog.dismiss());
            alertDialog.show();
        }
    }


    /**
     * Passes the pending versions and URL, which are null when the intent lacked a download URL,
     * plus the isUpgrading flag under extra_upgrade_state.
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

    @OnClick(R.id.copy_sn_btn)
    void copyDeviceSN() {
        // Copies the serial as plain text and confirms with a toast.
        ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("text/plain", mDevice.getSn());
        clipboard.setPrimaryClip(clip);
        Toast.makeText(getActivity(), R.string.copy_device_sn_success, Toast.LENGTH_LONG).show();
    }


    /**
     * Confirmation before formatting. Only status 2 proceeds; other statuses get the busy toast.
     * On OK the command goes out and the ping loop starts 1.5 seconds later, repeating every 3
     * seconds until the ACTION_FORMAT_SDCARD result or onDestroy removes it.
     */
    void showFormatSDCardDialog() {
        AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
        alertDialog.setTitle(getResources().getString(R.string.device_format_sdcard));
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.OK), (dialogInterface, i) -> {
            if (mDevice.getStatus() == 2) {
                ProgressDialogForHisSDcard.showProgressDialog(getActivity(), R.string.loading);
                AddCMDUtils.formatSDCard(mDeviceSN);
                handler.sendEmptyMessageDelayed(WHAT_SEND_PING, 1500);
            } else {
                Toast.makeText(getActivity(), R.string.device_busy, Toast.LENGTH_LONG).show();
            }
        });
        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.cancel), (dialogInterface, i) -> alertDialog.dismiss());
        alertDialog.show();
    }


    /**
     * Ignore flow for non-owners. The server reply is handled on the UI thread: the progress
     * dialog closes for every code, code 0 finishes the host (with a slide animation when the top
     * activity is DeviceProperties) and broadcasts ACTION_DEVICES_CHANGE, and three other codes
     * map to toasts. Any other code leaves the screen open with no message.
     */
    void showDeleteDeviceDialog() {
        AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
        alertDialog.setTitle(getResources().getString(R.string.ignore_device));
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.OK), (dialogInterface, i) -> {
            ProgressDialogForHisSDcard.showProgressDialog(getActivity(), R.string.loading);
            RequestManager.Companion.getInstance().deleteDevice(getActivity(), mDevice, (code, result) -> getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ProgressDialogForHisSDcard.closeProgressDialog();
                    switch (code) {
                        case 0:
                            Activity activity = ActManager.getActManager().currentActivity();
                            if (activity != null && activity instanceof DeviceProperties) {
                                getActivity().finish();
                                getActivity().overridePendingTransition(R.anim.push_left_in_left, R.anim.push_left_out_right);

                            } else {
                                getActivity().finish();

                            }
                            Intent intentDevice = new Intent(DoorbellApplication.ACTION_DEVICES_CHANGE);
                            getActivity().sendBroadcast(intentDevice);
                            break;
                        case 65538:
                            Toast.makeText(getActivity(), R.string.has_no_find_device, Toast.LENGTH_LONG).show();
                            break;
                        case 65539:
                            Toast.makeText(getActivity(), R.string.invite_result_not_authorize, Toast.LENGTH_LONG).show();
                            break;
                        case 65552:
                            Toast.makeText(getActivity(), R.string.param_owner_delete, Toast.LENGTH_LONG).show();
                            break;
                    }
                }
            }));
        });
        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.cancel), (dialogInterface, i) -> alertDialog.dismiss());
        alertDialog.show();
    }


    /**
     * Asks the server whether an upgrade is in progress; a code 0 reply whose content.state is 1
     * sets isUpgrading and relabels the button. The activity check skips the update when the
     * fragment is detached by reply time, and a reply lacking content or state throws
     * JSONException, which is only printed.
     */
    private void getUpgradeSate() {
        RequestManager.Companion.getInstance().getUpgradeSate(getActivity(), mDevice.getSn(), (code, result) -> {
            if (getActivity() != null) {
                getActivity().runOnUiThread(() -> {
                    ProgressDialogForHisSDcard.closeProgressDialog();
                    try {

                        if (code == 0) {
                            JSONObject jsonObject = (JSONObject) result;
                            if (jsonObject.getJSONObject("content").getInt("state") == 1) {
                                isUpgrading = true;
                                if (getActivity() != null) {
                                    getActivity().runOnUiThread(() -> {
                                        setBtnUpgrading();
                                    });
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                });
            }
        });
    }


    /**
     * Created on the main thread, so its messages run there. WHAT_SEND_PING pings the device and
     * re-posts itself every 3 seconds; the loop stops only when the format result branch removes
     * the message or onDestroy clears the handler.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == WHAT_SEND_PING) {
                // The ping carries the saved login user name, or an empty string when none is
                // stored.
                AddCMDUtils.ping(PreferencesUtils.getValue(getActivity(), "login_username", ""), mDevice.getSn());
                handler.sendEmptyMessageDelayed(WHAT_SEND_PING, 3000);
            }
        }
    };

    /**
     * Five-second fallback posted by getBattery: unless a battery broadcast cancels it, the level
     * is redrawn from the cached DeviceInfo or, when there is none, from the Device.
     */
    class UpdateBatteryFromLocalData implements Runnable {

        public void run() {
            DeviceInfo deviceInfo = PlayJSONAndObject.getDeviceInfoFromXML(getActivity(), mDeviceSN);
            if (deviceInfo != null) {
                updateBatteryDisplay(deviceInfo.getBatteryLevel());
            } else {
                updateBatteryDisplay(mDevice.getBatteryLevel());
            }
        }
    }

    UpdateBatteryFromLocalData mUpdateBatteryFromLocalData = new UpdateBatteryFromLocalData();

    /**
     * Subscribes to every action this screen reacts to. RECEIVER_NOT_EXPORTED keeps other apps
     * from delivering them. Registration uses the host activity, matching the unregister in
     * onDestroy.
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
        intentFilter.addAction("ACTION_DEVICE_STATE_FAST_STREAMING");
        intentFilter.addAction(DoorbellApplication.ACTION_UPDATE_BATTERY_LEVEL);
        intentFilter.addAction(DoorbellApplication.ACTION_SET_PROPERTY_FROM_DEVICE);
        ContextCompat.registerReceiver(getActivity(), mSetPropertyBroadcastReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    /**
     * Single dispatcher for all registered actions, run on the main thread. The format, device
     * state, delete, fast-streaming, battery and property branches compare a serial from the
     * payload with mDevice so reports about other devices are dropped; the record mode and ring
     * volume branches do nothing.
     */
    class SetPropertyBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            if (DoorbellApplication.ACTION_FORMAT_SDCARD.equals(intent.getAction())) {
                // Only owners handle format results. A result for another serial is skipped, but
                // the progress dialog is closed either way, even when parsing fails.
                if (mDevice.isOwner()) {

                    try {
                        JSONObject jsonObject = new JSONObject(intent.getStringExtra("result"));
                        if (jsonObject.has("udid") && mDevice.getSn().equals(jsonObject.getString("udid"))) {
                            int resId = R.string.param_format_success;
                            // err_no 0 is success: the free text becomes the total text without
                            // its slash, so "/30.0GB" shows "30.0GB" free, and an info.tf_volume
                            // of 0 switches the message to the no-card text. err_no -3 and any
                            // other non-zero value each pick their own message.
                            if (jsonObject.getInt("err_no") == 0) {
                                mSDCardRemain.setText(mSDCardTotal.getText().toString().replace("/", ""));
                                if (jsonObject.getJSONObject("info").getInt("tf_volume") == 0) {
                                    resId = R.string.device_no_sdCard;
                                }
                            } else {
                                if (jsonObject.getInt("err_no") == -3) {
                                    resId = R.string.param_preview_playback;
                                } else {
                                    resId = R.string.net_error;
                                }
                            }
                            // Stops the ping loop begun with the format, then sends the device
                            // back to standby before the toast.
                            handler.removeMessages(WHAT_SEND_PING);
                            AddCMDUtils.standby(mDevice.getSn());
                            Toast.makeText(getActivity(), resId, Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception ignored) {

                    }
                    ProgressDialogForHisSDcard.closeProgressDialog();
                }
            } else if (DoorbellApplication.ACTION_SET_RECORD_MODE.equals(intent.getAction())) {

            } else if (intent.getAction().equals(DoorbellApplication.ACTION_DEVICES_STATE_MSG)) {
                // Copies status and mode from the first entry with this serial. Mode 6 marks the
                // button as updating; otherwise a getState() of 1 or 2 clears isUpgrading, hides
                // the button and sends the server an upgrading flag of 0, ignoring its reply. The
                // Wi-Fi icon and status views are then redrawn from the new values.
                List<Device> msgList = intent.getParcelableArrayListExtra("devices");
                if (msgList == null || msgList.size() <= 0) {
                    return;
                }
                for (int i = 0; i < msgList.size(); i++) {
                    Device device = msgList.get(i);
                    if (device.getSn().equals(mDevice.getSn())) {
                        mDevice.setStatus(device.getStatus());
                        mDevice.setMode(device.getMode());
                        if (mDevice.getMode() == 6) {
                            setBtnUpgrading();
                        } else {
                            if (mDevice.getState() == 2 || mDevice.getState() == 1) {
                                isUpgrading = false;
                                mUpgradeBtn.setVisibility(View.GONE);
                                RequestManager.Companion.getInstance().otaFlagUpgrading(getActivity(), mDevice, 0, (code, result) -> {
                                });
                            }
                        }
                        setWiFiImgSrc();
                        updateDeviceStatus();
                        break;
                    }
                }

            } else if (intent.getAction().equals(DoorbellApplication.ACTION_UPGRADE_SUCCESS)) {
                // After a successful upgrade the pending versions become the shown ones; clearing
                // mFirmwareVer keeps setBtnUpgrading and the update-error branch from showing the
                // button again.
                mFirmwareVersion.setText(mFirmwareVer);
                mFirmwareVer = "";
                mMCUVersion.setText(mMCUVer);
                mUpgradeBtn.setVisibility(View.GONE);
            } else if ("ACTION_DEVICE_HAS_BEEN_DELETED".equals(intent.getAction())) {
                // Applies only to this device. A non-owner looking at DeviceProperties gets a
                // notice naming the device, looked up in the global list with a probe Device
                // holding just the serial, and the host finishes on OK; in every other case the
                // host finishes at once.
                String sn = intent.getStringExtra("udid");
                if (mDevice.getSn().equals(sn)) {
                    if (mDevice.isOwner() == false) {
                        Activity activity = ActManager.getActManager().currentActivity();
                        if (activity != null && activity instanceof DeviceProperties) {

                            //show dialog-tips...
                            String deviceName = "";
                            AlertDialog tipDialog = new AlertDialog.Builder(getActivity()).create();
                            if (DoorbellApplication.mDevices != null && DoorbellApplication.mDevices.size() > 0) {
                                int index = -1;
                                Device device = new Device();
                                device.setSn(sn);
                                index = DoorbellApplication.mDevices.indexOf(device);
                                if (index >= 0) {
                                    device = DoorbellApplication.mDevices.get(index);
                                    deviceName = device.getName();
                                }
                            }
                            tipDialog.setTitle(getResources().getString(R.string.dev_manager_remove) + deviceName);
                            tipDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.OK), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    tipDialog.dismiss();
                                    getActivity().finish();
                                }
                            });
                            tipDialog.setCanceledOnTouchOutside(false);
                            tipDialog.show();
                        } else {
                            getActivity().finish();
                        }

                    } else {
                        getActivity().finish();
                    }
                }
            } else if ("ACTION_DEVICE_UPDATE_ERROR".equals(intent.getAction())) {
                // After a failed update, testers with a pending version see the upgrade button
                // again, labelled with that version.
                if (!TextUtils.isEmpty(mFirmwareVer) && DoorbellApplication.mUserRole == DoorbellApplication.ROLE_TESTER) {
                    mUpgradeBtn.setText(getResources().getString(R.string.param_ota_software) + mFirmwareVer);
                    mUpgradeBtn.setVisibility(View.VISIBLE);
                }
            } else if (DoorbellApplication.ACTION_RENAME_DEVICE.equals(intent.getAction())) {
                String newName = intent.getStringExtra("name");
                if (!TextUtils.isEmpty(newName)) {
                    mDevice.setName(newName);
                    deviceName.setText(newName);
                }
            } else if (DoorbellApplication.ACTION_CHANGE_RING_VOLUME.equals(intent.getAction())) {

            } else if (DoorbellApplication.ACTION_CHANGE_TIME_ZONE.equals(intent.getAction())) {
                // Stores and shows the time zone sent back from the time zone screen.
                mDevice.setTimezone(intent.getStringExtra("timezone"));
                mTimezoneTV.setText(mDevice.getTimezone());
            } else if (DEVICE_PROPERTIES_FINISH.equals(intent.getAction())) {
                getActivity().finish();
            } else if ("ACTION_DEVICE_STATE_FAST_STREAMING".equals(intent.getAction())) {
                // Pings once per wake-up: the serial must match, getBattery must have sent a
                // wake-up, and no ping may have gone out since; isSendPing then blocks repeats
                // until the next getBattery resets it.
                if (intent.hasExtra("sn")
                        && mDevice.getSn().equals(intent.getStringExtra("sn"))
                        && !isSendPing && hasSendWakeup) {
                    AddCMDUtils.ping(PreferencesUtils.getValue(getActivity(), "login_username", ""), mDevice.getSn());
                    isSendPing = true;
                }
            } else if (DoorbellApplication.ACTION_UPDATE_BATTERY_LEVEL.equals(intent.getAction())) {
                String sn = intent.getStringExtra("udid");
                if (!mDevice.getSn().equals(sn)) {
                    return;
                }

                // Cancels the five-second fallback so cached data does not overwrite the fresh
                // value; a missing level extra reads as 0.
                handler.removeCallbacks(mUpdateBatteryFromLocalData);

                int batteryLevel = intent.getIntExtra("battery_level", 0);
                updateBatteryDisplay(batteryLevel);

                // Sends standby once, and only when this screen was the one that woke the device.
                if (hasSendWakeup && !hasSendStandby) {
                    hasSendStandby = true;
                    AddCMDUtils.standby(mDevice.getSn());
                }

            } else if (DoorbellApplication.ACTION_SET_PROPERTY_FROM_DEVICE.equals(intent.getAction())) {

                // Reply to the volume command. The progress dialog closes first, so it closes even
                // when parsing fails. Only a matching serial for an owner is handled: err_no 0
                // commits toSetVolume as the confirmed volume, saves it locally and on the server,
                // returns the device to standby and copies it into the app-wide device list.
                String result = intent.getStringExtra("result");
                LogUtil.d("SettingDeviceVolume", result);
                ProgressDialog.closeProgressDialog();
                if (!TextUtils.isEmpty(result)) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        int errNo = jsonObject.getInt("err_no");
                        String sn = jsonObject.getString("udid");
                        if (mDevice.getSn().equals(sn)
                                && mDevice.isOwner()) {
                            if (errNo == 0) {//success
                                OriginalValue = toSetVolume;
                                AddCMDUtils.standby(mDevice.getSn());

                                PlayJSONAndObject.saveRingVolume(getActivity(), mDevice.getSn(), OriginalValue);
                                RequestManager.Companion.getInstance().updateDeviceVolume(getActivity(), mDevice.getSn(), toSetVolume + "");
                                mDevice.setRingVolume(OriginalValue);
                                mRingVolumeValue.setText(mDevice.getRingVolume() + "%");
                                OriginalValue = mDevice.getRingVolume();
                                Toast.makeText(getActivity(), R.string.device_set_success, Toast.LENGTH_LONG).show();
                                // The global entry is found by indexOf(mDevice), so this step
                                // depends on Device equality and on the device being present in
                                // DoorbellApplication.mDevices.
                                Device globalDevice = DoorbellApplication.mDevices.get(DoorbellApplication.mDevices.indexOf(mDevice));
                                globalDevice.setRingVolume(OriginalValue);
                            } else {
                                // On failure OriginalValue keeps the last confirmed value while
                                // the label shows the rejected one, so releasing the slider there
                                // again resends it.
                                Toast.makeText(getActivity(), R.string.device_set_failed, Toast.LENGTH_LONG).show();
                            }
                        }
                    } catch (JSONException e) {
                        Toast.makeText(getActivity(), R.string.device_set_failed, Toast.LENGTH_LONG).show();
                        e.printStackTrace();
                    }

                }
            }
        }
    }

    /**
     * Shows the updating label only to testers with a pending target version; everyone else has
     * the button hidden, even during an upgrade.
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
     * One receiver instance, so onDestroy unregisters the same object that registerReceiver
     * registered.
     */
    SetPropertyBroadcastReceiver mSetPropertyBroadcastReceiver = new SetPropertyBroadcastReceiver();

    @Override
    public void onResume() {
        // Each resume starts a property fetch whose callback redraws through setInfos, and
        // meanwhile draws Wi-Fi and battery from the cached DeviceInfo; a cached battery of
        // NO_BATTERY_DATA_DEFAULT falls back to the Device's level.
        super.onResume();
        getProperty(mDevice);
        DeviceInfo deviceInfo = PlayJSONAndObject.getDeviceInfoFromXML(getActivity(), mDevice.getSn());
        if (deviceInfo != null) {
            mWiFiNameValue.setText(deviceInfo.getSsid());
            // Builds text such as the signal level word followed by " (RSSI -55)".
            mWiFiStatusValue.setText(CommentUtils.getWiFiSignalLevel(deviceInfo.getRssi(), getActivity()) + " (RSSI " + deviceInfo.getRssi() + ")");
            mWiFiRssi = deviceInfo.getRssi();
            setWiFiImgSrc();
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
        // Drops the ping loop and the battery fallback so neither runs after destruction, then
        // unregisters from the same activity used for registration.
        handler.removeCallbacksAndMessages(null);
        getActivity().unregisterReceiver(mSetPropertyBroadcastReceiver);
    }

    /**
     * Set once the single post-wake-up ping is sent; getBattery clears it for the next round.
     */
    boolean isSendPing = false;
    /**
     * Message code for the ping loop, read by the handler when messages arrive.
     */
    public final int WHAT_SEND_PING = 1;


    /**
     * Fetches the device's properties over HTTP. The progress dialog is closed on the UI thread,
     * the properties are stored, and setInfos is posted last so it reads what was just saved.
     */
    private void getProperty(Device device) {
        RequestManager.Companion.getInstance().getPropertiesFromHttp(getActivity(), device.getSn(), new RequestCallBack() {
            @Override
            public void onResult(int code, Object result) {
                if (getActivity() != null) {
                    getActivity().runOnUiThread(() -> {
                        ProgressDialogForHisSDcard.closeProgressDialog();
                    });
                }
                JSONObject jsonObject = (JSONObject) result;
                try {
                    // With no properties object in the reply, nothing is stored and setInfos still
                    // runs on the older cache.
                    if (jsonObject != null && jsonObject.has("properties")) {
                        JSONObject properties = jsonObject.getJSONObject("properties");
                        if (properties != null) {
                            // A detached fragment returns here, which also skips setInfos.
                            if (getActivity() == null) {
                                return;
                            }
                            PlayJSONAndObject.saveDeviceInfoFromHttp(getActivity(), device.getSn(), properties);
                            // PIR settings go to preferences keyed by serial, e.g. "DEVICE_PIR_" +
                            // serial + "nn_sens"; an absent property removes its key so an older
                            // value does not linger, and pir_duration is kept only when PIR is
                            // present.
                            if (properties.has("nn_sens")) {
                                int PIRSENS = properties.getInt("nn_sens");
                                PreferencesUtils.saveValue(getActivity(), "DEVICE_PIR_" + device.getSn() + "nn_sens", PIRSENS);
                            } else {
                                PreferencesUtils.removeKey(getActivity(), "DEVICE_PIR_" + device.getSn() + "nn_sens");
                            }
                            if (properties.has("PIR")) {
                                int PIR = properties.getInt("PIR");
                                PreferencesUtils.saveValue(getActivity(), "DEVICE_PIR_" + device.getSn(), PIR);
                                if (properties.has("pir_duration")) {
                                    device.setPirDuration(properties.getInt("pir_duration"));
                                    PreferencesUtils.saveValue(getActivity(), "DEVICE_PIR_DURATION_" + device.getSn(), properties.getInt("pir_duration"));
                                }
                            } else {
                                PreferencesUtils.removeKey(getActivity(), "DEVICE_PIR_" + device.getSn());
                                PreferencesUtils.removeKey(getActivity(), "DEVICE_PIR_DURATION_" + device.getSn());
                            }

                            // The server ring volume replaces mDevice's, and setInfos then moves
                            // the slider and confirmed volume to it.
                            if (properties.has("ring_volume")) {
                                mDevice.setRingVolume(properties.getInt("ring_volume"));
                            }
                            // Announces that this serial's info was refreshed, after the local
                            // save, so receivers can read the new data.
                            Intent intent = new Intent(DoorbellApplication.ACTION_UPDATE_DEVICE_INFO);
                            intent.putExtra("sn", device.getSn());
                            getActivity().sendBroadcast(intent);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (getActivity() != null) {
                    getActivity().runOnUiThread(() -> {
                        setInfos();
                    });
                }
            }
        });
    }

    /**
     * Mode 6 overrides status: blue badge and connected lines, with router and network images left
     * as they were. Otherwise the first switch picks the badge (-1 and 3 show the spinner and hide
     * the badge text, 1 blue, 2 green, anything else gray), and the second draws lines and icons
     * as connected for -1, 1, 2 and 3 and off otherwise; status 0 gets a gray badge and off icons.
     */
    private void updateDeviceStatus() {
        if (mDevice.getMode() == 6) {
            mStatusTV.setBackgroundResource(R.drawable.btn_blue_bg);
            mStatusTV.setVisibility(View.VISIBLE);
            mStatusViews.setVisibility(View.VISIBLE);
            mNetLine1.setBackground(getResources().getDrawable(R.drawable.device_info_net_ok));
            mNetLine2.setBackground(getResources().getDrawable(R.drawable.device_info_net_ok));
        } else {
            switch (mDevice.getStatus()) {
                case -1:
                case 3:
                    if (mStatusProgressbar.getVisibility() != View.VISIBLE) {
                        mStatusProgressbar.setVisibility(View.VISIBLE);
                    }
                    // The visibility check skips re-setting views already in the spinner state.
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
                    mNetLine1.setBackground(getResources().getDrawable(R.drawable.device_info_net_no));
                    mNetLine2.setBackground(getResources().getDrawable(R.drawable.device_info_net_no));
                    break;
            }
            switch (mDevice.getStatus()) {
                case -1:
                case 1:
                case 2:
                case 3:
                    mNetLine1.setBackground(getResources().getDrawable(R.drawable.device_info_net_ok));
                    mNetLine2.setBackground(getResources().getDrawable(R.drawable.device_info_net_ok));
                    mNetStatusRooterImg.setImageResource(R.mipmap.net_status_rooter_ok);
                    mNetStatusImg.setImageResource(R.mipmap.net_status_ok);
                    break;
                default:
                    mNetLine1.setBackground(getResources().getDrawable(R.drawable.device_info_net_no));
                    mNetLine2.setBackground(getResources().getDrawable(R.drawable.device_info_net_no));
                    mNetStatusRooterImg.setImageResource(R.mipmap.net_status_rooter_off);
                    mNetStatusImg.setImageResource(R.mipmap.net_status_off);
                    break;
            }
        }
    }


    /**
     * Set after the first low-battery dialog, so later low readings on this screen show no further
     * dialog.
     */
    boolean hasShowBatteryTipDialog = false;
    int notification = 0;
    int notificationBeforeChange = 0;
    boolean isSetRingByCode = false;

    /**
     * Shows at most once per fragment instance. Above 10 uses the yellow text and level-10 image,
     * 10 and below the red text and level-5 image: 15 gives yellow, 10 gives red. The 280 by 320
     * dp window is centred and cannot be cancelled, so only its button closes it.
     */
    private void showBatteryTipsDialog(int batteryLevel) {
        if (hasShowBatteryTipDialog) {
            return;
        }
        if (lowBatteryTipDialog != null && lowBatteryTipDialog.isShowing()) {
            return;
        }
        lowBatteryTipDialog = new Dialog(getActivity(), R.style.MyProgressDialogDimEnabled);
        lowBatteryTipDialog.setCancelable(false);
        RelativeLayout rl = (RelativeLayout) LayoutInflater.from(getActivity()).inflate(R.layout.dialog_battery_tips, null);
        lowBatteryTipDialog.setContentView(rl);
        Window window = lowBatteryTipDialog.getWindow();
        WindowManager.LayoutParams p = window.getAttributes();
        p.width = DensityUtils.dip2px(getActivity(), 280);
        p.height = DensityUtils.dip2px(getActivity(), 320);
        window.setAttributes(p);
        window.setGravity(Gravity.CENTER);
        rl.findViewById(R.id.dialog_battery_tips_go).setOnClickListener(view -> lowBatteryTipDialog.dismiss());
        TextView tipTv = rl.findViewById(R.id.dialog_battery_tips_tv);
        tipTv.setText(batteryLevel > 10 ? R.string.battery_low_yellow : R.string.battery_low_red);
        ImageView batteryImg = rl.findViewById(R.id.dialog_battery_tips_img);
        batteryImg.setImageResource(batteryLevel > 10 ? R.mipmap.battery_level_10_dialog : R.mipmap.battery_level_5_dialog);
        lowBatteryTipDialog.show();
        hasShowBatteryTipDialog = true;
    }

    /**
     * Sets up the purchase queue list and requests the current cloud plan, whose reply fills the
     * circle, day counts, free or paid layout and queue on the UI thread. Nested scrolling is off
     * and the touch listener consumes touches that reach the list itself, so the list does not
     * scroll on its own and the outer NestedScrollView moves the page.
     */
    private void startGetCloudServiceInfoFromServer() {
        mSkuToBeUsedAdapter = new PurchaseUsedAdapter(mSkuToBeUsedList);
        recycleView.setAdapter(mSkuToBeUsedAdapter);
        LinearLayoutManager gridLayoutManager = new LinearLayoutManager(getContext());
        gridLayoutManager.setAutoMeasureEnabled(true);
        recycleView.setLayoutManager(gridLayoutManager);
        recycleView.setNestedScrollingEnabled(false);
        recycleView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        RequestManager.Companion.getInstance().getCurrentCloudServicetList(getActivity(), mDevice.getSn(), (code, result) -> {
            if (getActivity() != null) {
                getActivity().runOnUiThread(() -> {
                    try {
                        // Only code 0 is handled; the keys info, is_free, left_days, cycle_days
                        // and service_days are required, and a missing one throws JSONException,
                        // which skips the rest of the update.
                        if (code == 0) {
                            JSONObject obj = ((JSONObject) result);
                            String info = obj.getString("info");
                            int is_free = obj.getInt("is_free");
                            int left_days = obj.getInt("left_days");
                            int cycle_days = obj.getInt("cycle_days");
                            int service_days = obj.getInt("service_days");
                            String os_pay_id = "";
                            if (obj.has("os_pay_id")) {
                                os_pay_id = obj.getString("os_pay_id");
                            }
                            cloudStorageDaysTxt.setText(String.valueOf(left_days));
                            cloudStorageTotalLeftDaysTxt.setText(String.format(getString(R.string.purchase_days_left), left_days));
                            cloudStorageTotalDaysTxt.setText(String.valueOf(service_days));
                            cloudStorageDaysCycleTxt.setText(String.valueOf(cycle_days));
                            // Tier follows service_days exactly: 365 gives level 3, 180 gives
                            // level 2, and anything else, such as 30 or 90, stays level 1; the
                            // level picks the text colours, cycle image and circle gradient.
                            int level = 1;
                            if (service_days == 365) {//high tier
                                level = 3;
                                cloudStorageDaysTxt.setTextColor(getResources().getColor(R.color.purchase_progress_cir_h_color));
                                cloudStorageDaysCycleTxt.setTextColor(getResources().getColor(R.color.purchase_progress_cir_h_color));
                                cloudStorageDayTxt.setTextColor(getResources().getColor(R.color.purchase_progress_cir_h_color));
                                cloudStorageDaysCycleImg.setBackground(getResources().getDrawable(R.mipmap.cycle_storage_days_small_h_bg));
                            } else if (service_days == 180) {//medium tier
                                level = 2;
                                cloudStorageDaysTxt.setTextColor(getResources().getColor(R.color.purchase_progress_cir_m_color));
                                cloudStorageDaysCycleTxt.setTextColor(getResources().getColor(R.color.purchase_progress_cir_m_color));
                                cloudStorageDayTxt.setTextColor(getResources().getColor(R.color.purchase_progress_cir_m_color));
                                cloudStorageDaysCycleImg.setBackground(getResources().getDrawable(R.mipmap.cycle_storage_days_small_m_bg));
                            } else {//everything else is treated as low tier
                                cloudStorageDaysTxt.setTextColor(getResources().getColor(R.color.purchase_progress_cir_l_color));
                                cloudStorageDaysCycleTxt.setTextColor(getResources().getColor(R.color.purchase_progress_cir_l_color));
                                cloudStorageDayTxt.setTextColor(getResources().getColor(R.color.purchase_progress_cir_l_color));
                                cloudStorageDaysCycleImg.setBackground(getResources().getDrawable(R.mipmap.cycle_storage_days_small_l_bg));
                            }
                            // The circle shows left days against service days, e.g. 120 of 365.
                            cirView.setValue(String.valueOf(left_days), service_days)
                                    .setGradientColors(level);
                            // is_free 0 shows the paid layout; any other value shows the free
                            // layout with cycle_days as the free day count.
                            if (is_free == 0) {
                                icloudStorageLayout.setVisibility(View.VISIBLE);
                                icloudFreeLayout.setVisibility(View.GONE);
                            } else {
                                icloudStorageLayout.setVisibility(View.GONE);
                                icloudFreeLayout.setVisibility(View.VISIBLE);
                                icloudFreeTxt.setText(String.valueOf(cycle_days));
                                icloudFreeTitleTxt.setText(String.format(getResources()
                                        .getString(R.string.history_free_days), cycle_days));
                            }
                            // The list is cleared and refilled in place because the adapter holds
                            // the same list; each queue entry copies only the keys it carries.
                            mSkuToBeUsedList.clear();
                            if (obj.has("queue")) {
                                JSONArray array = obj.getJSONArray("queue");
                                if (array != null && array.length() > 0) {
                                    for (int i = 0; i < array.length(); i++) {
                                        SkuToBeUsed skuToBeUsed = new SkuToBeUsed();
                                        JSONObject arrayJsonObject = (JSONObject) array.get(i);
                                        if (arrayJsonObject.has("info")) {
                                            skuToBeUsed.setInfo(arrayJsonObject.getString("info"));
                                        }
                                        if (arrayJsonObject.has("cycle_days")) {
                                            skuToBeUsed.setCycleDays(arrayJsonObject.getInt("cycle_days"));
                                        }
                                        if (arrayJsonObject.has("service_days")) {
                                            skuToBeUsed.setServiceDays(arrayJsonObject.getInt("service_days"));
                                        }
                                        if (arrayJsonObject.has("os_pay_id")) {
                                            skuToBeUsed.setOsPayId(arrayJsonObject.getString("os_pay_id"));
                                        }
                                        mSkuToBeUsedList.add(skuToBeUsed);
                                    }
                                }
                            }

                            // The adapter is notified only when the refilled queue has entries.
                            if (mSkuToBeUsedList.size() > 0) {
                                mSkuToBeUsedAdapter.notifyDataSetChanged();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                });
            }
        });
    }

    private void setNetLineBG() {

    }

}
