/*
 * Connects SettingNetwork's annotated fields to the views of its layout and sends clicks to its
 * methods. The constructor looks up each required view by id; Utils throws with the given
 * description when a view is missing or has the wrong type. Each view is then assigned to the
 * target's field, and debouncing click listeners are attached that call save, changeInputType and
 * back. The clicked views are kept so that unbind can detach their listeners. unbind clears every
 * reference and may run only once.
 */
package com.garmelix.doorbell.activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dravivia.garmelix.R;

public class SettingNetwork_ViewBinding implements Unbinder {
  private SettingNetwork target;

  /**
   * These three views are kept only so that unbind can remove their click listeners.
   */
  private View viewBtnRight;

  private View viewPswBtn;

  private View viewBtnLeft;

  public SettingNetwork_ViewBinding(final SettingNetwork target, View source) {
    this.target = target;

    View view;
    // The description string appears in Utils' error message when the view is absent. This one
    // view fills the mRigthBtn field and is also the target for save clicks.
    view = Utils.findRequiredView(source, R.id.btn_right, "field 'mRigthBtn' and method 'save'");
    target.mRigthBtn = Utils.castView(view, R.id.btn_right, "field 'mRigthBtn'", Button.class);
    viewBtnRight = view;
    // DebouncingOnClickListener filters rapid repeated clicks, so a quick double tap on save runs
    // it once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.save();
      }
    });
    target.mTitle = Utils.findRequiredViewAsType(source, R.id.activity_title, "field 'mTitle'", TextView.class);
    target.mWiFiName = Utils.findRequiredViewAsType(source, R.id.input_wifi_w_name_et, "field 'mWiFiName'", EditText.class);
    target.mWiFiPSW = Utils.findRequiredViewAsType(source, R.id.input_wifi_w_psw_et, "field 'mWiFiPSW'", EditText.class);
    view = Utils.findRequiredView(source, R.id.input_wifi_w_psw_btn, "field 'mChangeInputType' and method 'changeInputType'");
    target.mChangeInputType = Utils.castView(view, R.id.input_wifi_w_psw_btn, "field 'mChangeInputType'", ImageView.class);
    viewPswBtn = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.changeInputType();
      }
    });
    // btn_left has no field in SettingNetwork, only the back method, so it is found but never
    // cast.
    view = Utils.findRequiredView(source, R.id.btn_left, "method 'back'");
    viewBtnLeft = view;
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
    SettingNetwork target = this.target;
    // target is cleared on the first call, so a second unbind throws instead of silently doing
    // nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulls the target's view fields so that the activity keeps no views after unbinding.
    target.mRigthBtn = null;
    target.mTitle = null;
    target.mWiFiName = null;
    target.mWiFiPSW = null;
    target.mChangeInputType = null;

    viewBtnRight.setOnClickListener(null);
    viewBtnRight = null;
    viewPswBtn.setOnClickListener(null);
    viewPswBtn = null;
    viewBtnLeft.setOnClickListener(null);
    viewBtnLeft = null;
  }
}
