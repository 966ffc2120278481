package com.garmelix.doorbell.widget.timeruler;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

import app.timeline.TimelineItem;

/**
 * The time ruler of the playback screens that lay out recordings along it.
 */
public class ScheduleTimeRulerView extends TimeRulerView {

    private final List<TimelineItem> items = new ArrayList<>();
    private final Paint itemPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ScheduleTimeRulerView(Context context) {
        super(context);
    }

    public ScheduleTimeRulerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScheduleTimeRulerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Replaces the recordings shown; an empty list clears the ruler.
     */
    public void setData(List<TimelineItem> data) {
        items.clear();
        items.addAll(data);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float density = getResources().getDisplayMetrics().density;
        float baseline = baselineY();
        itemPaint.setTextSize(10 * density);
        // Each recording is a bar from its end (higher up) down to its start, at least 2 dp tall,
        // with its label beside the start
        for (TimelineItem item : items) {
            float top = baseline + (getCursorTimeValue() - item.getEndMillis()) / msPerPx();
            float bottom = baseline + (getCursorTimeValue() - item.getStartMillis()) / msPerPx();
            if (bottom < 0 || top > getHeight()) {
                continue;
            }
            itemPaint.setColor(ContextCompat.getColor(getContext(), item.getColorRes()));
            canvas.drawRect(56 * density, top, 64 * density, Math.max(bottom, top + 2 * density), itemPaint);
            if (item.getLabel() != null) {
                canvas.drawText(item.getLabel(), 68 * density, bottom, itemPaint);
            }
        }
        super.onDraw(canvas);
    }
}
