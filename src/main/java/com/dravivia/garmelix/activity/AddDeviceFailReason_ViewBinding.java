/*
 * Binds the back button and title of an AddDeviceFailReason screen to its fields. Taps on the back
 * button go to back, and taps on the input_wifi_next view go to tryAgain. The one-argument
 * constructor searches the activity's decor view, so the content view must be set first. unbind
 * clears all of it, once.
 */
package com.dravivia.garmelix.activity;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dravivia.garmelix.R;

public class AddDeviceFailReason_ViewBinding implements Unbinder {
  private AddDeviceFailReason target;

  private View btnLeftView;

  private View tryAgainView;

  public AddDeviceFailReason_ViewBinding(AddDeviceFailReason target) {
    this(target, target.getWindow().getDecorView());
  }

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
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    // input_wifi_next is wired to tryAgain only and is never stored on target.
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
  public void unbind() {
    AddDeviceFailReason target = this.target;
    // A second unbind fails here because target was already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btnLeft = null;
    target.title = null;

    // Detaching the listeners lets the views drop the anonymous classes that hold the old target.
    btnLeftView.setOnClickListener(null);
    btnLeftView = null;
    tryAgainView.setOnClickListener(null);
    tryAgainView = null;
  }
}
