/*
 * Draws a radar-style detection zone as the right half of a disc centred on the view's left edge
 * at mid-height. It paints a radial gradient fill, four thin white spokes, a filled centre disc,
 * three white half-rings and a "Zone" label. onMeasure and onSizeChanged store the size that
 * onDraw reads on every pass to scale each shape. setGradientColors, or setZone which forwards to
 * it, swaps the gradient and centre colours and asks for a redraw.
 */
package com.garmelix.doorbell.widget.SectorZoneView;

import app.util.ScreenUtils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.dravivia.garmelix.R;

/**
 * @description：This is a zone view for motion detection
 */

public class MotionDetectionZoneView extends View {
    private Paint centerPaint;
    private Paint sectorPaint;
    private Paint gradientPaint;
    private Paint arcPaint;// 画笔
    private Paint textPaint;
    private RectF bounds;// bounds区域
    Context context;
    /**
     * Set by onMeasure, then overwritten by onSizeChanged with the size the layout finally
     * assigns; every shape in onDraw is scaled from these two.
     */
    int width;
    int height;
    // radial gradient attribute
    int[] gradientColors;

    /**
     * This constructor calls initPaints with no attributes, so the paints and bounds are ready
     * before the first draw.
     */
    public MotionDetectionZoneView(Context context) {
        super(context);
        this.context = context;
        initPaints(context, null);
    }

    /**
     * Used when the view is inflated from an XML layout.
     */
    public MotionDetectionZoneView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initPaints(context,attrs);
    }

    private void initPaints(Context context, AttributeSet attrs) {
        this.context=context;
    // The init of paint
        bounds = new RectF();// 区域

        gradientPaint = new Paint();
        gradientPaint.setAntiAlias(true);// 设置画笔抗锯齿
        gradientPaint.setColor(getResources().getColor(R.color.btn_yellow));
        gradientPaint.setStrokeWidth(5.0f); // settings line width

        // The init of paint for center
        centerPaint = new Paint();
        centerPaint.setAntiAlias(true);// 设置画笔抗锯齿
        centerPaint.setColor(getResources().getColor(R.color.color_1_start));// 设置画笔颜色
        centerPaint.setStrokeWidth(5.0f); // settings line width

        //The init of paint for sector
        sectorPaint = new Paint();
        sectorPaint.setAntiAlias(true);// 设置画笔抗锯齿
        sectorPaint.setColor(Color.WHITE);// 设置画笔颜色
        sectorPaint.setTextSize(45);

        //The init of paint for waves
        arcPaint = new Paint();
        arcPaint.setAntiAlias(true);// 设置画笔抗锯齿
        arcPaint.setColor(Color.WHITE);// 设置画笔颜色
        arcPaint.setStyle(Paint.Style.STROKE); // 描边
        arcPaint.setStrokeWidth(10);

        //The init of paint for text
        textPaint = new Paint();
        textPaint.setAntiAlias(true);// 设置画笔抗锯齿
        textPaint.setColor(Color.WHITE);// 设置画笔颜色
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setTextSize(ScreenUtils.spToPx(this.context,15));

        // Two stops: the first lies at the disc centre and the second at its rim. centerPaint
        // starts with the same first colour.
        gradientColors = new int[]{ getResources().getColor(R.color.color_1_start),getResources().getColor(R.color.color_1_end)};
    }

    // Use for changing the color of gradient
    public void setGradientColors(int center ,int side){
        // With null positions in onDraw, the two stops sit at 0 and 1 of the radius. The centre
        // disc takes the centre colour so it matches the middle of the gradient.
        gradientColors = new int[]{center, side};
        centerPaint.setColor(center);
        // onDraw rebuilds the shader from gradientColors, so this redraw is what makes the new
        // colours appear.
        invalidate();
    }

    public void setZone(int center, int side) {
        setGradientColors(center, side);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        //1. centering
        bounds.set(0,0,width, height);// 设置区域
        // Centred at (0, height/2) with radius height/2, so only the right half of the disc falls
        // inside the view; CLAMP keeps the side colour past the radius.
        RadialGradient rg = new RadialGradient(0, height / 2, height / 2,
                gradientColors, null, Shader.TileMode.CLAMP);
        gradientPaint.setShader(rg);
        canvas.drawCircle(0, height/ 2, height / 2, gradientPaint);
        //2. sector
        RectF sector = new RectF(-1*width, 0,width ,height);
        // The oval shares the disc centre and has radii width and height/2, so each 5-degree pie
        // slice is a spoke out to the edge. Angles run clockwise from the positive x axis, so
        // 295..300 and 325..330 above mirror 60..65 and 30..35 below.
        canvas.drawArc(sector, 295, 5, true, sectorPaint);//扇形fillArc
        canvas.drawArc(sector, 325, 5, true, sectorPaint);
        canvas.drawArc(sector, 30, 5, true, sectorPaint);
        canvas.drawArc(sector, 60, 5, true, sectorPaint);
        //3. waves works for radar
        canvas.drawCircle(0,height / 2, height /8,centerPaint);
        // A start of 270 with a sweep of 180 strokes only the right half of each oval. Radii grow
        // as width/4, width/2 and 3*width/4 across and height/8, height/4 and 3*height/8 down,
        // each plus 5 px. Width 400 and height 800 give circles of 105, 205 and 305 px, the first
        // 5 px outside the centre disc.
        canvas.drawArc(new RectF(-1 * width / 4 - 5, height / 2 - (height / 8 + 5),
                width / 4 + 5, height / 2 + height / 8 + 5),270,180,false, arcPaint);
        canvas.drawArc(new RectF(-1 * width / 2 - 5, height / 2 - (height / 4 + 5),
                width / 2 + 5, height / 2 + height / 4 + 5),270,180,false, arcPaint);
        canvas.drawArc(new RectF(-3 * width / 4 - 5, height / 2 - (height * 3 / 8 + 5),
                3 * width / 4 + 5, height / 2 + height * 3 / 8 + 5),270,180,false, arcPaint);
        //4. text
        canvas.drawText("Zone",10,height/2 + 10,textPaint);


    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Modes other than EXACTLY, AT_MOST and UNSPECIFIED included, fall back to 200 dp wide
        // (density 2.0 gives 400.5, cast to 400 px) and the full screen height.
        // setMeasuredDimension below replaces whatever the super call set.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // 获取自定义控件实际宽度
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY)
            width = MeasureSpec.getSize(widthMeasureSpec);
        else
            width = (int) (200 * context.getResources().getDisplayMetrics().density + 0.5);

        // 获取自定义控件实际高度
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY)
            height = MeasureSpec.getSize(heightMeasureSpec);
        else
            height = context.getResources().getDisplayMetrics().heightPixels;

        setMeasuredDimension(width, height);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        width = w;
        height = h;
    }
}
