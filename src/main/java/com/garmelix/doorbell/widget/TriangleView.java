/*
 * Draws three round mode buttons at the corners of a rounded equilateral triangle, each with a
 * label bent along an arc around it, and reports touches on them to a ModeTouchListener. onMeasure
 * derives the whole geometry from the exact width: the triangle path, the circle centres and the
 * starting ends of three thick lines. onDraw paints in a fixed order: triangle, lines, circles,
 * labels and an optional check mark. Callers move the line ends through the setters, which redraw
 * at once. The public getters give the start and meeting points of those lines.
 */
package com.garmelix.doorbell.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;

import com.dravivia.garmelix.R;

import app.util.DebugLog;
import app.util.ScreenUtils;

public class TriangleView extends View {

	/**
	 * Mode ids passed to the listener and compared with selectedMode to choose which circle gets
	 * selectedPaint.
	 */
	public static int MODE_TEXT = 1;
	public static int MODE_IMAGE = 2;
	public static int MODE_VIDEO = 3;

	private String logTag = "TriangleView";
	
	private Paint unselectedPaint;
	private Paint selectedPaint;
	private Paint trianglePaint;
	private Paint linePaint;
	private Paint overlayPaint;
	private Paint bitmapPaint;
	private Paint textPaint;
	
	private Context context;

	/*
	 * 小圆点坐标
	 */
	private float circleAX;
	/**
	 * Circle centres used only by hitTest; onMeasure sets them without subtracting offsetY, unlike
	 * the drawn centres.
	 */
	private float circleAY;

	private float circleBX;
	private float circleBY;

	private float circleCX;
	private float circleCY;
	
	/**
	 * Replaced in initView by 32dp, so this default is never drawn.
	 */
	private int circleRadius = 100;
	
	Path trianglePath = new Path();
	int viewHeight;
	int viewWidth;
	/**
	 * Free ends of the three lines, each drawn from its circle centre to here. onMeasure sets
	 * every end equal to its centre, so each line starts as a round-capped dot hidden under its
	 * circle until a setter moves it.
	 */
	float circleALineStopY;
	float circleBLineStopX;
	float circleBLineStopY;
	float circleCLineStopX;
	float circleCLineStopY;

	float cornerRadius;
	CornerPathEffect cornerEffect;
	
	/**
	 * Kept from ACTION_DOWN and reused on ACTION_UP, so the up event reports the circle pressed
	 * first, wherever the finger lifts.
	 */
	float touchDownX;
	float touchDownY;
	
	Bitmap checkBitmap;
	
	private ModeTouchListener listener;

	public interface ModeTouchListener {

		public void onModeTouch(int mode,int action);

	}

	public void setOnTouchListener(ModeTouchListener listener) {
		this.listener = listener;
	}

	/**
	 * 0 matches no MODE_ value, so every circle draws with unselectedPaint until a mode is set.
	 */
	public int selectedMode = 0;
	
	private float viewX;

	private float viewY;

