/*
 * Holds five ad-related settings as a mutable bean that Android can pass between components in a
 * Parcel. The Parcel layout is positional, with no field names. writeToParcel and the Parcel
 * constructor must therefore handle display, minPlayTime, adIntervalTime, unit and
 * isAdCountdownEnable in the same order. CREATOR is what the platform calls to rebuild an instance
 * from that stream.
 */
package com.garmelix.doorbell.bean;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

public class AdmobConfigModel implements Parcelable {
    /**
     * The int fields start at 0 and unit starts as null until a setter or the Parcel constructor
     * fills them, and the setters accept any int without checking.
     */
    private int display = 0;

    private int minPlayTime = 0;

    private int adIntervalTime = 0;

    private String unit;

    private int isAdCountdownEnable = 0;

    public AdmobConfigModel() {
    }

    public int getAdIntervalTime() {
        return adIntervalTime;
    }

    public int getDisplay() {
        return display;
    }

    public int getIsAdCountdownEnable() {
        return isAdCountdownEnable;
    }

    public int getMinPlayTime() {
        return minPlayTime;
    }

    public String getUnit() {
        return unit;
    }

    public void setAdIntervalTime(int adIntervalTime) {
        this.adIntervalTime = adIntervalTime;
    }

    public void setDisplay(int display) {
        this.display = display;
    }

    public void setIsAdCountdownEnable(int isAdCountdownEnable) {
        this.isAdCountdownEnable = isAdCountdownEnable;
    }

    public void setMinPlayTime(int minPlayTime) {
        this.minPlayTime = minPlayTime;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }


    @Override
    public int describeContents() {
        // Returns 0 because no field holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        dest.writeInt(display);
        dest.writeInt(minPlayTime);
        dest.writeInt(adIntervalTime);
        // writeString accepts null, so an unset unit comes back as null after the round trip.
        dest.writeString(unit);
        dest.writeInt(isAdCountdownEnable);
    }

    public static final Parcelable.Creator<AdmobConfigModel> CREATOR = new Creator<AdmobConfigModel>() {
        @Override
        public AdmobConfigModel createFromParcel(Parcel source) {
            return new AdmobConfigModel(source);
        }

        @Override
        public AdmobConfigModel[] newArray(int size) {
            return new AdmobConfigModel[size];
        }
    };

    /**
     * Reads in exactly the order writeToParcel wrote. A new field must go at the same position in
     * both methods, or every later value shifts into the wrong field.
     */
    protected AdmobConfigModel(Parcel in) {
        display = in.readInt();
        minPlayTime = in.readInt();
        adIntervalTime = in.readInt();
        unit = in.readString();
        isAdCountdownEnable = in.readInt();
    }


}
