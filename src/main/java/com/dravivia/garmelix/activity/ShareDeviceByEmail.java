/*
 * Lets the user share the device passed in as the DEVICE_EXTRA parcelable with another account,
 * chosen by email address. A click on the send button runs startShare, which checks the typed text
 * locally. If the text passes, it shows a progress dialog and gives the address and the device
 * serial to the shared RequestManager. The reply handler moves to the UI thread, reads resultCode
 * from the JSON reply and picks the toast message; on success the activity finishes three seconds
 * later. Two helpers fetch the share list into mEmailList and delete a share by id, and both close
 * the progress dialog when their reply arrives.
 */
package com.dravivia.garmelix.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dravivia.garmelix.R;
import com.dravivia.garmelix.bean.Device;
import com.dravivia.garmelix.bean.ShareEmail;
import com.dravivia.garmelix.sth.BaseActivity;
import com.dravivia.garmelix.sth.CommentUtils;
import com.dravivia.garmelix.sth.PreferencesUtils;
import com.dravivia.garmelix.widget.ProgressDialog;
import com.dravivia.onlinehelp.net.RequestCallBack;
import com.dravivia.onlinehelp.net.RequestManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShareDeviceByEmail extends BaseActivity {
    @BindView(R.id.share_email_et)
    EditText mEDEmail;

    @BindView(R.id.title)
    TextView title;

    @BindView(R.id.btnLeft)
    ImageButton btnLeft;

    @BindView(R.id.btnRight)
    Button btnRight;

    /**
     * Holds the same value as ShareDeviceByQRCode.SHARE_RESULT_ACTION, the action that activity's
     * receiver listens for.
     */
    public static final String SHARE_RESULT_ACTION = "share_result_action";
    /**
     * Filled by getShareByEmailList, and replaced only when the server returns a non-empty content
     * array, so an empty reply leaves the earlier entries in place.
     */
    List<ShareEmail> mEmailList = new ArrayList<>();

    /**
     * Read from the launching intent in onCreate; shareByEmail and getShareByEmailList call getSn
     * on it, so the extra has to be present before either runs.
     */
    Device mDevice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The light status bar flag gives dark status icons, which pairs with the white status bar
        // colour set below; setStatusBarColor needs API 21, hence the version check.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        if (Build.VERSION.SDK_INT >= 21) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.white_color));
        }
        setContentView(R.layout.activity_email_to_share);
        // Must follow setContentView so the views exist; this fills the @BindView fields and wires
        // the @OnClick methods through ShareDeviceByEmail_ViewBinding.
        ButterKnife.bind(this);
        mDevice = getIntent().getParcelableExtra("DEVICE_EXTRA");
        title.setText(R.string.email_share);
        // INVISIBLE keeps the button's space in the title bar, and the button is still used as the
        // view that schedules the delayed close in shareByEmail.
        btnRight.setVisibility(View.INVISIBLE);

    }

    @OnClick(R.id.btnLeft)
    void back() {
        finish();
    }

    @OnClick(R.id.email_to_share_send)
    void startShare() {
        // Trimming stops leading or trailing spaces from failing the email check or the comparison
        // with the login name.
        String sEmail = mEDEmail.getText().toString().trim();

        // Empty input and input that fails isEmail both show the same account_illegal toast and
        // send nothing.
        if (TextUtils.isEmpty(sEmail)) {
            Toast.makeText(this,R.string.account_illegal,Toast.LENGTH_LONG).show();
        }
        else
        {
            if(CommentUtils.isEmail(sEmail)) {
                String loginName = PreferencesUtils.getValue(this, "login_username", "");
                if (!TextUtils.isEmpty(loginName) && sEmail.equals(loginName)) {
                    Toast.makeText(this, R.string.param_share_owned, Toast.LENGTH_LONG).show();
                } else {
                    // The dialog is closed by the reply handler in shareByEmail, either at once
                    // or, on success, after the three-second delay.
                    ProgressDialog.showProgressDialog(this, R.string.loading);
                    shareByEmail(sEmail);
                }
            }else {
                Toast.makeText(this,R.string.account_illegal,Toast.LENGTH_LONG).show();
            }
        }
    }

    private void shareByEmail(String sEmail) {

        // Every view and toast call in the callback is posted with runOnUiThread, so the
        // callback's own thread is never used to touch the UI.
        RequestManager.Companion.getInstance().shareByEmail(this, mDevice.getSn(), sEmail, (requestCode, result) -> {

            ShareDeviceByEmail.this.runOnUiThread(() -> {
                // Starts as net_error and stays that way when the reply carries a nonzero
                // resultCode that the switch below does not list.
                int resultCode =  R.string.net_error;
                // A requestCode of 0 means a reply arrived; any other value takes the else branch
                // and shows net_error.
                if(requestCode == 0) {
                    try {
                        // Stays -1 when the reply has no resultCode key, which sends it to the
                        // failure branch; for example, a reply of {} ends in a net_error toast.
                        int sessionErrorResultCode = -1;
                        JSONObject jsonObject = (JSONObject) result;

                        if (jsonObject.has("resultCode")) {
                            sessionErrorResultCode = jsonObject.getInt("resultCode");
                        }
                        if (sessionErrorResultCode == 0) {
                            resultCode = R.string.share_success;
                            // The progress dialog stays up for 3000 ms so the success toast can be
                            // read, and then back() finishes the activity.
                            btnRight.postDelayed(new Runnable() {
                                @Override
                                public void run(){
                                    ProgressDialog.closeProgressDialog();
                                    back();
                                }
                            },3000);
                        } else {
                            ProgressDialog.closeProgressDialog();
                            // 10031 shows param_share_owned, 10024 shows device_share_max, and
                            // 10006 or 10010 shows session_wrong_time_out and also asks for a new
                            // login.
                            switch (sessionErrorResultCode) {
                                case 10031:
                                    resultCode = R.string.param_share_owned;
                                    break;
                                case 10024:
                                    resultCode = R.string.device_share_max;
                                    break;
                                case 10006:
                                case 10010:
                                    resultCode = R.string.session_wrong_time_out;
                                    // An implicit broadcast with the TO_RELOGIN_ACTION action,
                                    // handled by whatever receivers are registered for it
                                    // elsewhere in the app.
                                    Intent intent = new Intent().setAction("TO_RELOGIN_ACTION");
                                    sendBroadcast(intent);
                                    break;
                            }
                        }
                        // One toast covers every reply outcome, with the message chosen above.
                        Toast.makeText(ShareDeviceByEmail.this, resultCode, Toast.LENGTH_LONG).show();
                    } catch (JSONException e) {
                    }


                }else{
                    ProgressDialog.closeProgressDialog();
                    Toast.makeText(ShareDeviceByEmail.this, R.string.net_error, Toast.LENGTH_LONG).show();
                }

            });

        });

    }

    /**
     * Fetches the device's share entries; each element of content needs email, id and day keys,
     * and a missing key throws JSONException, which is printed and stops the loop, leaving only
     * the entries added before it.
     */
    private void getShareByEmailList()
    {
        RequestManager.Companion.getInstance().getShareListByEmail(mDevice.getSn(),this, (requestCode, result) -> {

            ShareDeviceByEmail.this.runOnUiThread(() -> {
                // The dialog is closed before parsing, whatever the outcome.
                ProgressDialog.closeProgressDialog();
                if(requestCode == 0) {
                    JSONObject jsonObject = (JSONObject) result;
                    if (jsonObject.has("content")) {
                        try {
                            JSONArray jsonArray = jsonObject.getJSONArray("content");
                            if (jsonArray != null && jsonArray.length() > 0) {
                                mEmailList.clear();
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject object = jsonArray.getJSONObject(i);
                                    ShareEmail shareEmail = new ShareEmail();
                                    shareEmail.setEmail(object.getString("email"));
                                    shareEmail.setId(object.getInt("id"));
                                    shareEmail.setTime(object.getString("day"));
                                    mEmailList.add(shareEmail);
                                }
                            }
                        }catch (JSONException e)
                        {
                            e.printStackTrace();
                        }
                    }
                }

            });
        });
    }

    /**
     * Deletes the share with this server id; apart from closing the progress dialog the reply is
     * not read, so mEmailList is not changed here.
     */
    private void deleteShareByEmail(int id) {

        RequestManager.Companion.getInstance().deleteShareByEmail(id,this, new RequestCallBack() {
            @Override
            public void onResult(int requestCode, Object result) {
                ShareDeviceByEmail.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run(){
                        ProgressDialog.closeProgressDialog();
                    }
                });

            }
        });
    }
}
