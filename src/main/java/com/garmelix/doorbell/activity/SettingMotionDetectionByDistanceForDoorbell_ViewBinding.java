/*
 * Connects the activity's fields and click handlers to its layout through ButterKnife. The
 * constructor looks up each view by resource id, casts it to the field's type, and wraps each
 * clickable view in a DebouncingOnClickListener that calls the matching activity method. Views
 * that receive a listener are kept in this class's fields so their listeners can be removed later.
 * unbind reverses this, clearing the activity's view fields and every listener, and a second call
 * throws because target is already null.
 */
package com.garmelix.doorbell.activity;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dravivia.garmelix.R;
import com.garmelix.doorbell.widget.SectorZoneView.MotionDetectionZoneViewByDistanceForDoorbell;
import com.garmelix.doorbell.widget.VerticalScaleViewByDistanceForDoorbell;

/**
 * Holds the activity and each view given a click listener, so the bindings can be undone.
 */
public class SettingMotionDetectionByDistanceForDoorbell_ViewBinding implements Unbinder {

    /**
     * Set in the constructor and nulled by unbind; null marks the bindings as cleared.
     */
    private SettingMotionDetectionByDistanceForDoorbell target;

    /**
     * Views that received a click listener, kept so unbind can detach it. btn_left, alert_closed,
     * alert_2, alert_5, alert_10 and alert_cancel have no activity field, so only these fields
     * reach them.
     */
    private View viewBtnRight;
    private View viewAlertSwitch;
    private View viewAlterViews;
    private View viewBtnLeft;
    private View viewAlertClosed;
    private View viewAlert2;
    private View viewAlert5;
    private View viewAlert10;
    private View viewAlertCancel;

