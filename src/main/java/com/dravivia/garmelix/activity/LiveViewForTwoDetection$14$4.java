/*
 * Runnable that makes the activity's third rectangle view visible (0 is VISIBLE) when posted.
 */
package com.dravivia.garmelix.activity;

class LiveViewForTwoDetection$14$4 implements Runnable {
  final LiveViewForTwoDetection$14 parent;
  
  LiveViewForTwoDetection$14$4(LiveViewForTwoDetection$14 parent) {
    this.parent = parent;
  }
  
  public void run() {
    this.parent.activity.detectionCutView3.setVisibility(0);
  }
}
