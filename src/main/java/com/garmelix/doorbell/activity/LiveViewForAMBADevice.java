/*
 * Live view of an AMBA-based doorbell. Talk is press-and-hold on the intercom buttons, the voice
 * buttons mute the device's sound and the screenshot buttons save the current picture to the
 * capture folder. Leaving, history and reconnect stop the stream through AmbaStopWorkThread; a
 * reconnect goes back to SendingWakeup and wakes the device again through message 17.
 */
package com.garmelix.doorbell.activity;

import app.command.DeviceCommands;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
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

import java.net.DatagramSocket;

public class LiveViewForAMBADevice extends LiveViewBase {
    // views, set by LiveViewForAMBADevice_ViewBinding
    ImageView mPlayBackground;
    TextView mTitle;
    TextView mNetSpeed;
    TextView mNetSpeedL;
    TextView mNetSpeedUpload;
    TextView mNetSpeedUploadL;
    TextView mBatteryTV;
    ImageView mBatteryImg;
    Button mAnswer;
    Button mAnswerLand;
    TextView mVoice;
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
    RelativeLayout mLiveViewDotViews;
    Button mExitFullScreen;
    RelativeLayout mReconnectViews;
    RelativeLayout mTitleViews;
    RelativeLayout mInfoViews;
    LinearLayout mBottomViews;
    ImageButton mFullScreen;
    TextView wakeupCountTV;
    ImageButton mVoiceLand;
    ImageButton mScreenLand;
    TextView mDebugInfoTV;
    View mClickView;
    ImageView mPreviewResolution;
    ImageView mPreviewResolutionL;
    TextView mDeviceAlias;
    TextView mLiveViewLED;
    ImageButton mLiveViewLEDLand;
    TextView mLiveViewHis;
    TextView mSpeakTimeCount;
    TextView mSpeakTimeCountLand;
    TextView mWiFiSingleTipsLand;
    ImageView mSoundPowerIndicatorLeft;
    ImageView mSoundPowerIndicatorRight;
    TextView mToldToTalk;
    TextView mStatusTips;
    TextView mUserNames;
    ZoomLayout myZoomLayout;
    TextView netStatus1;
    TextView netStatus2;

    /**
     * Where the screen is in bringing the device up; a reconnect goes back to SendingWakeup.
     */
    enum WorkingState {
        SendingWakeup, Streaming
    }

