/*
 * Lets a doorbell's owner choose a motion-detection distance and an alert duration. The distance
 * is sent to the device as a command, and the duration is stored locally. onCreate binds the
 * views, reads the device from the intent, loads stored values in initViews and registers a
 * receiver for the save reply. The distance lives in the high byte of both the stored and the sent
 * value. The scale callback changes only toSetPIR, and the duration sheet changes only
 * mPIRDurationToSet. The receiver commits the distance to OriginalPIR and preferences only when
 * the reply's err_no is 0.
 */
package com.dravivia.garmelix.activity;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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

import com.dravivia.garmelix.DoorbellApplication;
import com.dravivia.garmelix.R;
import com.dravivia.garmelix.bean.Device;
import com.dravivia.garmelix.communication.AddCMDUtils;
import com.dravivia.garmelix.sth.BaseActivity;
import com.dravivia.garmelix.sth.DensityUtils;
import com.dravivia.garmelix.sth.LogUtil;
import com.dravivia.garmelix.sth.PreferencesUtils;
import com.dravivia.garmelix.widget.ProgressDialog;
import com.dravivia.garmelix.widget.SectorZoneView.MotionDetectionZoneViewByDistanceForDoorbell;
import com.dravivia.garmelix.widget.SectorZoneView.ShadeColorUtil;
import com.dravivia.garmelix.widget.VerticalScaleViewByDistanceForDoorbell;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingMotionDetectionByDistanceForDoorbell extends BaseActivity {

    /**
     * Distance last confirmed, kept in 0..15; saveProperty compares toSetPIR with it to decide
     * whether a command must be sent.
     */
    int OriginalPIR = 0;
    /**
     * Duration last stored locally; saveProperty compares mPIRDurationToSet with it on the
     * duration-only path.
     */
    int OriginalPIRDuration = 0;
    int toSetPIR = 0;
    /**
     * Shifted value that saveProperty sends, kept so the receiver stores and re-sends exactly the
     * same number.
     */
    int valueToSet = 0;

    /**
     * Duration that both means the alert is closed and serves as the default when nothing is
     * stored for the device.
     */
    public static final int MONITORING_PIR_DURATION_DEFAULT = 0;

    Device mDevice;

    @BindView(R.id.btn_right)
    Button mBtnRight;

    @BindView(R.id.detection_set_views)
    RelativeLayout mSetViews;

    @BindView(R.id.detect_level_title)
    TextView mDetectLevelTitle;

    @BindView(R.id.tv_title)
    TextView title;

    @BindView(R.id.tip_tv)
    TextView mTips;

    @BindView(R.id.detect_level_1_tv)
    TextView mTVDes1;

    @BindView(R.id.action_views)
    RelativeLayout mActionViews;

    @BindView(R.id.motion_detection_zone_view)
    MotionDetectionZoneViewByDistanceForDoorbell mZoneView;

    @BindView(R.id.motion_detection_scale_view)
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
     * Duration picked in the sheet. setImageCheckDisplay pairs 120, 300 and 600 with 2-, 5- and
     * 10-minute labels, so the unit is seconds.
     */
    private int mPIRDurationToSet = MONITORING_PIR_DURATION_DEFAULT;

    /**
     * One instance, so registerRecevier and onDestroy register and unregister the same receiver.
     */
    SetPropertyBroadcastReceiver mSetPropertyBroadcastReceiver = new SetPropertyBroadcastReceiver();

    /**
     * Upper clamp applied to the distance read back from preferences.
     */
    public static final int MONITORING_PIR_MAX = 15;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

        setContentView(R.layout.activity_motion_detection_setting_by_distance_d);
        // Must follow setContentView, because binding looks up views in the layout that was just
        // set.
        ButterKnife.bind(this);

        // initViews calls mDevice methods without a null check, so the intent must carry this
        // extra.
        mDevice = getIntent().getParcelableExtra("DEVICE_EXTRA");

        initViews();

        // Registered here and unregistered in onDestroy, so replies are handled for the activity's
        // whole life.
        registerRecevier();
    }

    private void initViews() {
        title.setText(R.string.device_motion_title);

        mScaleViewStartTips.setText(String.format(getResources().getString(R.string.param_approx), "1"));

        mScaleViewEndTips.setText(String.format(getResources().getString(R.string.param_approx), "15"));

        new ShadeColorUtil();

        // The zone view is made half the screen width wide and a full screen width tall; for a
        // 1080 px wide screen that gives 540 by 1080.
        int[] sizes = DensityUtils.getScreenSize(this);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mZoneView.getLayoutParams();
        params.width = sizes[0] / 2;
        params.height = sizes[0];
        mZoneView.setLayoutParams(params);
        int tempValue;

        // Default distance derived from the device's motion value: 3 gives 1, 2 gives 5, 1 gives
        // 15, and anything else gives 0.
        if (mDevice.getMotionValue() == 3) {
            tempValue = 1;
        } else if (mDevice.getMotionValue() == 2) {
            tempValue = 5;
        } else if (mDevice.getMotionValue() == 1) {
            tempValue = 15;
        } else {
            tempValue = 0;
        }

        // With no stored entry, the default is pre-shifted to match the stored format; motion
        // value 2 gives 5 << 8 = 1280.
        OriginalPIR = PreferencesUtils.getValue(this, "DEVICE_PIR_" + mDevice.getSn(), tempValue << 8);
        mPIRDurationToSet = OriginalPIRDuration = PreferencesUtils.getValue(this, "DEVICE_PIR_DURATION_" + mDevice.getSn(), MONITORING_PIR_DURATION_DEFAULT);

        // The stored value keeps the PIR distance in the high byte
        OriginalPIR = OriginalPIR >> 8;
        // Clamp to 0..15. A stored 4096 shifts to 16 and becomes 15, and a negative value stays
        // negative after the shift and becomes 0.
        if (OriginalPIR > MONITORING_PIR_MAX) OriginalPIR = MONITORING_PIR_MAX;
        if (OriginalPIR < 0) OriginalPIR = 0;
        toSetPIR = OriginalPIR;

        mZoneView.setPIRDistanceValue(toSetPIR);
        mScaleView.setMin(0);
        mScaleView.setMax(2);
        LogUtil.d(">>>>>OriginalPIR:",OriginalPIR+"_mPIRDurationToSet="+mPIRDurationToSet);
        mScaleView.setValue(OriginalPIR);

        // Non-owners can see the setting but cannot drag the scale or save, and a tip is shown
        // instead.
        if (!mDevice.isOwner()) {
            mScaleView.setTouchable(false);
            mBtnRight.setVisibility(View.GONE);
            mTips.setVisibility(View.VISIBLE);
        }
        setViewsDisplay(toSetPIR);

        // Scale positions are clamped to 0..2 and mapped to distances: 0 gives 1, 1 gives 5 and 2
        // gives 15. The zone drawing and description update at once, but nothing is sent until
        // save.
        mScaleView.setSetValueCallBack(value -> {
            if (value < 0) value = 0;
            if (value > 2) value = 2;
            if(value == 0){
                toSetPIR = 1;
            }else if(value == 1){
                toSetPIR = 5;
            }else if(value == 2){
                toSetPIR = 15;
            }else if(value == 3){
                toSetPIR = 0;
            }
            mZoneView.setPIRDistanceValue(toSetPIR);
            setViewsDisplay(toSetPIR);
        });

        mBtnRight.setText(R.string.save);
        setImageCheckDisplay();
    }

    @OnClick(R.id.btn_back)
    void back() {
        finish();
    }

    @OnClick(R.id.action_alert_switch)
    void clickAlertSwitchView() {
        // The overlay's visibility decides whether this tap opens or closes the sheet.
        if (mRelativeLayoutAlertViews.getVisibility() == View.VISIBLE) {
            setAddViewGone();
        } else {
            setAlertViewVisible();
        }
    }

    @OnClick(R.id.alter_views)
    void clickAlertViewsBG() {
        setAddViewGone();
    }

    /**
     * Each option sets the duration, refreshes the check marks and the label, and then closes the
     * sheet; the value is kept only in memory until save.
     */
    @OnClick(R.id.alert_closed)
    void clickAlertClosed() {
        mPIRDurationToSet = MONITORING_PIR_DURATION_DEFAULT;
        setImageCheckDisplay();
        setAddViewGone();
    }

    @OnClick(R.id.alert_2)
    void clickAlert2() {
        mPIRDurationToSet = 120;
        setImageCheckDisplay();
        setAddViewGone();
    }

    @OnClick(R.id.alert_5)
    void clickAlert5() {
        mPIRDurationToSet = 300;
        setImageCheckDisplay();
        setAddViewGone();
    }

    @OnClick(R.id.alert_10)
    void clickAlert10() {
        mPIRDurationToSet = 600;
        setImageCheckDisplay();
        setAddViewGone();
    }

    @OnClick(R.id.alert_cancel)
    void clickAlertCancel() {
        setAddViewGone();
    }

    /**
     * Shows the check mark whose duration matches and sets the summary label. A stored value other
     * than the four options shows no check mark and the closed label.
     */
    private void setImageCheckDisplay() {
        mAlertViewsClosed.setVisibility(mPIRDurationToSet == MONITORING_PIR_DURATION_DEFAULT ? View.VISIBLE : View.GONE);
        mAlertViews2.setVisibility(mPIRDurationToSet == 120 ? View.VISIBLE : View.GONE);
        mAlertViews5.setVisibility(mPIRDurationToSet == 300 ? View.VISIBLE : View.GONE);
        mAlertViews10.setVisibility(mPIRDurationToSet == 600 ? View.VISIBLE : View.GONE);
        String resultsTemp = mPIRDurationToSet == 120 ? "2分钟" : mPIRDurationToSet == 300 ? "5分钟" : mPIRDurationToSet == 600 ? "10分钟" : "关闭";
        mAlertViewsValue.setText(resultsTemp);
    }

    /**
     * Picks the description for a distance: 0 is off, 1 is high, 5 or 10 is medium, and anything
     * else, such as 15, is low.
     */
    private void setViewsDisplay(int value) {
        if(value == 0){
            mTVDes1.setText(R.string.param_pir_close);
        }else if(value == 1){
            mTVDes1.setText(R.string.param_pir_high_new);
        }else if(value == 5 || value == 10){
            mTVDes1.setText(R.string.param_pir_medium_new);
        }else {
            mTVDes1.setText(R.string.param_pir_low_new);
        }
    }

    /**
     * Sends only when the distance changed. For example, 15 << 8 = 3840 is sent. When only the
     * duration changed, it is stored locally without sending anything.
     */
    @OnClick(R.id.btn_right)
    void saveProperty() {
        // A distance change takes priority. In that case the duration is not saved here; the
        // receiver stores it once the device confirms.
        if (OriginalPIR != toSetPIR) {
            int value = toSetPIR;
            value = value << 8;
            valueToSet = value;
            ProgressDialog.showProgressDialog(this, R.string.loading);
            // The progress dialog stays up until SetPropertyBroadcastReceiver closes it on the
            // reply.
            AddCMDUtils.savePropertyPIROrVolume(mDevice.getSn(), "PIR", value);
        } else if (mPIRDurationToSet != OriginalPIRDuration) {
            PreferencesUtils.saveValue(this, "DEVICE_PIR_DURATION_" + mDevice.getSn(), mPIRDurationToSet);
            OriginalPIRDuration = mPIRDurationToSet;
            Toast.makeText(this, R.string.device_set_success, Toast.LENGTH_LONG).show();
        }
    }


    /**
     * ContextCompat with RECEIVER_NOT_EXPORTED limits delivery to broadcasts sent from within the
     * app.
     */
    void registerRecevier() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(DoorbellApplication.ACTION_SAVE_PROPERTY);
        ContextCompat.registerReceiver(this, mSetPropertyBroadcastReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mSetPropertyBroadcastReceiver);
    }

    /**
     * Handles each ACTION_SAVE_PROPERTY broadcast delivered while registered, reading a JSON reply
     * from the "result" extra.
     */
    class SetPropertyBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String result = intent.getStringExtra("result");
            // Closed before any parsing, so even an empty result dismisses the dialog, though it
            // shows no toast.
            ProgressDialog.closeProgressDialog();
            if (!TextUtils.isEmpty(result)) {
                // Stays -1 if parsing fails or the key is missing, which leads to the failure
                // toast below.
                int err_no = -1;
                try {
                    JSONObject o = new JSONObject(result);
                    err_no = o.getInt("err_no");
                    if (err_no == 0) {
                        OriginalPIR = toSetPIR;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if (err_no == 0) {
                    // On success the same shifted value that was sent is stored, together with the
                    // current duration, and then passed on through setPropertyPIR.
                    PreferencesUtils.saveValue(SettingMotionDetectionByDistanceForDoorbell.this, "DEVICE_PIR_" + mDevice.getSn(), valueToSet);
                    //储存当前输入的值
                    PreferencesUtils.saveValue(SettingMotionDetectionByDistanceForDoorbell.this, "DEVICE_PIR_DURATION_" + mDevice.getSn(), mPIRDurationToSet);
                    AddCMDUtils.setPropertyPIR(mDevice.getSn(), "PIR", valueToSet);
                    Toast.makeText(SettingMotionDetectionByDistanceForDoorbell.this, R.string.device_set_success, Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(SettingMotionDetectionByDistanceForDoorbell.this, R.string.device_set_failed, Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Slides the sheet content 330 dp down and fades the overlay from 1 to 0.2, both over 200 ms.
     */
    private void setAddViewGone() {
        ObjectAnimator mAnim = new ObjectAnimator();
        ObjectAnimator animator = mAnim.ofFloat(mRelativeLayoutAlertViewsContent, "translationY", 0, DensityUtils.dip2px(this, 330));

        animator.setDuration(200);
        animator.start();
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The overlay is hidden only after the slide ends, so the sheet can be seen moving
                // out.
                mRelativeLayoutAlertViews.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });

        ObjectAnimator mAnim2 = new ObjectAnimator();
        ObjectAnimator animator2 = mAnim2.ofFloat(mRelativeLayoutAlertViews, "alpha", 1F, 0.2F);
        animator2.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {

            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        animator2.setDuration(200);
        animator2.start();
    }

    /**
     * Reverses setAddViewGone: the content slides up from 330 dp to 0 while the overlay fades from
     * 0.2 to 1 over 200 ms.
     */
    private void setAlertViewVisible() {
        ObjectAnimator mAnim = new ObjectAnimator();
        ObjectAnimator animator = mAnim.ofFloat(mRelativeLayoutAlertViewsContent, "translationY", DensityUtils.dip2px(this, 330), 0);
        animator.setDuration(200);
        animator.start();

        // The overlay must be visible for the slide and fade to be seen; both start from their
        // hidden values, so the sheet does not flash in fully.
        mRelativeLayoutAlertViews.setVisibility(View.VISIBLE);

        ObjectAnimator mAnim2 = new ObjectAnimator();
        ObjectAnimator animator2 = mAnim2.ofFloat(mRelativeLayoutAlertViews, "alpha", 0.2F, 1F);
        animator2.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {

            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        animator2.setDuration(200);
        animator2.start();
    }
}
