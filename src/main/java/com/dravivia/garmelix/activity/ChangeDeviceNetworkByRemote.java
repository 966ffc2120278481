/*
 * Lets the user enter a Wi-Fi name and password and sends a change-network command to the device
 * whose serial arrives in the "UUID_EXTRA" extra, then waits for the device to report the outcome.
 * onCreate fills the name field from the phone's current Wi-Fi connection and registers
 * SetPropertyBroadcastReceiver for the command reply, so it must run before Next is pressed. next
 * checks the input and calls get16UUIDAndSendToDevice, which creates a request id, sets isSubmit
 * and sends the command. When the reply reports success, the receiver starts a 180-second
 * countdown and schedules a server poll. Each poll result goes back to mHandler as a message, and
 * the handler then polls again, stores the result and closes, or shows an error and closes. The
 * receiver, the poll callback and the handler all share isSubmit, UUID16 and mWaitSeconds.
 */
package com.dravivia.garmelix.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dravivia.garmelix.DoorbellApplication;
import com.dravivia.garmelix.R;
import com.dravivia.garmelix.bean.Device;
import com.dravivia.garmelix.communication.AddCMDUtils;
import com.dravivia.garmelix.sth.BaseActivity;
import com.dravivia.garmelix.sth.CommentUtils;
import com.dravivia.garmelix.sth.PlayJSONAndObject;
import com.dravivia.garmelix.widget.ProgressDialog;
import com.dravivia.onlinehelp.net.RequestManager;

import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 远程修改WiFi配置
 * 指数:      输入要配置的WiFi名称、密码
 */

public class ChangeDeviceNetworkByRemote extends BaseActivity implements View.OnFocusChangeListener {

    private String mAPModeType;
    private String mLAT;
    private String mLNG;
    /**
     * Serial of the target device, read from the "UUID_EXTRA" extra. It is sent with the command,
     * used as the key when the new SSID is saved, and used to find the device in
     * DoorbellApplication.mDevices after success.
     */
    private String mDeviceSN;

    @BindView(R.id.left_btn)
    ImageButton btnLeft;
    @BindView(R.id.title)
    TextView title;

    @BindView(R.id.input_wifi_w_name_tv)
    TextView mWiFiNameTV;
    @BindView(R.id.input_wifi_w_psw_tv)
    TextView mWiFiPswTV;
    @BindView(R.id.input_wiif_name_et)
    EditText mWiFiNameEt;
    @BindView(R.id.input_wifi_psw_et)
    EditText mWiFiPswEt;

    //显示wifi列表的下一步按钮
    @BindView(R.id.input_wifi_next)
    TextView mNext;

    @BindView(R.id.setting_views)
    LinearLayout mSettingViews;

    @BindView(R.id.wifi_list_title)
    TextView mWiFiTitle;
    @BindView(R.id.time_tv)
    TextView mTimeTV;

    //密码显示控制
    @BindView(R.id.input_wifi_psw_sw)
    ImageButton mPswSW;

    WifiManager mWifiManager;
    String lang;
    String wifiName;
    String wifiPsw;

    /**
     * Message codes for mHandler: one countdown tick, a final success, poll again, and a final
     * failure whose int result code travels in msg.obj.
     */
    final int WHAT_WAITING_FOR_SECOND = 17;
    final int WHAT_QUERY_WEB_SUCCESS = 18;
    final int WHAT_QUERY_WEB_GO_ON = 19;
    final int WHAT_QUERY_WEB_FAIL = 20;
    double mBrightness = 0.5d;
    /**
     * SSID of the phone's current network with its quotes removed, used to fill the name field; it
     * is cleared when the system returns a bracketed placeholder or when the name contains
     * "doorbell".
     */
    private  String mWiFiSSID;

    @OnClick({R.id.input_wifi_psw_sw})
    void setInputType()
    {
        // Only the exact visible-password type switches back to hidden; any other type, including
        // the first one from the layout, switches to visible.
        if (mWiFiPswEt.getInputType() != (InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD))
        {
            mWiFiPswEt.setInputType((InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD));
            mPswSW.setImageResource(R.mipmap.psw_on);
        } else {
            mWiFiPswEt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            mPswSW.setImageResource(R.mipmap.psw_off);
        }
        // Changing the input type can move the cursor, so it is put back at the end of any typed
        // password.
        String pswStr = mWiFiPswEt.getText().toString();
        if (!TextUtils.isEmpty(pswStr))
            mWiFiPswEt.setSelection(pswStr.length());
    }

    @OnClick({R.id.left_btn})
    void back()
    {
        finish();
    }

