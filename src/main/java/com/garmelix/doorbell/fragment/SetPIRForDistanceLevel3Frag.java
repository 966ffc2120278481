/*
 * Lets the user choose how far a doorbell's PIR motion sensor reaches, and toggle ring and motion
 * notifications, for one device. setupView reads the device from the hosting activity's intent and
 * wires the switches and the scale. refreshFromDevice then loads the level cached in preferences.
 * The PIR level is written in two steps: the host calls the SaveAction, which sends save-property,
 * and PropertyResultReceiver answers that reply with set-property, committing the level once
 * set-property succeeds. Notification toggles go to ServerApi after a 1 s delay instead, and a
 * failed reply rolls both switches back to the previous mode.
 */
package com.garmelix.doorbell.fragment;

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

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dravivia.garmelix.R;
import com.garmelix.doorbell.DoorbellApplication;
import com.garmelix.doorbell.activity.DeviceSettingActivity;
import com.garmelix.doorbell.bean.Device;
import com.garmelix.doorbell.widget.SectorZoneView.MotionDetectionZoneViewByDistanceForDoorbell;
import com.garmelix.doorbell.widget.VerticalScaleViewByDistanceForDoorbell;
import com.garmelix.doorbell.widget.ProgressDialogs;
import com.garmelix.doorbell.widget.ToastUtils;

import app.api.ServerApi;
import app.command.DeviceCommands;

import org.json.JSONException;
import org.json.JSONObject;

public class SetPIRForDistanceLevel3Frag extends Fragment {
    /**
     * Set only in setupView, from the activity intent's DEVICE_EXTRA; every other method that
     * reads it needs setupView to have run first.
     */
    Device device;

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
    MotionDetectionZoneViewByDistanceForDoorbell mZoneView;
    @BindView(R.id.scale_view)
    VerticalScaleViewByDistanceForDoorbell mScaleView;
    @BindView(R.id.detection_switch)
    Switch mSwitchDetection;
    @BindView(R.id.main_notify)
    Switch mSwitchRing;
    @BindView(R.id.main_notify_motion)
    Switch mSwitchMotion;
    @BindView(R.id.motion_setting_views)
    RelativeLayout mMotionSettingViews;
    @BindView(R.id.main_notify_motion_divider)
    TextView notifyMotionDivider;
    @BindView(R.id.main_notify_views)
    RelativeLayout mNotifyViews;


    /**
     * Level last loaded from preferences or confirmed by a successful set-property; save only
     * sends when level differs from it.
     */
    int savedLevel = 0;
    /**
     * Level shown on screen. The switch and the scale set it to 0, 1, 5 or 15, while
     * refreshFromDevice may load any value in 0..15.
     */
    int level = 0;

