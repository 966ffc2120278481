/*
 * Draws a vertical time scale whose cursor time sits on a fixed blue baseline, with later times
 * higher up, and moves that time as the user drags. Ticks are laid out from the cursor time at a
 * fixed 30 seconds per dp, and subclasses reuse baselineY and msPerPx to place their own content
 * on the same scale. A drag reports RecyclerView scroll states and pixel deltas to the scroll
 * listener and the new time to the cursor listener, while setCursorTimeValue only redraws.
 */
package com.garmelix.doorbell.widget.timeruler;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * 竖直的时间尺：上下拖动改变游标时间，游标固定在基线位置（视图高度的 baselinePositionPercentage 处）。
 * 越往下时间越早，每个 dp 代表 secondsPerDp 秒。
 */
public class TimeRulerView extends View {

    public interface ScrollListener {
        void onScrolled(int dx, int dy);

        void onScrollStateChanged(int newState);
    }

    public interface OnCursorListener {
        void onCursorTimeChanged(long cursorTimeValue);
    }

    private static final float SECONDS_PER_DP = 30;

    /**
     * Starts at the time the view is constructed.
     */
    private long cursorTimeValue = System.currentTimeMillis();
    private float baselinePositionPercentage = 0.3f;
    private ScrollListener scrollListener;
    private OnCursorListener cursorListener;
    private float lastY;
    private final float density;
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());

    public TimeRulerView(Context context) {
        this(context, null);
    }

    public TimeRulerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TimeRulerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        density = context.getResources().getDisplayMetrics().density;
        linePaint.setColor(Color.GRAY);
        linePaint.setStrokeWidth(density);
        textPaint.setColor(Color.GRAY);
        textPaint.setTextSize(10 * density);
    }

    public void setOnScrollListener(ScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    public void setOnCursorListener(OnCursorListener cursorListener) {
        this.cursorListener = cursorListener;
    }

    public long getCursorTimeValue() {
        return cursorTimeValue;
    }

    public void setCursorTimeValue(long cursorTimeValue) {
        this.cursorTimeValue = cursorTimeValue;
        invalidate();
    }

    public float getBaselinePositionPercentage() {
        return baselinePositionPercentage;
    }

    protected float baselineY() {
        return getHeight() * baselinePositionPercentage;
    }

    // Milliseconds per pixel
    protected float msPerPx() {
        // At density 2 this is 15000 ms per pixel, so ten minutes span 40 px.
        return SECONDS_PER_DP * 1000 / density;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float baseline = baselineY();
        long stepMs = 10 * 60 * 1000;
        // Marks every ten minutes across the visible span, labels every hour
        long top = cursorTimeValue + (long) (baseline * msPerPx());
        // Rounded down to a ten-minute mark, so the first tick lies at or just below the top edge.
        long first = top - top % stepMs;
        for (long t = first; ; t -= stepMs) {
            float y = baseline + (cursorTimeValue - t) / msPerPx();
            if (y > getHeight()) {
                break;
            }
            // Adding the formatter's time-zone offset puts the long, labelled marks on local whole
            // hours rather than UTC ones.
            boolean hour = (t + timeFormat.getTimeZone().getOffset(t)) % (6 * stepMs) == 0;
            canvas.drawLine(0, y, hour ? 16 * density : 8 * density, y, linePaint);
            if (hour) {
                canvas.drawText(timeFormat.format(t), 20 * density, y + 4 * density, textPaint);
            }
        }
        linePaint.setColor(Color.parseColor("#2B8CFF"));
        canvas.drawLine(0, baseline, getWidth(), baseline, linePaint);
        // Restores gray because the same paint draws the ticks on the next pass.
        linePaint.setColor(Color.GRAY);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                // Stops a scrolling parent from taking over the vertical drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                if (scrollListener != null) {
                    scrollListener.onScrollStateChanged(RecyclerView.SCROLL_STATE_DRAGGING);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                int dy = (int) (event.getY() - lastY);
                // Only the whole pixels used are added to lastY, so the fraction carries into the
                // next move: going from 100 to 102.7 gives dy 2 and lastY 102.
                lastY += dy;
                // Dragging down shows later times
                cursorTimeValue += (long) (dy * msPerPx());
                invalidate();
                if (scrollListener != null) {
                    // The delta is reported in pixels, with dx always 0.
                    scrollListener.onScrolled(0, dy);
                }
                if (cursorListener != null) {
                    cursorListener.onCursorTimeChanged(cursorTimeValue);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (scrollListener != null) {
                    scrollListener.onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE);
                }
                return true;
        }
        return super.onTouchEvent(event);
    }
}
