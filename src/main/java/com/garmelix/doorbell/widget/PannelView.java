/*
 * Draws a crosshair through the last touch point and, when a gesture ends or is cancelled, reports
 * that point to an optional listener as whole-number percentages of the view's width and height.
 * onTouchEvent writes the touch coordinates into shared fields and requests a redraw, and onDraw
 * reads the same fields to place one horizontal and one vertical line.
 */
package com.garmelix.doorbell.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.dravivia.garmelix.R;

public class PannelView extends View {

    Paint linePaint;
    /**
     * Stays null until setOnTouchMove is called; the crosshair still follows the finger, but
     * releases are reported to no one.
     */
    OnTouchMoveListener touchListener=null;
    public  interface OnTouchMoveListener {
        /**
         * Called when the touch ends, with the position as percentages of the view size.
         */
        void onMove(float percenX, float percenY,int tag);
    }
    public PannelView(Context context) {
        super(context);
        initLinePaint();
    }

    /**
     * Both start at 0, so before the first touch the two lines lie along the top and left edges.
     */
    float touchX=0,touchY=0;
    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawLine(0,touchY,getWidth(),touchY,linePaint);
        canvas.drawLine(touchX,0,touchX,getHeight(),linePaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()){
            case MotionEvent.ACTION_DOWN:
                touchX=event.getX();
                touchY=event.getY();
                invalidate();
                break;
            case MotionEvent.ACTION_MOVE:
                touchX=event.getX();
                touchY=event.getY();
                invalidate();
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                if(touchListener!=null){
                    // The float is truncated toward zero. Example: touchX 150 on a 300-pixel-wide
                    // view gives 150*100/300 = 50; a point dragged outside the view gives a value
                    // below 0 or above 100.
                    int percenX=(int)(touchX*100/getWidth());
                    int percenY=(int)(touchY*100/getHeight());
                    // The truncated percentages are passed as floats, and the tag is always 0.
                    touchListener.onMove(percenX,percenY,0);
                }
                break;
        }
        // Returning true for every action keeps the later MOVE, UP and CANCEL events coming to
        // this view.
        return true;
    }
    public void setOnTouchMove(OnTouchMoveListener onMove){
        this.touchListener=onMove;
    }

    public PannelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initLinePaint();
    }
    private void initLinePaint() {
        linePaint=new Paint();
        linePaint.setAntiAlias(true);
        linePaint.setStrokeWidth(3);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setColor(getResources().getColor(R.color.white_color));
    }
    /**
     * Sets up the paint inline with the same settings that initLinePaint applies.
     */
    public PannelView(Context context, AttributeSet attrs) {
        super(context, attrs);

        linePaint=new Paint();
        linePaint.setAntiAlias(true);
        linePaint.setStrokeWidth(3);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setColor(getResources().getColor(R.color.white_color));
    }
}
