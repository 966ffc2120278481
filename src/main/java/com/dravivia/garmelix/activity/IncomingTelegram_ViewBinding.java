/*
 * Connects IncomingTelegram's two text fields and its hang-up and answer buttons to views found by
 * id, and undoes that in unbind. The constructor throws if a required view is missing or has the
 * wrong type. Clicks reach hangup and hangOn through debouncing listeners.
 */
package com.dravivia.garmelix.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dravivia.garmelix.R;

public class IncomingTelegram_ViewBinding implements Unbinder {
  /**
   * Non-null while bound; unbind sets it to null and uses that to refuse a second call.
   */
  private IncomingTelegram target;

  private View view2131297099;

  private View view2131297098;

  /**
   * Searches from the window's decor view, so the content view must be set before this runs.
   */
  public IncomingTelegram_ViewBinding(IncomingTelegram target) {
    this(target, target.getWindow().getDecorView());
  }

  public IncomingTelegram_ViewBinding(final IncomingTelegram target, View source) {
    this.target = target;

    View view;
    target.mDeviceName = Utils.findRequiredViewAsType(source, R.id.device_name, "field 'mDeviceName'", TextView.class);
    target.mTime = Utils.findRequiredViewAsType(source, R.id.time, "field 'mTime'", TextView.class);
    view = Utils.findRequiredView(source, R.id.hang_up, "method 'hangup'");
    view2131297099 = view;
    // Rapid repeat taps are dropped, so hangOn cannot start two live views from one double tap.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.hangup();
      }
    });
    view = Utils.findRequiredView(source, R.id.hang_on, "method 'hangOn'");
    view2131297098 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.hangOn();
      }
    });
  }

  @Override
  public void unbind() {
    IncomingTelegram target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mDeviceName = null;
    target.mTime = null;

    // Detaching the listeners keeps the buttons from calling into the unbound activity.
    view2131297099.setOnClickListener(null);
    view2131297099 = null;
    view2131297098.setOnClickListener(null);
    view2131297098 = null;
  }
}
