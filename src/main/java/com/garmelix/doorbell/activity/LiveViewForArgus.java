/*
 * Live view of an Argus doorbell. Talk is press-and-hold on the answer buttons; the voice
 * buttons mute the device's sound and the screenshot buttons save the current picture to the
 * capture folder. Leaving and history stop the stream through StopWorkThread, which saves the
 * cover and then lets PostStopTask finish, open history or reconnect.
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
import com.garmelix.doorbell.widget.ToastUtils;
import com.garmelix.doorbell.widget.ZoomLayout;

import java.net.DatagramSocket;

public class LiveViewForArgus extends LiveViewBase {
    // views, set by LiveViewForArgus_ViewBinding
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
    TextView mHoldTalkTV;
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
    LinearLayout mActionViews;
    ImageButton mFullScreen;
    ZoomLayout myZoomLayout;
    ZoomLayout myJpegZoomLayout;
    ImageView jpegImg;
    RelativeLayout jpegLayout;
    ImageButton mGoHistoryLand;
    ImageButton mVoiceLand;
    ImageButton mScreenLand;
    TextView mDebugInfoTV;
    View mClickView;
    ImageView mPreviewResolution;
    TextView mDeviceAlias;
    TextView mLiveViewLED;
    ImageButton mLiveViewLEDLand;
    TextView mSpeakTimeCount;
    TextView mSpeakTimeCountLand;
    RelativeLayout surfaceMain;
    ImageView mSoundPowerIndicator;
    TextView mStatusTips;
    TextView usernameTv;
    TextView netStatus1;
    TextView netStatus2;
    View mBottomViewsBG;
    RelativeLayout liveViewVoiceViews;
    LinearLayout batteryLayout;

    /**
     * Set while the stream's worker threads run; StopWorkThread waits on them.
     */
    volatile boolean audioCaptureRunning, audioSendRunning, relayRecvRunning, videoDecodeRunning, directRecvRunning,
            audioDecodeRunning, heartbeatRunning, refreshFlag, talkStopped, isHevc, jsonRunning;
    final Handler mainHandler = handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_view_for_argus);
        ButterKnife.bind(this);
        initLiveView(mSurfaceView, null);
        if (device == null) {
            return;
        }
        mTitle.setText(device.getName());
        Bitmap cover = loadCover("");
        if (cover != null) {
            mPlayBackground.setImageBitmap(cover);
        }
        mProgressBar.setVisibility(View.VISIBLE);
        holdToTalk(mAnswer, mAnswerLand);
    }

    @Override
    void markWorkers(boolean running) {
        audioCaptureRunning = audioSendRunning = relayRecvRunning = videoDecodeRunning = directRecvRunning
                = audioDecodeRunning = heartbeatRunning = refreshFlag = talkStopped = isHevc = jsonRunning = running;
    }

    @Override
    void startStopWork(int type) {
        new StopWorkThread(this, type).start();
    }

    void captureScreenshot(String path, boolean notify, int type) {
        saveScreenshot(path, notify, type);
    }

    void updateTalkButtons() {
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
        mHoldTalkTV.setVisibility(talking ? View.GONE : View.VISIBLE);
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

    void goHistoricalEvents() {
        stopWork(1);
    }

    void goHistoricalEventsLand() {
        stopWork(1);
    }

    void backOnClick() {
        goBack();
    }

    /*
     * Tears down a LiveViewForArgus live session on its own thread, then hands the result back to the
     * activity's mainHandler. It spins until all of the activity's worker flags read false and saves
     * a cover screenshot named after the device serial. It then stops the stream parser and AEC
     * playback and closes the speak socket. Last, it posts a PostStopTask carrying status, and that
     * task picks the UI outcome. The status value is fixed at construction and is not read in this
     * thread.
     */
    class StopWorkThread extends Thread {
        final LiveViewForArgus activity;
        final int status;

        StopWorkThread(LiveViewForArgus activity, int status) {
            this.activity = activity;
            this.status = status;
        }

        @Override // java.lang.Thread, java.lang.Runnable
        public void run() {
            // Busy-wait until all of the worker flags drop
            boolean waiting = true;
            while (waiting) {
                // The loop ends on the first pass if all of the eleven flags are already false. It
                // keeps spinning while any of them is true.
                if (!activity.audioCaptureRunning && !activity.audioSendRunning && !activity.relayRecvRunning && !activity.videoDecodeRunning && !activity.directRecvRunning && !activity.audioDecodeRunning && !activity.heartbeatRunning && !activity.refreshFlag && !activity.talkStopped && !activity.isHevc && !activity.jsonRunning) {
                    waiting = false;
                }
            }
            DebugLog.logInfo("VVV", "stopWork: flag=1");
            this.activity.captureScreenshot(AppUtils.getCachePath(this.activity) + ApiUrls.liveViewCoverPath + this.activity.device.getSn() + ".livehome", false, 2);
            DebugLog.logInfo("VVV", "stopWork: flag=2");
            StreamParser streamParser = this.activity.streamParser;
            // Each null check lets the teardown go on when that parser or socket was never created.
            if (streamParser != null) {
                streamParser.stop();
            }
            DebugLog.logInfo("VVV", "stopWork: flag=3");
            this.activity.stopAECPlay();
            DebugLog.logInfo("VVV", "stopWork: flag=4");
            DatagramSocket speakSocket = this.activity.speakSocket;
            if (speakSocket != null) {
                speakSocket.close();
            }
            DebugLog.logInfo("VVV", "stopWork: flag=5");
            // Posting comes last, so the UI step runs only after the screenshot, parser, AEC and
            // socket steps have all returned.
            this.activity.mainHandler.post(new PostStopTask(this));
        }

        /*
         * Runs the UI part of stopping a LiveViewForArgus session, posted through the activity's
         * mainHandler after StopWorkThread has finished its teardown. It refreshes the
         * talk buttons, then picks a branch from the thread's status. A status of 2 or 4 finishes the
         * activity, and 1 makes mPlayBackground visible and opens historical videos. A status of 5
         * restarts logging and reconnects the peer session, and any other value only makes mPlayBackground
         * visible.
         */
        class PostStopTask implements Runnable {
            final StopWorkThread stopThread;

            PostStopTask(StopWorkThread stopThread) {
                this.stopThread = stopThread;
            }

            @Override // java.lang.Runnable
            public void run() {
                this.stopThread.activity.updateTalkButtons();
                // Only status 5 skips the dismissal, because that is the one branch below that starts a
                // new connection instead of ending.
                if (this.stopThread.status != 5) {
                    LoadingHelper.dismissDialog();
                }
                int status = this.stopThread.status;
                if (status != 2 && status != 4) {
                    if (status == 1) {
                        this.stopThread.activity.mPlayBackground.setVisibility(View.VISIBLE);
                        this.stopThread.activity.openHistoricalVideos();
                        return;
                    } else if (status == 5) {
                        ToastUtils.startRepeatedWakeup(this.stopThread.activity.device.getSn());
                        P2PSession.getInstance(this.stopThread.activity).addListener(this.stopThread.activity);
                        // The activity is registered as a listener before the reconnect. The old session
                        // for this serial is disconnected before connectToPeer asks for a new one.
                        P2PSession.getInstance(this.stopThread.activity).disconnectToPeer(this.stopThread.activity.device.getSn());
                        P2PSession.getInstance(this.stopThread.activity).connectToPeer(this.stopThread.activity.device.getSn());
                        return;
                    } else {
                        this.stopThread.activity.mPlayBackground.setVisibility(View.VISIBLE);
                        return;
                    }
                }
                this.stopThread.activity.finish();
            }
        }
    }
}
