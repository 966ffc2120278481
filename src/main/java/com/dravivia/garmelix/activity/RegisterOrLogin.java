/*
 * Runs one screen that holds both a registration form and a login form and switches between them,
 * checking input locally before calling RequestManager. A successful login stores the token, the
 * remember-me choice and the username, then opens the home screen. A successful registration, or a
 * login refused with code 10014, opens an activation dialog whose resend button is locked for 60
 * seconds by ticks on mHandler. On the register form, getActivateIP stores an ip and port and
 * prepares a CommunicationRegisterUtil; after registration a thread on that address reports
 * activation to customerRegisterPresenter, which sets isActivtySuccess and returns the user to the
 * login form. Request callbacks reach the UI through runOnUiThread, and the screen also checks for
 * an app update and shows an unread support-message count.
 */
package com.dravivia.garmelix.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.dravivia.garmelix.DoorbellApplication;
import com.dravivia.garmelix.R;
import com.dravivia.garmelix.sth.APPUpdateUtil;
import com.dravivia.garmelix.sth.ActManager;
import com.dravivia.garmelix.sth.BaseActivity;
import com.dravivia.garmelix.sth.CommentUtils;
import com.dravivia.garmelix.sth.DensityUtils;
import com.dravivia.garmelix.sth.DoorBellConfig;
import com.dravivia.garmelix.sth.LogUtil;
import com.dravivia.garmelix.sth.PreferencesUtils;
import com.dravivia.garmelix.widget.AutoFitTextView;
import com.dravivia.garmelix.widget.HotelListImageSpan;
import com.dravivia.garmelix.widget.ProgressDialog;
import com.dravivia.garmelix.widget.ShowCheckRegisterDialog;
import com.dravivia.garmelix.widget.ShowUpdateAPPDialog;
import com.dravivia.garmelix.widget.dialog.DialogMaterial;
import com.dravivia.onlinehelp.Config;
import com.dravivia.onlinehelp.net.RequestCallBack;
import com.dravivia.onlinehelp.net.RequestManager;
import com.dravivia.onlinehelp.net.dialogue.CommunicationRegisterUtil;
import com.dravivia.onlinehelp.presenter.CustomerRegisterPresenter;

import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Login and registration screen; the field isActivtySuccess, the counter mCount, the image step
 * typeImage and the dialog checkRegisterDialog are shared between request callbacks, the countdown
 * handler and the activation presenter.
 */
public class RegisterOrLogin extends BaseActivity {

    /**
     * Intent extra key: true opens the register form; false or absent leaves the login form.
     */
    public static final String LOGIN_OR_REGISTER = "login_or_register";
    /**
     * Intent extra key: when true, the register button skips the privacy-consent dialog.
     */
    public static final String SHOW_PRIVACY_THIS_TIME = "show_privacy_this_time";
    public static final String ISLOGIN = "is_login";
    /**
     * True once privacy consent is known for this screen, either from the intent or after the user
     * accepts the consent dialog; it then stays true for the life of the activity.
     */
    private Boolean showPrivacyThisTime = false;

    /**
     * Overwritten in onCreate from LOGIN_OR_REGISTER, where a missing extra gives false.
     */
    private boolean isRegister = true;

    @BindView(R.id.rl_register)
    ScrollView RlRegister;

    @BindView(R.id.rl_login)
    RelativeLayout RlLogin;

    @BindView(R.id.user_agreement_cb)
    CheckBox mUserAgreementCB;

    @BindView(R.id.user_agreement)
    TextView mUserAgreementTV;


    @BindView(R.id.user_login_agreement_cb)
    CheckBox mUserLoginAgreementCB;

    @BindView(R.id.user_login_agreement)
    TextView mUserLoginAgreementTV;

    //注册页
    @BindView(R.id.id_et_email)
    EditText mEmail;
    @BindView(R.id.id_et_password_f)
    EditText mPassword;
    /**
     * Third registration field; register() requires its trimmed text to equal the trimmed email,
     * so it confirms the email address.
     */
    @BindView(R.id.id_et_password_c)
    EditText mPasswordC;
    @BindView(R.id.go_login_tv)
    TextView mSwitchLogin;

    //登录页

    @BindView(R.id.go_login_register_tv)
    TextView mSwitchRegister;
    @BindView(R.id.id_et_email_login)
    EditText mEmailForLogin;

    @BindView(R.id.id_login_password)
    EditText mPasswordForLogin;

    /**
     * Its state is saved after each successful login and decides in onCreate whether the last
     * username is put back into the login email field.
     */
    @BindView(R.id.remember_me_ck)
    CheckBox mRememberMeCK;

