/*
 * Runnable that hides the rectangle view matching the captured id. 8 is GONE.
 */
package com.dravivia.garmelix.activity;

class LiveViewForTwoDetection$14$5 implements Runnable {
  final LiveViewForTwoDetection$14 parent;
  
  /**
   * Only 1, 2 and 3 select a view; any other id makes run do nothing.
   */
  final int id;
  
  LiveViewForTwoDetection$14$5(LiveViewForTwoDetection$14 parent, int id) {
    this.parent = parent;
    this.id = id;
  }
  
  public void run() {
    if (this.id == 1) {
      this.parent.activity.detectionCutView1.setVisibility(8);
    } else if (this.id == 2) {
      this.parent.activity.detectionCutView2.setVisibility(8);
    } else if (this.id == 3) {
      this.parent.activity.detectionCutView3.setVisibility(8);
    } 
  }
}
