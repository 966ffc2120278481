/*
 * Starts fetching the activity's current download file through startDownloadMP4FromOSS under the
 * first device's folder; serial ABC gives prefix download/ABC/. mDevices must be non-empty.
 */
package com.dravivia.garmelix.activity;

import com.dravivia.garmelix.bean.Device;

class DownloadMp4Task implements Runnable {
    final HistoricalVideosSupportSDCardPro activity;

    DownloadMp4Task(final HistoricalVideosSupportSDCardPro activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.mMsgsSupportSDCardPlaybackPresenter.startDownloadMP4FromOSS(String.format("download/%s/", ((Device) activity.mDevices.get(0)).getSn()), activity.mCurrentDownloadFileName);
    }
}
