/*
 * Draws a half-disc radar zone on the view's left edge whose blue area follows a distance set
 * through setPIRDistanceValue. That method rewrites a seven-stop colour array in place and
 * invalidates, and onDraw makes a new RadialGradient from it on each pass. Distance 0 replaces
 * both the gradient and the centre disc with the background colour. The geometry matches
 * MotionDetectionZoneView: four spokes, a centre disc of radius height/8, three half-rings and a
 * fixed "Zone" label, all scaled from the width and height stored by onMeasure and onSizeChanged.
 */
package com.garmelix.doorbell.widget.SectorZoneView;

import app.util.DebugLog;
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

public class MotionDetectionZoneViewForDistance extends View {
    private Paint centerPaint;
    private Paint sectorPaint;
    private Paint gradientPaint;
    private Paint arcPaint;// 画笔
    private Paint textPaint;
    private Paint backgroundPaint;// init paint for the background
    private RectF bounds;// bounds区域
    Context context;
    int width;
    int height;
    /**
     * onDraw only tests this for 0. The seven-colour array below starts with two blue stops
     * followed by five background stops until setPIRDistanceValue rewrites it. Its initialiser may
     * call getResources() because field initialisers run after the View constructor.
     */
    private int pirDistance = 1;// default value
    // radial gradient attribute
    int[] zoneColors = {getResources().getColor(R.color.zone_view_distance_blue),getResources().getColor(R.color.zone_view_distance_blue),
            getResources().getColor(R.color.zone_view_distance_bg),getResources().getColor(R.color.zone_view_distance_bg),
            getResources().getColor(R.color.zone_view_distance_bg),getResources().getColor(R.color.zone_view_distance_bg),
            getResources().getColor(R.color.zone_view_distance_bg)};

    public MotionDetectionZoneViewForDistance(Context context) {
        super(context);
        this.context = context;
        initPaints(context,null);
    }

    public MotionDetectionZoneViewForDistance(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initPaints(context,attrs);
    }

    private void initPaints(Context context, AttributeSet attrs) {
        this.context=context;
        // The init of paint
        bounds = new RectF();// 区域

        backgroundPaint = new Paint();
        backgroundPaint.setAntiAlias(true);// 设置画笔抗锯齿
        backgroundPaint.setColor(getResources().getColor(R.color.zone_view_distance_bg));
        backgroundPaint.setStrokeWidth(5.0f); // settings line width

        // The init of paint for center
        centerPaint = new Paint();
        centerPaint.setAntiAlias(true);// 设置画笔抗锯齿
        centerPaint.setColor(getResources().getColor(R.color.zone_view_distance_blue));// 设置画笔颜色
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

        // gradientPaint is antialiased like the others; onDraw sets its shader.
        gradientPaint = new Paint();
        gradientPaint.setAntiAlias(true);// 设置画笔抗锯齿
        gradientPaint.setColor(getResources().getColor(R.color.zone_view_distance_bg));
        gradientPaint.setStrokeWidth(5.0f); // settings line width
    }



    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        //1. centering
        bounds.set(0,0,width, height);// 设置区域
        // confirming the background
        if (pirDistance != 0){
            // Seven colours with null positions put the stops at 0, 1/6 and so on up to 1 of the
            // radius height/2. With height 600, stop k sits at 50*k px, so four blue stops keep
            // solid blue out to 150 px.
            RadialGradient rg = new RadialGradient(0, height / 2, height / 2,
                    zoneColors, null, Shader.TileMode.CLAMP);
            gradientPaint.setShader(rg);
            canvas.drawCircle(0, height/ 2, height / 2, gradientPaint);
        } else {
            // Distance 0 draws one flat background disc instead of the gradient.
            canvas.drawCircle(0, height/ 2, height / 2, backgroundPaint);
        }

        //2. sector
        RectF sector = new RectF(-1*width, 0,width ,height);
        // Each spoke is a 5-degree pie slice from the disc centre, with angles clockwise from the
        // positive x axis. The slices at 295 and 325 above mirror those at 60 and 30 below.
        canvas.drawArc(sector, 295, 5, true, sectorPaint);//扇形fillArc
        canvas.drawArc(sector, 325, 5, true, sectorPaint);
        canvas.drawArc(sector, 30, 5, true, sectorPaint);
        canvas.drawArc(sector, 60, 5, true, sectorPaint);
        //3. centering
        if (pirDistance == 0){
            // The centre disc takes the background colour at distance 0 and blue otherwise. Its
            // radius of height/8 sits 5 px inside the first ring vertically.
            canvas.drawCircle(0,height / 2, height /8,backgroundPaint);
        } else {
            canvas.drawCircle(0,height / 2, height /8,centerPaint);
        }

