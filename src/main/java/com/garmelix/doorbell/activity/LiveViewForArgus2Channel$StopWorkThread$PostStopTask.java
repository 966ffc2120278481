/*
 * Runs the UI part of stopping a LiveViewForArgus2Channel session, posted through the activity's
 * uiHandler once LiveViewForArgus2Channel$StopWorkThread has finished. It refreshes the voice
 * icons and dismisses the loading dialog unless status is 5, then branches on status. A status of
 * 2 or 4 finishes the activity, and 1 shows both channel backgrounds and opens historical videos.
 * A status of 5 restarts logging and reconnects the peer session for the device serial, and any
 * other value only shows both backgrounds.
 */
package com.garmelix.doorbell.activity;

import com.garmelix.doorbell.p2p.P2PSession;
import com.garmelix.doorbell.widget.LoadingHelper;
import com.garmelix.doorbell.widget.ToastUtils;

class LiveViewForArgus2Channel$StopWorkThread$PostStopTask implements Runnable {
    final LiveViewForArgus2Channel$StopWorkThread stopThread;

    LiveViewForArgus2Channel$StopWorkThread$PostStopTask(LiveViewForArgus2Channel$StopWorkThread liveViewForArgus2Channel$StopWorkThread) {
        this.stopThread = liveViewForArgus2Channel$StopWorkThread;
    }

    @Override // java.lang.Runnable
    public void run() {
        this.stopThread.activity.updateVoiceIcons();
        // Status 5 is the only value that keeps the dialog, because its branch starts a new
        // connection instead of leaving the view.
        if (this.stopThread.status != 5) {
            LoadingHelper.dismissDialog();
        }
        LiveViewForArgus2Channel$StopWorkThread liveViewForArgus2Channel$StopWorkThread = this.stopThread;
        int i = liveViewForArgus2Channel$StopWorkThread.status;
        if (i != 2 && i != 4) {
            if (i == 1) {
                // setVisibility(0) is View.VISIBLE. Both mPlayBackground and mPlayBackground2 are
                // always shown together, so the two channels stay in the same state.
                liveViewForArgus2Channel$StopWorkThread.activity.mPlayBackground.setVisibility(0);
                this.stopThread.activity.mPlayBackground2.setVisibility(0);
                this.stopThread.activity.openHistoricalVideos();
                return;
            } else if (i == 5) {
                ToastUtils.startLogging(liveViewForArgus2Channel$StopWorkThread.activity.device.getSn());
                // The listener is added before the disconnect and connect calls. The session is
                // dropped for this serial and then requested again through separate getInstance
                // lookups on the same activity.
                P2PSession.getInstance(this.stopThread.activity).addListener(this.stopThread.activity);
                P2PSession p2PSession = P2PSession.getInstance(this.stopThread.activity);
                LiveViewForArgus2Channel liveViewForArgus2Channel = this.stopThread.activity;
                p2PSession.disconnectToPeer(liveViewForArgus2Channel.device.getSn());
                P2PSession p2PSession2 = P2PSession.getInstance(this.stopThread.activity);
                LiveViewForArgus2Channel liveViewForArgus2Channel2 = this.stopThread.activity;
                p2PSession2.connectToPeer(liveViewForArgus2Channel2.device.getSn());
                return;
            } else {
                liveViewForArgus2Channel$StopWorkThread.activity.mPlayBackground.setVisibility(0);
                this.stopThread.activity.mPlayBackground2.setVisibility(0);
                return;
            }
        }
        liveViewForArgus2Channel$StopWorkThread.activity.finish();
    }
}
