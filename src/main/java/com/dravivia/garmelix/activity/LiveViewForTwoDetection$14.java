/*
 * Parses a detection-range reply and turns it into the activity's detection list and on-screen
 * overlays. The reply object must have a resultCode of 0, and res must not be -1. In grid mode,
 * monitor_range is one object whose hex-encoded list is decoded and posted to the grid view.
 * Otherwise it is an array of regions. Each region is either a polygon of up to eight relative
 * points or a rectangle in a 640x360 frame. Each is scaled by detectionBigW and detectionBigH,
 * added to detectionList, and shown in drag-polygon or rectangle views 1 to 3. A run that finishes
 * refreshes the adapter, and every path ends by closing the progress dialog.
 */
package com.dravivia.garmelix.activity;

import android.graphics.PointF;

import com.dravivia.garmelix.bean.Detection;
import com.dravivia.garmelix.widget.DragPolygonView;
import com.dravivia.garmelix.widget.EUtils;
import com.dravivia.garmelix.widget.ProgressDialog;

import org.json.JSONArray;
import org.json.JSONObject;

class LiveViewForTwoDetection$14 implements Runnable
{
  final LiveViewForTwoDetection activity;
  /**
   * Expected to be a JSONObject. Any other type throws on the cast, and the outer catch only
   * closes the dialog.
   */
  final Object data;
  /**
   * A value of -1 skips all parsing, but the adapter is still refreshed and the dialog closed.
   */
  final int res;
  
  LiveViewForTwoDetection$14(LiveViewForTwoDetection activity, Object paramObject, int paramInt)
  {
    this.activity = activity;
    this.data = paramObject;
    this.res = paramInt;
  }
  
