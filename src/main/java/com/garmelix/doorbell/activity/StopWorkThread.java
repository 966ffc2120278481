/*
 * Shuts down a pan-tilt live view off the main thread. It loops until any of the live view's
 * eleven flags turns false, then saves a cover screenshot, stops deviceStatus and AEC playback,
 * and closes the audio socket. After that it posts a StateActionRunnable to the live view's
 * handler so the follow-up runs on that thread. The state passed in is not used here; the runnable
 * reads it to decide whether to close, reconnect or show the background.
 */
package com.garmelix.doorbell.activity;

import app.util.ApiUrls;
import app.util.AppUtils;
import app.util.DebugLog;

    class StopWorkThread extends Thread {
        final LiveViewForPanTiltDevice liveView;
        /**
         * Only StateActionRunnable reads this value, to choose its branch.
         */
        final int state;

        StopWorkThread(LiveViewForPanTiltDevice liveView, int state)
        {
            super();
            this.liveView = liveView;
            this.state = state;
        }

        @Override
        public void run()
        {
            // Busy-waits while every flag is still set, then tears down the live session.
            while(true) {
                // Example: with every flag true except isLive, the condition holds, the teardown
                // runs once and the return ends the thread.
                if ((!liveView.isCharging || !liveView.isLedOn || !liveView.isSdCardPresent
                        || !liveView.isAudioStarted || !liveView.audioThreadRunning || !liveView.audioDecoderRunning
                        || !liveView.isDisconnecting || !liveView.isAnswered || !liveView.fullScreenOn || !liveView.hasVideo || !liveView.isLive)) {
                    DebugLog.logInfo("VVV", "stopWork: flag=1");
                    // The cover path joins the cache directory, liveViewCoverPath, the device
                    // serial and ".livehome", so each device always uses the same file name.
                    liveView.saveScreenshot(AppUtils.getCachePath(liveView) + ApiUrls.liveViewCoverPath + liveView.device.getSn() + ".livehome", false, 2);
                    DebugLog.logInfo("VVV", "stopWork: flag=2");
                    // deviceStatus and audioSocket may be null, and the checks let the teardown go
                    // ahead when either was never created.
                    if (liveView.deviceStatus != null)
                        liveView.deviceStatus.stop();
                    DebugLog.logInfo("VVV", "stopWork: flag=3");
                    liveView.stopAECPlay();
                    DebugLog.logInfo("VVV", "stopWork: flag=4");
                    if (liveView.audioSocket != null)
                        liveView.audioSocket.close();
                    DebugLog.logInfo("VVV", "stopWork: flag=5");
                    // The follow-up work is posted to the handler instead of being run here, so it
                    // executes on the handler's thread rather than on this worker thread.
                    liveView.handler.post(new StateActionRunnable(this));
                    return;
                }
            }
        }
    }
