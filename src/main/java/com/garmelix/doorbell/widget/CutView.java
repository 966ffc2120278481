/*
 * Draws a crop box as a filled rectangle with a thin border and lets the user move it or drag its
 * edges and corners to resize it. The constructors create the paints. The first onMeasure calls
 * computeRect once: it sizes the working area from DoorbellApplication.screenSize and places the
 * starting box from the aspect and init values set so far. onTouchEvent sorts each press by which
 * third of the box it lands in and keeps grab and direction flags for the whole gesture. It then
 * edits cutLeft/Top/Right/Bottom and invalidates so onDraw repaints, and getCutArr reads the
 * result. An aspect of -1 allows free resizing; any other value keeps width over height fixed.
 */
package com.garmelix.doorbell.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.dravivia.garmelix.R;
import com.garmelix.doorbell.DoorbellApplication;

public class CutView extends View {
	private Paint strokePaint;
	private Paint fillPaint;

	private int rectWidth;
	private int rectHeight;
	private int cornerSize;

	boolean leftGrab;  // 按下时是否抓住了左边，即左边是否被按住了
	boolean rightGrab;  // 按下时是否抓住了右边，即右边是否被按住了
	boolean topGrab;  // 按下时是否抓住了上边，即上边是否被按住了
	boolean bottomGrab;  // 按下时是否抓住了下边，即下边是否被按住了

	boolean moving;  // 现在是否在移动裁剪区域
	boolean horizontalResizeLeft;  // 现在是否在左右调整裁剪区域大小
	boolean horizontalResizeRight;  // 现在是否在左右调整裁剪区域大小
	boolean verticalResizeTop;  // 现在是否在上下调整裁剪区域大小
	boolean verticalResizeBottom;  // 现在是否在上下调整裁剪区域大小

	/**
	 * The last touch point used for deltas; it is set on DOWN and after each applied drag step.
	 */
	float touchStartX;
	float touchStartY;

	// 裁剪区域的坐标
	float cutLeft;
	float cutRight;
	float cutTop;
	float cutBottom;

	private float aspect = -1;  // 裁剪区域的长宽比，-1表示，无固定长宽比，任意可调
	private int offsetX = 0;   // 长宽不一样时，左右偏移的距离

	// 裁剪图片的最小尺寸
	private int minSize;
	private int strokeWidth;
	private Paint shadePaint;
	/**
	 * Starting box for free mode in view pixels. computeRect reads these only when at least one of
	 * them is above 0.
	 */
	float initLeft = 0f;
	float initTop = 0f;
	float initRight = 0f;
	float initBottom = 0f;

	/***
	 * 画矩形的边框
	 */
	private void drawBorder(Canvas canvas, float left, float top, float right, float bottom) {
		canvas.drawLine(left, top, right, top, strokePaint);
		canvas.drawLine(left, bottom, right, bottom, strokePaint);
		canvas.drawLine(left, top, left, bottom, strokePaint);
		canvas.drawLine(right, top, right, bottom, strokePaint);
	}

	/**
	 * cornerSize and strokeWidth are dimension resources truncated to whole pixels; the fill and
	 * border colors are left to setColorValues.
	 */
	private void initPaints() {
		cornerSize = (int) getResources().getDimension(R.dimen.dp3);
		strokeWidth = (int) getResources().getDimension(R.dimen.dp1);
		fillPaint = new Paint();
		fillPaint.setAntiAlias(true);

		strokePaint = new Paint();
		strokePaint.setAntiAlias(true);
		strokePaint.setStrokeWidth(strokeWidth);

		shadePaint = new Paint();
		shadePaint.setAntiAlias(true);
		shadePaint.setARGB(0x97, 0, 0, 0);
	}

