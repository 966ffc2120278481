/*
 * Connects a DeviceNewInfoFrag to the views of its inflated layout and to its click handlers, as a
 * butterknife Unbinder. The constructor looks up each id under source, casts the view to the type
 * of the matching fragment field and assigns it. For each clickable view it also attaches a
 * debouncing listener that forwards to one method of the fragment. Eleven views get listeners, and
 * each is kept in a private field here so unbind can remove its listener later. unbind runs once:
 * it nulls every field the constructor set on the fragment, then detaches every listener.
 */
package com.dravivia.garmelix.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dravivia.garmelix.R;
import com.dravivia.garmelix.widget.view.ICloudCircleProgressView;
import com.github.ybq.android.spinkit.SpinKitView;

public class DeviceNewInfoFrag_ViewBinding implements Unbinder {
	/**
	 * Fragment being bound. It stays set until unbind, and null afterwards marks the bindings as
	 * cleared.
	 */
	private DeviceNewInfoFrag target;

	/**
	 * Each private View field keeps one view that received a click listener, so unbind can detach
	 * it. Five of them (network, rooter, delete, battery, device SN) are bound to no fragment
	 * field and are reachable only from here.
	 */
	private View viewDeleteDevice;

	private View viewCloudStorageService;

	private View viewNetwork;

	private View viewTopAdGo;

	private View viewBattery;

	private View viewDeviceName;

	private View viewSdCardRemain;

	private View viewRooter;

	private View viewTimezone;

	private View viewUpgrade;

	private View viewDeviceSn;