        //4. waves works for radar
        canvas.drawArc(new RectF(-1 * width / 4 - 5, height / 2 - (height / 8 + 5),
                width / 4 + 5, height / 2 + height / 8 + 5),270,180,false, arcPaint);
        // This ring and its neighbours each stroke the right half of an oval (start 270, sweep
        // 180). Radii step by width/4 across and height/8 down, each plus 5 px, so width 400 and
        // height 800 give circles of 105, 205 and 305 px.
        canvas.drawArc(new RectF(-1 * width / 2 - 5, height / 2 - (height / 4 + 5),
                width / 2 + 5, height / 2 + height / 4 + 5),270,180,false, arcPaint);
        canvas.drawArc(new RectF(-3 * width / 4 - 5, height / 2 - (height * 3 / 8 + 5),
                3 * width / 4 + 5, height / 2 + height * 3 / 8 + 5),270,180,false, arcPaint);
        //5. text
        canvas.drawText("Zone",10,height/2 + 10,textPaint);


    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Modes other than EXACTLY fall back to 200 dp wide, rounded to whole pixels (density 3.0
        // gives 600.5, cast to 600), and the full screen height.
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

    // Use for changing the color of gradient
    public void setPIRDistanceValue(int distance) {
        // Stored before the switch, so a value with no matching case still changes onDraw's 0
        // checks.
        this.pirDistance = distance;

        DebugLog.logDebug(">>>>>color:",""+ pirDistance);
        // Higher values shrink the blue area: 1 leaves six leading blue stops, 5 leaves five, 10
        // leaves four and 15 leaves three, with the rest background. For 15, only stops 0..2 are
        // blue, so blue is solid to one third of the radius and fades out by one half. Any other
        // value, 0 included, keeps the previous colours.
        switch (this.pirDistance) {      //judge the distanceValue
            case 1:
                zoneColors[0] = getResources().getColor(R.color.zone_view_distance_blue);
                zoneColors[1] = getResources().getColor(R.color.zone_view_distance_blue);
                zoneColors[2] = getResources().getColor(R.color.zone_view_distance_blue);
                zoneColors[3] = getResources().getColor(R.color.zone_view_distance_blue);
                zoneColors[4] = getResources().getColor(R.color.zone_view_distance_blue);
                zoneColors[5] = getResources().getColor(R.color.zone_view_distance_blue);
                zoneColors[6] = getResources().getColor(R.color.zone_view_distance_bg);
                break;
            case 5:
                zoneColors[0] = getResources().getColor(R.color.zone_view_distance_blue);
                zoneColors[1] = getResources().getColor(R.color.zone_view_distance_blue);
                zoneColors[2] = getResources().getColor(R.color.zone_view_distance_blue);
                zoneColors[3] = getResources().getColor(R.color.zone_view_distance_blue);
                zoneColors[4] = getResources().getColor(R.color.zone_view_distance_blue);
                zoneColors[5] = getResources().getColor(R.color.zone_view_distance_bg);
                zoneColors[6] = getResources().getColor(R.color.zone_view_distance_bg);
                break;
            case 10:
                zoneColors[0] = getResources().getColor(R.color.zone_view_distance_blue);
                zoneColors[1] = getResources().getColor(R.color.zone_view_distance_blue);
                zoneColors[2] = getResources().getColor(R.color.zone_view_distance_blue);
                zoneColors[3] = getResources().getColor(R.color.zone_view_distance_blue);
                zoneColors[4] = getResources().getColor(R.color.zone_view_distance_bg);
                zoneColors[5] = getResources().getColor(R.color.zone_view_distance_bg);
                zoneColors[6] = getResources().getColor(R.color.zone_view_distance_bg);
                break;
            case 15:
                zoneColors[0] = getResources().getColor(R.color.zone_view_distance_blue);
                zoneColors[1] = getResources().getColor(R.color.zone_view_distance_blue);
                zoneColors[2] = getResources().getColor(R.color.zone_view_distance_blue);
                zoneColors[3] = getResources().getColor(R.color.zone_view_distance_bg);
                zoneColors[4] = getResources().getColor(R.color.zone_view_distance_bg);
                zoneColors[5] = getResources().getColor(R.color.zone_view_distance_bg);
                zoneColors[6] = getResources().getColor(R.color.zone_view_distance_bg);
                break;
        }
        // onDraw rebuilds the shader from the array, so this redraw is what applies the change.
        invalidate();
    }

}
