/*
 * Lets the user turn the doorbell's LED fill light off or pick a level, and sends that choice to
 * the device. onCreate reads the device id, loads the stored info, and shows the current mode by
 * setting the switch and the tick image of the matching level. The switch and the level taps only
 * change pendingLedMode. save sends that value, and LedModeResultReceiver commits it and stores it
 * locally when the device reports success. The modes used are 0 when switched off, 1 for auto, and
 * 25, 50, 75 and 100 for the four levels.
 */
package com.garmelix.doorbell.activity;

import app.command.DeviceCommands;
import app.util.BaseActivity;
import app.util.DeviceInfoStore;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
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

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dravivia.garmelix.R;
import com.garmelix.doorbell.DoorbellApplication;
import com.garmelix.doorbell.bean.DeviceInfo;
import com.garmelix.doorbell.widget.LoadingDialog;
import com.garmelix.doorbell.widget.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingFillLight extends BaseActivity {

    /**
     * Device id from the intent, used both to load stored info and to address the command.
     */
    String uuid;

    @BindView(R.id.btn_right)
    Button mRigthBtn;
    @BindView(R.id.led_mode_switch)
    Switch mSwitch;
    @BindView(R.id.led_mode_level_views)
    LinearLayout mLevelViews;
    @BindView(R.id.led_mode_level_1_img)
    ImageView mLEDModeImg1;
    @BindView(R.id.led_mode_level_2_img)
    ImageView mLEDModeImg2;
    @BindView(R.id.led_mode_level_3_img)
    ImageView mLEDModeImg3;
    @BindView(R.id.led_mode_level_4_img)
    ImageView mLEDModeImg4;
    @BindView(R.id.led_mode_level_auto_img)
    ImageView mLEDModeImgAuto;
    @BindView(R.id.activity_title)
    TextView mTitle;

    /**
     * ledMode is the committed mode and pendingLedMode is what save sends. pendingLedMode stays 0
     * (off, as shown) when there is no stored info and the user picks nothing.
     */
    int ledMode = 0, pendingLedMode = 0, levelBeforeOff = 0;

    /**
     * Registered in onCreate before anything can be sent, and released in onDestroy.
     */
    LedModeResultReceiver resultReceiver = new LedModeResultReceiver();

    void registerResultReceiver(){
        IntentFilter filter = new IntentFilter();
        filter.addAction(DoorbellApplication.ledModeResultAction);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(resultReceiver, filter,Context.RECEIVER_NOT_EXPORTED);
        }else
            ContextCompat.registerReceiver(this, resultReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);


        setContentView(R.layout.activity_fill_light_setting);

        ButterKnife.bind(this);
        // Registered before the views are filled in, so a reply can be handled as soon as save is
        // possible.
        registerResultReceiver();
        Intent intent = getIntent();
        uuid = intent.getStringExtra("UUID_EXTRA");
        mTitle.setText(R.string.led_night_title);
        // This listener is set before the initial switch state below, so setChecked(true) there
        // also runs it and shows the level row.
        mSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    mLevelViews.setVisibility(View.VISIBLE);
                    // Switching on again restores the level whose tick is still shown. For example,
                    // with the stored mode 50, off and on again sends 50, not 0.
                    if (pendingLedMode == 0) pendingLedMode = levelBeforeOff;
                } else {
                    mLevelViews.setVisibility(View.GONE);
                    levelBeforeOff = pendingLedMode;
                    pendingLedMode = 0;
                }
            }
        });

        DeviceInfo deviceInfo = DeviceInfoStore.loadDeviceInfo(this, uuid);

        // Without stored info, ledMode stays 0 and the screen opens with the light shown as off.
        if (deviceInfo != null) {
            ledMode = deviceInfo.getLedMode();
            pendingLedMode = ledMode;
        }


        // Any value other than these six leaves the switch and the ticks as the layout defines
        // them.
        switch (ledMode) {
            case 0:
                mLevelViews.setVisibility(View.GONE);
                mSwitch.setChecked(false);
                break;
            case 1:
                mLevelViews.setVisibility(View.VISIBLE);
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

    @Override
    protected void onDestroy() {
        super.onDestroy();

        unregisterReceiver(resultReceiver);
    }

    /**
     * Hides every tick and then shows the one for the tapped row, so at most one level appears
     * selected; an unknown id leaves none shown.
     */
    void highlightLevel(int id) {
        mLEDModeImgAuto.setVisibility(View.GONE);
        mLEDModeImg1.setVisibility(View.GONE);
        mLEDModeImg2.setVisibility(View.GONE);
        mLEDModeImg3.setVisibility(View.GONE);
        mLEDModeImg4.setVisibility(View.GONE);
        switch (id) {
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
        }
    }

    @OnClick(R.id.btn_left)
    void back() {
        finish();
    }

    @OnClick(R.id.led_mode_level_auto)
    void setLEDModeAuto() {
        // Tapping a row only changes pendingLedMode and the tick; nothing is sent until save.
        pendingLedMode = 1;
        highlightLevel(R.id.led_mode_level_auto);
    }

    @OnClick(R.id.led_mode_level_1)
    void setLEDModeLevel1() {
        pendingLedMode = 25;
        highlightLevel(R.id.led_mode_level_1);
    }

    @OnClick(R.id.led_mode_level_2)
    void setLEDModeLevel2() {
        pendingLedMode = 50;
        highlightLevel(R.id.led_mode_level_2);
    }

    @OnClick(R.id.led_mode_level_3)
    void setLEDModeLevel3() {
        pendingLedMode = 75;
        highlightLevel(R.id.led_mode_level_3);
    }

    @OnClick(R.id.led_mode_level_4)
    void setLEDModeLevel4() {
        pendingLedMode = 100;
        highlightLevel(R.id.led_mode_level_4);
    }

    @OnClick(R.id.btn_right)
    void save() {
        // Sends pendingLedMode as it is, even when it equals ledMode; the reply arrives through
        // LedModeResultReceiver.
        DeviceCommands.setLedMode(uuid, pendingLedMode);
    }

    class LedModeResultReceiver extends BroadcastReceiver {

        /**
         * Dismisses the loading dialog on every reply, then reads err_no. It accepts any reply on
         * this action without checking which device sent it.
         */
        @Override
        public void onReceive(Context context, Intent intent) {

            String extra = intent.getStringExtra("result");

            LoadingDialog.dismiss();

            if (!TextUtils.isEmpty(extra)) {
                // Starts at -1, so a reply that fails to parse or lacks err_no is reported as a
                // failure.
                int err_no = -1;
                try {
                    JSONObject jo = new JSONObject(extra);
                    err_no = jo.getInt("err_no");
                    if (err_no == 0) {
                        ledMode = pendingLedMode;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }


                if (err_no == 0) {
                    // Runs only when err_no is 0, and passes -1 together with the new
                    // pendingLedMode.
                    DeviceInfoStore.saveHttpProperties(SettingFillLight.this, uuid, -1, pendingLedMode);
                    ToastUtils.showToastById(SettingFillLight.this, R.string.device_set_success, Toast.LENGTH_LONG);
                } else
                    ToastUtils.showToastById(SettingFillLight.this, R.string.device_set_failed, Toast.LENGTH_LONG);
            }
        }
    }
}
