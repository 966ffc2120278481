/*
 * Binds the views of a DeviceSigleProperties screen to that object's fields and wires its click
 * handlers, looking each view up by resource id under a source view. Views that both fill a field
 * and take clicks are fetched once as plain Views, then cast into the field and given a listener.
 * Six other clickable views are kept only in this binder's own fields and never stored on the
 * target. Each listener is a DebouncingOnClickListener that calls a no-argument method on the
 * target. unbind must run once, after the screen is done with its views; it nulls the target's
 * view fields, detaches every listener set here, and throws if called again.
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

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dravivia.garmelix.R;
import com.dravivia.garmelix.widget.view.ICloudCircleProgressView;
import com.github.ybq.android.spinkit.SpinKitView;

public class DeviceSigleProperties_ViewBinding implements Unbinder {
  /**
   * Set in the constructor and set to null by unbind; a null value here is how unbind detects that
   * it already ran.
   */
  private DeviceSigleProperties target;

  /**
   * Click-view fields exist so unbind can remove the listeners later. Six of them (network, left,
   * right, change name, fill light, copy SN) have no matching field on the target, so these
   * references are the only way to reach those views from here.
   */
  private View cloudStorageServiceLayoutClickView;

  private View upgradeBtnClickView;

  private View ringVolumeViewsClickView;

  private View timezoneViewsClickView;

  private View cloudStorageLabelClickView;

  private View getBatteryClickView;

  private View networkViewsClickView;

  private View leftBtnClickView;

  private View rightBtnClickView;

  private View changeDeviceNameClickView;

  private View fillLightClickView;

  private View copyDeviceSnClickView;

  /**
   * Uses the window's decor view as the search root, so the content view must already be set when
   * this runs; otherwise the first required lookup fails and the constructor throws.
   */
  public DeviceSigleProperties_ViewBinding(DeviceSigleProperties target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Lookups run in a fixed order and stop at the first id that is missing from source or has an
   * unexpected widget type, with an IllegalStateException. Fields bound before that point stay
   * assigned to the target.
   */
  public DeviceSigleProperties_ViewBinding(final DeviceSigleProperties target, View source) {
    this.target = target;

    View view;
    // The quoted text is used only to build the exception message when the lookup or cast fails;
    // it does not affect which view is found.
    target.purchaseLayout = Utils.findRequiredViewAsType(source, R.id.purchase_layout, "field 'purchaseLayout'", LinearLayout.class);
    target.propertyScrollView = Utils.findRequiredViewAsType(source, R.id.property_scroll, "field 'propertyScrollView'", NestedScrollView.class);
    target.recycleView = Utils.findRequiredViewAsType(source, R.id.recycleView, "field 'recycleView'", RecyclerView.class);
    // Fetched as a plain View first so the same object can be cast into the field and also receive
    // the listener. The description names both the field and the method so an error points at
    // both.
    view = Utils.findRequiredView(source, R.id.cloud_storage_service_layout, "field 'cloudStorageServiceLayout' and method 'cloudStorageUsedView'");
    target.cloudStorageServiceLayout = Utils.castView(view, R.id.cloud_storage_service_layout, "field 'cloudStorageServiceLayout'", RelativeLayout.class);
    // Stored so unbind can detach this listener; the target's field alone is not enough, because
    // unbind nulls it first.
    cloudStorageServiceLayoutClickView = view;
    // DebouncingOnClickListener ignores further clicks, on this or any other debounced view, until
    // it re-enables itself on a later pass of the main thread's message queue. A quick double tap
    // here therefore reaches cloudStorageUsedView once, and a tap on another bound view in the
    // same moment is dropped too.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // The clicked view p0 is not passed on; the handler takes no arguments, so it cannot tell
        // which view fired.
        target.cloudStorageUsedView();
      }
    });
    target.cloudStorageUpIcon = Utils.findRequiredViewAsType(source, R.id.cloud_storage_up_icon, "field 'cloudStorageUpIcon'", ImageView.class);
    target.icloudServiceAllLayout = Utils.findRequiredViewAsType(source, R.id.icloud_service_all_layout, "field 'icloudServiceAllLayout'", LinearLayout.class);
    target.batteryViews = Utils.findRequiredViewAsType(source, R.id.battery_views, "field 'batteryViews'", RelativeLayout.class);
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
    target.mBatteryLabel = Utils.findRequiredViewAsType(source, R.id.top_views_battery_l, "field 'mBatteryLabel'", TextView.class);
    target.mLoadingForBattery = Utils.findRequiredViewAsType(source, R.id.top_views_battery_progressbar, "field 'mLoadingForBattery'", ProgressBar.class);
    target.mRingVolumeValue = Utils.findRequiredViewAsType(source, R.id.pro_ring_vol_value, "field 'mRingVolumeValue'", TextView.class);
    // Same find, cast and listen pattern; if upgrade_btn is not a Button, castView throws before
    // the listener is set.
    view = Utils.findRequiredView(source, R.id.upgrade_btn, "field 'mUpgradeBtn' and method 'upgradeBtn'");
    target.mUpgradeBtn = Utils.castView(view, R.id.upgrade_btn, "field 'mUpgradeBtn'", Button.class);
    upgradeBtnClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.upgradeBtn();
      }
    });
    target.mWiFiNameValue = Utils.findRequiredViewAsType(source, R.id.net_info_wifi_name_value, "field 'mWiFiNameValue'", TextView.class);
    target.mWiFiStatusValue = Utils.findRequiredViewAsType(source, R.id.net_info_wifi_status_value, "field 'mWiFiStatusValue'", TextView.class);
    target.mMacAddressValue = Utils.findRequiredViewAsType(source, R.id.net_info_wifi_address_value, "field 'mMacAddressValue'", TextView.class);
    // The row is bound as a RelativeLayout field and also made clickable, so a tap anywhere on the
    // row calls setRingVol, not only a tap on the value text.
    view = Utils.findRequiredView(source, R.id.ring_vol_views, "field 'mRingVolumeViews' and method 'setRingVol'");
    target.mRingVolumeViews = Utils.castView(view, R.id.ring_vol_views, "field 'mRingVolumeViews'", RelativeLayout.class);
    ringVolumeViewsClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.setRingVol();
      }
    });
    target.mCover = Utils.findRequiredViewAsType(source, R.id.cover, "field 'mCover'", ImageView.class);
    // The target method is called seTimeZone exactly as written here, and the description repeats
    // that name. Renaming the method on the target means changing the call below as well.
    view = Utils.findRequiredView(source, R.id.timezone_rl, "field 'mTimezoneViews' and method 'seTimeZone'");
    target.mTimezoneViews = Utils.castView(view, R.id.timezone_rl, "field 'mTimezoneViews'", RelativeLayout.class);
    timezoneViewsClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.seTimeZone();
      }
    });
    target.mTimezoneTV = Utils.findRequiredViewAsType(source, R.id.pro_timezone_value, "field 'mTimezoneTV'", TextView.class);
    target.mCloudStorageServiceValue = Utils.findRequiredViewAsType(source, R.id.cloud_storage_service_value, "field 'mCloudStorageServiceValue'", TextView.class);
    target.mCloudStorageServiceTitle = Utils.findRequiredViewAsType(source, R.id.cloud_storage_service_title, "field 'mCloudStorageServiceTitle'", TextView.class);
    // Two different ids lead to two different cloud handlers. cloud_storage_service_views goes to
    // goCloudStorageService, while cloud_storage_service_layout above goes to
    // cloudStorageUsedView.
    view = Utils.findRequiredView(source, R.id.cloud_storage_service_views, "field 'mCloudStorageLabel' and method 'goCloudStorageService'");
    target.mCloudStorageLabel = Utils.castView(view, R.id.cloud_storage_service_views, "field 'mCloudStorageLabel'", RelativeLayout.class);
    cloudStorageLabelClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.goCloudStorageService();
      }
    });
    target.deviceName = Utils.findRequiredViewAsType(source, R.id.top_device_name, "field 'deviceName'", TextView.class);
    target.mNotifyViews = Utils.findRequiredViewAsType(source, R.id.main_notify_views, "field 'mNotifyViews'", RelativeLayout.class);
    // The Switch is bound as a field only, with no listener set, so toggling it is not routed
    // through this binder.
    target.mSwitchRing = Utils.findRequiredViewAsType(source, R.id.main_notify, "field 'mSwitchRing'", Switch.class);
    target.mWifiSingleStatus = Utils.findRequiredViewAsType(source, R.id.net_info_wifi_name_img, "field 'mWifiSingleStatus'", ImageView.class);
    // Bound as an ImageButton, and its click calls getBattery. It sits beside the battery text and
    // progress bar fields bound just above.
    view = Utils.findRequiredView(source, R.id.top_views_battery_btn, "field 'mGetBattery' and method 'getBattery'");
    target.mGetBattery = Utils.castView(view, R.id.top_views_battery_btn, "field 'mGetBattery'", ImageButton.class);
    getBatteryClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.getBattery();
      }
    });
    // castView checks the found view against the custom ICloudCircleProgressView class, so the
    // layout must use that exact view type for this id.
    target.cirView = Utils.findRequiredViewAsType(source, R.id.cirView, "field 'cirView'", ICloudCircleProgressView.class);
    target.cloudStorageDaysTxt = Utils.findRequiredViewAsType(source, R.id.cloud_storage_days_txt, "field 'cloudStorageDaysTxt'", TextView.class);
    target.cloudStorageTotalDaysTxt = Utils.findRequiredViewAsType(source, R.id.cloud_storage_total_days_txt, "field 'cloudStorageTotalDaysTxt'", TextView.class);
    target.cloudStorageTotalLeftDaysTxt = Utils.findRequiredViewAsType(source, R.id.cloud_storage_days_left_txt, "field 'cloudStorageTotalLeftDaysTxt'", TextView.class);
    target.cloudStorageDaysCycleTxt = Utils.findRequiredViewAsType(source, R.id.cloud_storage_days_cycle_txt, "field 'cloudStorageDaysCycleTxt'", TextView.class);
    target.cloudStorageDaysCycleImg = Utils.findRequiredViewAsType(source, R.id.cloud_storage_days_cycle_img, "field 'cloudStorageDaysCycleImg'", ImageView.class);
    target.cloudStorageDayTxt = Utils.findRequiredViewAsType(source, R.id.cloud_storage_day_txt, "field 'cloudStorageDayTxt'", TextView.class);
    target.icloudServiceLayout = Utils.findRequiredViewAsType(source, R.id.icloud_service_layout, "field 'icloudServiceLayout'", LinearLayout.class);
    target.icloudStorageLayout = Utils.findRequiredViewAsType(source, R.id.icloud_storage_layout, "field 'icloudStorageLayout'", LinearLayout.class);
    target.icloudFreeLayout = Utils.findRequiredViewAsType(source, R.id.icloud_free_layout, "field 'icloudFreeLayout'", RelativeLayout.class);
    target.icloudHistoryLayout = Utils.findRequiredViewAsType(source, R.id.icloud_history_layout, "field 'icloudHistoryLayout'", RelativeLayout.class);
    target.icloudHistoryTxt = Utils.findRequiredViewAsType(source, R.id.cloud_history_cycle_txt, "field 'icloudHistoryTxt'", TextView.class);
    target.icloudFreeTxt = Utils.findRequiredViewAsType(source, R.id.icloud_free_txt, "field 'icloudFreeTxt'", TextView.class);
    target.icloudFreeTitleTxt = Utils.findRequiredViewAsType(source, R.id.icloud_free_title_txt, "field 'icloudFreeTitleTxt'", TextView.class);
    target.backlightModeRL = Utils.findRequiredViewAsType(source, R.id.backlight_mode_rl, "field 'backlightModeRL'", RelativeLayout.class);
    target.backlightModeSwitch = Utils.findRequiredViewAsType(source, R.id.backlight_mode_switch, "field 'backlightModeSwitch'", Switch.class);
    target.mStatusTV = Utils.findRequiredViewAsType(source, R.id.status, "field 'mStatusTV'", TextView.class);
    target.mDeviceTypeImg = Utils.findRequiredViewAsType(source, R.id.device_item_type, "field 'mDeviceTypeImg'", ImageView.class);
    target.mStatusViews = Utils.findRequiredViewAsType(source, R.id.status_view, "field 'mStatusViews'", RelativeLayout.class);
    // The progress indicator is typed as SpinKitView from the third-party spinkit library, not as
    // the platform ProgressBar used for mLoadingForBattery.
    target.mStatusProgressbar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'mStatusProgressbar'", SpinKitView.class);
    // From here on, the views only take clicks. The description names just the method, no target
    // field is assigned, and the reference lives only in networkViewsClickView.
    view = Utils.findRequiredView(source, R.id.network_rl, "method 'seNetwork'");
    networkViewsClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.seNetwork();
      }
    });
    // The left and right buttons get separate handlers, onLeftBtnClick and onRightBtnClick. Each
    // click still passes through the shared debounce, so tapping both at once calls only the
    // first.
    view = Utils.findRequiredView(source, R.id.left_btn, "method 'onLeftBtnClick'");
    leftBtnClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onLeftBtnClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.right_btn, "method 'onRightBtnClick'");
    rightBtnClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRightBtnClick();
      }
    });
    // Click-only binding for change_device_name. The deviceName TextView bound earlier is a
    // separate view, so it does not respond to taps itself.
    view = Utils.findRequiredView(source, R.id.change_device_name, "method 'changeDeviceName'");
    changeDeviceNameClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.changeDeviceName();
      }
    });
    // The id pro_night_lam_views maps to openFillLight; nothing else in this binder references
    // that id.
    view = Utils.findRequiredView(source, R.id.pro_night_lam_views, "method 'openFillLight'");
    fillLightClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.openFillLight();
      }
    });
    // This is the last required lookup. A missing pro_device_sn_views still fails the whole
    // constructor, even though every field above has already been set.
    view = Utils.findRequiredView(source, R.id.pro_device_sn_views, "method 'copyDeviceSN'");
    copyDeviceSnClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.copyDeviceSN();
      }
    });
  }

  /**
   * unbind works in three steps: it clears this binder's target reference, then the target's view
   * fields, then the stored listeners.
   */
  @Override
  public void unbind() {
    DeviceSigleProperties target = this.target;
    // A second call finds target already null and throws instead of returning quietly, which
    // exposes double-unbind bugs in the caller.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before any field is touched, so the guard above still trips on a repeat call even if
    // a later step threw.
    this.target = null;

    // After these assignments the target no longer holds any view bound here. Code on the target
    // that reads these fields after unbind sees null.
    target.purchaseLayout = null;
    target.propertyScrollView = null;
    target.recycleView = null;
    target.cloudStorageServiceLayout = null;
    target.cloudStorageUpIcon = null;
    target.icloudServiceAllLayout = null;
    target.batteryViews = null;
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
    target.mBatteryLabel = null;
    target.mLoadingForBattery = null;
    target.mRingVolumeValue = null;
    target.mUpgradeBtn = null;
    target.mWiFiNameValue = null;
    target.mWiFiStatusValue = null;
    target.mMacAddressValue = null;
    target.mRingVolumeViews = null;
    target.mCover = null;
    target.mTimezoneViews = null;
    target.mTimezoneTV = null;
    target.mCloudStorageServiceValue = null;
    target.mCloudStorageServiceTitle = null;
    target.mCloudStorageLabel = null;
    target.deviceName = null;
    target.mNotifyViews = null;
    target.mSwitchRing = null;
    target.mWifiSingleStatus = null;
    target.mGetBattery = null;
    target.cirView = null;
    target.cloudStorageDaysTxt = null;
    target.cloudStorageTotalDaysTxt = null;
    target.cloudStorageTotalLeftDaysTxt = null;
    target.cloudStorageDaysCycleTxt = null;
    target.cloudStorageDaysCycleImg = null;
    target.cloudStorageDayTxt = null;
    target.icloudServiceLayout = null;
    target.icloudStorageLayout = null;
    target.icloudFreeLayout = null;
    target.icloudHistoryLayout = null;
    target.icloudHistoryTxt = null;
    target.icloudFreeTxt = null;
    target.icloudFreeTitleTxt = null;
    target.backlightModeRL = null;
    target.backlightModeSwitch = null;
    target.mStatusTV = null;
    target.mDeviceTypeImg = null;
    target.mStatusViews = null;
    target.mStatusProgressbar = null;

    // Each anonymous listener captures the final target parameter. Leaving the listeners attached
    // would keep the screen object reachable from its own view tree after unbind.
    cloudStorageServiceLayoutClickView.setOnClickListener(null);
    cloudStorageServiceLayoutClickView = null;
    upgradeBtnClickView.setOnClickListener(null);
    upgradeBtnClickView = null;
    ringVolumeViewsClickView.setOnClickListener(null);
    ringVolumeViewsClickView = null;
    timezoneViewsClickView.setOnClickListener(null);
    timezoneViewsClickView = null;
    cloudStorageLabelClickView.setOnClickListener(null);
    cloudStorageLabelClickView = null;
    getBatteryClickView.setOnClickListener(null);
    getBatteryClickView = null;
    // The six click-only views are released here. These binder fields are their only references
    // held by this binder, so nulling them drops the binder's last link.
    networkViewsClickView.setOnClickListener(null);
    networkViewsClickView = null;
    leftBtnClickView.setOnClickListener(null);
    leftBtnClickView = null;
    rightBtnClickView.setOnClickListener(null);
    rightBtnClickView = null;
    changeDeviceNameClickView.setOnClickListener(null);
    changeDeviceNameClickView = null;
    fillLightClickView.setOnClickListener(null);
    fillLightClickView = null;
    // This is the final step. Afterwards the binder holds no views and no target, and any further
    // unbind call throws at the guard.
    copyDeviceSnClickView.setOnClickListener(null);
    copyDeviceSnClickView = null;
  }
}
