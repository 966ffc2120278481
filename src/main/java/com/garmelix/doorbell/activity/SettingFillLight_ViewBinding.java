/*
 * Connects SettingFillLight's annotated fields and click handlers to the inflated layout;
 * ButterKnife.bind creates this binding. The constructor finds every required view and stores it
 * on the activity. It also attaches debouncing click listeners that call save, back and the five
 * level methods, and keeps each clickable view here. unbind clears the activity's fields and
 * detaches those listeners, and it can run only once.
 */
package com.garmelix.doorbell.activity;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.CallSuper;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dravivia.garmelix.R;

public class SettingFillLight_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which is how a repeated unbind is detected.
   */
  private SettingFillLight target;

  /**
   * This and the other view fields below exist only so that unbind can remove the listener each
   * one received.
   */
  private View viewBtnLeft;

  private View viewBtnRight;

  private View viewLevelAuto;

  private View viewLevel1;

  private View viewLevel2;

  private View viewLevel3;

  private View viewLevel4;

  public SettingFillLight_ViewBinding(final SettingFillLight target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType fails with a message naming the field if the id is missing or the
    // view has a different type.
    target.mSwitch = Utils.findRequiredViewAsType(source, R.id.led_mode_switch, "field 'mSwitch'", Switch.class);
    // btn_right is both stored as mRigthBtn and wired to save, so one lookup serves both.
    view = Utils.findRequiredView(source, R.id.btn_right, "field 'mRigthBtn' and method 'save'");
    target.mRigthBtn = Utils.castView(view, R.id.btn_right, "field 'mRigthBtn'", Button.class);
    viewBtnRight = view;
    // The debouncing listener ignores further clicks until the main thread has handled the current
    // one, so a double tap sends one command.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.save();
      }
    });
    target.mTitle = Utils.findRequiredViewAsType(source, R.id.activity_title, "field 'mTitle'", TextView.class);
    target.mLEDModeImg1 = Utils.findRequiredViewAsType(source, R.id.led_mode_level_1_img, "field 'mLEDModeImg1'", ImageView.class);
    target.mLEDModeImg2 = Utils.findRequiredViewAsType(source, R.id.led_mode_level_2_img, "field 'mLEDModeImg2'", ImageView.class);
    target.mLEDModeImg3 = Utils.findRequiredViewAsType(source, R.id.led_mode_level_3_img, "field 'mLEDModeImg3'", ImageView.class);
    target.mLEDModeImg4 = Utils.findRequiredViewAsType(source, R.id.led_mode_level_4_img, "field 'mLEDModeImg4'", ImageView.class);
    target.mLEDModeImgAuto = Utils.findRequiredViewAsType(source, R.id.led_mode_level_auto_img, "field 'mLEDModeImgAuto'", ImageView.class);
    target.mLevelViews = Utils.findRequiredViewAsType(source, R.id.led_mode_level_views, "field 'mLevelViews'", LinearLayout.class);
    // btn_left has no field; it is looked up only to attach the back handler.
    view = Utils.findRequiredView(source, R.id.btn_left, "method 'back'");
    viewBtnLeft = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.back();
      }
    });
    // The level rows take the clicks, not their tick images; the activity only shows or hides the
    // images.
    view = Utils.findRequiredView(source, R.id.led_mode_level_auto, "method 'setLEDModeAuto'");
    viewLevelAuto = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.setLEDModeAuto();
      }
    });
    view = Utils.findRequiredView(source, R.id.led_mode_level_1, "method 'setLEDModeLevel1'");
    viewLevel1 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.setLEDModeLevel1();
      }
    });
    view = Utils.findRequiredView(source, R.id.led_mode_level_2, "method 'setLEDModeLevel2'");
    viewLevel2 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.setLEDModeLevel2();
      }
    });
    view = Utils.findRequiredView(source, R.id.led_mode_level_3, "method 'setLEDModeLevel3'");
    viewLevel3 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.setLEDModeLevel3();
      }
    });
    view = Utils.findRequiredView(source, R.id.led_mode_level_4, "method 'setLEDModeLevel4'");
    viewLevel4 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.setLEDModeLevel4();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    SettingFillLight target = this.target;
    // A second unbind throws instead of touching views that are already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mSwitch = null;
    target.mRigthBtn = null;
    target.mTitle = null;
    target.mLEDModeImg1 = null;
    target.mLEDModeImg2 = null;
    target.mLEDModeImg3 = null;
    target.mLEDModeImg4 = null;
    target.mLEDModeImgAuto = null;
    // After this point the activity's view fields are null, so its methods must not touch them.
    target.mLevelViews = null;

    // Once the listeners are removed, taps after unbind no longer reach the activity.
    viewBtnRight.setOnClickListener(null);
    viewBtnRight = null;
    viewBtnLeft.setOnClickListener(null);
    viewBtnLeft = null;
    viewLevelAuto.setOnClickListener(null);
    viewLevelAuto = null;
    viewLevel1.setOnClickListener(null);
    viewLevel1 = null;
    viewLevel2.setOnClickListener(null);
    viewLevel2 = null;
    viewLevel3.setOnClickListener(null);
    viewLevel3 = null;
    viewLevel4.setOnClickListener(null);
    viewLevel4 = null;
  }
}
