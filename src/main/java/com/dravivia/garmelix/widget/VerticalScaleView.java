/*
 * Draws a vertical ruler with ticks from startValue at the top to endValue at the bottom, and lets
 * the user pick a value by touch. onMeasure derives the tick spacing from the view height and
 * endValue. onDraw lays out one row per integer, shows rows up to value in the selected colors,
 * and adds a dashed tick for 0, an OFF pill at endValue and a triangle cursor at value.
 * onTouchEvent maps the finger's y to a row, clamps it on move and up, redraws, and reports it
 * through SetValueCallBack. While the device is marked offline, touches only raise a toast, at
 * most once every two seconds.
 */
package com.dravivia.garmelix.widget;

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

import com.dravivia.garmelix.R;
import com.dravivia.garmelix.sth.DensityUtils;
import com.dravivia.garmelix.sth.LogUtil;

/**
 * 竖着的尺子
 */
public class VerticalScaleView extends View {



    /**
     * Receives the clamped value on every move event and again on the up event, not on down.
     */
    public interface SetValueCallBack {
        void setValueCallBack(int value);
    }


    /**
     * 起始值
     */
    int startValue = 0;
    /**
     * 最终值
     */
    int endValue = 26;
    /**
     * 当前值
     */
    int value = 1;

    /**
     * 刻度的高度
     */
    private int scaleHeight;

    /**
     * Measured size in pixels, set in onMeasure; height feeds the space calculation.
     */
    private int width, height;
    /**
     * 文字的大小
     */
    private int scaleTxtSize = 13;
    /**
     * 画笔
     */
    private Paint scalePaint;
    /**
     * Its color is reset for each row in onDraw, so any color set here is overwritten at the first
     * draw.
     */
    private Paint txtPaint;

    /**
     * 游标（三角形）的画笔
     */
    private Paint mCursorTrianglePaint;

    /**
     * Used both for the tick at 0 and for the vertical line behind the cursor.
     */
    private Paint mDashedLinePaint;
    /**
     * White text drawn inside the OFF pill at endValue.
     */
    private Paint offTxtPaint;
    private Paint offBGPaint;

    /**
     * 上下刻度间隔的距离
     */
    private int space = 28;

    /**
     * 间隔
     */
    private int interval = 5;
    /**
     * 长刻度的长度
     */
    private int largeScaleLength;
    /**
     * 中刻度的长度
     */
    private int mediumScaleLength;
    /**
     * 小刻度的长度
     */
    private int smallScaleLength;


    /**
     * Horizontal gap between the end of a long tick and the start of its label.
     */
    private int textPaddingScale;

    /**
     * 文字的偏移量
     */
    private int textOffset = 25;

    /**
     * 是否能触摸
     */
    boolean isTouchable = true;

    /**
     * 游标的高度
     */
    private int mCursorHeight;
    /**
     * Row y of the current value, captured during the tick loop and used afterward to place the
     * triangle.
     */
    private int mCursorCenterY;

    /**
     * Left holding the y of the last row drawn (endValue), which is where the vertical dashed line
     * stops.
     */
    protected int mDashedLineStopY;


    SetValueCallBack mSetValueCallBack ;
    public void setSetValueCallBack(  SetValueCallBack  bk){
        mSetValueCallBack = bk ;
    }

