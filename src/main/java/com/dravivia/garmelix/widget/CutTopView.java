/*
 * Lets the user position and resize a selection rectangle over the view by touch, then hands its
 * coordinates out through getCutArr. setViewMeasure stores the bounds and calls initParams.
 * initParams places a starting rectangle: a centred square (or the points from setPoint) when no
 * aspect is set, otherwise the largest rectangle of that aspect that fits. On ACTION_DOWN,
 * onTouchEvent records which edge zones of the rectangle were hit, or a body move. On ACTION_MOVE
 * it rewrites the four rect fields, clamped to the bounds and to a minimum side of twice
 * cornerLength, and invalidates. onDraw fills the rectangle and strokes its border. setAspect must
 * be called before setViewMeasure for the fitted starting rectangle to be used.
 */
package com.dravivia.garmelix.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.dravivia.garmelix.R;

public class CutTopView extends View {
    /**
     * Fills the selection rectangle in onDraw; init gives it no colour, so it keeps the Paint
     * default until setColorValues picks one.
     */
    private Paint paint;
    /**
     * Strokes the four border lines, one dp wide.
     */
    private Paint cornerPaint;
    private Paint outsidePaint;
    /**
     * One dp converted to pixels and truncated to an int, used as the border stroke width.
     */
    private int dp1;


    /**
     * -1 means free resizing; any other value is the width/height ratio that edge and corner drags
     * keep. Only exactly -1 counts as free, since both checks compare with it directly.
     */
    private float aspect = -1;
    /**
     * Half the minimum side length: every resize keeps width and height at least cornerLength * 2.
     * It stays 0 until initParams runs.
     */
    private int cornerLength;
    /**
     * Holds the vertical limit (the height given to setViewMeasure); setPoint also uses a nonzero
     * value here to tell that bounds have been set.
     */
    private int measuredWidth;
    /**
     * Holds the horizontal limit that rectLeft and rectRight are clamped against.
     */
    private int measuredHeight;

    OnTouchUpClick onTouchUpClick = null;

    /**
     * When false, touches are still consumed but change nothing.
     */
    boolean isAllowDraw = true;
    /**
     * Hides the rectangle in onDraw; setPoint turns it back off.
     */
    boolean isClear = false;

    /**
     * Selection in view pixels, read by onDraw and getCutArr and rewritten by every applied move.
     */
    float rectLeft, rectTop, rectRight, rectBottom;
    /**
     * Points saved by setPoint so a later initParams in free mode can restore them instead of
     * centring a default square.
     */
    float x1 = 0, y1 = 0, x2 = 0, y2 = 0;

    /**
     * Values 1 to 3 pick a fill and border colour pair from resources; any other value leaves both
     * paints unchanged. No invalidate is issued, so the change shows at the next redraw.
     */
    public void setColorValues(int colorValues) {
        if (colorValues == 1) {
            paint.setColor(getResources().getColor(R.color.qy_bg_1_color));
            cornerPaint.setColor(getResources().getColor(R.color.qy_stroke_1_color));
        } else if (colorValues == 2) {
            paint.setColor(getResources().getColor(R.color.qy_bg_2_color));
            cornerPaint.setColor(getResources().getColor(R.color.qy_stroke_2_color));
        } else if (colorValues == 3) {
            paint.setColor(getResources().getColor(R.color.qy_bg_3_color));
            cornerPaint.setColor(getResources().getColor(R.color.qy_stroke_3_color));
        }
    }

    public CutTopView(Context context) {
        super(context);
        init();
    }

    public CutTopView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CutTopView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public void setOnTouchUp(OnTouchUpClick onTouchUp) {
        this.onTouchUpClick = onTouchUp;
    }

    private void init() {
        // getDimension returns a float in pixels; the cast drops the fraction.
        dp1 = (int) getResources().getDimension(R.dimen.dp1);
        paint = new Paint();
        paint.setAntiAlias(true);

        cornerPaint = new Paint();
        cornerPaint.setStrokeWidth(dp1);
        cornerPaint.setAntiAlias(true);

        outsidePaint = new Paint();
        // Semi-transparent black: alpha 0x97 with zero red, green and blue.
        outsidePaint.setARGB(0x97, 0x00, 0x00, 0x00);
        outsidePaint.setAntiAlias(true);
    }

