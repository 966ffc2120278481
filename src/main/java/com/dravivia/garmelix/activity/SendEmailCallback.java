/*
 * Handles the reply to an email request made from RegisterOrLogin. On success it builds the dialog
 * text from the first address in content.emails, adds a copy icon, makes the text copy that
 * address when tapped, and starts the activity's countdown. resultCode 10033 instead shows the
 * go-to-login toast. After any res 0 reply the progress dialog is closed on the UI thread; any
 * other res closes it and shows a generic error.
 */
package com.dravivia.garmelix.activity;

import android.text.Html;
import android.text.SpannableString;
import android.widget.Toast;

import com.dravivia.garmelix.R;
import com.dravivia.garmelix.widget.ProgressDialog;
import com.dravivia.onlinehelp.net.RequestCallBack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class SendEmailCallback implements RequestCallBack {
    final RegisterOrLogin activity;
    final String username;

    SendEmailCallback(final RegisterOrLogin activity, final String username) {
        this.activity = activity;
        this.username = username;
    }

    public void onResult(int res, Object data) {
        if (res == 0) {
            try {
                // 正常响应
                JSONObject jb = (JSONObject) data;
                // The emails array sits under content. When content exists but has no emails, the
                // top-level resultCode is checked instead.
                if (jb.has("content")) {
                    if (jb.getJSONObject("content").has("emails")) {
                        final JSONArray jsonArray = jb.getJSONObject("content").getJSONArray("emails");
                        this.activity.runOnUiThread(() -> {
                            // The countdown starts even when the array is empty. Only the dialog
                            // text and its copy action depend on an address being present.
                            if (jsonArray != null && jsonArray.length() > 0) {
                                try {
                                    String email = (String) jsonArray.get(0);
                                    String temp = activity.getResources().getString(R.string.quick_activation_txt);
                                    // activate_account_again_tips takes the username first and
                                    // then the email. quick_activation_txt is appended after
                                    // formatting, so the length passed to insertDrawable covers
                                    // only that tail.
                                    String text = String.format(activity.getResources().getString(R.string.activate_account_again_tips), username, email) + temp;


                                    SpannableString m = new SpannableString(Html.fromHtml(text));
                                    activity.insertDrawable(activity, activity.checkRegisterDialog.contentTV, activity.getDrawable(R.mipmap.email_end_copy), m, temp.length());
                                    // Tapping the dialog text copies the first email, not the
                                    // whole message.
                                    activity.checkRegisterDialog.contentTV.setOnClickListener(new CopyEmailClickListener(this, email));
                                } catch (JSONException e) {
                                }
                            }
                            activity.startCountDown();// 启动倒计时
                        });


                    } else if (jb.has("resultCode")) {
                        // 10033 is the only code acted on here. Any other code shows nothing,
                        // though the dialog still closes below.
                        if (jb.getInt("resultCode") == 10033) {
                            // 10033：提示前往登录
                            this.activity.runOnUiThread(() ->
                                    Toast.makeText(activity, R.string.gotologin, Toast.LENGTH_LONG).show()
                            );
                        }
                    }
                }
            } catch (JSONException e) {
                // A JSONException, for example content present but not an object, falls back to a
                // check for 10033 alone. Any second parse failure shows nothing.
                try {
                    JSONObject jb = (JSONObject) data;
                    if (jb.has("resultCode")) {
                        if (jb.getInt("resultCode") == 10033) {
                            // 10033：提示前往登录
                            this.activity.runOnUiThread(() ->
                                    Toast.makeText(activity, R.string.gotologin, Toast.LENGTH_LONG).show()
                            );
                        }
                    }
                } catch (JSONException e1) {
                }
            }

            // Runs after both the success path and the catch, so the progress dialog closes
            // whatever the parse outcome.
            this.activity.runOnUiThread(() ->
                    ProgressDialog.closeProgressDialog()
            );
        } else {
            // 访问错误
            this.activity.runOnUiThread(() -> {
                ProgressDialog.closeProgressDialog();
                Toast.makeText(activity, R.string.error, Toast.LENGTH_LONG).show();
            });
        }
    }
}
