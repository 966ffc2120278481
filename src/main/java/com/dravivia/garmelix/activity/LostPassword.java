/*
 * Screen for resetting an account password by email. The user asks for a mailed code, and on a
 * server success the code button is disabled for a 60-second countdown driven by delayed Handler
 * messages. The user then submits email, a 6-character code and a new 6–16 character password.
 * Both requests go through RequestManager. Their callbacks are moved to the UI thread, close the
 * shared progress dialog that the click handlers opened, and report the outcome with toasts. A
 * successful reset closes the screen.
 */
package com.dravivia.garmelix.activity;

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

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dravivia.garmelix.DoorbellApplication;
import com.dravivia.garmelix.R;
import com.dravivia.garmelix.sth.BaseActivity;
import com.dravivia.garmelix.sth.CommentUtils;
import com.dravivia.garmelix.sth.DensityUtils;
import com.dravivia.garmelix.widget.ProgressDialog;
import com.dravivia.onlinehelp.net.RequestManager;

import org.json.JSONException;
import org.json.JSONObject;

public class LostPassword extends BaseActivity{
    @BindView(R.id.logo_image) ImageView mImgTitle;
    @BindView(R.id.big_bg) ImageView mBigBG;
    /**
     * The same numeric id is bound here and used by the back click handler, so the view that is
     * moved below the status bar in onCreate is also the one that closes the screen.
     */
    @BindView(2131296506) ImageButton btnLeft;
    @BindView(R.id.id_et) EditText mEmailET;
    @BindView(R.id.psw_et) EditText mPSWET;
    @BindView(R.id.id_login_password_sw) ImageButton mPswSW;
    @BindView(R.id.code_et) EditText mMailCodeET;
    @BindView(R.id.code_get_btn) TextView mGetCodeBtn;

    @OnClick(2131296506) void back(){
        LostPassword.this.finish();
    }

