/*
 * Wires the views of a SettingMotionDetectionByDistance screen to its fields and click handlers,
 * and later releases them. The constructor looks up each view by resource id under a source view
 * and stores typed references in the target's package-visible fields. For nine clickable views it
 * installs a debouncing listener that calls one target method, and it keeps those nine views in
 * its own fields. unbind undoes all of this once: it clears the target's fields, detaches the nine
 * listeners and drops its own references, and a second call throws.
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
import com.dravivia.garmelix.widget.SectorZoneView.MotionDetectionZoneViewForDistance;
import com.dravivia.garmelix.widget.VerticalScaleViewNew;

public class SettingMotionDetectionByDistance_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and cleared by unbind; a null value marks the binding as released.
   */
  private SettingMotionDetectionByDistance target;

  /**
   * Each of these View fields keeps one clickable view so that unbind can remove its listener; the
   * binding keeps no other views itself.
   */
  private View rightBtnView;

  private View alertSwitchView;

  private View alertViewsView;

  private View backView;

  private View alertClosedView;

  private View alert2View;

  private View alert5View;

  private View alert10View;

  private View alertCancelView;

  /**
   * Searches from the activity's window decor view, so it must run after the content view is set,
   * or the required lookups below fail.
   */
  public SettingMotionDetectionByDistance_ViewBinding(SettingMotionDetectionByDistance target) {
    this(target, target.getWindow().getDecorView());
  }

  public SettingMotionDetectionByDistance_ViewBinding(final SettingMotionDetectionByDistance target,
      View source) {
    this.target = target;

    // Reused for each view that both fills a field and gets a click handler.
    View view;
    // findRequiredView throws if the id is absent under source; the quoted text names the field
    // and the method for that error message.
    view = Utils.findRequiredView(source, R.id.btn_right, "field 'mBtnRight' and method 'saveProperty'");
    // castView checks the view against Button and throws on a mismatch before the field is
    // assigned.
    target.mBtnRight = Utils.castView(view, R.id.btn_right, "field 'mBtnRight'", Button.class);
    rightBtnView = view;
    // ButterKnife's debouncing listener ignores a click that comes before the main thread has
    // handled the previous one, so a double tap calls saveProperty once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.saveProperty();
      }
    });
    // These views get no listeners: findRequiredViewAsType looks up and type-checks in one call,
    // and only the target keeps a reference.
    target.mSetViews = Utils.findRequiredViewAsType(source, R.id.detection_set_views, "field 'mSetViews'", RelativeLayout.class);
    target.mDetectLevelTitle = Utils.findRequiredViewAsType(source, R.id.detect_level_title, "field 'mDetectLevelTitle'", TextView.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.title_text, "field 'title'", TextView.class);
    target.mTips = Utils.findRequiredViewAsType(source, R.id.op_tips, "field 'mTips'", TextView.class);
    target.mTVDes1 = Utils.findRequiredViewAsType(source, R.id.detect_level_1_tv, "field 'mTVDes1'", TextView.class);
    target.mActionViews = Utils.findRequiredViewAsType(source, R.id.action_views, "field 'mActionViews'", RelativeLayout.class);
    // The zone and scale widgets here are the distance types, so the target's fields must be
    // declared with these exact classes or the check throws.
    target.mZoneView = Utils.findRequiredViewAsType(source, R.id.zone_view, "field 'mZoneView'", MotionDetectionZoneViewForDistance.class);
    target.mScaleView = Utils.findRequiredViewAsType(source, R.id.scale_view, "field 'mScaleView'", VerticalScaleViewNew.class);
    target.mScaleViewStartTips = Utils.findRequiredViewAsType(source, R.id.scale_view_start_tips, "field 'mScaleViewStartTips'", TextView.class);
    target.mScaleViewEndTips = Utils.findRequiredViewAsType(source, R.id.scale_view_end_tips, "field 'mScaleViewEndTips'", TextView.class);
    // The alert switch row both fills a field and sends taps to clickAlertSwitchView through one
    // lookup.
    view = Utils.findRequiredView(source, R.id.action_alert_switch, "field 'mRelativeLayoutAlertSwitch' and method 'clickAlertSwitchView'");
    target.mRelativeLayoutAlertSwitch = Utils.castView(view, R.id.action_alert_switch, "field 'mRelativeLayoutAlertSwitch'", RelativeLayout.class);
    alertSwitchView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickAlertSwitchView();
      }
    });
    // The alter_views container both fills a field and sends taps to clickAlertViewsBG; the ids
    // are used as spelled in the layout.
    view = Utils.findRequiredView(source, R.id.alter_views, "field 'mRelativeLayoutAlertViews' and method 'clickAlertViewsBG'");
    target.mRelativeLayoutAlertViews = Utils.castView(view, R.id.alter_views, "field 'mRelativeLayoutAlertViews'", RelativeLayout.class);
    alertViewsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickAlertViewsBG();
      }
    });
    target.mRelativeLayoutAlertViewsContent = Utils.findRequiredViewAsType(source, R.id.alter_views_content, "field 'mRelativeLayoutAlertViewsContent'", RelativeLayout.class);
    // Only the check images for the closed, 2, 5 and 10 options are bound as fields; the ids
    // alert_closed, alert_2, alert_5 and alert_10 below carry the click handlers.
    target.mAlertViewsClosed = Utils.findRequiredViewAsType(source, R.id.alert_check_closed, "field 'mAlertViewsClosed'", ImageView.class);
    target.mAlertViews2 = Utils.findRequiredViewAsType(source, R.id.alert_check_2, "field 'mAlertViews2'", ImageView.class);
    target.mAlertViews5 = Utils.findRequiredViewAsType(source, R.id.alert_check_5, "field 'mAlertViews5'", ImageView.class);
    target.mAlertViews10 = Utils.findRequiredViewAsType(source, R.id.alert_check_10, "field 'mAlertViews10'", ImageView.class);
    target.mAlertViewsValue = Utils.findRequiredViewAsType(source, R.id.action_alert_value, "field 'mAlertViewsValue'", TextView.class);
    // From here on, views are bound only for clicks and no target field receives them, so only the
    // binding's own fields point at them for unbind.
    view = Utils.findRequiredView(source, R.id.back, "method 'back'");
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.back();
      }
    });
    view = Utils.findRequiredView(source, R.id.alert_closed, "method 'clickAlertClosed'");
    alertClosedView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickAlertClosed();
      }
    });
    view = Utils.findRequiredView(source, R.id.alert_2, "method 'clickAlert2'");
    alert2View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickAlert2();
      }
    });
    view = Utils.findRequiredView(source, R.id.alert_5, "method 'clickAlert5'");
    alert5View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickAlert5();
      }
    });
    view = Utils.findRequiredView(source, R.id.alert_10, "method 'clickAlert10'");
    alert10View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickAlert10();
      }
    });
    // alert_cancel routes to clickAlertCancel; like every view above, it must exist under source
    // or the constructor throws.
    view = Utils.findRequiredView(source, R.id.alert_cancel, "method 'clickAlertCancel'");
    alertCancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickAlertCancel();
      }
    });
  }

  @Override
  public void unbind() {
    // Copies target to a local and clears the field before anything else, so a second call fails
    // the null check and throws instead of clearing twice.
    SettingMotionDetectionByDistance target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulls every view field that the constructor set on the target, so the activity keeps no view
    // references after release.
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

    // Each listener is removed before its reference is dropped, because the anonymous listener
    // captures target and would keep the activity reachable from the view.
    rightBtnView.setOnClickListener(null);
    rightBtnView = null;
    alertSwitchView.setOnClickListener(null);
    alertSwitchView = null;
    alertViewsView.setOnClickListener(null);
    alertViewsView = null;
    backView.setOnClickListener(null);
    backView = null;
    alertClosedView.setOnClickListener(null);
    alertClosedView = null;
    alert2View.setOnClickListener(null);
    alert2View = null;
    alert5View.setOnClickListener(null);
    alert5View = null;
    alert10View.setOnClickListener(null);
    alert10View = null;
    alertCancelView.setOnClickListener(null);
    alertCancelView = null;
  }
}
