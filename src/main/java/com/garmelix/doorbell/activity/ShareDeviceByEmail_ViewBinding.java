/*
 * Connects ShareDeviceByEmail's title, back button, email field and right button to their views by
 * id. Debouncing listeners go on the back button, which calls back, and the share button, which
 * calls startShare. Utils throws with the given description when a required view is missing or has
 * the wrong type. The two clicked views are kept so unbind can remove their listeners. unbind
 * nulls the fields and may run only once.
 */
package com.garmelix.doorbell.activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.CallSuper;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dravivia.garmelix.R;

public class ShareDeviceByEmail_ViewBinding implements Unbinder {
  private ShareDeviceByEmail target;

  /**
   * Held only so that unbind can detach the click listeners.
   */
  private View viewShareBtn;

  private View viewBtnLeft;

  public ShareDeviceByEmail_ViewBinding(final ShareDeviceByEmail target, View source) {
    this.target = target;

    View view;
    target.title = Utils.findRequiredViewAsType(source, R.id.activity_title, "field 'title'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btn_left, "field 'btnLeft' and method 'back'");
    target.btnLeft = Utils.castView(view, R.id.btn_left, "field 'btnLeft'", ImageButton.class);
    viewBtnLeft = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.back();
      }
    });
    target.mEDEmail = Utils.findRequiredViewAsType(source, R.id.share_email_et, "field 'mEDEmail'", EditText.class);
    target.btnRight = Utils.findRequiredViewAsType(source, R.id.btn_right, "field 'btnRight'", Button.class);
    // share_email_btn has no field in the activity; only its click, which runs startShare, is
    // bound.
    view = Utils.findRequiredView(source, R.id.share_email_btn, "method 'startShare'");
    viewShareBtn = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.startShare();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ShareDeviceByEmail target = this.target;
    // Throws on a second call, because target was cleared by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.title = null;
    target.btnLeft = null;
    target.mEDEmail = null;
    target.btnRight = null;

    viewBtnLeft.setOnClickListener(null);
    viewBtnLeft = null;
    viewShareBtn.setOnClickListener(null);
    viewShareBtn = null;
  }
}
