/*
 * Keeps a grid of cells over a picture area and lets the user mark cells full by dragging a
 * finger, drawing full cells filled and empty cells as outlines. setGridData builds the cells row
 * by row from the area size and the cell counts, and can mark some full from a string of "1" and
 * "0" characters; getHexString turns the full flags back into a bit string and passes it to
 * ToastUtils.binaryToHex. During a drag, selectCell marks the cell under the finger and records a
 * "min_max" column span for each touched row in map. When the finger lifts, setFullLogic fills
 * further cells in those rows from the spans, then the span state is reset. Eraser mode clears
 * touched cells instead and skips the fill.
 */
package com.garmelix.doorbell.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.dravivia.garmelix.R;
import com.garmelix.doorbell.bean.GrideViewBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CutGrideView extends View {
    /**
     * Cells in row-major order, with row and column numbers starting at 1; drawing, touch handling
     * and getHexString all read this list.
     */
    private List<GrideViewBean> grideViewBeans = new ArrayList<>();
    private List<GrideViewBean> oldGrideViewBeans = new ArrayList<>();
    /**
     * Set by setGridData through integer division, so any remainder of the area is left uncovered:
     * a width of 100 over 3 columns gives 33-pixel cells ending at borderLeft + 99.
     */
    int cellWidth = 0;
    int cellHeight = 0;
    float x = 0;
    float y = 0;
    Paint paint;

    /**
     * Column number of the cell last marked in the current drag; reset to 0 on lift.
     */
    int down_x = 0;
    /**
     * Told on every move event, whether or not marking is enabled.
     */
    TouchMoveListener gridTouchListener = null;
    /**
     * When false, move events still notify the listener but no cell is marked.
     */
    boolean touchModes = true;
    //key是y轴 value是"x轴的最小值_x轴的最大值"
    Map<Integer, String> map = new HashMap<>();
    /**
     * Drag span state: tempY is the row being tracked, tempMinX the first column hit in it, and
     * lastMinX and lastMaxX the span written to map. All are reset to 0 on lift, and 0 never
     * matches a row number, so the next hit always starts a fresh row.
     */
    int tempMinX=0,tempY=0,lastMinX=0,lastMaxX=0;
    /**
     * Eraser mode, set by setEraser: touched cells are cleared, and no span is recorded or filled.
     */
    private boolean isDelLogic=false;
    public CutGrideView(Context context) {
        super(context);
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStrokeWidth(3);
    }

    public CutGrideView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // This constructor and the context-only one create the paint that onDraw draws with.
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStrokeWidth(3);
    }

    public CutGrideView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    /**
     * Empties every cell but keeps the layout, so the bit string built by getHexString is then all
     * zeros.
     */
    public void clear() {
        for (GrideViewBean grideViewBean : grideViewBeans) {
            if (grideViewBean.isFull()) {
                grideViewBean.setFull(false);
            }
        }
        invalidate();
    }

    public void setTouchEnabled(boolean enabled) {
        touchModes = enabled;
    }

    /**
     * Flips each cell's full flag, then redraws.
     */
    public void reverse() {
        for (GrideViewBean grideViewBean : grideViewBeans) {
            if (grideViewBean.isFull()) {
                grideViewBean.setFull(false);
            } else {
                grideViewBean.setFull(true);
            }
        }
        invalidate();
    }

    /**
     * 初始化框框
     *
     * @param w          图片宽
     * @param h          图片高
     * @param borderLeft 图片left
     * @param w_num      宽几个
     * @param h_num      长几个
     */
    public void setGridData(final int w, final int h, int borderLeft, final int w_num, final int h_num, String logic,int mtype) {
        // Integer division; a w_num or h_num of zero throws ArithmeticException here.
        cellWidth = w / w_num;
        cellHeight = h / h_num;
        int rect = 0;
        grideViewBeans.clear();
        for (int y = 0; y < h_num; y++) {
            for (int x = 0; x < w_num; x++) {
                int left = x * cellWidth + borderLeft;
                // Rows start at the view's top; only columns are shifted by borderLeft.
                int top = y * cellHeight;
                GrideViewBean grideViewBean = new GrideViewBean();
                grideViewBean.setRowCount(y + 1);
                grideViewBean.setColumnCount(x + 1);
                grideViewBean.setRectLeft(left);
                grideViewBean.setRectTop(top);
                grideViewBean.setRectRight(left + cellWidth);
                grideViewBean.setRectBottom(top + cellHeight);
                // rect counts cells from 1 in row-major order, so it serves both as the cell id
                // and as the 1-based index into logic.
                rect=rect+1;
                // logic applies only when mtype is 1 and its length equals the cell count;
                // otherwise every cell starts empty. With w_num 2, h_num 2 and logic "0110", cells
                // 2 and 3 start full, and any character other than "1" leaves a cell empty.
                if (logic!= null && logic.length() == w_num * h_num && mtype==1) {
                    String substring = logic.substring(rect - 1, rect);
                    if (substring.equals("1")) {
                        grideViewBean.setFull(true);
                    }
                }
                grideViewBean.setId(rect);
                // Cells are added to the list, which was emptied before the loop.
                grideViewBeans.add(grideViewBean);
            }
        }
        invalidate();
    }

    /**
     * Bits follow list order, which is row-major as setGridData builds it, with "1" for a full cell.
     * A 2x2 grid with only the top-left cell full gives "1000" before conversion.
     */
    public String getHexString() {
        StringBuffer buffer = new StringBuffer();
        for (GrideViewBean viewBean:grideViewBeans){
            if (viewBean.isFull()){
                buffer.append("1");
            }else {
                buffer.append("0");
            }
        }
        return ToastUtils.binaryToHex(buffer.toString());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (grideViewBeans.size() > 0) {
            for (GrideViewBean grideViewBean : grideViewBeans) {
                if (grideViewBean.isFull()) {
                    paint.setStyle(Paint.Style.FILL_AND_STROKE);
                    // Full cells are filled and stroked in one colour and empty cells are only
                    // stroked, both with the width-3 paint.
                    paint.setColor(getResources().getColor(R.color.qy_bg_1_color));
                } else {
                    paint.setStyle(Paint.Style.STROKE);
                    paint.setColor(getResources().getColor(R.color.white_color));
                }
                canvas.drawRect(grideViewBean.getRectLeft(), grideViewBean.getRectTop(), grideViewBean.getRectRight(), grideViewBean.getRectBottom(), paint);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                oldGrideViewBeans = grideViewBeans;
                break;
            // Marking happens only on move events, so a tap without movement marks nothing.
            case MotionEvent.ACTION_MOVE:
                if (gridTouchListener != null) {
                    gridTouchListener.onTouchMove();
                }
                if (touchModes) {
                    float moveX = event.getX();
                    float moveY = event.getY();
                    selectCell(moveX, moveY);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                //设置logic
                setFullLogic();
                //清空数据
                map=new HashMap<>();
                // Resets the drag span state so the next gesture starts with an empty map and no
                // current row.
                down_x=0;tempMinX=0;lastMinX=0;lastMaxX=0;tempY=0;
                break;
        }
        // Always consumes the event so that the move and up events of the gesture keep arriving.
        return true;
    }
    public void setOnTouchMove(TouchMoveListener gridTouchListener) {
        this.gridTouchListener = gridTouchListener;
    }

    //判断是否点中
    private void selectCell(float moveX, float moveY) {
        for (GrideViewBean grideViewBean : grideViewBeans) {
            int rectLeft = grideViewBean.getRectLeft();
            int rectTop = grideViewBean.getRectTop();
            int rectRight = grideViewBean.getRectRight();
            int rectBottom = grideViewBean.getRectBottom();
            // Bounds are strict, so a point exactly on a shared edge hits no cell; the loop stops
            // at the first cell hit.
            if ((moveX > rectLeft) && (moveX < rectRight) && (moveY > rectTop) && (moveY < rectBottom)) {
                if (isDelLogic){
                    grideViewBean.setFull(false);
                }else {
                    grideViewBean.setFull(true);
                    down_x = grideViewBean.getColumnCount();
                    //保存最小最大的x
                    if (tempY != grideViewBean.getRowCount()) {
                        // Entering a new row starts its span at this column.
                        lastMinX=down_x;
                        lastMaxX=down_x;
                        tempMinX=down_x;
                        tempY = grideViewBean.getRowCount();
                    }else{
                        // In the same row, a column right of lastMinX becomes the new max;
                        // otherwise the span runs from this column to the row's first column. Hits
                        // at columns 3, 5, then 2 give "3_3", "3_5", then "2_3".
                        if (down_x > lastMinX){
                            lastMaxX=down_x;
                        }else {
                            lastMaxX=tempMinX;
                            lastMinX=down_x;
                        }
                    }
                    String s=lastMinX+"_"+lastMaxX;
                    // One entry per row; passing through a row again later replaces its span.
                    map.put(grideViewBean.getRowCount(),s);
                }
                break;
            }
        }
        invalidate();
    }

    /**
     * Runs on lift and needs spans from at least two rows. It reads the spans of the first and
     * last touched rows and the widest column range over all rows, then fills a column range in
     * each touched row, choosing the range by comparing those values.
     */
    private void setFullLogic() {
        if (isDelLogic){
            return;
        }
        if (map.size()<=1){
            return;
        }
        // HashMap order is unspecified, so the entries are sorted by row to find the first and
        // last touched rows.
        List<Map.Entry<Integer, String>> append = new ArrayList<>(map.entrySet());
        Collections.sort(append, new Comparator<Map.Entry<Integer, String>>() {
            @Override
            public int compare(Map.Entry<Integer, String> o1, Map.Entry<Integer, String> o2) {
                return o1.getKey().compareTo(o2.getKey());
            }
        });
        int firstMinY = append.get(0).getKey();
        int firstMinX=0, firstMaxX=0;
        String firstMinValue = append.get(0).getValue();
        // Each span is parsed from "min_max"; a value with no underscore after its first character
        // leaves both numbers at 0.
        if (firstMinValue!=null && firstMinValue.indexOf("_")>0){
            String substring = firstMinValue.substring(0, firstMinValue.indexOf("_"));
            String substring2 = firstMinValue.substring(firstMinValue.indexOf("_") + 1, firstMinValue.length());
            try {
                firstMinX = Integer.valueOf(substring);
                firstMaxX = Integer.valueOf(substring2);
            }catch (Exception e){
            }
        }

        int maxY = append.get(append.size() - 1).getKey();
        int maxMinX=0,maxMaxX=0;
        String maxValue = append.get(append.size() - 1).getValue();
        if (maxValue!=null && maxValue.indexOf("_")>0) {
            String substring = maxValue.substring(0, maxValue.indexOf("_"));
            String substring2 = maxValue.substring(maxValue.indexOf("_") + 1, maxValue.length());
            try {
                maxMinX = Integer.valueOf(substring);
                maxMaxX = Integer.valueOf(substring2);
            } catch (Exception e) {
            }
        }
        //找出整个长方形的最大X和最小X
        int tempMinX=0,tempMaxX=0;
        // Collects the smallest min and the largest max over all rows; this local tempMinX hides
        // the field of the same name. Rows 2: "3_5" and 3: "1_4" give 1 and 5.
        for (Map.Entry<Integer, String> entry : append) {
            String s = entry.getValue();
            if (s.indexOf("_")>0){
                String substring = s.substring(0, s.indexOf("_"));
                String substring2 = s.substring(s.indexOf("_") + 1, s.length());
                int sMinX=0,sMaxX=0;
                try {
                    sMinX = Integer.valueOf(substring);
                    sMaxX = Integer.valueOf(substring2);
                }catch (Exception e){
                }

                // 0 stands for "not set yet", which works because column numbers start at 1.
                if (tempMinX==0 || tempMinX > sMinX){
                    tempMinX=sMinX;
                }
                if (tempMaxX<sMaxX){
                    tempMaxX=sMaxX;
                }
            }
        }
        for (GrideViewBean grideViewBean : grideViewBeans) {
            int rowCount = grideViewBean.getRowCount();
            int columnCount = grideViewBean.getColumnCount();
            // Rows with no recorded span are left as they are, and cells that are already full
            // stay full.
            String minAndMaxStr = map.get(rowCount);
            if (minAndMaxStr != null) {
                int minX=0,maxX=0;
                if (minAndMaxStr.indexOf("_")>0){
                    String substring = minAndMaxStr.substring(0, minAndMaxStr.indexOf("_"));
                    String substring2 = minAndMaxStr.substring(minAndMaxStr.indexOf("_") + 1, minAndMaxStr.length());
                    try {
                        minX = Integer.valueOf(substring);
                        maxX = Integer.valueOf(substring2);
                    }catch (Exception e){
                    }
                }
                //整体最小X和首行、末行的X对比
                 if (tempMinX < firstMinX && tempMinX<=maxMaxX && tempMinX!=maxMinX) {
                    //情况一 和情况二走这里

                    if (rowCount==firstMinY){
                        // Reached when the overall min column lies left of the first row's min, is
                        // no greater than the last row's max and differs from the last row's min;
                        // the first row then fills from its own min to the overall max column.
                        if (columnCount>=firstMinX && columnCount<=tempMaxX){
                            grideViewBean.setFull(true);
                        }
                    }else if(rowCount<maxY){
                        // Middle rows fill from their own min to the overall max, and the last row
                        // from its own min to its own max.
                        if (columnCount>=minX && columnCount<=tempMaxX){
                            grideViewBean.setFull(true);
                        }
                    }else if(rowCount==maxY){
                        if (columnCount>=minX && columnCount<=maxMaxX){
                            grideViewBean.setFull(true);
                        }
                    }
                 }else {
                     //情况三走这里
                     if (rowCount==firstMinY){
                         // In the other case every touched row starts at the overall min column;
                         // the first row ends at its own max, middle rows at theirs, and the last
                         // row at its own max. With rows 2: "3_5" and 3: "1_4", tempMinX 1 equals
                         // the last row's min, so row 2 fills columns 1 to 5 and row 3 columns 1
                         // to 4.
                         if (columnCount>=tempMinX && columnCount<=firstMaxX){
                             grideViewBean.setFull(true);
                         }
                     }else if(rowCount<maxY){
                         if (columnCount>=tempMinX && columnCount<=maxX){
                             grideViewBean.setFull(true);
                         }
                     }else if(rowCount==maxY){
                         if (columnCount>=tempMinX && columnCount<=maxMaxX){
                             grideViewBean.setFull(true);
                         }
                     }
                 }
            }
        }
        invalidate();
    }

    /**
     * While true, drags clear cells and lifting fills nothing.
     */
    public void setEraser(boolean isEraser) {
        isDelLogic=isEraser;
    }

    public interface TouchMoveListener {
        void onTouchMove();
    }
}
