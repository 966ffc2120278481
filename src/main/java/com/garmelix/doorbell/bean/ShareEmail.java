package com.garmelix.doorbell.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class ShareEmail implements Parcelable {

    String email;
    String time;
    String uid;
    int id;
    private boolean isCheck;

    public ShareEmail(){

    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public boolean isCheck() {
        return isCheck;
    }

    public void setCheck(boolean check) {
        isCheck = check;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.email);
        dest.writeString(this.time);
        dest.writeString(this.uid);
        dest.writeInt(this.id);
        dest.writeInt(this.isCheck ? 1 : 0);
    }

    protected ShareEmail(Parcel in) {
        this.email = in.readString();
        this.time = in.readString();
        this.uid = in.readString();
        this.id = in.readInt();
        this.isCheck = in.readInt() != 0;
    }

    public static final Parcelable.Creator<ShareEmail> CREATOR = new Parcelable.Creator<ShareEmail>() {
        @Override
        public ShareEmail createFromParcel(Parcel source) {
            return new ShareEmail(source);
        }

        @Override
        public ShareEmail[] newArray(int size) {
            return new ShareEmail[size];
        }
    };
}
