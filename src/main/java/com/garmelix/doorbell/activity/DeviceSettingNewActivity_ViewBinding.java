/*
 * Binds the top bar, status text, device type image, status container, spinner and tab row of
 * DeviceSettingNewActivity from its layout. Clicks on pro_night_lam_views go to openFillLight,
 * clicks on the back and Save buttons and the four tabs to their click handlers, through
 * debouncing listeners. unbind nulls those fields, removes the click listeners, and may run only
 * once.
 */
package com.garmelix.doorbell.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dravivia.garmelix.R;
import com.github.ybq.android.spinkit.SpinKitView;

public class DeviceSettingNewActivity_ViewBinding implements Unbinder {
    private DeviceSettingNewActivity target;

    /**
     * Kept only so unbind can remove the listeners; the fill-light, back and info-tab views have
     * no field on the activity.
     */
    private View fillLightViews;

    private View leftBtnView;
    private View rightBtnView;

    private View deviceInfoTabView;
    private View detectionTabView;
    private View redeemTabView;
    private View shareTabView;

    public DeviceSettingNewActivity_ViewBinding(DeviceSettingNewActivity target, View source) {
        this.target = target;

        target.mStatusTV = Utils.findRequiredViewAsType(source, R.id.status, "field 'mStatusTV'", TextView.class);
        target.mDeviceTypeImg = Utils.findRequiredViewAsType(source, R.id.device_item_type, "field 'mDeviceTypeImg'", ImageView.class);
        target.mStatusViews = Utils.findRequiredViewAsType(source, R.id.status_view, "field 'mStatusViews'", RelativeLayout.class);
        target.mStatusProgressbar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'mStatusProgressbar'", SpinKitView.class);
        View view = Utils.findRequiredView(source, R.id.pro_night_lam_views, "method 'openFillLight'");
        fillLightViews = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.openFillLight();
            }
        });
        target.mTitle = Utils.findRequiredViewAsType(source, R.id.activity_title, "field 'mTitle'", TextView.class);
        view = Utils.findRequiredView(source, R.id.btn_left, "method 'onLeftBtnClick'");
        leftBtnView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onLeftBtnClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_right, "field 'mRightBtn' and method 'onRightBtnClick'");
        target.mRightBtn = Utils.castView(view, R.id.btn_right, "field 'mRightBtn'", TextView.class);
        rightBtnView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onRightBtnClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.device_info_tab, "method 'clickDeviceInfoTab'");
        deviceInfoTabView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.clickDeviceInfoTab();
            }
        });
        view = Utils.findRequiredView(source, R.id.device_detection_tab, "field 'mPIRSettingViews' and method 'clickDetectionTab'");
        target.mPIRSettingViews = Utils.castView(view, R.id.device_detection_tab, "field 'mPIRSettingViews'", RelativeLayout.class);
        detectionTabView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.clickDetectionTab();
            }
        });
        view = Utils.findRequiredView(source, R.id.device_redeem_tab, "field 'mCDKEYViews' and method 'clickRedeemTab'");
        target.mCDKEYViews = Utils.castView(view, R.id.device_redeem_tab, "field 'mCDKEYViews'", RelativeLayout.class);
        redeemTabView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.clickRedeemTab();
            }
        });
        view = Utils.findRequiredView(source, R.id.device_share_tab, "field 'mShareDeviceViews' and method 'clickShareTab'");
        target.mShareDeviceViews = Utils.castView(view, R.id.device_share_tab, "field 'mShareDeviceViews'", RelativeLayout.class);
        shareTabView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.clickShareTab();
            }
        });
        target.mDeviceInfoTabImg = Utils.findRequiredViewAsType(source, R.id.device_info_tab_img, "field 'mDeviceInfoTabImg'", ImageView.class);
        target.mDeviceDetectionTabImg = Utils.findRequiredViewAsType(source, R.id.device_detection_tab_img, "field 'mDeviceDetectionTabImg'", ImageView.class);
        target.mDeviceRedeemTabImg = Utils.findRequiredViewAsType(source, R.id.device_redeem_tab_img, "field 'mDeviceRedeemTabImg'", ImageView.class);
        target.mDeviceShareTabImg = Utils.findRequiredViewAsType(source, R.id.device_share_tab_img, "field 'mDeviceShareTabImg'", ImageView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        DeviceSettingNewActivity target = this.target;
        // Throws on a second call, since the first one nulled target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mStatusTV = null;
        target.mDeviceTypeImg = null;
        target.mStatusViews = null;
        target.mStatusProgressbar = null;
        target.mTitle = null;
        target.mRightBtn = null;
        target.mPIRSettingViews = null;
        target.mCDKEYViews = null;
        target.mShareDeviceViews = null;
        target.mDeviceInfoTabImg = null;
        target.mDeviceDetectionTabImg = null;
        target.mDeviceRedeemTabImg = null;
        target.mDeviceShareTabImg = null;

        fillLightViews.setOnClickListener(null);
        fillLightViews = null;
        leftBtnView.setOnClickListener(null);
        leftBtnView = null;
        rightBtnView.setOnClickListener(null);
        rightBtnView = null;
        deviceInfoTabView.setOnClickListener(null);
        deviceInfoTabView = null;
        detectionTabView.setOnClickListener(null);
        detectionTabView = null;
        redeemTabView.setOnClickListener(null);
        redeemTabView = null;
        shareTabView.setOnClickListener(null);
        shareTabView = null;
    }
}