    @BindView(R.id.code_rl)
    RelativeLayout mRegisterIDConfirmRL;

    @BindView(R.id.id_rl)
    RelativeLayout mRegisterIDRL;

    @BindView(R.id.login_psw_rl)
    RelativeLayout mLoginPasswordRL;

    @BindView(R.id.id_rl_login)
    RelativeLayout mLoginUserNameRL;

    @BindView(R.id.num_rl)
    RelativeLayout mRegisterPasswordRL;

    @BindView(R.id.logo_image)
    ImageView mImgTitle;

    @BindView(R.id.tv_title)
    TextView mTVTitle;

    @BindView(R.id.btn_feedback_red_dot)
    TextView mMessageRedDot;
    @BindView(R.id.big_bg)
    ImageView mBigBG;

    @BindView(R.id.id_login_password_sw)
    ImageButton mPswSW;

    @BindView(R.id.go_find_password)
    TextView btnGoFindPsw;

    @BindView(R.id.support_views)
    LinearLayout mSupportViews;

    @BindView(R.id.support_tv)
    AutoFitTextView mGoHelpCenter;

    @BindView(R.id.support_blue_icon)
    ImageView supportIcon;

    APPUpdateUtil appUpdateUtil;

    @BindView(R.id.user_agreement_view)
    RelativeLayout mUserAgreementViews;

    int mScreenWidth = 1080;

