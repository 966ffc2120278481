/*
 * Draws a vertical ruler from min to max with a cursor at the current value and turns touches into
 * a clamped value sent to a ValueChangeListener. onMeasure fixes the pixel spacing per unit,
 * unitHeight, from the height and max. onDraw then places every tick, label and the cursor from
 * that spacing. Ticks up to the value are highlighted, 0 is a dashed line and the max tick becomes
 * an "OFF" pill. When setDeviceOffline(true) is in effect, touches show a rate-limited toast and
 * leave the value unchanged.
 */
package com.garmelix.doorbell.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.dravivia.garmelix.R;

import app.util.DebugLog;
import app.util.ScreenUtils;

public class VerticalScaleView extends View {

    private Paint scalePaint;   //画刻度线
    private Paint textPaint;    //画数字
    private Paint dashPaint;
    private Paint startPaint;
    private Paint cursorPaint;  //画游标
    private Paint offPaint;

    /**
     * Pixel sizes here are set from dp values in initAttrs.
     */
    private int labelOffset;  // 为数字分配的空间
    private int longTickLength;
    private int shortTickLength;
    private int labelGap;   // 刻度值与刻度线间隔

    private int cursorSize;
    private int strokeWidth;

    /**
     * Measured once in initAttrs from offPaint; they size the rounded "OFF" pill drawn at the max
     * tick.
     */
    private int textWidth;     // "OFF" 文字的宽度
    private int textHeight;    // "OFF" 文字的高度

    /**
     * Set in onDraw only when a tick equals value, so a value outside min..max leaves the cursor
     * where it was last drawn.
     */
    private int cursorY;

    int min = 0;
    int max = 26;
    int value = 1;

    private int textSizeSp = 13;
    private int interval = 5;
    private int offTextMargin = 15;
    private int offTextOffset = 5;
    private int textOffset = 25;
    /**
     * Recomputed in every onMeasure; 28 px is used only before the first measure.
     */
    private int unitHeight = 28;

    private int viewWidth;
    private int viewHeight;

    /**
     * Ends each onDraw as the Y of the max tick, (max - min) * unitHeight, and bounds the vertical
     * dashed line.
     */
    protected int lastTickY;

    boolean touchable = true;

    boolean dragging = false;

    ValueChangeListener listener;

    public void setSetValueCallBack(ValueChangeListener listener) {
        this.listener = listener;
    }

    public interface ValueChangeListener {
        abstract void onValueChanged(int value);
    }

    public VerticalScaleView(Context context) {
        super(context);
        this.context = context;
        initAttrs(context, null);
    }

    /**
     * Last time the offline toast was shown, so touches show it at most once every 2000 ms.
     */
    long lastToastTime = 0;

    boolean deviceOffline = false;

    public void setDeviceOffline(boolean deviceOffline) {
        this.deviceOffline = deviceOffline;
        invalidate();
    }

