/*
 * Wires the views of an inflated AddDeviceInputWiFiInfoForScan layout into that activity's fields
 * and routes four clickable views to its methods, using the ButterKnife Unbinder form. The
 * constructor looks up each view by resource id and stores it on the target. For the clickable
 * ones it also keeps the view in a private field, so the listener can be removed later. unbind
 * reverses this work once: it clears the target's view fields and detaches every listener, and a
 * second call throws.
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

public class AddDeviceInputWiFiInfoForScan_ViewBinding implements Unbinder {
  /**
   * Set in the constructor and nulled by unbind; a null value here is how unbind detects that it
   * is being called a second time.
   */
  private AddDeviceInputWiFiInfoForScan target;

  /**
   * Kept only so unbind can detach the back button's listener; the other three View fields below
   * serve the same purpose for their own clickable views.
   */
  private View backButtonView;

  private View nextButtonView;

  private View pswButtonView;

  private View rightButtonView;

  public AddDeviceInputWiFiInfoForScan_ViewBinding(AddDeviceInputWiFiInfoForScan target,
      View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is absent from source, and the quoted text names the field
    // and method in that error, so a layout missing this id fails at bind time rather than later
    // with a null field.
    view = Utils.findRequiredView(source, R.id.btn_left, "field 'btnLeft' and method 'back'");
    target.btnLeft = Utils.castView(view, R.id.btn_left, "field 'btnLeft'", ImageButton.class);
    backButtonView = view;
    // The debouncing listener ignores further clicks until it re-enables itself on the main
    // thread, so a quick double tap reaches back() only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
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
    view = Utils.findRequiredView(source, R.id.input_wifi_next, "field 'mNext' and method 'next'");
    target.mNext = Utils.castView(view, R.id.input_wifi_next, "field 'mNext'", TextView.class);
    nextButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.next();
      }
    });
    target.mSettingViews = Utils.findRequiredViewAsType(source, R.id.setting_views, "field 'mSettingViews'", LinearLayout.class);
    target.mWiFiTitle = Utils.findRequiredViewAsType(source, R.id.wifi_list_title, "field 'mWiFiTitle'", TextView.class);
    target.mWiFiTips = Utils.findRequiredViewAsType(source, R.id.not_support_wifi_tips, "field 'mWiFiTips'", TextView.class);
    target.mWordWrapView = Utils.findRequiredViewAsType(source, R.id.input_wifi_select_name, "field 'mWordWrapView'", WordWrapView.class);
    // The same ImageButton is both stored as mPswSW and given the setInputType() listener, so the
    // activity can change the button's look from inside that handler.
    view = Utils.findRequiredView(source, R.id.input_wifi_w_psw_btn, "field 'mPswSW' and method 'setInputType'");
    target.mPswSW = Utils.castView(view, R.id.input_wifi_w_psw_btn, "field 'mPswSW'", ImageButton.class);
    pswButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.setInputType();
      }
    });
    // The right button is bound only for its click; the activity has no field for it, so
    // rightButtonView is the only reference the binding holds.
    view = Utils.findRequiredView(source, R.id.btn_right, "method 'rightBtn'");
    rightButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.rightBtn();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // Copying the target to a local before nulling the field marks the binding as cleared, while
    // the rest of the method can still reach the activity's fields.
    AddDeviceInputWiFiInfoForScan target = this.target;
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

    // Listeners are removed as well as fields nulled because each anonymous listener captures
    // target; a view that outlived the activity would otherwise keep it reachable.
    backButtonView.setOnClickListener(null);
    backButtonView = null;
    nextButtonView.setOnClickListener(null);
    nextButtonView = null;
    pswButtonView.setOnClickListener(null);
    pswButtonView = null;
    rightButtonView.setOnClickListener(null);
    rightButtonView = null;
  }
}
