/*
 * Draws a vertical scale of dots for rows min through max, with labels high, standard, medium, low
 * and OFF from the top down, to the right of the line. A cursor circle marks the selected row and
 * follows touch. onMeasure sets the size and the row spacing step. onDraw uses step to place rows,
 * and onTouchEvent uses it to turn a touch y back into a row. setValue maps the level codes 1, 5,
 * 10 and 15 to rows 0 to 3, or hides the cursor for 0, and touches report a row index through
 * ValueCallback2. setDeviceOffline greys the cursor and replaces touch handling with a throttled
 * offline toast.
 */
package com.garmelix.doorbell.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.Nullable;

import app.util.ScreenUtils;

import com.dravivia.garmelix.R;

public class VerticalScaleViewNew extends View {

    private int measuredWidth;
    private int measuredHeight;

    private int strokeWidth;
    private int labelOffset;
    private Paint linePaint;// scale line and dot paint

    private int cursorRadius;
    private Paint cursorPaint;// cursor paint

    /**
     * y of the last row drawn by onDraw; the scale line runs from topPadding down to it.
     */
    protected int lastY;
    private int centerX;

    /**
     * Row indices, not level codes: the default max of 3 gives four rows, 0 to 3, and value is the
     * selected one.
     */
    int min = 0, max = 3, value = 1;
    private Paint labelPaint;

    private int textSize = 11;
    /**
     * Pixel spacing between rows; 28 holds only until the first onMeasure replaces it.
     */
    private int step = 28;
    private Paint grayPaint;

    private int dotRadius;
    private int topPadding;
    ValueCallback2 callback;
    boolean touchable = true;
    int textOffset;// offset for label text
    /**
     * Time of the last offline toast, so the toast appears at most once per 2000 ms.
     */
    long lastToastTime = 0;
    Context context;

    public VerticalScaleViewNew(Context context) {
        super(context);
        this.context = context;
        initPaints(context, null);
    }

    public VerticalScaleViewNew(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initPaints(context, attrs);
    }

    /**
     * Set in onDraw only when a row index equals value, so a value outside min..max leaves the
     * cursor where it was last drawn.
     */
    private int cursorY;

    private void initPaints(Context context, AttributeSet attrs) {
        this.context = context;
        labelOffset = ScreenUtils.dpToPx(context, 20);
        strokeWidth = ScreenUtils.dpToPx(context, 2);
        cursorRadius = ScreenUtils.dpToPx(context, 8);
        dotRadius = ScreenUtils.dpToPx(context, 5);
        topPadding = ScreenUtils.dpToPx(context, 10);
        linePaint = new Paint();
        linePaint.setAntiAlias(true);
        linePaint.setColor(getResources().getColor(R.color.zone_view_distance_bg));
        linePaint.setStrokeWidth(strokeWidth);
        cursorPaint = new Paint();
        cursorPaint.setAntiAlias(true);
        cursorPaint.setColor(getResources().getColor(R.color.cursor_color));
        cursorPaint.setTextSize(ScreenUtils.spToPx(context, textSize));
        grayPaint = new Paint();
        grayPaint.setAntiAlias(true);
        grayPaint.setColor(getResources().getColor(R.color.zone_view_dark_gray));
        grayPaint.setTextSize(ScreenUtils.spToPx(context, textSize));
        // Paint's default left alignment makes each label start labelOffset to the right of the
        // scale line.
        labelPaint = new Paint();
        labelPaint.setAntiAlias(true);
        labelPaint.setColor(getResources().getColor(R.color.zone_view_distance_bg));
        labelPaint.setTextSize(ScreenUtils.spToPx(context, textSize));
    }

