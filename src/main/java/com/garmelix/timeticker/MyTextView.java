package com.garmelix.timeticker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A text view that, after drawing its text, draws a black anti-aliased hairline across the full width
 * at half the measured height, on top of the text.
 */
public class MyTextView extends androidx.appcompat.widget.AppCompatTextView {
    Paint paint;


    public MyTextView(Context context) {
        this(context,null);
        initPaint();
    }
    public MyTextView(Context context, AttributeSet attrs)
    {
        super(context,attrs);
        initPaint();
    }

    public MyTextView(Context context,AttributeSet attrs, int defStyleAttr)
    {
        super(context,attrs,defStyleAttr);
        initPaint();
    }

    private void initPaint()
    {
        paint=new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.BLACK);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawLine(0,getMeasuredHeight()/2,getMeasuredWidth(),getMeasuredHeight()/2,paint);
    }
}
