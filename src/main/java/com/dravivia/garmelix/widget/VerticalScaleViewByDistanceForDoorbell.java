/*
 * Draws a short vertical slider of evenly spaced dots, labelled high, medium and low from the top,
 * with a larger cursor dot on the selected stop, and lets the user move that dot by touch.
 * onMeasure spreads endValue gaps over the height minus top and bottom padding. onDraw places the
 * stop dots, their labels, the connecting line and the cursor. onTouchEvent snaps the finger to
 * the nearest stop and reports it through SetValueCallBack on move and up. setValue maps outside
 * numbers (1, 5, 15) onto stop indices 0, 1 and 2, and 0 hides the cursor.
 */
package com.dravivia.garmelix.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.dravivia.garmelix.R;
import com.dravivia.garmelix.sth.DensityUtils;

/**
 * 竖着的
 */
public class VerticalScaleViewByDistanceForDoorbell extends View {

    /**
     * Default endValue, so with startValue 0 the slider has three stops: 0, 1 and 2.
     */
    public static final int MAX_SCALE = 2;


    public interface SetValueCallBack{
        void setValueCallBack(int value);
    }


    /**
     * 起始值
     */
    int startValue = 0;
    /**
     * 最终值
     */
    int endValue = MAX_SCALE;
    /**
     * 当前值
     */
    int value = 1;

    /**
     * 刻度的高度
     */
    private int scaleHeight ;

    private int width , height ;
    /**
     * 文字的大小
     */
    private int scaleTxtSize = 11;
    /**
     * 画笔
     */
    private Paint scalePaint ;
    private Paint txtPaint ;

    /**
     * 游标圆点的画笔
     */
    private Paint mCursorCirclePaint;

    /**
     * Same as the cursor paint but gray, used for the cursor dot while the device is offline.
     */
    private Paint mCursorCirclePaintForDeviceOffline;

    /**
     * 上下刻度间隔的距离
     */
    private int space = 28 ;

    /**
     * 文字的偏移量
     */
    int  txtOffSet ;

    /**
     * 是否能触摸
     */
    boolean isTouchable  = true;

    /**
     * 选中刻度圆点和普通刻度圆点的半径
     */
    private int selectedScaleCircleRadius;
    private int scaleCircleRadius;

    /**
     * Y of the stop matching value, updated during the stop loop. It keeps its last y if value is
     * outside the range.
     */
    private int mCursorCenterY;

    /**
     * The 10 here is replaced in init by 13 dp. It shifts the line right of the view's center.
     */
    private int verticalOffsetRight = 10;
    /**
     * Recomputed at each draw from the measured width.
     */
    private int verticalLineX;

    SetValueCallBack mSetValueCallBack ;
    public void setSetValueCallBack(  SetValueCallBack  bk){
        mSetValueCallBack = bk ;
    }


    public VerticalScaleViewByDistanceForDoorbell(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context ;
        init(context,attrs);
    }

    /**
     * Calls init without attributes, so paints and dp sizes are set as in the two-argument constructor.
     */
    public VerticalScaleViewByDistanceForDoorbell(Context context) {
        super(context);
        mContext = context ;
        init(context, null);
    }

    /**
     * Blank margin above the first stop and below the last one.
     */
    private int startPaintPadding ;
    /**
     * Distance from the line to the right edge of each label.
     */
    private int textPaddingScale;

