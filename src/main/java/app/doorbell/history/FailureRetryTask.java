/*
 * Repeats the failed download with the same client, request and temporary file, replacing the
 * stored task.
 */
package app.doorbell.history;

class FailureRetryTask implements Runnable {
    final FailureRetry retry;

    FailureRetryTask(FailureRetry retry) {
        this.retry = retry;
    }

    @Override
    public void run() {
        retry.callback.sdCardDownloader.startDownload(retry.callback.oss, retry.callback.get, retry.callback.tmpFile);
    }
}
