/*
 * Lets the user set a doorbell's PIR motion-detection distance level and its ring and motion
 * notification switches, for a device passed in the activity intent. initViews reads the device,
 * sizes the zone view, wires the scale, detection switch and notification switches, then calls
 * syncFromDevice. syncFromDevice also runs on each resume and when a device-info broadcast for the
 * same serial arrives. A PIR change goes out only when the host activity calls the save action,
 * and its outcome comes back through SettingResultReceiver. A notification change is sent at once
 * through ServerApi, and its answer comes back through postSetResult.
 */
package com.garmelix.doorbell.fragment;

import app.command.DeviceCommands;
import app.util.PreferenceUtils;
import app.util.ScreenUtils;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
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
import com.garmelix.doorbell.widget.SectorZoneView.MotionDetectionZoneViewForDistance;
import com.garmelix.doorbell.widget.VerticalScaleViewNew;
import com.garmelix.doorbell.widget.ToastUtils;
import com.garmelix.doorbell.widget.ProgressDialogs;

import app.api.ServerApi;

import org.json.JSONException;
import org.json.JSONObject;

public class SetPIRForDistanceLevel4Frag extends Fragment {

    @BindView(R.id.motion_setting_views)
    RelativeLayout mMotionSettingViews;

    @BindView(R.id.main_notify_views)
    RelativeLayout mNotifyViews;

    @BindView(R.id.detection_set_views)
    RelativeLayout mSetViews;

    @BindView(R.id.detect_level_title)
    TextView mDetectLevelTitle;

    @BindView(R.id.setting_tips)
    TextView mTips;

    @BindView(R.id.detect_level_1_tv)
    TextView mTVDes1;

    @BindView(R.id.action_views)
    RelativeLayout mActionViews;

    @BindView(R.id.zone_view)
    MotionDetectionZoneViewForDistance mZoneView;

    @BindView(R.id.scale_view)
    VerticalScaleViewNew mScaleView;

    @BindView(R.id.detection_switch)
    Switch mSwitchDetection;

    @BindView(R.id.main_notify)
    Switch mSwitchRing;

    @BindView(R.id.main_notify_motion)
    Switch mSwitchMotion;

    @BindView(R.id.main_notify_motion_divider)
    TextView notifyMotionDivider;

    /**
     * Read from the activity intent in initViews; the listeners, the receiver and syncFromDevice
     * all dereference it, so they rely on initViews having run.
     */
    Device device;

    private Handler handler=new Handler();
    private Handler notifyHandler = new Handler();