    /**
     * Only markWorkers(true) changes this, to Streaming; markWorkers(false) leaves the value as it
     * is.
     */
    WorkingState workingState = WorkingState.SendingWakeup;
    /**
     * Set while the stream's worker threads run; AmbaStopWorkThread waits on them.
     */
    volatile boolean encoderRunning, speakRunning, videoTransportRunning, videoDecoderRunning, audioTransportRunning,
            audioDecoderRunning, heartbeatRunning, keepAliveRunning, statsRunning, videoReady, statsThreadStarted;
    /**
     * Filled from speakSocket in startStopWork just before AmbaStopWorkThread starts, so it holds
     * whatever socket was current when stopping began.
     */
    DatagramSocket heartbeatSocket;
    Drawable voiceOffDrawable, voiceOnDrawable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setContentView must run before ButterKnife.bind, since the bound view fields stay null
        // until the layout exists.
        setContentView(R.layout.activity_live_view_for_amba_device);
        ButterKnife.bind(this);
        // Passing null as the second surface sets this screen up with only one video view.
        initLiveView(mSurfaceView, null);
        // With no device the method stops here, so the title, cover, spinner, voice drawables and
        // talk buttons are never set up.
        if (device == null) {
            return;
        }
        mTitle.setText(device.getName());
        Bitmap cover = loadCover("");
        // A null cover leaves mPlayBackground showing the layout's own image.
        if (cover != null) {
            mPlayBackground.setImageBitmap(cover);
        }
        mProgressBar.setVisibility(View.VISIBLE);
        voiceOffDrawable = getResources().getDrawable(R.mipmap.live_view_voice_off);
        voiceOnDrawable = getResources().getDrawable(R.mipmap.live_view_voice_on);
        // setCompoundDrawables draws with each drawable's own bounds, so without these
        // intrinsic-size bounds the voice icon in updateVoiceUi would have zero size.
        voiceOffDrawable.setBounds(0, 0, voiceOffDrawable.getIntrinsicWidth(), voiceOffDrawable.getIntrinsicHeight());
        voiceOnDrawable.setBounds(0, 0, voiceOnDrawable.getIntrinsicWidth(), voiceOnDrawable.getIntrinsicHeight());
        holdToTalk(mAnswer, mAnswerLand);
    }

    /**
     * Message 17 sends the wakeup again, after a reconnect.
     */
    @Override
    void onHandlerMessage(int what) {
        // Any other message, or message 17 without a device, is ignored.
        if (what == 17 && device != null) {
            DeviceCommands.sendWakeup(device.getSn());
        }
    }

    @Override
    void markWorkers(boolean running) {
        // The chained assignment gives all eleven flags the same value, false on stop and true on
        // start.
        encoderRunning = speakRunning = videoTransportRunning = videoDecoderRunning = audioTransportRunning
                = audioDecoderRunning = heartbeatRunning = keepAliveRunning = statsRunning = videoReady = statsThreadStarted = running;
        if (running) {
            workingState = WorkingState.Streaming;
        }
    }

    @Override
    void startStopWork(int type) {
        // The speak socket is copied into heartbeatSocket at the moment the stop is requested.
        heartbeatSocket = speakSocket;
        // type is passed through unchanged; history calls stopWork(1) and reconnect calls
        // stopWork(5).
        new AmbaStopWorkThread(this, type).start();
    }

    @Override
    void onFirstFrame() {
        // The cover image and spinner stay up until the first decoded frame, then both are hidden
        // together.
        mPlayBackground.setVisibility(View.GONE);
        mProgressBar.setVisibility(View.GONE);
    }

    @Override
    void onSpeed(long kbPerSecond) {
        // The number is shown without scaling, so 120 becomes "120KB/s".
        mNetSpeed.setText(kbPerSecond + "KB/s");
    }

    @Override
    void updateVoiceUi() {
        // The icon goes in the top slot (left, top, right, bottom), using the bounds set in
        // onCreate.
        mVoice.setCompoundDrawables(null, muted ? voiceOffDrawable : voiceOnDrawable, null, null);
        mVoiceLand.setImageResource(muted ? R.mipmap.live_view_land_voice_off : R.mipmap.live_view_land_voice_on);
    }

    @Override
    void updateTalkUi() {
        // Both orientations get the same resource, so switching orientation mid-talk shows a
        // matching state.
        mAnswer.setBackgroundResource(talking ? R.mipmap.intercom_on : R.mipmap.intercom_off);
        mAnswerLand.setBackgroundResource(talking ? R.mipmap.intercom_on : R.mipmap.intercom_off);
    }

    @Override
    void updateLedUi() {
        // Portrait reflects the LED through the selected state, while landscape swaps the image
        // itself.
        mLiveViewLED.setSelected(ledOn);
        mLiveViewLEDLand.setImageResource(ledOn ? R.mipmap.led_on : R.mipmap.led_off);
    }

    void setVoiceOnOrOffPorit() {
        // Portrait and landscape both call toggleMute, so one press flips the mute state that both
        // icons read.
        toggleMute();
    }

    void setVoiceOnOrOffLand() {
        toggleMute();
    }

    void setWiFiSignalPoorGone() {
        // Only the portrait tip is hidden; mWiFiSingleTipsLand is not touched here.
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
        // Code 1 stops the stream before leaving for the history screen.
        stopWork(1);
    }

    void backOnClick() {
        goBack();
    }

    void reconnectLiveView() {
        // The reconnect views are hidden and the spinner shown before the stop begins, so the
        // spinner covers the gap until the next first frame hides it.
        mReconnectViews.setVisibility(View.GONE);
        mProgressBar.setVisibility(View.VISIBLE);
        // stopping is reset to false before stopWork(5) is asked to stop again for the reconnect.
        stopping = false;
        stopWork(5);
    }
}
