/*
 * Connects DeviceSettingNewActivityOld to its inflated layout for ButterKnife. The constructor
 * looks up each required view in source, stores it into the activity's fields, and installs
 * debouncing click listeners that call the activity's tab, save and back handlers. It keeps its
 * own references to the clickable views so unbind can detach those listeners later. unbind clears
 * the activity fields and these references, and it may run only once.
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

public class DeviceSettingNewActivityOld_ViewBinding implements Unbinder {
    /**
     * Set in the constructor and nulled by unbind; null means the bindings are already released.
     */
    private DeviceSettingNewActivityOld target;

    /**
     * These clickable views are kept only so unbind can remove their listeners.
     */
    private View rightBtnView;
    private View deviceInfoTabView;
    private View redeemTabView;
    private View detectionTabView;
    private View shareTabView;
    private View leftBtnView;

    public DeviceSettingNewActivityOld_ViewBinding(DeviceSettingNewActivityOld target, View source) {
        this.target = target;

        target.mTitle = Utils.findRequiredViewAsType(source, R.id.activity_title, "field 'mTitle'", TextView.class);
        // findRequiredView fails when the id is missing from the layout. The description string
        // names the field and method for that error message.
        View view = Utils.findRequiredView(source, R.id.btn_right, "field 'mRightBtn' and method 'onRightBtnClick'");
        // The same view serves as the mRightBtn field and as the click target for onRightBtnClick.
        target.mRightBtn = Utils.castView(view, R.id.btn_right, "field 'mRightBtn'", TextView.class);
        rightBtnView = view;
        // The debouncing listener drops rapid repeat clicks, so a double tap calls the handler
        // once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onRightBtnClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.device_info_tab, "field 'mDeviceInfoViews' and method 'clickDeviceInfoTab'");
        target.mDeviceInfoViews = Utils.castView(view, R.id.device_info_tab, "field 'mDeviceInfoViews'", RelativeLayout.class);
        deviceInfoTabView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.clickDeviceInfoTab();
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
        view = Utils.findRequiredView(source, R.id.device_detection_tab, "field 'mPIRSettingViews' and method 'clickDetectionTab'");
        target.mPIRSettingViews = Utils.castView(view, R.id.device_detection_tab, "field 'mPIRSettingViews'", RelativeLayout.class);
        detectionTabView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.clickDetectionTab();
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
        // The tab icons are plain fields with no click handler; clicks go to the surrounding tab
        // layouts.
        target.mDeviceInfoTabImg = Utils.findRequiredViewAsType(source, R.id.device_info_tab_img, "field 'mDeviceInfoTabImg'", ImageView.class);
        target.mDeviceDetectionTabImg = Utils.findRequiredViewAsType(source, R.id.device_detection_tab_img, "field 'mDeviceDetectionTabImg'", ImageView.class);
        target.mDeviceRedeemTabImg = Utils.findRequiredViewAsType(source, R.id.device_redeem_tab_img, "field 'mDeviceRedeemTabImg'", ImageView.class);
        target.mDeviceShareTabImg = Utils.findRequiredViewAsType(source, R.id.device_share_tab_img, "field 'mDeviceShareTabImg'", ImageView.class);
        // btn_left has no field on the activity; only its click is bound, and it finishes the
        // screen.
        view = Utils.findRequiredView(source, R.id.btn_left, "method 'onLeftBtnClick'");
        leftBtnView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onLeftBtnClick();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        DeviceSettingNewActivityOld target = this.target;
        // A second unbind finds target already null and throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mTitle = null;
        target.mRightBtn = null;
        target.mDeviceInfoViews = null;
        target.mCDKEYViews = null;
        target.mPIRSettingViews = null;
        target.mShareDeviceViews = null;
        target.mDeviceInfoTabImg = null;
        target.mDeviceDetectionTabImg = null;
        target.mDeviceRedeemTabImg = null;
        target.mDeviceShareTabImg = null;

        // Listeners are removed so the views no longer call back into the released activity.
        rightBtnView.setOnClickListener(null);
        rightBtnView = null;
        deviceInfoTabView.setOnClickListener(null);
        deviceInfoTabView = null;
        redeemTabView.setOnClickListener(null);
        redeemTabView = null;
        detectionTabView.setOnClickListener(null);
        detectionTabView = null;
        shareTabView.setOnClickListener(null);
        shareTabView = null;
        leftBtnView.setOnClickListener(null);
        leftBtnView = null;
    }
}
