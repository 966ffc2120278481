/*
 * Connects the fragment's view fields to views in an inflated layout and clears them again. The
 * constructor looks up each id with Utils.findRequiredViewAsType, which throws if a view is absent
 * or of another type, so the layout must contain all seventeen ids. unbind releases the fragment
 * reference first and then nulls each field, and a second call throws IllegalStateException.
 */
package com.dravivia.garmelix.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dravivia.garmelix.R;

public class SetPIRForHumenDetectionTriangleV55Frag_ViewBinding implements Unbinder {
  /**
   * Non-null while bindings are live; unbind sets it to null, which marks the bindings as cleared.
   */
  private SetPIRForHumenDetectionTriangleV55Frag target;

  /**
   * Takes the root of the inflated layout; the fields it writes are package-private, so this class
   * must stay in the fragment's package.
   */
  public SetPIRForHumenDetectionTriangleV55Frag_ViewBinding(
      SetPIRForHumenDetectionTriangleV55Frag target, View source) {
    this.target = target;

    target.mTips = Utils.findRequiredViewAsType(source, R.id.main_tips, "field 'mTips'", TextView.class);
    target.mActionViews = Utils.findRequiredViewAsType(source, R.id.action_views, "field 'mActionViews'", RelativeLayout.class);
    target.mDetectionValueTV = Utils.findRequiredViewAsType(source, R.id.detection_value_tv, "field 'mDetectionValueTV'", TextView.class);
    target.mTipViews = Utils.findRequiredViewAsType(source, R.id.detection_set_tips, "field 'mTipViews'", LinearLayout.class);
    target.mImgLevel1 = Utils.findRequiredViewAsType(source, R.id.detect_level_1_img, "field 'mImgLevel1'", ImageView.class);
    target.mImgLevel2 = Utils.findRequiredViewAsType(source, R.id.detect_level_2_img, "field 'mImgLevel2'", ImageView.class);
    target.mImgLevel3 = Utils.findRequiredViewAsType(source, R.id.detect_level_3_img, "field 'mImgLevel3'", ImageView.class);
    target.mTVDes1 = Utils.findRequiredViewAsType(source, R.id.detect_level_1_tv, "field 'mTVDes1'", TextView.class);
    target.mTVDes2 = Utils.findRequiredViewAsType(source, R.id.detect_level_2_tv, "field 'mTVDes2'", TextView.class);
    target.mTVDes3 = Utils.findRequiredViewAsType(source, R.id.detect_level_3_tv, "field 'mTVDes3'", TextView.class);
    target.mSwitchRing = Utils.findRequiredViewAsType(source, R.id.main_notify, "field 'mSwitchRing'", Switch.class);
    target.mSwitchMotion = Utils.findRequiredViewAsType(source, R.id.main_notify_motion, "field 'mSwitchMotion'", Switch.class);
    target.mSwitchDetection = Utils.findRequiredViewAsType(source, R.id.main_detection, "field 'mSwitchDetection'", Switch.class);
    target.mMotionSettingViews = Utils.findRequiredViewAsType(source, R.id.motion_setting_views, "field 'mMotionSettingViews'", RelativeLayout.class);
    target.notifyMotionDivider = Utils.findRequiredViewAsType(source, R.id.notify_motion_divider, "field 'notifyMotionDivider'", TextView.class);
    target.mNotifyViews = Utils.findRequiredViewAsType(source, R.id.main_notify_views, "field 'mNotifyViews'", RelativeLayout.class);
    target.mSB = Utils.findRequiredViewAsType(source, R.id.detection_value_sb, "field 'mSB'", SeekBar.class);
  }

  @Override
  public void unbind() {
    SetPIRForHumenDetectionTriangleV55Frag target = this.target;
    // Guards against a second unbind on the same instance.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields are nulled, so any repeat call fails at the guard above.
    this.target = null;

    target.mTips = null;
    target.mActionViews = null;
    target.mDetectionValueTV = null;
    target.mTipViews = null;
    target.mImgLevel1 = null;
    target.mImgLevel2 = null;
    target.mImgLevel3 = null;
    target.mTVDes1 = null;
    target.mTVDes2 = null;
    target.mTVDes3 = null;
    target.mSwitchRing = null;
    target.mSwitchMotion = null;
    target.mSwitchDetection = null;
    target.mMotionSettingViews = null;
    target.notifyMotionDivider = null;
    target.mNotifyViews = null;
    target.mSB = null;
  }
}
