/*
 * Edits a device's motion-detection range as one of four distances plus a local alert duration,
 * and sends the distance to the device. The starting distance comes from preferences, stored
 * shifted left by 8 bits, with a default derived from the device's motion value. It is clamped to
 * 0..15 and shown on a sector zone view and a vertical scale. Scale callbacks turn a level 0..3
 * into a pending distance of 1, 5, 10 or 15. Saving sends the pending distance, shifted by 8, when
 * it differs from the last confirmed one. The inner receiver stores distance and duration once the
 * reply reports success, and an animated bottom panel picks the duration.
 */
package com.garmelix.doorbell.activity;

import app.util.BaseActivity;
import app.util.DebugLog;
import app.util.PreferenceUtils;
import app.util.ScreenUtils;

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
import com.garmelix.doorbell.widget.SectorZoneView.MotionDetectionZoneViewForDistance;
import com.garmelix.doorbell.widget.VerticalScaleViewNew;
import com.garmelix.doorbell.widget.ToastUtils;
import com.garmelix.doorbell.widget.ProgressDialogs;

import org.json.JSONException;
import org.json.JSONObject;

import app.command.DeviceCommands;

public class SettingMotionDetectionByDistance extends BaseActivity {

    @BindView(R.id.activity_title)
    TextView title;

    @BindView(R.id.btn_right)
    Button mBtnRight;

    @BindView(R.id.zone_view)
    MotionDetectionZoneViewForDistance mZoneView;

    @BindView(R.id.detect_level_1_tv)
    TextView mTVDes1;

    @BindView(R.id.detection_set_views)
    RelativeLayout mSetViews;

    @BindView(R.id.scale_view)
    VerticalScaleViewNew mScaleView;

    @BindView(R.id.setting_tips)
    TextView mTips;

    @BindView(R.id.alter_views)
    RelativeLayout mRelativeLayoutAlertViews;

    @BindView(R.id.alter_views_content)
    RelativeLayout mRelativeLayoutAlertViewsContent;

    @BindView(R.id.action_alert_switch)
    RelativeLayout mRelativeLayoutAlertSwitch;

    @BindView(R.id.alert_check_closed)
    ImageView mAlertViewsClosed;

    @BindView(R.id.alert_check_2)
    ImageView mAlertViews2;

    @BindView(R.id.alert_check_5)
    ImageView mAlertViews5;

    @BindView(R.id.alert_check_10)
    ImageView mAlertViews10;

    @BindView(R.id.action_views)
    RelativeLayout mActionViews;

    @BindView(R.id.action_alert_value)
    TextView mAlertViewsValue;

    @BindView(R.id.scale_view_start_tips)
    TextView mScaleViewStartTips;

    @BindView(R.id.scale_view_end_tips)
    TextView mScaleViewEndTips;

    @BindView(R.id.detect_level_title)
    TextView mDetectLevelTitle;

    /**
     * Read from the DEVICE_EXTRA intent extra in onCreate before setupViews. Its serial number
     * forms the preference keys and the command target.
     */
    Device device;

