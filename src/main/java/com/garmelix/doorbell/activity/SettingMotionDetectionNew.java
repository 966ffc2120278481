/*
 * Lets the user pick a motion-detection (PIR) level for a doorbell device on a vertical scale,
 * preview it on a zone view, and save it to the device. onCreate reads the Device from the intent,
 * setupViews restores the last stored PIR value and draws it, and the scale callback keeps the
 * level field current. The save button sends the level shifted left by 8 and shows a progress
 * dialog. The result arrives as a broadcast, and only on success is the value stored locally and
 * pushed as the device property.
 */
package com.garmelix.doorbell.activity;

import app.util.BaseActivity;
import app.util.PreferenceUtils;
import app.util.ScreenUtils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dravivia.garmelix.R;
import com.garmelix.doorbell.DoorbellApplication;
import com.garmelix.doorbell.bean.Device;
import com.garmelix.doorbell.widget.SectorZoneView.MotionDetectionZoneView;
import com.garmelix.doorbell.widget.VerticalScaleView;
import com.garmelix.doorbell.widget.ToastUtils;
import com.garmelix.doorbell.widget.ProgressDialogs;
import app.command.DeviceCommands;
import motion.MotionLevelCalculator;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingMotionDetectionNew extends BaseActivity {

    Device device;

    //保存的PIR数值
    int savedLevel = 0;
    /**
     * Level currently picked on the scale; a value equal to maxLevel means detection is off.
     */
    int level = 0;
    int maxLevel = 26;
    //等待设置的PIR
    int pendingLevelValue = 0;

    @BindView(R.id.btn_right)
    Button mBtnRight;
    @BindView(R.id.detection_set_views)
    RelativeLayout mSetViews;
    @BindView(R.id.detect_level_title)
    TextView mDetectLevelTitle;
    @BindView(R.id.activity_title)
    TextView title;
    @BindView(R.id.setting_tips)
    TextView mTips;
    @BindView(R.id.detect_level_1_tv)
    TextView mTVDes1;
    @BindView(R.id.action_views)
    RelativeLayout mActionViews;
    @BindView(R.id.zone_view)
    MotionDetectionZoneView mZoneView;
    @BindView(R.id.scale_view)
    VerticalScaleView mScaleView;
    @BindView(R.id.scale_view_start_tips)
    TextView mScaleViewStartTips;
    @BindView(R.id.scale_view_end_tips)
    TextView mScaleViewEndTips;


    MotionLevelCalculator.ZoneRange[] levelRanges;

    @OnClick(R.id.btn_left)
    void back() {
        finish();
    }

    /**
     * Sends the level only when it differs from the stored level; the progress dialog stays up
     * until SaveResultReceiver gets a reply.
     */
    @OnClick(R.id.btn_right)
    void saveProperty() {
        // The top of the scale means off, so it is sent as 0.
        if (level == maxLevel) {
            level = 0;
        }
        if (savedLevel != level) {
            ProgressDialogs.show(this, R.string.loading);
            // The device value keeps the level in the upper byte, e.g. level 10 is sent as 2560;
            // the receiver stores this same value on success.
            pendingLevelValue = level << 8;
            DeviceCommands.saveIntProperty(device.getSn(), "PIR", pendingLevelValue);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        setContentView(R.layout.activity_motion_detection_setting_new);
        ButterKnife.bind(this);
        device = getIntent().getParcelableExtra("DEVICE_EXTRA");
        if (DoorbellApplication.isSpecialOem(device.getOem())) {
            maxLevel = 26;
        }
        setupViews();
        registerSaveReceiver();
    }

    private void setupViews() {
        title.setText(R.string.device_motion_title);
        mScaleViewStartTips.setText(String.format(getResources().getString(R.string.param_approx), "1"));
        mScaleViewEndTips.setText(String.format(getResources().getString(R.string.param_approx), "" + maxLevel));
        levelRanges = new MotionLevelCalculator().buildRanges(maxLevel);
        int[] windowWH = ScreenUtils.getScreenSize(this);
        // Sizes the zone view to half the screen width wide and one full screen width tall.
        final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mZoneView.getLayoutParams();
        params.width = windowWH[0] / 2;
        params.height = windowWH[0];
        mZoneView.setLayoutParams(params);
        // Defaults to the device's motion value in the same shifted form when nothing has been
        // stored for this serial number.
        int savedPIRValue = PreferenceUtils.getInt(this, "DEVICE_PIR_" + device.getSn(), device.getMotionValue() << 8);
        // Values 1 to 3 are mapped to thirds of the scale; with maxLevel 26 they become 8, 17 and
        // 26. Any other value is shifted right by 8, so 2560 becomes 10.
        if (savedPIRValue == 1)
            savedLevel = maxLevel / 3;
        else if (savedPIRValue == 2)
            savedLevel = maxLevel * 2 / 3;
        else if (savedPIRValue == 3)
            savedLevel = maxLevel;
        else
            savedLevel = savedPIRValue >> 8;
        // level is clamped with savedLevel, so saving without moving the scale never sends a level
        // above maxLevel; anything at or above maxLevel shows as off.
        level = savedLevel;
        //保存的PIR值大于最大值
        if (savedLevel > maxLevel)
            savedLevel = level = maxLevel;
        if (savedLevel < 0) {
            savedLevel = 0;
        }
        // Picks the colour range for the level; ranges are indexed from 0, so level n uses entry n
        // - 1.
        int i = savedLevel - 1 >= 0 ? savedLevel - 1 : 0;
        //当前PIR为0值
        if (savedLevel == 0) {
            savedLevel = maxLevel;
            i = savedLevel - 1;//将PIR设置成最大值显示
        }
        mZoneView.setGradientColors(levelRanges[i].start, levelRanges[i].end);
        mScaleView.setMin(0);
        mScaleView.setMax(maxLevel);
        mScaleView.setValue(savedLevel);
        mScaleView.setInterval(5);
        mScaleView.setTextOffset(20);
        // Users who are not the device owner can only view the level: the scale ignores touches
        // and the save button is hidden.
        if (!device.isOwner()) {
            mScaleView.setTouchable(false);
            mBtnRight.setVisibility(View.GONE);
            mTips.setVisibility(View.VISIBLE);
        }
        showLevelText(level);
        mScaleView.setSetValueCallBack(this::setLevel);
        mBtnRight.setText(R.string.save);
    }

    /**
     * Called by the scale on each change; clamps the value into 1 to maxLevel, so 0 becomes 1 and
     * 30 becomes 26 when maxLevel is 26.
     */
    private void setLevel(int level) {
        if (level < 1) {
            level = 1;
        }
        if (level > maxLevel) {
            level = maxLevel;
        }
        mZoneView.setGradientColors(levelRanges[level - 1].start, levelRanges[level - 1].end);
        this.level = level;
        showLevelText(level);
    }

    /**
     * Levels 1 to 8 show high sensitivity, 9 to 15 medium and 16 up to maxLevel - 1 low. A level
     * of 0 or maxLevel and above shows detection as off.
     */
    private void showLevelText(int level) {
        if (level >= maxLevel || level == 0) {
            mTVDes1.setText(R.string.param_pir_close);
            mDetectLevelTitle.setText("");
        } else {
            if (level <= 8) {
                mTVDes1.setText(R.string.param_pir_high_new);
                mDetectLevelTitle.setText(getResources().getString(R.string.param_sensitive_good) + " - ");
            } else if (level <= 15) {
                mTVDes1.setText(R.string.param_pir_medium_new);
                mDetectLevelTitle.setText(getResources().getString(R.string.param_sensitive_medium) + " - ");
            } else {
                mTVDes1.setText(R.string.param_pir_low_new);
                mDetectLevelTitle.setText(getResources().getString(R.string.param_sensitive_low) + " - ");
            }
        }
    }

    /**
     * Created with the activity, registered in onCreate and unregistered in onDestroy.
     */
    SaveResultReceiver receiver = new SaveResultReceiver();

    void registerSaveReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(DoorbellApplication.savePropertyAction);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // On API 33 and above the receiver is registered as not exported, so only broadcasts
            // from inside the app reach it.
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            ContextCompat.registerReceiver(this, receiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
        }
    }

    class SaveResultReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The progress dialog is closed for any broadcast, but an empty result shows no toast.
            String result = intent.getStringExtra("result");
            ProgressDialogs.dismiss();
            if (!TextUtils.isEmpty(result)) {
                // Stays -1 when the JSON cannot be parsed or has no err_no, which leads to the
                // failure toast.
                int err_no = -1;
                try {
                    err_no = new JSONObject(result).getInt("err_no");
                    // After a successful save, savedLevel matches level, so saving again without a
                    // change sends nothing.
                    if (err_no == 0)
                        savedLevel = level;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (err_no == 0) {
                    // Stores the shifted value that was sent, so the next setupViews starts from
                    // it.
                    PreferenceUtils.putInt(SettingMotionDetectionNew.this, "DEVICE_PIR_" + device.getSn(), pendingLevelValue);
                    DeviceCommands.setIntProperty(device.getSn(), "PIR", pendingLevelValue);
                    ToastUtils.show(SettingMotionDetectionNew.this, R.string.device_set_success, Toast.LENGTH_LONG);
                } else {
                    ToastUtils.show(SettingMotionDetectionNew.this, R.string.device_set_failed, Toast.LENGTH_LONG);
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate.
        unregisterReceiver(receiver);
    }
}
