/*
 * Draws rounded outline rectangles on a transparent surface layered above other views, from boxes
 * given as percentages of the surface size. Callers queue lists of RectInfo. A background thread
 * started by startDrawShape clears the surface about every 40 ms and draws at most one queued list
 * per frame while running is true. surfaceChanged records the size those percentages are scaled
 * against, and clearDraw wipes the surface from the calling thread.
 */
package com.garmelix.doorbell.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import androidx.core.content.ContextCompat;

import com.dravivia.garmelix.R;
import com.garmelix.doorbell.bean.RectInfo;

import java.util.List;
import java.util.concurrent.BlockingDeque;
import java.util.concurrent.LinkedBlockingDeque;

public class SurfaceViewDrawShape extends SurfaceView implements SurfaceHolder.Callback {

    SurfaceHolder surfaceHolder;

    /**
     * Read by the drawing thread and written from other threads, hence volatile. It must be set
     * true with setRunning before startDrawShape, or the new thread exits at once.
     */
    private volatile boolean running = false;
    private int roundRadius = 10;

    /**
     * Zero until surfaceChanged runs, so rectangles drawn before then collapse to the top-left
     * corner.
     */
    private int mSurfaceWidth;
    private int mSurfaceHeight;

    /**
     * Unbounded queue of rectangle lists handed from callers to the drawing thread; each frame
     * removes at most one list.
     */
    private BlockingDeque<List<RectInfo>> mReactInfoLists = new LinkedBlockingDeque<>();

    public SurfaceViewDrawShape(Context context) {
        super(context);
        initSurfaceViewDrawShape(context);
    }

    public SurfaceViewDrawShape(Context context, AttributeSet attrs) {
        super(context, attrs);
        initSurfaceViewDrawShape(context);
    }

    public SurfaceViewDrawShape(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initSurfaceViewDrawShape(context);
    }

    private void initSurfaceViewDrawShape(Context context) {
        surfaceHolder = getHolder();
        surfaceHolder.addCallback(this);
        surfaceHolder.setFormat(PixelFormat.TRANSPARENT);
        roundRadius = ToastUtils.dpToPx(5, context.getResources());
        // The transparent format and on-top placement let the rectangles appear over whatever lies
        // beneath the view.
        setZOrderOnTop(true);
    }


    @Override
    public void surfaceCreated(SurfaceHolder holder) {

    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        mSurfaceWidth = width;
        mSurfaceHeight = height;
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

    }


    /**
     * Wipes the surface to full transparency once; errors, such as the surface not being
     * available, are ignored.
     */
    public void clearDraw() {
        try {
            Canvas canvas = surfaceHolder.lockCanvas();
            Paint paint = new Paint();
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            canvas.drawPaint(paint);
            surfaceHolder.unlockCanvasAndPost(canvas);
        } catch (Exception exception) {
        }
    }

    public void startDrawShape() {

        new Thread() {
            Canvas canvas = null;

            @Override
            public void run() {
                // Lists queued before this thread starts are discarded.
                mReactInfoLists.clear();
                while (running) {
                    try {
                        canvas = surfaceHolder.lockCanvas();
                        canvas.drawColor(Color.TRANSPARENT);//将背景设为透明
                        Paint paint = new Paint();
                        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
                        // Every frame starts from a fully cleared surface, so a list stays visible
                        // for a single frame unless new lists keep arriving.
                        canvas.drawPaint(paint);

                        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));

                        // The size check keeps take from waiting on an empty queue while this
                        // thread is the only one taking from it.
                        if (mReactInfoLists.size() > 0) {
                            List<RectInfo> rectInfoList = mReactInfoLists.take();
                            paint.setColor(ContextCompat.getColor(getContext(), R.color.playback_draw_shape));
                            paint.setStrokeWidth(6);
                            paint.setStyle(Paint.Style.STROKE);
                            if (rectInfoList != null && rectInfoList.size() > 0) {
                                for (int i = 0; i < rectInfoList.size(); i++) {
                                    RectInfo rectInfo = rectInfoList.get(i);
                                    // Offsets are percentages, multiplied before dividing so
                                    // integer division does not truncate them to zero. On a
                                    // 1000-pixel-wide surface, an x offset of 10 and a width of 20
                                    // give left 100 and right 300.
                                    int left = mSurfaceWidth * rectInfo.getXOffset() / 100;
                                    int top = mSurfaceHeight * rectInfo.getYOffset() / 100;
                                    int right = mSurfaceWidth * rectInfo.getWidthOffset() / 100 + left;
                                    int bottom = mSurfaceHeight * rectInfo.getHeightOffset() / 100 + top;
                                    RectF rect = new RectF(left, top, right, bottom);
                                    canvas.drawRoundRect(rect, roundRadius, roundRadius, paint);
                                }
                            }
                        }
                        Thread.sleep(40);
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        // The canvas locked for this frame is posted even when drawing failed, so
                        // the surface is not left locked.
                        if (canvas != null)
                            try {
                                surfaceHolder.unlockCanvasAndPost(canvas);
                            } catch (Exception e) {
                            }
                    }
                }
            }
        }.start();
    }

    // The playback screens call the same three steps under these names
    public void clearCanvas() {
        clearDraw();
    }

    public void stopAnimation() {
        clearDraw();
    }

    public void stop() {
        clearDraw();
    }

    public void startDraw() {
        startDrawShape();
    }

    public void startDrawing() {
        startDrawShape();
    }

    public void startAnimation() {
        startDrawShape();
    }

    public void start() {
        startDrawShape();
    }

    public void drawRects(List<RectInfo> rectInfoList) {
        addRectInfoList(rectInfoList);
    }

    public void setRects(List<RectInfo> rectInfoList) {
        addRectInfoList(rectInfoList);
    }

    public boolean isRunning() {
        return running;
    }

    /**
     * Setting false makes the drawing thread leave its loop after the current frame.
     */
    public void setRunning(boolean running) {
        this.running = running;
    }

    /**
     * put on this unbounded deque does not block. A null list is rejected by LinkedBlockingDeque
     * with an exception that is ignored here, so it is dropped.
     */
    public void addRectInfoList(List<RectInfo> rectInfoList) {
        try {
            mReactInfoLists.put(rectInfoList);
        } catch (Exception e) {

        }
    }
}
