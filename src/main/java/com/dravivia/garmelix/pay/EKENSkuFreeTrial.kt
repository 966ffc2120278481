package com.dravivia.garmelix.pay

import android.os.Parcel
import android.os.Parcelable

class EKENSkuFreeTrial() : Parcelable {
    var title = ""
    var info = ""
    var osPayId = ""
    var price = ""
    var group = 1
    var cycleDays = 0
    var serviceDuration = 0
    var isSubscribe = 0
    var hot = 0
    var trialDays = 0

    /**
     * Reads must follow writeToParcel's order exactly, which differs from the declaration order.
     * The fields are non-null, so toString() only drops the nullable type.
     */
    constructor(parcel: Parcel) : this() {
        title = parcel.readString().toString()
        info = parcel.readString().toString()
        cycleDays = parcel.readInt()
        serviceDuration = parcel.readInt()
        osPayId = parcel.readString().toString()
        price = parcel.readString().toString()
        isSubscribe = parcel.readInt()
        hot = parcel.readInt()
        group = parcel.readInt()
        trialDays = parcel.readInt()
    }

    /**
     * Identity is osPayId alone, and hashCode matches this.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        other as EKENSkuFreeTrial
        if (osPayId != other.osPayId) return false
        return true
    }

    override fun hashCode(): Int {
        return osPayId.hashCode()
    }

    /**
     * The write order is the wire format. A new field must be added at the same position here and
     * in the Parcel constructor.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(title)
        parcel.writeString(info)
        parcel.writeInt(cycleDays)
        parcel.writeInt(serviceDuration)
        parcel.writeString(osPayId)
        parcel.writeString(price)
        parcel.writeInt(isSubscribe)
        parcel.writeInt(hot)
        parcel.writeInt(group)
        parcel.writeInt(trialDays)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Parcelable looks up a static field named CREATOR, so this companion name is required.
     */
    companion object CREATOR : Parcelable.Creator<EKENSkuFreeTrial> {
        override fun createFromParcel(parcel: Parcel): EKENSkuFreeTrial {
            return EKENSkuFreeTrial(parcel)
        }

        override fun newArray(size: Int): Array<EKENSkuFreeTrial?> {
            return arrayOfNulls(size)
        }
    }
}
