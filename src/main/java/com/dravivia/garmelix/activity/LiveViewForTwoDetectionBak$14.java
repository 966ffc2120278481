/*
 * Runnable that refreshes the activity's detection adapter and then closes the progress dialog.
 */
package com.dravivia.garmelix.activity;

import com.dravivia.garmelix.widget.ProgressDialog;

class LiveViewForTwoDetectionBak$14 implements Runnable {
  final LiveViewForTwoDetectionBak activity;
  
  LiveViewForTwoDetectionBak$14(LiveViewForTwoDetectionBak activity) {
    this.activity = activity;
  }
  
  public void run() {
    // The adapter is refreshed before the dialog closes, the same order the parsing runnable uses.
    this.activity.detectionAdapter.notifyDataSetChanged();
    ProgressDialog.closeProgressDialog();
  }
}
