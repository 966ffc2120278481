/*
 * Counts touch-downs on a view and reports one, two or three taps to a callback, then resets. Each
 * touch-down posts its own task delayed by 300 ms. The first task to run reads the count, clears
 * the other pending tasks and resets the count to zero. Four or more taps match no branch and are
 * dropped.
 */
package app.util;

import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

public class MultiTapListener implements View.OnTouchListener {

    private static int DELAY_MS = 300;

    private int tapCount = 0;

    private MultiTapCallback callback;

    private Handler handler;

    public MultiTapListener(MultiTapCallback callback) {
        this.callback = callback;
        handler = new Handler();
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {

            tapCount = tapCount + 1;

            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    if (tapCount == 1) {
                        callback.onSingleTap();
                    } else if (tapCount == 2) {
                        callback.onDoubleTap();
                    } else if (tapCount == 3) {
                        callback.onTripleTap();
                    }
                    handler.removeCallbacksAndMessages(null);
                    tapCount = 0;
                }
            }, DELAY_MS);
        }
        // Returning false leaves the touch unconsumed, so the view's other handling still runs.
        return false;
    }

    public interface MultiTapCallback {

        void onSingleTap();

        void onTripleTap();

        void onDoubleTap();
    }
}
