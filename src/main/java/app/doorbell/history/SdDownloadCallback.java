/*
 * Handles each response to a clip download and decides whether to retry, fail or complete. A
 * response more than 20 bytes short of the message's length, or a failed request, schedules
 * ShortReadRetry or FailureRetry on the UI thread. Once the shared retry count passes 250, the
 * output file is closed and deleted and onError is sent instead. An acceptable response is copied
 * in 2048-byte reads into the temporary file with percentage progress, and then onComplete is sent
 * once.
 */
package app.doorbell.history;

import app.util.MediaFileUtils;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.model.GetObjectRequest;
import com.alibaba.sdk.android.oss.model.GetObjectResult;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

class SdDownloadCallback implements OSSCompletedCallback<GetObjectRequest, GetObjectResult> {
    final SdCardDownloader sdCardDownloader;
    final OSSClient oss;
    final GetObjectRequest get;
    final File tmpFile;

    SdDownloadCallback(SdCardDownloader sdCardDownloader, OSSClient oss, GetObjectRequest get,
                       File tmpFile) {
        this.sdCardDownloader = sdCardDownloader;
        this.oss = oss;
        this.get = get;
        this.tmpFile = tmpFile;
    }

    @Override
    public void onSuccess(GetObjectRequest request, GetObjectResult result) {
        long totalBytes = result.getContentLength();
        // A response noticeably shorter than the expected length is retried
        if (sdCardDownloader.msg.getLength() - totalBytes > 20) {
            // For an expected length of 1000, a 975-byte response differs by 25 and is retried,
            // while 985 bytes differ by 15 and are accepted.
            sdCardDownloader.downloadTask.cancel();
            // The count is checked before it is incremented, so retries happen at counts 0 to 250,
            // 251 in all, and the next miss sends onError; short reads and failures share this
            // count.
            if (sdCardDownloader.retryCount <= 250) {
                sdCardDownloader.retryCount++;
                sdCardDownloader.activity.runOnUiThread(new ShortReadRetry(this));
            } else {
                if (!sdCardDownloader.completed) {
                    sdCardDownloader.closeFile();
                    MediaFileUtils.deleteFile(MediaFileUtils.recordedVideoPath(
                            sdCardDownloader.activity, sdCardDownloader.msg));
                    sdCardDownloader.listener.onError();
                }
            }
            return;
        }

        int read = 0;
        int alreadyRead = 0;
        boolean readFailed = false;

        InputStream input = result.getObjectContent();
        byte[] buffer = new byte[2048];
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(tmpFile);
            while ((read = input.read(buffer)) != -1) {
                fos.write(buffer, 0, read);
                alreadyRead += read;
                // Progress is bytes so far times 100 over the content length, so 1024 of 4096
                // gives 25.
                int percentage = (int) (alreadyRead * 100L / result.getContentLength());
                if (percentage > 100) {
                    percentage = 100;
                }
                if (sdCardDownloader.listener != null) {
                    sdCardDownloader.listener.onProgress(percentage);
                }
            }
            fos.flush();
        } catch (IOException e) {
            e.printStackTrace();
            readFailed = true;
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // A read that stopped on an IOException drops the partial file and goes through the
        // failure path, sharing its retry count; completed keeps onComplete to one call.
        if (readFailed) {
            tmpFile.delete();
            onFailure(request, null, null);
            return;
        }
        // A response read whole resets the count, so the 250 limit applies only to consecutive
        // misses.
        sdCardDownloader.retryCount = 0;
        if (!sdCardDownloader.completed) {
            sdCardDownloader.completed = true;
            sdCardDownloader.listener.onComplete();
        }

    }

    @Override
    public void onFailure(GetObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
        if (sdCardDownloader.retryCount <= 250) {
            sdCardDownloader.retryCount++;
            sdCardDownloader.activity.runOnUiThread(new FailureRetry(this));
        } else {
            if (!sdCardDownloader.completed) {
                sdCardDownloader.closeFile();
                MediaFileUtils.deleteFile(MediaFileUtils.recordedVideoPath(sdCardDownloader.activity, sdCardDownloader.msg));
                sdCardDownloader.listener.onError();
            }
        }
    }
}
