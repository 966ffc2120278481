/*
 * Tells a user that an activation link was mailed to the address in the "username" extra and lets
 * them ask for another mail. When the type extra is 1 or absent, onCreate disables the resend
 * button and sends a mail at once; otherwise it only starts the 60-second countdown. A successful
 * send restarts the countdown, and mHandler's one-second ticks update the resend label until zero,
 * when the button is re-enabled. A failed send re-enables the button right away.
 */
package com.garmelix.doorbell.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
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
import app.util.BaseActivity;
import app.util.ScreenUtils;

public class ActivateAccountByClickLink extends BaseActivity {
    @BindView(R.id.btn_left)
    ImageButton btnLeft;
    @BindView(R.id.tips_2)
    TextView mTps;
    @BindView(R.id.btn_resend)
    Button mResend;
    @BindView(R.id.title)
    TextView mTitleTV;
    @BindView(R.id.big_bg)
    ImageView mBigBG;
    String mUserName;
    int mCount = 60;
    public static int WHAT_UPDATE_TIME = 0x12;

    int mScreenWidth = 1080;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View decorView = getWindow().getDecorView();
        int option = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        decorView.setSystemUiVisibility(option);
        setContentView(R.layout.activity_activate_tips);
        ButterKnife.bind(this);
        mUserName = getIntent().getStringExtra("username");
        fromTypoe = getIntent().getIntExtra("type",1);
        mScreenWidth = ScreenUtils.getScreenSize(this)[0];
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mBigBG.getLayoutParams();
        // 按界面预览图的宽高（1056x1125）等比设置高度
        layoutParams.height = mScreenWidth * 1125 / 1056;
        mBigBG.setLayoutParams(layoutParams);
        mTitleTV.setText(R.string.account_activate_account);
        // The user name is put into the activate_account_new_tips format string.
        mTps.setText(String.format(getResources().getString(R.string.activate_account_new_tips), mUserName));
        if (fromTypoe == 1){
            // Unlike startCountDown, this branch posts no tick, so the button stays disabled at 60
            // until the send reply starts the countdown or re-enables it.
            mCount = 60;
            mResend.setText("重发邮件(" + mCount + "S)");
            mResend.setBackgroundResource(R.drawable.btn_inside_bg_gray_disable_bg);
            mResend.setClickable(false);
            sendActivateEmail(mUserName);
        }else {
            startCountDown();
        }
    }

    int fromTypoe = 0;
    /**
     * Resets mCount to 60, shows the disabled state and posts the first tick a second later; each
     * tick then posts the next.
     */
    final void startCountDown(){
        mCount = 60;
        mResend.setText("重发邮件(" + mCount + "S)");
        mResend.setBackgroundResource(R.drawable.btn_inside_bg_gray_disable_bg);
        mResend.setClickable(false);
        mHandler.sendEmptyMessageDelayed(WHAT_UPDATE_TIME, 1 * 1000);
    }
    @OnClick(R.id.btn_left)
    void back() {
        finish();
    }

    @OnClick(R.id.btn_go_login)
    void goLogin() {
        finish();
    }

    @OnClick(R.id.btn_resend)
    void activateAccount() {
        // The button only takes clicks after a countdown ends or a send fails, so a new mail can't
        // be requested while one is counting down.
        sendActivateEmail(mUserName);
    }

    private void sendActivateEmail(String username) {
        // The reply comes through a callback, so the UI work is moved to the main thread.
        ServerApi.Companion.getInstance().sendActivateEmail(this, username, (code, data) -> runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ProgressDialogs.dismiss();
                if (code == 0) {
                    startCountDown();
                    Toast.makeText(ActivateAccountByClickLink.this, "邮件发送成功，请去邮箱查看邮件", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(ActivateAccountByClickLink.this, R.string.net_error, Toast.LENGTH_LONG).show();
                    // A failure re-enables the button with no countdown so the user can retry at
                    // once.
                    mResend.setClickable(true);
                    mResend.setText("重发邮件");
                    mResend.setBackgroundResource(R.drawable.btn_outside_blue_selector);
                }
            }
        }));
    }

    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (WHAT_UPDATE_TIME == msg.what) {
                mCount--;
                // Example: from 60, the ticks show 59 down to 1, and the sixtieth tick reaches 0,
                // restores the plain resend label and stops posting.
                if (mCount <= 0) {
                    mResend.setClickable(true);
                    mResend.setText("重发邮件");
                    mResend.setBackgroundResource(R.drawable.btn_outside_blue_selector);
                } else {
                    mResend.setText("重发邮件(" + mCount + "S)");
                    mHandler.sendEmptyMessageDelayed(WHAT_UPDATE_TIME, 1 * 1000);
                }
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dropping queued ticks stops the handler from updating the views of a destroyed activity.
        mHandler.removeCallbacksAndMessages(null);
    }
}
