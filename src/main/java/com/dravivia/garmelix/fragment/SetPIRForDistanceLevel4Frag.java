/*
 * Edits a doorbell device's motion-detection (PIR) distance level and its ring and motion
 * notification switches. The PIR level is loaded from the device record and a per-device
 * preference into OriginalPIR, and toSetPIR holds the user's pending choice. Saving is a two-step
 * exchange driven by the host activity's right button and this fragment's broadcast receiver:
 * save-property is sent first, its reply triggers set-property, and that reply commits and stores
 * the value. Each notification switch edits a shared notification code that is sent right away
 * through RequestManager and restored if the request fails.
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
import com.dravivia.garmelix.widget.SectorZoneView.MotionDetectionZoneViewForDistance;
import com.dravivia.garmelix.widget.VerticalScaleViewNew;
import com.dravivia.onlinehelp.net.RequestManager;

import org.json.JSONException;
import org.json.JSONObject;

public class SetPIRForDistanceLevel4Frag extends Fragment {
    /**
     * Detection level applied when the detection switch is turned on.
     */
    public static final int MONITORING_PIR_MAX = 15;

    public static final int MONITORING_PIR_NO_SETTING_DEFAULT = 256;
    public static final int MONITORING_PIR_DURATION_DEFAULT = 0;

    @BindView(R.id.detection_set_views)
    RelativeLayout mSetViews;

    @BindView(R.id.detect_level_title)
    TextView mDetectLevelTitle;

    @BindView(R.id.score)
    TextView mTips;


    @BindView(R.id.detect_level_1_tv)
    TextView mTVDes1;

    @BindView(R.id.action_views)
    RelativeLayout mActionViews;

    @BindView(R.id.zone_view)
    MotionDetectionZoneViewForDistance mZoneView;

    @BindView(R.id.scale_view)
    VerticalScaleViewNew mScaleView;

    @BindView(R.id.cb_detection)
    Switch mSwitchDetection;

    @BindView(R.id.main_notify)
    Switch mSwitchRing;
    @BindView(R.id.motion_notify)
    Switch mSwitchMotion;

    @BindView(R.id.motion_setting_views)
    RelativeLayout mMotionSettingViews;

    @BindView(R.id.notify_motion_divider)
    TextView notifyMotionDivider;

    /**
     * Carries the delayed save retry and the delayed notification request; any command reply
     * clears every callback on it.
     */
    private Handler mHandler = new Handler();

    Device mDevice;

    /**
     * Last PIR level loaded or confirmed by the device, from 0 to 15; a save is only sent when
     * toSetPIR differs from it.
     */
    int OriginalPIR = 0;//设备原始值
    int toSetPIR = 0;//最终需要设置的值

    @BindView(R.id.main_notify_views)
    RelativeLayout mNotifyViews;
    /**
     * Stays false for 300 ms after initViews, so switch and scale changes made while the screen is
     * being filled in skip the offline check.
     */
    private boolean isChange = false;

    private Handler handlerChange = new Handler();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated with a null parent, so no parent layout params are applied to the
        // root view.
        View view = inflater.inflate(R.layout.frag_set_pir_distance_level_5, null);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews();

    }


    @Override
    public void onResume() {
        super.onResume();
        setUpdatePIRViewsDisplay();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerRecevier ();
    }



    private void initViews() {
        // The Device comes from the host activity's intent, and the code below assumes it is
        // present.
        mDevice = getActivity().getIntent().getParcelableExtra("DEVICE_EXTRA");

        int[] screenSize = DensityUtils.getScreenSize(getActivity());
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mZoneView.getLayoutParams();
        // Both sides come from the screen width: on a 1080 px wide screen the zone view is 486 px
        // wide and 972 px tall.
        layoutParams.width=(int) (screenSize[0]*0.45);
        layoutParams.height=(int) (screenSize[0] * 0.9);
        mZoneView.setLayoutParams(layoutParams);


        // Users who are not the owner cannot drag the scale or flip the detection switch, and they
        // see the tips text.
        if (!mDevice.isOwner()) {
            mScaleView.setTouchable(false);
            mTips.setVisibility(View.VISIBLE);

            mSwitchDetection.setEnabled(false);
        }
        mScaleView.setSetValueCallBack(i -> {
            // When the device is offline, only a toast is shown, and toSetPIR and the views keep
            // their previous values.
            if (mDevice.getStatus() == 0 && isChange) {
                Toast.makeText(getActivity(), R.string.device_offline, Toast.LENGTH_SHORT).show();
            } else {
                // The scale index is clamped to 0..3 and mapped to PIR levels 1, 5, 10 and 15, so
                // index 2 gives toSetPIR 10 with the medium label.
                if (i < 0)
                    i = 0;
                if (i > 3)
                    i = 3;
                if (i == 0)
                    toSetPIR = 1;
                else if (i == 1) {
                    toSetPIR = 5;
                } else if (i == 2) {
                    toSetPIR = 10;
                } else if (i == 3) {
                    toSetPIR = 15;
                } else if (i == 4) {
                    toSetPIR = 0;
                }

                mZoneView.setPIRDistanceValue(toSetPIR);
                setViewsDisplay(toSetPIR);
            }


        });
        if (!mDevice.isHasPir()) {
            mMotionSettingViews.setVisibility(View.GONE);
            notifyMotionDivider.setVisibility(View.GONE);
        }
        if (!mDevice.isHasRingButton()) {
            mNotifyViews.setVisibility(View.GONE);
            notifyMotionDivider.setVisibility(View.GONE);
        }

        // Notification code: 1 means ring only, 2 means motion only, and 3 or 255 mean both; any
        // other value turns both switches off.
        notification = mDevice.getNotification();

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

        // Turning ring on adds the ring part (0→1, 2→3, 3 or 255→3), and turning it off removes it
        // (1→0, 3 or 255→2). The code before the change is kept so a failed request can restore
        // it.
        mSwitchRing.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // setNotificationFail sets this flag before checking the switches from code, so the
            // next callback it causes is skipped and does not send a new request.
            if (isSetRingByCode) {
                isSetRingByCode = false;
                return;
            }
            notificationBeforeChange = notification;
            if (isChecked) {
                if (notification == 0) {         //00 铃响   01 拍照
                    notification = 1;
                } else if (notification == 1) {
                } else if (notification == 2) {
                    notification = 3;
                } else if (notification == 255 || notification == 3) {
                    notification = 3;
                }
            } else {
                if (notification == 0) {
                    notification = 0;
                } else if (notification == 1) {
                    notification = 0;
                } else if (notification == 2) {
                    notification = 2;
                } else if (notification == 255 || notification == 3) {
                    notification = 2;
                }
            }
            setNotification(notification);
        });

        // Turning motion on adds the motion part (0→2, 1→3, 3 or 255→3), and turning it off
        // removes it (2→0, 3 or 255→1). Codes outside these cases are sent unchanged.
        mSwitchMotion.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isSetRingByCode) {
                isSetRingByCode = false;
                return;
            }
            notificationBeforeChange = notification;
            if (isChecked) {
                if (notification == 0) {         //00 铃响   01 拍照
                    notification = 2;
                } else if (notification == 1) {
                    notification = 3;
                } else if (notification == 2) {
                    notification = 2;
                } else if (notification == 255 || notification == 3) {
                    notification = 3;
                }

            } else {
                if (notification == 0) {
                    notification = 0;
                } else if (notification == 1) {
                    notification = 1;
                } else if (notification == 2) {
                    notification = 0;
                } else if (notification == 255 || notification == 3) {
                    notification = 1;
                }

            }
            setNotification(notification);
        });
        setUpdatePIRViewsDisplay();
        // Opens the offline check only after the setup calls above have had time to fire their
        // listeners.
        handlerChange.postDelayed(new Runnable() {
            @Override
            public void run() {
                isChange = true;
            }
        },300);
    }


    private void setUpdatePIRViewsDisplay() {
        // Converts the device's motion value to a PIR level: 4→1, 3→5, 2→10, 1→15, and anything
        // else→0.
        int motionPir = mDevice.getMotionValue() == 4 ? 1 : mDevice.getMotionValue() == 3 ? 5 : mDevice.getMotionValue() == 2 ? 10 : mDevice.getMotionValue() == 1 ? 15 : 0;
        // The stored preference keeps the level in the bits above the low 8. With motion value 3
        // and no stored entry, the default is 5<<8 = 1280, and 1280>>8 gives 5.
        int local = PreferencesUtils.getValue(getActivity(), "DEVICE_PIR_" + mDevice.getSn(), motionPir << 8) >> 8;

        OriginalPIR = local;

        // Keeps the level inside 0..15 even when the stored value is out of range.
        if (OriginalPIR > 15)
            OriginalPIR = 15;
        if (OriginalPIR < 0)
            OriginalPIR = 0;
        toSetPIR = OriginalPIR;
        mZoneView.setPIRDistanceValue(toSetPIR);

        mScaleView.setMin(0);
        mScaleView.setMax(3);

        if (OriginalPIR == 0) {
            mSwitchDetection.setChecked(false);
            mScaleView.setTouchable(false);

        } else {
            mSwitchDetection.setChecked(true);
        }

        mScaleView.setValue(OriginalPIR);
        // The listener is attached after the setChecked call above, so the first load does not run
        // it; later reloads can run it when the checked state changes.
        mSwitchDetection.setOnCheckedChangeListener(onCheckedChangeListener);

        setViewsDisplay(toSetPIR);
    }

    /**
     * Label mapping: 0 is off, 1 is high, 5 and 10 are medium, and every other value, including
     * 15, is low.
     */
    private void setViewsDisplay(int pir) {
        if (pir == 0) {
            mTVDes1.setText(R.string.param_pir_close);
        } else if (pir == 1) {
            mTVDes1.setText(R.string.param_pir_high_new);
        } else if (pir == 5 || pir == 10) {
            mTVDes1.setText(R.string.param_pir_medium_new);
        } else {
            mTVDes1.setText(R.string.param_pir_low_new);
        }

    }

    CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
            // When the device is offline after setup, the switch is set back to its previous
            // state. Detection on sets level 15 and unlocks the scale only for owners; detection
            // off sets level 0 and locks the scale.
            if (mDevice.getStatus() == 0 && isChange) {
                mSwitchDetection.setChecked(!b);
                Toast.makeText(getActivity(), R.string.device_offline, Toast.LENGTH_SHORT).show();
            } else {
                if (b) {
                    toSetPIR = MONITORING_PIR_MAX;
                    if (mDevice.isOwner())
                        mScaleView.setTouchable(true);
                } else {
                    toSetPIR = MONITORING_PIR_DURATION_DEFAULT;
                    mScaleView.setTouchable(false);
                }
                mScaleView.setValue(toSetPIR);
                mZoneView.setPIRDistanceValue(toSetPIR);
                setViewsDisplay(toSetPIR);
            }
        }
    };


    boolean isChangedBePeople = false;
    int valueToSet = 0;

    /**
     * 注册广播
     */
    void registerRecevier() {

        IntentFilter filter = new IntentFilter();
        filter.addAction(DoorbellApplication.ACTION_SAVE_PROPERTY);
        filter.addAction(DoorbellApplication.ACTION_SET_PROPERTY);
        filter.addAction(DoorbellApplication.ACTION_UPDATE_DEVICE_INFO);

        // Registered in onCreate on the host activity and not exported, so only broadcasts from
        // inside the app reach it; onDestroy unregisters it.
        ContextCompat.registerReceiver(getActivity(), mSetPropertyBroadcastReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);

    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        mHandler.removeCallbacksAndMessages(null);
        // Clears pending retries and notification requests before the receiver is removed.
        getActivity().unregisterReceiver(mSetPropertyBroadcastReceiver);

    }

    class SetPropertyBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A device-info update refreshes the PIR views only when its serial number matches
            // this device, and it skips the reply handling below.
            if (intent.getAction().equals(DoorbellApplication.ACTION_UPDATE_DEVICE_INFO)) {
                String sn = intent.getStringExtra("sn");
                if (!TextUtils.isEmpty(sn) && mDevice.getSn().equals(sn)) {
                    setUpdatePIRViewsDisplay();
                }
                return;

            }

            String result = intent.getStringExtra("result");
            // The progress dialog is closed on every property broadcast, even one with no result.
            ProgressDialog.closeProgressDialog();

            if (!TextUtils.isEmpty(result)) {
                JSONObject jsonObj = null;

                try {
                    jsonObj = new JSONObject(result);
                    int errNO = jsonObj.getInt("err_no");

                    if (jsonObj.has("cmd")) {
                        if (jsonObj.get("cmd").equals("set-property")) {
                            ProgressDialog.closeProgressDialog();
                            if (errNO == 0) {
                                // Only a successful set-property reply commits the level and
                                // stores the shifted value, so a later right-button press with the
                                // same level sends nothing.
                                OriginalPIR = toSetPIR;
                                PreferencesUtils.saveValue(getActivity(), "DEVICE_PIR_" + mDevice.getSn(), valueToSet);

                                Toast.makeText(getActivity(), R.string.device_set_success, Toast.LENGTH_LONG).show();
                            } else {
                                Toast.makeText(getActivity(), R.string.device_set_failed, Toast.LENGTH_LONG).show();
                            }

                        } else if (jsonObj.get("cmd").equals("save-property")) {
                            // A save-property reply moves on to the second step, set-property,
                            // with the same shifted value.
                            AddCMDUtils.setPropertyPIR(mDevice.getSn(), "PIR", valueToSet);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Removes the pending 5 s save retry once any reply has been handled, including
                // one that fails to parse.
                mHandler.removeCallbacksAndMessages(null);


            }
        }
    }

    SetPropertyBroadcastReceiver mSetPropertyBroadcastReceiver = new SetPropertyBroadcastReceiver();

    DeviceSettingActivity.RightBtnClick mRightBtnClick = new DeviceSettingActivity.RightBtnClick() {
        @Override
        public void onRightBtnClick() {
            // Does nothing unless the pending level differs from the confirmed one. The level goes
            // in the bits above the low 8, so level 10 is sent as 2560.
            if (OriginalPIR != toSetPIR) {
                valueToSet = toSetPIR << 8;
                ProgressDialog.showProgressDialog(getActivity(), R.string.loading);
                AddCMDUtils.savePropertyPIROrVolume(mDevice.getSn(), "PIR", valueToSet);
                // Sends save-property once more if no reply has cleared mHandler within 5 seconds.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        AddCMDUtils.savePropertyPIROrVolume(mDevice.getSn(), "PIR", valueToSet);

                    }
                }, 5000);
            }

        }
    };

    public DeviceSettingActivity.RightBtnClick getRightBtnClick() {
        return mRightBtnClick;
    }

    int notification = 0;
    int notificationBeforeChange = 0;

    boolean isSetRingByCode = false;

    /**
     * Puts the notification code back to its value before the change, sets both switches from that
     * value, and shows a failure toast on the UI thread.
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
                } else {
                    mSwitchRing.setChecked(false);
                }

                if (notificationBeforeChange == 2 || notificationBeforeChange == 3 || notificationBeforeChange == 255) {
                    mSwitchMotion.setChecked(true);
                } else {
                    mSwitchMotion.setChecked(false);
                }
                Toast.makeText(getActivity(), R.string.device_set_failed, Toast.LENGTH_LONG).show();

            }
        });
    }

    /**
     * The request waits 1 s on mHandler after the dialog is shown. The callback returns early when
     * the fragment is no longer attached to an activity, and it switches to the UI thread before
     * touching views.
     */
    private void setNotification(int value) {
        ProgressDialog.showProgressDialog(getActivity(), R.string.loading);
        mHandler.postDelayed(() -> {
            RequestManager.Companion.getInstance().setNotification(getActivity(), mDevice.getSn(), value, (errNo, response) -> {
                        Activity activity = getActivity();
                        if (activity == null) return;
                        activity.runOnUiThread(() -> {
                            if (getActivity() == null) return;
                            ProgressDialog.closeProgressDialog();

                            if (errNo == 0) {
                                // On success, the device serial and the new notification code are
                                // broadcast so other screens can pick them up.
                                Intent intent = new Intent("ACTION_SET_NOTIFICATION");
                                intent.putExtra("sn", mDevice.getSn());
                                intent.putExtra("notification", notification);
                                getActivity().sendBroadcast(intent);
                                Toast.makeText(getActivity(), R.string.device_set_success, Toast.LENGTH_LONG).show();
                            } else {
                                setNotificationFail();
                            }
                        });
                    }
            );
        }, 1000);
    }

}
