/*
 * Live view of a two-way intercom doorbell. Talk is press-and-hold on the answer buttons, the
 * voice buttons mute the device's sound and the screenshot buttons save the current picture to
 * the capture folder. Leaving and history stop the stream through StopWorkThread and
 * StateChangeRunnable.
 */
package com.garmelix.doorbell.activity;

import app.command.DeviceCommands;
import app.util.ApiUrls;
import app.util.AppUtils;
import app.util.DebugLog;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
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
import com.garmelix.doorbell.p2p.P2PSession;
import com.garmelix.doorbell.widget.LoadingHelper;
import com.garmelix.doorbell.widget.SurfaceViewDrawShape;
import com.garmelix.doorbell.widget.ZoomLayout;

import java.net.DatagramSocket;

/**
 * startStopWork captures the talk socket and starts StopWorkThread. That thread waits for the
 * worker flags, saves a cover, stops the parser, closes the socket and posts StateChangeRunnable
 * to uiHandler. StateChangeRunnable then picks the next step from the stop type.
 */
public class LiveViewForTwoWayIntercom extends LiveViewBase {
    // views, set by LiveViewForTwoWayIntercom_ViewBinding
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
    RelativeLayout mTitleViews;
    RelativeLayout mInfoViews;
    RelativeLayout wifiLayout;
    LinearLayout topInfos;
    LinearLayout viewsBattery;
    RelativeLayout mBottomViews;
    TextView mHoldTalkTV;
    LinearLayout mActionViews;
    ImageButton mFullScreen;
    ImageView jpegImg;
    RelativeLayout jpegLayout;
    ImageButton mGoHistoryLand;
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
    ImageView mSoundPowerIndicator;
    TextView mStatusTips;
    TextView usernameTv;
    View mBottomViewsBG;
    RelativeLayout liveViewVoiceViews;
    ZoomLayout myZoomLayout;
    ZoomLayout myJpegZoomLayout;
    RelativeLayout bottomRemoteView;
    Button remoteLeftBt;
    Button remoteRightBt;
    Button remoteUpBt;
    Button remoteDownBt;
    Button remoteMiddleBt;
    Spinner niceSpinnerScreen;

