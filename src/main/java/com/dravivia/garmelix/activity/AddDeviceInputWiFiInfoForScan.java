/*
 * Collects a device name and, unless the add type is 3, a Wi-Fi SSID and password. It then asks
 * the server for a qrKey and hands a newline-joined setup payload to a QR-code or Bluetooth
 * screen. onCreate reads the intent extras, prefills the SSID and any stored password, picks a
 * payload language word and builds the name chips. next() validates the input, and for Wi-Fi types
 * it shows a confirmation dialog whose confirm saves the password and starts the request. The
 * request callback stores mQRKey and calls openQRCodeActivity, which reads the deviceName,
 * wifiName and wifiPsw fields captured by next(), so next() must run before any request.
 */
package com.dravivia.garmelix.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.TextUtils;
import android.util.TypedValue;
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
import com.dravivia.garmelix.bean.ChildNote;
import com.dravivia.garmelix.sth.BaseActivity;
import com.dravivia.garmelix.sth.CommentUtils;
import com.dravivia.garmelix.sth.DoorBellConfig;
import com.dravivia.garmelix.widget.ProgressDialog;
import com.dravivia.garmelix.widget.ShowConfirmWiFiInfoDialog;
import com.dravivia.garmelix.widget.WordWrapView;
import com.dravivia.onlinehelp.net.RequestManager;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnFocusChangeListener itself, so one onFocusChange serves all three text fields, told
 * apart by view id.
 */
public class AddDeviceInputWiFiInfoForScan extends BaseActivity implements View.OnFocusChangeListener {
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
    @BindView(R.id.bt_input_wifi_psw)
    ImageButton mPswSW;
    @BindView(R.id.wwv_cp)
    WordWrapView mWordWrapView;
    @BindView(R.id.input_wifi_d_name_tv)
    TextView mDeviceNameTV;
    @BindView(R.id.input_wifi_w_name_tv)
    TextView mWiFiNameTV;
    @BindView(R.id.input_wifi_w_psw_tv)
    TextView mWiFiPswTV;
    @BindView(R.id.input_wifi_next)
    TextView mNext;
    @BindView(R.id.not_support_wifi_tips)
    TextView mWiFiTips;
    @BindView(R.id.wifi_list_title)
    TextView mWiFiTitle;

    @BindView(R.id.setting_views)
    LinearLayout mSettingViews;

    private String mWiFiSSID;
    private String mAPModeType;
    private String mLAT;
    private String mLNG;
    /**
     * Read from the intent with default 0. Type 3 hides the Wi-Fi inputs and skips their checks,
     * and any non-zero value prefills the name "Camera".
     */
    private int mAddDeviceType;
    /**
     * Null when the intent carries no "CHILDNOTE_EXTRA"; every read checks for null first.
     */
    private ChildNote mChildNote;
    /**
     * deviceName, wifiName and wifiPsw are snapshots taken in next(). The asynchronous request
     * callback and openQRCodeActivity read these snapshots later, not the live text fields.
     */
    String deviceName;
    String wifiName;
    String wifiPsw;
    /**
     * Set only by the qrKey request callback, then written as the fourth payload line.
     */
    String mQRKey;
    /**
     * Language word written as the fifth payload line; it stays "en" unless onCreate maps the
     * system language.
     */
    String lang;
    double mBrightness = 0.5f;


