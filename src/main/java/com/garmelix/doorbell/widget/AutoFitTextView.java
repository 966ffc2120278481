/*
 * Shrinks a TextView's font on each draw until its current text fits the width inside the padding,
 * then applies that size in pixels.
 */
package com.garmelix.doorbell.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * AutoFitTextView
 *
 * On onDraw(), calls fitText() to shrink the text size until the text fits the view's width.
 */
@SuppressLint("AppCompatCustomView")
public class AutoFitTextView extends TextView {

    private Paint paint;

    private float textSize;

    public AutoFitTextView(Context context) {
        super(context);
    }

    public AutoFitTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * size is only checked for being positive; the width actually compared against comes from
     * getWidth minus the horizontal padding.
     */
    private void fitText(String str, int size) {
        if (str == null || size <= 0) {
            return;
        }

        // instance of paint
        paint = new Paint();
        paint.set(this.getPaint());

        int targetWidth = this.getWidth() - (this.getPaddingLeft() + this.getPaddingRight());

        // empty array for the individual width of each character
        float[] textWidth = new float[str.length()];
        // rect for the bounds of the text
        Rect bounds = new Rect();
        // The first comparison uses the tight pixel bounds of the glyphs, while the loop below
        // compares the summed advance widths from getTextWidths.
        paint.getTextBounds(str, 0, str.length(), bounds);

        int textW = bounds.width();


        // set as current text size
        textSize = this.getTextSize();


        // Each pass lowers the size by one pixel. For example, text 215 px wide in a 200 px target
        // keeps shrinking until its summed widths reach 200 or less.
        while (textW > targetWidth) {
            // decrease size of text
            this.textSize = textSize - 1;
            paint.setTextSize(textSize);
            paint.getTextWidths(str, textWidth);
            float sum = 0;
            for (float w : textWidth) {
                sum += w;
            }
            textW = (int) Math.ceil(sum);
        }

        // set text size
        this.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // fitText starts from the current text size, so text this view has shrunk is never
        // enlarged again by it, even if it later fits.
        super.onDraw(canvas);

        // get the container width
        int size = this.getWidth();
        // get the text & call fitText
        fitText(this.getText().toString(), size);
    }

}