  public void run() {
    try {
      JSONObject content = (JSONObject)this.data;

      // A missing resultCode makes getInt throw. The catch then closes the dialog without
      // refreshing the adapter.
      if ((this.res != -1) &&
              (content.getInt("resultCode") == 0)) {
        if (content.has("content")) {
          JSONObject contentData = (JSONObject)content.get("content");
          if ((contentData != null) && (contentData.has("monitor_range"))) {
            // The mode flag decides the shape of monitor_range: a single object for the grid, an
            // array of regions otherwise.
            if (this.activity.isGrideView) {
              JSONObject detectionData = contentData.getJSONObject("monitor_range");
              if ((detectionData != null) && (detectionData.has("list")))
              {
                // Failures inside this block are swallowed. Control then falls through to the
                // adapter refresh and dialog close.
                try
                {
                  String xy = detectionData.getString("list");
                  int enable = detectionData.getInt("enable");
                  int width = detectionData.getInt("width");
                  int height = detectionData.getInt("height");
                  // A null decode result skips the grid update.
                  xy = EUtils.fromHexString(xy);
                  if (xy != null)
                    this.activity.runOnUiThread(new LiveViewForTwoDetection$14$1(this, width, height, xy, enable));
                } catch (Exception e) {
                }
              }
            } else {
              // A non-array value here throws to the outer catch. The list is then not refreshed.
              JSONArray detectionDataList = contentData.getJSONArray("monitor_range");

              if (detectionDataList != null) {
                for (int i = 0; i < detectionDataList.length(); i++) {
                  // A non-object entry throws to the outer catch and stops the loop. Regions added
                  // before it stay in detectionList.
                  JSONObject detectionData = (JSONObject)detectionDataList.get(i);
                  if (detectionData != null) {
                    // The id is parsed from its string form, so both 2 and "2" work. A non-numeric
                    // id aborts parsing.
                    int id = Integer.valueOf(detectionData.get("id").toString()).intValue();
                    String name = "";
                    if (detectionData.has("name")) {
                      name = detectionData.get("name").toString();
                    }
                    // Unfilled corners keep 0. A polygon with fewer than eight points gets its
                    // remaining points at (0, 0).
                    float x1 = 0.0F; float y1 = 0.0F;
                    float x2 = 0.0F; float y2 = 0.0F;
                    float x3 = 0.0F; float y3 = 0.0F;
                    float x4 = 0.0F; float y4 = 0.0F;
                    float x5 = 0.0F; float y5 = 0.0F;
                    float x6 = 0.0F; float y6 = 0.0F;
                    float x7 = 0.0F; float y7 = 0.0F;
                    float x8 = 0.0F; float y8 = 0.0F;
                    if (this.activity.isPolygon) {
                      if (detectionData.has("points")) {
                        JSONArray points = detectionData.getJSONArray("points");
                        if ((points != null) && (points.length() > 0)) {
                          // Point coordinates are relative and scaled to the detection area size
                          for (int j = 0; j < points.length(); j++) {
                            JSONObject point = (JSONObject)points.get(j);
                            if (point != null) {
                              float pointX = Float.valueOf(point.get("x").toString()).floatValue();
                              float pointY = Float.valueOf(point.get("y").toString()).floatValue();
                              // Only indices 0 to 7 are stored, so a ninth point or later is read
                              // but dropped. Example: x 0.25 with detectionBigW 400 gives x1 =
                              // 100.
                              if (j == 0) {
                                x1 = pointX * this.activity.detectionBigW;
                                y1 = pointY * this.activity.detectionBigH;
                              }
                              else if (j == 1) {
                                x2 = pointX * this.activity.detectionBigW;
                                y2 = pointY * this.activity.detectionBigH;
                              }
                              else if (j == 2) {
                                x3 = pointX * this.activity.detectionBigW;
                                y3 = pointY * this.activity.detectionBigH;
                              }
                              else if (j == 3) {
                                x4 = pointX * this.activity.detectionBigW;
                                y4 = pointY * this.activity.detectionBigH;
                              }
                              else if (j == 4) {
                                x5 = pointX * this.activity.detectionBigW;
                                y5 = pointY * this.activity.detectionBigH;
                              }
                              else if (j == 5) {
                                x6 = pointX * this.activity.detectionBigW;
                                y6 = pointY * this.activity.detectionBigH;
                              }
                              else if (j == 6) {
                                x7 = pointX * this.activity.detectionBigW;
                                y7 = pointY * this.activity.detectionBigH;
                              }
                              else if (j == 7) {
                                x8 = pointX * this.activity.detectionBigW;
                                y8 = pointY * this.activity.detectionBigH;
                              } 
                            } 
                          } 
                          // The detection is added to the list before the polygon is built. It
                          // stays there even if the build fails below.
                          Detection detection = new Detection();
                          detection.setId(id);
                          detection.setPolygon(true);
                          detection.setName(name);
                          detection.setX1(x1);
                          detection.setY1(y1);
                          detection.setX2(x2);
                          detection.setY2(y2);
                          detection.setX3(x3);
                          detection.setY3(y3);
                          detection.setX4(x4);
                          detection.setY4(y4);
                          detection.setX5(x5);
                          detection.setY5(y5);
                          detection.setX6(x6);
                          detection.setY6(y6);
                          detection.setX7(x7);
                          detection.setY7(y7);
                          detection.setX8(x8);
                          detection.setY8(y8);
                          this.activity.detectionList.add(detection);
                          DragPolygonView.Polygon polygon = null;
                          try {
                            polygon = new DragPolygonView.Polygon();
                            // The polygon always gets eight points, including any zero-filled
                            // ones.
                            polygon.setPoints(new PointF[] { new PointF(x1, y1), new PointF(x2, y2), new PointF(x3, y3), new PointF(x4, y4), new PointF(x5, y5), new PointF(x6, y6), new PointF(x7, y7), new PointF(x8, y8) });
                          } catch (Exception e) {
                            // Stop parsing without refreshing the list
                            ProgressDialog.closeProgressDialog();
                            // Returning here skips the adapter refresh.
                            return;
                          }
                          // An id outside 1 to 3 leaves the detection in the list but updates no
                          // view.
                          if (id == 1) {
                            this.activity.dragPolygonView1.setAllowDrawDetection(false);
                            // The view is emptied before the add, so it holds only this region's
                            // polygon.
                            this.activity.dragPolygonView1.removeAllPolygon();
                            this.activity.dragPolygonView1.addPolygon(polygon);
                            this.activity.dragPolygonView1.setVisibility(0);
                          } else if (id == 2) {
                            this.activity.dragPolygonView2.setAllowDrawDetection(false);
                            this.activity.dragPolygonView2.removeAllPolygon();
                            this.activity.dragPolygonView2.addPolygon(polygon);
                            this.activity.dragPolygonView2.setVisibility(0);
                          } else if (id == 3) {
                            this.activity.dragPolygonView3.setAllowDrawDetection(false);
                            this.activity.dragPolygonView3.removeAllPolygon();
                            this.activity.dragPolygonView3.addPolygon(polygon);
                            this.activity.dragPolygonView3.setVisibility(0);
                          }
                        }
                        else if (id == 1) {
                          // This runs when the points array is empty. A region with no points key
                          // neither hides a view nor adds a detection.
                          this.activity.dragPolygonView1.setVisibility(8);
                        } else if (id == 2) {
                          this.activity.dragPolygonView2.setVisibility(8);
                        } else if (id == 3) {
                          this.activity.dragPolygonView3.setVisibility(8);
                        } 
                      } 
                    } else {
                      // All four keys are required. A missing one throws to the outer catch.
                      float x11 = Float.valueOf(detectionData.get("x1").toString()).floatValue();
                      float y11 = Float.valueOf(detectionData.get("y1").toString()).floatValue();
                      float x22 = Float.valueOf(detectionData.get("x2").toString()).floatValue();
                      float y22 = Float.valueOf(detectionData.get("y2").toString()).floatValue();
                      // All four values at 0 or below mark an unset region, which is hidden
                      // instead of drawn.
                      if ((x11 > 0.0F) || (y11 > 0.0F) || (x22 > 0.0F) || (y22 > 0.0F))
                      {
                        // Rectangle coordinates come in a 640x360 frame
                        x11 = x11 * this.activity.detectionBigW / 640.0F;
                        // Example: x1 320 with detectionBigW 1280 gives 640, and y1 180 with
                        // detectionBigH 720 gives 360.
                        y11 = y11 * this.activity.detectionBigH / 360.0F;
                        x22 = x22 * this.activity.detectionBigW / 640.0F;
                        y22 = y22 * this.activity.detectionBigH / 360.0F;

                        Detection detection = new Detection();
                        detection.setId(id);
                        detection.setName(name);
                        detection.setX1(x11);
                        detection.setY1(y11);
                        detection.setX2(x22);
                        detection.setY2(y22);
                        this.activity.detectionList.add(detection);

                        if (id == 1) {
                          // The coordinates are set directly. Only the visibility change is posted
                          // to mPlayBackground's queue.
                          this.activity.detectionCutView1.setPoint(x11, y11, x22, y22);
                          this.activity.mPlayBackground.post(new LiveViewForTwoDetection$14$2(this));
                        } else if (id == 2) {
                          this.activity.detectionCutView2.setPoint(x11, y11, x22, y22);
                          this.activity.mPlayBackground.post(new LiveViewForTwoDetection$14$3(this));
                        } else if (id == 3) {
                          this.activity.detectionCutView3.setPoint(x11, y11, x22, y22);
                          this.activity.mPlayBackground.post(new LiveViewForTwoDetection$14$4(this));
                        }
                      } else {
                        // The hide is posted the same way as the show, so it runs after any
                        // visibility change already queued.
                        this.activity.mPlayBackground.post(new LiveViewForTwoDetection$14$5(this, id));
                      } 
                    } 
                  } 
                }
              }
            }
          } else if (this.activity.isGrideView) {
            // No range configured: show an empty default grid
            this.activity.runOnUiThread(new LiveViewForTwoDetection$14$6(this, 24, 18, "", 0));
          } 
        }

      }

      // This is reached after a parse, a skipped parse, or a swallowed grid error.
      this.activity.detectionAdapter.notifyDataSetChanged();
      ProgressDialog.closeProgressDialog();
    } catch (Exception e) {
      // A parse error ends here: the dialog closes but the adapter is not refreshed.
      ProgressDialog.closeProgressDialog();
    }
  }
}
