/*
 * Connects ScanQRCode to its inflated layout. The constructor finds each view by id, stores the
 * torch button, scanner view and tip text on the activity, and sends clicks on the torch, photo
 * and close buttons to swichLight, selectPhoto and closed. It keeps the three clickable views so
 * that unbind can detach their listeners and null the activity's fields. unbind works once; a
 * second call throws because target is already null.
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
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

public class ScanQRCode_ViewBinding implements Unbinder {
  private ScanQRCode target;

  private View viewSwitch;

  private View viewSwitchPhoto;

  private View viewClosed;

  public ScanQRCode_ViewBinding(final ScanQRCode target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws IllegalStateException with this description if the id is not in the
    // layout.
    view = Utils.findRequiredView(source, R.id.btn_switch, "field 'swichLight' and method 'swichLight'");
    target.swichLight = Utils.castView(view, R.id.btn_switch, "field 'swichLight'", ImageButton.class);
    viewSwitch = view;
    // The debouncing listener ignores further clicks until the main thread re-enables it, so a
    // quick double tap runs swichLight only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.swichLight();
      }
    });
    target.mDBV = Utils.findRequiredViewAsType(source, R.id.dbv_custom, "field 'mDBV'", DecoratedBarcodeView.class);
    target.mTips = Utils.findRequiredViewAsType(source, R.id.scale_view_tips, "field 'mTips'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btn_switch_photo, "method 'selectPhoto'");
    viewSwitchPhoto = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.selectPhoto();
      }
    });
    view = Utils.findRequiredView(source, R.id.scan_qr_title_closed, "method 'closed'");
    viewClosed = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.closed();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ScanQRCode target = this.target;
    // target doubles as the bound flag: it is cleared first, so any later call fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.swichLight = null;
    target.mDBV = null;
    target.mTips = null;

    viewSwitch.setOnClickListener(null);
    viewSwitch = null;
    viewSwitchPhoto.setOnClickListener(null);
    viewSwitchPhoto = null;
    viewClosed.setOnClickListener(null);
    viewClosed = null;
  }
}
