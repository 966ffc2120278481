/*
 * An ImageView that draws coloured rectangles over its image in one of three modes chosen in
 * onDraw. With cleared set, no rectangle shows. With any of hasFirst, hasSecond or hasThird set,
 * each flagged rectangle is drawn from its own stored coordinates with its own fill and border
 * colour. Otherwise the single rectangle from setRect is drawn in the colour pair for its index.
 * The flags and the three stored rectangles are visible fields that this class reads in onDraw but
 * never sets to true itself. setRect clears all four flags, so a call to it always brings back
 * single-rectangle mode.
 */
package com.garmelix.doorbell.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.dravivia.garmelix.R;

@SuppressLint("AppCompatCustomView")
public class MyDrawRectView extends ImageView {
    /**
     * selectedPaint fills the rectangle from setRect, bg1Paint to bg3Paint fill the three stored
     * rectangles, and strokePaint draws every border.
     */
    private Paint selectedPaint, bg1Paint, bg2Paint, bg3Paint, strokePaint;
    public boolean hasFirst, hasSecond, hasThird, cleared;
    float left, top, right, bottom, firstLeft, firstRight, firstTop, firstBottom,
            secondLeft, secondRight, secondTop, secondBottom, thirdLeft, thirdRight, thirdTop, thirdBottom;
    int strokeIndex = 0;
    /**
     * Draws the outline as four 1dp lines on strokePaint. Index 1, 2 or 3 picks that slot's stroke
     * colour, and any other value keeps whatever colour strokePaint last had.
     */
    private void drawBorder(Canvas canvas, float left, float top, float right,
                            float bottom, int strokeIndex) {
        if (strokeIndex == 1) {
            strokePaint.setColor(getResources().getColor(R.color.qy_stroke_1_color));
        } else if (strokeIndex == 2) {
            strokePaint.setColor(getResources().getColor(R.color.qy_stroke_2_color));
        } else if (strokeIndex == 3) {
            strokePaint.setColor(getResources().getColor(R.color.qy_stroke_3_color));
        }
        canvas.drawLine(left, top, right, top, strokePaint);
        canvas.drawLine(left, bottom, right, bottom, strokePaint);
        canvas.drawLine(left, top, left, bottom, strokePaint);
        canvas.drawLine(right, top, right, bottom, strokePaint);
    }

    private void initPaints() {
        selectedPaint = new Paint();
        selectedPaint.setAntiAlias(true);
        bg1Paint = new Paint();
        bg1Paint.setAntiAlias(true);
        bg1Paint.setColor(getResources().getColor(R.color.qy_bg_1_color));
        bg2Paint = new Paint();
        bg2Paint.setAntiAlias(true);
        bg2Paint.setColor(getResources().getColor(R.color.qy_bg_2_color));
        bg3Paint = new Paint();
        bg3Paint.setAntiAlias(true);
        bg3Paint.setColor(getResources().getColor(R.color.qy_bg_3_color));
        int strokeWidth = (int) getResources().getDimension(R.dimen.dp1);
        strokePaint = new Paint();
        strokePaint.setAntiAlias(true);
        strokePaint.setStrokeWidth(strokeWidth);
    }


    // This constructor is only used if the custom view is created in a Java-file
    public MyDrawRectView(Context context) {
        super(context);
        initPaints();
    }

    // This constructor is used if the custom view is "inflated" from an xml-file
    public MyDrawRectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    // This constructor is used if the custom view is "inflated" from an xml-file
    // and has a custom style applied to it
    public MyDrawRectView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaints();
    }

    /**
     * An index outside 1 to 3 leaves both paints at their previous colours, which is Paint's
     * default opaque black before the first valid index.
     */
    public void setRect(float left, float top, float right, float bottom, int index) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
        if (index == 1) {
            selectedPaint.setColor(getResources().getColor(R.color.qy_bg_1_color));
            strokePaint.setColor(getResources().getColor(R.color.qy_stroke_1_color));
        } else if (index == 2) {
            selectedPaint.setColor(getResources().getColor(R.color.qy_bg_2_color));
            strokePaint.setColor(getResources().getColor(R.color.qy_stroke_2_color));
        } else if (index == 3) {
            selectedPaint.setColor(getResources().getColor(R.color.qy_bg_3_color));
            strokePaint.setColor(getResources().getColor(R.color.qy_stroke_3_color));
        }

        hasFirst = hasSecond = hasThird = cleared = false;
        strokeIndex = index;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The image is drawn first, so the rectangles paint over it.
        super.onDraw(canvas);
        if (cleared) {
            // A 0,0,0,0 rectangle has no area, so in this mode only the image shows.
            canvas.drawRect(0, 0, 0, 0, selectedPaint);
            canvas.drawRect(0, 0, 0, 0, bg1Paint);
            canvas.drawRect(0, 0, 0, 0, bg2Paint);
            canvas.drawRect(0, 0, 0, 0, bg3Paint);
        } else if (hasFirst || hasSecond || hasThird) {
            // In multi-rectangle mode, setRect's rectangle is not shown. Later rectangles are
            // drawn over earlier ones where they overlap.
            canvas.drawRect(0, 0, 0, 0, selectedPaint);
            if (hasFirst) {
                canvas.drawRect(firstLeft, firstTop, firstRight, firstBottom, bg1Paint);
                drawBorder(canvas, firstLeft, firstTop, firstRight, firstBottom, 1);
            }
            if (hasSecond) {
                canvas.drawRect(secondLeft, secondTop, secondRight, secondBottom, bg2Paint);
                drawBorder(canvas, secondLeft, secondTop, secondRight, secondBottom, 2);
            }
            if (hasThird) {
                canvas.drawRect(thirdLeft, thirdTop, thirdRight, thirdBottom, bg3Paint);
                drawBorder(canvas, thirdLeft, thirdTop, thirdRight, thirdBottom, 3);
            }
        } else {
            // strokeIndex comes from the last setRect call, so the border matches that fill.
            canvas.drawRect(left, top, right, bottom, selectedPaint);
            canvas.drawRect(0, 0, 0, 0, bg1Paint);
            canvas.drawRect(0, 0, 0, 0, bg2Paint);
            canvas.drawRect(0, 0, 0, 0, bg3Paint);
            drawBorder(canvas, left, top, right, bottom, strokeIndex);
        }
    }

    private int borderWidth;

    public void setBorderWidth(int borderWidth) {
        this.borderWidth = borderWidth;
    }

    private int colour;


    public void setColour(int colour) {
        this.colour = colour;
    }

}
