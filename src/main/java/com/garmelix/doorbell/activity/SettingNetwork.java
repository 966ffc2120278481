/*
 * Lets the user send a new Wi-Fi name and password to a device, then waits for the device's answer
 * as a broadcast. onCreate reads the device UUID from the intent and registers
 * NetworkResultReceiver, and onDestroy unregisters it, so the receiver lives exactly as long as
 * the activity. save keeps the typed name in wifiName and sends the request behind a progress
 * dialog. The receiver closes that dialog and reads err_no; on 0 it stores wifiName for deviceUuid
 * through DeviceInfoStore and closes the screen. wifiName is the shared state that links a request
 * to its reply.
 */
package com.garmelix.doorbell.activity;

import app.util.BaseActivity;
import app.util.DeviceInfoStore;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dravivia.garmelix.R;
import com.garmelix.doorbell.DoorbellApplication;
import com.garmelix.doorbell.widget.ProgressDialogs;
import com.garmelix.doorbell.widget.ToastUtils;

import app.command.DeviceCommands;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingNetwork extends BaseActivity {

    @BindView(R.id.btn_right)
    Button mRigthBtn;
    @BindView(R.id.activity_title)
    TextView mTitle;

    @BindView(R.id.input_wifi_w_name_et)
    EditText mWiFiName;

    @BindView(R.id.input_wifi_w_psw_et)
    EditText mWiFiPSW;

    @BindView(R.id.input_wifi_w_psw_btn)
    ImageView mChangeInputType;

    /**
     * deviceUuid comes from the "UUID_EXTRA" extra; wifiName holds the trimmed name text of the
     * last save, the one sent to the device, for the receiver to store.
     */
    String deviceUuid,wifiName;

    /**
     * Created with the activity and reused; registration in onCreate and unregistration in
     * onDestroy bracket its lifetime.
     */
    NetworkResultReceiver resultReceiver = new NetworkResultReceiver();

    /**
     * Listens only for DoorbellApplication.setPropertyAction. On API 33 and up it uses the flag
     * form of registerReceiver and asks for a receiver that is not exported; older releases use
     * ContextCompat, which also registers it as not exported.
     */
    void registerResultReceiver(){
        IntentFilter filter = new IntentFilter();
        filter.addAction(DoorbellApplication.setPropertyAction);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU){
            registerReceiver(resultReceiver,filter,Context.RECEIVER_NOT_EXPORTED);
        }else{
            ContextCompat.registerReceiver(this, resultReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
        }

    }


    @OnClick(R.id.btn_left)
    void back(){
        finish();
    }

    /**
     * Switches between visible and masked entry by comparing the current input type with the text
     * class plus TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, and swaps the eye icon to match.
     */
    @OnClick(R.id.input_wifi_w_psw_btn)
    void changeInputType() {
        if (mWiFiPSW.getInputType() != (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD)) {
            mWiFiPSW.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            mChangeInputType.setImageResource(R.mipmap.psw_on);
        } else {
            mWiFiPSW.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            mChangeInputType.setImageResource(R.mipmap.psw_off);
        }
        // Puts the cursor after the last character once the type has changed; empty text needs no
        // selection.
        String originText = mWiFiPSW.getText().toString();
        if (!TextUtils.isEmpty(originText)) {
            mWiFiPSW.setSelection(originText.length());
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);//设置状态栏黑色字体
        setContentView(R.layout.activity_network_change);
        ButterKnife.bind(this);
        // May be null when the caller omits the extra; it is read only when a successful reply is
        // stored.
        deviceUuid = getIntent().getStringExtra("UUID_EXTRA");
        mRigthBtn.setText("保存");
        mTitle.setText("更改网络");
        // Registered after binding, so the receiver is ready before any save click can send a
        // request.
        registerResultReceiver();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Must pair with the registration in onCreate, because unregistering a receiver that is
        // not registered throws.
        unregisterReceiver(resultReceiver);
    }

    /**
     * Does nothing when the name is empty or only whitespace; an empty password is still sent.
     * Example: the name "  Home " sends "Home", and wifiName keeps "Home" too.
     */
    @OnClick(R.id.btn_right)
    void save(){
        wifiName = mWiFiName.getText().toString().trim();
        String psw = mWiFiPSW.getText().toString();
        if(!TextUtils.isEmpty(wifiName.trim())){
            ProgressDialogs.show(SettingNetwork.this, R.string.loading);
            // The answer arrives asynchronously through NetworkResultReceiver, which dismisses the
            // dialog shown above.
            DeviceCommands.setWifiCredentials("", "wifi", wifiName.trim(), psw);
        }
    }

    /**
     * Handles replies to save. Any setPropertyAction broadcast dismisses the progress dialog, even
     * one with no result; an empty result then shows no toast.
     */
    class NetworkResultReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String resp = intent.getStringExtra("result");
            ProgressDialogs.dismiss();
            if(!TextUtils.isEmpty(resp)){
                // Starts at -1, so unparsable JSON or a missing err_no, which makes getInt throw,
                // lands in the failure branch.
                int resultCode = -1;
                try {
                    JSONObject jsonObject = new JSONObject(resp);
                    resultCode = jsonObject.getInt("err_no");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Only err_no 0 stores the name and closes the screen; on failure the activity
                // stays open so the user can try again.
                if(resultCode == 0){
                    DeviceInfoStore.saveWifi(SettingNetwork.this,deviceUuid,wifiName);
                    ToastUtils.showToastText(SettingNetwork.this, "设置成功", Toast.LENGTH_LONG);
                    finish();
                }else {
                    ToastUtils.showToastText(SettingNetwork.this, "设置失败", Toast.LENGTH_LONG);
                }

            }
        }
    }
}
