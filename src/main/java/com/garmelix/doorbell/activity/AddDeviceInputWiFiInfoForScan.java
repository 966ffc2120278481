/*
 * Collects a device name and, for most device types, a Wi-Fi name and password. It then asks the
 * server for a qrKey through getRegisterQrKey and opens BluetoothToDoorbell or
 * QRCodeToDoorbell with a newline-joined setup payload. onCreate reads the device details from the
 * launching Intent, prefills the Wi-Fi name and any saved password, and picks a language word from
 * the default locale. next() checks the input and, except for type 3, waits for confirmation in
 * the WifiConnector dialog before requesting. The reply is moved to the UI thread by
 * postQrKeyResponse, and only a non-empty qrKey leads on to openSetupActivity, which reads the
 * fields set by those earlier steps.
 */
package com.garmelix.doorbell.activity;

import app.api.ServerApi;
import app.util.ApiUrls;
import app.util.AppUtils;
import app.util.BaseActivity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.util.TypedValue;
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
import com.garmelix.doorbell.bean.ChildNote;
import com.garmelix.doorbell.widget.ProgressDialogs;
import com.garmelix.doorbell.widget.WifiConnector;
import com.garmelix.doorbell.widget.ToastUtils;
import com.garmelix.doorbell.widget.WordWrapView;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own focus listener, so one handler, onFocusChange, recolours the label of
 * whichever of the three inputs gains or loses focus.
 */
public class AddDeviceInputWiFiInfoForScan extends BaseActivity implements View.OnFocusChangeListener {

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

    @BindView(R.id.not_support_wifi_tips)
    TextView mWiFiTips;

    @BindView(R.id.input_wifi_d_name_et)
    EditText mDeviceNameEt;
    @BindView(R.id.input_wifi_w_name_et)
    EditText mWiFiNameEt;

    @BindView(R.id.input_wifi_next)
    TextView mNext;

    @BindView(R.id.input_wifi_w_psw_et)
    EditText mWiFiPswEt;

    @BindView(R.id.input_wifi_w_psw_btn)
    ImageButton mPswSW;

    @BindView(R.id.setting_views)
    LinearLayout mSettingViews;
    @BindView(R.id.wifi_list_title)
    TextView mWiFiTitle;

    @BindView(R.id.input_wifi_select_name)
    WordWrapView mWordWrapView;

    private String deviceId;
    /**
     * IP and MAC come from the extras keyed apLatitude and apLongitude. If an extra is absent the
     * field stays null and is passed that way to getRegisterQrKey.
     */
    private String deviceIp;
    private String deviceMac;
    /**
     * Taken from the Intent; onCreate replaces an empty value with AppUtils.getConfiguredSsid.
     */
    private String defaultWifiName;
    /**
     * Defaults to 0 when the extra is missing. Type 3 hides the Wi-Fi inputs and skips the Wi-Fi
     * step in next(), and any non-zero type prefills the device name.
     */
    private int deviceType;

    /**
     * Set only on the success path of postQrKeyResponse, just before openSetupActivity writes it
     * into the payload.
     */
    String qrKey;
    String deviceName;
    String wifiName;
    String wifiPassword;
    /**
     * Chosen once in onCreate and sent as the fifth payload line.
     */
    String language;

    double ratio = 0.5;

    @OnClick(R.id.btn_left)
    void back() {
        finish();
    }

