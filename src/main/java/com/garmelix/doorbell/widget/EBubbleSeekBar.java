/*
 * Draws a horizontal slider whose value runs between a min and a max read from layout attributes,
 * with a track filled up to a round thumb and, while a finger is down, a rounded bubble above the
 * thumb showing the rounded value. thumbX maps the value to an x position for drawing, and moveTo
 * maps a touch x back to a value. Both use the same track ends, left() and right(), so the two
 * mappings are exact inverses. The dragging flag is set on down and cleared on up or cancel, and
 * it decides whether onDraw paints the bubble. Changes made from code report fromUser false, and
 * touch changes report true.
 */
package com.garmelix.doorbell.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 带气泡的滑动条：拖动时在滑块上方的气泡里显示当前值。
 * 取值范围来自布局属性 app:bsb_min / app:bsb_max（默认 0 到 100）。
 */
public class EBubbleSeekBar extends View {

    /**
     * Res-auto namespace under which bsb_min and bsb_max are looked up directly in the
     * AttributeSet.
     */
    private static final String NS_APP = "http://schemas.android.com/apk/res-auto";

    /**
     * Every callback has an empty default, so a listener overrides only the ones it needs. The
     * action-up and finally callbacks are each delivered under all of their names.
     */
    public interface OnProgressChangedListener {
        default void onProgressChanged(EBubbleSeekBar bubbleSeekBar, int progress, float progressFloat, boolean fromUser) {
        }

        default void onStartTrackingTouch(EBubbleSeekBar bubbleSeekBar, int progress, float progressFloat) {
        }

        default void onStartTrackingTouch(EBubbleSeekBar bubbleSeekBar, int progress, float progressFloat, boolean fromUser) {
        }

        default void onStopTrackingTouch(EBubbleSeekBar bubbleSeekBar, int progress, float progressFloat) {
        }

        default void onStopTrackingTouch(EBubbleSeekBar bubbleSeekBar, int progress, float progressFloat, boolean fromUser) {
        }

        default void getProgressOnActionUp(EBubbleSeekBar bubbleSeekBar, int progress, float progressFloat) {
        }

        default void onProgressActionUp(EBubbleSeekBar bubbleSeekBar, int progress, float progressFloat) {
        }

        default void getProgressOnFinally(EBubbleSeekBar bubbleSeekBar, int progress, float progressFloat, boolean fromUser) {
        }

        default void onProgressFinally(EBubbleSeekBar bubbleSeekBar, int progress, float progressFloat, boolean fromUser) {
        }
    }

    /**
     * The range ends and the value are floats, so a drag can leave a fractional value; getProgress
     * rounds it for the bubble and for callbacks.
     */
    private float min;
    private float max;
    private float progress;
    private boolean touchable = true;
    /**
     * True only between a touch down and the matching up or cancel; onDraw shows the bubble only
     * while it is set.
     */
    private boolean dragging = false;
    private OnProgressChangedListener listener;

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bubble = new RectF();
    private final float thumbRadius;
    private final float bubbleHeight;

    public EBubbleSeekBar(Context context) {
        this(context, null);
    }

