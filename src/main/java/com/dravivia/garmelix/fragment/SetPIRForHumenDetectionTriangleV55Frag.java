/*
 * Lets a user switch a device's motion detection on or off, pick one of three sensitivity bands,
 * and toggle ring and motion notifications. initViews reads the Device from the host activity's
 * intent and wires the listeners, then onResume loads the stored PIR level into the switch and
 * slider. Saving through the host's right-button callback sends a save-property command. The
 * broadcast receiver answers that reply with set-property, and on a zero err_no it records the
 * level as confirmed and stores it in preferences. Notification toggles go separately through
 * RequestManager after a one-second delay and are rolled back on failure.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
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
import com.dravivia.garmelix.bean.DeviceInfo;
import com.dravivia.garmelix.communication.AddCMDUtils;
import com.dravivia.garmelix.sth.PlayJSONAndObject;
import com.dravivia.garmelix.sth.PreferencesUtils;
import com.dravivia.garmelix.widget.ProgressDialog;
import com.dravivia.onlinehelp.net.RequestManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * All state below is read and written on the main thread: the view listeners, the broadcast
 * receiver registered without a handler, the mHandler and handlerChange runnables, and the
 * RequestManager callback, which is posted back with runOnUiThread.
 */
public class SetPIRForHumenDetectionTriangleV55Frag extends Fragment {

    public static final int MONITORING_PIR_DURATION_DEFAULT = 0;

    public static final int MONITORING_PIR_MAX = 15;

    @BindView(R.id.detection_value_sb)
    SeekBar mSB;

    @BindView(R.id.action_views)
    RelativeLayout mActionViews;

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
    @BindView(R.id.main_detection)
    Switch mSwitchDetection;
    @BindView(R.id.motion_setting_views)
    RelativeLayout mMotionSettingViews;
    @BindView(R.id.notify_motion_divider)
    TextView notifyMotionDivider;
    @BindView(R.id.main_notify_views)
    RelativeLayout mNotifyViews;
    @BindView(R.id.main_tips)
    TextView mTips;
    // Notification mode: 0 none, 1 ring only, 2 motion only, 3 or 255 both
    int notification = 0;
    /**
     * Snapshot of notification taken just before a switch listener changes it, so
     * setNotificationFail can restore both the value and the switch states.
     */
    int notificationBeforeChange = 0;
    /**
     * When true, the next call of either notification switch listener clears it and returns
     * without computing or sending a new mode; setNotificationFail sets it before re-checking the
     * switches.
     */
    boolean isSetRingByCode = false;
    Device mDevice;
    /**
     * Holds the delayed notification request and the 5-second save resend; a parsed property reply
     * in the receiver and onDestroy clear everything queued on it.
     */
    private Handler mHandler = new Handler();
    /**
     * Level last loaded from stored device info or confirmed by a successful set-property reply, 0
     * meaning detection off and 1 to 3 the bands; the save callback sends only when the pending
     * level differs from it.
     */
    int OriginalPIR = 0;
    /**
     * Pending level computed by getDeviceSwitchState; the save resend, the set-property follow-up
     * and the preference write all use it.
     */
    int toSetPIR = 0;

    // Becomes true shortly after setup so initial programmatic changes are not treated as user actions
    private boolean isChange = false;
    private Handler handlerChange = new Handler();

