/*
 * Holds the state the app keeps for one doorbell device: identity, location, firmware and update
 * data, cloud-storage and subscription flags, sensor and light settings, unread counters and
 * advertising data. Every field has a plain getter and setter that store values unchecked. The
 * class implements Parcelable so a whole Device can be passed between Android components.
 * writeToParcel flattens the carried fields into a Parcel in one fixed sequence, and the protected
 * Device(Parcel) constructor, reached through CREATOR, reads them back in that same sequence.
 * Equality and hashing look only at sn, so two instances with the same sn count as one device in
 * sets and maps.
 */
package com.garmelix.doorbell.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * Field initializers run for both constructors, but the Parcel constructor then overwrites every
 * field it reads. The non-zero defaults below therefore survive only on the no-argument path,
 * while isRun, which the stream skips, keeps its initializer either way.
 */
public class Device implements Parcelable {
    /**
     * Leaves each field at its initializer: ringVolume 100, status 2, cycleDays 7 and
     * playbackOssRowCount 1. isFreeService, powerMode and ledState start at -1, totlePrice is
     * empty, and ExpandItemClick and AdmobConfigModel are fresh instances. Other numbers are 0,
     * booleans false and references null.
     */
    public Device() {
    }

    private int id;//数据库主键
    private String sn;//设备sn号
    private double lat;//地址维度
    private double lng;//地址经度
    private boolean isOwner;//判断用户是所有人还是访客
    private String name;//设备名称
    private String alias;//设备别名
    private boolean hasPir;//是否有探测区域
    private int mode;//监测模式：常规压缩监测，超分辨率监测
    private int batteryLevel;//电量级别：高[3-6], 中[2], 低[1]
    /**
     * Unlike most fields, this one and isChecked below have package access, so other classes in
     * this package can change them without going through setHasBatteryLevelData or setChecked.
     */
    boolean hasBatteryLevelData;
    boolean isChecked;//是否选中
    private int notification;//apns推送no-notification通知
    private int init;//初始化状态
    private String mac;
    private String firmwareVer;//当前WIFI版本
    private String mcuVer;//当前MCU版本
    private String oem;//获取oem的key值
    private int order;
    private int isVip;
    private int state;//当前状态
    private int dateline;//日期
    private int PIR;//红外警器状态值
    private int pirDuration;//PIR警告间隔时间，单位：秒

    private String currentFirmwareVer;//当前wifi版本号
    private String currentMCUVer;//当前硬件本号
    private String downloadURL;	//固件下载地址
    private int isForce;//更新标识
    private boolean needUpdateAPK; //app更新可用标识
    private int latest;//最新版本标识
    private int apkVersion;//apk最新版本号
    private int unReadCount;//发送未读后消息数量
    private int unReadEventsCount;//未读事件个数
    private int unReadAdvertiseCount;//未读广告个数
    private int wifi;//当前wifi
    private int ossFromId;
    private String endpoint;
    private String bucket;
    private int sdFreeSize;//sd剩余空间
    private int sdSize;//sd卡大小
    /**
     * The default 100 lies inside the noted range. setRingVolume does no range check, so any int
     * it is given is kept and parceled unchanged.
     */
    private int ringVolume = 100;//响铃音量，最大值:128 最小值:20
    private String timezone;//时区
    private int updatePro;//更新功能
    /**
     * Starts at 2, so a newly built Device counts as having a network until a setter or a Parcel
     * supplies another value.
     */
    private int status = 2; // 设备网络状态 2:有网络, 0: 无网络
    private int cycleDays = 7;//设备已开启循环录制天数
    private int serviceDays;//设置使用的天数
    private String expDate;//设备使用到期时间
    private int leftDays;//设备使用到期时间，剩余天数
    /**
     * Starts at -1, which matches neither listed value, so an instance whose service type was
     * never set can be told apart from one set to 0 or 1.
     */
    private int isFreeService = -1;//是否是初次免费服务 0普通服务--1初次免费服务
    private int upgradeCloud;//扩容
    private String iconImg;
    private String productImg;
    private String doorbellDiagram;
    private boolean isSDCardSupport;//是否支持SD卡
    private boolean hasRingButton;//是否有呼叫按钮
    private boolean isCloudStorageDevice;//是否为云存储设备
    private String[] cloudProducts;//云存储产品
    private int cloudService;//云存储录制模式设置：1=0（按照人）、2=1(按照时间)
    private int motionType; //人体检测 = 1,移动检测 = 2
    private int motionLevel; //移动检测灵敏度 [high – 80， middle – 50, low – 20]
    private String sortImg;
    private String otaImg;
    private String singleImg;
    private int motionValue;
    private int resolution; //分辨率
    private int changeNet; //网络变化标志
    private int deviceType; //设备类型
    private int pwrPir; //设备人体红外的状态 0 - 关， 1 -开（低电状态给设备设置的）
    private int exceptionPir;   //电池填充异常，红外出错 0 正常， 1 异常
    private int subID;
    private int productID;
    private int subscriptionStatus;
    private String subscriptionID;
    private int intercom;   //双向语音对讲功能, 标识是否可用
    /**
     * This array and serviceDisplay below start null. A null array is written with a negative
     * length and read back as null, so null survives a Parcel round trip while an empty array
     * comes back empty.
     */
    private int[] unReadCountArray;//未读消息，列表类型
    private int[] serviceDisplay;//云存服务，是否展示
    private int powerMode = -1;//设备供电(电池)模式, -1 未知； 0 低功耗， 1 普通
    private int ledState = -1;//0:表示关灯；非0:表示开灯；
    private int playbackOssRowCount = 1;//回看拉取OSS起始位置,1本天，2时间轴，默认是1
    private int ledOpenTime = 0;//开灯的时间
    /**
     * Public, so code outside the class can change it directly as well as through setRun; every
     * new instance starts with false.
     */
    public boolean isRun = false;
    private int serviceDaysHide = 0;//设备使用时长，默认是0标识显示，1标识隐藏
    private int bsTrackModeEnabled;////是否开启分格跟踪, 0默认不开启；1开启
    private String turntableUrl;//二维码链接地址
    private int playbackFree = 0;//回看套餐，是否验证URL，1时不验证
    private int enableLedLight = 0;//是否开启补光灯时间设置
    private int enableSetLedTime = 0;//是否开启补光灯默认开关闭
    private int motionBtnEnable = 0;//定时模式是否开启移动检测按钮显示开关
    private int cloudRrialUnsub = 0;//是否取消试用套餐
    private int cloudSubEntry = 0;//是否开启设备内部入口,默认不开启 0
    private int nnLabelEnabled = 0;//是否开启神经网络定义能力功能(条码/二维码识别)
    private int cNightModeEnabled = 0;//是否有彩色夜视功能
    private int reverseVideoEnabled = 0;//做水平翻转
    private int guardPositionEnabled = 0;//是否开启精灵大窗口
    private int detetionDeviceEnabled = 0;//跳转监测设备首页
    private int pantiltDeviceEnabled = 0;//跳转智能云台设备首页
    private int videoDefinitionSwitchEnabled = 0;//跳转流化b8设备首页
    private int webDeviceDetailEnabled = 0;//贝壳等设备是否开启h5展示页面
    private int hideHuman;//隐私屏蔽,0默认不屏蔽1屏蔽人
    private int discount = 0;//折扣
    /**
     * Starts as an empty string rather than null, so a new Device's price can be used as text
     * without a null check. A null set later is written and read back as null.
     */
    private String totlePrice = "";//价格
    private String cname;//别名，admob广告使用
    private int bsTrackMode;// 分格追踪模式
    private int cNightMode;//是否开启彩色夜视
    private int mobileTriggerLightEnabled;//手机触发灯光开关
    private int nnLabel;//智能标签
    private int bulbSenso;//是否有延时录制
    private int lightLeve;//补光亮度
    private int dualcamera;//双目
    private int humenSwitch;//人体侦测开关
    private int lastChargingDiffTime;//距离上次充电的时间，单位：秒
    private int visitors;//访客数量
    private int delivered;//快递包裹数量
    private int advertisementPosition;//广告位置
    /**
     * Null until set. It travels through writeTypedList and createTypedArrayList, so each element
     * must be a DeviceAdvertisement, and a null list stays null across a Parcel.
     */
    private List<DeviceAdvertisement> deviceAdvertisementList;//列表内容