    /**
     * Set true by customerRegisterPresenter when the activation notice arrives, and reset to false
     * when a registration succeeds or the activation dialog is closed; while true, the dialog's
     * check button only shows a success toast.
     */
    private boolean isActivtySuccess = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requests dark status-bar icons before the content is set; the later call ORs its flags
        // onto this value so the request is kept.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        setContentView(R.layout.activity_register);
        ButterKnife.bind(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The layout flags let the content draw under the status bar, which is made
            // transparent on the next line.
            getWindow().getDecorView().setSystemUiVisibility(getWindow().getDecorView().getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }

        // Only the register case changes visibility below; otherwise the visibility set in the
        // layout stands.
        isRegister = getIntent().getBooleanExtra(LOGIN_OR_REGISTER, false);
        showPrivacyThisTime = getIntent().getBooleanExtra(SHOW_PRIVACY_THIS_TIME, false);

        //set underline
        mUserAgreementTV.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        mUserAgreementTV.getPaint().setAntiAlias(true);
        mUserAgreementTV.setText(Html.fromHtml(getResources().getString(R.string.account_service)));

        mUserLoginAgreementTV.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        mUserLoginAgreementTV.getPaint().setAntiAlias(true);
        mUserLoginAgreementTV.setText(Html.fromHtml(getResources().getString(R.string.account_service)));

        // Login wording is the default title; register mode replaces it a few lines below.
        mTVTitle.setText("Welcome \n" + getResources().getString(R.string.account_login));
        if (isRegister) {
            RlLogin.setVisibility(View.GONE);
            RlRegister.setVisibility(View.VISIBLE);
            mSupportViews.setVisibility(View.VISIBLE);
            mTVTitle.setText("Welcome \n" + getResources().getString(R.string.account_register));
            // Register mode fetches the activation ip and port right away, so they can already be
            // stored when the user submits.
            getActivateIP();
        }


        // The agreement box starts checked on every creation.
        mUserAgreementCB.setChecked(true);
        String un = PreferencesUtils.getValue(this, "login_username", "");
        PreferencesUtils.getValue(this, "login_pwd", "");
        Boolean isRememberMeChecked = PreferencesUtils.getValue(this, "LOGIN_REMEMBER_ME_CHECKED", false);
        // Only the username is restored, and only if remember-me was on at the last successful
        // login.
        if (isRememberMeChecked) {
            mEmailForLogin.setText(un);
        }

        mRememberMeCK.setChecked(isRememberMeChecked);
        mRememberMeCK.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Unchecking blanks the stored "login_pwd" at once; checking writes nothing until
                // the next successful login saves the flag.
                if (!isChecked) {
                    PreferencesUtils.saveValue(RegisterOrLogin.this, "login_pwd", "");
                }
            }
        });

        mEmail.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (!b) {
                    String em = mEmail.getText().toString();
                    if (em.lastIndexOf("@") > -1) {
                        String em1 = em.substring(em.lastIndexOf("@"));
                        if (em1.split("\\.").length > 2) {
                            em1.split("\\.")[em1.split("\\.").length - 1].equals(em1.split("\\.")[em1.split("\\.").length - 2]);
                        }
                    }

                }
            }
        });
        // The long press is consumed and long-click is turned off, so the field's long-press
        // actions are not offered; the same is done for the third field below.
        mEmail.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                return true;
            }
        });
        mEmail.setLongClickable(false);
        mPasswordC.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (!b) {
                    String em = mPasswordC.getText().toString();
                    if (em.lastIndexOf("@") > -1) {
                        String em1 = em.substring(em.lastIndexOf("@"));
                        if (em1.split("\\.").length > 2) {
                            if (em1.split("\\.")[em1.split("\\.").length - 1].equals(em1.split("\\.")[em1.split("\\.").length - 2])) {
                                String firstDomainName = em1.split("\\.")[em1.split("\\.").length - 1];
                                String finalDomainName = em1.split("\\.")[em1.split("\\.").length - 2];
                            }
                        }
                    }

                }
            }
        });
        mPasswordC.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                return true;
            }
        });
        mPasswordC.setLongClickable(false);
        // The update check starts once per creation and is stopped in onStop.
        checkAPPUpdateByReadGooglePlayPage();
        initSupport();
    }

    @OnClick(R.id.id_login_password_sw)
    void setPswLookable() {
        // Any input type other than 0x90 switches to 0x90 with the psw_on2 icon; 0x90 switches
        // back to 0x81 with the psw_off2 icon.
        if (mPasswordForLogin.getInputType() != 0x90) {
            mPasswordForLogin.setInputType(0x90);
            mPswSW.setImageResource(R.mipmap.psw_on2);
        } else {
            mPasswordForLogin.setInputType(0x81);
            mPswSW.setImageResource(R.mipmap.psw_off2);
        }
        // After the type change the cursor is put at the end of the text; this is skipped for
        // empty text.
        String pwd = mPasswordForLogin.getText().toString();
        if (!TextUtils.isEmpty(pwd)) {
            mPasswordForLogin.setSelection(pwd.length());
        }
    }

    @OnClick(R.id.user_name_clear)
    void deleteUserNameInput() {
        mEmailForLogin.setText("");
    }

    /**
     * 隐私条款
     */
    @OnClick(R.id.user_agreement)
    void goLookUserAgreement() {
        // Both agreement links, on the register and login forms, open the same WebView dialog.
        showUserAgreementDialog();
    }

    /**
     * 隐私条款
     */
    @OnClick(R.id.user_login_agreement)
    void goLookUserLoginAgreement() {
        showUserAgreementDialog();
    }

    /**
     * 跳转注册
     */
    @OnClick(R.id.go_login_register_tv)
    void switchRegister() {
        goRegister();
    }

    /**
     * 跳转登录
     */
    @OnClick(R.id.go_login_tv)
    void switchLogin() {
        goLogin();
    }

    /**
     * Hides the register form and support views; the communication thread is left running.
     */
    void goLogin() {
        mTVTitle.setText("Welcome \n" + getResources().getString(R.string.account_login));
        RlLogin.setVisibility(View.VISIBLE);
        RlRegister.setVisibility(View.GONE);
        mSupportViews.setVisibility(View.GONE);
    }

    /**
     * Each switch to the register form fetches the ip and port again and replaces the
     * communication helper, destroying any earlier thread.
     */
    void goRegister() {
        mTVTitle.setText("Welcome \n" + getResources().getString(R.string.account_register));
        RlRegister.setVisibility(View.VISIBLE);
        mSupportViews.setVisibility(View.VISIBLE);
        RlLogin.setVisibility(View.GONE);
        getActivateIP();
    }

    /**
     * 登录
     */
    @OnClick(R.id.btn_login)
    void submitLogin() {
        // Checks run in order on trimmed text: both fields filled, CommentUtils.isEmail, email
        // length 5 to 64, password length 5 to 16; the first failure toasts and returns. Example:
        // a valid email with the password "abcd" (4 characters) stops at account_pwd_format.
        String email = mEmailForLogin.getText().toString().trim();
        String password = mPasswordForLogin.getText().toString().trim();
        if (TextUtils.isEmpty(email) || TextUtils.isEmpty(password)) {
            Toast.makeText(RegisterOrLogin.this, R.string.account_input_email_pwd, Toast.LENGTH_LONG).show();
            return;
        } else if (!CommentUtils.isEmail(email)) {
            Toast.makeText(RegisterOrLogin.this, R.string.account_illegal, Toast.LENGTH_LONG).show();
            return;
        } else if (email.length() < 5 || email.length() > 64) {
            Toast.makeText(RegisterOrLogin.this, R.string.account_username_format, Toast.LENGTH_LONG).show();
            return;
        } else if (password.length() < 5 || password.length() > 16) {
            Toast.makeText(RegisterOrLogin.this, R.string.account_pwd_format, Toast.LENGTH_LONG).show();
            return;
        }
        // Every branch of the loginUser callback closes this progress dialog, apart from code
        // 10014, where getUserEmail closes it.
        ProgressDialog.showProgressDialog(RegisterOrLogin.this, R.string.loading);
        loginUser(email, password);
    }
    @OnClick(R.id.support_tv)
    void goHelpCenter() {
        startActivity(new Intent(RegisterOrLogin.this, CustomerServiceForSignInLogin.class));
    }


    @OnClick({R.id.btn_register})
    void submitRegister() {
        // Registration always goes through showUserAgreement, which may ask for consent first.
        showUserAgreement();
    }

    private void initSupport() {
        // Loads the support icon as an animated GIF.
        Glide.with(this)
                .asGif()
                .load(R.mipmap.support_blue_icon_gif_new)
                .fitCenter()
                .into(supportIcon);
    }
    private void showUserAgreement() {
        // With consent already given, the form is validated at once; otherwise a consent dialog is
        // shown and nothing is validated until the user accepts.
        if (showPrivacyThisTime) {
            register();
        } else {
            DialogMaterial dialog = new DialogMaterial(RegisterOrLogin.this, getString(R.string.privacy_policy),
                    getString(R.string.privacy_policy_content));
            dialog.addCancelButton(getResources().getString(R.string.unagreen));
            dialog.addAcceptButton(getResources().getString(R.string.agreen), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Accepting stores the consent so later taps of the register button skip this
                    // dialog, then runs the same validation.
                    dialog.dismiss();
                    showPrivacyThisTime = true;
                    register();
                }
            });

            dialog.addUserAgreementButton(view -> {
                Intent agreement = new Intent(this, UserAgreementActivity.class);
                // Type 0 opens the user agreement and type 1 the privacy policy in
                // UserAgreementActivity.
                agreement.putExtra(DoorbellApplication.USER_AGREEMENT_TYPE, 0);
                startActivity(agreement);
            });

            dialog.addPrivacyPolicyButton(view -> {
                Intent privacy = new Intent(this, UserAgreementActivity.class);
                privacy.putExtra(DoorbellApplication.USER_AGREEMENT_TYPE, 1);
                startActivity(privacy);
            });
            dialog.show();
        }
    }

    //注册
    boolean hasShowWrongEmail = false;
    void register() {
        String email = mEmail.getText().toString().trim();
        String password = mPassword.getText().toString().trim();
        String passwordC = mPasswordC.getText().toString().trim();

        if (TextUtils.isEmpty(email) || TextUtils.isEmpty(password) || TextUtils.isEmpty(passwordC)) {
            Toast.makeText(RegisterOrLogin.this, R.string.account_input_email_pwd, Toast.LENGTH_LONG).show();
            return;
        } else if (!CommentUtils.isEmail(email)) {
            Toast.makeText(RegisterOrLogin.this, R.string.account_illegal, Toast.LENGTH_LONG).show();
            return;
        }  else if (email.length() > 64) {
            Toast.makeText(RegisterOrLogin.this, R.string.account_username_format, Toast.LENGTH_LONG).show();
            return;
        } else if (!passwordC.equals(email)) {
            Toast.makeText(RegisterOrLogin.this, R.string.account_username_diff, Toast.LENGTH_LONG).show();
            return;
        } else if (password.length() < 5 || password.length() > 16) {
            Toast.makeText(RegisterOrLogin.this, R.string.account_pwd_format, Toast.LENGTH_LONG).show();
            return;
        }
        ProgressDialog.showProgressDialog(RegisterOrLogin.this, R.string.loading);
        registerUser(email, password);
    }

    private void registerUser(final String username, String password) {
        // Stores the username exactly as typed; unlike loginUser, it is not lowercased before the
        // request.
        DoorbellApplication.mUserName = username;
        RequestManager.Companion.getInstance().registerUser(RegisterOrLogin.this, username, password, new RequestCallBack() {
            @Override
            public void onResult(int res, Object data) {
                hasShowWrongEmail = false;
                // A result of -1 is treated as a network failure and does not read data.
                if (res == -1) {
                    runOnUiThread(() -> {
                        ProgressDialog.closeProgressDialog();
                        Toast.makeText(RegisterOrLogin.this, R.string.net_error, Toast.LENGTH_LONG).show();
                    });

                } else {
                    try {
                        JSONObject jsonObject = (JSONObject) data;
                        Log.d(">>>$", jsonObject.toString());
                        if (jsonObject.has("resultCode") && jsonObject.getInt("resultCode") == 0) {
                            runOnUiThread(() -> {
                                ProgressDialog.closeProgressDialog();
                                // On code 0 the progress dialog closes and the type 2 activation
                                // dialog opens 100 ms later; the activation flag is cleared and
                                // the listening thread opens with the ip and port that
                                // getActivateIP has stored by then, which start as "" and 0.
                                new Handler().postDelayed(() -> showWaitingActivateDialog(username, 2), 100);
                                isActivtySuccess = false;
                                communicationRegisterUtil.createCommunicationThread(ip, port, username);
                            });
                        } else if (jsonObject.has("resultCode") && jsonObject.getInt("resultCode") == 10002) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (hasShowWrongEmail) {
                                        return;
                                    }
                                    try {
                                        hasShowWrongEmail = true;
                                        Toast.makeText(RegisterOrLogin.this, String.format(getString(R.string.email_has_been_register), username), Toast.LENGTH_LONG).show();
                                    }catch (Exception e) {

                                    }finally {
                                        // The finally block closes the progress dialog even if
                                        // formatting the toast throws, and opens the dialog only
                                        // for a non-empty username.
                                        runOnUiThread(() -> ProgressDialog.closeProgressDialog());
                                        if (!TextUtils.isEmpty(username)) {
                                            showWaitingActivateDialog(username, 1);

                                        }
                                    }
                                }
                            });
                        } else if (jsonObject.has("resultCode") && jsonObject.getInt("resultCode") == 10010) {
                            runOnUiThread(() -> {
                                ProgressDialog.closeProgressDialog();
                                Toast.makeText(RegisterOrLogin.this, R.string.account_illegal, Toast.LENGTH_LONG).show();
                            });
                        } else {
                            // Other codes show the server's "msg"; if that key is missing, the
                            // exception is only printed after the progress dialog has closed.
                            runOnUiThread(() -> {
                                ProgressDialog.closeProgressDialog();
                                try {
                                    Toast.makeText(RegisterOrLogin.this, jsonObject.getString("msg"), Toast.LENGTH_LONG).show();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            });
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        runOnUiThread(() -> {
                            ProgressDialog.closeProgressDialog();
                            Toast.makeText(RegisterOrLogin.this, R.string.net_error, Toast.LENGTH_LONG).show();
                        });
                    }

                }
            }
        });
    }

    private void loginUser(final String username, String password) {
        DoorbellApplication.mUserName = username;
        // The current login name in Config is derived from the username as typed, and the request
        // itself always carries the address lowercased with Locale.US.
        Config.Companion.setMCurrentLoginUserName(CommentUtils.getUserNameNotContainEmail(DoorbellApplication.mUserName));
        RequestManager.Companion.getInstance().userLogin(RegisterOrLogin.this, username.toLowerCase(Locale.US), password, new RequestCallBack() {
            @Override
            public void onResult(int res, Object data) {
                if (res == -1) {
                    runOnUiThread(() -> {
                        ProgressDialog.closeProgressDialog();
                        Toast.makeText(RegisterOrLogin.this, R.string.net_error, Toast.LENGTH_LONG).show();
                    });

                } else {
                    try {
                        JSONObject jsonObject = (JSONObject) data;
                        Log.d(">>>$", jsonObject.toString());
                        if (jsonObject.has("resultCode") && jsonObject.getInt("resultCode") == 0) {
                            // Content and token are both optional; if either is missing, the token
                            // in Config is left unchanged.
                            if (jsonObject.has("content")) {
                                JSONObject contentJSON = jsonObject.getJSONObject("content");
                                if (contentJSON.has("token")) {
                                    Config.Companion.setToken(contentJSON.getString("token"));
                                }
                            }

                            runOnUiThread(() -> {
                                ProgressDialog.closeProgressDialog();
                                // The username is saved whatever the checkbox says, but onCreate
                                // puts it back only when the saved flag is true.
                                PreferencesUtils.saveValue(RegisterOrLogin.this, "LOGIN_REMEMBER_ME_CHECKED", mRememberMeCK.isChecked());
                                PreferencesUtils.saveValue(RegisterOrLogin.this, "login_username", username);
                                // The password is not kept; this blanks one that an earlier version stored.
                                PreferencesUtils.saveValue(RegisterOrLogin.this, "login_pwd", "");
                                // The password is held only in the static
                                // DoorbellApplication.USER_PWD field before moving to the home
                                // screen.
                                DoorbellApplication.USER_PWD = password;
                                IntentCallUtil.toHomeActivity(RegisterOrLogin.this, "", 0);
                            });
                        } else if (jsonObject.has("resultCode") && jsonObject.getInt("resultCode") == 10014) {


                            // Code 10014 opens the activation dialog instead of logging in; the
                            // progress dialog is closed there.
                            getUserEmail(jsonObject, username);
                        }else {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ProgressDialog.closeProgressDialog();
                                            try {
                                                Toast.makeText(RegisterOrLogin.this, jsonObject.getString("msg"), Toast.LENGTH_LONG).show();
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                }
                            });
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        runOnUiThread(() -> {
                            ProgressDialog.closeProgressDialog();
                            Toast.makeText(RegisterOrLogin.this, R.string.net_error, Toast.LENGTH_LONG).show();
                        });
                    }

                }
            }
        });
    }


    /**
     * Makes a Handler on the calling thread; the new thread only posts a runnable that, 200 ms
     * later, closes the progress dialog and opens the type 1 activation dialog, which resends the
     * email. The jsonObject argument is not read.
     */
    private void getUserEmail(JSONObject jsonObject, String username) {
        try {
            final String u = username;
            Handler h = new Handler();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        h.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                ProgressDialog.closeProgressDialog();
                                showWaitingActivateDialog(u, 1);
                            }
                        }, 200);

                    } catch (Exception e) {

                    }
                }
            }).start();

        } catch (Exception e) {
            LogUtil.e("", e);
        }

    }

    @OnClick(R.id.go_find_password)
    void goFindPsw() {
        startActivity(new Intent(this, LostPassword.class));
    }

    ShowCheckRegisterDialog checkRegisterDialog = null;
    /**
     * Builds a new dialog on each call and replaces the field, so the countdown and presenter
     * always act on the latest one. Its login button moves to the login form with the email filled
     * in, its check button resends unless activation has arrived, and its close button stops the
     * listening thread.
     */
    final void showWaitingActivateDialog(final String userName, int type) {
        String tips = String.format(getResources().getString(R.string.activate_account_new_tips), userName);
        checkRegisterDialog = new ShowCheckRegisterDialog();
        checkRegisterDialog.showProgressDialog(RegisterOrLogin.this);
        checkRegisterDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkRegisterDialog.closeProgressDialog();
                goLogin();
                // Resets the label of the switch-to-register link when the user leaves the dialog
                // for the login form.
                mSwitchRegister.setText(R.string.account_register);
                mEmailForLogin.setText(userName);
            }
        });
        checkRegisterDialog.setCheckOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isActivtySuccess) {
                    Toast.makeText(RegisterOrLogin.this, R.string.active_success, Toast.LENGTH_LONG).show();
                    return;
                }
                sendActivateEmail(userName);
                // Image steps: 1 while counting down, 2 once the countdown ends, 3 after a resend
                // made from step 2.
                if (typeImage == 2) {
                    typeImage = 3;
                    checkRegisterDialog.showRegisterImage(typeImage);
                }
            }
        });
        checkRegisterDialog.setCloseOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (communicationRegisterUtil != null) {
                    communicationRegisterUtil.destroyThread();
                }
                isActivtySuccess = false;
                checkRegisterDialog.closeProgressDialog();
            }
        });

        // Every new dialog starts at image step 1, whatever the type.
        typeImage = 1;
        checkRegisterDialog.contentTV.setText(Html.fromHtml(tips));

        // Type 1 shows image 3 and sends the email at once; the countdown then starts only if that
        // send succeeds. Type 2 shows image 1 and starts the countdown without sending.
        if (type == 1) {
            mCount = 60;
            checkRegisterDialog.showRegisterImage(3);
            sendActivateEmail(userName);
        } else {
            checkRegisterDialog.showRegisterImage(typeImage);
            startCountDown();
        }
    }

    /**
     * Places drawable d, 32 dp wide and 24 dp high, over one character of sb, then replaces the
     * view's text with sb. Example: sb of length 10 and size 2 puts the image span on index 7
     * (from 7 to 8). It returns early for a null drawable or string.
     */
    public void insertDrawable(Context context, TextView tv, Drawable d, SpannableString sb, int size) {
        if (d == null || sb == null) {
            return;
        }

        d.setBounds(DensityUtils.dip2px(context, 0), 0, DensityUtils.dip2px(context, 32), DensityUtils.dip2px(context, 24));
        sb.setSpan(new HotelListImageSpan(d), sb.length() - 1 - size, sb.length() - size, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        tv.setText("");
        tv.append(sb);
    }

    /**
     * Any result code other than 0, data that is not a JSONObject, or an exception while reading
     * it ends at the "Email sending failed" toast; only code 0 restarts the countdown.
     */
    private void sendActivateEmail(final String userName) {
        ProgressDialog.showProgressDialog(RegisterOrLogin.this, R.string.loading);
        RequestManager.Companion.getInstance().sendActivateEmail(RegisterOrLogin.this, userName, new RequestCallBack() {
            @Override
            public void onResult(int res, Object data) {
                try {
                    JSONObject jsonObject = (JSONObject) data;
                    if (jsonObject.has("resultCode") && jsonObject.getInt("resultCode") == 0) {
                        runOnUiThread(() -> {
                            ProgressDialog.closeProgressDialog();
                            startCountDown();
                        });
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                runOnUiThread(() -> {
                    ProgressDialog.closeProgressDialog();
                    Toast.makeText(RegisterOrLogin.this, "Email sending failed", Toast.LENGTH_LONG).show();
                });
            }
        });
    }

    /**
     * Message code for one tick of the resend countdown.
     */
    public static int WHAT_UPDATE_TIME = 18;
    int typeImage = 0;
    /**
     * Created while the activity is being constructed, so its ticks run on that thread and may
     * touch the dialog views.
     */
    Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if (WHAT_UPDATE_TIME == msg.what) {
                // Each tick lowers mCount by one. Below one, it unlocks the resend button and
                // stops scheduling; otherwise it shows the seconds left and schedules the next
                // tick. Example: from 60, the first tick shows "59 s", and the sixtieth tick,
                // about 60 s later, reaches 0 and unlocks.
                mCount = mCount - 1;
                if (mCount <= 0) {
                    checkRegisterDialog.delayEnabled(true);
                    checkRegisterDialog.delayTxt(getString(R.string.resend_e));
                    // The move from step 1 to step 2 happens only when the countdown ends; steps 2
                    // and 3 are left as they are.
                    if (typeImage == 1) {
                        typeImage = 2;
                        checkRegisterDialog.showRegisterImage(typeImage);
                    }
                } else {
                    checkRegisterDialog.delayTxt(mCount + " s");
                    mHandler.sendEmptyMessageDelayed(WHAT_UPDATE_TIME, 1000);
                }
            }
        }
    };
    int mCount = 60;
    int mUnReadMessageCount = 0;

    /**
     * Pending ticks are removed before the first new one is sent, so calling this again restarts
     * the countdown instead of running two at once, which would count down twice as fast.
     */
    final void startCountDown() {
        mCount = 60;
        checkRegisterDialog.delayEnabled(false);
        checkRegisterDialog.delayTxt(mCount + " s");
        mHandler.removeMessages(WHAT_UPDATE_TIME);
        mHandler.sendEmptyMessageDelayed(WHAT_UPDATE_TIME, 1000);

    }

    /**
     * 显示用户协议
     */
    private void showUserAgreementDialog() {
        // Shows the agreement page from DoorBellConfig.USER_AGREEMENT in a WebView, sending the
        // app name as an "AppName" header.
        Dialog userAgreementDialog = new Dialog(RegisterOrLogin.this, R.style.UserAgreementDialog);
        LayoutInflater inflater = getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_user_agreement, null);
        userAgreementDialog.setContentView(view);

        WebView wv = view.findViewById(R.id.wv_user_agreement);
        HashMap<String, String> extraHeaders = new HashMap<>();
        extraHeaders.put("AppName", getResources().getString(R.string.app_name));
        wv.loadUrl(DoorBellConfig.USER_AGREEMENT, extraHeaders);
        userAgreementDialog.show();
    }

    /**
     * One-button alert that shows content as its title; OK only dismisses it.
     */
    private void showTipsDialog(String content) {
        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setTitle(content);
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.OK), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                alertDialog.dismiss();
            }
        });
        alertDialog.show();
    }

    private void checkAPPUpdateByReadGooglePlayPage() {
        appUpdateUtil  = new APPUpdateUtil();
        appUpdateUtil.startWork(this, new APPUpdateUtil.OnAppVersionCheckNetCallback() {
            @Override
            public void onNeedToUpdate(String versionInt, String updateContent) {
                LogUtil.d("APPUpdateUtil", "versionInt" + versionInt + "  updateContent" + updateContent);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The dialog appears only while ActManager reports this activity as the
                        // current one, so a late result does not pop up over another screen.
                        if (ActManager.getActManager().currentActivity() instanceof RegisterOrLogin) {
                            LogUtil.d("APPUpdateUtil", "show app update dialog");
                            ShowUpdateAPPDialog.showProgressDialog(RegisterOrLogin.this, getResources().getString(R.string.app_need_upgrade)+"("+versionInt+")", updateContent,0);
                        }
                    }
                });

            }
        });
    }

    @Override
    protected void onResume() {
        // The unread support count is fetched again each time the screen comes to the front.
        super.onResume();
        getUnReadBeforeLoginMsgCount();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops the update check; it is only started in onCreate, so returning to the screen does
        // not start it again.
        if (appUpdateUtil != null) {
            appUpdateUtil.stopWork();
        }
    }

    /**
     * The activation ip and port, filled by getActivateIP and read when a registration succeeds.
     */
    String ip = "";
    int port = 0;
    CommunicationRegisterUtil communicationRegisterUtil = null;
    private void getUnReadBeforeLoginMsgCount() {
        // Reset before the request, so a failed or unreadable response leaves 0 and hides the dot.
        mUnReadMessageCount = 0;
        RequestManager.Companion.getInstance().supUnReadCount(RegisterOrLogin.this, new RequestCallBack() {
            @Override
            public void onResult(int res, Object data) {
                try {
                    JSONObject jsonObject = (JSONObject) data;
                    // Only a positive count is stored, and any exception, including a missing key,
                    // is ignored.
                    if (jsonObject.getInt("resultCode") == 0 && jsonObject.has("content") && jsonObject.getJSONObject("content") != null) {
                        if (jsonObject.getJSONObject("content").getInt("count") > 0) {
                            mUnReadMessageCount = jsonObject.getJSONObject("content").getInt("count");
                        }
                    }
                } catch (Exception e) {
                }
                runOnUiThread(() -> {
                    // The number is shown only while this activity is current; a count of 0 clears
                    // and hides the dot.
                    if (mUnReadMessageCount > 0) {
                        if (ActManager.getActManager().currentActivity() instanceof RegisterOrLogin) {
                            mMessageRedDot.setVisibility(View.VISIBLE);
                            mMessageRedDot.setText(""+mUnReadMessageCount);
                        }
                    } else {
                        mMessageRedDot.setText("");
                        mMessageRedDot.setVisibility(View.GONE);
                    }
                });
            }
        });
    }

    /**
     * Stores ip and port only for result 0, and keeps earlier values for missing keys. The
     * response arrives later; the helper below is replaced right away, and its thread is started
     * only after a successful registration.
     */
    private void getActivateIP() {
        RequestManager.Companion.getInstance().getActivateIP(RegisterOrLogin.this, new RequestCallBack() {
            @Override
            public void onResult(int res, Object data) {
                if (res ==0) {
                    try {
                        JSONObject object = (JSONObject)data;
                        if (object.has("content")) {
                            JSONObject contentJSON = object.getJSONObject("content");
                            if (contentJSON.has("ip")) {
                                ip = contentJSON.getString("ip");
                            }
                            if (contentJSON.has("port")) {
                                port = contentJSON.getInt("port");
                            }
                        }
                    }catch (JSONException e) {

                    }
                }
            }
        });

        if (communicationRegisterUtil != null) {
            communicationRegisterUtil.destroyThread();
        }
        communicationRegisterUtil = new CommunicationRegisterUtil();
        communicationRegisterUtil.setPresenter(customerRegisterPresenter);
    }

    /**
     * The first activation notice while isActivtySuccess is false closes the dialog, moves to the
     * login form with the username filled in, toasts success and stops the thread; later notices
     * only keep the flag set.
     */
    private CustomerRegisterPresenter customerRegisterPresenter = new CustomerRegisterPresenter() {
        @Override
        public void receiveMessage(String content, String userName) {
                if (!isActivtySuccess) {
                    try {
                        checkRegisterDialog.closeProgressDialog();

                        runOnUiThread(() -> {
                            goLogin();
                            mEmailForLogin.setText(userName);
                            Toast.makeText(RegisterOrLogin.this, R.string.active_success, Toast.LENGTH_LONG).show();
                        });
                        if (communicationRegisterUtil != null) {
                            communicationRegisterUtil.destroyThread();
                        }
                    } catch (Exception e) {

                    }

                }
                // Set even if the UI steps above threw, so a second notice will not repeat them.
                isActivtySuccess = true;
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the listening thread when the activity goes away.
        if (communicationRegisterUtil != null) {
            communicationRegisterUtil.destroyThread();
        }

    }
}
