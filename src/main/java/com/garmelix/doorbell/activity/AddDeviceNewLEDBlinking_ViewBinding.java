/*
 * Binds AddDeviceNewLEDBlinking's three view fields and its back, next and no click handlers in
 * the constructor, and reverses all of it in unbind. Each lookup throws if its id is missing under
 * source, and unbind may be called only once.
 */
package com.garmelix.doorbell.activity;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dravivia.garmelix.R;

public class AddDeviceNewLEDBlinking_ViewBinding implements Unbinder {
  /**
   * Set in the constructor and nulled by unbind, so a second unbind can be detected.
   */
  private AddDeviceNewLEDBlinking target;

  /**
   * Views that have listeners are kept here only so unbind can detach those listeners.
   */
  private View btnLeftView;

  private View yesView;

  private View noView;

  public AddDeviceNewLEDBlinking_ViewBinding(AddDeviceNewLEDBlinking target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.btn_left, "field 'btnLeft' and method 'back'");
    target.btnLeft = Utils.castView(view, R.id.btn_left, "field 'btnLeft'", ImageButton.class);
    btnLeftView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.back();
      }
    });
    target.title = Utils.findRequiredViewAsType(source, R.id.activity_title, "field 'title'", TextView.class);
    target.mImageView = Utils.findRequiredViewAsType(source, R.id.open_wifi_tip_2, "field 'mImageView'", ImageView.class);
    // The "yes" and "no" views get no field on the target; only their click handlers are wired.
    view = Utils.findRequiredView(source, R.id.blinking_yes, "method 'next'");
    yesView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.next();
      }
    });
    view = Utils.findRequiredView(source, R.id.blinking_no, "method 'no'");
    noView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.no();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    AddDeviceNewLEDBlinking target = this.target;
    // Repeating unbind throws instead of touching the nulled view fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btnLeft = null;
    target.title = null;
    target.mImageView = null;

    // Removing the listeners releases their references to the target activity.
    btnLeftView.setOnClickListener(null);
    btnLeftView = null;
    yesView.setOnClickListener(null);
    yesView = null;
    noView.setOnClickListener(null);
    noView = null;
  }
}
