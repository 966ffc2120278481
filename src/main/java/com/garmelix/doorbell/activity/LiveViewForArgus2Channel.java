/*
 * Live view of a two-camera Argus doorbell: the first camera on mSurfaceView, the second on
 * mSurfaceViewChannel2. Talk is press-and-hold on the answer buttons, the voice buttons mute the
 * device's sound and the screenshot buttons save the first camera's picture to the capture
 * folder. Leaving stops the stream through StopWorkThread, which saves both covers.
 */
package com.garmelix.doorbell.activity;

import app.stream.StreamParser;
import app.util.ApiUrls;
import app.util.AppUtils;
import app.util.DebugLog;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.dravivia.garmelix.R;
import com.garmelix.doorbell.p2p.P2PSession;
import com.garmelix.doorbell.widget.LoadingHelper;
import com.garmelix.doorbell.widget.PannelView;
import com.garmelix.doorbell.widget.RockerView;
import com.garmelix.doorbell.widget.ToastUtils;

import java.net.DatagramSocket;

public class LiveViewForArgus2Channel extends LiveViewBase {
    // views, set by LiveViewForArgus2Channel_ViewBinding
    RelativeLayout sufaceLayout2;
    ImageView mPlayBackground;
    ImageView mPlayBackground2;
    TextView mTitle;
    TextView mNetSpeed;
    TextView mNetSpeedUpload;
    TextView mBatteryTV;
    ImageView mBatteryImg;
    ImageButton mAnswer;
    ImageButton mAnswerLand;
    ImageButton mVoice;
    ImageButton mLiveViewLED;
    ImageView mWifiSingle;
    TextView mTextName;
    RelativeLayout mTipsViews;
    TextView mWiFiSingleTips;
    TextView mCouldStorgeDisable;
    TextView wakeupCountTV;
    TextView mSpeedPB;
    RelativeLayout mPlayViews;
    RelativeLayout mPlayViews2;
    RelativeLayout mPlayViews3;
    RelativeLayout mProgressBar;
    SurfaceView mSurfaceView;
    SurfaceView mSurfaceViewChannel2;
    SurfaceView mSurfaceViewChannel3;
    TextView mLiveViewDot;
    RelativeLayout mLiveViewDotViews;
    ImageButton mExitFullScreen;
    RelativeLayout mTitleViews;
    RelativeLayout mInfoViews;
    RelativeLayout wifiLayout;
    LinearLayout topInfos;
    LinearLayout viewsBattery;
    LinearLayout mActionViews;
    ImageButton mFullScreen;
    PannelView pannelView;
    ImageButton mVoiceLand;
    ImageButton mScreenLand;
    TextView mDebugInfoTV;
    View mClickView;
    ImageView mPreviewResolution;
    TextView mDeviceAlias;
    ImageButton mLiveViewLEDLand;
    RelativeLayout surfaceMain;
    TextView mStatusTips;
    TextView usernameTv;
    TextView netStatus1;
    TextView netStatus2;
    LinearLayout batteryLayout;
    ImageButton mliveViewPanTilt;
    RelativeLayout bottomRemoteView;
    RockerView rockerView;
    RelativeLayout ledLayout;
    RelativeLayout PanLayout;