	/**
	 * source must be the inflated root that contains every id used below. A missing id makes the
	 * butterknife Utils call throw IllegalStateException, with the quoted description naming the
	 * field or method. target is final because the anonymous listeners capture it.
	 */
	public DeviceNewInfoFrag_ViewBinding(final DeviceNewInfoFrag target, View source) {
		this.target = target;

		View view;
		// findRequiredViewAsType looks up the view and casts it in one step. If the layout holds a
		// view of another class under this id, the call throws instead of assigning the field.
		target.purchaseLayout = Utils.findRequiredViewAsType(source, R.id.purchase_layout, "field 'purchaseLayout'", LinearLayout.class);
		target.propertyScrollView = Utils.findRequiredViewAsType(source, R.id.property_scroll, "field 'propertyScrollView'", NestedScrollView.class);
		target.recycleView = Utils.findRequiredViewAsType(source, R.id.recycle_device_share,"field 'recycleView'", RecyclerView.class);

		// A view that is both a field and a click target is looked up once with findRequiredView.
		// castView then types it for the field, and the same untyped reference is kept for unbind
		// and given the listener.
		view = Utils.findRequiredView(source, R.id.cloud_storage_service_layout, "field 'cloudStorageServiceLayout' and method 'cloudStorageUsedView'");
		target.cloudStorageServiceLayout = Utils.castView(view, R.id.cloud_storage_service_layout, "field 'cloudStorageServiceLayout'", RelativeLayout.class);
		viewCloudStorageService = view;
		// butterknife's DebouncingOnClickListener ignores further clicks until the main thread has
		// finished handling the first one. A quick double tap therefore calls cloudStorageUsedView
		// only once.
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.cloudStorageUsedView();
			}
		});

		target.cloudStorageUpIcon = Utils.findRequiredViewAsType(source, R.id.cloud_storage_up_icon, "field 'cloudStorageUpIcon'", ImageView.class);
		target.icloudServiceAllLayout = Utils.findRequiredViewAsType(source, R.id.icloud_service_all_layout, "field 'icloudServiceAllLayout'", LinearLayout.class);
		// The two net lines are bound as plain View, so no cast can fail. Any view class in the
		// layout is accepted.
		target.mNetLine1 = Utils.findRequiredView(source, R.id.device_info_net_line_1, "field 'mNetLine1'");
		target.mNetLine2 = Utils.findRequiredView(source, R.id.device_info_net_line_2, "field 'mNetLine2'");

		target.mNetStatusRooterImg = Utils.findRequiredViewAsType(source, R.id.net_status_rooter, "field 'mNetStatusRooterImg'", ImageView.class);
		target.mNetStatusImg = Utils.findRequiredViewAsType(source, R.id.net_status_img, "field 'mNetStatusImg'", ImageView.class);
		target.mSDCardTotal = Utils.findRequiredViewAsType(source, R.id.pro_sd_card_total_value, "field 'mSDCardTotal'", TextView.class);
		target.mSDCardRemain = Utils.findRequiredViewAsType(source, R.id.pro_sd_card_remain_value, "field 'mSDCardRemain'", TextView.class);
		target.mFirmwareVersion = Utils.findRequiredViewAsType(source, R.id.pro_firmware_value, "field 'mFirmwareVersion'", TextView.class);
		target.mMCUVersion = Utils.findRequiredViewAsType(source, R.id.pro_mcu_value, "field 'mMCUVersion'", TextView.class);
		target.mAPPVersion = Utils.findRequiredViewAsType(source, R.id.pro_app_value, "field 'mAPPVersion'", TextView.class);
		target.mUUIDNum = Utils.findRequiredViewAsType(source, R.id.pro_device_num_value, "field 'mUUIDNum'", TextView.class);
		target.mFirmwareVerViews = Utils.findRequiredViewAsType(source, R.id.pro_firmware_ver_views, "field 'mFirmwareVerViews'", RelativeLayout.class);
		target.mMCUVerViews = Utils.findRequiredViewAsType(source, R.id.pro_mcu_ver_views, "field 'mMCUVerViews'", RelativeLayout.class);
		target.mBatteryLevel = Utils.findRequiredViewAsType(source, R.id.top_views_battery_value, "field 'mBatteryLevel'", TextView.class);
		target.mLoadingForBattery = Utils.findRequiredViewAsType(source, R.id.top_views_battery_progressbar, "field 'mLoadingForBattery'", ProgressBar.class);
		target.mRingVolumeValue = Utils.findRequiredViewAsType(source, R.id.pro_ring_vol_value, "field 'mRingVolumeValue'", TextView.class);

		// Same find, cast, keep and listen sequence. A click on the upgrade button calls
		// upgradeBtn on the fragment.
		view = Utils.findRequiredView(source, R.id.upgrade_btn, "field 'mUpgradeBtn' and method 'upgradeBtn'");
		target.mUpgradeBtn = Utils.castView(view, R.id.upgrade_btn, "field 'mUpgradeBtn'", Button.class);
		viewUpgrade = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.upgradeBtn();
			}
		});

		// The SD card remain row is a field and a click target at once. A tap on it calls
		// formatSDCard.
		view = Utils.findRequiredView(source, R.id.sd_card_remain_views, "field 'mSDCardRemainViews' and method 'formatSDCard'");
		target.mSDCardRemainViews = Utils.castView(view, R.id.sd_card_remain_views, "field 'mSDCardRemainViews'", RelativeLayout.class);
		viewSdCardRemain = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.formatSDCard();
			}
		});

		target.mWiFiNameValue = Utils.findRequiredViewAsType(source, R.id.net_info_wifi_name_value, "field 'mWiFiNameValue'", TextView.class);
		target.mWiFiStatusValue = Utils.findRequiredViewAsType(source, R.id.net_info_wifi_status_value, "field 'mWiFiStatusValue'", TextView.class);
		target.mMacAddressValue = Utils.findRequiredViewAsType(source, R.id.net_info_wifi_address_value, "field 'mMacAddressValue'", TextView.class);
		target.mRingVolumeViews = Utils.findRequiredViewAsType(source, R.id.ring_volume_views, "field 'mRingVolumeViews'", RelativeLayout.class);
		target.mCover = Utils.findRequiredViewAsType(source, R.id.cover_iv, "field 'mCover'", ImageView.class);

		// A tap on the timezone row calls seTimeZone. The row is also kept on the fragment as
		// mTimezoneViews.
		view = Utils.findRequiredView(source, R.id.timezone_rl, "field 'mTimezoneViews' and method 'seTimeZone'");
		target.mTimezoneViews = Utils.castView(view, R.id.timezone_rl, "field 'mTimezoneViews'", RelativeLayout.class);
		viewTimezone = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.seTimeZone();
			}
		});

		target.mTimezoneTV = Utils.findRequiredViewAsType(source, R.id.pro_timezone_value, "field 'mTimezoneTV'", TextView.class);
		target.mTopADViews = Utils.findRequiredViewAsType(source, R.id.top_ad_views, "field 'mTopADViews'", RelativeLayout.class);

		// The top ad button is cast to ImageButton for the field, and its clicks go to
		// toUpgradeCloudStorage.
		view = Utils.findRequiredView(source, R.id.top_ad_go, "field 'mTopADGo' and method 'toUpgradeCloudStorage'");
		target.mTopADGo = Utils.castView(view, R.id.top_ad_go, "field 'mTopADGo'", ImageButton.class);
		viewTopAdGo = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.toUpgradeCloudStorage();
			}
		});

		// The device name TextView is clickable, and a tap calls changeDeviceName.
		view = Utils.findRequiredView(source, R.id.top_device_name, "field 'deviceName' and method 'changeDeviceName'");
		target.deviceName = Utils.castView(view, R.id.top_device_name, "field 'deviceName'", TextView.class);
		viewDeviceName = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.changeDeviceName();
			}
		});

		target.mWifiSingleStatus = Utils.findRequiredViewAsType(source, R.id.net_info_wifi_name_img, "field 'mWifiSingleStatus'", ImageView.class);
		target.mGetBattery = Utils.findRequiredViewAsType(source, R.id.top_views_battery_btn, "field 'mGetBattery'", ImageButton.class);
		// cirView is cast to the app's own ICloudCircleProgressView. The layout must declare that
		// class under R.id.cirView, or binding throws.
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
		target.icloudFreeTxt = Utils.findRequiredViewAsType(source, R.id.icloud_free_txt, "field 'icloudFreeTxt'", TextView.class);
		target.icloudFreeTitleTxt = Utils.findRequiredViewAsType(source, R.id.icloud_free_title_txt, "field 'icloudFreeTitleTxt'", TextView.class);

		target.mSB = Utils.findRequiredViewAsType(source, R.id.ring_volume_sb, "field 'mSB'", SeekBar.class);

		target.mStatusTV = Utils.findRequiredViewAsType(source, R.id.status, "field 'mStatusTV'", TextView.class);
		target.mDeviceTypeImg = Utils.findRequiredViewAsType(source, R.id.device_item_type, "field 'mDeviceTypeImg'", ImageView.class);
		target.mStatusViews = Utils.findRequiredViewAsType(source, R.id.status_view, "field 'mStatusViews'", RelativeLayout.class);
		// SpinKitView comes from the spinkit library. The cast requires the layout to use that
		// class under R.id.progress_bar.
		target.mStatusProgressbar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'mStatusProgressbar'", SpinKitView.class);
		// From here on the views only take clicks. The descriptions name just a method, and no
		// fragment field is assigned.
		view = Utils.findRequiredView(source, R.id.network_rl, "method 'seNetwork'");
		viewNetwork = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.seNetwork();
			}
		});

		// rooter_view forwards to seNewNetwork, while network_rl above forwards to seNetwork. The
		// two rows call different fragment methods.
		view = Utils.findRequiredView(source, R.id.rooter_view, "method 'seNewNetwork'");
		viewRooter = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.seNewNetwork();
			}
		});

		// A tap on the delete row calls deleteOrIgnoreDevice. Debouncing keeps a double tap from
		// starting it twice.
		view = Utils.findRequiredView(source, R.id.delete_device, "method 'deleteOrIgnoreDevice'");
		viewDeleteDevice = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.deleteOrIgnoreDevice();
			}
		});

		// The whole battery row calls getBattery. mGetBattery, bound earlier, is only a field and
		// gets no listener here.
		view = Utils.findRequiredView(source, R.id.battery_views, "method 'getBattery'");
		viewBattery = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.getBattery();
			}
		});

		// The device SN row is bound only for its click, which calls copyDeviceSN.
		view = Utils.findRequiredView(source, R.id.pro_device_sn_views, "method 'copyDeviceSN'");
		viewDeviceSn = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.copyDeviceSN();
			}
		});
	}

	/**
	 * Releases the fragment's views and breaks the links from the views back to the fragment.
	 * After this, every bound field on the fragment is null, so fragment code that runs later must
	 * not use them unchecked.
	 */
	@Override
	public void unbind() {
		DeviceNewInfoFrag target = this.target;
		// A second call finds target already null and throws, so bindings are cleared exactly
		// once.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;


		// Nulling the fields lets the view tree be collected while the fragment instance itself
		// may live on, for example on the back stack.
		target.purchaseLayout = null;
		target.propertyScrollView = null;

		target.recycleView = null;
		target.cloudStorageServiceLayout = null;
		target.cloudStorageUpIcon = null;
		target.icloudServiceAllLayout = null;
		target.mNetLine1 = null;
		target.mNetLine2 = null;
		target.mNetStatusRooterImg = null;
		target.mNetStatusImg = null;
		target.mSDCardTotal = null;
		target.mSDCardRemain = null;
		target.mFirmwareVersion = null;
		target.mMCUVersion = null;
		target.mAPPVersion = null;
		target.mUUIDNum = null;
		target.mFirmwareVerViews = null;
		target.mMCUVerViews = null;
		target.mBatteryLevel = null;
		target.mLoadingForBattery = null;
		target.mRingVolumeValue = null;
		target.mUpgradeBtn = null;
		target.mSDCardRemainViews = null;
		target.mWiFiNameValue = null;
		target.mWiFiStatusValue = null;
		target.mMacAddressValue = null;
		target.mRingVolumeViews = null;
		target.mCover = null;
		target.mTimezoneViews = null;
		target.mTimezoneTV = null;
		target.mTopADViews = null;
		target.mTopADGo = null;
		target.deviceName = null;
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
		target.icloudFreeTxt = null;
		target.icloudFreeTitleTxt = null;
		target.mSB = null;
		target.mStatusTV = null;
		target.mDeviceTypeImg = null;
		target.mStatusViews = null;
		target.mStatusProgressbar = null;

		// Each anonymous listener holds the final target. Removing the listener and then dropping
		// the view reference stops the views from keeping the fragment reachable. This relies on
		// the constructor having completed, since every view field is used without a null check.
		viewCloudStorageService.setOnClickListener(null);
		viewCloudStorageService = null;
		viewUpgrade.setOnClickListener(null);
		viewUpgrade = null;
		viewSdCardRemain.setOnClickListener(null);
		viewSdCardRemain = null;
		viewTimezone.setOnClickListener(null);
		viewTimezone = null;
		viewTopAdGo.setOnClickListener(null);
		viewTopAdGo = null;
		viewDeviceName.setOnClickListener(null);
		viewDeviceName = null;
		viewNetwork.setOnClickListener(null);
		viewNetwork = null;
		viewRooter.setOnClickListener(null);
		viewRooter = null;
		viewDeleteDevice.setOnClickListener(null);
		viewDeleteDevice = null;
		viewBattery.setOnClickListener(null);
		viewBattery = null;
		viewDeviceSn.setOnClickListener(null);
		viewDeviceSn = null;
	}
}
