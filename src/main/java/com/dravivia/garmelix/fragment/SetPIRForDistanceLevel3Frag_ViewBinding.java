/*
 * Connects the fragment's view fields to views in its inflated layout by id, and disconnects them
 * again. The constructor looks up each id in source and assigns the view to the matching field on
 * target. unbind nulls the same fields and can succeed only once.
 */
package com.dravivia.garmelix.fragment;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dravivia.garmelix.R;
import com.dravivia.garmelix.widget.SectorZoneView.MotionDetectionZoneViewByDistanceForDoorbell;
import com.dravivia.garmelix.widget.VerticalScaleViewByDistanceForDoorbell;

public class SetPIRForDistanceLevel3Frag_ViewBinding implements Unbinder {
    /**
     * Set to null by unbind; the null check there uses it to detect a second call.
     */
    private SetPIRForDistanceLevel3Frag target;

    @UiThread
    public SetPIRForDistanceLevel3Frag_ViewBinding(SetPIRForDistanceLevel3Frag target, View source) {
        this.target = target;

        // Each lookup throws if the id is absent or the view has another type, and the quoted
        // field name goes into that error message.
        target.mSetViews = Utils.findRequiredViewAsType(source, R.id.detection_set_views, "field 'mSetViews'", RelativeLayout.class);
        target.mDetectLevelTitle = Utils.findRequiredViewAsType(source, R.id.detect_level_title, "field 'mDetectLevelTitle'", TextView.class);
        target.mTips = Utils.findRequiredViewAsType(source, R.id.tips, "field 'mTips'", TextView.class);
        target.mTVDes1 = Utils.findRequiredViewAsType(source, R.id.detect_level_1_tv, "field 'mTVDes1'", TextView.class);
        target.mActionViews = Utils.findRequiredViewAsType(source, R.id.action_views, "field 'mActionViews'", RelativeLayout.class);
        target.mZoneView = Utils.findRequiredViewAsType(source, R.id.zone_view, "field 'mZoneView'", MotionDetectionZoneViewByDistanceForDoorbell.class);
        target.mScaleView = Utils.findRequiredViewAsType(source, R.id.scale_view, "field 'mScaleView'", VerticalScaleViewByDistanceForDoorbell.class);
        target.mSwitchDetection = Utils.findRequiredViewAsType(source, R.id.switch_detection, "field 'mSwitchDetection'", Switch.class);
        target.mSwitchRing = Utils.findRequiredViewAsType(source, R.id.main_notify, "field 'mSwitchRing'", Switch.class);
        target.mSwitchMotion = Utils.findRequiredViewAsType(source, R.id.notify_motion_tv, "field 'mSwitchMotion'", Switch.class);
        target.mMotionSettingViews = Utils.findRequiredViewAsType(source,R.id.motion_setting_views,"field 'mMotionSettingViews'",RelativeLayout.class);
        target.notifyMotionDivider = Utils.findRequiredViewAsType(source,R.id.notify_motion_divider,"field 'notifyMotionDivider'",TextView.class);
        target.mNotifyViews = Utils.findRequiredViewAsType(source,R.id.main_notify_views,"field 'mNotifyViews'",RelativeLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        SetPIRForDistanceLevel3Frag target = this.target;
        // A second unbind fails here rather than clearing the fields again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // After this the fragment's bound fields are null, so fragment code that uses them later
        // would get null.
        target.mSetViews = null;
        target.mDetectLevelTitle = null;
        target.mTips = null;
        target.mTVDes1 = null;
        target.mActionViews = null;
        target.mZoneView = null;
        target.mScaleView = null;
        target.mSwitchDetection = null;
        target.mSwitchRing = null;
        target.mSwitchMotion = null;
        target.mMotionSettingViews = null;
        target.notifyMotionDivider = null;
        target.mNotifyViews = null;
    }
}