    /**
     * Returns the stored list itself, so a caller's additions or removals change this Device's
     * list directly.
     */
    public List<DeviceAdvertisement> getDeviceAdvertisementList() {
        return deviceAdvertisementList;
    }

    public void setDeviceAdvertisementList(List<DeviceAdvertisement> deviceAdvertisementList) {
        this.deviceAdvertisementList = deviceAdvertisementList;
    }
    public int getAdvertisementPosition() {
        return advertisementPosition;
    }

    public void setAdvertisementPosition(int advertisementPosition) {
        this.advertisementPosition = advertisementPosition;
    }


    /**
     * Created with the object so getExpandItemClick returns an instance on a new Device. The
     * Parcel constructor replaces it with whatever was written, which may be null.
     */
    private ExpandItemClick expandItemClick = new ExpandItemClick();

    /**
     * Non-null on a new Device, unless setExpandItemClick has since stored null.
     */
    public ExpandItemClick getExpandItemClick() {
        return expandItemClick;
    }

    public void setExpandItemClick(ExpandItemClick expandItemClick) {
        this.expandItemClick = expandItemClick;
    }

    public int getHumenSwitch() {
        return humenSwitch;
    }
    public void setHumenSwitch(int humenSwitch) {
        this.humenSwitch = humenSwitch;
    }

    public int getLightLeve() {
        return lightLeve;
    }

    public void setLightLeve(int lightLeve) {
        this.lightLeve = lightLeve;
    }

    public int getDualcamera() {
        return dualcamera;
    }

    public void setDualcamera(int dualcamera) {
        this.dualcamera = dualcamera;
    }

    public int getBulbSenso() {
        return bulbSenso;
    }

    public void setBulbSenso(int bulbSenso) {
        this.bulbSenso = bulbSenso;
    }

    public int getNnLabel() {
        return nnLabel;
    }

    public void setNnLabel(int nnLabel) {
        this.nnLabel = nnLabel;
    }

    public int getMobileTriggerLightEnabled() {
        return mobileTriggerLightEnabled;
    }

    public void setMobileTriggerLightEnabled(int mobileTriggerLightEnabled) {
        this.mobileTriggerLightEnabled = mobileTriggerLightEnabled;
    }

    public int getcNightMode() {
        return cNightMode;
    }

    public void setcNightMode(int cNightMode) {
        this.cNightMode = cNightMode;
    }

    public int getBsTrackMode() {
        return bsTrackMode;
    }

