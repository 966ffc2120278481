/*
 * Runnable posted through runOnUiThread that applies grid dimensions, a cell string and an enable
 * flag to the activity's grid view.
 */
package com.dravivia.garmelix.activity;

class LiveViewForTwoDetection$14$6 implements Runnable {
  final LiveViewForTwoDetection$14 parent;
  
  final int width;
  
  final int height;
  
  final String xy;
  
  final int enable;
  
  LiveViewForTwoDetection$14$6(LiveViewForTwoDetection$14 parent, int width, int height, String xy, int enable) {
    this.parent = parent;
    this.width = width;
    this.height = height;
    this.xy = xy;
    this.enable = enable;
  }
  
  public void run() {
    // The argument order is grid height, grid width, 0, then the captured values in constructor
    // order.
    this.parent.activity.detectionGrideView
      .setViewMeasure(this.parent.activity.grideViewHeight, this.parent.activity.grideViewWidth, 0, this.width, this.height, this.xy, this.enable);
  }
}
