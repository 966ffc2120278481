/*
 * Shows a once-a-second countdown of a device's LED-on time as text and hides itself when it runs
 * out. setContext and setDevice or setTimer must run before startCountdown, because the timer task
 * posts through the activity and counts down remainingTime. Each tick runs on the UI thread,
 * formats the current value and then decrements it, and formatTime writes the remaining seconds
 * back into the Device. At zero, or on stopCountdown, the timer is cancelled, the device is marked
 * not running with a zero LED time, and the view is set to GONE.
 */
package com.garmelix.doorbell.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import app.util.DebugLog;

import com.garmelix.doorbell.bean.Device;

import java.util.Timer;
import java.util.TimerTask;

public class LedTextView extends AppCompatTextView {
    private long remainingTime = 0;
    private Device device = null;
    private Activity activity;
    public Timer timer = null;
    TimerTask timerTask = null;

    public LedTextView(@NonNull Context context) {
        super(context);
    }


    public LedTextView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The hour field appears only when hours are above zero. For example, 3725 gives 1 h, 2 min, 5
     * s and shows "01:02:05", while 125 shows "02:05". At zero or below, the countdown stops
     * itself and returns "00:00".
     */
    public String formatTime(long seconds) {
        if (seconds <= 0) {
            stopCountdown();
            setVisibility(GONE);
            if (device != null) {
                device.setRun(false);
                device.setLedOpenTime(0);
            }
            return "00:00";
        } else {
            device.setLedOpenTime((int) seconds);
            long hour = 0, minute = 0, second = 0;
            hour = seconds / 3600;
            minute = seconds % 3600 / 60;
            second = seconds % 60;
            String text = hourFormat(hour) + minuteFormat(minute) + second(second);
            DebugLog.logError("LedTextView", "timer还在跑：" + text);
            return text;
        }
    }

    public void startCountdown() {
        if (device != null) {
            device.setRun(true);
        }
        if (timer == null) {
            // Not a daemon, so the timer thread runs until it is cancelled.
            timer = new Timer(false);
        }
        // A TimerTask can be scheduled only once, so a countdown that is still running gives up
        // its task and the start below makes a fresh one.
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
        if (timerTask == null) {
            timerTask = new TimerTask() {
                @Override
                public void run() {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Post-decrement shows the current value first, so the first tick
                            // displays the starting time and the tick that sees 0 ends the
                            // countdown.
                            setText(formatTime(remainingTime--));
                        }
                    });
                }
            };
        }
        // A cancelled Timer cannot be reused, which is why stopCountdown nulls both objects so the
        // next start creates fresh ones.
        timer.schedule(timerTask, 1, 1000);
        DebugLog.logError("LedTextView", "timer开始指令");
    }

    public void stopCountdown() {
        if (device != null) {
            device.setRun(false);
            device.setLedOpenTime(0);
        }
        if (timer != null) {
            timer.cancel();
        }
        if (timerTask != null) {
            timerTask.cancel();
        }
        timer = null;
        timerTask = null;
        remainingTime = 0;
        setVisibility(GONE);
        DebugLog.logError("LedTextView", "timer停止指令");
    }

    private String second(long second) {
        String text = "";
        if (second < 10) {
            text = "0" + second ;
        } else {
            text = second + "";
        }
        return text;
    }

    private String minuteFormat(long minute) {
        String text = "";
        if (minute < 10) {
            text = "0" + minute + ":";
        } else {
            text = minute + ":";
        }
        return text;
    }

    /**
     * Values of 100 or more are printed in full without padding.
     */
    private String hourFormat(long hour) {
        String text = "";
        if (hour > 0) {
            if (hour < 10) {
                text = "0" + hour + ":";
            } else {
                text = hour + ":";
            }
        }
        return text;
    }

    public long getTimer() {
        return remainingTime;
    }

    public void setContext(Activity activity) {
        this.activity = activity;
    }

    public void setDevice(Device device) {
        this.device = device;
        // Seeds the countdown from the device's stored LED-on time, in seconds.
        this.remainingTime = device.getLedOpenTime();
    }

    public void setTimer(Long time) {
        this.remainingTime = time;
    }
}
