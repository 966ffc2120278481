/*
 * Runnable that makes the activity's first rectangle view visible (0 is VISIBLE) when posted.
 */
package com.dravivia.garmelix.activity;

class LiveViewForTwoDetection$14$2 implements Runnable {
  final LiveViewForTwoDetection$14 parent;
  
  LiveViewForTwoDetection$14$2(LiveViewForTwoDetection$14 parent) {
    this.parent = parent;
  }
  
  public void run() {
    this.parent.activity.detectionCutView1.setVisibility(0);
  }
}
