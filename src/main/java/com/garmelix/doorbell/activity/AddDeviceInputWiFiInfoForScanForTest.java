/*
 * Collects a device name, Wi-Fi name and password, requests a qrKey through getRegisterQrKey
 * and opens QRCodeToDoorbell with a newline-joined setup payload. onCreate fixes the device id,
 * IP, MAC and type in code and refills the Wi-Fi fields from the FOR_TEST_WIFI_PWD and
 * FOR_TEST_WIFI_NAME preferences. next() writes those preferences back and sends the request with
 * no confirmation step. The reply is moved to the UI thread, and only a non-empty content.qrKey
 * opens the setup screen.
 */
package com.garmelix.doorbell.activity;

import app.api.ServerApi;
import app.util.ApiUrls;
import app.util.AppUtils;
import app.util.BaseActivity;
import app.util.PreferenceUtils;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dravivia.garmelix.R;
import com.garmelix.doorbell.DoorbellApplication;
import com.garmelix.doorbell.widget.ProgressDialogs;
import com.garmelix.doorbell.widget.ToastUtils;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listens for focus on its own three inputs so their labels can be recoloured.
 */
public class AddDeviceInputWiFiInfoForScanForTest extends BaseActivity implements View.OnFocusChangeListener {

    @BindView(R.id.btn_left)
    ImageButton btnLeft;

    @BindView(R.id.activity_title)
    TextView title;

    @BindView(R.id.input_wifi_d_name_tv)
    TextView mDeviceNameTV;
    @BindView(R.id.input_wifi_w_name_tv)
    TextView mWiFiNameTV;
    @BindView(R.id.input_wifi_w_psw_tv)
    TextView mWiFiPswTV;
    @BindView(R.id.input_wifi_d_name_et)
    EditText mDeviceNameEt;
    @BindView(R.id.input_wifi_w_name_et)
    EditText mWiFiNameEt;
    @BindView(R.id.input_wifi_next)
    TextView mNext;
    @BindView(R.id.input_wifi_w_psw_et)
    EditText mWiFiPswEt;
    @BindView(R.id.setting_views)
    LinearLayout mSettingViews;
    @BindView(R.id.wifi_list_title)
    TextView mWiFiTitle;

    private String deviceId;
    private String deviceIp;
    private String deviceMac;
    /**
     * Loaded from preferences in onCreate only to prefill the Wi-Fi name.
     */
    private String savedWifiName;
    /**
     * Always 2, set in onCreate and forwarded as the addDeviceType extra.
     */
    private int deviceType;

    /**
     * Written on a successful reply just before openSetupActivity reads it.
     */
    String qrKey;
    String deviceName;
    String wifiName;
    String wifiPassword;
    String language;

    double ratio = 0.5;

    @OnClick(R.id.btn_left)
    void back() {
        finish();
    }

    @OnClick(R.id.input_wifi_next)
    void next() {
        deviceName = mDeviceNameEt.getText().toString();
        wifiName = mWiFiNameEt.getText().toString();
        // The password is not trimmed, so surrounding spaces are both stored and sent.
        wifiPassword = mWiFiPswEt.getText().toString();
        if (TextUtils.isEmpty(wifiPassword)) {
            wifiPassword = "";
        }
        // Saved before validation, so a rejected attempt with an empty device name still
        // overwrites the stored Wi-Fi pair.
        PreferenceUtils.putString2(this,"FOR_TEST_WIFI_PWD",wifiPassword);
        PreferenceUtils.putString2(this,"FOR_TEST_WIFI_NAME",wifiName);

        // Only the two names are required; an empty password passes.
        if (TextUtils.isEmpty(deviceName) || TextUtils.isEmpty(wifiName)) {
            ToastUtils.showToastById(this, R.string.add_input_wifi, Toast.LENGTH_LONG);
            return;
        }

        // Sends the request right away, with no confirmation dialog in between.
        requestQrKey();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        setContentView(R.layout.activity_input_wifi_info_by_scan_for_test);
        ButterKnife.bind(this);

        title.setText(R.string.add_qrcode_set);
        mDeviceNameEt.setOnFocusChangeListener(this);
        mWiFiNameEt.setOnFocusChangeListener(this);
        mWiFiPswEt.setOnFocusChangeListener(this);

        // Both preferences default to empty, so the Wi-Fi fields start blank until next() has run
        // once.
        mWiFiPswEt.setText(PreferenceUtils.getString(this,"FOR_TEST_WIFI_PWD",""));
        savedWifiName = PreferenceUtils.getString(this,"FOR_TEST_WIFI_NAME","");
        mWiFiNameEt.setText(savedWifiName);

        // These values are fixed here rather than read from the Intent: the id comes from
        // apModeFromRegisterByScan, and IP and MAC are the literal "0.0".
        deviceId = DoorbellApplication.apModeFromRegisterByScan;
        deviceIp = "0.0";
        deviceMac = "0.0";
        deviceType = 2;

        // Prefilled so the device name check in next() passes unless the user clears it.
        mDeviceNameEt.setText("Battery Camera");


        // The code is lowered with Locale.US before matching, e.g. "fr" gives "french", and any
        // code not listed keeps "en".
        String lang = Locale.getDefault().getLanguage();
        language = "en";
        if (!TextUtils.isEmpty(lang)) {
            if (lang.toLowerCase(Locale.US).equals("zh")) {
                language = "cn";
            } else if (lang.toLowerCase(Locale.US).equals("de")) {
                language = "german";
            } else if (lang.toLowerCase(Locale.US).equals("da")) {
                language = "danish";
            } else if (lang.toLowerCase(Locale.US).equals("nl")) {
                language = "dutch";
            } else if (lang.toLowerCase(Locale.US).equals("fr")) {
                language = "french";
            } else if (lang.toLowerCase(Locale.US).equals("ja")) {
                language = "japanese";
            } else if (lang.toLowerCase(Locale.US).equals("ko")) {
                language = "korean";
            } else if (lang.toLowerCase(Locale.US).equals("pt")) {
                language = "portuguese";
            } else if (lang.toLowerCase(Locale.US).equals("ru")) {
                language = "russian";
            } else if (lang.toLowerCase(Locale.US).equals("es")) {
                language = "spanish";
            } else if (lang.toLowerCase(Locale.US).equals("tr")) {
                language = "turkish";
            } else if (lang.toLowerCase(Locale.US).equals("it")) {
                language = "italian";
            }
        }
    }




