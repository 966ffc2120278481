/*
 * Edits a device's LED mode, kept as one int: 0 for off, 1 for the auto row, and 25, 50, 75 or 100
 * for the four level rows. onCreate reads the serial from the intent and restores the stored mode
 * from the saved DeviceInfo into the switch and marker images. After that, level taps and switch
 * changes only update toSetValue. save sends that value with AddCMDUtils.setPropertyLEDMode, and
 * the ACTION_SET_PROPERTY receiver commits and stores it when the reported err_no is 0.
 */
package com.dravivia.garmelix.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dravivia.garmelix.DoorbellApplication;
import com.dravivia.garmelix.R;
import com.dravivia.garmelix.bean.DeviceInfo;
import com.dravivia.garmelix.communication.AddCMDUtils;
import com.dravivia.garmelix.sth.BaseActivity;
import com.dravivia.garmelix.sth.PlayJSONAndObject;
import com.dravivia.garmelix.widget.ProgressDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingFillLight extends BaseActivity {
    /**
     * Serial read from UUID_EXTRA. It is used both to look up the stored DeviceInfo and to address
     * commands.
     */
    String mDeviceSN;
    @BindView(R.id.led_mode_switch) Switch mSwitch;
    @BindView(R.id.title) TextView mTitle;
    @BindView(R.id.right_btn) Button mRigthBtn;
    @BindView(R.id.led_mode_level_1_img)ImageView mLEDModeImg1;
    @BindView(R.id.led_mode_level_2_img)ImageView mLEDModeImg2;
    @BindView(R.id.led_mode_level_3_img)ImageView mLEDModeImg3;
    @BindView(R.id.led_mode_level_4_img)ImageView mLEDModeImg4;
    @BindView(R.id.led_mode_level_auto_img)ImageView mLEDModeImgAuto;
    @BindView(R.id.led_mode_level_views) LinearLayout mLevelViews;

    /**
     * Both stay at 0 when no stored DeviceInfo exists.
     */
    int mOriginalValue = 0;
    /**
     * Mode to send on save; switch changes and level taps write it.
     */
    int toSetValue = 0;
    /**
     * Level remembered when the switch turns off, so switching back on can restore it. Example: at
     * 50, turning off stores 50 and sets toSetValue to 0; turning on sees 0 and restores 50.
     */
    int mLevelBeforeOff = 0;
    SetPropertyBroadcastReceiver mSetPropertyBroadcastReceiver = new SetPropertyBroadcastReceiver();


    /**
     * Does not check which device a result belongs to, so any ACTION_SET_PROPERTY result with text
     * is taken as the answer to the last save.
     */
    class SetPropertyBroadcastReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {

            String resultStr = intent.getStringExtra("result");
            // Closed for every broadcast, even one with an empty result.
            ProgressDialog.closeProgressDialog();
            if(!TextUtils.isEmpty(resultStr)){
                // Starts at -1, so a parse failure or a missing err_no key is reported as a
                // failure.
                int errno = -1;
                try {
                    JSONObject resultJson = new JSONObject(resultStr);
                    errno = resultJson.getInt("err_no");
                    if(errno==0){
                       mOriginalValue = toSetValue;

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if(errno==0){
                    // Persists the confirmed mode for this serial through PlayJSONAndObject.
                    PlayJSONAndObject.savePropertiesFrom(SettingFillLight.this,mDeviceSN,-1,toSetValue);
                    Toast.makeText(SettingFillLight.this,R.string.device_set_success,Toast.LENGTH_LONG).show();

                }else{
                    Toast.makeText(SettingFillLight.this,R.string.device_set_failed,Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    @OnClick(R.id.back_view)
    void back(){finish();}

    @OnClick(R.id.right_btn)
    void save(){

        // Sends toSetValue even when it equals mOriginalValue, and shows no progress dialog; the
        // outcome arrives through the receiver.
        AddCMDUtils.setPropertyLEDMode(mDeviceSN,toSetValue);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);//设置状态栏黑色字体
        setContentView(R.layout.activity_fill_light_setting);
        ButterKnife.bind(this);
        // Registered before the serial is read and before any view state is restored.
        registerRecevier();
        mDeviceSN = getIntent().getStringExtra("UUID_EXTRA");
        mTitle.setText(R.string.led_night_title);
        // Set before the initial setChecked calls below, so restoring a stored mode can fire it.
        // Switching on restores the level chosen before switching off; switching off selects 0.
        mSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

                if(b){
                    mLevelViews.setVisibility(View.VISIBLE);
                    // Only a zero pending value is replaced, so a level already set stays. If the
                    // remembered level is also 0, switching on still leaves 0 to send.
                    if(toSetValue==0) toSetValue = mLevelBeforeOff;

                }else{
                    mLevelViews.setVisibility(View.GONE);
                    // The marker images are left as they are; only the value and the visibility of
                    // the level row change.
                    mLevelBeforeOff = toSetValue;
                    toSetValue = 0;

                }

            }
        });
        DeviceInfo deviceInfo = PlayJSONAndObject.getDeviceInfoFromXML(this,mDeviceSN);
        // Without stored info both values stay 0, and the screen takes the off branch below.
        if(deviceInfo!=null){
            mOriginalValue = deviceInfo.getLedMode();
            toSetValue = mOriginalValue;
        }

        // A stored mode other than 0, 1, 25, 50, 75 or 100 matches no case, so the switch and
        // markers keep their layout defaults.
        switch (mOriginalValue){
            case 0:
                mLevelViews.setVisibility(View.GONE);
                mSwitch.setChecked(false);
                break;
            case 1:
                mLevelViews.setVisibility(View.VISIBLE);
                // setChecked(true) fires the listener, but toSetValue already holds the nonzero
                // stored mode, so the listener leaves it unchanged.
                mSwitch.setChecked(true);
                mLEDModeImgAuto.setVisibility(View.VISIBLE);
                break;
            case 25:
                mLevelViews.setVisibility(View.VISIBLE);
                mLEDModeImg1.setVisibility(View.VISIBLE);
                mSwitch.setChecked(true);
                break;
            case 50:
                mLevelViews.setVisibility(View.VISIBLE);
                mLEDModeImg2.setVisibility(View.VISIBLE);
                mSwitch.setChecked(true);
                break;
            case 75:
                mLevelViews.setVisibility(View.VISIBLE);
                mLEDModeImg3.setVisibility(View.VISIBLE);
                mSwitch.setChecked(true);
                break;
            case 100:
                mLevelViews.setVisibility(View.VISIBLE);
                mLEDModeImg4.setVisibility(View.VISIBLE);
                mSwitch.setChecked(true);
                break;

        }






    }



    @OnClick(R.id.led_mode_level_auto)
    void setLEDModeAuto(){
        // Taps change only the pending value and the marker; nothing is sent until save.
        toSetValue = 1;
        setImgPointVisible(R.id.led_mode_level_auto);

    }


    @OnClick(R.id.led_mode_level_1)
    void setLEDModeLevel1(){
        toSetValue = 25;
        setImgPointVisible(R.id.led_mode_level_1);
    }


    @OnClick(R.id.led_mode_level_2)
    void setLEDModeLevel2(){
        toSetValue = 50;
        setImgPointVisible(R.id.led_mode_level_2);
    }


    @OnClick(R.id.led_mode_level_3)
    void setLEDModeLevel3(){
        toSetValue = 75;
        setImgPointVisible(R.id.led_mode_level_3);
    }


    @OnClick(R.id.led_mode_level_4)
    void setLEDModeLevel4(){
        toSetValue = 100;
        setImgPointVisible(R.id.led_mode_level_4);
    }


    /**
     * Hides all five markers, then shows the one for the tapped row, so one marker is visible
     * after a known id. An unknown id leaves all of them hidden.
     */
    void setImgPointVisible(int id){
        mLEDModeImgAuto.setVisibility(View.GONE);
        mLEDModeImg1.setVisibility(View.GONE);
        mLEDModeImg2.setVisibility(View.GONE);
        mLEDModeImg3.setVisibility(View.GONE);
        mLEDModeImg4.setVisibility(View.GONE);

        switch (id){
            case R.id.led_mode_level_auto:
                mLEDModeImgAuto.setVisibility(View.VISIBLE);
                break;
            case R.id.led_mode_level_1:
                mLEDModeImg1.setVisibility(View.VISIBLE);
                break;
            case R.id.led_mode_level_2:
                mLEDModeImg2.setVisibility(View.VISIBLE);
                break;
            case R.id.led_mode_level_3:
                mLEDModeImg3.setVisibility(View.VISIBLE);
                break;
            case R.id.led_mode_level_4:
                mLEDModeImg4.setVisibility(View.VISIBLE);
                break;

        }
    }

    /**
     * Not exported, so broadcasts from other apps are not delivered here.
     */
    void registerRecevier(){
        IntentFilter ifr = new IntentFilter();
        ifr.addAction(DoorbellApplication.ACTION_SET_PROPERTY);
        ContextCompat.registerReceiver(this, mSetPropertyBroadcastReceiver,ifr, ContextCompat.RECEIVER_NOT_EXPORTED);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registration made in onCreate.
        unregisterReceiver(mSetPropertyBroadcastReceiver);
    }
}
