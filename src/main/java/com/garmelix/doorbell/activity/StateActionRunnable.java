/*
 * Runs on the live view's handler after StopWorkThread has finished its teardown, and picks the
 * next step for the screen from the thread's state code.
 */
package com.garmelix.doorbell.activity;

import android.view.View;

import com.garmelix.doorbell.p2p.P2PSession;
import com.garmelix.doorbell.widget.LoadingHelper;

import app.command.DeviceCommands;

    class StateActionRunnable implements Runnable {
        final StopWorkThread stopWorkThread;

        StateActionRunnable(StopWorkThread stopWorkThread)
        {
            this.stopWorkThread = stopWorkThread;
        }

        @Override
        public void run()
        {
            stopWorkThread.liveView.updateVoiceIcons();
            // The dialog stays up for state 5 because that branch starts a reconnect instead of
            // ending the session.
            if (stopWorkThread.state != 5) {
                LoadingHelper.dismissDialog();
            }

            int state = stopWorkThread.state;
            // Example trace: state 2 or 4 closes the activity, state 1 shows the background and
            // opens historical videos, state 5 reconnects, and any other value only shows the
            // background.
            if (state != 2 && state != 4) {
                if (state == 1) {
                    stopWorkThread.liveView.mPlayBackground.setVisibility(View.VISIBLE);
                    stopWorkThread.liveView.openHistoricalVideos();
                } else if (state == 5) {
                    DeviceCommands.sendWakeup(stopWorkThread.liveView.device.getSn());
                    // The live view is registered as a listener before the disconnect and connect
                    // calls, so it is already in place when those calls run.
                    P2PSession.getInstance(stopWorkThread.liveView).addListener(stopWorkThread.liveView);
                    P2PSession.getInstance(stopWorkThread.liveView).disconnectToPeer(stopWorkThread.liveView.device.getSn());
                    P2PSession.getInstance(stopWorkThread.liveView).connectToPeer(stopWorkThread.liveView.device.getSn());
                }
                else {
                    stopWorkThread.liveView.mPlayBackground.setVisibility(View.VISIBLE);
                }
            }
            else {
                stopWorkThread.liveView.finish();
            }
        }
    }
