/*
 * Carries an int event code and a nested Data record of product values, and lets both be written
 * into and rebuilt from an Android Parcel. writeToParcel writes event, then Data through
 * writeParcelable, which calls Data.writeToParcel. CREATOR rebuilds objects through the protected
 * Parcel constructors, which read the values back in the same order. The public no-argument
 * constructors and the setters build instances by hand.
 */
package com.garmelix.doorbell.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 商品点击Bean
 */
public class ExpandItemClick implements Parcelable {

    /**
     * Android's Parcelable contract looks up this static CREATOR field when unmarshalling;
     * createFromParcel passes the Parcel to the protected constructor.
     */
    public static final Parcelable.Creator<ExpandItemClick> CREATOR = new Parcelable.Creator<ExpandItemClick>() {
        @Override
        public ExpandItemClick createFromParcel(Parcel source) {
            return new ExpandItemClick(source);
        }

        @Override
        public ExpandItemClick[] newArray(int size) {
            // Returns an array of the requested length that holds only nulls.
            return new ExpandItemClick[size];
        }
    };
    /**
     * May be null: writeParcelable records a null marker, and readParcelable then returns null.
     */
    Data data;
    int event;

    /**
     * 商品数据Bean
     */
    public static class Data implements Parcelable {


        public static final Parcelable.Creator<Data> CREATOR = new Parcelable.Creator<Data>() {
            @Override
            public Data createFromParcel(Parcel source) {
                return new Data(source);
            }

            @Override
            public Data[] newArray(int size) {
                return new Data[size];
            }
        };
        String cloudProductId;
        int countdown;
        String content;
        String currency;
        int cycleDays;
        int discount;
        int jumpType;
        String jumpUrl;
        String price;

        public Data() {
        }

        /**
         * Returning 0 tells the Parcel that none of the written values is a file descriptor.
         */
        @Override
        public int describeContents() {
            return 0;
        }

        public String getCloudProductId() {
            return this.cloudProductId;
        }

        public String getContent() {
            return this.content;
        }

        public int getCountdown() {
            return this.countdown;
        }

        public String getCurrency() {
            return this.currency;
        }

        public int getCycleDays() {
            return this.cycleDays;
        }

        public int getDiscount() {
            return this.discount;
        }

        public int getJumpType() {
            return this.jumpType;
        }

        public String getJumpUrl() {
            return this.jumpUrl;
        }

        public String getPrice() {
            return this.price;
        }

        public void setCloudProductId(String cloudProductId) {
            this.cloudProductId = cloudProductId;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public void setCountdown(int countdown) {
            this.countdown = countdown;
        }

        public void setCurrency(String currency) {
            this.currency = currency;
        }

        public void setCycleDays(int cycleDays) {
            this.cycleDays = cycleDays;
        }

        public void setDiscount(int discount) {
            this.discount = discount;
        }

        public void setJumpType(int jumpType) {
            this.jumpType = jumpType;
        }

        public void setJumpUrl(String jumpUrl) {
            this.jumpUrl = jumpUrl;
        }

        public void setPrice(String price) {
            this.price = price;
        }

        @Override
        public void writeToParcel(Parcel parcel, int flags) {
            parcel.writeInt(this.discount);
            parcel.writeString(this.currency);
            parcel.writeString(this.cloudProductId);
            parcel.writeString(this.price);
            parcel.writeInt(this.cycleDays);
            parcel.writeInt(this.jumpType);
            parcel.writeInt(this.countdown);
            parcel.writeString(this.content);
            parcel.writeString(this.jumpUrl);
        }

        /**
         * Mirrors writeToParcel read for read; a null string written by writeString comes back as
         * null from readString.
         */
        protected Data(Parcel source) {
            this.discount = source.readInt();
            this.currency = source.readString();
            this.cloudProductId = source.readString();
            this.price = source.readString();
            this.cycleDays = source.readInt();
            this.jumpType = source.readInt();
            this.countdown = source.readInt();
            this.content = source.readString();
            this.jumpUrl = source.readString();
        }
    }

    /**
     * Reads event before data to match writeToParcel. Data's class loader is used to load the
     * class whose name writeParcelable recorded.
     */
    protected ExpandItemClick(Parcel source) {
        this.event = source.readInt();
        this.data = (Data) source.readParcelable(Data.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public ExpandItemClick() {
    }

    public Data getData() {
        return this.data;
    }

    public int getEvent() {
        return this.event;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public void setEvent(int event) {
        this.event = event;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(this.event);
        // flags are passed unchanged to the nested Data.writeToParcel.
        parcel.writeParcelable(this.data, flags);
    }
}
