/*
 * A cloud plan from the server that can be passed between Android components as a Parcelable. The
 * parcel constructor reads the fields in exactly the order writeToParcel writes them, so adding or
 * moving a field means changing both in step. Equality and hash use only osPayId, so two segments
 * with the same product id count as one in sets and maps.
 */
package sku.list

import android.os.Parcel
import android.os.Parcelable

class CloudSegment() : Parcelable {
    var title = ""
    var info = ""
    var osPayId = ""
    var price = ""
    var group = 1
    var cycleDays = 0
    var serviceDays = 0
    var isSubscribe = 0
    var hot = 0
    var trialDays = 0
    var price2 = ""
    var discount = 0
    var isFirstSale = 0

    /**
     * Kotlin names the setter of an is-prefixed property setSubscribe, so this adds the
     * setIsSubscribe name; setIsFirstSale does the same for isFirstSale.
     */
    fun setIsSubscribe(isSubscribe: Int) {
        this.isSubscribe = isSubscribe
    }

    fun setIsFirstSale(isFirstSale: Int) {
        this.isFirstSale = isFirstSale
    }

    constructor(parcel: Parcel) : this() {
        // readString may return null; toString then stores the four letters null rather than a
        // null reference.
        title = parcel.readString().toString()
        info = parcel.readString().toString()
        cycleDays = parcel.readInt()
        serviceDays = parcel.readInt()
        osPayId = parcel.readString().toString()
        price = parcel.readString().toString()
        isSubscribe = parcel.readInt()
        hot = parcel.readInt()
        group = parcel.readInt()
        trialDays = parcel.readInt()
        price2 = parcel.readString().toString()
        discount = parcel.readInt()
        isFirstSale = parcel.readInt()
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        other as CloudSegment
        if (osPayId != other.osPayId) return false
        return true
    }

    override fun hashCode(): Int {
        return osPayId.hashCode()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(title)
        parcel.writeString(info)
        parcel.writeInt(cycleDays)
        parcel.writeInt(serviceDays)
        parcel.writeString(osPayId)
        parcel.writeString(price)
        parcel.writeInt(isSubscribe)
        parcel.writeInt(hot)
        parcel.writeInt(group)
        parcel.writeInt(trialDays)
        parcel.writeString(price2)
        parcel.writeInt(discount)
        parcel.writeInt(isFirstSale)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Named CREATOR so the platform finds this factory when unparcelling.
     */
    companion object CREATOR : Parcelable.Creator<CloudSegment> {
        override fun createFromParcel(parcel: Parcel): CloudSegment {
            return CloudSegment(parcel)
        }

        override fun newArray(size: Int): Array<CloudSegment?> {
            return arrayOfNulls(size)
        }
    }
}
