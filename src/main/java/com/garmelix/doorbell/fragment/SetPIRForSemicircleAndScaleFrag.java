/*
 * Lets the user choose a motion-detection level on a vertical scale, shown as a sector zone, and
 * toggle ring and motion notifications for one device. initViews reads the device from the host
 * activity's intent and builds the zone table, then restoreLevel (run on every onResume) loads the
 * stored PIR value into the scale. Scale drags go through setLevel into the shared level field.
 * The host's save action writes level << 8 as the PIR property, and PirResultReceiver follows the
 * device replies to store it. Switch changes recompute the notification code, send it after a
 * delay and roll the switches back on failure.
 */
package com.garmelix.doorbell.fragment;

import app.api.ServerApi;
import app.command.DeviceCommands;
import app.util.PreferenceUtils;
import app.util.ScreenUtils;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dravivia.garmelix.R;
import com.garmelix.doorbell.DoorbellApplication;
import com.garmelix.doorbell.activity.DeviceSettingActivity;
import com.garmelix.doorbell.bean.Device;
import com.garmelix.doorbell.widget.SectorZoneView.MotionDetectionZoneView;
import com.garmelix.doorbell.widget.ProgressDialogs;
import com.garmelix.doorbell.widget.ToastUtils;
import com.garmelix.doorbell.widget.VerticalScaleView;

import motion.MotionLevelCalculator;

import org.json.JSONException;
import org.json.JSONObject;

public class SetPIRForSemicircleAndScaleFrag extends Fragment {

    @BindView(R.id.detection_set_views) RelativeLayout mSetViews;
    @BindView(R.id.detect_level_title) TextView mDetectLevelTitle;
    @BindView(R.id.setting_tips) TextView mTips;
    @BindView(R.id.detect_level_1_tv) TextView mTVDes1;
    @BindView(R.id.action_views) RelativeLayout mActionViews;
    @BindView(R.id.zone_view) MotionDetectionZoneView mZoneView;
    @BindView(R.id.scale_view) VerticalScaleView mScaleView;
    @BindView(R.id.scale_view_start_tips) TextView mScaleViewStartTips;
    @BindView(R.id.scale_view_end_tips) TextView mScaleViewEndTips;
    @BindView(R.id.main_notify) Switch mSwitchRing;
    @BindView(R.id.main_notify_motion) Switch mSwitchMotion;
    @BindView(R.id.motion_setting_views) RelativeLayout mMotionSettingViews;
    @BindView(R.id.main_notify_motion_divider) TextView notifyMotionDivider;
    @BindView(R.id.main_notify_views) RelativeLayout mNotifyViews;
    /**
     * Holds only the 5 s PIR save retry, so the receiver can cancel that retry without touching
     * notification sends.
     */
    private Handler handler = new Handler();
    /**
     * Holds only delayed notification sends, kept apart from handler so a PIR reply cannot cancel
     * them.
     */
    private Handler notifyHandler = new Handler();
    Device device;
    /**
     * One entry per level, indexed level - 1; built in initViews, so setLevel and restoreLevel
     * need initViews to have run first.
     */
    MotionLevelCalculator.ZoneRange[] zoneRanges;
    /**
     * Level last confirmed by the device or read from preferences; save compares it with level to
     * decide whether anything must be sent.
     */
    int savedLevel = 0;
    /**
     * Level currently shown; 0 and maxLevel both mean detection off.
     */
    int level = 0;
    int maxLevel = 26;

    /**
     * Code sent to the server: 0 none, 1 ring only, 2 motion only, 3 both; every switch check here
     * also reads 255 as both.
     */
    int notification = 0;
    /**
     * Code before the last toggle, put back by restoreSwitchesOnFailure.
     */
    int previousNotification = 0;
    /**
     * Set while the switches are rolled back; whichever toggle handler runs next clears it and
     * returns without sending.
     */
    boolean ignoreSwitchEvent = false;
    /**
     * Last PIR value written (level << 8), reused by the retry, the set-property step and the
     * preference stored on success.
     */
    int pirValue = 0;

    PirResultReceiver resultReceiver = new PirResultReceiver();

