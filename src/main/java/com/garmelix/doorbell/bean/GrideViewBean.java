/*
 * Holds an id, row and column counts, a full flag and the four edge coordinates of a rectangle as
 * mutable fields, each starting at 0 or false.
 */
package com.garmelix.doorbell.bean;

public class GrideViewBean {
    int columnCount = 0;
    int id = 0;
    boolean isFull = false;
    /**
     * The four edges are set independently. Nothing here checks that rectLeft ≤ rectRight or
     * rectTop ≤ rectBottom, or ties the edges to rowCount and columnCount.
     */
    int rectBottom = 0;
    int rectLeft = 0;
    int rectRight = 0;
    int rectTop = 0;
    int rowCount = 0;

    public int getColumnCount() {
        return this.columnCount;
    }

    public int getId() {
        return this.id;
    }

    public int getRectBottom() {
        return this.rectBottom;
    }

    public int getRectLeft() {
        return this.rectLeft;
    }

    public int getRectRight() {
        return this.rectRight;
    }

    public int getRectTop() {
        return this.rectTop;
    }

    public int getRowCount() {
        return this.rowCount;
    }

    /**
     * The boolean accessors are isFull() and setFull(), the JavaBean naming for boolean
     * properties.
     */
    public boolean isFull() {
        return this.isFull;
    }

    public void setColumnCount(int columnCount) {
        this.columnCount = columnCount;
    }

    public void setFull(boolean isFull) {
        this.isFull = isFull;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setRectBottom(int rectBottom) {
        this.rectBottom = rectBottom;
    }

    public void setRectLeft(int rectLeft) {
        this.rectLeft = rectLeft;
    }

    public void setRectRight(int rectRight) {
        this.rectRight = rectRight;
    }

    public void setRectTop(int rectTop) {
        this.rectTop = rectTop;
    }

    public void setRowCount(int rowCount) {
        this.rowCount = rowCount;
    }
}
