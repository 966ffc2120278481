/*
 * Binds the views of an AddDeviceInputWiFiInfo layout to that activity's fields and connects five
 * clickable views to its methods. Each binding follows the same steps: look the view up by id,
 * cast it, store it, and attach a debouncing listener. Besides the name and password form shared
 * with the scan variant, it fills waiting views, a timer text, a waiting image, a list toggle and
 * a RecyclerView for the Wi-Fi list. unbind may run only once; it nulls the activity's seventeen
 * view fields and detaches all five listeners.
 */
package com.garmelix.doorbell.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dravivia.garmelix.R;

public class AddDeviceInputWiFiInfo_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind; unbind uses this field being null to reject a
   * repeated call.
   */
  private AddDeviceInputWiFiInfo target;

  private View backButtonView;

  private View nextButtonView;

  /**
   * Held for unbind, like the other four View fields. The list toggle is an ImageView rather than
   * a button, but it is made clickable the same way.
   */
  private View listWiFiButtonView;

  private View pswButtonView;

  private View rightButtonView;

  public AddDeviceInputWiFiInfo_ViewBinding(AddDeviceInputWiFiInfo target, View source) {
    this.target = target;

    View view;
    // The quoted description is used only in the exception that findRequiredView throws when
    // btn_left is missing from source.
    view = Utils.findRequiredView(source, R.id.btn_left, "field 'btnLeft' and method 'back'");
    target.btnLeft = Utils.castView(view, R.id.btn_left, "field 'btnLeft'", ImageButton.class);
    backButtonView = view;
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
    // mNext is a TextView used as a button: the same view is stored on the activity and also given
    // the next() listener.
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
    target.mWaitViews = Utils.findRequiredViewAsType(source, R.id.wait_views, "field 'mWaitViews'", RelativeLayout.class);
    target.mWaitTV = Utils.findRequiredViewAsType(source, R.id.wait_text, "field 'mWaitTV'", TextView.class);
    // findRequiredViewAsType both finds and type-checks the view, so a layout whose wifi_list is
    // not a RecyclerView fails here with an error naming mWiFiListRV.
    target.mWiFiListRV = Utils.findRequiredViewAsType(source, R.id.wifi_list, "field 'mWiFiListRV'", RecyclerView.class);
    // A click on this ImageView calls clickWiFiListDownOrUP(), and the same view is stored as
    // mListWiFiBtn, so the handler can update the arrow image.
    view = Utils.findRequiredView(source, R.id.input_wifi_list_btn, "field 'mListWiFiBtn' and method 'clickWiFiListDownOrUP'");
    target.mListWiFiBtn = Utils.castView(view, R.id.input_wifi_list_btn, "field 'mListWiFiBtn'", ImageView.class);
    listWiFiButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickWiFiListDownOrUP();
      }
    });
    target.mWaitImg = Utils.findRequiredViewAsType(source, R.id.wait_img, "field 'mWaitImg'", ImageView.class);
    target.mTimeTV = Utils.findRequiredViewAsType(source, R.id.time_tv, "field 'mTimeTV'", TextView.class);
    view = Utils.findRequiredView(source, R.id.input_wifi_w_psw_btn, "field 'mPswSW' and method 'setInputType'");
    target.mPswSW = Utils.castView(view, R.id.input_wifi_w_psw_btn, "field 'mPswSW'", ImageButton.class);
    pswButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.setInputType();
      }
    });
    // Only the click is bound for btn_right; the activity has no field for it, so rightButtonView
    // is kept solely for unbind.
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
    // The local copy lets this.target be nulled first, which turns any later call into the
    // IllegalStateException above while this call still clears the activity's fields.
    AddDeviceInputWiFiInfo target = this.target;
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
    target.mPswSW = null;

    // Each listener captures target, so detaching all five, and not only nulling fields, stops the
    // views from keeping the activity reachable.
    backButtonView.setOnClickListener(null);
    backButtonView = null;
    nextButtonView.setOnClickListener(null);
    nextButtonView = null;
    listWiFiButtonView.setOnClickListener(null);
    listWiFiButtonView = null;
    pswButtonView.setOnClickListener(null);
    pswButtonView = null;
    rightButtonView.setOnClickListener(null);
    rightButtonView = null;
  }
}
