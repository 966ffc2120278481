/*
 * Lets a user reset an account password by email. getMailCode checks the address and asks the
 * server to send a code, and a successful reply starts a 60-second countdown that disables the
 * code button. submit checks the email, a six-character code and a 5 to 16 character password,
 * then sends them. Server replies come back through callbacks that move to the UI thread with
 * runOnUiThread, dismiss the shared progress dialog, and then show a toast or, on success, close
 * the screen. The countdown handler belongs to the activity, and its pending messages are removed
 * in onDestroy.
 */
package com.garmelix.doorbell.activity;

import app.util.AppUtils;
import app.util.BaseActivity;
import app.util.ScreenUtils;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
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

import org.json.JSONException;
import org.json.JSONObject;

public class LostPassword extends BaseActivity {

    @BindView(R.id.btn_left)
    ImageButton btnLeft;

    @BindView(R.id.big_bg)
    ImageView mBigBG;
    @BindView(R.id.id_et)
    EditText mEmailET;
    @BindView(R.id.psw_et)
    EditText mPSWET;
    @BindView(R.id.code_et)
    EditText mMailCodeET;
    @BindView(R.id.code_get_btn)
    TextView mGetCodeBtn;
    @BindView(R.id.logo_image)
    ImageView mImgTitle;
    @BindView(R.id.id_login_password_sw)
    ImageButton mPswSW;

    /**
     * Set to 0 only when the latest modify reply has resultCode 0; reset to -1 before each parse.
     */
    int modifyResult = -1;
    /**
     * Message what value that marks countdown ticks; being static and public, it is shared by
     * every instance.
     */
    public static int countdownWhat = 18;

    /**
     * Seconds left before the code button is enabled again; reset to 60 each time a code request
     * succeeds.
     */
    int countdownSeconds = 60;
    AlertDialog dialog;

