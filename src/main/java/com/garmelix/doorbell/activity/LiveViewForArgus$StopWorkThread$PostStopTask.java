/*
 * Runs the UI part of stopping a LiveViewForArgus session, posted through the activity's
 * mainHandler after LiveViewForArgus$StopWorkThread has finished its teardown. It refreshes the
 * talk buttons, then picks a branch from the thread's status. A status of 2 or 4 finishes the
 * activity, and 1 makes mPlayBackground visible and opens historical videos. A status of 5
 * restarts logging and reconnects the peer session, and any other value only makes mPlayBackground
 * visible.
 */
package com.garmelix.doorbell.activity;

import com.garmelix.doorbell.p2p.P2PSession;
import com.garmelix.doorbell.widget.LoadingHelper;
import com.garmelix.doorbell.widget.ToastUtils;

class LiveViewForArgus$StopWorkThread$PostStopTask implements Runnable {
    final LiveViewForArgus$StopWorkThread stopThread;

    LiveViewForArgus$StopWorkThread$PostStopTask(LiveViewForArgus$StopWorkThread liveViewForArgus$StopWorkThread) {
        this.stopThread = liveViewForArgus$StopWorkThread;
    }

    @Override // java.lang.Runnable
    public void run() {
        this.stopThread.this$0.updateTalkButtons();
        // Only status 5 skips the dismissal, because that is the one branch below that starts a
        // new connection instead of ending.
        if (this.stopThread.status != 5) {
            LoadingHelper.dismissDialog();
        }
        LiveViewForArgus$StopWorkThread liveViewForArgus$StopWorkThread = this.stopThread;
        int i = liveViewForArgus$StopWorkThread.status;
        if (i != 2 && i != 4) {
            if (i == 1) {
                liveViewForArgus$StopWorkThread.this$0.mPlayBackground.setVisibility(0);
                this.stopThread.this$0.openHistoricalVideos();
                return;
            } else if (i == 5) {
                ToastUtils.startLogging(liveViewForArgus$StopWorkThread.this$0.device.getSn());
                P2PSession.getInstance(this.stopThread.this$0).addListener(this.stopThread.this$0);
                // The activity is registered as a listener before the reconnect. The old session
                // for this serial is disconnected before connectToPeer asks for a new one.
                P2PSession.getInstance(this.stopThread.this$0).disconnectToPeer(this.stopThread.this$0.device.getSn());
                P2PSession.getInstance(this.stopThread.this$0).connectToPeer(this.stopThread.this$0.device.getSn());
                return;
            } else {
                liveViewForArgus$StopWorkThread.this$0.mPlayBackground.setVisibility(0);
                return;
            }
        }
        liveViewForArgus$StopWorkThread.this$0.finish();
    }
}
