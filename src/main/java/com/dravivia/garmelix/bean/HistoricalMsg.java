/*
 * Holds one history record as a mutable bean and flattens it to an Android Parcel so it can be
 * passed between components. writeToParcel and the Parcel constructor are a pair: they must list
 * the fields in the same order and with the same primitive widths. A null Date or
 * CoverDownloadState travels as a -1 sentinel, and TypeMode travels through its own Parcelable
 * CREATOR. Equality and hashing look only at fileName, so collections treat two records with the
 * same file name as one record.
 */
package com.dravivia.garmelix.bean;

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
    private int downloadPro;
    private int ossFromId;
    private CoverDownloadState coverDownloadState;
    private String coverPicPath;
    private String coverIDRPath;
    private boolean isVip;

    public boolean isVip() {
        return isVip;
    }

    public void setVip(boolean vip) {
        isVip = vip;
    }

    /**
     * Leaves every field at its Java default (null, 0, false), so callers fill the record through
     * setters; fileName must be set before equals or hashCode is used.
     */
    public HistoricalMsg() {

    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, which is not declaration order:
     * the two cover paths come right after timePopular. A field added, removed or moved on one
     * side only shifts every later read.
     */
    protected HistoricalMsg(Parcel in) {
        // readString returns null for a string written as null, so any String field here may be
        // null after unparcelling.
        deviceSn = in.readString();
        deviceName = in.readString();
        fileName = in.readString();
        length = in.readLong();
        type = in.readParcelable(TypeMode.class.getClassLoader());
        time = in.readString();
        timePopular = in.readString();
        coverPicPath = in.readString();
        coverIDRPath = in.readString();
        isCheck = in.readByte() != 0;
        isEditMode = in.readByte() != 0;
        duration = in.readLong();
        isOwner = in.readByte() != 0;
        pKey = in.readString();
        accept = in.readInt();
        bucket = in.readString();
        endpoint = in.readString();
        progress = in.readFloat();
        hasClick = in.readByte() != 0;
        hasDownload = in.readByte() != 0;
        expire = in.readByte() != 0;
        downloadPro = in.readInt();
        ossFromId = in.readInt();
        isVip = in.readByte() != 0;
        // The Date is read as epoch milliseconds, and -1 is the null marker written by
        // writeToParcel, so a Date whose getTime() is exactly -1 also comes back as null.
        long tmpDate = in.readLong();
        date = tmpDate == -1 ? null : new Date(tmpDate);
        // The state enum travels by ordinal, with -1 for null; ordinal 2, for example, maps back
        // to values()[2], so reordering or inserting CoverDownloadState constants changes what
        // existing parcels decode to.
        int tmpCoverDownloadState = in.readInt();
        coverDownloadState = tmpCoverDownloadState == -1 ? null : CoverDownloadState.values()[tmpCoverDownloadState];
    }

    /**
     * Android builds Parcelable objects through this public static CREATOR; createFromParcel
     * delegates to the protected Parcel constructor, and newArray only allocates an array of
     * nulls.
     */
    public static final Creator<HistoricalMsg> CREATOR = new Creator<HistoricalMsg>() {
        @Override
        public HistoricalMsg createFromParcel(Parcel in) {
            return new HistoricalMsg(in);
        }

        @Override
        public HistoricalMsg[] newArray(int size) {
            return new HistoricalMsg[size];
        }
    };

    /**
     * Returns 0 because no field is a file descriptor, which is the only content flag Parcelable
     * defines.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(deviceSn);
        dest.writeString(deviceName);
        dest.writeString(fileName);
        dest.writeLong(length);
        // writeParcelable records TypeMode's class name before its int value, or a null marker
        // when type is null, so the reading side needs TypeMode's class loader to resolve it.
        dest.writeParcelable(type, flags);
        dest.writeString(time);
        dest.writeString(timePopular);
        dest.writeString(coverPicPath);
        dest.writeString(coverIDRPath);
        // Each boolean is packed into one byte, 1 or 0, to match the readByte() != 0 reads in the
        // constructor.
        dest.writeByte((byte) (isCheck ? 1 : 0));
        dest.writeByte((byte) (isEditMode ? 1 : 0));
        dest.writeLong(duration);
        dest.writeByte((byte) (isOwner ? 1 : 0));
        dest.writeString(pKey);
        dest.writeInt(accept);
        dest.writeString(bucket);
        dest.writeString(endpoint);
        dest.writeFloat(progress);
        dest.writeByte((byte) (hasClick ? 1 : 0));
        dest.writeByte((byte) (hasDownload ? 1 : 0));
        dest.writeByte((byte) (expire ? 1 : 0));
        dest.writeInt(downloadPro);
        dest.writeInt(ossFromId);
        dest.writeByte((byte) (isVip ? 1 : 0));
        // A null date or cover state is flattened to -1 because writeLong and writeInt cannot
        // carry null.
        dest.writeLong(date != null ? date.getTime() : -1);
        dest.writeInt(coverDownloadState == null ? -1 : coverDownloadState.ordinal());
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

    public String getCoverIDRPath() {
        return coverIDRPath;
    }

    public void setCoverIDRPath(String coverIDRPath) {
        this.coverIDRPath = coverIDRPath;
    }

    public String getTimePopular() {
        return timePopular;
    }

    public void setTimePopular(String timePopular) {
        this.timePopular = timePopular;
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

    /**
     * Returns the stored Date itself, not a copy, so mutating the result changes this record;
     * setDate likewise keeps the caller's instance.
     */
    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public String getpKey() {
        return pKey;
    }

    public void setpKey(String pKey) {
        this.pKey = pKey;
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

    public int getDownloadPro() {
        return downloadPro;
    }

    public void setDownloadPro(int downloadPro) {
        this.downloadPro = downloadPro;
    }

    public int getOssFromId() {
        return ossFromId;
    }

    public void setOssFromId(int ossFromId) {
        this.ossFromId = ossFromId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        HistoricalMsg msg = (HistoricalMsg) o;

        // Identity is fileName alone, so fileName must be non-null here. Two records from
        // different devices or with different times still compare equal when their file names
        // match.
        return fileName.equals(msg.fileName);
    }

    @Override
    public int hashCode() {
        // Hashes the same single field that equals compares, which keeps the hashCode contract for
        // HashSet and HashMap.
        return fileName.hashCode();
    }
}
