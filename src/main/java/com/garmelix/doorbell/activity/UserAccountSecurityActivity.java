/*
 * Shows the account-and-security menu. It displays the stored username and opens the
 * account-removal screen, the password-change screen or a sign-out confirmation. On yes, sign-out
 * starts the device-side logout and shows a progress dialog. After 500 ms it clears session data
 * and restarts the app at splash.
 */
package com.garmelix.doorbell.activity;

import app.util.ActivityStack;
import app.util.BaseActivity;
import app.util.PreferenceUtils;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dravivia.garmelix.R;
import com.garmelix.doorbell.DoorbellApplication;
import com.garmelix.doorbell.widget.ProgressDialogs;

import app.command.DeviceCommands;

public class UserAccountSecurityActivity extends BaseActivity {

    @BindView(R.id.btn_left)
    ImageButton btnLeft;

    @BindView(R.id.activity_title)
    TextView activityTitle;

    @BindView(R.id.drawer_logo_username)
    TextView mUserName;

    /**
     * This is created as a field initializer when the activity is constructed on the main thread,
     * so the delayed sign-out step posted here runs on that thread.
     */
    Handler handler = new Handler();

    @Override
    @SuppressLint("ResourceAsColor")
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int uiOptions = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR; //设置状态栏字体为黑色
        getWindow().getDecorView().setSystemUiVisibility(uiOptions);
        getWindow().setStatusBarColor(getResources().getColor(R.color.white));
        setContentView(R.layout.activity_useraccount_security);
        ButterKnife.bind(this);

        String username = PreferenceUtils.getString(this, "login_username", "");
        // When the stored username is empty, the layout's own text stays in place.
        if(!TextUtils.isEmpty(username)) {
            mUserName.setText(username);
        }
    }

    @OnClick(R.id.btn_left)
    void back() {
        finish();
    }

    @OnClick(R.id.user_account_logout)
    void userLogout() {
        Intent intent = new Intent(this, UserAccountLogoutActivity.class);
        startActivity(intent);
    }

    @OnClick(R.id.drawer_im_logout)
    void logout(){
        showLogoutDialog();
    }

    @OnClick(R.id.modify_password)
    void modifyPassword() {
        Intent intent = new Intent(this, ModifyPassword.class);
        // The username extra is added only when one is stored, so ModifyPassword can receive an
        // intent without it.
        String username = PreferenceUtils.getString(this, "login_username", "");
        if(!TextUtils.isEmpty(username)) {
            intent.putExtra("username", username);
        }
        startActivity(intent);
    }

    private void showLogoutDialog() {
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.setTitle(R.string.exit_hint);
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.yes),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The pending flag and the device-side logout happen at once. Stored data
                        // is cleared only in the delayed step below.
                        DoorbellApplication.appStartToLogout = true;
                        DeviceCommands.logout(null);
                        dialog.dismiss();
                        ProgressDialogs.show(UserAccountSecurityActivity.this, R.string.loading);
                        // After 500 ms, this clears session_id and MASTER, turns off
                        // isNeedLogin, dismisses the progress dialog and restarts to
                        // splash. Unlike the account-removal flow, it leaves login_username
                        // stored.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                PreferenceUtils.putString2(UserAccountSecurityActivity.this, "session_id", "");
                                PreferenceUtils.putInt2(UserAccountSecurityActivity.this, "MASTER", 0);
                                DoorbellApplication.isNeedLogin = false;
                                ProgressDialogs.dismiss();
                                ActivityStack.getInstance().restartToSplash(UserAccountSecurityActivity.this);
                            }
                        }, 500);
                    }
                });
        // Choosing no only closes the dialog; nothing has been changed at that point.
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.no),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        dialog.show();
    }
}