    private void init(Context context, AttributeSet attrs) {
        mContext = context ;


        textPaddingScale = DensityUtils.dip2px(context , 17);

        scaleHeight = DensityUtils.dip2px(mContext , 2);
        selectedScaleCircleRadius  = DensityUtils.dip2px(mContext , 8);
        scaleCircleRadius  = DensityUtils.dip2px(mContext , 5);
        startPaintPadding =  DensityUtils.dip2px(mContext , 10);
        verticalOffsetRight =  DensityUtils.dip2px(mContext , 13);

        scalePaint = new Paint();
        scalePaint.setAntiAlias(true);//消除锯齿
        scalePaint.setColor(getResources().getColor(R.color.zone_view_distance_bg));
        scalePaint.setStrokeWidth(scaleHeight);


        mCursorCirclePaint = new Paint();
        mCursorCirclePaint.setAntiAlias(true);//消除锯齿
        mCursorCirclePaint.setColor(getResources().getColor(R.color.cursor_color));
        mCursorCirclePaint.setTextSize(DensityUtils.sp2px(mContext,scaleTxtSize));

        mCursorCirclePaintForDeviceOffline = new Paint();
        mCursorCirclePaintForDeviceOffline.setAntiAlias(true);//消除锯齿
        mCursorCirclePaintForDeviceOffline.setColor(getResources().getColor(R.color.zone_view_dark_gray));
        mCursorCirclePaintForDeviceOffline.setTextSize(DensityUtils.sp2px(mContext,scaleTxtSize));

        txtPaint = new Paint();
        txtPaint.setAntiAlias(true);
        // Right alignment makes each label end at the x passed to drawText, so labels sit left of
        // the line whatever their length.
        txtPaint.setTextAlign(Paint.Align.RIGHT);
        txtPaint.setColor(getResources().getColor(R.color.zone_view_distance_bg));
        txtPaint.setTextSize(DensityUtils.sp2px(mContext,scaleTxtSize));


    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY) {
            width = MeasureSpec.getSize(widthMeasureSpec) ;
        } else {
             width = (int) (200 * mContext.getResources().getDisplayMetrics().density + 0.5) ;
        }
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
            height = MeasureSpec.getSize(heightMeasureSpec) ;
        } else {

            height = mContext.getResources().getDisplayMetrics().heightPixels;
        }
        setMeasuredDimension(width, height);

        txtOffSet =  (DensityUtils.sp2px(mContext ,scaleTxtSize) ) / 2;//文字大小的一半
        // For example, height 500 and padding 20 give (500 - 40) / 2 = 230 px per gap. endValue 0
        // would throw here.
        space = (int) ( height - startPaintPadding*2 ) / endValue ;
    }

    /**
     * Cleared only by setValue(0) and set again by any other setValue call. Touch does not change
     * it.
     */
    boolean isShowCursorCircle = true;

    boolean isDeviceOffline = false ;

    /**
     * Ends as the y of the last stop, where the connecting line stops.
     */
    protected int mVerticalLineStopY;

    @Override
    protected void onDraw(Canvas canvas) {


        super.onDraw(canvas);
        verticalLineX = getMeasuredWidth()/2 + verticalOffsetRight;
        int viewHeight = getMeasuredHeight();

        for (int i = startValue; i < endValue + 1; i++) {

            int alphaY =( i - startValue) * space ;//移动的距离
            // Both branches add startPaintPadding, so stop k sits at padding + k × space.
            if (alphaY == 0) {
                alphaY = startPaintPadding;
            } else{
                alphaY = alphaY + startPaintPadding;
            }

            //游标中心位置
            if (i == value){
                mCursorCenterY = alphaY ;
            }

            mVerticalLineStopY = alphaY;

            // Every stop dot uses the same small radius. The selected stop gets the larger cursor
            // dot drawn over it after the loop.
            if (alphaY > 0 || alphaY < viewHeight) {
                //绘制刻度
                canvas.drawCircle( verticalLineX, alphaY , scaleCircleRadius , scalePaint);
            }

            //绘制字体
            if (i == 3) {
                // "OFF" appears only if endValue is 3 or more, since the loop stops at endValue.
                canvas.drawText("OFF", verticalLineX - textPaddingScale , alphaY + (txtOffSet/2) , txtPaint);
            } else if (i == 2) {
                canvas.drawText(mContext.getResources().getString(R.string.pir_level_low),
                        verticalLineX - textPaddingScale, alphaY + (txtOffSet/2), txtPaint);
            } else if (i == 1) {
                canvas.drawText(mContext.getResources().getString(R.string.pir_level_medium),
                        verticalLineX - textPaddingScale, alphaY + (txtOffSet/2), txtPaint);
            } else if (i == 0) {
                canvas.drawText(mContext.getResources().getString(R.string.pir_level_high),
                        verticalLineX - textPaddingScale, alphaY + (txtOffSet/2), txtPaint);
            }

        }
        //绘制中间的竖线
        canvas.drawLine(verticalLineX, startPaintPadding, verticalLineX , mVerticalLineStopY , scalePaint);
        // The cursor dot is drawn last, so it covers the small dot and the line at the selected
        // stop.
        if (isShowCursorCircle){
            if (isDeviceOffline){
                canvas.drawCircle( verticalLineX, mCursorCenterY , selectedScaleCircleRadius , mCursorCirclePaintForDeviceOffline);
            }else{
                canvas.drawCircle( verticalLineX, mCursorCenterY , selectedScaleCircleRadius , mCursorCirclePaint);
            }
        }




    }
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // When touch is disabled, events are consumed without effect.
        if (!isTouchable) return true;

        if (isDeviceOffline){
            // Shows the offline toast at most once per 2000 ms and consumes every event.
            if (System.currentTimeMillis() - mToastTime > 2000){
                Toast.makeText(mContext, R.string.device_offline,Toast.LENGTH_LONG).show();
                mToastTime = System.currentTimeMillis();
            }
            return true ;
        }


        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The stop index is the nearest stop to y, measured below the top padding and
                // counted from startValue. With startValue 0, space 280 and padding 20, y 290
                // gives 1 and y 590 gives 2. Indices are clamped to endValue above and to
                // startValue below.
                value =  Math.min(startValue + Math.round((event.getY() - startPaintPadding) / space), endValue) ;
                break;
            case MotionEvent.ACTION_MOVE:
                value =  Math.min(startValue + Math.round((event.getY() - startPaintPadding) / space), endValue) ;
                invalidate();
                // Move clamps the index to at least startValue before redrawing and reporting it.
                // A finger above the first stop gives a negative index, which becomes startValue.
                if (value <= startValue) {
                    value = startValue;
                }
                mSetValueCallBack.setValueCallBack(value);
                break;
            case MotionEvent.ACTION_UP:
                System.out.println("ddd value=" + value);

                invalidate();
                // Up keeps the index from down or the last move, applies the same lower clamp, and
                // reports it again.
                if (value <= startValue) {
                    value = startValue;
                }
                mSetValueCallBack.setValueCallBack(value);
                break;
        }
        return true;
    }

    Context mContext ;

    long mToastTime = 0 ;

    /**
     * Maps outside values to stops: 15 selects index 2 (low), 5 selects 1 (medium), 1 selects 0
     * (high), and 0 hides the cursor. Any other number shows the cursor at the unchanged value.
     */
    public void setValue(int number){

        isShowCursorCircle  = true ;

        if (number ==0){
            isShowCursorCircle  = false ;
        } else if(number ==15){
            value = 2;
        } else if(number ==5){
            value = 1;
        } else if(number ==1){
            value = 0;
        }

        invalidate();
    }

    public void setDeviceOffline(boolean deviceOffline) {
        isDeviceOffline = deviceOffline;
        invalidate();
    }

    public void setMin(int min){
        startValue = min;
        invalidate();
    }

    public void setMax(int max){
        endValue = max;
        // A new endValue changes the gap size, which onMeasure computes, so a layout pass is
        // requested.
        requestLayout();
        invalidate();
    }

    public void setTouchable(boolean touchable) {
        isTouchable = touchable;
    }

}
