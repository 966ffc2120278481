/*
 * Binds a ModifyPassword activity to its layout. The constructor fills nine target fields from
 * required views and hangs debounced listeners on five views. Those listeners call back,
 * setPswLookable1 to setPswLookable3, and submit. The five views are kept in this object only so
 * unbind can remove their listeners afterward. unbind is one-shot: it nulls target first, and a
 * repeated call throws.
 */
package com.dravivia.garmelix.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dravivia.garmelix.R;

public class ModifyPassword_ViewBinding implements Unbinder {
  /**
   * A null value means unbind has already run.
   */
  private ModifyPassword target;

  private View btnLeftView;
  private View pswSw1View;
  private View pswSw2View;
  private View pswSw3View;
  private View submitView;

  public ModifyPassword_ViewBinding(ModifyPassword target) {
    // Starts the search from the decor view, so ids anywhere in the activity's window are found.
    this(target, target.getWindow().getDecorView());
  }

  public ModifyPassword_ViewBinding(final ModifyPassword target, View source) {
    this.target = target;

    View view;
    // If R.id.btn_left is missing or is not an ImageButton, ButterKnife throws an error that
    // quotes this description, so a layout mismatch fails at bind time instead of at the first
    // click.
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
    // Each eye button feeds both a field and a listener, and each button is tied to its own
    // handler: sw1 toggles the old password, sw2 the first new password, and sw3 the second.
    view = Utils.findRequiredView(source, R.id.id_modify_password_sw1, "field 'mPswSW1' and method 'setPswLookable1'");
    target.mPswSW1 = Utils.castView(view, R.id.id_modify_password_sw1, "field 'mPswSW1'", ImageButton.class);
    pswSw1View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.setPswLookable1();
      }
    });
    view = Utils.findRequiredView(source, R.id.id_modify_password_sw2, "field 'mPswSW2' and method 'setPswLookable2'");
    target.mPswSW2 = Utils.castView(view, R.id.id_modify_password_sw2, "field 'mPswSW2'", ImageButton.class);
    pswSw2View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.setPswLookable2();
      }
    });
    view = Utils.findRequiredView(source, R.id.id_modify_password_sw3, "field 'mPswSW3' and method 'setPswLookable3'");
    target.mPswSW3 = Utils.castView(view, R.id.id_modify_password_sw3, "field 'mPswSW3'", ImageButton.class);
    pswSw3View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.setPswLookable3();
      }
    });
    target.mImgTitle = Utils.findRequiredViewAsType(source, R.id.logo_image, "field 'mImgTitle'", ImageView.class);
    // Only the listener is needed here, because ModifyPassword declares no field for the submit
    // button.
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
    ModifyPassword target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before any other step, so a repeated call fails fast at the check above.
    this.target = null;

    // Nulling the target's fields stops the activity from keeping references to views after
    // unbinding.
    target.btnLeft = null;
    target.mEmail = null;
    target.mOldPSW = null;
    target.mNewPSW1 = null;
    target.mNewPSW2 = null;
    target.mPswSW1 = null;
    target.mPswSW2 = null;
    target.mPswSW3 = null;
    target.mImgTitle = null;

    // Each listener is removed from its view before the stored reference is dropped, because after
    // that this object has no way to reach the view.
    btnLeftView.setOnClickListener(null);
    btnLeftView = null;
    pswSw1View.setOnClickListener(null);
    pswSw1View = null;
    pswSw2View.setOnClickListener(null);
    pswSw2View = null;
    pswSw3View.setOnClickListener(null);
    pswSw3View = null;
    submitView.setOnClickListener(null);
    submitView = null;
  }
}