    private void setupViews() {
        title.setText(R.string.device_motion_title);

        mScaleViewStartTips.setText(String.format(getResources().getString(R.string.param_approx), "1"));
        mScaleViewEndTips.setText(String.format(getResources().getString(R.string.param_approx), "15"));

        new MotionLevelCalculator();

        // 比例按1:2处理
        int[] size = ScreenUtils.getScreenSize(this);

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mZoneView.getLayoutParams();
        // Width is half, and height the whole, of the first value returned by getScreenSize.
        layoutParams.width = size[0] / 2;
        layoutParams.height = size[0];
        mZoneView.setLayoutParams(layoutParams);
        // Motion value 4 maps to distance 1, 3 to 5, 2 to 10, 1 to 15, and anything else to 0
        // (off). For example, motion value 2 gives 10, which the next line encodes as 10 << 8 =
        // 2560.
        int defaultPir = device.getMotionValue() != 4 ? (device.getMotionValue() == 3 ? 5 : (device.getMotionValue() == 2 ? 10 : (device.getMotionValue() == 1 ? 15 : 0))) : 1; // 查询到的移动检测值
        defaultPir = defaultPir << 8;
        // 存储本地的移动检测值
        int pir = PreferenceUtils.getInt(this, "DEVICE_PIR_" + device.getSn(), defaultPir);
        // Duration defaults to 0. alertDuration and savedDuration start equal, so saving with no
        // change stores nothing.
        alertDuration = savedDuration = PreferenceUtils.getInt(this, "DEVICE_PIR_DURATION_" + device.getSn(), 0);
        // Drops the low 8 bits to recover the distance: 2560 >> 8 = 10. The clamps below keep an
        // out-of-range stored value within 0..15.
        pirValue = pir >> 8;
        if (pirValue > 15) {
            pirValue = 15;
        }
        if (pirValue < 0) {
            pirValue = 0;
        }
        // pendingDistance starts equal to pirValue, so save sends nothing until the scale is
        // moved.
        pendingDistance = pirValue;
        mZoneView.setPIRDistanceValue(pendingDistance);

        mScaleView.setMin(0);
        mScaleView.setMax(3);
        DebugLog.logDebug(">>>>>OriginalPIR:", pirValue + "_mPIRDurationToSet=" + alertDuration);
        mScaleView.setValue(pirValue);

        // Non-owners get a read-only view: the scale ignores touch, save is hidden and a tip
        // appears.
        if (!device.isOwner()) {
            mScaleView.setTouchable(false);
            mBtnRight.setVisibility(View.GONE);
            mTips.setVisibility(View.VISIBLE);
        }
        updateDistanceText(pendingDistance);
        // Each scale change updates only pendingDistance and the display; nothing is sent until
        // save.
        mScaleView.setSetValueCallBack(level -> setDistanceLevel(level));

        mBtnRight.setText(R.string.save);

        updateAlertLabel();
    }

    /**
     * Out-of-range levels are clamped to 0..3 first, then mapped 0 to 1, 1 to 5, 2 to 10 and 3 to
     * 15. For example, level 2 sets pendingDistance to 10, which updateDistanceText shows as
     * medium.
     */
    private void setDistanceLevel(int level) {

        if (level < 0) {
            level = 0;
        }
        if (level > 3) {
            level = 3;
        }

        if (level == 0) {
            pendingDistance = 1;
        } else if (level == 1) {
            pendingDistance = 5;
        } else if (level == 2) {
            pendingDistance = 10;
        } else if (level == 3) {
            pendingDistance = 15;
        } else if (level == 4) {
            pendingDistance = 0;
        }

        mZoneView.setPIRDistanceValue(pendingDistance);
        updateDistanceText(pendingDistance);
    }

