/*
 * Draws a two-state switch as a knob bitmap over a fixed background bitmap; the knob's image and
 * its side show whether the switch is on. initBitmaps loads and scales the three images, derives
 * maxOffset as the sliding distance, and installs a click listener. A click flips the state at
 * once, while a horizontal drag moves the knob by offsetX and a release past half of maxOffset
 * also flips it. onDraw places the knob from isOn and offsetX, and onMeasure sizes the view to the
 * background, so initBitmaps must run before the view is measured or drawn.
 */
package com.garmelix.doorbell.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.dravivia.garmelix.R;

public class PicNotifySwitch extends View implements View.OnClickListener {
    private boolean isOn = true;
    private Bitmap selectedBitmap;
    private Bitmap unselectedBitmap;
    private Bitmap backgroundBitmap;

    public PicNotifySwitch(Context context) {
        this(context, null);
    }

    public PicNotifySwitch(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PicNotifySwitch(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initBitmaps();
    }

    /**
     * Always crops the top-left 40 by 40 pixels of origin, so the source must be at least that
     * large. The first size argument sets the output width and the second sets the height.
     * Example: (100, 50) gives factors 2.5 and 1.25, producing a 100 by 50 bitmap.
     */
    public static Bitmap scaleBitmap(Bitmap origin, int newHeight, int newWidth) {
        int inputHeight = 40;
        int inputWidth = 40;
        float scaleWidht = (float) newHeight / inputHeight;
        float scaleHeight = (float) newWidth / inputWidth;
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidht, scaleHeight);// 使用后乘
        return Bitmap.createBitmap(origin, 0, 0, inputHeight, inputWidth, matrix, true);
    }

    public void initBitmaps() {
        selectedBitmap = BitmapFactory.decodeResource(this.getResources(), R.mipmap.switch_pic_selected);
        backgroundBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.round_gray_white_solid_bg);
        unselectedBitmap = BitmapFactory.decodeResource(this.getResources(), R.mipmap.switch_pic);

        selectedBitmap = scaleBitmap(selectedBitmap, 50, 50);
        unselectedBitmap = scaleBitmap(unselectedBitmap, 50, 50);
        backgroundBitmap = scaleBitmap(backgroundBitmap, 100, 50);
        this.currentBitmap = selectedBitmap;

        // With a 50-pixel knob on a 100-pixel background, maxOffset is 50.
        maxOffset = backgroundBitmap.getWidth() - currentBitmap.getWidth();
        srcRect = new Rect(0, 0, currentBitmap.getWidth(), currentBitmap.getHeight());
        dstRect = new Rect();
        this.setOnClickListener(this);
        // Returning false lets every event continue to onTouchEvent.
        this.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                return false;
            }
        });
    }

    int initialOffset = 0;
    int maxOffset;
    int offsetX = 0;

    @Override
    public void onClick(View view) {
        // Sets offsetX to the full travel instead of 0; onDraw turns that into the knob's resting
        // spot on the new side.
        if (isOn) {
            isOn = false;
            offsetX = maxOffset;
            currentBitmap = unselectedBitmap;
        } else {
            isOn = true;
            offsetX = -maxOffset;
            currentBitmap = selectedBitmap;
        }
        invalidate();
    }

    Rect srcRect;
    Rect dstRect;

    private Bitmap currentBitmap;

    @Override
    protected void onDraw(Canvas canvas) {
        // When on, the knob is placed from the left edge; when off, from the right edge, shifted
        // by offsetX in both cases. Example with a 100-pixel background and a 50-pixel knob: on at
        // rest gives 0..50, and off at rest gives 50..100. A click that turns the switch off sets
        // offsetX to 50, which also gives 50..100.
        if (offsetX > 0 || (offsetX == 0 && isOn)) {
            dstRect.set(offsetX, 0, currentBitmap.getWidth() + offsetX, currentBitmap.getHeight());
        } else if (offsetX < 0 || (offsetX == 0 && !isOn)) {
            dstRect.set(offsetX + backgroundBitmap.getWidth() - currentBitmap.getWidth(), 0, offsetX + backgroundBitmap.getWidth(), currentBitmap.getHeight());
        }

        canvas.drawBitmap(backgroundBitmap, 0, 0, null);
        // srcRect covers the whole selected knob; both knobs are scaled to 50 by 50, so it fits
        // either image.
        canvas.drawBitmap(currentBitmap, srcRect, dstRect, null);

        super.onDraw(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The measure specs are ignored; the view is always exactly the size of the background.
        setMeasuredDimension(backgroundBitmap.getWidth(), backgroundBitmap.getHeight());
    }

    float downX = 0;
    float startX = 0;

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startX = event.getX();
                break;
            case MotionEvent.ACTION_MOVE:
                downX = event.getX();
                // The drag distance is measured from the point recorded on ACTION_DOWN.
                offsetX = (int) (downX - startX);
                // When on, only a rightward drag moves the knob; when off, only a leftward drag.
                if (isOn) {
                    if (offsetX < 0) {
                        offsetX = 0;
                    }
                } else {
                    if (offsetX > 0) {
                        offsetX = 0;
                    }
                }
                // Limits the drag to one full knob travel in either direction.
                if (Math.abs(offsetX) > maxOffset) {
                    offsetX = offsetX > 0 ? maxOffset : -maxOffset;
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture puts the knob back at rest on its current side.
                offsetX = 0;
                invalidate();
                return super.onTouchEvent(event);
            case MotionEvent.ACTION_UP:
                // maxOffset / 2 uses integer division, so 50 gives 25. Example: a release at
                // offsetX 20 snaps back, and one at 30 flips the state. A tap (offsetX 0) or a
                // full-length drag matches neither branch and falls through to the base handler,
                // which is where the click listener can fire.
                if (offsetX != 0 && Math.abs(offsetX) < maxOffset / 2) {
                    offsetX = 0;
                    invalidate();
                    return true;
                } else if (Math.abs(offsetX) >= maxOffset / 2 && Math.abs(offsetX) < maxOffset) {
                    offsetX = offsetX > 0 ? maxOffset : -maxOffset;
                    if (isOn) {
                        isOn = false;
                        currentBitmap = unselectedBitmap;
                    } else {
                        isOn = true;
                        currentBitmap = selectedBitmap;
                    }
                    // After a flip, offsetX returns to 0 so onDraw shows the knob at rest on the
                    // new side.
                    offsetX = 0;
                    invalidate();
                    return true;
                }
                return super.onTouchEvent(event);
        }
        invalidate();
        return super.onTouchEvent(event);
    }
}
