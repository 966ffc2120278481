/*
 * Binds the title, back button, right button, AP-mode row and AP-mode tips text of a
 * ChangeDeviceNetwork screen to the target's fields. Clicks on the back button, the AP-mode row
 * and the remote-mode row go to back, changeNetworkByAPMode and changeNetworkByRemoteMode. The
 * constructor does every lookup up front, so a missing id fails at bind time. unbind reverses this
 * once, clearing the fields and detaching the three listeners.
 */
package com.garmelix.doorbell.activity;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dravivia.garmelix.R;

public class ChangeDeviceNetwork_ViewBinding implements Unbinder {
  private ChangeDeviceNetwork target;

  private View btnLeftView;

  private View changeByApView;

  private View changeByRemoteView;

  public ChangeDeviceNetwork_ViewBinding(ChangeDeviceNetwork target, View source) {
    this.target = target;

    View view;
    target.title = Utils.findRequiredViewAsType(source, R.id.activity_title, "field 'title'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btn_left, "field 'btnLeft' and method 'back'");
    target.btnLeft = Utils.castView(view, R.id.btn_left, "field 'btnLeft'", ImageButton.class);
    btnLeftView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.back();
      }
    });
    // btnRight is bound as a field only; no click handler is attached to it here.
    target.btnRight = Utils.findRequiredViewAsType(source, R.id.btn_right, "field 'btnRight'", Button.class);
    // The AP-mode row is both a field and a click target, so one lookup feeds both castView and
    // setOnClickListener.
    view = Utils.findRequiredView(source, R.id.change_by_ap_views, "field 'mChangeByAPViews' and method 'changeNetworkByAPMode'");
    target.mChangeByAPViews = Utils.castView(view, R.id.change_by_ap_views, "field 'mChangeByAPViews'", RelativeLayout.class);
    changeByApView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.changeNetworkByAPMode();
      }
    });
    target.mChangeByAPTips = Utils.findRequiredViewAsType(source, R.id.change_by_ap_views_tips, "field 'mChangeByAPTips'", TextView.class);
    // The remote-mode row has no target field; its View is kept only so that unbind can remove the
    // listener.
    view = Utils.findRequiredView(source, R.id.change_by_remote_views, "method 'changeNetworkByRemoteMode'");
    changeByRemoteView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.changeNetworkByRemoteMode();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ChangeDeviceNetwork target = this.target;
    // A second call throws, because the first one nulls target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.title = null;
    target.btnLeft = null;
    target.btnRight = null;
    target.mChangeByAPViews = null;
    target.mChangeByAPTips = null;

    btnLeftView.setOnClickListener(null);
    btnLeftView = null;
    changeByApView.setOnClickListener(null);
    changeByApView = null;
    changeByRemoteView.setOnClickListener(null);
    changeByRemoteView = null;
  }
}
