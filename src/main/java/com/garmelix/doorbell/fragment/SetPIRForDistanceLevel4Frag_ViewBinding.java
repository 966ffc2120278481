/*
 * Connects SetPIRForDistanceLevel4Frag's view fields to the views of an inflated layout, and
 * releases them again. The constructor finds each of the fragment's thirteen @BindView views by id
 * in source and assigns it to the matching package-private field, failing if a view is missing or
 * of another type. unbind drops the fragment reference and nulls the same fields; a second call
 * finds no target and throws.
 */
package com.garmelix.doorbell.fragment;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.CallSuper;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dravivia.garmelix.R;
import com.garmelix.doorbell.widget.SectorZoneView.MotionDetectionZoneViewForDistance;
import com.garmelix.doorbell.widget.VerticalScaleViewNew;

public class SetPIRForDistanceLevel4Frag_ViewBinding implements Unbinder {
    private SetPIRForDistanceLevel4Frag target;

    /**
     * The quoted field names only label the error raised when a required view cannot be found or
     * cast.
     */
    public SetPIRForDistanceLevel4Frag_ViewBinding(SetPIRForDistanceLevel4Frag target, View source) {
        this.target = target;
        target.mSetViews = Utils.findRequiredViewAsType(source, R.id.detection_set_views, "field 'mSetViews'", RelativeLayout.class);
        target.mDetectLevelTitle = Utils.findRequiredViewAsType(source, R.id.detect_level_title, "field 'mDetectLevelTitle'", TextView.class);
        target.mTips = Utils.findRequiredViewAsType(source, R.id.setting_tips, "field 'mTips'", TextView.class);
        target.mTVDes1 = Utils.findRequiredViewAsType(source, R.id.detect_level_1_tv, "field 'mTVDes1'", TextView.class);
        target.mActionViews = Utils.findRequiredViewAsType(source, R.id.action_views, "field 'mActionViews'", RelativeLayout.class);
        target.mZoneView = Utils.findRequiredViewAsType(source, R.id.zone_view, "field 'mZoneView'", MotionDetectionZoneViewForDistance.class);
        target.mScaleView = Utils.findRequiredViewAsType(source, R.id.scale_view, "field 'mScaleView'", VerticalScaleViewNew.class);
        target.mSwitchDetection = Utils.findRequiredViewAsType(source, R.id.detection_switch, "field 'mSwitchDetection'", Switch.class);
        target.mSwitchRing = Utils.findRequiredViewAsType(source, R.id.main_notify, "field 'mSwitchRing'", Switch.class);
        target.mSwitchMotion = Utils.findRequiredViewAsType(source, R.id.main_notify_motion, "field 'mSwitchMotion'", Switch.class);
        target.mMotionSettingViews = Utils.findRequiredViewAsType(source, R.id.motion_setting_views, "field 'mMotionSettingViews'", RelativeLayout.class);
        target.notifyMotionDivider = Utils.findRequiredViewAsType(source, R.id.main_notify_motion_divider, "field 'notifyMotionDivider'", TextView.class);
        target.mNotifyViews = Utils.findRequiredViewAsType(source, R.id.main_notify_views, "field 'mNotifyViews'", RelativeLayout.class);
    }

    /**
     * Clearing target first makes unbind work only once: after the first call the null check
     * fails. Afterwards the fragment holds no view references until it is bound again.
     */
    @Override
    @CallSuper
    public void unbind() {
        SetPIRForDistanceLevel4Frag target = this.target;
        if (target != null) {
            this.target = null;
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
            return;
        }
        // Reached on every call after the first one.
        throw new IllegalStateException("Bindings already cleared.");
    }
}