    public VerticalScaleView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initAttrs(context, attrs);
    }

    Context context;

    private void initAttrs(Context context, AttributeSet attrs) {
        this.context = context;
        labelOffset = ScreenUtils.dp2px(context, 35);
        longTickLength = ScreenUtils.dp2px(context, 25);
        shortTickLength = ScreenUtils.dp2px(context, 20);
        labelGap = ScreenUtils.dp2px(context, 8);
        offTextMargin = ScreenUtils.dp2px(context, 4);
        offTextOffset = ScreenUtils.dp2px(context, 1);
        strokeWidth = ScreenUtils.dp2px(context, 2);
        cursorSize = ScreenUtils.dp2px(context, 12);
        scalePaint = new Paint();
        scalePaint.setAntiAlias(true);
        scalePaint.setColor(getResources().getColor(R.color.scale_text));
        scalePaint.setStrokeWidth(strokeWidth);

        dashPaint = new Paint();
        dashPaint.setAntiAlias(true);
        dashPaint.setColor(getResources().getColor(R.color.scale_text));
        dashPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        dashPaint.setStrokeWidth(5f);//所设置的虚线的宽度
        dashPaint.setPathEffect(new DashPathEffect(new float[]{20, 8}, 1));

        cursorPaint = new Paint();
        cursorPaint.setAntiAlias(true);
        cursorPaint.setColor(getResources().getColor(R.color.cursor_color));
        cursorPaint.setTextSize(ScreenUtils.sp2px(context, textSizeSp));

        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setColor(getResources().getColor(R.color.scale_text));
        textPaint.setTextSize(ScreenUtils.sp2px(context, textSizeSp));

        //OFF
        offPaint = new Paint();
        offPaint.setAntiAlias(true);
        offPaint.setColor(Color.WHITE);
        offPaint.setStyle(Paint.Style.FILL);
        offPaint.setTextSize(ScreenUtils.sp2px(context, 10));
        textHeight = (int) (offPaint.descent() - offPaint.ascent());
        textWidth = (int) offPaint.measureText("OFF");
        DebugLog.logDebug("OFF ", "高度="+textHeight+"__宽度="+textWidth);

        startPaint = new Paint();
        startPaint.setAntiAlias(true);
        startPaint.setColor(getResources().getColor(R.color.color_1_start));
        startPaint.setStyle(Paint.Style.FILL);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int viewWidth = getMeasuredWidth();
        int viewHeight = getMeasuredHeight();

        // 画 刻度
        // 每个刻度的长度设置，大刻度更长
        int offset = shortTickLength;
        // Tick i sits at (i - min) * unitHeight. Paint colours are reset in every pass, so a tick
        // at or below value uses the highlight colours and the rest use scale_text.
        for (int i = min; i < max + 1; i++) {
            if (i > value) {
                textPaint.setColor(getResources().getColor(R.color.scale_text));
                scalePaint.setColor(getResources().getColor(R.color.scale_text));
            } else {
                textPaint.setColor(getResources().getColor(R.color.black_color));
                scalePaint.setColor(getResources().getColor(R.color.color_1_start));
            }

            offset = shortTickLength;
            int offsetY = (i - min) * unitHeight;
            // Multiples of interval get the longest tick and a numeric label; with interval 5
            // these are 5, 10, 15 and so on.
            if (i % interval == 0) {
                offset = labelOffset;
                if (offsetY > 0 || offsetY < viewHeight) {
                    String text = String.valueOf(i);
                    // Zero is left unlabelled because its tick is drawn as a dashed line instead.
                    if (i != 0) {
                        canvas.drawText(text, viewWidth / 2 + offset + labelGap, offsetY + textOffset, textPaint);
                    }
                }
            } else if (i % 5 == 0) {
                offset = longTickLength;
            } else if (i == 1) {
                canvas.drawText("1", viewWidth / 2 + labelOffset + labelGap, offsetY + textOffset, textPaint);
            }

            offsetY = (i - min) * unitHeight;
            if (i == value) {
                cursorY = offsetY;
            }
            lastTickY = offsetY;
            if (offsetY > 0 || offsetY < viewHeight) {
                // Tick 0 is dashed and any tick at or beyond max is the "OFF" pill, whose colour
                // follows scalePaint's state for that tick. Every other tick is a solid line
                // centred on the view.
                if (i == 0) {
                    canvas.drawLine(viewWidth / 2 - offset, offsetY, viewWidth / 2 + offset, offsetY, dashPaint);
                } else if (i >= max) {
                    RectF drawRectF = new RectF(viewWidth / 2 - textWidth / 2 - offTextMargin, offsetY - textHeight / 2
                            , viewWidth / 2 + textWidth / 2 + offTextMargin, offsetY + textHeight / 2);
                    canvas.drawRoundRect(drawRectF, textHeight / 2, textHeight / 2, scalePaint);
                    canvas.drawText("OFF", viewWidth / 2 - textWidth / 2, (offsetY + textHeight / 2 - offTextOffset * 2), offPaint);
                } else {
                    canvas.drawLine(viewWidth / 2 - offset, offsetY, viewWidth / 2 + offset, offsetY, scalePaint);
                }
            }
        }

        // The dashed spine sits labelOffset left of centre and runs from 0 down to the last tick.
        canvas.drawLine(viewWidth / 2 - labelOffset, 0, viewWidth / 2 - labelOffset, lastTickY, dashPaint);
        // 画游标
        // cursorPath, 路径顺序为：左上端点->左下端点->游标右端
        Path cursorPath = new Path();
        // The cursor triangle is 1.2 * cursorSize wide and cursorSize tall and points right,
        // centred on the spine. With cursorSize 36 its base is 21.6 px left of the spine and its
        // tip 21.6 px right.
        cursorPath.moveTo((float) (viewWidth / 2 - labelOffset - cursorSize * 1.2 / 2), cursorY - cursorSize / 2);
        cursorPath.lineTo((float) (viewWidth / 2 - labelOffset - cursorSize * 1.2 / 2), cursorY + cursorSize / 2);
        cursorPath.lineTo((float) (viewWidth / 2 - labelOffset + cursorSize * 1.2 / 2), cursorY);
        cursorPath.close();

        canvas.drawPath(cursorPath, cursorPaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        viewWidth = 0;
        if (widthMode == MeasureSpec.EXACTLY) {
            viewWidth = widthSize;
        } else {
            // A width that is not exact falls back to 200dp, rounded to pixels.
            viewWidth = (int) (200 * context.getResources().getDisplayMetrics().density + 0.5);
        }

        viewHeight = 0;
        if (heightMode == MeasureSpec.EXACTLY) {
            viewHeight = heightSize;
        } else {
            // A height that is not exact falls back to the full screen height.
            viewHeight = context.getResources().getDisplayMetrics().heightPixels;
        }

        setMeasuredDimension(viewWidth, viewHeight);
        int offset = ScreenUtils.sp2px(context, textSizeSp)/ 2;
        // Space per unit after keeping half a text height free at the top and bottom. A height of
        // 1000 with offset 20 and max 26 gives 960 / 26 = 36 px. This uses the max in effect at
        // measure time, so setMax requests a new measure.
        unitHeight = (viewHeight - offset*2) / max;
        System.out.println("ddd space=" + (unitHeight) + "_height=" + viewHeight);
        // Scrolling up by -offset shifts the content down by half a text size, so the tick at 0
        // and its label are not clipped.
        scrollTo(0, -offset);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // While touch is disabled, events are still consumed and the value stays as it is.
        if (!touchable) return true;
        if (deviceOffline) {
            if (System.currentTimeMillis() - lastToastTime > 2000) {
                ToastUtils.showToast(context, R.string.device_offline, Toast.LENGTH_LONG);
                lastToastTime = System.currentTimeMillis();
            }
        } else {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // On down, value is set, counted from min, but not clamped, redrawn or
                    // reported. Only a move or up applies it. Event Y ignores the scrollTo offset.
                    value = min + (int) (event.getY() / unitHeight);
                    break;
                case MotionEvent.ACTION_MOVE:
                    // With unitHeight 36 and min 0, a finger at y = 100 gives value 2.
                    value = min + (int) (event.getY() / unitHeight);
                    invalidate();
                    // Value is clamped to at least 1 and min after invalidate is called. This is
                    // fine because drawing happens later. Dragging past max is clamped to max.
                    if(value <= 0 || value < min) {
                        value = Math.max(min, 1);
                    } else if (value > max) {
                        value = max;
                    }
                    listener.onValueChanged(value);
                    break;
                case MotionEvent.ACTION_CANCEL:

                    break;
                case MotionEvent.ACTION_UP:
                    // The up event applies the same clamp as a move and reports the final value.
                    invalidate();
                    if(value <= 0 || value < min) {
                        value = Math.max(min, 1);
                    } else if (value > max) {
                        value = max;
                    }
                    listener.onValueChanged(value);
                    break;
                default:
                    break;
            }
        }
        return true;
    }

    public void setTouchable(boolean touchable) {
        this.touchable = touchable;
    }

    /**
     * Not clamped or reported; an out-of-range value only draws no cursor at a new place.
     */
    public void setValue(int value) {
        this.value = value;
        invalidate();
    }

    /**
     * Requests a new layout because unitHeight is divided by max in onMeasure.
     */
    public void setMax(int max) {
        this.max = max;
        requestLayout();
        invalidate();
    }

    /**
     * Only redraws: unitHeight still divides by max, not max - min, so a higher min leaves unused
     * space below the last tick.
     */
    public void setMin(int min) {
        this.min = min;
        invalidate();
    }

    /**
     * Does not redraw; the new interval shows on the next onDraw.
     */
    public void setInterval(int interval) {
        this.interval = interval;
    }

    public void setTextOffset(int textOffset) {
        this.textOffset = textOffset;
    }
}
