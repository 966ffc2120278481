/*
 * Keeps a live list of polygons and draws each one filled and outlined, with corner handles while
 * editing is on. ACTION_DOWN picks the first vertex within touchRadius, or else the first polygon
 * containing the touch, and stores it in touchedPolygon and touchedPoint. ACTION_MOVE moves that
 * vertex or the whole polygon by the finger's delta, kept inside the view. ACTION_UP or
 * ACTION_CANCEL clears the choice and notifies the listener.
 */
package com.garmelix.doorbell.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Region;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 可拖动的多边形检测区域：按住顶点拖动改变形状，按住区域内部拖动整个区域，
 * 抬起时通知 TouchUpListener。坐标是本视图的像素坐标。
 */
public class DragPolygonView extends View {

    /**
     * 一个多边形区域，顶点按顺序连接
     */
    public static class Polygon {
        /**
         * setPoints keeps the passed array itself, so dragging changes the caller's PointF objects
         * in place.
         */
        private PointF[] points = new PointF[]{};

        public PointF[] getPoints() {
            return points;
        }

        public void setPoints(PointF... points) {
            this.points = points;
        }
    }

    /**
     * getPolygons returns this list itself, not a copy.
     */
    private final List<Polygon> polygons = new ArrayList<>();
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint pointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private int lineNormalColor = Color.WHITE;
    private int fillNormalColor = Color.TRANSPARENT;
    private int lineSelectedColor = Color.WHITE;
    private int linePressedColor = Color.WHITE;

    //是否允许触摸修改区域
    private boolean drawDetectionAllowed = true;
    private boolean drawCircle = true;
    private CutTopView.TouchUpListener touchUpListener = null;

    // 当前拖动的多边形和顶点，顶点为 -1 时拖动整个多边形
    private Polygon touchedPolygon = null;
    /**
     * -1 means the whole of touchedPolygon is being dragged rather than one vertex.
     */
    private int touchedPoint = -1;
    private float lastTouchX;
    private float lastTouchY;
    /**
     * Radius for hitting a vertex; handles are drawn at a third of it.
     */
    private final float touchRadius;

    public DragPolygonView(Context context) {
        this(context, null);
    }

