/*
 * Connects a DeviceInfoFrag to its inflated view tree. The constructor looks up each required view
 * by id, casts it to the field's type and stores it on the fragment, and for tappable rows
 * installs a debounced listener that calls the matching fragment method. unbind reverses that work
 * once, nulling the fragment's fields and detaching every listener. The two must stay in step:
 * each field or listener added in the constructor needs a matching clear in unbind. A source
 * missing any id fails construction, and a second unbind fails, both with IllegalStateException.
 */
package com.garmelix.doorbell.fragment;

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
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dravivia.garmelix.R;
import com.github.ybq.android.spinkit.SpinKitView;
import com.garmelix.doorbell.widget.VoiceBubbleSeekBar;
import com.garmelix.doorbell.widget.view.ICloudCircleProgressView;

/**
 * Implements Unbinder, whose single unbind method releases everything the constructor set up, so
 * the fragment only needs to hold this one handle.
 */
public class DeviceInfoFrag_ViewBinding implements Unbinder {
  /**
   * The fragment being bound. It is non-null from construction until unbind and null afterwards,
   * which is how unbind detects and rejects a repeat call.
   */
  private DeviceInfoFrag target;

  /**
   * Each View field below keeps one tapped view so unbind can remove its listener. Only views
   * given a click handler are kept, fourteen in all; display-only views are referenced solely by
   * the fragment's own fields.
   */
  private View viewCloudStorageServiceLayout;

  private View viewUpgradeBtn;

  private View viewFormatSdCard;

  private View viewSdCardRemain;

  private View viewRingVol;

  private View viewTimezone;

  private View viewCloudStorageService;

  private View viewTopAdGo;

  private View viewBatteryBtn;

  private View viewWifi;

  private View viewChangeDeviceName;

  private View viewNightLamp;

  private View viewDeviceSn;

  private View viewDelete;

