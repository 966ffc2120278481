/*
 * Shades a half disc centred at (0, height/2) on the view's left edge according to a distance
 * setting. setPIRDistanceValue stores the value and rewrites a shared seven-stop colour array, and
 * onDraw turns that array into a radial gradient on every pass. A value of 0 draws the disc and
 * the centre circle in the flat background colour instead. On top come four white wedges, a centre
 * half circle of radius height/8, three white half rings and a fixed "Zone" label.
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
import com.dravivia.garmelix.sth.LogUtil;

public class MotionDetectionZoneViewForDistance extends View {

    Context mContext;
    private Paint bgPaint;
    private Paint centerHalfRoundPaint;
    private Paint centerTxtPaint;
    private Paint divisionPaint;
    private Paint arcLinePaint;
    private RectF rectF;
    int width;
    int height;
    private Paint dynamicShadowPaint;

    /**
     * Distance setting read by onDraw; only 0 changes which paints are used.
     */
    private int mValue=1;

    /**
     * Evenly spaced gradient stops from the centre (index 0) to the rim (index 6), built after
     * super(context) so getResources is usable. The initial two blue stops stay until
     * setPIRDistanceValue rewrites them.
     */
    int[] colors=new int[]{getResources().getColor(R.color.zone_view_distance_blue),getResources().getColor(R.color.zone_view_distance_blue), getResources()
            .getColor(R.color.zone_view_distance_bg),  getResources().getColor(R.color.zone_view_distance_bg), getResources().getColor(R.color.zone_view_distance_bg),
            getResources().getColor(R.color.zone_view_distance_bg), getResources().getColor(R.color.zone_view_distance_bg)};


    public MotionDetectionZoneViewForDistance(Context context) {
        super(context);
        mContext=context;
        init(context, null);
    }


    public MotionDetectionZoneViewForDistance(Context context, AttributeSet attrs) {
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
            // A width that is not exact becomes 200dp rounded to pixels; at density 2 that is
            // (int)(400.5) = 400 px.
            widthSize = wrapWidth;
        }

        if(heightMode == MeasureSpec.EXACTLY){
            heightSize = MeasureSpec.getSize(heightMeasureSpec);
        }else{
            // A height that is not exact takes the full screen height in pixels.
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
        // Keep the final laid-out size for the next onDraw.
        width=w;
        height=h;
    }

    private void init(Context context, AttributeSet attrs) {
        mContext=context;
        rectF = new RectF();

        bgPaint = new Paint();
        bgPaint.setAntiAlias(true);
        bgPaint.setColor(getResources().getColor(R.color.zone_view_distance_bg));
        bgPaint.setStrokeWidth(5);
        centerHalfRoundPaint = new Paint();
        centerHalfRoundPaint.setAntiAlias(true);
        centerHalfRoundPaint.setColor(getResources().getColor(R.color.zone_view_distance_blue));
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

        dynamicShadowPaint=new Paint();
        dynamicShadowPaint.setAntiAlias(true);
        dynamicShadowPaint.setColor(getResources().getColor(R.color.zone_view_distance_bg));
        dynamicShadowPaint.setStrokeWidth(5);

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        rectF.set(0, 0, width, height);

        if (mValue!=0){
            // A new shader on each pass picks up the current array contents. The disc and the
            // gradient share radius height/2, so the last stop meets the rim.
            RadialGradient shader=new RadialGradient(0, height / 2, height / 2,
                    colors, null, Shader.TileMode.CLAMP);
            dynamicShadowPaint.setShader(shader);
            canvas.drawCircle(0,height/2,height/2,dynamicShadowPaint);
        }else{
            canvas.drawCircle(0,height/2,height/2,bgPaint);
        }


        // Four 5-degree pie wedges measured clockwise from 3 o'clock: 295 and 325 above the
        // midline, 30 and 60 below.
        RectF division=new RectF(-width,0,width,height);
        canvas.drawArc(division, 295, 5, true, divisionPaint);
        canvas.drawArc(division, 325, 5, true, divisionPaint);
        canvas.drawArc(division, 30, 5, true, divisionPaint);
        canvas.drawArc(division, 60, 5, true, divisionPaint);

        // The centre circle matches the disc: background at value 0, blue otherwise.
        if (mValue==0){
            canvas.drawCircle(0,height/2,height/8,bgPaint);
        }else{
            canvas.drawCircle(0,height/2,height/8,centerHalfRoundPaint);
        }
        // Three right-half rings stepping by width/4 and height/8 plus 5 px. With width 400 and
        // height 800, their radii are 105, 205 and 305, so the first clears the centre circle of
        // radius 100 by 5 px.
        RectF centerRound=new RectF(-width/4-5,height/2-(height/8+5),width/4+5,height/2+height/8+5);
        canvas.drawArc(centerRound, 270, 180, false, arcLinePaint);
        RectF centerRound1=new RectF(-width/2-5,height/2-(height/4+5),width/2+5,height/2+height/4+5);
        canvas.drawArc(centerRound1, 270, 180, false, arcLinePaint);
        RectF centerRound2=new RectF(-width*3/4-5,height/2-(height*3/8+5),width*3/4+5,height/2+height*3/8+5);
        canvas.drawArc(centerRound2, 270, 180, false, arcLinePaint);

        // Label drawn last, with its baseline 10 px below the midline.
        canvas.drawText("Zone",10.0f,height/2+10,centerTxtPaint);

    }


    /**
     * Sets how many stops are blue: 1 gives six, 5 gives five, 10 gives four and 15 gives three.
     * For example, 15 keeps blue solid to 2/6 of the radius, fading to background by 3/6. Other
     * values are stored but leave the array unchanged.
     */
    public void setPIRDistanceValue(int value){
        this.mValue=value;
        LogUtil.d(">>>>>color:", "" + mValue);
        if (mValue==1){
            colors[0]=getResources().getColor(R.color.zone_view_distance_blue);
            colors[1]=getResources().getColor(R.color.zone_view_distance_blue);
            colors[2]=getResources().getColor(R.color.zone_view_distance_blue);
            colors[3]=getResources().getColor(R.color.zone_view_distance_blue);
            colors[4]=getResources().getColor(R.color.zone_view_distance_blue);
            colors[5]=getResources().getColor(R.color.zone_view_distance_blue);
            colors[6]=getResources().getColor(R.color.zone_view_distance_bg);
        }else if (mValue==5){
            colors[0]=getResources().getColor(R.color.zone_view_distance_blue);
            colors[1]=getResources().getColor(R.color.zone_view_distance_blue);
            colors[2]=getResources().getColor(R.color.zone_view_distance_blue);
            colors[3]=getResources().getColor(R.color.zone_view_distance_blue);
            colors[4]=getResources().getColor(R.color.zone_view_distance_blue);
            colors[5]=getResources().getColor(R.color.zone_view_distance_bg);
            colors[6]=getResources().getColor(R.color.zone_view_distance_bg);
        }else if (mValue==10){
            colors[0]=getResources().getColor(R.color.zone_view_distance_blue);
            colors[1]=getResources().getColor(R.color.zone_view_distance_blue);
            colors[2]=getResources().getColor(R.color.zone_view_distance_blue);
            colors[3]=getResources().getColor(R.color.zone_view_distance_blue);
            colors[4]=getResources().getColor(R.color.zone_view_distance_bg);
            colors[5]=getResources().getColor(R.color.zone_view_distance_bg);
            colors[6]=getResources().getColor(R.color.zone_view_distance_bg);
        }else if (mValue==15){
            colors[0]=getResources().getColor(R.color.zone_view_distance_blue);
            colors[1]=getResources().getColor(R.color.zone_view_distance_blue);
            colors[2]=getResources().getColor(R.color.zone_view_distance_blue);
            colors[3]=getResources().getColor(R.color.zone_view_distance_bg);
            colors[4]=getResources().getColor(R.color.zone_view_distance_bg);
            colors[5]=getResources().getColor(R.color.zone_view_distance_bg);
            colors[6]=getResources().getColor(R.color.zone_view_distance_bg);
        }
        // Always redraws, so switching to or from 0 takes effect even though no branch above
        // matches 0.
        invalidate();
    }

}
