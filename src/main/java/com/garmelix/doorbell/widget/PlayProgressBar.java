/*
 * Draws a playback marker: one vertical line whose x position is a progress percentage of the view
 * width. initAttributes sets up the paint from the optional playProgressColor and playProgress
 * attributes, onSizeChanged records the view size, and setProgress stores a new value and redraws.
 * onDraw combines the stored size and progress. Without an exact size, the measure methods size
 * the view to its padding plus the paint's ascent-to-descent height.
 */
package com.garmelix.doorbell.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import app.util.ScreenUtils;
import com.garmelix.doorbell.R;

/**
 *
 * 播放进度条
 */
public class PlayProgressBar extends View {
    private int paddingTop;
    private int paddingBottom;
    private int paddingRight;
    private int paddingLeft;
    private Paint paint;

    public PlayProgressBar(Context context) {
        super(context);
        initAttributes(context,null);
    }

    public PlayProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context,attrs);
    }

    public PlayProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context,attrs);
    }


    /**
     * EXACTLY uses the spec size, AT_MOST caps the content height at the spec size, and
     * UNSPECIFIED uses the content height as is. Example: padding 4 and 4 with a paint height of
     * 14 gives 22, which becomes 20 under AT_MOST 20. The padding is also stored in fields as a
     * side effect.
     */
    public int measureHeight(int measureSpec) {
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        paddingTop = getPaddingTop();
        paddingBottom = getPaddingBottom();

        int result = 0;
        if (specMode == MeasureSpec.EXACTLY) {
            // In EXACTLY mode the given size is used as is.
            result = specSize;
        } else {
            result = paddingTop + paddingBottom + (int) (Math.abs(paint.ascent()-paint.descent()));

            if (specMode == MeasureSpec.AT_MOST) {
                result = Math.min(result, specSize);
            }
        }

        return result;
    }

    /**
     * Follows the same rule as measureHeight, using the left and right padding.
     */
    public int measureWidth(int measureSpec) {
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        paddingLeft = this.getPaddingLeft();
        paddingRight = this.getPaddingRight();
        int result = 0;
        if (specMode == MeasureSpec.EXACTLY) {
            result = specSize;
        } else {
            result = paddingLeft + paddingRight+(int) (Math.abs(paint.ascent()-paint.descent()));
            if (specMode == MeasureSpec.AT_MOST) {
                result = Math.min(result, specSize);
            }
        }
        return result;
    }
    private int progress;
    void initAttributes(Context context, AttributeSet attrs) {
        paint = new Paint();
        // The 3dp line width is converted to pixels for the current screen.
        paint.setStrokeWidth(ScreenUtils.dpToPx(context,3.0F));
        if(attrs!=null) {
            TypedArray attributes = getResources().obtainAttributes(attrs,
                    R.styleable.PlayProgressBar);

            int rgb = attributes.getColor(R.styleable.PlayProgressBar_playProgressColor,0xffffff);
            // Both colors come from playProgressColor. The progress below is read from playProgress
            // with getColor.
            int progressColor = attributes.getColor(R.styleable.PlayProgressBar_playProgressColor,0xffffff);
            paint.setColor(progressColor);
            // Defaults to 0 when the attribute is absent, so no line is drawn until setProgress is
            // called.
            progress= attributes.getColor(R.styleable.PlayProgressBar_playProgress,0x000000);
            attributes.recycle();
        }else{
            // Without attributes the line is white and progress stays 0.
            paint.setColor(Color.rgb(255, 255, 255));
        }

    }

    private int viewWidth;
    private int viewHeight;
    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The product and division are done in int arithmetic before the conversion to float.
        // Example: width 250 and progress 33 give 8250/100 = 82, not 82.5.
        float realWidth = viewWidth * progress / 100;
        Log.i(">>>>>","**realWidth="+viewWidth+"__mProgress="+progress);
        // At 0 or at full width (progress 100 or more), a zero-length line at the origin is drawn
        // instead of the marker.
        if (realWidth == 0||realWidth>=viewWidth) {
            canvas.drawLine( 0, 0,0,0,paint);
        } else {
            canvas.drawLine( realWidth, 0,realWidth,viewHeight,paint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The size set by super.onMeasure is replaced by the computed width and height.
        int height = measureHeight(heightMeasureSpec);
        int width = measureWidth(widthMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Both stay 0 until the first layout, so the marker cannot appear before then.
        viewWidth=w;
        viewHeight=h;
    }

    /**
     * No range check is applied; onDraw hides the marker for values that reach the full width.
     */
    public void setProgress(int progress){
        this.progress=progress;
        invalidate();
    }

}
