/*
 * Binds UserAccountSecurityActivity's back button, title and username views, and routes four
 * clicks to its methods: back, account removal, sign-out and password change. Each view given a
 * listener is also kept here, so unbind can remove that listener after nulling the activity's
 * bound fields. A second unbind call throws.
 */
package com.garmelix.doorbell.activity;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.CallSuper;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dravivia.garmelix.R;

public class UserAccountSecurityActivity_ViewBinding implements Unbinder {
  private UserAccountSecurityActivity target;

  private View btnLeftView;

  private View userLogoutView;

  private View logoutView;

  private View modifyPasswordView;

  public UserAccountSecurityActivity_ViewBinding(final UserAccountSecurityActivity target,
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
    target.activityTitle = Utils.findRequiredViewAsType(source, R.id.activity_title, "field 'activityTitle'", TextView.class);
    target.mUserName = Utils.findRequiredViewAsType(source, R.id.drawer_logo_username, "field 'mUserName'", TextView.class);
    // The two logout ids go to different methods. user_account_logout opens the removal screen,
    // while drawer_im_logout asks for confirmation to sign out.
    view = Utils.findRequiredView(source, R.id.user_account_logout, "method 'userLogout'");
    userLogoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.userLogout();
      }
    });
    view = Utils.findRequiredView(source, R.id.drawer_im_logout, "method 'logout'");
    logoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.logout();
      }
    });
    view = Utils.findRequiredView(source, R.id.modify_password, "method 'modifyPassword'");
    modifyPasswordView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.modifyPassword();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    UserAccountSecurityActivity target = this.target;
    // A null target means unbind already ran. The listener views below were nulled then too, so
    // the cleanup cannot run twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btnLeft = null;
    target.activityTitle = null;
    target.mUserName = null;

    btnLeftView.setOnClickListener(null);
    btnLeftView = null;
    userLogoutView.setOnClickListener(null);
    userLogoutView = null;
    logoutView.setOnClickListener(null);
    logoutView = null;
    modifyPasswordView.setOnClickListener(null);
    modifyPasswordView = null;
  }
}