    /**
     * Slides the panel content down by 330dp while fading the backdrop from 1 to 0.2, both over
     * 200ms. The backdrop is set GONE only when the slide ends, so it still reads as VISIBLE
     * during the animation.
     */
    private void hideAlertPanel() {
        ObjectAnimator firstAnimator = new ObjectAnimator();
        firstAnimator = ObjectAnimator.ofFloat(mRelativeLayoutAlertViewsContent, "translationY", 0, ScreenUtils.dpToPx(this, 330));
        firstAnimator.setDuration(200);
        firstAnimator.start();

        firstAnimator.addListener(new Animator.AnimatorListener() {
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

        ObjectAnimator secondAnimator = new ObjectAnimator();
        secondAnimator = ObjectAnimator.ofFloat(mRelativeLayoutAlertViews, "alpha", 1f, 0.2f);
        secondAnimator.addListener(new Animator.AnimatorListener() {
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
        secondAnimator.setDuration(200);
        secondAnimator.start();
    }

    /**
     * The backdrop is made VISIBLE at once, so clickAlertSwitchView sees the panel as open. The
     * content then slides up from 330dp while the backdrop fades from 0.2 to 1, both over 200ms.
     */
    private void showAlertPanel() {
        ObjectAnimator firstAnimator = new ObjectAnimator();
        firstAnimator = ObjectAnimator.ofFloat(mRelativeLayoutAlertViewsContent, "translationY", ScreenUtils.dpToPx(this, 330), 0);
        firstAnimator.setDuration(200);
        firstAnimator.start();

        mRelativeLayoutAlertViews.setVisibility(View.VISIBLE);

        ObjectAnimator secondAnimator = new ObjectAnimator();
        secondAnimator = ObjectAnimator.ofFloat(mRelativeLayoutAlertViews, "alpha", 0.2f, 1f);
        secondAnimator.addListener(new Animator.AnimatorListener() {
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
        secondAnimator.setDuration(200);
        secondAnimator.start();
    }

    /**
     * Only 0, 120, 300 and 600 have a check mark and label. Any other duration shows no check and
     * keeps the initial label.
     */
    private void updateAlertLabel() {
        mAlertViewsClosed.setVisibility(alertDuration == 0 ? View.VISIBLE : View.GONE);
        mAlertViews2.setVisibility(alertDuration == 120 ? View.VISIBLE : View.GONE);
        mAlertViews5.setVisibility(alertDuration == 300 ? View.VISIBLE : View.GONE);
        mAlertViews10.setVisibility(alertDuration == 600 ? View.VISIBLE : View.GONE);

        String label = "关闭";
        if (alertDuration == 120) {
            label = "2分钟";
        } else if (alertDuration == 300) {
            label = "5分钟";
        } else if (alertDuration == 600) {
            label = "10分钟";
        } else if (alertDuration == 0) {
            label = "关闭";
        }
        mAlertViewsValue.setText(label);
    }

    /**
     * 距离等级 0 关闭 1 高 5/10 中 其他 低
     */
    private void updateDistanceText(int level) {
        if (level == 0) { //关闭
            mTVDes1.setText(R.string.param_pir_close);
        } else if (level == 1) { //高
            mTVDes1.setText(R.string.param_pir_high_new);
        } else if (level == 5 || level == 10) { //中
            mTVDes1.setText(R.string.param_pir_medium_new);
        } else {
            // Covers 15, and any value other than 0, 1, 5 and 10.
            mTVDes1.setText(R.string.param_pir_low_new);
        } //低
    }

    int pirValue = 0;// 最后从服务器返回的值
    /**
     * Duration last written to preferences. saveProperty compares it with alertDuration to decide
     * whether there is anything local to store.
     */
    int savedDuration = 0;
    /**
     * Distance chosen on the scale but not yet confirmed: 1, 5, 10 or 15 after a scale change, or
     * the loaded value before one.
     */
    int pendingDistance = 0;
    /**
     * Duration picked in the panel (0, 120, 300 or 600). It reaches preferences only through save
     * or a successful reply.
     */
    private int alertDuration = 0;

    /**
     * Encoded value last sent (distance << 8). The receiver stores this exact value under
     * DEVICE_PIR_, which setupViews decodes back into a distance.
     */
    int pendingPirValue = 0;

    DistanceResultReceiver resultReceiver = new DistanceResultReceiver();

    void registerResultReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(DoorbellApplication.savePropertyAction);
        // Registered as not exported; ContextCompat handles releases before API 33.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            this.registerReceiver(resultReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            ContextCompat.registerReceiver(this, resultReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
        }
    }

    @OnClick(R.id.btn_back)
    void back() {
        finish();
    }

    @OnClick(R.id.cancel_view)
    void clickAlertCancel() {
        hideAlertPanel();
    }

    /**
     * Duration choices only change local state; save writes them to preferences, at once when the
     * distance is unchanged, else after a successful distance save.
     */
    @OnClick(R.id.alert_check_closed)
    void clickAlertClosed() {
        alertDuration = 0;
        updateAlertLabel();

        hideAlertPanel();
    }

    @OnClick(R.id.alert_check_2)
    void clickAlert2() {
        alertDuration = 120;
        updateAlertLabel();

        hideAlertPanel();
    }

    @OnClick(R.id.alert_check_5)
    void clickAlert5() {
        alertDuration = 300;
        updateAlertLabel();

        hideAlertPanel();
    }

    @OnClick(R.id.alert_check_10)
    void clickAlert10() {
        alertDuration = 600;
        updateAlertLabel();

        hideAlertPanel();
    }

    @OnClick(R.id.action_alert_switch)
    void clickAlertSwitchView() {
        if (mRelativeLayoutAlertViews.getVisibility() == View.VISIBLE) {
            hideAlertPanel();
        } else {
            showAlertPanel();
        }
    }

    /**
     * Tapping the dimmed backdrop closes the panel and keeps the current selection.
     */
    @OnClick(R.id.alter_views)
    void clickAlertViewsBG() {
        hideAlertPanel();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        setContentView(R.layout.activity_motion_detection_setting_by_distance);

        ButterKnife.bind(this);

        device = (Device) getIntent().getParcelableExtra("DEVICE_EXTRA");

        setupViews();

        registerResultReceiver();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Pairs with the registration in onCreate.
        unregisterReceiver(resultReceiver);
    }

    @OnClick(R.id.btn_right)
    void saveProperty() {
        // Only a distance change triggers a request; a change to just the alert duration is
        // stored locally without sending anything.
        if (pirValue != pendingDistance) {
            // Moves the distance into the upper bits: distance 5 becomes 5 << 8 = 1280, the same
            // encoding that setupViews reads back.
            pendingPirValue = pendingDistance << 8;

            ProgressDialogs.show(this, R.string.loading);
            DeviceCommands.saveIntProperty(device.getSn(), "PIR", pendingPirValue);
        } else if (alertDuration != savedDuration) {
            PreferenceUtils.putInt(this, "DEVICE_PIR_DURATION_" + device.getSn(), alertDuration);
            savedDuration = alertDuration;
            ToastUtils.showToast(this, R.string.device_set_success, Toast.LENGTH_LONG);
        }
    }

    class DistanceResultReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Any broadcast on the save action dismisses the dialog. One with an empty result ends
            // without a toast.
            String result = intent.getStringExtra("result");

            ProgressDialogs.dismiss();

            if (!TextUtils.isEmpty(result)) {
                int errno = -1;
                try {
                    JSONObject jsonObj = new JSONObject(result);
                    // A parse failure or a missing err_no leaves errno at -1, so it is reported as
                    // a failure.
                    errno = jsonObj.getInt("err_no");
                    if (errno == 0) {
                        pirValue = pendingDistance;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // On success the encoded distance and the current duration are both written to
                // preferences, so a duration picked before a distance change is stored with it.
                // The value is then applied with setIntProperty.
                if (errno == 0) {
                    PreferenceUtils.putInt(SettingMotionDetectionByDistance.this, "DEVICE_PIR_" + device.getSn(), pendingPirValue);
                    PreferenceUtils.putInt(SettingMotionDetectionByDistance.this, "DEVICE_PIR_DURATION_" + device.getSn(), alertDuration);
                    DeviceCommands.setIntProperty(device.getSn(), "PIR", pendingPirValue);

                    ToastUtils.showToast(SettingMotionDetectionByDistance.this, R.string.device_set_success, Toast.LENGTH_LONG);
                } else {
                    ToastUtils.showToast(SettingMotionDetectionByDistance.this, R.string.device_set_failed, Toast.LENGTH_LONG);
                }
            }
        }
    }


}
