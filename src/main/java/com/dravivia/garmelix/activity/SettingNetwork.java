/*
 * Lets the user enter a Wi-Fi name and password for a device, sends them as a property command,
 * and waits for the reply broadcast. onCreate binds the views, reads the device id from the
 * "UUID_EXTRA" extra and registers the receiver, which onDestroy unregisters. save keeps the
 * trimmed name in WiFiName and shows a progress dialog before sending. The receiver closes that
 * dialog, and only when err_no is 0 does it save WiFiName under the device id, show success and
 * close the screen. changeInputType switches the password field between hidden and visible text.
 */
package com.dravivia.garmelix.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dravivia.garmelix.DoorbellApplication;
import com.dravivia.garmelix.R;
import com.dravivia.garmelix.communication.AddCMDUtils;
import com.dravivia.garmelix.sth.BaseActivity;
import com.dravivia.garmelix.sth.PlayJSONAndObject;
import com.dravivia.garmelix.widget.ProgressDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingNetwork extends BaseActivity {

    @BindView(R.id.btn_right)
    Button mRigthBtn;

    @BindView(R.id.title)
    TextView mTitle;

    @BindView(R.id.wifi_name)
    EditText mWiFiName;

    @BindView(R.id.wifi_psw)
    EditText mWiFiPSW;

    @BindView(R.id.change_input_type)
    ImageView mChangeInputType;


    /**
     * Device id from the intent; it is used only when a successful reply is saved.
     */
    String mDeviceSN;

    /**
     * 缓存的wifi名称，设置成功之后保存
     */
    String WiFiName;

    @OnClick(R.id.btn_left)
    void back(){
        finish();
    }

    @OnClick(R.id.btn_right)
    void save(){
        // The command gets the trimmed name, and WiFiName, saved on success, keeps the same trimmed
        // text.
        WiFiName = mWiFiName.getText().toString().trim();
        String pswStr = mWiFiPSW.getText().toString();
        // A blank name sends nothing and shows no dialog; the password is sent as typed, without
        // trimming, and may be empty.
        if(!TextUtils.isEmpty(WiFiName.trim())){
            ProgressDialog.showProgressDialog(SettingNetwork.this, R.string.loading);
            AddCMDUtils.setPropertyWiFi("","wifi",WiFiName.trim(),pswStr);
        }
    }

    @OnClick(R.id.change_input_type)
    void changeInputType(){
        // The field counts as visible only when its input type equals exactly this flag pair, so
        // any other type, including the one the layout starts with, becomes visible on the first
        // tap.
        if (mWiFiPSW.getInputType() != (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD)) {
            mWiFiPSW.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            mChangeInputType.setImageResource(R.mipmap.psw_on);
        }else{
            mWiFiPSW.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            mChangeInputType.setImageResource(R.mipmap.psw_off);
        }

        // Puts the cursor after the last character so typing continues at the end after the
        // switch; an empty field needs no selection.
        String pswStr = mWiFiPSW.getText().toString();
        if(!TextUtils.isEmpty(pswStr)){
            mWiFiPSW.setSelection(pswStr.length());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        setContentView(R.layout.activity_network_change);
        ButterKnife.bind(this);
        mDeviceSN = getIntent().getStringExtra("UUID_EXTRA");
        mRigthBtn.setText("保存");
        mTitle.setText("更改网络");
        registerRecevier();
    }

    void registerRecevier(){
        IntentFilter filter = new IntentFilter();
        filter.addAction(DoorbellApplication.ACTION_SET_PROPERTY);
        // Registered as not exported, so only broadcasts sent from inside this app reach the
        // receiver.
        ContextCompat.registerReceiver(this, mSetPropertyBroadcastReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    /**
     * 接收配置WiFi信息的回包。
     */
    SetPropertyBroadcastReceiver mSetPropertyBroadcastReceiver = new SetPropertyBroadcastReceiver();
    class SetPropertyBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String recvStr = intent.getStringExtra("result");
            // The dialog is closed for every broadcast of this action, even one without a result,
            // so it cannot stay on screen after a reply.
            ProgressDialog.closeProgressDialog();
            if(!TextUtils.isEmpty(recvStr)){
                // The value stays -1 when the text isn't JSON or has no integer err_no, so that
                // reply counts as a failure. For example, {"err_no":0} saves the name and closes
                // the screen, while {"err_no":2} only shows the failure toast and leaves the
                // screen open for another try.
                int err_no=-1;
                try{
                    JSONObject resultObj = new JSONObject(recvStr);
                    err_no = resultObj.getInt("err_no");
                }catch (JSONException e){
                    e.printStackTrace();
                }
                if(err_no == 0){
                    PlayJSONAndObject.savePropertiesFromNotification(SettingNetwork.this, mDeviceSN, WiFiName);
                    Toast.makeText(SettingNetwork.this, "设置成功", Toast.LENGTH_LONG).show();
                    finish();
                }else{
                    Toast.makeText(SettingNetwork.this, "设置失败", Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registration in onCreate; without it the receiver would stay registered
        // after the activity is gone.
        unregisterReceiver(mSetPropertyBroadcastReceiver);
    }
}
