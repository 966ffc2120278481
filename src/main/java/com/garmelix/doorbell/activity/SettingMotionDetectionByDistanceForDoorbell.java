/*
 * Lets a user pick a motion-detection distance on a three-step scale and an alert duration from a
 * slide-up panel, then saves both for one device. setupViews reads the stored packed PIR value and
 * the duration from preferences keyed by the device serial, and the scale callback maps each step
 * to a distance level that drives the zone view and the description text. saveProperty sends the
 * packed distance to the device and waits; PirResultReceiver, registered in onCreate and removed
 * in onDestroy, reads err_no from the broadcast and, only when it is zero, stores both values and
 * updates savedMotionLevel. The level and duration fields are shared between these paths to decide
 * what changed.
 */
package com.garmelix.doorbell.activity;

import app.util.BaseActivity;
import app.util.DebugLog;
import app.util.PreferenceUtils;
import app.util.ScreenUtils;
import app.command.DeviceCommands;
import motion.MotionLevelCalculator;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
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
import com.garmelix.doorbell.widget.SectorZoneView.MotionDetectionZoneViewByDistanceForDoorbell;
import com.garmelix.doorbell.widget.VerticalScaleViewByDistanceForDoorbell;
import com.garmelix.doorbell.widget.ToastUtils;
import com.garmelix.doorbell.widget.ProgressDialogs;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Settings screen for a doorbell's motion detection distance and alert duration. Only an owner can
 * move the scale or save, and a distance save is confirmed by a result broadcast before anything is
 * written to preferences; a duration change alone is written at once.
 */
public class SettingMotionDetectionByDistanceForDoorbell extends BaseActivity {

    /**
     * Device being configured, read from the intent extra in onCreate before setupViews runs; its
     * serial forms every preference key and command target here.
     */
    Device device;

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
    MotionDetectionZoneViewByDistanceForDoorbell mZoneView;

    @BindView(R.id.scale_view)
    VerticalScaleViewByDistanceForDoorbell mScaleView;

    @BindView(R.id.scale_view_start_tips)
    TextView mScaleViewStartTips;

    @BindView(R.id.scale_view_end_tips)
    TextView mScaleViewEndTips;

    @BindView(R.id.action_alert_switch)
    RelativeLayout mRelativeLayoutAlertSwitch;

    @BindView(R.id.alter_views)
    RelativeLayout mRelativeLayoutAlertViews;

    @BindView(R.id.alter_views_content)
    RelativeLayout mRelativeLayoutAlertViewsContent;


    @BindView(R.id.alert_check_closed)
    ImageView mAlertViewsClosed;

    @BindView(R.id.alert_check_2)
    ImageView mAlertViews2;

    @BindView(R.id.alert_check_5)
    ImageView mAlertViews5;

    @BindView(R.id.alert_check_10)
    ImageView mAlertViews10;

    @BindView(R.id.action_alert_value)
    TextView mAlertViewsValue;

    /**
     * Distance level last confirmed: loaded from preferences and clamped to 0..15, then replaced
     * by selectedMotionLevel only when the device reports err_no 0. saveProperty compares against
     * it to decide whether to send a command.
     */
    int savedMotionLevel = 0;
    /**
     * Duration last written to preferences; compared with alertDuration so a duration-only save
     * happens once per change.
     */
    int loadedDuration = 0;

    /**
     * Distance level the screen currently shows; after any scale move it is 1, 5 or 15.
     */
    int selectedMotionLevel = 0;

    /**
     * Duration picked in the panel, set to 0, 120, 300 or 600 by the click handlers and read by
     * updateAlertChecks.
     */
    private int alertDuration = 0;

    /**
     * selectedMotionLevel shifted left by eight bits at send time; the receiver stores and applies
     * this exact value, so the value written matches the one that was sent.
     */
    int pendingMotionValue = 0;


