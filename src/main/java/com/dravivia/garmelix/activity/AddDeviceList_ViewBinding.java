/*
 * Binds the views of an AddDeviceList screen to its fields and click handlers, and later undoes
 * that binding. The constructor finds each required view under a root view, stores typed
 * references on the target, keeps each clickable view in a field of its own and attaches a
 * debouncing listener that calls one target method. unbind then nulls the target's fields and
 * detaches every listener. unbind may run once only, because a second call finds the target
 * cleared and throws IllegalStateException.
 */
package com.dravivia.garmelix.activity;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dravivia.garmelix.R;

public class AddDeviceList_ViewBinding implements Unbinder {
  /**
   * Screen whose fields are filled and whose methods are called; unbind sets this to null, which
   * marks the binding as cleared.
   */
  private AddDeviceList target;

  /**
   * Each view field below holds a clickable view so that unbind can remove its listener; the shown
   * code reads them nowhere else.
   */
  private View view2131296506;

  private View view2131296391;

  private View view2131296384;

  private View view2131296385;

  private View view2131296386;

  private View view2131296873;

  public AddDeviceList_ViewBinding(AddDeviceList target) {
    // Searches from the window's decor view, so the activity's content view must already be set
    // when this runs.
    this(target, target.getWindow().getDecorView());
  }

  public AddDeviceList_ViewBinding(final AddDeviceList target, View source) {
    this.target = target;

    View view;
    // btn_left is looked up once and serves both as the btnLeft field and as a click target whose
    // clicks go to rightBtn.
    view = Utils.findRequiredView(source, R.id.btn_left, "field 'btnLeft' and method 'rightBtn'");
    target.btnLeft = Utils.castView(view, R.id.btn_left, "field 'btnLeft'", ImageButton.class);
    view2131296506 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.rightBtn();
      }
    });
    target.btnRight = Utils.findRequiredViewAsType(source, R.id.btn_right, "field 'btnRight'", Button.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.batteryCam1Name = Utils.findRequiredViewAsType(source, R.id.battery_cam_1_name, "field 'batteryCam1Name'", TextView.class);
    target.batteryCam2Name = Utils.findRequiredViewAsType(source, R.id.battery_cam_2_name, "field 'batteryCam2Name'", TextView.class);
    target.batteryCam3Name = Utils.findRequiredViewAsType(source, R.id.battery_cam_3_name, "field 'batteryCam3Name'", TextView.class);
    // The remaining views are click-only: each is found, kept for unbind and wired to its own
    // target method. A missing id makes findRequiredView throw, so the layout and these ids must
    // stay in step.
    view = Utils.findRequiredView(source, R.id.add_device_doorbell_1, "method 'openOpenWiFiFromV7'");
    view2131296391 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.openOpenWiFiFromV7();
      }
    });
    view = Utils.findRequiredView(source, R.id.add_battery_cam_1, "method 'openOpenWiFiFromBatteryCam1'");
    view2131296384 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.openOpenWiFiFromBatteryCam1();
      }
    });
    view = Utils.findRequiredView(source, R.id.add_battery_cam_2, "method 'openOpenWiFiFromBatteryCam2'");
    view2131296385 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.openOpenWiFiFromBatteryCam2();
      }
    });
    view = Utils.findRequiredView(source, R.id.add_battery_cam_3, "method 'openOpenWiFiFromBatteryCam3'");
    view2131296386 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.openOpenWiFiFromBatteryCam3();
      }
    });
    view = Utils.findRequiredView(source, R.id.devices_add_v_scan, "method 'devicesAddShareByScan'");
    view2131296873 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.devicesAddShareByScan();
      }
    });
  }

  @Override
  public void unbind() {
    AddDeviceList target = this.target;
    // Guards against a second unbind.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btnLeft = null;
    target.btnRight = null;
    target.title = null;
    target.batteryCam1Name = null;
    target.batteryCam2Name = null;
    target.batteryCam3Name = null;

    // Each listener is removed before its reference is dropped, so the views stop calling into the
    // released screen.
    view2131296506.setOnClickListener(null);
    view2131296506 = null;
    view2131296391.setOnClickListener(null);
    view2131296391 = null;
    view2131296384.setOnClickListener(null);
    view2131296384 = null;
    view2131296385.setOnClickListener(null);
    view2131296385 = null;
    view2131296386.setOnClickListener(null);
    view2131296386 = null;
    view2131296873.setOnClickListener(null);
    view2131296873 = null;
  }
}
