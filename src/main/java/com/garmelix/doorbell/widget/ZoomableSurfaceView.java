/*
 * Zooms a SurfaceView by resizing its own FrameLayout params between 1x and 2.5x of the size
 * recorded at first layout, and lets one finger drag it around. Pinches go through ScaleListener
 * and double taps through toggleZoom. Every zoom or drag step ends in keepInBounds, which snaps
 * the enlarged view so it still covers the rectangle it first occupied. The scale, base size and
 * bounds are shared by all these paths.
 */
package com.garmelix.doorbell.widget;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

public class ZoomableSurfaceView extends SurfaceView {

	private float baseHeight = 0, baseWidth;
	private Context context;
	private ScaleGestureDetector scaleDetector;
	private float scale = 1f;
	private float minScale = 1.0f;
	private float maxScale = 2.5f;
	private boolean dragEnabled;
	/**
	 * Window after the first tap within which a second tap counts as a double tap.
	 */
	private static int TAP_TIMEOUT_MS = 200;
	private Handler handler;
	private int tapCount = 0;
	int leftBound, topBound, rightBound, bottomBound;

	/**
	 * The view may only slide so its edges stay outside the first-layout rectangle: with bounds
	 * 0..400 and width 400*2.5 = 1000, x is held between 400-1000 = -600 and 0.
	 */
	private void keepInBounds(View view){
		// Right after a zoom its new layout params are not laid out yet, so the size is taken from
		// the scale rather than from getWidth and getHeight.
		int width = (int) (baseWidth * scale), height = (int) (baseHeight * scale);
		if(view.getX()>leftBound) {
			view.animate()
					.x(leftBound)
					.y(view.getY())
					.setDuration(0)
					.start();
		}
		if(width+view.getX()<rightBound) {
			view.animate()
					.x((rightBound-width))
					.y(view.getY())
					.setDuration(0)
					.start();
		}
		if(view.getY()>topBound) {
			view.animate()
					.x(view.getX())
					.y(topBound)
					.setDuration(0)
					.start();
		}
		if(height+view.getY()<bottomBound) {
			view.animate()
					.x(view.getX())
					.y((bottomBound-height))
					.setDuration(0)
					.start();
		}
	}

	/**
	 * Called by each constructor after context is assigned, because the scale detector is built
	 * from that field.
	 */
	private void initGestures(){
		handler = new Handler();
		setOnTouchListener(new TouchHandler());
		scaleDetector = new ScaleGestureDetector(context, new ScaleListener());
		getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {

			}
		});
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// Base size and bounds are captured once, on the first layout that gives a nonzero width
		// or height, so later resizes from zooming leave the 1x reference unchanged.
		if(baseWidth==0&&baseHeight==0){
			baseWidth = getWidth();
			baseHeight = getHeight();
			leftBound = left;
			rightBound = right;
			topBound = top;
			bottomBound = bottom;
		}
	}

	public void toggleZoom(){
		// Any zoom above 1x, even a partial pinch such as 1.3, returns to 1x; at 1x the view jumps
		// straight to 2.5x.
		if(scale>1) {
			scale = 1.0f;
		}else{
			scale = maxScale;
		}
		setLayoutParams(new FrameLayout.LayoutParams((int) (baseWidth * scale), (int) (baseHeight * scale)));
		keepInBounds(this);
	}

	public ZoomableSurfaceView(Context context) {
		super(context);
		this.context = context;
		initGestures();
	}

	public ZoomableSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initGestures();
	}

	public ZoomableSurfaceView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.context = context;
		initGestures();
	}

	private class TouchHandler implements OnTouchListener {

		float downOffsetX, downOffsetY;

		@Override
		public boolean onTouch(View view, MotionEvent event) {
			scaleDetector.onTouchEvent(event);
			// Dragging is off while two or more fingers are down and turns back on only after a
			// single-finger ACTION_UP; dragEnabled starts false, so the first gesture cannot drag.
			if (event.getPointerCount() > 1) {
				dragEnabled = false;
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				dragEnabled = true;
			}

			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN: {
					// Raw screen coordinates are used because the view moves under the finger; the
					// offset keeps the grab point fixed so the view does not jump.
					downOffsetX = getX() - event.getRawX();
					downOffsetY = getY() - event.getRawY();

					// Two taps within the timeout toggle the zoom
					tapCount++;
					// Each down adds to tapCount. The first posted runnable fires 200 ms after the
					// first tap and toggles zoom only if exactly two downs arrived. It then drops
					// the later runnables and resets the count, so three quick taps do nothing.
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							if (tapCount != 1) {
								if (tapCount == 2) {
									toggleZoom();
								}
							}
							handler.removeCallbacksAndMessages(null);
							tapCount = 0;
						}
					}, TAP_TIMEOUT_MS);

					break;
				}

				case MotionEvent.ACTION_MOVE:
					if (dragEnabled) {
						animate().x(event.getRawX() + downOffsetX).y(event.getRawY() + downOffsetY).setDuration(0).start();
						keepInBounds(ZoomableSurfaceView.this);
					}

					break;

				default:
					return true;
			}
			return true;
		}
	}

	private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
		@Override
		public boolean onScale(ScaleGestureDetector detector) {
			Log.e("onGlobalLayout: ",scale+" "+baseWidth+" "+baseHeight);
			// The pinch factor compounds onto the current scale and is clamped: 2.0 * 1.5 = 3.0
			// becomes 2.5.
			scale *= detector.getScaleFactor();
			scale = Math.max(minScale, Math.min(scale, maxScale));

			FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams((int)(baseWidth*scale), (int)(baseHeight*scale));
			setLayoutParams(layoutParams);

			keepInBounds(ZoomableSurfaceView.this);

			return true;
		}
	}
}