    private void initViews(){
        // The host intent must carry DEVICE_EXTRA; every later method reads device without a null
        // check.
        device = getActivity().getIntent().getParcelableExtra("DEVICE_EXTRA");

        if (DoorbellApplication.isSpecialOem(device.getOem())){
            maxLevel = 26;
        }

        mScaleViewStartTips.setText(String.format(getResources().getString(R.string.param_approx), "1"));
        mScaleViewEndTips.setText(String.format(getResources().getString(R.string.param_approx), maxLevel + ""));

        MotionLevelCalculator calculator = new MotionLevelCalculator();
        zoneRanges = calculator.buildZoneRanges(maxLevel);

        int [] displayMetrics = ScreenUtils.getScreenSize(getActivity());
        RelativeLayout.LayoutParams zoneParams = (RelativeLayout.LayoutParams) mZoneView.getLayoutParams();
        // Width is 45% of the screen width and height 90% of it, e.g. a 1080 px wide screen gives
        // 486 x 972.
        zoneParams.width = (int) (displayMetrics[0] * 0.45);
        zoneParams.height = (int) (displayMetrics[0] * 0.9);
        mZoneView.setLayoutParams(zoneParams);

        if (!device.isHasPir()){
            mMotionSettingViews.setVisibility(View.GONE);
            notifyMotionDivider.setVisibility(View.GONE);
        }
        if (!device.isHasRingButton()){
            mNotifyViews.setVisibility(View.GONE);
            notifyMotionDivider.setVisibility(View.GONE);
        }

        // Non-owners see the tips and cannot move the scale; an owner's device with status 0 is
        // shown as offline.
        if (!device.isOwner()) {
            mScaleView.setTouchable(false);
            mTips.setVisibility(View.VISIBLE);
        } else {
            if (device.getStatus() == 0) {
                mScaleView.setDeviceOffline(true);
            }
        }

        mScaleView.setSetValueCallBack(this::setLevel);

        notification = device.getNotification();
        // E.g. code 3 checks both switches, code 1 only the ring switch, code 0 neither.
        if (notification == 1 || notification == 3 || notification == 255){
            mSwitchRing.setChecked(true);
        }else{
            mSwitchRing.setChecked(false);
        }

        if (notification == 2 || notification == 3 || notification == 255){
            mSwitchMotion.setChecked(true);
        }else{
            mSwitchMotion.setChecked(false);
        }

        // Listeners are attached only after the initial setChecked calls, so loading the stored
        // state sends nothing.
        mSwitchRing.setOnCheckedChangeListener((buttonView, isChecked) -> onRingToggled(buttonView, isChecked));
        mSwitchMotion.setOnCheckedChangeListener((buttonView, isChecked) -> onMotionToggled(buttonView, isChecked));

    }

    /**
     * Clamps the scale value into 1..maxLevel before indexing zoneRanges, e.g. 0 becomes 1 and
     * uses zoneRanges[0], 30 becomes 26 and uses zoneRanges[25].
     */
    private void setLevel(int value){
        if (value < 1){
            value = 1;
        }
        if (value > maxLevel){
            value = maxLevel;
        }
        mZoneView.setZone(zoneRanges[value - 1].start, zoneRanges[value - 1].end);
        level = value;
        updateLevelText(level);
    }

    /**
     * Adds or removes the ring part: on turns 0 into 1 and 2, 3 or 255 into 3; off turns 1 into 0
     * and 3 or 255 into 2. Any other code is sent unchanged.
     */
    private void onRingToggled(CompoundButton buttonView, boolean isChecked){
        if (ignoreSwitchEvent){
            ignoreSwitchEvent = false;
            return;
        }
        previousNotification = notification;

        if (isChecked){
            if (notification == 0){
                notification = 1;
            } else if (notification == 1){
                // ring notification already enabled
            } else if (notification == 2){
                notification = 3;
            } else if (notification == 255 || notification == 3) {
                notification = 3;
            }
        } else {
            if (notification == 0){
                notification = 0;
            } else if (notification == 1){
                notification = 0;
            } else if (notification == 2){
                notification = 2;
            } else if (notification == 255 || notification == 3) {
                notification = 2;
            }
        }
        sendNotification(notification);
    }

    /**
     * Adds or removes the motion part: on turns 0 into 2 and 1, 3 or 255 into 3; off turns 2 into
     * 0 and 3 or 255 into 1. Any other code is sent unchanged.
     */
    private void onMotionToggled(CompoundButton buttonView, boolean isChecked){
        if (ignoreSwitchEvent){
            ignoreSwitchEvent = false;
            return;
        }
        previousNotification = notification;

        if (isChecked){
            if (notification == 0){
                notification = 2;
            } else if (notification == 1){
                notification = 3;
            } else if (notification == 2){
                notification = 2;
            } else if (notification == 255 || notification == 3) {
                notification = 3;
            }
        } else {
            if (notification == 0){
                notification = 0;
            } else if (notification == 1){
                notification = 1;
            } else if (notification == 2){
                notification = 0;
            } else if (notification == 255 || notification == 3) {
                notification = 1;
            }
        }
        sendNotification(notification);
    }

