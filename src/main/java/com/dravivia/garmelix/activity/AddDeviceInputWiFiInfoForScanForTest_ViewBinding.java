/*
 * Binds the views and click handlers of a Wi-Fi entry screen to an
 * AddDeviceInputWiFiInfoForScanForTest target, and later undoes that binding. The constructor
 * looks up each view by id, stores it on the target, and gives four clickable views listeners that
 * call back into the target. unbind then clears those fields and listeners. The constructor must
 * finish before the target uses its bound fields, and unbind can run only once.
 */
package com.dravivia.garmelix.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dravivia.garmelix.R;

public class AddDeviceInputWiFiInfoForScanForTest_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and cleared first in unbind; a null value here means the binding has
   * already been released.
   */
  private AddDeviceInputWiFiInfoForScanForTest target;

  /**
   * Each clickable view is kept here so unbind can detach its listener; two of them have no
   * matching field on the target.
   */
  private View mBtnLeftView;

  private View mNextView;

  private View mPswSWView;

  private View mRightBtnView;

  public AddDeviceInputWiFiInfoForScanForTest_ViewBinding(
      AddDeviceInputWiFiInfoForScanForTest target) {
    // Searches from the window's decor view, so the ids are looked up across the whole activity
    // window after its content view is set.
    this(target, target.getWindow().getDecorView());
  }

  public AddDeviceInputWiFiInfoForScanForTest_ViewBinding(
      final AddDeviceInputWiFiInfoForScanForTest target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws IllegalStateException, naming the field and method, if the layout
    // lacks this id; castView throws the same if the view is not an ImageButton.
    view = Utils.findRequiredView(source, R.id.btn_left, "field 'btnLeft' and method 'back'");
    target.btnLeft = Utils.castView(view, R.id.btn_left, "field 'btnLeft'", ImageButton.class);
    mBtnLeftView = view;
    // The debouncing listener drops a click that follows another before the main thread's next
    // pass, so a quick double tap calls back() once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.back();
      }
    });
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.mDeviceNameTV = Utils.findRequiredViewAsType(source, R.id.input_wifi_d_name_tv, "field 'mDeviceNameTV'", TextView.class);
    target.mWiFiNameTV = Utils.findRequiredViewAsType(source, R.id.input_wifi_w_name_tv, "field 'mWiFiNameTV'", TextView.class);
    target.mWiFiPswTV = Utils.findRequiredViewAsType(source, R.id.input_wifi_w_psw_tv, "field 'mWiFiPswTV'", TextView.class);
    target.mDeviceNameEt = Utils.findRequiredViewAsType(source, R.id.input_wifi_d_name, "field 'mDeviceNameEt'", EditText.class);
    target.mWiFiNameEt = Utils.findRequiredViewAsType(source, R.id.input_wifi_w_ssid, "field 'mWiFiNameEt'", EditText.class);
    target.mWiFiPswEt = Utils.findRequiredViewAsType(source, R.id.input_wifi_w_psw, "field 'mWiFiPswEt'", EditText.class);
    view = Utils.findRequiredView(source, R.id.input_wifi_next, "field 'mNext' and method 'next'");
    target.mNext = Utils.castView(view, R.id.input_wifi_next, "field 'mNext'", TextView.class);
    mNextView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.next();
      }
    });
    target.mSettingViews = Utils.findRequiredViewAsType(source, R.id.setting_views, "field 'mSettingViews'", LinearLayout.class);
    target.mWiFiTitle = Utils.findRequiredViewAsType(source, R.id.wifi_list_title, "field 'mWiFiTitle'", TextView.class);
    // Only the listener is bound here; the target gets no field for this toggle view.
    view = Utils.findRequiredView(source, R.id.input_wifi_w_psw_sw, "method 'setInputType'");
    mPswSWView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.setInputType();
      }
    });
    view = Utils.findRequiredView(source, R.id.button_right, "method 'rightBtn'");
    mRightBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.rightBtn();
      }
    });
  }

  @Override
  public void unbind() {
    AddDeviceInputWiFiInfoForScanForTest target = this.target;
    // A second call fails fast instead of clearing the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btnLeft = null;
    target.title = null;
    target.mDeviceNameTV = null;
    target.mWiFiNameTV = null;
    target.mWiFiPswTV = null;
    target.mDeviceNameEt = null;
    target.mWiFiNameEt = null;
    target.mWiFiPswEt = null;
    target.mNext = null;
    target.mSettingViews = null;
    target.mWiFiTitle = null;

    // Removing the listeners releases the anonymous classes that still hold the target.
    mBtnLeftView.setOnClickListener(null);
    mBtnLeftView = null;
    mNextView.setOnClickListener(null);
    mNextView = null;
    mPswSWView.setOnClickListener(null);
    mPswSWView = null;
    mRightBtnView.setOnClickListener(null);
    mRightBtnView = null;
  }
}
