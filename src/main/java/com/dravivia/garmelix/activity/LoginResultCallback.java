/*
 * Handles the server reply to a login request, so every view and toast change is wrapped in
 * runOnUiThread. A reply with resultCode 0, a content object and a non-empty session_id is written
 * to PreferencesUtils and sets the application-wide user role. It then opens Devices and finishes
 * the login screen. Other result codes map to specific toasts, with 10016 handing off to
 * AccountNotAliveRunnable. A res of -1 and any reply that fails to parse both end in the net_error
 * toast. Each of these error branches closes the progress dialog first.
 */
package com.dravivia.garmelix.activity;

import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.Toast;

import com.dravivia.garmelix.DoorbellApplication;
import com.dravivia.garmelix.R;
import com.dravivia.garmelix.sth.PreferencesUtils;
import com.dravivia.garmelix.widget.ProgressDialog;
import com.dravivia.onlinehelp.net.RequestCallBack;

import org.json.JSONException;
import org.json.JSONObject;

class LoginResultCallback implements RequestCallBack {
    final RegisterOrLogin activity;
    final String password;
    final String username;

    LoginResultCallback(final RegisterOrLogin activity, final String password, final String username) {
        this.activity = activity;
        this.password = password;
        this.username = username;
    }

    /**
     * A res of -1 means the request produced no reply. Any other res value is treated as carrying
     * a JSONObject in data.
     */
    public void onResult(int res, Object data) {
        if (res == -1) {
            this.activity.runOnUiThread(() -> {
                ProgressDialog.closeProgressDialog();
                Toast.makeText(this.activity, R.string.net_error, Toast.LENGTH_LONG).show();
            });
        } else {
            try {
                JSONObject jo = (JSONObject) data;
                // getInt throws JSONException when resultCode is missing or not numeric. That
                // exception lands in the outer catch, which shows net_error.
                int resultCode = jo.getInt("resultCode");
                // resultCode 0 without a content object does not count as success. It falls to the
                // else branch, where no listed code matches, so the toast shows the reply's msg,
                // or net_error if msg is absent.
                if (resultCode == 0 && jo.has("content")) {
                    // A success reply without session_id, or with an empty one, runs neither the
                    // success path nor any error branch.
                    if (jo.getJSONObject("content").has("session_id")) {
                        String session_id = jo.getJSONObject("content").getString("session_id");
                        // username and uid are required once session_id is present. If either is
                        // missing, getString or getInt throws and the outer catch reports
                        // net_error.
                        String login_username = jo.getJSONObject("content").getString("username");
                        int login_user_id = jo.getJSONObject("content").getInt("uid");

                        if (!TextUtils.isEmpty(session_id)) {
                            PreferencesUtils.saveValue(this.activity, "login_username", login_username);
                            PreferencesUtils.saveValue(this.activity, "login_user_id", login_user_id);
                            PreferencesUtils.saveValue(this.activity, "login_pwd", "");//the password is not kept; blanks one an earlier version stored

                            PreferencesUtils.saveValue(this.activity, "session_id", session_id);

                            // master is saved twice: under MASTER here and under LOGIN_USER_ROLE
                            // below, where it also becomes DoorbellApplication.mUserRole. A reply
                            // without master leaves both keys and the static field as they were.
                            if (jo.getJSONObject("content").has("master")) {
                                int master = jo.getJSONObject("content").getInt("master");
                                PreferencesUtils.saveValue(this.activity, "MASTER", master);
                            }
                            // chat_role is optional. When it is absent, this code leaves any
                            // stored LOGIN_ROLE untouched.
                            if (jo.getJSONObject("content").has("chat_role")) {
                                int chat_role = jo.getJSONObject("content").getInt("chat_role");
                                PreferencesUtils.saveValue(this.activity, "LOGIN_ROLE", chat_role);
                            }

                            if (jo.getJSONObject("content").has("master")) {
                                int loginUserRole = jo.getJSONObject("content").getInt("master");
                                PreferencesUtils.saveValue(this.activity, "LOGIN_USER_ROLE", loginUserRole);
                                DoorbellApplication.mUserRole = loginUserRole;
                            }

                            // The remember-me checkbox is read inside this UI-thread runnable
                            // because view state belongs to that thread. It is read only after the
                            // session fields above are stored.
                            this.activity.runOnUiThread(() -> {
                                PreferencesUtils.saveValue(this.activity, "LOGIN_REMEMBER_ME_CHECKED", this.activity.mRememberMeCK.isChecked());//最后保存

                                ProgressDialog.closeProgressDialog();
                                // Devices is started, the appStartToLogout flag cleared, then this
                                // activity finished. Because of the finish, Back from Devices does
                                // not return to the login form.
                                this.activity.startActivity(new Intent(this.activity, Devices.class));
                                DoorbellApplication.appStartToLogout = false;
                                this.activity.finish();
                            });
                        }
                    }
                } else {
                    // resultCode is effectively final, so the lambda can capture it. The inner try
                    // is needed because getString runs later on the UI thread, outside the reach
                    // of the outer catch.
                    this.activity.runOnUiThread(() -> {
                        ProgressDialog.closeProgressDialog();

                        try {
                            // The Handler is created inside this UI-thread runnable, so it binds
                            // to the main looper. AccountNotAliveRunnable therefore runs on the UI
                            // thread 100 ms after the dialog has closed.
                            if (resultCode == 10016) {
                                (new Handler()).postDelayed(new AccountNotAliveRunnable(this, this.username), 100L);
                            } else if (resultCode == 10005) {
                                Toast.makeText(this.activity, R.string.account_login_pwd_err, Toast.LENGTH_LONG).show();
                            } else if (resultCode == 10004) {
                                Toast.makeText(this.activity, R.string.account_not_exist, Toast.LENGTH_LONG).show();
                            } else {
                                // Any code not listed above shows the server's msg text verbatim.
                                // This includes 0 without content.
                                Toast.makeText(this.activity, jo.getString("msg"), Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(this.activity, R.string.net_error, Toast.LENGTH_LONG).show();
                        }
                    });
                }
            } catch (JSONException e1) {
                e1.printStackTrace();
                this.activity.runOnUiThread(() -> {
                    ProgressDialog.closeProgressDialog();
                    Toast.makeText(this.activity, R.string.net_error, Toast.LENGTH_LONG).show();
                });
            }
        }
    }
}
