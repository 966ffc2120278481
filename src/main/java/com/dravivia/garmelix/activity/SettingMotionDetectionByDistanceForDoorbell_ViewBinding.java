/*
 * Connects the activity's annotated fields to views found under a source view and attaches click
 * listeners that call the activity's handler methods. The constructor fills every field and wires
 * each clickable view, and unbind later clears all of it. Each clickable view is also kept in a
 * field of its own, so that unbind can remove its listener after the activity's references are
 * gone. Utils.findRequiredView throws when a view is missing, and the description string names the
 * field or method in that error.
 */
package com.dravivia.garmelix.activity;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dravivia.garmelix.R;
import com.dravivia.garmelix.widget.SectorZoneView.MotionDetectionZoneViewByDistanceForDoorbell;
import com.dravivia.garmelix.widget.VerticalScaleViewByDistanceForDoorbell;

public class SettingMotionDetectionByDistanceForDoorbell_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and cleared by unbind; a null value marks the binding as already
   * released.
   */
  private SettingMotionDetectionByDistanceForDoorbell target;

  /**
   * These nine fields each hold a view that received a click listener, so that unbind can detach
   * it.
   */
  private View view2131296532;

  private View view2131296338;

  private View view2131296428;

  private View view2131296506;

  private View view2131296418;

  private View view2131296411;

  private View view2131296412;

  private View view2131296410;

  private View view2131296413;

  public SettingMotionDetectionByDistanceForDoorbell_ViewBinding(
      SettingMotionDetectionByDistanceForDoorbell target) {
    // Uses the window's decor view as the search root, so any view in the activity's content
    // layout can be found.
    this(target, target.getWindow().getDecorView());
  }

  public SettingMotionDetectionByDistanceForDoorbell_ViewBinding(
      final SettingMotionDetectionByDistanceForDoorbell target, View source) {
    this.target = target;

    View view;
    // btn_right is both a field and a click target, so it is found as a plain View, stored for
    // unbind and then cast for the field.
    view = Utils.findRequiredView(source, R.id.btn_right, "field 'mBtnRight' and method 'saveProperty'");
    target.mBtnRight = Utils.castView(view, R.id.btn_right, "field 'mBtnRight'", Button.class);
    view2131296532 = view;
    // ButterKnife's debouncing listener drops a rapid second tap, so one quick double tap does not
    // run saveProperty twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.saveProperty();
      }
    });
    // Views that only fill fields are looked up and cast in a single call and need no stored
    // reference.
    target.mSetViews = Utils.findRequiredViewAsType(source, R.id.detection_set_views, "field 'mSetViews'", RelativeLayout.class);
    target.mDetectLevelTitle = Utils.findRequiredViewAsType(source, R.id.detect_level_title, "field 'mDetectLevelTitle'", TextView.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'title'", TextView.class);
    target.mTips = Utils.findRequiredViewAsType(source, R.id.tip_tv, "field 'mTips'", TextView.class);
    target.mTVDes1 = Utils.findRequiredViewAsType(source, R.id.detect_level_1_tv, "field 'mTVDes1'", TextView.class);
    target.mActionViews = Utils.findRequiredViewAsType(source, R.id.action_views, "field 'mActionViews'", RelativeLayout.class);
    target.mZoneView = Utils.findRequiredViewAsType(source, R.id.motion_detection_zone_view, "field 'mZoneView'", MotionDetectionZoneViewByDistanceForDoorbell.class);
    target.mScaleView = Utils.findRequiredViewAsType(source, R.id.motion_detection_scale_view, "field 'mScaleView'", VerticalScaleViewByDistanceForDoorbell.class);
    target.mScaleViewStartTips = Utils.findRequiredViewAsType(source, R.id.scale_view_start_tips, "field 'mScaleViewStartTips'", TextView.class);
    target.mScaleViewEndTips = Utils.findRequiredViewAsType(source, R.id.scale_view_end_tips, "field 'mScaleViewEndTips'", TextView.class);
    view = Utils.findRequiredView(source, R.id.action_alert_switch, "field 'mRelativeLayoutAlertSwitch' and method 'clickAlertSwitchView'");
    target.mRelativeLayoutAlertSwitch = Utils.castView(view, R.id.action_alert_switch, "field 'mRelativeLayoutAlertSwitch'", RelativeLayout.class);
    view2131296338 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickAlertSwitchView();
      }
    });
    // The overlay itself is clickable, so a tap outside the sheet content reaches
    // clickAlertViewsBG and closes the sheet.
    view = Utils.findRequiredView(source, R.id.alter_views, "field 'mRelativeLayoutAlertViews' and method 'clickAlertViewsBG'");
    target.mRelativeLayoutAlertViews = Utils.castView(view, R.id.alter_views, "field 'mRelativeLayoutAlertViews'", RelativeLayout.class);
    view2131296428 = view;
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
    // btn_back and the sheet options that follow only trigger methods and have no field, so no
    // cast is done and only the view is kept for unbind.
    view = Utils.findRequiredView(source, R.id.btn_back, "method 'back'");
    view2131296506 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.back();
      }
    });
    view = Utils.findRequiredView(source, R.id.alert_closed, "method 'clickAlertClosed'");
    view2131296418 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickAlertClosed();
      }
    });
    view = Utils.findRequiredView(source, R.id.alert_2, "method 'clickAlert2'");
    view2131296411 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickAlert2();
      }
    });
    view = Utils.findRequiredView(source, R.id.alert_5, "method 'clickAlert5'");
    view2131296412 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickAlert5();
      }
    });
    view = Utils.findRequiredView(source, R.id.alert_10, "method 'clickAlert10'");
    view2131296410 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickAlert10();
      }
    });
    view = Utils.findRequiredView(source, R.id.alert_cancel, "method 'clickAlertCancel'");
    view2131296413 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickAlertCancel();
      }
    });
  }

  @Override
  public void unbind() {
    // The field is read into a local and cleared before any work, so a second unbind call sees
    // null and throws instead of clearing twice.
    SettingMotionDetectionByDistanceForDoorbell target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the fields stops the activity from holding views after unbinding; later access to
    // them would hit null.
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

    // Listeners are removed before the references are dropped, so the views no longer hold
    // listeners that reference the activity.
    view2131296532.setOnClickListener(null);
    view2131296532 = null;
    view2131296338.setOnClickListener(null);
    view2131296338 = null;
    view2131296428.setOnClickListener(null);
    view2131296428 = null;
    view2131296506.setOnClickListener(null);
    view2131296506 = null;
    view2131296418.setOnClickListener(null);
    view2131296418 = null;
    view2131296411.setOnClickListener(null);
    view2131296411 = null;
    view2131296412.setOnClickListener(null);
    view2131296412 = null;
    view2131296410.setOnClickListener(null);
    view2131296410 = null;
    view2131296413.setOnClickListener(null);
    view2131296413 = null;
  }
}
