/*
 * Lets the user set a doorbell's PIR motion sensitivity and its ring and motion notification
 * flags. The level is read from preferences, falling back to the device's motion value, clamped to
 * 0..15 and shown on the switch, scale and zone views. User changes only edit toSetPIR until the
 * activity's right button sends it as a save-property command. The receiver answers a
 * save-property reply with set-property, and a successful set-property reply stores the value.
 * Notification switches send their combined value through RequestManager and roll the switches
 * back on failure. The receiver is registered in onCreate and unregistered in onDestroy, and
 * mDevice is only set once initViews runs.
 */
package com.dravivia.garmelix.fragment;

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

import com.dravivia.garmelix.DoorbellApplication;
import com.dravivia.garmelix.R;
import com.dravivia.garmelix.activity.DeviceSettingActivity;
import com.dravivia.garmelix.bean.Device;
import com.dravivia.garmelix.communication.AddCMDUtils;
import com.dravivia.garmelix.sth.DensityUtils;
import com.dravivia.garmelix.sth.PreferencesUtils;
import com.dravivia.garmelix.widget.ProgressDialog;
import com.dravivia.garmelix.widget.SectorZoneView.MotionDetectionZoneViewByDistanceForDoorbell;
import com.dravivia.garmelix.widget.VerticalScaleViewByDistanceForDoorbell;
import com.dravivia.onlinehelp.net.RequestManager;

import org.json.JSONException;
import org.json.JSONObject;

public class SetPIRForDistanceLevel3Frag extends Fragment {

