/*
 * Binds AddDeviceOpenNewWiFi's four view fields and its back and next click handlers in the
 * constructor, and reverses this in unbind, which may be called only once.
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

public class AddDeviceOpenNewWiFi_ViewBinding implements Unbinder {
  /**
   * Set in the constructor and nulled by unbind, so a second unbind throws.
   */
  private AddDeviceOpenNewWiFi target;

  /**
   * Kept only so unbind can remove the listeners from the same views.
   */
  private View btnLeftView;

  private View nextView;

  public AddDeviceOpenNewWiFi_ViewBinding(AddDeviceOpenNewWiFi target, View source) {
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
    target.tips = Utils.findRequiredViewAsType(source, R.id.tips, "field 'tips'", TextView.class);
    target.mDeviceImg = Utils.findRequiredViewAsType(source, R.id.open_wifi_tip_battery_cam, "field 'mDeviceImg'", ImageView.class);
    // The next button gets no field on the target; only its click handler is bound.
    view = Utils.findRequiredView(source, R.id.open_wifi_next, "method 'next'");
    nextView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.next();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    AddDeviceOpenNewWiFi target = this.target;
    // Fails instead of touching the nulled view fields a second time.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btnLeft = null;
    target.title = null;
    target.tips = null;
    target.mDeviceImg = null;

    // Removing the listeners drops their references to the activity.
    btnLeftView.setOnClickListener(null);
    btnLeftView = null;
    nextView.setOnClickListener(null);
    nextView = null;
  }
}
