/*
 * Describes one SD card recording entry as a mutable bean that setters fill and that moves between
 * Android components as a Parcel. The Parcel constructor and writeToParcel walk the fields in one
 * fixed order, so a field change must be made at the same spot on both sides. Two entries are
 * equal only when both file name and file size match, and the hash is built from those same two
 * values.
 */
package com.dravivia.garmelix.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

public class HistoricalMsgForSDCard implements Parcelable {
    /**
     * The first nine fields have package access, so other classes in this package can read and
     * write them directly without the setters.
     */
    String sn;  //设备SN
    String fileName;
    String time;
    long fileSize;
    /**
     * This duration is an int, unlike the long duration in HistoricalMsg, and is parcelled with
     * writeInt and readInt.
     */
    int duration;
    String endPoint;
    String bucket;
    TypeMode type;
    boolean hasReceive;
    private boolean isCheck;
    private boolean isEditMode;
    private boolean hasClick;
    private CoverDownloadState coverDownloadState;
    private String coverPicPath;
    private String coverPicPathOSS;
    private boolean hasDownload;

    public HistoricalMsgForSDCard() {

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

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public TypeMode getType() {
        return type;
    }

    public void setType(TypeMode type) {
        this.type = type;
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

    public boolean isHasClick() {
        return hasClick;
    }

    public void setHasClick(boolean hasClick) {
        this.hasClick = hasClick;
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

    public String getCoverPicPathOSS() {
        return coverPicPathOSS;
    }

    public void setCoverPicPathOSS(String coverPicPathOSS) {
        this.coverPicPathOSS = coverPicPathOSS;
    }

    public boolean isHasDownload() {
        return hasDownload;
    }

    public void setHasDownload(boolean hasDownload) {
        this.hasDownload = hasDownload;
    }

    /**
     * Reads in writeToParcel's field order; TypeMode comes back through its CREATOR via
     * readParcelable, and a String written as null reads back as null.
     */
    protected HistoricalMsgForSDCard(Parcel in) {
        sn = in.readString();
        fileName = in.readString();
        time = in.readString();
        fileSize = in.readLong();
        duration = in.readInt();
        endPoint = in.readString();
        bucket = in.readString();
        type = in.readParcelable(TypeMode.class.getClassLoader());
        // hasReceive travels as a full int compared with 1, while the neighbouring flags use one
        // byte each read as nonzero. Each read's width must match its write, or every later field
        // shifts.
        hasReceive = in.readInt() == 1;
        isCheck = in.readByte() != 0;
        isEditMode = in.readByte() != 0;
        hasClick = in.readByte() != 0;
        coverPicPath = in.readString();
        coverPicPathOSS = in.readString();
        hasDownload = in.readByte() != 0;
    }

    /**
     * Parcelable requires this public static CREATOR; createFromParcel delegates to the protected
     * Parcel constructor.
     */
    public static final Creator<HistoricalMsgForSDCard> CREATOR = new Creator<HistoricalMsgForSDCard>() {
        @Override
        public HistoricalMsgForSDCard createFromParcel(Parcel in) {
            return new HistoricalMsgForSDCard(in);
        }

        @Override
        public HistoricalMsgForSDCard[] newArray(int size) {
            return new HistoricalMsgForSDCard[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(sn);
        dest.writeString(fileName);
        dest.writeString(time);
        dest.writeLong(fileSize);
        dest.writeInt(duration);
        dest.writeString(endPoint);
        dest.writeString(bucket);
        dest.writeParcelable(type, flags);
        // Written as the int 1 or 0 to pair with the readInt() == 1 check.
        dest.writeInt(hasReceive ? 1 : 0);
        dest.writeByte((byte) (isCheck ? 1 : 0));
        dest.writeByte((byte) (isEditMode ? 1 : 0));
        dest.writeByte((byte) (hasClick ? 1 : 0));
        dest.writeString(coverPicPath);
        dest.writeString(coverPicPathOSS);
        dest.writeInt(hasDownload ? 1 : 0);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        HistoricalMsgForSDCard card = (HistoricalMsgForSDCard) o;
        // Both fileName and fileSize must match, so the same name with sizes 1024 and 2048 counts
        // as two entries; fileName must be non-null here.
        return fileSize == card.fileSize &&
                fileName.equals(card.fileName);
    }

    @Override
    public int hashCode() {

        // Objects.hash combines fileName with the boxed fileSize, covering exactly the fields that
        // equals compares, as HashSet and HashMap require.
        return Objects.hash(fileName, fileSize);
    }
}
