/*
 * Live view of a pan-tilt Argus camera. Besides talk (press-and-hold), mute and screenshots, it
 * shows the remote panel; its middle button sends the camera back to its centre. Leaving and
 * history stop the stream through StopWorkThread and StateActionRunnable.
 */
package com.garmelix.doorbell.activity;

import app.command.DeviceCommands;
import app.stream.StreamParser;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.dravivia.garmelix.R;
import com.garmelix.doorbell.widget.GifView;
import com.garmelix.doorbell.widget.RockerView;
import com.garmelix.doorbell.widget.SurfaceViewDrawShape;
import com.garmelix.doorbell.widget.ZoomLayout;

public class LiveViewForPanTiltDevice extends LiveViewBase {
    // views, set by LiveViewForPanTiltDevice_ViewBinding
    ImageView mPlayBackground;
    TextView mTitle;
    TextView mNetSpeed;
    TextView mNetSpeedUpload;
    TextView mBatteryTV;
    ImageView mBatteryImg;
    ImageButton mAnswer;
    ImageButton mAnswerLand;
    ImageButton mVoice;
    ImageView mWifiSingle;
    TextView mTextName;
    RelativeLayout mTipsViews;
    TextView mWiFiSingleTips;
    TextView mCouldStorgeDisable;
    TextView wakeupCountTV;
    TextView mSpeedPB;
    RelativeLayout mPlayViews;
    RelativeLayout mProgressBar;
    SurfaceView mSurfaceView;
    TextView mLiveViewDot;
    RelativeLayout mLiveViewDotViews;
    ImageButton mExitFullScreen;
    ImageButton mRemoteLandDisplay;
    RelativeLayout mRemoteActionViewsLand;
    RockerView rockerViewLand;
    RelativeLayout mTitleViews;
    RelativeLayout mInfoViews;
    RelativeLayout wifiLayout;
    LinearLayout topInfos;
    LinearLayout viewsBattery;
    RelativeLayout mBottomViews;
    TextView mHoldTalkTV;
    LinearLayout mActionViews;
    ImageButton mFullScreen;
    ImageButton mliveViewPanTilt;
    ImageView jpegImg;
    RelativeLayout jpegLayout;
    RelativeLayout surfaceLayout;
    ImageButton mGoHistoryLand;
    ImageButton mLiveViewGoHis;
    ImageButton mVoiceLand;
    ImageButton mScreenLand;
    TextView mDebugInfoTV;
    View mClickView;
    ImageView mPreviewResolution;
    TextView mDeviceAlias;
    RelativeLayout mLiveViewLEDViews;
    ImageButton mLiveViewLED;
    ImageButton mLiveViewLEDLand;
    TextView mSpeakTimeCount;
    TextView mSpeakTimeCountLand;
    RelativeLayout surfaceMain;
    SurfaceViewDrawShape mSurfaceViewDrawShape;
    TextView netStatus1;
    TextView netStatus2;
    LinearLayout batteryLayout;
    GifView remoteMiddleIm;
    ImageView mSoundPowerIndicator;
    TextView mStatusTips;
    TextView usernameTv;
    View mBottomViewsBG;
    ZoomLayout myZoomLayout;
    ZoomLayout myJpegZoomLayout;
    RelativeLayout bottomRemoteView;
    Button remoteLeftBt;
    RockerView rockerView;
    Button remoteRightBt;
    Button remoteUpBt;
    Button remoteDownBt;
    Button remoteMiddleBt;
    Button remoteLeftBtLand;
    Button remoteRightBtLand;
    Button remoteUpBtLand;
    Button remoteDownBtLand;
    Button remoteMiddleBtLand;
    Spinner niceSpinnerScreen;

