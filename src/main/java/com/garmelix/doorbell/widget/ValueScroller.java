/*
 * Moves a float from a start value toward a target, over a time that grows with the ratio between
 * the two values. start records the values and the start time and chooses the duration. Each
 * update call reads the animation clock, moves current closer to the target and returns whether it
 * changed anything; getCurrent gives the latest value. The start and end ints are only stored and
 * returned.
 */
package com.garmelix.doorbell.widget;

import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;

/**
 * 值平滑滚动
 */
public class ValueScroller {
    private boolean finished = true;
    private Interpolator interpolator;
    private int duration;
    private long startTime;
    private float current;
    private float target;
    private int start;
    private int end;

    private boolean isFinished() {
        return finished;
    }

    public boolean update() {
        if (isFinished()) {
            return false;
        }

        long curr = AnimationUtils.currentAnimationTimeMillis();
        long pass = curr - startTime;
        if (pass < duration) {
            float progress = pass;
            progress /= duration;
            progress = interpolator.getInterpolation(progress);
            // Each call closes the given fraction of the remaining gap, so the path depends on how
            // often update runs. For example, current 0, target 100 and progress 0.5 give 50; a
            // later progress of 0.6 then gives 80.
            current += progress * (target - current);
        } else {
            // Once the duration has passed, the value snaps to the target. This call still returns
            // true; the next one returns false.
            current = target;
            finished = true;
        }
        return true;
    }

    public float getCurrent() {
        return current;
    }

    public int getStart() {
        return start;
    }

    public int getEnd() {
        return end;
    }

    public void start(float now, float targetValue, int sdir, int ddir,
                      Interpolator fadeInterpolator) {
        startTime = AnimationUtils.currentAnimationTimeMillis();
        interpolator = fadeInterpolator;
        current = now;
        target = targetValue;
        start = sdir;
        end = ddir;

        // Ratio of the larger value to the smaller, capped at 4. Now 10 and target 20 give 2, so
        // the duration is 220 + sqrt(7200), about 304 ms; the cap limits it to 340 ms. Now 0 with
        // a positive target gives an infinite ratio, which is capped. Both 0 give NaN, the cast
        // makes the duration 0, and the next update snaps to the target.
        float proportion = (target > now) ? target / now : now / target;
        if (proportion > 4) {
            proportion = 4;
        }

        // 变化比例越大，动画时间越长
        duration = (int) (220 + Math.sqrt(proportion * 3600f));
        this.finished = false;
    }

}
