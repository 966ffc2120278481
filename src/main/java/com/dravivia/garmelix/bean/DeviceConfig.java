/*
 * Holds per-product settings for a device. These are a vendor code, several image strings for
 * different screens, boolean feature flags for PIR, SD card, ring button and cloud storage, and
 * integer motion, resolution, intercom, network-change and device-type values. All members are
 * plain fields with getter and setter pairs and no checks. Defaults are Java's: false for every
 * flag, 0 for every int and null for every string.
 */
package com.dravivia.garmelix.bean;

public class DeviceConfig {
    private String oem;//厂商编号
    private String iconImg;//右上角水印
    private String productImg;//设备介绍页
    private boolean hasPir;//是否有PIR  获取设备实际PIR时,无设备实际值以服务器值为准,有设备实际值以设备实际进行判断是否有PIR
    /**
     * The setter is named setSDCardSupport, not setIsSDCardSupport, so code that builds accessor
     * names from the field name must use this form.
     */
    private boolean isSDCardSupport;//是否支持SD卡
    private boolean hasRingButton;//是否有按钮
    /**
     * Like the SD card flag, the setter drops the prefix and is named setCloudStorageDevice.
     */
    private boolean isCloudStorageDevice;//是否是云存设备
    /**
     * motionType, motionLevel and resolution have no coding defined in this class; whatever int is
     * set is returned unchanged.
     */
    private int motionType;
    private int motionLevel;
    private int resolution;
    private int intercom;//是否支持独立呼叫模式 0: 不支持 1:支持
    private String otaImg;//OTA设备图片
    private String sortImg;//wan-key设备图片
    /**
     * Stored as a plain int, so values other than the three listed are kept without error, and 0
     * means the value was never set.
     */
    private int motionValue;//pir 超灵敏度1 ,准确识别值3 ,稳定值5
    private int changeNet;//0 正常配网上报设备名称 1 改网过程上报设备名称
    private int deviceType;//设备类型 eg 门铃 门铃+IR
    private String singleImg;//只有产品子类id 为1的设备 使用

    public String getIconImg() {
        return iconImg;
    }

    public void setIconImg(String iconImg) {
        this.iconImg = iconImg;
    }

    public String getProductImg() {
        return productImg;
    }

    public void setProductImg(String productImg) {
        this.productImg = productImg;
    }

    public boolean isHasPir() {
        return hasPir;
    }

    public void setHasPir(boolean hasPir) {
        this.hasPir = hasPir;
    }

    public boolean isSDCardSupport() {
        return isSDCardSupport;
    }

    /**
     * The parameter name differs from the field, but the setter still writes isSDCardSupport.
     */
    public void setSDCardSupport(boolean hasSDCard) {
        isSDCardSupport = hasSDCard;
    }

    public boolean isHasRingButton() {
        return hasRingButton;
    }

    public void setHasRingButton(boolean hasRingButton) {
        this.hasRingButton = hasRingButton;
    }

    public boolean isCloudStorageDevice() {
        return isCloudStorageDevice;
    }

    /**
     * The setter writes the isCloudStorageDevice field even though its parameter drops the prefix.
     */
    public void setCloudStorageDevice(boolean cloudStorageDevice) {
        isCloudStorageDevice = cloudStorageDevice;
    }

    public String getOem() {
        return oem;
    }

    public void setOem(String oem) {
        this.oem = oem;
    }

    public int getMotionType() {
        return motionType;
    }

    public void setMotionType(int motionType) {
        this.motionType = motionType;
    }

    public int getMotionLevel() {
        return motionLevel;
    }

    public void setMotionLevel(int motionLevel) {
        this.motionLevel = motionLevel;
    }

    public String getSortImg() {
        return sortImg;
    }

    public void setSortImg(String sortImg) {
        this.sortImg = sortImg;
    }

    public String getOtaImg() {
        return otaImg;
    }

    public void setOtaImg(String otaImg) {
        this.otaImg = otaImg;
    }

    public int getMotionValue() {
        return motionValue;
    }

    public void setMotionValue(int motionValue) {
        this.motionValue = motionValue;
    }

    public int getResolution() {
        return resolution;
    }

    public void setResolution(int resolution) {
        this.resolution = resolution;
    }

    public int getIntercom() {
        return intercom;
    }

    public void setIntercom(int intercom) {
        this.intercom = intercom;
    }

    public int getChangeNet() {
        return changeNet;
    }

    public void setChangeNet(int changeNet) {
        this.changeNet = changeNet;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public String getSingleImg() {
        return singleImg;
    }

    public void setSingleImg(String singleImg) {
        this.singleImg = singleImg;
    }
}
