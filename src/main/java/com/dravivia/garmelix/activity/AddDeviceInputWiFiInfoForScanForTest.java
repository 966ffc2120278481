/*
 * Runs a test-only version of the Wi-Fi entry flow that reads no intent extras and fixes AP mode
 * register-by-scan, coordinates "0.0", add type 2 and the name "Battery Camera". The SSID and
 * password persist in preferences between runs: onCreate prefills them and every Next tap saves
 * them. next() validates the input and calls getQrKeyDeviceRegister directly, with no confirmation
 * dialog. The callback stores mQRKey and opens the QR-code screen with a newline-joined payload.
 * deviceName, wifiName and wifiPsw are set in next() and read later by that callback.
 */
package com.dravivia.garmelix.activity;

import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dravivia.garmelix.DoorbellApplication;
import com.dravivia.garmelix.R;
import com.dravivia.garmelix.sth.BaseActivity;
import com.dravivia.garmelix.sth.CommentUtils;
import com.dravivia.garmelix.sth.DoorBellConfig;
import com.dravivia.garmelix.sth.PreferencesUtils;
import com.dravivia.garmelix.widget.ProgressDialog;
import com.dravivia.onlinehelp.net.RequestManager;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One onFocusChange handles all three text fields, told apart by view id.
 */
public class AddDeviceInputWiFiInfoForScanForTest extends BaseActivity implements View.OnFocusChangeListener {
    @BindView(R.id.btnleft)
    ImageButton btnLeft;
    @BindView(R.id.tv_title)
    TextView title;
    @BindView(R.id.et_wifi_name)
    EditText mWiFiNameEt;
    @BindView(R.id.et_wifi_psw)
    EditText mWiFiPswEt;
    @BindView(R.id.et_device_name)
    EditText mDeviceNameEt;
    @BindView(R.id.input_wifi_d_name_tv)
    TextView mDeviceNameTV;
    @BindView(R.id.input_wifi_w_name_tv)
    TextView mWiFiNameTV;
    @BindView(R.id.input_wifi_w_psw_tv)
    TextView mWiFiPswTV;
    @BindView(R.id.input_wifi_next)
    TextView mNext;
    @BindView(R.id.wifi_list_title)
    TextView mWiFiTitle;

    @BindView(R.id.setting_views)
    LinearLayout mSettingViews;

    private String mWiFiSSID;
    private String mAPModeType;
    private String mLAT;
    private String mLNG;
    /**
     * Fixed at 2 in onCreate and forwarded unchanged to the QR-code screen.
     */
    private int mAddDeviceType;

    String deviceName;
    String wifiName;
    String wifiPsw;
    /**
     * Set only by the request callback and written as the fourth payload line.
     */
    String mQRKey;
    String lang;
    double mBrightness = 0.5f;
    WifiManager mWifiManager;


    @OnClick(R.id.bt_input_wifi_psw)
    void setInputType() {
        if (mWiFiPswEt.getInputType() != InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD) {
            mWiFiPswEt.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        } else {
            mWiFiPswEt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }
        // Moves the caret to the end of non-empty text, so typing continues after the last
        // character.
        String text = mWiFiPswEt.getText().toString();
        if (!TextUtils.isEmpty(text)) {
            int position = text.length();
            Editable editable = mWiFiPswEt.getText();
            Selection.setSelection(editable, position);
        }
    }

    @OnClick(R.id.btnleft)
    void back() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        setContentView(R.layout.activity_input_wifi_info_by_scan_for_test);
        // Binding must follow setContentView; the bound views stay null before it.
        ButterKnife.bind(this);
        title.setText(R.string.add_qrcode_set);
        mDeviceNameEt.setOnFocusChangeListener(this);
        mWiFiNameEt.setOnFocusChangeListener(this);
        mWiFiPswEt.setOnFocusChangeListener(this);


        // Both preference reads default to "", so a first run shows empty fields.
        mWiFiPswEt.setText(PreferencesUtils.getValue(this, "FOR_TEST_WIFI_PWD", ""));
        mWiFiSSID = PreferencesUtils.getValue(this, "FOR_TEST_WIFI_NAME", "");
        mWiFiNameEt.setText(mWiFiSSID);
        // Fixed values replace intent extras. The "0.0" coordinates are sent with the request, and
        // type 2 and the AP mode go to the next screen.
        mAPModeType = DoorbellApplication.AP_MODE_FROM_REGISTER_BY_SCAN;
        mLAT = "0.0";
        mLNG = "0.0";
        mAddDeviceType = 2;
        mDeviceNameEt.setText("Battery Camera");

