package com.garmelix.doorbell.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

public class HistoricalMsg implements Parcelable {

    private String deviceSn;
    private String deviceName;

    private String fileName;
    private long length;
    private TypeMode type;
    private String time;
    private String timePopular;
    private CoverDownloadState coverDownloadState;

    private String coverPicPath;

    private String cover2PicPath;

    private String coverIDRPath;

    private boolean isCheck;
    private boolean isEditMode;

    private long duration;

    private boolean isOwner;

    private Date date;

    private String pKey;

    private int accept;
    private String bucket;
    private String endpoint;

    private float progress;

    private boolean hasClick;

    private boolean hasDownload;

    private boolean expire;

    private int downloadPro; // 下载进度

    private String mark;

    private int ossFromId;

    private int eventState;

    private boolean isVip;

    public HistoricalMsg() {
    }


    public String getDeviceSn() {
        return deviceSn;
    }

    public void setDeviceSn(String deviceSn) {
        this.deviceSn = deviceSn;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public long getLength() {
        return length;
    }

    public void setLength(long length) {
        this.length = length;
    }

    public TypeMode getType() {
        return type;
    }

    public void setType(TypeMode type) {
        this.type = type;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getTimePopular() {
        return timePopular;
    }

    public void setTimePopular(String timePopular) {
        this.timePopular = timePopular;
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

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public boolean isOwner() {
        return isOwner;
    }

    public void setOwner(boolean owner) {
        isOwner = owner;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public void setpKey(String pKey) {
        this.pKey = pKey;
    }

    public String getpKey() {
        return pKey;
    }

    public int getAccept() {
        return accept;
    }

    public void setAccept(int accept) {
        this.accept = accept;
    }

    public String getBucket() {
        return bucket;
    }

    public void setBucket(String bucket) {
        this.bucket = bucket;
    }

    public String getEndpoint() {
        return endpoint;
    }

    public void setEndpoint(String endpoint) {
        this.endpoint = endpoint;
    }

    public float getProgress() {
        return progress;
    }

    public void setProgress(float progress) {
        this.progress = progress;
    }

    public boolean isHasClick() {
        return hasClick;
    }

    public void setHasClick(boolean hasClick) {
        this.hasClick = hasClick;
    }

    public String getCover2PicPath() {
        return cover2PicPath;
    }

    public void setCover2PicPath(String cover2PicPath) {
        this.cover2PicPath = cover2PicPath;
    }

    public boolean isHasDownload() {
        return hasDownload;
    }

    public void setHasDownload(boolean hasDownload) {
        this.hasDownload = hasDownload;
    }

    public boolean isExpire() {
        return expire;
    }

    public void setExpire(boolean expire) {
        this.expire = expire;
    }

    public String getCoverIDRPath() {
        return coverIDRPath;
    }

    public void setCoverIDRPath(String coverIDRPath) {
        this.coverIDRPath = coverIDRPath;
    }

    public int getDownloadPro() {
        return downloadPro;
    }

    public void setDownloadPro(int downloadPro) {
        this.downloadPro = downloadPro;
    }

    public String getMark() {
        return mark;
    }

    public void setMark(String mark) {

        this.mark = mark;
    }

    public int getOssFromId() {
        return ossFromId;
    }

    public void setOssFromId(int ossFromId) {
        this.ossFromId = ossFromId;
    }

    public int getEventState() {
        return eventState;
    }

    public void setEventState(int eventState) {
        this.eventState = eventState;
    }

    public boolean isVip() {
        return isVip;
    }

    public void setVip(boolean vip) {
        isVip = vip;
    }

    @Override
    public String toString() {
        return "HistoricalMsg{" +
        "deviceSn='" + deviceSn + '\'' +
        ", deviceName='" + deviceName + '\'' +
        ", fileName='" + fileName + '\'' +
        ", length=" + length +
        ", type=" + type +
        ", time='" + time + '\'' +
        ", timePopular='" + timePopular + '\'' +
        ", coverDownloadState=" + coverDownloadState +
        ", coverPicPath='" + coverPicPath + '\'' +
        ", cover2PicPath='" + cover2PicPath + '\'' +
        ", coverIDRPath='" + coverIDRPath + '\'' +
        ", isCheck=" + isCheck +
        ", isEditMode=" + isEditMode +
        ", duration=" + duration +
        ", isOwner=" + isOwner +
        ", date=" + date +
        ", pKey='" + pKey + '\'' +
        ", accept=" + accept +
        ", bucket='" + bucket + '\'' +
        ", endpoint='" + endpoint + '\'' +
        ", progress=" + progress +
        ", hasClick=" + hasClick +
        ", hasDownload=" + hasDownload +
        ", expire=" + expire +
        ", downloadPro=" + downloadPro +
        ", ossFromId=" + ossFromId +
        ", isVip=" + isVip +
        '}';
    }

    @Override
    public int hashCode() {
        return fileName.hashCode();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        HistoricalMsg that = (HistoricalMsg) o;
        return fileName.equals(that.fileName);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.deviceSn);
        dest.writeString(this.deviceName);
        dest.writeString(this.fileName);
        dest.writeLong(this.length);
        dest.writeParcelable(this.type, flags);
        dest.writeString(this.time);
        dest.writeString(this.timePopular);
        dest.writeString(this.coverPicPath);
        dest.writeString(this.cover2PicPath);
        dest.writeString(this.coverIDRPath);
        dest.writeByte(this.isCheck ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isEditMode ? (byte) 1 : (byte) 0);
        dest.writeLong(this.duration);
        dest.writeString(this.mark);
        dest.writeByte(this.isOwner ? (byte) 1 : (byte) 0);
        dest.writeString(this.pKey);
        dest.writeInt(this.accept);
        dest.writeString(this.bucket);
        dest.writeString(this.endpoint);
        dest.writeFloat(this.progress);
        dest.writeByte(this.hasClick ? (byte) 1 : (byte) 0);
        dest.writeByte(this.hasDownload ? (byte) 1 : (byte) 0);
        dest.writeByte(this.expire ? (byte) 1 : (byte) 0);
        dest.writeInt(this.downloadPro);
        dest.writeInt(this.ossFromId);
        dest.writeInt(this.eventState);
        dest.writeByte(this.isVip ? (byte) 1 : (byte) 0);
        dest.writeLong(this.date != null ? this.date.getTime() : -1);
        dest.writeInt(this.coverDownloadState == null ? -1 : this.coverDownloadState.ordinal());
    }

    protected HistoricalMsg(Parcel in) {
        this.deviceSn = in.readString();
        this.deviceName = in.readString();
        this.fileName = in.readString();
        this.length = in.readLong();
        this.type = in.readParcelable(TypeMode.class.getClassLoader());
        this.time = in.readString();
        this.timePopular = in.readString();
        this.coverPicPath = in.readString();
        this.cover2PicPath = in.readString();
        this.coverIDRPath = in.readString();
        this.isCheck = in.readByte() != 0;
        this.isEditMode = in.readByte() != 0;
        this.duration = in.readLong();
        this.mark = in.readString();
        this.isOwner = in.readByte() != 0;
        this.pKey = in.readString();
        this.accept = in.readInt();
        this.bucket = in.readString();
        this.endpoint = in.readString();
        this.progress = in.readFloat();
        this.hasClick = in.readByte() != 0;
        this.hasDownload = in.readByte() != 0;
        this.expire = in.readByte() != 0;
        this.downloadPro = in.readInt();
        this.ossFromId = in.readInt();
        this.eventState = in.readInt();
        this.isVip = in.readByte() != 0;
        long tmpDate = in.readLong();
        this.date = tmpDate == -1 ? null : new Date(tmpDate);
        int tmpCoverDownloadState = in.readInt();
        this.coverDownloadState = tmpCoverDownloadState == -1 ? null : CoverDownloadState.values()[tmpCoverDownloadState];
    }

    public static final Creator<HistoricalMsg> CREATOR = new Creator<HistoricalMsg>() {
        @Override
        public HistoricalMsg createFromParcel(Parcel source) {
            return new HistoricalMsg(source);
        }

        @Override
        public HistoricalMsg[] newArray(int size) {
            return new HistoricalMsg[size];
        }
    };
}
