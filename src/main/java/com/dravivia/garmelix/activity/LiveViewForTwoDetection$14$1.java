/*
 * Runnable that hands a decoded grid range to the activity's grid view. It runs through
 * runOnUiThread.
 */
package com.dravivia.garmelix.activity;

class LiveViewForTwoDetection$14$1 implements Runnable {
  final LiveViewForTwoDetection$14 parent;
  
  final int width;
  
  final int height;
  
  final String xy;
  
  final int enable;
  
  LiveViewForTwoDetection$14$1(LiveViewForTwoDetection$14 parent, int width, int height, String xy, int enable) {
    this.parent = parent;
    this.width = width;
    this.height = height;
    this.xy = xy;
    this.enable = enable;
  }
  
  public void run() {
    // The arguments go in this order: the activity's grid height, then its grid width, then a
    // fixed 0, then the captured width, height, cell string and enable flag in constructor order.
    this.parent.activity.detectionGrideView
      .setViewMeasure(this.parent.activity.grideViewHeight, this.parent.activity.grideViewWidth, 0, this.width, this.height, this.xy, this.enable);
  }
}
