/*
 * Binds ActivateAccountByClickLink's annotated views and click handlers under a source view and
 * releases them in unbind. btn_left, btn_resend and btn_go_login get debounced listeners that call
 * back, activateAccount and goLogin. The first two of these also fill fields, and all three views
 * are kept so unbind can detach their listeners. A lookup fails with the given description if the
 * layout lacks a required id.
 */
package com.garmelix.doorbell.activity;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dravivia.garmelix.R;

public class ActivateAccountByClickLink_ViewBinding implements Unbinder {
  private ActivateAccountByClickLink target;

  private View btnLeftView;

  private View resendView;

  private View goLoginView;

  public ActivateAccountByClickLink_ViewBinding(ActivateAccountByClickLink target) {
    // The decor view roots the lookups, so setContentView must have run first.
    this(target, target.getWindow().getDecorView());
  }

  public ActivateAccountByClickLink_ViewBinding(final ActivateAccountByClickLink target,
      View source) {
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
    target.mTitleTV = Utils.findRequiredViewAsType(source, R.id.title, "field 'mTitleTV'", TextView.class);
    target.mTps = Utils.findRequiredViewAsType(source, R.id.tips_2, "field 'mTps'", TextView.class);
    target.mBigBG = Utils.findRequiredViewAsType(source, R.id.big_bg, "field 'mBigBG'", ImageView.class);
    // Found once as a View, then cast to Button for mResend and reused for the listener, since it
    // is both a field and a click target.
    view = Utils.findRequiredView(source, R.id.btn_resend, "field 'mResend' and method 'activateAccount'");
    target.mResend = Utils.castView(view, R.id.btn_resend, "field 'mResend'", Button.class);
    resendView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.activateAccount();
      }
    });
    // This button has a handler but no field, so it is kept only so unbind can detach its
    // listener.
    view = Utils.findRequiredView(source, R.id.btn_go_login, "method 'goLogin'");
    goLoginView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.goLogin();
      }
    });
  }

  @Override
  public void unbind() {
    ActivateAccountByClickLink target = this.target;
    // Because target is cleared first, a second unbind throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btnLeft = null;
    target.mTitleTV = null;
    target.mTps = null;
    target.mBigBG = null;
    target.mResend = null;

    // Detaching the listeners drops their references to target, so the views no longer keep the
    // activity reachable.
    btnLeftView.setOnClickListener(null);
    btnLeftView = null;
    resendView.setOnClickListener(null);
    resendView = null;
    goLoginView.setOnClickListener(null);
    goLoginView = null;
  }
}