	public float getCircleBLineStartX() {
		return viewWidth / 4f;
	}
	/**
	 * Besides returning the B line's start Y, this overwrites circleBLineStopY, which onDraw uses
	 * as the B line's end, so a call collapses that line back to its start.
	 */
	public float getCircleBLineStartY() {
		circleBLineStopY = viewHeight * 5 / 6f - offsetY;
		return circleBLineStopY;
	}
	public float getCircleBLineStopX() {
		return viewWidth / 4f + viewWidth / 4f ;
	}
	public float getCircleBLineStopY() {
		// With offsetY 0 this is 5h/6 - h/6 = 2h/3; for h = 600 it is 400, at x = w/2. That is the
		// triangle's centroid, and the A and C getters give the same point, so all three lines
		// meet there.
		circleBLineStopY = viewHeight * 5 / 6f - offsetY - viewHeight / 6f - offsetY / 2;
		return circleBLineStopY;
	}
	public int getSelectedMode() {
		return selectedMode;
	}
	public float getStartY() {
		return viewHeight / 3f - offsetY;
	}
	public float getCircleALineStopY() {
		// With offsetY 0 and h = 600 this is 200 + (600 - 200) / 2 = 400, the same meeting point
		// the B and C getters give.
		return viewHeight / 3f - offsetY + ((viewHeight - viewHeight / 3f - offsetY) / 2);
	}
	public float getCircleCLineStartX() {
		return viewWidth * 3f / 4f;
	}
	public float getCircleCLineStartY() {
		// Also writes circleCLineStopY, so the C line's drawn end moves back to its start.
		circleCLineStopY = viewHeight * 5 / 6f - offsetY;
		return circleCLineStopY;
	}
	public float getCircleCLineStopX() {
		return viewWidth * 3f / 4f - viewWidth / 4f;
	}
	public float getCircleCLineStopY() {
		return viewHeight * 5 / 6f - viewHeight / 6f - offsetY - offsetY / 2;
	}
	/**
	 * Needs context set first, which every constructor does before calling it. The line stroke
	 * equals the circle diameter with round caps, so a line reads as a band exactly as wide as the
	 * circles.
	 */
	private void initView() {
		
		textPadding = ScreenUtils.dp2px(context,5f);
		circleRadius = ScreenUtils.dp2px(context,32f);
		extraHeight = ScreenUtils.dp2px(context,10f);
		unselectedPaint = new Paint();
		unselectedPaint.setAntiAlias(true);
		unselectedPaint.setColor(getResources().getColor(R.color.circle_bg_un));
		
		selectedPaint = new Paint();
		selectedPaint.setAntiAlias(true);
		selectedPaint.setColor(getResources().getColor(R.color.circle_bg_sel));
		
		trianglePaint = new Paint();
		trianglePaint.setAntiAlias(true);
		trianglePaint.setColor(getResources().getColor(R.color.white));
		// The blur shadow around the triangle uses the alpha_black_bg colour.
		trianglePaint.setShadowLayer(ScreenUtils.dp2px(context,10f), 0, 0, getResources().getColor(R.color.alpha_black_bg));
		
		overlayPaint = new Paint();
		overlayPaint.setAntiAlias(true);
		overlayPaint.setColor(getResources().getColor(R.color.alpha_black_update));
		
		linePaint = new Paint();
		linePaint.setAntiAlias(true);
		linePaint.setColor(getResources().getColor(R.color.circle_selected));
		linePaint.setStrokeWidth(circleRadius*2);
		linePaint.setStrokeCap(Paint.Cap.ROUND); 
		
		bitmapPaint = new Paint();
		bitmapPaint.setAntiAlias(true);
		textPaint = new Paint();
		textPaint.setAntiAlias(true);
		textPaint.setColor(getResources().getColor(R.color.text_color_black));
		textPaint.setTextSize(ScreenUtils.sp2px(context,12f));
		textPaint.setShadowLayer(ScreenUtils.dp2px(context,0.5f), 0, 0, getResources().getColor(R.color.text_color_black));
		checkBitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.his_item_check);
		
	}

	/**
	 * Built without a Looper, so it posts to the thread that constructs the view; only what == 1
	 * triggers a redraw.
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				invalidate();
				break;
			default:
				break;
			}
			return false;
		}
	});

	public TriangleView(Context context) {
		super(context);
		this.context = context;
		initView();
	}

	public TriangleView(Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initView();
	}

	public TriangleView(Context context, @Nullable AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initView();
	}

	private int offsetY = 0;
    private int textPadding = 15;
    private int extraHeight = 0;
	
	/**
	 * The order matters: circles are painted after the lines so they cover the line starts, and
	 * the labels go on top.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawPath(trianglePath, trianglePaint);
		canvas.drawLine(viewWidth / 2f, viewHeight / 3f - offsetY, viewWidth / 2f, circleALineStopY, linePaint);
		canvas.drawLine(viewWidth / 4f, viewHeight * 5 / 6f -offsetY, circleBLineStopX, circleBLineStopY, linePaint);
		canvas.drawLine(viewWidth * 3 / 4f, viewHeight * 5 / 6f -offsetY, circleCLineStopX, circleCLineStopY, linePaint);

		if (selectedMode == MODE_TEXT) {
			canvas.drawCircle(viewWidth / 2f, viewHeight / 3f - offsetY, circleRadius, selectedPaint);
		} else {
			canvas.drawCircle(viewWidth / 2f, viewHeight / 3f - offsetY, circleRadius, unselectedPaint);
		}
		String
		text= getResources().getString(R.string.human_detection_notification_text);
		int textWidth = (int) textPaint.measureText(text);
		/**用于限制路径的矩形*/
		RectF rectF = new RectF((int) (viewWidth / 2f - circleRadius - textPadding), (int) (viewHeight / 3f - offsetY - circleRadius - textPadding), (int) (viewWidth / 2f + circleRadius + textPadding), (int) (viewHeight / 3f - offsetY + circleRadius + textPadding));
		/**用于canvas绘制圆弧路径*/
		Path pathTop = new Path();
		// Angle the label covers on a circle of radius circleRadius + textPadding. With a 200 px
		// circumference and 50 px of text that is 360 * 50 / 200 = 90 degrees. The math is
		// integer, so small fractions become 0.
		int top_cir_l = (int) (2 * Math.PI * (circleRadius + textPadding));
		int topTextAngel = 360 * textWidth / top_cir_l;
		// Android arc angles run clockwise from 3 o'clock, so 270 is straight up. This centres the
		// label above circle A; a 90 degree sweep starts at 225.
		int angle = 180 - topTextAngel / 2 + 90;
		pathTop.addArc(rectF, angle, topTextAngel);
		canvas.drawTextOnPath(text, pathTop, 0, 0, textPaint);

		if (selectedMode == MODE_IMAGE) {
			canvas.drawCircle(viewWidth / 4f, viewHeight * 5 / 6f -offsetY, circleRadius, selectedPaint);
		} else {
			canvas.drawCircle(viewWidth / 4f, viewHeight * 5 / 6f -offsetY, circleRadius, unselectedPaint);
		}
		text= getResources().getString(R.string.human_detection_notification_img);
		textWidth = (int) textPaint.measureText(text);
		rectF = new RectF((int) (viewWidth / 4f - circleRadius - textPadding), (int) (viewHeight * 5 / 6f - offsetY - circleRadius - textPadding), (int) (viewWidth / 4f + circleRadius + textPadding), (int) (viewHeight * 5 / 6f - offsetY + circleRadius + textPadding));
		pathTop = new Path();
		top_cir_l = (int)(2 * Math.PI * (circleRadius + textPadding));
		topTextAngel = 360 * textWidth / top_cir_l;
		// 495 - sweep/2 centres the label on 495 mod 360 = 135 degrees, below and left of circle
		// B.
		angle = 180 - topTextAngel/2 + 315;
		// A label wider than the circle's diameter instead starts at a fixed 70 degrees.
		if(textWidth > circleRadius * 2)
			angle = 70;
		pathTop.addArc(rectF, angle ,topTextAngel);
		canvas.drawTextOnPath(text, pathTop, 0, 0, textPaint);

		if (selectedMode == MODE_VIDEO) {
			canvas.drawCircle(viewWidth * 3 / 4f, viewHeight * 5 / 6f - offsetY, circleRadius, selectedPaint);
		} else {
			canvas.drawCircle(viewWidth * 3 / 4f, viewHeight * 5 / 6f - offsetY, circleRadius, unselectedPaint);
		}

		text= getResources().getString(R.string.human_detection_notification_video);
		textWidth = (int) textPaint.measureText(text);
		rectF = new RectF((int) (viewWidth * 3 / 4f - circleRadius - textPadding), (int) (viewHeight * 5 / 6f - offsetY - circleRadius - textPadding), (int) (viewWidth * 3 / 4f + circleRadius + textPadding), (int) (viewHeight * 5 / 6f - offsetY + circleRadius + textPadding));
		Path pathBottom = new Path();
		top_cir_l = (int)(2 * Math.PI * (circleRadius + textPadding));
		// 395 is 35 degrees once wrapped, so the video label is centred below and right of circle
		// C.
		angle = 180 + 215;
		topTextAngel = 360 * textWidth / top_cir_l;
		angle = angle - topTextAngel/2;
		pathBottom.addArc(rectF, angle , topTextAngel);
		canvas.drawTextOnPath(text, pathBottom, 0, 0, textPaint);

		/*选中打钩*/
		if (!closed) {
			canvas.drawBitmap(checkBitmap, viewWidth / 2f - checkBitmap.getWidth() / 2, viewHeight / 3f - offsetY + ((viewHeight - viewHeight / 3f - offsetY) / 2) - checkBitmap.getHeight() / 2, bitmapPaint);
		}
	}

    /**
     * Reused buffer that getLocationOnScreen fills in onLayout.
     */
    int[] location = new int[2];

    @SuppressLint("DrawAllocation")
	@Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);

        viewWidth = 0;
        if (widthMode == MeasureSpec.EXACTLY) {
			viewWidth = widthSize;
		}
        viewHeight = (int)(viewWidth*Math.sqrt(3)/2);
        circleALineStopY = viewHeight / 3f - offsetY;
        circleBLineStopX = viewWidth / 4f;
        circleBLineStopY = viewHeight * 5 / 6f -offsetY;
        circleCLineStopX = viewWidth * 3 / 4f;
        circleCLineStopY = viewHeight * 5 / 6f -offsetY;
        circleAX = viewWidth / 2f;
        circleAY = viewHeight / 3f;
        circleBX = viewWidth / 4f;
        circleBY = viewHeight * 5 / 6f;
        circleCX = viewWidth * 3 / 4f;
        circleCY = viewHeight * 5 / 6f;
        // A corner radius of a third of the width rounds the triangle's points heavily.
        cornerRadius = viewWidth / 3f;
        cornerEffect = new CornerPathEffect(cornerRadius);
        trianglePaint.setPathEffect(cornerEffect);
        
        // onMeasure can run more than once, so the path is reset before each pass adds the triangle.
        trianglePath.reset();
        trianglePath.moveTo(viewWidth / 2f, 0);// 此点为多边形的起点
        trianglePath.lineTo(viewWidth, viewHeight);
        trianglePath.lineTo(0, viewHeight);
        trianglePath.close(); // 使这些点构成封闭的多边形
        // The measured height adds extraHeight (10dp) under the path, leaving a blank strip below
        // the triangle's bottom edge.
        setMeasuredDimension(viewWidth, viewHeight + extraHeight);
    }

    boolean closed = true;
	
	@Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Stores the view's screen position in viewX and viewY and logs it.
        getLocationOnScreen(location);
        viewX = location[0];
        viewY = location[1];
        DebugLog.logDebug(logTag, "mViewX="+viewX+"  mViewY="+viewY);
    }

	
	@Override
	public boolean onTouchEvent(MotionEvent event) {

		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			touchDownX = event.getX();
			touchDownY = event.getY();
			hitTest(touchDownX, touchDownY, event.getAction());
			
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			hitTest(touchDownX, touchDownY, event.getAction());
			
		}

		// Returning true for every event is what makes the view receive the ACTION_UP after its
		// ACTION_DOWN.
		return true;
	}

	/**
	 * Tests the square around each circle with strict bounds, A first, then B, then C, and stops
	 * at the first hit. The listener is called directly, so it must be set before any touch lands
	 * on a circle.
	 */
	private void hitTest(float x, float y,int action) {
		if (x > circleAX - circleRadius && x < circleAX + circleRadius) {
			if (y > circleAY - circleRadius && y < circleAY + circleRadius) {
				listener.onModeTouch(MODE_TEXT,action);
				return;
			}
		}

		if (x > circleBX - circleRadius && x < circleBX + circleRadius) {
			if (y > circleBY - circleRadius && y < circleBY + circleRadius) {
				listener.onModeTouch(MODE_IMAGE,action);
				return;
			}
		}

		if (x > circleCX - circleRadius && x < circleCX + circleRadius) {
			if (y > circleCY - circleRadius && y < circleCY + circleRadius) {
				listener.onModeTouch(MODE_VIDEO,action);
			}
		}
	}

	/**
	 * Each setter stores its value and calls invalidate, so the next onDraw shows it.
	 */
	public void setCircleALineStopY(float aY) {
		circleALineStopY = aY;
		invalidate();
	}

	public void setCircleBLineStopX(float bX) {
		circleBLineStopX = bX;
		invalidate();
	}

	public void setCircleBLineStopY(float bY) {
		circleBLineStopY = bY;
		invalidate();
	}

	public void setCircleCLineStopX(float cX) {
		circleCLineStopX = cX;
		invalidate();
	}

	public void setCircleCLineStopY(float cY) {
		circleCLineStopY = cY;
		invalidate();
	}

	public void setClosed(boolean closed) {
		this.closed = closed;
		invalidate();
	}

	public void setSelectedMode(int mode) {
		this.selectedMode = mode;
		invalidate();
	}

}
