/*
 * Shows the step of adding a device where the user joins the device's Wi‑Fi, then checks the
 * phone's current Wi‑Fi when Next is tapped. onCreate reads the AP mode type, latitude, longitude
 * and device type from the launching intent and sets DoorbellApplication.isAPChangingNetwork,
 * which onDestroy clears. If isWiFiReady allows it, next passes those four values unchanged to
 * AddDeviceInputWiFiInfo, and otherwise it shows a toast. The system back key is ignored, so only
 * the title-bar back button leaves the screen.
 */
package com.dravivia.garmelix.activity;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dravivia.garmelix.DoorbellApplication;
import com.dravivia.garmelix.R;
import com.dravivia.garmelix.sth.BaseActivity;

import java.util.List;
import java.util.Locale;

public class AddDeviceConnectWiFi extends BaseActivity {
    @BindView(R.id.btn_left)
    ImageButton btnLeft;

    @BindView(R.id.title)
    TextView title;

    @BindView(R.id.open_wifi_tip)
    ImageView mDeviceImg;

    WifiManager mWifiManager;

    @OnClick(R.id.connect_wifi_next)
    void next() {

        if (isWiFiReady()) {
            goNext();
        } else {
            Toast.makeText(this, R.string.add_connect_doorbell, Toast.LENGTH_LONG).show();
        }
    }

    private void goNext() {
        Intent intent = new Intent(AddDeviceConnectWiFi.this, AddDeviceInputWiFiInfo.class);
        intent.putExtra(DoorbellApplication.AP_MODE_FROM_TYPE, mAPModeType);
        intent.putExtra(DoorbellApplication.AP_LAT, mLAT);
        intent.putExtra(DoorbellApplication.AP_LNG, mLNG);
        intent.putExtra(DoorbellApplication.ADD_DEVICE_TYPE, mAddDeviceType);
        startActivity(intent);
    }

    /**
     * Returns false only when a usable SSID is found that contains neither "doorbell" nor
     * "batterycam", ignoring case. For example, "\"Home\"" loses its quotes, is kept, and gives
     * false. "<unknown ssid>" is blanked and falls through to the lookup below. Any SSID that ends
     * up empty gives true, and so does a missing connection info.
     */
    private boolean isWiFiReady() {

        String wifiSSID = "";
        WifiInfo info = mWifiManager.getConnectionInfo();

        if (info != null) {
            wifiSSID = info.getSSID();

            if (TextUtils.isEmpty(wifiSSID)) {
                wifiSSID = "";
            } else {
                // Angle-bracketed values are placeholders rather than names. Unquoted names are
                // discarded as well, so only quoted SSIDs survive this step.
                if (wifiSSID.startsWith("<") && wifiSSID.endsWith(">")) {
                    wifiSSID = "";
                } else if (wifiSSID.startsWith("\"") && wifiSSID.endsWith("\"")) {
                    wifiSSID = wifiSSID.substring(1, (wifiSSID.length() - 1));
                } else {
                    wifiSSID = "";
                }
                // A doorbell SSID is blanked too, so it is read again from the saved network list
                // below before the final test.
                if (TextUtils.isEmpty(wifiSSID) ||
                        wifiSSID.toLowerCase(Locale.US).contains("doorbell")) {
                    wifiSSID = "";
                }
            }
            // Fall back to the SSID of the configured network with the current network id
            if (TextUtils.isEmpty(wifiSSID)) {
                int netwrid = info.getNetworkId();
                List<WifiConfiguration> configs = mWifiManager.getConfiguredNetworks();
                // getConfiguredNetworks can return null, and then the loop is skipped. The loop
                // does not stop at a match, so the last config with this id wins.
                if (configs != null)
                for (WifiConfiguration config : configs) {
                    if (config.networkId == netwrid) {
                        wifiSSID = config.SSID;
                    }
                }
                // Saved SSIDs carry quotes, and every quote is removed, so "\"Doorbell_1\""
                // becomes "Doorbell_1".
                wifiSSID = wifiSSID.replace("\"", "");
            }

        } else {
            wifiSSID = "";
        }
        if (TextUtils.isEmpty(wifiSSID)) {
            return true;
        } else if (wifiSSID.toLowerCase(Locale.US).contains("doorbell")
                || wifiSSID.toLowerCase(Locale.US).contains("batterycam")) {
            return true;
        }
        return false;
    }


    @OnClick(R.id.btn_left)
    void back() {
        finish();
    }

    private String mAPModeType;
    private String mLAT;
    private String mLNG;
    private int mAddDeviceType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        setContentView(R.layout.activity_add_device_connect_wifi);
        ButterKnife.bind(this);
        title.setText(R.string.add_connect_wifi);
        mWifiManager = (WifiManager) getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);

        Intent intent = getIntent();
        DoorbellApplication.isAPChangingNetwork = true;
        mAPModeType = intent.getStringExtra(DoorbellApplication.AP_MODE_FROM_TYPE);
        mLAT = intent.getStringExtra(DoorbellApplication.AP_LAT);
        mLNG = intent.getStringExtra(DoorbellApplication.AP_LNG);
        // Defaults to 0 when the extra is missing, which keeps the default image.
        mAddDeviceType = intent.getIntExtra(DoorbellApplication.ADD_DEVICE_TYPE, 0);
        // Any nonzero device type, not one specific value, swaps in the alternate tip image.
        if (mAddDeviceType != 0) {
            mDeviceImg.setImageResource(R.mipmap.add_device_connect_wifi_tip_b);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DoorbellApplication.isAPChangingNetwork = false;
    }

    @Override
    public void onBackPressed() {
    }

    final int LOOK_WIFI_READY = 1;
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

        }
    };
}
