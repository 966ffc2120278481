/*
 * Shades a half disc on the view's left edge to show a distance setting. setPIRDistanceValue
 * stores the value and rewrites a shared seven-stop colour array, and onDraw builds a radial
 * gradient from that array on every pass, so more leading blue stops paint blue further from the
 * centre. A value of 0 replaces the gradient and the centre circle with the flat background paint.
 * Over the shading it draws four white wedges, a centre half circle, two white half rings and a
 * "Zone" label that rotateTxtPaint can turn and hideText can remove.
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

public class MotionDetectionZoneViewByDistanceForDoorbell extends View {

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
     * Distance setting. 0 selects the flat background paint in onDraw, and any other value selects
     * the gradient built from colors.
     */
    private int mValue = 1;

    /**
     * Seven evenly spaced stops from the centre (index 0) to the rim (index 6), edited in place by
     * setPIRDistanceValue. A field initializer runs after super(context), so getResources works
     * here. It starts with two blue stops, so until a setter call the blue fades out between 1/6
     * and 2/6 of the radius.
     */
    int[] colors = new int[]{getResources().getColor(R.color.zone_view_distance_blue), getResources().getColor(R.color.zone_view_distance_blue), getResources()
            .getColor(R.color.zone_view_distance_bg), getResources().getColor(R.color.zone_view_distance_bg), getResources().getColor(R.color.zone_view_distance_bg),
            getResources().getColor(R.color.zone_view_distance_bg), getResources().getColor(R.color.zone_view_distance_bg)};
    /**
     * One-way switches read by onDraw; no method here sets them back to false.
     */
    boolean isRotate = false;
    boolean isHide = false;

    public MotionDetectionZoneViewByDistanceForDoorbell(Context context) {
        super(context);
        mContext = context;
        init(context, null);
    }


    public MotionDetectionZoneViewByDistanceForDoorbell(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int widthSize = 0;
        int heightSize = 0;
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        if (widthMode == MeasureSpec.EXACTLY) {
            //match_parent/精确值
            widthSize = MeasureSpec.getSize(widthMeasureSpec);
        } else {
            //wrap_content
            //如果是 wrap_content 我们要要显示的大小应该是一个固定的大小 200dp
            int wrapWidth = (int) (200 * mContext.getResources().getDisplayMetrics().density + 0.5);
            // A width that is not exact becomes 200dp rounded to pixels; at density 3 that is
            // (int)(600.5) = 600 px.
            widthSize = wrapWidth;
        }

        if (heightMode == MeasureSpec.EXACTLY) {
            heightSize = MeasureSpec.getSize(heightMeasureSpec);
        } else {
            int wrapHeight = mContext.getResources().getDisplayMetrics().heightPixels;
            // A height that is not exact takes the full screen height in pixels.
            heightSize = wrapHeight;
        }
        width = widthSize;
        height = heightSize;
        setMeasuredDimension(widthSize, heightSize);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Keep the final laid-out size, which may differ from what onMeasure stored.
        width = w;
        height = h;
    }

    private void init(Context context, AttributeSet attrs) {
        mContext = context;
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

        centerTxtPaint = new Paint();
        centerTxtPaint.setAntiAlias(true);
        centerTxtPaint.setColor(Color.WHITE);
        centerTxtPaint.setStyle(Paint.Style.FILL);
        centerTxtPaint.setTextSize(DensityUtils.sp2px(mContext, 15));

        dynamicShadowPaint = new Paint();
        dynamicShadowPaint.setAntiAlias(true);
        dynamicShadowPaint.setColor(getResources().getColor(R.color.zone_view_distance_bg));
        dynamicShadowPaint.setStrokeWidth(5);

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        rectF.set(0, 0, width, height);

        // The shader is rebuilt on each draw, so in-place edits to colors show on the next frame.
        // Its radius equals the disc radius, so stop 6 sits on the rim.
        if (mValue != 0) {
            RadialGradient shader = new RadialGradient(0, height / 2, height / 2,
                    colors, null, Shader.TileMode.CLAMP);
            dynamicShadowPaint.setShader(shader);
            canvas.drawCircle(0, height / 2, height / 2, dynamicShadowPaint);
        } else {
            canvas.drawCircle(0, height / 2, height / 2, bgPaint);
        }


        // Four 5-degree pie wedges from the left-edge centre. Angles run clockwise from 3 o'clock,
        // so two sit above the midline and two below.
        RectF division = new RectF(-width, 0, width, height);
        canvas.drawArc(division, 295, 5, true, divisionPaint);
        canvas.drawArc(division, 325, 5, true, divisionPaint);
        canvas.drawArc(division, 30, 5, true, divisionPaint);
        canvas.drawArc(division, 60, 5, true, divisionPaint);

        // The centre circle follows the disc's rule: background colour when the value is 0, blue
        // otherwise.
        if (mValue == 0) {
            canvas.drawCircle(0, height / 2, height / 6, bgPaint);
        } else {
            canvas.drawCircle(0, height / 2, height / 6, centerHalfRoundPaint);
        }
        // Two right-half rings around (0, height/2), with horizontal radii width/3+5 and
        // 2*width/3+5 and vertical radii height/6 and height/3. With width 300 and height 600, the
        // inner ring is 105 by 100 and hugs the centre circle of radius 100.
        RectF centerRound = new RectF(-width / 3 - 5, height / 3, width / 3 + 5, height * 2 / 3);
        canvas.drawArc(centerRound, 270, 180, false, arcLinePaint);
        RectF centerRound1 = new RectF(-width * 2 / 3 - 5, height / 6, width * 2 / 3 + 5, height * 5 / 6);
        canvas.drawArc(centerRound1, 270, 180, false, arcLinePaint);


        // The label is drawn last so it overlays everything; hideText suppresses it entirely.
        if (!isHide) {
            if (isRotate) {
                // Rotate 90 degrees clockwise about (75, height/2). Only the label is affected
                // because nothing is drawn after it.
                canvas.rotate(90, 75, height / 2);
                // The coordinates are read in the rotated frame, and the baseline offset of 50
                // replaces the usual 20.
                canvas.drawText("Zone", 10.0f, height / 2 + 50, centerTxtPaint);
            } else {
                canvas.drawText("Zone", 10.0f, height / 2 + 20, centerTxtPaint);
            }
        }


    }


    /**
     * Turns the label on every later draw.
     */
    public void rotateTxtPaint() {
        isRotate = true;
        invalidate();
    }

    /**
     * Removes the label from every later draw.
     */
    public void hideText() {
        isHide = true;
        invalidate();
    }

    /**
     * Requests a redraw without changing any state.
     */
    public void refreshView() {
        invalidate();
    }


    /**
     * Sets how many of the seven stops are blue: 1 gives six, 5 gives five, 10 gives four, 15
     * gives three, and the rest are background. With 10, stops 0 to 3 are blue, so the inner half
     * of the radius is solid blue and it fades to background by 4/6. Any other value leaves the
     * array as it was but is still stored, so 0 switches onDraw to the flat background.
     */
    public void setPIRDistanceValue(int value) {
        this.mValue = value;
        LogUtil.d(">>>>>color:", "" + mValue);
        if (mValue == 1) {
            colors[0] = getResources().getColor(R.color.zone_view_distance_blue);
            colors[1] = getResources().getColor(R.color.zone_view_distance_blue);
            colors[2] = getResources().getColor(R.color.zone_view_distance_blue);
            colors[3] = getResources().getColor(R.color.zone_view_distance_blue);
            colors[4] = getResources().getColor(R.color.zone_view_distance_blue);
            colors[5] = getResources().getColor(R.color.zone_view_distance_blue);
            colors[6] = getResources().getColor(R.color.zone_view_distance_bg);
        } else if (mValue == 5) {
            colors[0] = getResources().getColor(R.color.zone_view_distance_blue);
            colors[1] = getResources().getColor(R.color.zone_view_distance_blue);
            colors[2] = getResources().getColor(R.color.zone_view_distance_blue);
            colors[3] = getResources().getColor(R.color.zone_view_distance_blue);
            colors[4] = getResources().getColor(R.color.zone_view_distance_blue);
            colors[5] = getResources().getColor(R.color.zone_view_distance_bg);
            colors[6] = getResources().getColor(R.color.zone_view_distance_bg);
        } else if (mValue == 10) {
            colors[0] = getResources().getColor(R.color.zone_view_distance_blue);
            colors[1] = getResources().getColor(R.color.zone_view_distance_blue);
            colors[2] = getResources().getColor(R.color.zone_view_distance_blue);
            colors[3] = getResources().getColor(R.color.zone_view_distance_blue);
            colors[4] = getResources().getColor(R.color.zone_view_distance_bg);
            colors[5] = getResources().getColor(R.color.zone_view_distance_bg);
            colors[6] = getResources().getColor(R.color.zone_view_distance_bg);
        } else if (mValue == 15) {
            colors[0] = getResources().getColor(R.color.zone_view_distance_blue);
            colors[1] = getResources().getColor(R.color.zone_view_distance_blue);
            colors[2] = getResources().getColor(R.color.zone_view_distance_blue);
            colors[3] = getResources().getColor(R.color.zone_view_distance_bg);
            colors[4] = getResources().getColor(R.color.zone_view_distance_bg);
            colors[5] = getResources().getColor(R.color.zone_view_distance_bg);
            colors[6] = getResources().getColor(R.color.zone_view_distance_bg);
        }
        // Runs for every value, including ones not mapped above, so a change to or from 0 also
        // redraws.
        invalidate();
    }

}
