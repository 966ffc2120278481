package com.garmelix.doorbell.activity;

import android.app.Activity;

import com.alibaba.sdk.android.oss.OSSClient;
import com.garmelix.doorbell.bean.HistoricalMsg;

/**
 * Fetches the second camera's cover of a two-channel history message, into the message's second
 * cover file.
 */
public class Cover2DownloadThread extends CoverDownloadThread {

    public Cover2DownloadThread(Activity activity, OSSClient oss, HistoricalMsg msg, String coverName) {
        super(activity, oss, msg, coverName);
    }

    @Override
    String targetPath() {
        return msg.getCover2PicPath();
    }
}
