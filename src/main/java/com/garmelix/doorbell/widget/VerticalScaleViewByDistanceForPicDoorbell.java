/*
 * Draws a vertical scale of dots for rows min through max, with labels high, medium, low and OFF
 * from the top down, to the right of the line. The selected row gets a filled cursor circle
 * crossed by three short white strokes. onMeasure sets the size and the row spacing step. onDraw
 * uses step to place rows, and onTouchEvent uses it to turn a touch y back into a row. setValue
 * maps the level codes 1, 5 and 15 to rows 0, 1 and 2, while touches report a row index through
 * ValueCallback2. setDeviceOffline swaps the cursor to a dark paint and replaces touch handling
 * with a throttled offline toast.
 */
package com.garmelix.doorbell.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.Nullable;

import app.util.ScreenUtils;

import com.dravivia.garmelix.R;

public class VerticalScaleViewByDistanceForPicDoorbell extends View {

    private int measuredWidth;
    private int measuredHeight;

    private int strokeWidth;
    private int labelOffset;
    private Paint linePaint;// scale line and dot paint

    private int cursorRadius;

    /**
     * y of the last row drawn by onDraw; the scale line runs from topPadding down to it.
     */
    protected int lastY;
    private int centerX;

    private float tickHalfWidth;
    private float tickOffset;
    private Paint tickTopPaint;

    private Paint tickMidPaint;

    private Paint tickBottomPaint;

    /**
     * Row indices, not level codes: value is the selected row, and onDraw draws rows min to max
     * inclusive, three by default.
     */
    int min = 0, max = 2, value = 1;
    private Paint labelPaint;

    private int textSize = 11;
    /**
     * Pixel spacing between rows; 28 holds only until the first onMeasure replaces it.
     */
    private int step = 28;

    /**
     * Dots are 8dp against a 10dp cursor, so the cursor covers its row's dot with 2dp to spare.
     */
    private int dotRadius;
    // the y offset of the first dot
    private int topPadding;
    ValueCallback2 callback;
    boolean touchable = true;
    int textOffset;// offset for label text
    private int labelSize = 10;
    /**
     * Time of the last offline toast, so the toast appears at most once per 2000 ms.
     */
    long lastToastTime = 0;
    Context context;

    public VerticalScaleViewByDistanceForPicDoorbell(Context context) {
        super(context);
        this.context = context;
        initPaints(context, null);
    }

    public VerticalScaleViewByDistanceForPicDoorbell(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initPaints(context, attrs);
    }

    /**
     * cursorPaint fills the cursor while online and darkCursorPaint while offline; the tick
     * strokes are drawn over either.
     */
    private Paint cursorPaint, darkCursorPaint;
    /**
     * Set in onDraw only when a row index equals value, so a value outside min..max leaves the
     * cursor where it was last drawn.
     */
    private int cursorY;

