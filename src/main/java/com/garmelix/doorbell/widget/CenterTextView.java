/*
 * Draws its text through its own StaticLayout, centered, instead of the standard TextView drawing.
 * The layout is rebuilt in onSizeChanged from the view width, text size and textColor, and again
 * whenever the text changes after that.
 */
package com.garmelix.doorbell.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * Draws its text centered.
 */
public class CenterTextView extends AppCompatTextView {
    int textColor;
    public CenterTextView(Context context, AttributeSet attrs){
        super(context, attrs);
        textColor = getCurrentTextColor();
    }

    private StaticLayout layout;
    private TextPaint paint;

    private void updateLayout(){
        paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(getTextSize());
        paint.setColor(textColor);
        // Spacing multiplier 1 and extra 0 keep normal line spacing; includepad false drops the
        // font's extra top and bottom padding.
        layout = new StaticLayout(getText(), paint, getWidth(), Layout.Alignment.ALIGN_CENTER
                , 1.f, 0.f, false);
    }

    @Override
    protected void onDraw(Canvas canvas){
        layout.draw(canvas);

    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh){
        super.onSizeChanged(w, h, oldw, oldh);
        updateLayout();
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter){
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        if (layout != null) {
            updateLayout();
        }
    }

    @Override
    public void setTextColor(int color) {
        this.textColor = color;
        if (paint != null) {
            paint.setColor(color);
        }
    }

}