    public void setAllowDrawDetection(boolean isAllowDraw) {
        this.isAllowDraw = isAllowDraw;
    }

    /**
     * Edge zones hit at ACTION_DOWN, plus isMove for a body drag; all are cleared on ACTION_UP or
     * ACTION_CANCEL.
     */
    boolean isLeft = false;
    boolean isTop = false;
    boolean isRight = false;
    boolean isBottom = false;
    boolean isMove = false;

    /**
     * Position of the last applied move, not of the original press, so each move step works with
     * the delta since the previous update.
     */
    float downX = 0, downY = 0;

    /**
     * In fixed-aspect mode these lock the gesture to the one edge whose axis drives the resize,
     * until the finger lifts.
     */
    boolean isSlideLeft = false;
    boolean isSlideRight = false;
    boolean isSlideTop = false;
    boolean isSlideBottom = false;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true even when disabled keeps the view consuming the whole gesture.
        if (!isAllowDraw) {
            return true;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                // A press outside the rectangle sets no flag, so the following moves do nothing.
                if (downX >= rectLeft && downX <= rectRight) {
                    if (downY >= rectTop && downY <= rectBottom) {
                        // Each edge zone is one third of the size, truncated. Example: left 100,
                        // right 400 gives w = 100, so x 100–200 is the left zone, 300–400 the
                        // right zone, and the middle column sets neither.
                        int w = (int) ((rectRight - rectLeft) / 3);
                        int h = (int) ((rectBottom - rectTop) / 3);
                        if (downX >= rectLeft && downX <= rectLeft + w) {
                            isLeft = true;
                        } else if (downX <= rectRight && downX >= rectRight - w) {
                            isRight = true;
                        }
                        if (downY >= rectTop && downY <= rectTop + h) {
                            isTop = true;
                        } else if (downY <= rectBottom && downY >= rectBottom - h) {
                            isBottom = true;
                        }
                        // Only a press in the central ninth drags the whole rectangle; a press in
                        // the middle column's top third, for instance, sets just isTop.
                        if (!isLeft && !isTop && !isRight && !isBottom) {
                            isMove = true;
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float x = event.getX();
                float y = event.getY();
                float disX = x - downX;
                float disY = y - downY;
                if (isMove) {
                    rectLeft = rectLeft + disX;
                    rectRight = rectRight + disX;

                    rectTop = rectTop + disY;
                    rectBottom = rectBottom + disY;

                    // If the shift pushes either side past the horizontal limits, the whole
                    // horizontal step is undone. The following clamps act only when the rectangle
                    // was already at or past a limit. Example: rectLeft 5 with disX -10 gives -5,
                    // is restored to 5, and stays there.
                    if (rectLeft < 0 || rectRight > measuredHeight) {
                        rectLeft = rectLeft - disX;
                        rectRight = rectRight - disX;

                        if (rectLeft <= 0) {
                            rectLeft = 0;
                        }

                        if (rectRight > measuredHeight) {
                            rectRight = measuredHeight;
                        }
                    }

                    // A vertical overflow is undone the same way, without any clamp.
                    if (rectTop < 0 || rectBottom > measuredWidth) {
                        rectTop = rectTop - disY;
                        rectBottom = rectBottom - disY;
                    }
                    invalidate();
                    // Resetting the anchor makes the next delta relative to this event.
                    downX = x;
                    downY = y;
                } else {
                    if (aspect != -1) {
                        // On a corner, the first step whose larger axis exceeds 10 px picks the
                        // driving edge. Until then no slide flag is set and downX/downY are not
                        // updated, so the delta keeps growing from the last applied point.
                        // Example: 4 px then 12 px total horizontally locks isSlideLeft.
                        if (isLeft && (isTop || isBottom)) {
                            if (!isSlideLeft && !isSlideTop && !isSlideBottom) {
                                float xDis = Math.abs(disX);
                                float yDis = Math.abs(disY);
                                if (xDis > yDis && xDis > 10) {
                                    isSlideLeft = true;
                                } else if (xDis < yDis && yDis > 10) {
                                    if (isTop) {
                                        isSlideTop = true;
                                    } else {
                                        isSlideBottom = true;
                                    }
                                }
                            }
                        } else if (isRight && (isTop || isBottom)) {
                            if (!isSlideRight && !isSlideTop && !isSlideBottom) {
                                float xDis = Math.abs(disX);
                                float yDis = Math.abs(disY);
                                if (xDis > yDis && xDis > 10) {
                                    isSlideRight = true;
                                } else if (xDis < yDis && yDis > 10) {
                                    if (isTop) {
                                        isSlideTop = true;
                                    } else {
                                        isSlideBottom = true;
                                    }
                                }
                            }
                        } else if (isLeft && !isSlideLeft) {
                            isSlideLeft = true;
                        } else if (isRight && !isSlideLeft) {
                            isSlideRight = true;
                        } else if (isTop && !isSlideTop) {
                            isSlideTop = true;
                        } else if (isBottom && !isSlideBottom) {
                            isSlideBottom = true;
                        }
                        // Dragging the left edge: the new width sets the height as width / aspect.
                        // Example: cornerLength 36, aspect 2, width 100 gives height 50 < 72, so
                        // the height becomes 72, the width 144, and rectLeft = rectRight - 144.
                        if (isSlideLeft) {
                            rectLeft += disX;
                            if (rectLeft < 0) {
                                rectLeft = 0;
                            }
                            float newWidth = rectRight - rectLeft;

                            if (newWidth < cornerLength * 2) {
                                newWidth = cornerLength * 2;
                                rectLeft = rectRight - newWidth;
                            }

                            float newHeight = newWidth / aspect;
                            if (newHeight < cornerLength * 2) {
                                newHeight = cornerLength * 2;
                                newWidth = newHeight * aspect;
                                rectLeft = rectRight - newWidth;
                            }

                            // A top corner keeps rectTop fixed and a bottom corner keeps
                            // rectBottom fixed. A plain left edge spreads the height change
                            // equally above and below.
                            if (isTop) {
                                rectBottom = rectTop + newHeight;
                            } else if (isBottom) {
                                rectTop = rectBottom - newHeight;
                            } else {
                                float d = (rectBottom - rectTop - newHeight) / 2;
                                rectTop = rectTop + d;
                                rectBottom = rectBottom - d;
                            }

                            // Top overflow pins the top at 0 and caps the height at the vertical
                            // limit. The width is then rederived from that height, keeping
                            // rectRight fixed so the ratio holds.
                            if (rectTop < 0) {
                                rectTop = 0;
                                rectBottom = newHeight;
                                if (newHeight > measuredWidth) {
                                    rectBottom = measuredWidth;
                                }
                                float w = rectBottom * aspect;
                                rectLeft = rectRight - w;
                            } else if (rectBottom > measuredWidth) {
                                rectBottom = measuredWidth;
                                rectTop = rectBottom - newHeight;
                                if (rectTop < 0) {
                                    rectTop = 0;
                                }
                                float h = rectBottom - rectTop;
                                rectLeft = rectRight - h * aspect;
                            }

                            invalidate();
                            downX = x;
                            downY = y;
                        } else if (isSlideRight) {
                            rectRight += disX;
                            if (rectRight > measuredHeight) {
                                rectRight = measuredHeight;
                            }
                            float newWidth = rectRight - rectLeft;

                            if (newWidth < cornerLength * 2) {
                                newWidth = cornerLength * 2;
                                rectRight = rectLeft + newWidth;
                            }

                            float newHeight = newWidth / aspect;
                            if (newHeight < cornerLength * 2) {
                                newHeight = cornerLength * 2;
                                newWidth = newHeight * aspect;
                                rectRight = rectLeft + newWidth;
                            }

                            if (isTop) {
                                rectBottom = rectTop + newHeight;
                            } else if (isBottom) {
                                rectTop = rectBottom - newHeight;
                            } else {
                                float d = (rectBottom - rectTop - newHeight) / 2;
                                rectTop = rectTop + d;
                                rectBottom = rectBottom - d;
                            }

                            if (rectTop < 0) {
                                rectTop = 0;
                                rectBottom = newHeight;
                                if (newHeight > measuredWidth) {
                                    rectBottom = measuredWidth;
                                }
                                float w = rectBottom * aspect;
                                rectRight = rectLeft + w;
                            } else if (rectBottom > measuredWidth) {
                                rectBottom = measuredWidth;
                                rectTop = rectBottom - newHeight;
                                if (rectTop < 0) {
                                    rectTop = 0;
                                }
                                float h = rectBottom - rectTop;
                                rectRight = rectLeft + h * aspect;
                            }
                            invalidate();
                            downX = x;
                            downY = y;
                        } else if (isSlideTop) {
                            rectTop += disY;
                            if (rectTop < 0) {
                                rectTop = 0;
                            }
                            float newHeight = rectBottom - rectTop;

                            if (newHeight < cornerLength * 2) {
                                newHeight = cornerLength * 2;
                                rectTop = rectBottom - newHeight;
                            }

                            float newWidth = newHeight * aspect;
                            if (newWidth < cornerLength * 2) {
                                newWidth = cornerLength * 2;
                                newHeight = newWidth / aspect;
                                rectTop = rectBottom - newHeight;
                            }

                            // A left corner keeps rectLeft fixed and a right corner keeps
                            // rectRight fixed. A plain top edge centres the width change.
                            if (isLeft) {
                                rectRight = rectLeft + newWidth;
                            } else if (isRight) {
                                rectLeft = rectRight - newWidth;
                            } else {
                                float d = (rectRight - rectLeft - newWidth) / 2;
                                rectLeft = rectLeft + d;
                                rectRight = rectRight - d;
                            }

                            // Horizontal overflow pins one side and rederives the height from the
                            // resulting width, keeping rectBottom as the anchor.
                            if (rectLeft < 0) {
                                rectLeft = 0;
                                rectRight = newWidth;
                                if (newWidth > measuredHeight) {
                                    rectRight = measuredHeight;
                                }
                                float h = rectRight / aspect;
                                rectTop = rectBottom - h;
                            } else if (rectRight > measuredHeight) {
                                rectRight = measuredHeight;
                                rectLeft = rectRight - newWidth;
                                if (rectLeft < 0) {
                                    rectLeft = 0;
                                    newWidth = measuredHeight;
                                }
                                float h = newWidth / aspect;
                                rectTop = rectBottom - h;
                            }
                            invalidate();
                            downX = x;
                            downY = y;
                        } else if (isSlideBottom) {
                            rectBottom += disY;
                            if (rectBottom > measuredWidth) {
                                rectBottom = measuredWidth;
                            }
                            float newHeight = rectBottom - rectTop;

                            if (newHeight < cornerLength * 2) {
                                newHeight = cornerLength * 2;
                                rectBottom = rectTop + newHeight;
                            }

                            float newWidth = newHeight * aspect;
                            if (newWidth < cornerLength * 2) {
                                newWidth = cornerLength * 2;
                                newHeight = newWidth / aspect;
                                rectBottom = rectTop + newHeight;
                            }

                            if (isLeft) {
                                rectRight = rectLeft + newWidth;
                            } else if (isRight) {
                                rectLeft = rectRight - newWidth;
                            } else {
                                float d = (rectRight - rectLeft - newWidth) / 2;
                                rectLeft = rectLeft + d;
                                rectRight = rectRight - d;
                            }

                            if (rectLeft < 0) {
                                rectLeft = 0;
                                rectRight = newWidth;
                                if (newWidth > measuredHeight) {
                                    rectRight = measuredHeight;
                                }
                                float h = rectRight / aspect;
                                rectBottom = rectTop + h;
                            } else if (rectRight > measuredHeight) {
                                rectRight = measuredHeight;
                                rectLeft = rectRight - newWidth;
                                if (rectLeft < 0) {
                                    rectLeft = 0;
                                    newWidth = measuredHeight;
                                }
                                float h = newWidth / aspect;
                                rectBottom = rectTop + h;
                            }
                            invalidate();
                            downX = x;
                            downY = y;
                        }
                    } else {
                        // Free mode: each active edge moves by the delta, clamped to the view and
                        // to at least cornerLength * 2 from the opposite edge. A corner sets one
                        // horizontal and one vertical flag, so two edges move at once. Example:
                        // cornerLength 72 and rectRight 400 stop rectLeft at 256.
                        if (isLeft) {
                            rectLeft = rectLeft + disX;
                            if (rectLeft < 0) {
                                rectLeft = 0;
                            }
                            if (rectLeft > rectRight - cornerLength * 2) {
                                rectLeft = rectRight - cornerLength * 2;
                            }
                        } else if (isRight) {
                            rectRight = rectRight + disX;
                            if (rectRight > measuredHeight) {
                                rectRight = measuredHeight;
                            }
                            if (rectRight < rectLeft + cornerLength * 2) {
                                rectRight = rectLeft + cornerLength * 2;
                            }
                        }

                        if (isTop) {
                            rectTop = rectTop + disY;
                            if (rectTop < 0) {
                                rectTop = 0;
                            }
                            if (rectTop > rectBottom - cornerLength * 2) {
                                rectTop = rectBottom - cornerLength * 2;
                            }
                        } else if (isBottom) {
                            rectBottom = rectBottom + disY;
                            if (rectBottom > measuredWidth) {
                                rectBottom = measuredWidth;
                            }
                            if (rectBottom < rectTop + cornerLength * 2) {
                                rectBottom = rectTop + cornerLength * 2;
                            }
                        }
                        invalidate();
                        downX = x;
                        downY = y;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Clearing every flag makes the next gesture classify its zones afresh.
                isLeft = false;
                isRight = false;
                isTop = false;
                isBottom = false;
                isMove = false;

                isSlideLeft = false;
                isSlideRight = false;
                isSlideTop = false;
                isSlideBottom = false;
                // The listener fires on every lift or cancel while touches are allowed, including
                // gestures that began outside the rectangle.
                if (onTouchUpClick != null) {
                    onTouchUpClick.onTouchUp();
                }
                break;
        }
        return true;
    }

    /**
     * Returns a new array each call, ordered left, top, right, bottom, in view pixels.
     */
    public float[] getCutArr() {
        return new float[]{rectLeft, rectTop, rectRight, rectBottom};
    }

    /**
     * Returns measuredWidth, which setViewMeasure fills from its height argument.
     */
    public int getRectWidth() {
        return measuredWidth;
    }

    /**
     * Returns measuredHeight, which setViewMeasure fills from its width argument.
     */
    public int getRectHeight() {
        return measuredHeight;
    }

    /**
     * Only stores the ratio. The starting rectangle follows it at the next setViewMeasure, and
     * drags follow it from the next move event.
     */
    public void setAspect(float aspect) {
        this.aspect = aspect;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Replaces the bounds and rebuilds the rectangle through initParams, discarding the current
     * selection unless setPoint values apply.
     */
    public void setViewMeasure(int width, int height) {
        // width and height are stored swapped
        measuredHeight = width;
        measuredWidth = height;
        initParams();
    }

    /**
     * Passing true hides the rectangle until clear(false) or setPoint.
     */
    public void clear(boolean isClears) {
        isClear = isClears;
        invalidate();
    }

    private void initParams() {
        if (aspect == -1) {
            // Free mode: cornerLength is a tenth of the vertical limit, and the default square is
            // 4 * cornerLength on a side, centred. Example: setViewMeasure(1080, 720) gives
            // cornerLength 72 and a square from 396 to 684 across and 216 to 504 down.
            cornerLength = (int) (measuredWidth / 10);
            // Saved points replace the default square when any of them is positive.
            if (!(x1 > 0 || y1 > 0 || x2 > 0 || y2 > 0)) {
                rectLeft = (measuredHeight / 2) - (cornerLength * 2);
                rectTop = (measuredWidth / 2) - (cornerLength * 2);
                rectRight = (measuredHeight / 2) + (cornerLength * 2);
                rectBottom = (measuredWidth / 2) + (cornerLength * 2);
            } else {
                rectLeft = x1;
                rectTop = y1;
                rectRight = x2;
                rectBottom = y2;
            }
        } else {
            // Fixed aspect: the largest rect of that ratio that fits, centred on the other axis.
            // Example: measuredWidth 720, measuredHeight 1080, aspect 16/9: 1.778 > 1.5, so left
            // 0, right 1080, height 607.5, top 56.25, bottom 663.75.
            float viewRatio = (measuredHeight * 1.0f) / measuredWidth;
            // The minimum-size unit is a twentieth of the vertical limit for wide ratios and of
            // the horizontal limit otherwise.
            if (aspect > 1) {
                cornerLength = (int) (measuredWidth / 20);
            } else {
                cornerLength = (int) (measuredHeight / 20);
            }

            if (aspect > viewRatio) {
                rectLeft = 0;
                rectRight = measuredHeight;
                float h = measuredHeight / aspect;
                float d = (measuredWidth - h) / 2;
                rectTop = d;
                rectBottom = h + d;
            } else {
                rectTop = 0;
                rectBottom = measuredWidth;
                float w = measuredWidth * aspect;
                float d = (measuredHeight - w) / 2;
                rectLeft = d;
                rectRight = w + d;
            }
        }
    }

    /**
     * Stores the points and applies them at once only after bounds exist. Otherwise initParams
     * picks them up later, and only in free mode. The values are used as given, with no clamping
     * or reordering.
     */
    public void setPoint(float x1, float y1, float x2, float y2) {
        this.x1 = x1;
        this.y1 = y1;
        this.x2 = x2;
        this.y2 = y2;
        isClear = false;
        if (measuredWidth != 0) {
            rectLeft = x1;
            rectTop = y1;
            rectRight = x2;
            rectBottom = y2;
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Clearing draws a zero-size rectangle, so nothing appears.
        if (isClear) {
            canvas.drawRect(0, 0, 0, 0, paint);
        } else {
            canvas.drawRect(rectLeft, rectTop, rectRight, rectBottom, paint);
            drawLineStroke(canvas, rectLeft, rectTop, rectRight, rectBottom);
        }
    }

    /**
     * Draws the full top, bottom, left and right edges with cornerPaint.
     */
    private void drawLineStroke(Canvas canvas, float x1, float y1, float x2, float y2) {
        canvas.drawLine(x1, y1, x2, y1, cornerPaint);
        canvas.drawLine(x1, y2, x2, y2, cornerPaint);
        canvas.drawLine(x1, y1, x1, y2, cornerPaint);
        canvas.drawLine(x2, y1, x2, y2, cornerPaint);
    }

    private void drawLine(Canvas canvas, float x1, float y1, float x2, float y2) {
        //draw 4 inner line
        float w = (x2 - x1) / 3;
        float x0 = x1 + w;
        canvas.drawLine(x0, y1, x0, y2, paint);
        float x3 = x1 + w * 2;
        canvas.drawLine(x3, y1, x3, y2, paint);

        float h = (y2 - y1) / 3;
        float y0 = y1 + h;
        canvas.drawLine(x1, y0, x2, y0, paint);
        float y3 = y1 + h * 2;
        canvas.drawLine(x1, y3, x2, y3, paint);
        //draw 4 corner
        canvas.drawLine(x1, y1, x1 + cornerLength, y1, cornerPaint);
        canvas.drawLine(x1, y1, x1, y1 + cornerLength, cornerPaint);

        canvas.drawLine(x2, y1, x2 - cornerLength, y1, cornerPaint);
        canvas.drawLine(x2, y1, x2, y1 + cornerLength, cornerPaint);

        canvas.drawLine(x1, y2, x1, y2 - cornerLength, cornerPaint);
        canvas.drawLine(x1, y2, x1 + cornerLength, y2, cornerPaint);

        canvas.drawLine(x2, y2, x2 - cornerLength, y2, cornerPaint);
        canvas.drawLine(x2, y2, x2, y2 - cornerLength, cornerPaint);
    }


    /**
     * Callback for the end of every touch gesture handled while drawing is allowed.
     */
    public interface OnTouchUpClick {
        void onTouchUp();
    }
}