    /**
     * Set while the stream's worker threads run; StopWorkThread waits on them.
     */
    volatile boolean encoding, isHandshakeDone, isReceiving, isDecoding, isMicOn, audioDecoderRunning, isPaused2,
            isAudioEnabled, isLandscape, isFirstFrame, isHeld;
    /**
     * The parsers of the first and the second camera, and the socket that carries talk and
     * heartbeats.
     */
    StreamParser audioFrameQueue, audioStats;
    DatagramSocket localSocket;
    final Handler uiHandler = handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_view_for_argus2_channel);
        ButterKnife.bind(this);
        initLiveView(mSurfaceView, mSurfaceViewChannel2);
        if (device == null) {
            return;
        }
        mTitle.setText(device.getName());
        Bitmap cover = loadCover("");
        if (cover != null) {
            mPlayBackground.setImageBitmap(cover);
        }
        mProgressBar.setVisibility(View.VISIBLE);
        Bitmap cover2 = loadCover("2");
        if (cover2 != null) {
            mPlayBackground2.setImageBitmap(cover2);
        }
        holdToTalk(mAnswer, mAnswerLand);
    }

    @Override
    void markWorkers(boolean running) {
        encoding = isHandshakeDone = isReceiving = isDecoding = isMicOn = audioDecoderRunning = isPaused2
                = isAudioEnabled = isLandscape = isFirstFrame = isHeld = running;
    }

    @Override
    void startStopWork(int type) {
        audioFrameQueue = streamParser;
        audioStats = secondParser;
        localSocket = speakSocket;
        new StopWorkThread(this, type).start();
    }

    void saveSecondScreenshot(String path, boolean notify, int type) {
        writePicture(lastFrame2, path, notify, type);
    }

    void updateVoiceIcons() {
        updateTalkUi();
        updateVoiceUi();
    }

    @Override
    void onFirstFrame() {
        mPlayBackground.setVisibility(View.GONE);
        mPlayBackground2.setVisibility(View.GONE);
        mProgressBar.setVisibility(View.GONE);
    }

    @Override
    void onSpeed(long kbPerSecond) {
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
    }

    @Override
    void updateLedUi() {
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

    void showPanTiltViews() {
        bottomRemoteView.setVisibility(View.VISIBLE);
    }

    void closeRemoteView() {
        bottomRemoteView.setVisibility(View.GONE);
    }

    void backOnClick() {
        goBack();
    }

    /*
     * Tears down a two-channel LiveViewForArgus2Channel session on its own thread, then hands off to
     * the activity's uiHandler. It spins until one of eleven activity flags reads false, then saves a
     * cover screenshot for each channel. It stops the two StreamParser instances held in
     * audioFrameQueue and audioStats, stops AEC playback and closes localSocket. Finally it posts a
     * PostStopTask with status, which decides the UI outcome. Status is set once in the constructor
     * and only read by that task.
     */
    class StopWorkThread extends Thread {
        final LiveViewForArgus2Channel activity;
        final int status;

        StopWorkThread(LiveViewForArgus2Channel activity, int status) {
            this.activity = activity;
            this.status = status;
        }

        @Override // java.lang.Thread, java.lang.Runnable
        public void run() {
            // Busy-wait until any of the worker flags drops
            boolean waiting = true;
            while (waiting) {
                LiveViewForArgus2Channel channel = this.activity;
                // Exits on the first pass if any flag is already false, and spins only while all
                // eleven are true.
                if (!channel.encoding || !channel.isHandshakeDone || !channel.isReceiving || !channel.isDecoding || !channel.isMicOn || !channel.audioDecoderRunning || !channel.isPaused2 || !channel.isAudioEnabled || !channel.isLandscape || !channel.isFirstFrame || !channel.isHeld) {
                    waiting = false;
                }
            }
            DebugLog.logInfo("VVV", "stopWork: flag=1");
            this.activity.saveScreenshot(AppUtils.getCachePath(this.activity) + ApiUrls.liveViewCoverPath + this.activity.device.getSn() + ".livehome", false, 2);
            // The second channel's cover uses the same path with 2 before the extension. For example,
            // serial ABC gives ABC.livehome for the first channel and ABC2.livehome for the second.
            this.activity.saveSecondScreenshot(AppUtils.getCachePath(this.activity) + ApiUrls.liveViewCoverPath + this.activity.device.getSn() + "2.livehome", false, 2);
            DebugLog.logInfo("VVV", "stopWork: flag=2");
            // Each parser is null-checked separately, so teardown still stops one when the other was
            // never created.
            StreamParser streamParser = this.activity.audioFrameQueue;
            if (streamParser != null) {
                streamParser.stop();
            }
            StreamParser secondStreamParser = this.activity.audioStats;
            if (secondStreamParser != null) {
                secondStreamParser.stop();
            }
            DebugLog.logInfo("VVV", "stopWork: flag=3");
            this.activity.stopAECPlay();
            DebugLog.logInfo("VVV", "stopWork: flag=4");
            DatagramSocket datagramSocket = this.activity.localSocket;
            if (datagramSocket != null) {
                datagramSocket.close();
            }
            DebugLog.logInfo("VVV", "stopWork: flag=5");
            this.activity.uiHandler.post(new PostStopTask(this));
        }

        /*
         * Runs the UI part of stopping a LiveViewForArgus2Channel session, posted through the activity's
         * uiHandler once StopWorkThread has finished. It refreshes the voice
         * icons and dismisses the loading dialog unless status is 5, then branches on status. A status of
         * 2 or 4 finishes the activity, and 1 shows both channel backgrounds and opens historical videos.
         * A status of 5 restarts logging and reconnects the peer session for the device serial, and any
         * other value only shows both backgrounds.
         */
        class PostStopTask implements Runnable {
            final StopWorkThread stopThread;

            PostStopTask(StopWorkThread stopThread) {
                this.stopThread = stopThread;
            }

            @Override // java.lang.Runnable
            public void run() {
                this.stopThread.activity.updateVoiceIcons();
                // Status 5 is the only value that keeps the dialog, because its branch starts a new
                // connection instead of leaving the view.
                if (this.stopThread.status != 5) {
                    LoadingHelper.dismissDialog();
                }
                int status = this.stopThread.status;
                if (status != 2 && status != 4) {
                    if (status == 1) {
                        // Both mPlayBackground and mPlayBackground2 are always shown together, so the two
                        // channels stay in the same state.
                        this.stopThread.activity.mPlayBackground.setVisibility(View.VISIBLE);
                        this.stopThread.activity.mPlayBackground2.setVisibility(View.VISIBLE);
                        this.stopThread.activity.openHistoricalVideos();
                        return;
                    } else if (status == 5) {
                        ToastUtils.startRepeatedWakeup(this.stopThread.activity.device.getSn());
                        // The listener is added before the disconnect and connect calls. The session is
                        // dropped for this serial and then requested again through separate getInstance
                        // lookups on the same activity.
                        P2PSession.getInstance(this.stopThread.activity).addListener(this.stopThread.activity);
                        P2PSession.getInstance(this.stopThread.activity).disconnectToPeer(this.stopThread.activity.device.getSn());
                        P2PSession.getInstance(this.stopThread.activity).connectToPeer(this.stopThread.activity.device.getSn());
                        return;
                    } else {
                        this.stopThread.activity.mPlayBackground.setVisibility(View.VISIBLE);
                        this.stopThread.activity.mPlayBackground2.setVisibility(View.VISIBLE);
                        return;
                    }
                }
                this.stopThread.activity.finish();
            }
        }
    }
}
