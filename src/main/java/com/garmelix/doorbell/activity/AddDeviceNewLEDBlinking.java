/*
 * Asks the user whether the device's LED is blinking and passes the add-device data on to the next
 * step. onCreate binds the views and asks for coarse location permission if it is missing. It then
 * reads the current Wi-Fi SSID and the extras from the previous screen, and picks the picture to
 * show. "Yes" opens the scan-based Wi-Fi input screen for the two AP modes named in
 * DoorbellApplication, and AddDeviceConnectWiFi for any other type, forwarding the stored values.
 * "No" and back both close the screen.
 */
package com.garmelix.doorbell.activity;

import app.util.AppUtils;
import app.util.BaseActivity;
import app.util.DebugLog;
import app.util.PermissionUtils;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.dravivia.garmelix.R;
import com.garmelix.doorbell.DoorbellApplication;
import com.garmelix.doorbell.bean.ChildNote;
import com.garmelix.doorbell.widget.ToastUtils;

/**
 * 智能门铃开启wifi界面
 */
public class AddDeviceNewLEDBlinking extends BaseActivity {


    /**
     * Copied from the incoming intent in onCreate and sent forward unchanged by next.
     */
    private String deviceType;
    private String ssid;
    private String password;
    private int deviceId;

    @BindView(R.id.btn_left)
    ImageButton btnLeft;
    @BindView(R.id.activity_title)
    TextView title;
    @BindView(R.id.open_wifi_tip_2)
    ImageView mImageView;

    /**
     * The phone's current Wi-Fi SSID, read once in onCreate and forwarded under the apSsid key; it
     * is not refreshed if the network changes before "yes" is tapped.
     */
    private String networkInfo = "";

    private ChildNote childNote;


    @OnClick(R.id.btn_left)
    void back() {
        finish();
    }

    @OnClick(R.id.blinking_yes)
    void next() {
        Intent intent = new Intent();
        // Calling equals on the constants means a null deviceType simply falls through to
        // AddDeviceConnectWiFi.
        if (DoorbellApplication.apModeFromRegisterByScan.equals(deviceType) || DoorbellApplication.apModeFromRegisterByVoice.equals(deviceType)) {
            intent.setClass(AddDeviceNewLEDBlinking.this, AddDeviceInputWiFiInfoForScan.class);
        } else {
            intent.setClass(AddDeviceNewLEDBlinking.this, AddDeviceConnectWiFi.class);
        }
        intent.putExtra(DoorbellApplication.deviceTypeExtra, deviceType);
        intent.putExtra(DoorbellApplication.apLatitude, ssid);
        intent.putExtra(DoorbellApplication.apLongitude, password);
        intent.putExtra(DoorbellApplication.apSsid, networkInfo);
        intent.putExtra(DoorbellApplication.addDeviceType, deviceId);
        // The ChildNote travels as a Serializable extra; it may be null and is forwarded as it is.
        intent.putExtra("CHILDNOTE_EXTRA", childNote);
        startActivity(intent);
    }

    @OnClick(R.id.blinking_no)
    void no(){
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //Light status bar with dark icons.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        setContentView(R.layout.activity_add_device_new_led_blinking);

        ButterKnife.bind(this);

        title.setText(R.string.add_open_wifi);

        // The request and toast run only when lacksPermission returns true; onCreate goes on to
        // read the SSID without waiting for the user's answer.
        boolean isGrant = PermissionUtils.Companion.lacksPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION);
        if (isGrant) {
//            手动开启权限
            PermissionUtils.Companion.requestPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION);
            DebugLog.logDebug("isGrant", "isGrant2=" + isGrant);
            ToastUtils.showToast(AddDeviceNewLEDBlinking.this, R.string.request_access_location_permission_tips, Toast.LENGTH_LONG);
        }

        networkInfo = AppUtils.getWifiSsid(this);

        Intent intent = getIntent();
        deviceType = intent.getStringExtra(DoorbellApplication.deviceTypeExtra);
        // ssid and password take whatever was sent under the apLatitude and apLongitude keys, and
        // next writes them back under those same keys.
        ssid = intent.getStringExtra(DoorbellApplication.apLatitude);
        password = intent.getStringExtra(DoorbellApplication.apLongitude);
        // Falls back to 0 when the previous screen sent no device index.
        deviceId = intent.getIntExtra(DoorbellApplication.addDeviceType, 0);
        childNote = (ChildNote) getIntent().getSerializableExtra("CHILDNOTE_EXTRA");
        // isZ20 only chooses the picture here; next does not forward it.
        boolean isZ20 = intent.getBooleanExtra("isZ20", false);
        // With no usable static image, the bundled Z20 GIF is shown only when isZ20 is set;
        // otherwise the layout's own image stays.
        if (childNote == null || childNote.getStaticImg() == null || childNote.getStaticImg().isEmpty()) {
            if (isZ20) {
                Glide.with(AddDeviceNewLEDBlinking.this).asGif().load(R.mipmap.z20_gif_img_new).fitCenter().into(mImageView);
            }
        } else {
            // When a static image exists, a non-empty GIF address is preferred, for example a note
            // with both loads the GIF, and one with an empty GIF loads the static image.
            Glide.with(this).load(childNote.getGifImg() != null && !childNote.getGifImg().isEmpty()
                    ? childNote.getGifImg() : childNote.getStaticImg()).fitCenter().into(mImageView);
            // Only the device named "B1" gets the alternative title.
            if (childNote.getName().equals("B1")){
                title.setText(R.string.turn_on_device_title);
            }
        }
    }
}
