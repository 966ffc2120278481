/*
 * Connects a LostPassword screen to its layout. The constructor finds each required view in
 * `source`, casts it and stores it in the target's fields. It also sends clicks on four views to
 * target methods through debouncing listeners. Those four views are kept in this object so that
 * `unbind` can remove their listeners. `unbind` may run only once; afterwards the target's view
 * fields and the kept views are null.
 */
package com.garmelix.doorbell.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dravivia.garmelix.R;

public class LostPassword_ViewBinding implements Unbinder {
  private LostPassword target;

  /**
   * Kept only so `unbind` can remove this view's click listener. The same applies to the three
   * View fields below.
   */
  private View btnLeftView;

  private View pswSwitchView;

  private View getCodeView;

  private View submitView;

  /**
   * Each lookup fails at once if its id is missing from `source`. The description string only
   * labels that failure. The listeners capture the `target` parameter, not the field, so they keep
   * the activity reachable until they are removed.
   */
  public LostPassword_ViewBinding(LostPassword target, View source) {
    this.target = target;

    View view;
    // One view serves as both a field and a click target. It is looked up once, cast for the
    // field, and then given the listener.
    view = Utils.findRequiredView(source, R.id.btn_left, "field 'btnLeft' and method 'back'");
    target.btnLeft = Utils.castView(view, R.id.btn_left, "field 'btnLeft'", ImageButton.class);
    btnLeftView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.back();
      }
    });
    target.mEmailET = Utils.findRequiredViewAsType(source, R.id.id_et, "field 'mEmailET'", EditText.class);
    target.mMailCodeET = Utils.findRequiredViewAsType(source, R.id.code_et, "field 'mMailCodeET'", EditText.class);
    target.mPSWET = Utils.findRequiredViewAsType(source, R.id.psw_et, "field 'mPSWET'", EditText.class);
    view = Utils.findRequiredView(source, R.id.id_login_password_sw, "field 'mPswSW' and method 'setPswLookable'");
    target.mPswSW = Utils.castView(view, R.id.id_login_password_sw, "field 'mPswSW'", ImageButton.class);
    pswSwitchView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.setPswLookable();
      }
    });
    view = Utils.findRequiredView(source, R.id.code_get_btn, "field 'mGetCodeBtn' and method 'getMailCode'");
    target.mGetCodeBtn = Utils.castView(view, R.id.code_get_btn, "field 'mGetCodeBtn'", TextView.class);
    getCodeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.getMailCode();
      }
    });
    target.mBigBG = Utils.findRequiredViewAsType(source, R.id.big_bg, "field 'mBigBG'", ImageView.class);
    target.mImgTitle = Utils.findRequiredViewAsType(source, R.id.logo_image, "field 'mImgTitle'", ImageView.class);
    // The submit button gets only a click handler, so no target field is set for it.
    view = Utils.findRequiredView(source, R.id.btn_submit, "method 'submit'");
    submitView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.submit();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    LostPassword target = this.target;
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    // The field is cleared before anything else, so a second `unbind` call hits the null check and
    // throws.
    this.target = null;

    target.btnLeft = null;
    target.mEmailET = null;
    target.mMailCodeET = null;
    target.mPSWET = null;
    target.mPswSW = null;
    target.mGetCodeBtn = null;
    target.mBigBG = null;
    target.mImgTitle = null;

    // Removing the listeners is what releases the activity, because the anonymous listeners still
    // hold the captured `target` after the field is nulled.
    btnLeftView.setOnClickListener(null);
    btnLeftView = null;
    pswSwitchView.setOnClickListener(null);
    pswSwitchView = null;
    getCodeView.setOnClickListener(null);
    getCodeView = null;
    submitView.setOnClickListener(null);
    submitView = null;
  }
}
