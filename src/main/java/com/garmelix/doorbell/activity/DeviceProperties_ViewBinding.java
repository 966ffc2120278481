/*
 * Connects a DeviceProperties screen to its layout: the constructor looks up each required view by
 * resource id, stores it in the matching field on the target, and gives the clickable views
 * debounced listeners that forward to target methods. Views that only carry a click handler are
 * kept solely in this object's private fields. unbind later clears the target's fields, removes
 * every listener it attached and drops the target, so it can run only once per binding.
 */
package com.garmelix.doorbell.activity;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.CallSuper;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dravivia.garmelix.R;
import com.github.ybq.android.spinkit.SpinKitView;

/**
 * Unbinder implementation whose life runs from the constructor to one call of unbind, after which
 * the target must not be touched through this object.
 */
public class DeviceProperties_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind; unbind sets it to null and uses that null as the
   * marker that the bindings are already cleared.
   */
  private DeviceProperties target;

  /**
   * The fields below hold only the views that received a click listener, so unbind can detach
   * those listeners; views bound without a listener are not kept here.
   */
  private View upgradeBtnView;
  private View deleteBtnView;
  private View formatSdCardViews;
  private View ringVolumeViews;
  private View cdkeyViews;
  private View pirSettingViews;
  private View shareDeviceViews;
  private View timezoneViews;
  private View cloudStorageLabelView;
  private View topAdGoView;
  private View backBtnView;
  private View networkViews;
  private View changeDeviceNameView;
  private View fillLightViews;
  private View deviceSnViews;

  /**
   * Precondition: source must contain every id looked up below with a compatible view type. A
   * missing id or a wrong type makes the Utils lookup throw, and any assignments made before that
   * point stay on the target.
   */
  public DeviceProperties_ViewBinding(DeviceProperties target, View source) {
    this.target = target;

    // Display-only views are found and cast in one step; the quoted text is only used in the error
    // message when a view is missing or of the wrong type.
    target.mTitle = Utils.findRequiredViewAsType(source, R.id.activity_title, "field 'mTitle'", TextView.class);
    target.mSDCardTotal = Utils.findRequiredViewAsType(source, R.id.pro_sd_card_total_value, "field 'mSDCardTotal'", TextView.class);
    target.mSDCardRemain = Utils.findRequiredViewAsType(source, R.id.pro_sd_card_remain_value, "field 'mSDCardRemain'", TextView.class);
    target.mFirmwareVersion = Utils.findRequiredViewAsType(source, R.id.pro_firmware_value, "field 'mFirmwareVersion'", TextView.class);
    target.mMCUVersion = Utils.findRequiredViewAsType(source, R.id.pro_mcu_value, "field 'mMCUVersion'", TextView.class);
    target.mAPPVersion = Utils.findRequiredViewAsType(source, R.id.pro_app_value, "field 'mAPPVersion'", TextView.class);
    target.mUUIDNum = Utils.findRequiredViewAsType(source, R.id.pro_device_num_value, "field 'mUUIDNum'", TextView.class);
    target.mFirmwareVerViews = Utils.findRequiredViewAsType(source, R.id.pro_firmware_ver_views, "field 'mFirmwareVerViews'", RelativeLayout.class);
    target.mMCUVerViews = Utils.findRequiredViewAsType(source, R.id.pro_mcu_ver_views, "field 'mMCUVerViews'", RelativeLayout.class);
    target.mFirmwareVerTips = Utils.findRequiredViewAsType(source, R.id.pro_firmware_ver_tips, "field 'mFirmwareVerTips'", TextView.class);
    target.mMCUVerTips = Utils.findRequiredViewAsType(source, R.id.pro_mcu_ver_tips, "field 'mMCUVerTips'", TextView.class);
    target.mBatteryLevelImg = Utils.findRequiredViewAsType(source, R.id.top_views_battery, "field 'mBatteryLevelImg'", ImageView.class);
    target.mBatteryLevel = Utils.findRequiredViewAsType(source, R.id.top_views_battery_value, "field 'mBatteryLevel'", TextView.class);
    target.mBatteryProgressbar = Utils.findRequiredViewAsType(source, R.id.top_views_battery_pro, "field 'mBatteryProgressbar'", ProgressBar.class);
    target.mRingVolumeValue = Utils.findRequiredViewAsType(source, R.id.pro_ring_vol_value, "field 'mRingVolumeValue'", TextView.class);
    // One local variable is reused for every clickable view, because the same view is needed for
    // the cast, for the saved field and for the listener.
    View view;
    // Each clickable view follows the same three steps: find it without a type, cast it for the
    // target field, then keep the untyped reference so unbind can clear its listener.
    view = Utils.findRequiredView(source, R.id.upgrade_btn, "field 'mUpgradeBtn' and method 'upgradeBtn'");
    target.mUpgradeBtn = Utils.castView(view, R.id.upgrade_btn, "field 'mUpgradeBtn'", Button.class);
    upgradeBtnView = view;
    // DebouncingOnClickListener routes clicks through doClick and drops a click that arrives while
    // another debounced click is still being handled, so a fast double tap on these views does not
    // start the action twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // The listener captures the constructor parameter rather than this.target, so it keeps
        // calling the activity until unbind removes it from the view; nulling the field alone
        // would not stop it.
        target.upgradeBtn();
      }
    });
    // The right-hand title-bar button is cast to ImageButton and bound to the delete action.
    view = Utils.findRequiredView(source, R.id.btn_right, "field 'mDelete' and method 'delete'");
    target.mDelete = Utils.castView(view, R.id.btn_right, "field 'mDelete'", ImageButton.class);
    deleteBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.delete();
      }
    });
    // The whole SD-card row is clickable, so a tap anywhere in the row calls formatSDCard.
    view = Utils.findRequiredView(source, R.id.pro_format_sdcard_views, "field 'mFormatSDCardViews' and method 'formatSDCard'");
    target.mFormatSDCardViews = Utils.castView(view, R.id.pro_format_sdcard_views, "field 'mFormatSDCardViews'", RelativeLayout.class);
    formatSdCardViews = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.formatSDCard();
      }
    });
    // The SD-card remaining row is bound as a field only, with no click handler, unlike the format
    // row above.
    target.mSDCardRemainViews = Utils.findRequiredViewAsType(source, R.id.sd_card_remain_views, "field 'mSDCardRemainViews'", RelativeLayout.class);
    target.mWiFiNameValue = Utils.findRequiredViewAsType(source, R.id.net_info_wifi_name_value, "field 'mWiFiNameValue'", TextView.class);
    target.mWiFiStatusValue = Utils.findRequiredViewAsType(source, R.id.net_info_wifi_status_value, "field 'mWiFiStatusValue'", TextView.class);
    target.mMacAddressValue = Utils.findRequiredViewAsType(source, R.id.net_info_wifi_address_value, "field 'mMacAddressValue'", TextView.class);
    // The ring-volume row is both stored on the target and wired to setRingVol.
    view = Utils.findRequiredView(source, R.id.ring_vol_views, "field 'mRingVolumeViews' and method 'setRingVol'");
    target.mRingVolumeViews = Utils.castView(view, R.id.ring_vol_views, "field 'mRingVolumeViews'", RelativeLayout.class);
    ringVolumeViews = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.setRingVol();
      }
    });
    view = Utils.findRequiredView(source, R.id.cdkey_rl, "field 'mCDKEYViews' and method 'goInputCDKEY'");
    target.mCDKEYViews = Utils.castView(view, R.id.cdkey_rl, "field 'mCDKEYViews'", RelativeLayout.class);
    cdkeyViews = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.goInputCDKEY();
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_pir_setting, "field 'mPIRSettingViews' and method 'goPIRSetting'");
    target.mPIRSettingViews = Utils.castView(view, R.id.rl_pir_setting, "field 'mPIRSettingViews'", RelativeLayout.class);
    pirSettingViews = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.goPIRSetting();
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_share, "field 'mShareDeviceViews' and method 'goShareDevice'");
    target.mShareDeviceViews = Utils.castView(view, R.id.rl_share, "field 'mShareDeviceViews'", RelativeLayout.class);
    shareDeviceViews = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.goShareDevice();
      }
    });
    // The two switches and the motion-related views are bound only as fields; no listener is set
    // on them here.
    target.mSwitchRing = Utils.findRequiredViewAsType(source, R.id.main_notify, "field 'mSwitchRing'", Switch.class);
    target.mSwitchMotion = Utils.findRequiredViewAsType(source, R.id.main_notify_motion, "field 'mSwitchMotion'", Switch.class);
    target.mTVMotionTip = Utils.findRequiredViewAsType(source, R.id.main_notify_motion_tip, "field 'mTVMotionTip'", TextView.class);
    target.mMotionSettingViews = Utils.findRequiredViewAsType(source, R.id.motion_setting_views, "field 'mMotionSettingViews'", RelativeLayout.class);
    target.mCover = Utils.findRequiredViewAsType(source, R.id.main_device_img, "field 'mCover'", ImageView.class);
    target.mNotifyViews = Utils.findRequiredViewAsType(source, R.id.main_notify_views, "field 'mNotifyViews'", RelativeLayout.class);
    // The timezone row calls seTimeZone, name kept as declared on the target.
    view = Utils.findRequiredView(source, R.id.timezone_rl, "field 'mTimezoneViews' and method 'seTimeZone'");
    target.mTimezoneViews = Utils.castView(view, R.id.timezone_rl, "field 'mTimezoneViews'", RelativeLayout.class);
    timezoneViews = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.seTimeZone();
      }
    });
    target.mTimezoneTV = Utils.findRequiredViewAsType(source, R.id.pro_timezone_value, "field 'mTimezoneTV'", TextView.class);
    // The cloud storage value TextView is bound separately from its clickable container below,
    // which is what the target sees as mCloudStorageLabel.
    target.mCloudStorageServiceValue = Utils.findRequiredViewAsType(source, R.id.cloud_storage_service_value, "field 'mCloudStorageServiceValue'", TextView.class);
    view = Utils.findRequiredView(source, R.id.cloud_storage_service_views, "field 'mCloudStorageLabel' and method 'goCloudStorageService'");
    target.mCloudStorageLabel = Utils.castView(view, R.id.cloud_storage_service_views, "field 'mCloudStorageLabel'", RelativeLayout.class);
    cloudStorageLabelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.goCloudStorageService();
      }
    });
    target.mTopADViews = Utils.findRequiredViewAsType(source, R.id.top_ad_views, "field 'mTopADViews'", RelativeLayout.class);
    // The top banner's go button is the only clickable view in that banner; the banner container
    // itself is bound as a field only.
    view = Utils.findRequiredView(source, R.id.top_ad_go, "field 'mTopADGo' and method 'toUpgradeCloudStorage'");
    target.mTopADGo = Utils.castView(view, R.id.top_ad_go, "field 'mTopADGo'", ImageButton.class);
    topAdGoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.toUpgradeCloudStorage();
      }
    });
    // These views are display-only references used by the target to show the name, Wi-Fi signal,
    // status text and progress spinner.
    target.deviceName = Utils.findRequiredViewAsType(source, R.id.top_device_name, "field 'deviceName'", TextView.class);
    target.notifyMotionDivider = Utils.findRequiredViewAsType(source, R.id.main_notify_motion_divider, "field 'notifyMotionDivider'", TextView.class);
    target.mWifiSingleStatus = Utils.findRequiredViewAsType(source, R.id.net_info_wifi_name_img, "field 'mWifiSingleStatus'", ImageView.class);
    target.mSwitchViews = Utils.findRequiredViewAsType(source, R.id.switch_views, "field 'mSwitchViews'", LinearLayout.class);
    target.mStatusTV = Utils.findRequiredViewAsType(source, R.id.status, "field 'mStatusTV'", TextView.class);
    target.mDeviceTypeImg = Utils.findRequiredViewAsType(source, R.id.device_item_type, "field 'mDeviceTypeImg'", ImageView.class);
    target.mStatusViews = Utils.findRequiredViewAsType(source, R.id.status_view, "field 'mStatusViews'", RelativeLayout.class);
    target.mStatusProgressbar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'mStatusProgressbar'", SpinKitView.class);
    // From here on the views are looked up only to attach a click handler; the target has no field
    // for them, so this binding's private fields are the only references kept.
    view = Utils.findRequiredView(source, R.id.btn_left, "method 'back'");
    backBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.back();
      }
    });
    // Tapping the network row calls seNetwork, name kept as declared on the target.
    view = Utils.findRequiredView(source, R.id.network_rl, "method 'seNetwork'");
    networkViews = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.seNetwork();
      }
    });
    view = Utils.findRequiredView(source, R.id.change_device_name, "method 'changeDeviceName'");
    changeDeviceNameView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.changeDeviceName();
      }
    });
    view = Utils.findRequiredView(source, R.id.pro_night_lam_views, "method 'openFillLight'");
    fillLightViews = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.openFillLight();
      }
    });
    // The last row wires copyDeviceSN; once the constructor reaches its end, every private view
    // field has been assigned.
    view = Utils.findRequiredView(source, R.id.pro_device_sn_views, "method 'copyDeviceSN'");
    deviceSnViews = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.copyDeviceSN();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // The target is read into a local copy and the field is nulled before any clearing, so a
    // second call hits the null check and throws instead of clearing twice.
    DeviceProperties target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Every field the constructor set on the target is reset to null, covering display-only views
    // as well as clickable ones, so the target holds no view references after unbinding.
    target.mTitle = null;
    target.mSDCardTotal = null;
    target.mSDCardRemain = null;
    target.mFirmwareVersion = null;
    target.mMCUVersion = null;
    target.mAPPVersion = null;
    target.mUUIDNum = null;
    target.mFirmwareVerViews = null;
    target.mMCUVerViews = null;
    target.mFirmwareVerTips = null;
    target.mMCUVerTips = null;
    target.mBatteryLevelImg = null;
    target.mBatteryLevel = null;
    target.mBatteryProgressbar = null;
    target.mRingVolumeValue = null;
    target.mUpgradeBtn = null;
    target.mDelete = null;
    target.mFormatSDCardViews = null;
    target.mSDCardRemainViews = null;
    target.mWiFiNameValue = null;
    target.mWiFiStatusValue = null;
    target.mMacAddressValue = null;
    target.mRingVolumeViews = null;
    target.mCDKEYViews = null;
    target.mPIRSettingViews = null;
    target.mShareDeviceViews = null;
    target.mSwitchRing = null;
    target.mSwitchMotion = null;
    target.mTVMotionTip = null;
    target.mMotionSettingViews = null;
    target.mCover = null;
    target.mNotifyViews = null;
    target.mTimezoneViews = null;
    target.mTimezoneTV = null;
    target.mCloudStorageServiceValue = null;
    target.mCloudStorageLabel = null;
    target.mTopADViews = null;
    target.mTopADGo = null;
    target.deviceName = null;
    target.notifyMotionDivider = null;
    target.mWifiSingleStatus = null;
    target.mSwitchViews = null;
    target.mStatusTV = null;
    target.mDeviceTypeImg = null;
    target.mStatusViews = null;
    target.mStatusProgressbar = null;

    // Listeners are removed before each reference is dropped. The calls cannot meet a null view,
    // because a finished constructor has assigned every one of these fields and only the first
    // call to unbind gets this far.
    upgradeBtnView.setOnClickListener(null);
    upgradeBtnView = null;
    deleteBtnView.setOnClickListener(null);
    deleteBtnView = null;
    formatSdCardViews.setOnClickListener(null);
    formatSdCardViews = null;
    ringVolumeViews.setOnClickListener(null);
    ringVolumeViews = null;
    cdkeyViews.setOnClickListener(null);
    cdkeyViews = null;
    pirSettingViews.setOnClickListener(null);
    pirSettingViews = null;
    shareDeviceViews.setOnClickListener(null);
    shareDeviceViews = null;
    timezoneViews.setOnClickListener(null);
    timezoneViews = null;
    cloudStorageLabelView.setOnClickListener(null);
    cloudStorageLabelView = null;
    topAdGoView.setOnClickListener(null);
    topAdGoView = null;
    backBtnView.setOnClickListener(null);
    backBtnView = null;
    networkViews.setOnClickListener(null);
    networkViews = null;
    changeDeviceNameView.setOnClickListener(null);
    changeDeviceNameView = null;
    fillLightViews.setOnClickListener(null);
    fillLightViews = null;
    deviceSnViews.setOnClickListener(null);
    deviceSnViews = null;
  }
}
