/*
 * Wires the views of the AddDeviceConfigBlutooth layout into sixteen of its fields and routes four
 * button clicks to its methods, following ButterKnife's binding pattern. The constructor performs
 * every lookup at once, so it must run after the target's content view has been set. unbind later
 * reverses each assignment and detaches each listener. The four View fields hold the clicked views
 * only so that unbind can remove their listeners.
 */
package com.garmelix.doorbell.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dravivia.garmelix.R;
import com.garmelix.doorbell.widget.WordWrapView;

public class AddDeviceConfigBlutooth_ViewBinding implements Unbinder {
  /**
   * Set in the constructor and nulled first in unbind; a null value marks the binding as already
   * released.
   */
  private AddDeviceConfigBlutooth target;

  private View btnLeftView;

  private View nextView;

  private View pswToggleView;

  private View rightBtnView;

  public AddDeviceConfigBlutooth_ViewBinding(final AddDeviceConfigBlutooth target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws with this description in its message when the id is missing, so a
    // layout without btn_left fails here instead of with a later NullPointerException.
    view = Utils.findRequiredView(source, R.id.btn_left, "field 'btnLeft' and method 'back'");
    target.btnLeft = Utils.castView(view, R.id.btn_left, "field 'btnLeft'", ImageButton.class);
    btnLeftView = view;
    // The debouncing listener drops taps that arrive in quick succession, so a burst of taps calls
    // back only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.back();
      }
    });
    target.title = Utils.findRequiredViewAsType(source, R.id.activity_title, "field 'title'", TextView.class);
    target.mDeviceNameTV = Utils.findRequiredViewAsType(source, R.id.input_wifi_d_name_tv, "field 'mDeviceNameTV'", TextView.class);
    target.mWiFiNameTV = Utils.findRequiredViewAsType(source, R.id.input_wifi_w_name_tv, "field 'mWiFiNameTV'", TextView.class);
    target.mWiFiPswTV = Utils.findRequiredViewAsType(source, R.id.input_wifi_w_psw_tv, "field 'mWiFiPswTV'", TextView.class);
    target.mDeviceNameEt = Utils.findRequiredViewAsType(source, R.id.input_wifi_d_name_et, "field 'mDeviceNameEt'", EditText.class);
    target.mWiFiNameEt = Utils.findRequiredViewAsType(source, R.id.input_wifi_w_name_et, "field 'mWiFiNameEt'", EditText.class);
    target.mWiFiPswEt = Utils.findRequiredViewAsType(source, R.id.input_wifi_w_psw_et, "field 'mWiFiPswEt'", EditText.class);
    // One view serves as both the mNext field and the next click target, so it is looked up once
    // and then cast.
    view = Utils.findRequiredView(source, R.id.input_wifi_next, "field 'mNext' and method 'next'");
    target.mNext = Utils.castView(view, R.id.input_wifi_next, "field 'mNext'", TextView.class);
    nextView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.next();
      }
    });
    target.mSettingViews = Utils.findRequiredViewAsType(source, R.id.setting_views, "field 'mSettingViews'", LinearLayout.class);
    target.mWiFiTitle = Utils.findRequiredViewAsType(source, R.id.wifi_list_title, "field 'mWiFiTitle'", TextView.class);
    target.mWiFiTips = Utils.findRequiredViewAsType(source, R.id.not_support_wifi_tips, "field 'mWiFiTips'", TextView.class);
    target.mWordWrapView = Utils.findRequiredViewAsType(source, R.id.input_wifi_select_name, "field 'mWordWrapView'", WordWrapView.class);
    view = Utils.findRequiredView(source, R.id.input_wifi_w_psw_btn, "field 'mPswSW' and method 'setInputType'");
    target.mPswSW = Utils.castView(view, R.id.input_wifi_w_psw_btn, "field 'mPswSW'", ImageButton.class);
    pswToggleView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.setInputType();
      }
    });
    target.countdownLayout = Utils.findRequiredViewAsType(source, R.id.countdown_layout, "field 'countdownLayout'", LinearLayout.class);
    target.mTVProgress = Utils.findRequiredViewAsType(source, R.id.countdown_tv, "field 'mTVProgress'", TextView.class);
    // btn_right gets a click handler but no field, so unbind has nothing to null on the target for
    // it and only removes its listener.
    view = Utils.findRequiredView(source, R.id.btn_right, "method 'rightBtn'");
    rightBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.rightBtn();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    AddDeviceConfigBlutooth target = this.target;
    // A second call throws, because this.target is cleared before anything else and the check then
    // finds null.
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
    target.mWiFiTips = null;
    target.mWordWrapView = null;
    target.mPswSW = null;
    target.countdownLayout = null;
    target.mTVProgress = null;

    // Each anonymous listener captures the target, so detaching them stops the views from keeping
    // the activity reachable.
    btnLeftView.setOnClickListener(null);
    btnLeftView = null;
    nextView.setOnClickListener(null);
    nextView = null;
    pswToggleView.setOnClickListener(null);
    pswToggleView = null;
    rightBtnView.setOnClickListener(null);
    rightBtnView = null;
  }
}
