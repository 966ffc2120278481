/*
 * Connects SettingDeviceVolume's views and click handlers to its layout by id, and undoes that in
 * unbind. The constructor finds each required view and casts it into the matching field. It also
 * wraps the right button and the back view in debouncing listeners that call saveProperty and
 * back. unbind nulls the fields and listeners and may run only once.
 */
package com.dravivia.garmelix.activity;

import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dravivia.garmelix.R;

public class SettingDeviceVolume_ViewBinding implements Unbinder {
  private SettingDeviceVolume target;

  private View mBtnRightView;

  private View backView;

  public SettingDeviceVolume_ViewBinding(SettingDeviceVolume target) {
    // Searches the activity's whole decor view, so it must run after setContentView.
    this(target, target.getWindow().getDecorView());
  }

  public SettingDeviceVolume_ViewBinding(final SettingDeviceVolume target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is absent, and the quoted text names the field and method
    // in that error.
    view = Utils.findRequiredView(source, R.id.right_btn, "field 'mBtnRight' and method 'saveProperty'");
    target.mBtnRight = Utils.castView(view, R.id.right_btn, "field 'mBtnRight'", Button.class);
    mBtnRightView = view;
    // The debouncing listener drops a rapid second tap, so a quick double tap runs saveProperty
    // once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.saveProperty();
      }
    });
    target.mVolumeValue = Utils.findRequiredViewAsType(source, R.id.param_ring_volume_value, "field 'mVolumeValue'", TextView.class);
    target.mSB = Utils.findRequiredViewAsType(source, R.id.detection_value_sb, "field 'mSB'", SeekBar.class);
    target.mSetViews = Utils.findRequiredViewAsType(source, R.id.detection_set_views, "field 'mSetViews'", RelativeLayout.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.mTips = Utils.findRequiredViewAsType(source, R.id.tips, "field 'mTips'", TextView.class);
    view = Utils.findRequiredView(source, R.id.back_view, "method 'back'");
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
    SettingDeviceVolume target = this.target;
    // A second unbind call fails here because the first call cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mBtnRight = null;
    target.mVolumeValue = null;
    target.mSB = null;
    target.mSetViews = null;
    target.title = null;
    target.mTips = null;

    // Detaches the listeners so the views no longer hold references to the activity.
    mBtnRightView.setOnClickListener(null);
    mBtnRightView = null;
    backView.setOnClickListener(null);
    backView = null;
  }
}
