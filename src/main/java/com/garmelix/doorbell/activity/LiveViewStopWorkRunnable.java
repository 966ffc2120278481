/*
 * Finishes a live view shutdown on the handler's thread after LiveViewStopWorkThread has released
 * the stream. It resets the voice and talk controls to their off images, then acts on stopType.
 */
package com.garmelix.doorbell.activity;

import android.graphics.drawable.Drawable;
import android.view.View;

import app.command.DeviceCommands;

import com.dravivia.garmelix.R;
import com.garmelix.doorbell.p2p.P2PSession;
import com.garmelix.doorbell.widget.LoadingHelper;

class LiveViewStopWorkRunnable implements Runnable {

    final LiveViewStopWorkThread thread;

    LiveViewStopWorkRunnable(final LiveViewStopWorkThread thread) {

        this.thread = thread;
    }

    @Override
    public void run() {

        Drawable drawable = thread.liveView.getResources().getDrawable(R.mipmap.live_view_voice_off);
        thread.liveView.mVoice.setBackground(drawable);
        thread.liveView.mVoiceLand.setImageResource(R.mipmap.live_view_land_voice_off);
        thread.liveView.mAnswer.setBackgroundResource(R.mipmap.live_view_speak_off);
        thread.liveView.mAnswerLand.setBackgroundResource(R.mipmap.live_view_call_off);
        // Type 5 goes on to reconnect, so it leaves the loading dialog up; every other type
        // dismisses it.
        if (thread.stopType != 5) {
            LoadingHelper.dismissDialog();
        }

        // Types 2 and 4 close the screen, 1 shows mPlayBackground and opens history, and 5
        // reconnects. Any other value, such as 3, only shows mPlayBackground.
        if (thread.stopType == 2 || thread.stopType == 4) {
            thread.liveView.finish();
        } else if (thread.stopType == 1) {
            thread.liveView.mPlayBackground.setVisibility(View.VISIBLE);
            thread.liveView.openHistorical();
        } else if (thread.stopType == 5) {

            // The reconnect runs in this order: wake the device, register the activity as a P2P
            // listener, then drop and reopen the peer connection.
            DeviceCommands.sendWakeup(thread.liveView.device.getSn());

            P2PSession.getInstance(thread.liveView).addListener(thread.liveView);
            P2PSession.getInstance(thread.liveView).disconnectToPeer(thread.liveView.device.getSn());
            P2PSession.getInstance(thread.liveView).connectToPeer(thread.liveView.device.getSn());

        } else {
            thread.liveView.mPlayBackground.setVisibility(View.VISIBLE);
        }
    }
}
