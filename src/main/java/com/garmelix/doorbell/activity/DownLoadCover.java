/*
 * Downloads one SD-card recording's cover from OSS on its own thread. run marks the message
 * Downloading and builds an OSS client from the STS values held in ApiUrls and the message's
 * endpoint. It then fetches fileName from the message's bucket and writes the shared cover header,
 * followed by the object's bytes, to the message's cover path, replacing any earlier file. The
 * state becomes Downloaded on the UI thread only after the whole copy has finished.
 */
package com.garmelix.doorbell.activity;

import android.app.Activity;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider;
import com.alibaba.sdk.android.oss.model.GetObjectRequest;
import com.alibaba.sdk.android.oss.model.GetObjectResult;
import com.garmelix.doorbell.bean.CoverDownloadState;
import com.garmelix.doorbell.bean.HistoricalMsgForSDCard;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import app.util.ApiUrls;

/**
 * Fetches the cover of one SD-card recording from OSS on its own thread, signed with the session's
 * STS values, into the message's cover file with the same header as the cloud covers.
 */
public class DownLoadCover extends Thread {

    /**
     * Supplies the application context for the OSS client and the UI thread for the final state
     * change.
     */
    private final Activity activity;
    private final String fileName;
    private final HistoricalMsgForSDCard msg;

    public DownLoadCover(Activity activity, String fileName, HistoricalMsgForSDCard msg) {
        this.activity = activity;
        this.fileName = fileName;
        this.msg = msg;
    }

    @Override
    public void run() {
        msg.setCoverDownloadState(CoverDownloadState.Downloading);
        // The STS values are read when run starts, not in the constructor, so values refreshed
        // between construction and start are the ones used.
        OSSStsTokenCredentialProvider provider = new OSSStsTokenCredentialProvider(ApiUrls.eventAccessKeyId, ApiUrls.eventAccessKeySecret, ApiUrls.eventSecurityToken);
        OSSClient oss = new OSSClient(activity.getApplicationContext(), msg.getEndPoint(), provider);
        try {
            GetObjectResult result = oss.getObject(new GetObjectRequest(msg.getBucket(), fileName));
            // Both streams are closed before Downloaded is posted, even when the copy throws. The
            // false argument truncates an existing cover instead of appending to it.
            try (InputStream in = result.getObjectContent();
                 FileOutputStream out = new FileOutputStream(new File(msg.getCoverPicPath()), false)) {
                out.write(CoverDownloadThread.COVER_HEADER);
                byte[] buffer = new byte[2048];
                int len;
                // read returns -1 only at end of stream, and each pass writes just the len bytes
                // read, so a short last chunk of, say, 300 bytes adds 300 bytes, not 2048.
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
            }
            // Not reached on any caught exception, so a failed download never reports Downloaded.
            activity.runOnUiThread(() -> msg.setCoverDownloadState(CoverDownloadState.Downloaded));
        } catch (ClientException | ServiceException | IOException e) {
            // Only logged, like the cloud covers; the file stays missing.
            e.printStackTrace();
        }
    }
}
