/*
 * Draws a crop frame, a filled rectangle with a stroked border, which the user can move and resize
 * by touch within the area set by setRectSize. setRectSize stores the area and calls
 * layoutCutRect. That places the frame from the values given to setCutRect, as a default centred
 * square, or, once setAspect has set a ratio, as the largest centred frame of that ratio. On touch
 * down inside the frame, the outer thirds choose which edges follow the finger and the centre
 * moves the whole frame. Moves apply deltas clamped to the area and a minimum size, and lifting
 * clears the mode and tells the TouchUpListener. getCutArr returns the current frame.
 */
package com.garmelix.doorbell.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.dravivia.garmelix.R;

public class CutTopView extends View {
    //当前矩形的rect值
    float rectLeft;
    float rectTop;
    float rectRight;
    float rectBottom;
    //保存按下是的坐标信息
    float lastTouchX;
    float lastTouchY;
    //判断需要移动哪个边
    boolean leftHandleEnabled;
    /**
     * These handle flags are set together on touch down from which outer third was hit; a
     * horizontal and a vertical flag can both be set, which marks a corner.
     */
    boolean rightHandleEnabled;
    boolean topHandleEnabled;
    boolean bottomHandleEnabled;
    //判断是移动框里面 还是移动四边
    boolean movingRect;
    /**
     * The resizing flags are used only with a ratio: each picks the one edge that drives a resize,
     * and it stays set until lift.
     */
    boolean resizingLeft;
    boolean resizingRight;
    boolean resizingTop;
    boolean resizingBottom;
    //要画的裁剪的长宽
    private int rectWidth;
    private int rectHeight;
    //画笔
    private Paint fillPaint, strokePaint, shadowPaint;
    //最小的宽度不小于这个值
    private int minSize;
    //画边的线条宽度
    private int strokeWidth;
    //按照这个比例缩放
    private float aspectRatio = -1f;
    /**
     * Told on every up or cancel, after the gesture flags have been cleared.
     */
    TouchUpListener touchUpListener = null;
    //是否允许触事件
    boolean drawDetectionAllowed = true;
    //隐藏裁剪的框框 但是还是要用它的框框值
    boolean cutHidden = false;
    //初始化的框框 外接的裁剪框 不用固定的裁剪框
    float initLeft = 0;
    /**
     * The initLeft to initBottom values hold the frame given to setCutRect; in free mode
     * layoutCutRect uses them when any of them is above zero.
     */
    float initTop = 0;
    float initRight = 0;
    float initBottom = 0;


    public CutTopView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    public CutTopView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public CutTopView(Context context) {
        super(context);
        initPaints();
    }

    /**
     * Four separate lines, each centred on a frame edge and as wide as the stroke set in
     * initPaints.
     */
    private void drawBorder(Canvas canvas, float left, float top, float right, float bottom) {
        canvas.drawLine(left, top, right, top, strokePaint);
        canvas.drawLine(left, bottom, right, bottom, strokePaint);
        canvas.drawLine(left, top, left, bottom, strokePaint);
        canvas.drawLine(right, top, right, bottom, strokePaint);
    }

    /**
     * 初始化画笔
     */
    private void initPaints() {
        // The dp1 dimension in pixels, truncated to int.
        strokeWidth = (int) getResources().getDimension(R.dimen.dp1);
        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        strokePaint = new Paint();
        strokePaint.setAntiAlias(true);
        strokePaint.setStrokeWidth(strokeWidth);
        shadowPaint = new Paint();
        shadowPaint.setAntiAlias(true);
        shadowPaint.setARGB(0x97, 0x00, 0x00, 0x00);
    }

