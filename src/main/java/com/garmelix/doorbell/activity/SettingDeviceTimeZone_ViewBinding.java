/*
 * Connects SettingDeviceTimeZone to its inflated layout. The constructor finds the save button,
 * title, search field, search button and list by id, stores them on the activity, and sends clicks
 * on the save, search and back buttons to saveProperty, goSearch and back. It keeps the three
 * clickable views so that unbind can remove their listeners and null the activity's five fields.
 * unbind may run only once; a second call throws.
 */
package com.garmelix.doorbell.activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dravivia.garmelix.R;

public class SettingDeviceTimeZone_ViewBinding implements Unbinder {
  private SettingDeviceTimeZone target;

  private View viewRight;

  private View viewSearch;

  private View viewLeft;

  public SettingDeviceTimeZone_ViewBinding(final SettingDeviceTimeZone target, View source) {
    this.target = target;

    View view;
    // A missing id makes findRequiredView throw IllegalStateException naming this field and
    // method.
    view = Utils.findRequiredView(source, R.id.btn_right, "field 'mBtnRight' and method 'saveProperty'");
    target.mBtnRight = Utils.castView(view, R.id.btn_right, "field 'mBtnRight'", Button.class);
    viewRight = view;
    // Debouncing drops clicks until the main thread re-enables them, so a double tap on save sends
    // one request.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.saveProperty();
      }
    });
    target.title = Utils.findRequiredViewAsType(source, R.id.activity_title, "field 'title'", TextView.class);
    target.mEditText = Utils.findRequiredViewAsType(source, R.id.edit_text, "field 'mEditText'", EditText.class);
    view = Utils.findRequiredView(source, R.id.btn, "field 'mButton' and method 'goSearch'");
    target.mButton = Utils.castView(view, R.id.btn, "field 'mButton'", Button.class);
    viewSearch = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.goSearch();
      }
    });
    // castView and findRequiredViewAsType throw if the view found is not of the stated class.
    target.mWiFiListRV = Utils.findRequiredViewAsType(source, R.id.time_zone_list, "field 'mWiFiListRV'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.btn_left, "method 'back'");
    viewLeft = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.back();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    SettingDeviceTimeZone target = this.target;
    // target is cleared before anything else, which makes this check reject a second unbind.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mBtnRight = null;
    target.title = null;
    target.mEditText = null;
    target.mButton = null;
    target.mWiFiListRV = null;

    viewRight.setOnClickListener(null);
    viewRight = null;
    viewSearch.setOnClickListener(null);
    viewSearch = null;
    viewLeft.setOnClickListener(null);
    viewLeft = null;
  }
}