    /**
     * Set while the stream's worker threads run; StopWorkThread waits on them.
     */
    volatile boolean isCharging, isLedOn, isSdCardPresent, isAudioStarted, audioThreadRunning, audioDecoderRunning,
            isDisconnecting, isAnswered, fullScreenOn, hasVideo, isLive;
    StreamParser deviceStatus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_view_for_pan_tilt_device);
        ButterKnife.bind(this);
        // ButterKnife.bind must run before initLiveView, because binding is what sets
        // mSurfaceView; the second argument is passed as null.
        initLiveView(mSurfaceView, null);
        // Without a device nothing more is set up: no title, cover, spinner or talk buttons.
        if (device == null) {
            return;
        }
        mTitle.setText(device.getName());
        Bitmap cover = loadCover("");
        // loadCover may return null, and then the background keeps whatever image it already had.
        if (cover != null) {
            mPlayBackground.setImageBitmap(cover);
        }
        // The loading spinner stays until onFirstFrame hides it together with the cover.
        mProgressBar.setVisibility(View.VISIBLE);
        holdToTalk(mAnswer, mAnswerLand);
    }

    @Override
    void markWorkers(boolean running) {
        // One chained assignment gives all eleven flags the same value, so markWorkers sets or
        // clears them together; the writes run right to left, isLive first.
        isCharging = isLedOn = isSdCardPresent = isAudioStarted = audioThreadRunning = audioDecoderRunning
                = isDisconnecting = isAnswered = fullScreenOn = hasVideo = isLive = running;
    }

    @Override
    void startStopWork(int type) {
        // The parser is copied into deviceStatus before start(), which makes the value visible to
        // the new thread; type is passed through unchanged.
        deviceStatus = streamParser;
        new StopWorkThread(this, type).start();
    }

    /**
     * Refreshes the talk button first and the mute icons second, from the current talking and
     * muted values.
     */
    void updateVoiceIcons() {
        updateTalkUi();
        updateVoiceUi();
    }

    @Override
    void onFirstFrame() {
        mPlayBackground.setVisibility(View.GONE);
        mProgressBar.setVisibility(View.GONE);
    }

    @Override
    void onSpeed(long kbPerSecond) {
        // The number is shown as given with a unit suffix, so 128 becomes "128KB/s"; no scaling
        // happens here.
        mNetSpeed.setText(kbPerSecond + "KB/s");
    }

    @Override
    void updateVoiceUi() {
        // Both orientations are updated on every call, so the portrait and landscape buttons stay
        // in step about muted.
        mVoice.setImageResource(muted ? R.mipmap.live_view_voice_off : R.mipmap.live_view_voice_on);
        mVoiceLand.setImageResource(muted ? R.mipmap.live_view_land_voice_off : R.mipmap.live_view_land_voice_on);
    }

    @Override
    void updateTalkUi() {
        mAnswer.setImageResource(talking ? R.mipmap.intercom_on : R.mipmap.intercom_off);
        mAnswerLand.setImageResource(talking ? R.mipmap.intercom_on : R.mipmap.intercom_off);
        // The hold-to-talk hint is visible only while not talking.
        mHoldTalkTV.setVisibility(talking ? View.GONE : View.VISIBLE);
    }

    @Override
    void updateLedUi() {
        // The portrait LED button shows ledOn through its selected state, while the landscape one
        // swaps images.
        mLiveViewLED.setSelected(ledOn);
        mLiveViewLEDLand.setImageResource(ledOn ? R.mipmap.led_on : R.mipmap.led_off);
    }

    void setVoiceOnOrOffPorit() {
        // Portrait and landscape mute buttons both go to toggleMute, so they share one state.
        toggleMute();
    }

    void setVoiceOnOrOffLand() {
        toggleMute();
    }

    void setWiFiSignalPoorGone() {
        mWiFiSingleTips.setVisibility(View.GONE);
    }

    void ExitFullScreen() {
        setFullScreen(false);
    }

    void goFullScreen() {
        setFullScreen(true);
    }

    void screenShotPorit() {
        takeSnapshot();
    }

    void screenShotLand() {
        takeSnapshot();
    }

    void ledSettingPortrait() {
        toggleLed();
    }

    void ledSettingLandscape() {
        toggleLed();
    }

    void goHistoricalEvents() {
        // Both history buttons use the same stop type, 1.
        stopWork(1);
    }

    void goHistoricalEventsLand() {
        stopWork(1);
    }

    void showPanTiltViews() {
        // Shows the portrait remote panel; closeRemoteView hides the same view.
        bottomRemoteView.setVisibility(View.VISIBLE);
    }

    void closeRemoteView() {
        bottomRemoteView.setVisibility(View.GONE);
    }

    void remoteDisplayLand() {
        // Toggles the landscape remote panel: visible becomes gone, and gone or invisible becomes
        // visible.
        mRemoteActionViewsLand.setVisibility(mRemoteActionViewsLand.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
    }

    void remoteMiddleButton() {
        // Needs a non-null device, unlike onCreate, which returns early without one; the property
        // goes to the device's serial number with value 0.
        DeviceCommands.setIntProperty(device.getSn(), "motor_set", 0);
    }

    void backOnClick() {
        goBack();
    }
}
