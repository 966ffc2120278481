/*
 * Connects SettingVolume's fields to the views of its layout and sends clicks to its methods. The
 * constructor looks up the title, save button, value label, seek bar and tip by id, and Utils
 * throws when one is missing. Debouncing listeners on the save and back buttons call saveProperty
 * and back. The two clicked views are kept so unbind can detach them. unbind nulls everything and
 * throws if called again.
 */
package com.garmelix.doorbell.activity;

import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.CallSuper;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dravivia.garmelix.R;

public class SettingVolume_ViewBinding implements Unbinder {
  private SettingVolume target;

  /**
   * Kept only so that unbind can clear their click listeners.
   */
  private View viewBtnRight;

  private View viewBtnLeft;

  public SettingVolume_ViewBinding(final SettingVolume target, View source) {
    this.target = target;

    View view;
    target.title = Utils.findRequiredViewAsType(source, R.id.activity_title, "field 'title'", TextView.class);
    // The same view fills mBtnRight and triggers saveProperty, so the one lookup serves both.
    view = Utils.findRequiredView(source, R.id.btn_right, "field 'mBtnRight' and method 'saveProperty'");
    target.mBtnRight = Utils.castView(view, R.id.btn_right, "field 'mBtnRight'", Button.class);
    viewBtnRight = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.saveProperty();
      }
    });
    target.mVolumeValue = Utils.findRequiredViewAsType(source, R.id.volume_value, "field 'mVolumeValue'", TextView.class);
    target.mSB = Utils.findRequiredViewAsType(source, R.id.volume_sb, "field 'mSB'", SeekBar.class);
    target.mTips = Utils.findRequiredViewAsType(source, R.id.setting_tips, "field 'mTips'", TextView.class);
    // btn_left is bound only for its click; SettingVolume has no field for it.
    view = Utils.findRequiredView(source, R.id.btn_left, "method 'back'");
    viewBtnLeft = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.back();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    SettingVolume target = this.target;
    // A second call throws, because the first call cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Releases the activity's view references after unbinding.
    target.title = null;
    target.mBtnRight = null;
    target.mVolumeValue = null;
    target.mSB = null;
    target.mTips = null;

    viewBtnRight.setOnClickListener(null);
    viewBtnRight = null;
    viewBtnLeft.setOnClickListener(null);
    viewBtnLeft = null;
  }
}
