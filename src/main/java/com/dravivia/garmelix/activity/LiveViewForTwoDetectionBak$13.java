/*
 * Runnable that hides (8 is GONE) the rectangle view chosen by the captured id. Ids other than 1,
 * 2 or 3 change nothing.
 */
package com.dravivia.garmelix.activity;

class LiveViewForTwoDetectionBak$13 implements Runnable {
  final LiveViewForTwoDetectionBak activity;
  
  final int id;
  
  LiveViewForTwoDetectionBak$13(LiveViewForTwoDetectionBak activity, int id) {
    this.activity = activity;
    this.id = id;
  }
  
  public void run() {
    if (this.id == 1) {
      this.activity.detectionCutView1.setVisibility(8);
    } else if (this.id == 2) {
      this.activity.detectionCutView2.setVisibility(8);
    } else if (this.id == 3) {
      this.activity.detectionCutView3.setVisibility(8);
    } 
  }
}
