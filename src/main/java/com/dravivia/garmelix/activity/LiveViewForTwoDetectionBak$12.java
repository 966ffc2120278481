/*
 * Runnable that makes the activity's third rectangle view visible (0 is VISIBLE).
 */
package com.dravivia.garmelix.activity;

class LiveViewForTwoDetectionBak$12 implements Runnable {
  final LiveViewForTwoDetectionBak activity;
  
  LiveViewForTwoDetectionBak$12(LiveViewForTwoDetectionBak activity) {
    this.activity = activity;
  }
  
  public void run() {
    this.activity.detectionCutView3.setVisibility(0);
  }
}
