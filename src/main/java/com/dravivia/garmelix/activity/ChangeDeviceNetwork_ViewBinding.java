/*
 * Connects ChangeDeviceNetwork to its layout: it finds the title, back button, right button and
 * two choice areas by id under a root view. Clicks on the back button go to back, on
 * change_by_ap_views to changeNetworkByAPMode and on change_by_remote_views to
 * changeNetworkByRemoteMode, each through a debouncing listener. unbind clears the stored fields
 * and listeners and throws if it is called twice.
 */
package com.dravivia.garmelix.activity;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dravivia.garmelix.R;

public class ChangeDeviceNetwork_ViewBinding implements Unbinder {
  private ChangeDeviceNetwork target;

  /**
   * Holds the three clickable views so unbind can remove their listeners; change_by_remote_views
   * is kept only here.
   */
  private View changeByAPViews;
  private View changeByRemoteViews;
  private View btnLeftView;

  public ChangeDeviceNetwork_ViewBinding(ChangeDeviceNetwork target) {
    // The decor view is the root, so this form needs setContentView to have run already.
    this(target, target.getWindow().getDecorView());
  }

  public ChangeDeviceNetwork_ViewBinding(final ChangeDeviceNetwork target, View source) {
    this.target = target;

    View view;
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    view = Utils.findRequiredView(source, R.id.left_btn, "field 'btnLeft' and method 'back'");
    target.btnLeft = Utils.castView(view, R.id.left_btn, "field 'btnLeft'", ImageButton.class);
    btnLeftView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.back();
      }
    });
    // right_btn must be a Button and gets no click handler in this binding.
    target.btnRight = Utils.findRequiredViewAsType(source, R.id.right_btn, "field 'btnRight'", Button.class);
    view = Utils.findRequiredView(source, R.id.change_by_ap_views, "field 'mChangeByAPViews' and method 'changeNetworkByAPMode'");
    target.mChangeByAPViews = Utils.castView(view, R.id.change_by_ap_views, "field 'mChangeByAPViews'", RelativeLayout.class);
    changeByAPViews = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.changeNetworkByAPMode();
      }
    });
    target.mChangeByAPTips = Utils.findRequiredViewAsType(source, R.id.change_by_ap_views_tips, "field 'mChangeByAPTips'", TextView.class);
    // The remote-mode area only gets a click handler and is not stored on the activity.
    view = Utils.findRequiredView(source, R.id.change_by_remote_views, "method 'changeNetworkByRemoteMode'");
    changeByRemoteViews = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.changeNetworkByRemoteMode();
      }
    });
  }

  @Override
  public void unbind() {
    ChangeDeviceNetwork target = this.target;
    // Once target has been cleared, a second unbind throws instead of running again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.title = null;
    target.btnLeft = null;
    target.btnRight = null;
    target.mChangeByAPViews = null;
    target.mChangeByAPTips = null;

    btnLeftView.setOnClickListener(null);
    btnLeftView = null;
    changeByAPViews.setOnClickListener(null);
    changeByAPViews = null;
    changeByRemoteViews.setOnClickListener(null);
    changeByRemoteViews = null;
  }
}
