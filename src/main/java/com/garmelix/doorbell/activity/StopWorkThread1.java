/*
 * Stops an activity's live work off the calling thread. It busy-waits until the activity's work
 * flags are no longer all set. It then releases the stream parser and closes the speaking socket
 * if either exists. Finally it posts StopWorkFollowUp1 to the activity's handler. The state given
 * at construction passes unchanged to that follow-up.
 */
package com.garmelix.doorbell.activity;

import app.stream.StreamParser;
import app.util.DebugLog;

class StopWorkThread1 extends Thread {
    final LiveViewForTwoDetectionBak1 activity;
    /**
     * This thread never reads it; StopWorkFollowUp1 branches on it.
     */
    final int state;

    StopWorkThread1(LiveViewForTwoDetectionBak1 activity, int state) {
        this.activity = activity;
        this.state = state;
    }

    @Override
    public void run() {
        StreamParser parser;
        boolean flag1 = true;
        // Spin until at least one of the activity's work flags has been cleared
        while (flag1) {
            // The loop exits once any one of the ten flags is false. While all ten stay true it
            // spins without sleeping.
            if (!(this.activity.isDirectPlay && this.activity.isSpeakerOpened && this.activity.isVideoReceiving && this.activity.isDecoding && this.activity.isAudioReceiving && this.activity.isAudioMuted && this.activity.isStatsRunning && this.activity.isTimerRunning && this.activity.isVideoSending && this.activity.isStatsThreadStarted)) {
                flag1 = false;
            }
        }
        DebugLog.logInfo("VVV", "stopWork: flag=1");
        DebugLog.logInfo("VVV", "stopWork: flag=2");
        // The release runs only when a parser exists, read from the activity field into a local
        // first.
        if (!(this.activity.parser == null || this.activity.parser == null)) {
            parser = this.activity.parser;
            parser.release();
        }
        DebugLog.logInfo("VVV", "stopWork: flag=4");
        if (this.activity.speakSocket != null) {
            this.activity.speakSocket.close();
        }
        DebugLog.logInfo("VVV", "stopWork: flag=5");
        // Posting through the handler moves finish and the view changes onto the handler's thread
        // rather than this worker.
        this.activity.handler.post(new StopWorkFollowUp1(this));
    }
}