    /**
     * Runs with the activity's root view as source. Each required lookup fails with the quoted
     * description if the layout lacks the id, so a layout change that drops a view shows up here
     * at bind time.
     */
    public SettingMotionDetectionByDistanceForDoorbell_ViewBinding(final SettingMotionDetectionByDistanceForDoorbell target, View source) {
        this.target = target;

        View view;
        // btn_right needs both a field and a listener, so findRequiredView plus castView is used
        // instead of findRequiredViewAsType.
        view = Utils.findRequiredView(source, R.id.btn_right, "field 'mBtnRight' and method 'saveProperty'");
        target.mBtnRight = Utils.castView(view, R.id.btn_right, "field 'mBtnRight'", Button.class);
        viewBtnRight = view;
        // The debouncing listener drops a click that follows another too closely, so a double tap
        // does not call saveProperty twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.saveProperty();
            }
        });
        target.mSetViews = Utils.findRequiredViewAsType(source, R.id.detection_set_views, "field 'mSetViews'", RelativeLayout.class);
        target.mDetectLevelTitle = Utils.findRequiredViewAsType(source, R.id.detect_level_title, "field 'mDetectLevelTitle'", TextView.class);
        target.title = Utils.findRequiredViewAsType(source, R.id.activity_title, "field 'title'", TextView.class);
        target.mTips = Utils.findRequiredViewAsType(source, R.id.setting_tips, "field 'mTips'", TextView.class);
        target.mTVDes1 = Utils.findRequiredViewAsType(source, R.id.detect_level_1_tv, "field 'mTVDes1'", TextView.class);
        target.mActionViews = Utils.findRequiredViewAsType(source, R.id.action_views, "field 'mActionViews'", RelativeLayout.class);
        target.mZoneView = Utils.findRequiredViewAsType(source, R.id.zone_view, "field 'mZoneView'", MotionDetectionZoneViewByDistanceForDoorbell.class);
        target.mScaleView = Utils.findRequiredViewAsType(source, R.id.scale_view, "field 'mScaleView'", VerticalScaleViewByDistanceForDoorbell.class);
        target.mScaleViewStartTips = Utils.findRequiredViewAsType(source, R.id.scale_view_start_tips, "field 'mScaleViewStartTips'", TextView.class);
        target.mScaleViewEndTips = Utils.findRequiredViewAsType(source, R.id.scale_view_end_tips, "field 'mScaleViewEndTips'", TextView.class);
        view = Utils.findRequiredView(source, R.id.action_alert_switch, "field 'mRelativeLayoutAlertSwitch' and method 'clickAlertSwitchView'");
        target.mRelativeLayoutAlertSwitch = Utils.castView(view, R.id.action_alert_switch, "field 'mRelativeLayoutAlertSwitch'", RelativeLayout.class);
        viewAlertSwitch = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.clickAlertSwitchView();
            }
        });
        // The overlay is both a field, used by the show and hide animations, and a click target
        // that closes the panel.
        view = Utils.findRequiredView(source, R.id.alter_views, "field 'mRelativeLayoutAlertViews' and method 'clickAlertViewsBG'");
        target.mRelativeLayoutAlertViews = Utils.castView(view, R.id.alter_views, "field 'mRelativeLayoutAlertViews'", RelativeLayout.class);
        viewAlterViews = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.clickAlertViewsBG();
            }
        });
        target.mRelativeLayoutAlertViewsContent = Utils.findRequiredViewAsType(source, R.id.alter_views_content, "field 'mRelativeLayoutAlertViewsContent'", RelativeLayout.class);
        target.mAlertViewsClosed = Utils.findRequiredViewAsType(source, R.id.alert_check_closed, "field 'mAlertViewsClosed'", ImageView.class);
        target.mAlertViews2 = Utils.findRequiredViewAsType(source, R.id.alert_check_2, "field 'mAlertViews2'", ImageView.class);
        target.mAlertViews5 = Utils.findRequiredViewAsType(source, R.id.alert_check_5, "field 'mAlertViews5'", ImageView.class);
        target.mAlertViews10 = Utils.findRequiredViewAsType(source, R.id.alert_check_10, "field 'mAlertViews10'", ImageView.class);
        target.mAlertViewsValue = Utils.findRequiredViewAsType(source, R.id.action_alert_value, "field 'mAlertViewsValue'", TextView.class);
        // Method-only bindings: no activity field is set, only the stored view and its listener.
        view = Utils.findRequiredView(source, R.id.btn_left, "method 'back'");
        viewBtnLeft = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.back();
            }
        });
        view = Utils.findRequiredView(source, R.id.alert_closed, "method 'clickAlertClosed'");
        viewAlertClosed = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.clickAlertClosed();
            }
        });
        view = Utils.findRequiredView(source, R.id.alert_2, "method 'clickAlert2'");
        viewAlert2 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.clickAlert2();
            }
        });
        view = Utils.findRequiredView(source, R.id.alert_5, "method 'clickAlert5'");
        viewAlert5 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.clickAlert5();
            }
        });
        view = Utils.findRequiredView(source, R.id.alert_10, "method 'clickAlert10'");
        viewAlert10 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.clickAlert10();
            }
        });
        view = Utils.findRequiredView(source, R.id.alert_cancel, "method 'clickAlertCancel'");
        viewAlertCancel = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.clickAlertCancel();
            }
        });
    }

    /**
     * Call at most once. Afterwards the activity's view fields are null, so setup code and
     * handlers that use them must not run.
     */
    @Override
    @CallSuper
    public void unbind() {
        SettingMotionDetectionByDistanceForDoorbell target = this.target;

        if (target == null) {
            throw new java.lang.IllegalStateException("Bindings already cleared.");
        } else {
            // target is cleared first, so any later call finds it null and throws.
            this.target = null;

            target.mBtnRight = null;
            target.mSetViews = null;
            target.mDetectLevelTitle = null;
            target.title = null;
            target.mTips = null;
            target.mTVDes1 = null;
            target.mActionViews = null;
            target.mZoneView = null;
            target.mScaleView = null;
            target.mScaleViewStartTips = null;
            target.mScaleViewEndTips = null;
            target.mRelativeLayoutAlertSwitch = null;
            target.mRelativeLayoutAlertViews = null;
            target.mRelativeLayoutAlertViewsContent = null;
            target.mAlertViewsClosed = null;
            target.mAlertViews2 = null;
            target.mAlertViews5 = null;
            target.mAlertViews10 = null;
            target.mAlertViewsValue = null;

            // Removing the listeners stops these views from calling back into the activity after
            // unbinding.
            viewBtnRight.setOnClickListener(null);
            viewBtnRight = null;
            viewAlertSwitch.setOnClickListener(null);
            viewAlertSwitch = null;
            viewAlterViews.setOnClickListener(null);
            viewAlterViews = null;
            viewBtnLeft.setOnClickListener(null);
            viewBtnLeft = null;
            viewAlertClosed.setOnClickListener(null);
            viewAlertClosed = null;
            viewAlert2.setOnClickListener(null);
            viewAlert2 = null;
            viewAlert5.setOnClickListener(null);
            viewAlert5 = null;
            viewAlert10.setOnClickListener(null);
            viewAlert10 = null;
            viewAlertCancel.setOnClickListener(null);
            viewAlertCancel = null;
        }
    }
}
