/*
 * Turns a device reply describing up to three monitored regions into on-screen overlays for the
 * activity that created this task. The task reads the JSON reply, scales each region's coordinates
 * into the activity's detection area (detectionBigW by detectionBigH), appends a Detection per
 * drawn region to the activity's detectionList, and shows or hides the overlay view whose index
 * matches the region id. The activity's isPolygon flag picks between two-corner rectangles and
 * point lists. After parsing, the list adapter is refreshed and the progress dialog closed; if
 * anything throws, the dialog is still closed but the adapter is not refreshed.
 */
package com.dravivia.garmelix.activity;

import android.graphics.PointF;
import android.view.View;

import com.dravivia.garmelix.bean.Detection;
import com.dravivia.garmelix.widget.DragPolygonView;
import com.dravivia.garmelix.widget.ProgressDialog;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds a reply and its result flag until run; all state it reads or changes lives on the activity
 * passed in.
 */
class DetectionResultTask implements Runnable{
    /**
     * Expected to be a JSONObject; any other type makes the cast in run throw, which only closes
     * the progress dialog.
     */
    final Object data;
    /**
     * A value of -1 skips all parsing, so run then only refreshes the adapter and closes the
     * dialog.
     */
    final int res;
    final LiveViewForTwoDetectionBak1 activity;
    DetectionResultTask(LiveViewForTwoDetectionBak1 activity,Object data,int res){
        this.activity = activity;
        this.data = data;
        this.res = res;
    }
    @Override
    public void run() {
        // A missing key, a wrong cast or an unparsable number anywhere below lands in the catch,
        // leaving any entries already appended in detectionList without an adapter refresh.
        try{
            JSONObject obj = (JSONObject)data;
            if (res != -1) {
                int code = obj.getInt("resultCode");
                // Only resultCode 0 is parsed; any other code falls through to the adapter refresh
                // with no list or view changes.
                if (code == 0) {
                    if (obj.has("content")) {
                        JSONObject contents = (JSONObject) obj.get("content");
                        if(contents!=null&&contents.has("monitor_range")) {
                            JSONArray monitor_range = contents.getJSONArray("monitor_range");
                            if (monitor_range != null) {
                                // Each entry is one region. This task appends to detectionList and
                                // never clears it, so clearing before a repeat request is up to
                                // the caller.
                                for (int i = 0; i < monitor_range.length(); i++) {
                                    JSONObject jsonobj = (JSONObject) monitor_range.get(i);
                                    if (jsonobj != null) {
                                        // The id is read as text and parsed, so it works whether
                                        // the reply holds it as a number or a string; a
                                        // non-numeric id throws.
                                        int id = Integer.valueOf(jsonobj.get("id").toString());
                                        String name = "";
                                        if (jsonobj.has("name")) {
                                            name = jsonobj.get("name").toString();
                                        }
                                        // Rectangle mode expects corner keys x1, y1, x2 and y2;
                                        // polygon mode expects a points array instead.
                                        if (!activity.isPolygon) {// 长方形
                                            float x1 = Float.valueOf(jsonobj.get("x1").toString());
                                            float y1 = Float.valueOf(jsonobj.get("y1").toString());
                                            float x2 = Float.valueOf(jsonobj.get("x2").toString());
                                            float y2 = Float.valueOf(jsonobj.get("y2").toString());
                                            // A region whose four coordinates are all zero or
                                            // negative counts as unset: no Detection is added and
                                            // the matching view is hidden.
                                            if (x1 > 0 || y1 > 0 || x2 > 0 || y2 > 0) {
                                                // rectangle coordinates come in a 640x360 frame
                                                float ax1 = x1 * activity.detectionBigW / 640;
                                                // Each axis is scaled on its own, so with
                                                // detectionBigW 1280 and detectionBigH 720 a corner
                                                // at (320, 90) becomes (640, 180).
                                                float ay1 = y1 * activity.detectionBigH / 360;
                                                float bx2 = x2 * activity.detectionBigW / 640;
                                                float by2 = y2 * activity.detectionBigH / 360;
                                                Detection detection = new Detection();
                                                detection.setId(id);
                                                detection.setName(name);
                                                detection.setX1(ax1);
                                                detection.setY1(ay1);
                                                detection.setX2(bx2);
                                                detection.setY2(by2);
                                                // The list entry is added for every id, but only ids
                                                // 1 to 3 have an overlay view; other ids appear in
                                                // the list alone.
                                                activity.detectionList.add(detection);
                                                if (id == 1) {
                                                    activity.detectionCutView1.setPoint(ax1, ay1, bx2, by2);
                                                    // Only the visibility change is posted to
                                                    // mPlayBackground's queue; setPoint above runs
                                                    // directly in this task.
                                                    activity.mPlayBackground.post(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            activity.detectionCutView1.setVisibility(View.VISIBLE);
                                                        }
                                                    });
                                                } else if (id == 2) {
                                                    activity.detectionCutView2.setPoint(ax1, ay1, bx2, by2);
                                                    activity.mPlayBackground.post(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            activity.detectionCutView2.setVisibility(View.VISIBLE);
                                                        }
                                                    });
                                                } else if (id == 3) {
                                                    activity.detectionCutView3.setPoint(ax1, ay1, bx2, by2);
                                                    activity.mPlayBackground.post(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            activity.detectionCutView3.setVisibility(View.VISIBLE);
                                                        }
                                                    });
                                                }
                                            } else {
                                                // The hide is posted to mPlayBackground's queue, the
                                                // same way the show is in the branch above.
                                                activity.mPlayBackground.post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        if (id == 1) {
                                                            activity.detectionCutView1.setVisibility(View.GONE);
                                                        } else if (id == 2) {
                                                            activity.detectionCutView2.setVisibility(View.GONE);
                                                        } else if (id == 3) {
                                                            activity.detectionCutView3.setVisibility(View.GONE);
                                                        }
                                                    }
                                                });
                                            }
                                        } else {
                                            //多边型
                                            if (!jsonobj.has("points"))
                                                continue;
                                            // Entries without a points key were skipped just above
                                            // with no list entry and no view change.
                                            JSONArray points = jsonobj.getJSONArray("points");
                                            // An empty points list hides the matching polygon view
                                            // and adds no Detection.
                                            if (points == null || points.length() <= 0) {
                                                if (id == 1) {
                                                    activity.dragPolygonView1.setVisibility(View.GONE);
                                                } else if (id == 2) {
                                                    activity.dragPolygonView2.setVisibility(View.GONE);
                                                } else if (id == 3) {
                                                    activity.dragPolygonView3.setVisibility(View.GONE);
                                                }
                                            } else {
                                                // Unfilled slots keep (0, 0), so a region with three
                                                // points still yields eight points, five of them at
                                                // the origin.
                                                float x1 = 0;
                                                float y1 = 0;
                                                float x2 = 0;
                                                float y2 = 0;
                                                float x3 = 0;
                                                float y3 = 0;
                                                float x4 = 0;
                                                float y4 = 0;
                                                float x5 = 0;
                                                float y5 = 0;
                                                float x6 = 0;
                                                float y6 = 0;
                                                float x7 = 0;
                                                float y7 = 0;
                                                float x8 = 0;
                                                float y8 = 0;
                                                // Only the first eight points are stored; later ones
                                                // are read but dropped, and a null entry leaves its
                                                // slot at zero.
                                                for (int p = 0; p < points.length(); p++) {
                                                    JSONObject pobj = (JSONObject) points.get(p);
                                                    if (pobj != null) {
                                                        float x = Float.valueOf(pobj.get("x").toString());
                                                        float y = Float.valueOf(pobj.get("y").toString());
                                                        if (p == 0) {
                                                            // Polygon points are fractions of the area, unlike
                                                            // the rectangle's 640x360 frame: x 0.25 with
                                                            // detectionBigW 1280 gives 320.
                                                            x1 = x * activity.detectionBigW;
                                                            y1 = y * activity.detectionBigH;
                                                        } else if (p == 1) {
                                                            x2 = x * activity.detectionBigW;
                                                            y2 = y * activity.detectionBigH;
                                                        } else if (p == 2) {
                                                            x3 = x * activity.detectionBigW;
                                                            y3 = y * activity.detectionBigH;
                                                        } else if (p == 3) {
                                                            x4 = x * activity.detectionBigW;
                                                            y4 = y * activity.detectionBigH;
                                                        } else if (p == 4) {
                                                            x5 = x * activity.detectionBigW;
                                                            y5 = y * activity.detectionBigH;
                                                        } else if (p == 5) {
                                                            x6 = x * activity.detectionBigW;
                                                            y6 = y * activity.detectionBigH;
                                                        } else if (p == 6) {
                                                            x7 = x * activity.detectionBigW;
                                                            y7 = y * activity.detectionBigH;
                                                        } else if (p == 7) {
                                                            x8 = x * activity.detectionBigW;
                                                            y8 = y * activity.detectionBigH;
                                                        }
                                                    }
                                                }
                                                // Marked as a polygon so consumers of detectionList
                                                // know to read all eight point pairs rather than the
                                                // two rectangle corners.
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
                                                activity.detectionList.add(detection);
                                                DragPolygonView.Polygon polygon = new DragPolygonView.Polygon();
                                                // Always passes all eight points, including any zero
                                                // slots, so the view gets a fixed-size shape.
                                                polygon.setPoints(new PointF(x1, y1), new PointF(x2, y2), new PointF(x3, y3), new PointF(x4, y4), new PointF(x5, y5), new PointF(x6, y6), new PointF(x7, y7), new PointF(x8, y8));
                                                if (id == 1) {
                                                    // Drawing is switched off, then the view's polygons
                                                    // are replaced by this one, so a view never holds
                                                    // more than the latest polygon for its id.
                                                    activity.dragPolygonView1.setAllowDrawDetection(false);
                                                    activity.dragPolygonView1.removeAllPolygon();
                                                    activity.dragPolygonView1.addPolygon(polygon);
                                                    activity.dragPolygonView1.setVisibility(View.VISIBLE);
                                                } else if (id == 2) {
                                                    activity.dragPolygonView2.setAllowDrawDetection(false);
                                                    activity.dragPolygonView2.removeAllPolygon();
                                                    activity.dragPolygonView2.addPolygon(polygon);
                                                    activity.dragPolygonView2.setVisibility(View.VISIBLE);
                                                } else if (id == 3) {
                                                    activity.dragPolygonView3.setAllowDrawDetection(false);
                                                    activity.dragPolygonView3.removeAllPolygon();
                                                    activity.dragPolygonView3.addPolygon(polygon);
                                                    activity.dragPolygonView3.setVisibility(View.VISIBLE);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // A single refresh after the loop makes the list show every entry appended during this
            // run.
            activity.detectionAdapter.notifyDataSetChanged();
            ProgressDialog.closeProgressDialog();
        }catch (Exception e){
            // On any failure the dialog is still dismissed so the screen does not stay blocked.
            ProgressDialog.closeProgressDialog();
        }
    }
}