    public EBubbleSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EBubbleSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Attributes are read as ints; the code-only constructor passes null attrs, which gives
        // the range 0 to 100.
        min = attrs == null ? 0 : attrs.getAttributeIntValue(NS_APP, "bsb_min", 0);
        max = attrs == null ? 100 : attrs.getAttributeIntValue(NS_APP, "bsb_max", 100);
        // thumbX and moveTo divide by max - min, so an empty or reversed range is widened; for
        // example, min 10 and max 5 give max 11.
        if (max <= min) {
            max = min + 1;
        }
        progress = min;
        thumbRadius = ToastUtils.dpToPx(9, context.getResources());
        bubbleHeight = ToastUtils.dpToPx(26, context.getResources());
        trackPaint.setStrokeCap(Paint.Cap.ROUND);
        trackPaint.setStrokeWidth(ToastUtils.dpToPx(3, context.getResources()));
        thumbPaint.setColor(Color.parseColor("#2B8CFF"));
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(ToastUtils.dpToPx(12, context.getResources()));
    }

    public int getProgress() {
        // Math.round rounds half up: 49.5 gives 50 and 49.4 gives 49.
        return Math.round(progress);
    }

    public float getProgressFloat() {
        return progress;
    }

    public void setProgress(int progress) {
        setProgress((float) progress);
    }

    /**
     * Values outside the range are clamped. Setting the value from code reports it with fromUser
     * false.
     */
    public void setProgress(float progress) {
        // The value is clamped into min..max, so with 0..100 a value of 130 is stored as 100. The
        // listener is called even when the value does not change.
        this.progress = Math.max(min, Math.min(max, progress));
        invalidate();
        if (listener != null) {
            listener.onProgressChanged(this, getProgress(), this.progress, false);
        }
    }

    /**
     * 设置能否拖动
     */
    public void setTouchable(boolean touchable) {
        this.touchable = touchable;
    }

    public void setOnProgressChangedListener(OnProgressChangedListener listener) {
        this.listener = listener;
    }

    private float left() {
        // The track ends are inset by the thumb radius, so a thumb drawn at min or max stays
        // inside the padding.
        return getPaddingLeft() + thumbRadius;
    }

    private float right() {
        return getWidth() - getPaddingRight() - thumbRadius;
    }

    private float thumbX() {
        // Linear map from value to x; with range 0..100, left 20 and right 220, a value of 25
        // gives 20 + 200 * 25 / 100 = 70.
        return left() + (right() - left()) * (progress - min) / (max - min);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Room for the bubble plus three thumb radii. With this exact height, the bubble top in
        // onDraw (cy - 1.5r - bubbleHeight) lands on the top padding, and the thumb leaves half a
        // radius above the bottom padding.
        int height = (int) (bubbleHeight + thumbRadius * 3) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The track line sits 1.5 thumb radii above the bottom padding, which leaves space above
        // it for the bubble.
        float cy = getHeight() - getPaddingBottom() - thumbRadius * 1.5f;
        float x = thumbX();
        trackPaint.setColor(Color.LTGRAY);
        canvas.drawLine(left(), cy, right(), cy, trackPaint);
        // The filled part of the track reuses the thumb colour, so changing thumbPaint recolours
        // both.
        trackPaint.setColor(thumbPaint.getColor());
        canvas.drawLine(left(), cy, x, cy, trackPaint);
        canvas.drawCircle(x, cy, thumbRadius, thumbPaint);
        if (dragging) {
            // The half-width is 0.8 of the height, so the bubble is 1.6 times as wide as it is
            // tall, and a corner radius of half the height gives rounded ends.
            float half = bubbleHeight * 0.8f;
            float top = cy - thumbRadius * 1.5f - bubbleHeight;
            bubble.set(x - half, top, x + half, top + bubbleHeight);
            canvas.drawRoundRect(bubble, bubbleHeight / 2, bubbleHeight / 2, thumbPaint);
            // Ascent is negative and descent positive, so subtracting their mean from centerY puts
            // the baseline where the text appears vertically centred in the bubble.
            float y = bubble.centerY() - (textPaint.ascent() + textPaint.descent()) / 2;
            canvas.drawText(String.valueOf(getProgress()), x, y, textPaint);
        }
    }

    private void moveTo(float x) {
        // Inverse of thumbX; with range 0..100, left 20 and right 220, a touch at x 120 gives (100
        // / 200) * 100 = 50, then it is clamped to the range.
        float value = min + (x - left()) / (right() - left()) * (max - min);
        progress = Math.max(min, Math.min(max, value));
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false for the down event means this view receives none of the gesture's later
        // events.
        if (!touchable || !isEnabled()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Stops scrolling parents from taking the gesture away mid-drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                dragging = true;
                // The value jumps to the touch point before any callback, so onStartTrackingTouch
                // already sees the touched value.
                moveTo(event.getX());
                if (listener != null) {
                    listener.onStartTrackingTouch(this, getProgress(), progress);
                    listener.onStartTrackingTouch(this, getProgress(), progress, true);
                    listener.onProgressChanged(this, getProgress(), progress, true);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                moveTo(event.getX());
                if (listener != null) {
                    listener.onProgressChanged(this, getProgress(), progress, true);
                }
                return true;
            case MotionEvent.ACTION_UP:
            // Cancel is handled like up, so the bubble is hidden and the stop callbacks still run
            // if a parent takes the gesture.
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                invalidate();
                // On release, six callbacks fire in this order, all with the same final value:
                // both stop-tracking forms, both action-up forms, then both finally forms.
                if (listener != null) {
                    listener.onStopTrackingTouch(this, getProgress(), progress);
                    listener.onStopTrackingTouch(this, getProgress(), progress, true);
                    listener.getProgressOnActionUp(this, getProgress(), progress);
                    listener.onProgressActionUp(this, getProgress(), progress);
                    listener.getProgressOnFinally(this, getProgress(), progress, true);
                    listener.onProgressFinally(this, getProgress(), progress, true);
                }
                return true;
        }
        return super.onTouchEvent(event);
    }
}
