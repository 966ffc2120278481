/*
 * Asks the user whether the device's LED is blinking, shows a picture of the device and passes the
 * add-device details on to the next step. onCreate reads the mode type, coordinates, device type
 * and ChildNote from the launching intent, reads the phone's current Wi-Fi SSID, and picks the
 * image to show. Tapping yes forwards all of these values to one of two Wi-Fi screens, chosen by
 * mode type. Tapping no or back closes this screen.
 */
package com.dravivia.garmelix.activity;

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
import com.dravivia.garmelix.DoorbellApplication;
import com.dravivia.garmelix.R;
import com.dravivia.garmelix.bean.ChildNote;
import com.dravivia.garmelix.sth.BaseActivity;
import com.dravivia.garmelix.sth.CommentUtils;
import com.dravivia.garmelix.sth.LogUtil;
import com.dravivia.garmelix.sth.PermissionUtil;

public class AddDeviceNewLEDBlinking extends BaseActivity {

    @BindView(R.id.btn_left)
    ImageButton btnLeft;

    @BindView(R.id.title)
    TextView title;

    @BindView(R.id.open_wifi_tip_2)
    ImageView mImageView;

    /**
     * SSID of the phone's current Wi-Fi, read once in onCreate and forwarded under AP_SSID; it is
     * not refreshed if the network changes later.
     */
    private String mWiFiSSID = "";
    private String mAPModeType;
    private String mLAT;
    private String mLNG;
    private int mAddDeviceType;
    private ChildNote mChildNote;

    @OnClick(R.id.blinking_yes)
    void next(){
        Intent intent = new Intent();
        // Registration by scan or by voice goes to the scan Wi-Fi input screen. Any other mode,
        // including a missing mode type, goes to AddDeviceConnectWiFi.
        if(DoorbellApplication.AP_MODE_FROM_REGISTER_BY_SCAN.equals(mAPModeType) ||
                DoorbellApplication.AP_MODE_FROM_REGISTER_BY_VOICE.equals(mAPModeType)){
            intent.setClass(AddDeviceNewLEDBlinking.this, AddDeviceInputWiFiInfoForScan.class);
        }else{
            intent.setClass(AddDeviceNewLEDBlinking.this, AddDeviceConnectWiFi.class);
        }
        intent.putExtra(DoorbellApplication.AP_MODE_FROM_TYPE, mAPModeType);
        intent.putExtra(DoorbellApplication.AP_LAT, mLAT);
        intent.putExtra(DoorbellApplication.AP_LNG, mLNG);
        intent.putExtra(DoorbellApplication.AP_SSID, mWiFiSSID);
        intent.putExtra(DoorbellApplication.ADD_DEVICE_TYPE, mAddDeviceType);
        // The ChildNote is forwarded under the same CHILDNOTE_EXTRA key it was read from, so the
        // next screen reads it the same way.
        intent.putExtra("CHILDNOTE_EXTRA", mChildNote);
        // This screen is not finished, so going back from the next screen returns here.
        startActivity(intent);
    }

    @OnClick(R.id.blinking_no)
    void no(){
        finish();
    }

    @OnClick(R.id.btn_left)
    void back(){
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        /* Light status bar: dark status bar icons */
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        setContentView(R.layout.activity_add_device_new_led_blinking);
        ButterKnife.bind(this);
        title.setText(R.string.add_open_wifi);

        boolean isGrant = PermissionUtil.Companion.checkOnePermission(this, Manifest.permission.ACCESS_COARSE_LOCATION);
        if(isGrant){
            PermissionUtil.Companion.requestOnePermission(this, Manifest.permission.ACCESS_COARSE_LOCATION);
            LogUtil.d("isGrant", "isGrant2="+isGrant);
            Toast.makeText(this,R.string.request_access_location_permission_tips,Toast.LENGTH_LONG).show();
        }
        mWiFiSSID = CommentUtils.getWifiSSID(this);

        Intent intent = getIntent();
        mAPModeType = intent.getStringExtra(DoorbellApplication.AP_MODE_FROM_TYPE);
        mLAT = intent.getStringExtra(DoorbellApplication.AP_LAT);
        mLNG = intent.getStringExtra(DoorbellApplication.AP_LNG);
        // When the extra is absent, the device type defaults to 0.
        mAddDeviceType = intent.getIntExtra(DoorbellApplication.ADD_DEVICE_TYPE, 0);
        mChildNote = (ChildNote) intent.getSerializableExtra("CHILDNOTE_EXTRA");

        boolean isZ20 = intent.getBooleanExtra("isZ20", false);

        // The ChildNote image is used only when the note has a non-empty static image. In that
        // case its GIF is shown if non-empty, otherwise the static image; for example, an empty
        // GIF with a set static image shows the static one. The isZ20 GIF is used only when this
        // test fails, and if neither applies the layout's own image stays.
        if(mChildNote!= null && mChildNote.getStaticImg()!=null && !mChildNote.getStaticImg().isEmpty()) {
            Glide.with(this).load(mChildNote.getGifImg() != null && !mChildNote.getGifImg().isEmpty()
                    ? mChildNote.getGifImg() : mChildNote.getStaticImg())
                    .fitCenter().into(mImageView);
            // For a ChildNote named B1, the title set above is replaced.
            if(mChildNote.getName().equals("B1")){
                title.setText(R.string.turn_on_device_title);
            }
        }else if(isZ20){
            Glide.with(this).asGif().load(R.mipmap.z20_gif_img_new)
                    .fitCenter().into(mImageView);
        }


    }

}
