/*
 * Wires DeviceManage's title field and five click targets for ButterKnife: the back button and the
 * volume, transfer, share and rename rows. Each clickable view is looked up by id, kept in a field
 * of this binding and given a debounced listener that calls the matching DeviceManage method. Only
 * the title is written back to the activity. unbind can be called once; it clears the title and
 * removes all five listeners.
 */
package com.garmelix.doorbell.activity;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dravivia.garmelix.R;

public class DeviceManage_ViewBinding implements Unbinder {
  private DeviceManage target;

  private View btnLeftView;

  private View volumeView;

  private View transferView;

  private View shareView;

  private View renameView;

  public DeviceManage_ViewBinding(DeviceManage target, View source) {
    this.target = target;

    View view;
    target.title = Utils.findRequiredViewAsType(source, R.id.activity_title, "field 'title'", TextView.class);
    // The back button has no field on DeviceManage, so this lookup serves only the listener and
    // the reference that unbind needs.
    view = Utils.findRequiredView(source, R.id.btn_left, "method 'back'");
    btnLeftView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.back();
      }
    });
    // Each row id must exist in the bound layout; a missing one throws here, and the message names
    // the method from the description.
    view = Utils.findRequiredView(source, R.id.device_manage_volume_views, "method 'openVolume'");
    volumeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.openVolume();
      }
    });
    view = Utils.findRequiredView(source, R.id.device_manage_transfer_views, "method 'openTransfer'");
    transferView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.openTransfer();
      }
    });
    view = Utils.findRequiredView(source, R.id.device_manage_share_views, "method 'selectWayToShare'");
    shareView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.selectWayToShare();
      }
    });
    view = Utils.findRequiredView(source, R.id.pro_edit_name_views, "method 'renameDevice'");
    renameView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.renameDevice();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    DeviceManage target = this.target;
    // A second unbind throws, since the first one nulls target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.title = null;

    // Only the views held by this binding need their listeners removed; the title needs just the
    // null above.
    btnLeftView.setOnClickListener(null);
    btnLeftView = null;
    volumeView.setOnClickListener(null);
    volumeView = null;
    transferView.setOnClickListener(null);
    transferView = null;
    shareView.setOnClickListener(null);
    shareView = null;
    renameView.setOnClickListener(null);
    renameView = null;
  }
}