    @SuppressLint("HandlerLeak")
    Handler countdownHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (countdownWhat == msg.what) {
                countdownSeconds--;
                if (countdownSeconds <= 0) {
                    mGetCodeBtn.setClickable(true);
                    mGetCodeBtn.setText(R.string.account_get_code);
                    mGetCodeBtn.setBackgroundResource(R.drawable.blue_light_round_bg);
                } else {
                    mGetCodeBtn.setText(countdownSeconds + " S");
                    countdownHandler.sendEmptyMessageDelayed(countdownWhat, 1000);
                }
            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On API 21 and above the later setSystemUiVisibility call adds its flags to this one.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        setContentView(R.layout.activity_lost_password);
        ButterKnife.bind(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().getDecorView().setSystemUiVisibility(getWindow().getDecorView().getSystemUiVisibility()
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
        // Get screen size; index 0 is the width
        int[] screenSize = ScreenUtils.getScreenSize(this);
        // Set background image height
        RelativeLayout.LayoutParams bgParams = (RelativeLayout.LayoutParams) mBigBG.getLayoutParams();
        // Height scales with screen width, multiplying before dividing to keep integer precision:
        // a width of 1080 gives 1125*1080/1056 = 1150 px.
        bgParams.height = 1125 * screenSize[0] / 1056;
        mBigBG.setLayoutParams(bgParams);

        // Reset the back button location
        RelativeLayout.LayoutParams backParams = (RelativeLayout.LayoutParams) btnLeft.getLayoutParams();
        backParams.topMargin = DoorbellApplication.statusBarHeight;
        btnLeft.setLayoutParams(backParams);
        btnLeft.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dropping pending ticks keeps the handler from touching the code button after the
        // activity is destroyed.
        countdownHandler.removeCallbacksAndMessages(null);
    }

    // Back
    @OnClick(R.id.btn_left)
    void back() {
        finish();
    }

    //PSW input box plaintext ciphertext display switch
    @OnClick(R.id.id_login_password_sw)
    void setPswLookable() {
        // Compares the whole input type, so the field counts as hidden unless its type is exactly
        // visible-password text; a tap on a hidden field always switches it to visible.
        if (mPSWET.getInputType() != (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD)) {
            mPSWET.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            mPswSW.setImageResource(R.mipmap.psw_on); //Show clear text
        } else {
            mPSWET.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            mPswSW.setImageResource(R.mipmap.psw_off); // hide text
        }
        // Changing the input type resets the cursor, so it is moved back to the end of any
        // existing text.
        String content = mPSWET.getText().toString();
        if (!TextUtils.isEmpty(content)) {
            mPSWET.setSelection(content.length());
        }
    }


    @OnClick(R.id.submit_btn)
    void submit() {
        // Checks run in the order email, code, password and stop at the first failure with its own
        // toast. Length is measured after trim, so "abcd " (4 characters after trim) is rejected.
        final String email = mEmailET.getText().toString().trim();
        if (TextUtils.isEmpty(email) || !AppUtils.isValidEmail(email)) {
            ToastUtils.showToastById(this, R.string.account_illegal, Toast.LENGTH_LONG);
            return;
        }

        final String code = mMailCodeET.getText().toString().trim();
        if (TextUtils.isEmpty(code) || code.length() != 6) {
            ToastUtils.showToastById(this, R.string.account_input_code, Toast.LENGTH_LONG);
            return;
        }
        final String password = mPSWET.getText().toString().trim();
        if (password.length() < 5 || password.length() > 16) {
            ToastUtils.showToastById(this, R.string.account_pwd_format, Toast.LENGTH_LONG);
            return;
        }
        // This progress dialog is dismissed in onModifyResult whether or not the change succeeds.
        ProgressDialogs.show(this, R.string.loading);
        modifyPassword(email, password, code);
    }

    @OnClick(R.id.code_get_btn)
    void getMailCode() {

        final String email = mEmailET.getText().toString().trim();
        if (TextUtils.isEmpty(email)) {
            ToastUtils.showToastById(this, R.string.account_input_accout, Toast.LENGTH_LONG);
            return;
        }

        // An empty address and a malformed one get different messages; only a valid address shows
        // the progress dialog and reaches the server.
        if (AppUtils.isValidEmail(email)) {
            ProgressDialogs.show(this, R.string.loading);
            requestMailCode(email);
        } else {
            ToastUtils.showToastById(this, R.string.account_illegal, Toast.LENGTH_LONG);
        }
    }

    private void requestMailCode(String email) {
        ServerApi.Companion.getInstance().getMailCodeForLostPassword(this, email, this::onMailCodeResult);
    }

    /**
     * Status code 0 means a reply arrived, and response is then cast to JSONObject; any other code
     * shows the network error toast. A missing or non-integer resultCode falls back to -1 and is
     * handled as an error.
     */
    private void onMailCodeResult(final int code, final Object response) {
        runOnUiThread(() -> {
            ProgressDialogs.dismiss();
            int resId;
            if (code == 0) {
                final JSONObject reply = (JSONObject) response;
                int resultCode = -1;
                try {
                    if (reply.has("resultCode")) {
                        resultCode = reply.getInt("resultCode");
                    }
                } catch (JSONException e) {
                    resultCode = -1;
                }
                // Success shows the info dialog and starts the countdown with the button grey and
                // unclickable; the first tick is queued one second later.
                if (resultCode == 0) {
                    showGetCodeDialog();
                    countdownSeconds = 60;
                    mGetCodeBtn.setText("60 S");
                    mGetCodeBtn.setBackgroundResource(R.drawable.gray_light_round_bg);
                    mGetCodeBtn.setClickable(false);
                    countdownHandler.sendEmptyMessageDelayed(countdownWhat, 1000);
                } else {
                    // Codes not matched below keep net_error. 10004 selects user_is_empty, while
                    // 10006 and 10010 select session_wrong_time_out and also broadcast
                    // TO_RELOGIN_ACTION for whatever receivers listen for that action.
                    resId = R.string.net_error;
                    if (resultCode == 10004) {
                        resId = R.string.user_is_empty;
                    } else if (resultCode == 10006 || resultCode == 10010) {
                        resId = R.string.session_wrong_time_out;
                        final Intent intent = new Intent();
                        intent.setAction("TO_RELOGIN_ACTION");
                        sendBroadcast(intent);
                    }

                    ToastUtils.showToastById(LostPassword.this, resId, Toast.LENGTH_LONG);
                }
            } else {
                ToastUtils.showToastById(this, R.string.net_error, Toast.LENGTH_LONG);
            }
        });
    }

    private void showGetCodeDialog() {
        // Returns early while a dialog is still showing, so repeated successes never stack
        // dialogs.
        if (dialog != null && dialog.isShowing()) {
            return;
        }
        dialog = new AlertDialog.Builder(this).create();
        dialog.setTitle(R.string.account_get_code_email);
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, this.getString(R.string.OK), (dialog, which) -> {
            onDialogOkClicked(dialog, which);
        });
        // Touches outside the dialog do not close it.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    private void onDialogOkClicked(DialogInterface dialogInterface, int which) {
        dialog.dismiss();
    }

    private void modifyPassword(String username, String password, String code) {
        // Sends the email as username together with the password and code; the reply goes to
        // onModifyResult.
        ServerApi.Companion.getInstance().startResetPassword(this, username, password, code, (status, response) -> {
            onModifyResult(status, response);
        });
    }

    private void onModifyResult(final int code, final Object response) {
        runOnUiThread(() -> {
            ProgressDialogs.dismiss();
            // Success needs both status code 0 and resultCode 0, after which a success toast is
            // shown and the activity finishes. Otherwise the server's msg text is shown, which is
            // empty when the reply has no msg field. A JSONException from a wrongly typed field is
            // only logged, and no toast appears.
            if (code == 0) {
                try {
                    modifyResult = -1;
                    String msg = "";
                    JSONObject reply = (JSONObject) response;
                    if (reply.has("resultCode")) {
                        int resultCode = reply.getInt("resultCode");
                        if (resultCode == 0) {
                            modifyResult = 0;
                        }
                    }
                    if (reply.has("msg")) {
                        msg = reply.getString("msg");
                    }

                    if (modifyResult == 0) {
                        ToastUtils.showToastById(LostPassword.this, R.string.account_modiy_succ, Toast.LENGTH_LONG);
                        finish();
                    } else {
                        ToastUtils.showToastText(LostPassword.this, msg, Toast.LENGTH_LONG);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                ToastUtils.showToastById(LostPassword.this, R.string.net_error, Toast.LENGTH_LONG);
            }

        });
    }


}
