/*
 * Applies pinch zoom, one-finger pan and double-tap zoom to the first child by setting its scale
 * and translation properties, without a new layout pass. Touch events reach onTouchEvent, which
 * feeds both the scale detector and the gesture detector. Their callbacks update the shared scale
 * and translation fields and then call apply, which clamps the pan and pushes the values onto the
 * child. An optional listener hears when a zoom begins and ends, and about single and double taps.
 */
package com.garmelix.doorbell.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.FrameLayout;

/**
 * 可缩放的容器：双指缩放（1 到 4 倍），放大后单指拖动，双击在原始大小和 2 倍之间切换。
 * 缩放和平移作用在第一个子视图上。
 */
public class ZoomLayout extends FrameLayout {

    public interface ZoomLayoutGestureListener {
        void onZoomBegin();

        void onZoomEnd();

        void onSingleTap();

        void onDoubleTap();
    }

    private static final float MIN_SCALE = 1f;
    private static final float MAX_SCALE = 4f;

    /**
     * Scale stays within MIN_SCALE..MAX_SCALE; translation is in pixels away from the child's
     * laid-out position.
     */
    private float scale = 1f;
    private float translateX = 0f;
    private float translateY = 0f;
    private boolean enableMove = true;
    private ZoomLayoutGestureListener gestureListener;
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;

    public ZoomLayout(Context context) {
        this(context, null);
    }

    public ZoomLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ZoomLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                if (gestureListener != null) {
                    gestureListener.onZoomBegin();
                }
                // Returning true lets the detector go on to send onScale for this gesture.
                return true;
            }

            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Scale factors multiply; 1.5 times a factor of 1.2 gives 1.8, and any result
                // above 4 is held at 4.
                scale = Math.max(MIN_SCALE, Math.min(MAX_SCALE, scale * detector.getScaleFactor()));
                apply();
                return true;
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector detector) {
                if (gestureListener != null) {
                    gestureListener.onZoomEnd();
                }
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // GestureDetector delivers scrolls and taps only if the down event is accepted.
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (enableMove && scale > MIN_SCALE) {
                    // The distance is the previous position minus the current one, so subtracting
                    // it moves the child with the finger.
                    translateX -= distanceX;
                    translateY -= distanceY;
                    apply();
                }
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (gestureListener != null) {
                    gestureListener.onSingleTap();
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // At scale 1 a double tap zooms to 2; at any larger scale it returns to 1.
                scale = scale > MIN_SCALE ? MIN_SCALE : 2f;
                apply();
                if (gestureListener != null) {
                    gestureListener.onDoubleTap();
                }
                return true;
            }
        });
    }

    public void setZoomLayoutGestureListener(ZoomLayoutGestureListener listener) {
        this.gestureListener = listener;
    }

    // Whether one finger may drag the enlarged child
    public void setEnableMove(boolean enableMove) {
        this.enableMove = enableMove;
    }

    // The child may move only as far as its enlarged edges reach the layout's edges
    private void apply() {
        // With no child nothing is applied, but the scale field keeps its new value.
        if (getChildCount() == 0) {
            return;
        }
        View child = getChildAt(0);
        // The clamp assumes scaling about the child's centre, which is the default View pivot. For
        // a 400 px wide child at scale 2, it may move up to (800 - 400) / 2 = 200 px either way;
        // at scale 1 the limit is 0, so zooming out recentres the child.
        float maxX = (child.getWidth() * scale - child.getWidth()) / 2;
        float maxY = (child.getHeight() * scale - child.getHeight()) / 2;
        translateX = Math.max(-maxX, Math.min(maxX, translateX));
        translateY = Math.max(-maxY, Math.min(maxY, translateY));
        child.setScaleX(scale);
        child.setScaleY(scale);
        child.setTranslationX(translateX);
        child.setTranslationY(translateY);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Multi-finger touches, and any touch while zoomed in, go to this layout instead of the
        // children; at scale 1, single-finger touches still reach the children.
        return ev.getPointerCount() > 1 || scale > MIN_SCALE || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        // Always consuming the event keeps the rest of the gesture coming here, which both
        // detectors need in order to track it.
        return true;
    }
}
