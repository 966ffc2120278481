/*
 * Runs a three-page account-removal flow on one screen: an intro page, a confirm page where the
 * user types text, and a success page that counts down and then signs out. pageState records which
 * page is showing. The back button and the three submit buttons move between pages by toggling the
 * three layouts' visibility. Submitting the confirm page calls the server through ServerApi, and
 * the callback is moved onto the UI thread before onLogoutResult picks the success page or an
 * error toast. Sign-out clears stored session data and restarts the app at the splash screen.
 */
package com.garmelix.doorbell.activity;

import app.util.ActivityStack;
import app.util.BaseActivity;
import app.util.PreferenceUtils;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dravivia.garmelix.R;
import com.garmelix.doorbell.DoorbellApplication;
import com.garmelix.doorbell.widget.ProgressDialogs;
import com.garmelix.doorbell.widget.ToastUtils;

import app.api.ServerApi;
import app.command.DeviceCommands;

import org.json.JSONException;
import org.json.JSONObject;

public class UserAccountLogoutActivity extends BaseActivity {

    @BindView(R.id.btn_left)
    ImageButton btnLeft;

    @BindView(R.id.account_logout_layout1)
    RelativeLayout accountLogoutLayout1;

    @BindView(R.id.account_logout_layout2)
    RelativeLayout accountLogoutLayout2;

    @BindView(R.id.account_logout_layout3)
    RelativeLayout accountLogoutLayout3;

    @BindView(R.id.account_username_txt)
    TextView accountUsernameTxt;

    @BindView(R.id.account_username_et)
    EditText accountUsernameEdt;

    @BindView(R.id.account_logout_txt3)
    TextView accountLogoutTxt;

    @BindView(R.id.activity_title)
    TextView activityTitle;

    /**
     * This is the number shown on the success page. Each countdown tick lowers it by one, and
     * sign-out happens once a tick finds it already at zero.
     */
    int countdownSeconds = 5;

    /**
     * These page codes are compared only against pageState, so all that matters is that they are
     * distinct.
     */
    private int pageInitial = 0;
    private int pageConfirm = 1;
    private int pageSuccess = 2;

    private int pageState = pageInitial;

    /**
     * Each message is one one-second tick. Starting from 5, the success page first shows 5. The
     * ticks at 1 to 5 seconds show 4, 3, 2, 1 and 0, and the tick at 6 seconds finds 0 and signs
     * out. Every non-final tick posts the next one, so removeMessages(0) is the only thing that
     * stops the chain.
     */
    Handler countdownHandler = new Handler() {
        public void handleMessage(Message message) {
            if (countdownSeconds == 0) {
                logout();
            } else {
                countdownSeconds -= 1;
                accountLogoutTxt.setText(String.format(getResources().getString(R.string.account_logout_jump), countdownSeconds + ""));
                countdownHandler.sendEmptyMessageDelayed(0, 1000);
            }
        }
    };

    @Override
    @SuppressLint("ResourceAsColor")
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int uiOptions = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR; //设置状态栏字体为黑色
        getWindow().getDecorView().setSystemUiVisibility(uiOptions);
        getWindow().setStatusBarColor(getResources().getColor(R.color.white));
        setContentView(R.layout.activity_useraccount_logout);
        ButterKnife.bind(this);

