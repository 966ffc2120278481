/*
 * Binds an AddDeviceList screen to its layout and undoes that binding. The constructor looks up
 * each view by id under the given root view and stores six of them in the target's fields. It also
 * attaches debounced click listeners to six views, and each listener calls a method on the target.
 * The clicked views are kept in this object's own fields so that unbind can detach their listeners
 * later. unbind may run once: it drops the target link, nulls the target's fields, and removes
 * every listener.
 */
package com.garmelix.doorbell.activity;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.CallSuper;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dravivia.garmelix.R;

public class AddDeviceList_ViewBinding implements Unbinder {
  /**
   * Set in the constructor and nulled by unbind; a null value is how a second unbind call is
   * detected.
   */
  private AddDeviceList target;

  /**
   * Kept only so unbind can remove the click listener from the same view it was set on.
   */
  private View btnLeftView;

  private View doorbell1View;

  private View batteryCam1View;

  private View batteryCam2View;

  private View batteryCam3View;

  private View scanView;

  public AddDeviceList_ViewBinding(AddDeviceList target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is not found under source; the description string is used
    // to name the field and method in that error.
    view = Utils.findRequiredView(source, R.id.btn_left, "field 'btnLeft' and method 'rightBtn'");
    target.btnLeft = Utils.castView(view, R.id.btn_left, "field 'btnLeft'", ImageButton.class);
    btnLeftView = view;
    // The debounced listener keeps a quick double tap from running the handler twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.rightBtn();
      }
    });
    // findRequiredViewAsType combines the lookup and the cast, and fails if the view is missing or
    // has another type.
    target.btnRight = Utils.findRequiredViewAsType(source, R.id.btn_right, "field 'btnRight'", Button.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.activity_title, "field 'title'", TextView.class);
    target.batteryCam1Name = Utils.findRequiredViewAsType(source, R.id.battery_cam_1_name, "field 'batteryCam1Name'", TextView.class);
    target.batteryCam2Name = Utils.findRequiredViewAsType(source, R.id.battery_cam_2_name, "field 'batteryCam2Name'", TextView.class);
    target.batteryCam3Name = Utils.findRequiredViewAsType(source, R.id.battery_cam_3_name, "field 'batteryCam3Name'", TextView.class);
    // These clickable views get no field on the target; only their click handler is bound.
    view = Utils.findRequiredView(source, R.id.add_device_doorbell_1, "method 'openOpenWiFiFromV7'");
    doorbell1View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.openOpenWiFiFromV7();
      }
    });
    view = Utils.findRequiredView(source, R.id.add_battery_cam_1, "method 'openOpenWiFiFromBatteryCam1'");
    batteryCam1View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.openOpenWiFiFromBatteryCam1();
      }
    });
    view = Utils.findRequiredView(source, R.id.add_battery_cam_2, "method 'openOpenWiFiFromBatteryCam2'");
    batteryCam2View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.openOpenWiFiFromBatteryCam2();
      }
    });
    view = Utils.findRequiredView(source, R.id.add_battery_cam_3, "method 'openOpenWiFiFromBatteryCam3'");
    batteryCam3View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.openOpenWiFiFromBatteryCam3();
      }
    });
    view = Utils.findRequiredView(source, R.id.devices_add_v_scan, "method 'devicesAddShareByScan'");
    scanView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.devicesAddShareByScan();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    AddDeviceList target = this.target;
    // A second unbind fails here instead of calling setOnClickListener on the nulled view fields
    // below.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btnLeft = null;
    target.btnRight = null;
    target.title = null;
    target.batteryCam1Name = null;
    target.batteryCam2Name = null;
    target.batteryCam3Name = null;

    // Clearing the listeners drops the anonymous classes' references to the target, so the views
    // no longer keep it reachable.
    btnLeftView.setOnClickListener(null);
    btnLeftView = null;
    doorbell1View.setOnClickListener(null);
    doorbell1View = null;
    batteryCam1View.setOnClickListener(null);
    batteryCam1View = null;
    batteryCam2View.setOnClickListener(null);
    batteryCam2View = null;
    batteryCam3View.setOnClickListener(null);
    batteryCam3View = null;
    scanView.setOnClickListener(null);
    scanView = null;
  }
}
