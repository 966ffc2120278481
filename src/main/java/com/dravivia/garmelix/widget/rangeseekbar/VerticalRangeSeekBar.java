/*
 * Makes RangeSeekBar run vertically by swapping width and height on resize, rotating the canvas
 * before drawing and remapping touches, so the inherited horizontal logic still works.
 * DICTION_LEFT turns the canvas -90 degrees so values grow upward, and DICTION_RIGHT turns it +90
 * degrees so they grow downward.
 */
package com.dravivia.garmelix.widget.rangeseekbar;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.dravivia.garmelix.R;

public class VerticalRangeSeekBar extends RangeSeekBar {
    public static final int DICTION_LEFT = -1;
    public static final int DICTION_RIGHT = 1;
    private int orientation = DICTION_LEFT;

    public VerticalRangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RangeSeekBar);
        // index 17 of the RangeSeekBar styleable is the orientation attribute
        orientation = a.getInt(17, DICTION_LEFT);
        a.recycle();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(h, w, oldh, oldw);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (orientation == DICTION_LEFT) {
            // Turning -90 puts the drawing above the view, and the shift by -height brings it
            // back, so base x lands at screen y of height minus x.
            canvas.rotate(-90);
            canvas.translate(-getHeight(), 0);
        } else {
            canvas.rotate(90);
            canvas.translate(0, -getWidth());
        }
        super.onDraw(canvas);
    }

    @Override
    protected float getEventX(MotionEvent event) {
        if (orientation == DICTION_LEFT){
            // Mirrors the canvas mapping: with height 500, a touch at y 400 gives x 100.
            return getHeight() - event.getY();
        }
        return event.getY();
    }

    @Override
    protected float getEventY(MotionEvent event) {
        if (orientation == DICTION_LEFT){
            return event.getX();
        }
        return -event.getX() + getWidth();
    }
}
