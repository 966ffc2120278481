/*
 * Shows and edits a device's motion-detection setting as an on/off switch plus a three-step
 * sensitivity slider, and sends the chosen level to the device. At start the cached device info
 * supplies the current level (0 off, 1 to 3 on), which is placed on the slider at 0, 50 or 100.
 * Saving maps the slider back to 1, 2 or 3, or to 0 when the switch is off, and sends it only when
 * it differs from the last confirmed level. The reply arrives as a broadcast that the inner
 * receiver parses. pirValue and pirValueToSet are the state shared between the save path and the
 * receiver, which is registered in onCreate after setupViews and unregistered in onDestroy.
 */
package com.garmelix.doorbell.activity;

import app.command.DeviceCommands;
import app.util.BaseActivity;
import app.util.DeviceInfoStore;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dravivia.garmelix.R;
import com.garmelix.doorbell.DoorbellApplication;
import com.garmelix.doorbell.bean.Device;
import com.garmelix.doorbell.bean.DeviceInfo;
import com.garmelix.doorbell.widget.ProgressDialogs;
import com.garmelix.doorbell.widget.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingMotionDetection extends BaseActivity {

    @BindView(R.id.activity_title)
    TextView title;

    @BindView(R.id.btn_right)
    Button mBtnRight;

    @BindView(R.id.detection_switch)
    Switch mSwitch;

    @BindView(R.id.detection_value_tv)
    TextView mDetectionValueTV;

    @BindView(R.id.detection_set_views)
    RelativeLayout mSetViews;

    @BindView(R.id.detection_set_tips)
    LinearLayout mTipViews;

    @BindView(R.id.detection_value_sb)
    SeekBar mSB;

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

    @BindView(R.id.setting_tips)
    TextView mTips;

    /**
     * Read from the DEVICE_EXTRA intent extra. Its serial number keys the cached info, the save
     * command and the reply handling, and its owner flag decides whether editing is allowed.
     */
    Device device;

    /**
     * Must run after ButterKnife.bind and after device is read, since it uses both. With no cached
     * info, pirValue stays 0 and the switch and panels are left as the layout set them.
     */
    private void setupViews() {
        title.setText(R.string.device_motion_title);

        DeviceInfo info = DeviceInfoStore.getDeviceInfo(this, device.getSn());
        if (info != null) {
            pirValue = info.getPIR();
            if (pirValue == 0) {
                mSwitch.setChecked(false);
                mDetectionValueTV.setVisibility(View.GONE);
                mSetViews.setVisibility(View.GONE);
                mTipViews.setVisibility(View.GONE);
            } else {
                // The switch listener is not attached yet, so this setChecked leaves the panels'
                // visibility untouched.
                mSwitch.setChecked(true);

                // Cached level 1 goes to slider 0, level 2 to 50, and anything else to 100. The
                // seek listener is not attached yet either, so these setProgress calls fire no
                // callback.
                if (pirValue == 1) {
                    updateSensitivity(0, true);
                } else if (pirValue == 2) {
                    updateSensitivity(50, true);
                } else {
                    updateSensitivity(100, true);
                }
            }
        }

        mBtnRight.setText(R.string.save);

        mSB.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // While dragging, only the text, icons and label colours follow the thumb; the
                // thumb is not snapped.
                updateSensitivity(i, false);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int pos = seekBar.getProgress();
                // On release the thumb snaps to 0, 50 or 100. That setProgress fires
                // onProgressChanged again, but the snapped value lands in the same band, so it
                // only redraws the same state.
                updateSensitivity(pos, true);
            }
        });

        // Toggling only shows or hides the level panels; nothing is sent until save.
        mSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    mDetectionValueTV.setVisibility(View.VISIBLE);
                    mSetViews.setVisibility(View.VISIBLE);
                    mTipViews.setVisibility(View.VISIBLE);
                } else {
                    mDetectionValueTV.setVisibility(View.GONE);
                    mSetViews.setVisibility(View.GONE);
                    mTipViews.setVisibility(View.GONE);
                }
            }
        });

        // Non-owners get a read-only view: save is hidden, both controls are disabled and a tip is
        // shown.
        if (!device.isOwner()) {
            mBtnRight.setVisibility(View.GONE);
            mSB.setEnabled(false);
            mSwitch.setEnabled(false);
            mTips.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Bands are 0..33 low, 34..65 medium, and 66 and above high. For example, pos 40 selects
     * medium and highlights the second icon and label, and with isStopTouch it snaps the slider to
     * 50. saveProperty repeats the same bounds, so both must change together.
     */
    private void updateSensitivity(int pos, boolean isStopTouch) {
        if (pos <= 33) {

            mDetectionValueTV.setText(R.string.param_sensitive_low);

            mImgLevel1.setVisibility(View.VISIBLE);
            mImgLevel2.setVisibility(View.GONE);
            mImgLevel3.setVisibility(View.GONE);

            mTVDes1.setTextColor(getResources().getColor(R.color.black_color));
            mTVDes2.setTextColor(getResources().getColor(R.color.main_top_text));
            mTVDes3.setTextColor(getResources().getColor(R.color.main_top_text));

            if (isStopTouch) {
                mSB.setProgress(0);
            }
        } else if (pos > 33 && pos < 66) {
            mDetectionValueTV.setText(R.string.param_sensitive_medium);

            mImgLevel1.setVisibility(View.GONE);
            mImgLevel2.setVisibility(View.VISIBLE);
            mImgLevel3.setVisibility(View.GONE);

            mTVDes1.setTextColor(getResources().getColor(R.color.main_top_text));
            mTVDes2.setTextColor(getResources().getColor(R.color.black_color));
            mTVDes3.setTextColor(getResources().getColor(R.color.main_top_text));

            if (isStopTouch) {
                mSB.setProgress(50);
            }
        } else {
            mDetectionValueTV.setText(R.string.param_sensitive_good);

            mImgLevel1.setVisibility(View.GONE);
            mImgLevel2.setVisibility(View.GONE);
            mImgLevel3.setVisibility(View.VISIBLE);

            mTVDes1.setTextColor(getResources().getColor(R.color.main_top_text));
            mTVDes2.setTextColor(getResources().getColor(R.color.main_top_text));
            mTVDes3.setTextColor(getResources().getColor(R.color.black_color));
            if (isStopTouch) {
                mSB.setProgress(100);
            }
        }
    }

    int pirValue = 0;// 最后从服务器返回的值
    /**
     * Level sent by the latest save. The receiver copies it into pirValue only when the reply
     * reports err_no 0.
     */
    int pirValueToSet = 0;

    /**
     * Created with the activity, so the same instance is registered in onCreate and unregistered
     * in onDestroy.
     */
    PirResultReceiver resultReceiver = new PirResultReceiver();

    void registerResultReceiver() {
        IntentFilter filter = new IntentFilter();
        // Listens on the application's shared save-property action, so every reply on that action
        // reaches this receiver.
        filter.addAction(DoorbellApplication.savePropertyAction);

        // The receiver is registered as not exported, so only broadcasts from this app
        // reach it.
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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        setContentView(R.layout.activity_motion_detection_setting);

        ButterKnife.bind(this);

        device = (Device) getIntent().getParcelableExtra("DEVICE_EXTRA");

        setupViews();

        registerResultReceiver();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Pairs with the registration in onCreate. Unregistering a receiver that is not registered
        // throws IllegalArgumentException.
        unregisterReceiver(resultReceiver);
    }

    @OnClick(R.id.btn_right)
    void saveProperty() {
        // Switch off gives 0. Otherwise slider 0..33 gives 1, 34..65 gives 2, and 66 and above
        // gives 3. For example, slider 50 with the switch on gives 2.
        if (!mSwitch.isChecked()) {
            pirValueToSet = 0;
        } else {
            int pos = mSB.getProgress();
            if (pos <= 33) {
                pirValueToSet = 1;
            } else if (pos > 33 && pos < 66) {
                pirValueToSet = 2;
            } else {
                pirValueToSet = 3;
            }
        }
        // An unchanged value sends nothing and shows no feedback. The loading dialog stays up
        // until a reply broadcast arrives.
        if (pirValue != pirValueToSet) {
            ProgressDialogs.show(this, R.string.loading);

            DeviceCommands.saveIntProperty(device.getSn(), "PIR", pirValueToSet);
        }
    }

    class PirResultReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The reply is a JSON string in the result extra, and err_no 0 means success.
            String result = intent.getStringExtra("result");

            // Dismissed for any broadcast on the action. One with an empty result then ends with
            // no toast.
            ProgressDialogs.dismiss();

            if (!TextUtils.isEmpty(result)) {
                int errno = -1;
                try {
                    JSONObject jsonObj = new JSONObject(result);
                    errno = jsonObj.getInt("err_no");
                    if (errno == 0) {
                        pirValue = pirValueToSet;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // A parse failure or a missing err_no leaves errno at -1, so it is reported as a
                // failure. On success the new level is cached locally first and then applied with
                // setIntProperty.
                if (errno == 0) {
                    DeviceInfoStore.savePir(SettingMotionDetection.this, device.getSn(), pirValue);
                    DeviceCommands.setIntProperty(device.getSn(), "PIR", pirValueToSet);

                    ToastUtils.showToast(SettingMotionDetection.this, R.string.device_set_success, Toast.LENGTH_LONG);
                } else {
                    ToastUtils.showToast(SettingMotionDetection.this, R.string.device_set_failed, Toast.LENGTH_LONG);
                }
            }
        }
    }


}