    @OnClick(R.id.input_wifi_next)
    void next() {
        // The raw text is read on every tap. Only the password is trimmed below, so spaces around
        // the device or Wi-Fi name are kept.
        deviceName = mDeviceNameEt.getText().toString();
        wifiName = mWiFiNameEt.getText().toString();
        wifiPassword = mWiFiPswEt.getText().toString();
        // Type 3 needs only a device name, so there is no Wi-Fi check, no trimming and no dialog.
        // The payload still carries the text left in the hidden Wi-Fi fields.
        if(deviceType == 3){
            if (TextUtils.isEmpty(deviceName)) {
                ToastUtils.showToastById(this, R.string.add_input_device_name, Toast.LENGTH_LONG);
            }else{
                requestQrKey();
            }
            return;
        }
        // A non-empty password is trimmed, e.g. "  pass1 " becomes "pass1", and that trimmed value
        // is the one saved and sent.
        if (TextUtils.isEmpty(wifiPassword)) {
            wifiPassword = "";
        }else{
            wifiPassword = wifiPassword.trim();
        }

        // An empty password passes, but an empty device or Wi-Fi name stops here with a toast.
        if (TextUtils.isEmpty(deviceName) || TextUtils.isEmpty(wifiName)) {
            ToastUtils.showToastById(this, R.string.add_input_wifi, Toast.LENGTH_LONG);
            return;
        }
        // The key request waits until the user confirms in the dialog; openSetupActivity closes
        // the dialog after the next screen starts.
        WifiConnector.show(this, wifiName, wifiPassword, new WifiConnector.ConnectCallback() {
            @Override
            public void onConfirm() {
                // The password is stored under the Wi-Fi name before the request, so onCreate and
                // onFocusChange can refill it later.
                AppUtils.saveWifiConfig(AddDeviceInputWiFiInfoForScan.this, wifiName, wifiPassword);
                requestQrKey();
            }
        });
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        setContentView(R.layout.activity_input_wifi_info_by_scan);
        // Must follow setContentView so the annotated fields resolve; every view access below
        // depends on it.
        ButterKnife.bind(this);

        title.setText(R.string.add_qrcode_set);


        mDeviceNameEt.setOnFocusChangeListener(this);
        mWiFiNameEt.setOnFocusChangeListener(this);
        mWiFiPswEt.setOnFocusChangeListener(this);

        Intent i = getIntent();
        deviceId = i.getStringExtra(DoorbellApplication.deviceIdKey);
        deviceIp = i.getStringExtra(DoorbellApplication.apLatitude);
        deviceMac = i.getStringExtra(DoorbellApplication.apLongitude);

        defaultWifiName = i.getStringExtra(DoorbellApplication.apSsid);
        deviceType = i.getIntExtra(DoorbellApplication.addDeviceType, 0);
        // May be null; each later use checks for null first.
        childNote = (ChildNote) i.getSerializableExtra("CHILDNOTE_EXTRA");


        // Leaves only the device name input visible; the Wi-Fi labels, inputs, show-password
        // button and tips line are removed from the layout.
        if (deviceType == 3) {
            mWiFiPswTV.setVisibility(View.GONE);
            mWiFiNameTV.setVisibility(View.GONE);
            mWiFiPswEt.setVisibility(View.GONE);
            mWiFiNameEt.setVisibility(View.GONE);
            mPswSW.setVisibility(View.GONE);
            mWiFiTips.setVisibility(View.GONE);
        }

        // The title changes only for a childNote whose name is exactly B1.
        if (childNote!=null&&childNote.getName() != null && childNote.getName().equals("B1")) {
            title.setText(R.string.connection_setup_title);
        }

        // The prefilled Wi-Fi name comes from the Intent extra first, and from the configured SSID
        // only when that extra is empty.
        if (TextUtils.isEmpty(defaultWifiName)) {
            defaultWifiName = AppUtils.getConfiguredSsid(this);
        }

        mWiFiNameEt.setText(defaultWifiName);


        // Puts back a password saved by next() for this network; with no Wi-Fi name the password
        // field is left untouched.
        if (!TextUtils.isEmpty(defaultWifiName)) {
            String pwd = AppUtils.getWifiConfig(this, defaultWifiName);
            mWiFiPswEt.setText(pwd);
        }

        // Type 0 leaves the name empty, so the user must type one or tap a suggestion.
        if (deviceType != 0){
            mDeviceNameEt.setText("Camera");
        }
        addSuggestedNames();


        // The language code is lowered with Locale.US so the device locale cannot change the
        // match, e.g. "DE" becomes "de" and gives "german". Any code not listed, such as "sv",
        // keeps "en".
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

    /**
     * Forwarded unchanged to the next screen. Here it decides the title and, through
     * getIsBluetooth(), which screen opens.
     */
    private ChildNote childNote;

    /**
     * Builds six black 16sp tappable suggestions that share one background selector; each fills
     * the device name when tapped.
     */
    private void addSuggestedNames() {
        TextView deviceTv1 = new TextView(this);
        deviceTv1.setText(R.string.device_name_item_6);
        deviceTv1.setBackgroundResource(R.drawable.device_info_item_single_r_selector);
        deviceTv1.setTextColor(Color.BLACK);
        deviceTv1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        bindSuggestionClick(deviceTv1);

        TextView deviceTv2 = new TextView(this);
        deviceTv2.setText(R.string.device_name_item_1);
        deviceTv2.setBackgroundResource(R.drawable.device_info_item_single_r_selector);
        deviceTv2.setTextColor(Color.BLACK);
        deviceTv2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        bindSuggestionClick(deviceTv2);

        TextView deviceTv3 = new TextView(this);
        deviceTv3.setText(R.string.device_name_item_3);
        deviceTv3.setBackgroundResource(R.drawable.device_info_item_single_r_selector);
        deviceTv3.setTextColor(Color.BLACK);
        deviceTv3.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        bindSuggestionClick(deviceTv3);

        TextView deviceTv4 = new TextView(this);
        deviceTv4.setText(R.string.device_name_item_4);
        deviceTv4.setBackgroundResource(R.drawable.device_info_item_single_r_selector);
        deviceTv4.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        deviceTv4.setTextColor(Color.BLACK);
        bindSuggestionClick(deviceTv4);

        TextView deviceTv5 = new TextView(this);
        deviceTv5.setText(R.string.device_name_item_2);
        deviceTv5.setBackgroundResource(R.drawable.device_info_item_single_r_selector);
        deviceTv5.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        deviceTv5.setTextColor(Color.BLACK);
        bindSuggestionClick(deviceTv5);

        TextView deviceTv6 = new TextView(this);
        deviceTv6.setText(R.string.device_name_item_5);
        deviceTv6.setBackgroundResource(R.drawable.device_info_item_single_r_selector);
        deviceTv6.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        deviceTv6.setTextColor(Color.BLACK);
        bindSuggestionClick(deviceTv6);

        // Adds the views in resource order item_1 to item_6, which differs from the order tv1 to
        // tv6 were created in.
        mWordWrapView.addView(deviceTv2);
        mWordWrapView.addView(deviceTv5);
        mWordWrapView.addView(deviceTv3);
        mWordWrapView.addView(deviceTv4);
        mWordWrapView.addView(deviceTv6);
        mWordWrapView.addView(deviceTv1);

    }



    /**
     * The server callback is handed straight to postQrKeyResponse, which does the UI work on the
     * UI thread.
     */
    private void requestQrKey() {

        ServerApi.Companion.getInstance().getRegisterQrKey(this, deviceName, deviceIp, deviceMac, (code, result) -> {

            postQrKeyResponse(code, result);
        });
    }



    private void postQrKeyResponse(int code, Object result) {

        // Dialogs, toasts and startActivity all touch the UI, so the whole reply is handled inside
        // runOnUiThread.
        AddDeviceInputWiFiInfoForScan.this.runOnUiThread(() -> {

            ProgressDialogs.dismiss();
            // Only code 0 counts as success. Any other code shows a network-error toast and leaves
            // the user here to retry.
            if (code == 0) {

                try {
                    // Expects a JSONObject holding content.qrKey. A missing key throws
                    // JSONException and an empty qrKey also fails; both show a network-error toast.
                    qrKey = ((JSONObject)result).getJSONObject("content").getString("qrKey");
                    if (!TextUtils.isEmpty(qrKey)) {
                        //跳转二维码页面
                        ProgressDialogs.dismiss();
                        openSetupActivity(wifiName, wifiPassword);
                    } else {
                        ToastUtils.showToastById(AddDeviceInputWiFiInfoForScan.this, R.string.net_error, Toast.LENGTH_LONG);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtils.showToastById(AddDeviceInputWiFiInfoForScan.this, R.string.net_error, Toast.LENGTH_LONG);
                }
            } else {
                ToastUtils.showToastById(AddDeviceInputWiFiInfoForScan.this, R.string.net_error, Toast.LENGTH_LONG);
            }

        });
    }

    /**
     * Chooses the Bluetooth screen only when childNote is present and getIsBluetooth() is 1;
     * otherwise, including a null childNote, it uses the QR-code screen.
     */
    private void openSetupActivity(String wifiName, String wifiPassword) {

        Intent i;
        if (childNote!=null&&childNote.getIsBluetooth() == 1) {
            i = new Intent(this, BluetoothToDoorbell.class);
        }else{
            i = new Intent(this, QRCodeToDoorbell.class);
        }

        // The payload is six newline-terminated lines in fixed order: API base, Wi-Fi name,
        // password, qrKey, language word and time-zone offset. For example, with Wi-Fi Home,
        // password pw1 and language en, lines two, three and five are Home, pw1 and en. A null
        // value is appended as the text null.
        StringBuilder sb = new StringBuilder();
        sb.append(ApiUrls.legacyApiBase + "\n");
        sb.append(wifiName + "\n");
        sb.append(wifiPassword + "\n");
        sb.append(qrKey + "\n");
        sb.append(language + "\n");
        sb.append(AppUtils.getTimeZoneOffsetHours() + "\n");

        // The name, id, type and childNote travel as separate extras alongside the payload string.
        i.putExtra(DoorbellApplication.jsonToQrcodeToDoorbell, sb.toString());
        i.putExtra(DoorbellApplication.jsonToName, deviceName);
        i.putExtra(DoorbellApplication.deviceIdKey, deviceId);
        i.putExtra(DoorbellApplication.addDeviceType, deviceType);
        i.putExtra("CHILDNOTE_EXTRA", childNote);

        startActivity(i);


        // The check is needed because type 3 never shows the dialog; otherwise the dialog is
        // closed only after the next screen has been started.
        if (WifiConnector.isDialogShowing()) {
            WifiConnector.dismissDialog();
        }
    }

    /**
     * Fills the device name with the tapped suggestion.
     *
     * @param tv
     */
    private void bindSuggestionClick(final TextView tv) {
        // The suggestion text is read when tapped, and an empty text leaves the current name
        // unchanged.
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String s = tv.getText().toString();
                if (!TextUtils.isEmpty(s)) {
                    mDeviceNameEt.setText(s);
                }
            }

        });
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // All three inputs share this listener and are told apart by view id; the label turns blue
        // on focus and grey on blur.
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
                    // if have saved, show it: an empty field is filled with what getWifiConfig
                    // returns for the Wi-Fi name typed now; a password already there is kept.
                    if (TextUtils.isEmpty(mWiFiPswEt.getText())) {
                        String pwd = AppUtils.getWifiConfig(this, mWiFiNameEt.getText().toString());
                        mWiFiPswEt.setText(pwd);
                    }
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
        // The check compares against the exact type set here, so only that value counts as
        // visible. The other branch restores text with masking, and the button icon follows the
        // state.
        if (mWiFiPswEt.getInputType() != InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD) {
            mWiFiPswEt.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            mPswSW.setImageResource(R.mipmap.psw_on);
        } else {
            mWiFiPswEt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            mPswSW.setImageResource(R.mipmap.psw_off);
        }
        // Puts the cursor back at the end of any existing text after the input type changes.
        String psw = mWiFiPswEt.getText().toString();
        if (!TextUtils.isEmpty(psw)) {
            mWiFiPswEt.setSelection(psw.length());
        }

    }

}