        Locale l = Locale.getDefault();
        String languageCode = l.getLanguage();
        // Defaults to "en". For example, "zh" maps to "cn", while an unlisted "sv" keeps "en".
        // Lowercasing with Locale.US keeps the comparison free of locale-specific case rules.
        lang = "en";
        if (!TextUtils.isEmpty(languageCode)) {
            if (languageCode.toLowerCase(Locale.US).equals("zh")) {
                lang = "cn";
            } else if (languageCode.toLowerCase(Locale.US).equals("de")) {
                lang = "german";
            } else if (languageCode.toLowerCase(Locale.US).equals("da")) {
                lang = "danish";
            } else if (languageCode.toLowerCase(Locale.US).equals("nl")) {
                lang = "dutch";
            } else if (languageCode.toLowerCase(Locale.US).equals("fr")) {
                lang = "french";
            } else if (languageCode.toLowerCase(Locale.US).equals("ja")) {
                lang = "japanese";
            } else if (languageCode.toLowerCase(Locale.US).equals("ko")) {
                lang = "korean";
            } else if (languageCode.toLowerCase(Locale.US).equals("pt")) {
                lang = "portuguese";
            } else if (languageCode.toLowerCase(Locale.US).equals("ru")) {
                lang = "russian";
            } else if (languageCode.toLowerCase(Locale.US).equals("es")) {
                lang = "spanish";
            } else if (languageCode.toLowerCase(Locale.US).equals("tr")) {
                lang = "turkish";
            } else if (languageCode.toLowerCase(Locale.US).equals("it")) {
                lang = "italian";
            }
        }
    }


    @OnClick(R.id.rl_setting)
    void rightBtn() {
        finish();
    }

    /**
     * The password is kept as typed, spaces included, and an empty or null value becomes "".
     */
    @OnClick(R.id.input_wifi_next)
    void next() {
        deviceName = mDeviceNameEt.getText().toString();
        wifiName = mWiFiNameEt.getText().toString();
        wifiPsw = mWiFiPswEt.getText().toString();
        if (TextUtils.isEmpty(wifiPsw)) {
            wifiPsw = "";
        }
        // Both values are saved before validation, so even an empty SSID is remembered and shown
        // on the next run.
        PreferencesUtils.saveValue(this, "FOR_TEST_WIFI_PWD", wifiPsw);
        PreferencesUtils.saveValue(this, "FOR_TEST_WIFI_NAME", wifiName);
        // The name and SSID must be non-empty; nothing else is checked before the request.
        if (TextUtils.isEmpty(deviceName) || TextUtils.isEmpty(wifiName)) {
            Toast.makeText(this, R.string.add_input_wifi, Toast.LENGTH_LONG).show();
        } else {

            getQrKeyDeviceRegister();
        }
    }

    //生成二维码
    private void openQRCodeActivity(String wifiName, String wifiPsw) {
        Intent intent = null;
        // Always opens the QR-code screen; there is no Bluetooth branch.
        intent = new Intent(this, QRCodeToDoorbell.class);
        // Six newline-terminated lines: server root, SSID, password, qrKey, language word, time
        // zone. Each field is found by its position, so none may contain a newline.
        String json = DoorBellConfig.SERVER_NOT_HTTPS_ROOT + '\n' + wifiName + '\n' + wifiPsw + '\n'
                + mQRKey + '\n' + lang + '\n' + CommentUtils.getCurrentTimeZone() + '\n';
        intent.putExtra(DoorbellApplication.JSON_TO_QRCODE_TO_DOORBELL, json);
        intent.putExtra(DoorbellApplication.JSON_TO_NAME, deviceName);
        intent.putExtra(DoorbellApplication.AP_MODE_FROM_TYPE, mAPModeType);
        intent.putExtra(DoorbellApplication.ADD_DEVICE_TYPE, mAddDeviceType);
        startActivity(intent);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        switch (v.getId()) {
            case R.id.et_device_name:
                if (hasFocus) {
                    mDeviceNameTV.setTextColor(getResources().getColor(R.color.input_wifi_info_blu));
                } else {
                    mDeviceNameTV.setTextColor(getResources().getColor(R.color.input_wifi_info_gray));
                }
                break;
            case R.id.et_wifi_name:
                if (hasFocus) {
                    mWiFiNameTV.setTextColor(getResources().getColor(R.color.input_wifi_info_blu));
                } else {
                    mWiFiNameTV.setTextColor(getResources().getColor(R.color.input_wifi_info_gray));
                }
                break;
            case R.id.et_wifi_psw:
                if (hasFocus) {
                    mWiFiPswTV.setTextColor(getResources().getColor(R.color.input_wifi_info_blu));
                } else {
                    mWiFiPswTV.setTextColor(getResources().getColor(R.color.input_wifi_info_gray));
                }
                break;
        }
    }

    private void getQrKeyDeviceRegister() {
        // Runs on the UI thread. Only type 0 with a non-empty qrKey opens the QR-code screen; an
        // empty or missing qrKey shows the network-error toast.
        RequestManager.Companion.getInstance().getQrKeyDeviceRegister(this, deviceName, mLAT, mLNG, (type, body) -> runOnUiThread(() -> {
            // Closes the progress dialog on every result before checking it.
            ProgressDialog.closeProgressDialog();
            if (type == 0) {
                try {
                    mQRKey = ((JSONObject) body).getJSONObject("content").getString("qrKey");
                    if (!TextUtils.isEmpty(mQRKey)) {
                        ProgressDialog.closeProgressDialog();
                        // Uses the values captured in next(), not the current field text.
                        openQRCodeActivity(wifiName, wifiPsw);
                    } else {
                        Toast.makeText(this, R.string.net_error, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(this, R.string.net_error, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.net_error, Toast.LENGTH_LONG).show();
            }
        }));
    }
}