    /**
     * Set while the stream's worker threads run; StopWorkThread waits on them.
     */
    volatile boolean captureRunning, isScreenOn, isMuted, isDecoderRunning, audioRunning, decoderActive, fullScreen,
            cloudReportRunning, isTalking, isDisplayed, connected;
    /**
     * Talk socket captured when stopping begins; StopWorkThread closes it.
     */
    DatagramSocket punchSocket;
    /**
     * Alias for the inherited handler; StopWorkThread posts its result here, so the view changes
     * do not run on the worker thread.
     */
    final Handler uiHandler = handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_view_for_two_way_intercom);
        ButterKnife.bind(this);
        initLiveView(mSurfaceView, null);
        // Without a device nothing else is set up: no title, cover, spinner or talk buttons.
        if (device == null) {
            return;
        }
        mTitle.setText(device.getName());
        Bitmap cover = loadCover("");
        if (cover != null) {
            mPlayBackground.setImageBitmap(cover);
        }
        mProgressBar.setVisibility(View.VISIBLE);
        // Both answer buttons, portrait and landscape, are handed over in one call.
        holdToTalk(mAnswer, mAnswerLand);
    }

    @Override
    void markWorkers(boolean running) {
        // Sets all eleven flags to the same value in one chain; connected, the right-most, is
        // written first, and that single write of false already lets StopWorkThread leave its
        // loop.
        captureRunning = isScreenOn = isMuted = isDecoderRunning = audioRunning = decoderActive = fullScreen
                = cloudReportRunning = isTalking = isDisplayed = connected = running;
    }

    @Override
    void startStopWork(int type) {
        // Assigned before start(), which makes the value visible to the new thread; the thread
        // reads the field again when it closes the socket.
        punchSocket = speakSocket;
        new StopWorkThread(this, type).start();
    }

    /**
     * Called from StateChangeRunnable after stopping, so the icons reflect the talking and muted
     * values left behind.
     */
    void updateVoiceIcon() {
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
        // Shown as given plus a unit, so 256 becomes "256KB/s".
        mNetSpeed.setText(kbPerSecond + "KB/s");
    }

    @Override
    void updateVoiceUi() {
        mVoice.setImageResource(muted ? R.mipmap.live_view_voice_off : R.mipmap.live_view_voice_on);
        mVoiceLand.setImageResource(muted ? R.mipmap.live_view_land_voice_off : R.mipmap.live_view_land_voice_on);
    }

    @Override
    void updateTalkUi() {
        mAnswer.setImageResource(talking ? R.mipmap.intercom_on : R.mipmap.intercom_off);
        mAnswerLand.setImageResource(talking ? R.mipmap.intercom_on : R.mipmap.intercom_off);
        // The hint appears only when not talking.
        mHoldTalkTV.setVisibility(talking ? View.GONE : View.VISIBLE);
    }

    @Override
    void updateLedUi() {
        // Portrait uses the selected state, while landscape swaps the image.
        mLiveViewLED.setSelected(ledOn);
        mLiveViewLEDLand.setImageResource(ledOn ? R.mipmap.led_on : R.mipmap.led_off);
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
        // Type 1 is the case StateChangeRunnable answers by showing the cover background and
        // opening the historical videos.
        stopWork(1);
    }

    void goHistoricalEventsLand() {
        stopWork(1);
    }

    void closeRemoteView() {
        bottomRemoteView.setVisibility(View.GONE);
    }

    void backOnClick() {
        goBack();
    }

    /**
     * Runs the stop sequence off the calling thread; state carries the stop type and decides the
     * final step in StateChangeRunnable.
     */
    class StopWorkThread extends Thread {
        final LiveViewForTwoWayIntercom owner;
        final int state;

        StopWorkThread(LiveViewForTwoWayIntercom owner, int state) {
            this.owner = owner;
            this.state = state;
        }

        @Override
        public void run() {
            // Spin while every worker flag is still set; continue once any of them clears.
            boolean waiting = true;
            while (waiting) {
                // The flags are volatile, so each pass rereads the fields that markWorkers writes
                // rather than a cached copy.
                if (!(this.owner.captureRunning && this.owner.isScreenOn && this.owner.isMuted && this.owner.isDecoderRunning && this.owner.audioRunning && this.owner.decoderActive && this.owner.fullScreen && this.owner.cloudReportRunning && this.owner.isTalking && this.owner.isDisplayed && this.owner.connected)) {
                    waiting = false;
                }
            }
            DebugLog.logInfo("VVV", "stopWork: flag=1");
            // The cover file name is built from the cache path, the cover folder and the device
            // serial with a .livehome suffix, and it is written before the parser is stopped.
            this.owner.saveScreenshot(AppUtils.getCachePath(this.owner) + ApiUrls.liveViewCoverPath + this.owner.device.getSn() + ".livehome", false, 2);

            DebugLog.logInfo("VVV", "stopWork: flag=2");
            // stop() is skipped when streamParser is null.
            if (this.owner.streamParser != null) {
                this.owner.streamParser.stop();
            }

            DebugLog.logInfo("VVV", "stopWork: flag=3");
            DebugLog.logInfo("VVV", "stopWork: flag=4");
            // Read once into a local so the null check and close() use the same socket even if the
            // field is reassigned meanwhile.
            DatagramSocket punchSocket = this.owner.punchSocket;
            if (punchSocket != null) {
                punchSocket.close();
            }
            DebugLog.logInfo("VVV", "stopWork: flag=5");
            // All view work after stopping is posted to uiHandler rather than done on this thread.
            this.owner.uiHandler.post(new StateChangeRunnable(this));
        }
    }

    /**
     * Final step after stopping, chosen by state: 2 or 4 finish the activity, 1 shows the
     * background and opens history, 5 reconnects, and any other value, such as 3, only shows the
     * background.
     */
    class StateChangeRunnable implements Runnable {
        final StopWorkThread thread;

        StateChangeRunnable(StopWorkThread thread) {
            this.thread = thread;
        }

        @Override
        public void run() {
            this.thread.owner.updateVoiceIcon();
            // The loading dialog is dismissed for every state except 5, the reconnect case.
            if (this.thread.state != 5) {
                LoadingHelper.dismissDialog();
            }
            int state = this.thread.state;
            if (state != 2 && state != 4) {
                if (state == 1) {
                    this.thread.owner.mPlayBackground.setVisibility(View.VISIBLE);
                    this.thread.owner.openHistoricalVideos();
                } else if (state == 5) {
                    // Reconnect order: wake the device by serial, register the owner for session
                    // events, then drop and reopen the peer link to that serial.
                    DeviceCommands.sendWakeup(this.thread.owner.device.getSn());
                    P2PSession.getInstance(this.thread.owner).addListener(this.thread.owner);
                    P2PSession.getInstance(this.thread.owner).disconnectToPeer(this.thread.owner.device.getSn());
                    P2PSession.getInstance(this.thread.owner).connectToPeer(this.thread.owner.device.getSn());
                } else {
                    this.thread.owner.mPlayBackground.setVisibility(View.VISIBLE);
                }
            } else {
                // States 2 and 4 close the screen after the icons and dialog have been updated.
                this.thread.owner.finish();
            }
        }
    }
}
