/*
 * Connects the Wi-Fi entry screen of AddDeviceInputWiFiInfo to its layout. The constructor
 * resolves every required id from a root view and assigns the text views, edit fields, wait panel,
 * Wi-Fi RecyclerView and image views to the target. It then attaches debouncing click listeners
 * that forward five views to back, next, clickWiFiListDownOrUP, setInputType and rightBtn. Each
 * clickable view is also kept here so unbind can detach its listener after clearing the target's
 * fields. unbind can run only once for each binding.
 */
package com.dravivia.garmelix.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dravivia.garmelix.R;

public class AddDeviceInputWiFiInfo_ViewBinding implements Unbinder {
  private AddDeviceInputWiFiInfo target;

  private View mBtnLeftView;

  private View mNextView;

  /**
   * Holds the list toggle view so its listener can be removed in unbind.
   */
  private View mListWiFiBtnView;

  private View mPswSWView;

  private View mRightBtnView;

  public AddDeviceInputWiFiInfo_ViewBinding(AddDeviceInputWiFiInfo target) {
    // Works only after the activity's content view is set, because the lookups start from the
    // decor view.
    this(target, target.getWindow().getDecorView());
  }

  /**
   * A missing id or a wrong type aborts the constructor with IllegalStateException; fields
   * assigned before the failure stay set on the target, and the later ones remain null.
   */
  public AddDeviceInputWiFiInfo_ViewBinding(final AddDeviceInputWiFiInfo target, View source) {
    this.target = target;

    View view;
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
    target.mWaitViews = Utils.findRequiredViewAsType(source, R.id.wait_views, "field 'mWaitViews'", RelativeLayout.class);
    target.mWaitTV = Utils.findRequiredViewAsType(source, R.id.wait_text, "field 'mWaitTV'", TextView.class);
    // Must be an androidx RecyclerView; a view of any other class at wifi_list makes the cast
    // throw.
    target.mWiFiListRV = Utils.findRequiredViewAsType(source, R.id.wifi_list, "field 'mWiFiListRV'", RecyclerView.class);
    // This view is stored as target.mListWiFiBtn, cast to ImageView, and also gets a listener that
    // calls clickWiFiListDownOrUP().
    view = Utils.findRequiredView(source, R.id.input_wifi_list_btn, "field 'mListWiFiBtn' and method 'clickWiFiListDownOrUP'");
    target.mListWiFiBtn = Utils.castView(view, R.id.input_wifi_list_btn, "field 'mListWiFiBtn'", ImageView.class);
    mListWiFiBtnView = view;
    // The debouncing listener ignores a second tap that comes before the main thread's next pass,
    // so the list toggles once per quick double tap.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickWiFiListDownOrUP();
      }
    });
    target.mWaitImg = Utils.findRequiredViewAsType(source, R.id.wait_img, "field 'mWaitImg'", ImageView.class);
    target.mTimeTV = Utils.findRequiredViewAsType(source, R.id.time_tv, "field 'mTimeTV'", TextView.class);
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
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.rightBtn();
      }
    });
  }

  @Override
  public void unbind() {
    AddDeviceInputWiFiInfo target = this.target;
    // A second unbind throws here, before any field is touched.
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
    target.mWaitViews = null;
    target.mWaitTV = null;
    target.mWiFiListRV = null;
    target.mListWiFiBtn = null;
    target.mWaitImg = null;
    target.mTimeTV = null;
    // After this every bound field on the target is null, so target code running after unbind must
    // not read them.
    target.mPswSW = null;

    // Each listener is removed before its view reference is dropped; swapping the two steps would
    // leave the listener attached and the call on a null reference.
    mBtnLeftView.setOnClickListener(null);
    mBtnLeftView = null;
    mNextView.setOnClickListener(null);
    mNextView = null;
    mListWiFiBtnView.setOnClickListener(null);
    mListWiFiBtnView = null;
    mPswSWView.setOnClickListener(null);
    mPswSWView = null;
    mRightBtnView.setOnClickListener(null);
    mRightBtnView = null;
  }
}
