/*
 * Binds the scan-flow Wi-Fi entry screen to an AddDeviceInputWiFiInfoForScan target. The
 * constructor resolves each id from a root view and stores the text views, edit fields, layout,
 * tips text and WordWrapView on the target. It also wires four clickable views to back, next,
 * setInputType and rightBtn. unbind reverses both steps and refuses a second call.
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

public class AddDeviceInputWiFiInfoForScan_ViewBinding implements Unbinder {
  /**
   * Cleared first in unbind, so the null check there detects a repeated call.
   */
  private AddDeviceInputWiFiInfoForScan target;

  private View mBtnLeftView;

  private View mNextView;

  private View mPswSWView;

  private View mRightBtnView;

  public AddDeviceInputWiFiInfoForScan_ViewBinding(AddDeviceInputWiFiInfoForScan target) {
    // Activity form: it searches from the decor view, so the layout must already be set or the
    // first required lookup throws.
    this(target, target.getWindow().getDecorView());
  }

  public AddDeviceInputWiFiInfoForScan_ViewBinding(final AddDeviceInputWiFiInfoForScan target,
      View source) {
    this.target = target;

    View view;
    // Throws IllegalStateException if btn_left is missing; the description string supplies the
    // field and method names used in that message.
    view = Utils.findRequiredView(source, R.id.btn_left, "field 'btnLeft' and method 'back'");
    target.btnLeft = Utils.castView(view, R.id.btn_left, "field 'btnLeft'", ImageButton.class);
    mBtnLeftView = view;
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
    // Required: if the layout has no not_support_wifi_tips view, the constructor throws instead of
    // leaving mWiFiTips null.
    target.mWiFiTips = Utils.findRequiredViewAsType(source, R.id.not_support_wifi_tips, "field 'mWiFiTips'", TextView.class);
    // The view at input_wifi_ssids must be a WordWrapView, or the cast fails with
    // IllegalStateException.
    target.mWordWrapView = Utils.findRequiredViewAsType(source, R.id.input_wifi_ssids, "field 'mWordWrapView'", WordWrapView.class);
    // The same view serves as target.mPswSW and as the holder of the listener that calls
    // setInputType().
    view = Utils.findRequiredView(source, R.id.input_wifi_w_psw_sw, "field 'mPswSW' and method 'setInputType'");
    target.mPswSW = Utils.castView(view, R.id.input_wifi_w_psw_sw, "field 'mPswSW'", ImageButton.class);
    mPswSWView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.setInputType();
      }
    });
    view = Utils.findRequiredView(source, R.id.button_right, "method 'rightBtn'");
    mRightBtnView = view;
    // A click that comes right after another, before the main thread's next pass, is dropped, so
    // rightBtn() runs once for a quick double tap.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.rightBtn();
      }
    });
  }

  @Override
  public void unbind() {
    AddDeviceInputWiFiInfoForScan target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After these lines every bound field on the target reads null, so target code that runs after
    // unbind must not use them.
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

    // Each listener is set to null before the view reference is dropped, because that reference is
    // needed for the call; this stops the views holding the target through the listeners.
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
