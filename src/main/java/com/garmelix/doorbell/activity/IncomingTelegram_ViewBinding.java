/*
 * Binds IncomingTelegram's device-name and countdown text views and routes the hang_up and hang_on
 * views to hangup and hangOn. It keeps those two views so that unbind can detach their listeners.
 */
package com.garmelix.doorbell.activity;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dravivia.garmelix.R;

public class IncomingTelegram_ViewBinding implements Unbinder {
  private IncomingTelegram target;

  private View viewHangUp;

  private View viewHangOn;

  public IncomingTelegram_ViewBinding(final IncomingTelegram target, View source) {
    this.target = target;

    View view;
    target.mDeviceName = Utils.findRequiredViewAsType(source, R.id.device_name, "field 'mDeviceName'", TextView.class);
    // The countdown view's id comes from butterknife.R, not the app's R class, so the layout must
    // use that id.
    target.mTime = Utils.findRequiredViewAsType(source, butterknife.R.id.time, "field 'mTime'", TextView.class);
    view = Utils.findRequiredView(source, R.id.hang_up, "method 'hangup'");
    viewHangUp = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.hangup();
      }
    });
    view = Utils.findRequiredView(source, R.id.hang_on, "method 'hangOn'");
    viewHangOn = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.hangOn();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    IncomingTelegram target = this.target;
    // unbind works once: target is cleared first, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mDeviceName = null;
    target.mTime = null;

    // Detaching the listeners stops the views from holding the activity through the anonymous
    // handlers.
    viewHangUp.setOnClickListener(null);
    viewHangUp = null;
    viewHangOn.setOnClickListener(null);
    viewHangOn = null;
  }
}
