/*
 * Tears down a LiveViewForArgus live session on its own thread, then hands the result back to the
 * activity's mainHandler. It spins until one of the activity's worker flags reads false and saves
 * a cover screenshot named after the device serial. It then stops the stream parser and AEC
 * playback and closes the speak socket. Last, it posts a PostStopTask carrying status, and that
 * task picks the UI outcome. The status value is fixed at construction and is not read in this
 * thread.
 */
package com.garmelix.doorbell.activity;

import app.util.ApiUrls;
import app.util.AppUtils;
import app.util.DebugLog;

import java.net.DatagramSocket;

import stream.StreamParser;

class LiveViewForArgus$StopWorkThread extends Thread {
    final LiveViewForArgus this$0;
    final int status;

    LiveViewForArgus$StopWorkThread(LiveViewForArgus item, int it) {
        this.this$0 = item;
        this.status = it;
    }

    @Override // java.lang.Thread, java.lang.Runnable
    public void run() {
        // Busy-wait until any of the worker flags drops
        boolean bool = true;
        while (bool) {
            LiveViewForArgus activity = this.this$0;
            // The loop ends on the first pass if any of the eleven flags is already false. It
            // keeps spinning only while all of them are true.
            if (!activity.audioCaptureRunning || !activity.audioSendRunning || !activity.relayRecvRunning || !activity.videoDecodeRunning || !activity.directRecvRunning || !activity.audioDecodeRunning || !activity.heartbeatRunning || !activity.refreshFlag || !activity.talkStopped || !activity.isHevc || !activity.jsonRunning) {
                bool = false;
            }
        }
        DebugLog.logInfo("VVV", "stopWork: flag=1");
        this.this$0.captureScreenshot(AppUtils.getCachePath(this.this$0) + ApiUrls.liveViewCoverPath + this.this$0.device.getSn() + ".livehome", false, 2);
        DebugLog.logInfo("VVV", "stopWork: flag=2");
        StreamParser streamParser = this.this$0.streamParser;
        // Each null check lets the teardown go on when that parser or socket was never created.
        if (streamParser != null) {
            streamParser.stop();
        }
        DebugLog.logInfo("VVV", "stopWork: flag=3");
        this.this$0.stopAECPlay();
        DebugLog.logInfo("VVV", "stopWork: flag=4");
        DatagramSocket speakSocket = this.this$0.speakSocket;
        if (speakSocket != null) {
            speakSocket.close();
        }
        DebugLog.logInfo("VVV", "stopWork: flag=5");
        // Posting comes last, so the UI step runs only after the screenshot, parser, AEC and
        // socket steps have all returned.
        this.this$0.mainHandler.post(new LiveViewForArgus$StopWorkThread$PostStopTask(this));
    }
}