    /**
     * Highest PIR level: turning detection on selects it, and stored levels above it are clamped
     * down to it.
     */
    public static final int MONITORING_PIR_MAX = 15;
    /**
     * Default for the stored PIR duration preference when none has been saved.
     */
    public static final int MONITORING_PIR_DURATION_DEFAULT = 0;
    @BindView(R.id.detection_set_views)
    RelativeLayout mSetViews;
    @BindView(R.id.detect_level_title)
    TextView mDetectLevelTitle;
    @BindView(R.id.tips)
    TextView mTips;
    @BindView(R.id.detect_level_1_tv)
    TextView mTVDes1;
    @BindView(R.id.action_views)
    RelativeLayout mActionViews;
    @BindView(R.id.zone_view)
    MotionDetectionZoneViewByDistanceForDoorbell mZoneView;
    @BindView(R.id.scale_view)
    VerticalScaleViewByDistanceForDoorbell mScaleView;
    @BindView(R.id.switch_detection)
    Switch mSwitchDetection;
    @BindView(R.id.main_notify)
    Switch mSwitchRing;
    @BindView(R.id.notify_motion_tv)
    Switch mSwitchMotion;
    @BindView(R.id.motion_setting_views)
    RelativeLayout mMotionSettingViews;
    @BindView(R.id.notify_motion_divider)
    TextView notifyMotionDivider;
    @BindView(R.id.main_notify_views)
    RelativeLayout mNotifyViews;
    /**
     * Device taken from the host activity's intent in initViews; the handlers below read its
     * serial number, status and capabilities.
     */
    Device mDevice;
    /**
     * OriginalPIR is the level last loaded or confirmed by the device; the right button sends only
     * when toSetPIR differs from it.
     */
    int OriginalPIR = 0, OriginalPIRDuration = 0;
    /**
     * Pending level chosen in the UI but not yet confirmed, where 0 means detection is off.
     */
    int toSetPIR = 0;
    /**
     * Holds the 5 s PIR resend; it is cleared by any reply carrying a result, and in onDestroy.
     */
    private Handler mHandler = new Handler();
    /**
     * Stays false until 300 ms after initViews, so the offline checks below are skipped while the
     * screen opens.
     */
    private boolean isChange = false;
    private Handler handlerChange = new Handler();
    private Handler mNotificationHandler = new Handler();
    /**
     * Detection switch handler: if the device status is 0 (the offline case, per its toast), it
     * flips the switch back; otherwise on selects level 15, off selects 0, and both views and the
     * label follow. Nothing is sent from here.
     */
    CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (mDevice.getStatus() == 0 && isChange) {
                mSwitchDetection.setChecked(!isChecked);
                Toast.makeText(getActivity(), R.string.device_offline, Toast.LENGTH_SHORT).show();
            } else {
                if(isChecked){
                    toSetPIR = MONITORING_PIR_MAX;
                    if (mDevice.isOwner())
                        mScaleView.setTouchable(true);
                }else{
                    toSetPIR = 0;
                    mScaleView.setTouchable(false);
                }
                mScaleView.setValue(toSetPIR);
                mZoneView.setPIRDistanceValue(toSetPIR);
                setViewsDisplay(toSetPIR);
            }
        }
    };
    /**
     * Raw value last sent, with the PIR level shifted into the high byte; for example level 5
     * becomes 1280. The receiver reuses it for the follow-up command and for the saved preference.
     */
    int valueToSet = 0;
    SetPropertyBroadcastReceiver mSetPropertyBroadcastReceiver = new SetPropertyBroadcastReceiver();
    /**
     * Handler the activity calls from its right button; only a changed level is sent, and a
     * progress dialog stays up until a reply arrives.
     */
    DeviceSettingActivity.RightBtnClick mRightBtnClick = new DeviceSettingActivity.RightBtnClick() {
        @Override
        public void onRightBtnClick() {
            if (OriginalPIR != toSetPIR) {
                // The PIR level is sent in the high byte
                valueToSet = toSetPIR <<8;
                ProgressDialog.showProgressDialog(getActivity(), R.string.loading);
                AddCMDUtils.savePropertyPIROrVolume(mDevice.getSn(), "PIR", valueToSet);
                // Send again if no reply has cleared this after 5 seconds
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // This single resend is the only retry; nothing is scheduled after it.
                        AddCMDUtils.savePropertyPIROrVolume(mDevice.getSn(), "PIR", valueToSet);
                    }
                }, 5000);
            }

        }
    };
    /**
     * Notification flags: 1 ring, 2 motion, 3 both. The value 255 is read as both, and the switch
     * handlers never produce it.
     */
    int notification = 0;
    /**
     * Value before the last user toggle; setNotificationFail restores it.
     */
    int notificationBeforeChange = 0;
    /**
     * Set before the switches are changed from code, so the next listener run clears it and skips
     * sending.
     */
    boolean isSetRingByCode =false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent; ButterKnife then fills the @BindView fields from this view.
        View view = inflater.inflate(R.layout.frag_set_for_distance_level4, null);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Views are bound by now, so initViews can load the device and wire the listeners.
        initViews();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads the stored level on every resume, which replaces any change not yet sent.
        setUpdatePIRViewsDisplay();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so replies are heard for the fragment's
        // whole lifetime.
        registerReceiver();
    }

    private void initViews() {
        mDevice = getActivity().getIntent().getParcelableExtra("DEVICE_EXTRA");
        int[] screenSize = DensityUtils.getScreenSize(getActivity());
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mZoneView.getLayoutParams();
        // Width is 0.4 and height 0.8 of screenSize[0], so the zone is twice as tall as it is
        // wide; for 1080 that gives 432 by 864.
        lp.width = (int) (screenSize[0] * 0.4);
        lp.height = (int) (screenSize[0] * 0.8);
        mZoneView.setLayoutParams(lp);
        // Non-owners can view but not change the level: the scale cannot be dragged, the detection
        // switch is disabled and tips are shown.
        if (!mDevice.isOwner()) {
            mScaleView.setTouchable(false);
            mTips.setVisibility(View.VISIBLE);
            mSwitchDetection.setEnabled(false);
        }
        // Scale positions are clamped to 0..2 before mapping; for example -1 becomes 0 and so
        // level 1. When the device is offline this only warns and leaves toSetPIR unchanged.
        mScaleView.setSetValueCallBack(new VerticalScaleViewByDistanceForDoorbell.SetValueCallBack() {
            @Override
            public void setValue(int value) {
                if (mDevice.getStatus() == 0 && isChange) {
                    Toast.makeText(getActivity(), R.string.device_offline, Toast.LENGTH_SHORT).show();
                } else {
                    if (value < 0)
                        value = 0;
                    if (value > 2)
                        value = 2;
                    // Scale positions 0..2 map to PIR levels 1, 5 and 15
                    if (value == 0)
                        toSetPIR = 1;
                    else if (value == 1)
                        toSetPIR = 5;
                    else if (value == 2)
                        toSetPIR = 15;
                    else if (value == 3)
                        toSetPIR = 0;
                    mZoneView.setPIRDistanceValue(toSetPIR);
                    setViewsDisplay(toSetPIR);
                }
            }
        });
        // Rows for capabilities the device lacks are hidden, and the shared divider is hidden if
        // either row is missing.
        if(!mDevice.isHasPir()){
            mMotionSettingViews.setVisibility(View.GONE);
            notifyMotionDivider.setVisibility(View.GONE);
        }
        if(!mDevice.isHasRingButton()){
            mNotifyViews.setVisibility(View.GONE);
            notifyMotionDivider.setVisibility(View.GONE);
        }
        // The switches are set before their listeners are attached, so loading the state sends
        // nothing. Ring shows on for 1, 3 and 255, and motion for 2, 3 and 255.
        notification = mDevice.getNotification();
        if (notification == 1 || notification == 3 || notification == 255) {
            mSwitchRing.setChecked(true);
        }else {
            mSwitchRing.setChecked(false);
        }
        if (notification == 2 || notification == 3 || notification == 255) {
            mSwitchMotion.setChecked(true);
        }else {
            mSwitchMotion.setChecked(false);
        }
        // Ring toggle adds or removes the ring flag and keeps motion; for example motion-only 2
        // switched on gives 3. Values outside 0..3 and 255 are left unchanged and still sent.
        mSwitchRing.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isSetRingByCode) {
                isSetRingByCode = false;
            } else {
                notificationBeforeChange = notification;
                if (isChecked) {
                    //0 -> 1
                    if (notification == 0) {
                        notification = 1;
                    }
                    //1 -> 1
                    else if (notification == 1) {
                    }
                    //2 -> 3
                    else if (notification == 2) {
                        notification = 3;
                    }
                    //255/3 -> 3
                    else if (notification == 255 || notification == 3){
                        notification = 3;
                    }

                }else {
                    //0 -> 0
                    if (notification == 0) {
                        notification = 0;
                    }
                    //1 -> 0
                    else if (notification == 1) {
                        notification = 0;
                    }
                    //2 -> 2
                    else if (notification == 2) {
                        notification = 2;
                    }
                    //255/3 -> 2
                    else if (notification == 255 || notification == 3){
                        notification = 2;
                    }
                }
                setNotification(notification);
            }
        });
        // Motion toggle adds or removes the motion flag and keeps ring; for example 3 switched off
        // gives 1.
        mSwitchMotion.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isSetRingByCode) {
                isSetRingByCode = false;
            } else {
                notificationBeforeChange = notification;
                if (isChecked) {
                    //0 -> 2
                    if (notification == 0) {
                        notification = 2;
                    }
                    //1 -> 3
                    else if (notification == 1) {
                        notification = 3;
                    }
                    //2 -> 2
                    else if (notification == 2) {
                        notification = 2;
                    }
                    //255/3 -> 3
                    else if (notification == 255 || notification == 3) {
                        notification = 3;
                    }
                } else {
                    //0 -> 0
                    if (notification == 0) {
                        notification = 0;
                    }
                    //1 -> 1
                    else if (notification == 1) {
                        notification = 1;
                    }
                    //2 -> 0
                    else if (notification == 2) {
                        notification = 0;
                    }
                    //255/3 -> 1
                    else if (notification == 255 || notification == 3) {
                        notification = 1;
                    }
                }
                setNotification(notification);
            }
        });
        setUpdatePIRViewsDisplay();
        // Until this runs 300 ms later, changes made while the screen opens bypass the offline
        // checks.
        handlerChange.postDelayed(new Runnable() {
            @Override
            public void run() {
                isChange = true;
            }
        }, 300);
    }

    private void setUpdatePIRViewsDisplay() {
        // Device motion values 3, 2 and 1 map to levels 1, 5 and 15, and any other value maps to
        // 0. The level is shifted into the high byte to match saved values; for example motion
        // value 2 gives a default of 1280, which reads back as 5.
        int motionPir = mDevice.getMotionValue() == 3 ? 1 : (mDevice.getMotionValue() == 2 ? 5 : (mDevice.getMotionValue() == 1 ? 15 : 0));
        OriginalPIR = PreferencesUtils.getValue(getActivity(), "DEVICE_PIR_" + mDevice.getSn(), motionPir <<8);
        OriginalPIRDuration = PreferencesUtils.getValue(getActivity(), "DEVICE_PIR_DURATION_" + mDevice.getSn(), MONITORING_PIR_DURATION_DEFAULT);
        // Saved values keep the level in the high byte, so shifting right by 8 recovers it before
        // clamping to 0..15.
        OriginalPIR = OriginalPIR >>8;
        if (OriginalPIR > MONITORING_PIR_MAX)
            OriginalPIR = MONITORING_PIR_MAX;
        if (OriginalPIR < 0)
            OriginalPIR = 0;
        toSetPIR = OriginalPIR;
        mZoneView.setPIRDistanceValue(toSetPIR);
        // The scale spans positions 0..2, one for each nonzero level.
        mScaleView.setMin(0);
        mScaleView.setMax(2);
        mSwitchDetection.setOnCheckedChangeListener(null);
        if (OriginalPIR == 0) {
            mSwitchDetection.setChecked(false);
            mScaleView.setTouchable(false);
        } else {
            mSwitchDetection.setChecked(true);
            if (mDevice.isOwner())
                mScaleView.setTouchable(true);
        }
        mScaleView.setValue(toSetPIR);

        // The listener is detached before, and attached only after, the setChecked calls above, so
        // loading the saved state does not run it.
        mSwitchDetection.setOnCheckedChangeListener(onCheckedChangeListener);
        setViewsDisplay(toSetPIR);
    }

    /**
     * Label for a level: 0 is off, 1 is high, 5 or 10 is medium, and any other value, such as 15,
     * is low.
     */
    private void setViewsDisplay(int value) {
        if (value == 0) {
            mTVDes1.setText(R.string.param_pir_close);
        } else if (value == 1) {
            mTVDes1.setText(R.string.param_pir_high_new);
        } else if (value == 5 || value == 10) {
            mTVDes1.setText(R.string.param_pir_medium_new);
        } else {
            mTVDes1.setText(R.string.param_pir_low_new);
        }
    }

    /**
     * Listens for save and set property replies plus device info updates; the receiver is not
     * exported, so other apps' broadcasts are not delivered.
     */
    void registerReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(DoorbellApplication.ACTION_SAVE_PROPERTY);
        intentFilter.addAction(DoorbellApplication.ACTION_SET_PROPERTY);
        intentFilter.addAction(DoorbellApplication.ACTION_UPDATE_DEVICE_INFO);

        ContextCompat.registerReceiver(getActivity(), mSetPropertyBroadcastReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops a pending PIR resend and any notification request not yet sent, so none of them
        // runs after the fragment is gone.
        mHandler.removeCallbacksAndMessages(null);
        mNotificationHandler.removeCallbacksAndMessages(null);
        getActivity().unregisterReceiver(mSetPropertyBroadcastReceiver);
    }

    /**
     * The host activity fetches this to route its right button to the PIR save.
     */
    public DeviceSettingActivity.RightBtnClick getRightBtnClick() {
        return mRightBtnClick;
    }

    /**
     * Shares toSetPIR and valueToSet with the save handler and drives the two-step save from the
     * property replies.
     */
    class SetPropertyBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // An info update for this device reloads the level from preferences and the device.
            if (intent.getAction().equals(DoorbellApplication.ACTION_UPDATE_DEVICE_INFO)) {
                String sn = intent.getStringExtra("sn");
                if (!TextUtils.isEmpty(sn) && mDevice.getSn().equals(sn)) {
                    setUpdatePIRViewsDisplay();
                }
            } else {
                String result = intent.getStringExtra("result");
                // Every property reply closes the dialog, even one without a result.
                ProgressDialog.closeProgressDialog();
                if (!TextUtils.isEmpty(result)) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        // A missing err_no throws and is only logged, but the resend is still
                        // cancelled below.
                        int errNo = jsonObject.getInt("err_no");

                        if (jsonObject.has("cmd")) {
                            if (jsonObject.get("cmd").equals("set-property")) {
                                ProgressDialog.closeProgressDialog();
                                // Success makes the pending level the confirmed one and stores the
                                // raw high-byte value for the next load.
                                if (errNo == 0) {
                                    OriginalPIR = toSetPIR;
                                    PreferencesUtils.saveValue(getActivity(), "DEVICE_PIR_" + mDevice.getSn(), valueToSet);
                                    Toast.makeText(getActivity(), R.string.device_set_success, Toast.LENGTH_LONG).show();
                                } else {
                                    Toast.makeText(getActivity(), R.string.device_set_failed, Toast.LENGTH_LONG).show();
                                }
                            } else if (jsonObject.get("cmd").equals("save-property")) {
                                // A save-property reply is followed by set-property with the same
                                // raw value.
                                AddCMDUtils.setPropertyPIR(mDevice.getSn(), "PIR", valueToSet);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // A reply with a non-empty result cancels the 5 s resend. Notification requests
                    // are posted on a separate handler and are not affected.
                    mHandler.removeCallbacksAndMessages(null);
                }
            }
        }
    }
    /**
     * Restores the flags from before the toggle and puts both switches back. isSetRingByCode is
     * set first so the listener does not send the old value again.
     */
    void setNotificationFail() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ProgressDialog.closeProgressDialog();
                isSetRingByCode = true;
                notification = notificationBeforeChange;
                if (notificationBeforeChange == 1 || notificationBeforeChange == 3 || notificationBeforeChange == 255) {
                    mSwitchRing.setChecked(true);
                }else {
                    mSwitchRing.setChecked(false);
                }
                if (notificationBeforeChange == 2 || notificationBeforeChange == 3 || notificationBeforeChange == 255) {
                    mSwitchMotion.setChecked(true);
                }else {
                    mSwitchMotion.setChecked(false);
                }
                Toast.makeText(getActivity(), R.string.device_set_failed, Toast.LENGTH_LONG).show();
            }
        });
    }
    /**
     * The request is sent after 1 s on mNotificationHandler. Its callback switches to the UI thread before
     * touching views.
     */
    private void setNotification(int notificationValue) {
        ProgressDialog.showProgressDialog(getActivity(), R.string.loading);
        // Each toggle posts its own request, so two toggles within 1 s both send.
        mNotificationHandler.postDelayed(() -> {
            RequestManager.Companion.getInstance().setNotification(getActivity(), mDevice.getSn(),notificationValue, (errno, response) -> {
                Activity activity = getActivity();
                // The fragment may have detached before the reply arrives; the check is repeated
                // on the UI thread for the same reason.
                if (activity == null) return;
                activity.runOnUiThread(()->{
                    if (getActivity() == null) return;
                    ProgressDialog.closeProgressDialog();
                    if (errno == 0) {
                        Intent intent = new Intent("ACTION_SET_NOTIFICATION");
                        intent.putExtra("sn", mDevice.getSn());
                        // This sends the current field, which equals notificationValue unless
                        // another toggle has changed it since.
                        intent.putExtra("notification", notification);
                        getActivity().sendBroadcast(intent);
                        Toast.makeText(getActivity(), R.string.device_set_success, Toast.LENGTH_LONG).show();
                    }else {
                        setNotificationFail();
                    }
                });
            });
        }, 1000);
    }
}