    private void requestQrKey() {

        // The callback is passed straight to postQrKeyResponse, which switches to the UI thread.
        ServerApi.Companion.getInstance().getRegisterQrKey(this, deviceName, deviceIp, deviceMac, (code, result) -> {

            postQrKeyResponse(code, result);
        });

    }


    private void postQrKeyResponse(int code, Object result) {

        AddDeviceInputWiFiInfoForScanForTest.this.runOnUiThread(() -> {

            // Code 0 with a non-empty qrKey opens setup; an empty or missing qrKey, and any other
            // code, show a network-error toast.
            ProgressDialogs.dismiss();
            if (code == 0) {

                try {
                    qrKey = ((JSONObject)result).getJSONObject("content").getString("qrKey");
                    if (!TextUtils.isEmpty(qrKey)) {
                        //跳转二维码页面
                        ProgressDialogs.dismiss();
                        openSetupActivity(wifiName, wifiPassword);
                    } else {
                        ToastUtils.showToastById(AddDeviceInputWiFiInfoForScanForTest.this, R.string.net_error, Toast.LENGTH_LONG);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtils.showToastById(AddDeviceInputWiFiInfoForScanForTest.this, R.string.net_error, Toast.LENGTH_LONG);
                }
            } else {
                ToastUtils.showToastById(AddDeviceInputWiFiInfoForScanForTest.this, R.string.net_error, Toast.LENGTH_LONG);
            }

        });
    }

    /**
     * Always opens QRCodeToDoorbell. The payload is six newline-terminated lines: API base, Wi-Fi
     * name, password, qrKey, language word and time-zone offset.
     */
    private void openSetupActivity(String wifiName, String wifiPassword) {

        Intent i;

        i = new Intent(this, QRCodeToDoorbell.class);

        StringBuilder sb = new StringBuilder();
        sb.append(ApiUrls.legacyApiBase + "\n");
        sb.append(wifiName + "\n");
        sb.append(wifiPassword + "\n");
        sb.append(qrKey + "\n");
        sb.append(language + "\n");
        sb.append(AppUtils.getTimeZoneOffsetHours() + "\n");

        i.putExtra(DoorbellApplication.jsonToQrcodeToDoorbell, sb.toString());
        i.putExtra(DoorbellApplication.jsonToName, deviceName);
        i.putExtra(DoorbellApplication.deviceIdKey, deviceId);
        i.putExtra(DoorbellApplication.addDeviceType, deviceType);

        startActivity(i);

    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // The label of the focused input turns blue and returns to grey on blur; there is no
        // password refill here.
        switch (v.getId()) {
            case R.id.input_wifi_d_name_et:
                if (hasFocus) {
                    mDeviceNameTV.setTextColor(getResources().getColor(R.color.input_wifi_info_blu));
                } else {
                    mDeviceNameTV.setTextColor(getResources().getColor(R.color.input_wifi_info_gray));
                }

                break;
            case R.id.input_wifi_w_name_et:
                if (hasFocus) {
                    mWiFiNameTV.setTextColor(getResources().getColor(R.color.input_wifi_info_blu));
                } else {
                    mWiFiNameTV.setTextColor(getResources().getColor(R.color.input_wifi_info_gray));
                }

                break;
            case R.id.input_wifi_w_psw_et:
                if (hasFocus) {
                    mWiFiPswTV.setTextColor(getResources().getColor(R.color.input_wifi_info_blu));
                } else {
                    mWiFiPswTV.setTextColor(getResources().getColor(R.color.input_wifi_info_gray));
                }

                break;
        }
    }

    @OnClick(R.id.btn_right)
    void rightBtn() {
        finish();
    }

    @OnClick(R.id.input_wifi_w_psw_btn)
    void setInputType() {
        // Switches between visible-password text and masked text; no icon is changed.
        if (mWiFiPswEt.getInputType() != (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD)) {
            mWiFiPswEt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        } else {
            mWiFiPswEt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }
        // Moves the cursor to the end of the existing text after the type change.
        String psw = mWiFiPswEt.getText().toString();
        if (!TextUtils.isEmpty(psw)) {
            mWiFiPswEt.setSelection(psw.length());
        }

    }


}
