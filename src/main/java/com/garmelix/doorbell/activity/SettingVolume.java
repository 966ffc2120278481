/*
 * Shows a device's ring volume on a seek bar and lets users who may edit it save a new value.
 * onCreate reads the device UUID and the "ROLE_EXTRA" edit flag and registers VolumeResultReceiver
 * for savePropertyAction. It then calls initView, which loads the stored volume from
 * DeviceInfoStore. saveProperty copies the bar position into selectedVolume and sends it through
 * DeviceCommands.saveIntProperty only when it differs from savedVolume. When err_no is 0, the
 * receiver makes that value the new savedVolume and writes it to DeviceInfoStore.
 */
package com.garmelix.doorbell.activity;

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
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dravivia.garmelix.R;
import com.garmelix.doorbell.DoorbellApplication;
import com.garmelix.doorbell.bean.DeviceInfo;
import com.garmelix.doorbell.widget.ProgressDialogs;
import com.garmelix.doorbell.widget.ToastUtils;

import app.command.DeviceCommands;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingVolume extends BaseActivity {

    @BindView(R.id.activity_title)
    TextView title;
    @BindView(R.id.btn_right)
    Button mBtnRight;
    @BindView(R.id.volume_value)
    TextView mVolumeValue;
    @BindView(R.id.volume_sb)
    SeekBar mSB;

    @BindView(R.id.setting_tips)
    TextView mTips;

    /**
     * Read from "ROLE_EXTRA" with a default of false, so a missing extra makes the screen
     * read-only.
     */
    boolean canEdit;
    String deviceUuid;
    /**
     * The last volume known to be on the device: it is loaded in initView and replaced after a
     * confirmed save, and stays 0 when no stored DeviceInfo exists.
     */
    int savedVolume = 0;
    /**
     * The value sent with the pending request; the receiver reads it, so it is set before the
     * command goes out.
     */
    int selectedVolume;

    VolumeResultReceiver resultReceiver = new VolumeResultReceiver();

    private void initView() {
        title.setText("音量设置");
        mBtnRight.setText("保存");

        // Relies on deviceUuid already being read, which onCreate does before calling initView.
        DeviceInfo dev = DeviceInfoStore.loadDeviceInfo(this, deviceUuid);
        if (dev != null) {
            savedVolume = dev.getRingVolume();
        }

        // setProgress runs before the listener is attached, so the label is filled in by hand
        // here; afterwards the listener keeps it in step with every change.
        mVolumeValue.setText(savedVolume + "");
        mSB.setProgress(savedVolume);
        mSB.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                mVolumeValue.setText(progress + "");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // In read-only mode save is hidden, the bar is disabled and the tip is shown, but the
        // current volume is still displayed.
        if (!canEdit) {
            mBtnRight.setVisibility(View.GONE);
            mSB.setEnabled(false);
            mTips.setVisibility(View.VISIBLE);
        }
    }

    void registerResultReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(DoorbellApplication.savePropertyAction);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU){
            registerReceiver(resultReceiver,filter,Context.RECEIVER_NOT_EXPORTED);
        }else{
            ContextCompat.registerReceiver(this, resultReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
        }
    }

    @OnClick(R.id.btn_left)
    void back() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);//设置状态栏黑色字体
        setContentView(R.layout.activity_volume_setting);
        ButterKnife.bind(this);
        deviceUuid = getIntent().getStringExtra("UUID_EXTRA");
        canEdit = getIntent().getBooleanExtra("ROLE_EXTRA", false);
        registerResultReceiver();
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(resultReceiver);
    }

    /**
     * Sends only a changed value. Example: saved 5 with the bar at 5 shows a toast and sends
     * nothing; with the bar at 7 it sends 7 under the key "ring_volume".
     */
    @OnClick(R.id.btn_right)
    void saveProperty() {
        selectedVolume = mSB.getProgress();
        if (savedVolume != selectedVolume) {
            ProgressDialogs.show(this, R.string.loading);
            DeviceCommands.saveIntProperty(deviceUuid, "ring_volume", selectedVolume);
        } else {
            ToastUtils.showToastText(this, "无需保存", Toast.LENGTH_LONG);
        }
    }

    /**
     * Handles replies to saveProperty. Any savePropertyAction broadcast dismisses the dialog; an
     * empty result shows no toast.
     */
    class VolumeResultReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String resp = intent.getStringExtra("result");
            ProgressDialogs.dismiss();
            if (!TextUtils.isEmpty(resp)) {
                // Starts at -1, so a parse failure counts as a failed save.
                int resultCode = -1;
                try {
                    JSONObject jsonObject = new JSONObject(resp);
                    resultCode = jsonObject.getInt("err_no");
                    // Updating savedVolume makes a later save of the same value count as unchanged
                    // and send nothing.
                    if (resultCode == 0) {
                        savedVolume = selectedVolume;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (resultCode == 0) {
                    // Stores the new volume locally so that initView shows it the next time this
                    // screen opens. Unlike the network screen, this one stays open after success.
                    DeviceInfoStore.saveHttpProperties(SettingVolume.this,deviceUuid,-1,selectedVolume);
                    ToastUtils.showToastText(SettingVolume.this, "设置成功", Toast.LENGTH_LONG);
                } else {
                    ToastUtils.showToastText(SettingVolume.this, "设置失败", Toast.LENGTH_LONG);
                }

            }
        }
    }
}
