/*
 * Binds DeviceOffLine's title, right button and toolbar fields, and sends back-button clicks to
 * back. Only the back button's view is kept here, because it is the one view with a listener to
 * detach. unbind clears the three fields and that listener, and works only once.
 */
package com.garmelix.doorbell.activity;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toolbar;

import androidx.annotation.CallSuper;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dravivia.garmelix.R;

public class DeviceOffLine_ViewBinding implements Unbinder {
  private DeviceOffLine target;

  private View btnLeftView;

  public DeviceOffLine_ViewBinding(DeviceOffLine target, View source) {
    this.target = target;

    View view;
    target.title = Utils.findRequiredViewAsType(source, R.id.activity_title, "field 'title'", TextView.class);
    target.btnRight = Utils.findRequiredViewAsType(source, R.id.btn_right, "field 'btnRight'", Button.class);
    // castView throws if my_toolbar is not an android.widget.Toolbar, matching the field's
    // declared type.
    target.btnToolbar = Utils.findRequiredViewAsType(source, R.id.my_toolbar, "field 'btnToolbar'", Toolbar.class);
    view = Utils.findRequiredView(source, R.id.btn_left, "method 'back'");
    btnLeftView = view;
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
    DeviceOffLine target = this.target;
    // A second unbind throws, because target was already nulled.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.title = null;
    target.btnRight = null;
    target.btnToolbar = null;

    btnLeftView.setOnClickListener(null);
    btnLeftView = null;
  }
}
