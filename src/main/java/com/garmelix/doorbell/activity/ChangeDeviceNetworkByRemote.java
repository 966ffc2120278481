/*
 * Sends new Wi-Fi credentials to a doorbell through the network and waits for the server to report
 * the result. onCreate fills in the SSID from the phone's current Wi-Fi connection and registers a
 * receiver for the app's set-property broadcast. Tapping next sends the name, the password and a
 * new request id through DeviceCommands. When the receiver then sees err_no 0, it starts a
 * 180-second countdown and, 10 seconds later, asks the server about that request id. The countdown
 * and the poll results all go through one Handler, which either saves the result and closes, keeps
 * polling, or shows a failure toast and closes.
 */
package com.garmelix.doorbell.activity;

import app.api.ServerApi;
import app.command.DeviceCommands;
import app.util.AppUtils;
import app.util.BaseActivity;
import app.util.DeviceInfoStore;

import android.annotation.SuppressLint;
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
import android.os.Build;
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

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dravivia.garmelix.R;
import com.garmelix.doorbell.DoorbellApplication;
import com.garmelix.doorbell.bean.Device;
import com.garmelix.doorbell.widget.ProgressDialogs;
import com.garmelix.doorbell.widget.ToastUtils;

import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangeDeviceNetworkByRemote extends BaseActivity implements View.OnFocusChangeListener {

    @BindView(R.id.activity_title)
    TextView title;
    @BindView(R.id.btn_left)
    ImageButton btnLeft;
    @BindView(R.id.input_wifi_w_name_tv)
    TextView mWiFiNameTV;
    @BindView(R.id.input_wifi_w_psw_tv)
    TextView mWiFiPswTV;
    @BindView(R.id.input_wifi_w_name_et)
    EditText mWiFiNameEt;
    @BindView(R.id.input_wifi_w_psw_et)
    EditText mWiFiPswEt;
    @BindView(R.id.input_wifi_w_psw_btn)
    ImageButton mPswSW;
    @BindView(R.id.input_wifi_next)
    TextView mNext;
    @BindView(R.id.setting_views)
    LinearLayout mSettingViews;
    @BindView(R.id.wifi_list_title)
    TextView mWiFiTitle;
    @BindView(R.id.time_tv)
    TextView mTimeTV;
    private String sourceType;
    private String sourceValue;
    private String sourceName;
    private String deviceSn;
    private String wifiSsid;
    String wifiName, wifiPassword, language;
    WifiManager wifiManager;
    /**
     * These what-codes drive the handler: a countdown tick, a confirmed change, another poll after
     * a delay, and a failure whose code is carried in msg.obj.
     */
    final int MSG_TIMER_TICK = 17;
    final int MSG_CONFIG_SUCCESS = 18;
    final int MSG_QUERY_RETRY = 19;
    final int MSG_CONFIG_FAILED = 20;
    AlertDialog timeoutDialog;
    double unusedRatio = 0.5;

    /**
     * Seconds left on the visible countdown; it is reset to 180 each time the user chooses to keep
     * waiting in the timeout dialog.
     */
    int countdownSeconds = 180;
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @SuppressLint("StringFormatInvalid")
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Each tick lowers the count and schedules the next one a second later. From 180,
                // the count reaches 0 after 180 ticks, about three minutes, and the timeout dialog
                // appears instead of another tick. Polling carries on alongside the countdown.
                case MSG_TIMER_TICK:
                    countdownSeconds--;
                    mTimeTV.setText(countdownSeconds + "s");
                    if (countdownSeconds > 0)
                        handler.sendEmptyMessageDelayed(MSG_TIMER_TICK, 1000);
                    else
                        showTimeoutDialog();
                    break;

                // On success, the trimmed SSID is saved under this serial. The shared device list
                // is then searched for the entry equal to a Device that carries only this serial.
                // That entry gets the phone's time-zone id, and changeTimeZoneAction is broadcast
                // with the zone and the serial before the screen closes.
                case MSG_CONFIG_SUCCESS:
                    configuring = false;
                    ToastUtils.showToastById(ChangeDeviceNetworkByRemote.this, R.string.modify_success, Toast.LENGTH_LONG);
                    DeviceInfoStore.saveSsid(ChangeDeviceNetworkByRemote.this, deviceSn, mWiFiNameEt.getText().toString().trim());
                    if (DoorbellApplication.deviceList != null && DoorbellApplication.deviceList.size() > 0) {
                        Device target = new Device();
                        target.setSn(deviceSn);
                        for (int i = 0; i < DoorbellApplication.deviceList.size(); i++) {
                            if (DoorbellApplication.deviceList.get(i).equals(target)) {
                                DoorbellApplication.deviceList.get(i).setTimezone(AppUtils.getTimeZoneId());
                                Intent intent = new Intent(DoorbellApplication.changeTimeZoneAction);
                                intent.putExtra("timezone", AppUtils.getTimeZoneId());
                                intent.putExtra("sn", target.getSn());
                                sendBroadcast(intent);
                                break;
                            }
                        }
                    }
                    finish();
                    break;

                // A pending result (99) or a failed request waits 5 seconds and polls again. This
                // repeats for as long as those answers continue, until the screen is closed; an
                // answer that arrives after that schedules no poll.
                case MSG_QUERY_RETRY:
                    if (isDestroyed())
                        break;
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            queryConfigResult();
                        }
                    }, 5000);
                    break;

                // msg.obj holds the boxed server result code. Codes -5 to -9 get their own English
                // text, and any other code uses device_set_failed. Pending ticks and polls are
                // removed before the screen closes, so nothing fires afterwards.
                case MSG_CONFIG_FAILED:
                    configuring = false;
                    int retCode = (int) msg.obj;
                    String toast = getResources().getString(R.string.device_set_failed);
                    if (retCode == -5)
                        toast = "Connection failed";
                    else if (retCode == -6)
                        toast = "AP not found";
                    else if (retCode == -7)
                        toast = "Authentication failed";
                    else if (retCode == -8)
                        toast = "Wrong password";
                    else if (retCode == -9)
                        toast = "Get IP timeout";
                    ToastUtils.showToastText(ChangeDeviceNetworkByRemote.this, toast, Toast.LENGTH_LONG);
                    handler.removeCallbacksAndMessages(null);
                    finish();
                    break;
            }
        }
    };

    @OnClick(R.id.btn_left)
    void back() {
        finish();
    }

    /**
     * Blocks a second submit while one is in progress; it is reset by the success or failure
     * messages, or when the device refuses the command.
     */
    boolean configuring = false;
    /**
     * Connects the credentials sent to the device with the server poll that asks for their result;
     * a new id is made for every submit.
     */
    String requestId = "";

    @OnClick(R.id.input_wifi_next)
    void next() {
        wifiName = mWiFiNameEt.getText().toString();
        wifiPassword = mWiFiPswEt.getText().toString();
        // An empty password is sent as an empty string; only the network name is required.
        if (TextUtils.isEmpty(wifiPassword))
            wifiPassword = "";
        if (!TextUtils.isEmpty(wifiName)) {
            // Clearing focus sets both field labels back to gray through onFocusChange.
            mWiFiNameEt.clearFocus();
            mWiFiPswEt.clearFocus();
            submitWifiConfig();
        } else {
            ToastUtils.showToastById(ChangeDeviceNetworkByRemote.this, R.string.add_wifi_name_empty, Toast.LENGTH_LONG);
        }
    }

    private void submitWifiConfig() {
        if (configuring)
            return;

        // The id is created before the command is sent, so later polls ask about this attempt and
        // not an earlier one.
        requestId = AppUtils.randomId16();
        configuring = true;
        ProgressDialogs.show(ChangeDeviceNetworkByRemote.this, R.string.loading);
        DeviceCommands.setWifiCredentialsWithCode(deviceSn, wifiName, wifiPassword, requestId);
    }

    private void queryConfigResult() {

        // Status 0 brings a JSON body. resultCode 0 means success, 99 means poll again, and 10006
        // or 10010 broadcasts TO_RELOGIN_ACTION and stops polling. Any other code is reported as a
        // failure. A body without resultCode, or a JSON error, sends nothing, so polling ends
        // there. A non-zero status polls again.
        ServerApi.Companion.getInstance().getDeviceRegisterResult(ChangeDeviceNetworkByRemote.this, requestId, (status, data) -> {
            if (status == 0) {
                JSONObject result = (JSONObject) data;

                try {
                    if (result.has("resultCode")) {
                        int resultCode = result.getInt("resultCode");
                        if (resultCode == 0) {
                            handler.sendEmptyMessage(MSG_CONFIG_SUCCESS);
                        } else if (resultCode == 99) {
                            handler.sendEmptyMessage(MSG_QUERY_RETRY);
                        } else if (resultCode == 10006 || resultCode == 10010) {
                            sendBroadcast(new Intent().setAction("TO_RELOGIN_ACTION"));
                        } else {
                            Message message = new Message();
                            message.what = MSG_CONFIG_FAILED;
                            message.obj = resultCode;
                            handler.sendMessage(message);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                handler.sendEmptyMessage(MSG_QUERY_RETRY);
            }
        });
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        setContentView(R.layout.activity_change_device_network_by_remote);
        ButterKnife.bind(this);
        title.setText(R.string.param_change_net);
        wifiResultReceiver = new WifiResultReceiver();
        mWiFiNameEt.setOnFocusChangeListener(this);
        mWiFiPswEt.setOnFocusChangeListener(this);
        Intent intent = getIntent();
        sourceType = intent.getStringExtra(DoorbellApplication.apModeKey);
        sourceValue = intent.getStringExtra(DoorbellApplication.apLatitude);
        sourceName = intent.getStringExtra(DoorbellApplication.apLongitude);
        deviceSn = intent.getStringExtra("UUID_EXTRA");
        wifiManager = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        if (wifiInfo != null) {
            // The SSID is cleaned up before it is used. For example, "\"HomeNet\"" becomes HomeNet
            // and a value in angle brackets becomes empty. A name containing "doorbell" in any
            // case, such as Doorbell-1234, is also cleared, so the doorbell's own hotspot is never
            // offered.
            String ssid = wifiInfo.getSSID();
            if (!TextUtils.isEmpty(ssid)) {
                if (ssid.startsWith("<") && ssid.endsWith(">"))
                    wifiSsid = "";
                else if (ssid.startsWith("\"") && ssid.endsWith("\""))
                    wifiSsid = TextUtils.substring(ssid, 1, ssid.length() - 1);
                if (!TextUtils.isEmpty(wifiSsid) && wifiSsid.toLowerCase(Locale.US).contains("doorbell"))
                    wifiSsid = "";
            }
            // When no usable name is found, the phone's saved networks are searched for the one
            // with the current network id, and its SSID is used with the quotes removed. If
            // several match, the last one wins.
            if (TextUtils.isEmpty(wifiSsid)) {
                int networkId = wifiInfo.getNetworkId();

                @SuppressLint("MissingPermission") List<WifiConfiguration> configuredNetworks = wifiManager.getConfiguredNetworks();
                // With Wi-Fi off the list is null; with no match the name stays unset.
                if (configuredNetworks != null)
                for (WifiConfiguration config : configuredNetworks) {
                    if (config.networkId == networkId) {
                        wifiSsid = config.SSID;
                    }
                }
                if (wifiSsid != null)
                    wifiSsid = wifiSsid.replace("\"", "");
            }

            // This block only prints the connected network's extra info; it does not change
            // wifiSsid.
            ConnectivityManager connectivityManager = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (networkInfo.isConnected()) {
                if (networkInfo.getExtraInfo() != null) {
                    String wifiSSID = networkInfo.getExtraInfo().replace("\"", "");
                    System.out.println("wifiSSID=" + wifiSSID);
                }
            }
        }

        mWiFiNameEt.setText(wifiSsid);

        // Maps the phone's language code to a word, with "en" as the default. For example, "de"
        // becomes "german", and a code not listed, such as "pl", stays "en".
        Locale locale = Locale.getDefault();
        String deviceLanguage = locale.getLanguage();
        language = "en";
        if (!TextUtils.isEmpty(deviceLanguage)) {
            if (deviceLanguage.toLowerCase(Locale.US).equals("zh")) {
                language = "cn";
            } else if (deviceLanguage.toLowerCase(Locale.US).equals("de")) {
                language = "german";
            } else if (deviceLanguage.toLowerCase(Locale.US).equals("da")) {
                language = "danish";
            } else if (deviceLanguage.toLowerCase(Locale.US).equals("nl")) {
                language = "dutch";
            } else if (deviceLanguage.toLowerCase(Locale.US).equals("fr")) {
                language = "french";
            } else if (deviceLanguage.toLowerCase(Locale.US).equals("ja")) {
                language = "japanese";
            } else if (deviceLanguage.toLowerCase(Locale.US).equals("ko")) {
                language = "korean";
            } else if (deviceLanguage.toLowerCase(Locale.US).equals("pt")) {
                language = "portuguese";
            } else if (deviceLanguage.toLowerCase(Locale.US).equals("ru")) {
                language = "russian";
            } else if (deviceLanguage.toLowerCase(Locale.US).equals("es")) {
                language = "spanish";
            } else if (deviceLanguage.toLowerCase(Locale.US).equals("tr")) {
                language = "turkish";
            } else if (deviceLanguage.toLowerCase(Locale.US).equals("it")) {
                language = "italian";
            }
        }

        registerActionReceiver();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing every pending message stops the countdown and any scheduled poll before the
        // receiver is unregistered.
        handler.removeCallbacksAndMessages(null);
        unregisterReceiver(wifiResultReceiver);
        finish();
    }

    ChangeDeviceNetworkByRemote.WifiResultReceiver wifiResultReceiver;

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // The label of whichever field has focus turns blue, and it goes back to gray when focus
        // leaves.
        switch (v.getId()) {
            case R.id.input_wifi_w_name_et:
                if (hasFocus)
                    mWiFiNameTV.setTextColor(getResources().getColor(R.color.input_wifi_info_blu));
                else
                    mWiFiNameTV.setTextColor(getResources().getColor(R.color.input_wifi_info_gray));
                break;
            case R.id.input_wifi_w_psw_et:
                if (hasFocus)
                    mWiFiPswTV.setTextColor(getResources().getColor(R.color.input_wifi_info_blu));
                else
                    mWiFiPswTV.setTextColor(getResources().getColor(R.color.input_wifi_info_gray));
                break;
        }
    }

    @OnClick(R.id.btn_right)
    void rightBtn() {
        finish();
    }

    @OnClick(R.id.input_wifi_w_psw_btn)
    void setInputType() {
        // Switches between the visible-password input type and the masked text-password type,
        // and swaps the eye icon to match. The cursor is then put back at the end of the text.
        if (mWiFiPswEt.getInputType() != InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD) {
            mWiFiPswEt.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            mPswSW.setImageResource(R.mipmap.psw_on);
        } else {
            mWiFiPswEt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            mPswSW.setImageResource(R.mipmap.psw_off);
        }
        String psw = mWiFiPswEt.getText().toString();
        if (!TextUtils.isEmpty(psw)) {
            mWiFiPswEt.setSelection(psw.length());
        }
    }

    void registerActionReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(DoorbellApplication.setPropertyAction);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(wifiResultReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            ContextCompat.registerReceiver(this, wifiResultReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
        }
    }

    /**
     * Any set-property broadcast closes the progress dialog. Only a result whose err_no is 0 shows
     * the timer, starts the one-second ticks and schedules the first poll after 10 seconds; any
     * other err_no shows a failure toast and lets next send again. A result without err_no throws
     * a JSONException, which is caught and only printed.
     */
    class WifiResultReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String result = intent.getStringExtra("result");
            ProgressDialogs.dismiss();
            if (!TextUtils.isEmpty(result)) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int code = jsonObject.getInt("err_no");
                    if (code == 0) {
                        mTimeTV.setVisibility(View.VISIBLE);
                        handler.sendEmptyMessageDelayed(MSG_TIMER_TICK, 1000);
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                queryConfigResult();
                            }
                        }, 10 * 1000);
                    } else {
                        configuring = false;
                        ToastUtils.showToastById(ChangeDeviceNetworkByRemote.this, R.string.device_set_failed, Toast.LENGTH_LONG);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Only one timeout dialog is shown at a time. It cannot be dismissed, so the user must pick
     * one option: continue restarts the count at 180 and ticks again, while back closes the
     * screen. Server polling is not affected by either choice.
     */
    void showTimeoutDialog() {
        if (timeoutDialog != null && timeoutDialog.isShowing())
            return;

        timeoutDialog = new AlertDialog.Builder(this).setTitle(R.string.add_change_wifi_timeout).setPositiveButton(R.string.add_device_input_time_out_continue, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                countdownSeconds = 180;
                mTimeTV.setText(countdownSeconds + "s");
                handler.sendEmptyMessageDelayed(MSG_TIMER_TICK, 1000);
            }
        }).setNegativeButton(R.string.add_device_input_time_out_back, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        }).setCancelable(false).create();

        timeoutDialog.show();
    }
}
