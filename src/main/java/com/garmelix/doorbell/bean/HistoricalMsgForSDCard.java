package com.garmelix.doorbell.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

public class HistoricalMsgForSDCard implements Parcelable{

    String sn;
    String fileName;
    String time;
    long fileSize;
    int  duration;
    String endPoint;  //地址前缀
    String bucket;
    TypeMode type;
    boolean hasReceive;  //手机端已经接收
    private CoverDownloadState coverDownloadState;
    private String coverPicPath;

    private String coverPicPathOSS;   //缩略图OSS地址

    private boolean isCheck;
    private boolean isEditMode;
    private boolean hasClick;
    private boolean hasDownload;

    public HistoricalMsgForSDCard(){

    }

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public boolean isHasClick() {
        return hasClick;
    }

    public void setHasClick(boolean hasClick) {
        this.hasClick = hasClick;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public String getEndPoint() {
        return endPoint;
    }

    public void setEndPoint(String endPoint) {
        this.endPoint = endPoint;
    }

    public String getBucket() {
        return bucket;
    }

    public void setBucket(String bucket) {
        this.bucket = bucket;
    }

    public boolean isHasReceive() {
        return hasReceive;
    }

    public void setHasReceive(boolean hasReceive) {
        this.hasReceive = hasReceive;
    }

    public boolean isCheck() {
        return isCheck;
    }

    public void setCheck(boolean check) {
        isCheck = check;
    }

    public boolean isEditMode() {
        return isEditMode;
    }

    public void setEditMode(boolean editMode) {
        isEditMode = editMode;
    }

    public TypeMode getType() {
        return type;
    }

    public void setType(TypeMode type) {
        this.type = type;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public CoverDownloadState getCoverDownloadState() {
        return coverDownloadState;
    }

    public void setCoverDownloadState(CoverDownloadState coverDownloadState) {
        this.coverDownloadState = coverDownloadState;
    }

    public String getCoverPicPath() {
        return coverPicPath;
    }

    public void setCoverPicPath(String coverPicPath) {
        this.coverPicPath = coverPicPath;
    }

    public boolean isHasDownload() {
        return hasDownload;
    }

    public void setHasDownload(boolean hasDownload) {
        this.hasDownload = hasDownload;
    }

    public String getCoverPicPathOSS() {
        return coverPicPathOSS;
    }

    public void setCoverPicPathOSS(String coverPicPathOSS) {
        this.coverPicPathOSS = coverPicPathOSS;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public int hashCode() {
        return Objects.hash(fileName,fileSize);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;
        HistoricalMsgForSDCard that = (HistoricalMsgForSDCard) obj;
        return this.fileSize == that.fileSize &&
                this.fileName.equals(that.fileName);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.sn);
        dest.writeString(this.fileName);
        dest.writeString(this.time);
        dest.writeLong(this.fileSize);
        dest.writeInt(this.duration);
        dest.writeString(this.endPoint);
        dest.writeString(this.bucket);
        dest.writeParcelable(this.type, flags);
        dest.writeInt(this.hasReceive?1:0);
        dest.writeByte(this.isCheck ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isEditMode ? (byte) 1 : (byte) 0);
        dest.writeByte(this.hasClick ? (byte) 1 : (byte) 0);
        dest.writeString(this.coverPicPath);
        dest.writeString(this.coverPicPathOSS);
        dest.writeInt(this.hasDownload?1:0);
    }

    protected HistoricalMsgForSDCard(Parcel in) {
        this.sn = in.readString();
        this.fileName = in.readString();
        this.time = in.readString();
        this.fileSize = in.readLong();
        this.duration = in.readInt();
        this.endPoint = in.readString();
        this.bucket = in.readString();
        this.type = in.readParcelable(TypeMode.class.getClassLoader());
        this.hasReceive = in.readInt()==1;
        this.isCheck = in.readByte() != 0;
        this.isEditMode = in.readByte() != 0;
        this.hasClick = in.readByte() != 0;
        this.coverPicPath = in.readString();
        this.coverPicPathOSS = in.readString();
        this.hasDownload=in.readByte() != 0;
    }

    public static final Creator<HistoricalMsgForSDCard> CREATOR = new Creator<HistoricalMsgForSDCard>() {
        @Override
        public HistoricalMsgForSDCard createFromParcel(Parcel source) {
            return new HistoricalMsgForSDCard(source);
        }

        @Override
        public HistoricalMsgForSDCard[] newArray(int size) {
            return new HistoricalMsgForSDCard[size];
        }
    };
}
