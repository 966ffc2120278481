/*
 * Connects a ModifyPassword screen to its layout. The constructor looks up each required view in
 * `source`, casts it and stores it in the target's fields. It also sends clicks on five views to
 * target methods: back, the three password toggles and submit. Those five views are kept here so
 * that `unbind` can remove their listeners. `unbind` may be called only once; afterwards the
 * target's view fields and the kept views are null.
 */
package com.garmelix.doorbell.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.annotation.CallSuper;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dravivia.garmelix.R;

public class ModifyPassword_ViewBinding implements Unbinder {
  private ModifyPassword target;

  /**
   * Kept only so `unbind` can remove this view's click listener. The same applies to the other
   * View fields below.
   */
  private View btnLeftView;

  private View pswSwitch1View;

  private View pswSwitch2View;

  private View pswSwitch3View;

  private View submitView;

  /**
   * A missing id in `source` fails the lookup immediately, and the description string names the
   * field or method in that failure. Each anonymous listener holds the `target` parameter, not the
   * field.
   */
  public ModifyPassword_ViewBinding(ModifyPassword target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.btn_left, "field 'btnLeft' and method 'back'");
    target.btnLeft = Utils.castView(view, R.id.btn_left, "field 'btnLeft'", ImageButton.class);
    btnLeftView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.back();
      }
    });
    target.mEmail = Utils.findRequiredViewAsType(source, R.id.id_et, "field 'mEmail'", EditText.class);
    target.mOldPSW = Utils.findRequiredViewAsType(source, R.id.email_psw_et, "field 'mOldPSW'", EditText.class);
    target.mNewPSW1 = Utils.findRequiredViewAsType(source, R.id.new_psw_1, "field 'mNewPSW1'", EditText.class);
    target.mNewPSW2 = Utils.findRequiredViewAsType(source, R.id.new_psw_2, "field 'mNewPSW2'", EditText.class);
    // Each toggle is looked up once, cast into its ImageButton field and given a listener that
    // calls the matching setPswLookable method.
    view = Utils.findRequiredView(source, R.id.id_modify_password_sw1, "field 'mPswSW1' and method 'setPswLookable1'");
    target.mPswSW1 = Utils.castView(view, R.id.id_modify_password_sw1, "field 'mPswSW1'", ImageButton.class);
    pswSwitch1View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.setPswLookable1();
      }
    });
    view = Utils.findRequiredView(source, R.id.id_modify_password_sw2, "field 'mPswSW2' and method 'setPswLookable2'");
    target.mPswSW2 = Utils.castView(view, R.id.id_modify_password_sw2, "field 'mPswSW2'", ImageButton.class);
    pswSwitch2View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.setPswLookable2();
      }
    });
    view = Utils.findRequiredView(source, R.id.id_modify_password_sw3, "field 'mPswSW3' and method 'setPswLookable3'");
    target.mPswSW3 = Utils.castView(view, R.id.id_modify_password_sw3, "field 'mPswSW3'", ImageButton.class);
    pswSwitch3View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.setPswLookable3();
      }
    });
    target.mImgTitle = Utils.findRequiredViewAsType(source, R.id.logo_image, "field 'mImgTitle'", ImageView.class);
    // The submit button is never stored on the target. It is kept here only for listener removal.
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
    ModifyPassword target = this.target;
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    // The target is cleared first, so a repeated `unbind` throws instead of running twice.
    this.target = null;

    target.btnLeft = null;
    target.mEmail = null;
    target.mOldPSW = null;
    target.mNewPSW1 = null;
    target.mNewPSW2 = null;
    target.mPswSW1 = null;
    target.mPswSW2 = null;
    target.mPswSW3 = null;
    target.mImgTitle = null;

    // The listeners still reference the activity through the captured parameter, so removing them
    // is what lets the views drop it.
    btnLeftView.setOnClickListener(null);
    btnLeftView = null;
    pswSwitch1View.setOnClickListener(null);
    pswSwitch1View = null;
    pswSwitch2View.setOnClickListener(null);
    pswSwitch2View = null;
    pswSwitch3View.setOnClickListener(null);
    pswSwitch3View = null;
    submitView.setOnClickListener(null);
    submitView = null;
  }
}