    /**
     * An aspectRatio of -1 means free mode, where the frame takes any shape.
     */
    private void layoutCutRect() {
        float rectRatio;
        if (aspectRatio == -1) {
            //宽泛画矩形 初识状态
            minSize = rectWidth / 10;
            // A frame passed to setCutRect wins if any of its values is above zero. Otherwise a
            // square 4 * minSize wide is centred: setRectSize(1000, 500) gives minSize 50 and left
            // 400, top 150, right 600, bottom 350.
            if (initLeft > 0 || initTop > 0 || initRight > 0 || initBottom > 0) {
                rectLeft = initLeft;
                rectTop = initTop;
                rectRight = initRight;
                rectBottom = initBottom;
            } else {
                rectLeft = rectHeight / 2 - 2 * minSize;
                rectTop = rectWidth / 2 - 2 * minSize;
                rectRight = rectHeight / 2 + 2 * minSize;
                rectBottom = rectWidth / 2 + 2 * minSize;
            }
            return;
        }

        // With a ratio set, this picks the largest frame of that ratio that fits, centred. As in
        // free mode, rectHeight is the width and rectWidth the height: setRectSize(1000, 500),
        // aspect 16/9: 1.78 < 2, so height is 500, width about 889, left about 56. rectWidth must
        // be nonzero.
        rectRatio = 1.0f * rectHeight / rectWidth;
        // For ratios above 1, minSize is a twentieth of the area height (rectWidth), otherwise a
        // twentieth of the area width (rectHeight).
        if (aspectRatio > 1) {
            minSize = rectWidth / 20;
        } else {
            minSize = rectHeight / 20;
        }
        //按照宽进行缩放
        if (aspectRatio > rectRatio) {
            rectLeft = 0;
            rectRight = rectHeight;
            float dh = rectHeight / aspectRatio;
            rectTop = (rectWidth - dh) / 2;
            rectBottom = rectTop + dh;
        } else {//按照高进行缩放
            rectTop = 0;
            rectBottom = rectWidth;
            float dw = rectWidth * aspectRatio;
            rectLeft = (rectHeight - dw) / 2;
            rectRight = rectLeft + dw;
        }

    }

    //设置初识显示的框框
    public void setCutRect(float left, float top, float right, float bottom) {
        //已经设置过尺寸的时候 会重新画矩形
        this.initLeft = left;
        this.initTop = top;
        this.initRight = right;
        this.initBottom = bottom;
        cutHidden = false;
        // Until setRectSize has run, rectWidth is 0 and only the init values are stored;
        // layoutCutRect picks them up later in free mode.
        if (rectWidth != 0) {
            this.rectLeft = initLeft;
            this.rectTop = initTop;
            this.rectRight = initRight;
            this.rectBottom = initBottom;
            invalidate();//重新绘制
        }
    }

    //设置矩形框的尺寸
    public void setRectSize(int w, int h) {
        // rectHeight receives w and rectWidth receives h. Moving and resizing, free or with a
        // ratio, clamp x against rectHeight and y against rectWidth. Call setAspect before this
        // for a ratio to apply.
        this.rectHeight = w;
        this.rectWidth = h;
        layoutCutRect();
    }

    // The live screens set the frame and its area under these names
    public void setCutArr(float left, float top, float right, float bottom) {
        setCutRect(left, top, right, bottom);
    }

    public void setRect(float left, float top, float right, float bottom) {
        setCutRect(left, top, right, bottom);
    }

    public void setViewSize(int w, int h) {
        setRectSize(w, h);
    }

    /**
     * A new array on each call, holding left, top, right and bottom in view pixels.
     */
    public float[] getCutArr() {
        float[] cut = new float[4];
        cut[0] = rectLeft;
        cut[1] = rectTop;
        cut[2] = rectRight;
        cut[3] = rectBottom;
        return cut;
    }

    /**
     * Returns the w passed to setRectSize, which is the area width.
     */
    public int getRectHeight() {
        return rectHeight;
    }

