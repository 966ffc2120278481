/*
 * Runs on the UI thread through runOnUiThread, so new Handler() binds there, and starts a retry
 * two seconds later.
 */
package app.doorbell.history;

import android.os.Handler;

class ShortReadRetry implements Runnable {
    final SdDownloadCallback callback;

    ShortReadRetry(SdDownloadCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        new Handler().postDelayed(new ShortReadRetryTask(this), 2000);
    }
}
