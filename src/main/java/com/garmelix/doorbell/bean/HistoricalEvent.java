/*
 * Describes one event by type, day and time strings plus a long size and an int du. It can be
 * written into and rebuilt from an Android Parcel through writeToParcel, CREATOR and the protected
 * Parcel constructor.
 */
package com.garmelix.doorbell.bean;

import android.os.Parcel;
import android.os.Parcelable;

//回看事件
public class HistoricalEvent implements Parcelable {

    public static final Parcelable.Creator<HistoricalEvent> CREATOR = new Parcelable.Creator<HistoricalEvent>() {

        @Override
        public HistoricalEvent createFromParcel(Parcel source) {
            return new HistoricalEvent(source);
        }

        @Override
        public HistoricalEvent[] newArray(int size) {
            return new HistoricalEvent[size];
        }
    };
    private int du;
    private String type;
    private String day;
    private String time;
    private long size; // 文件的大小

    /**
     * Sets only the three strings; size and du stay 0 until their setters are called.
     */
    public HistoricalEvent(String type, String day, String time) {
        this.type = type;
        this.day = day;
        this.time = time;
    }

    public String getDay() {
        return day;
    }

    public int getDu() {
        return du;
    }

    public long getSize() {
        return size;
    }

    public String getTime() {
        return time;
    }

    public String getType() {
        return type;
    }

    public void setDay(String day) {
        this.day = day;
    }

    public void setDu(int du) {
        this.du = du;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setType(String type) {
        this.type = type;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // Writes type, day, time, size and du in that order. The Parcel constructor must read the
        // same order and types, because size is written as a long and du as an int. A mismatch
        // shifts every value read after it.
        parcel.writeString(this.type);
        parcel.writeString(this.day);
        parcel.writeString(this.time);
        parcel.writeLong(this.size);
        parcel.writeInt(this.du);
    }

    protected HistoricalEvent(Parcel source) {
        this.type = source.readString();
        this.day = source.readString();
        this.time = source.readString();
        this.size = source.readLong();
        this.du = source.readInt();
    }
}
