/*
 * Binds a DeviceInfoFrag's view fields and click handlers to a view hierarchy, and later releases
 * them. The constructor looks up each required view by id under the source view, casts it and
 * stores it in the fragment's field. For thirteen clickable views it also installs a debouncing
 * click listener that calls the matching fragment method. Each of those thirteen views is kept in
 * a field of this object so that unbind can detach its listener. unbind may run once after
 * construction: it nulls every bound fragment field and every kept view, and a second call throws.
 */
package com.dravivia.garmelix.fragment;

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

/**
 * Implementing Unbinder lets whoever holds this object release the bindings through that interface
 * without knowing the fragment type.
 */
public class DeviceInfoFrag_ViewBinding implements Unbinder {
    /**
     * The fragment being bound; unbind sets it to null, and that null is the only mark that the
     * bindings have been cleared.
     */
    private DeviceInfoFrag target;
    /**
     * Each of these thirteen fields holds a view that received a click listener in the
     * constructor; those listeners capture the fragment, so unbind uses these references to remove
     * them.
     */
    private View view7f090183;
    private View view7f090186;
    private View view7f0904c0;
    private View view7f090785;
    private View view7f090619;
    private View view7f09057d;
    private View view7f090577;
    private View view7f09074d;
    private View view7f09064c;
    private View view7f09056f;
    private View view7f090159;
    private View view7f09072c;
    private View view7f090745;