    public DragPolygonView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DragPolygonView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchRadius = ToastUtils.dpToPx(20, context.getResources());
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(ToastUtils.dpToPx(2, context.getResources()));
        fillPaint.setStyle(Paint.Style.FILL);
        pointPaint.setStyle(Paint.Style.FILL);
    }

    public List<Polygon> getPolygons() {
        return polygons;
    }

    public void addPolygon(Polygon polygon) {
        polygons.add(polygon);
        invalidate();
    }

    public void clearPolygons() {
        polygons.clear();
        touchedPolygon = null;
        invalidate();
    }

    public void setLineNormalColor(int color) {
        lineNormalColor = color;
        invalidate();
    }

    public void setFillNormalColor(int color) {
        fillNormalColor = color;
        invalidate();
    }

    public void setLineSelectedColor(int color) {
        lineSelectedColor = color;
        invalidate();
    }

    public void setLinePressedColor(int color) {
        linePressedColor = color;
        invalidate();
    }

    /**
     * 设置能否拖动区域
     */
    public void setAllowDrawDetection(boolean isDrawing) {
        this.drawDetectionAllowed = isDrawing;
        invalidate();
    }

    /** Whether the corner handles of the areas are drawn. */
    public void setDrawCircle(boolean drawCircle) {
        this.drawCircle = drawCircle;
        invalidate();
    }

    public void setOnTouchUp(CutTopView.TouchUpListener onTouchUp) {
        this.touchUpListener = onTouchUp;
    }

    /**
     * Joins the points in order and closes back to the first one.
     */
    private Path pathOf(Polygon polygon) {
        Path path = new Path();
        PointF[] points = polygon.getPoints();
        for (int i = 0; i < points.length; i++) {
            if (i == 0) {
                path.moveTo(points[i].x, points[i].y);
            } else {
                path.lineTo(points[i].x, points[i].y);
            }
        }
        path.close();
        return path;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (Polygon polygon : polygons) {
            // Polygons without points are skipped.
            if (polygon.getPoints().length == 0) {
                continue;
            }
            Path path = pathOf(polygon);
            fillPaint.setColor(fillNormalColor);
            canvas.drawPath(path, fillPaint);
            // The outline colour depends only on whether editing is on; the pressed vertex is
            // marked through its handle colour alone.
            linePaint.setColor(drawDetectionAllowed ? lineSelectedColor : lineNormalColor);
            canvas.drawPath(path, linePaint);
            if (drawDetectionAllowed && drawCircle) {
                PointF[] points = polygon.getPoints();
                for (int i = 0; i < points.length; i++) {
                    boolean pressed = polygon == touchedPolygon && i == touchedPoint;
                    pointPaint.setColor(pressed ? linePressedColor : lineSelectedColor);
                    canvas.drawCircle(points[i].x, points[i].y, touchRadius / 3, pointPaint);
                }
            }
        }
    }

    /**
     * Rasterises the path into a Region clipped to its bounds and tests integer-truncated
     * coordinates.
     */
    private boolean contains(Polygon polygon, float x, float y) {
        Path path = pathOf(polygon);
        RectF bounds = new RectF();
        path.computeBounds(bounds, true);
        Region region = new Region();
        region.setPath(path, new Region((int) bounds.left, (int) bounds.top, (int) bounds.right, (int) bounds.bottom));
        return region.contains((int) x, (int) y);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false while editing is off leaves the gesture to views underneath, since
        // ACTION_DOWN is not consumed.
        if (!drawDetectionAllowed) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchedPolygon = null;
                touchedPoint = -1;
                // 优先选中顶点，其次选中区域内部
                for (Polygon polygon : polygons) {
                    PointF[] points = polygon.getPoints();
                    for (int i = 0; i < points.length; i++) {
                        // First match in list order wins, so when vertices overlap the earlier
                        // polygon's is taken.
                        if (Math.hypot(points[i].x - x, points[i].y - y) <= touchRadius) {
                            touchedPolygon = polygon;
                            touchedPoint = i;
                            break;
                        }
                    }
                    if (touchedPolygon != null) {
                        break;
                    }
                }
                if (touchedPolygon == null) {
                    for (Polygon polygon : polygons) {
                        // Inside tests need at least three points, since fewer enclose no area.
                        if (polygon.getPoints().length > 2 && contains(polygon, x, y)) {
                            touchedPolygon = polygon;
                            break;
                        }
                    }
                }
                // Stored even when nothing was hit, so later deltas are measured from the down
                // position.
                lastTouchX = x;
                lastTouchY = y;
                invalidate();
                break;
            case MotionEvent.ACTION_MOVE:
                if (touchedPolygon != null) {
                    float dx = x - lastTouchX;
                    float dy = y - lastTouchY;
                    PointF[] points = touchedPolygon.getPoints();
                    if (touchedPoint >= 0) {
                        // A single vertex is clamped on its own to 0..width and 0..height.
                        points[touchedPoint].set(clampX(points[touchedPoint].x + dx), clampY(points[touchedPoint].y + dy));
                    } else {
                        // Bounding box of the polygon, used to limit the move so no point leaves
                        // the view.
                        float minX = Float.MAX_VALUE, minY = Float.MAX_VALUE, maxX = -Float.MAX_VALUE, maxY = -Float.MAX_VALUE;
                        for (PointF p : points) {
                            minX = Math.min(minX, p.x);
                            minY = Math.min(minY, p.y);
                            maxX = Math.max(maxX, p.x);
                            maxY = Math.max(maxY, p.y);
                        }
                        // 整体移动时不超出视图
                        dx = Math.max(-minX, Math.min(getWidth() - maxX, dx));
                        // For example, with width 500, maxX 480 and dx 40, dx is cut to 20.
                        dy = Math.max(-minY, Math.min(getHeight() - maxY, dy));
                        for (PointF p : points) {
                            p.offset(dx, dy);
                        }
                    }
                    invalidate();
                }
                // Updated even when nothing is dragged, so each step moves by only the latest
                // delta.
                lastTouchX = x;
                lastTouchY = y;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The listener fires on up or cancel even when nothing was dragged.
                touchedPolygon = null;
                touchedPoint = -1;
                invalidate();
                if (touchUpListener != null) {
                    touchUpListener.onTouchUp();
                }
                break;
        }
        // Every event is consumed while editing is on.
        return true;
    }

    /**
     * Keeps a coordinate within 0..getWidth().
     */
    private float clampX(float x) {
        return Math.max(0, Math.min(getWidth(), x));
    }

    private float clampY(float y) {
        return Math.max(0, Math.min(getHeight(), y));
    }
}