	/***
	 * 根据尺寸计算出矩形的坐标
	 */
	private void computeRect() {
		// Runs only while rectWidth is 0, so the box comes from the first measure. Later
		// screenSize changes, setAspect or init values don't move it.
		int width = DoorbellApplication.screenSize[0];
		// rectWidth is the screen width and rectHeight is that width scaled to 16:9; offsetX
		// centres that length inside the screen height. Example: a 1080 x 2340 screen gives
		// rectHeight 1920 and offsetX (2340 - 1920) / 2 = 210.
		rectWidth = width;
		int height = DoorbellApplication.screenSize[1];
		rectHeight = width * 16 / 9;
		offsetX = (height - rectHeight) / 2;
		// In free mode the x axis spans rectHeight and the y axis spans rectWidth, as the touch
		// bounds below show, so the box lives in a landscape 16:9 area; minSize is a tenth of the
		// screen width.
		if (aspect == -1) {
			minSize = rectWidth / 10;

			// Any positive init value makes all four init values the starting box, so they only
			// take effect if set before the first measure.
			if (initLeft > 0 || initTop > 0 || initRight > 0 || initBottom > 0) {
				cutLeft = initLeft;
				cutTop = initTop;
				cutRight = initRight;
				cutBottom = initBottom;
			} else {
				// With rectWidth 1080 and rectHeight 1920, minSize is 108 and the default box is
				// 744..1176 by 324..756, a 432 px square around (960, 540); the halves use integer
				// division.
				cutLeft = rectHeight / 2 - 2 * minSize;
				cutTop = rectWidth / 2 - 2 * minSize;
				cutRight = rectHeight / 2 + 2 * minSize;
				cutBottom = rectWidth / 2 + 2 * minSize;
			}

		} else {
			// The box is as large as fits at the requested aspect, and centred. Example: 1080 x
			// 1920 with aspect 1 gives rect 0.5625, so aspect > rect. The box then spans the full
			// width with h = 1080, cutTop 420 and cutBottom 1500. minSize is 1920 / 20 = 96
			// because aspect is not above 1.
			float rect = 1.0f * rectWidth / rectHeight;
			if (aspect > 1) {
				minSize = rectWidth / 20;
			} else {
				minSize = rectHeight / 20;
			}

			if (aspect > rect) {
				cutLeft = 0;
				cutRight = rectWidth;
				float h = rectWidth / aspect;
				cutTop = (rectHeight - h) / 2;
				cutBottom = cutTop + h;
			} else {
				cutTop = 0;
				cutBottom = rectHeight;
				float w = rectHeight * aspect;
				cutLeft = (rectWidth - w) / 2;
				cutRight = cutLeft + w;
			}
		}
	}

	/**
	 * @return 返回裁剪区域的坐标{left, top, right, bottom}
	 */
	public float[] getCutArr() {
		// Builds a new array in view pixel coordinates on each call, so changing it does not move
		// the box; all four values stay 0 until the first measure.
		return new float[]{
				cutLeft, cutTop, cutRight, cutBottom,
		};
	}

	public int getRectHeight() {
		return rectHeight;
	}

	public int getRectWidth() {
		return rectWidth;
	}

