/*
 * Binds ActivateAccount's annotated views and click handlers under a source view and releases them
 * in unbind. btn_left, code_get_btn and btn_submit get debounced listeners that call back,
 * getMailCode and activateAccount. btn_left and code_get_btn also fill fields, as do id_et, title
 * and big_bg. The three clicked views are kept so unbind can detach their listeners, and unbind
 * works only once.
 */
package com.garmelix.doorbell.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dravivia.garmelix.R;

public class ActivateAccount_ViewBinding implements Unbinder {
  private ActivateAccount target;

  private View btnLeftView;

  private View getCodeView;

  private View submitView;

  public ActivateAccount_ViewBinding(ActivateAccount target) {
    // The decor view roots the lookups, so setContentView must already have run.
    this(target, target.getWindow().getDecorView());
  }

  public ActivateAccount_ViewBinding(final ActivateAccount target, View source) {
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
    target.mMailCode = Utils.findRequiredViewAsType(source, R.id.id_et, "field 'mMailCode'", EditText.class);
    target.mTitleTV = Utils.findRequiredViewAsType(source, R.id.title, "field 'mTitleTV'", TextView.class);
    view = Utils.findRequiredView(source, R.id.code_get_btn, "field 'mGetCodeBtn' and method 'getMailCode'");
    // The view is cast to TextView to match mGetCodeBtn and reused for the listener, since it is
    // both a field and a click target.
    target.mGetCodeBtn = Utils.castView(view, R.id.code_get_btn, "field 'mGetCodeBtn'", TextView.class);
    getCodeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // Calls the no-argument getMailCode, which checks the address before calling the server
        // overload.
        target.getMailCode();
      }
    });
    target.mBigBG = Utils.findRequiredViewAsType(source, R.id.big_bg, "field 'mBigBG'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.btn_submit, "method 'activateAccount'");
    submitView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.activateAccount();
      }
    });
  }

  @Override
  public void unbind() {
    ActivateAccount target = this.target;
    // Because target is cleared first, a second unbind throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btnLeft = null;
    target.mMailCode = null;
    target.mTitleTV = null;
    target.mGetCodeBtn = null;
    target.mBigBG = null;

    // Removing the listeners drops the anonymous classes holding target, so the views no longer
    // keep the activity reachable.
    btnLeftView.setOnClickListener(null);
    btnLeftView = null;
    getCodeView.setOnClickListener(null);
    getCodeView = null;
    submitView.setOnClickListener(null);
    submitView = null;
  }
}
