/*
 * Wires About's annotated fields and click handlers to views found under a source view, and undoes
 * that in unbind. The constructor fills title, btnLeft, btnRight and mVersion. It also sets
 * debounced listeners that forward btn_left, privacy_policy and user_agreement clicks to back,
 * privacyPolicy and userAgreement. The three clicked views are kept so unbind can detach their
 * listeners, and unbind works only once.
 */
package com.garmelix.doorbell.activity;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dravivia.garmelix.R;

public class About_ViewBinding implements Unbinder {
  private About target;

  private View btnLeftView;

  private View privacyPolicyView;

  private View userAgreementView;

  public About_ViewBinding(About target) {
    // The window's decor view roots the lookups, so setContentView must already have run or the
    // required views are not found.
    this(target, target.getWindow().getDecorView());
  }

  public About_ViewBinding(final About target, View source) {
    this.target = target;

    View view;
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    // btn_left is both a field and a click target, so it is found once as a plain View, cast to
    // ImageButton for the field and kept for unbind.
    view = Utils.findRequiredView(source, R.id.btn_left, "field 'btnLeft' and method 'back'");
    target.btnLeft = Utils.castView(view, R.id.btn_left, "field 'btnLeft'", ImageButton.class);
    btnLeftView = view;
    // DebouncingOnClickListener ignores repeat clicks that arrive in quick succession, so a double
    // tap does not run the handler twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.back();
      }
    });
    target.btnRight = Utils.findRequiredViewAsType(source, R.id.btn_right, "field 'btnRight'", Button.class);
    target.mVersion = Utils.findRequiredViewAsType(source, R.id.about_version, "field 'mVersion'", TextView.class);
    view = Utils.findRequiredView(source, R.id.privacy_policy, "method 'privacyPolicy'");
    privacyPolicyView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.privacyPolicy();
      }
    });
    view = Utils.findRequiredView(source, R.id.user_agreement, "method 'userAgreement'");
    userAgreementView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.userAgreement();
      }
    });
  }

  @Override
  public void unbind() {
    About target = this.target;
    // Nulling target first makes a second unbind call fail here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.title = null;
    target.btnLeft = null;
    target.btnRight = null;
    target.mVersion = null;

    // Removing the listeners drops the anonymous classes that hold target, so the views no longer
    // keep the activity reachable.
    btnLeftView.setOnClickListener(null);
    btnLeftView = null;
    privacyPolicyView.setOnClickListener(null);
    privacyPolicyView = null;
    userAgreementView.setOnClickListener(null);
    userAgreementView = null;
  }
}
