/*
 * Undoes a running download on the given activity: zeroes the progress bar and both percentage
 * labels, deletes the partial output file for the message, sets the cancel flag and hides the
 * loading view. It touches views, so it must run on the main thread.
 */
package com.dravivia.garmelix.activity;

import android.view.View;

import com.dravivia.garmelix.bean.HistoricalMsg;
import com.dravivia.garmelix.sth.DoorbellFileOperator;

class CancelDownloadTask implements Runnable {
    final HistoricalVideosSupportSDCardPro activity;
    final HistoricalMsg historicalMsg;

    CancelDownloadTask(final HistoricalVideosSupportSDCardPro activity, final HistoricalMsg historicalMsg) {
        this.activity = activity;
        this.historicalMsg = historicalMsg;
    }

    @Override
    public void run() {
        activity.progressBar.setProgress(0);
        activity.progressTV.setText("0%");
        activity.progressTVUpload.setText("0%");
        DoorbellFileOperator.deleteOutputFile(DoorbellFileOperator.getOutputFilePath(activity, historicalMsg));
        activity.hasCancel = true;
        activity.mLoading.setVisibility(View.GONE);
    }
}
