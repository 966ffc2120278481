/*
 * Connects the PIR fragment's annotated view fields to the views in an inflated layout and later
 * disconnects them. The constructor looks up each of the 13 view ids in the source view and
 * assigns it to the matching fragment field. unbind sets the same fields to null and can only run
 * once.
 */
package com.dravivia.garmelix.fragment;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dravivia.garmelix.R;
import com.dravivia.garmelix.widget.SectorZoneView.MotionDetectionZoneViewForDistance;
import com.dravivia.garmelix.widget.VerticalScaleViewNew;

public class SetPIRForDistanceLevel4Frag_ViewBinding implements Unbinder {
  private SetPIRForDistanceLevel4Frag target;

  public SetPIRForDistanceLevel4Frag_ViewBinding(SetPIRForDistanceLevel4Frag target,
      View source) {
    this.target = target;

    // findRequiredViewAsType throws when an id is missing from the layout or its view has a
    // different type, so binding fails at once instead of leaving a field null.
    target.mSetViews = Utils.findRequiredViewAsType(source, R.id.detection_set_views, "field 'mSetViews'", RelativeLayout.class);
    target.mDetectLevelTitle = Utils.findRequiredViewAsType(source, R.id.detect_level_title, "field 'mDetectLevelTitle'", TextView.class);
    target.mTips = Utils.findRequiredViewAsType(source, R.id.score, "field 'mTips'", TextView.class);
    target.mTVDes1 = Utils.findRequiredViewAsType(source, R.id.detect_level_1_tv, "field 'mTVDes1'", TextView.class);
    target.mActionViews = Utils.findRequiredViewAsType(source, R.id.action_views, "field 'mActionViews'", RelativeLayout.class);
    target.mZoneView = Utils.findRequiredViewAsType(source, R.id.zone_view, "field 'mZoneView'", MotionDetectionZoneViewForDistance.class);
    target.mScaleView = Utils.findRequiredViewAsType(source, R.id.scale_view, "field 'mScaleView'", VerticalScaleViewNew.class);
    target.mSwitchDetection = Utils.findRequiredViewAsType(source, R.id.cb_detection, "field 'mSwitchDetection'", Switch.class);
    target.mSwitchRing = Utils.findRequiredViewAsType(source, R.id.main_notify, "field 'mSwitchRing'", Switch.class);
    target.mSwitchMotion = Utils.findRequiredViewAsType(source, R.id.motion_notify, "field 'mSwitchMotion'", Switch.class);
    target.mMotionSettingViews = Utils.findRequiredViewAsType(source, R.id.motion_setting_views, "field 'mMotionSettingViews'", RelativeLayout.class);
    target.notifyMotionDivider = Utils.findRequiredViewAsType(source, R.id.notify_motion_divider, "field 'notifyMotionDivider'", TextView.class);
    target.mNotifyViews = Utils.findRequiredViewAsType(source, R.id.main_notify_views, "field 'mNotifyViews'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    // The target is cleared before the fields are, so a second unbind call finds null and throws
    // instead of running twice.
    SetPIRForDistanceLevel4Frag target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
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
  }
}
