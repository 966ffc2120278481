package com.garmelix.doorbell.bean;

import android.os.Parcel;
import android.os.Parcelable;

public enum TypeMode implements Parcelable {

    All(0),

    Doorbell(1),

    PIR(2),

    Phone(3);

    private int mValue;

    TypeMode(int value) {
        mValue = value;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.mValue);
    }


    public static final Creator<TypeMode> CREATOR = new Creator<TypeMode>() {
        @Override
        public TypeMode createFromParcel(Parcel source) {
            return values()[source.readInt()];
        }

        @Override
        public TypeMode[] newArray(int size) {
            return new TypeMode[size];
        }
    };
}
