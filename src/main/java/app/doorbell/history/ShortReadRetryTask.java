/*
 * Repeats the download after a short read, with the same client, request and temporary file.
 */
package app.doorbell.history;

class ShortReadRetryTask implements Runnable {
    final ShortReadRetry retry;

    ShortReadRetryTask(ShortReadRetry retry) {
        this.retry = retry;
    }

    @Override
    public void run() {
        retry.callback.sdCardDownloader.startDownload(retry.callback.oss, retry.callback.get, retry.callback.tmpFile);
    }
}
