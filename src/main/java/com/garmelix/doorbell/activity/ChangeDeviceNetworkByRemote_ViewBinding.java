/*
 * Binds the views of a ChangeDeviceNetworkByRemote screen to its fields through ButterKnife and
 * sends four clicks to its methods: the back button, next, the password toggle and the right
 * button. The constructor looks up each view by id in the source view and stores typed references
 * on the target. It also keeps each clicked view in a field of its own so that unbind can detach
 * the listener later. unbind must run once after the constructor: it nulls the target's fields and
 * listeners, and a second call throws.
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

public class ChangeDeviceNetworkByRemote_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind; a null here is the only sign that the bindings were already cleared.
   */
  private ChangeDeviceNetworkByRemote target;

  /**
   * Clicked views are held here, apart from the target's fields, because btn_right has no target
   * field but still needs its listener removed.
   */
  private View btnLeftView;

  private View nextView;

  private View pswToggleView;

  private View rightBtnView;

  public ChangeDeviceNetworkByRemote_ViewBinding(ChangeDeviceNetworkByRemote target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is absent, and its message includes the description
    // string, so a layout without btn_left fails at bind time.
    view = Utils.findRequiredView(source, R.id.btn_left, "field 'btnLeft' and method 'back'");
    target.btnLeft = Utils.castView(view, R.id.btn_left, "field 'btnLeft'", ImageButton.class);
    btnLeftView = view;
    // DebouncingOnClickListener filters rapid repeat clicks before it calls doClick, so one tap
    // reaches back once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.back();
      }
    });
    target.title = Utils.findRequiredViewAsType(source, R.id.activity_title, "field 'title'", TextView.class);
    target.mWiFiNameTV = Utils.findRequiredViewAsType(source, R.id.input_wifi_w_name_tv, "field 'mWiFiNameTV'", TextView.class);
    target.mWiFiPswTV = Utils.findRequiredViewAsType(source, R.id.input_wifi_w_psw_tv, "field 'mWiFiPswTV'", TextView.class);
    target.mWiFiNameEt = Utils.findRequiredViewAsType(source, R.id.input_wifi_w_name_et, "field 'mWiFiNameEt'", EditText.class);
    target.mWiFiPswEt = Utils.findRequiredViewAsType(source, R.id.input_wifi_w_psw_et, "field 'mWiFiPswEt'", EditText.class);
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
    target.mTimeTV = Utils.findRequiredViewAsType(source, R.id.time_tv, "field 'mTimeTV'", TextView.class);
    view = Utils.findRequiredView(source, R.id.input_wifi_w_psw_btn, "field 'mPswSW' and method 'setInputType'");
    target.mPswSW = Utils.castView(view, R.id.input_wifi_w_psw_btn, "field 'mPswSW'", android.widget.ImageButton.class);
    pswToggleView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.setInputType();
      }
    });
    // btn_right is bound only for its click, because the target has no field for it; only the View
    // is stored, for unbind.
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
    ChangeDeviceNetworkByRemote target = this.target;
    // Guards against a second unbind, since the first one nulls target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btnLeft = null;
    target.title = null;
    target.mWiFiNameTV = null;
    target.mWiFiPswTV = null;
    target.mWiFiNameEt = null;
    target.mWiFiPswEt = null;
    target.mNext = null;
    target.mSettingViews = null;
    target.mWiFiTitle = null;
    target.mTimeTV = null;
    target.mPswSW = null;

    // Removing the listeners matters as well as the references, because each anonymous listener
    // captures the target activity.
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
