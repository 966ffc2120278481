/*
 * Binds a LostPassword screen to its layout. The constructor looks up each required view by id and
 * stores it in the matching field of the target. It attaches debounced click listeners that call
 * the target's back, setPswLookable, getMailCode and submit methods. The views that carry
 * listeners are also kept here so that unbind can detach them. unbind may run only once after
 * construction, and it clears both the target's fields and the listeners.
 */
package com.dravivia.garmelix.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dravivia.garmelix.R;

public class LostPassword_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and nulled by unbind, so a null value means the bindings are already
   * cleared.
   */
  private LostPassword target;

  private View btnLeftView;
  private View pswSwView;
  private View getCodeView;
  private View submitView;

  public LostPassword_ViewBinding(LostPassword target) {
    // Uses the window's decor view as the search root, so every id is looked up across the
    // activity's whole window.
    this(target, target.getWindow().getDecorView());
  }

  public LostPassword_ViewBinding(final LostPassword target, View source) {
    this.target = target;

    View view;
    // The description string goes into the error ButterKnife raises when the id is missing, so the
    // error names the field and method that needed it.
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
    pswSwView = view;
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
    // The submit button is looked up only to attach its listener, and no target field receives it.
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
  public void unbind() {
    LostPassword target = this.target;
    // A second call ends here, because the first call nulled target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btnLeft = null;
    target.mEmailET = null;
    target.mMailCodeET = null;
    target.mPSWET = null;
    target.mPswSW = null;
    target.mGetCodeBtn = null;
    target.mBigBG = null;
    target.mImgTitle = null;

    // Removing each listener drops the anonymous class that references the target, so the view no
    // longer holds the activity.
    btnLeftView.setOnClickListener(null);
    btnLeftView = null;
    pswSwView.setOnClickListener(null);
    pswSwView = null;
    getCodeView.setOnClickListener(null);
    getCodeView = null;
    submitView.setOnClickListener(null);
    submitView = null;
  }
}
