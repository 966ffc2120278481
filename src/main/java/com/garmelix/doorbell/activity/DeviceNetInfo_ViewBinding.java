/*
 * Binds DeviceNetInfo's title field and sends clicks on the back button and on the change-Wi-Fi,
 * speed and check rows to back, changeNetWork, testSpeed and check. The four clicked views are
 * held here only so that unbind can detach their listeners. unbind runs once and throws on a
 * second call.
 */
package com.garmelix.doorbell.activity;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dravivia.garmelix.R;

public class DeviceNetInfo_ViewBinding implements Unbinder {
  private DeviceNetInfo target;

  private View btnLeftView;

  private View changeWifiView;

  private View speedView;

  private View checkView;

  public DeviceNetInfo_ViewBinding(DeviceNetInfo target, View source) {
    this.target = target;

    View view;
    // mTitle is the only field written on the activity; every other view here is only a click
    // target.
    target.mTitle = Utils.findRequiredViewAsType(source, R.id.activity_title, "field 'mTitle'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btn_left, "method 'back'");
    btnLeftView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.back();
      }
    });
    // These are required lookups: each id must be in the bound layout, or construction throws with
    // the method named in the message.
    view = Utils.findRequiredView(source, R.id.net_info_wifi_change_views, "method 'changeNetWork'");
    changeWifiView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.changeNetWork();
      }
    });
    view = Utils.findRequiredView(source, R.id.net_info_wifi_speed_views, "method 'testSpeed'");
    speedView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.testSpeed();
      }
    });
    view = Utils.findRequiredView(source, R.id.net_info_wifi_check_views, "method 'check'");
    checkView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.check();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    DeviceNetInfo target = this.target;
    // A second call throws, because the first one nulls target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitle = null;

    // Detaches every listener added in the constructor, so the views stop referring to the
    // activity.
    btnLeftView.setOnClickListener(null);
    btnLeftView = null;
    changeWifiView.setOnClickListener(null);
    changeWifiView = null;
    speedView.setOnClickListener(null);
    speedView = null;
    checkView.setOnClickListener(null);
    checkView = null;
  }
}