	/**
	 * The fill goes first so the border lines from drawBorder sit on top of it; onTouchEvent
	 * changes the cut fields before each invalidate.
	 */
	@Override
	protected void onDraw(Canvas canvas) {

		// 画矩形
		canvas.drawRect(cutLeft, cutTop, cutRight, cutBottom, fillPaint);

		// 画矩形4条边
		drawBorder(canvas, cutLeft, cutTop, cutRight, cutBottom);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// rectWidth stays 0 until computeRect runs, so this guard limits it to the first measure
		// that sees a non-zero screen width.
		if (rectWidth == 0) {
			computeRect();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float touchX;
		float touchY;
		float moveX;
		float moveY;
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				touchX = event.getX();
				touchY = event.getY();
				touchStartX = touchX;
				touchStartY = touchY;
				// Example: a box spanning x 100..400 gives xLine 100, so a press at x 100..200
				// grabs the left side and one at 300..400 grabs the right. y is split the same
				// way, one match on each axis means a corner, and a press in the middle third of
				// both axes moves the box.
				if (touchStartX >= cutLeft && touchStartX <= cutRight && touchStartY >= cutTop && touchStartY <= cutBottom) {
					int xLine = (int) ((cutRight - cutLeft) / 3);  // 将矩形的宽度分成3部分来判断
					if (touchStartX >= cutLeft && touchStartX <= cutLeft + xLine) {
						leftGrab = true;  // 抓住了左边
					} else if (touchStartX <= cutRight && touchStartX >= cutRight - xLine) {
						rightGrab = true; // 抓住了右边
					}
					int yLine = (int) ((cutBottom - cutTop) / 3);  // 将矩形的高度分成3部分来判断
					if (touchStartY >= cutTop && touchStartY <= cutTop + yLine) {
						topGrab = true; // 抓住了上边
					} else if (touchStartY <= cutBottom && touchStartY >= cutBottom - yLine) {
						bottomGrab = true; // 抓住了下边
					}
					// 在矩形中间，就移动矩形
					if (!leftGrab && !topGrab && !rightGrab && !bottomGrab) {
						moving = true;
					}
				}
				break;
			case MotionEvent.ACTION_MOVE:
				touchX = event.getX();
				touchY = event.getY();
				// touchStartX/Y move to the current point after each applied step, so moveX and
				// moveY are normally the change since the last event rather than since the press.
				moveX = touchX - touchStartX;
				moveY = touchY - touchStartY;
				if (moving) {  // 移动裁剪区域
					float cutLeftTmp = cutLeft + moveX;
					cutLeft += moveX;
					float cutRightTmp = cutRight + moveX;
					cutRight += moveX;
					float cutTopTmp = cutTop + moveY;
					cutTop += moveY;
					float cutBottomTmp = cutBottom + moveY;
					cutBottom += moveY;
					// Free mode uses the landscape area from computeRect, x from offsetX to
					// rectHeight + offsetX and y from 0 to rectWidth; fixed-aspect mode uses
					// 0..rectWidth by 0..rectHeight.
					int minX = aspect == -1 ? offsetX : 0;
					int maxX = aspect == -1 ? rectHeight + offsetX : rectWidth;
					int maxY = aspect == -1 ? rectWidth : rectHeight;
					// If the move would cross minX or maxX, the horizontal move
					// is undone. The edges are then clamped, and clamping one edge can change the
					// box width.
					if (cutLeftTmp < minX || cutRightTmp > maxX) {
						cutLeft = cutLeftTmp - moveX;
						cutRight = cutRightTmp - moveX;
						if (cutLeft <= minX) {
							cutLeft = minX;
						}
						if (cutRight > maxX) {
							cutRight = maxX;
						}
					}
					// Vertically the whole move is undone if it would leave 0..maxY, so the
					// box keeps its height.
					if (cutTopTmp < 0 || cutBottomTmp > maxY) {
						cutTop = cutTopTmp - moveY;
						cutBottom = cutBottomTmp - moveY;
					}
					invalidate();
					touchStartX = touchX;
					touchStartY = touchY;
					return true;
				} else if (aspect != -1) {
					if (leftGrab && (topGrab || bottomGrab)) {  // 抓住了左上或左下角,固定长宽比，抓角调整
						// While no resize flag is set, none of the resize branches runs and
						// touchStartX/Y are not updated, so moveX and moveY keep measuring from
						// the press. The direction locks only once the larger of the two passes 10
						// px, and a tie picks nothing. That whole accumulated drag is applied on
						// the locking event, and the lock lasts until the finger lifts.
						if (!horizontalResizeLeft && !verticalResizeTop && !verticalResizeBottom) {  // 判断是横向还是竖向调整
							float absMoveX = Math.abs(moveX);
							float absMoveY = Math.abs(moveY);
							if (absMoveX > absMoveY && absMoveX > 10) {
								horizontalResizeLeft = true;
							} else if (absMoveX < absMoveY && absMoveY > 10) {
								if (topGrab) {
									verticalResizeTop = true;
								} else {
									verticalResizeBottom = true;
								}
							}
						}
					} else if (rightGrab && (topGrab || bottomGrab)) {  // 抓住了右上或右下角,固定长宽比，抓角调整
						if (!horizontalResizeRight && !verticalResizeTop && !verticalResizeBottom) {  // 判断是横向还是竖向调整
							float absMoveX = Math.abs(moveX);
							float absMoveY = Math.abs(moveY);
							if (absMoveX > absMoveY && absMoveX > 10) {
								horizontalResizeRight = true;
							} else if (absMoveX < absMoveY && absMoveY > 10) {
								if (topGrab) {
									verticalResizeTop = true;
								} else {
									verticalResizeBottom = true;
								}
							}
						}
					} else if (leftGrab && !horizontalResizeLeft) {  // 抓住了左边，固定长宽比，抓左调整
						horizontalResizeLeft = true;
					} else if (rightGrab && !horizontalResizeLeft) {  // 抓住了右边，固定长宽比，抓右调整
						horizontalResizeRight = true;
					} else if (topGrab && !verticalResizeTop) {  // 抓住了上边，固定长宽比，抓上调整
						verticalResizeTop = true;
					} else if (bottomGrab && !verticalResizeBottom) {  // 抓住了下边，固定长宽比，抓下调整
						verticalResizeBottom = true;
					}

					// cutRight stays fixed and the height follows as width / aspect. Example with
					// aspect 2 and minSize 54: cutRight 800 and cutLeft 500 with a drag of -100
					// give cutLeft 400, width 400 and height 200. Both sizes stay above the 108
					// minimum.
					if (horizontalResizeLeft) {
						cutLeft += moveX;
						if (cutLeft < 0) {
							cutLeft = 0;  // 不能越过左边界
						}
						float width = cutRight - cutLeft;
						if (width < minSize * 2) {
							width = minSize * 2;
							cutLeft = cutRight - width;  // 小于最小尺寸，则不能移动
						}
						float height = width / aspect;
						if (height < minSize * 2) {
							height = minSize * 2;
							cutLeft = cutRight - height * aspect;
						}
						// Continuing the example, topGrab with cutTop 300 sets cutBottom 500. A
						// left-edge grab with an old height of 150 gives h = (150 - 200) / 2 =
						// -25, so the box grows 25 px up and down and keeps its vertical centre.
						if (topGrab) {
							cutBottom = cutTop + height;
						} else if (bottomGrab) {
							cutTop = cutBottom - height;
						} else {
							float h = ((cutBottom - cutTop) - height) / 2;
							cutTop += h;
							cutBottom -= h;
						}
						// If the new height leaves 0..rectHeight, the box is pinned to that edge
						// and cutLeft is recomputed from the height that fits. Example: rectHeight
						// 1920 and height 2000 give cutBottom 1920 and a width of 1920 * aspect.
						if (cutTop < 0) {
							cutTop = 0;
							cutBottom = height;
							if (height > rectHeight) cutBottom = rectHeight;
							cutLeft = cutRight - (cutBottom) * aspect;
						} else if (cutBottom > rectHeight) {
							cutBottom = rectHeight;
							cutTop = rectHeight - height;
							if (cutTop < 0) cutTop = 0;
							cutLeft = cutRight - (cutBottom - cutTop) * aspect;
						}
						invalidate();
						touchStartX = touchX;
						touchStartY = touchY;
						return true;
					} else if (horizontalResizeRight) {
						cutRight += moveX;
						if (cutRight > rectWidth) {
							cutRight = rectWidth;  // 不能越过右边界
						}
						float width = cutRight - cutLeft;
						if (width < minSize * 2) {
							width = minSize * 2;
							cutRight = cutLeft + width;  // 小于最小尺寸，则不能移动
						}
						float height = width / aspect;
						if (height < minSize * 2) {
							height = minSize * 2;
							cutRight = cutLeft + height * aspect;
						}
						if (topGrab) {
							cutBottom = cutTop + height;
						} else if (bottomGrab) {
							cutTop = cutBottom - height;
						} else {
							float h = ((cutBottom - cutTop) - height) / 2;
							cutTop += h;
							cutBottom -= h;
						}
						if (cutTop < 0) {
							cutTop = 0;
							cutBottom = height;
							if (height > rectHeight) cutBottom = rectHeight;
							cutRight = cutLeft + (cutBottom) * aspect;
						} else if (cutBottom > rectHeight) {
							cutBottom = rectHeight;
							cutTop = rectHeight - height;
							if (cutTop < 0) cutTop = 0;
							cutRight = cutLeft + (cutBottom - cutTop) * aspect;
						}
						invalidate();
						touchStartX = touchX;
						touchStartY = touchY;
						return true;
					} else if (verticalResizeTop) {
						cutTop += moveY;
						if (cutTop < 0) {
							cutTop = 0;  // 不能越过上边界
						}
						float height = cutBottom - cutTop;
						if (height < minSize * 2) {
							height = minSize * 2;
							cutTop = cutBottom - height;  // 小于最小尺寸，则不能移动
						}
						float width = height * aspect;
						if (width < minSize * 2) {
							width = minSize * 2;
							cutTop = cutBottom - (width / aspect);
						}
						if (leftGrab) {
							cutRight = cutLeft + width;
						} else if (rightGrab) {
							cutLeft = cutRight - width;
						} else {
							float h = ((cutRight - cutLeft) - width) / 2;
							cutLeft += h;
							cutRight -= h;
						}
						if (cutLeft < 0) {
							cutLeft = 0;
							cutRight = width;
							if (width > rectWidth) cutRight = rectWidth;
							cutTop = cutBottom - (cutRight) / aspect;
						} else if (cutRight > rectWidth) {
							cutRight = rectWidth;
							cutLeft = rectWidth - width;
							if (cutLeft < 0) {
								cutLeft = 0;
								width = rectWidth;
							}
							cutTop = cutBottom - width / aspect;
						}
						invalidate();
						touchStartX = touchX;
						touchStartY = touchY;
						return true;
					} else if (verticalResizeBottom) {
						cutBottom += moveY;
						if (cutBottom > rectHeight) {
							cutBottom = rectHeight;  // 不能越过下边界
						}
						float height = cutBottom - cutTop;
						if (height < minSize * 2) {
							height = minSize * 2;
							cutBottom = cutTop + height;  // 小于最小尺寸，则不能移动
						}
						float width = height * aspect;
						if (width < minSize * 2) {
							width = minSize * 2;
							cutBottom = cutTop + (width / aspect);
						}
						if (leftGrab) {
							cutRight = cutLeft + width;
						} else if (rightGrab) {
							cutLeft = cutRight - width;
						} else {
							float h = ((cutRight - cutLeft) - width) / 2;
							cutLeft += h;
							cutRight -= h;
						}
						if (cutLeft < 0) {
							cutLeft = 0;
							cutRight = width;
							if (width > rectWidth) cutRight = rectWidth;
							cutBottom = cutTop + (cutRight) / aspect;
						} else if (cutRight > rectWidth) {
							cutRight = rectWidth;
							cutLeft = rectWidth - width;
							if (cutLeft < 0) {
								cutLeft = 0;
								width = rectWidth;
							}
							cutBottom = cutTop + width / aspect;
						}
						invalidate();
						touchStartX = touchX;
						touchStartY = touchY;
						return true;
					}
				} else {  // 调整裁剪区域的宽高
					// Free mode moves each grabbed edge on its own, so a corner drag moves two
					// edges and no aspect is kept. Each side stays at least 2 * minSize. A press
					// outside the box sets no flag, so only the redraw and the touch-start update
					// run.
					if (leftGrab) {
						cutLeft += moveX;
						if (cutLeft < offsetX) {
							cutLeft = offsetX;  // 不能越过左边界
						}
						if (cutLeft > cutRight - 2 * minSize) {
							cutLeft = cutRight - 2 * minSize;  // 小于最小尺寸，则不能移动
						}
					} else if (rightGrab) {
						cutRight += moveX;
						if (cutRight > rectHeight + offsetX) {
							cutRight = rectHeight + offsetX;  // 不能越过右边界
						}
						if (cutRight < cutLeft + 2 * minSize) {
							cutRight = cutLeft + 2 * minSize;  // 小于最小尺寸，则不能移动
						}
					}
					if (topGrab) {
						cutTop += moveY;
						if (cutTop < 0) {
							cutTop = 0;  // 不能越过上边界
						}
						if (cutTop > cutBottom - 2 * minSize) {
							cutTop = cutBottom - 2 * minSize;  // 小于最小尺寸，则不能移动
						}
					} else if (bottomGrab) {
						cutBottom += moveY;
						if (cutBottom > rectWidth) {
							cutBottom = rectWidth;   // 不能越过下边界
						}
						if (cutBottom < cutTop + 2 * minSize) {
							cutBottom = cutTop + 2 * minSize;  // 小于最小尺寸，则不能移动
						}
					}
					invalidate();
					touchStartX = touchX;
					touchStartY = touchY;
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// DOWN only sets flags and never clears them, so this reset keeps one gesture's
				// grab or locked direction from leaking into the next.
				leftGrab = false;
				rightGrab = false;
				topGrab = false;
				bottomGrab = false;
				moving = false;
				horizontalResizeLeft = false;
				horizontalResizeRight = false;
				verticalResizeTop = false;
				verticalResizeBottom = false;
				break;
		}
		// Returning true for every action, including a DOWN outside the box, keeps the view
		// receiving the rest of the gesture.
		return true;
	}

	/**
	 * Only stores the value. -1 keeps free mode; any other value is read as width divided by
	 * height by computeRect and the fixed-aspect drag code.
	 */
	public void setAspect(float aspect) {
		this.aspect = aspect;
	}

	public CutView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		// Each constructor builds the paints, so onDraw and setColorValues can use them from the
		// start.
		initPaints();
	}

	public CutView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaints();
	}

	public CutView(Context context) {
		super(context);
		initPaints();
	}

	public void setColorValues(int colorLevel) {
		// Levels 1 to 3 pick a fill and border color pair, and any other value leaves both paints
		// unchanged. Nothing calls invalidate here, so new colors show on the next draw.
		if (colorLevel==1){
			fillPaint.setColor(getResources().getColor(R.color.qy_bg_1_color));
			strokePaint.setColor(getResources().getColor(R.color.qy_stroke_1_color));
		}else if (colorLevel==2){
			fillPaint.setColor(getResources().getColor(R.color.qy_bg_2_color));
			strokePaint.setColor(getResources().getColor(R.color.qy_stroke_2_color));
		}else if (colorLevel==3){
			fillPaint.setColor(getResources().getColor(R.color.qy_bg_3_color));
			strokePaint.setColor(getResources().getColor(R.color.qy_stroke_3_color));
		}
	}
}
