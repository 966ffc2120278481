/*
 * Binds the SettingMotionDetectionNew activity's views to its @BindView fields and routes taps on
 * btn_right and back to saveProperty and back, then releases everything in unbind. The constructor
 * finds each view by id under a source view, checks its type and assigns it to the target. unbind
 * can run once and throws on a second call.
 */
package com.dravivia.garmelix.activity;

import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dravivia.garmelix.R;
import com.dravivia.garmelix.widget.SectorZoneView.MotionDetectionZoneView;
import com.dravivia.garmelix.widget.VerticalScaleView;

public class SettingMotionDetectionNew_ViewBinding implements Unbinder {
  /**
   * Cleared in unbind; a null value means the binding is released.
   */
  private SettingMotionDetectionNew target;

  /**
   * Only the two clickable views are kept here, so that unbind can detach their listeners.
   */
  private View rightBtnView;

  private View backView;

  public SettingMotionDetectionNew_ViewBinding(SettingMotionDetectionNew target) {
    // Searches from the decor view, so it must run after setContentView, as onCreate does before
    // ButterKnife.bind.
    this(target, target.getWindow().getDecorView());
  }

  public SettingMotionDetectionNew_ViewBinding(final SettingMotionDetectionNew target,
      View source) {
    this.target = target;

    View view;
    // btn_right fills mBtnRight and calls saveProperty through a debouncing listener; a missing id
    // or a view that is not a Button throws here.
    view = Utils.findRequiredView(source, R.id.btn_right, "field 'mBtnRight' and method 'saveProperty'");
    target.mBtnRight = Utils.castView(view, R.id.btn_right, "field 'mBtnRight'", Button.class);
    rightBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.saveProperty();
      }
    });
    target.mSetViews = Utils.findRequiredViewAsType(source, R.id.detection_set_views, "field 'mSetViews'", RelativeLayout.class);
    target.mDetectLevelTitle = Utils.findRequiredViewAsType(source, R.id.detect_level_title, "field 'mDetectLevelTitle'", TextView.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.title_text, "field 'title'", TextView.class);
    target.mTips = Utils.findRequiredViewAsType(source, R.id.op_tips, "field 'mTips'", TextView.class);
    target.mTVDes1 = Utils.findRequiredViewAsType(source, R.id.detect_level_1_tv, "field 'mTVDes1'", TextView.class);
    target.mActionViews = Utils.findRequiredViewAsType(source, R.id.action_views, "field 'mActionViews'", RelativeLayout.class);
    // The zone and scale types must match the field types declared in SettingMotionDetectionNew,
    // or the type check throws.
    target.mZoneView = Utils.findRequiredViewAsType(source, R.id.zone_view, "field 'mZoneView'", MotionDetectionZoneView.class);
    target.mScaleView = Utils.findRequiredViewAsType(source, R.id.scale_view, "field 'mScaleView'", VerticalScaleView.class);
    target.mScaleViewStartTips = Utils.findRequiredViewAsType(source, R.id.scale_view_start_tips, "field 'mScaleViewStartTips'", TextView.class);
    target.mScaleViewEndTips = Utils.findRequiredViewAsType(source, R.id.scale_view_end_tips, "field 'mScaleViewEndTips'", TextView.class);
    // back has no field, so only the listener is attached.
    view = Utils.findRequiredView(source, R.id.back, "method 'back'");
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.back();
      }
    });
  }

  @Override
  public void unbind() {
    // The field is cleared before the views, so a repeated unbind fails at once.
    SettingMotionDetectionNew target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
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

    // Listeners are detached because they capture target and would keep the activity reachable
    // from the views.
    rightBtnView.setOnClickListener(null);
    rightBtnView = null;
    backView.setOnClickListener(null);
    backView = null;
  }
}
