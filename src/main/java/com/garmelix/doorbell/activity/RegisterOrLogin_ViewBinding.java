/*
 * Wires the RegisterOrLogin screen to its layout. The constructor looks up every required view
 * under the given root, stores each one in a field of the target, and attaches click listeners
 * that forward to the target's handler methods. Views that carry a listener are also kept in this
 * object's own fields, because unbind needs them later to detach those listeners. unbind undoes
 * this once: it nulls the target's view fields, removes the listeners, and fails if called again.
 * The constructor must run after the target's content view exists and before any handler or view
 * field of the target is used.
 */
package com.garmelix.doorbell.activity;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.CallSuper;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dravivia.garmelix.R;
import com.garmelix.doorbell.widget.AutoFitTextView;

public class RegisterOrLogin_ViewBinding implements Unbinder {
  /**
   * Screen whose fields are filled in; unbind sets this to null, which is how a second unbind is
   * detected.
   */
  private RegisterOrLogin target;

  /**
   * This and the following View fields keep each clickable view so that unbind can clear its
   * listener. The delete and both submit views exist only here, because the target has no field
   * for them.
   */
  private View goFindPswView;

  private View switchRegisterView;

  private View switchLoginView;

  private View pswSwitchView;

  private View userAgreementView;

  private View userLoginAgreementView;

  private View supportView;

  private View deleteUserNameView;

  private View submitLoginView;

  private View submitRegisterView;

