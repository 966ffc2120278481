/*
 * Live view of a doorbell that is not an Argus device. The answer buttons switch talk on and off,
 * the voice buttons mute the device's sound, the screenshot buttons save the current picture to
 * the capture folder, and the landscape record button records the stream there. Leaving,
 * history and reconnect stop the stream through LiveViewStopWorkThread, which saves the last
 * picture as the device's cover.
 */
package com.garmelix.doorbell.activity;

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
import android.widget.TextView;

import butterknife.ButterKnife;

import com.dravivia.garmelix.R;
import com.garmelix.doorbell.widget.ZoomLayout;

/**
 * Binds the layout's views and maps each portrait and landscape button to a LiveViewBase action;
 * the stream, talk and stop logic all live in the base.
 */
public class LiveView extends LiveViewBase {
    // views, set by LiveView_ViewBinding
    ImageView mPlayBackground;
    TextView mTitle;
    TextView mNetSpeed;
    TextView mNetSpeedL;
    TextView mBatteryTV;
    ImageView mBatteryImg;
    Button mAnswer;
    Button mAnswerLand;
    Button mVoice;
    ImageView mWifiSingle;
    TextView mTextName;
    RelativeLayout mTipsViews;
    TextView mWiFiSingleTips;
    TextView mCouldStorgeDisable;
    TextView mInfoModel;
    TextView mInfoRate;
    TextView mInfoTime;
    TextView mSpeedPB;
    RelativeLayout mPlayViews;
    RelativeLayout mProgressBar;
    SurfaceView mSurfaceView;
    TextView mLiveViewDot;
    TextView mLiveViewDotLand;
    Button mExitFullScreen;
    RelativeLayout mReconnectViews;
    RelativeLayout mTitleViews;
    RelativeLayout mInfoViews;
    LinearLayout mBottomViews;
    ImageButton mFullScreen;
    ImageButton mVoiceLand;
    ImageButton mScreenLand;
    ImageButton mRecordLand;
    RelativeLayout mRecordLandViews;
    TextView mDebugInfoTV;
    View mClickView;
    ImageView mPreviewResolution;
    TextView wakeupCountTV;
    TextView mDeviceAlias;
    TextView mLiveViewLED;
    ImageButton mLiveViewLEDLand;
    TextView mLiveViewHis;
    ZoomLayout myZoomLayout;
    TextView netStatus1;
    TextView netStatus2;

    /**
     * Set while the stream's worker threads run; LiveViewStopWorkThread waits on them.
     */
    volatile boolean encodeRunning, audioSendRunning, videoRecvRunning, videoDecoderReady, audioRecvRunning,
            audioDecodeRunning, heartbeatRunning, keepAliveRunning, statsRunning, streamReady, feedbackRunning;
    /**
     * Set in startStopWork to the parser of the stream being stopped.
     */
    StreamParser mainParser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_view);
        // Must run before initLiveView, which takes mSurfaceView's holder for drawing.
        ButterKnife.bind(this);
        // A null second surface means no second-camera parser, so every packet on either port goes
        // to streamParser.
        initLiveView(mSurfaceView, null);
        // initLiveView has already called finish when no device came with the intent; returning
        // skips the views that need its name.
        if (device == null) {
            return;
        }
        mTitle.setText(device.getName());
        // An empty suffix reads the main camera's cover from the last stop; it is null when the
        // file is missing or no longer than the marker.
        Bitmap cover = loadCover("");
        if (cover != null) {
            mPlayBackground.setImageBitmap(cover);
        }
        // Stays visible until onFirstFrame hides it.
        mProgressBar.setVisibility(View.VISIBLE);
        mRecordLand.setOnClickListener(v -> toggleRecord());
    }

    @Override
    void markWorkers(boolean running) {
        // One assignment chain sets all eleven flags together: true when a stream starts, and
        // false when the last worker thread ends or a stop finds no parser.
        encodeRunning = audioSendRunning = videoRecvRunning = videoDecoderReady = audioRecvRunning = audioDecodeRunning
                = heartbeatRunning = keepAliveRunning = statsRunning = streamReady = feedbackRunning = running;
    }

    @Override
    void startStopWork(int type) {
        // Taken after stopStream has cleared playing, so the stop thread gets the parser of the
        // stream that was just stopped.
        mainParser = streamParser;
        new LiveViewStopWorkThread(this, type).start();
    }

    void openHistorical() {
        openHistoricalVideos();
    }

    @Override
    void onFirstFrame() {
        // Posted by renderFrame only when framesRendered goes from 0 to 1.
        mPlayBackground.setVisibility(View.GONE);
        mProgressBar.setVisibility(View.GONE);
    }

    @Override
    void onSpeed(long kbPerSecond) {
        // Whole KB from integer division of one second's bytes by 1024; for example, 5000 bytes
        // shows 4KB/s.
        mNetSpeed.setText(kbPerSecond + "KB/s");
    }

    @Override
    void updateVoiceUi() {
        // Runs after toggleMute has flipped muted, so the icons show the new state.
        mVoice.setBackgroundResource(muted ? R.mipmap.live_view_voice_off : R.mipmap.live_view_voice_on);
        mVoiceLand.setImageResource(muted ? R.mipmap.live_view_land_voice_off : R.mipmap.live_view_land_voice_on);
    }

    @Override
    void updateTalkUi() {
        // startTalk and stopTalk set talking before calling this, so the button shows the
        // requested state before the device answers speak-start.
        mAnswer.setBackgroundResource(talking ? R.mipmap.live_view_speak_on : R.mipmap.live_view_speak_off);
        mAnswerLand.setBackgroundResource(talking ? R.mipmap.live_view_call_on : R.mipmap.live_view_call_off);
    }

    @Override
    void updateLedUi() {
        // ledOn changes only when the LED status broadcast for this device arrives, not when
        // toggleLed sends its command.
        mLiveViewLED.setSelected(ledOn);
        mLiveViewLEDLand.setImageResource(ledOn ? R.mipmap.led_on : R.mipmap.led_off);
    }

    @Override
    void toggleRecord() {
        // super only stops a running recording or starts one while playing, so the selection
        // follows recording and stays off when no stream runs.
        super.toggleRecord();
        mRecordLand.setSelected(recording);
    }

    void answerPorit() {
        toggleTalk();
    }

    void answerLand() {
        toggleTalk();
    }

    void setVoiceOnOrOffPorit() {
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
        // Type 1 sends finish-preview and shows the loading dialog before the stop thread opens
        // the history.
        stopWork(1);
    }

    void backOnClick() {
        goBack();
    }

    void reconnectLiveView() {
        // Cleared before stopWork, which would otherwise ignore the request after an earlier stop;
        // type 5 skips finish-preview and the loading dialog.
        mReconnectViews.setVisibility(View.GONE);
        mProgressBar.setVisibility(View.VISIBLE);
        stopping = false;
        stopWork(5);
    }
}
