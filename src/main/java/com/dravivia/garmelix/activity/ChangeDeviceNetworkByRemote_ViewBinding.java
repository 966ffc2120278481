/*
 * Connects ChangeDeviceNetworkByRemote to its layout: it finds each view by id under a root view,
 * stores it in the matching activity field, and makes four clickable views call back, left_btn to
 * back, input_wifi_next to next, input_wifi_psw_sw to setInputType and right_btn to rightBtn.
 * unbind reverses this by clearing the fields and the listeners, and it may run only once.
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

public class ChangeDeviceNetworkByRemote_ViewBinding implements Unbinder {
  private ChangeDeviceNetworkByRemote target;

  /**
   * Holds the clickable views so unbind can remove their listeners even though right_btn has no
   * field in the activity.
   */
  private View btnLeftView;
  private View mNextView;
  private View mPswSWView;
  private View rightBtnView;

  /**
   * Uses the window's decor view as the root, so it only finds views after setContentView has run,
   * as in the activity's onCreate.
   */
  public ChangeDeviceNetworkByRemote_ViewBinding(ChangeDeviceNetworkByRemote target) {
    this(target, target.getWindow().getDecorView());
  }

  public ChangeDeviceNetworkByRemote_ViewBinding(final ChangeDeviceNetworkByRemote target,
          View source) {
    this.target = target;

    View view;
    // A missing id makes findRequiredView throw, and the text names the field and method in that
    // error.
    view = Utils.findRequiredView(source, R.id.left_btn, "field 'btnLeft' and method 'back'");
    target.btnLeft = Utils.castView(view, R.id.left_btn, "field 'btnLeft'", ImageButton.class);
    btnLeftView = view;
    // Clicks go through DebouncingOnClickListener, which drops rapid repeat clicks before calling
    // the activity method.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.back();
      }
    });
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.mWiFiNameTV = Utils.findRequiredViewAsType(source, R.id.input_wifi_w_name_tv, "field 'mWiFiNameTV'", TextView.class);
    target.mWiFiPswTV = Utils.findRequiredViewAsType(source, R.id.input_wifi_w_psw_tv, "field 'mWiFiPswTV'", TextView.class);
    target.mWiFiNameEt = Utils.findRequiredViewAsType(source, R.id.input_wiif_name_et, "field 'mWiFiNameEt'", EditText.class);
    target.mWiFiPswEt = Utils.findRequiredViewAsType(source, R.id.input_wifi_psw_et, "field 'mWiFiPswEt'", EditText.class);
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
    target.mTimeTV = Utils.findRequiredViewAsType(source, R.id.time_tv, "field 'mTimeTV'", TextView.class);
    view = Utils.findRequiredView(source, R.id.input_wifi_psw_sw, "field 'mPswSW' and method 'setInputType'");
    target.mPswSW = Utils.castView(view, R.id.input_wifi_psw_sw, "field 'mPswSW'", ImageButton.class);
    mPswSWView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.setInputType();
      }
    });
    // right_btn is bound only for its click and not stored in any activity field.
    view = Utils.findRequiredView(source, R.id.right_btn, "method 'rightBtn'");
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
    ChangeDeviceNetworkByRemote target = this.target;
    // A second call finds target already null and throws instead of clearing the fields again.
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

    // Removing the listeners stops the views from holding the activity through their click
    // handlers.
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