    /**
     * Returns the h passed to setRectSize, which is the area height.
     */
    public int getRectWidth() {
        return rectWidth;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A zero-size rectangle covers no pixels, so a hidden frame shows nothing.
        if (cutHidden) {
            canvas.drawRect(0, 0, 0, 0, fillPaint);
        } else {
            canvas.drawRect(rectLeft, rectTop, rectRight, rectBottom, fillPaint);
            //board
            drawBorder(canvas, rectLeft, rectTop, rectRight, rectBottom);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With detection off, every event is consumed and the frame stays where it is.
        if (!drawDetectionAllowed) return true;
        float mx, my;
        float dx, dy;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:

                // A touch outside the frame sets no flag, so the moves that follow change nothing
                // until lift.
                lastTouchX = event.getX();
                lastTouchY = event.getY();
                //左右和上下的大小可以缩放
                if (lastTouchX >= rectLeft && lastTouchX <= rectRight && lastTouchY >= rectTop && lastTouchY <= rectBottom) {
                    //每三分之一处缩放
                    int leftRight = (int) ((rectRight - rectLeft) / 3);
                    if (lastTouchX >= rectLeft && lastTouchX <= rectLeft + leftRight) {
                        leftHandleEnabled = true;
                    } else if (lastTouchX <= rectRight && lastTouchX >= (rectRight - leftRight)) {
                        rightHandleEnabled = true;
                    }
                    int topBottom = (int) ((rectBottom - rectTop) / 3);
                    if (lastTouchY >= rectTop && lastTouchY <= rectTop + topBottom) {
                        topHandleEnabled = true;
                    } else if (lastTouchY <= rectBottom && lastTouchY >= (rectBottom - topBottom)) {
                        bottomHandleEnabled = true;
                    }

                    // Only a touch in the middle third of both axes moves the whole frame; an edge
                    // third on one axis and the middle on the other resizes a single side.
                    if (!leftHandleEnabled && !topHandleEnabled && !rightHandleEnabled && !bottomHandleEnabled) {
                        movingRect = true;
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                mx = event.getX();
                my = event.getY();
                // Deltas are measured from the last handled position, which is updated after each
                // applied move.
                dx = mx - lastTouchX;
                dy = my - lastTouchY;
                //移动框
                if (movingRect) {
                    rectLeft += dx;
                    rectRight += dx;
                    rectTop += dy;
                    rectBottom += dy;
                    //点击的边在图片外面
                    if (rectLeft < 0 || rectRight > rectHeight) {
                        rectLeft -= dx;
                        rectRight -= dx;
                        if (rectLeft <= 0) {
                            rectLeft = 0;
                        }
                        if (rectRight > rectHeight) {
                            rectRight = rectHeight;
                        }
                    }
                    // A vertical step is undone the same way, with no pinning.
                    if (rectTop < 0 || rectBottom > rectWidth) {
                        rectTop -= dy;
                        rectBottom -= dy;
                    }
                    invalidate();
                    // Updating the last position here makes the next delta relative to this event.
                    lastTouchX = mx;
                    lastTouchY = my;
                    break;
                }


                // Ratio mode: one edge drives the resize, and the other dimension follows from the
                // ratio.
                if (aspectRatio != -1) {
                    // At a corner, the first move of more than 10 pixels along one axis decides
                    // whether the side or the top or bottom edge drives: dx 15 and dy 4 choose the
                    // left edge. Smaller moves, or equal dx and dy, leave it undecided.
                    if (leftHandleEnabled && (topHandleEnabled || bottomHandleEnabled)) {
                        if (!resizingLeft && !resizingTop && !resizingBottom) {
                            float xDistance = Math.abs(dx);
                            float yDistance = Math.abs(dy);
                            if (xDistance > yDistance && xDistance > 10) {
                                resizingLeft = true;
                            } else if (xDistance < yDistance && yDistance > 10) {
                                if (topHandleEnabled) {
                                    resizingTop = true;
                                } else {
                                    resizingBottom = true;
                                }
                            }
                        }
                    } else if (rightHandleEnabled && (topHandleEnabled || bottomHandleEnabled)) {
                        if (!resizingRight && !resizingTop && !resizingBottom) {
                            float xDistance = Math.abs(dx);
                            float yDistance = Math.abs(dy);
                            if (xDistance > yDistance && xDistance > 10) {
                                resizingRight = true;
                            } else if (xDistance < yDistance && yDistance > 10) {
                                if (topHandleEnabled) {
                                    resizingTop = true;
                                } else {
                                    resizingBottom = true;
                                }
                            }
                        }
                    } else {
                        // With a single edge handle, that edge drives at once.
                        if (leftHandleEnabled && !resizingLeft) {
                            resizingLeft = true;
                        } else if (rightHandleEnabled && !resizingLeft) {
                            resizingRight = true;
                        } else if (topHandleEnabled && !resizingTop) {
                            resizingTop = true;
                        } else if (bottomHandleEnabled && !resizingBottom) {
                            resizingBottom = true;
                        }
                    }

                    if (resizingLeft) {
                        rectLeft += dx;
                        if (rectLeft < 0) {
                            rectLeft = 0;
                        }

                        // The width is held to at least 2 * minSize; the height then follows as
                        // width / ratio and is held the same way, moving the left edge back to
                        // match.
                        float dWidth = rectRight - rectLeft;
                        if (dWidth < 2 * minSize) {
                            dWidth = 2 * minSize;
                            rectLeft = rectRight - dWidth;
                        }
                        float dHeight = dWidth / aspectRatio;
                        if (dHeight < 2 * minSize) {
                            dHeight = 2 * minSize;
                            rectLeft = rectRight - dHeight * aspectRatio;
                        }
                        // At a corner the top or bottom on the grabbed side stays anchored; with
                        // only a side handle the height change is split evenly, so a height of 200
                        // becoming 160 moves the top down 20 and the bottom up 20.
                        if (topHandleEnabled) {
                            rectBottom = rectTop + dHeight;
                        } else if (bottomHandleEnabled) {
                            rectTop = rectBottom - dHeight;
                        } else {
                            float dd = (rectBottom - rectTop - dHeight) / 2;
                            rectTop += dd;
                            rectBottom -= dd;
                        }

                        // If the frame now crosses the top or bottom of the area, it is pinned
                        // there and capped at the area height, and the left edge is recomputed
                        // from the resulting height to keep the ratio.
                        if (rectTop < 0) {
                            rectTop = 0;
                            rectBottom = dHeight;
                            if (dHeight > rectWidth) {
                                rectBottom = rectWidth;
                            }
                            rectLeft = rectRight - rectBottom * aspectRatio;
                        } else if (rectBottom > rectWidth) {
                            rectBottom = rectWidth;
                            rectTop = rectWidth - dHeight;
                            if (rectTop < 0) {
                                rectTop = 0;
                            }
                            rectLeft = rectRight - (rectBottom - rectTop) * aspectRatio;
                        }

                    } else if (resizingRight) {
                        // Mirror of the left case, anchored at rectLeft and clamped to the area
                        // width rectHeight.
                        rectRight += dx;
                        if (rectRight > rectHeight) {
                            rectRight = rectHeight;
                        }
                        float dWidth = rectRight - rectLeft;
                        if (dWidth < 2 * minSize) {
                            dWidth = 2 * minSize;
                            rectRight = rectLeft + dWidth;
                        }
                        float dHeight = dWidth / aspectRatio;
                        if (dHeight < 2 * minSize) {
                            dHeight = 2 * minSize;
                            rectRight = rectLeft + dHeight * aspectRatio;
                        }
                        if (topHandleEnabled) {
                            rectBottom = rectTop + dHeight;
                        } else if (bottomHandleEnabled) {
                            rectTop = rectBottom - dHeight;
                        } else {
                            float dd = (rectBottom - rectTop - dHeight) / 2;
                            rectTop += dd;
                            rectBottom -= dd;
                        }

                        if (rectTop < 0) {
                            rectTop = 0;
                            rectBottom = dHeight;
                            if (dHeight > rectWidth) {
                                rectBottom = rectWidth;
                            }
                            rectRight = rectLeft + rectBottom * aspectRatio;
                        } else if (rectBottom > rectWidth) {
                            rectBottom = rectWidth;
                            rectTop = rectWidth - dHeight;
                            if (rectTop < 0) {
                                rectTop = 0;
                            }
                            rectRight = rectLeft + (rectBottom - rectTop) * aspectRatio;
                        }

                    } else if (resizingTop) {
                        // The top edge drives: the height is clamped first and the width follows
                        // as height * ratio, so with ratio 2 a height of 100 gives a width of 200.
                        // At a corner the grabbed side anchors the width, otherwise the change is
                        // split evenly.
                        rectTop += dy;
                        if (rectTop < 0) {
                            rectTop = 0;
                        }

                        float dHeight = rectBottom - rectTop;
                        if (dHeight < 2 * minSize) {
                            dHeight = 2 * minSize;
                            rectTop = rectBottom - dHeight;
                        }
                        float dWidth = dHeight * aspectRatio;
                        if (dWidth < 2 * minSize) {
                            dWidth = 2 * minSize;
                            rectTop = rectBottom - dWidth / aspectRatio;
                        }
                        if (leftHandleEnabled) {
                            rectRight = rectLeft + dWidth;
                        } else if (rightHandleEnabled) {
                            rectLeft = rectRight - dWidth;
                        } else {
                            float dd = (rectRight - rectLeft - dWidth) / 2;
                            rectLeft += dd;
                            rectRight -= dd;
                        }

                        // Pinning at a side caps the width at the area width and recomputes the
                        // top from it to keep the ratio.
                        if (rectLeft < 0) {
                            rectLeft = 0;
                            rectRight = dWidth;
                            if (dWidth > rectHeight) {
                                rectRight = rectHeight;
                            }
                            rectTop = rectBottom - rectRight / aspectRatio;
                        } else if (rectRight > rectHeight) {
                            rectRight = rectHeight;
                            rectLeft = rectHeight - dWidth;
                            if (rectLeft < 0) {
                                rectLeft = 0;
                                dWidth = rectHeight;
                            }
                            rectTop = rectBottom - dWidth / aspectRatio;
                        }

                    } else if (resizingBottom) {
                        // Mirror of the top case, with rectBottom recomputed from the clamped
                        // width.
                        rectBottom += dy;
                        if (rectBottom > rectWidth) {
                            rectBottom = rectWidth;
                        }
                        float dHeight = rectBottom - rectTop;
                        if (dHeight < 2 * minSize) {
                            dHeight = 2 * minSize;
                            rectBottom = rectTop + dHeight;
                        }
                        float dWidth = dHeight * aspectRatio;
                        if (dWidth < 2 * minSize) {
                            dWidth = 2 * minSize;
                            rectBottom = rectTop + dWidth / aspectRatio;
                        }
                        if (leftHandleEnabled) {
                            rectRight = rectLeft + dWidth;
                        } else if (rightHandleEnabled) {
                            rectLeft = rectRight - dWidth;
                        } else {
                            float dd = (rectRight - rectLeft - dWidth) / 2;
                            rectLeft += dd;
                            rectRight -= dd;
                        }

                        if (rectLeft < 0) {
                            rectLeft = 0;
                            rectRight = dWidth;
                            if (dWidth > rectHeight) {
                                rectRight = rectHeight;
                            }
                            rectBottom = rectTop + rectRight / aspectRatio;
                        } else if (rectRight > rectHeight) {
                            rectRight = rectHeight;
                            rectLeft = rectHeight - dWidth;
                            if (rectLeft < 0) {
                                rectLeft = 0;
                                dWidth = rectHeight;
                            }
                            rectBottom = rectTop + dWidth / aspectRatio;
                        }
                    } else {
                        //还没确定要缩放的边 保留按下的坐标
                        break;
                    }
                } else {
                    // Free mode: each flagged edge moves by the delta, clamped to the area and to
                    // 2 * minSize from the opposite edge, and a corner moves one horizontal and
                    // one vertical edge together. With rectWidth 500, minSize is 50 and the edges
                    // stay at least 100 apart.
                    if (leftHandleEnabled) {
                        rectLeft += dx;
                        if (rectLeft < 0) {
                            rectLeft = 0;
                        }
                        if (rectLeft > (rectRight - 2 * minSize)) {
                            rectLeft = rectRight - 2 * minSize;
                        }
                    } else if (rightHandleEnabled) {
                        rectRight += dx;
                        if (rectRight > rectHeight) {
                            rectRight = rectHeight;
                        }
                        if (rectRight < (rectLeft + 2 * minSize)) {
                            rectRight = rectLeft + 2 * minSize;
                        }
                    }

                    if (topHandleEnabled) {
                        rectTop += dy;
                        if (rectTop < 0) {
                            rectTop = 0;
                        }
                        if (rectTop > (rectBottom - 2 * minSize)) {
                            rectTop = rectBottom - 2 * minSize;
                        }
                    } else if (bottomHandleEnabled) {
                        rectBottom += dy;
                        if (rectBottom > rectWidth) {
                            rectBottom = rectWidth;
                        }
                        if (rectBottom < (rectTop + 2 * minSize)) {
                            rectBottom = rectTop + 2 * minSize;
                        }
                    }
                }

                // In free mode this runs on every move, even with no handle set; in ratio mode
                // only once an edge drives.
                invalidate();
                lastTouchX = mx;
                lastTouchY = my;
                break;

            case MotionEvent.ACTION_UP:

            case MotionEvent.ACTION_CANCEL:
                // Up and cancel clear every handle and resize flag, so each gesture chooses its
                // mode again on its next touch down.
                leftHandleEnabled = false;
                rightHandleEnabled = false;
                topHandleEnabled = false;
                bottomHandleEnabled = false;

                movingRect = false;
                resizingLeft = false;
                resizingRight = false;
                resizingTop = false;
                resizingBottom = false;

                if (touchUpListener != null) {
                    touchUpListener.onTouchUp();
                }

                break;
        }
        return true;
    }

    /**
     * 设置能否滑动裁剪框
     *
     * @param isDrawing
     */
    public void setAllowDrawDetection(boolean isDrawing) {
        this.drawDetectionAllowed = isDrawing;
    }

    /**
     * Takes effect at the next setRectSize, which lays the frame out; -1 returns to free mode for
     * both layout and touch.
     */
    public void setAspect(float aspect) {
        this.aspectRatio = aspect;
    }

    public void setColorValues(int index) {
        // Indexes other than 1, 2 and 3 leave both paints unchanged.
        if (index == 1) {
            fillPaint.setColor(getResources().getColor(R.color.qy_bg_1_color));
            strokePaint.setColor(getResources().getColor(R.color.qy_stroke_1_color));
        } else if (index == 2) {
            fillPaint.setColor(getResources().getColor(R.color.qy_bg_2_color));
            strokePaint.setColor(getResources().getColor(R.color.qy_stroke_2_color));
        } else if (index == 3) {
            fillPaint.setColor(getResources().getColor(R.color.qy_bg_3_color));
            strokePaint.setColor(getResources().getColor(R.color.qy_stroke_3_color));
        }
    }

    public void setOnTouchUp(TouchUpListener onTouchUp) {
        this.touchUpListener = onTouchUp;
    }

    public interface TouchUpListener {
        void onTouchUp();
    }

}
