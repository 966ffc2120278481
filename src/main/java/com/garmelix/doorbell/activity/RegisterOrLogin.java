/*
 * Runs the sign-in and sign-up screen: one layout holds a login panel and a register panel, and
 * one of them is shown at a time, picked first by an intent extra and then by the switch links.
 * Registration checks the fields, asks for privacy consent if needed, and posts the account. It
 * then opens an activation dialog with a 60-second resend countdown driven by a Handler, while a
 * CommunicationRegisterUtil connection waits for the server to report the account activated. Login
 * checks the fields, calls the server, stores the session and user values in preferences and moves
 * on to Devices. Server replies are handed to the UI thread with runOnUiThread before they touch
 * views, and requestServerInfo must have created registerUtil before onRegisterSuccess connects
 * it.
 */
package com.garmelix.doorbell.activity;

import app.util.ActivityStack;
import app.util.ApiUrls;
import app.util.AppUtils;
import app.util.BaseActivity;
import app.util.DebugLog;
import app.util.PermissionUtils;
import app.util.PreferenceUtils;
import app.util.ScreenUtils;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.Log;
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

import androidx.annotation.NonNull;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dravivia.garmelix.R;
import com.garmelix.doorbell.DoorbellApplication;
import com.garmelix.doorbell.sth.APPUpdateUtil;
import com.garmelix.doorbell.widget.AutoFitTextView;
import com.garmelix.doorbell.widget.CenteredImageSpan;
import com.garmelix.doorbell.widget.ProgressDialogs;
import com.garmelix.doorbell.widget.RegisterCheckDialog;
import com.garmelix.doorbell.widget.ToastUtils;
import com.garmelix.doorbell.widget.AppUpdateDialog;
import com.garmelix.doorbell.widget.dialog.PrivacyPolicyDialog;
import com.garmelix.onlinehelp.net.dialogue.CommunicationRegisterUtil;
import com.garmelix.onlinehelp.net.dialogue.CommunicationUtil;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import app.api.ServerApi;
import app.api.ValueListener;

import account.AccountManager;
import presenter.RegisterPresenter;