    /**
     * Cleared by setValue(0) and set again by any other setValue call.
     */
    boolean showCursor = true;
    boolean deviceOffline = false;

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The scale sits at a quarter of the width, leaving the rest on its right for the labels.
        centerX = getMeasuredWidth() / 4;
        int height = getMeasuredHeight();
        for (int i = min; i < max + 1; i++) {
            int paddingV = (i - min) * step;
            // Both branches give topPadding + (i - min) * step; with topPadding 30 and step 80,
            // rows 0 to 3 sit at 30, 110, 190 and 270.
            int stepY = paddingV == 0 ? topPadding : paddingV + topPadding;
            if (i == value) {
                cursorY = stepY;
            }
            lastY = stepY;
            if (stepY > 0 || stepY < height)
                canvas.drawCircle(centerX, stepY, dotRadius, linePaint);
            // Text exists only for rows 0 to 4, so with the default max of 3 the OFF label is not
            // drawn.
            if (i == 4) {
                // textOffset is half the text size, so the baseline sits a quarter of the text
                // size below the dot centre.
                canvas.drawText("OFF", centerX + labelOffset, stepY + textOffset / 2, labelPaint);
            } else if (i == 3) {
                canvas.drawText(context.getString(R.string.vertical_scale_view_new_low), centerX + labelOffset, stepY + textOffset / 2, labelPaint);
            } else if (i == 2) {
                canvas.drawText(context.getString(R.string.vertical_scale_view_new_medium), centerX + labelOffset, stepY + textOffset / 2, labelPaint);
            } else if (i == 1) {
                canvas.drawText(context.getString(R.string.vertical_scale_view_new_standard), centerX + labelOffset, stepY + textOffset / 2, labelPaint);
            } else if (i == 0) {
                canvas.drawText(context.getString(R.string.vertical_scale_view_new_high), centerX + labelOffset, stepY + textOffset / 2, labelPaint);
            }
        }
        // The line is drawn after the dots and the cursor after the line, so the cursor covers
        // both at its row.
        canvas.drawLine(centerX, topPadding, centerX, lastY, linePaint);
        if (showCursor) {
            if (deviceOffline) {
                canvas.drawCircle(centerX, cursorY, cursorRadius, grayPaint);
            } else {
                canvas.drawCircle(centerX, cursorY, cursorRadius, cursorPaint);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);

        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        if (widthMode == MeasureSpec.EXACTLY) {
            measuredWidth = widthSize;
        } else {
            // Without an exact width the view asks for 200dp rounded to pixels, 600 at density 3.
            measuredWidth = (int) (200 * context.getResources().getDisplayMetrics().density
                    + 0.5);
        }
        if (heightMode == MeasureSpec.EXACTLY) {
            measuredHeight = heightSize;
        } else {
            measuredHeight = context.getResources().getDisplayMetrics().heightPixels;
        }

        setMeasuredDimension(measuredWidth, measuredHeight);
        textOffset = ScreenUtils.spToPx(context, textSize) / 2;
        // Spreads the rows over the height minus top and bottom padding; with min 0, height 300,
        // topPadding 30 and max 3, step is 80 and the last row lands at 270.
        step = (measuredHeight - topPadding * 2) / max;
        System.out.println("ddd space=" + step + "_height=" + measuredHeight);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true even when disabled consumes the touch without changing the row.
        if (!touchable) return true;
        if (deviceOffline) {
            if (System.currentTimeMillis() - lastToastTime > 2000) {
                ToastUtils.showToastById(context, R.string.device_offline, Toast.LENGTH_LONG);
                lastToastTime = System.currentTimeMillis();
            }
            return true;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The row is the nearest one to touch y below topPadding, counted from min and at
                // most max. With min 0, step 80 and topPadding 30, y 170 gives 2. DOWN neither
                // redraws nor reports.
                value = Math.min(min + Math.round((event.getY() - topPadding) / step), max);
                break;
            case MotionEvent.ACTION_MOVE: {
                // Each move event recomputes and reports the row, so the callback can fire many
                // times with the same value.
                value = Math.min(min + Math.round((event.getY() - topPadding) / step), max);
                invalidate();
                // A touch above the first row rounds to a negative row, which is raised to min;
                // invalidate only schedules the redraw, so the draw sees the raised value.
                // Example: y 0, topPadding 30, step 40 gives round(-0.75) = -1, then 0.
                value = value <= min ? min : value;
                callback.onValueSelected(value);
                break;
            }
            case MotionEvent.ACTION_UP: {
                invalidate();
                // UP does not read y again; it reports the row set by the last DOWN or MOVE.
                System.out.println("ddd value=" + value);
                value = value <= min ? min : value;
                callback.onValueSelected( value);
            }
        }
        return true;
    }

    public void setDeviceOffline(boolean deviceOffline) {
        this.deviceOffline = deviceOffline;
        invalidate();
    }

    /**
     * step divides by max, so a new layout pass is requested to recompute it in onMeasure.
     */
    public void setMax(int max) {
        this.max = max;
        requestLayout();
        invalidate();
    }

    public void setMin(int min) {
        this.min = min;
        invalidate();
    }

    public void setSetValueCallBack(ValueCallback2 callback) {
        this.callback = callback;
    }

    public void setTouchable(boolean touchable) {
        this.touchable = touchable;
    }

    /**
     * Maps 15 to row 3, 10 to row 2, 5 to row 1 and 1 to row 0; 0 hides the cursor and keeps the
     * row, and any other code keeps the row with the cursor shown.
     */
    public void setValue(int value) {
        showCursor = true;
        if (value == 0) {
            showCursor = false;
        } else if (value == 15) {
            this.value = 3;
        } else if (value == 10) {
            this.value = 2;
        } else if (value == 5) {
            this.value = 1;
        } else if (value == 1) {
            this.value = 0;
        }
        invalidate();
    }


    /**
     * Receives the row index picked by touch, not a level code of the kind setValue takes.
     */
    public interface ValueCallback2 {
        void onValueSelected(int value);
    }
}