    /**
     * Created with the fragment so onCreate can register it before any view exists and onDestroy
     * can unregister the same instance.
     */
    SetPropertyBroadcastReceiver mSetPropertyBroadcastReceiver = new SetPropertyBroadcastReceiver();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_set_pir_for_human_detection_triangle_type_v55, null);
        // Fills the @BindView fields through SetPIRForHumenDetectionTriangleV55Frag_ViewBinding;
        // every later method assumes they are set.
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initViews must run before onResume, because setUpdatePIRViewsDisplay reads mDevice,
        // which initViews assigns.
        initViews();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume so the switch and slider reflect the latest stored device info.
        setUpdatePIRViewsDisplay();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered in onCreate, before the view exists, and paired with unregisterReceiver in
        // onDestroy.
        registerReceiver();
    }

    private void initViews() {
        Activity activity = getActivity();
        Intent intent = activity.getIntent();
        // The host must pass the Device under this key; every later method dereferences mDevice.
        mDevice = (Device) intent.getParcelableExtra("DEVICE_EXTRA");
        // Non-owners see the tip text and cannot change detection or sensitivity, though the two
        // notification switches stay enabled.
        if (!mDevice.isOwner()) {
            mTips.setVisibility(View.VISIBLE);
            mSwitchDetection.setEnabled(false);
            mSB.setEnabled(false);
        }else{
            mTips.setVisibility(View.GONE);
            mSwitchDetection.setEnabled(true);
            mSB.setEnabled(true);
        }

        // The shared divider is hidden when either the motion row or the ring row is hidden.
        if (!mDevice.isHasPir()) {
            mMotionSettingViews.setVisibility(View.GONE);
            notifyMotionDivider.setVisibility(View.GONE);
        }
        if (!mDevice.isHasRingButton()) {
            mNotifyViews.setVisibility(View.GONE);
            notifyMotionDivider.setVisibility(View.GONE);
        }
        // Ring starts on for modes 1, 3 and 255, motion for 2, 3 and 255. These calls come before
        // the listeners are attached, so they send nothing.
        notification = mDevice.getNotification();
        if (notification == 3 || notification == 255 || notification == 1) {
            mSwitchRing.setChecked(true);
        } else {
            mSwitchRing.setChecked(false);
        }
        if (notification == 3 || notification == 2 || notification == 255) {
            mSwitchMotion.setChecked(true);
        } else {
            mSwitchMotion.setChecked(false);
        }

        // Turning ring on adds it to the current mode and turning it off removes it, with 255
        // treated like 3: for example mode 2 plus ring gives 3, and mode 255 minus ring gives 2.
        // An unlisted value is left unchanged and still sent.
        mSwitchRing.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isSetRingByCode) {
                isSetRingByCode = false;
                return;
            }else{
                notificationBeforeChange = notification;
                if (isChecked) {
                    if (notification == 0) {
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
        }});
        // Same scheme for motion: mode 1 plus motion gives 3, mode 3 or 255 minus motion gives 1,
        // and mode 2 minus motion gives 0.
        mSwitchMotion.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isSetRingByCode) {
                isSetRingByCode = false;
                return;
            }else{
                notificationBeforeChange = notification;
                if (isChecked) {
                    if (notification == 0)
                        notification = 2;
                    else if (notification == 1)
                        notification = 3;
                    else if (notification == 2)
                        notification = 2;
                    else if (notification == 255 || notification == 3)
                        notification = 3;
                } else {
                    if (notification == 0)
                        notification = 0;
                    else if (notification == 1)
                        notification = 1;
                    else if (notification == 2)
                        notification = 0;
                    else if (notification == 255 || notification == 3)
                        notification = 1;
                }
                setNotification(notification);
        }});
        mSwitchDetection.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // Once isChange is true, a change on a device with status 0 is undone and a toast is
            // shown.
            if (mDevice.getStatus() == 0 && isChange) {
                mSwitchDetection.setChecked(!isChecked);
                Toast.makeText(getActivity(), R.string.device_offline, Toast.LENGTH_SHORT).show();
                return;
            }
            // Only shows or hides the slider area; nothing is sent until the save callback reads
            // this switch in getDeviceSwitchState.
            if (isChecked) {
                mActionViews.setVisibility(View.VISIBLE);
            } else {
                mActionViews.setVisibility(View.GONE);
            }
        });
        mSB.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Redraws the band display on every change, from the user or from setProgress,
                // without snapping.
                setViewDisplayInfo(progress, false);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The offline case returns before snapping, so the thumb stays where it was
                // released.
                if (mDevice.getStatus() == 0 && isChange) {
                    Toast.makeText(getActivity(), R.string.device_offline, Toast.LENGTH_SHORT).show();
                    return;
                }
                int progress = seekBar.getProgress();
                // Snaps the released thumb to 0, 50 or 100, so a release at 40 becomes 50; that
                // setProgress re-enters onProgressChanged with the same band.
                setViewDisplayInfo(progress, true);
            }
        });

        // 300 ms after setup, the offline guards in the detection switch and slider listeners
        // start to apply.
        handlerChange.postDelayed(new Runnable() {
            @Override
            public void run() {
                isChange = true;
            }
        }, 300);
    }

    /**
     * Progress of 33 or less is low, 34 to 65 medium, 66 and up high. The chosen band's image is
     * shown and its label drawn black while the others use main_top_text. With toSetPro the thumb
     * also moves, so progress 70 shows high and becomes 100.
     */
    private void setViewDisplayInfo(int progress, boolean toSetPro) {
        if (progress <= 33) {
            mDetectionValueTV.setText(R.string.param_sensitive_low);
            mImgLevel1.setVisibility(View.VISIBLE);
            mImgLevel2.setVisibility(View.GONE);
            mImgLevel3.setVisibility(View.GONE);
            mTVDes1.setTextColor(getResources().getColor(R.color.black_color));
            mTVDes2.setTextColor(getResources().getColor(R.color.main_top_text));
            mTVDes3.setTextColor(getResources().getColor(R.color.main_top_text));
            if (toSetPro)
                mSB.setProgress(0);
        } else if (progress > 33 && progress < 66) {
            mDetectionValueTV.setText(R.string.param_sensitive_medium);
            mImgLevel1.setVisibility(View.GONE);
            mImgLevel2.setVisibility(View.VISIBLE);
            mImgLevel3.setVisibility(View.GONE);
            mTVDes1.setTextColor(getResources().getColor(R.color.main_top_text));
            mTVDes2.setTextColor(getResources().getColor(R.color.black_color));
            mTVDes3.setTextColor(getResources().getColor(R.color.main_top_text));
            if (toSetPro)
                mSB.setProgress(50);
        } else {
            mDetectionValueTV.setText(R.string.param_sensitive_good);
            mImgLevel1.setVisibility(View.GONE);
            mImgLevel2.setVisibility(View.GONE);
            mImgLevel3.setVisibility(View.VISIBLE);
            mTVDes1.setTextColor(getResources().getColor(R.color.main_top_text));
            mTVDes2.setTextColor(getResources().getColor(R.color.main_top_text));
            mTVDes3.setTextColor(getResources().getColor(R.color.black_color));
            if (toSetPro)
                mSB.setProgress(100);
        }
    }

    /**
     * Reads stored device info for this serial number; a null result leaves the views and
     * OriginalPIR untouched. Level 0 turns detection off, 1 and 2 snap the slider to 0 and 50, and
     * any other nonzero level to 100, so a stored 3 shows high.
     */
    private void setUpdatePIRViewsDisplay() {
        DeviceInfo deviceInfo =
                PlayJSONAndObject.getDeviceInfoFromXML(getActivity(), mDevice.getSn());
        if (deviceInfo != null) {
            OriginalPIR = deviceInfo.getPIR();
            if (OriginalPIR == 0) {
                mSwitchDetection.setChecked(false);
                mActionViews.setVisibility(View.GONE);
            } else {
                mSwitchDetection.setChecked(true);
                mActionViews.setVisibility(View.VISIBLE);
                switch (OriginalPIR){
                    case 1:
                        setViewDisplayInfo(0, true);
                        break;
                    case 2:
                        setViewDisplayInfo(50, true);
                        break;
                    default:
                        setViewDisplayInfo(100, true);
                        break;
                }
            }
        }
        // Resets the pending level, so a save with no user change sends nothing.
        toSetPIR = OriginalPIR;
    }

    void registerReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(DoorbellApplication.ACTION_SAVE_PROPERTY);
        filter.addAction(DoorbellApplication.ACTION_SET_PROPERTY);
        filter.addAction(DoorbellApplication.ACTION_UPDATE_DEVICE_INFO);

        ContextCompat.registerReceiver(getActivity(), mSetPropertyBroadcastReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    /**
     * Device-info updates for this serial reload the views. Every other action is parsed as a JSON
     * result and dispatched by its cmd field, not by the intent action.
     */
    class SetPropertyBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(DoorbellApplication.ACTION_UPDATE_DEVICE_INFO)) {
                String sn = intent.getStringExtra("sn");
                if (!TextUtils.isEmpty(sn)) {
                    if (mDevice.getSn().equals(sn)) {
                        setUpdatePIRViewsDisplay();
                    }
                }
            } else {
                String msg = intent.getStringExtra("result");
                if (!TextUtils.isEmpty(msg)) {
                    try {
                        JSONObject json = new JSONObject(msg);
                        // A result without err_no throws here, which also skips the mHandler
                        // clearing below.
                        int err_no = json.getInt("err_no");
                        if (json.has("cmd")) {
                            // Second step of a save: the set-property reply closes the dialog. An
                            // err_no of 0 commits toSetPIR as OriginalPIR and stores it under
                            // DEVICE_PIR_ plus the serial; any other value only shows a failure
                            // toast.
                            if (json.get("cmd").equals("set-property")) {
                                ProgressDialog.closeProgressDialog();
                                if (err_no == 0)
                                    OriginalPIR = toSetPIR;
                                if (err_no == 0) {
                                    PreferencesUtils.saveValue(getActivity(),
                                            "DEVICE_PIR_" + mDevice.getSn(), toSetPIR);
                                    Toast.makeText(getActivity(), R.string.device_set_success, Toast.LENGTH_LONG).show();
                                } else {
                                    Toast.makeText(getActivity(), R.string.device_set_failed, Toast.LENGTH_LONG).show();
                                }
                            } else if (json.get("cmd").equals("save-property")) {
                                // The save-property reply triggers the set-property command with
                                // the same pending level.
                                AddCMDUtils.setPropertyPIR(mDevice.getSn(), "PIR", toSetPIR);
                            }
                        }
                        // Any parsed reply, with or without cmd, cancels everything queued on
                        // mHandler, including the 5-second resend and any notification request
                        // still waiting out its one-second delay.
                        mHandler.removeCallbacksAndMessages(null);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops queued resends and notification requests before unregistering the receiver
        // registered in onCreate.
        mHandler.removeCallbacksAndMessages(null);
        getActivity().unregisterReceiver(mSetPropertyBroadcastReceiver);
    }

    /**
     * Switch off gives 0; otherwise the slider band gives 1, 2 or 3, using the same limits as
     * setViewDisplayInfo, so progress 50 gives 2.
     */
    void getDeviceSwitchState() {
        if (!mSwitchDetection.isChecked()) {
            toSetPIR = 0;
        } else {
            int progress = mSB.getProgress();
            if (progress <= 33) {
                toSetPIR = 1;
            } else if (progress > 33 && progress < 66) {
                toSetPIR = 2;
            } else {
                toSetPIR = 3;
            }

        }
    }

    /**
     * Does nothing when the chosen level equals OriginalPIR. Otherwise it shows the dialog, sends
     * save-property, and queues one resend after 5 s, which any parsed reply in the receiver
     * cancels. In this flow only a set-property reply closes the dialog.
     */
    DeviceSettingActivity.RightBtnClick mRightBtnClick = new DeviceSettingActivity.RightBtnClick() {
        @Override
        public void onRightBtnClick() {
            getDeviceSwitchState();
            if (OriginalPIR != toSetPIR) {
                ProgressDialog.showProgressDialog(getActivity(), R.string.loading);
                AddCMDUtils.savePropertyPIROrVolume(mDevice.getSn(), "PIR", toSetPIR);
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        AddCMDUtils.savePropertyPIROrVolume(mDevice.getSn(),
                                "PIR", toSetPIR);
                    }
                }, 5000);

            }
        }
    };

    /**
     * Exposes the save callback, typed as DeviceSettingActivity.RightBtnClick, to the host
     * activity.
     */
    public DeviceSettingActivity.RightBtnClick getRightBtnClick() {
        return mRightBtnClick;
    }

    /**
     * Posts to the UI thread, closes the dialog, and restores notification and both switches from
     * notificationBeforeChange. Setting isSetRingByCode first makes the next switch-listener call
     * return without a new request.
     */
    void setNotificationFail() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ProgressDialog.closeProgressDialog();
                isSetRingByCode = true;
                notification = notificationBeforeChange;

                if (notificationBeforeChange == 3 || notificationBeforeChange == 255 || notificationBeforeChange == 1) {
                    mSwitchRing.setChecked(true);
                } else {
                    mSwitchRing.setChecked(false);
                }
                if (notificationBeforeChange == 3 || notificationBeforeChange == 2 || notificationBeforeChange == 255) {
                    mSwitchMotion.setChecked(true);
                } else {
                    mSwitchMotion.setChecked(false);
                }
                Toast.makeText(getActivity(), R.string.device_set_failed, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Shows the dialog, waits one second on mHandler, then sends the mode through RequestManager.
     * The reply is posted to the UI thread and dropped if the fragment has no activity by then. A
     * first callback argument of 0 broadcasts ACTION_SET_NOTIFICATION with the serial and the
     * notification field and shows a success toast; any other value rolls back through
     * setNotificationFail.
     */
    private void setNotification(int notification) {
        ProgressDialog.showProgressDialog(getActivity(), R.string.loading);
        mHandler.postDelayed(()->{
            RequestManager.Companion.getInstance().setNotification(getActivity(), mDevice.getSn(), notification, (a, b)->{
                Activity activity = getActivity();
                if (activity == null) return;
                activity.runOnUiThread(()->{
                    if (getActivity() == null) return;
                    ProgressDialog.closeProgressDialog();
                    if(a==0){
                        Intent it = new Intent("ACTION_SET_NOTIFICATION");
                        it.putExtra("sn", mDevice.getSn());
                        it.putExtra("notification", this.notification);
                        getActivity().sendBroadcast(it);
                        Toast.makeText(getActivity(), R.string.device_set_success, Toast.LENGTH_LONG).show();
                    }else{
                        setNotificationFail();
                    }
                });
            });
        }, 1000);
    }
}
