/*
 * Binds the DeviceProperties screen's view fields and click handlers to views in its layout, and
 * undoes that binding in unbind. The constructor looks up each id under a root view, casts the
 * result to the field's declared type and stores it on the target. For clickable views it also
 * attaches a debouncing listener that forwards to a handler on the target, and keeps the view in a
 * private field. The layout must already be in place when the binding is built, and unbind may run
 * only once, after which the target's view fields are null and every listener set here is removed.
 */
package com.dravivia.garmelix.activity;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dravivia.garmelix.R;
import com.github.ybq.android.spinkit.SpinKitView;

/**
 * Holds the target and each view that received a click listener, because unbind needs both to
 * release what the constructor attached.
 */
public class DeviceProperties_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind, and its null value is what marks the bindings as
   * cleared, so a second unbind call can be detected.
   */
  private DeviceProperties target;

  /**
   * Each view field like this one keeps a view that got a click listener below; it is read again
   * only in unbind to detach that listener, and no field-to-view mapping exists beyond the names
   * as they stand.
   */
  private View view2131298181;

  private View view2131296532;

  private View view2131297655;

  private View view2131297817;

  private View view2131296588;

  private View view2131297822;

  private View view2131297825;

  private View view2131298092;

  private View view2131296646;

  private View view2131298117;

  private View view2131296506;

  private View view2131297472;

  private View view2131296601;

  private View view2131297661;

  private View view2131297647;

  /**
   * Uses the window's decor view as the search root, so ids are resolved across the whole window
   * hierarchy; the content view must be set first or the required lookups fail.
   */
  public DeviceProperties_ViewBinding(DeviceProperties target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Any id missing from source, or a view of the wrong type, makes a lookup throw at that point,
   * leaving the fields and listeners already bound by earlier steps in place.
   */
  public DeviceProperties_ViewBinding(final DeviceProperties target, View source) {
    this.target = target;

    // Reused for every view that needs both a field and a listener, or only a listener, so the
    // same view can be cast and then stored for unbind.
    View view;
    // The quoted description only feeds the library's error message when the id is absent or the
    // view is not a TextView; it has no effect on a successful lookup.
    target.mTitle = Utils.findRequiredViewAsType(source, R.id.title, "field 'mTitle'", TextView.class);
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
    // Looked up untyped first and cast separately because the raw View is needed afterwards for
    // the listener and the unbind field; the description names both the field and the handler so a
    // failure reports both.
    view = Utils.findRequiredView(source, R.id.upgrade_btn, "field 'mUpgradeBtn' and method 'upgradeBtn'");
    target.mUpgradeBtn = Utils.castView(view, R.id.upgrade_btn, "field 'mUpgradeBtn'", Button.class);
    // Saved so unbind can later clear this listener without looking the view up again.
    view2131298181 = view;
    // The anonymous listener captures the final target, so the view keeps the target reachable
    // until unbind removes it; debouncing means a fast repeated tap reaches upgradeBtn only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // Runs upgradeBtn with no arguments; the clicked view p0 is not passed on, and the same
        // holds for every other handler here.
        target.upgradeBtn();
      }
    });
    view = Utils.findRequiredView(source, R.id.delete, "field 'mDelete' and method 'delete'");
    target.mDelete = Utils.castView(view, R.id.delete, "field 'mDelete'", ImageButton.class);
    view2131296532 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.delete();
      }
    });
    view = Utils.findRequiredView(source, R.id.pro_format_sdcard_views, "field 'mFormatSDCardViews' and method 'formatSDCard'");
    target.mFormatSDCardViews = Utils.castView(view, R.id.pro_format_sdcard_views, "field 'mFormatSDCardViews'", RelativeLayout.class);
    view2131297655 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.formatSDCard();
      }
    });
    // Plain typed lookups like this one set a field but attach no listener, so unbind only nulls
    // the field and keeps no view reference here.
    target.mSDCardRemainViews = Utils.findRequiredViewAsType(source, R.id.sd_card_remain_views, "field 'mSDCardRemainViews'", RelativeLayout.class);
    target.mWiFiNameValue = Utils.findRequiredViewAsType(source, R.id.net_info_wifi_name_value, "field 'mWiFiNameValue'", TextView.class);
    target.mWiFiStatusValue = Utils.findRequiredViewAsType(source, R.id.net_info_wifi_status_value, "field 'mWiFiStatusValue'", TextView.class);
    target.mMacAddressValue = Utils.findRequiredViewAsType(source, R.id.net_info_wifi_address_value, "field 'mMacAddressValue'", TextView.class);
    // Tapping the whole ring-volume row, not just its value text, is what calls setRingVol.
    view = Utils.findRequiredView(source, R.id.ring_vol_views, "field 'mRingVolumeViews' and method 'setRingVol'");
    target.mRingVolumeViews = Utils.castView(view, R.id.ring_vol_views, "field 'mRingVolumeViews'", RelativeLayout.class);
    view2131297817 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.setRingVol();
      }
    });
    view = Utils.findRequiredView(source, R.id.pro_cdkey_views, "field 'mCDKEYViews' and method 'goInputCDKEY'");
    target.mCDKEYViews = Utils.castView(view, R.id.pro_cdkey_views, "field 'mCDKEYViews'", RelativeLayout.class);
    view2131296588 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.goInputCDKEY();
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_pir_setting, "field 'mPIRSettingViews' and method 'goPIRSetting'");
    target.mPIRSettingViews = Utils.castView(view, R.id.rl_pir_setting, "field 'mPIRSettingViews'", RelativeLayout.class);
    view2131297822 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.goPIRSetting();
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_share, "field 'mShareDeviceViews' and method 'goShareDevice'");
    target.mShareDeviceViews = Utils.castView(view, R.id.rl_share, "field 'mShareDeviceViews'", RelativeLayout.class);
    view2131297825 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.goShareDevice();
      }
    });
    // Both switches are only bound as fields; no change listener is attached here, so any reaction
    // to toggling them has to be wired elsewhere.
    target.mSwitchRing = Utils.findRequiredViewAsType(source, R.id.main_notify, "field 'mSwitchRing'", Switch.class);
    target.mSwitchMotion = Utils.findRequiredViewAsType(source, R.id.main_notify_motion, "field 'mSwitchMotion'", Switch.class);
    target.mTVMotionTip = Utils.findRequiredViewAsType(source, R.id.main_notify_motion_tip, "field 'mTVMotionTip'", TextView.class);
    target.mMotionSettingViews = Utils.findRequiredViewAsType(source, R.id.motion_setting_views, "field 'mMotionSettingViews'", RelativeLayout.class);
    target.mCover = Utils.findRequiredViewAsType(source, R.id.main_cover, "field 'mCover'", ImageView.class);
    target.mNotifyViews = Utils.findRequiredViewAsType(source, R.id.main_notify_views, "field 'mNotifyViews'", RelativeLayout.class);
    // The handler name seTimeZone is used as it stands; the description string must match it for
    // error messages to read correctly.
    view = Utils.findRequiredView(source, R.id.timezone_rl, "field 'mTimezoneViews' and method 'seTimeZone'");
    target.mTimezoneViews = Utils.castView(view, R.id.timezone_rl, "field 'mTimezoneViews'", RelativeLayout.class);
    view2131298092 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.seTimeZone();
      }
    });
    target.mTimezoneTV = Utils.findRequiredViewAsType(source, R.id.pro_timezone_value, "field 'mTimezoneTV'", TextView.class);
    target.mCloudStorageServiceValue = Utils.findRequiredViewAsType(source, R.id.cloud_storage_service_value, "field 'mCloudStorageServiceValue'", TextView.class);
    view = Utils.findRequiredView(source, R.id.cloud_storage_service_views, "field 'mCloudStorageLabel' and method 'goCloudStorageService'");
    target.mCloudStorageLabel = Utils.castView(view, R.id.cloud_storage_service_views, "field 'mCloudStorageLabel'", RelativeLayout.class);
    view2131296646 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.goCloudStorageService();
      }
    });
    // The top ad container is bound as a field only, while its go button below carries the click
    // handler toUpgradeCloudStorage.
    target.mTopADViews = Utils.findRequiredViewAsType(source, R.id.top_ad_views, "field 'mTopADViews'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.top_ad_go, "field 'mTopADGo' and method 'toUpgradeCloudStorage'");
    target.mTopADGo = Utils.castView(view, R.id.top_ad_go, "field 'mTopADGo'", ImageButton.class);
    view2131298117 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.toUpgradeCloudStorage();
      }
    });
    target.deviceName = Utils.findRequiredViewAsType(source, R.id.top_device_name, "field 'deviceName'", TextView.class);
    target.notifyMotionDivider = Utils.findRequiredViewAsType(source, R.id.main_notify_motion_divider, "field 'notifyMotionDivider'", TextView.class);
    target.mWifiSingleStatus = Utils.findRequiredViewAsType(source, R.id.net_info_wifi_name_img, "field 'mWifiSingleStatus'", ImageView.class);
    target.mSwitchViews = Utils.findRequiredViewAsType(source, R.id.main_notify_motion_views, "field 'mSwitchViews'", LinearLayout.class);
    target.mStatusTV = Utils.findRequiredViewAsType(source, R.id.status, "field 'mStatusTV'", TextView.class);
    target.mDeviceTypeImg = Utils.findRequiredViewAsType(source, R.id.device_item_type, "field 'mDeviceTypeImg'", ImageView.class);
    target.mStatusViews = Utils.findRequiredViewAsType(source, R.id.status_view, "field 'mStatusViews'", RelativeLayout.class);
    // Typed as SpinKitView from the spinkit library rather than a platform ProgressBar, so the
    // field on the target must be declared with that type.
    target.mStatusProgressbar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'mStatusProgressbar'", SpinKitView.class);
    // From here on the views carry only a click handler: no field on the target is assigned, so
    // the private view field is their only reference and the target never holds them.
    view = Utils.findRequiredView(source, R.id.back, "method 'back'");
    view2131296506 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.back();
      }
    });
    // The network row forwards to seNetwork, used here as it stands.
    view = Utils.findRequiredView(source, R.id.network_rl, "method 'seNetwork'");
    view2131297472 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.seNetwork();
      }
    });
    view = Utils.findRequiredView(source, R.id.change_device_name, "method 'changeDeviceName'");
    view2131296601 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.changeDeviceName();
      }
    });
    // The night-lamp row opens the fill-light handler; like the others it is debounced, so a rapid
    // double tap calls openFillLight once.
    view = Utils.findRequiredView(source, R.id.pro_night_lam_views, "method 'openFillLight'");
    view2131297661 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.openFillLight();
      }
    });
    // Tapping the serial-number row calls copyDeviceSN; only the click is bound, no text field for
    // the number is set here.
    view = Utils.findRequiredView(source, R.id.pro_device_sn_views, "method 'copyDeviceSN'");
    view2131297647 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.copyDeviceSN();
      }
    });
  }

  @Override
  public void unbind() {
    // Copied to a local so the field can be cleared first while the target's own fields are still
    // reachable through the local.
    DeviceProperties target = this.target;
    // A second unbind, or one after construction failed to set target, throws instead of silently
    // doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing this before any other work means even a partial failure below still leaves the
    // binding marked as cleared.
    this.target = null;

    // Nulling every bound field drops the target's references into the view hierarchy, so the
    // views can be collected even if the target lives on; any later access to these fields from
    // the target will see null.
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

    // Listeners are removed before the view references are dropped, because each anonymous
    // listener captures the target and would otherwise keep it reachable from the view for as long
    // as the view exists.
    view2131298181.setOnClickListener(null);
    view2131298181 = null;
    view2131296532.setOnClickListener(null);
    view2131296532 = null;
    view2131297655.setOnClickListener(null);
    view2131297655 = null;
    view2131297817.setOnClickListener(null);
    view2131297817 = null;
    view2131296588.setOnClickListener(null);
    view2131296588 = null;
    view2131297822.setOnClickListener(null);
    view2131297822 = null;
    view2131297825.setOnClickListener(null);
    view2131297825 = null;
    view2131298092.setOnClickListener(null);
    view2131298092 = null;
    view2131296646.setOnClickListener(null);
    view2131296646 = null;
    view2131298117.setOnClickListener(null);
    view2131298117 = null;
    view2131296506.setOnClickListener(null);
    view2131296506 = null;
    view2131297472.setOnClickListener(null);
    view2131297472 = null;
    view2131296601.setOnClickListener(null);
    view2131296601 = null;
    view2131297661.setOnClickListener(null);
    view2131297661 = null;
    // The last pair clears the serial-number row, completing the release of every listener the
    // constructor attached.
    view2131297647.setOnClickListener(null);
    view2131297647 = null;
  }
}
