/*
 * Stops a LiveViewForAMBADevice session on a background thread. It waits on the activity's running
 * flags, then saves the last frame as the device's cover image, stops the stream parser and
 * stopAECPlay playback, and closes the heartbeat socket. It then hands the UI steps to
 * AmbaStopWorkRunnable.
 */
package com.garmelix.doorbell.activity;

import app.util.ApiUrls;
import app.util.AppUtils;
import app.util.DebugLog;

import java.net.DatagramSocket;

import app.stream.StreamParser;

class AmbaStopWorkThread extends Thread {

    final LiveViewForAMBADevice ambaDevice;

    final int stopType;

    AmbaStopWorkThread(final LiveViewForAMBADevice device, final int stopType) {

        super();
        this.ambaDevice = device;
        this.stopType = stopType;
    }

    @Override
    public void run() {

        while (true) {

            // flag is always 1, so only the activity fields decide whether the loop spins.
            int flag = 1;

            // spin while any worker flag is still set
            if (flag != 0 && ambaDevice.videoReady && ambaDevice.statsThreadStarted && (ambaDevice.encoderRunning || ambaDevice.speakRunning || ambaDevice.videoTransportRunning || ambaDevice.videoDecoderRunning || ambaDevice.audioTransportRunning || ambaDevice.audioDecoderRunning || ambaDevice.heartbeatRunning || ambaDevice.keepAliveRunning || ambaDevice.statsRunning)) {
                continue;
            }

            DebugLog.logInfo("VVV", "stopWork: flag=1");

            // The screenshot is taken before the parser is stopped. The path is the cache path,
            // then the cover folder, then the serial number with a .livehome suffix.
            ambaDevice.saveScreenshot(AppUtils.getCachePath(ambaDevice) + ApiUrls.liveViewCoverPath + ambaDevice.device.getSn() + ".livehome", false, 2);
            DebugLog.logInfo("VVV", "stopWork: flag=2");

            StreamParser streamParser = ambaDevice.streamParser;
            if (streamParser != null) {
                streamParser.stop();
            }
            DebugLog.logInfo("VVV", "stopWork: flag=3");

            ambaDevice.stopAECPlay();
            DebugLog.logInfo("VVV", "stopWork: flag=4");

            // Only the heartbeat socket is closed here; the other sockets are left alone.
            DatagramSocket heartbeatSocket = ambaDevice.heartbeatSocket;
            if (heartbeatSocket != null) {
                heartbeatSocket.close();
            }
            DebugLog.logInfo("VVV", "stopWork: flag=5");

            // Posting hands control back to the handler's thread, and this thread ends right
            // after.
            ambaDevice.handler.post(new AmbaStopWorkRunnable(this));

            return;
        }
    }
}
