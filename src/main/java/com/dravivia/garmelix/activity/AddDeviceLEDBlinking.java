/*
 * Shows how a device's LED should look before Wi-Fi setup, choosing one of four visuals from the
 * ADD_DEVICE_TYPE extra, and passes the setup data on when the user continues. onCreate reads the
 * mode, coordinates and device type from the incoming intent and takes the current SSID. For types
 * other than 0 it starts a looping alpha animation on a red dot, built by initAnswerAnimator.
 * next() forwards those same values to one of two following screens, and onDestroy cancels the
 * animation. The shared objectAnimator must be built before it is started.
 */
package com.dravivia.garmelix.activity;

import android.Manifest;
import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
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

import com.dravivia.garmelix.DoorbellApplication;
import com.dravivia.garmelix.R;
import com.dravivia.garmelix.sth.BaseActivity;
import com.dravivia.garmelix.sth.CommentUtils;
import com.dravivia.garmelix.sth.DensityUtils;
import com.dravivia.garmelix.sth.LogUtil;
import com.dravivia.garmelix.sth.PermissionUtil;
import com.dravivia.garmelix.widget.GifView;

public class AddDeviceLEDBlinking extends BaseActivity{
    @BindView(R.id.btn_left)
    ImageButton btnLeft;
    @BindView(R.id.title)
    TextView title;
    @BindView(R.id.open_wifi_tip)
    GifView mGifView;
    @BindView(R.id.open_wifi_tip_2)
    ImageView mImageView;
    @BindView(R.id.red_dot)
    TextView mRedDot;
    @BindView(R.id.red_dot_2)
    TextView mRedDot2;
    /**
     * Assigned only by initAnswerAnimator, and stays null for type 0, which is why onDestroy
     * checks it.
     */
    ObjectAnimator objectAnimator;
    @BindView(2131296666)
    RelativeLayout mContentViews;
    @BindView(R.id.led_blinking_1)
    RelativeLayout mTipsView1;
    @BindView(R.id.led_blinking_2)
    RelativeLayout mTipsView2;



    /**
     * Empty until onCreate fills it from CommentUtils.getWifiSSID; next() forwards whatever value
     * is held then.
     */
    private String mWiFiSSID = "";
    private String mLAT;
    private String mLNG;
    private String mAPModeType;
    /**
     * Chooses the visual in onCreate. 0, or a missing extra, shows the GIF. 1 and 2 show an image
     * with a blinking dot. Any other value shows the second tips view.
     */
    private int mAddDeviceType;

    @OnClick(R.id.btn_left)
    void back() {
        finish();
    }

    /**
     * Ends the screen the same way as the back arrow, returning to the previous activity.
     */
    @OnClick(2131296468)
    void no() {
        finish();
    }

