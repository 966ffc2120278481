package com.garmelix.doorbell.activity;

import app.util.DebugLog;

import java.net.DatagramSocket;

import stream.StreamParser;

/**
 * Waits for the worker loops, releases the video parser and talk socket, and then hands `state` to
 * the main thread.
 */
class StopWorkThread extends Thread {

    final LiveViewForTwoDetection detection;
    /**
     * This value is interpreted by StateChangeRunnable. There, 5 means reconnect, 2 or 4 means
     * finish, and anything else shows the background.
     */
    final int state;

    StopWorkThread(LiveViewForTwoDetection liveviewfortwodetection, int i) {
        super();
        detection = liveviewfortwodetection;
        state = i;
    }

    @Override
    public void run() {
        // The loop exits as soon as any single flag below reads false, not once all of them do.
        // Until then it busy-waits with no sleep.
        boolean flag = true;
        // Spin while every worker flag is still set
        do {
            if (!flag) {
                break;
            }
            if (!detection.mediaThreadRunning || !detection.initThreadRunning || !detection.videoKcpRunning || !detection.decoderRunning ||
                    !detection.audioKcpRunning || !detection.outputThreadRunning || !detection.rateThreadRunning || !detection.keepAliveAlive ||
                    !detection.recordThreadRunning || !detection.sessionInfoRunning)
                flag = false;
        } while (true);

        DebugLog.logInfo("VVV", "stopWork: flag=1");

        DebugLog.logInfo("VVV", "stopWork: flag=2");

        // Fields are read into locals so each null check and the call after it use the same
        // object.
        StreamParser videoParser = detection.videoParser;
        if (videoParser != null) {
            videoParser.stop();
        }

        DebugLog.logInfo("VVV", "stopWork: flag=4");

        DatagramSocket speakSocket = detection.speakSocket;
        if (speakSocket != null) {
            speakSocket.close();
        }

        DebugLog.logInfo("VVV", "stopWork: flag=5");

        // The UI changes must run on the main thread, so the result is posted through the screen's
        // handler.
        detection.mainHandler.post(new StateChangeRunnable(this));

    }
}
