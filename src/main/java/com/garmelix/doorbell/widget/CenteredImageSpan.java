/*
 * Image span that draws its drawable centered vertically between the line's top and bottom.
 */
package com.garmelix.doorbell.widget;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

public class CenteredImageSpan extends ImageSpan
{

    public CenteredImageSpan(Drawable drawable)
    {
        super(drawable);
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint)
    {
        Drawable drawable = getDrawable();
        canvas.save();
        // For example, top 0, bottom 60 and a drawable whose bounds end at 40 give transY
        // (60-0-40)/2+0 = 10.
        int transY = (bottom - top - drawable.getBounds().bottom) / 2 + top;
        canvas.translate(x, transY);
        drawable.draw(canvas);
        canvas.restore();
    }
}