        String username = PreferenceUtils.getString(this, "login_username", "");
        accountUsernameTxt.setText(username);
        pageState = pageInitial;
        activityTitle.setText(R.string.user_counts_logout);
    }

    /**
     * Steps back one page. From success it returns to confirm and cancels the pending tick; from
     * confirm it returns to intro. Only the intro page closes the activity. btnLeft is made
     * visible again because the success page hides it.
     */
    @OnClick(R.id.btn_left)
    void back() {
        if (pageState == pageSuccess) {
            activityTitle.setText(R.string.user_logout);
            pageState = pageConfirm;
            btnLeft.setVisibility(View.VISIBLE);
            countdownHandler.removeMessages(0);
            accountLogoutLayout1.setVisibility(View.GONE);
            accountLogoutLayout2.setVisibility(View.VISIBLE);
            accountLogoutLayout3.setVisibility(View.GONE);
        } else if (pageState == pageConfirm) {
            activityTitle.setText(R.string.user_counts_logout);
            pageState = pageInitial;
            btnLeft.setVisibility(View.VISIBLE);
            accountLogoutLayout1.setVisibility(View.VISIBLE);
            accountLogoutLayout2.setVisibility(View.GONE);
            accountLogoutLayout3.setVisibility(View.GONE);
        } else if (pageState == pageInitial) {
            finish();
        }
    }

    @OnClick(R.id.btn_submit1)
    void changePageView1() {
        // The user cannot go further while the shared device list has any entry. They only see a
        // dialog, and pageState stays on the intro page.
        if (DoorbellApplication.deviceList.size() > 0) {
            showNotEmptyDialog();
        } else {
            activityTitle.setText(R.string.user_logout);
            pageState = pageConfirm;
            accountLogoutLayout1.setVisibility(View.GONE);
            accountLogoutLayout1.setVisibility(View.GONE);
            accountLogoutLayout2.setVisibility(View.VISIBLE);
            accountLogoutLayout3.setVisibility(View.GONE);
        }
    }

    @OnClick(R.id.btn_submit2)
    void changePageView2() {
        String username = accountUsernameEdt.getText().toString();
        // Only input of 5 to 16 characters is sent; anything else shows a toast and leaves the
        // page unchanged. The progress dialog shown here is dismissed in onLogoutResult.
        if (username.length() >= 5 && username.length() <= 16) {
            ToastUtils.hideKeyboard(accountUsernameEdt);
            ProgressDialogs.show(this, R.string.loading);
            requestLogout(username);
        } else {
            ToastUtils.showToastById(this, R.string.account_pwd_format, Toast.LENGTH_LONG);
        }
    }

    @OnClick(R.id.btn_submit3)
    void changePageView3() {
        // Removing message 0 drops any pending countdown tick, so that tick cannot call logout a
        // second time.
        logout();
        countdownHandler.removeMessages(0);
    }

    @OnClick(R.id.account_logout_layout2)
    void hideSoftInput() {
        ToastUtils.hideKeyboard(accountUsernameEdt);
    }

    /**
     * Passes the entered text to ServerApi's cancelAccount. The result arrives through
     * onLogoutResultOnUiThread before any view is touched.
     */
    private void requestLogout(String pass) {
        ServerApi.Companion.getInstance().cancelAccount(UserAccountLogoutActivity.this, pass, this::onLogoutResultOnUiThread);
    }

    /**
     * Re-posts the server result to the main thread, since onLogoutResult changes views and shows
     * toasts.
     */
    private void onLogoutResultOnUiThread(final int apiRet, final Object data) {
        runOnUiThread(() -> onLogoutResult(apiRet, data));
    }


    private void onLogoutResult(int apiRet, Object data) {
        ProgressDialogs.dismiss();
        int msgId = R.string.net_error;
        // A non-zero apiRet shows only the network-error toast. When apiRet is 0 but resultCode is
        // missing, rc stays -1 and the net_error toast is shown.
        if (apiRet == 0) {
            int rc = -1;
            try {
                JSONObject response = (JSONObject) data;
                if (response.has("resultCode")) {
                    rc = response.getInt("resultCode");
                }
                if (rc == 0) {
                    activityTitle.setText(R.string.user_logout_scu);
                    pageState = pageSuccess;
                    accountLogoutLayout1.setVisibility(View.GONE);
                    accountLogoutLayout2.setVisibility(View.GONE);
                    accountLogoutLayout3.setVisibility(View.VISIBLE);
                    btnLeft.setVisibility(View.GONE);
                    // The first tick is one second away, so the text is set immediately with the
                    // current count to make it visible before that tick.
                    countdownHandler.sendEmptyMessageDelayed(0, 1000);
                    accountLogoutTxt.setVisibility(View.VISIBLE);
                    accountLogoutTxt.setText(String.format(getResources().getString(R.string.account_logout_jump), countdownSeconds + ""));
                } else {
                    // Known result codes select specific messages. 10006 and 10010 also broadcast
                    // TO_RELOGIN_ACTION. Any other code keeps net_error.
                    if (rc == 10080) {
                        msgId = R.string.account_login_pwd_err;
                    } else if(rc == 10081){
                        msgId = R.string.device_not_empty;
                    } else if (rc == 10006 || rc == 10010) {
                        msgId = R.string.session_wrong_time_out;
                        sendBroadcast(new Intent().setAction("TO_RELOGIN_ACTION"));
                    }
                    ToastUtils.showToastById(this, msgId, Toast.LENGTH_LONG);
                }
            } catch (JSONException e) {
            }
        } else {
            ToastUtils.showToastById(this, R.string.net_error, Toast.LENGTH_LONG);
        }
    }

    /**
     * Marks a login as pending, sends the device-side logout, and blanks the stored session_id,
     * MASTER flag, username and remember-me choice. It then restarts at splash. Both the
     * countdown's last tick and the third submit button end here.
     */
    void logout() {
        DoorbellApplication.appStartToLogout = true;
        DeviceCommands.logout(null);
        PreferenceUtils.putString2(this, "session_id", "");
        PreferenceUtils.putInt2(this, "MASTER", 0);
        PreferenceUtils.putString2(this, "login_username", "");
        PreferenceUtils.putBoolean(this, "LOGIN_REMEMBER_ME_CHECKED", false);
        ActivityStack.getInstance().restartToSplash(this);
    }

    /**
     * The OK button's listener is empty, so tapping OK only closes the dialog.
     */
    private void showNotEmptyDialog() {
        final android.app.AlertDialog dialog = new android.app.AlertDialog.Builder(this).create();
        dialog.setMessage(getResources().getString(R.string.device_not_empty));
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.OK), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        dialog.show();
    }
}