    public void setBsTrackMode(int bsTrackMode) {
        this.bsTrackMode = bsTrackMode;
    }

    public String getCname() {
        return cname;
    }

    public void setCname(String cname) {
        this.cname = cname;
    }

    /**
     * Returns -1 on a new Device, until a setter or a Parcel supplies a value.
     */
    public int getLedState() {
        return ledState;
    }

    public void setLedState(int ledState) {
        this.ledState = ledState;
    }

    /**
     * Returns -1, the value the field's comment lists as unknown, until set or unparceled.
     */
    public int getPowerMode() {
        return powerMode;
    }

    public void setPowerMode(int powerMode) {
        this.powerMode = powerMode;
    }

    /**
     * Returns the internal array, not a copy, so writing into it changes what this Device reports
     * and what it parcels next.
     */
    public int[] getServiceDisplay() {
        return serviceDisplay;
    }

    public void setServiceDisplay(int[] serviceDisplay) {
        this.serviceDisplay = serviceDisplay;
    }

    public int getIntercom() {
        return intercom;
    }

    public void setIntercom(int intercom) {
        this.intercom = intercom;
    }

    public int getSubscriptionStatus() {
        return subscriptionStatus;
    }

    public void setSubscriptionStatus(int subscriptionStatus) {
        this.subscriptionStatus = subscriptionStatus;
    }

    public String getSubscriptionID() {
        return subscriptionID;
    }

    public void setSubscriptionID(String subscriptionID) {
        this.subscriptionID = subscriptionID;
    }

    public int getProductID() {
        return productID;
    }

    public void setProductID(int productID) {
        this.productID = productID;
    }

    public int getSubID() {
        return subID;
    }

