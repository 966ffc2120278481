/*
 * Mutable description of one device's capabilities and settings, made of int codes, four booleans,
 * an oem string and five image strings. It has no logic and no serialization of its own. Each
 * field has one getter and one setter, and values are stored unchanged.
 */
package com.garmelix.doorbell.bean;

public class DeviceConfig {
    private int bsTrackMode;
    private int bulbSenso;
    private int changeNet;
    /**
     * These boolean accessors add the bean "is" prefix to the field name, giving isHasPir and
     * isHasRingButton. By JavaBeans naming, those accessors still map to properties named hasPir
     * and hasRingButton.
     */
    private boolean hasPir;
    private boolean hasRingButton;
    private int intercom;
    private int lightLeve;
    /**
     * motionLevel, motionType and motionValue are separate ints with no link enforced between
     * them, so setting one leaves the others as they were.
     */
    private int motionLevel;
    private int motionType;
    private String oem;
    private int resolution;
    private int mobileTriggerLightEnabled;
    private int motionValue;
    /**
     * Here the is prefix is part of the field name itself, so the accessors are
     * isCloudStorageDevice and isSDCardSupport. Bean naming therefore yields properties
     * cloudStorageDevice and SDCardSupport rather than the field names. This matters to any code
     * that binds by field name instead of by accessor.
     */
    private boolean isCloudStorageDevice;
    private boolean isSDCardSupport;

    private int deviceType;
    private int dualcamera;
    private int nnLabel;
    /**
     * cNightMode has a lower-case letter before a capital, so its accessors are getcNightMode and
     * setcNightMode rather than getCNightMode.
     */
    private int cNightMode;


    /**
     * The image fields are plain strings with no format check, and any left unset stay null.
     */
    private String iconImg;
    private String productImg;
    private String singleImg;
    private String sortImg;
    private String otaImg;

    public int getBsTrackMode() {
        return bsTrackMode;
    }

    public int getBulbSenso() {
        return bulbSenso;
    }

    public int getChangeNet() {
        return changeNet;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public int getDualcamera() {
        return dualcamera;
    }

    public String getIconImg() {
        return iconImg;
    }

    public int getIntercom() {
        return intercom;
    }

    public int getLightLeve() {
        return lightLeve;
    }

    public int getMobileTriggerLightEnabled() {
        return mobileTriggerLightEnabled;
    }

    public int getMotionLevel() {
        return motionLevel;
    }

    public int getMotionType() {
        return motionType;
    }

    public int getMotionValue() {
        return motionValue;
    }

    public int getNnLabel() {
        return nnLabel;
    }

    public String getOem() {
        return oem;
    }

    public String getOtaImg() {
        return otaImg;
    }

    public String getProductImg() {
        return productImg;
    }

    public int getResolution() {
        return resolution;
    }

    public String getSingleImg() {
        return singleImg;
    }

    public String getSortImg() {
        return sortImg;
    }

    public int getcNightMode() {
        return cNightMode;
    }

    public boolean isCloudStorageDevice() {
        return isCloudStorageDevice;
    }

    public boolean isHasPir() {
        return hasPir;
    }

    public boolean isHasRingButton() {
        return hasRingButton;
    }

    public boolean isSDCardSupport() {
        return isSDCardSupport;
    }

    public void setBsTrackMode(int bsTrackMode) {
        this.bsTrackMode = bsTrackMode;
    }

    public void setBulbSenso(int bulbSenso) {
        this.bulbSenso = bulbSenso;
    }
    public void setChangeNet(int changeNet) {
        this.changeNet = changeNet;
    }
    /**
     * The field keeps its is prefix while the parameter drops it, so the assignment needs no this
     * qualifier. setSDCardSupport below follows the same pattern.
     */
    public void setCloudStorageDevice(boolean cloudStorageDevice) {
        isCloudStorageDevice = cloudStorageDevice;
    }
    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public void setDualcamera(int dualcamera) {
        this.dualcamera = dualcamera;
    }

    public void setHasPir(boolean hasPir) {
        this.hasPir = hasPir;
    }

    public void setHasRingButton(boolean hasRingButton) {
        this.hasRingButton = hasRingButton;
    }

    public void setIconImg(String iconImg) {
        this.iconImg = iconImg;
    }

    public void setIntercom(int intercom) {
        this.intercom = intercom;
    }

    public void setLightLeve(int lightLeve) {
        this.lightLeve = lightLeve;
    }

    public void setMobileTriggerLightEnabled(int mobileTriggerLightEnabled) {
        this.mobileTriggerLightEnabled = mobileTriggerLightEnabled;
    }

    public void setMotionLevel(int motionLevel) {
        this.motionLevel = motionLevel;
    }

    public void setMotionType(int motionType) {
        this.motionType = motionType;
    }

    public void setMotionValue(int motionValue) {
        this.motionValue = motionValue;
    }

    public void setNnLabel(int nnLabel) {
        this.nnLabel = nnLabel;
    }

    public void setOem(String oem) {
        this.oem = oem;
    }

    public void setOtaImg(String otaImg) {
        this.otaImg = otaImg;
    }

    public void setProductImg(String productImg) {
        this.productImg = productImg;
    }

    public void setResolution(int resolution) {
        this.resolution = resolution;
    }

    public void setSDCardSupport(boolean SDCardSupport) {
        isSDCardSupport = SDCardSupport;
    }

    public void setSingleImg(String singleImg) {
        this.singleImg = singleImg;
    }

    public void setSortImg(String sortImg) {
        this.sortImg = sortImg;
    }

    public void setcNightMode(int cNightMode) {
        this.cNightMode = cNightMode;
    }

}