    /**
     * Holds the 5 s PIR resend, which onDestroy and every property result clear. The 1 s delayed
     * notification request waits on notifyHandler, which only onDestroy clears.
     */
    private Handler delayHandler = new Handler();
    private Handler notifyHandler = new Handler();
    int pirDuration = 0;
    /**
     * Turns true 300 ms after setupView; until then the offline checks in the detection switch and
     * scale listeners let every change through.
     */
    private boolean initialized = false;
    private Handler initHandler = new Handler();
    /**
     * Switching detection on jumps straight to level 15 and off to level 0; the scale becomes
     * touchable again only for owners.
     */
    CompoundButton.OnCheckedChangeListener detectionCheckedListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // On an offline device (status 0) the switch is flipped back and level, scale and
            // label stay as they were.
            if (device.getStatus() == 0 && initialized) {
                mSwitchDetection.setChecked(!isChecked);
                ToastUtils.show(getActivity(), R.string.device_offline, Toast.LENGTH_SHORT);
                return;
            }
            if (isChecked) {
                level = 15;
                if (device.isOwner()) {
                    mScaleView.setTouchable(true);
                }
            } else {
                level = 0;
                mScaleView.setTouchable(false);
            }
            mScaleView.setValue(level);
            mZoneView.setPIRDistanceValue(level);
            updateDescription(level);
        }
    };
    /**
     * Level shifted left by 8 bits, kept between the save and set steps so the resend, the
     * set-property request and the preference write all use one value; level 5 gives 5 << 8 =
     * 1280.
     */
    int pendingValue = 0;

    /**
     * Resets the screen to the cached level, dropping any unsaved change to level; called from
     * setupView, onResume and on a device-info broadcast for this device.
     */
    private void refreshFromDevice() {
        // the stored PIR property keeps the level shifted left by 8 bits
        int default_level = 0;
        // With nothing cached, the device's motion value picks the default: 3 gives level 1, 2
        // gives 5, 1 gives 15, anything else 0.
        if (device.getMotionValue() == 3) {
            default_level = 1 << 8;
        } else if (device.getMotionValue() == 2) {
            default_level = 5 << 8;
        } else if (device.getMotionValue() == 1) {
            default_level = 15 << 8;
        }

        int prop = PreferenceUtils.getInt(getActivity(), "DEVICE_PIR_" + device.getSn(), default_level);
        pirDuration = PreferenceUtils.getInt(getActivity(), "DEVICE_PIR_DURATION_" + device.getSn(), 0);
        // Example: a cached 1280 gives 1280 >> 8 = 5. A value of 4096 or more gives 16 or more and
        // clamps to 15, and a negative one clamps to 0.
        savedLevel = prop >> 8;
        if (savedLevel > 15) {
            savedLevel = 15;
        }
        if (savedLevel < 0) {
            savedLevel = 0;
        }

        level = savedLevel;
        mZoneView.setPIRDistanceValue(level);
        mScaleView.setMin(0);
        mScaleView.setMax(2);
        mSwitchDetection.setOnCheckedChangeListener(null);
        if (level == 0) {
            mSwitchDetection.setChecked(false);
            mScaleView.setTouchable(false);
        } else {
            mSwitchDetection.setChecked(true);
            if (device.isOwner()) {
                mScaleView.setTouchable(true);
            }
        }
        mScaleView.setValue(level);
        // The listener is detached above and attached again only after setChecked, so no refresh
        // runs it and the loaded level stays.
        mSwitchDetection.setOnCheckedChangeListener(detectionCheckedListener);
        updateDescription(level);
    }

    /**
     * Maps a level to its label: 0 off, 1 high, 5 or 10 medium, and every other value, including
     * 15, low.
     */
    private void updateDescription(int level) {
        if (level == 0) {
            mTVDes1.setText(R.string.param_pir_close);
        } else if (level == 1) {
            mTVDes1.setText(R.string.param_pir_high_new);
        } else if (level == 10 || level == 5) {
            mTVDes1.setText(R.string.param_pir_medium_new);
        } else {
            mTVDes1.setText(R.string.param_pir_low_new);
        }
    }


    /**
     * Runs once from onActivityCreated, after ButterKnife has bound the views in onCreateView.
     */
    private void setupView() {

        device = getActivity().getIntent().getParcelableExtra("DEVICE_EXTRA");
        int[] sceenSize = ScreenUtils.getScreenSize(getActivity());
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mZoneView.getLayoutParams();
        // The zone view is sized from screen width alone: a 1080-pixel-wide screen makes it 432 by
        // 864.
        params.width = (int) (sceenSize[0] * 0.4);
        params.height = (int) (sceenSize[0] * 0.8);
        mZoneView.setLayoutParams(params);
        // Non-owners get a read-only screen, with the scale and detection switch disabled and a
        // tip shown.
        if (!device.isOwner()) {
            mScaleView.setTouchable(false);
            mTips.setVisibility(View.VISIBLE);
            mSwitchDetection.setEnabled(false);
        }
        // Scale positions are clamped to 0..2 and turned into levels 0→1, 1→5, 2→15, so position 1
        // sets level 5 and shows the medium label. On an offline device only a toast is shown and
        // level is left as it was.
        mScaleView.setSetValueCallBack(level -> {

            if (device.getStatus() == 0 && initialized) {
                ToastUtils.show(getActivity(), R.string.device_offline, Toast.LENGTH_SHORT);
                return;
            }
            if (level < 0) {
                level = 0;
            }
            if (level > 2) {
                level = 2;
            }
            if(level == 0) {
                this.level = 1;
            } else if(level == 1) {
                this.level = 5;
            } else if(level == 2) {
                this.level = 15;
            } else if(level == 3) {
                this.level = 0;
            }
            mZoneView.setPIRDistanceValue(this.level);
            updateDescription(this.level);
        });


        if (!device.isHasPir()) {
            mMotionSettingViews.setVisibility(View.GONE);
            notifyMotionDivider.setVisibility(View.GONE);
        }
        if (!device.isHasRingButton()) {
            mNotifyViews.setVisibility(View.GONE);
            notifyMotionDivider.setVisibility(View.GONE);
        }

        // The mode acts as two flags: 1 ring, 2 motion, 3 both, and 255 also counts as both for
        // the switches.
        notificationMode = device.getNotification();
        // Both switches are set before their listeners are attached, so loading the mode sends
        // nothing.
        if (notificationMode == 1 || notificationMode == 3 || notificationMode == 255) {
            mSwitchRing.setChecked(true);
        } else {
            mSwitchRing.setChecked(false);
        }
        if (notificationMode == 2 || notificationMode == 3 || notificationMode == 255) {
            mSwitchMotion.setChecked(true);
        } else {
            mSwitchMotion.setChecked(false);
        }

        // Turning ring on adds the ring flag and turning it off removes it, folding 255 into 3 or
        // 2; mode 3 with ring off becomes 2. The mode is sent even when it did not change, as when
        // mode 1 is switched on.
        mSwitchRing.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // Skips the one change caused by showSetFailed restoring the switches, and clears the
            // flag so the next user change is handled.
            if (ignoreCheckChange) {
                ignoreCheckChange = false;
                return;
            }
            // Remembered so showSetFailed can restore it if the server rejects the new mode.
            previousNotification = notificationMode;
            if (isChecked) {
                if (notificationMode == 0) {
                    notificationMode = 1;
                } else if (notificationMode == 1) {
                } else if (notificationMode == 2) {
                    notificationMode = 3;
                } else if (notificationMode == 255) {
                    notificationMode = 3;
                } else if (notificationMode == 3) {
                    notificationMode = 3;
                }
            } else {
                if (notificationMode == 0) {
                    notificationMode = 0;
                } else if (notificationMode == 1) {
                    notificationMode = 0;
                } else if (notificationMode == 2) {
                    notificationMode = 2;
                } else if (notificationMode == 255) {
                    notificationMode = 2;
                } else if (notificationMode == 3) {
                    notificationMode = 2;
                }
            }
            sendNotificationSetting(notificationMode);
        });
        // Same scheme for the motion flag: mode 1 with motion on becomes 3, and 255 with motion
        // off becomes 1.
        mSwitchMotion.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (ignoreCheckChange) {
                ignoreCheckChange = false;
                return;
            }
            previousNotification = notificationMode;
            if (isChecked) {
                if (notificationMode == 0) {
                    notificationMode = 2;
                } else if (notificationMode == 1) {
                    notificationMode = 3;
                } else if (notificationMode == 2) {
                    notificationMode = 2;
                } else if (notificationMode == 255) {
                    notificationMode = 3;
                } else if (notificationMode == 3) {
                    notificationMode = 3;
                }
            } else {
                if (notificationMode == 0) {
                    notificationMode = 0;
                } else if (notificationMode == 1) {
                    notificationMode = 1;
                } else if (notificationMode == 2) {
                    notificationMode = 0;
                } else if (notificationMode == 255) {
                    notificationMode = 1;
                } else if (notificationMode == 3) {
                    notificationMode = 1;
                }
            }
            sendNotificationSetting(notificationMode);
        });
        refreshFromDevice();

        initHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                initialized = true;
            }
        }, 300);
    }

    /**
     * Registered in onCreate and unregistered in onDestroy, so it receives broadcasts for the
     * fragment's whole life, not only while visible.
     */
    SetPIRForDistanceLevel3Frag.PropertyResultReceiver resultReceiver = new SetPIRForDistanceLevel3Frag.PropertyResultReceiver();
    /**
     * When level equals savedLevel nothing is sent and no progress dialog appears. Otherwise
     * save-property goes out now and again 5 s later, unless a reply clears delayHandler first.
     */
    DeviceSettingActivity.SaveAction settingCallback = new DeviceSettingActivity.SaveAction() {
        @Override
        public void save() {
            if (savedLevel != level) {
                pendingValue = level << 8;
                ProgressDialogs.show(getActivity(), R.string.loading);
                DeviceCommands.saveIntProperty(device.getSn(), "PIR", pendingValue);
                delayHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        DeviceCommands.saveIntProperty(device.getSn(), "PIR", pendingValue);
                    }
                }, 5000);
            }
        }
    };

    public DeviceSettingActivity.SaveAction getSettingCallback() {
        return settingCallback;
    }

    /**
     * Returns the same SaveAction as getSettingCallback.
     */
    public DeviceSettingActivity.SaveAction getSaveAction() {
        return settingCallback;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setupView();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerResultReceiver();
    }

    /**
     * Views are bound here; setupView and refreshFromDevice rely on the fields this fills.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.frag_set_for_distance_level4, null);
        ButterKnife.bind(this, rootView);
        return rootView;
    }


    /**
     * Pending PIR resends and delayed notification requests are cancelled here, so neither fires
     * after the fragment is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        delayHandler.removeCallbacksAndMessages(null);
        notifyHandler.removeCallbacksAndMessages(null);
        getActivity().unregisterReceiver(resultReceiver);
    }


    /**
     * Coming back to the screen reloads the cached level, discarding an unsaved slider or switch
     * change.
     */
    @Override
    public void onResume() {
        super.onResume();
        refreshFromDevice();
    }

    void registerResultReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(DoorbellApplication.savePropertyAction);
        filter.addAction(DoorbellApplication.setPropertyAction);
        filter.addAction(DoorbellApplication.updateDeviceInfoAction);

        // The receiver is registered as not exported (below API 33 through ContextCompat), so only
        // this app's broadcasts reach it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            requireActivity().registerReceiver(resultReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            ContextCompat.registerReceiver(requireActivity(), resultReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
        }
    }

    /**
     * Device-info broadcasts reload the screen, and save or set property replies drive the
     * two-step PIR write.
     */
    class PropertyResultReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(DoorbellApplication.updateDeviceInfoAction)) {
                String sn = intent.getStringExtra("sn");
                // Broadcasts for other devices or with no sn are ignored.
                if (!TextUtils.isEmpty(sn)) {
                    if (device.getSn().equals(sn)) {
                        refreshFromDevice();
                    }
                }
            } else {
                // Every reply closes the progress dialog, even one with an empty result.
                String result = intent.getStringExtra("result");
                ProgressDialogs.dismiss();
                if (!TextUtils.isEmpty(result)) {
                    try {
                        JSONObject object = new JSONObject(result);
                        // A reply without err_no throws here and jumps to the catch with no toast,
                        // but still cancels the resend below.
                        int err_no = object.getInt("err_no");
                        if (object.has("cmd")) {
                            // set-property is the last step. Success stores pendingValue under
                            // DEVICE_PIR_ plus the serial and makes the current level the saved
                            // one. Failure keeps savedLevel, so a later save sends again.
                            if (object.get("cmd").equals("set-property")) {
                                ProgressDialogs.dismiss();
                                if (err_no == 0) {
                                    savedLevel = level;
                                    PreferenceUtils.putInt(getActivity(), "DEVICE_PIR_" + device.getSn(), pendingValue);
                                    ToastUtils.show(getActivity(), R.string.device_set_success, Toast.LENGTH_LONG);
                                } else {
                                    ToastUtils.show(getActivity(), R.string.device_set_failed, Toast.LENGTH_LONG);
                                }
                            } else if (object.get("cmd").equals("save-property")) {
                                // The save-property reply, whatever its err_no, triggers the
                                // set-property step with the same pendingValue.
                                DeviceCommands.setIntProperty(device.getSn(), "PIR", pendingValue);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Any non-empty reply, parsed or not, cancels the pending 5 s save-property
                    // resend.
                    delayHandler.removeCallbacksAndMessages(null);
                }
            }
        }
    }


    /**
     * Restores the notification state from before the last toggle, posted to the UI thread because
     * the switches are touched.
     */
    void showSetFailed() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ProgressDialogs.dismiss();
                // Makes the listener fired by a restoring setChecked return early instead of
                // sending the old mode again; setChecked only fires a listener when the state
                // really changes.
                ignoreCheckChange = true;
                notificationMode = previousNotification;
                if (notificationMode == 1 || notificationMode == 3 || notificationMode == 255) {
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
     * Loaded from device.getNotification in setupView and changed by each toggle;
     * previousNotification holds the value before the latest toggle.
     */
    int notificationMode = 0;
    int previousNotification = 0;
    boolean ignoreCheckChange = false;

    /**
     * Runs on the UI thread. Code 0 broadcasts ACTION_SET_NOTIFICATION with the serial and the new
     * mode, and any other code rolls the switches back.
     */
    private void onSetResult(int code) {
        ProgressDialogs.dismiss();
        if (code == 0) {
            Intent intent = new Intent("ACTION_SET_NOTIFICATION");
            intent.putExtra("sn", device.getSn());
            intent.putExtra("notification", notificationMode);
            getActivity().sendBroadcast(intent);
            ToastUtils.show(getActivity(), R.string.device_set_success, Toast.LENGTH_LONG);
        } else {
            showSetFailed();
        }
    }

    private void handleSetResult(int code, Object extra) {
        // The server callback may arrive off the main thread, so the result is moved onto it
        // before views are touched. A result arriving after the fragment left is dropped.
        Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(() -> {
                if (getActivity() != null) onSetResult(code);
            });
        }
    }


    /**
     * Sends the mode passed as channel to the server for this device; the reply code reaches
     * handleSetResult.
     */
    private void sendPirSetting(int channel) {
        ServerApi.Companion.getInstance()
                .updateNotification(getActivity(),  device.getSn(), channel, (resultCode, data) -> {
                    handleSetResult(resultCode, data);
                });
    }

    /**
     * Shows the progress dialog at once and sends 1 s later; each toggle posts its own delayed
     * request.
     */
    private void sendNotificationSetting(int notificationMode) {
        ProgressDialogs.show(getActivity(), R.string.loading);
        notifyHandler.postDelayed(() -> sendPirSetting(notificationMode), 1000);
    }




}