  /**
   * source must be the root whose descendants carry every id used below. Lookups run in order, and
   * the first missing or wrongly typed view stops construction with an IllegalStateException whose
   * message includes the description string; fields assigned before that point stay set on the
   * fragment.
   */
  public DeviceInfoFrag_ViewBinding(final DeviceInfoFrag target, View source) {
    this.target = target;

    // Reused holder for each view that needs both a field and a click listener, so one lookup
    // serves the cast, the stored reference and setOnClickListener.
    View view;
    // findRequiredViewAsType is findRequiredView followed by castView, so a view with the right id
    // but another class fails here too.
    target.purchaseLayout = Utils.findRequiredViewAsType(source, R.id.purchase_layout, "field 'purchaseLayout'", LinearLayout.class);
    target.propertyScrollView = Utils.findRequiredViewAsType(source, R.id.property_scroll, "field 'propertyScrollView'", NestedScrollView.class);
    target.recycleView = Utils.findRequiredViewAsType(source, R.id.recycle_view_to_be_used, "field 'recycleView'", RecyclerView.class);
    // The description names both the field and the method because one lookup serves both; it is
    // used only to build the exception message when the id is missing.
    view = Utils.findRequiredView(source, R.id.cloud_storage_service_layout, "field 'cloudStorageServiceLayout' and method 'cloudStorageUsedView'");
    target.cloudStorageServiceLayout = Utils.castView(view, R.id.cloud_storage_service_layout, "field 'cloudStorageServiceLayout'", RelativeLayout.class);
    // Kept here because unbind nulls the fragment's field before removing listeners; without this
    // reference the listener could no longer be reached.
    viewCloudStorageServiceLayout = view;
    // DebouncingOnClickListener ignores a tap while an earlier debounced tap is still waiting for
    // its re-enable on the main thread. A quick double tap therefore calls the fragment method
    // once, and since the flag is shared by all such listeners, taps on two rows in the same frame
    // also collapse to one.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // Uses the captured constructor parameter, which is why target is declared final;
        // this.target is never read inside the listener.
        target.cloudStorageUsedView();
      }
    });
    target.cloudStorageUpIcon = Utils.findRequiredViewAsType(source, R.id.cloud_storage_up_icon, "field 'cloudStorageUpIcon'", ImageView.class);
    target.icloudServiceAllLayout = Utils.findRequiredViewAsType(source, R.id.icloud_service_all_layout, "field 'icloudServiceAllLayout'", LinearLayout.class);
    target.batteryViews = Utils.findRequiredViewAsType(source, R.id.battery_views, "field 'batteryViews'", RelativeLayout.class);
    target.ringVolume = Utils.findRequiredViewAsType(source, R.id.ring_volume_sb, "field 'ringVolume'", VoiceBubbleSeekBar.class);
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
    target.mBatteryLabel = Utils.findRequiredViewAsType(source, R.id.top_views_battery_l, "field 'mBatteryLabel'", TextView.class);
    target.mLoadingForBattery = Utils.findRequiredViewAsType(source, R.id.top_views_battery_progressbar, "field 'mLoadingForBattery'", ProgressBar.class);
    target.mRingVolumeValue = Utils.findRequiredViewAsType(source, R.id.pro_ring_vol_value, "field 'mRingVolumeValue'", TextView.class);
    // Same pattern as above: one lookup, cast to Button for mUpgradeBtn, the reference kept in
    // viewUpgradeBtn, and taps routed to upgradeBtn.
    view = Utils.findRequiredView(source, R.id.upgrade_btn, "field 'mUpgradeBtn' and method 'upgradeBtn'");
    target.mUpgradeBtn = Utils.castView(view, R.id.upgrade_btn, "field 'mUpgradeBtn'", Button.class);
    viewUpgradeBtn = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.upgradeBtn();
      }
    });
    // Two rows lead to SD card handlers: this one calls formatSDCard, and the remaining-space row
    // below calls formatSDCard2. Swapping the ids would swap which handler each row reaches.
    view = Utils.findRequiredView(source, R.id.pro_format_sdcard_views, "field 'mFormatSDCardViews' and method 'formatSDCard'");
    target.mFormatSDCardViews = Utils.castView(view, R.id.pro_format_sdcard_views, "field 'mFormatSDCardViews'", RelativeLayout.class);
    viewFormatSdCard = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.formatSDCard();
      }
    });
    view = Utils.findRequiredView(source, R.id.sd_card_remain_views, "field 'mSDCardRemainViews' and method 'formatSDCard2'");
    target.mSDCardRemainViews = Utils.castView(view, R.id.sd_card_remain_views, "field 'mSDCardRemainViews'", RelativeLayout.class);
    viewSdCardRemain = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.formatSDCard2();
      }
    });
    target.mWiFiNameValue = Utils.findRequiredViewAsType(source, R.id.net_info_wifi_name_value, "field 'mWiFiNameValue'", TextView.class);
    target.mWiFiStatusValue = Utils.findRequiredViewAsType(source, R.id.net_info_wifi_status_value, "field 'mWiFiStatusValue'", TextView.class);
    target.mMacAddressValue = Utils.findRequiredViewAsType(source, R.id.net_info_wifi_address_value, "field 'mMacAddressValue'", TextView.class);
    // The ring volume row is both a field and a click target; the seek bar bound earlier as
    // ringVolume gets no listener here.
    view = Utils.findRequiredView(source, R.id.ring_vol_views, "field 'mRingVolumeViews' and method 'setRingVol'");
    target.mRingVolumeViews = Utils.castView(view, R.id.ring_vol_views, "field 'mRingVolumeViews'", RelativeLayout.class);
    viewRingVol = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.setRingVol();
      }
    });
    target.mRingVolumeViewLayout = Utils.findRequiredViewAsType(source, R.id.ring_volume_lt, "field 'mRingVolumeViewLayout'", LinearLayout.class);
    target.mCover = Utils.findRequiredViewAsType(source, R.id.main_device_img, "field 'mCover'", ImageView.class);
    // The description repeats the handler name seTimeZone only for error messages; the call inside
    // the listener is what must match the fragment method.
    view = Utils.findRequiredView(source, R.id.timezone_rl, "field 'mTimezoneViews' and method 'seTimeZone'");
    target.mTimezoneViews = Utils.castView(view, R.id.timezone_rl, "field 'mTimezoneViews'", RelativeLayout.class);
    viewTimezone = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.seTimeZone();
      }
    });
    target.mTimezoneTV = Utils.findRequiredViewAsType(source, R.id.pro_timezone_value, "field 'mTimezoneTV'", TextView.class);
    target.mCloudStorageServiceValue = Utils.findRequiredViewAsType(source, R.id.cloud_storage_service_value, "field 'mCloudStorageServiceValue'", TextView.class);
    target.mCloudStorageServiceTitle = Utils.findRequiredViewAsType(source, R.id.cloud_storage_service_title, "field 'mCloudStorageServiceTitle'", TextView.class);
    // mCloudStorageLabel receives the whole tappable RelativeLayout row, not a text view. Its taps
    // go to goCloudStorageService, separate from the cloudStorageServiceLayout row bound first.
    view = Utils.findRequiredView(source, R.id.cloud_storage_service_views, "field 'mCloudStorageLabel' and method 'goCloudStorageService'");
    target.mCloudStorageLabel = Utils.castView(view, R.id.cloud_storage_service_views, "field 'mCloudStorageLabel'", RelativeLayout.class);
    viewCloudStorageService = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.goCloudStorageService();
      }
    });
    target.mTopADViews = Utils.findRequiredViewAsType(source, R.id.top_ad_views, "field 'mTopADViews'", RelativeLayout.class);
    // Cast to ImageButton; if top_ad_go in the layout were another widget class, castView would
    // throw during construction.
    view = Utils.findRequiredView(source, R.id.top_ad_go, "field 'mTopADGo' and method 'toUpgradeCloudStorage'");
    target.mTopADGo = Utils.castView(view, R.id.top_ad_go, "field 'mTopADGo'", ImageButton.class);
    viewTopAdGo = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.toUpgradeCloudStorage();
      }
    });
    target.deviceName = Utils.findRequiredViewAsType(source, R.id.top_device_name, "field 'deviceName'", TextView.class);
    target.mNotifyViews = Utils.findRequiredViewAsType(source, R.id.main_notify_views, "field 'mNotifyViews'", RelativeLayout.class);
    target.mSwitchRing = Utils.findRequiredViewAsType(source, R.id.main_notify, "field 'mSwitchRing'", Switch.class);
    target.mWifiSingleStatus = Utils.findRequiredViewAsType(source, R.id.net_info_wifi_name_img, "field 'mWifiSingleStatus'", ImageView.class);
    // Within the battery group bound earlier, only this ImageButton is clickable, with getBattery
    // as its handler; the image, text and progress bar are display-only.
    view = Utils.findRequiredView(source, R.id.top_views_battery_btn, "field 'mGetBattery' and method 'getBattery'");
    target.mGetBattery = Utils.castView(view, R.id.top_views_battery_btn, "field 'mGetBattery'", ImageButton.class);
    viewBatteryBtn = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.getBattery();
      }
    });
    // Custom widget types are cast the same way, so the view with this id must be an
    // ICloudCircleProgressView or a subclass.
    target.cirView = Utils.findRequiredViewAsType(source, R.id.cirView, "field 'cirView'", ICloudCircleProgressView.class);
    target.cloudStorageDaysTxt = Utils.findRequiredViewAsType(source, R.id.cloud_storage_days_txt, "field 'cloudStorageDaysTxt'", TextView.class);
    target.cloudStorageTotalDaysTxt = Utils.findRequiredViewAsType(source, R.id.cloud_storage_total_days_txt, "field 'cloudStorageTotalDaysTxt'", TextView.class);
    target.cloudStorageTotalLeftDaysTxt = Utils.findRequiredViewAsType(source, R.id.cloud_storage_days_left_txt, "field 'cloudStorageTotalLeftDaysTxt'", TextView.class);
    target.cloudStorageDaysCycleTxt = Utils.findRequiredViewAsType(source, R.id.cloud_storage_days_cycle_txt, "field 'cloudStorageDaysCycleTxt'", TextView.class);
    target.cloudStorageDaysCycleImg = Utils.findRequiredViewAsType(source, R.id.cloud_storage_days_cycle_img, "field 'cloudStorageDaysCycleImg'", ImageView.class);
    target.cloudStorageDayTxt = Utils.findRequiredViewAsType(source, R.id.cloud_storage_day_txt, "field 'cloudStorageDayTxt'", TextView.class);
    target.icloudServiceLayout = Utils.findRequiredViewAsType(source, R.id.icloud_service_layout, "field 'icloudServiceLayout'", RelativeLayout.class);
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
    target.mStatusProgressbar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'mStatusProgressbar'", SpinKitView.class);
    // From here on the clickable rows have no fragment field, which is why the description lists
    // only the method. The view fields in this class are the only references kept to these rows.
    view = Utils.findRequiredView(source, R.id.wifi_views, "method 'seNetwork'");
    viewWifi = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.seNetwork();
      }
    });
    view = Utils.findRequiredView(source, R.id.change_device_name, "method 'changeDeviceName'");
    viewChangeDeviceName = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.changeDeviceName();
      }
    });
    view = Utils.findRequiredView(source, R.id.pro_night_lam_views, "method 'openFillLight'");
    viewNightLamp = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.openFillLight();
      }
    });
    view = Utils.findRequiredView(source, R.id.pro_device_sn_views, "method 'copyDeviceSN'");
    viewDeviceSn = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.copyDeviceSN();
      }
    });
    // The delete row calls clickDeleteDevice, so renaming either the id or the method must keep
    // this pairing.
    view = Utils.findRequiredView(source, R.id.delete_layout, "method 'clickDeleteDevice'");
    viewDelete = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickDeleteDevice();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // Copied to a local before this.target is cleared, so the field resets below still have the
    // fragment to write to.
    DeviceInfoFrag target = this.target;
    // A second call finds null here and throws; for example, calling unbind from two lifecycle
    // callbacks fails on the second.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Fragment fields are reset in the same order they were assigned. Any field added in the
    // constructor needs a line here, or the fragment keeps pointing into the old view tree after
    // unbind.
    target.purchaseLayout = null;
    target.propertyScrollView = null;
    target.recycleView = null;
    target.cloudStorageServiceLayout = null;
    target.cloudStorageUpIcon = null;
    target.icloudServiceAllLayout = null;
    target.batteryViews = null;
    target.ringVolume = null;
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
    target.mBatteryLabel = null;
    target.mLoadingForBattery = null;
    target.mRingVolumeValue = null;
    target.mUpgradeBtn = null;
    target.mFormatSDCardViews = null;
    target.mSDCardRemainViews = null;
    target.mWiFiNameValue = null;
    target.mWiFiStatusValue = null;
    target.mMacAddressValue = null;
    target.mRingVolumeViews = null;
    target.mRingVolumeViewLayout = null;
    target.mCover = null;
    target.mTimezoneViews = null;
    target.mTimezoneTV = null;
    target.mCloudStorageServiceValue = null;
    target.mCloudStorageServiceTitle = null;
    target.mCloudStorageLabel = null;
    target.mTopADViews = null;
    target.mTopADGo = null;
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

    // Removing each listener drops the anonymous class that captured the fragment, so the views no
    // longer reference it; each view field is then nulled. A completed constructor set all
    // fourteen, so none is null here.
    viewCloudStorageServiceLayout.setOnClickListener(null);
    viewCloudStorageServiceLayout = null;
    viewUpgradeBtn.setOnClickListener(null);
    viewUpgradeBtn = null;
    viewFormatSdCard.setOnClickListener(null);
    viewFormatSdCard = null;
    viewSdCardRemain.setOnClickListener(null);
    viewSdCardRemain = null;
    viewRingVol.setOnClickListener(null);
    viewRingVol = null;
    viewTimezone.setOnClickListener(null);
    viewTimezone = null;
    viewCloudStorageService.setOnClickListener(null);
    viewCloudStorageService = null;
    viewTopAdGo.setOnClickListener(null);
    viewTopAdGo = null;
    viewBatteryBtn.setOnClickListener(null);
    viewBatteryBtn = null;
    viewWifi.setOnClickListener(null);
    viewWifi = null;
    viewChangeDeviceName.setOnClickListener(null);
    viewChangeDeviceName = null;
    viewNightLamp.setOnClickListener(null);
    viewNightLamp = null;
    viewDeviceSn.setOnClickListener(null);
    viewDeviceSn = null;
    // The last listener is removed here; any clickable row added to the constructor needs its own
    // pair of lines in this block.
    viewDelete.setOnClickListener(null);
    viewDelete = null;
  }
}
