/*
 * Completes shutdown of a LiveViewForAMBADevice session on the activity's handler. It resets the
 * voice and intercom controls to their off images, then acts on the stopType chosen by
 * AmbaStopWorkThread.
 */
package com.garmelix.doorbell.activity;

import android.view.View;

import com.dravivia.garmelix.R;
import com.garmelix.doorbell.p2p.P2PSession;
import com.garmelix.doorbell.widget.LoadingHelper;

class AmbaStopWorkRunnable implements Runnable {

    final AmbaStopWorkThread thread;

    AmbaStopWorkRunnable(final AmbaStopWorkThread thread) {

        this.thread = thread;
    }

    @Override
    public void run() {
        thread.ambaDevice.mVoice.setCompoundDrawables(null, thread.ambaDevice.voiceOffDrawable, null, null);
        thread.ambaDevice.mVoiceLand.setImageResource(R.mipmap.live_view_land_voice_off);
        thread.ambaDevice.mAnswer.setBackgroundResource(R.mipmap.intercom_off);
        thread.ambaDevice.mAnswerLand.setBackgroundResource(R.mipmap.intercom_off);
        // Type 5 keeps the loading dialog because it reconnects; every other type dismisses it.
        if (thread.stopType != 5) {
            LoadingHelper.dismissDialog();
        }

        // Types 2 and 4 finish the activity, 1 shows mPlayBackground and opens historical videos,
        // and 5 reconnects. Any other value only shows mPlayBackground.
        if (thread.stopType == 2 || thread.stopType == 4) {
            thread.ambaDevice.finish();
        } else if (thread.stopType == 1) {
            thread.ambaDevice.mPlayBackground.setVisibility(View.VISIBLE);
            thread.ambaDevice.openHistoricalVideos();
        } else if (thread.stopType == 5) {

            // Before reconnecting, the state becomes SendingWakeup and message 17 goes to the
            // handler. The activity is then registered as a listener before the peer link is
            // dropped and reopened.
            thread.ambaDevice.workingState = LiveViewForAMBADevice.WorkingState.SendingWakeup;
            thread.ambaDevice.handler.sendEmptyMessage(17);

            P2PSession.getInstance(thread.ambaDevice).addListener(thread.ambaDevice);
            P2PSession.getInstance(thread.ambaDevice).disconnectToPeer(thread.ambaDevice.device.getSn());
            P2PSession.getInstance(thread.ambaDevice).connectToPeer(thread.ambaDevice.device.getSn());

        } else {
            thread.ambaDevice.mPlayBackground.setVisibility(View.VISIBLE);
        }
    }

}
