package com.garmelix.doorbell.activity;

import android.view.View;

import com.garmelix.doorbell.p2p.P2PSession;
import com.garmelix.doorbell.widget.LoadingHelper;

import app.command.DeviceCommands;

class StateChangeRunnable
        implements Runnable {
    final StopWorkThread stopWork;

    StateChangeRunnable(StopWorkThread stopworkthread) {
        stopWork = stopworkthread;
    }

    @Override
    public void run() {
        // State 5 reconnects, so the loading indicator stays visible. Every other state dismisses
        // it.
        if (stopWork.state != 5) {
            LoadingHelper.dismiss();
        }
        // States 2 and 4 close the screen. State 1 and any unlisted state both show the
        // placeholder background.
        if (stopWork.state == 2 || stopWork.state == 4) {
            stopWork.detection.finish();
        } else if (stopWork.state == 1) {
            stopWork.detection.mPlayBackground.setVisibility(View.VISIBLE);
        } else if (stopWork.state == 5) {
            // Reconnect to the same device
            DeviceCommands.resetConnection(stopWork.detection.device.getSn());
            // The listener is registered before the disconnect and connect calls, so connection
            // events from those calls reach the screen.
            P2PSession.getInstance(stopWork.detection).addListener(stopWork.detection);
            // The session drops the old peer link before opening a new one to the same serial
            // number.
            P2PSession.getInstance(stopWork.detection).disconnectToPeer(stopWork.detection.device.getSn());
            P2PSession.getInstance(stopWork.detection).connectToPeer(stopWork.detection.device.getSn());
        } else {
            stopWork.detection.mPlayBackground.setVisibility(View.VISIBLE);
        }
    }
}
