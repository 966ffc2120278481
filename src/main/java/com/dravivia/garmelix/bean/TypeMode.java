/*
 * Lists the record types and parcels each constant as its int value, which here always equals the
 * constant's ordinal.
 */
package com.dravivia.garmelix.bean;

import android.os.Parcel;
import android.os.Parcelable;

public enum TypeMode implements Parcelable {
    All(0),
    Doorbell(1),
    PIR(2),
    Phone(3);

    TypeMode(int mValue) {
        this.mValue = mValue;
    }

    private int mValue;

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mValue);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<TypeMode> CREATOR = new Creator<TypeMode>() {
        @Override
        public TypeMode createFromParcel(Parcel in) {
            // Indexing values() decodes 3 back to Phone; an int outside 0 to 3 throws
            // ArrayIndexOutOfBoundsException.
            return TypeMode.values()[in.readInt()];
        }

        @Override
        public TypeMode[] newArray(int size) {
            return new TypeMode[size];
        }
    };
}
