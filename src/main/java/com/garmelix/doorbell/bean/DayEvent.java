package com.garmelix.doorbell.bean;

/**
 * One day cell of the history day strip: the day as yyyyMMdd, how many events it holds, and
 * whether its recordings have passed the storage period.
 */
public class DayEvent {

    String date;
    int count;
    boolean expire;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public boolean isExpire() {
        return expire;
    }

    public void setExpire(boolean expire) {
        this.expire = expire;
    }
}
