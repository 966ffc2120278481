/*
 * Connects AddDeviceBLEForScan to its layout. It finds each view by ID, stores it in the
 * activity's fields, and attaches click listeners that call back(), next() and scanBlutooth(). The
 * three clickable views are also kept here so that unbind() can detach their listeners and drop
 * every reference to the activity.
 */
package com.dravivia.garmelix.activity;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dravivia.garmelix.R;

public class AddDeviceBLEForScan_ViewBinding implements Unbinder {
  private AddDeviceBLEForScan target;

  private View view7f090504;
  private View view7f090505;
  private View view7f0900fa;

  /**
   * Searches the activity's whole window, starting from its decor view.
   */
  public AddDeviceBLEForScan_ViewBinding(AddDeviceBLEForScan target) {
    this(target, target.getWindow().getDecorView());
  }

  public AddDeviceBLEForScan_ViewBinding(final AddDeviceBLEForScan target, View source) {
    this.target = target;

    View view;
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.btnRight = Utils.findRequiredViewAsType(source, R.id.btn_right, "field 'btnRight'", Button.class);
    target.mBleImg = Utils.findRequiredViewAsType(source, R.id.ble_to_doorbell_img, "field 'mBleImg'", ImageView.class);
    target.mTVProgress = Utils.findRequiredViewAsType(source, R.id.progress_tv, "field 'mTVProgress'", TextView.class);
    // One lookup serves both the field and the click handler. DebouncingOnClickListener filters
    // out rapid repeated taps.
    view = Utils.findRequiredView(source, R.id.open_wifi_next, "field 'openWifiNext' and method 'next'");
    target.openWifiNext = Utils.castView(view, R.id.open_wifi_next, "field 'openWifiNext'", Button.class);
    view7f090504 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.next();
      }
    });
    view = Utils.findRequiredView(source, R.id.open_wifi_scan, "field 'openWifiScane' and method 'scanBlutooth'");
    target.openWifiScane = Utils.castView(view, R.id.open_wifi_scan, "field 'openWifiScane'", Button.class);
    view7f090505 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.scanBlutooth();
      }
    });
    target.myToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'myToolbar'", Toolbar.class);
    target.bleTips = Utils.findRequiredViewAsType(source, R.id.ble_to_doorbell_tips_tv, "field 'bleTips'", TextView.class);
    // The back view has no field in the activity; it is looked up only to attach its click
    // handler.
    view = Utils.findRequiredView(source, R.id.back, "method 'back'");
    view7f0900fa = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.back();
      }
    });
  }

  /**
   * Can run only once: a second call finds target null and throws. It nulls the activity's view
   * fields and removes the click listeners so that none of them still points at the activity.
   */
  @Override public void unbind() {
    AddDeviceBLEForScan target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.title = null;
    target.btnRight = null;
    target.mBleImg = null;
    target.mTVProgress = null;
    target.openWifiNext = null;
    target.openWifiScane = null;
    target.myToolbar = null;
    target.bleTips = null;

    view7f090504.setOnClickListener(null);
    view7f090504 = null;
    view7f090505.setOnClickListener(null);
    view7f090505 = null;
    view7f0900fa.setOnClickListener(null);
    view7f0900fa = null;
  }
}
