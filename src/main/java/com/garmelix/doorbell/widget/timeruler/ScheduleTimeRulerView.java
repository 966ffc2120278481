package com.garmelix.doorbell.widget.timeruler;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The time ruler of the playback screens that lay out recordings along it.
 */
public class ScheduleTimeRulerView extends TimeRulerView {

    public ScheduleTimeRulerView(Context context) {
        super(context);
    }

    public ScheduleTimeRulerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScheduleTimeRulerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
