package com.garmelix.doorbell.activity;

import app.util.ApiUrls;
import app.util.AppUtils;
import app.util.DebugLog;

import java.net.DatagramSocket;

/**
 * Stops the live session off the UI thread, then hands state back to the UI thread through
 * StateChangeRunnable.
 */
class StopWorkThread extends Thread {
    final LiveViewForTwoWayIntercom owner;
    final int state;

    StopWorkThread(LiveViewForTwoWayIntercom liveViewForTwoWayIntercom, int i) {
        this.owner = liveViewForTwoWayIntercom;
        this.state = i;
    }

    @Override
    public void run() {
        // Spin while every worker flag is still set; continue once any of them clears.
        boolean waiting = true;
        while (waiting) {
            // The loop exits as soon as any single flag is false; it leaves no sleep between
            // checks, so it busy-waits while all eleven stay true.
            if (!(this.owner.captureRunning && this.owner.isScreenOn && this.owner.isMuted && this.owner.isDecoderRunning && this.owner.audioRunning && this.owner.decoderActive && this.owner.fullScreen && this.owner.cloudReportRunning && this.owner.isTalking && this.owner.isDisplayed && this.owner.connected)) {
                waiting = false;
            }
        }
        DebugLog.logInfo("VVV", "stopWork: flag=1");
        LiveViewForTwoWayIntercom liveViewForTwoWayIntercom = this.owner;
        // The cover image is saved under the cache path plus the serial with a .livehome suffix,
        // before the parser and socket are stopped.
        liveViewForTwoWayIntercom.saveScreenshot(AppUtils.getCachePath(liveViewForTwoWayIntercom) + ApiUrls.liveViewCoverPath + this.owner.device.getSn() + ".livehome", false, 2);

        DebugLog.logInfo("VVV", "stopWork: flag=2");
        // Either resource may be absent, so each is null-checked before being stopped or closed.
        if (this.owner.streamParser != null) {
            this.owner.streamParser.stop();
        }

        DebugLog.logInfo("VVV", "stopWork: flag=3");
        DebugLog.logInfo("VVV", "stopWork: flag=4");
        DatagramSocket punchSocket = this.owner.punchSocket;
        if (punchSocket != null) {
            punchSocket.close();
        }
        DebugLog.logInfo("VVV", "stopWork: flag=5");
        // View changes must happen on the UI thread, hence the post instead of a direct call.
        this.owner.uiHandler.post(new StateChangeRunnable(this));
    }
}