    /**
     * source is the root the ids are searched under. Every lookup is required, so a missing id or
     * a view of the wrong class ends construction with an exception, leaving the fields assigned
     * before it set. target is final so the anonymous listeners below can capture it.
     */
    public DeviceInfoFrag_ViewBinding(final DeviceInfoFrag target, View source) {
        this.target = target;
        // findRequiredViewAsType does the lookup and the cast in one step; the quoted text only
        // names the field in the error raised when the id is absent or the view has another type.
        target.purchaseLayout = Utils.findRequiredViewAsType(source, R.id.purchase_layout, "field 'purchaseLayout'", LinearLayout.class);
        target.propertyScrollView = Utils.findRequiredViewAsType(source, R.id.property_scroll, "field 'propertyScrollView'", NestedScrollView.class);
        target.recycleView = Utils.findRequiredViewAsType(source, R.id.device_property_list, "field 'recycleView'", RecyclerView.class);
        // Views that are both a field and a click target are fetched once as a plain View, then
        // cast for the fragment field and kept uncast here for the listener, which is why the
        // message names both the field and the method.
        View view = Utils.findRequiredView(source, R.id.cloud_storage_service_layout, "field 'cloudStorageServiceLayout' and method 'cloudStorageUsedView'");
        target.cloudStorageServiceLayout = Utils.castView(view, R.id.cloud_storage_service_layout, "field 'cloudStorageServiceLayout'", RelativeLayout.class);
        // Kept so unbind can clear this view's listener later.
        this.view7f090183 = view;
        // DebouncingOnClickListener drops a click that comes too soon after a previous one, so a
        // double tap does not run the fragment method twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View p0) {
                // This is a direct call into the fragment, so the method must stay non-private and
                // keep this exact name; renaming it there breaks this class.
                target.cloudStorageUsedView();
            }
        });
        // Display-only views get no listener, so nothing for them is kept in this object and
        // unbind only nulls the fragment field.
        target.cloudStorageUpIcon = Utils.findRequiredViewAsType(source, R.id.cloud_storage_up_icon, "field 'cloudStorageUpIcon'", ImageView.class);
        target.icloudServiceAllLayout = Utils.findRequiredViewAsType(source, R.id.icloud_service_all_layout, "field 'icloudServiceAllLayout'", LinearLayout.class);
        target.batteryViews = Utils.findRequiredViewAsType(source, R.id.battery_views, "field 'batteryViews'", RelativeLayout.class);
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
        View view2 = Utils.findRequiredView(source, R.id.upgrade_btn, "field 'mUpgradeBtn' and method 'upgradeBtn'");
        target.mUpgradeBtn = Utils.castView(view2, R.id.upgrade_btn, "field 'mUpgradeBtn'", Button.class);
        this.view7f090785 = view2;
        view2.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View p0) {
                target.upgradeBtn();
            }
        });
        View view3 = Utils.findRequiredView(source, R.id.pro_format_sdcard_views, "field 'mFormatSDCardViews' and method 'formatSDCard'");
        target.mFormatSDCardViews = Utils.castView(view3, R.id.pro_format_sdcard_views, "field 'mFormatSDCardViews'", RelativeLayout.class);
        this.view7f090577 = view3;
        view3.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View p0) {
                target.formatSDCard();
            }
        });
        // This row is wired to a different fragment method than the format row above, so the two
        // clicks can be handled separately.
        View view4 = Utils.findRequiredView(source, R.id.sd_card_remain_views, "field 'mSDCardRemainViews' and method 'formatSDCard2'");
        target.mSDCardRemainViews = Utils.castView(view4, R.id.sd_card_remain_views, "field 'mSDCardRemainViews'", RelativeLayout.class);
        this.view7f09064c = view4;
        view4.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View p0) {
                target.formatSDCard2();
            }
        });
        target.mWiFiNameValue = Utils.findRequiredViewAsType(source, R.id.net_info_wifi_name_value, "field 'mWiFiNameValue'", TextView.class);
        target.mWiFiStatusValue = Utils.findRequiredViewAsType(source, R.id.net_info_wifi_status_value, "field 'mWiFiStatusValue'", TextView.class);
        target.mMacAddressValue = Utils.findRequiredViewAsType(source, R.id.net_info_wifi_address_value, "field 'mMacAddressValue'", TextView.class);
        View view5 = Utils.findRequiredView(source, R.id.ring_vol_views, "field 'mRingVolumeViews' and method 'setRingVol'");
        target.mRingVolumeViews = Utils.castView(view5, R.id.ring_vol_views, "field 'mRingVolumeViews'", RelativeLayout.class);
        this.view7f090619 = view5;
        view5.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View p0) {
                target.setRingVol();
            }
        });
        target.mCover = Utils.findRequiredViewAsType(source, R.id.cover, "field 'mCover'", ImageView.class);
        // The find, cast, keep and listen steps repeat for every clickable field; each kept view
        // field pairs with the view found just above it, whatever order the field declarations
        // use.
        View view6 = Utils.findRequiredView(source, R.id.timezone_rl, "field 'mTimezoneViews' and method 'seTimeZone'");
        target.mTimezoneViews = Utils.castView(view6, R.id.timezone_rl, "field 'mTimezoneViews'", RelativeLayout.class);
        this.view7f09072c = view6;
        view6.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View p0) {
                target.seTimeZone();
            }
        });
        target.mTimezoneTV = Utils.findRequiredViewAsType(source, R.id.pro_timezone_value, "field 'mTimezoneTV'", TextView.class);
        target.mCloudStorageServiceValue = Utils.findRequiredViewAsType(source, R.id.cloud_storage_service_value, "field 'mCloudStorageServiceValue'", TextView.class);
        target.mCloudStorageServiceTitle = Utils.findRequiredViewAsType(source, R.id.cloud_storage_service_title, "field 'mCloudStorageServiceTitle'", TextView.class);
        // mCloudStorageLabel takes the cloud_storage_service_views layout, a different view from
        // cloudStorageServiceLayout bound at the start, and each has its own click handler.
        View view7 = Utils.findRequiredView(source, R.id.cloud_storage_service_views, "field 'mCloudStorageLabel' and method 'goCloudStorageService'");
        target.mCloudStorageLabel = Utils.castView(view7, R.id.cloud_storage_service_views, "field 'mCloudStorageLabel'", RelativeLayout.class);
        this.view7f090186 = view7;
        view7.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View p0) {
                target.goCloudStorageService();
            }
        });
        target.mTopADViews = Utils.findRequiredViewAsType(source, R.id.top_ad_views, "field 'mTopADViews'", RelativeLayout.class);
        View view8 = Utils.findRequiredView(source, R.id.top_ad_go, "field 'mTopADGo' and method 'toUpgradeCloudStorage'");
        target.mTopADGo = Utils.castView(view8, R.id.top_ad_go, "field 'mTopADGo'", ImageButton.class);
        this.view7f090745 = view8;
        view8.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View p0) {
                target.toUpgradeCloudStorage();
            }
        });
        target.deviceName = Utils.findRequiredViewAsType(source, R.id.top_device_name, "field 'deviceName'", TextView.class);
        target.mNotifyViews = Utils.findRequiredViewAsType(source, R.id.main_notify_views, "field 'mNotifyViews'", RelativeLayout.class);
        // The switch is bound as a field only; this object attaches nothing to its clicks or
        // checked state.
        target.mSwitchRing = Utils.findRequiredViewAsType(source, R.id.main_notify, "field 'mSwitchRing'", Switch.class);
        target.mWifiSingleStatus = Utils.findRequiredViewAsType(source, R.id.net_info_wifi_name_img, "field 'mWifiSingleStatus'", ImageView.class);
        View view9 = Utils.findRequiredView(source, R.id.top_views_battery_btn, "field 'mGetBattery' and method 'getBattery'");
        target.mGetBattery = Utils.castView(view9, R.id.top_views_battery_btn, "field 'mGetBattery'", ImageButton.class);
        this.view7f09074d = view9;
        view9.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View p0) {
                target.getBattery();
            }
        });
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
        // Like mSwitchRing, this switch gets no listener from the binding.
        target.backlightModeSwitch = Utils.findRequiredViewAsType(source, R.id.backlight_mode_switch, "field 'backlightModeSwitch'", Switch.class);
        target.mStatusTV = Utils.findRequiredViewAsType(source, R.id.status, "field 'mStatusTV'", TextView.class);
        target.mDeviceTypeImg = Utils.findRequiredViewAsType(source, R.id.device_item_type, "field 'mDeviceTypeImg'", ImageView.class);
        target.mStatusViews = Utils.findRequiredViewAsType(source, R.id.status_view, "field 'mStatusViews'", RelativeLayout.class);
        target.mStatusProgressbar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'mStatusProgressbar'", SpinKitView.class);
        // The last four views are bound for clicks only: no fragment field receives them, so the
        // kept field here is the only reference this object has to each, and the message names
        // just the method.
        View view10 = Utils.findRequiredView(source, R.id.network_rl, "method 'seNetwork'");
        this.view7f0904c0 = view10;
        view10.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View p0) {
                target.seNetwork();
            }
        });
        View view11 = Utils.findRequiredView(source, R.id.change_device_name, "method 'changeDeviceName'");
        this.view7f090159 = view11;
        view11.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View p0) {
                target.changeDeviceName();
            }
        });
        View view12 = Utils.findRequiredView(source, R.id.pro_night_lam_views, "method 'openFillLight'");
        this.view7f09057d = view12;
        view12.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View p0) {
                target.openFillLight();
            }
        });
        View view13 = Utils.findRequiredView(source, R.id.pro_device_sn_views, "method 'copyDeviceSN'");
        this.view7f09056f = view13;
        view13.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View p0) {
                target.copyDeviceSN();
            }
        });
    }

    /**
     * After this returns, any fragment code that reads the bound fields sees null, and the
     * clickable views no longer call into the fragment.
     */
    @Override
    public void unbind() {
        // Read into a local before this.target is cleared so the fragment's fields can still be
        // reached through it.
        DeviceInfoFrag target = this.target;
        if (target != null) {
            // Cleared first, so a repeated call finds null and falls through to the exception
            // instead of running the clearing again.
            this.target = null;
            // Nulling the fragment's fields drops its references to the old views, so the view
            // tree is not held by the fragment object even if that object is kept.
            target.purchaseLayout = null;
            target.propertyScrollView = null;
            target.recycleView = null;
            target.cloudStorageServiceLayout = null;
            target.cloudStorageUpIcon = null;
            target.icloudServiceAllLayout = null;
            target.batteryViews = null;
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
            // Removing each listener breaks the link from the view to the fragment that the
            // anonymous listener holds; the kept view reference is then dropped too.
            this.view7f090183.setOnClickListener(null);
            this.view7f090183 = null;
            this.view7f090785.setOnClickListener(null);
            this.view7f090785 = null;
            this.view7f090577.setOnClickListener(null);
            this.view7f090577 = null;
            this.view7f09064c.setOnClickListener(null);
            this.view7f09064c = null;
            this.view7f090619.setOnClickListener(null);
            this.view7f090619 = null;
            this.view7f09072c.setOnClickListener(null);
            this.view7f09072c = null;
            this.view7f090186.setOnClickListener(null);
            this.view7f090186 = null;
            this.view7f090745.setOnClickListener(null);
            this.view7f090745 = null;
            this.view7f09074d.setOnClickListener(null);
            this.view7f09074d = null;
            this.view7f0904c0.setOnClickListener(null);
            this.view7f0904c0 = null;
            this.view7f090159.setOnClickListener(null);
            this.view7f090159 = null;
            this.view7f09057d.setOnClickListener(null);
            this.view7f09057d = null;
            this.view7f09056f.setOnClickListener(null);
            this.view7f09056f = null;
            // Returning keeps the first, successful call from reaching the throw below.
            return;
        }
        // Reached only when target is already null, which happens after an earlier unbind.
        throw new IllegalStateException("Bindings already cleared.");
    }
}
