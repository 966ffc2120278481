/*
 * Tears down a two-channel LiveViewForArgus2Channel session on its own thread, then hands off to
 * the activity's uiHandler. It spins until one of eleven activity flags reads false, then saves a
 * cover screenshot for each channel. It stops the two StreamParser instances held in
 * audioFrameQueue and audioStats, stops AEC playback and closes localSocket. Finally it posts a
 * PostStopTask with status, which decides the UI outcome. Status is set once in the constructor
 * and only read by that task.
 */
package com.garmelix.doorbell.activity;

import app.util.ApiUrls;
import app.util.AppUtils;
import app.util.DebugLog;

import java.net.DatagramSocket;

import stream.StreamParser;

class LiveViewForArgus2Channel$StopWorkThread extends Thread {
    final LiveViewForArgus2Channel activity;
    final int status;

    LiveViewForArgus2Channel$StopWorkThread(LiveViewForArgus2Channel liveViewForArgus2Channel, int i) {
        this.activity = liveViewForArgus2Channel;
        this.status = i;
    }

    @Override // java.lang.Thread, java.lang.Runnable
    public void run() {
        // Busy-wait until any of the worker flags drops
        boolean i = true;
        while (i) {
            LiveViewForArgus2Channel channel = this.activity;
            // Exits on the first pass if any flag is already false, and spins only while all
            // eleven are true.
            if (!channel.encoding || !channel.isHandshakeDone || !channel.isReceiving || !channel.isDecoding || !channel.isMicOn || !channel.audioDecoderRunning || !channel.isPaused2 || !channel.isAudioEnabled || !channel.isLandscape || !channel.isFirstFrame || !channel.isHeld) {
                i = false;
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
        this.activity.uiHandler.post(new LiveViewForArgus2Channel$StopWorkThread$PostStopTask(this));
    }
}
