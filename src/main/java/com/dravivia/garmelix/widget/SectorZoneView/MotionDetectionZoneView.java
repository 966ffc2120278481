/*
 * Draws a motion-zone diagram centred on the view's left edge at (0, height/2), so only the right
 * half of each circle shows: a half disc filled with a two-colour radial gradient, four thin white
 * wedges, a solid centre half circle, three white half rings and the label "Zone". onMeasure and
 * onSizeChanged keep the width and height fields current. init builds the paints and default
 * colours once, and setColors swaps the colours and asks for a redraw.
 */
package com.dravivia.garmelix.widget.SectorZoneView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import com.dravivia.garmelix.R;
import com.dravivia.garmelix.sth.DensityUtils;

public class MotionDetectionZoneView extends View {

    Context mContext;
    private Paint bgPaint;
    private Paint centerHalfRoundPaint;
    private Paint centerTxtPaint;
    private Paint divisionPaint;
    private Paint arcLinePaint;
    private RectF rectF;
    /**
     * Last measured or laid-out size in pixels; onDraw scales every shape from these two values.
     */
    int width;
    int height;

    public MotionDetectionZoneView(Context context) {
        super(context);
        mContext=context;
        init(context, null);
    }

    /**
     * Gradient stops for the half disc. Index 0 is the centre colour, and the stops are spread
     * evenly to the rim because onDraw passes no positions.
     */
    int[] colors;


    public MotionDetectionZoneView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext=context;
        init(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int widthSize = 0;
        int heightSize = 0;
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        if(widthMode == MeasureSpec.EXACTLY){
            //match_parent/精确值
            widthSize = MeasureSpec.getSize(widthMeasureSpec);
        }else{
            //wrap_content
            //如果是 wrap_content 我们要要显示的大小应该是一个固定的大小 200dp
            int wrapWidth = (int) (200 * mContext.getResources().getDisplayMetrics().density + 0.5);
            // A width that is not exact becomes 200dp rounded to pixels; at density 2.75 that is
            // (int)(550.5) = 550 px.
            widthSize = wrapWidth;
        }

        if(heightMode == MeasureSpec.EXACTLY){
            heightSize = MeasureSpec.getSize(heightMeasureSpec);
        }else{
            // A height that is not exact takes the whole screen height in pixels, whatever the
            // parent allows.
            int wrapHeight = mContext.getResources().getDisplayMetrics().heightPixels;
            heightSize = wrapHeight;
        }
        width=widthSize;
        height=heightSize;
        setMeasuredDimension(widthSize,heightSize);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        width=w;
        height=h;
    }

    private void init(Context context, AttributeSet attrs) {
        mContext=context;
        rectF = new RectF();

        bgPaint = new Paint();
        bgPaint.setAntiAlias(true);
        bgPaint.setColor(getResources().getColor(R.color.btn_yellow));
        bgPaint.setStrokeWidth(5);
        centerHalfRoundPaint = new Paint();
        centerHalfRoundPaint.setAntiAlias(true);
        centerHalfRoundPaint.setColor(getResources().getColor(R.color.color_1_start));
        centerHalfRoundPaint.setStrokeWidth(5);

        divisionPaint = new Paint();
        divisionPaint.setAntiAlias(true);
        divisionPaint.setColor(Color.WHITE);
        divisionPaint.setTextSize(45);

        arcLinePaint = new Paint();
        arcLinePaint.setAntiAlias(true);
        arcLinePaint.setColor(Color.WHITE);
        arcLinePaint.setStyle(Paint.Style.STROKE);
        arcLinePaint.setStrokeWidth(10);

        centerTxtPaint=new Paint();
        centerTxtPaint.setAntiAlias(true);
        centerTxtPaint.setColor(Color.WHITE);
        centerTxtPaint.setStyle(Paint.Style.FILL);
        centerTxtPaint.setTextSize(DensityUtils.sp2px(mContext,15));
        colors=new int[]{getResources().getColor(R.color.color_1_start),getResources().getColor(R.color.color_1_end)};


    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        rectF.set(0, 0, width, height);

        // The gradient radius equals the disc radius, so the end colour lands exactly on the rim.
        RadialGradient shader=new RadialGradient(0, height / 2, height / 2,
                colors, null, Shader.TileMode.CLAMP);

        bgPaint.setShader(shader);
        canvas.drawCircle(0,height/2,height/2,bgPaint);

        // Pie wedges (useCenter true) from the left-edge centre. Angles run clockwise from 3
        // o'clock, so 295 and 325 sit above the midline and 30 and 60 below, each 5 degrees wide.
        RectF division=new RectF(-width,0,width,height);
        canvas.drawArc(division, 295, 5, true, divisionPaint);
        canvas.drawArc(division, 325, 5, true, divisionPaint);
        canvas.drawArc(division, 30, 5, true, divisionPaint);
        canvas.drawArc(division, 60, 5, true, divisionPaint);

        canvas.drawCircle(0,height/2,height/8,centerHalfRoundPaint);
        // Each ring is a right half (start 270, sweep 180, top to bottom) whose radii grow by
        // width/4 and height/8, plus 5 px. With width 400 and height 800, the first ring has
        // radius 105 around the centre circle of radius 100.
        RectF centerRound=new RectF(-width/4-5,height/2-(height/8+5),width/4+5,height/2+height/8+5);
        canvas.drawArc(centerRound, 270, 180, false, arcLinePaint);
        RectF centerRound1=new RectF(-width/2-5,height/2-(height/4+5),width/2+5,height/2+height/4+5);
        canvas.drawArc(centerRound1, 270, 180, false, arcLinePaint);
        RectF centerRound2=new RectF(-width*3/4-5,height/2-(height*3/8+5),width*3/4+5,height/2+height*3/8+5);
        canvas.drawArc(centerRound2, 270, 180, false, arcLinePaint);

        // Drawn last so the label overlays the centre circle, with its baseline 10 px below the
        // midline.
        canvas.drawText("Zone",10.0f,height/2+10,centerTxtPaint);

    }
    /**
     * The start colour also fills the centre circle, so it matches the gradient core. invalidate
     * makes the next onDraw build its shader from the new array.
     */
    public void setColors(int startColor,int endColor){
        colors=new int[]{startColor,endColor};
        centerHalfRoundPaint.setColor(startColor);
        invalidate();
    }
}
