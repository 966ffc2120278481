/*
 * Connects SettingFillLight's fields and seven click handlers to its layout by id, and undoes that
 * in unbind. The constructor finds each required view and casts the ones held in fields. It wraps
 * the save button, back view, auto row and four level rows in debouncing listeners that call the
 * activity's matching method. Each clickable view is kept in its own field so unbind can remove
 * its listener. unbind then clears the activity's fields and may run only once.
 */
package com.dravivia.garmelix.activity;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dravivia.garmelix.R;

public class SettingFillLight_ViewBinding implements Unbinder {
  /**
   * Cleared in unbind; a null value marks the bindings as already released.
   */
  private SettingFillLight target;

  private View mRigthBtnView;

  private View backView;

  private View ledModeLevelAutoView;

  private View ledModeLevel1View;

  private View ledModeLevel2View;

  private View ledModeLevel3View;

  private View ledModeLevel4View;

  public SettingFillLight_ViewBinding(SettingFillLight target) {
    // Uses the decor view, so the activity's content must be set before this runs.
    this(target, target.getWindow().getDecorView());
  }

  public SettingFillLight_ViewBinding(final SettingFillLight target, View source) {
    this.target = target;

    View view;
    // Throws if the layout has no view with this id, or if that view is not a Switch; the quoted
    // name appears in that error.
    target.mSwitch = Utils.findRequiredViewAsType(source, R.id.led_mode_switch, "field 'mSwitch'", Switch.class);
    // One view serves both the mRigthBtn field and the save click handler.
    view = Utils.findRequiredView(source, R.id.right_btn, "field 'mRigthBtn' and method 'save'");
    target.mRigthBtn = Utils.castView(view, R.id.right_btn, "field 'mRigthBtn'", Button.class);
    mRigthBtnView = view;
    // The debouncing listener drops a rapid second tap, so a quick double tap sends a single
    // command.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.save();
      }
    });
    target.mTitle = Utils.findRequiredViewAsType(source, R.id.title, "field 'mTitle'", TextView.class);
    target.mLEDModeImg1 = Utils.findRequiredViewAsType(source, R.id.led_mode_level_1_img, "field 'mLEDModeImg1'", ImageView.class);
    target.mLEDModeImg2 = Utils.findRequiredViewAsType(source, R.id.led_mode_level_2_img, "field 'mLEDModeImg2'", ImageView.class);
    target.mLEDModeImg3 = Utils.findRequiredViewAsType(source, R.id.led_mode_level_3_img, "field 'mLEDModeImg3'", ImageView.class);
    target.mLEDModeImg4 = Utils.findRequiredViewAsType(source, R.id.led_mode_level_4_img, "field 'mLEDModeImg4'", ImageView.class);
    target.mLEDModeImgAuto = Utils.findRequiredViewAsType(source, R.id.led_mode_level_auto_img, "field 'mLEDModeImgAuto'", ImageView.class);
    // The row container that the activity hides while the switch is off.
    target.mLevelViews = Utils.findRequiredViewAsType(source, R.id.led_mode_level_views, "field 'mLevelViews'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.back_view, "method 'back'");
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.back();
      }
    });
    // The clickable rows have ids separate from their _img marker images bound above. Taps go to
    // the rows, and the activity then toggles the images.
    view = Utils.findRequiredView(source, R.id.led_mode_level_auto, "method 'setLEDModeAuto'");
    ledModeLevelAutoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.setLEDModeAuto();
      }
    });
    // Each level row maps to one setter, which fixes the value sent: 25 for level 1, rising to 100
    // for level 4.
    view = Utils.findRequiredView(source, R.id.led_mode_level_1, "method 'setLEDModeLevel1'");
    ledModeLevel1View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.setLEDModeLevel1();
      }
    });
    view = Utils.findRequiredView(source, R.id.led_mode_level_2, "method 'setLEDModeLevel2'");
    ledModeLevel2View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.setLEDModeLevel2();
      }
    });
    view = Utils.findRequiredView(source, R.id.led_mode_level_3, "method 'setLEDModeLevel3'");
    ledModeLevel3View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.setLEDModeLevel3();
      }
    });
    view = Utils.findRequiredView(source, R.id.led_mode_level_4, "method 'setLEDModeLevel4'");
    ledModeLevel4View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.setLEDModeLevel4();
      }
    });
  }

  @Override
  public void unbind() {
    SettingFillLight target = this.target;
    // Calling unbind twice throws here because the first call cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Fields are nulled on the activity, so activity code run after unbind finds no views.
    target.mSwitch = null;
    target.mRigthBtn = null;
    target.mTitle = null;
    target.mLEDModeImg1 = null;
    target.mLEDModeImg2 = null;
    target.mLEDModeImg3 = null;
    target.mLEDModeImg4 = null;
    target.mLEDModeImgAuto = null;
    target.mLevelViews = null;

    // Each stored view has its listener removed before its reference is dropped, so the views no
    // longer reach the activity.
    mRigthBtnView.setOnClickListener(null);
    mRigthBtnView = null;
    backView.setOnClickListener(null);
    backView = null;
    ledModeLevelAutoView.setOnClickListener(null);
    ledModeLevelAutoView = null;
    ledModeLevel1View.setOnClickListener(null);
    ledModeLevel1View = null;
    ledModeLevel2View.setOnClickListener(null);
    ledModeLevel2View = null;
    ledModeLevel3View.setOnClickListener(null);
    ledModeLevel3View = null;
    ledModeLevel4View.setOnClickListener(null);
    ledModeLevel4View = null;
  }
}