    /**
     * Toggles masking. Any input type other than exactly the visible-password variation switches
     * to visible text with the "on" icon; otherwise it goes back to class-text masked password
     * with the "off" icon.
     */
    @OnClick(R.id.bt_input_wifi_psw)
    void setInputType() {
        if (mWiFiPswEt.getInputType() != InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD) {
            mWiFiPswEt.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            mPswSW.setImageResource(R.mipmap.psw_on);
        } else {
            mWiFiPswEt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            mPswSW.setImageResource(R.mipmap.psw_off);
        }
        // Moves the caret to the end of non-empty text, so after the type change typing continues
        // after the last character.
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
        // Requests dark status-bar icons for a light background.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        setContentView(R.layout.activity_input_wifi_info_by_scan);
        // Must follow setContentView and come before any use of the bound views, which stay null
        // until binding.
        ButterKnife.bind(this);
        title.setText(R.string.add_qrcode_set);
        mDeviceNameEt.setOnFocusChangeListener(this);
        mWiFiNameEt.setOnFocusChangeListener(this);
        mWiFiPswEt.setOnFocusChangeListener(this);

        Intent intent = getIntent();
        mAPModeType = intent.getStringExtra(DoorbellApplication.AP_MODE_FROM_TYPE);
        mLAT = intent.getStringExtra(DoorbellApplication.AP_LAT);
        mLNG = intent.getStringExtra(DoorbellApplication.AP_LNG);
        mWiFiSSID = intent.getStringExtra(DoorbellApplication.AP_SSID);
        mAddDeviceType = intent.getIntExtra(DoorbellApplication.ADD_DEVICE_TYPE, 0);
        mChildNote = (ChildNote) intent.getSerializableExtra("CHILDNOTE_EXTRA");
        // For type 3 the Wi-Fi labels, inputs, toggle and tip are hidden, and next() then checks
        // only the device name.
        if (mAddDeviceType == 3) {
            mWiFiPswTV.setVisibility(View.GONE);
            mWiFiNameTV.setVisibility(View.GONE);
            mWiFiPswEt.setVisibility(View.GONE);
            mWiFiNameEt.setVisibility(View.GONE);
            mPswSW.setVisibility(View.GONE);
            mWiFiTips.setVisibility(View.GONE);
        }
        // Overrides the title set above when the note's name is "B1"; a null note or null name
        // keeps the default title.
        if (mChildNote != null && mChildNote.getName() != null && mChildNote.getName().equals("B1")) {
            title.setText(R.string.connection_setup_title);
        }
        // An SSID passed in the intent wins; only a null or empty extra falls back to the SSID
        // that CommentUtils reports.
        if (TextUtils.isEmpty(mWiFiSSID)) mWiFiSSID = CommentUtils.getWifiSSID(this);
        mWiFiNameEt.setText(mWiFiSSID);
        // The stored password is looked up only for a non-empty SSID; with no SSID the password
        // field stays as the layout left it.
        if (!TextUtils.isEmpty(mWiFiSSID)) {
            String wifipwd = CommentUtils.getWiFiPasswordFromProperty(this, mWiFiSSID);
            mWiFiPswEt.setText(wifipwd);
        }
        if (mAddDeviceType != 0) {
            mDeviceNameEt.setText("Camera");
        }
        // The chips are added after the prefill, so a later chip tap overwrites "Camera" or any
        // typed name.
        addDefaultDeviceName();
        Locale l = Locale.getDefault();
        String languageCode = l.getLanguage();
        // Defaults to "en" and maps twelve language codes to payload words. For example, a "de"
        // system language gives "german", while an unlisted "sv" keeps "en". Lowercasing with
        // Locale.US keeps the comparison free of locale-specific case rules such as the Turkish
        // dotted i.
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

    /**
     * Builds six styled name chips. The add order below, not the creation order, sets the display
     * order: item_1, item_2, item_3, item_4, item_5, item_6.
     */
    private void addDefaultDeviceName() {
        final TextView tv_camera = new TextView(this);
        tv_camera.setText(R.string.device_name_item_6);
        tv_camera.setBackgroundResource(R.drawable.device_info_item_single_r_selector);
        tv_camera.setTextColor(Color.BLACK);
        tv_camera.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        setWordWrapViewItemOnClick(tv_camera);
        final TextView tv_bay = new TextView(this);
        tv_bay.setText(R.string.device_name_item_1);
        tv_bay.setBackgroundResource(R.drawable.device_info_item_single_r_selector);
        tv_bay.setTextColor(Color.BLACK);
        tv_bay.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        setWordWrapViewItemOnClick(tv_bay);
        final TextView tv_kiss = new TextView(this);
        tv_kiss.setText(R.string.device_name_item_3);
        tv_kiss.setBackgroundResource(R.drawable.device_info_item_single_r_selector);
        tv_kiss.setTextColor(Color.BLACK);
        tv_kiss.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        setWordWrapViewItemOnClick(tv_kiss);
        final TextView tv_garage = new TextView(this);
        tv_garage.setText(R.string.device_name_item_4);
        tv_garage.setBackgroundResource(R.drawable.device_info_item_single_r_selector);

        tv_garage.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        tv_garage.setTextColor(Color.BLACK);
        setWordWrapViewItemOnClick(tv_garage);


        final TextView tv_backyard = new TextView(this);
        tv_backyard.setText(R.string.device_name_item_2);
        tv_backyard.setBackgroundResource(R.drawable.device_info_item_single_r_selector);
        tv_backyard.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        tv_backyard.setTextColor(Color.BLACK);
        setWordWrapViewItemOnClick(tv_backyard);


        final TextView tv_patio = new TextView(this);
        tv_patio.setText(R.string.device_name_item_5);
        tv_patio.setBackgroundResource(R.drawable.device_info_item_single_r_selector);
        tv_patio.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        tv_patio.setTextColor(Color.BLACK);
        setWordWrapViewItemOnClick(tv_patio);


        mWordWrapView.addView(tv_bay);
        mWordWrapView.addView(tv_backyard);
        mWordWrapView.addView(tv_kiss);
        mWordWrapView.addView(tv_garage);
        mWordWrapView.addView(tv_patio);
        mWordWrapView.addView(tv_camera);


    }

    /**
     * Tapping a chip copies its text into the device-name field, replacing what is there; a chip
     * with empty text does nothing.
     */
    private void setWordWrapViewItemOnClick(final TextView view) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String etDeviceName = view.getText().toString();
                if (!TextUtils.isEmpty(etDeviceName)) {
                    mDeviceNameEt.setText(etDeviceName);
                }
            }
        });
    }

    /**
     * Closes the screen, the same as the back button.
     */
    @OnClick(R.id.rl_setting)
    void rightBtn() {
        finish();
    }

    /**
     * Validates the input, then starts the qrKey request. For type 3 only a non-empty name is
     * required. For other types the password is trimmed ("  abc " becomes "abc") and an empty one
     * stays "", while the name and SSID must both be non-empty; the SSID is used untrimmed.
     */
    @OnClick(R.id.input_wifi_next)
    void next() {
        deviceName = mDeviceNameEt.getText().toString();
        wifiName = mWiFiNameEt.getText().toString();
        wifiPsw = mWiFiPswEt.getText().toString();
        if (mAddDeviceType == 3) {
            if (TextUtils.isEmpty(deviceName)) {
                Toast.makeText(this, R.string.add_input_device_name, Toast.LENGTH_LONG).show();
            } else {
                getQrKeyDeviceRegister();
            }
        } else {
            if (TextUtils.isEmpty(wifiPsw)) {
                wifiPsw = "";
            } else {
                wifiPsw = wifiPsw.trim();
            }
            if (TextUtils.isEmpty(deviceName) || TextUtils.isEmpty(wifiName)) {
                Toast.makeText(this, R.string.add_input_wifi, Toast.LENGTH_LONG).show();
            } else {
                // On confirm, the password is saved under the SSID before the request starts, so
                // it is stored even if the request later fails.
                ShowConfirmWiFiInfoDialog.showProgressDialog(this, wifiName, wifiPsw, new ShowConfirmWiFiInfoDialog.ConfirmClick() {
                    @Override
                    public void confirmClick() {
                        CommentUtils.saveWiFiPasswordToProperty(AddDeviceInputWiFiInfoForScan.this, wifiName, wifiPsw);
                        getQrKeyDeviceRegister();
                    }
                });
            }
        }
    }

    //生成二维码
    private void openQRCodeActivity(String wifiName, String wifiPsw) {
        Intent intent = null;
        // A note flagged Bluetooth (1) goes to the Bluetooth screen; a null note or any other flag
        // goes to the QR-code screen.
        if (mChildNote != null && mChildNote.getIsBluetooth() == 1) {
            intent = new Intent(this, BluetoothToDoorbell.class);
        } else {
            intent = new Intent(this, QRCodeToDoorbell.class);
        }
        // Six newline-terminated lines in fixed order: server root, SSID, password, qrKey,
        // language word, time zone. With SSID "Home" and an empty password the third line is
        // empty. Each field is identified by its position, not its content, so none may contain a
        // newline.
        String json = DoorBellConfig.SERVER_NOT_HTTPS_ROOT + '\n' + wifiName + '\n' + wifiPsw + '\n'
                + mQRKey + '\n' + lang + '\n' + CommentUtils.getCurrentTimeZone() + '\n';
        intent.putExtra(DoorbellApplication.JSON_TO_QRCODE_TO_DOORBELL, json);
        intent.putExtra(DoorbellApplication.JSON_TO_NAME, deviceName);
        intent.putExtra(DoorbellApplication.AP_MODE_FROM_TYPE, mAPModeType);
        intent.putExtra(DoorbellApplication.ADD_DEVICE_TYPE, mAddDeviceType);
        // Forwards the note, possibly null, so the next screen sees the same device info.
        intent.putExtra("CHILDNOTE_EXTRA", mChildNote);
        startActivity(intent);
        // Closes the confirmation dialog once the next screen has started; for type 3 the dialog
        // was never shown, so the check skips the close.
        if (ShowConfirmWiFiInfoDialog.isProgressDialogShowing())
            ShowConfirmWiFiInfoDialog.closeProgressDialog();
    }


    /**
     * Colors a field's label blue while the field has focus and gray when focus leaves.
     */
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
                    // When the password field gains focus while empty, it is filled with the stored
                    // password for the SSID currently typed. Text already in the field is kept.
                    if (TextUtils.isEmpty(mWiFiPswEt.getText())) {
                        String str = mWiFiNameEt.getText().toString();
                        String wifipwd = CommentUtils.getWiFiPasswordFromProperty(this, str);
                        mWiFiPswEt.setText(wifipwd);
                    }
                } else {
                    mWiFiPswTV.setTextColor(getResources().getColor(R.color.input_wifi_info_gray));
                }
                break;
        }
    }


    private void getQrKeyDeviceRegister() {
        // The callback is posted to the UI thread because it touches dialogs and views. Only type
        // 0 counts as success. An empty qrKey, or a missing "content" or "qrKey", shows the
        // network-error toast.
        RequestManager.Companion.getInstance().getQrKeyDeviceRegister(this, deviceName, mLAT, mLNG, (type, body) -> runOnUiThread(() -> {
            // Closes the progress dialog on every result, success or failure, before anything
            // else.
            ProgressDialog.closeProgressDialog();
            if (type == 0) {
                try {
                    mQRKey = ((JSONObject) body).getJSONObject("content").getString("qrKey");
                    if (!TextUtils.isEmpty(mQRKey)) {
                        ProgressDialog.closeProgressDialog();
                        // Passes the values captured in next(), so edits made while the request
                        // was pending are not used.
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
