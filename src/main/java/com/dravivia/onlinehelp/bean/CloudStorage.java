/*
 * Holds one cloud storage offer (purchase and trial flags, day counts, product ID and price
 * strings) and carries it between Android components as a Parcelable. writeToParcel and the Parcel
 * constructor must handle fields in the same order. isBuy and price are not written to the parcel,
 * so a copy rebuilt from one has 0 and null for them.
 */
package com.dravivia.onlinehelp.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class CloudStorage implements Parcelable {

    private int isBuy;
    private int serviceDay;
    private int cycleDays;
    private int trialDays;
    private int isTrial;
    private String productID;

    public int getIsBuy() {
        return isBuy;
    }

    public void setIsBuy(int isBuy) {
        this.isBuy = isBuy;
    }

    public String getFirstPrice() {
        return firstPrice;
    }

    public void setFirstPrice(String firstPrice) {
        this.firstPrice = firstPrice;
    }

    private String firstPrice;

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    private String price;

    public String getProductID() {
        return productID;
    }

    public void setProductID(String productID) {
        this.productID = productID;
    }

    public CloudStorage() {
    }

    /**
     * Reads four ints and then two strings in exactly the order writeToParcel writes them;
     * reordering or adding a field on one side only shifts every later value.
     */
    protected CloudStorage(Parcel in) {
        serviceDay = in.readInt();
        cycleDays = in.readInt();
        trialDays = in.readInt();
        isTrial = in.readInt();
        productID = in.readString();
        firstPrice = in.readString();
    }

    /**
     * Parcel looks up this static field, which must be named CREATOR, to rebuild single objects
     * and arrays.
     */
    public static final Creator<CloudStorage> CREATOR = new Creator<CloudStorage>() {
        @Override
        public CloudStorage createFromParcel(Parcel in) {
            return new CloudStorage(in);
        }

        @Override
        public CloudStorage[] newArray(int size) {
            return new CloudStorage[size];
        }
    };

    public int getServiceDay() {
        return serviceDay;
    }

    public void setServiceDay(int serviceDay) {
        this.serviceDay = serviceDay;
    }

    public int getCycleDays() {
        return cycleDays;
    }

    public void setCycleDays(int cycleDays) {
        this.cycleDays = cycleDays;
    }

    public int getTrialDays() {
        return trialDays;
    }

    public void setTrialDays(int trialDays) {
        this.trialDays = trialDays;
    }

    public int getTrial() {
        return isTrial;
    }

    public void setTrial(int trial) {
        isTrial = trial;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(serviceDay);
        dest.writeInt(cycleDays);
        dest.writeInt(trialDays);
        dest.writeInt(isTrial);
        dest.writeString(productID);
        dest.writeString(firstPrice);
    }
}
