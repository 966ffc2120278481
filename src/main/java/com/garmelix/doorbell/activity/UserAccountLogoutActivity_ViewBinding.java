/*
 * Connects UserAccountLogoutActivity's bound fields and click methods to the views of its layout.
 * The constructor finds each required view by id, casts it to the field's type and stores it on
 * the activity. It also installs a debouncing click listener that forwards to the matching
 * activity method for the back button, the second layout and the three submit buttons. Every view
 * given a listener is kept in this binder so unbind can detach it. unbind nulls the activity's
 * fields and those listeners, and throws if run twice.
 */
package com.garmelix.doorbell.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dravivia.garmelix.R;

public class UserAccountLogoutActivity_ViewBinding implements Unbinder {
  private UserAccountLogoutActivity target;

  private View btnLeftView;

  private View layout2View;

  /**
   * The three submit buttons have no field on the activity, so these binder fields are their only
   * references for clearing listeners in unbind.
   */
  private View submit1View;

  private View submit2View;

  private View submit3View;

  public UserAccountLogoutActivity_ViewBinding(final UserAccountLogoutActivity target,
      View source) {
    this.target = target;

    View view;
    // findRequiredView throws when the id is absent, so a layout missing any of these views fails
    // at bind time. The description string names the field and method for that error.
    view = Utils.findRequiredView(source, R.id.btn_left, "field 'btnLeft' and method 'back'");
    target.btnLeft = Utils.castView(view, R.id.btn_left, "field 'btnLeft'", ImageButton.class);
    btnLeftView = view;
    // DebouncingOnClickListener drops further clicks posted in the same frame, so a rapid double
    // tap runs back once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.back();
      }
    });
    target.accountLogoutLayout1 = Utils.findRequiredViewAsType(source, R.id.account_logout_layout1, "field 'accountLogoutLayout1'", RelativeLayout.class);
    // This layout is both a bound field and a click target: tapping its empty area calls
    // hideSoftInput.
    view = Utils.findRequiredView(source, R.id.account_logout_layout2, "field 'accountLogoutLayout2' and method 'hideSoftInput'");
    target.accountLogoutLayout2 = Utils.castView(view, R.id.account_logout_layout2, "field 'accountLogoutLayout2'", RelativeLayout.class);
    layout2View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.hideSoftInput();
      }
    });
    target.accountLogoutLayout3 = Utils.findRequiredViewAsType(source, R.id.account_logout_layout3, "field 'accountLogoutLayout3'", RelativeLayout.class);
    target.accountUsernameTxt = Utils.findRequiredViewAsType(source, R.id.account_username_txt, "field 'accountUsernameTxt'", TextView.class);
    target.accountUsernameEdt = Utils.findRequiredViewAsType(source, R.id.account_username_et, "field 'accountUsernameEdt'", EditText.class);
    target.accountLogoutTxt = Utils.findRequiredViewAsType(source, R.id.account_logout_txt3, "field 'accountLogoutTxt'", TextView.class);
    target.activityTitle = Utils.findRequiredViewAsType(source, R.id.activity_title, "field 'activityTitle'", TextView.class);
    // The submit buttons carry only a click method, so they are found as plain View with no cast.
    view = Utils.findRequiredView(source, R.id.btn_submit1, "method 'changePageView1'");
    submit1View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.changePageView1();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_submit2, "method 'changePageView2'");
    submit2View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.changePageView2();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_submit3, "method 'changePageView3'");
    submit3View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.changePageView3();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    UserAccountLogoutActivity target = this.target;
    // The target reference doubles as the bound flag. It is cleared before anything else, so a
    // second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btnLeft = null;
    target.accountLogoutLayout1 = null;
    target.accountLogoutLayout2 = null;
    target.accountLogoutLayout3 = null;
    target.accountUsernameTxt = null;
    target.accountUsernameEdt = null;
    target.accountLogoutTxt = null;
    target.activityTitle = null;

    // Removing the listeners means these views no longer reach the activity through the anonymous
    // callbacks, which capture it.
    btnLeftView.setOnClickListener(null);
    btnLeftView = null;
    layout2View.setOnClickListener(null);
    layout2View = null;
    submit1View.setOnClickListener(null);
    submit1View = null;
    submit2View.setOnClickListener(null);
    submit2View = null;
    submit3View.setOnClickListener(null);
    submit3View = null;
  }
}
