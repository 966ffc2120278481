/*
 * Draws a rounded equilateral triangle with three circles, one at the top and one at each bottom
 * corner. Each circle has a label curved along an arc around it. The circle matching mSelectedMode
 * uses the selected paint. onMeasure derives all geometry from the exact width, onDraw paints it,
 * and onTouchEvent reports which circle was pressed or released to the listener. Getters give the
 * start and end of the line from each circle toward the triangle's centroid, and setters move
 * those ends and redraw, so outside code can animate the thick round-capped lines.
 */
package com.dravivia.garmelix.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.dravivia.garmelix.R;
import com.dravivia.garmelix.sth.DensityUtils;
import com.dravivia.garmelix.sth.LogUtil;

public class TriangleView extends View {
    private String tag = TriangleView.class.getSimpleName();

    public static final int WHAT_UPDATE_CIRCLE_A = 1;

    public static final int SELECTED_MODE_NONE = 0;

    public static final int SELECTED_MODE_TEXT = 1;

    public static final int SELECTED_MODE_IMAGE = 2;

    public static final int SELECTED_MODE_VIDEO = 3;

    /**
     * Picks which circle onDraw fills with paintCircleSelected; any value other than TEXT, IMAGE
     * or VIDEO leaves all three unselected. Writing this public field directly does not redraw;
     * setSelectedMode does.
     */
    public int mSelectedMode = SELECTED_MODE_NONE;

    private Context mContext;

    int measuredWidth;
    int measuredHeight;
    float radius;

    /**
     * Filled in onLayout from getLocationOnScreen and, in this code, only logged.
     */
    private float mViewX, mViewY; //как далеко разположен VIEW от начала координат
    /**
     * Subtracted from the drawn circle, line and label Y positions, shifting them upward.
     * Hit-testing uses mCircleAY/BY/CY, which ignore it.
     */
    private int mBottomOffset = 0;

    /**
     * Circle centres used only for hit-testing in whichCircle; recomputed in every onMeasure.
     */
    private float mCircleAX, mCircleAY;

    private float mCircleBX, mCircleBY;

    private float mCircleCX, mCircleCY;

    private Paint paintCircleUnSelected; // 圆 un

    private Paint paintTriangleBG; // 三角形背景色

    private Paint paintRoundLine; // 圆头线

    private Paint paintCircleSelected; // 圆 selected

    private Paint paintCenterCircle; // 中心圆

    private Paint paintIcon; // icon

    private Paint paintForText;




    /**
     * Moving ends of the three lines. onMeasure puts each at its circle's centre, so a line starts
     * with zero length. Its round cap is then a dot of the circle's own size, hidden under the
     * circle drawn after it.
     */
    float circleALineStopY;

    float circleBLineStopX, circleBLineStopY;
    float circleCLineStopX, circleCLineStopY;


    CornerPathEffect corEffect;

    /**
     * Built at field initialisation, so it posts to the looper of the thread that constructs the
     * view. Returning false also passes the message on to Handler.handleMessage.
     */
    private Handler mHandler = new Handler(msg -> {
        if (msg.what == WHAT_UPDATE_CIRCLE_A){
            invalidate();
        }
        return false;
    });

    /**
     * These defaults are replaced in init by dp-based values; circleD is used as a radius, not a
     * diameter.
     */
    private int circleD = 100;
    private int circlePadding = 15;


    /**
     * Triangle outline, cleared and rebuilt on every onMeasure.
     */
    Path path = new Path();

    public TriangleView(Context context) {
        super(context);
        this.mContext = context;
        init();
    }