    /**
     * Fills labels, sizes the zone view, restores saved values and wires the scale callback. It
     * reads device and the bound views, so onCreate calls it only after ButterKnife.bind and the
     * intent read.
     */
    private void setupViews() {
        title.setText(R.string.device_motion_title);
        mScaleViewStartTips.setText(String.format(getResources().getString(R.string.param_approx), "1"));
        mScaleViewEndTips.setText(String.format(getResources().getString(R.string.param_approx), "15"));

        new MotionLevelCalculator();

        int[] screen = ScreenUtils.getScreenSize(this);

        RelativeLayout.LayoutParams relParams1 = (RelativeLayout.LayoutParams) mZoneView.getLayoutParams();

        // The zone view ends up half as wide as it is tall, both sizes taken from the first
        // element of the screen size.
        relParams1.width = screen[0] / 2;

        relParams1.height = screen[0];

        mZoneView.setLayoutParams(relParams1);

        // Map the device's motion value to a default detection distance
        int tmpDefaultMotionLevel = 0;
        // Motion value 3 gives level 1, 2 gives 5, 1 gives 15, and any other value leaves 0.
        if (device.getMotionValue() != 3) {
            if (device.getMotionValue() == 2) {
                tmpDefaultMotionLevel = 5;
            } else if (device.getMotionValue() == 1) {
                tmpDefaultMotionLevel = 15;
            }
        } else {
            tmpDefaultMotionLevel = 1;
        }

        // The stored PIR value keeps the distance above the lowest 8 bits
        int savedIntValue = PreferenceUtils.getInt(this, "DEVICE_PIR_"+ device.getSn(), tmpDefaultMotionLevel << 8);
        // Both duration fields start equal, so nothing counts as changed until the user picks
        // another duration; with no stored value both are 0, shown as the closed option.
        alertDuration = loadedDuration = PreferenceUtils.getInt(this, "DEVICE_PIR_DURATION_"+ device.getSn(), 0);
        // Shifting back drops the low bits: a default level of 5 is stored as 1280 and reads back
        // as 5.
        savedMotionLevel = (savedIntValue) >> 8;

        // Clamping keeps the level within 0..15 even when the stored value is larger or negative.
        if(savedMotionLevel > 15) {
            savedMotionLevel = 15;
        }

        if(savedMotionLevel < 0) {
            savedMotionLevel = 0;
        }

        selectedMotionLevel =savedMotionLevel;

        mZoneView.setPIRDistanceValue(selectedMotionLevel);

        mScaleView.setMin(0);
        mScaleView.setMax(2);

        DebugLog.logDebug(">>>>>OriginalPIR:", savedMotionLevel + "_mPIRDurationToSet=" + alertDuration);

        mScaleView.setValue(savedMotionLevel);

        // Non-owners see the current setting and a tip, but the scale ignores touches and, with
        // the save button gone, saveProperty cannot be reached.
        if (!device.isOwner()) {
            mScaleView.setTouchable(false);
            mBtnRight.setVisibility(View.GONE);
            mTips.setVisibility(View.VISIBLE);
        }

        updateDescriptionText(selectedMotionLevel);

        // Each scale move goes through onScaleLevelChanged, which updates the zone and text but
        // sends nothing until save is pressed.
        mScaleView.setSetValueCallBack((option) -> onScaleLevelChanged(option));
        mBtnRight.setText(R.string.save);

        // Draws the check mark and label for the duration just loaded.
        updateAlertChecks();
    }


    /**
     * Clamps the scale step to 0..2 and maps it to a distance level: step 0 gives 1, step 1 gives
     * 5, step 2 gives 15. For example, a drag to step 1 sets selectedMotionLevel to 5 and shows
     * the medium description.
     */
    private void onScaleLevelChanged(int option) {


        if (option < 0) {
            option = 0;
        }

        if (option > 2) {
            option = 2;
        }

        if (option == 0) {
            selectedMotionLevel = 1;
        } else if (option == 1) {
            selectedMotionLevel = 5;
        } else if (option == 2) {
            selectedMotionLevel = 15;
        } else if (option == 3) {
            selectedMotionLevel = 0;
        }

        mZoneView.setPIRDistanceValue(selectedMotionLevel);

        updateDescriptionText(selectedMotionLevel);
    }

