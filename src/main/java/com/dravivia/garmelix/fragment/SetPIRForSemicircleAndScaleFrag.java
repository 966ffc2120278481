/*
 * Shows and edits a device's PIR motion-detection level on a vertical scale from 1 to MAX_SCALE,
 * tints a zone view to match, and toggles the ring and motion notification switches. initViews
 * reads the Device from the activity intent, builds the colour table and installs the scale
 * callback and switch listeners. onResume and device-info broadcasts redraw from the level stored
 * in preferences. Saving sends a save-property command, which is resent after 5 seconds; the
 * save-property reply triggers set-property, and a successful set-property reply stores the value.
 * Switch changes are sent one second later through RequestManager and are rolled back if the
 * request fails.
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
import com.dravivia.garmelix.widget.SectorZoneView.MotionDetectionZoneView;
import com.dravivia.garmelix.widget.SectorZoneView.ShadeColorUtil;
import com.dravivia.garmelix.widget.VerticalScaleView;
import com.dravivia.onlinehelp.net.RequestManager;

import org.json.JSONException;
import org.json.JSONObject;

public class SetPIRForSemicircleAndScaleFrag extends Fragment {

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
    MotionDetectionZoneView mZoneView;
    @BindView(R.id.scale_view)
    VerticalScaleView mScaleView;
    @BindView(R.id.scale_view_start_tips)
    TextView mScaleViewStartTips;
    @BindView(R.id.scale_view_end_tips)
    TextView mScaleViewEndTips;
    @BindView(R.id.main_notify)
    Switch mSwitchRing;
    @BindView(R.id.main_motion)
    Switch mSwitchMotion;
    @BindView(R.id.motion_setting_views)
    RelativeLayout mMotionSettingViews;
    @BindView(R.id.notify_motion_divider)
    TextView notifyMotionDivider;
    @BindView(R.id.main_notify_views)
    RelativeLayout mNotifyViews;
    /**
     * Carries the delayed notification request and the 5-second resend; onDestroy and every
     * non-empty result broadcast clear all of its pending posts.
     */
    private final Handler mHandler = new Handler();
    //原来的
    int OriginalPIR = 0;
    //从控件里面获取到的
    int toSetPIR = 0;
    /**
     * Assigned in initViews; it stays null until onActivityCreated runs.
     */
    Device mDevice;
    /**
     * Level 0 and MAX_SCALE mean the same setting: both show the close text, and saving MAX_SCALE
     * sends 0.
     */
    int MAX_SCALE = 26;
    /* 1:hint ring, 2:hint motion detect, 3:hint ring and motion detect, 0:not hint */
    int notification = 0;
    /**
     * The notification code in force before the last switch change; setNotificationFail restores
     * it.
     */
    int notificationBeforeChange = 0;
    /**
     * Set before a setChecked call made by code, so the next listener callback clears it and
     * returns without sending a request.
     */
    boolean isSetRingByCode = false;
    /**
     * The level shifted into the high byte, e.g. 12 becomes 3072; it is sent by both property
     * commands and is stored in preferences on success.
     */
    int valueToSet = 0;
    /**
     * Registered in onCreate and unregistered in onDestroy.
     */
    SetPropertyBroadcastReceiver mSetPropertyBroadcastReceiver = new SetPropertyBroadcastReceiver();

    /**
     * The level is kept in the high byte, so 7 << 8 = 1792 encodes level 7, the same form that
     * valueToSet uses.
     */
    public static final int DOORBELL_PIR_NO_SETTING_DEFAULT = 7 << 8;
    public static final int MONITORING_PIR_NO_SETTING_DEFAULT = 15 << 8;
    public static final int DOORBELL_PIR_MAX = 26;
    public static final int MONITORING_PIR_MAX = 26;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_set_pir_for_semicircle_scale, null);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs once the activity exists, because initViews reads the activity's intent and screen
        // size.
        initViews();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerRecevier();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws on every resume, so a level stored while the fragment was away is shown.
        setUpdatePIRViewsDisplay();
    }

    private void initViews() {
        // The extra must be present; if it is missing, mDevice is null and the next line throws.
        mDevice = getActivity().getIntent().getParcelableExtra("DEVICE_EXTRA");
        int oem = mDevice.getOem();
        if (DoorbellApplication.isMonitoringDevice(oem)) {
            MAX_SCALE = 26;
        }
        mScaleViewStartTips.setText(String.format(getResources().getString(R.string.param_approx), "1"));
        mScaleViewEndTips.setText(String.format(getResources().getString(R.string.param_approx), MAX_SCALE + ""));
        ShadeColorUtil shadeColorUtil = new ShadeColorUtil();
        // One start/end colour pair per level, indexed by level - 1; both the scale callback and
        // setUpdatePIRViewsDisplay read it.
        colorSForZoneViews = shadeColorUtil.calculateColor(MAX_SCALE);
        //界面大小
        int[] screenSize = DensityUtils.getScreenSize(getActivity());
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mZoneView.getLayoutParams();
        // Width is 45% and height is 90% of the screen width, e.g. 486 x 972 px on a screen 1080
        // px wide.
        layoutParams.width = (int) (screenSize[0] * 0.45);
        layoutParams.height = (int) (screenSize[0] * 0.9);
        mZoneView.setLayoutParams(layoutParams);

        if (!mDevice.isHasPir()) {
            mMotionSettingViews.setVisibility(View.GONE);
            notifyMotionDivider.setVisibility(View.GONE);
        }
        if (!mDevice.isHasRingButton()) {
            mNotifyViews.setVisibility(View.GONE);
            notifyMotionDivider.setVisibility(View.GONE);
        }
        // Non-owners cannot drag the scale and see a tip instead; for owners, status 0 marks the
        // device offline.
        if (!mDevice.isOwner()) {
            mScaleView.setTouchable(false);
            mTips.setVisibility(View.VISIBLE);
        } else {
            //是否在线
            if (mDevice.getStatus() == 0) {
                mScaleView.setDeviceOffline(true);
            }
        }
        // Clamps to 1..MAX_SCALE so the colour index stays in range (0 -> index 0, 30 -> index
        // 25); it only records toSetPIR, and nothing is sent until save.
        mScaleView.setSetValueCallBack(i -> {
            if (i < 1) {
                i = 1;
            }
            if (i > MAX_SCALE) {
                i = MAX_SCALE;
            }
            mZoneView.setColors(colorSForZoneViews[i - 1].startColor, colorSForZoneViews[i - 1].endColor);
            toSetPIR = i;
            setViewsDisplay(toSetPIR);
        });

        notification = mDevice.getNotification();
        // Code 255 turns on both switches, the same as 3.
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

        // The ring bit works like this. Checked: 0 -> 1, 2 -> 3, 3 or 255 -> 3, and 1 stays.
        // Unchecked: 1 -> 0, 3 or 255 -> 2, and 0 or 2 stay. The field is updated before the
        // server answers, and the old code is kept for rollback.
        mSwitchRing.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isSetRingByCode) {
                isSetRingByCode = false;
                return;
            }

            notificationBeforeChange = notification;
            if (isChecked) {
                if (notification == 0) {
                    notification = 1;
                } else if (notification != 1) {
                    if (notification == 2) {
                        notification = 3;
                    } else if (notification == 255 || notification == 3) {
                        notification = 3;
                    }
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

        // The motion bit works like this. Checked: 0 -> 2, 1 -> 3, 3 or 255 -> 3, and 2 stays.
        // Unchecked: 2 -> 0, 3 or 255 -> 1, and 0 or 1 stay.
        mSwitchMotion.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isSetRingByCode) {
                isSetRingByCode = false;
                return;
            }

            notificationBeforeChange = notification;
            if (isChecked) {
                if (notification == 0) {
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

    }

    /**
     * Filled in initViews, which runs before onResume, so setUpdatePIRViewsDisplay can index it.
     */
    ShadeColorUtil.ColorSForZoneView[] colorSForZoneViews;

    private void setUpdatePIRViewsDisplay() {
        // If nothing is stored, the device's motionValue is shifted into the same high-byte form.
        int i = PreferencesUtils.getValue(getActivity(), "DEVICE_PIR_" + mDevice.getSn()
                , mDevice.getMotionValue() << 8);
        // Small values 1, 2 and 3 map to thirds of the scale: with 26, 1 -> 8, 2 -> 52/3 = 17, and
        // 3 -> 26. Any other value is read from the high byte, e.g. 1792 -> 7.
        if (i == 1) {
            OriginalPIR = MAX_SCALE / 3;
        } else if (i == 2) {
            OriginalPIR = MAX_SCALE * 2 / 3;
        } else if (i == 3) {
            OriginalPIR = MAX_SCALE;
        } else {
            OriginalPIR = i >> 8;
        }
        // Copied before clamping, so toSetPIR may be 0 or above MAX_SCALE; setViewsDisplay shows
        // the close text for both.
        toSetPIR = OriginalPIR;
        if (OriginalPIR > MAX_SCALE) {
            OriginalPIR = MAX_SCALE;
        }

        if (OriginalPIR < 0) {
            OriginalPIR = 0;
        }
        int animalSelection;
        if (OriginalPIR - 1 >= 0) {
            animalSelection = OriginalPIR - 1;
        } else {
            animalSelection = 0;
        }
        // Level 0 is drawn at the top of the scale with the last colour pair, e.g. a stored 0
        // gives scale value 26 and index 25.
        if (OriginalPIR == 0) {
            OriginalPIR = MAX_SCALE;
            animalSelection = MAX_SCALE - 1;
        }
        mZoneView.setColors(colorSForZoneViews[animalSelection].startColor, colorSForZoneViews[animalSelection].endColor);

        mScaleView.setMin(0);
        mScaleView.setMax(MAX_SCALE);
        mScaleView.setValue(OriginalPIR);
        mScaleView.setInterval(5);
        mScaleView.setTextOffset(20);
        setViewsDisplay(this.toSetPIR);
    }

    /**
     * Runs on the UI thread. It restores the code and both switches to the state before the
     * change; the flag makes a listener skip the callback caused by setChecked.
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

    private void setNotification(int type) {
        ProgressDialog.showProgressDialog(getActivity(), R.string.loading);
        // The request is posted one second later. Its callback hops to the UI thread and does
        // nothing once the fragment is detached. On errNo 0 it broadcasts the new code with the
        // serial; otherwise it rolls back.
        mHandler.postDelayed(() -> RequestManager.Companion.getInstance().setNotification(getActivity(), mDevice.getSn(), type, (errNo, responseJson) -> {
            Activity activity = getActivity();
            if (activity == null) return;
            activity.runOnUiThread(() -> {
                if (getActivity() == null) return;
                ProgressDialog.closeProgressDialog();
                if (errNo == 0) {
                    Intent intent = new Intent("ACTION_SET_NOTIFICATION");
                    intent.putExtra("sn", mDevice.getSn());
                    intent.putExtra("notification", notification);
                    getActivity().sendBroadcast(intent);
                    Toast.makeText(getActivity(), R.string.device_set_success, Toast.LENGTH_LONG).show();
                } else {
                    setNotificationFail();
                }
            });
        }), 1000);
    }

    /**
     * 设置界面信息
     *
     * @param value
     */
    private void setViewsDisplay(int value) {
        // Bands: 0 or at least MAX_SCALE is close, 1-8 is high, 9-15 is medium, and 16 up to
        // MAX_SCALE - 1 is low; e.g. 12 gives medium.
        if (value >= MAX_SCALE || value == 0) {
            mTVDes1.setText(R.string.param_pir_close);
            mDetectLevelTitle.setText("");
        } else {
            if (value <= 8) {
                //高
                mTVDes1.setText(R.string.param_pir_high_new);
                mDetectLevelTitle.setText(getResources().getString(R.string.param_sensitive_good) + " - ");
            } else if (value <= 15) {
                //中
                mTVDes1.setText(R.string.param_pir_medium_new);
                mDetectLevelTitle.setText(getResources().getString(R.string.param_sensitive_medium) + " - ");
            } else {
                //低
                mTVDes1.setText(R.string.param_pir_low_new);
                mDetectLevelTitle.setText(getResources().getString(R.string.param_sensitive_low) + " - ");
            }
        }
    }

    void registerRecevier() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(DoorbellApplication.ACTION_SAVE_PROPERTY);
        filter.addAction(DoorbellApplication.ACTION_SET_PROPERTY);
        filter.addAction(DoorbellApplication.ACTION_UPDATE_DEVICE_INFO);
        // Registered on the activity and not exported, so only broadcasts from inside the app
        // reach it.
        ContextCompat.registerReceiver(getActivity(), mSetPropertyBroadcastReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pending posts are dropped before unregistering, so no delayed send runs after the
        // fragment is gone.
        mHandler.removeCallbacksAndMessages(null);
        getActivity().unregisterReceiver(mSetPropertyBroadcastReceiver);
    }

    class SetPropertyBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Device-info updates reload the level only when their serial matches this device.
            if (intent.getAction().equals(DoorbellApplication.ACTION_UPDATE_DEVICE_INFO)) {
                String sn = intent.getStringExtra("sn");
                if (!TextUtils.isEmpty(sn)) {
                    if (mDevice.getSn().equals(sn)) {
                        setUpdatePIRViewsDisplay();
                    }
                }
            } else {
                // Property replies carry a JSON result with err_no and cmd. A missing err_no
                // throws JSONException, which is caught here.
                String resultStr = intent.getStringExtra("result");
                ProgressDialog.closeProgressDialog();
                if (!TextUtils.isEmpty(resultStr)) {
                    try {
                        JSONObject jsonObject = new JSONObject(resultStr);
                        int errNo = jsonObject.getInt("err_no");
                        if (jsonObject.has("cmd")) {
                            if (jsonObject.get("cmd").equals("set-property")) {
                                ProgressDialog.closeProgressDialog();
                                if (errNo == 0) {
                                    // Success commits the new level as the original, so saving the
                                    // same level again sends nothing.
                                    OriginalPIR = toSetPIR;
                                    PreferencesUtils.saveValue(getActivity(), "DEVICE_PIR_" + mDevice.getSn(), valueToSet);
                                    Toast.makeText(getActivity(), R.string.device_set_success, Toast.LENGTH_LONG).show();
                                } else {
                                    Toast.makeText(getActivity(), R.string.device_set_failed, Toast.LENGTH_LONG).show();
                                }
                            } else if (jsonObject.get("cmd").equals("save-property")) {
                                // The save-property reply moves on to set-property with the same
                                // valueToSet, whatever its err_no.
                                AddCMDUtils.setPropertyPIR(mDevice.getSn(), "PIR", valueToSet);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Any non-empty result cancels the pending 5-second resend, and any
                    // notification request still waiting in the handler.
                    mHandler.removeCallbacksAndMessages(null);
                }
            }

        }
    }

    DeviceSettingActivity.RightBtnClick mRightBtnClick = new DeviceSettingActivity.RightBtnClick() {
        @Override
        public void onRightBtnClick() {
            //点击保存
            if (toSetPIR == MAX_SCALE) {
                //在刷新界面的是否 最大和 0 显示的是一样
                toSetPIR = 0;
            }
            // Sends only when the level changed, treating 0 and MAX_SCALE as equal; e.g. original
            // 7 and new 12 sends 3072.
            if (OriginalPIR != toSetPIR && !(toSetPIR == 0 && OriginalPIR == MAX_SCALE)) {
                ProgressDialog.showProgressDialog(getActivity(), R.string.loading);
                valueToSet = toSetPIR << 8;
                AddCMDUtils.savePropertyPIROrVolume(mDevice.getSn(), "PIR", valueToSet);
                // send again after 5 seconds
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        AddCMDUtils.savePropertyPIROrVolume(mDevice.getSn(), "PIR", valueToSet);
                    }
                }, 5000);
            }
        }
    };

    /**
     * Lets the host activity wire its right button to the save action.
     */
    public DeviceSettingActivity.RightBtnClick getRightBtnClick() {
        return mRightBtnClick;
    }
}