    /**
     * Truncates rather than rounds; at density 2.75, 3dp is 8.25 and becomes 8.
     */
    private int dpToPx(int value) {
        return (int)
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getContext().getResources()
                        .getDisplayMetrics());
    }

    private void initPaints(Context context, AttributeSet attrs) {
        this.context = context;
        labelOffset = ScreenUtils.dpToPx(context, 15);
        strokeWidth = ScreenUtils.dpToPx(context, 2);
        cursorRadius = ScreenUtils.dpToPx(context, 10);
        dotRadius = ScreenUtils.dpToPx(context, 8);
        topPadding = ScreenUtils.dpToPx(context, 10);
        labelSize = ScreenUtils.dpToPx(context, 13);
        linePaint = new Paint();
        linePaint.setAntiAlias(true);
        linePaint.setColor(getResources().getColor(R.color.zone_view_distance_bg));
        linePaint.setStrokeWidth(strokeWidth);
        cursorPaint = new Paint();
        cursorPaint.setAntiAlias(true);
        cursorPaint.setTextSize(ScreenUtils.spToPx(context, textSize));
        cursorPaint.setColor(getResources().getColor(R.color.historical_item_checked_bg));
        cursorPaint.setStyle(Paint.Style.FILL);
        cursorPaint.setStrokeCap(Paint.Cap.ROUND);
        darkCursorPaint = new Paint();
        darkCursorPaint.setAntiAlias(true);
        darkCursorPaint.setTextSize(ScreenUtils.spToPx(context, textSize));
        darkCursorPaint.setColor(getResources().getColor(R.color.zone_view_dark_gray));
        darkCursorPaint.setStyle(Paint.Style.FILL);
        darkCursorPaint.setStrokeCap(Paint.Cap.ROUND);
        labelPaint = new Paint();
        labelPaint.setAntiAlias(true);
        // Left alignment makes each label start labelOffset to the right of the scale line.
        labelPaint.setTextAlign(Paint.Align.LEFT);
        labelPaint.setColor(getResources().getColor(R.color.zone_view_distance_bg));
        labelPaint.setTextSize(ScreenUtils.spToPx(context, textSize));
        // With the one-argument constructor attrs is null, so no XML value can set the tick sizes
        // there.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, com.garmelix.doorbell.R.styleable.ArcSeekBar);
        // Tick half-width and tick spacing both read arcTickWidth with a 3dp default, so the two
        // are always equal.
        tickHalfWidth = typedArray.getDimensionPixelSize(R.styleable.ArcSeekBar_arcTickWidth, dpToPx(3));
        tickOffset = typedArray.getDimensionPixelSize(R.styleable.ArcSeekBar_arcTickWidth, dpToPx(3));
        // The TypedArray is returned for reuse here, so it must not be read after this line.
        typedArray.recycle();
        initCursorPaints();
    }

    /**
     * Init the paints of the tick lines drawn over the cursor
     */
    private void initCursorPaints() {
        tickTopPaint = new Paint();
        tickTopPaint.setAntiAlias(true);
        tickTopPaint.setColor(Color.WHITE);
        // The 5 is raw pixels, not dp, so ticks look thinner on denser screens.
        tickTopPaint.setStrokeWidth(5f);
        tickTopPaint.setStrokeCap(Paint.Cap.SQUARE);
        tickTopPaint.setStyle(Paint.Style.STROKE);

        tickMidPaint = new Paint();
        tickMidPaint.setAntiAlias(true);
        tickMidPaint.setColor(Color.WHITE);
        tickMidPaint.setStrokeWidth(5f);
        tickMidPaint.setStrokeCap(Paint.Cap.SQUARE);
        tickMidPaint.setStyle(Paint.Style.STROKE);

        tickBottomPaint = new Paint();
        tickBottomPaint.setAntiAlias(true);
        tickBottomPaint.setColor(Color.WHITE);
        tickBottomPaint.setStrokeWidth(5f);
        tickBottomPaint.setStrokeCap(Paint.Cap.SQUARE);
        tickBottomPaint.setStyle(Paint.Style.STROKE);
    }

    boolean showCursor = true;
    boolean deviceOffline = false;

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The scale sits at a third of the width, leaving the rest on its right for the labels.
        centerX = getMeasuredWidth() / 3;
        int height = getMeasuredHeight();
        for (int i = min; i < max + 1; i++) {
            int paddingV = (i - min) * step;
            // Both branches give topPadding + (i - min) * step; with topPadding 30 and step 120,
            // rows 0, 1 and 2 sit at 30, 150 and 270.
            int stepY = paddingV == 0 ? topPadding : paddingV + topPadding;
            if (i == value) {
                cursorY = stepY;
            }
            lastY = stepY;
            if (stepY > 0 || stepY < height)
                canvas.drawCircle(centerX, stepY, dotRadius, linePaint);
            // Text exists only for rows 0 to 3, so with the default max of 2 the OFF label is not
            // drawn.
            if (i == 3) {
                // textOffset is half the text size, so the baseline sits a quarter of the text
                // size below the dot centre; if spToPx gives 33, the baseline is 8px below.
                canvas.drawText("OFF", centerX + labelOffset, stepY + textOffset / 2, labelPaint);
            } else if (i == 2) {
                canvas.drawText(context.getResources().getString(R.string.pir_level_low), centerX + labelOffset, stepY + textOffset / 2, labelPaint);
            } else if (i == 1) {
                canvas.drawText(context.getResources().getString(R.string.pir_level_medium), centerX + labelOffset, stepY + textOffset / 2, labelPaint);
            } else if (i == 0) {
                canvas.drawText(context.getResources().getString(R.string.pir_level_high), centerX + labelOffset, stepY + textOffset / 2, labelPaint);
            }
        }
        // The line is drawn after the dots and the cursor after the line, so the cursor covers
        // both at its row.
        canvas.drawLine(centerX, topPadding, centerX, lastY, linePaint);
        if (showCursor) {
            if (deviceOffline) {
                canvas.drawCircle(centerX, cursorY, cursorRadius, darkCursorPaint);
            } else {
                canvas.drawCircle(centerX, cursorY, cursorRadius, cursorPaint);
            }
            // Three strokes, each 2 * tickHalfWidth long, at cursorY - tickOffset, cursorY and
            // cursorY + tickOffset. With both values at 9px they are 18px wide and 9px apart,
            // inside a 30px cursor radius at density 3. They are drawn in both online and offline
            // states and hidden only together with the cursor.
            canvas.drawLine(
                    (float) centerX - tickHalfWidth,
                    (float) cursorY - tickOffset,
                    (float) centerX + tickHalfWidth,
                    (float) cursorY - tickOffset, tickTopPaint);
            canvas.drawLine(
                    (float) centerX - tickHalfWidth,
                    (float) cursorY,
                    (float) centerX + tickHalfWidth,
                    (float) cursorY, tickMidPaint);
            canvas.drawLine(
                    (float) centerX - tickHalfWidth,
                    (float) cursorY + tickOffset,
                    (float) centerX + tickHalfWidth,
                    (float) cursorY + tickOffset, tickBottomPaint);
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
        // topPadding 30 and max 2, step is 120 and the last row lands at 270.
        step = (measuredHeight - topPadding * 2) / max;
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
                // most max. With min 0, step 120 and topPadding 30, y 100 gives 1. DOWN neither
                // redraws nor reports.
                value = Math.min(min + Math.round((event.getY() - topPadding) / step), max);
                break;
            case MotionEvent.ACTION_MOVE: {
                // Each move event recomputes and reports the row, so the callback can fire many
                // times with the same value.
                value = Math.min(min + Math.round((event.getY() - topPadding) / step), max);
                invalidate();
                // Holds the row within min..max before reporting; a touch above the first row,
                // such as y 0 with topPadding 30 and step 40, rounds to -1 and becomes min.
                // invalidate only schedules the redraw, so the draw sees the bounded value.
                value = value <= min ? min : (value > max ? max : value);
                callback.onValueSelected(value);
                break;
            }
            case MotionEvent.ACTION_UP: {
                invalidate();
                // UP does not read y again; it reports the row set by the last DOWN or MOVE.
                System.out.println("ddd value=" + value);
                value = value <= min ? min : (value > max ? max : value);
                callback.onValueSelected(value);
            }
        }
        return true;
    }

    public void setDeviceOffline(boolean deviceOffline) {
        this.deviceOffline = deviceOffline;
        invalidate();
    }

    public void setMax(int max) {
        this.max = max;
        // step divides by max, so a new layout pass is requested to recompute it in onMeasure.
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

    /**
     * Hides or shows the cursor and its ticks together; the next setValue shows them again.
     */
    public void setShowCursorCircle(boolean isShow) {
        showCursor = isShow;
        invalidate();
    }

    public void setTouchable(boolean touchable) {
        this.touchable = touchable;
    }

    /**
     * Maps 15 to row 2, 5 to row 1 and 1 to row 0; any other code leaves the row unchanged.
     */
    public void setValue(int value) {
        showCursor = true;
        if (value == 0) {
            // 0 keeps the current position and the cursor stays visible
        } else if (value == 15) {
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
        void onValueSelected( int value);
    }
}
