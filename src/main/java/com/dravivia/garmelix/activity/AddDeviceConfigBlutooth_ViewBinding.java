/*
 * Looks up the views of an AddDeviceConfigBlutooth screen by id, stores them in its fields, and
 * routes taps on four views to its back, next, setInputType and rightBtn methods. The two-argument
 * constructor does all the work. The one-argument form uses the activity window's decor view as
 * the search root, so it must run after the content view is set. unbind reverses everything and
 * may be called only once.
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
import com.dravivia.garmelix.widget.WordWrapView;

public class AddDeviceConfigBlutooth_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which is how a second unbind call is detected.
   */
  private AddDeviceConfigBlutooth target;

  /**
   * Each clickable view is kept only so unbind can detach its listener later.
   */
  private View btnLeftView;

  private View mNextView;

  private View mPswSWView;

  private View rightBtnView;

  public AddDeviceConfigBlutooth_ViewBinding(AddDeviceConfigBlutooth target) {
    this(target, target.getWindow().getDecorView());
  }

  public AddDeviceConfigBlutooth_ViewBinding(final AddDeviceConfigBlutooth target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is absent from source, and the description string names
    // the field and method in that error message.
    view = Utils.findRequiredView(source, R.id.btn_left, "field 'btnLeft' and method 'back'");
    // castView throws if the found view is not an ImageButton, so a change of widget type in the
    // layout fails here rather than later.
    target.btnLeft = Utils.castView(view, R.id.btn_left, "field 'btnLeft'", ImageButton.class);
    btnLeftView = view;
    // The debouncing listener ignores taps that arrive in quick succession, so a double tap does
    // not call back twice.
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
    target.mWiFiNameEt = Utils.findRequiredViewAsType(source, R.id.input_wifi_w_name, "field 'mWiFiNameEt'", EditText.class);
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
    target.mWiFiTips = Utils.findRequiredViewAsType(source, R.id.not_support_wifi_tips, "field 'mWiFiTips'", TextView.class);
    target.mWordWrapView = Utils.findRequiredViewAsType(source, R.id.scroll_wid, "field 'mWordWrapView'", WordWrapView.class);
    // The show-password toggle is both stored as a field and wired to setInputType.
    view = Utils.findRequiredView(source, R.id.input_wifi_w_psw_show, "field 'mPswSW' and method 'setInputType'");
    target.mPswSW = Utils.castView(view, R.id.input_wifi_w_psw_show, "field 'mPswSW'", ImageButton.class);
    mPswSWView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.setInputType();
      }
    });
    target.countdownLayout = Utils.findRequiredViewAsType(source, R.id.countdown_layout, "field 'countdownLayout'", LinearLayout.class);
    target.mTVProgress = Utils.findRequiredViewAsType(source, R.id.countdown_tv, "field 'mTVProgress'", TextView.class);
    // btn_right has no matching field, only a click method, so nothing is cast or assigned to
    // target here.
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
  public void unbind() {
    AddDeviceConfigBlutooth target = this.target;
    // A second unbind fails here, before any view is touched.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling every field drops the activity's references to its views.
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

    // Removing the listeners lets the views drop the anonymous classes, which hold the old target.
    btnLeftView.setOnClickListener(null);
    btnLeftView = null;
    mNextView.setOnClickListener(null);
    mNextView = null;
    mPswSWView.setOnClickListener(null);
    mPswSWView = null;
    rightBtnView.setOnClickListener(null);
    rightBtnView = null;
  }
}