    @OnClick(2131296469)
    void next(){
        Intent i = new Intent();
        // Calling equals on the constants keeps a null mode type from throwing; null or any other
        // value leads to AddDeviceConnectWiFi.
        if(DoorbellApplication.AP_MODE_FROM_REGISTER_BY_SCAN.equals(mAPModeType) || DoorbellApplication.AP_MODE_FROM_REGISTER_BY_VOICE.equals(mAPModeType)){
            i.setClass(this,AddDeviceInputWiFiInfoForScan.class);
        }else{
            i.setClass(this,AddDeviceConnectWiFi.class);
        }
        // Extras are copied even when null, so the next screen gets the same missing values this
        // one received.
        i.putExtra(DoorbellApplication.AP_MODE_FROM_TYPE, mAPModeType);
        i.putExtra(DoorbellApplication.AP_LAT, mLAT);
        i.putExtra(DoorbellApplication.AP_LNG, mLNG);
        i.putExtra(DoorbellApplication.AP_SSID,mWiFiSSID);
        i.putExtra(DoorbellApplication.ADD_DEVICE_TYPE, mAddDeviceType);
        startActivity(i);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View decorView = getWindow().getDecorView();
        // Asks for dark status-bar icons; setSystemUiVisibility replaces the whole flag set with
        // this single flag.
        int option = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        decorView.setSystemUiVisibility(option);
        setContentView(R.layout.activity_add_device_led_blinking);
        ButterKnife.bind(this);
        title.setText(R.string.add_open_wifi);
        boolean isGrant=PermissionUtil.Companion.checkOnePermission(this, Manifest.permission.ACCESS_COARSE_LOCATION);
        LogUtil.d("isGrant","isGrant="+isGrant);
        if (isGrant){
            PermissionUtil.Companion.requestOnePermission(this, Manifest.permission.ACCESS_COARSE_LOCATION);
            LogUtil.d("isGrant","isGrant2="+isGrant);
            Toast.makeText(AddDeviceLEDBlinking.this,R.string.request_access_location_permission_tips,1).show();
        }
        // The SSID is read only once here, so next() sends this value even if the phone later
        // joins another network.
        mWiFiSSID = CommentUtils.getWifiSSID(this);
        Intent intent = getIntent();
        mAPModeType = intent.getStringExtra(DoorbellApplication.AP_MODE_FROM_TYPE);
        mLAT = intent.getStringExtra(DoorbellApplication.AP_LAT);
        mLNG = intent.getStringExtra(DoorbellApplication.AP_LNG);
        // Defaults to 0 when the extra is missing, which selects the GIF branch.
        mAddDeviceType= intent.getIntExtra(DoorbellApplication.ADD_DEVICE_TYPE,0);
        if (mAddDeviceType==0){
            mGifView.setVisibility(View.VISIBLE);
            mImageView.setVisibility(View.GONE);
            mGifView.setGifResource(R.mipmap.blinking_def);
        }else if (mAddDeviceType==1){
            mImageView.setVisibility(View.VISIBLE);
            mRedDot.setVisibility(View.VISIBLE);
            mGifView.setVisibility(View.GONE);
            mImageView.setImageResource(R.mipmap.add_device_argus_big);

            // initAnswerAnimator must run first because it creates the objectAnimator that start()
            // uses.
            initAnswerAnimator(mRedDot);
            objectAnimator.start();
        }else if (mAddDeviceType==2){
            // Type 2 reuses the type 1 image but moves and resizes the dot; the dp values are
            // converted to pixels so the dot keeps the same physical spot on every screen density.
            RelativeLayout.LayoutParams layoutParams=(RelativeLayout.LayoutParams)mRedDot.getLayoutParams();
            layoutParams.leftMargin=DensityUtils.dip2px(this,26);
            layoutParams.topMargin=DensityUtils.dip2px(this,105);
            layoutParams.width=DensityUtils.dip2px(this,8);
            layoutParams.height=DensityUtils.dip2px(this,8);
            mRedDot.setLayoutParams(layoutParams);
            mImageView.setVisibility(View.VISIBLE);
            mRedDot.setVisibility(View.VISIBLE);
            mGifView.setVisibility(View.GONE);
            mImageView.setImageResource(R.mipmap.add_device_argus_big);
            initAnswerAnimator(mRedDot);
            objectAnimator.start();
        }else {
            RelativeLayout.LayoutParams layoutParams=(RelativeLayout.LayoutParams)mContentViews.getLayoutParams();
            layoutParams.topMargin=DensityUtils.dip2px(this,70);
            mContentViews.setLayoutParams(layoutParams);
            mTipsView1.setVisibility(View.GONE);
            mGifView.setVisibility(View.GONE);
            mTipsView2.setVisibility(View.VISIBLE);
            mRedDot2.setVisibility(View.VISIBLE);
            initAnswerAnimator(mRedDot2);
            objectAnimator.start();
        }
    }

    @Override
    protected void onDestroy() {
        // The animation repeats forever, so it is cancelled here to stop it updating the view
        // after the activity is gone.
        if (objectAnimator != null) {
            objectAnimator.cancel();
        }
        super.onDestroy();
    }

    private void initAnswerAnimator(View view){
        // The keyframes 1 to 0 to 1 make each pass fade the dot out and back in; because they are
        // symmetric, REVERSE repeats look the same as forward ones.
        objectAnimator = ObjectAnimator.ofFloat(view, "alpha", 1.0f,0f, 1.0f);
        objectAnimator.setRepeatCount(ValueAnimator.INFINITE);
        // 动画模式
        objectAnimator.setRepeatMode(ValueAnimator.REVERSE);
        // 监听动画
        objectAnimator.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {
                // 动画开始时调用，表示动画开始

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // 动画结束时调用 表示动画结束
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                // 动画取消时调用 表示动画取消
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                // 动画重复执行时调用 表示又进行了一次新的动画
            }
        });
        // At 1200 ms per pass, the dot fades out and back in once every 1.2 seconds, without end.
        objectAnimator.setDuration(1200);
    }
}
