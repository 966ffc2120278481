package com.garmelix.doorbell.widget;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

public class CenteredImageSpan extends ImageSpan
{

    public CenteredImageSpan(Drawable paramDrawable)
    {
        super(paramDrawable);
    }

    @Override
    public void draw(Canvas paramCanvas, CharSequence paramCharSequence, int paramInt1, int paramInt2, float paramFloat, int paramInt3, int paramInt4, int paramInt5, Paint paramPaint)
    {
        Drawable localDrawable = getDrawable();
        paramCanvas.save();
        // Centers the drawable between line top and bottom. A line from 0 to 60 with a 40 px
        // drawable gives (60 - 0 - 40) / 2 + 0 = 10. bounds.bottom serves as the height, so bounds
        // must start at top 0.
        int i = (paramInt5 - paramInt3 - localDrawable.getBounds().bottom) / 2 + paramInt3;
        paramCanvas.translate(paramFloat, i);
        localDrawable.draw(paramCanvas);
        paramCanvas.restore();
    }
}
