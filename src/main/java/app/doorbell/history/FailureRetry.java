/*
 * Runs on the UI thread, where new Handler() binds, and schedules a repeat two seconds after a
 * failed request.
 */
package app.doorbell.history;

import android.os.Handler;

class FailureRetry implements Runnable {
    final SdDownloadCallback callback;

    FailureRetry(SdDownloadCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        new Handler().postDelayed(new FailureRetryTask(this), 2000);
    }
}
