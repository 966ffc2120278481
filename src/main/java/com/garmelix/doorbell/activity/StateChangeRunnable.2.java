package com.garmelix.doorbell.activity;

import com.garmelix.doorbell.p2p.P2PSession;
import com.garmelix.doorbell.widget.LoadingHelper;

import app.command.DeviceCommands;

/**
 * Runs on the UI thread after StopWorkThread has finished its teardown, and acts on the state the
 * thread was given.
 */
class StateChangeRunnable implements Runnable {
    final StopWorkThread thread;

    StateChangeRunnable(StopWorkThread stopWorkThread) {
        this.thread = stopWorkThread;
    }

    @Override
    public void run() {
        this.thread.owner.updateVoiceIcon();
        // State 5 keeps the loading indicator up because it goes on to reconnect; every other
        // state dismisses it.
        if (this.thread.state != 5) {
            LoadingHelper.dismiss();
        }
        StopWorkThread stopWorkThread;
        int i = this.thread.state;
        // States 2 and 4 close the screen; state 1 shows the placeholder and opens historical
        // videos; any other state only shows the placeholder.
        if (i != 2 && i != 4) {
            if (i == 1) {
                stopWorkThread = this.thread;
                stopWorkThread.owner.mPlayBackground.setVisibility(0);
                this.thread.owner.openHistoricalVideos();
            } else if (i == 5) {
                // Wake the device, register for session callbacks, then drop and reopen the peer
                // link, all keyed by the device serial.
                DeviceCommands.sendWakeup(this.thread.owner.device.getSn());
                P2PSession.getInstance(this.thread.owner).addListener(this.thread.owner);
                P2PSession.getInstance(this.thread.owner).disconnectToPeer(this.thread.owner.device.getSn());
                P2PSession.getInstance(this.thread.owner).connectToPeer(this.thread.owner.device.getSn());
            } else {
                stopWorkThread = this.thread;
                stopWorkThread.owner.mPlayBackground.setVisibility(0);
            }
        } else {
            stopWorkThread = this.thread;
            stopWorkThread.owner.finish();
        }
    }
}
