package com.garmelix.doorbell.activity;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.model.GetObjectRequest;
import com.alibaba.sdk.android.oss.model.GetObjectResult;
import com.garmelix.doorbell.bean.CoverDownloadState;
import com.garmelix.doorbell.bean.HistoricalMsg;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import app.util.MediaFileUtils;

/**
 * Fetches the cover picture of one history message on its own thread. Given an OSS client, it
 * reads the object straight into the message's cover file; otherwise the name goes to
 * MediaFileUtils.downloadCover, which signs the request for the message itself.
 */
public class CoverDownloadThread extends Thread {

    /**
     * Every cached cover file starts with these bytes; readers skip them before decoding.
     */
    static final byte[] COVER_HEADER = "LiveHome".getBytes();

    final Activity activity;
    final OSSClient oss;
    final HistoricalMsg msg;
    String coverName;

    public CoverDownloadThread(Activity activity, HistoricalMsg msg, String coverName) {
        this(activity, null, msg, coverName);
    }

    public CoverDownloadThread(Activity activity, OSSClient oss, HistoricalMsg msg, String coverName) {
        this.activity = activity;
        this.oss = oss;
        this.msg = msg;
        this.coverName = coverName;
    }

    @Override
    public void run() {
        if (oss == null) {
            coverName = coverName.replace(".mAudioTS", "");
            msg.setCoverDownloadState(CoverDownloadState.Downloading);
            MediaFileUtils.downloadCover(activity, coverName, msg, new Handler(Looper.getMainLooper()));
            return;
        }
        try {
            GetObjectResult result = oss.getObject(new GetObjectRequest(msg.getBucket(), coverName));
            File file = new File(targetPath());
            try (InputStream in = result.getObjectContent(); FileOutputStream out = new FileOutputStream(file, false)) {
                out.write(COVER_HEADER);
                byte[] buffer = new byte[2048];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
            }
            activity.runOnUiThread(() -> msg.setCoverDownloadState(CoverDownloadState.Downloaded));
        } catch (ClientException | ServiceException | IOException e) {
            // The state is left as it was, so the next pass over the list asks again.
            e.printStackTrace();
        }
    }

    /**
     * The file this thread fills: the message's first cover.
     */
    String targetPath() {
        return msg.getCoverPicPath();
    }
}
