/*
 * Holds one cloud storage plan as a plain bean whose fields are each reachable under several
 * accessor names. Writing through any alias changes what every other alias of that field returns.
 * Billing details start null and are filled in later through their setters. Equality and hash
 * depend only on osPayId.
 */
package sku.list;

import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.SkuDetails;

/**
 * A cloud storage plan: what the server says about it, with the billing details of its product
 * once billing has loaded them.
 */
public final class SkuItem {
    /**
     * Null until billing has loaded the product; getProduct and getAltProduct return this field
     * too.
     */
    private SkuDetails skuDetails = null;
    private ProductDetails productDetails = null;
    private String title = "";
    private String info = "";
    private int cycleDays = 0;
    private int serviceDays = 0;
    private String osPayId = "";
    private String price = "";
    private String price2 = "";     // "original|discounted" price text
    /**
     * Selection flag for the plan list, reachable under five accessor names.
     */
    private boolean hasCheck = false;
    private int isSubscribe = 0;    // 是否订阅商品
    private int group = 1;          // 1 normal, 2 and 3 family plans
    private int trialDays = 0;      // 试用天数
    private int hot = 0;            // 是否热销商品
    private int discount = 0;       // 折扣/优惠券
    private int isFirstSale = 0;    // 是否首购优惠

    public SkuDetails getSkuDetails() {
        return skuDetails;
    }

    public void setSkuDetails(SkuDetails skuDetails) {
        this.skuDetails = skuDetails;
    }

    public ProductDetails getProductDetails() {
        return productDetails;
    }

    public void setProductDetails(ProductDetails productDetails) {
        this.productDetails = productDetails;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public int getCycleDays() {
        return cycleDays;
    }

    public void setCycleDays(int cycleDays) {
        this.cycleDays = cycleDays;
    }

    public int getServiceDays() {
        return serviceDays;
    }

    public void setServiceDays(int serviceDays) {
        this.serviceDays = serviceDays;
    }

    public String getOsPayId() {
        return osPayId;
    }

    public void setOsPayId(String osPayId) {
        this.osPayId = osPayId;
    }

    // The product id under the names the billing code and the purchase screens use
    public String getId() {
        return osPayId;
    }

    /**
     * setId and setSkuId both write osPayId, so after setId with a value, getOsPayId, getSkuId and
     * getSubsId all return it.
     */
    public void setId(String osPayId) {
        this.osPayId = osPayId;
    }

    public String getSkuId() {
        return osPayId;
    }

    public void setSkuId(String osPayId) {
        this.osPayId = osPayId;
    }

    /**
     * No setSubsId exists; this id changes through setOsPayId, setId or setSkuId.
     */
    public String getSubsId() {
        return osPayId;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getPrice2() {
        return price2;
    }

    public void setPrice2(String price2) {
        this.price2 = price2;
    }

    /**
     * Same field as getPrice2, the original|discounted text pair.
     */
    public String getPriceRange() {
        return price2;
    }

    public void setPriceRange(String price2) {
        this.price2 = price2;
    }

    public boolean getHasCheck() {
        return hasCheck;
    }

    public void setHasCheck(boolean hasCheck) {
        this.hasCheck = hasCheck;
    }

    /**
     * isSelected, getSelected and setSelected read and write hasCheck, like getHasCheck and
     * setHasCheck.
     */
    public boolean isSelected() {
        return hasCheck;
    }

    public boolean getSelected() {
        return hasCheck;
    }

    public void setSelected(boolean hasCheck) {
        this.hasCheck = hasCheck;
    }

    public int getIsSubscribe() {
        return isSubscribe;
    }

    public void setIsSubscribe(int isSubscribe) {
        this.isSubscribe = isSubscribe;
    }

    public int getSubscribeType() {
        return isSubscribe;
    }

    /**
     * setSubscribeType and setIsSubscribe write one field, so the last call wins.
     */
    public void setSubscribeType(int isSubscribe) {
        this.isSubscribe = isSubscribe;
    }

    public int getGroup() {
        return group;
    }

    public void setGroup(int group) {
        this.group = group;
    }

    /**
     * getType and setType use the group field, e.g. setType(2) makes getGroup return 2.
     */
    public int getType() {
        return group;
    }

    public void setType(int group) {
        this.group = group;
    }

    public int getTrialDays() {
        return trialDays;
    }

    public void setTrialDays(int trialDays) {
        this.trialDays = trialDays;
    }

    public int getHot() {
        return hot;
    }

    public void setHot(int hot) {
        this.hot = hot;
    }

    public int getDiscount() {
        return discount;
    }

    public void setDiscount(int discount) {
        this.discount = discount;
    }

    public int getIsFirstSale() {
        return isFirstSale;
    }

    public void setIsFirstSale(int isFirstSale) {
        this.isFirstSale = isFirstSale;
    }

    public int getFirstSaleType() {
        return isFirstSale;
    }

    /**
     * setFirstSaleType and setIsFirstSale share isFirstSale.
     */
    public void setFirstSaleType(int isFirstSale) {
        this.isFirstSale = isFirstSale;
    }

    // Read by the history player's plan dialog
    public SkuDetails getProduct() {
        return skuDetails;
    }

    /**
     * Returns skuDetails like getProduct; productDetails is reached only through
     * getProductDetails.
     */
    public SkuDetails getAltProduct() {
        return skuDetails;
    }

    /**
     * The dialog's free count is the trial days, getDays the service days and getCycleCount the
     * cycle days.
     */
    public int getFreeCount() {
        return trialDays;
    }

    public int getDays() {
        return serviceDays;
    }

    public int getCycleCount() {
        return cycleDays;
    }

    @Override
    public boolean equals(Object other) {
        // Only the product id decides equality: two items with the same osPayId but different
        // prices or titles are equal, so a HashSet keeps only the first.
        if (this == other) return true;
        if (other == null || getClass() != other.getClass()) return false;
        return osPayId.equals(((SkuItem) other).osPayId);
    }

    /**
     * Hash from osPayId alone, matching equals so equal items land in the same bucket.
     */
    @Override
    public int hashCode() {
        return osPayId.hashCode();
    }
}
