/*
 * Holds one cloud storage purchase offer (service and cycle lengths in days, product ID, trial
 * flag and trial days, first and current prices as text, and purchase state) and lets Android pass
 * it between components as a Parcelable. writeToParcel flattens a fixed subset of the fields in a
 * fixed order. The CREATOR rebuilds an instance through the protected Parcel constructor, which
 * must read those same fields in that same order.
 */
package com.garmelix.onlinehelp.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class CloudStorage  implements Parcelable {
    private int serviceDay;//服务时长：天
    private int cycleDays;	//周期时长（天）
    private String productID;//产品ID
    private  int isTrial;   //是否为试用商品：
    //0 为正常商品
    //1 为试用商品
    private int trialDays;  //试用时长：单位为天
    private  String firstPrice;  //首次价格：元
    private  String price;  //当前价格：元
    private  int isBuy;  //是否已购买 0 未购买  1 为已购自动续费  2 非自动无费

    public CloudStorage() {
    }


    public int getCycleDays() {
        return cycleDays;
    }

    public String getFirstPrice() {
        return firstPrice;
    }

    public int getIsBuy() {
        return isBuy;
    }

    public String getPrice() {
        return price;
    }

    public String getProductID() {
        return productID;
    }

    public int getServiceDay() {
        return serviceDay;
    }

    /**
     * getTrial and getIsTrial both read isTrial, and setTrial and setIsTrial both write it, so
     * either pair can be used.
     */
    public int getTrial() {
        return isTrial;
    }

    public int getTrialDays() {
        return trialDays;
    }

    public void setCycleDays(int cycleDays) {
        this.cycleDays = cycleDays;
    }

    public void setFirstPrice(String firstPrice) {
        this.firstPrice = firstPrice;
    }

    public void setIsBuy(int isBuy) {
        this.isBuy = isBuy;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setProductID(String productID) {
        this.productID = productID;
    }

    public void setServiceDay(int serviceDay) {
        this.serviceDay = serviceDay;
    }

    public void setTrial(int trial) {
        isTrial = trial;
    }

    public int getIsTrial() {
        return isTrial;
    }

    public void setIsTrial(int trial) {
        isTrial = trial;
    }

    public void setTrialDays(int trialDays) {
        this.trialDays = trialDays;
    }
    @Override
    public int describeContents() {   //内容描述
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {    //写入
        // This order is the wire format: the Parcel constructor reads four ints and then two
        // strings in exactly this sequence. Changing one side alone shifts every later value into
        // the wrong field.
        dest.writeInt(serviceDay);
        dest.writeInt(cycleDays);
        dest.writeInt(trialDays);
        dest.writeInt(isTrial);
        dest.writeString(productID);
        dest.writeString(firstPrice);
    }
    /**
     * Android looks up this static CREATOR field to rebuild single instances and arrays when
     * reading from a Parcel.
     */
    public static final Creator<CloudStorage> CREATOR = new Creator<CloudStorage>() {  //获取
        @Override
        public CloudStorage createFromParcel(Parcel in) {
            return new CloudStorage(in);
        }

        @Override
        public CloudStorage[] newArray(int size) {
            return new CloudStorage[size];
        }
    };
    /**
     * A read in the wrong position, such as trialDays before cycleDays, silently swaps the two
     * values, since both are ints and no error is raised.
     */
    protected CloudStorage(Parcel dest) {    //读取  注意读取的顺序跟写入一致
        this.serviceDay = dest.readInt();
        this.cycleDays = dest.readInt();
        this.trialDays = dest.readInt();
        this.isTrial = dest.readInt();
        this.productID = dest.readString();
        this.firstPrice = dest.readString();

    }
}
