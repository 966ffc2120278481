/*
 * Runnable that makes the activity's first rectangle view visible (0 is VISIBLE).
 */
package com.dravivia.garmelix.activity;

class LiveViewForTwoDetectionBak$10 implements Runnable {
  final LiveViewForTwoDetectionBak activity;
  
  LiveViewForTwoDetectionBak$10(LiveViewForTwoDetectionBak activity) {
    this.activity = activity;
  }
  
  public void run() {
    this.activity.detectionCutView1.setVisibility(0);
  }
}