import org.jetbrains.annotations.Nullable;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RegisterOrLogin extends BaseActivity {
    @BindView(R.id.rl_login)
    RelativeLayout RlLogin;
    @BindView(R.id.rl_register)
    ScrollView RlRegister;
    @BindView(R.id.id_rl)
    RelativeLayout mRegisterIDRL;
    @BindView(R.id.num_rl)
    RelativeLayout mRegisterPasswordRL;
    @BindView(R.id.code_rl)
    RelativeLayout mRegisterIDConfirmRL;
    @BindView(R.id.id_et_email_register_hint)
    TextView mRegisterIDHintTV;
    @BindView(R.id.id_et_password_f_hint)
    TextView mRegisterPasswordHintTV;
    @BindView(R.id.id_et_password_register_hint)
    TextView mRegisterIDConfirmHintTV;
    @BindView(R.id.id_rl_login)
    RelativeLayout mLoginUserNameRL;
    @BindView(R.id.login_psw_rl)
    RelativeLayout mLoginPasswordRL;

    @BindView(R.id.id_et_email_login_hint)
    TextView mLoginUserNameHintTV;
    @BindView(R.id.id_login_password_hint)
    TextView mLoginPasswordHintTV;

    @BindView(R.id.tv_title)
    TextView mTVTitle;
    @BindView(R.id.id_et_email)
    EditText mEmail;
    @BindView(R.id.id_et_email_login)
    EditText mEmailForLogin;
    @BindView(R.id.id_et_password_f)
    EditText mPassword;
    @BindView(R.id.id_et_password_c)
    EditText mPasswordC;
    @BindView(R.id.id_login_password)
    EditText mPasswordForLogin;
    @BindView(R.id.btn_feedback_red_dot)
    TextView mMessageRedDot;

    @BindView(R.id.id_login_password_sw)
    ImageButton mPswSW;

    @BindView(R.id.facebook_login)
    ImageButton facebookLogin;

    @BindView(R.id.go_find_password)
    TextView btnGoFindPsw;

    @BindView(R.id.support_tv)
    AutoFitTextView mGoHelpCenter;

    @BindView(R.id.support_views)
    LinearLayout mSupportViews;

    @BindView(R.id.support_blue_icon)
    ImageView supportIcon;

    @BindView(R.id.user_agreement)
    TextView mUserAgreementTV;

    @BindView(R.id.user_login_agreement)
    TextView mUserLoginAgreementTV;

    @BindView(R.id.user_agreement_view)
    RelativeLayout mUserAgreementViews;

    @BindView(R.id.remember_me_ck)
    CheckBox mRememberMeCK;

    @BindView(R.id.user_agreement_cb)
    CheckBox mUserAgreementCB;

    @BindView(R.id.user_login_agreement_cb)
    CheckBox mUserLoginAgreementCB;

    @BindView(R.id.big_bg)
    ImageView mBigBG;

    @BindView(R.id.google_login)
    ImageButton googleLogin;

    @BindView(R.id.go_login_tv)
    TextView mSwitchLogin;

    @BindView(R.id.go_login_register_tv)
    TextView mSwitchRegister;

    APPUpdateUtil appUpdateUtil;

    //显示隐私政策对话框
    private Boolean privacyAgreed = false;
    /**
     * Its initial true is always replaced in onCreate by the login_or_register extra, where a
     * missing extra gives false. True shows the register panel and fetches the activation server
     * at start.
     */
    private boolean showRegisterFirst = true;
    int screenHeightLimit = 1080;

    /**
     * Set when the register presenter reports activation. It keeps a repeated report from acting
     * twice and turns the dialog's resend button into a success toast. It is reset to false when
     * the dialog closes or a new registration succeeds.
     */
    private boolean accountActivated = false;
    boolean loginInProgress = false;
    /**
     * Stage shown by the activation dialog: showActivationDialog sets 1, the end of the countdown
     * moves 1 to 2, and a resend tap moves 2 to 3.
     */
    int registerStep = 0;

    /**
     * Replaced by each showActivationDialog call; the countdown handler, the email tips and the
     * presenter callback all act on whichever instance is current.
     */
    RegisterCheckDialog activationDialog = null;

    /**
     * Countdown tick: each message takes one second off countdownSeconds and posts the next tick
     * one second later, so from 60 the resend button comes back after 60 ticks. At zero no further
     * tick is posted, which ends the loop, and the button turns into the blue resend button.
     */
    @SuppressLint("HandlerLeak")
    Handler countdownHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (COUNTDOWN_MSG_WHAT == msg.what) {
                countdownSeconds--;
                if (countdownSeconds <= 0) {
                    activationDialog.setCheckEnabled(true);
                    activationDialog.setCheckText(getString(R.string.resend_e));
                    activationDialog.setCheckBackground(R.drawable.btn_blue_bg);
                    if (registerStep == 1) {
                        registerStep = 2;
                        activationDialog.setStep(registerStep);
                    }
                } else {
                    activationDialog.setCheckText(countdownSeconds + " s");
                    countdownHandler.sendEmptyMessageDelayed(COUNTDOWN_MSG_WHAT, 1000);
                }
            }
        }
    };

    /**
     * Seconds left before a resend is allowed; startCountdown resets it to 60.
     */
    int countdownSeconds = 60;
    /**
     * Message id for the countdown ticks. startCountdown removes pending messages with this id
     * before posting, so a restart never runs two tick chains at once.
     */
    public static int COUNTDOWN_MSG_WHAT = 0x12;

    /**
     * Reset to 0 on each refresh and set only when the server returns a positive count, so a
     * failed or malformed reply leaves the red dot hidden.
     */
    int unreadMessageCount = 0;
    /**
     * Filled asynchronously by requestServerInfo from content.ip and content.port; until that
     * reply arrives, onRegisterSuccess connects with these initial values.
     */
    String serverIp = "";
    int serverPort = 0;
    /**
     * Connection that waits for the server's activation notice. requestServerInfo replaces it
     * after disconnecting the old one, and it is disconnected on activation, when the dialog
     * closes and in onDestroy.
     */
    CommunicationRegisterUtil registerUtil = null;

    /**
     * Presenter handed to each new registerUtil; it receives the activation notice for the account
     * that was just registered.
     */
    private RegisterPresenter registerListener = new RegisterPresenter() {
        @Override
        public void onAccountActivated(@NonNull String accountId, String accountName) {
            // Only the first notice acts: it dismisses the dialog, switches to login and drops the
            // register connection. An exception there, such as when no dialog has been shown yet,
            // is swallowed, and the flag is set either way.
            if (!accountActivated) {
                try {
                    activationDialog.dismiss();
                    runOnUiThread(() -> onActivated(accountName));
                    if ( registerUtil != null ) {
                        registerUtil.disconnect();
                    }
                } catch( Exception e ) { }
            }
            accountActivated = true;
        }

        // Shows the login panel with the activated address filled in. It also disconnects the
        // application's shared CommunicationUtil instance, which is separate from registerUtil.
        private void onActivated(String email) {
            goLogin();
            CommunicationUtil.Companion.getInstance(getApplication()).disconnect();
            mEmailForLogin.setText(email);
            ToastUtils.showToastById(RegisterOrLogin.this, R.string.active_success, Toast.LENGTH_LONG);
        }
    };

    /**
     * Asks the server to resend the activation mail, behind a loading dialog. A status of 0 with
     * content.emails shows the first returned address in the dialog and restarts the countdown.
     * Result code 10033 without emails shows the gotologin toast, and any non-zero status shows
     * the generic error. The loading dialog is closed on both status branches.
     */
    private void requestActivationEmails(String email) {
        ProgressDialogs.show(this, R.string.loading);
        ServerApi.Companion.getInstance().resendActivateEmail(this, email, new ValueListener() {
            @Override
            public void onChange(int i, @Nullable Object object) {
                if (i == 0) {
                    try {
                        JSONObject jsonObject = (JSONObject) object;
                        // When content is present but has no emails, only 10033 does anything;
                        // other codes just close the loading dialog and do not restart the
                        // countdown.
                        if (jsonObject.has("content")) {
                            if (jsonObject.getJSONObject("content").has("emails")) {
                                JSONArray emailsJsonArr = jsonObject.getJSONObject("content").getJSONArray("emails");
                                runOnUiThread(()-> showEmailTips(emailsJsonArr, email));
                            } else {
                                if (jsonObject.has("resultCode") && jsonObject.getInt("resultCode") == 10033) {
                                    runOnUiThread(()-> showGoToLogin() );
                                }
                            }
                        }
                    } catch (JSONException e) {
                        // A JSON error while reading content falls back to checking resultCode
                        // alone, so a 10033 reply is still reported.
                        try {
                            JSONObject jsonObject = (JSONObject) object;
                            if (jsonObject.has("resultCode") && jsonObject.getInt("resultCode") == 10033) {
                                runOnUiThread(() -> showGoToLoginAgain());
                            }
                        } catch ( JSONException ex) { }
                    }
                    runOnUiThread(() -> dismissLoading());
                } else {
                    runOnUiThread(() -> showErrorAndDismiss());
                }
            }

            // Formats activate_account_again_tips with the typed email and the first server
            // address, then appends quick_activation_txt. The copy icon goes on the last character
            // before that appended text, which relies on the appended text keeping its length
            // through Html.fromHtml. Tapping the tip copies the server address. The countdown
            // restarts even when the array is empty.
            private void showEmailTips(JSONArray emailsJsonArr, String email) {
                if (emailsJsonArr != null && emailsJsonArr.length() > 0) {
                    try {
                        String _email = (String) emailsJsonArr.get(0);
                        String addional = getResources().getString(R.string.quick_activation_txt);
                        String tips = String.format(getResources().getString(R.string.activate_account_again_tips), email, _email)
                            + addional;
                        SpannableString content = new SpannableString(Html.fromHtml(tips));
                        appendImageToText(RegisterOrLogin.this, activationDialog.tipsView, getDrawable(R.mipmap.email_end_copy), content, addional.length());
                        activationDialog.tipsView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ClipboardManager myClipboard = (ClipboardManager)getSystemService(CLIPBOARD_SERVICE);
                                // The clip holds the address the server returned (_email), not the
                                // one typed in the form.
                                ClipData myClip = ClipData.newPlainText("text/plain", _email);
                                myClipboard.setPrimaryClip(myClip);
                                ToastUtils.showToastById(RegisterOrLogin.this, R.string.copy_device_sn_success, Toast.LENGTH_SHORT);
                            }
                        });
                    } catch (JSONException e) { }
                }
                startCountdown();
            }

            private void showGoToLogin() {
                ToastUtils.showToastById(RegisterOrLogin.this, R.string.gotologin, Toast.LENGTH_LONG);
            }

            private void showGoToLoginAgain() {
                ToastUtils.showToastById(RegisterOrLogin.this, R.string.gotologin, Toast.LENGTH_LONG);
            }

            private void dismissLoading() {
                ProgressDialogs.dismiss();
            }

            private void showErrorAndDismiss() {
                ProgressDialogs.dismiss();
                ToastUtils.showToastById(RegisterOrLogin.this, R.string.error, Toast.LENGTH_LONG);
            }
        });
    }

    @OnClick(R.id.id_login_username_del)
    void deleteUserNameInput() {
        mEmailForLogin.setText("");
    }

    @OnClick(R.id.go_find_password)
    void goFindPsw() {
        startActivity(new Intent(this, LostPassword.class));
    }

    @OnClick(R.id.support_tv)
    void goHelpCenter() {
        startActivity(new Intent(this, CustomerServiceForSignInLogin.class));
    }

    /**
     * The support row is shown only together with the register panel, so it is hidden here as
     * well.
     */
    void goLogin() {
        mTVTitle.setText("Welcome \n" + getResources().getString(R.string.account_login));
        RlLogin.setVisibility(View.VISIBLE);
        RlRegister.setVisibility(View.GONE);
        mSupportViews.setVisibility(View.GONE);
    }

    @OnClick(R.id.go_login_tv)
    void switchLogin() {
        goLogin();
    }

    @OnClick(R.id.go_login_register_tv)
    void switchRegister() {
        switchToRegister();
    }

    /**
     * Each switch to the register panel calls requestServerInfo. That fetches the address again
     * and replaces registerUtil, so toggling the panels drops any pending activation connection.
     */
    void switchToRegister() {
        mTVTitle.setText("Welcome \n" + getResources().getString(R.string.account_register));
        RlRegister.setVisibility(View.VISIBLE);
        mSupportViews.setVisibility(View.VISIBLE);
        RlLogin.setVisibility(View.GONE);
        requestServerInfo();
    }

    /**
     * Both agreement links open the same WebView dialog, while the privacy dialog's links open
     * UserAgreementActivity instead.
     */
    @OnClick(R.id.user_agreement)
    void goLookUserAgreement() {
        showUserAgreement();
    }

    @OnClick(R.id.user_login_agreement)
    void goLookUserLoginAgreement() {
        showUserAgreement();
    }

    /**
     * Consent is asked at most once per screen instance: agreeing sets privacyAgreed and registers
     * at once, and later submits skip the dialog. The show_privacy_this_time extra can set it to
     * true in onCreate.
     */
    private void checkPrivacyThenRegister() {
        if (privacyAgreed) {
            doRegister();
        } else {
            PrivacyPolicyDialog privacyDialog = new PrivacyPolicyDialog(
                this, getString(R.string.privacy_policy), getString(R.string.privacy_policy_content));
            privacyDialog.setNegativeText(getResources().getString(R.string.unagreen));
            privacyDialog.setPositiveButton(getResources().getString(R.string.agreen), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    privacyDialog.dismiss();
                    privacyAgreed = true;
                    doRegister();
                }
            });
            privacyDialog.setRegisterAgreementListener((view) -> openRegisterAgreement(view));
            privacyDialog.setLoginAgreementListener((view) -> openLoginAgreement(view));
            privacyDialog.show();
        }
    }

    /**
     * Opens UserAgreementActivity with agreement type 0 under
     * DoorbellApplication.userAgreementType; openLoginAgreement below passes 1.
     */
    private void openRegisterAgreement(View View) {
        Intent intent = new Intent(this, UserAgreementActivity.class);
        intent.putExtra( DoorbellApplication.userAgreementType, 0 );
        startActivity(intent);
    }

    private void openLoginAgreement(View View) {
        Intent intent = new Intent(this, UserAgreementActivity.class);
        intent.putExtra( DoorbellApplication.userAgreementType, 1 );
        startActivity(intent);
    }

    @OnClick(R.id.btn_submit_register)
    void submitRegister() {
        checkPrivacyThenRegister();
    }

    /**
     * Checks, in order: all three fields filled, email format, email at most 64 characters, third
     * field equal to the email, and password length 5 to 16. The third field holds a repeat of the
     * address, not of the password. The first failure shows its toast and stops. All inputs are
     * trimmed, so "abcd" (4) fails the password rule and "abcde" passes.
     */
    void doRegister() {
        String userName = mEmail.getText().toString().trim();
        String pwd = mPassword.getText().toString().trim();
        String pwdConfirm = mPasswordC.getText().toString().trim();

        if (!TextUtils.isEmpty(userName) && !TextUtils
            .isEmpty(pwd) && !TextUtils.isEmpty(pwdConfirm)) {
            if (!AppUtils.isValidEmail(userName)) {
                ToastUtils.showToastById(this, R.string.account_illegal, Toast.LENGTH_LONG);
            }
            else if (userName.length() > 64) {
                ToastUtils.showToastById(this, R.string.account_username_format, Toast.LENGTH_LONG);
            }
            else if (!pwdConfirm.equals(userName)) {
                ToastUtils.showToastById(this, R.string.account_username_diff, Toast.LENGTH_LONG);
            }
            else if (pwd.length() < 5 || pwd.length() > 16) {
                ToastUtils.showToastById(this, R.string.account_pwd_format, Toast.LENGTH_LONG);
            } else {
                ProgressDialogs.show(this, R.string.loading);
                registerRequest(userName, pwd);
            }
        } else {
            ToastUtils.showToastById(this, R.string.account_input_email_pwd, Toast.LENGTH_LONG);
        }
    }

    /**
     * Flag 2 takes the countdown path in showActivationDialog, used after a new registration.
     */
    private void showActivationDialogAgain(String email) {
        showActivationDialog(email, 2);
    }

    /**
     * Creates and shows a fresh RegisterCheckDialog and wires its login, resend and close buttons.
     * Flag 1, used when login is refused with 10016, shows stage 3 and requests a resend at once.
     * Any other flag shows stage 1 and starts the 60-second countdown.
     */
    private void showActivationDialog(String email, int flag ) {
        String tips = String.format(getResources().getString(R.string.activate_account_new_tips), email);

        activationDialog = new RegisterCheckDialog();
        activationDialog.show(this);
        // Login button: closes the dialog, opens the login panel with the address filled in and
        // resets the register switch text.
        activationDialog.setLoginListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activationDialog.dismiss();
                goLogin();
                mSwitchRegister.setText(R.string.account_register);
                mEmailForLogin.setText(email);
            }
        });
        // Resend button: once the account is activated it only repeats the success toast.
        // Otherwise it greys the button and asks for another mail, and a stage-2 dialog moves to
        // stage 3.
        activationDialog.setCheckListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (accountActivated) {
                    ToastUtils.showToastById(RegisterOrLogin.this, R.string.active_success, Toast.LENGTH_LONG);
                } else {
                    activationDialog.setCheckBackground(R.drawable.btn_gray_big_bg);
                    requestActivationEmails(email);
                    if (registerStep == 2) {
                        registerStep = 3;
                        activationDialog.setStep(registerStep);
                    }
                }
            }
        });
        // Closing drops the activation connection and clears accountActivated, so a later
        // registration starts fresh.
        activationDialog.setCloseListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ( registerUtil != null ) {
                    registerUtil.disconnect();
                }
                accountActivated = false;
                activationDialog.dismiss();
            }
        });

        // registerStep is 1 on both paths, so when a countdown ends the dialog is set to stage 2,
        // even when the flag-1 path first showed stage 3.
        registerStep = 1;
        activationDialog.tipsView.setText(Html.fromHtml(tips));
        if ( flag == 1 ) {
            countdownSeconds = 60;
            activationDialog.setStep(3);
            requestActivationEmails(email);
        } else {
            activationDialog.setStep(registerStep);
            startCountdown();
        }
    }

    /**
     * Needs activationDialog to be set. It disables the resend button, shows "60 s" and posts the
     * first tick one second later. Removing pending ticks first keeps a second call from doubling
     * the speed.
     */
    private void startCountdown() {
        countdownSeconds = 60;
        activationDialog.setCheckEnabled(false);
        activationDialog.setCheckText(countdownSeconds + " s");
        countdownHandler.removeMessages(COUNTDOWN_MSG_WHAT);
        countdownHandler.sendEmptyMessageDelayed(COUNTDOWN_MSG_WHAT, 1000);
    }

    /**
     * Puts the drawable, sized 32 by 24 dp, as a centered image span over the one character just
     * before the last addionalTailLength characters. For content of length 50 and a tail of 10,
     * the span covers index 39 to 40. The tail must be shorter than the content. The view's text
     * is cleared and then replaced with the content, and a null drawable or content leaves it
     * unchanged.
     */
    public void appendImageToText(Context context, TextView text, Drawable drawable, SpannableString content, int addionalTailLength) {
        if ( drawable == null || content == null ) {
            return;
        }
        drawable.setBounds(ScreenUtils.dp2px(context, 0.0F), 0,
                ScreenUtils.dp2px(context, 32.0F),
                ScreenUtils.dp2px(context, 24.0F));
        content.setSpan(new CenteredImageSpan(drawable), content.length() - 1 - addionalTailLength, content.length() - addionalTailLength, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        text.setText("");
        text.append(content);
    }

    /**
     * The update check's callback goes through showAppUpdateDialog, and onStop cancels the job.
     */
    private void checkAppUpdate() {
        appUpdateUtil = new APPUpdateUtil();
        appUpdateUtil.startUpdate(this, (versionStr, updateContent) -> showAppUpdateDialog(versionStr, updateContent));
    }

    /**
     * Fetches the activation server's address into serverIp and serverPort, keeping the earlier
     * values if the reply fails or is malformed. At the same time it replaces registerUtil with a
     * new, unconnected object, so that object exists as soon as this returns, before the address
     * arrives. onRegisterSuccess connects it later.
     */
    private void requestServerInfo() {
        ServerApi.Companion.getInstance().getActivateIp(this, new ValueListener(){
            @Override
            public void onChange(int i, @Nullable Object object) {
                if (i == 0) {
                    try {
                        JSONObject jsonObject = (JSONObject) object;
                        if( jsonObject.has("content") ) {
                            jsonObject = jsonObject.getJSONObject( "content" );
                            if ( jsonObject.has( "ip" ) ) {
                                serverIp=jsonObject.getString( "ip" );
                            }
                            if ( jsonObject.has( "port" ) ) {
                                serverPort=jsonObject.getInt( "port" );
                            }
                        }
                    } catch (JSONException e) { }
                }
            }
        } );

        if ( registerUtil != null ) {
            registerUtil.disconnect();
        }
        registerUtil = new CommunicationRegisterUtil();
        registerUtil.setPresenter(registerListener);
    }

    /**
     * Builds a new dialog on each tap that loads ApiUrls.installAgreementUrl in a WebView, sending
     * the app name as an AppName request header.
     */
    private void showUserAgreement() {
        Dialog dialog = new Dialog(this, R.style.UserAgreementDialog);
        View agreementView = getLayoutInflater().inflate(R.layout.dialog_user_agreement, null);
        dialog.setContentView(agreementView);
        WebView webView = (WebView)agreementView.findViewById(R.id.web_view);
        Map<String, String> additionalHeaders = new HashMap<String, String>();
        additionalHeaders.put("AppName", getResources().getString(R.string.app_name));
        webView.loadUrl(ApiUrls.installAgreementUrl, additionalHeaders);

        dialog.show();
    }

    /**
     * Runs on every onResume. The count is taken only when resultCode is 0 and content.count is
     * positive. Any exception, including a null or non-JSON reply, is swallowed and leaves the
     * count at 0, which hides the dot.
     */
    private void refreshUnreadMessages() {
        unreadMessageCount = 0;
        ServerApi.Companion.getInstance().getSupportUnreadCount(this, new ValueListener() {
            @Override
            public void onChange(int i, @androidx.annotation.Nullable Object object) {
                try {
                    JSONObject jsonObject = (JSONObject) object;
                    int status = jsonObject.getInt("resultCode");
                    if (status == 0 && jsonObject.has("content") && jsonObject.getJSONObject("content") != null) {
                        if (jsonObject.getJSONObject("content").getInt("count") > 0) {
                            unreadMessageCount = jsonObject.getJSONObject( "content" ).getInt( "count" );
                        }
                    }
                } catch (Exception e) { }
                runOnUiThread(() -> updateRedDot() );
            }

            // The dot is shown only while this screen is the top activity, so a reply that arrives
            // after another screen opened does not change it; hiding happens regardless.
            private void updateRedDot() {
                if (unreadMessageCount > 0) {
                    if (ActivityStack.getInstance().getTopActivity() instanceof RegisterOrLogin) {
                        mMessageRedDot.setVisibility(View.VISIBLE);
                        mMessageRedDot.setText(unreadMessageCount + "");
                    }
                } else {
                    mMessageRedDot.setText("");
                    mMessageRedDot.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Plays the support icon as an animated GIF through Glide, scaled with fitCenter.
     */
    private void loadSupportIcon() {
        com.bumptech.glide.Glide.with( this ).asGif().load(R.mipmap.support_blue_icon_gif_new).fitCenter().into(
            supportIcon);

    }

    @Override
    protected void onCreate(@androidx.annotation.Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The light status bar flag is set first. On API 21 and up the flags below are ORed in, so
        // the layout draws under a transparent status bar and keeps the light flag.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        setContentView(R.layout.activity_register);

        // Binding must come before any use of the @BindView fields below.
        ButterKnife.bind(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().getDecorView().setSystemUiVisibility(getWindow().getDecorView().getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }

        // Missing extras give false, so by default the login panel shows and the privacy dialog is
        // asked.
        showRegisterFirst = getIntent().getBooleanExtra("login_or_register", false);
        privacyAgreed = getIntent().getBooleanExtra("show_privacy_this_time", false);
        mUserAgreementTV.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        mUserAgreementTV.getPaint().setAntiAlias(true);
        mUserAgreementTV.setText(Html.fromHtml(getResources().getString( R.string.account_service )));

        mUserLoginAgreementTV.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        mUserLoginAgreementTV.getPaint().setAntiAlias(true);
        mUserLoginAgreementTV.setText(Html.fromHtml(getResources().getString( R.string.account_service )));



        // The login title is set first and overwritten when the register panel is shown; only the
        // register start fetches the activation server here.
        mTVTitle.setText("Welcome \n" + getResources().getString(R.string.account_login));
        if ( showRegisterFirst ) {
            RlLogin.setVisibility(View.GONE);
            RlRegister.setVisibility(View.VISIBLE);
            mSupportViews.setVisibility(View.VISIBLE);
            mTVTitle.setText("Welcome \n" + getResources().getString(R.string.account_register));
            requestServerInfo();
        }


        mUserAgreementCB.setChecked(true);
        PermissionUtils.INSTANCE.requestPermissions(this);

        // The username is restored only when remember-me was on the last time a login succeeded.
        String stringUserName = PreferenceUtils.getString(this, "login_username", "");
        PreferenceUtils.getString(this, "login_pwd", "");
        Boolean rememberMe = PreferenceUtils.getBoolean(this, "LOGIN_REMEMBER_ME_CHECKED", false);
        if (rememberMe) {
            mEmailForLogin.setText(stringUserName);
        }
        mRememberMeCK.setChecked(rememberMe);
        // Unchecking the box blanks any stored login_pwd; the checked state itself is saved only
        // by a successful login.
        mRememberMeCK.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!isChecked) {
                    PreferenceUtils.putString2(RegisterOrLogin.this, "login_pwd", "");
                }
            }
        });

        // Focused fields get the blue outline and a hint label; leaving a field turns it gray and
        // hides the hint.
        mEmailForLogin.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    mLoginUserNameRL.setBackgroundResource(R.drawable.edit_text_blue_bg);
                    mLoginUserNameHintTV.setVisibility(View.VISIBLE);
                } else {
                    mLoginUserNameRL.setBackgroundResource(R.drawable.edit_text_gray_bg);
                    mLoginUserNameHintTV.setVisibility(View.GONE);
                }
            }
        });
        mPasswordForLogin.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    mLoginPasswordRL.setBackgroundResource(R.drawable.edit_text_blue_bg);
                    mLoginPasswordHintTV.setVisibility(View.VISIBLE);
                } else {
                    mLoginPasswordRL.setBackgroundResource(R.drawable.edit_text_gray_bg);
                    mLoginPasswordHintTV.setVisibility(View.GONE);
                }
            }
        });

        mEmail.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    mEmail.setBackgroundResource(R.drawable.edit_text_blue_bg);
                    mRegisterIDHintTV.setTextColor(getResources().getColor(R.color.login_blue_text));
                    mRegisterIDHintTV.setText(R.string.account_input_email);
                    mRegisterIDHintTV.setVisibility(View.VISIBLE);
                } else {
                    String textStr = mEmail.getText().toString();
                    int index = textStr.lastIndexOf("@");
                    if (index > -1) {
                        String suffix = textStr.substring(index);
                        String[] suffixSplit = suffix.split("\\.");
                        if (suffixSplit.length > 2 && suffixSplit[suffixSplit.length - 1].equals(suffixSplit[suffixSplit.length - 2])) {
                            mEmail.setBackgroundResource(R.drawable.edit_text_red_bg);
                            mRegisterIDHintTV.setTextColor(getResources().getColor(R.color.login_red_text));
                            String showSuffix = suffixSplit[suffixSplit.length - 1] + "." + suffixSplit[suffixSplit.length - 2];
                            mRegisterIDHintTV.setText(String.format(getResources().getString(R.string.register_wrong_email_tips), showSuffix));
                            mRegisterIDHintTV.setVisibility(View.VISIBLE);
                        } else {
                            mEmail.setBackgroundResource(R.drawable.edit_text_gray_bg);
                            mRegisterIDHintTV.setVisibility(View.GONE);
                        }
                    } else {
                        mEmail.setBackgroundResource(R.drawable.edit_text_gray_bg);
                        mRegisterIDHintTV.setVisibility(View.GONE);
                    }
                }
            }
        });
        // The long press is consumed and long-click is turned off, which keeps the long-press copy
        // and paste menu away from the email field; the confirm field below gets the same.
        mEmail.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
        mEmail.setLongClickable(false);
        // Same suffix check for the confirm field, which holds the repeated email address, with
        // the account_confirm_email hint.
        mPasswordC.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    mPasswordC.setBackgroundResource(R.drawable.edit_text_blue_bg);
                    mRegisterIDConfirmHintTV.setTextColor(getResources().getColor(R.color.login_blue_text));
                    mRegisterIDConfirmHintTV.setText(R.string.account_confirm_email);

                    mRegisterIDConfirmHintTV.setVisibility(View.VISIBLE);
                } else {
                    String textStr = mPasswordC.getText().toString();
                    int index = textStr.lastIndexOf("@");
                    if (index > -1) {
                        String suffix = textStr.substring(index);
                        String[] suffixSplit = suffix.split("\\.");
                        if (suffixSplit.length > 2 && suffixSplit[suffixSplit.length - 1].equals(suffixSplit[suffixSplit.length - 2])) {
                            mPasswordC.setBackgroundResource(R.drawable.edit_text_red_bg);
                            mRegisterIDConfirmHintTV.setTextColor(getResources().getColor(R.color.login_red_text));
                            String showSuffix = suffixSplit[suffixSplit.length - 1] + "." + suffixSplit[suffixSplit.length - 2];
                            mRegisterIDConfirmHintTV.setText(String.format(getResources().getString(R.string.register_wrong_email_tips), showSuffix));
                            mRegisterIDConfirmHintTV.setVisibility(View.VISIBLE);
                        } else {
                            mPasswordC.setBackgroundResource(R.drawable.edit_text_gray_bg);
                            mRegisterIDConfirmHintTV.setVisibility(View.GONE);
                        }
                    } else {
                        mPasswordC.setBackgroundResource(R.drawable.edit_text_gray_bg);
                        mRegisterIDConfirmHintTV.setVisibility(View.GONE);
                    }
                }
            }
        });
        mPasswordC.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
        mPasswordC.setLongClickable(false);

        // The register password field only switches its outline and hint; its length is checked in
        // doRegister.
        mPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    mPassword.setBackgroundResource(R.drawable.edit_text_blue_bg);

                    mRegisterPasswordHintTV.setVisibility(View.VISIBLE);
                } else {
                    mPassword.setBackgroundResource(R.drawable.edit_text_gray_bg);
                    mRegisterPasswordHintTV.setVisibility(View.GONE);
                }
            }
        });

        checkAppUpdate();
        loadSupportIcon();
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshUnreadMessages();
    }


    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (appUpdateUtil != null) {
            appUpdateUtil.cancelJob();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The connection that waits for the account's activation ends with the screen.
        if (registerUtil != null) {
            registerUtil.disconnect();
        }
    }

    @OnClick(R.id.id_login_password_sw)
    void setPswLookable() {
        if (mPasswordForLogin.getInputType() != InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD) {
            mPasswordForLogin.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            mPswSW.setImageResource(R.mipmap.psw_on);
        } else {
            mPasswordForLogin.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            mPswSW.setImageResource(R.mipmap.psw_off);
        }
        String pswStr = mPasswordForLogin.getText().toString();
        if (!TextUtils.isEmpty(pswStr)) {
            mPasswordForLogin.setSelection(pswStr.length());
        }
    }

    @OnClick(R.id.btn_submit_login)
    void submitLogin() {
        String stringEmail = mEmailForLogin.getText().toString().trim();
        String stringPassword = mPasswordForLogin.getText().toString().trim();

        if (TextUtils.isEmpty(stringEmail) || TextUtils.isEmpty(stringPassword)) {
            ToastUtils.showToastById(this, R.string.account_input_email_pwd, Toast.LENGTH_LONG);
        } else if (!AppUtils.isValidEmail(stringEmail)) {
            ToastUtils.showToastById(this, R.string.account_illegal, Toast.LENGTH_LONG);
        } else if (stringEmail.length() < 5 || stringEmail.length() > 64) {
            ToastUtils.showToastById(this, R.string.account_username_format, Toast.LENGTH_LONG);
        } else if (stringPassword.length() < 5 || stringPassword.length() > 16) {
            ToastUtils.showToastById(this, R.string.account_pwd_format, Toast.LENGTH_LONG);
        } else {
            ProgressDialogs.show(this, R.string.loading);
            loginRequest(stringEmail, stringPassword);
        }
    }

    /**
     * Records the typed name and its prefix in the app-wide account state before the reply
     * arrives. It then logs in with the name lowercased in Locale.US, so letter case does not
     * change the account. The username stored afterwards is the one the server returns.
     */
    private void loginRequest(String username, String password) {
        DoorbellApplication.loginUsername = username;
        AccountManager.INSTANCE.setAccountName(AppUtils.getEmailPrefix(DoorbellApplication.loginUsername));
        ServerApi.Companion.getInstance().loginUser(this, username.toLowerCase(Locale.US), password, new ValueListener() {
            @Override
            public void onChange(int i, @Nullable Object object) {
                // -1 is the network-failure status; any other status is parsed as a JSON reply.
                if (i == -1) {
                    runOnUiThread(() -> showLoginNetError());
                } else {
                    try {
                        JSONObject jsonObject = (JSONObject) object;
                        int status = jsonObject.getInt("resultCode");
                        // Success needs resultCode 0, content and a non-empty session_id.
                        if (status == 0&& jsonObject.has("content")) {
                            if (jsonObject.getJSONObject("content").has("session_id")) {
                                String sessionId = jsonObject.getJSONObject("content").getString("session_id");
                                String rtUsername = jsonObject.getJSONObject("content").getString("username");
                                int uid = jsonObject.getJSONObject("content").getInt("uid");
                                if (!TextUtils.isEmpty(sessionId)) {
                                    PreferenceUtils.putString2(RegisterOrLogin.this, "login_username", rtUsername);
                                    PreferenceUtils.putInt2(RegisterOrLogin.this, "login_user_id", uid);
                                    // The password is not kept; this blanks one that an earlier version stored.
                                    PreferenceUtils.putString2(RegisterOrLogin.this, "login_pwd", "");
                                    PreferenceUtils.putString2(RegisterOrLogin.this, "session_id", sessionId);
                                    // master is stored under both MASTER and LOGIN_USER_ROLE and
                                    // copied to DoorbellApplication.loginUserRole; chat_role goes
                                    // to LOGIN_ROLE.
                                    if (jsonObject.getJSONObject("content").has("master")) {
                                        PreferenceUtils.putInt2(RegisterOrLogin.this, "MASTER", jsonObject.getJSONObject("content").getInt("master"));
                                    }
                                    if (jsonObject.getJSONObject("content").has("chat_role")) {
                                        PreferenceUtils.putInt2(RegisterOrLogin.this, "LOGIN_ROLE", jsonObject.getJSONObject("content").getInt("chat_role"));
                                    }
                                    if (jsonObject.getJSONObject("content").has("master")) {
                                        int master = jsonObject.getJSONObject("content").getInt("master");
                                        PreferenceUtils.putInt2(RegisterOrLogin.this, "LOGIN_USER_ROLE", master);
                                        DoorbellApplication.loginUserRole = master;
                                    }
                                    runOnUiThread(() -> onLoginSuccess());
                                }
                            }
                        } else {
                            runOnUiThread(() -> handleLoginError(status, username, jsonObject));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        runOnUiThread(() -> showLoginParseError());
                    }
                }
            }

            // Remember-me is saved only here, so the box's state is kept just for logins that
            // worked. It then clears appStartToLogout, opens Devices and finishes this screen.
            private void onLoginSuccess() {
                PreferenceUtils.putBoolean(RegisterOrLogin.this, "LOGIN_REMEMBER_ME_CHECKED", mRememberMeCK.isChecked());
                ProgressDialogs.dismiss();
                startActivity(new Intent(RegisterOrLogin.this, Devices.class));
                DoorbellApplication.appStartToLogout=false;
                finish();
            }

            // 10016 waits 100 ms, then shows account_no_alive and opens the activation dialog with
            // flag 1, which resends the mail. 10005 and 10004 have their own toasts. Any other
            // code shows the server's msg, and a reply without msg falls back to net_error.
            private void handleLoginError(int status, final String username, JSONObject jsonObject) {
                ProgressDialogs.dismiss();
                try {
                    if (status == 10016) {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtils.showToastById(RegisterOrLogin.this, R.string.account_no_alive, Toast.LENGTH_LONG);
                                showActivationDialog(username, 1);
                            }
                        }, 100);
                    } else if (status == 10005) {
                        ToastUtils.showToastById(RegisterOrLogin.this, R.string.account_login_pwd_err, Toast.LENGTH_LONG);
                    } else if ( status == 10004 ) {
                        ToastUtils.showToastById( RegisterOrLogin.this, R.string.account_not_exist, Toast.LENGTH_LONG );
                    }else {
                        ToastUtils.showToastText(RegisterOrLogin.this, jsonObject.getString("msg"), Toast.LENGTH_LONG);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtils.showToastById(RegisterOrLogin.this, R.string.net_error, Toast.LENGTH_LONG);
                }
            }

            private void showLoginNetError() {
                ProgressDialogs.dismiss();
                ToastUtils.showToastById(RegisterOrLogin.this, R.string.net_error, Toast.LENGTH_LONG);
            }

            private void showLoginParseError() {
                ProgressDialogs.dismiss();
                ToastUtils.showToastById(RegisterOrLogin.this, R.string.net_error, Toast.LENGTH_LONG);
            }
        });
    }

    /**
     * Stores the email as the app's login name and sends it with the password; the reply goes to
     * handleRegisterResponse.
     */
    private void registerRequest(String username, String password) {
        DoorbellApplication.loginUsername = username;
        ServerApi.Companion.getInstance().registerAccount(this, username, password, (status, object) -> handleRegisterResponse(username, status, object));
    }

    /**
     * Handles the reply: -1 is a network failure and resultCode 0 starts the activation flow.
     * 10002 fills the login email field and shows account_exist without switching panels, and
     * 10010 shows account_illegal. Other codes show the server's msg. Each branch closes the
     * loading dialog on the UI thread.
     */
    private void handleRegisterResponse(String email, int status, Object object) {
        loginInProgress = false;
        if (status == -1) {
            runOnUiThread(() -> showNetError());
        } else {
            try {
                JSONObject jsonObject = (JSONObject) object;
                Log.d( ">>>$", ((JSONObject) object).toString() );
                if (jsonObject.has("resultCode") && jsonObject.getInt("resultCode") == 0) {
                    runOnUiThread(() -> onRegisterSuccess(email));
                } else if (jsonObject.has("resultCode") && jsonObject.getInt("resultCode") == 10002) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ProgressDialogs.dismiss();
                            ToastUtils.showToastById(RegisterOrLogin.this, R.string.account_exist, Toast.LENGTH_LONG);
                            mEmailForLogin.setText(email);
                        }
                    });
                } else if (jsonObject.has("resultCode") && jsonObject.getInt("resultCode") == 10010){
                    runOnUiThread(() -> showAccountIllegal());
                }
                else {
                    runOnUiThread(() -> showServerError(jsonObject));
                }
            } catch (JSONException e) {
                e.printStackTrace();
                runOnUiThread(() -> showNetErrorToast());
            }
        }
    }

    private void showNetError() {
        ProgressDialogs.dismiss();
        ToastUtils.showToastById(RegisterOrLogin.this, R.string.net_error, Toast.LENGTH_LONG);
    }

    /**
     * Opens the activation dialog after 100 ms on the countdown path and clears accountActivated.
     * It connects registerUtil to the fetched server with the email so the activation notice can
     * reach registerListener. registerUtil comes from requestServerInfo, which runs whenever the
     * register panel is shown.
     */
    private void onRegisterSuccess(String email) {
        ProgressDialogs.dismiss();
        new Handler().postDelayed(() -> showActivationDialogAgain(email), 100L);
        accountActivated = false;
        registerUtil.connect( serverIp, serverPort, email );
    }

    private void showAccountIllegal() {
        ProgressDialogs.dismiss();
        ToastUtils.showToastById(RegisterOrLogin.this, R.string.account_illegal, Toast.LENGTH_LONG);
    }

    /**
     * Shows the server's msg text; a reply without msg falls back to the net_error toast.
     */
    private void showServerError(JSONObject obj) {
        ProgressDialogs.dismiss();
        try {
            ToastUtils.showToastText(RegisterOrLogin.this, obj.getString("msg"), Toast.LENGTH_LONG);
        } catch (JSONException e) {
            e.printStackTrace();
            ToastUtils.showToastById(RegisterOrLogin.this, R.string.net_error, Toast.LENGTH_LONG);
        }
    }

    private void showNetErrorToast() {
        ProgressDialogs.dismiss();
        ToastUtils.showToastById(RegisterOrLogin.this, R.string.net_error, Toast.LENGTH_LONG);
    }

    /**
     * Called from the update check's callback. The dialog is shown on the UI thread and only while
     * this screen is on top, so a result that arrives after leaving the screen is dropped.
     */
    private void showAppUpdateDialog(String versionStr, String updateContent) {
        DebugLog.logDebug("APPUpdateUtil", "versionInt" + versionStr + "  updateContent" + updateContent);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (ActivityStack.getInstance().getTopActivity() instanceof RegisterOrLogin) {
                    DebugLog.logDebug("APPUpdateUtil", "show app update dialog");
                    AppUpdateDialog.show(RegisterOrLogin.this, getResources().getString(R.string.app_need_upgrade) + "(" + versionStr + ")", updateContent, 0);
                }
            }
        });
    }
}
