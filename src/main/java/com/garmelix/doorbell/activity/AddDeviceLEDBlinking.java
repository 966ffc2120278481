/*
 * Shows the step where the user confirms whether the device's light is blinking. It picks one of
 * four illustrations from the integer in the addDeviceType extra, and in three of them pulses a
 * red dot over the picture. onCreate reads the intent, asks for coarse location when lacking, and
 * prepares the screen. next() forwards the stored values to AddDeviceInputWiFiInfoForScan for the
 * scan and voice types, or to AddDeviceConnectWiFi otherwise. blinkAnimator is shared between that
 * setup and onDestroy, which cancels it.
 */
package com.garmelix.doorbell.activity;

import app.util.AppUtils;
import app.util.BaseActivity;
import app.util.DebugLog;
import app.util.PermissionUtils;
import app.util.ScreenUtils;

import android.Manifest;
import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dravivia.garmelix.R;
import com.garmelix.doorbell.DoorbellApplication;
import com.garmelix.doorbell.widget.GifView;
import com.garmelix.doorbell.widget.ToastUtils;

public class AddDeviceLEDBlinking extends BaseActivity {

    @BindView(R.id.btn_left)
    ImageButton btnLeft;
    @BindView(R.id.activity_title)
    TextView title;

    @BindView(R.id.open_wifi_tip)
    GifView mGifView;
    @BindView(R.id.open_wifi_tip_2)
    ImageView mImageView;
    @BindView(R.id.red_dot)
    TextView mRedDot;
    @BindView(R.id.red_dot_2)
    TextView mRedDot2;
    @BindView(R.id.content_views)
    RelativeLayout mContentViews;
    @BindView(R.id.led_blinking_1)
    RelativeLayout mTipsView1;
    @BindView(R.id.led_blinking_2)
    RelativeLayout mTipsView2;


    @OnClick(R.id.btn_left)
    void back() {
        finish();
    }

    @OnClick(R.id.blinking_yes)
    void next() {        //频闪灯闪烁
        // The first two values reuse the keys they were read from: deviceId goes under apLatitude
        // and ssid under apLongitude. wifiPassword, taken from AppUtils.getWifiSsid, goes under
        // apSsid, and blinkMode goes under addDeviceType.
        Intent intent = new Intent();
        if (DoorbellApplication.apModeFromRegisterByScan.equals(deviceType) ||
                DoorbellApplication.apModeFromRegisterByVoice.equals(deviceType)) {
            intent.setClass(this, AddDeviceInputWiFiInfoForScan.class);
        } else {
            intent.setClass(this, AddDeviceConnectWiFi.class);
        }
        intent.putExtra(DoorbellApplication.extraDeviceType, deviceType)
                .putExtra(DoorbellApplication.apLatitude, deviceId)
                .putExtra(DoorbellApplication.apLongitude, ssid)
                .putExtra(DoorbellApplication.apSsid, wifiPassword)
                .putExtra(DoorbellApplication.addDeviceType, blinkMode);
        startActivity(intent);
    }

    @OnClick(R.id.blinking_no)
    void no() {
        finish();
    }

    private String deviceType;
    private String deviceId;
    private String ssid;
    private String wifiPassword = "";
    /**
     * 0, 1 or 2 selects a matching branch in onCreate, and any other value falls to the last
     * branch; the default of 0 for a missing extra gives the GIF.
     */
    private int blinkMode;
    /**
     * Assigned by startAlphaAnimation in modes other than 0, and stays null in mode 0, which is
     * why onDestroy checks it.
     */
    ObjectAnimator blinkAnimator;        //闪烁动画

