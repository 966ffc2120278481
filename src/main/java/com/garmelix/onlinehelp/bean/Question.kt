/*
 * Holds one help question and its device details so Android can pass it between components as a
 * Parcelable. writeToParcel flattens the fields into a Parcel, and the CREATOR companion rebuilds
 * them through the Parcel constructor. Equality rests on questionId alone.
 */
package com.garmelix.onlinehelp.bean

import android.os.Parcel
import android.os.Parcelable

class Question() : Parcelable {
    /**
     * The JvmName renames stop the property's generated accessors from clashing with getQuestionId
     * and setQuestionId below, which have the same JVM signatures.
     */
    @get:JvmName("questionIdValue")
    @set:JvmName("questionIdValue")
    var questionId = 0
    fun getQuestionId(): Int = questionId
    fun setQuestionId(id: Int) {
        questionId = id
    }
    var type = 0

    var appVersion: String? = ""
    var title: String? = ""
    var content: String? = ""
    var oem: String? = ""
    var devName: String? = ""
    var devFirmware: String? = ""
    var deviceSN: String? = ""
    var lastChat: String? = ""
    var unReadCount = 0

    /**
     * Reads fields in exactly the order writeToParcel writes them, including unReadCount before
     * lastChat, so a new field must take the same position in both.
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

    /**
     * Two questions with the same questionId are equal whatever their other fields hold, and the
     * exact class check keeps subclass instances unequal.
     */
    override fun equals(obj: Any?): Boolean {
        if (this === obj) return true
        if (obj == null || javaClass != obj::class.java)
            return false

        val q = obj as Question

        return questionId == q.questionId
    }

    override fun hashCode(): Int {
        return questionId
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
     * Naming the companion CREATOR gives the class the static CREATOR field that Android's
     * Parcelable lookup requires.
     */
    companion object CREATOR : Parcelable.Creator<Question> {
        override fun createFromParcel(parcel: Parcel): Question {
            return Question(parcel)
        }

        override fun newArray(size: Int): Array<Question?> {
            return arrayOfNulls(size)
        }
    }
}
