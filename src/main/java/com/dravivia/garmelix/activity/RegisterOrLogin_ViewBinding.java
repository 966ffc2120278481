/*
 * Connects the login and registration screen's views to RegisterOrLogin's fields and routes ten
 * clickable views to its handler methods, each through a ButterKnife debouncing listener. The ids
 * for both the register ScrollView and the login RelativeLayout are looked up in one layout, so
 * all of them must be present or construction throws. Other classes read these fields directly,
 * for example LoginResultCallback reads mRememberMeCK and AccountExistRunnable fills
 * mEmailForLogin. The fields are therefore valid only between construction and unbind, which nulls
 * them, clears the ten listeners and can succeed only once.
 */
package com.dravivia.garmelix.activity;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dravivia.garmelix.R;
import com.dravivia.garmelix.widget.AutoFitTextView;

/**
 * Keeps the target plus each of the ten clickable views so unbind can detach every listener. Three
 * of those views have no activity field and are reachable only through these references.
 */
public class RegisterOrLogin_ViewBinding implements Unbinder {
  private RegisterOrLogin target;

  private View btnGoFindPswView;
  private View switchRegisterView;
  private View switchLoginView;
  private View pswSwView;
  private View userAgreementView;
  private View userLoginAgreementView;
  private View supportViewsView;
  private View loginUsernameDelView;
  private View submitLoginView;
  private View submitRegisterView;

  /**
   * Searches the activity's decor view, so setContentView must have run before this constructor.
   */
  public RegisterOrLogin_ViewBinding(RegisterOrLogin target) {
    this(target, target.getWindow().getDecorView());
  }