    /**
     * State 0 is success: other screens learn the new code through the ACTION_SET_NOTIFICATION
     * broadcast; any other state rolls the switches back to previousNotification.
     */
    private void onSetResult(int state){
        ProgressDialogs.dismiss();

        if (state == 0) {
            Intent intent = new Intent("ACTION_SET_NOTIFICATION");
            intent.putExtra("sn", device.getSn());
            intent.putExtra("notification", notification);
            getActivity().sendBroadcast(intent);

            ToastUtils.showToast(getActivity(), R.string.device_set_success, Toast.LENGTH_LONG);
        } else {
            restoreSwitchesOnFailure();
        }
    }

    private void postSetResult(int state, Object userData) {
        final Activity activity = getActivity();

        // The API callback may run off the main thread, so the UI work is posted to it. A result
        // arriving after the fragment left is dropped.
        if (activity == null) return;
        activity.runOnUiThread(() -> {
            if (getActivity() != null) onSetResult(state);
        });
    }

    /**
     * Sends the notification code to the server; the result goes through postSetResult to the UI
     * thread.
     */
    private void sendPirLevel(int notification){
        ServerApi apiClient = ServerApi.Companion.getInstance();

        apiClient.setNotification(getActivity(), device.getSn(), notification, (state, userData) -> {
            postSetResult(state, userData);
        });
    }

    private void sendNotification(int notification){
        // The loading dialog stays up until onSetResult dismisses it.
        ProgressDialogs.show(getActivity(), R.string.loading);

        // The request waits 1 s after the loading dialog appears. Only onDestroy clears this
        // handler, which cancels a pending send.
        notifyHandler.postDelayed(() -> {
            sendPirLevel(notification);
        }, 1000L);
    }

    private void restoreLevel(){
        // Values 1, 2 and 3 are level presets; anything else holds the level in bits 8 and up.
        // With maxLevel 26: 1 gives 8, 2 gives 17, 3 gives 26, and 2560 gives 2560 >> 8 = 10.
        int value = PreferenceUtils.getInt(getActivity(), "DEVICE_PIR_" + device.getSn(), device.getMotionValue() << 8);
        if (value == 1) {
            savedLevel = maxLevel / 3;
        } else if (value == 2) {
            savedLevel = maxLevel * 2 /3;
        } else if (value == 3) {
            savedLevel = maxLevel;
        } else {
            savedLevel = value >> 8;
        }

        // level keeps the unclamped value, so a stored level of 30 shows the off text while the
        // scale sits at 26.
        level = savedLevel;
        if (savedLevel > maxLevel){
            savedLevel = maxLevel;
        }
        if (savedLevel < 0){
            savedLevel = 0;
        }

        // Level n uses zoneRanges[n - 1], e.g. level 10 uses index 9.
        int effectiveValue = savedLevel - 1;
        if (effectiveValue < 0){
            effectiveValue = 0;
        }
        // A stored 0 means off and is drawn at the top of the scale with the last zone, while
        // level stays 0.
        if (savedLevel == 0){
            savedLevel = maxLevel;
            effectiveValue = maxLevel - 1;
        }
        
        mZoneView.setZone(zoneRanges[effectiveValue].start, zoneRanges[effectiveValue].end);
        mScaleView.setMin(0);
        mScaleView.setMax(maxLevel);
        mScaleView.setValue(savedLevel);
        mScaleView.setInterval(5);
        mScaleView.setTextOffset(20);

        updateLevelText(level);

    }

    private void updateLevelText(int levelValue){
        // 1 to 8 shows high, 9 to 15 medium, 16 up to maxLevel - 1 low; 0 and maxLevel or above
        // show the off text.
        if (levelValue < maxLevel && levelValue != 0) {
            if (levelValue <= 8) {
                mTVDes1.setText(R.string.param_pir_high_new);
                mDetectLevelTitle.setText(getResources().getString(R.string.param_sensitive_good) + " - ");
            } else if (levelValue <= 15) {
                mTVDes1.setText(R.string.param_pir_medium_new);
                mDetectLevelTitle.setText(getResources().getString(R.string.param_sensitive_medium) + " - ");
            } else {
                mTVDes1.setText(R.string.param_pir_low_new);
                mDetectLevelTitle.setText(getResources().getString(R.string.param_sensitive_low) + " - ");
            }
        } else {
            mTVDes1.setText(R.string.param_pir_close);
            mDetectLevelTitle.setText("");
        }
    }

    /**
     * Returns the same listener as getSaveAction.
     */
    public DeviceSettingActivity.SaveAction getConfirmListener() {
        return confirmListener;
    }

    public DeviceSettingActivity.SaveAction getSaveAction() {
        return confirmListener;
    }