    public TriangleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        init();
    }

    public TriangleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
        init();
    }

    public TriangleView( Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.mContext = context;
        init();
    }

    private void init(){
        circleD = DensityUtils.dip2px(mContext, 32);

        // Extra height added below the triangle in setMeasuredDimension, the same 10dp as the
        // shadow blur. The field is declared further down, but its "= 0" initializer runs before
        // the constructor body, so this assignment holds.
        paddingBottom = DensityUtils.dip2px(mContext, 10);

        circlePadding = DensityUtils.dip2px(mContext, 5);

        paintCircleUnSelected = new Paint();
        paintCircleUnSelected.setAntiAlias(true);
        paintCircleUnSelected.setColor(getResources().getColor(R.color.circle_bg_un));

        paintCircleSelected = new Paint();
        paintCircleSelected.setAntiAlias(true);
        paintCircleSelected.setColor(getResources().getColor(R.color.circle_bg_sel));



        paintTriangleBG = new Paint();
        paintTriangleBG.setAntiAlias(true);
        paintTriangleBG.setColor(getResources().getColor(R.color.white));
        paintTriangleBG.setShadowLayer(DensityUtils.dip2px(mContext, 10), 0, 0, getResources().getColor(R.color.alpha_black_bg));

        paintCenterCircle = new Paint();
        paintCenterCircle.setAntiAlias(true);
        paintCenterCircle.setColor(getResources().getColor(R.color.alpha_black_update));

        paintRoundLine = new Paint();
        paintRoundLine.setAntiAlias(true);
        paintRoundLine.setColor(getResources().getColor(R.color.circle_selected));
        // Twice the radius, so a line is exactly as wide as a circle and looks like the circle
        // stretched along it.
        paintRoundLine.setStrokeWidth(circleD * 2);
        paintRoundLine.setStrokeCap(Paint.Cap.ROUND); // 收尾出现半个

        paintIcon = new Paint();
        paintIcon.setAntiAlias(true);

        paintForText = new Paint();
        paintForText.setAntiAlias(true);
        paintForText.setColor(getResources().getColor(R.color.text_color_black));
        paintForText.setTextSize(DensityUtils.sp2px(mContext, 12));
        paintForText.setShadowLayer(DensityUtils.dip2px(mContext, 0.5f), 0, 0, getResources().getColor(R.color.text_color_black));

        // icons
        mBitmapCheck = BitmapFactory.decodeResource(mContext.getResources(), R.mipmap.his_item_check);
    }

    /**
     * Only an EXACTLY width spec is honoured; wrap_content gives width 0 and so a zero-size view.
     * The height spec is ignored. Example: width 600 gives height (int)(600·√3/2) = 519, circle A
     * at (300, 173), and circles B and C at (150, 432.5) and (450, 432.5).
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY) {
            measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
        } else {
            measuredWidth = 0;
        }

        // height of an equilateral triangle
        measuredHeight = (int) (measuredWidth * Math.sqrt(3) / 2);

        circleALineStopY = measuredHeight / 3.0f - mBottomOffset;
        circleBLineStopX = (measuredWidth / 4.0f);
        circleBLineStopY = measuredHeight * 5 / 6.0f - mBottomOffset;
        circleCLineStopX = measuredWidth * 3 / 4.0f;
        circleCLineStopY = measuredHeight * 5 / 6.0f - mBottomOffset;

        mCircleAX = measuredWidth / 2.0f;
        mCircleAY = measuredHeight / 3.0f;

        mCircleBX = measuredWidth / 4.0f;
        mCircleBY = measuredHeight * 5 / 6.0f;

        mCircleCX = measuredWidth * 3 / 4.0f;
        mCircleCY = measuredHeight * 5 / 6.0f;

        // Corner rounding radius for the CornerPathEffect; a width of 600 gives 200, which rounds
        // the three tips heavily.
        radius = measuredWidth / 3.0f;

        corEffect = new CornerPathEffect(radius);
        paintTriangleBG.setPathEffect(corEffect);

        path.reset();
        path.moveTo(measuredWidth / 2.0f, 0);

        path.lineTo(measuredWidth , measuredHeight);

        path.lineTo(0 , measuredHeight);

        path.close();

        // Replaces the size that super.onMeasure stored.
        setMeasuredDimension(measuredWidth, measuredHeight + paddingBottom);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        getLocationOnScreen(location);
        mViewX = location[0];
        mViewY = location[1];

        LogUtil.d(tag, "mViewX=" + mViewX + "  mViewY=" + mViewY);
    }

    int[] location = new int[2];

    private int paddingBottom = 0;

    /**
     * Drawing order matters: triangle first, then the lines, then the circles over the lines, then
     * the labels, then the check icon on top. Strings, paths and rects are created on every frame.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawPath(path, paintTriangleBG);

        canvas.drawLine(measuredWidth / 2.0f, measuredHeight / 3.0f-mBottomOffset ,measuredWidth / 2.0f, circleALineStopY , paintRoundLine);
        canvas.drawLine((measuredWidth / 4.0f), measuredHeight * 5 / 6.0f - mBottomOffset ,circleBLineStopX, circleBLineStopY, paintRoundLine);
        canvas.drawLine(measuredWidth * 3 / 4.0f, measuredHeight * 5 / 6.0f - mBottomOffset , circleCLineStopX, circleCLineStopY, paintRoundLine);

        if (mSelectedMode == SELECTED_MODE_TEXT){
            canvas.drawCircle(measuredWidth / 2.0f, measuredHeight / 3.0f - mBottomOffset, circleD, paintCircleSelected);
        }else{
            canvas.drawCircle(measuredWidth / 2.0f, measuredHeight / 3.0f - mBottomOffset, circleD, paintCircleUnSelected);
        }
       String s1 = getResources().getString(R.string.human_detection_notification_text);
        int textWidth = (int) paintForText.measureText(s1);
        int distance = circlePadding;
        // circumference of the circle the labels are laid out on, used to turn text width into an arc angle
        int circimference = (int)(2 * Math.PI * (circleD + distance));

        // Square bounding a circle of radius circleD + circlePadding around circle A, so the
        // label's baseline runs that far from its centre.
        RectF rectF1 = new RectF((int)(measuredWidth / 2.0f - circleD - circlePadding), (int)(measuredHeight / 3.0f - mBottomOffset - circleD  - circlePadding ), (int)(measuredWidth / 2.0f + circleD + circlePadding), (int)(measuredHeight / 3.0f - mBottomOffset + circleD  + circlePadding ));
        Path path1 = new Path();
        // Whole degrees of arc the label spans, truncated. With circleD 96 and circlePadding 10, the circumference
        // 2π·(96 + 10) is 666, so a 120 px label takes 360·120/666 = 64°.
        int angle = (360 * textWidth / circimference);
        // Android arc angles run clockwise from the +x axis, so 270° is straight up. Starting at
        // 270 − angle/2 centres the label over the top of circle A. With angle 64, the arc spans
        // 238° to 302°.
        path1.addArc(rectF1, 180 - (angle / 2)  + 90, angle);
        canvas.drawTextOnPath(s1, path1, 0, 0, paintForText);


        if (mSelectedMode == SELECTED_MODE_IMAGE){
            canvas.drawCircle((measuredWidth / 4.0f), measuredHeight * 5 / 6.0f - mBottomOffset, circleD, paintCircleSelected);
        }else{
            canvas.drawCircle((measuredWidth / 4.0f), measuredHeight * 5 / 6.0f - mBottomOffset, circleD, paintCircleUnSelected);
        }
        String s2 = getResources().getString(R.string.human_detection_notification_img);
        int textWidth2 = (int) paintForText.measureText(s2);
        RectF rectF2 = new RectF((int)(measuredWidth / 4.0f - circleD - circlePadding), (int)(measuredHeight * 5 / 6.0f - mBottomOffset - circleD  - circlePadding ), (int)(measuredWidth / 4.0f + circleD + circlePadding), (int)(measuredHeight * 5 / 6.0f - mBottomOffset + circleD  + circlePadding ));
        Path path2 = new Path();
        int angle2 = (360 * textWidth2 / circimference);
        // 180 − a/2 + 315 centres the arc at 135°, below and to the left of circle B. When the
        // label is wider than the circle's diameter, the arc instead starts at 70°, so it runs
        // from the bottom leftward.
        path2.addArc(rectF2, textWidth2 > 2 * circleD ? 70 : 180 - (angle2 / 2)  + 315, angle2);
        canvas.drawTextOnPath(s2, path2, 0, 0, paintForText);

        if (mSelectedMode == SELECTED_MODE_VIDEO){
            canvas.drawCircle(measuredWidth * 3 / 4.0f, measuredHeight * 5 / 6.0f - mBottomOffset, circleD, paintCircleSelected);
        } else{
            canvas.drawCircle(measuredWidth * 3 / 4.0f, measuredHeight * 5 / 6.0f - mBottomOffset, circleD, paintCircleUnSelected);
        }
       String s3 = getResources().getString(R.string.human_detection_notification_video);
        int textWidth3 = (int) paintForText.measureText(s3);
        RectF rectF3 = new RectF((int)(measuredWidth * 3 / 4.0f - circleD - circlePadding), (int)(measuredHeight * 5 / 6.0f - mBottomOffset - circleD  - circlePadding ), (int)(measuredWidth * 3 / 4.0f + circleD + circlePadding), (int)(measuredHeight * 5 / 6.0f - mBottomOffset + circleD  + circlePadding ));
        Path path3 = new Path();
        int angle3 = (360 * textWidth3 / circimference);
        // 180 − a/2 + 215 centres the label at 35°, below and to the right of circle C.
        path3.addArc(rectF3, 180 - (angle3 / 2)  + 215, angle3);
        canvas.drawTextOnPath(s3, path3, 0, 0, paintForText);


        // While not closed, the check icon is centred horizontally and at y = h/3 + (2h/3)/2 =
        // 2h/3 (with a zero offset), the centroid where the three lines converge. With h 519 that
        // is 346. Its half width and height use integer division.
        if (!isClosed){
            canvas.drawBitmap(mBitmapCheck, measuredWidth / 2.0f - mBitmapCheck.getWidth() / 2,measuredHeight / 3.0f - mBottomOffset + (measuredHeight - measuredHeight / 3.0f - mBottomOffset) / 2.0f - mBitmapCheck.getHeight() / 2, paintIcon);
        }


    }

    Bitmap mBitmapCheck;

    float mClickX, mClickY;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Coordinates are saved only on ACTION_DOWN, and ACTION_UP reuses them. A release is
        // therefore reported for the circle where the press began, wherever the finger lifts.
        // Returning true consumes every event, including moves.
        if (event.getAction() == MotionEvent.ACTION_DOWN){
            mClickX = event.getX();
            mClickY = event.getY();

            whichCircle(mClickX, mClickY, event.getAction());
        }else if (event.getAction() == MotionEvent.ACTION_UP){
            whichCircle(mClickX, mClickY, event.getAction());
        }
        return true;
    }

    /**
     * Tests a square of side 2·circleD around each centre, using strict bounds, in the order A, B,
     * C; the first match wins and later checks are skipped. A listener must be set before any
     * touch lands in a circle.
     */
    private void whichCircle(float x, float y, int actionType){
        if (x > mCircleAX - circleD && x < mCircleAX + circleD && y > mCircleAY - circleD && y < mCircleAY + circleD){
            mOnTouchListener.onTouchListener(TriangleView.CIRCLE_A, actionType);
            return;
        }

        if (x > mCircleBX - circleD && x < mCircleBX + circleD && y > mCircleBY - circleD && y < mCircleBY + circleD){
            mOnTouchListener.onTouchListener(TriangleView.CIRCLE_B, actionType);
            return;
        }

        if (x > mCircleCX - circleD && x < mCircleCX + circleD && y > mCircleCY - circleD && y < mCircleCY + circleD){
            mOnTouchListener.onTouchListener(TriangleView.CIRCLE_C, actionType);
        }

    }

    /**
     * Values passed as the location argument of OnTouchListener; they are not final.
     */
    public static int CIRCLE_A = 1;
    public static int CIRCLE_B = 2;
    public static int CIRCLE_C = 3;

    /**
     * Inside this class this name hides View.OnTouchListener. The setOnTouchListener below is a
     * separate overload, not an override of View's.
     */
    public interface OnTouchListener{
      void onTouchListener(int location, int actionType);
    }

    private OnTouchListener mOnTouchListener;

    public void setOnTouchListener(OnTouchListener listener){
        mOnTouchListener = listener;
    }


    /**
     * End point for line A, computed rather than read from the field: 2h/3, the triangle's
     * centroid, where all three lines meet. With h 519 it is 346.
     */
    public float getCircleALineStopY() {
        return measuredHeight / 3.0f - mBottomOffset + (measuredHeight - measuredHeight / 3.0f - mBottomOffset) / 2.0f;
    }

    public float getStartY() {
        return measuredHeight / 3.0f - mBottomOffset;
    }

    public void setCircleALineStopY(float circleALineStopY) {
        this.circleALineStopY = circleALineStopY;
        invalidate();
    }

    public float getCircleBLineStartX() {
        return (measuredWidth / 4.0f);
    }

    public float getCircleBLineStopX() {
        // Line B's end X, w/2, is the centroid's X.
        return measuredWidth / 4.0f + (measuredWidth / 4.0f);
    }

    public void setCircleBLineStopX(float circleBLineStopX) {
        this.circleBLineStopX = circleBLineStopX;
        invalidate();
    }

    /**
     * Besides returning the start Y, this resets circleBLineStopY to the start without
     * invalidating, so the next draw shows line B collapsed.
     */
    public float getCircleBLineStartY() {
        circleBLineStopY = measuredHeight * 5 / 6.0f - mBottomOffset;
        return circleBLineStopY;
    }

    public float getCircleBLineStopY() {
        // Also writes the field: 5h/6 − h/6 = 2h/3 with a zero offset, the centroid's Y. With h
        // 519 it is 346.
        circleBLineStopY = measuredHeight * 5 / 6.0f - mBottomOffset - measuredHeight / 6.0f - mBottomOffset / 2;
        return circleBLineStopY;
    }

    public void setCircleBLineStopY(float circleBLineStopY) {
        this.circleBLineStopY = circleBLineStopY;
        invalidate();
    }

    public float getCircleCLineStartX() {
        return measuredWidth * 3.0f / 4.0f;
    }

    public float getCircleCLineStopX() {
        // w·3/4 − w/4 = w/2, the centroid's X.
        return measuredWidth * 3.0f / 4.0f - measuredWidth / 4.0f;
    }

    public void setCircleCLineStopX(float circleCLineStopX) {
        this.circleCLineStopX = circleCLineStopX;
        invalidate();
    }

    /**
     * Like the line B getter, this resets circleCLineStopY to the start as a side effect, with no
     * redraw.
     */
    public float getCircleCLineStartY() {
        circleCLineStopY = measuredHeight * 5 / 6.0f - mBottomOffset;
        return circleCLineStopY ;
    }

    public float getCircleCLineStopY() {
        // Unlike getCircleBLineStopY, this only returns the centroid's Y and leaves the field
        // unchanged.
        return measuredHeight * 5 / 6.0f - measuredHeight / 6.0f - mBottomOffset - mBottomOffset / 2;
    }

    public void setCircleCLineStopY(float circleCLineStopY) {
        this.circleCLineStopY = circleCLineStopY;
        invalidate();
    }

    public void setSelectedMode(int mode){
        mSelectedMode = mode;
        invalidate();
    }

    public int getSelectedMode(){
        return mSelectedMode;
    }


    /**
     * Starts true, so the check icon stays hidden until setClosed(false).
     */
    boolean isClosed = true;

    public void setClosed(boolean closed){
        isClosed = closed;
        invalidate();
    }

}
