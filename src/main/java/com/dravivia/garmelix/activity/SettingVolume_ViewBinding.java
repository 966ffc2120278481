/*
 * Connects a SettingVolume screen to its layout: it finds the title, the save button, the value
 * label, the seek bar and the tips text under a root view, stores them in the activity, and sends
 * clicks on the right and left buttons to saveProperty and back. The two clicked views are kept so
 * that unbind can remove their listeners after it clears the fields.
 */
package com.dravivia.garmelix.activity;

import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dravivia.garmelix.R;

public class SettingVolume_ViewBinding implements Unbinder {
  private SettingVolume target;

  private View view2131296532;

  private View view2131296506;

  public SettingVolume_ViewBinding(SettingVolume target) {
    // Searches from the decor view, so this runs only after the content view is set.
    this(target, target.getWindow().getDecorView());
  }

  public SettingVolume_ViewBinding(final SettingVolume target, View source) {
    this.target = target;

    View view;
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    // The right button is both mBtnRight and the click source for saveProperty; binding fails if
    // the view is missing or has another type.
    view = Utils.findRequiredView(source, R.id.btn_right, "field 'mBtnRight' and method 'saveProperty'");
    target.mBtnRight = Utils.castView(view, R.id.btn_right, "field 'mBtnRight'", Button.class);
    view2131296532 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.saveProperty();
      }
    });
    target.mVolumeValue = Utils.findRequiredViewAsType(source, R.id.volume_value, "field 'mVolumeValue'", TextView.class);
    target.mSB = Utils.findRequiredViewAsType(source, R.id.volume_sb, "field 'mSB'", SeekBar.class);
    target.mTips = Utils.findRequiredViewAsType(source, R.id.tips, "field 'mTips'", TextView.class);
    // The left button has no field and is looked up only to route its clicks to back.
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
    SettingVolume target = this.target;
    // After the first call the target is null, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.title = null;
    target.mBtnRight = null;
    target.mVolumeValue = null;
    target.mSB = null;
    target.mTips = null;

    view2131296532.setOnClickListener(null);
    view2131296532 = null;
    view2131296506.setOnClickListener(null);
    view2131296506 = null;
  }
}
