/*
 * Binds the views of an AddDeviceOpenNewWiFi screen: its back button, title, tips text and device
 * image, plus click listeners that call back and next. The two clickable views are kept in fields
 * so that unbind can detach them. unbind nulls everything it set and throws on a second call.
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

public class AddDeviceOpenNewWiFi_ViewBinding implements Unbinder {
  /**
   * Screen being bound; set to null by unbind to mark the bindings as cleared.
   */
  private AddDeviceOpenNewWiFi target;

  private View view2131296506;

  private View view2131297540;

  public AddDeviceOpenNewWiFi_ViewBinding(AddDeviceOpenNewWiFi target) {
    this(target, target.getWindow().getDecorView());
  }

  public AddDeviceOpenNewWiFi_ViewBinding(final AddDeviceOpenNewWiFi target, View source) {
    this.target = target;

    View view;
    // btn_left is both the btnLeft field and a click target that calls back.
    view = Utils.findRequiredView(source, R.id.btn_left, "field 'btnLeft' and method 'back'");
    target.btnLeft = Utils.castView(view, R.id.btn_left, "field 'btnLeft'", ImageButton.class);
    view2131296506 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.back();
      }
    });
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.tips = Utils.findRequiredViewAsType(source, R.id.tips, "field 'tips'", TextView.class);
    target.mDeviceImg = Utils.findRequiredViewAsType(source, R.id.open_wifi_tip_battery_cam, "field 'mDeviceImg'", ImageView.class);
    // open_wifi_next is click-only; a missing id makes findRequiredView throw.
    view = Utils.findRequiredView(source, R.id.open_wifi_next, "method 'next'");
    view2131297540 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.next();
      }
    });
  }

  @Override
  public void unbind() {
    AddDeviceOpenNewWiFi target = this.target;
    // Guards against a second unbind.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btnLeft = null;
    target.title = null;
    target.tips = null;
    target.mDeviceImg = null;

    // Listeners are removed before the references are dropped.
    view2131296506.setOnClickListener(null);
    view2131296506 = null;
    view2131297540.setOnClickListener(null);
    view2131297540 = null;
  }
}
