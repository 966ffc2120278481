/*
 * Connects a SettingMotionDetection screen to its layout: the constructor finds each required view
 * under a root view, stores it in the matching field of the activity, and attaches click handlers
 * that call saveProperty for the right button and back for the left one. The two clicked views are
 * also kept in this object, because unbind must later detach their listeners. unbind clears the
 * activity's view fields and those listeners, and it can succeed only once per binding.
 */
package com.dravivia.garmelix.activity;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dravivia.garmelix.R;

public class SettingMotionDetection_ViewBinding implements Unbinder {
  private SettingMotionDetection target;

  private View view2131296532;

  private View view2131296506;

  /**
   * Uses the window's decor view as the search root, so every view in the activity's content can
   * be found; call it only after the content view has been set.
   */
  public SettingMotionDetection_ViewBinding(SettingMotionDetection target) {
    this(target, target.getWindow().getDecorView());
  }

  public SettingMotionDetection_ViewBinding(final SettingMotionDetection target, View source) {
    this.target = target;

    View view;
    // The right button is looked up once and serves as both the mBtnRight field and the click
    // source for saveProperty; a missing view, or a view of another type, makes binding fail
    // instead of leaving a null field.
    view = Utils.findRequiredView(source, R.id.btn_right, "field 'mBtnRight' and method 'saveProperty'");
    target.mBtnRight = Utils.castView(view, R.id.btn_right, "field 'mBtnRight'", Button.class);
    view2131296532 = view;
    // The debouncing listener filters out rapid repeat clicks, so one quick double tap does not
    // start two saves.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.saveProperty();
      }
    });
    target.mSwitch = Utils.findRequiredViewAsType(source, R.id.detection_login_switch, "field 'mSwitch'", Switch.class);
    target.mDetectionValueTV = Utils.findRequiredViewAsType(source, R.id.detection_value_tv, "field 'mDetectionValueTV'", TextView.class);
    target.mSB = Utils.findRequiredViewAsType(source, R.id.detection_value_sb, "field 'mSB'", SeekBar.class);
    target.mSetViews = Utils.findRequiredViewAsType(source, R.id.detection_set_views, "field 'mSetViews'", RelativeLayout.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.mTips = Utils.findRequiredViewAsType(source, R.id.tips, "field 'mTips'", TextView.class);
    target.mTipViews = Utils.findRequiredViewAsType(source, R.id.detection_set_tips, "field 'mTipViews'", LinearLayout.class);
    target.mImgLevel1 = Utils.findRequiredViewAsType(source, R.id.detect_level_1_img, "field 'mImgLevel1'", ImageView.class);
    target.mImgLevel2 = Utils.findRequiredViewAsType(source, R.id.detect_level_2_img, "field 'mImgLevel2'", ImageView.class);
    target.mImgLevel3 = Utils.findRequiredViewAsType(source, R.id.detect_level_3_img, "field 'mImgLevel3'", ImageView.class);
    target.mTVDes1 = Utils.findRequiredViewAsType(source, R.id.detect_level_1_tv, "field 'mTVDes1'", TextView.class);
    target.mTVDes2 = Utils.findRequiredViewAsType(source, R.id.detect_level_2_tv, "field 'mTVDes2'", TextView.class);
    target.mTVDes3 = Utils.findRequiredViewAsType(source, R.id.detect_level_3_tv, "field 'mTVDes3'", TextView.class);
    // The left button has no field on the activity; it is looked up only so that its clicks reach
    // back.
    view = Utils.findRequiredView(source, R.id.btn_left, "method 'back'");
    view2131296506 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.back();
      }
    });
  }

  @Override
  public void unbind() {
    SettingMotionDetection target = this.target;
    // A second call finds the target already null and throws, so each binding is released only
    // once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mBtnRight = null;
    target.mSwitch = null;
    target.mDetectionValueTV = null;
    target.mSB = null;
    target.mSetViews = null;
    target.title = null;
    target.mTips = null;
    target.mTipViews = null;
    target.mImgLevel1 = null;
    target.mImgLevel2 = null;
    target.mImgLevel3 = null;
    target.mTVDes1 = null;
    target.mTVDes2 = null;
    target.mTVDes3 = null;

    // Removing the listeners lets the views drop the anonymous handlers, which hold a reference to
    // the activity.
    view2131296532.setOnClickListener(null);
    view2131296532 = null;
    view2131296506.setOnClickListener(null);
    view2131296506 = null;
  }
}