    /**
     * Checks run in order: an empty trimmed email gives the "input account" toast, and a non-empty
     * email that fails CommentUtils.isEmail gives the "illegal" toast. Only a valid address opens
     * the progress dialog, and the request callback closes it.
     */
    @OnClick(2131296650) void getMailCode(){
        String email = mEmailET.getText().toString().trim();
        if(TextUtils.isEmpty(email)){
            Toast.makeText(LostPassword.this,R.string.account_input_accout,Toast.LENGTH_LONG).show();
            return;
        }
        if(CommentUtils.isEmail(email)){
            ProgressDialog.showProgressDialog(LostPassword.this, R.string.loading);
            getMailCode(email);
        }else {
            Toast.makeText(LostPassword.this,R.string.account_illegal,Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Compares the input type with exactly TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, so from any other
     * type the first tap reveals the text. The eye icon is switched to match each state.
     */
    @OnClick(2131297140) void setPswLookable() {
        if (mPSWET.getInputType() != InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD) {
            mPSWET.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            mPswSW.setImageResource(R.mipmap.psw_on2);
        } else {
            mPSWET.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
            mPswSW.setImageResource(R.mipmap.psw_off2);
        }
        // Puts the cursor back at the end of any typed text after the input type changes, so
        // further typing continues after the existing characters.
        String pswd = mPSWET.getText().toString();
        if (!TextUtils.isEmpty(pswd)) {
            mPSWET.setSelection(pswd.length());
        }
    }

    /**
     * Message code for countdown ticks; the handler ignores messages with any other what value.
     */
    public static int WHAT_UPDATE_TIME = 0x12;
    /**
     * Seconds left before the code button is enabled again; it is reset to 60 each time a code
     * request succeeds.
     */
    int mCount = 60;
    /**
     * Each tick decrements mCount and then either re-enables the button or posts the next tick one
     * second later. Traced from 60: the tick at 1 s shows "59 S", the tick at 59 s shows "1 S",
     * and the tick at 60 s brings mCount to 0, restores the label and makes the button clickable
     * again.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if(WHAT_UPDATE_TIME == msg.what){
                mCount--;
                if (mCount <= 0) {
                    mGetCodeBtn.setClickable(true);
                    mGetCodeBtn.setText(R.string.account_get_code);
                }else {
                    mGetCodeBtn.setText(mCount+" S");
                    mHandler.sendEmptyMessageDelayed(WHAT_UPDATE_TIME, 1000);
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        setContentView(R.layout.activity_lost_password);
        ButterKnife.bind(this);
        // On API 21 and above the layout extends under a transparent status bar, which is why the
        // back button gets a status-bar-height top margin below.
        if(Build.VERSION.SDK_INT >= 21) {
            View decorView = getWindow().getDecorView();
            decorView.setSystemUiVisibility(
                            View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            );
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }

        // Sets the background height from the first value returned by getScreenSize in the ratio
        // 1125:1056, multiplying before dividing to keep precision. For a value of 1080 it gives
        // 1215000 / 1056 = 1150 after integer division.
        int[] ints = DensityUtils.getScreenSize(LostPassword.this);
        RelativeLayout.LayoutParams bgLP = (RelativeLayout.LayoutParams)mBigBG.getLayoutParams();
        bgLP.height = 1125 * ints[0] / 1056;
        mBigBG.setLayoutParams(bgLP);

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)btnLeft.getLayoutParams();
        layoutParams.topMargin = DoorbellApplication.statusBarHeight;
        btnLeft.setLayoutParams(layoutParams);
        btnLeft.setVisibility(View.VISIBLE);
        mImgTitle.setImageResource(DoorbellApplication.isAiwitAPP() ?
                R.mipmap.garmelix_login_logo : R.mipmap.login_logo);
    }

    /**
     * Validation order is email, then code, then password, and each step stops at its first
     * failure with its own toast. The code must be exactly 6 characters after trimming, and the
     * trimmed password 6 to 16 characters, so "abc12" is rejected at length 5.
     */
    @OnClick(R.id.submit_btn) void submit(){
        String email = mEmailET.getText().toString().trim();
        if(TextUtils.isEmpty(email) || !CommentUtils.isEmail(email)){
            Toast.makeText(LostPassword.this,R.string.account_illegal,Toast.LENGTH_LONG).show();
            return;
        }
        String code = mMailCodeET.getText().toString().trim();
        if(TextUtils.isEmpty(code) || code.length() != 6){
            Toast.makeText(LostPassword.this,R.string.account_input_code,Toast.LENGTH_LONG).show();
            return;
        }
        String psw = mPSWET.getText().toString().trim();
        if(psw.length() < 6 || psw.length() > 16){
            Toast.makeText(LostPassword.this,R.string.account_pwd_format,Toast.LENGTH_LONG).show();
            return;
        }
        ProgressDialog.showProgressDialog(LostPassword.this, R.string.loading);
        startModifyPWD(email,psw,code);
    }

    /**
     * A non-zero transport code shows net_error. A response with no resultCode, or one that cannot
     * be read as an int, keeps -1 and also ends in the net_error toast. 10004 maps to
     * user_is_empty. 10006 and 10010 also send a broadcast with action TO_RELOGIN_ACTION.
     */
    private void getMailCode(String userName){
        RequestManager.Companion.getInstance().getMailCodeForLastPWD(LostPassword.this, userName, (code, response) -> runOnUiThread(() -> {
            ProgressDialog.closeProgressDialog();
            int stringID = R.string.net_error;
            if(code == 0){
                int resultCode = -1;
                JSONObject jsonObject = (JSONObject)response;
                if(jsonObject.has("resultCode")){
                    try {
                        resultCode = jsonObject.getInt("resultCode");
                    } catch (JSONException e) {
                    }
                }
                if(resultCode == 0){
                    showADialog();
                    // Starts the countdown only after the server accepts the request. The label is
                    // set to "60 S" at once, and the first tick is posted one second later.
                    mCount = 60;
                    mGetCodeBtn.setText("60 S");
                    mGetCodeBtn.setClickable(false);
                    mHandler.sendEmptyMessageDelayed(WHAT_UPDATE_TIME, 1000);
                }else {
                    if(resultCode == 10004){
                        stringID = R.string.user_is_empty;
                    }else if(resultCode == 10006 || resultCode == 10010){ // session timeout
                        stringID = R.string.session_wrong_time_out;
                        sendBroadcast(new Intent().setAction("TO_RELOGIN_ACTION"));
                    }
                    Toast.makeText(this,stringID,Toast.LENGTH_LONG).show();
                }
            }else {
                Toast.makeText(LostPassword.this,R.string.net_error,Toast.LENGTH_LONG).show();
            }
        }));
    }

    /**
     * Outcome of the latest reset response; it is set back to -1 at the start of each callback, so
     * a reply without resultCode 0 counts as a failure.
     */
    int result = -1;
    private void startModifyPWD(String userName, String pwd, String code) {
        RequestManager.Companion.getInstance().startResetPWD(LostPassword.this, userName, pwd, code, (code1, response) -> runOnUiThread(() -> {
                ProgressDialog.closeProgressDialog();
                // On success the screen finishes after the toast. Otherwise the toast shows the
                // server's msg, which is empty when the field is absent. A resultCode or msg that
                // cannot be read as the expected type raises JSONException, which lands in the
                // catch and shows no toast.
                if (code1 == 0) {
                    try {
                        result = -1;
                        String msg = "";
                        JSONObject jsonObject = (JSONObject)response;
                        if (jsonObject.has("resultCode")) {
                            int ret = jsonObject.getInt("resultCode");
                            if (ret == 0) {
                                result = 0;
                            }
                        }
                        if (jsonObject.has("msg")) {
                            msg = jsonObject.getString("msg");
                        }

                        if (result == 0) {
                            Toast.makeText(LostPassword.this, R.string.account_modiy_succ, Toast.LENGTH_LONG).show();
                            LostPassword.this.finish();
                        }else {
                            Toast.makeText(LostPassword.this,msg,Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(LostPassword.this,R.string.net_error,Toast.LENGTH_LONG).show();
                }
            }));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes any queued countdown tick so the handler does not update the button after the
        // activity is destroyed.
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Kept so that a second successful code request while the dialog is still visible does not
     * open another one; a dismissed dialog is replaced by a new instance.
     */
    AlertDialog alertDialog;
    private void showADialog(){
        if (alertDialog != null) {
            if (alertDialog.isShowing()) {
                return;
            } else {
                alertDialog = null;
            }
        }
        alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setTitle(R.string.account_get_code_email);
        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.OK),(dialog, which) -> alertDialog.dismiss());
        // Touching outside does not close the dialog, so the OK button is the way to dismiss it by
        // touch.
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
    }
}
