/*
 * Shows and edits a doorbell's motion (PIR) detection level and its ring and motion notification
 * switches. The detection level is applied only when the host activity calls the save callback. It
 * sends a save-property command, answers the save-property reply with a set-property command, and
 * records the level when the set-property reply reports success. Each notification switch toggle
 * sends the combined ring/motion state to the server after a one-second delay. On failure the
 * switches are restored to their previous state. Replies reach the fragment through a broadcast
 * receiver that lives from onCreate to onDestroy, and through a server callback that is moved onto
 * the UI thread.
 */
package com.garmelix.doorbell.fragment;

import app.api.ServerApi;
import app.command.DeviceCommands;
import app.util.DeviceInfoStore;
import app.util.PreferenceUtils;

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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dravivia.garmelix.R;
import com.garmelix.doorbell.DoorbellApplication;
import com.garmelix.doorbell.activity.DeviceSettingActivity;
import com.garmelix.doorbell.bean.Device;
import com.garmelix.doorbell.bean.DeviceInfo;
import com.garmelix.doorbell.widget.ProgressDialogs;
import com.garmelix.doorbell.widget.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class SetPIRForHumenDetectionTriangleV55Frag extends Fragment {

    /**
     * Read from the hosting activity's intent in setupViews. Most later methods dereference it, so
     * they must not run before onActivityCreated.
     */
    Device device;
    // notification: 0 off, 1 ring only, 2 motion only, 3 or 255 ring and motion
    int notificationState = 0;
    /**
     * The notification state as it was before the latest switch toggle, so that revertSwitches can
     * restore it when the server reports an error.
     */
    int savedNotificationState = 0;
    boolean ignoreCheckChange = false;//skips the listener once when the switches are reverted programmatically
    @BindView(R.id.detection_switch)
    Switch mSwitchDetection;
    @BindView(R.id.setting_tips)
    TextView mTips;
    @BindView(R.id.detection_value_sb)
    SeekBar mSB;
    @BindView(R.id.detection_value_tv)
    TextView mDetectionValueTV;
    @BindView(R.id.detection_set_tips)
    LinearLayout mTipViews;
    @BindView(R.id.detect_level_1_img)
    ImageView mImgLevel1;
    @BindView(R.id.detect_level_2_img)
    ImageView mImgLevel2;
    @BindView(R.id.detect_level_3_img)
    ImageView mImgLevel3;
    @BindView(R.id.detect_level_1_tv)
    TextView mTVDes1;
    @BindView(R.id.detect_level_2_tv)
    TextView mTVDes2;
    @BindView(R.id.detect_level_3_tv)
    TextView mTVDes3;
    @BindView(R.id.main_notify)
    Switch mSwitchRing;
    @BindView(R.id.main_notify_motion)
    Switch mSwitchMotion;
    @BindView(R.id.main_notify_views)
    RelativeLayout mNotifyViews;
    @BindView(R.id.main_notify_motion_divider)
    TextView notifyMotionDivider;
    @BindView(R.id.action_views)
    RelativeLayout mActionViews;
    @BindView(R.id.motion_setting_views)
    RelativeLayout mMotionSettingViews;

    /**
     * The last confirmed detection level: 0 is off, and 1, 2 and 3 map to the low, medium and high
     * bands. It is loaded from stored device info and overwritten only by a successful
     * set-property reply.
     */
    int pirLevel = 0;

    /**
     * Holds only the 5-second save-property resend. The receiver clears it whenever it parses a
     * reply.
     */
    private Handler handler = new Handler();

    /**
     * The level chosen at save time. Both the save-property and set-property commands send it, and
     * the save callback compares it with pirLevel to skip saves where nothing changed.
     */
    int pendingPirLevel = 0;

    /**
     * Stays false for the first 300 ms after setupViews. Until then the offline checks are
     * skipped, so the programmatic setChecked calls made while seeding the views neither revert
     * the switch nor show a toast.
     */
    private boolean seekBarReady = false;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.frag_set_pir_for_human_detection_triangle_type_v55, null);
        ButterKnife.bind(this, v);
        return v;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // setupViews sets device here, before onResume calls refreshFromDevice, which needs
        // device.
        setupViews();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering in onCreate and unregistering in onDestroy keeps the receiver live across
        // pause and resume, so replies still arrive while another screen covers this one.
        registerPirSettingReceiver();
    }

    /**
     * Shows the loading dialog, then sends the value through sendPirSetting one second later.
     * Every caller passes notificationState. The dialog is dismissed in onSetResult or in
     * revertSwitches.
     */
    private void setPirLevelDelayed(int level){
        ProgressDialogs.show(getActivity(), R.string.loading);

        // On delayHandler, so a property reply clearing handler does not drop it.
        delayHandler.postDelayed(() -> {
            this.sendPirSetting(level);
        },1000);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();


        // Clearing both handlers stops a pending resend, delayed send or ready-flag timer from
        // running after the fragment is destroyed.
        handler.removeCallbacksAndMessages(null);
        delayHandler.removeCallbacksAndMessages(null);


        getActivity().unregisterReceiver(receiver);
    }

    @Override
    public void onResume() {
        super.onResume();

        refreshFromDevice();
    }

    /**
     * Maps the stored PIR value onto the UI. For example, PIR 2 turns the switch on, shows the
     * action views and snaps the bar to 50 (medium). Any nonzero value other than 1 or 2 shows
     * high. If no info is stored, the views and pirLevel keep their current values.
     */
    private void refreshFromDevice(){
//        PIR detection and switch
        DeviceInfo deviceInfo = DeviceInfoStore.loadDeviceInfo(getActivity(), device.getSn());

        if (deviceInfo != null) {


            pirLevel = deviceInfo.getPIR();
            if (pirLevel == 0) {
                mSwitchDetection.setChecked(false);
                mActionViews.setVisibility(View.GONE);
            } else {
                mSwitchDetection.setChecked(true);
                mActionViews.setVisibility(View.VISIBLE);
                if (pirLevel == 1) {
                    updateLevelUi(0, true);
                } else if (pirLevel == 2) {
                    updateLevelUi(50, true);
                } else {
                    updateLevelUi(100, true);
                }
            }
        }

        // Keeps the pending level equal to the loaded one until the next save recomputes it.
        pendingPirLevel = pirLevel;
    }

    /**
     * Bands: 33 or below is low, 34 to 65 is medium, 66 or above is high. Exactly one image is
     * shown and one label is darkened. When updateSeekBar is true the thumb snaps to 0, 50 or 100.
     * For example, progress 40 shows medium and snaps to 50. Dragging passes false, so the thumb
     * follows the finger until release.
     */
    private void updateLevelUi(int value, boolean updateSeekBar) {
        if (value <= 33) {
            mDetectionValueTV.setText(R.string.param_sensitive_low);

            mImgLevel1.setVisibility(View.VISIBLE);
            mImgLevel2.setVisibility(View.GONE);
            mImgLevel3.setVisibility(View.GONE);

            mTVDes1.setTextColor(getResources().getColor(R.color.black_color));
            mTVDes2.setTextColor(getResources().getColor(R.color.main_top_text));
            mTVDes3.setTextColor(getResources().getColor(R.color.main_top_text));
            if (updateSeekBar) mSB.setProgress(0);
        } else if (value > 33 && value < 66) {
            mDetectionValueTV.setText(R.string.param_sensitive_medium);

            mImgLevel1.setVisibility(View.GONE);
            mImgLevel2.setVisibility(View.VISIBLE);
            mImgLevel3.setVisibility(View.GONE);


            mTVDes1.setTextColor(getResources().getColor(R.color.main_top_text));
            mTVDes2.setTextColor(getResources().getColor(R.color.black_color));
            mTVDes3.setTextColor(getResources().getColor(R.color.main_top_text));
            if (updateSeekBar) mSB.setProgress(50);
        } else {
            mDetectionValueTV.setText(R.string.param_sensitive_good);

            mImgLevel1.setVisibility(View.GONE);
            mImgLevel2.setVisibility(View.GONE);
            mImgLevel3.setVisibility(View.VISIBLE);


            mTVDes1.setTextColor(getResources().getColor(R.color.main_top_text));
            mTVDes2.setTextColor(getResources().getColor(R.color.main_top_text));
            mTVDes3.setTextColor(getResources().getColor(R.color.black_color));
            if (updateSeekBar) mSB.setProgress(100);
        }
    }
    /**
     * Called by DeviceSettingActivity when the user saves. It hands out this single instance
     * through both getters below.
     */
    DeviceSettingActivity.SaveAction callback = new DeviceSettingActivity.SaveAction() {
        @Override
        public void save() {

            updatePendingLevel();

            //only설정값이 수정되였을때 save-property 수행하기


            if(pirLevel != pendingPirLevel) {
                ProgressDialogs.show(getActivity(), R.string.loading);

                // Only save-property is sent here. The receiver sends set-property once
                // save-property is answered. The resend reads pendingPirLevel when it runs, not
                // when it was posted.
                DeviceCommands.saveIntProperty(device.getSn(), "PIR", pendingPirLevel);

                //resend if no response has arrived within 5 seconds
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        DeviceCommands.saveIntProperty(device.getSn(), "PIR", pendingPirLevel);
                    }
                }, 5000);
            }
        }
    };

    /**
     * An off switch gives 0. Otherwise the progress uses the same bands as updateLevelUi; for
     * example, progress 70 gives 3 and progress 33 gives 1.
     */
    void updatePendingLevel(){
        if (!mSwitchDetection.isChecked()) {
            pendingPirLevel = 0;
        } else {
            int value = mSB.getProgress();
            if (value <= 33) {
                pendingPirLevel = 1;
            } else if (value > 33 && value < 66) {
                pendingPirLevel = 2;
            } else {
                pendingPirLevel = 3;
            }
        }

    }
    public DeviceSettingActivity.SaveAction getCallback() {
        return callback;
    }

    public DeviceSettingActivity.SaveAction getSaveAction() {
        return callback;
    }

    private void setupViews() {
        // The hosting activity's intent must carry this extra; every later use of device assumes
        // it is present.
        device = getActivity().getIntent().getParcelableExtra("DEVICE_EXTRA");

        // For non-owners, the hint is shown and the detection controls are disabled. The
        // notification switches stay enabled.
        if (!device.isOwner()) {
            mTips.setVisibility(View.VISIBLE);
            mSwitchDetection.setEnabled(false);
            mSB.setEnabled(false);
        } else {
            mTips.setVisibility(View.GONE);
            mSwitchDetection.setEnabled(true);
            mSB.setEnabled(true);

        }

        // The divider is hidden when either the motion row or the ring row is hidden.
        if (!device.isHasPir()) {
            mMotionSettingViews.setVisibility(View.GONE);

            notifyMotionDivider.setVisibility(View.GONE);
        }
        if (!device.isHasRingButton()) {
            mNotifyViews.setVisibility(View.GONE);

            notifyMotionDivider.setVisibility(View.GONE);
        }

        // Both 3 and 255 turn on both switches.
        notificationState = device.getNotification();
        if(notificationState == 1 || notificationState == 3 || notificationState == 255)
            mSwitchRing.setChecked(true);
        else
            mSwitchRing.setChecked(false);

        if(notificationState == 2 || notificationState == 3 || notificationState == 255)
            mSwitchMotion.setChecked(true);
        else
            mSwitchMotion.setChecked(false);

        // The listeners are attached after the switches are seeded, so seeding does not send a
        // notification update.
        mSwitchRing.setOnCheckedChangeListener((compoundButton, b) -> {
            onRingChecked(compoundButton, b);
        });
        mSwitchMotion.setOnCheckedChangeListener((compoundButton, b) -> {
            onMotionChecked(compoundButton, b);
        });

        mSwitchDetection.setOnCheckedChangeListener((compoundButton, b) -> {
            onDetectionChecked(compoundButton, b);
        });

        mSB.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                updateLevelUi(i, false);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // When the device is offline, the toast is shown and the method returns early. The
                // thumb then stays where it was dropped, without snapping.
                if (device.getStatus() == 0 && seekBarReady) {
                    //not on-line
                    ToastUtils.showToastById(getActivity(), R.string.device_offline, Toast.LENGTH_SHORT);
                    return;
                }

                int value = seekBar.getProgress();
                updateLevelUi(value, true);

            }
        });

        // Starts the 300 ms window described at seekBarReady. It is posted on delayHandler so that
        // a reply clearing handler cannot cancel it.
        this.delayHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                seekBarReady = true;
            }
        },300);
    }

    /**
     * Field initializers run when the fragment is constructed, so this handler exists before any
     * method uses it even though it is declared here.
     */
    private Handler delayHandler = new Handler();

    /**
     * Combines the ring switch with the current state. For example, 2 with ring on becomes 3, 255
     * with ring off becomes 2, and 1 with ring on stays 1. Any value other than 0, 1, 2, 3 or 255
     * is left unchanged. The resulting state is sent even when it did not change.
     */
    private void onRingChecked(CompoundButton btn, boolean checked) {
        if (ignoreCheckChange) {
            ignoreCheckChange = false;
            return;
        }

        savedNotificationState = notificationState;
        if (checked) {

            if(notificationState == 0){
                notificationState =  1;
            }
            else if(notificationState == 2){
                notificationState =  3;
            }
            else if(notificationState == 1){

            }
            else if(notificationState == 3 || notificationState == 255){
                notificationState =  3;
            }
        } else {
            if(notificationState == 0){
                notificationState =  0;
            }
            else if(notificationState == 2){
                notificationState =  2;
            }
            else if(notificationState == 1){
                notificationState =  0;
            }
            else if(notificationState == 3 || notificationState == 255){
                notificationState =  2;
            }
        }


        setPirLevelDelayed(notificationState);
    }

    /**
     * Combines the motion switch with the current state. For example, 1 with motion on becomes 3,
     * 3 with motion off becomes 1, and 255 with motion on becomes 3. Any other unlisted value is
     * left unchanged.
     */
    private void onMotionChecked(CompoundButton btn, boolean checked) {
        if (ignoreCheckChange) {
            ignoreCheckChange = false;
            return;
        }

        savedNotificationState = notificationState;
        if (checked) {

            if(notificationState == 0){
                notificationState =  2;
            }
            else if(notificationState == 2){
                notificationState =  2;
            }
            else if(notificationState == 1){
                notificationState =  3;
            }
            else if(notificationState == 3 || notificationState == 255){
                notificationState =  3;
            }

        } else {
            if(notificationState == 0){
                notificationState =  0;
            }
            else if(notificationState == 2){
                notificationState =  0;
            }
            else if(notificationState == 1){
                notificationState =  1;
            }
            else if(notificationState == 3 || notificationState == 255){
                notificationState =  1;
            }
        }


        setPirLevelDelayed(notificationState);
    }

    /**
     * Sends nothing to the device; the new level is applied only through the save callback. When
     * the device is online, or during the first 300 ms, it only shows or hides the level controls.
     */
    private void onDetectionChecked(CompoundButton btn, boolean checked) {
        if (device.getStatus() == 0 && seekBarReady) {
            //not on-line
            mSwitchDetection.setChecked(!checked);
            ToastUtils.showToastById(getActivity(), R.string.device_offline, Toast.LENGTH_SHORT);
        } else {
            if (checked) {
                mActionViews.setVisibility(View.VISIBLE);
            } else {
                mActionViews.setVisibility(View.GONE);
            }
        }
    }

    /**
     * On success, it broadcasts ACTION_SET_NOTIFICATION carrying the serial number and the new
     * state, so other screens can update. Any nonzero err_no restores the switches.
     */
    private void onSetResult(int err_no){
        ProgressDialogs.dismiss();

        if (err_no == 0) {
            Intent updateIntent = new Intent("ACTION_SET_NOTIFICATION");
            updateIntent.putExtra("sn", device.getSn());

            updateIntent.putExtra( "notification",  notificationState);
            getActivity().sendBroadcast(updateIntent);

            ToastUtils.showToastById(getActivity(), R.string.device_set_success, Toast.LENGTH_LONG);
        }
        else{
            revertSwitches();
        }
    }

    private void postSetResult(int err_no,Object data){
        // The server callback may arrive off the main thread; views and toasts are touched only
        // after this hop, and not once the fragment has left.
        Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(() -> {
                if (getActivity() != null) onSetResult(err_no);
            });
        }
    }


    /**
     * The parameter shadows the pirLevel field. The value is sent through updateNotification, and
     * the reply goes to postSetResult.
     */
    private void sendPirSetting(int pirLevel){
        ServerApi.Companion.getInstance().updateNotification(SetPIRForHumenDetectionTriangleV55Frag.this.getActivity(), device.getSn(), pirLevel, (err_no, data) -> {
            SetPIRForHumenDetectionTriangleV55Frag.this.postSetResult(err_no, data);
        });
    }

    /**
     * The same instance must be passed to unregisterReceiver in onDestroy.
     */
    SetPIRForHumenDetectionTriangleV55Frag.PirSettingReceiver receiver = new SetPIRForHumenDetectionTriangleV55Frag.PirSettingReceiver();
    void registerPirSettingReceiver() {


        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(DoorbellApplication.savePropertyAction);
        intentFilter.addAction(DoorbellApplication.setPropertyAction);
        intentFilter.addAction(DoorbellApplication.updateDeviceInfoAction);
        // Not exported, so only broadcasts from inside the app reach it.
        ContextCompat.registerReceiver(requireActivity(), receiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    class PirSettingReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A device-info update for this device reloads the UI. A missing or empty serial
            // number is ignored.
            if(intent.getAction().equals(DoorbellApplication.updateDeviceInfoAction)){
                String sn = intent.getStringExtra("sn");
                if (TextUtils.isEmpty(sn)) {
                    return;
                }

                if (device.getSn().equals(sn)) {
                    refreshFromDevice();
                }
            }else{
                // Save and set replies carry a JSON string. If err_no is missing, getInt throws,
                // and the catch below skips clearing handler.
                String result = intent.getStringExtra("result");
                if (TextUtils.isEmpty(result)) {
                    return;
                }

                try {

                    JSONObject jsonObject = new JSONObject(result);
                    int err_no = jsonObject.getInt("err_no");

                    if (jsonObject.has("cmd")) {
                        // The set-property reply ends a save. Only err_no 0 commits
                        // pendingPirLevel to pirLevel and stores it under a key that includes the
                        // device serial number.
                        if (jsonObject.get("cmd").equals("set-property")) {



                            ProgressDialogs.dismiss();
                            if(err_no ==0){
                                pirLevel = pendingPirLevel;
                            }

                            if (err_no == 0) {
                                PreferenceUtils.putInt2(getActivity(), "DEVICE_PIR_" + device.getSn(), pendingPirLevel);
                                ToastUtils.showToastById(getActivity(), R.string.device_set_success, Toast.LENGTH_LONG);

                            } else{
                                ToastUtils.showToastById(getActivity(), R.string.device_set_failed, Toast.LENGTH_LONG);
                            }

                        } else if (jsonObject.get("cmd").equals("save-property")) {

                            // Any save-property reply, whatever its err_no, is followed by
                            // set-property with the same pending level.
                            DeviceCommands.setIntProperty(device.getSn(), "PIR", pendingPirLevel);
                        }
                    }
                    // Any parsed reply clears every pending callback on handler, including the
                    // 5-second resend; a delayed notification send waits on delayHandler.
                    handler.removeCallbacksAndMessages(null);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }
    }


    /**
     * Posts to the UI thread, dismisses the dialog and restores savedNotificationState.
     * ignoreCheckChange is set first so that the listener call caused by restoring does not start
     * a new send; the first suppressed listener call clears the flag. For example, saved state 2
     * leaves ring off and motion on.
     */
    void revertSwitches(){
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ProgressDialogs.dismiss();
                ignoreCheckChange = true;

                notificationState = savedNotificationState;
                if(notificationState == 1 || notificationState == 3 || notificationState == 255)
                    mSwitchRing.setChecked(true);
                else
                    mSwitchRing.setChecked(false);

                if(notificationState == 2 || notificationState == 3 || notificationState == 255)
                    mSwitchMotion.setChecked(true);
                else
                    mSwitchMotion.setChecked(false);

                ToastUtils.showToastById(getActivity(), R.string.device_set_failed, Toast.LENGTH_LONG);
            }
        });

    }
}