    /**
     * Only builds and stores the animator; the caller must start it. Alpha goes 1 → 0 → 1 over
     * 1200 ms, and with infinite REVERSE repeats every later cycle retraces that symmetric path,
     * so the dot fades out and back in every 1.2 s.
     */
    private void startAlphaAnimation(View target) {
        blinkAnimator = ObjectAnimator.ofFloat(target, "alpha", 1f, 0f, 1f);
        blinkAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        blinkAnimator.setRepeatMode(ObjectAnimator.REVERSE);
        blinkAnimator.addListener(new Animator.AnimatorListener() {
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
        blinkAnimator.setDuration(1200);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        setContentView(R.layout.activity_add_device_led_blinking);
        // Must follow setContentView, because the binding looks the ids up in that content view;
        // every view field used below is filled here.
        ButterKnife.bind(this);
        title.setText(R.string.add_open_wifi);
        PermissionUtils.PermissionChecker checker = PermissionUtils.checker;
        // The flag named isGrant holds lacksPermission's result. When it is true, the permission
        // is requested and a long toast explains why, and setup carries on without waiting for the
        // user's answer.
        boolean isGrant = checker.lacksPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION);
        DebugLog.logDebug("isGrant", "isGrant=" + isGrant);
        if (isGrant) {
            checker.requestPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION);
            DebugLog.logDebug("isGrant", "isGrant2=" + isGrant);
            ToastUtils.showToast(this, R.string.request_access_location_permission_tips, Toast.LENGTH_LONG);
        }
        // Replaces wifiPassword's empty default with AppUtils.getWifiSsid's result before next()
        // can read it.
        wifiPassword = AppUtils.getWifiSsid(this);
        Intent intent = getIntent();
        deviceType = intent.getStringExtra(DoorbellApplication.extraDeviceType);
        deviceId = intent.getStringExtra(DoorbellApplication.apLatitude);
        ssid = intent.getStringExtra(DoorbellApplication.apLongitude);
        blinkMode = intent.getIntExtra(DoorbellApplication.addDeviceType, 0);
        if (blinkMode == 0) {
            mGifView.setVisibility(View.VISIBLE);
            mImageView.setVisibility(View.GONE);
            mGifView.setGifResource(R.mipmap.blinking_def);
        }
        else if (blinkMode == 1) {
            mImageView.setVisibility(View.VISIBLE);
            mRedDot.setVisibility(View.VISIBLE);
            mGifView.setVisibility(View.GONE);
            mImageView.setImageResource(R.mipmap.add_device_argus_big);
            startAlphaAnimation(mRedDot);
            blinkAnimator.start();
        }
        else if (blinkMode == 2) {
            // same picture as mode 1, with the red dot moved and resized
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mRedDot.getLayoutParams();
            // The dot is placed 26 dp from the left and 105 dp from the top of its RelativeLayout
            // parent and sized 8 × 8 dp; dpToPx converts each value so the spot lands in the same
            // place across screen densities.
            layoutParams.leftMargin = ScreenUtils.dpToPx(this, 26);
            layoutParams.topMargin = ScreenUtils.dpToPx(this, 105);
            layoutParams.width = ScreenUtils.dpToPx(this, 8);
            layoutParams.height = ScreenUtils.dpToPx(this, 8);
            mRedDot.setLayoutParams(layoutParams);
            mImageView.setVisibility(View.VISIBLE);
            mRedDot.setVisibility(View.VISIBLE);
            mGifView.setVisibility(View.GONE);
            mImageView.setImageResource(R.mipmap.add_device_argus_big);
            startAlphaAnimation(mRedDot);
            blinkAnimator.start();
        }
        else {
            // Any other mode, for example 3, pushes the content down by 70 dp, hides the first
            // tips block and the GIF, and shows the second block with its own dot. mImageView and
            // mRedDot keep their layout visibility.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mContentViews.getLayoutParams();
            layoutParams.topMargin = ScreenUtils.dpToPx(this, 70);
            mContentViews.setLayoutParams(layoutParams);
            mTipsView1.setVisibility(View.GONE);
            mGifView.setVisibility(View.GONE);
            mTipsView2.setVisibility(View.VISIBLE);
            mRedDot2.setVisibility(View.VISIBLE);
            startAlphaAnimation(mRedDot2);
            blinkAnimator.start();
        }

    }

    @Override
    protected void onDestroy() {
        // The blink repeats forever, so it is cancelled here or it would keep the view alive.
        if (blinkAnimator != null) {
            blinkAnimator.cancel();
        }
        super.onDestroy();
    }
}
