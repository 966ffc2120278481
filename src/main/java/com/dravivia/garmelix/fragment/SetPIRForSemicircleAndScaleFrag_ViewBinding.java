/*
 * Connects each bound field of the PIR fragment to its view in the inflated layout by id, and
 * clears those fields again on unbind. The constructor performs all lookups at once, so a missing
 * id or a wrong view type fails at bind time rather than at first use.
 */
package com.dravivia.garmelix.fragment;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dravivia.garmelix.R;
import com.dravivia.garmelix.widget.SectorZoneView.MotionDetectionZoneView;
import com.dravivia.garmelix.widget.VerticalScaleView;

public class SetPIRForSemicircleAndScaleFrag_ViewBinding implements Unbinder {
  /**
   * Kept until unbind, which sets it to null to mark the bindings as cleared.
   */
  private SetPIRForSemicircleAndScaleFrag target;

  public SetPIRForSemicircleAndScaleFrag_ViewBinding(SetPIRForSemicircleAndScaleFrag target,
      View source) {
    this.target = target;

    // Throws if the id is absent or the view is not of the given class; the quoted field name goes
    // into the error message.
    target.mSetViews = Utils.findRequiredViewAsType(source, R.id.detection_set_views, "field 'mSetViews'", RelativeLayout.class);
    target.mDetectLevelTitle = Utils.findRequiredViewAsType(source, R.id.detect_level_title, "field 'mDetectLevelTitle'", TextView.class);
    target.mTips = Utils.findRequiredViewAsType(source, R.id.tips, "field 'mTips'", TextView.class);
    target.mTVDes1 = Utils.findRequiredViewAsType(source, R.id.detect_level_1_tv, "field 'mTVDes1'", TextView.class);
    target.mActionViews = Utils.findRequiredViewAsType(source, R.id.action_views, "field 'mActionViews'", RelativeLayout.class);
    target.mZoneView = Utils.findRequiredViewAsType(source, R.id.zone_view, "field 'mZoneView'", MotionDetectionZoneView.class);
    target.mScaleView = Utils.findRequiredViewAsType(source, R.id.scale_view, "field 'mScaleView'", VerticalScaleView.class);
    target.mScaleViewStartTips = Utils.findRequiredViewAsType(source, R.id.scale_view_start_tips, "field 'mScaleViewStartTips'", TextView.class);
    target.mScaleViewEndTips = Utils.findRequiredViewAsType(source, R.id.scale_view_end_tips, "field 'mScaleViewEndTips'", TextView.class);
    target.mSwitchRing = Utils.findRequiredViewAsType(source, R.id.main_notify, "field 'mSwitchRing'", Switch.class);
    target.mSwitchMotion = Utils.findRequiredViewAsType(source, R.id.main_motion, "field 'mSwitchMotion'", Switch.class);
    target.mMotionSettingViews = Utils.findRequiredViewAsType(source, R.id.motion_setting_views, "field 'mMotionSettingViews'", RelativeLayout.class);
    target.notifyMotionDivider = Utils.findRequiredViewAsType(source, R.id.notify_motion_divider, "field 'notifyMotionDivider'", TextView.class);
    target.mNotifyViews = Utils.findRequiredViewAsType(source, R.id.main_notify_views, "field 'mNotifyViews'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    SetPIRForSemicircleAndScaleFrag target = this.target;
    // A second unbind call throws because target was already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling each field drops the fragment's references to the view tree.
    target.mSetViews = null;
    target.mDetectLevelTitle = null;
    target.mTips = null;
    target.mTVDes1 = null;
    target.mActionViews = null;
    target.mZoneView = null;
    target.mScaleView = null;
    target.mScaleViewStartTips = null;
    target.mScaleViewEndTips = null;
    target.mSwitchRing = null;
    target.mSwitchMotion = null;
    target.mMotionSettingViews = null;
    target.notifyMotionDivider = null;
    target.mNotifyViews = null;
  }
}
