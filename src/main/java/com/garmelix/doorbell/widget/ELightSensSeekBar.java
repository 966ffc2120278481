/*
 * Draws a 0 to 100 slider in which the user drags an integer thumb value, and a separate ring
 * marks a float value that is set only from code. Both values are mapped to x by xOf, along a
 * track inset by the thumb radius. Touches update the thumb through setProgress, which clamps and
 * redraws; no listener is notified, so callers read getProgress. When the view is disabled, its
 * filled track is drawn gray and touches are ignored.
 */
package com.garmelix.doorbell.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 光敏灵敏度滑动条（0 到 100）。滑块是用户设置的灵敏度，轨道上的圆环标出设备当前测到的光线值。
 */
public class ELightSensSeekBar extends View {
    private int progress = 0;
    /**
     * Position of the ring marker, 0 to 100. Touch never changes it.
     */
    private float cycleProgress = 0;
    private boolean touchable = true;

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint cyclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float thumbRadius;

    public ELightSensSeekBar(Context context) {
        this(context, null);
    }

    public ELightSensSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ELightSensSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        thumbRadius = ToastUtils.dpToPx(9, context.getResources());
        trackPaint.setStrokeCap(Paint.Cap.ROUND);
        trackPaint.setStrokeWidth(ToastUtils.dpToPx(3, context.getResources()));
        thumbPaint.setColor(Color.parseColor("#2B8CFF"));
        cyclePaint.setStyle(Paint.Style.STROKE);
        cyclePaint.setStrokeWidth(ToastUtils.dpToPx(2, context.getResources()));
        cyclePaint.setColor(Color.parseColor("#FFB400"));
    }

    public int getProgress() {
        return progress;
    }

    /**
     * Values outside 0..100 are clamped.
     */
    public void setProgress(int progress) {
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    /**
     * 设备当前的光线值，在轨道上标出
     */
    public void setCycleProgress(float cycleProgress) {
        // Clamped into 0..100 like the thumb value, so the ring always lies on the track.
        this.cycleProgress = Math.max(0, Math.min(100, cycleProgress));
        invalidate();
    }

    public void setTouchable(boolean touchable) {
        this.touchable = touchable;
    }

    private float left() {
        return getPaddingLeft() + thumbRadius;
    }

    private float right() {
        return getWidth() - getPaddingRight() - thumbRadius;
    }

    private float xOf(float value) {
        // With left 20 and right 220, a value of 75 maps to 20 + 200 * 75 / 100 = 170.
        return left() + (right() - left()) * value / 100;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = (int) (thumbRadius * 3) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The track is vertically centred; onMeasure asks for three thumb radii of height plus
        // padding.
        float cy = getHeight() / 2f;
        trackPaint.setColor(Color.LTGRAY);
        canvas.drawLine(left(), cy, right(), cy, trackPaint);
        // A disabled bar draws its filled part gray instead of the thumb colour.
        trackPaint.setColor(isEnabled() ? thumbPaint.getColor() : Color.GRAY);
        canvas.drawLine(left(), cy, xOf(progress), cy, trackPaint);
        // The ring is drawn before the thumb, so the thumb covers it where the two overlap. Its
        // radius is 0.7 of the thumb's.
        canvas.drawCircle(xOf(cycleProgress), cy, thumbRadius * 0.7f, cyclePaint);
        canvas.drawCircle(xOf(progress), cy, thumbRadius, thumbPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchable || !isEnabled()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // No break here: down falls through to the move case, so a tap also sets the
                // value.
                getParent().requestDisallowInterceptTouchEvent(true);
            case MotionEvent.ACTION_MOVE:
                // Inverse of xOf; with left 20 and right 220, a touch at x 170 gives 75.
                // setProgress then clamps the result into 0..100.
                float value = (event.getX() - left()) / (right() - left()) * 100;
                setProgress(Math.round(value));
                return true;
            // Up and cancel are consumed with no further change; the value set on the last move
            // stays.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                return true;
        }
        return super.onTouchEvent(event);
    }
}
