/*
 * Binds the AddDeviceFailReason layout. btn_left becomes the btnLeft field and calls back,
 * activity_title fills title, and input_wifi_next calls tryAgain. Both click listeners are
 * debounced and kept in fields so that unbind can remove them after it nulls the target's fields.
 */
package com.garmelix.doorbell.activity;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.CallSuper;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dravivia.garmelix.R;

public class AddDeviceFailReason_ViewBinding implements Unbinder {
  private AddDeviceFailReason target;

  private View btnLeftView;

  private View tryAgainView;

  public AddDeviceFailReason_ViewBinding(final AddDeviceFailReason target, View source) {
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
    // The retry button reuses the input_wifi_next id, and the target keeps no field for it.
    view = Utils.findRequiredView(source, R.id.input_wifi_next, "method 'tryAgain'");
    tryAgainView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.tryAgain();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    AddDeviceFailReason target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btnLeft = null;
    target.title = null;

    // Removing the listeners releases the anonymous classes that capture the target, so the views
    // no longer keep the activity reachable.
    btnLeftView.setOnClickListener(null);
    btnLeftView = null;
    tryAgainView.setOnClickListener(null);
    tryAgainView = null;
  }
}