    /**
     * Run by the host activity on save; it only starts the PIR write, and PirResultReceiver
     * finishes it.
     */
    DeviceSettingActivity.SaveAction confirmListener = new DeviceSettingActivity.SaveAction() {
        @Override
        public void save() {
            // The top of the scale is saved as 0, the off value.
            if (level == maxLevel){
                level = 0;
            }

            // Sends only on a real change, with 0 and maxLevel treated as equal: savedLevel 26
            // with level 26 sends nothing, savedLevel 10 with level 12 sends 12 << 8 = 3072.
            if (savedLevel != level && !(level == 0 && savedLevel == maxLevel)){
                ProgressDialogs.show(getActivity(), R.string.loading);

                pirValue = level << 8;
                DeviceCommands.saveIntProperty(device.getSn(), "PIR", pirValue);
                // Repeats the save after 5 s unless a device reply has cleared handler by then.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        DeviceCommands.saveIntProperty(device.getSn(), "PIR", pirValue);
                    }
                }, 5000L);
            }
        }
    };

    /**
     * Runs after onCreateView has bound the views and before onResume, so restoreLevel finds
     * zoneRanges built.
     */
    @Override
    public void onActivityCreated(@Nullable @org.jetbrains.annotations.Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews();
    }

    @Override
    public void onCreate(@Nullable @org.jetbrains.annotations.Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
        // the fragment.
        registerResultReceiver();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view =  inflater.inflate(R.layout.frag_set_pir_for_semicircle_scale, null);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Cancels a pending PIR retry and any notification send still waiting.
        handler.removeCallbacksAndMessages(null);
        notifyHandler.removeCallbacksAndMessages(null);
        getActivity().unregisterReceiver(resultReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();

        restoreLevel();
    }

    void registerResultReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(DoorbellApplication.savePropertyAction);
        intentFilter.addAction(DoorbellApplication.setPropertyAction);
        intentFilter.addAction(DoorbellApplication.updateDeviceInfoAction);

        // Not exported, so only broadcasts from inside the app reach the receiver.
        ContextCompat.registerReceiver(requireActivity(), resultReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    class PirResultReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A device info update for this serial number reloads the level from preferences.
            if (intent.getAction().equals(DoorbellApplication.updateDeviceInfoAction)) {
                String sn = intent.getStringExtra("sn");
                if (!TextUtils.isEmpty(sn)) {
                    if (device.getSn().equals(sn)) {
                        restoreLevel();
                    }
                }
            } else {
                String data = intent.getStringExtra("result");

                // Every save or set result closes the loading dialog, even when it carries no
                // data.
                ProgressDialogs.dismiss();

                if (!TextUtils.isEmpty(data)) {
                    try {
                        JSONObject result = new JSONObject(data);
                        // A missing err_no throws JSONException, caught below, so no toast is
                        // shown.
                        int err = result.getInt("err_no");
                        if (result.has("cmd")) {
                            if (result.get("cmd").equals("set-property")) {
                                ProgressDialogs.dismiss();
                                if (err == 0) {
                                    // Only a successful set-property reply moves savedLevel and
                                    // stores pirValue under the key restoreLevel reads.
                                    savedLevel = level;
                                    PreferenceUtils.putInt(getActivity(), "DEVICE_PIR_" + device.getSn(), pirValue);
                                    ToastUtils.showToast(getActivity(), R.string.device_set_success, Toast.LENGTH_LONG);
                                } else {
                                    ToastUtils.showToast(getActivity(), R.string.device_set_failed, Toast.LENGTH_LONG);
                                }

                            } else if (result.get("cmd").equals("save-property")) {
                                // A save-property reply is followed by a set-property with the
                                // same value, whose reply lands in the branch above.
                                DeviceCommands.setIntProperty(device.getSn(), "PIR", pirValue);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Reached for every non-empty result, including JSON errors. A pending delayed
                    // notification send waits on notifyHandler and is kept.
                    handler.removeCallbacksAndMessages(null);
                }
            }
        }
    }

    /**
     * Puts previousNotification back and resets both switches from it; the flag makes the next
     * toggle handler return without sending.
     */
    void restoreSwitchesOnFailure(){
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ProgressDialogs.dismiss();
                ignoreSwitchEvent = true;
                notification = previousNotification;
                if (notification == 1 || notification == 3 || notification == 255){
                    mSwitchRing.setChecked(true);
                }else{
                    mSwitchRing.setChecked(false);
                }

                if (previousNotification == 2 || previousNotification == 3 || previousNotification == 255){
                    mSwitchMotion.setChecked(true);
                }else{
                    mSwitchMotion.setChecked(false);
                }
                //called on mainthread
                ToastUtils.showToast(getActivity(), R.string.device_set_failed, Toast.LENGTH_LONG);
            }
        });
    }
}
