/*
 * Draws an on-screen joystick: a blurred green disc and a translucent knob that follows the finger
 * inside it. onMeasure makes the view square and sets the disc centre, both radii and the knob's
 * resting spot from the width. onTouchEvent sends down and move events to moveKnob, which places
 * the knob at the touch point or, near or past the rim, hands off to clampKnob. Lifting or
 * cancelling the touch puts the knob back at the centre, and each of these paths calls invalidate
 * so onDraw repaints.
 */
package com.garmelix.doorbell.widget;

import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;

import com.dravivia.garmelix.R;

public class GameRockerView extends View {

    private Paint glowPaint, switchPaint;

    private int size;

    private double knobX, knobY;

    private float centerX, centerY;

    private int radius, knobRadius;

    /**
     * The knob may sit at the touch point only while its whole circle stays inside the disc, so
     * its centre must stay under radius - knobRadius from the disc centre. Any touch at or beyond
     * that distance is clamped.
     */
    private void moveKnob(MotionEvent event) {
        double d = Math.sqrt(Math.pow(event.getX()-centerX, 2)+Math.pow(event.getY()-centerY, 2));
        if (d < (radius - knobRadius)) {
            knobX = event.getX();
            knobY = event.getY();
            invalidate();
        } else clampKnob(event);
    }

    private void initPaints() {
        glowPaint = new Paint();
        glowPaint.setColor(getResources().getColor(R.color.green));
        glowPaint.setAntiAlias(true);
        // The inner blur softens the disc's edge toward its inside and does not spread past the
        // circle.
        glowPaint.setMaskFilter(new BlurMaskFilter(50, BlurMaskFilter.Blur.INNER));

        switchPaint = new Paint();
        switchPaint.setColor(getResources().getColor(R.color.rsbColorSwitch));
        switchPaint.setAlpha(130);
        switchPaint.setAntiAlias(true);
    }

    private void resetKnob() {
        knobX = centerX;
        knobY = centerY;
        invalidate();
    }

    /**
     * Scales the centre-to-touch vector down to length radius - knobRadius, so the knob stops on
     * the rim in the finger's direction. With size 500 (radius 250, knobRadius 100, centre 250), a
     * touch at (450, 250) is 200 away, and knobX = 250 + 150*200/200 = 400.
     */
    private void clampKnob(MotionEvent event) {
        double distance = Math.sqrt(Math.pow(event.getX()-centerX, 2)+Math.pow(event.getY()-centerY, 2));
        float maxDistance = radius - knobRadius;
        knobX = centerX + (maxDistance*(event.getX()-centerX))/distance;
        knobY = centerY + (maxDistance*(event.getY()-centerY))/distance;
        invalidate();
    }

    // This constructor is only used if the custom view is created in a Java-file
    public GameRockerView(Context context) {
        super(context);
        initPaints();
    }

    // This constructor is used if the custom view is "inflated" from an xml-file
    public GameRockerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        canvas.drawCircle(centerX, centerY, radius, glowPaint);
        canvas.drawCircle((float)knobX, (float)knobY, knobRadius, switchPaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Keep the view square, using the measured width for both sides
        size = getMeasuredWidth();
        setMeasuredDimension(size, size);

        // Adjust the positions of everything depending of the size
        knobX = size / 2;
        knobY = size / 2;
        centerX = size / 2;
        centerY = size / 2;
        radius = size / 2;
        knobRadius = size / 5;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                moveKnob(event);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                resetKnob();
                break;
            case MotionEvent.ACTION_MOVE:
                moveKnob(event);
                break;
        }
        // Returning true for every action keeps this view receiving the move and up events that
        // follow a down.
        return true;
    }
}
