/*
 * Shuts down a LiveView session on a background thread. It waits on the activity's worker flags,
 * then saves the current frame as the cover image, stops the stream parser and stopAECPlay
 * playback, and closes the speak socket. Finally it posts LiveViewStopWorkRunnable to the
 * activity's handler for the view changes.
 */
package com.garmelix.doorbell.activity;

import app.util.ApiUrls;
import app.util.AppUtils;
import app.util.DebugLog;

import java.net.DatagramSocket;

import app.stream.StreamParser;

class LiveViewStopWorkThread extends Thread {

    final LiveView liveView;

    final int stopType;

    LiveViewStopWorkThread(final LiveView liveView, final int stopType) {

        super();
        this.liveView = liveView;
        this.stopType = stopType;
    }

    @Override
    public void run() {

        while (true) {

            // flag is always 1, so the check below rests only on the LiveView fields, which are
            // read directly from this thread.
            int flag = 1;

            // spin while every worker flag is still set
            if (flag != 0 && this.liveView.encodeRunning && this.liveView.audioSendRunning && this.liveView.videoRecvRunning && this.liveView.videoDecoderReady && this.liveView.audioRecvRunning && this.liveView.audioDecodeRunning && this.liveView.heartbeatRunning && this.liveView.keepAliveRunning && this.liveView.statsRunning && this.liveView.streamReady && this.liveView.feedbackRunning) {
                continue;
            }

            DebugLog.logInfo("VVV", "stopWork: flag=1");

            // The cover file is named by the device serial number with a .livehome suffix under
            // the cache path, so each device keeps one cover image.
            this.liveView.saveScreenshot(AppUtils.getCachePath(this.liveView) + ApiUrls.liveViewCoverPath + this.liveView.device.getSn() + ".livehome", false, 2);
            DebugLog.logInfo("VVV", "stopWork: flag=2");

            StreamParser mainParser = this.liveView.mainParser;
            if (mainParser != null) {
                mainParser.stop();
            }
            DebugLog.logInfo("VVV", "stopWork: flag=3");

            this.liveView.stopAECPlay();
            DebugLog.logInfo("VVV", "stopWork: flag=4");

            DatagramSocket speakSocket = this.liveView.speakSocket;
            if (speakSocket != null) {
                speakSocket.close();
            }
            DebugLog.logInfo("VVV", "stopWork: flag=5");

            // View changes are handed to the activity's handler rather than made from this thread.
            // The loop returns after this single pass.
            this.liveView.handler.post(new LiveViewStopWorkRunnable(this));

            return;
        }
    }
}
