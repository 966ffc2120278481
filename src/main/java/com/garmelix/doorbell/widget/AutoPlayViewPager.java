/*
 * ViewPager that advances one page every five seconds from a Timer. A separate start/stop pair
 * tracks an auto-play flag and pauses it while the user touches the pager. setContext must supply
 * the Activity before the timer first fires, because the timer task posts its page change through
 * it.
 */
package com.garmelix.doorbell.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import java.util.Timer;
import java.util.TimerTask;

public class AutoPlayViewPager extends ViewPager {

    private Activity activity;
    private boolean running;
    private boolean resumeOnTouchUp;
    AutoPlayTask autoPlayTask;
    /**
     * Non-daemon timer thread; it keeps running until cancelled.
     */
    public Timer timer = new Timer(false);

    /**
     * Runs on the timer thread, so the page change is posted to the UI thread, where ViewPager
     * state may be changed.
     */
    TimerTask timerTask = new TimerTask() {

        @Override
        public void run() {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    int i=getCurrentItem()+1;
                    setCurrentItem(i);
                }
            });
        }
    };

    public void startAutoPlay() {
        if (running) {
            stopAutoPlay();
        }
        resumeOnTouchUp=true;
        running = true;

        postDelayed(autoPlayTask, 5000);

    }

    public void startTimer() {
        // First run after 5000 ms, then every 5000 ms at a fixed delay. A TimerTask can be
        // scheduled only once, so a second call throws IllegalStateException.
        timer.schedule(timerTask, 5000, 5000);

    }

    public void stopAutoPlay() {
        running = false;
        removeCallbacks(autoPlayTask);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            // A press pauses auto-play. Releasing, cancelling or touching outside restarts it only
            // when an earlier startAutoPlay has set resumeOnTouchUp.
            case MotionEvent.ACTION_DOWN:
                if (running) {
                    stopAutoPlay();
                }
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_OUTSIDE:
                if (resumeOnTouchUp){
                    startAutoPlay();
                }
                break;
        }
        // The event still reaches ViewPager, so manual swiping keeps working.
        return super.onTouchEvent(ev);
    }

    class AutoPlayTask implements Runnable {
        @Override
        public void run() {
        }
    }

    public AutoPlayViewPager(@NonNull Context context) {
        super(context);
    }

    public void setContext(Activity activity) {
        this.activity=activity;
    }

    public AutoPlayViewPager(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }
}
