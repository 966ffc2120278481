/*
 * Carries one advertisement record of ten int and string fields and is Parcelable, so it can cross
 * Android component boundaries. The fields are package-private, so classes in this package can
 * read and write them directly, bypassing the setters. The Parcel stream is positional.
 * writeToParcel writes adID, clientCode, expiryDay and type, then the five strings, then badge,
 * and the Parcel constructor reads them back in that sequence.
 */
package com.garmelix.doorbell.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class DeviceAdvertisement implements Parcelable {
    int adID;
    int badge;
    String brief;
    int clientCode;
    String deviceSN;
    int expiryDay;
    String img;
    String jumpURL;
    String title;
    int type;

    /**
     * Declared explicitly because the Parcel constructor would otherwise remove the implicit
     * no-arg one. It leaves the ints at 0 and the strings null.
     */
    public DeviceAdvertisement() {
    }

    public int getAdID() {
        return adID;
    }

    public int getBadge() {
        return badge;
    }

    public String getBrief() {
        return brief;
    }

    public int getClientCode() {
        return clientCode;
    }

    public String getDeviceSN() {
        return deviceSN;
    }

    public int getExpiryDay() {
        return expiryDay;
    }

    public String getImg() {
        return img;
    }

    public String getJumpURL() {
        return jumpURL;
    }

    public String getTitle() {
        return title;
    }

    public int getType() {
        return type;
    }

    public void setAdID(int adID) {
        this.adID = adID;
    }

    public void setBadge(int badge) {
        this.badge = badge;
    }

    public void setBrief(String brief) {
        this.brief = brief;
    }

    public void setClientCode(int clientCode) {
        this.clientCode = clientCode;
    }

    public void setDeviceSN(String deviceSN) {
        this.deviceSN = deviceSN;
    }

    public void setExpiryDay(int expiryDay) {
        this.expiryDay = expiryDay;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public void setJumpURL(String jumpURL) {
        this.jumpURL = jumpURL;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(adID);
        dest.writeInt(clientCode);
        dest.writeInt(expiryDay);
        dest.writeInt(type);
        dest.writeString(title);
        dest.writeString(brief);
        dest.writeString(img);
        dest.writeString(jumpURL);
        dest.writeString(deviceSN);
        dest.writeInt(badge);
    }

    public static final Parcelable.Creator<DeviceAdvertisement> CREATOR = new Creator<DeviceAdvertisement>() {
        @Override
        public DeviceAdvertisement createFromParcel(Parcel source) {
            return new DeviceAdvertisement(source);
        }

        @Override
        public DeviceAdvertisement[] newArray(int size) {
            return new DeviceAdvertisement[size];
        }
    };

    /**
     * Must mirror writeToParcel step by step. For example, swapping the title and brief reads
     * would quietly put each string into the other field, because a Parcel keeps no names.
     */
    protected DeviceAdvertisement(Parcel in) {
        adID = in.readInt();
        clientCode = in.readInt();
        expiryDay = in.readInt();
        type = in.readInt();
        title = in.readString();
        brief = in.readString();
        img = in.readString();
        jumpURL = in.readString();
        deviceSN = in.readString();
        badge = in.readInt();
    }

}