  /**
   * Every lookup goes through a required-view helper, so a missing id or a view of the wrong class
   * stops construction with an IllegalStateException whose message uses the quoted description. A
   * layout change that drops any of these ids therefore breaks this screen at bind time.
   */
  public RegisterOrLogin_ViewBinding(RegisterOrLogin target, View source) {
    this.target = target;

    // Reused for each view that needs both a field and a listener: the view is found once, cast
    // for the field, then given the listener.
    View view;
    target.RlRegister = Utils.findRequiredViewAsType(source, R.id.rl_register, "field 'RlRegister'", ScrollView.class);
    target.RlLogin = Utils.findRequiredViewAsType(source, R.id.rl_login, "field 'RlLogin'", RelativeLayout.class);
    // For a view bound to both a field and a method, the plain View is fetched first and then
    // cast, so the same instance gets the typed field and the click handler.
    view = Utils.findRequiredView(source, R.id.go_find_password, "field 'btnGoFindPsw' and method 'goFindPsw'");
    target.btnGoFindPsw = Utils.castView(view, R.id.go_find_password, "field 'btnGoFindPsw'", TextView.class);
    goFindPswView = view;
    // The debouncing listener ignores a click that arrives before the main thread has run its
    // posted re-enable step, even on another debounced view, so a quick double tap reaches the
    // handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // Runs on the main thread as part of the click, so the target's handler can touch views
        // directly.
        target.goFindPsw();
      }
    });
    target.mEmail = Utils.findRequiredViewAsType(source, R.id.id_et_email, "field 'mEmail'", EditText.class);
    target.mPassword = Utils.findRequiredViewAsType(source, R.id.id_et_password_f, "field 'mPassword'", EditText.class);
    target.mPasswordC = Utils.findRequiredViewAsType(source, R.id.id_et_password_c, "field 'mPasswordC'", EditText.class);
    target.mEmailForLogin = Utils.findRequiredViewAsType(source, R.id.id_et_email_login, "field 'mEmailForLogin'", EditText.class);
    target.mPasswordForLogin = Utils.findRequiredViewAsType(source, R.id.id_login_password, "field 'mPasswordForLogin'", EditText.class);
    target.mLoginPasswordRL = Utils.findRequiredViewAsType(source, R.id.login_psw_rl, "field 'mLoginPasswordRL'", RelativeLayout.class);
    target.mLoginUserNameRL = Utils.findRequiredViewAsType(source, R.id.id_rl_login, "field 'mLoginUserNameRL'", RelativeLayout.class);
    target.mRegisterIDRL = Utils.findRequiredViewAsType(source, R.id.id_rl, "field 'mRegisterIDRL'", RelativeLayout.class);
    target.mRegisterIDHintTV = Utils.findRequiredViewAsType(source, R.id.id_et_email_register_hint, "field 'mRegisterIDHintTV'", TextView.class);
    target.mRegisterIDConfirmRL = Utils.findRequiredViewAsType(source, R.id.code_rl, "field 'mRegisterIDConfirmRL'", RelativeLayout.class);
    target.mRegisterIDConfirmHintTV = Utils.findRequiredViewAsType(source, R.id.id_et_password_register_hint, "field 'mRegisterIDConfirmHintTV'", TextView.class);
    target.mRegisterPasswordRL = Utils.findRequiredViewAsType(source, R.id.num_rl, "field 'mRegisterPasswordRL'", RelativeLayout.class);
    target.mRegisterPasswordHintTV = Utils.findRequiredViewAsType(source, R.id.id_et_password_f_hint, "field 'mRegisterPasswordHintTV'", TextView.class);
    // The register and login switch texts each call their own handler; which panel is then shown
    // is decided by the target, not here.
    view = Utils.findRequiredView(source, R.id.go_login_register_tv, "field 'mSwitchRegister' and method 'switchRegister'");
    target.mSwitchRegister = Utils.castView(view, R.id.go_login_register_tv, "field 'mSwitchRegister'", TextView.class);
    switchRegisterView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.switchRegister();
      }
    });
    view = Utils.findRequiredView(source, R.id.go_login_tv, "field 'mSwitchLogin' and method 'switchLogin'");
    target.mSwitchLogin = Utils.castView(view, R.id.go_login_tv, "field 'mSwitchLogin'", TextView.class);
    switchLoginView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.switchLogin();
      }
    });
    target.mLoginPasswordHintTV = Utils.findRequiredViewAsType(source, R.id.id_login_password_hint, "field 'mLoginPasswordHintTV'", TextView.class);
    target.mLoginUserNameHintTV = Utils.findRequiredViewAsType(source, R.id.id_et_email_login_hint, "field 'mLoginUserNameHintTV'", TextView.class);
    // The password toggle is bound as an ImageButton, so the layout must declare this id with an
    // ImageButton or a subclass; otherwise the cast check fails.
    view = Utils.findRequiredView(source, R.id.id_login_password_sw, "field 'mPswSW' and method 'setPswLookable'");
    target.mPswSW = Utils.castView(view, R.id.id_login_password_sw, "field 'mPswSW'", ImageButton.class);
    pswSwitchView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.setPswLookable();
      }
    });
    target.mBigBG = Utils.findRequiredViewAsType(source, R.id.big_bg, "field 'mBigBG'", ImageView.class);
    target.mUserAgreementCB = Utils.findRequiredViewAsType(source, R.id.user_agreement_cb, "field 'mUserAgreementCB'", CheckBox.class);
    view = Utils.findRequiredView(source, R.id.user_agreement, "field 'mUserAgreementTV' and method 'goLookUserAgreement'");
    target.mUserAgreementTV = Utils.castView(view, R.id.user_agreement, "field 'mUserAgreementTV'", TextView.class);
    userAgreementView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.goLookUserAgreement();
      }
    });
    target.mUserLoginAgreementCB = Utils.findRequiredViewAsType(source, R.id.user_login_agreement_cb, "field 'mUserLoginAgreementCB'", CheckBox.class);
    view = Utils.findRequiredView(source, R.id.user_login_agreement, "field 'mUserLoginAgreementTV' and method 'goLookUserLoginAgreement'");
    target.mUserLoginAgreementTV = Utils.castView(view, R.id.user_login_agreement, "field 'mUserLoginAgreementTV'", TextView.class);
    userLoginAgreementView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.goLookUserLoginAgreement();
      }
    });
    // Stored only; this container gets no listener here.
    target.mUserAgreementViews = Utils.findRequiredViewAsType(source, R.id.user_agreement_view, "field 'mUserAgreementViews'", RelativeLayout.class);
    // The whole support container, a LinearLayout, takes the click that calls goHelpCenter; the
    // text inside it, bound next as mGoHelpCenter, gets no listener of its own here.
    view = Utils.findRequiredView(source, R.id.support_views, "field 'mSupportViews' and method 'goHelpCenter'");
    target.mSupportViews = Utils.castView(view, R.id.support_views, "field 'mSupportViews'", LinearLayout.class);
    supportView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.goHelpCenter();
      }
    });
    target.mGoHelpCenter = Utils.findRequiredViewAsType(source, R.id.support_tv, "field 'mGoHelpCenter'", AutoFitTextView.class);
    target.mRememberMeCK = Utils.findRequiredViewAsType(source, R.id.remember_me_ck, "field 'mRememberMeCK'", CheckBox.class);
    target.mTVTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'mTVTitle'", TextView.class);
    target.mMessageRedDot = Utils.findRequiredViewAsType(source, R.id.btn_feedback_red_dot, "field 'mMessageRedDot'", TextView.class);
    target.supportIcon = Utils.findRequiredViewAsType(source, R.id.support_blue_icon, "field 'supportIcon'", ImageView.class);
    // The two sign-in image buttons are only stored; no click listener is attached to them in this
    // class.
    target.facebookLogin = Utils.findRequiredViewAsType(source, R.id.facebook_login, "field 'facebookLogin'", ImageButton.class);
    target.googleLogin = Utils.findRequiredViewAsType(source, R.id.google_login, "field 'googleLogin'", ImageButton.class);
    // The last three views are bound to methods only, so the description names just the method and
    // the only reference is in this object's fields.
    view = Utils.findRequiredView(source, R.id.id_login_username_del, "method 'deleteUserNameInput'");
    deleteUserNameView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.deleteUserNameInput();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_submit_login, "method 'submitLogin'");
    submitLoginView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.submitLogin();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_submit_register, "method 'submitRegister'");
    submitRegisterView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.submitRegister();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    RegisterOrLogin target = this.target;
    // The target is copied to a local and the field is cleared before anything else. A second call
    // therefore sees null and throws instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the target's view fields lets the views be released while the screen object lives
    // on. After this point the target must not read any of them.
    target.RlRegister = null;
    target.RlLogin = null;
    target.btnGoFindPsw = null;
    target.mEmail = null;
    target.mPassword = null;
    target.mPasswordC = null;
    target.mEmailForLogin = null;
    target.mPasswordForLogin = null;
    target.mLoginPasswordRL = null;
    target.mLoginUserNameRL = null;
    target.mRegisterIDRL = null;
    target.mRegisterIDHintTV = null;
    target.mRegisterIDConfirmRL = null;
    target.mRegisterIDConfirmHintTV = null;
    target.mRegisterPasswordRL = null;
    target.mRegisterPasswordHintTV = null;
    target.mSwitchRegister = null;
    target.mSwitchLogin = null;
    target.mLoginPasswordHintTV = null;
    target.mLoginUserNameHintTV = null;
    target.mPswSW = null;
    target.mBigBG = null;
    target.mUserAgreementCB = null;
    target.mUserAgreementTV = null;
    target.mUserLoginAgreementCB = null;
    target.mUserLoginAgreementTV = null;
    target.mUserAgreementViews = null;
    target.mSupportViews = null;
    target.mGoHelpCenter = null;
    target.mRememberMeCK = null;
    target.mTVTitle = null;
    target.mMessageRedDot = null;
    target.supportIcon = null;
    target.facebookLogin = null;
    target.googleLogin = null;

    // Each anonymous listener captured the constructor's target parameter, not this field, so
    // clearing this.target alone would leave the views referencing the screen. Detaching the
    // listeners breaks that link.
    goFindPswView.setOnClickListener(null);
    goFindPswView = null;
    switchRegisterView.setOnClickListener(null);
    switchRegisterView = null;
    switchLoginView.setOnClickListener(null);
    switchLoginView = null;
    pswSwitchView.setOnClickListener(null);
    pswSwitchView = null;
    userAgreementView.setOnClickListener(null);
    userAgreementView = null;
    userLoginAgreementView.setOnClickListener(null);
    userLoginAgreementView = null;
    supportView.setOnClickListener(null);
    supportView = null;
    deleteUserNameView.setOnClickListener(null);
    deleteUserNameView = null;
    submitLoginView.setOnClickListener(null);
    submitLoginView = null;
    submitRegisterView.setOnClickListener(null);
    submitRegisterView = null;
  }
}