  public RegisterOrLogin_ViewBinding(final RegisterOrLogin target, View source) {
    this.target = target;

    // RlRegister is a ScrollView while RlLogin is a RelativeLayout. The class passed to each
    // lookup must match the layout, or the cast fails while binding.
    target.RlRegister = Utils.findRequiredViewAsType(source, R.id.rl_register, "field 'RlRegister'", ScrollView.class);
    target.RlLogin = Utils.findRequiredViewAsType(source, R.id.rl_login, "field 'RlLogin'", RelativeLayout.class);
    // go_find_password is a TextView used as a click target. It is stored as btnGoFindPsw and each
    // debounced tap calls goFindPsw.
    View view = Utils.findRequiredView(source, R.id.go_find_password, "field 'btnGoFindPsw' and method 'goFindPsw'");
    target.btnGoFindPsw = Utils.castView(view, R.id.go_find_password, "field 'btnGoFindPsw'", TextView.class);
    btnGoFindPswView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.goFindPsw();
      }
    });
    // mEmail, mPassword and mPasswordC are the register form's inputs. The login form has its own
    // separate pair, mEmailForLogin and mPasswordForLogin.
    target.mEmail = Utils.findRequiredViewAsType(source, R.id.id_et_email, "field 'mEmail'", EditText.class);
    target.mPassword = Utils.findRequiredViewAsType(source, R.id.id_et_password_f, "field 'mPassword'", EditText.class);
    target.mPasswordC = Utils.findRequiredViewAsType(source, R.id.id_et_password_c, "field 'mPasswordC'", EditText.class);
    target.mEmailForLogin = Utils.findRequiredViewAsType(source, R.id.id_et_email_login, "field 'mEmailForLogin'", EditText.class);
    target.mPasswordForLogin = Utils.findRequiredViewAsType(source, R.id.id_login_password, "field 'mPasswordForLogin'", EditText.class);
    // Ids and field names do not line up one to one: id_rl_login maps to mLoginUserNameRL, code_rl
    // to mRegisterIDConfirmRL and num_rl to mRegisterPasswordRL.
    target.mLoginPasswordRL = Utils.findRequiredViewAsType(source, R.id.login_psw_rl, "field 'mLoginPasswordRL'", RelativeLayout.class);
    target.mLoginUserNameRL = Utils.findRequiredViewAsType(source, R.id.id_rl_login, "field 'mLoginUserNameRL'", RelativeLayout.class);
    target.mRegisterIDRL = Utils.findRequiredViewAsType(source, R.id.id_rl, "field 'mRegisterIDRL'", RelativeLayout.class);
    target.mRegisterIDConfirmRL = Utils.findRequiredViewAsType(source, R.id.code_rl, "field 'mRegisterIDConfirmRL'", RelativeLayout.class);
    target.mRegisterPasswordRL = Utils.findRequiredViewAsType(source, R.id.num_rl, "field 'mRegisterPasswordRL'", RelativeLayout.class);
    // go_login_register_tv calls switchRegister, while go_login_tv calls switchLogin. Both are
    // also kept as fields so the activity can change them.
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
    // id_login_password_sw is kept as the ImageButton mPswSW, and each debounced tap calls
    // setPswLookable.
    view = Utils.findRequiredView(source, R.id.id_login_password_sw, "field 'mPswSW' and method 'setPswLookable'");
    target.mPswSW = Utils.castView(view, R.id.id_login_password_sw, "field 'mPswSW'", ImageButton.class);
    pswSwView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.setPswLookable();
      }
    });
    target.mBigBG = Utils.findRequiredViewAsType(source, R.id.big_bg, "field 'mBigBG'", ImageView.class);
    // Each agreement pairs a checkbox, bound only as a field with no listener, with a text view
    // whose click calls goLookUserAgreement or goLookUserLoginAgreement.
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
    target.mUserAgreementViews = Utils.findRequiredViewAsType(source, R.id.user_agreement_view, "field 'mUserAgreementViews'", RelativeLayout.class);
    // The whole support_views LinearLayout is the click target for goHelpCenter. The support_tv
    // AutoFitTextView and the support icon are bound only as fields.
    view = Utils.findRequiredView(source, R.id.support_views, "field 'mSupportViews' and method 'goHelpCenter'");
    target.mSupportViews = Utils.castView(view, R.id.support_views, "field 'mSupportViews'", LinearLayout.class);
    supportViewsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.goHelpCenter();
      }
    });
    target.mGoHelpCenter = Utils.findRequiredViewAsType(source, R.id.support_tv, "field 'mGoHelpCenter'", AutoFitTextView.class);
    // LoginResultCallback reads mRememberMeCK after a successful login. It must stay bound until
    // that callback has run.
    target.mRememberMeCK = Utils.findRequiredViewAsType(source, R.id.remember_me_ck, "field 'mRememberMeCK'", CheckBox.class);
    target.mTVTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'mTVTitle'", TextView.class);
    target.mImgTitle = Utils.findRequiredViewAsType(source, R.id.logo_image, "field 'mImgTitle'", ImageView.class);
    // mMessageRedDot, mTVTitle and mImgTitle are bound as fields only, with no click handling
    // here.
    target.mMessageRedDot = Utils.findRequiredViewAsType(source, R.id.btn_feedback_red_dot, "field 'mMessageRedDot'", TextView.class);
    target.supportIcon = Utils.findRequiredViewAsType(source, R.id.support_blue_icon, "field 'supportIcon'", ImageView.class);
    // The delete-username, submit-login and submit-register targets have no activity field. Each
    // is stored only on this binding, for unbind.
    view = Utils.findRequiredView(source, R.id.id_login_username_del, "method 'deleteUserNameInput'");
    loginUsernameDelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.deleteUserNameInput();
      }
    });
    // Debouncing also guards the submit buttons: a double tap on btn_submit_login calls
    // submitLogin once rather than twice in the same main-thread cycle.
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
  public void unbind() {
    RegisterOrLogin target = this.target;
    // this.target is cleared first, so a repeated unbind throws IllegalStateException rather than
    // running again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Once these are nulled, callbacks such as AccountExistRunnable or LoginResultCallback that
    // touch the fields would hit null.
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
    target.mRegisterIDConfirmRL = null;
    target.mRegisterPasswordRL = null;
    target.mSwitchRegister = null;
    target.mSwitchLogin = null;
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
    target.mImgTitle = null;
    target.mMessageRedDot = null;
    target.supportIcon = null;

    // Each stored view loses its listener before its reference is dropped. The ten pairs are
    // independent, so their order does not matter.
    btnGoFindPswView.setOnClickListener(null);
    btnGoFindPswView = null;
    switchRegisterView.setOnClickListener(null);
    switchRegisterView = null;
    switchLoginView.setOnClickListener(null);
    switchLoginView = null;
    pswSwView.setOnClickListener(null);
    pswSwView = null;
    userAgreementView.setOnClickListener(null);
    userAgreementView = null;
    userLoginAgreementView.setOnClickListener(null);
    userLoginAgreementView = null;
    supportViewsView.setOnClickListener(null);
    supportViewsView = null;
    loginUsernameDelView.setOnClickListener(null);
    loginUsernameDelView = null;
    submitLoginView.setOnClickListener(null);
    submitLoginView = null;
    submitRegisterView.setOnClickListener(null);
    submitRegisterView = null;
  }
}
