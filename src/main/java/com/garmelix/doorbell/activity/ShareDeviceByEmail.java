/*
 * Shares a device with another account, chosen by email address, through ServerApi. startShare
 * trims and checks the address and refuses the signed-in user's own name. It then shows a progress
 * dialog and calls requestShare, which sends the device serial and the address. The server
 * callback is moved onto the UI thread by handleShareResponseOnUi. handleShareResponse then turns
 * the status and resultCode into a toast and closes the screen one second after a success.
 */
package com.garmelix.doorbell.activity;

import app.util.AppUtils;
import app.util.BaseActivity;
import app.util.PreferenceUtils;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dravivia.garmelix.R;
import com.garmelix.doorbell.bean.Device;
import com.garmelix.doorbell.bean.ShareEmail;
import com.garmelix.doorbell.widget.ProgressDialogs;
import com.garmelix.doorbell.widget.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import app.api.ServerApi;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareDeviceByEmail extends BaseActivity {

    @BindView(R.id.btn_left)
    ImageButton btnLeft;
    @BindView(R.id.btn_right)
    Button btnRight;
    @BindView(R.id.activity_title)
    TextView title;

    @BindView(R.id.share_email_et)
    EditText mEDEmail;

    /**
     * Read from "DEVICE_EXTRA" in onCreate; requestShare reads its serial, so it must be present
     * before a share is started.
     */
    Device device;
    List<ShareEmail> shareRecords = new ArrayList<>();

    /**
     * Status 0 means the call returned a JSON object; any other status is shown as a network
     * error. message starts as net_error, so an unlisted resultCode still shows net_error.
     * Example: resultCode 10024 shows device_share_max.
     */
    private void handleShareResponse(int status, Object response) {
        int message = R.string.net_error;
        if (status == 0) {
            int resultCode = -1;
            JSONObject object = (JSONObject) response;
            try {
                // A reply without resultCode leaves -1 and is treated as a failure.
                if (object.has("resultCode")) {
                    resultCode = object.getInt("resultCode");
                }
                if (resultCode == 0) {
                    message = R.string.share_success;
                    // On success the progress dialog stays up for 1000 ms while the toast shows,
                    // then it is dismissed and the activity finishes; postDelayed runs the
                    // Runnable on the UI thread.
                    btnRight.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ProgressDialogs.dismiss();
                            back();
                        }
                    }, 1000);
                } else {

                    ProgressDialogs.dismiss();
                    if (resultCode == 10031) {
                        message = R.string.param_share_owned;
                    } else if (resultCode == 10024) {
                        message = R.string.device_share_max;
                    } else if (resultCode == 10006 || resultCode == 10010) {
                        message = R.string.session_wrong_time_out;
                        sendBroadcast(new Intent().setAction("TO_RELOGIN_ACTION"));
                    }
                }
                ToastUtils.showToastById(this, message, Toast.LENGTH_LONG);
            } catch (JSONException e) {

            }
        } else {
            ProgressDialogs.dismiss();
            ToastUtils.showToastById(this, R.string.net_error, Toast.LENGTH_LONG);
        }
    }

    /**
     * Sends handling to the UI thread because it touches views and dialogs; runOnUiThread runs the
     * lambda at once when already on that thread.
     */
    private void handleShareResponseOnUi(int status, Object response) {
        runOnUiThread(() -> handleShareResponse(status, response));
    }


    private void requestShare(String emailAddress) {
        // Sends the device serial with the address; the reply goes to handleShareResponseOnUi.
        ServerApi.Companion.getInstance().sendDeviceShareEmail(this, device.getSn(), emailAddress, ((status, response) -> handleShareResponseOnUi(status, response)));
    }

    @OnClick(R.id.btn_left)
    void back() {
        finish();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);//设置状态栏黑色字体
        setContentView(R.layout.activity_email_to_share);
        ButterKnife.bind(this);
        device = getIntent().getParcelableExtra("DEVICE_EXTRA");
        title.setText(R.string.email_share);
        // INVISIBLE hides the right button but keeps its space in the layout.
        btnRight.setVisibility(View.INVISIBLE);
    }

    @OnClick(R.id.share_email_btn)
    void startShare() {
        String email = mEDEmail.getText().toString().trim();
        if (!TextUtils.isEmpty(email)) {
            if (AppUtils.isValidEmail(email)) {
                String userName = PreferenceUtils.getString(this, "login_username", "");
                if(TextUtils.isEmpty(userName) || !email.equals(userName)){
                    ProgressDialogs.show(this, R.string.loading);
                    requestShare(email);
                }else {
                    ToastUtils.showToastById(this, R.string.param_share_owned, Toast.LENGTH_LONG);
                }

            } else {
                ToastUtils.showToastById(this, R.string.account_illegal, Toast.LENGTH_LONG);
            }
        } else {
            ToastUtils.showToastById(this, R.string.account_illegal, Toast.LENGTH_LONG);
        }
    }
}