    /**
     * savedLevel is the level last loaded from storage or confirmed by the device, and
     * currentLevel is the level on screen; save sends only when they differ. The listeners only
     * ever set currentLevel to 0 (off), 1, 5, 10 or 15.
     */
    int savedLevel =0;
    int currentLevel =0;
    /**
     * Stays false until 300 ms after initViews, so the offline checks in the listeners let the
     * start-up switch and scale settings through.
     */
    private boolean initialized = false;
    private Handler initHandler = new Handler();
    CompoundButton.OnCheckedChangeListener detectionListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // After start-up, toggling while the device is offline undoes the toggle and changes
            // nothing else.
            if (device.getStatus() == 0 && initialized) {
                mSwitchDetection.setChecked(!isChecked);
                ToastUtils.show(getActivity(), R.string.device_offline, Toast.LENGTH_SHORT);
                return;
            }
            // Turning detection on always starts at level 15, which updateDescription shows as
            // low. Turning it off means level 0 and locks the scale.
            if (isChecked) {
                currentLevel = 15;
                if (device.isOwner()) {
                    // is owner,can set
                    mScaleView.setTouchable(true);
                }
            } else {
                currentLevel = 0;
                mScaleView.setTouchable(false);
            }
            mScaleView.setValue(currentLevel);
            mZoneView.setPIRDistanceValue(currentLevel);
            updateDescription(currentLevel);
        }
    };

    boolean dirty = false;
    int valueToSend = 0;


    SettingResultReceiver settingResultReceiver = new SettingResultReceiver();

    /**
     * Runs only when the host activity calls it through getSaveAction.
     */
    DeviceSettingActivity.SaveAction saveAction = new DeviceSettingActivity.SaveAction() {
        @Override
        public void save() {
            if (savedLevel != currentLevel) {
                // The level travels in the second byte, so level 10 becomes 10 << 8 = 2560.
                // valueToSend is kept so the receiver can store the same value once the device
                // confirms it.
                valueToSend = currentLevel << 8;

                ProgressDialogs.show(getActivity(), R.string.loading);
                DeviceCommands.setIntProperty(device.getSn(), "PIR", valueToSend);

                // The same command goes out again after 5 s unless a property result arrives first
                // and SettingResultReceiver clears handler.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        DeviceCommands.setIntProperty(device.getSn(), "PIR", valueToSend);
                    }
                }, 5000);
            }
        }
    };

    /**
     * Notification mode as the switches read it: 1 is ring only, 2 is motion only, 3 is both and 0
     * is neither, while 255 is shown as both. previousNotification holds the mode from before the
     * last switch change, so showSetFailed can restore it.
     */
    int notification = 0;
    int previousNotification = 0;

    /**
     * Loads the stored level and brings the switch, scale, zone view and description in line with
     * it. With no stored preference, the fallback comes from the device's motion value: 4 gives 1,
     * 3 gives 5, 2 gives 10, 1 gives 15 and anything else gives 0. The stored int holds the level
     * shifted left by 8, so 2560 reads back as 10. Results above 15 or below 0 are clamped.
     */
    private void syncFromDevice() {
        int level = 0;
        if (device.getMotionValue() == 4) {
            level = 1;
        }
        else if (device.getMotionValue() == 3) {
            level = 5;
        }
        else if (device.getMotionValue() == 2) {
            level = 10;
        }
        else if (device.getMotionValue() == 1) {
            level = 15;
        }

        int valueFromPreference = PreferenceUtils.getInt(getActivity(), "DEVICE_PIR_" + device.getSn(), level << 8);
        savedLevel = valueFromPreference >> 8;
        if (savedLevel > 15) {
            savedLevel = 15;
        }

        if (savedLevel < 0) {
            savedLevel = 0;
        }
        currentLevel = savedLevel;
        mZoneView.setPIRDistanceValue(currentLevel);

        // The scale has four steps, 0 to 3, which the scale callback maps to levels 1, 5, 10 and
        // 15.
        mScaleView.setMin(0);
        mScaleView.setMax(3);

        // The listener is detached while the switch is set, so this does not trigger
        // detectionListener or its level and value changes.
        mSwitchDetection.setOnCheckedChangeListener(null);
        if (savedLevel == 0) {
            mSwitchDetection.setChecked(false);
            // disable to set
            mScaleView.setTouchable(false);
        } else {
            mSwitchDetection.setChecked(true);
            if (device.isOwner()) {
                mScaleView.setTouchable(true);
            }
        }
        mScaleView.setValue(savedLevel);
        mSwitchDetection.setOnCheckedChangeListener(detectionListener);
        updateDescription(currentLevel);
    }

    /**
     * Level 0 shows the closed text, 1 the high text, 5 and 10 the medium text, and 15 or any
     * other value the low text.
     */
    private void updateDescription(int level) {
        if (level == 0) {
            mTVDes1.setText(R.string.param_pir_close);
        } else if (level == 1){
            mTVDes1.setText(R.string.param_pir_high_new);
        } else if (level == 5 || level == 10) {
            mTVDes1.setText(R.string.param_pir_medium_new);
        } else {
            mTVDes1.setText(R.string.param_pir_low_new);
        }
    }

    private void initViews() {
        device = getActivity().getIntent().getParcelableExtra("DEVICE_EXTRA");
        // The zone view's width is 45% and its height 90% of the first value from getScreenSize;
        // for 1080 that is 486 by 972.
        int[] displaySize = ScreenUtils.getScreenSize(getActivity());
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)mZoneView.getLayoutParams();
        layoutParams.width = (int)(displaySize[0] * 0.45);
        layoutParams.height = (int)(displaySize[0] * 0.9);
        mZoneView.setLayoutParams(layoutParams);

        // A device the user does not own gets a read-only page: the scale and the detection switch
        // are locked and the tip is shown.
        if (!device.isOwner()) {
            // shared device
            mScaleView.setTouchable(false);
            mTips.setVisibility(View.VISIBLE);
            mSwitchDetection.setEnabled(false);
        }

        // Scale steps are clamped to 0..3 and mapped to levels, so step 2 gives level 10. Only
        // currentLevel changes here; savedLevel waits for a confirmed save.
        mScaleView.setSetValueCallBack((value) -> {
            if (device.getStatus() == 0 && initialized) {
                ToastUtils.show(getActivity(), R.string.device_offline, Toast.LENGTH_SHORT);
                return;
            }
            if (value < 0) {
                value = 0;
            }

            if (value > 3) {
                value = 3;
            }

            if (value == 0) {
                currentLevel = 1;
            } else if (value == 1) {
                currentLevel = 5;
            } else if (value == 2) {
                currentLevel = 10;
            } else if (value == 3) {
                currentLevel = 15;
            } else if (value == 4) {
                currentLevel = 0;
            }

            mZoneView.setPIRDistanceValue(currentLevel);
            updateDescription(currentLevel);
        });

        // A device without PIR or without a ring button has that section hidden, together with the
        // divider between the two sections.
        if (!device.isHasPir()) {
            mMotionSettingViews.setVisibility(View.GONE);
            notifyMotionDivider.setVisibility(View.GONE);
        }

        if (!device.isHasRingButton()) {
            mNotifyViews.setVisibility(View.GONE);
            notifyMotionDivider.setVisibility(View.GONE);
        }

        notification = device.getNotification();
        if (notification == 1 || notification == 3 || notification == 255) {
            mSwitchRing.setChecked(true);
        } else {
            mSwitchRing.setChecked(false);
        }

        if (notification == 2 || notification == 3 || notification == 255) {
            mSwitchMotion.setChecked(true);
        } else {
            mSwitchMotion.setChecked(false);
        }

        // Each change works out the new mode from the current one and sends it. For example,
        // turning ring on from 2 gives 3, and turning it off from 255 gives 2. The guard lets a
        // rollback from showSetFailed pass without sending anything.
        mSwitchRing.setOnCheckedChangeListener((CompoundButton buttonView, boolean isChecked) -> {
            if (skipListener) {
                skipListener = false;
                return;
            }

            previousNotification = notification;

            if (isChecked) {
                if (notification == 0) {
                    notification = 1;
                } else if (notification == 1) {
                    // no change
                } else if (notification == 2) {
                    notification = 3;
                } else if (notification == 255) {
                    notification = 3;
                } else if (notification == 3) {
                    notification = 3;
                }
            } else {
                if (notification == 0) {
                    notification = 0;
                } else if (notification == 1) {
                    notification = 0;
                } else if (notification == 2) {
                    notification = 2;
                } else if (notification == 255) {
                    notification = 2;
                } else if (notification == 3) {
                    notification = 2;
                }
            }
            sendSetting(notification);
        });

        // Mirrors the ring switch for the motion bit. For example, turning motion on from 1 gives
        // 3, and turning it off from 3 or 255 gives 1.
        mSwitchMotion.setOnCheckedChangeListener((CompoundButton buttonView, boolean isChecked) -> {
            if (skipListener) {
                skipListener = false;
                return;
            }

            previousNotification = notification;

            if (isChecked) {
                if (notification == 0) {
                    notification = 2;
                } else if (notification == 1) {
                    notification = 3;
                } else if (notification == 2) {
                    // no change
                } else if (notification == 255) {
                    notification = 3;
                } else if (notification == 3) {
                    notification = 3;
                }
            } else {
                if (notification == 0) {
                    notification = 0;
                } else if (notification == 1) {
                    notification = 1;
                } else if (notification == 2) {
                    notification = 0;
                } else if (notification == 255) {
                    notification = 1;
                } else if (notification == 3) {
                    notification = 1;
                }
            }
            sendSetting(notification);
        });

        syncFromDevice();

        initHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                initialized = true;
            }
        }, 300);
    }

    /**
     * Set by showSetFailed. The first switch-listener call after that clears it and returns
     * without sending a request.
     */
    boolean skipListener = false;

    /**
     * Runs on the main thread through postSetResult. A result of 0 broadcasts
     * ACTION_SET_NOTIFICATION with the serial and the new mode; any other value rolls the switches
     * back through showSetFailed.
     */
    private void handleSetResult(int result) {
        ProgressDialogs.dismiss();
        if (result == 0) {
            // success
            Intent notifyIntent = new Intent("ACTION_SET_NOTIFICATION");
            notifyIntent.putExtra("sn", device.getSn());
            notifyIntent.putExtra("notification", notification);
            getActivity().sendBroadcast(notifyIntent);

            ToastUtils.show(getActivity(), R.string.device_set_success, Toast.LENGTH_LONG);
        } else {
            showSetFailed();
        }
    }

    private void postSetResult(int result, Object extras) {
        // The callback may arrive off the main thread, so the UI work is moved onto it. A result
        // arriving after the fragment left is dropped.
        Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(() -> {
                if (getActivity() != null) handleSetResult(result);
            });
        }
    }

    private void requestSave(int value) {
        // The notification value is sent as the third argument of updateNotification. Its result
        // comes back through postSetResult.
        ServerApi.Companion.getInstance()
                .updateNotification(getActivity(), device.getSn(), value,this::postSetResult);
    }

    private void sendSetting(int value) {
        ProgressDialogs.show(getActivity(), R.string.loading);

        // The request goes out 1 s after the loading dialog appears. Only onDestroy clears this
        // handler, which drops a pending request.
        notifyHandler.postDelayed(() -> requestSave(value), 1000);
    }

    public DeviceSettingActivity.SaveAction getSaveAction() {
        return saveAction;
    }

    /**
     * initViews runs here, after the view is bound and before onResume calls syncFromDevice, which
     * needs device to be set.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered once for each fragment instance; onDestroy unregisters it.
        registerReceiver();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so the root's layout attributes are not resolved against
        // container. ButterKnife then fills the @BindView fields from this root.
        View root = inflater.inflate(R.layout.frag_set_pir_distance_level_5, null);
        ButterKnife.bind(this, root);
        return root;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Both handlers are cleared, so no PIR resend or notification request runs after the
        // fragment is destroyed.
        this.handler.removeCallbacksAndMessages(null);
        notifyHandler.removeCallbacksAndMessages(null);
        getActivity().unregisterReceiver(settingResultReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume reloads the stored level, which discards a level change that was never
        // saved.
        syncFromDevice();
    }

    void registerReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(DoorbellApplication.savePropertyAction);
        intentFilter.addAction(DoorbellApplication.setPropertyAction);
        intentFilter.addAction(DoorbellApplication.updateDeviceInfoAction);
        // The receiver is registered as not exported (below API 33 through ContextCompat), so it
        // only gets broadcasts from this app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            requireActivity().registerReceiver(this.settingResultReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            ContextCompat.registerReceiver(requireActivity(), this.settingResultReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        }
    }

    /**
     * On the main thread, restores notification and both switches to previousNotification, then
     * shows the failure toast.
     */
    void showSetFailed() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ProgressDialogs.dismiss();

                skipListener = true;

                notification = previousNotification;
                if (previousNotification == 1 || previousNotification == 3 || previousNotification == 255) {
                    mSwitchRing.setChecked(true);
                } else {
                    mSwitchRing.setChecked(false);
                }

                if (previousNotification == 2 || previousNotification == 3 || previousNotification == 255) {
                    mSwitchMotion.setChecked(true);
                } else {
                    mSwitchMotion.setChecked(false);
                }

                ToastUtils.show(getActivity(), R.string.device_set_failed, Toast.LENGTH_LONG);
            }
        });
    }

    /**
     * On a device-info update it resyncs when the serial matches. On a property broadcast it
     * checks err_no in a set-property reply.
     */
    class SettingResultReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(DoorbellApplication.updateDeviceInfoAction)) {
                String sn = intent.getStringExtra("sn");
                if (TextUtils.isEmpty(sn)) {
                    return;
                }

                if (device.getSn().equals(sn)) {
                    syncFromDevice();
                }
            } else {
                // Save- and set-property broadcasts carry the JSON reply under result. The dialog
                // is closed even when that reply is empty.
                String result = intent.getStringExtra("result");

                ProgressDialogs.dismiss();

                if (!TextUtils.isEmpty(result)) {
                    try {
                        JSONObject resultJSONObject = new JSONObject(result);
                        // A reply without err_no throws here and is only logged, but the resend
                        // below is still cancelled.
                        int error_code = resultJSONObject.getInt("err_no");

                        if (resultJSONObject.has("cmd") && resultJSONObject.get("cmd").equals("set-property")) {
                            ProgressDialogs.dismiss();
                            if (error_code == 0) {
                                // Success commits the shown level and stores valueToSend under
                                // DEVICE_PIR_ plus the serial, the key that syncFromDevice reads.
                                savedLevel = currentLevel;
                                PreferenceUtils.putInt(getActivity(), "DEVICE_PIR_" + device.getSn(), valueToSend);
                                DeviceCommands.saveIntProperty(device.getSn(), "PIR", valueToSend);
                                ToastUtils.show(getActivity(), R.string.device_set_success, Toast.LENGTH_LONG);

                            } else {
                                ToastUtils.show(getActivity(), R.string.device_set_failed, Toast.LENGTH_LONG);
                            }
                        }
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                    }

                    // Cancels the 5 s PIR resend; a notification request still waiting is kept.
                    handler.removeCallbacksAndMessages(null);
                }
            }
        }
    }
}
