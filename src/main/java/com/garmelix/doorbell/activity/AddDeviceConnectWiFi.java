/*
 * Checks whether the phone is on the doorbell's own network before moving on to
 * AddDeviceInputWiFiInfo, and shows a toast otherwise. onCreate reads the serial, model, key and
 * type from the launching intent, and openInputWiFiInfo forwards them under the same keys, so the
 * values pass through unchanged. The shared flag DoorbellApplication.isAPChangingNetwork stays
 * raised from onCreate until onDestroy. The system back action does nothing, so the user leaves
 * through the on-screen button.
 */
package com.garmelix.doorbell.activity;

import app.util.BaseActivity;

import android.annotation.SuppressLint;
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

import com.dravivia.garmelix.R;
import com.garmelix.doorbell.DoorbellApplication;
import com.garmelix.doorbell.widget.ToastUtils;

import java.util.List;
import java.util.Locale;

public class AddDeviceConnectWiFi extends BaseActivity {

    final int MSG_INIT = 1;
    Handler handler;

    private String deviceSerial;
    private String deviceKey;
    private String deviceModel;
    /**
     * 0 keeps the layout's tip image; any other value switches to the alternate image in onCreate
     * and is forwarded as is.
     */
    private int deviceType;

    @BindView(R.id.activity_title)
    TextView title;
    @BindView(R.id.btn_left)
    ImageButton btnLeft;
    WifiManager wifiManager;
    @BindView(R.id.open_wifi_tip)
    ImageView mDeviceImg;



    public AddDeviceConnectWiFi() {

        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
            }
        };

    }

    @OnClick(R.id.btn_left)
    void back() {
        finish();
    }

    @OnClick(R.id.connect_wifi_next)
    void next() {
        // A true result also covers a network name that cannot be read, so the user can proceed
        // whenever the name is unknown.
        if (isDoorbellWifi()) {
            openInputWiFiInfo();
        } else {
            ToastUtils.showToast(AddDeviceConnectWiFi.this, R.string.add_connect_doorbell, Toast.LENGTH_LONG);
        }
    }

    private void openInputWiFiInfo() {
        Intent intent = new Intent(AddDeviceConnectWiFi.this,
                AddDeviceInputWiFiInfo.class);
        // Each extra uses the key it was read under in onCreate, so the model travels under the
        // latitude key and the key under the longitude key.
        intent.putExtra(DoorbellApplication.APP_DEVICE_SERIAL,deviceSerial);
        intent.putExtra(DoorbellApplication.APP_DOORBELL_LATITUDE,deviceModel);
        intent.putExtra(DoorbellApplication.APP_DOORBELL_LONGITUDE,deviceKey);
        intent.putExtra(DoorbellApplication.APP_ADD_DEVICE_TYPE,deviceType);
        startActivity(intent);
    }

    // True when the current network is unknown or looks like the doorbell's own hotspot.
    @SuppressLint("MissingPermission")
    private boolean isDoorbellWifi() {
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        String currentSSID= "";
        if (wifiInfo != null) {
            String wifiSSID= wifiInfo.getSSID();
            if (!TextUtils.isEmpty(wifiSSID)){
                // Angle brackets mark a placeholder such as <unknown ssid> rather than a real
                // name, so it counts as no name.
                if (wifiSSID.startsWith("<") && wifiSSID.endsWith(">")){
                    currentSSID ="";
                }else if (wifiSSID.startsWith("\"") && wifiSSID.endsWith("\"")){
                    // Real names arrive wrapped in double quotes, e.g. "HomeNet" with quotes
                    // becomes HomeNet. A name without quotes leaves currentSSID empty and falls
                    // through to the lookup below.
                    currentSSID = TextUtils.substring(wifiSSID, 1, wifiSSID.length() - 1);
                }
                // A name containing doorbell is cleared here so it is read again from the saved
                // configuration. For example, Doorbell_12 is dropped, found again by network id,
                // and still matches in the final test.
                if (!TextUtils.isEmpty(currentSSID) && currentSSID.toLowerCase(Locale.US).contains("doorbell")) {
                    currentSSID = "";
                }
            }
            if (TextUtils.isEmpty(currentSSID)){
                // Fall back to the saved configuration of the connected network
                int networkId = wifiInfo.getNetworkId();
                List<WifiConfiguration> configurationList = wifiManager.getConfiguredNetworks();
                // If several entries share the id, the last match is the one kept. With Wi-Fi off
                // the list is null and the name stays unknown.
                if (configurationList != null)
                for (WifiConfiguration wifiConfiguration : configurationList) {
                    if (wifiConfiguration.networkId == networkId) {
                        currentSSID =  wifiConfiguration.SSID;
                    }
                }
                // Strips the quotes that saved configurations keep around names. If no entry
                // matched the id, the value is still empty and the method returns true.
                currentSSID = currentSSID.replace("\"", "");
            }
        }

        // Locale.US keeps the case folding the same in any device language. For example, HomeNet
        // returns false and BatteryCam_7 returns true.
        if (TextUtils.isEmpty(currentSSID)){
            return true;
        }else if (currentSSID.toLowerCase(Locale.US).contains("doorbell")
                || currentSSID.toLowerCase(Locale.US).contains("batterycam")){
            return true;
        }else {
            return false;
        }
    }


    // Back navigation is disabled on this screen
    @Override
    public void onBackPressed() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View decorView = getWindow().getDecorView();
        int uiOptions = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        decorView.setSystemUiVisibility(uiOptions);

        setContentView(R.layout.activity_add_device_connect_wifi);
        ButterKnife.bind(this);
        title.setText(R.string.add_connect_wifi);
        // Takes the Wi-Fi service from the application context so the manager does not hold on to
        // this activity.
        wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);

        Intent intent = getIntent();
        // The flag stays true until onDestroy lowers it, covering the whole life of this screen,
        // including time spent in the background.
        DoorbellApplication.isAPChangingNetwork = true;
        deviceSerial = intent.getStringExtra(DoorbellApplication.APP_DEVICE_SERIAL);
        deviceModel = intent.getStringExtra(DoorbellApplication.APP_DOORBELL_LATITUDE);
        deviceKey = intent.getStringExtra(DoorbellApplication.APP_DOORBELL_LONGITUDE);
        deviceType = intent.getIntExtra(DoorbellApplication.APP_ADD_DEVICE_TYPE, 0);
        // A missing extra defaults to 0 and keeps the layout's image.
        if (deviceType!=0){
            mDeviceImg.setImageResource(R.mipmap.add_device_connect_wifi_tip_b);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DoorbellApplication.isAPChangingNetwork = false;
    }
}