    /**
     * Countdown in seconds, 60 * 3 = 180; the continue button in showContinueDialog resets it to
     * the same value.
     */
    int mWaitSeconds = 60 * 3;
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int what = msg.what;
            switch (what) {
                case WHAT_WAITING_FOR_SECOND:
                    // Each tick takes one second off and shows the rest; from 180, the 180th tick
                    // shows "0s" and opens the dialog instead of scheduling another tick.
                    mWaitSeconds--;
                    mTimeTV.setText(mWaitSeconds + "s");
                    if (mWaitSeconds > 0)
                        mHandler.sendEmptyMessageDelayed(WHAT_WAITING_FOR_SECOND, 1000);
                    else
                        showContinueDialog();
                    break;

                case WHAT_QUERY_WEB_SUCCESS:
                    // On success the typed SSID is stored for this serial. The first device in the
                    // shared list that equals a probe Device carrying only the serial gets the
                    // current time zone, and ACTION_CHANGE_TIME_ZONE is broadcast with "timezone"
                    // and "sn".
                    isSubmit = false;
                    Toast.makeText(ChangeDeviceNetworkByRemote.this, R.string.modify_success, Toast.LENGTH_LONG).show();
                    PlayJSONAndObject.saveDoorBellWiFiSSID(ChangeDeviceNetworkByRemote.this, mDeviceSN, mWiFiNameEt.getText().toString().trim());
                    if(DoorbellApplication.mDevices != null && DoorbellApplication.mDevices.size()>0){
                        Device device = new Device();
                        device.setSn(mDeviceSN);
                        for(int i=0; i<DoorbellApplication.mDevices.size(); i++){
                            if(DoorbellApplication.mDevices.get(i).equals(device)){
                                DoorbellApplication.mDevices.get(i).setTimezone(CommentUtils.getCurrentTImeZoneID());// 新增时区
                                Intent intent = new Intent(DoorbellApplication.ACTION_CHANGE_TIME_ZONE);
                                intent.putExtra("timezone", CommentUtils.getCurrentTImeZoneID());
                                intent.putExtra("sn", device.getSn());
                                sendBroadcast(intent);
                                break;
                            }
                        }
                    }
                    finish();
                    break;
                // Both result 99 and a failed request land here. Polling repeats every 5 seconds
                // until the server returns success or a final error, or the screen is closed.
                case WHAT_QUERY_WEB_GO_ON:
                    // A poll that is still pending can post this message after the screen closes,
                    // so nothing new is scheduled once the activity is destroyed.
                    if (isDestroyed())
                        break;
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            getDeviceRegisterResult();
                        }
                    }, 5000);
                    break;
                case WHAT_QUERY_WEB_FAIL:
                    isSubmit = false;
                    // msg.obj holds the boxed resultCode from the server. Codes -5 to -9 map to
                    // fixed English texts, for example -8 gives "Wrong password"; any other code
                    // keeps the device_set_failed string.
                    int errorCode = (int) msg.obj;
                    String des = getResources().getString(R.string.device_set_failed);
                    if(errorCode == -5){
                        des = "Connection failed";
                    }else if(errorCode == -6){
                        des = "AP not found";
                    }else if(errorCode == -7){
                        des = "Authentication failed";
                    }else if(errorCode == -8){
                        des = "Wrong password";
                    }else if(errorCode == -9){
                        des = "Get IP timeout";
                    }
                    Toast.makeText(ChangeDeviceNetworkByRemote.this, des, Toast.LENGTH_LONG).show();
                    // Removes pending ticks and polls so none of them run after the screen is
                    // closed.
                    mHandler.removeCallbacksAndMessages(null);
                    finish();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Asks for dark status-bar icons so they stay visible on a light background.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

        setContentView(R.layout.activity_change_device_network_by_remote);
        ButterKnife.bind(this);
        title.setText(R.string.param_change_net);
        mWiFiNameEt.setOnFocusChangeListener(this);
        mWiFiPswEt.setOnFocusChangeListener(this);

        Intent intent = getIntent();
        mAPModeType = intent.getStringExtra(DoorbellApplication.AP_MODE_FROM_TYPE);
        mLAT = intent.getStringExtra(DoorbellApplication.AP_LAT);
        mLNG = intent.getStringExtra(DoorbellApplication.AP_LNG);
        mDeviceSN =intent.getStringExtra("UUID_EXTRA");

        mWifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = mWifiManager.getConnectionInfo();

        // A bracketed value means no readable SSID, so the field starts empty. A quoted value such
        // as "\"HomeNet\"" becomes HomeNet. An unquoted value sets nothing and falls through to
        // the configured-network lookup below.
        if(wifiInfo!=null){
            String ssid = wifiInfo.getSSID();
            if (!TextUtils.isEmpty(ssid)) {
                if (ssid.startsWith("<") && ssid.endsWith(">")) {
                    mWiFiSSID = "";
                } else if (ssid.startsWith("\"") && ssid.endsWith("\"")) {
                    mWiFiSSID = TextUtils.substring(ssid, 1, ssid.length() - 1);
                }
                // 判断是否连接DoorBell,是的话，清空
                if(!TextUtils.isEmpty(mWiFiSSID) && mWiFiSSID.toLowerCase(Locale.US).contains("doorbell")){
                    mWiFiSSID = "";
                }
            }

            // Fallback: takes the SSID of the saved network whose networkId equals the current one
            // and removes every quote. If no saved network matches, the earlier value stays.
            if (TextUtils.isEmpty(mWiFiSSID)) {
                int netId = wifiInfo.getNetworkId();
                List<WifiConfiguration> list1 = mWifiManager.getConfiguredNetworks();
                if (list1 != null) {
                    for (WifiConfiguration config : list1) {
                        if (config.networkId == netId) {
                            mWiFiSSID = config.SSID;
                        }
                    }
                }
                if (mWiFiSSID != null)
                    mWiFiSSID = mWiFiSSID.replace("\"", "");
            }
            // This reading only prints the SSID and does not change what the field shows.
            ConnectivityManager connectivityManager = (ConnectivityManager) getApplicationContext().getSystemService(CONNECTIVITY_SERVICE);
            NetworkInfo wiFiNetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (wiFiNetInfo.isConnected() && wiFiNetInfo.getExtraInfo() != null) {
                String wifiSSID = wiFiNetInfo.getExtraInfo().replace("\"", "");
                System.out.println("wifiSSID=" + wifiSSID);
            }
        }

        mWiFiNameEt.setText(mWiFiSSID);

        // Maps the system language code to a name: "zh" becomes "cn", about a dozen other codes
        // become English language names, and an empty or unlisted code becomes "en".
        lang = Locale.getDefault().getLanguage();
        if (!TextUtils.isEmpty(lang)) {
            if (lang.toLowerCase(Locale.US).equals("zh")) {
                lang = "cn";
            } else if (lang.toLowerCase(Locale.US).equals("de")) {
                lang = "german";
            } else if (lang.toLowerCase(Locale.US).equals("da")) {
                lang = "danish";
            } else if (lang.toLowerCase(Locale.US).equals("nl")) {
                lang = "dutch";
            } else if (lang.toLowerCase(Locale.US).equals("fr")) {
                lang = "french";
            } else if (lang.toLowerCase(Locale.US).equals("ja")) {
                lang = "japanese";
            } else if (lang.toLowerCase(Locale.US).equals("ko")) {
                lang = "korean";
            } else if (lang.toLowerCase(Locale.US).equals("pt")) {
                lang = "portuguese";
            } else if (lang.toLowerCase(Locale.US).equals("ru")) {
                lang = "russian";
            } else if (lang.toLowerCase(Locale.US).equals("es")) {
                lang = "spanish";
            } else if (lang.toLowerCase(Locale.US).equals("tr")) {
                lang = "turkish";
            } else if (lang.toLowerCase(Locale.US).equals("it")) {
                lang = "italian";
            } else {
                lang = "en";
            }
        } else
            lang = "en";
        // Must be registered here so the reply to a command sent from next is not missed; it is
        // not exported, so other apps cannot deliver to it.
        registerReceiver();
    }

    @OnClick(R.id.right_btn)
    void rightBtn() {
        finish();
    }

    @OnClick(R.id.input_wifi_next)
    void next() {
        wifiName = mWiFiNameEt.getText().toString();
        wifiPsw = mWiFiPswEt.getText().toString();
        // An empty password is allowed and is sent as "", but an empty name stops the request with
        // a message.
        if(TextUtils.isEmpty(wifiPsw))
            wifiPsw = "";

        if (TextUtils.isEmpty(wifiName))
            Toast.makeText(ChangeDeviceNetworkByRemote.this, R.string.add_wifi_name_empty, Toast.LENGTH_LONG).show();
        else {
            // Clearing focus turns both labels gray again through onFocusChange before the request
            // starts.
            mWiFiNameEt.clearFocus();
            mWiFiPswEt.clearFocus();
            get16UUIDAndSendToDevice();
        }
    }

    /**
     * UUID16 links the command to later result polls and is made new for each submission; isSubmit
     * stays true from sending until a failure or success clears it.
     */
    String UUID16 = "";
    boolean isSubmit = false;

    private void get16UUIDAndSendToDevice() {
        // Repeated taps while a request is pending are ignored.
        if (isSubmit) {
            return;
        }
        UUID16 = CommentUtils.get16UUID();
        isSubmit = true;
        ProgressDialog.showProgressDialog(this, R.string.loading);

        AddCMDUtils.setPropertyChangeNetwork(mDeviceSN, wifiName, wifiPsw, UUID16);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // The label above the focused field turns blue, and it goes back to gray when the field
        // loses focus.
        switch (v.getId()) {
            case R.id.input_wiif_name_et:
                if (hasFocus)
                    mWiFiNameTV.setTextColor(getResources().getColor(R.color.input_wifi_info_blu));
                else
                    mWiFiNameTV.setTextColor(getResources().getColor(R.color.input_wifi_info_gray));
                break;
            case R.id.input_wifi_psw_et:
                if (hasFocus)
                    mWiFiPswTV.setTextColor(getResources().getColor(R.color.input_wifi_info_blu));
                else
                    mWiFiPswTV.setTextColor(getResources().getColor(R.color.input_wifi_info_gray));
                break;
        }
    }

    /**
     * Asks the server about the request with id UUID16. A failed request (code not 0) and
     * resultCode 99 both poll again; 0 means success; 10006 or 10010 sends the relogin broadcast;
     * any other code is a failure. A reply with no resultCode, or one that fails to parse, sends
     * no message, so no further poll is scheduled. The views are only touched later, through
     * mHandler.
     */
    private void getDeviceRegisterResult() {
        RequestManager.Companion.getInstance().getDeviceRegisterResult(this,UUID16,  (code, data) -> {
            if (code == 0) {
                try {
                    JSONObject jsonObject = (JSONObject) data;
                    if (jsonObject.has("resultCode")) {
                        int resultCode = jsonObject.getInt("resultCode");
                        if (resultCode == 0) {
                            mHandler.sendEmptyMessage(WHAT_QUERY_WEB_SUCCESS);
                        } else if (resultCode == 99) {
                            mHandler.sendEmptyMessage(WHAT_QUERY_WEB_GO_ON);
                        } else if(resultCode == 10006 || resultCode == 10010){
                            sendBroadcast(new Intent().setAction("TO_RELOGIN_ACTION"));
                        } else {
                            Message message = new Message();
                            message.what = WHAT_QUERY_WEB_FAIL;
                            message.obj = resultCode;
                            mHandler.sendMessage(message);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                mHandler.sendEmptyMessage(WHAT_QUERY_WEB_GO_ON);
            }
        });

    }

    SetPropertyBroadcastReceiver mSetPropertyBroadcastReceiver = new SetPropertyBroadcastReceiver();

    void registerReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(DoorbellApplication.ACTION_SET_PROPERTY);
        ContextCompat.registerReceiver(this, mSetPropertyBroadcastReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    AlertDialog mAlertDialog;

    void showContinueDialog() {
        // Only one timeout dialog is shown at a time, even if the countdown reaches zero again
        // after the user chooses to continue.
        if (mAlertDialog != null && mAlertDialog.isShowing())
            return;
        // The dialog cannot be cancelled, so the user must choose. Continue restarts the
        // 180-second countdown and back closes the screen. Polls are scheduled apart from the
        // countdown, so they keep running while the dialog is open.
        mAlertDialog = new AlertDialog.Builder(ChangeDeviceNetworkByRemote.this).setTitle(R.string.add_change_wifi_timeout).setPositiveButton(R.string.add_device_input_time_out_continue,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        mWaitSeconds = 60 * 3;
                        mTimeTV.setText(mWaitSeconds + "s");
                        mHandler.sendEmptyMessageDelayed(WHAT_WAITING_FOR_SECOND, 1000);
                    }
                }).setNegativeButton(R.string.add_device_input_time_out_back, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                finish();
            }
        }).setCancelable(false).create();
        mAlertDialog.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops pending ticks and polls and removes the receiver that registerReceiver added in
        // onCreate.
        mHandler.removeCallbacksAndMessages(null);
        unregisterReceiver(mSetPropertyBroadcastReceiver);
        finish();
    }

    class SetPropertyBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String result = intent.getStringExtra("result");
            // The progress dialog shown by get16UUIDAndSendToDevice closes on any broadcast with
            // this action, even when the result is empty.
            ProgressDialog.closeProgressDialog();
            if (!TextUtils.isEmpty(result)) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int errorCode = jsonObject.getInt("err_no");
                    // Only err_no 0 starts the countdown and the first poll after 10 seconds.
                    // Other values show a failure message and let Next send the command again.
                    if (errorCode == 0) {
                        //设置WiFi命令发送成功
                        mTimeTV.setVisibility(View.VISIBLE);
                        // The first countdown tick comes after one second.
                        mHandler.sendEmptyMessageDelayed(WHAT_WAITING_FOR_SECOND, 1000);
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                getDeviceRegisterResult();
                            }
                        }, 10000);
                    } else {
                        isSubmit = false;
                        Toast.makeText(ChangeDeviceNetworkByRemote.this, R.string.device_set_failed, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }


}
