/*
 * Finishes the stop sequence that StopWorkThread1 starts, running through the activity's handler
 * after the worker has released its resources. The worker's state value picks the outcome. A value
 * of 2 or 4 closes the activity, and 5 sends a wakeup and reconnects the peer session for the
 * device serial. Any other value, 1 included, shows the play background again. The loading dialog
 * is dismissed in every case except 5.
 */
package com.garmelix.doorbell.activity;

import android.view.View;

import com.garmelix.doorbell.p2p.P2PSession;
import com.garmelix.doorbell.widget.LoadingHelper;

import app.command.DeviceCommands;

class StopWorkFollowUp1 implements Runnable {
    final StopWorkThread1 stopThread;

    StopWorkFollowUp1(StopWorkThread1 thread) {
        this.stopThread = thread;
    }

    @Override
    public void run() {
        // Skipped for 5, where a reconnect follows and the dialog stays shown.
        if (this.stopThread.state != 5) {
            LoadingHelper.dismissDialog();
        }
        if (this.stopThread.state == 2 || this.stopThread.state == 4) {
            this.stopThread.activity.finish();
        } else if (this.stopThread.state == 1) {
            this.stopThread.activity.mPlayBackground.setVisibility(View.VISIBLE);
        } else if (this.stopThread.state == 5) {
            DeviceCommands.sendWakeup(this.stopThread.activity.device.getSn());
            // The activity is registered as a listener before the disconnect and connect calls,
            // all keyed by the same device serial.
            P2PSession.getInstance(this.stopThread.activity).addListener(this.stopThread.activity);
            P2PSession.getInstance(this.stopThread.activity).disconnectToPeer(this.stopThread.activity.device.getSn());
            P2PSession.getInstance(this.stopThread.activity).connectToPeer(this.stopThread.activity.device.getSn());
        } else {
            this.stopThread.activity.mPlayBackground.setVisibility(View.VISIBLE);
        }
    }
}
