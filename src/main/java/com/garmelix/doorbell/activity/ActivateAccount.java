/*
 * Lets a user activate an account with a six-character code mailed to the address in the
 * "username" extra. onCreate sizes the header image, then either requests a code at once (type 1
 * or no type extra) or only starts the resend countdown (any other type). A code request goes
 * through ServerApi behind a progress dialog, and any reply other than -1 starts a 60-second
 * countdown. mHandler drives that countdown and keeps the code button disabled until it ends.
 * Submitting the code goes through startActivateAccount, which closes the screen on result code 0.
 */
package com.garmelix.doorbell.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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

import com.dravivia.garmelix.R;
import com.garmelix.doorbell.widget.ProgressDialogs;

import app.api.ServerApi;
import app.util.AppUtils;
import app.util.BaseActivity;
import app.util.ScreenUtils;

public class ActivateAccount extends BaseActivity {
    @BindView(R.id.btn_left)
    ImageButton btnLeft;
    @BindView(R.id.id_et)
    EditText mMailCode;
    @BindView(R.id.title)
    TextView mTitleTV;
    @BindView(R.id.code_get_btn)
    TextView mGetCodeBtn;
    @BindView(R.id.big_bg)
    ImageView mBigBG;

    String mUserName;

    /**
     * Seconds left before the code button is re-enabled; startCountDown resets it to 60 and each
     * handler tick takes one off.
     */
    int mCount = 60;
    /**
     * Message what-code for countdown ticks; the handler ignores any other code.
     */
    public static int WHAT_UPDATE_TIME = 0x12;

    /**
     * Overwritten in onCreate with the measured screen width before it is used.
     */
    int mScreenWidth = 1080;

    @OnClick(R.id.btn_left)
    void back() {
        finish();
    }

    @OnClick(R.id.btn_submit)
    void activateAccount() {
        String mailCode = mMailCode.getText().toString().trim();
        // Only the length is checked: an empty code, or any length but six after trimming, shows
        // the input prompt and sends nothing.
        if ((TextUtils.isEmpty(mailCode) || mailCode.length() != 6)) {
            Toast.makeText(this, R.string.account_input_code, Toast.LENGTH_LONG).show();
            return;
        }
        startActivateAccount(mailCode);
    }

    @OnClick(R.id.code_get_btn)
    void getMailCode() {
        // mUserName is set only from the launching intent, so a missing extra leaves it null and
        // the request stops here.
        if (TextUtils.isEmpty(mUserName)) {
            Toast.makeText(this, R.string.account_input_accout, Toast.LENGTH_LONG).show();
            return;
        }
        if (!AppUtils.isValidEmail(mUserName)) {
            Toast.makeText(this, R.string.account_illegal, Toast.LENGTH_LONG).show();
            return;
        }
        ProgressDialogs.show(this, R.string.loading);
        getMailCode(mUserName);

    }
    int fromTypoe = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View decorView = getWindow().getDecorView();
        int option = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        decorView.setSystemUiVisibility(option);
        setContentView(R.layout.activity_activate_account);
        ButterKnife.bind(this);
        mUserName = getIntent().getStringExtra("username");
        // A missing extra defaults to 1, which requests a fresh code as soon as the screen opens.
        fromTypoe = getIntent().getIntExtra("type",1);
        mScreenWidth = ScreenUtils.getScreenSize(this)[0];
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mBigBG.getLayoutParams();
        // 按界面预览图的宽高（1056x1125）等比设置高度
        layoutParams.height = mScreenWidth * 1125 / 1056;
        mBigBG.setLayoutParams(layoutParams);
        mTitleTV.setText(R.string.account_activate_account);
        if (fromTypoe == 1){
            getMailCode();
        }else {
            startCountDown();
        }
    }
    private void getMailCode(String username) {
        ServerApi.Companion.getInstance().getMailCode(this, username, (code, data) -> {
            runOnUiThread(() -> {
                ProgressDialogs.dismiss();
                // Only -1 is treated as failure; any other code counts as sent and starts the
                // countdown.
                if (code == -1) {
                    Toast.makeText(ActivateAccount.this, R.string.net_error, Toast.LENGTH_LONG)
                            .show();
                } else {
                    startCountDown();
                }
            });
        });
    }
    private void startCountDown() {
        mCount = 60;
        // The label starts at 60 to match mCount, and the first tick one second later shows 59.
        mGetCodeBtn.setText("60 S");
        mGetCodeBtn.setBackgroundColor(getResources().getColor(R.color.lost_psw_get_code_bg_no));
        // Disabling clicks blocks a second request, and with it a second chain of ticks, while the
        // countdown runs.
        mGetCodeBtn.setClickable(false);
        mHandler.sendEmptyMessageDelayed(WHAT_UPDATE_TIME, 1 * 1000);
    }
    private void startActivateAccount(String mailCode) {
        ServerApi.Companion.getInstance().startActivateAccount(this, mUserName, mailCode, (code, data) -> {
            runOnUiThread(() -> {
                ProgressDialogs.dismiss();
                // Only code 0 counts as activated; any other code shows the network error and
                // leaves the screen open for another try.
                if (code == 0) {
                    Toast.makeText(ActivateAccount.this, R.string.success, Toast.LENGTH_LONG).show();
                    finish();
                } else {
                    Toast.makeText(ActivateAccount.this, R.string.net_error, Toast.LENGTH_LONG).show();
                }
            });
        });
    }

    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (WHAT_UPDATE_TIME == msg.what) {
                mCount--;
                // Starting from 60, the sixtieth tick reaches 0 and restores the button; no
                // further tick is posted, so the chain ends.
                if (mCount <= 0) {
                    mGetCodeBtn.setClickable(true);
                    mGetCodeBtn.setText(R.string.account_get_code);
                    mGetCodeBtn.setBackgroundColor(getResources().getColor(R.color.lost_psw_get_code_bg));
                } else {
                    mGetCodeBtn.setText(mCount + " S");
                    mHandler.sendEmptyMessageDelayed(WHAT_UPDATE_TIME, 1 * 1000);
                }
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dropping queued ticks stops the handler from touching the views of a destroyed activity.
        mHandler.removeCallbacksAndMessages(null);
    }
}