    /**
     * Slides the panel content down by 330 dp while fading the overlay to 0.2 alpha over 200 ms.
     * The overlay becomes GONE only when the slide ends, so clickAlertSwitchView still sees it as
     * visible during the animation.
     */
    private void hideAlertPanel(){
        ObjectAnimator animator = new ObjectAnimator();
        animator = ObjectAnimator.ofFloat(mRelativeLayoutAlertViewsContent, "translationY", new float[] { 0.0F, ScreenUtils.dpToPx(this, 330.0F) });
        animator.setDuration(200L);
        animator.start();
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                mRelativeLayoutAlertViews.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });

        ObjectAnimator alphaAnimator = new ObjectAnimator();
        alphaAnimator = ObjectAnimator.ofFloat(mRelativeLayoutAlertViews, "alpha", new float[] { 1.0F, 0.2F });
        alphaAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        alphaAnimator.setDuration(200L);
        alphaAnimator.start();
    }

    /**
     * Mirror of hideAlertPanel: the overlay is made visible at once, then the content slides up
     * from 330 dp and the overlay fades from 0.2 to full alpha.
     */
    private void showAlertPanel(){
        ObjectAnimator animator = new ObjectAnimator();
        animator = ObjectAnimator.ofFloat(mRelativeLayoutAlertViewsContent, "translationY", new float[] { ScreenUtils.dpToPx(this, 330.0F), 0.0F });
        animator.setDuration(200L);
        animator.start();
        mRelativeLayoutAlertViews.setVisibility(View.VISIBLE);


        ObjectAnimator alphaAnimator = new ObjectAnimator();
        alphaAnimator = ObjectAnimator.ofFloat(mRelativeLayoutAlertViews, "alpha", new float[] { 0.2F, 1F });
        alphaAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        alphaAnimator.setDuration(200L);
        alphaAnimator.start();
    }

    /**
     * Shows exactly one check mark for 0, 120, 300 or 600 and the matching label; any other
     * duration shows no mark and the closed label.
     */
    private void updateAlertChecks() {
        mAlertViewsClosed.setVisibility(alertDuration == 0 ? View.VISIBLE : View.GONE);
        mAlertViews2.setVisibility(alertDuration == 120 ? View.VISIBLE : View.GONE);
        mAlertViews5.setVisibility(alertDuration == 300 ? View.VISIBLE : View.GONE);
        mAlertViews10.setVisibility(alertDuration == 600 ? View.VISIBLE : View.GONE);
        String value = "关闭";
        if(this.alertDuration == 120) {
            value = "2分钟";
        } else if (alertDuration == 300) {
            value = "5分钟";
        } else if (alertDuration == 600) {
            value = "10分钟";
        }
        mAlertViewsValue.setText(value);
    }

    /**
     * Picks the description from the distance level: 0 is closed, 1 high, 5 or 10 medium, and any
     * other value, including 15, low.
     */
    private void updateDescriptionText(int option) {
        if (option == 0) {
            mTVDes1.setText(R.string.param_pir_close);
        } else if (option == 1) {
            mTVDes1.setText(R.string.param_pir_high_new);
        } else if (option == 5 || option == 10) {
            mTVDes1.setText(R.string.param_pir_medium_new);
        } else {
            mTVDes1.setText(R.string.param_pir_low_new);
        }
    }


    /**
     * Listens for the application's result action so the outcome of the PIR command sent by
     * saveProperty reaches this screen.
     */
    void registerResultReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(DoorbellApplication.ACTION_RESULT);

        // On every API level the receiver is registered as not exported, so only this app's
        // broadcasts reach it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(resultReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            ContextCompat.registerReceiver(this, resultReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        }
    }

    @OnClick(R.id.btn_left)
    void back() {
        finish();
    }

    @OnClick(R.id.action_alert_switch)
    void clickAlertSwitchView(){
        // Toggles the duration panel based on the overlay's visibility.
        if (this.mRelativeLayoutAlertViews.getVisibility() == View.VISIBLE){
            hideAlertPanel();
        } else {
            showAlertPanel();
        }
    }

    /**
     * Tapping the dimmed background closes the panel without changing the duration.
     */
    @OnClick(R.id.alter_views)
    void clickAlertViewsBG(){
    hideAlertPanel();
    }

    /**
     * Each duration choice updates alertDuration and its check marks, then closes the panel;
     * nothing is stored until save is pressed.
     */
    @OnClick(R.id.alert_closed)
    void clickAlertClosed(){
        alertDuration = 0;
        updateAlertChecks();
        hideAlertPanel();
    }

    @OnClick(R.id.alert_2)
    void clickAlert2(){
        alertDuration = 120;
        updateAlertChecks();
        hideAlertPanel();
    }

    @OnClick(R.id.alert_5)
    void clickAlert5(){
        alertDuration = 300;
        updateAlertChecks();
        hideAlertPanel();
    }

    @OnClick(R.id.alert_10)
    void clickAlert10(){
        alertDuration = 600;
        updateAlertChecks();
        hideAlertPanel();
    }

    /**
     * Cancel keeps whatever duration was last picked and only closes the panel.
     */
    @OnClick(R.id.alert_cancel)
    void clickAlertCancel(){
        hideAlertPanel();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

        setContentView(R.layout.activity_motion_detection_setting_by_distance_d);

        // Binding must come before setupViews, which reads the bound views.
        ButterKnife.bind(this);

        device = getIntent().getParcelableExtra("DEVICE_EXTRA");

        setupViews();

        // Registered after setupViews; onDestroy unregisters this same receiver instance.
        registerResultReceiver();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        unregisterReceiver(resultReceiver);
    }

    @OnClick(R.id.btn_right)
    void saveProperty() {
        // Sends a command only when the distance changed. A change to the alert duration alone is
        // stored locally without sending anything.
        if(savedMotionLevel != selectedMotionLevel) {
            // The level goes above the lowest eight bits, matching the stored format: level 15
            // becomes 3840. The progress dialog stays up until a result broadcast arrives.
            pendingMotionValue = selectedMotionLevel << 8;
            ProgressDialogs.show(this, R.string.loading);
            DeviceCommands.saveIntProperty(device.getSn(), "PIR", pendingMotionValue);
        } else if (alertDuration != loadedDuration) {
            // loadedDuration is updated so a second save click without a new change does nothing.
            PreferenceUtils.putInt(this, "DEVICE_PIR_DURATION_"+ device.getSn(), alertDuration);
            loadedDuration = alertDuration;
            ToastUtils.show(this, R.string.device_set_success, Toast.LENGTH_LONG);
        }

    }



    /**
     * A single receiver instance, so registration and onDestroy refer to the same object.
     */
    PirResultReceiver resultReceiver = new PirResultReceiver();

    class PirResultReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            String result = intent.getStringExtra("result");

            // The dialog is dismissed for every result broadcast, even one with an empty result,
            // which then shows no toast.
            ProgressDialogs.dismiss();

            if (!TextUtils.isEmpty(result)) {

                // Stays -1 when the JSON cannot be parsed or lacks err_no, which leads to the
                // failure toast.
                int errorCode = -1;

                try {
                    JSONObject json = new JSONObject(result);

                    errorCode = json.getInt("err_no");
                    if (errorCode == 0) {
                        savedMotionLevel = selectedMotionLevel;
                    }
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }

                // On success both the packed distance and the current alertDuration are stored,
                // and setIntProperty is called with the same value that was sent.
                if (errorCode == 0) {
                    PreferenceUtils.putInt(SettingMotionDetectionByDistanceForDoorbell.this, "DEVICE_PIR_"+ device.getSn(), pendingMotionValue);
                    PreferenceUtils.putInt(SettingMotionDetectionByDistanceForDoorbell.this, "DEVICE_PIR_DURATION_"+ device.getSn(), alertDuration);
                    DeviceCommands.setIntProperty(device.getSn(), "PIR", pendingMotionValue);
                    ToastUtils.show(SettingMotionDetectionByDistanceForDoorbell.this, R.string.device_set_success, Toast.LENGTH_LONG);
                } else {
                    ToastUtils.show(SettingMotionDetectionByDistanceForDoorbell.this, R.string.device_set_failed, Toast.LENGTH_LONG);
                }
            }
        }
    }
}
