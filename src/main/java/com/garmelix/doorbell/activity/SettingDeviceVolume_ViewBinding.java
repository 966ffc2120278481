/*
 * Connects SettingDeviceVolume's annotated fields and click handlers to the inflated layout;
 * ButterKnife.bind creates this binding. The constructor looks up each required view, assigns it
 * to the activity, and hooks the two buttons to saveProperty and back through debouncing
 * listeners. unbind undoes all of this, and it can run only once.
 */
package com.garmelix.doorbell.activity;

import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.CallSuper;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dravivia.garmelix.R;

public class SettingDeviceVolume_ViewBinding implements Unbinder {
  /**
   * Cleared on unbind; a null value here marks the bindings as already released.
   */
  private SettingDeviceVolume target;

  /**
   * Kept only so that unbind can detach the listener from the save button.
   */
  private View viewBtnRight;

  private View viewBtnLeft;

  public SettingDeviceVolume_ViewBinding(final SettingDeviceVolume target, View source) {
    this.target = target;

    View view;
    // If the layout lacks this view, the lookup fails with an error that names this field and
    // method.
    view = Utils.findRequiredView(source, R.id.btn_right, "field 'mBtnRight' and method 'saveProperty'");
    target.mBtnRight = Utils.castView(view, R.id.btn_right, "field 'mBtnRight'", Button.class);
    viewBtnRight = view;
    // The debouncing listener ignores further clicks until the main thread has handled the current
    // one, so a double tap triggers a single save.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.saveProperty();
      }
    });
    target.mVolumeValue = Utils.findRequiredViewAsType(source, R.id.param_ring_volume_value, "field 'mVolumeValue'", TextView.class);
    target.mSB = Utils.findRequiredViewAsType(source, R.id.detection_value_sb, "field 'mSB'", SeekBar.class);
    target.mSetViews = Utils.findRequiredViewAsType(source, R.id.detection_set_views, "field 'mSetViews'", RelativeLayout.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.activity_title, "field 'title'", TextView.class);
    target.mTips = Utils.findRequiredViewAsType(source, R.id.setting_tips, "field 'mTips'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btn_left, "method 'back'");
    viewBtnLeft = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.back();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    SettingDeviceVolume target = this.target;
    // A second unbind throws instead of passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mBtnRight = null;
    target.mVolumeValue = null;
    target.mSB = null;
    target.mSetViews = null;
    target.title = null;
    target.mTips = null;

    viewBtnRight.setOnClickListener(null);
    viewBtnRight = null;
    viewBtnLeft.setOnClickListener(null);
    viewBtnLeft = null;
  }
}
