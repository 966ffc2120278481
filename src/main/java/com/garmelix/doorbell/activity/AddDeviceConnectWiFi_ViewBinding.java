/*
 * Binds the AddDeviceConnectWiFi layout to three of its fields and routes its back and next
 * buttons to back and next. Each lookup fails fast on a missing id, and each click is debounced.
 * unbind nulls the fields and removes both listeners.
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

public class AddDeviceConnectWiFi_ViewBinding implements Unbinder {
  private AddDeviceConnectWiFi target;

  private View btnLeftView;

  private View nextView;

  public AddDeviceConnectWiFi_ViewBinding(final AddDeviceConnectWiFi target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.btn_left, "field 'btnLeft' and method 'back'");
    target.btnLeft = Utils.castView(view, R.id.btn_left, "field 'btnLeft'", ImageButton.class);
    btnLeftView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.back();
      }
    });
    target.title = Utils.findRequiredViewAsType(source, R.id.activity_title, "field 'title'", TextView.class);
    target.mDeviceImg = Utils.findRequiredViewAsType(source, R.id.open_wifi_tip, "field 'mDeviceImg'", ImageView.class);
    // connect_wifi_next has no field on the target, so the view is held here only to detach its
    // listener in unbind.
    view = Utils.findRequiredView(source, R.id.connect_wifi_next, "method 'next'");
    nextView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.next();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    AddDeviceConnectWiFi target = this.target;
    // A second unbind throws, because this.target is cleared before anything else.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btnLeft = null;
    target.title = null;
    target.mDeviceImg = null;

    btnLeftView.setOnClickListener(null);
    btnLeftView = null;
    nextView.setOnClickListener(null);
    nextView = null;
  }
}
