/*
 * Holds one help question (its identifiers, app and device details, unread count and last chat
 * text) and carries it between Android components as a Parcelable. The parcel constructor reads
 * the fields in the same order that writeToParcel writes them, and CREATOR uses that constructor
 * to rebuild instances. Equality looks only at questionId.
 */
package com.dravivia.onlinehelp.bean

import android.os.Parcel
import android.os.Parcelable

class Question() : Parcelable {

    var questionId = 0
    var type = 0
    var appVersion: String? = ""
    var title: String? = ""
    var content: String? = ""
    var oem: String? = ""
    var devName: String? = ""
    var devFirmware: String? = ""
    var deviceSN: String? = ""
    var unReadCount = 0
    var lastChat: String? = ""

    /**
     * Reads must follow writeToParcel's order exactly, because a Parcel has no field names.
     * Swapping two reads would give the values to the wrong fields or misread an int as a string.
     */
    constructor(parcel: Parcel) : this() {
        questionId = parcel.readInt()
        type = parcel.readInt()
        appVersion = parcel.readString()
        title = parcel.readString()
        content = parcel.readString()
        oem = parcel.readString()
        devName = parcel.readString()
        devFirmware = parcel.readString()
        deviceSN = parcel.readString()
        unReadCount = parcel.readInt()
        lastChat = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(questionId)
        parcel.writeInt(type)
        parcel.writeString(appVersion)
        parcel.writeString(title)
        parcel.writeString(content)
        parcel.writeString(oem)
        parcel.writeString(devName)
        parcel.writeString(devFirmware)
        parcel.writeString(deviceSN)
        parcel.writeInt(unReadCount)
        parcel.writeString(lastChat)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android finds this CREATOR to unparcel Questions. newArray returns nulls that the framework
     * fills in.
     */
    companion object CREATOR : Parcelable.Creator<Question> {
        override fun createFromParcel(parcel: Parcel): Question {
            return Question(parcel)
        }

        override fun newArray(size: Int): Array<Question?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * Only questionId counts, so two Questions with the same id but different titles or counts are
     * equal. A collection lookup will treat them as the same entry.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as Question

        return questionId == other.questionId
    }

    /**
     * Matches equals: equal questionIds give equal hashes.
     */
    override fun hashCode(): Int {
        return questionId
    }
}
