/*
 * Finds the back button, title and tip image of an AddDeviceConnectWiFi screen by id and assigns
 * them to its fields. It also sends taps on the back button and the Next view to back and next.
 * The one-argument constructor searches the activity's decor view. unbind clears the fields and
 * listeners and throws if called again.
 */
package com.dravivia.garmelix.activity;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dravivia.garmelix.R;

public class AddDeviceConnectWiFi_ViewBinding implements Unbinder {
  private AddDeviceConnectWiFi target;

  private View btnLeftView;

  private View connectWifiNextView;

  public AddDeviceConnectWiFi_ViewBinding(AddDeviceConnectWiFi target) {
    this(target, target.getWindow().getDecorView());
  }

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
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.mDeviceImg = Utils.findRequiredViewAsType(source, R.id.open_wifi_tip, "field 'mDeviceImg'", ImageView.class);
    // The Next view is only wired to a method and is never stored on target, so the only thing to
    // undo later is its listener.
    view = Utils.findRequiredView(source, R.id.connect_wifi_next, "method 'next'");
    connectWifiNextView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.next();
      }
    });
  }

  @Override
  public void unbind() {
    AddDeviceConnectWiFi target = this.target;
    // Clearing this.target first makes a repeated unbind fail here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btnLeft = null;
    target.title = null;
    target.mDeviceImg = null;

    btnLeftView.setOnClickListener(null);
    btnLeftView = null;
    connectWifiNextView.setOnClickListener(null);
    connectWifiNextView = null;
  }
}