    public void setSubID(int subID) {
        this.subID = subID;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public int getChangeNet() {
        return changeNet;
    }

    public void setChangeNet(int changeNet) {
        this.changeNet = changeNet;
    }

    public int getResolution() {
        return resolution;
    }

    public void setResolution(int resolution) {
        this.resolution = resolution;
    }

    public int getMotionValue() {
        return motionValue;
    }

    public void setMotionValue(int motionValue) {
        this.motionValue = motionValue;
    }

    public String getSingleImg() {
        return singleImg;
    }

    public void setSingleImg(String singleImg) {
        this.singleImg = singleImg;
    }

    public String getOtaImg() {
        return otaImg;
    }

    public void setOtaImg(String otaImg) {
        this.otaImg = otaImg;
    }

    public String getSortImg() {
        return sortImg;
    }

    public void setSortImg(String sortImg) {
        this.sortImg = sortImg;
    }

    public int getMotionLevel() {
        return motionLevel;
    }

    public void setMotionLevel(int motionLevel) {
        this.motionLevel = motionLevel;
    }

    public int getMotionType() {
        return motionType;
    }

    public void setMotionType(int motionType) {
        this.motionType = motionType;
    }

    public int getCloudService() {
        return cloudService;
    }

    public void setCloudService(int cloudService) {
        this.cloudService = cloudService;
    }

    /**
     * Like serviceDisplay, the stored array is handed out and taken in as is, so caller and Device
     * share one array.
     */
    public String[] getCloudProducts() {
        return cloudProducts;
    }

    public void setCloudProducts(String[] cloudProducts) {
        this.cloudProducts = cloudProducts;
    }

    /**
     * For booleans whose names start with "is", such as isCloudStorageDevice and isSDCardSupport,
     * the setter drops the prefix. For hasRingButton the getter becomes isHasRingButton.
     */
    public boolean isCloudStorageDevice() {
        return isCloudStorageDevice;
    }

    public void setCloudStorageDevice(boolean cloudStorageDevice) {
        isCloudStorageDevice = cloudStorageDevice;
    }

    public boolean isHasRingButton() {
        return hasRingButton;
    }

    public void setHasRingButton(boolean hasRingButton) {
        this.hasRingButton = hasRingButton;
    }

    public boolean isSDCardSupport() {
        return isSDCardSupport;
    }

    public void setSDCardSupport(boolean SDCardSupport) {
        isSDCardSupport = SDCardSupport;
    }

    public String getDoorbellDiagram() {
        return doorbellDiagram;
    }

    public void setDoorbellDiagram(String doorbellDiagram) {
        this.doorbellDiagram = doorbellDiagram;
    }

    public String getProductImg() {
        return productImg;
    }

    public void setProductImg(String productImg) {
        this.productImg = productImg;
    }

    public String getIconImg() {
        return iconImg;
    }

    public void setIconImg(String iconImg) {
        this.iconImg = iconImg;
    }

    public int getUpgradeCloud() {
        return upgradeCloud;
    }

    public void setUpgradeCloud(int upgradeCloud) {
        this.upgradeCloud = upgradeCloud;
    }

    /**
     * Returns -1 until a value is set or unparceled, following the field's initializer.
     */
    public int getIsFreeService() {
        return isFreeService;
    }

    public void setIsFreeService(int isFreeService) {
        this.isFreeService = isFreeService;
    }

    public int getLeftDays() {
        return leftDays;
    }

    public void setLeftDays(int leftDays) {
        this.leftDays = leftDays;
    }

    public String getExpDate() {
        return expDate;
    }

    public void setExpDate(String expDate) {
        this.expDate = expDate;
    }

    public int getServiceDays() {
        return serviceDays;
    }

    public void setServiceDays(int serviceDays) {
        this.serviceDays = serviceDays;
    }

    public int getCycleDays() {
        return cycleDays;
    }

    /**
     * The parameter is named recordDay, but the value goes into cycleDays, which getCycleDays and
     * the Parcel stream both use. A new Device reports 7 until this is called.
     */
    public void setCycleDays(int recordDay) {
        this.cycleDays = recordDay;
    }

    public int getUpdatePro() {
        return updatePro;
    }
    public void setUpdatePro(int updatePro) {
        this.updatePro = updatePro;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTimezone() {
        return timezone;
    }

    public void setTimezone(String timezone) {
        this.timezone = timezone;
    }

    /**
     * Returns 100 on a new Device; after unparceling it returns whatever the sending instance
     * held.
     */
    public int getRingVolume() {
        return ringVolume;
    }

    public void setRingVolume(int ringVolume) {
        this.ringVolume = ringVolume;
    }

    public int getSdFreeSize() {
        return sdFreeSize;
    }

    public void setSdFreeSize(int sdFreeSize) {
        this.sdFreeSize = sdFreeSize;
    }

    public int getSdSize() {
        return sdSize;
    }

    public void setSdSize(int sdSize) {
        this.sdSize = sdSize;
    }

    public String getEndpoint() {
        return endpoint;
    }

    public void setEndpoint(String endpoint) {
        this.endpoint = endpoint;
    }

    public String getBucket() {
        return bucket;
    }

    public void setBucket(String bucket) {
        this.bucket = bucket;
    }

    public int getOssFromId() {
        return ossFromId;
    }

    public void setOssFromId(int ossFromId) {
        this.ossFromId = ossFromId;
    }

    public int getWifi() {
        return wifi;
    }

    public void setWifi(int wifi) {
        this.wifi = wifi;
    }

    public int getUnReadEventsCount() {
        return unReadEventsCount;
    }

    public void setUnReadEventsCount(int unReadEventsCount) {
        this.unReadEventsCount = unReadEventsCount;
    }

    public int getUnReadCount() {
        return unReadCount;
    }

    public void setUnReadCount(int unReadCount) {
        this.unReadCount = unReadCount;
    }

    public int getApkVersion() {
        return apkVersion;
    }

    public void setApkVersion(int apkVersion) {
        this.apkVersion = apkVersion;
    }

    public int getLatest() {
        return latest;
    }

    public void setLatest(int latest) {
        this.latest = latest;
    }

    public boolean isNeedUpdateAPK() {
        return needUpdateAPK;
    }

    public void setNeedUpdateAPK(boolean needUpdateAPK) {
        this.needUpdateAPK = needUpdateAPK;
    }

    public int getIsForce() {
        return isForce;
    }

    public void setIsForce(int isForce) {
        this.isForce = isForce;
    }

    public String getDownloadURL() {
        return downloadURL;
    }

    public void setDownloadURL(String downloadURL) {
        this.downloadURL = downloadURL;
    }

    public String getMcuVer() {
        return mcuVer;
    }

    public void setMcuVer(String mcuVer) {
        this.mcuVer = mcuVer;
    }

    public String getFirmwareVer() {
        return firmwareVer;
    }

    public void setFirmwareVer(String firmwareVer) {
        this.firmwareVer = firmwareVer;
    }

    public int getPirDuration() {
        return pirDuration;
    }

    public void setPirDuration(int pirDuration) {
        this.pirDuration = pirDuration;
    }

    public int getPIR() {
        return PIR;
    }

    public void setPIR(int PIR) {
        this.PIR = PIR;
    }

    public int getDateline() {
        return dateline;
    }

    public void setDateline(int dateline) {
        this.dateline = dateline;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getIsVip() {
        return isVip;
    }

    public void setIsVip(int isVip) {
        this.isVip = isVip;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public String getOem() {
        return oem;
    }

    public void setOem(String oem) {
        this.oem = oem;
    }

    public String getCurrentMCUVer() {
        return currentMCUVer;
    }

    public void setCurrentMCUVer(String currentMCUVer) {
        this.currentMCUVer = currentMCUVer;
    }

    public String getCurrentFirmwareVer() {
        return currentFirmwareVer;
    }

    public void setCurrentFirmwareVer(String currentFirmwareVer) {
        this.currentFirmwareVer = currentFirmwareVer;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public int getInit() {
        return init;
    }

    public void setInit(int init) {
        this.init = init;
    }

    public int getNotification() {
        return notification;
    }

    public void setNotification(int notification) {
        this.notification = notification;
    }

    /**
     * Reads the package-access field, which other classes in this package may also assign directly
     * without calling setChecked.
     */
    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }

    public boolean isHasBatteryLevelData() {
        return hasBatteryLevelData;
    }

    public void setHasBatteryLevelData(boolean hasBatteryLevelData) {
        this.hasBatteryLevelData = hasBatteryLevelData;
    }

    public int getBatteryLevel() {
        return batteryLevel;
    }

    public void setBatteryLevel(int batteryLevel) {
        this.batteryLevel = batteryLevel;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    /**
     * Returns 2 on a new Device, the value the field's comment lists as having a network.
     */
    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public boolean isHasPir() {
        return hasPir;
    }

    public void setHasPir(boolean hasPir) {
        this.hasPir = hasPir;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public boolean isOwner() {
        return isOwner;
    }

    public void setOwner(boolean owner) {
        this.isOwner = owner;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLng() {
        return lng;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    public String getSn() {
        return sn;
    }

    /**
     * sn is the sole input to equals and hashCode, so changing it changes which other Devices this
     * one equals and what hash it reports.
     */
    public void setSn(String sn) {
        this.sn = sn;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Reads the public field, which any class may also set directly, so its value can change
     * without setRun being called.
     */
    public boolean isRun() {
        return isRun;
    }

    public void setRun(boolean run) {
        isRun = run;
    }

    public int getPwrPir() {
        return pwrPir;
    }

    public void setPwrPir(int pwrPir) {
        this.pwrPir = pwrPir;
    }

    public int getExceptionPir() {
        return exceptionPir;
    }

    public void setExceptionPir(int exceptionPir) {
        this.exceptionPir = exceptionPir;
    }

    public int getUnReadAdvertiseCount() {
        return unReadAdvertiseCount;
    }

    public void setUnReadAdvertiseCount(int unReadAdvertiseCount) {
        this.unReadAdvertiseCount = unReadAdvertiseCount;
    }

    /**
     * Returns the stored array without copying, as getServiceDisplay does.
     */
    public int[] getUnReadCountArray() {
        return unReadCountArray;
    }

    public void setUnReadCountArray(int[] unReadCountArray) {
        this.unReadCountArray = unReadCountArray;
    }

    /**
     * Returns 1 on a new Device, the first of the two starting positions the field's comment
     * lists.
     */
    public int getPlaybackOssRowCount() {
        return playbackOssRowCount;
    }

    public void setPlaybackOssRowCount(int playbackOssRowCount) {
        this.playbackOssRowCount = playbackOssRowCount;
    }

    public int getLedOpenTime() {
        return ledOpenTime;
    }

    public void setLedOpenTime(int ledOpenTime) {
        this.ledOpenTime = ledOpenTime;
    }

    /**
     * The field this reads is declared after this accessor pair. Java resolves field names across
     * the whole class body, so the order has no effect, and the field starts at 0.
     */
    public int getCloseCloudStorageInlet() {
        return closeCloudStorageInlet;
    }

    public void setCloseCloudStorageInlet(int closeCloudStorageInlet) {
        this.closeCloudStorageInlet = closeCloudStorageInlet;
    }

    private int closeCloudStorageInlet;//关闭云盘入口

    public int getServiceDaysHide() {
        return serviceDaysHide;
    }

    public void setServiceDaysHide(int serviceDaysHide) {
        this.serviceDaysHide = serviceDaysHide;
    }

    public int getBsTrackModeEnabled() {
        return bsTrackModeEnabled;
    }

    public void setBsTrackModeEnabled(int bsTrackModeEnabled) {
        this.bsTrackModeEnabled = bsTrackModeEnabled;
    }

    public String getTurntableUrl() {
        return turntableUrl;
    }

    public void setTurntableUrl(String turntableUrl) {
        this.turntableUrl = turntableUrl;
    }

    public int getPlaybackFree() {
        return playbackFree;
    }

    public void setPlaybackFree(int playbackFree) {
        this.playbackFree = playbackFree;
    }
    public int getEnableLedLight() {
        return enableLedLight;
    }

    public void setEnableLedLight(int enableLedLight) {
        this.enableLedLight = enableLedLight;
    }

    public int getEnableSetLedTime() {
        return enableSetLedTime;
    }

    public void setEnableSetLedTime(int enableSetLedTime) {
        this.enableSetLedTime = enableSetLedTime;
    }

    public int getMotionBtnEnable() {
        return motionBtnEnable;
    }

    public void setMotionBtnEnable(int motionBtnEnable) {
        this.motionBtnEnable = motionBtnEnable;
    }

    public int getCloudRrialUnsub() {
        return cloudRrialUnsub;
    }

    public void setCloudRrialUnsub(int cloudRrialUnsub) {
        this.cloudRrialUnsub = cloudRrialUnsub;
    }

    public int getCloudSubEntry() {
        return cloudSubEntry;
    }

    public void setCloudSubEntry(int cloudSubEntry) {
        this.cloudSubEntry = cloudSubEntry;
    }

    public int getNnLabelEnabled() {
        return nnLabelEnabled;
    }

    public void setNnLabelEnabled(int nnLabelEnabled) {
        this.nnLabelEnabled = nnLabelEnabled;
    }

    public int getcNightModeEnabled() {
        return cNightModeEnabled;
    }

    public void setcNightModeEnabled(int cNightModeEnabled) {
        this.cNightModeEnabled = cNightModeEnabled;
    }

    public int getReverseVideoEnabled() {
        return reverseVideoEnabled;
    }

    public void setReverseVideoEnabled(int reverseVideoEnabled) {
        this.reverseVideoEnabled = reverseVideoEnabled;
    }

    public int getGuardPositionEnabled() {
        return guardPositionEnabled;
    }

    public void setGuardPositionEnabled(int guardPositionEnabled) {
        this.guardPositionEnabled = guardPositionEnabled;
    }

    public int getDetetionDeviceEnabled() {
        return detetionDeviceEnabled;
    }

    public void setDetetionDeviceEnabled(int detetionDeviceEnabled) {
        this.detetionDeviceEnabled = detetionDeviceEnabled;
    }

    public int getPantiltDeviceEnabled() {
        return pantiltDeviceEnabled;
    }

    public void setPantiltDeviceEnabled(int pantiltDeviceEnabled) {
        this.pantiltDeviceEnabled = pantiltDeviceEnabled;
    }

    public int getVideoDefinitionSwitchEnabled() {
        return videoDefinitionSwitchEnabled;
    }

    public void setVideoDefinitionSwitchEnabled(int videoDefinitionSwitchEnabled) {
        this.videoDefinitionSwitchEnabled = videoDefinitionSwitchEnabled;
    }

    public int getWebDeviceDetailEnabled() {
        return webDeviceDetailEnabled;
    }

    public void setWebDeviceDetailEnabled(int webDeviceDetailEnabled) {
        this.webDeviceDetailEnabled = webDeviceDetailEnabled;
    }
    public int getHideHuman() {
        return hideHuman;
    }
    public void setHideHuman(int hideHuman) {
        this.hideHuman = hideHuman;
    }
    public int getDiscount() {
        return discount;
    }
    public void setDiscount(int discount) {
        this.discount = discount;
    }
    public String getTotlePrice() {
        return totlePrice;
    }
    public void setTotlePrice(String totlePrice) {
        this.totlePrice = totlePrice;
    }

    public int getLastChargingDiffTime() {
        return lastChargingDiffTime;
    }

    public void setLastChargingDiffTime(int lastChargingDiffTime) {
        this.lastChargingDiffTime = lastChargingDiffTime;
    }

    public int getVisitors() {
        return visitors;
    }

    public void setVisitors(int visitors) {
        this.visitors = visitors;
    }

    public int getDelivered() {
        return delivered;
    }

    public void setDelivered(int delivered) {
        this.delivered = delivered;
    }

    /**
     * Android looks up this static field by the name CREATOR when it rebuilds a Device from a
     * Parcel, including inside typed lists and arrays. createFromParcel passes the Parcel straight
     * to the protected constructor.
     */
    public static final Creator<Device> CREATOR = new Creator<Device>() {
        @Override
        public Device createFromParcel(Parcel in) {
            return new Device(in);
        }

        @Override
        public Device[] newArray(int size) {
            // Returns an array of the requested size with every slot null, for the caller to fill.
            return new Device[size];
        }
    };

    /**
     * Returns the same single CREATOR instance held in the static field.
     */
    public static Creator<Device> getCREATOR() {
        return CREATOR;
    }

    /**
     * Created eagerly, like expandItemClick, and parceled right after it.
     */
    private AdmobConfigModel admobConfigModel = new AdmobConfigModel();

    /**
     * Non-null on a new Device. After unparceling it is null if the sending instance held null.
     */
    public AdmobConfigModel getAdmobConfigModel() {
        return admobConfigModel;
    }

    public void setAdmobConfigModel(AdmobConfigModel admobConfigModel) {
        this.admobConfigModel = admobConfigModel;
    }

    @Override
    public int describeContents() {
        // Zero declares that nothing in the flattened content is a file descriptor.
        return 0;
    }

    /**
     * Writes every carried field in a fixed order that the Device(Parcel) constructor reads back
     * one for one. To add a field, append it to both methods at the same position. isRun is not
     * written and comes back false after a round trip.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // id is the first value in the stream and the first one Device(Parcel) reads. Every later
        // read depends on all earlier writes staying in place.
        dest.writeInt(id);
        dest.writeString(sn);
        dest.writeDouble(lat);
        dest.writeDouble(lng);
        dest.writeInt(this.isOwner ? 1 : 0);// isOwner;作为Integer型 需要转码
        dest.writeString(name);
        dest.writeString(alias);
        // Each boolean is written as 1 or 0 because the stream carries it as an int. The
        // constructor converts it back with == 1, so true writes 1 and reads back as true.
        dest.writeInt(this.hasPir ? 1 : 0);
        // status sits here, right after hasPir, rather than where it is declared. The stream
        // order, not the declaration order, is what the constructor must mirror.
        dest.writeInt(status);
        dest.writeInt(mode);
        dest.writeInt(batteryLevel);
        dest.writeInt(this.hasBatteryLevelData ? 1 : 0);
        dest.writeInt(this.isChecked ? 1 : 0);
        dest.writeInt(notification);
        dest.writeInt(init);
        dest.writeString(mac);
        // The current firmware and MCU versions are written early, while mcuVer and firmwareVer
        // come after pirDuration. Swapping two adjacent string writes would raise no error; the
        // reader would quietly exchange the two values.
        dest.writeString(currentFirmwareVer);
        dest.writeString(currentMCUVer);
        dest.writeString(oem);
        dest.writeInt(order);
        dest.writeInt(isVip);
        dest.writeInt(state);
        dest.writeInt(dateline);
        dest.writeInt(PIR);
        dest.writeInt(pirDuration);
        dest.writeString(mcuVer);
        dest.writeString(firmwareVer);
        dest.writeString(downloadURL);
        dest.writeInt(isForce);
        dest.writeInt(this.needUpdateAPK ? 1 : 0);
        dest.writeInt(latest);
        dest.writeInt(apkVersion);
        dest.writeInt(unReadCount);
        dest.writeInt(unReadEventsCount);
        dest.writeInt(wifi);
        dest.writeInt(ossFromId);
        dest.writeString(endpoint);
        dest.writeString(bucket);
        dest.writeInt(sdFreeSize);
        dest.writeInt(sdSize);
        // ringVolume is written as stored, so a value outside the range noted on the field passes
        // through unchanged.
        dest.writeInt(ringVolume);
        dest.writeString(timezone);
        dest.writeInt(updatePro);
        dest.writeInt(cycleDays);
        dest.writeInt(serviceDays);
        dest.writeString(expDate);
        dest.writeInt(leftDays);
        dest.writeInt(isFreeService);
        dest.writeInt(upgradeCloud);
        dest.writeString(iconImg);
        dest.writeString(productImg);
        dest.writeString(doorbellDiagram);
        dest.writeInt(this.isSDCardSupport ? 1 : 0);
        dest.writeInt(this.hasRingButton ? 1 : 0);
        dest.writeInt(this.isCloudStorageDevice ? 1 : 0);
        // writeStringArray writes a length and then each element, or a negative length for null,
        // which createStringArray turns back into null.
        dest.writeStringArray(cloudProducts);
        dest.writeInt(cloudService);
        dest.writeInt(motionType);
        dest.writeInt(motionLevel);
        dest.writeString(sortImg);
        dest.writeString(otaImg);
        dest.writeString(singleImg);
        dest.writeInt(motionValue);
        dest.writeInt(resolution);
        dest.writeInt(changeNet);
        dest.writeInt(deviceType);
        dest.writeInt(pwrPir);
        dest.writeInt(exceptionPir);
        dest.writeInt(subID);
        dest.writeInt(productID);
        dest.writeInt(subscriptionStatus);
        dest.writeString(subscriptionID);
        dest.writeInt(intercom);
        // Two int arrays follow each other, and each carries its own length prefix, so they may
        // differ in size. For example, unReadCountArray {3, 0, 1} goes out as length 3 followed by
        // 3, 0 and 1.
        dest.writeIntArray(unReadCountArray);
        dest.writeIntArray(serviceDisplay);
        dest.writeInt(powerMode);
        dest.writeInt(ledState);
        dest.writeInt(unReadAdvertiseCount);
        dest.writeInt(playbackOssRowCount);
        dest.writeInt(ledOpenTime);
        dest.writeInt(closeCloudStorageInlet);
        dest.writeInt(serviceDaysHide);
        dest.writeInt(bsTrackModeEnabled);
        dest.writeString(turntableUrl);
        dest.writeInt(playbackFree);
        dest.writeInt(enableLedLight);
        dest.writeInt(enableSetLedTime);
        dest.writeInt(motionBtnEnable);
        dest.writeInt(cloudRrialUnsub);
        dest.writeInt(cloudSubEntry);
        dest.writeInt(nnLabelEnabled);
        dest.writeInt(cNightModeEnabled);
        dest.writeInt(reverseVideoEnabled);
        dest.writeInt(guardPositionEnabled);
        dest.writeInt(detetionDeviceEnabled);
        dest.writeInt(pantiltDeviceEnabled);
        dest.writeInt(videoDefinitionSwitchEnabled);
        // discount is an int followed by the string totlePrice. Reordering an int with a string
        // neighbour would throw every later read out of step, not merely swap two values.
        dest.writeInt(discount);
        dest.writeString(totlePrice);
        dest.writeString(cname);
        dest.writeInt(bsTrackMode);
        dest.writeInt(cNightMode);
        dest.writeInt(mobileTriggerLightEnabled);
        dest.writeInt(nnLabel);
        dest.writeInt(bulbSenso);
        dest.writeInt(lightLeve);
        dest.writeInt(dualcamera);
        dest.writeInt(humenSwitch);
        dest.writeInt(lastChargingDiffTime);
        dest.writeInt(visitors);
        // Last of the long run of plain fields. What follows mixes two nested objects, three ints
        // and a list.
        dest.writeInt(delivered);
        // The reader must use each nested parcelable's own class loader. Both are non-null by
        // default, but a setter can replace either one with null.
        dest.writeParcelable(expandItemClick, flags);
        dest.writeParcelable(admobConfigModel, flags);
        // webDeviceDetailEnabled, hideHuman and advertisementPosition come after the nested
        // objects, away from the other flags. The constructor reads them in this same late
        // position.
        dest.writeInt(webDeviceDetailEnabled);
        dest.writeInt(hideHuman);
        dest.writeInt(advertisementPosition);
        // writeTypedList writes the list size and then each element's own data with no class name,
        // or -1 for a null list, so the reader must rebuild it through
        // DeviceAdvertisement.CREATOR.
        dest.writeTypedList(deviceAdvertisementList);
    }

    /**
     * Reads in exactly the sequence writeToParcel uses, one read per write and of the same type.
     * By the time it runs, field initializers have already set the defaults and created
     * ExpandItemClick and AdmobConfigModel instances, which these reads replace.
     */
    protected Device(Parcel in) {
        id = in.readInt();
        sn = in.readString();
        lat = in.readDouble();
        lng = in.readDouble();
        // Only 1 decodes to true. Any other int, including the 0 that writeToParcel writes for
        // false, gives false.
        this.isOwner = (in.readInt() == 1 ? true : false);
        name = in.readString();
        alias = in.readString();
        this.hasPir = (in.readInt() == 1 ? true : false);
        // Read here to match its write right after hasPir, so an unparceled Device takes the
        // sender's status, not the default 2.
        status = in.readInt();
        mode = in.readInt();
        batteryLevel = in.readInt();
        this.hasBatteryLevelData = (in.readInt() == 1 ? true : false);
        this.isChecked = (in.readInt() == 1 ? true : false);
        notification = in.readInt();
        init = in.readInt();
        mac = in.readString();
        currentFirmwareVer = in.readString();
        currentMCUVer = in.readString();
        oem = in.readString();
        order = in.readInt();
        isVip = in.readInt();
        state = in.readInt();
        dateline = in.readInt();
        PIR = in.readInt();
        pirDuration = in.readInt();
        mcuVer = in.readString();
        firmwareVer = in.readString();
        downloadURL = in.readString();
        isForce = in.readInt();
        this.needUpdateAPK = (in.readInt() == 1 ? true : false);
        latest = in.readInt();
        apkVersion = in.readInt();
        unReadCount = in.readInt();
        unReadEventsCount = in.readInt();
        wifi = in.readInt();
        ossFromId = in.readInt();
        endpoint = in.readString();
        bucket = in.readString();
        sdFreeSize = in.readInt();
        sdSize = in.readInt();
        ringVolume = in.readInt();
        timezone = in.readString();
        updatePro = in.readInt();
        cycleDays = in.readInt();
        serviceDays = in.readInt();
        expDate = in.readString();
        leftDays = in.readInt();
        isFreeService = in.readInt();
        upgradeCloud = in.readInt();
        iconImg = in.readString();
        productImg = in.readString();
        doorbellDiagram = in.readString();
        this.isSDCardSupport = (in.readInt() == 1 ? true : false);
        this.hasRingButton = (in.readInt() == 1 ? true : false);
        this.isCloudStorageDevice = (in.readInt() == 1 ? true : false);
        // createStringArray returns a new array, or null when null was written, so cloudProducts
        // is null again if it was null on the sending side.
        cloudProducts = in.createStringArray();
        cloudService = in.readInt();
        motionType = in.readInt();
        motionLevel = in.readInt();
        sortImg = in.readString();
        otaImg = in.readString();
        singleImg = in.readString();
        motionValue = in.readInt();
        resolution = in.readInt();
        changeNet = in.readInt();
        deviceType = in.readInt();
        pwrPir = in.readInt();
        exceptionPir = in.readInt();
        subID = in.readInt();
        productID = in.readInt();
        subscriptionStatus = in.readInt();
        subscriptionID = in.readString();
        intercom = in.readInt();
        // Both int arrays come back as new arrays of their written lengths, or as null where null
        // was written.
        unReadCountArray = in.createIntArray();
        serviceDisplay = in.createIntArray();
        powerMode = in.readInt();
        ledState = in.readInt();
        unReadAdvertiseCount = in.readInt();
        playbackOssRowCount = in.readInt();
        ledOpenTime = in.readInt();
        closeCloudStorageInlet = in.readInt();
        serviceDaysHide = in.readInt();
        bsTrackModeEnabled = in.readInt();
        turntableUrl = in.readString();
        playbackFree = in.readInt();
        enableLedLight = in.readInt();
        enableSetLedTime = in.readInt();
        motionBtnEnable = in.readInt();
        cloudRrialUnsub = in.readInt();
        cloudSubEntry = in.readInt();
        nnLabelEnabled = in.readInt();
        cNightModeEnabled = in.readInt();
        reverseVideoEnabled = in.readInt();
        guardPositionEnabled = in.readInt();
        detetionDeviceEnabled = in.readInt();
        pantiltDeviceEnabled = in.readInt();
        videoDefinitionSwitchEnabled = in.readInt();
        // discount and totlePrice are read in the same int-then-string order they were written. An
        // empty totlePrice comes back as an empty string.
        discount = in.readInt();
        totlePrice = in.readString();
        cname = in.readString();
        bsTrackMode = in.readInt();
        cNightMode = in.readInt();
        mobileTriggerLightEnabled = in.readInt();
        nnLabel = in.readInt();
        bulbSenso = in.readInt();
        lightLeve = in.readInt();
        dualcamera = in.readInt();
        humenSwitch = in.readInt();
        lastChargingDiffTime = in.readInt();
        visitors = in.readInt();
        delivered = in.readInt();
        // Returns null when null was written. After a round trip these two references can
        // therefore be null even though the field initializers created instances.
        expandItemClick = in.readParcelable(ExpandItemClick.class.getClassLoader());
        admobConfigModel = in.readParcelable(AdmobConfigModel.class.getClassLoader());
        webDeviceDetailEnabled = in.readInt();
        hideHuman = in.readInt();
        advertisementPosition = in.readInt();
        // createTypedArrayList returns a new ArrayList built through DeviceAdvertisement.CREATOR,
        // or null when a null list was written. It stays the final read to match writeTypedList
        // being the final write.
        deviceAdvertisementList = in.createTypedArrayList(DeviceAdvertisement.CREATOR);
    }


    /**
     * Identity rests on sn alone. Devices with equal sn strings are equal whatever their name,
     * alias or other fields hold, and null or an object of another class is never equal.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)//判断是不是地址一样
            return true;
        if (obj == null || getClass() != obj.getClass())//判断是否为空或类型不同
            return false;

        Device device = (Device) obj;
        // Example: Devices with sn "A" and names "x" and "y" are equal, while the same two names
        // with sn "A" and "B" are not.
        return sn.equals(device.sn);
    }


    /**
     * Hashes sn alone, so equal Devices always share a hash. Calling setSn on a Device held in a
     * HashSet, or used as a HashMap key, leaves the entry filed under the old hash.
     */
    @Override
    public int hashCode() {
        return sn.hashCode();
    }
}
