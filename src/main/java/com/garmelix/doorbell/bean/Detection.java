/*
 * Holds the settings of one motion-detection area as plain fields. Each field has a getter and
 * setter pair, and no method checks or converts a value. Units, ranges and which coordinates count
 * are therefore left to the code that fills and reads the object.
 */
package com.garmelix.doorbell.bean;

/**
 * One motion-detection area of the live view: a rectangle (x1,y1)-(x2,y2) or an eight-point polygon.
 */
public class Detection {

    /**
     * id and name are stored as given; nothing here keeps them unique across areas.
     */
    int id;
    String name;
    /**
     * checked and selected are independent flags; setting one never changes the other.
     */
    boolean checked;
    boolean selected;
    /**
     * Only records which shape applies; setting it neither clears nor fills x3..y8, so coordinates
     * of the other shape stay as they were.
     */
    boolean polygon;
    /**
     * No range is enforced on any coordinate; x1/y1 and x2/y2 are shared by both shapes, while
     * x3..y8 only matter when polygon is set.
     */
    float x1;
    float y1;
    float x2;
    float y2;
    float x3;
    float y3;
    float x4;
    float y4;
    float x5;
    float y5;
    float x6;
    float y6;
    float x7;
    float y7;
    float x8;
    float y8;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isPolygon() {
        return polygon;
    }

    public void setPolygon(boolean polygon) {
        this.polygon = polygon;
    }

    public float getX1() {
        return x1;
    }

    public void setX1(float x1) {
        this.x1 = x1;
    }

    public float getY1() {
        return y1;
    }

    public void setY1(float y1) {
        this.y1 = y1;
    }

    public float getX2() {
        return x2;
    }

    public void setX2(float x2) {
        this.x2 = x2;
    }

    public float getY2() {
        return y2;
    }

    public void setY2(float y2) {
        this.y2 = y2;
    }

    public float getX3() {
        return x3;
    }

    public void setX3(float x3) {
        this.x3 = x3;
    }

    public float getY3() {
        return y3;
    }

    public void setY3(float y3) {
        this.y3 = y3;
    }

    public float getX4() {
        return x4;
    }

    public void setX4(float x4) {
        this.x4 = x4;
    }

    public float getY4() {
        return y4;
    }

    public void setY4(float y4) {
        this.y4 = y4;
    }

    public float getX5() {
        return x5;
    }

    public void setX5(float x5) {
        this.x5 = x5;
    }

    public float getY5() {
        return y5;
    }

    public void setY5(float y5) {
        this.y5 = y5;
    }

    public float getX6() {
        return x6;
    }

    public void setX6(float x6) {
        this.x6 = x6;
    }

    public float getY6() {
        return y6;
    }

    public void setY6(float y6) {
        this.y6 = y6;
    }

    public float getX7() {
        return x7;
    }

    public void setX7(float x7) {
        this.x7 = x7;
    }

    public float getY7() {
        return y7;
    }

    public void setY7(float y7) {
        this.y7 = y7;
    }

    public float getX8() {
        return x8;
    }

    public void setX8(float x8) {
        this.x8 = x8;
    }

    public float getY8() {
        return y8;
    }

    public void setY8(float y8) {
        this.y8 = y8;
    }
}