    public VerticalScaleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init(context, attrs);
    }

    public VerticalScaleView(Context context) {
        super(context);
        mContext = context;
        init(context, null);
    }

    /**
     * Converts every dp and sp size to pixels once and builds all paints, so both constructors end
     * up in the same state.
     */
    private void init(Context context, AttributeSet attrs) {
        mContext = context;


        largeScaleLength = DensityUtils.dip2px(context, 35);
        mediumScaleLength = DensityUtils.dip2px(mContext, 25);
        smallScaleLength = DensityUtils.dip2px(mContext, 20);
        textPaddingScale = DensityUtils.dip2px(mContext, 8);
        // These assignments replace the 15 and 5 field initializers, which run before the
        // constructor body.
        mOFFTextHorizontalPadding = DensityUtils.dip2px(mContext, 4);
        mOFFTextVerticalPadding = DensityUtils.dip2px(mContext, 1);


        scaleHeight = DensityUtils.dip2px(mContext, 2);
        mCursorHeight = DensityUtils.dip2px(mContext, 12);

        scalePaint = new Paint();
        scalePaint.setAntiAlias(true);//消除锯齿
        scalePaint.setColor(getResources().getColor(R.color.scale_text));
        scalePaint.setStrokeWidth(scaleHeight);

        mDashedLinePaint = new Paint();
        mDashedLinePaint.setAntiAlias(true);//消除锯齿
        mDashedLinePaint.setColor(getResources().getColor(R.color.scale_text));
        mDashedLinePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        mDashedLinePaint.setStrokeWidth(5);

        // Dashes 20 px long with 8 px gaps.
        DashPathEffect dashPathEffect = new DashPathEffect(new float[]{20, 8}, 1);
        mDashedLinePaint.setPathEffect(dashPathEffect);



        mCursorTrianglePaint = new Paint();
        mCursorTrianglePaint.setAntiAlias(true);//消除锯齿
        mCursorTrianglePaint.setColor(getResources().getColor(R.color.cursor_color));
        mCursorTrianglePaint.setTextSize(DensityUtils.sp2px(mContext, scaleTxtSize));

        txtPaint = new Paint();
        txtPaint.setAntiAlias(true);
        txtPaint.setColor(getResources().getColor(R.color.scale_text));
        txtPaint.setTextSize(DensityUtils.sp2px(mContext, scaleTxtSize));

        offTxtPaint = new Paint();
        offTxtPaint.setAntiAlias(true);
        offTxtPaint.setColor(Color.WHITE);
        offTxtPaint.setStyle(Paint.Style.FILL);
        offTxtPaint.setTextSize(DensityUtils.sp2px(mContext, 10));

        // Measured once from the 10 sp text, then used to size and center the OFF pill around its
        // row.
        mOFFTextHeight = (int) (offTxtPaint.descent() - offTxtPaint.ascent());
        mOFFTextWidth = (int) offTxtPaint.measureText("OFF");

        LogUtil.d("OFF ", "高度=" + mOFFTextHeight + "__宽度=" + mOFFTextWidth);

        offBGPaint = new Paint();
        offBGPaint.setAntiAlias(true);//消除锯齿
        offBGPaint.setColor(getResources().getColor(R.color.color_1_start));
        offBGPaint.setStyle(Paint.Style.FILL);

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Without an exact width, the view asks for 200 dp, rounded to the nearest pixel.
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY) {
            width = MeasureSpec.getSize(widthMeasureSpec);
        } else {
            width = (int) (200 * mContext.getResources().getDisplayMetrics().density + 0.5);
        }
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
            height = MeasureSpec.getSize(heightMeasureSpec);
        } else {

            // Without an exact height, the view takes the full screen height in pixels.
            height = mContext.getResources().getDisplayMetrics().heightPixels;
        }
        setMeasuredDimension(width, height);

        int txtOffset = (DensityUtils.sp2px(mContext, scaleTxtSize)) / 2;//文字大小的一半
        // Tick spacing spreads endValue steps over the height minus one text size. For example,
        // height 1000 and txtOffset 20 give (1000 - 40) / 26 = 36 px. endValue must be non-zero
        // here or the integer division throws. It is only recomputed on measure, which setMax
        // requests.
        space = (int) (height - txtOffset * 2) / endValue;
        System.out.println("ddd space=" + space + "_height=" + height);
        int scrollBy = txtOffset;//向下移动半个文字大小
        // Scrolling to a negative y shifts all drawing down by half a text size, so labels on the
        // top row are not cut off.
        scrollTo(0, -scrollBy);
    }

    boolean isDeviceOffline = false;
    boolean isDeviceOfflineToastShow = false;

    private int mOFFTextHeight, mOFFTextWidth;

    private int mOFFTextHorizontalPadding = 15, mOFFTextVerticalPadding = 5;

    @Override
    protected void onDraw(Canvas canvas) {


        super.onDraw(canvas);
        // Ticks are centered on this x and span scaleLength on each side.
        int centerX = getMeasuredWidth() / 2;
        int viewHeight = getMeasuredHeight();


        // The bound is inclusive, so endValue itself gets a row, where the OFF pill is drawn.
        for (int i = startValue; i < endValue + 1; i++) {
            // Rows above value are drawn in the plain scale color. Rows at or below value use
            // black text and the color_1_start tick color, which also colors the OFF pill when
            // value reaches endValue.
            if (i > value) {
                txtPaint.setColor(getResources().getColor(R.color.scale_text));
                //改变画笔颜色
                scalePaint.setColor(getResources().getColor(R.color.scale_text));
            } else {
                txtPaint.setColor(getResources().getColor(R.color.black_color));
                //改变画笔颜色
                scalePaint.setColor(getResources().getColor(R.color.color_1_start));
            }

            int postionX = centerX;

            //开始计算刻度线
            //刻度的长度
            int scaleLength = smallScaleLength;

            // Rows are spaced evenly from y 0 down. With space 36, row 5 (startValue 0) sits at y
            // 180 before the scroll offset.
            int alphaY = (i - startValue) * space;

            // Multiples of interval get long ticks and a number label. interval must not be zero,
            // because i % 0 throws.
            if (i % interval == 0) { //大刻度
                scaleLength = largeScaleLength;
                //绘制字体
                if (alphaY > 0 || alphaY < viewHeight) {
                    String str = String.valueOf(i);
                    // 0 gets no number, only the dashed tick.
                    if (i != 0) {
                        canvas.drawText(str, postionX + scaleLength + textPaddingScale, alphaY + textOffset, txtPaint);
                    }
                }
            } else if (i % 5 == 0) {   //中刻度
                scaleLength = mediumScaleLength;
            } else {
                if (i == 1) {
                    // Row 1 is labelled even though it has a short tick. The label uses the
                    // long-tick offset so it lines up with the other numbers.
                    canvas.drawText("1", postionX + largeScaleLength + textPaddingScale, alphaY + textOffset, txtPaint);
                }
            }
            int startX = postionX - scaleLength;
            int stopX = postionX + scaleLength;

            int y = alphaY;
            //游标中心位置
            if (i == value) {
                mCursorCenterY = y;
            }

            mDashedLineStopY = y;


            if (y > 0 || y < viewHeight) {
                if (i == 0) { //绘制0的线
                    canvas.drawLine(startX, y, stopX, y, mDashedLinePaint);
                } else if (i >= endValue) {
                    // A rounded box the width of "OFF" plus horizontal padding and one text height
                    // tall, centered on the row.
                    RectF rectF = new RectF(postionX - mOFFTextWidth / 2 - mOFFTextHorizontalPadding, y - mOFFTextHeight / 2,
                            postionX + mOFFTextWidth / 2 + mOFFTextHorizontalPadding, y + mOFFTextHeight / 2);
                    // A corner radius of half the height gives fully round ends.
                    canvas.drawRoundRect(rectF, mOFFTextHeight / 2, mOFFTextHeight / 2, scalePaint);
                    canvas.drawText("OFF", postionX - mOFFTextWidth / 2, y + mOFFTextHeight / 2 - mOFFTextVerticalPadding * 2, offTxtPaint);
                } else {
                    canvas.drawLine(startX, y, stopX, y, scalePaint);
                }
            }

        }

        // Start and stop x are equal, so this is a vertical dashed line at the left end of the
        // long ticks, from the top to the last row.
        int startX = centerX - largeScaleLength;
        int stopX = centerX - largeScaleLength;
        canvas.drawLine(startX, 0, stopX, mDashedLineStopY, mDashedLinePaint);

        Path path = new Path();    //绘制三角形
        // The triangle's flat side sits 0.6 × mCursorHeight left of the dashed line and its tip
        // the same distance right, so it points right across the line. With mCursorHeight 24 px,
        // that is about 14 px either side, with the tip at the cursor row.
        path.moveTo((float) (centerX - largeScaleLength - mCursorHeight * 1.2 / 2), mCursorCenterY - mCursorHeight / 2);//moveTo,将初始位置定位至三角形顶点
        path.lineTo((float) (centerX - largeScaleLength - mCursorHeight * 1.2 / 2), mCursorCenterY + mCursorHeight / 2);//lineTo,指定下一个点作为绘制终点
        path.lineTo((float) (centerX - largeScaleLength + mCursorHeight * 1.2 / 2), mCursorCenterY);//lineTo,指定下一个点作为绘制终点
        path.close();//close,关闭路径
        canvas.drawPath(path, mCursorTrianglePaint);//手动调用drawPath,绘制路径内容
    }

    long mToastTime = 0;

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // When touch is disabled, events are still consumed so they do not pass to views behind.
        if (!isTouchable) return true;

        if (isDeviceOffline) {
            // Uses mToastTime to show the offline toast at most once per 2000 ms, and consumes
            // every event.
            if (System.currentTimeMillis() - mToastTime > 2000) {
                Toast.makeText(mContext, R.string.device_offline, Toast.LENGTH_LONG).show();
                mToastTime = System.currentTimeMillis();
            }
            return true;
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Down only records the row under the finger, counted from startValue, with no
                // redraw and no callback. For example, y 100 with space 36 and startValue 0 gives
                // value 2.
                value = startValue + (int) (event.getY() / space);
                break;
            case MotionEvent.ACTION_MOVE:
                value = startValue + (int) (event.getY() / space);
                // Clamped to at least 1 and startValue, and at most endValue. mSetValueCallBack
                // must be set before a move or up event arrives.
                invalidate();
                //最小值 = 1
                if (value <= 0 || value < startValue) {
                    // For example, with startValue 0, a finger above the top gives 0, which
                    // becomes 1. With endValue 26 and space 36, y 1000 gives 27, which becomes 26.
                    value = Math.max(startValue, 1);
                } else if (value > endValue) {
                    value = endValue;
                }
                mSetValueCallBack.setValueCallBack(value);
                break;
            case MotionEvent.ACTION_UP:
                // Up does not read the event position. It clamps and reports whatever down or the
                // last move stored.
                invalidate();
                //最小值 = 1
                if (value <= 0 || value < startValue) {
                    value = Math.max(startValue, 1);
                } else if (value > endValue) {
                    value = endValue;
                }
                mSetValueCallBack.setValueCallBack(value);
                break;
        }
        return true;
    }


    Context mContext;

    /**
     * The number is stored unclamped and is not reported through the callback.
     */
    public void setValue(int number) {
        value = number;
        invalidate();
    }

    /**
     * startValue, endValue, interval and textOffset take effect on the next draw. The tick spacing
     * changes only on the next measure, which setMax requests.
     */
    public void setMin(int min) {
        startValue = min;
        invalidate();
    }

    public void setMax(int max) {
        endValue = max;
        // Needed because space is only recomputed in onMeasure, from the new endValue.
        requestLayout();
        invalidate();
    }

    public void setDeviceOffline(boolean deviceOffline) {
        isDeviceOffline = deviceOffline;
        invalidate();
    }

    /**
     * Does not invalidate, so the new value shows only on the next redraw triggered elsewhere.
     */
    public void setInterval(int interval) {
        this.interval = interval;
    }

    public void setTextOffset(int textOffset) {
        this.textOffset = textOffset;
    }

    public void setTouchable(boolean touchable) {
        isTouchable = touchable;
    }

}
