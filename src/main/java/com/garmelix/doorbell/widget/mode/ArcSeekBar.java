/*
 * Draws a 270-degree gray track, a blue arc up to the current progress and a white thumb at its
 * tip, inside the largest square that fits within the padding. A touch is turned into progress
 * from its angle around the view's center, and touches in the bottom gap snap to the nearer end.
 * The listener hears the start and stop of each touch, plus every change, with isUser true for
 * touches and false for setProgress.
 */
package com.garmelix.doorbell.widget.mode;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.garmelix.doorbell.widget.ToastUtils;

/**
 * 圆弧形滑动条：从左下方顺时针 270 度到右下方，进度 0 到 max（布局属性 app:arc_max，默认 100）
 */
public class ArcSeekBar extends View {

    /**
     * Lets the constructor read the arc_max attribute of the app namespace straight from the
     * AttributeSet.
     */
    private static final String NS_APP = "http://schemas.android.com/apk/res-auto";
    /**
     * Angles run clockwise from 3 o'clock, so 135 is lower left and the arc ends at 45, lower
     * right.
     */
    private static final float START_ANGLE = 135;
    private static final float SWEEP_ANGLE = 270;

    public interface OnProgressChangeListener {
        void onStartTrackingTouch(ArcSeekBar arcSeekBar);

        void onProgressChanged(ArcSeekBar arcSeekBar, int progress, boolean isUser);

        void onStopTrackingTouch(ArcSeekBar arcSeekBar);
    }

    private int max;
    private int progress = 0;
    private boolean touchable = true;
    private OnProgressChangeListener listener;

    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private final float strokeWidth;

    public ArcSeekBar(Context context) {
        this(context, null);
    }

    public ArcSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ArcSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Kept at least 1, so the divisions by max in onDraw and moveTo never divide by zero;
        // without attributes the default of 100 is used.
        max = attrs == null ? 100 : Math.max(1, attrs.getAttributeIntValue(NS_APP, "arc_max", 100));
        strokeWidth = ToastUtils.dpToPx(10, context.getResources());
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
        arcPaint.setStrokeWidth(strokeWidth);
        thumbPaint.setColor(Color.WHITE);
    }

    public int getProgress() {
        return progress;
    }

    /**
     * Values outside 0..max are clamped; the listener hears it with isUser false.
     */
    public void setProgress(int progress) {
        this.progress = Math.max(0, Math.min(max, progress));
        invalidate();
        if (listener != null) {
            listener.onProgressChanged(this, this.progress, false);
        }
    }

    public void setTouchable(boolean touchable) {
        this.touchable = touchable;
    }

    public void setOnProgressChangeListener(OnProgressChangeListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(), getHeight() - getPaddingTop() - getPaddingBottom());
        float cx = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        // The radius is inset by a full stroke width so the thick, round-capped stroke stays
        // inside the view.
        float r = size / 2 - strokeWidth;
        oval.set(cx - r, cy - r, cx + r, cy + r);
        arcPaint.setColor(Color.LTGRAY);
        canvas.drawArc(oval, START_ANGLE, SWEEP_ANGLE, false, arcPaint);
        // For example, progress 25 of 100 gives a sweep of 67.5 degrees, which puts the thumb at
        // 202.5 degrees.
        float sweep = SWEEP_ANGLE * progress / max;
        arcPaint.setColor(Color.parseColor("#2B8CFF"));
        canvas.drawArc(oval, START_ANGLE, sweep, false, arcPaint);
        double angle = Math.toRadians(START_ANGLE + sweep);
        canvas.drawCircle(cx + (float) (r * Math.cos(angle)), cy + (float) (r * Math.sin(angle)), strokeWidth * 0.6f, thumbPaint);
    }

    private void moveTo(float x, float y) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        double angle = Math.toDegrees(Math.atan2(y - cy, x - cx));
        // Adding 720 keeps the value positive before the modulo, giving the clockwise angle from
        // the arc's start in 0 to 360; touching straight up (-90) gives 135, half the arc.
        double fromStart = (angle - START_ANGLE + 720) % 360;
        // The gap spans 270 to 360 with its midpoint at 315: touching straight down (90 degrees)
        // gives exactly 315, and since 45 is not below 45 it snaps to 0.
        if (fromStart > SWEEP_ANGLE) {
            // 落在缺口里时取较近的一端
            fromStart = fromStart - SWEEP_ANGLE < (360 - SWEEP_ANGLE) / 2 ? SWEEP_ANGLE : 0;
        }
        // Touching straight right (0 degrees) gives 225, and 225 / 270 * 100 rounds to 83.
        int value = (int) Math.round(fromStart / SWEEP_ANGLE * max);
        // Unlike setProgress, a touch only redraws and notifies when the rounded value actually
        // changes.
        if (value != progress) {
            progress = value;
            invalidate();
            if (listener != null) {
                listener.onProgressChanged(this, progress, true);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false passes the touch on to the parent while the bar is locked or disabled.
        if (!touchable || !isEnabled()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (listener != null) {
                    listener.onStartTrackingTouch(this);
                }
                moveTo(event.getX(), event.getY());
                // Returning true on down is what makes the view receive the following move and up
                // events.
                return true;
            case MotionEvent.ACTION_MOVE:
                moveTo(event.getX(), event.getY());
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (listener != null) {
                    listener.onStopTrackingTouch(this);
                }
                return true;
        }
        return super.onTouchEvent(event);
    }
}
