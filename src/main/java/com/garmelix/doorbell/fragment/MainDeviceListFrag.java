package com.garmelix.doorbell.fragment;

import app.util.ActivityStack;
import app.util.ApiUrls;
import app.util.AppUtils;
import app.util.DebugLog;
import app.util.DeviceInfoStore;
import app.util.PreferenceUtils;
import app.util.ScreenUtils;
import app.util.SpeakHelper;
import app.adapter.DeviceListAdapter;
import app.api.ServerApi;
import app.api.ValueListener;
import app.binding.FamilyBucketBase;
import app.binding.MainPageBinding;
import app.command.CommandSocketClient;
import app.command.DeviceCommands;
import helper.DeviceHelper;
import account.AccountManager;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dravivia.garmelix.R;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.garmelix.doorbell.DoorbellApplication;
import com.garmelix.doorbell.activity.AddDeviceInputWiFiInfoForScanForTest;
import com.garmelix.doorbell.activity.AddDevicesByAr;
import com.garmelix.doorbell.activity.Devices;
import com.garmelix.doorbell.activity.FeedbackActivity;
import com.garmelix.doorbell.activity.HistoricalVideosForPlayOnlineJs2;
import com.garmelix.doorbell.activity.LiveViewForArgus;
import com.garmelix.doorbell.activity.LiveViewForArgus2Channel;
import com.garmelix.doorbell.activity.LiveViewForPanTiltDevice;
import com.garmelix.doorbell.activity.LiveViewForTwoWayIntercom;
import com.garmelix.doorbell.activity.PurchaseServiceH5Activity;
import com.garmelix.doorbell.bean.AdmobConfigModel;
import com.garmelix.doorbell.bean.Device;
import com.garmelix.doorbell.bean.DeviceConfig;
import com.garmelix.doorbell.bean.DeviceImagesConfig;
import com.garmelix.doorbell.bean.DeviceInfo;
import com.garmelix.doorbell.bean.ExpandItemClick;
import com.garmelix.doorbell.bean.UnReadInfo;
import com.garmelix.doorbell.p2p.P2PSession;
import com.garmelix.doorbell.pay.PurchaseOnlineActivity;
import com.garmelix.doorbell.widget.DragHelper;
import com.garmelix.doorbell.widget.NativeAdManager;
import com.garmelix.doorbell.widget.ProgressDialogs;
import com.garmelix.doorbell.widget.RecyclerTouchListener;
import com.garmelix.doorbell.widget.ToastUtils;
import com.garmelix.doorbell.widget.WrapContentLinearLayoutManager;
import com.garmelix.doorbell.widget.dialog.BatteryWarningDialog;
import com.garmelix.onlinehelp.net.dialogue.CommunicationUtil;
import com.garmelix.onlinehelp.views.CustomerServiceCenter;
import com.garmelix.onlinehelp.views.FeedbackOnline;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//设备列表页面
public class MainDeviceListFrag extends Fragment implements DeviceListAdapter.DeviceActionListener, DeviceListAdapter.DragListener {

    ItemTouchHelper itemTouchHelper;

    DeviceHelper deviceHelper = new DeviceHelper();

    boolean singleDeviceMode   = false; // 只有一个设备时为 true

    Handler mainHandler =  new Handler();

    int feedbackUnreadCount    = 0;       //意见反馈未读消息数

    @BindView(R.id.iv_close)
    ImageView ivClose;

    @BindView(R.id.recyclerview)
    RecyclerView mRecyclerView;

    @BindView(R.id.recyclerview_bg)
    RelativeLayout mRecyclerViews;

    // 添加设备项
    @BindView(R.id.item_device_add)
    RelativeLayout mAddDeviceViews;

    @BindView(R.id.support_views)
    RelativeLayout mSupportViews;
    @BindView(R.id.btn_feedback_red_dot)
    TextView mFeedbackRedDot;

    @BindView(R.id.support_guid_icon)
    ImageView supportGuidIcon;

    @BindView(R.id.advertise_layout)
    RelativeLayout mAdvertiseLayout;

    @BindView(R.id.advertise_layout_bg)
    RelativeLayout mAdvertiseLayoutBG;

    @BindView(R.id.webView2)
    WebView mWebview;

    @BindView(R.id.main_device)
    RelativeLayout mainDevicesLayout;

    List<UnReadInfo> unReadInfos               = new ArrayList<>(); //未读消息数组
    private String lastFwTag                   = "";
    boolean unReadFetched                      = false;

    boolean p2pConfigLoaded                    = false; // 服务器配置已加载标志

    private int promotionFlag                  = 0;

    private int muteValue                      = 0;

    boolean visibleToUser                      = true;
    String pendingRemoveSn                     = "";

    boolean pendingAdRefresh                   = false;

    boolean awaitingSetProperty                = false;

    boolean needsRefresh                       = false;

    boolean deviceSyncedOnce                   = false;

    boolean adDisplayEnabled                   = false; //是否展示广告

    private int pendingCountdown               = 0;
    private int adIntervalCountdown            = 0;
    private int coldCountdown                  = 0;
    private int hotCountdown                   = 0;
    private String lastUdid                    = "";

    int listRetryCount                         = 3;  //列表重试请求次数
    int totalUnReadCount                       = 0;     //计算总的未读消息数

    boolean hasFamilyItem              =  false; //是否有全家桶套餐
    FamilyBucketBase headerBinding;

    private Device familyDevice;

    public static DeviceListAdapter deviceAdapter;
    public static ArrayList<Device> devices = new ArrayList<>(); // 设备列表
    public static ArrayList<Device> deviceList = devices; // 同一个列表，设置页用这个名字
    public static NativeAd cachedNativeAd = null;
    boolean interactionEnabled           = true;
    int displayMode                      = 1;

    boolean familyWebLoaded              = false;
    boolean familyWebPending             = false;
    private MainPageBinding binding;
    NativeAdManager adManager            = null;
    long lastAdOpenTime                  = 0L;
    boolean wasStopped                   = false;
    int coldStartAdDelay                 = 3000;
    int hotStartAdDelay                  = 3000;
    int backAdDelay                      = 3000;
    int adIntervalSeconds                = 120;

    boolean adButtonVisible              = false;

    String adUnitId                      = "";

    boolean adIntervalBlocked            = false;

    boolean adClosedByUser               = false;

    DeviceBroadcastReceiver deviceReceiver; // 广播接收器

    public static DeviceListAdapter getDeviceAdapter() {
        return deviceAdapter;
    }

    public static ArrayList<Device> getDevices() {
        return devices;
    }

    private boolean hasOwnerDevice;

    //发送请求给服务器
    private void sendCommandWithLoading(String cmd) {
        // 显示进度弹窗
        ProgressDialogs.show(getActivity(), R.string.loading);
        ServerApi.Companion.getInstance().setDeviceOrder(getActivity(), cmd, new ValueListener() {
            @Override
            public void onChange(int type, @Nullable Object value) {
                // 关闭进度弹窗
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ProgressDialogs.dismiss();
                    }
                });
            }
        });
    }

    AlertDialog netErrorDialog;

    // 显示网络错误弹窗
    private void showNetErrorDialog() {
        // 如果弹窗未显示
        if (netErrorDialog == null || !netErrorDialog.isShowing()) {
            // Activity 未销毁
            if (getActivity() != null && !getActivity().isFinishing()) {
                netErrorDialog = new AlertDialog.Builder(getActivity()).create();
                netErrorDialog.setTitle(R.string.net_error);
                // 点击按钮重新加载
                netErrorDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.OK), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        loadDevices(true);
                        netErrorDialog.dismiss();
                    }
                });
                netErrorDialog.setCanceledOnTouchOutside(false);
                netErrorDialog.show();
            }
        }
    }


    // 获取所有设备的未读消息
    private void loadUnReadCounts() {
        if (devices != null && devices.size() > 0) {
            if (getActivity() != null) {
                StringBuffer sb = new StringBuffer();
                for (int i = 0; i < devices.size(); i++) {
                    if (i > 0) {
                        sb.append(",");
                    }
                    sb.append(devices.get(i).getSn());
                }
                String sn = sb.toString();
                DebugLog.logError("tcp测试","getUnReadCountForSN");
                ServerApi.Companion.getInstance().getChatUnreadCount(getActivity(),sn,(responseCode, obj) -> {
                    if(obj != null){
                        JSONArray jsonArray = (JSONArray)obj;
                        if (jsonArray.length() > 0) {
                            unReadInfos.clear();
                            JSONObject jobj;
                            // 设备序列号
                            String deviceSN;
                            for (int i = 0; i < jsonArray.length(); i++) {
                                try {
                                    jobj = (JSONObject) jsonArray.get(i);
                                    if (jobj.has("device_sn")) {
                                        deviceSN = jobj.getString("device_sn");
                                        if(!TextUtils.isEmpty(deviceSN)){
                                            UnReadInfo unReadInfo = new UnReadInfo();
                                            unReadInfo.setDeviceSN(deviceSN);
                                            if(jobj.has("badge")){
                                                JSONArray badgeArray = jobj.getJSONArray("badge");
                                                if(badgeArray.length() > 0){
                                                    int[] badgeCount = new int[4];
                                                    int count = 0;
                                                    for(int j = 0;j<badgeArray.length();j++){
                                                        badgeCount[j] = badgeArray.getInt(j);
                                                        count += badgeCount[j];
                                                    }
                                                    unReadInfo.setCount(count);
                                                    unReadInfo.setBadgeCount(badgeCount);
                                                }
                                            }
                                            unReadInfos.add(unReadInfo);
                                        }
                                    }
                                } catch (JSONException ignored) {}
                            }
                            calculateUnReadCount();
                        }
                    }
                });
            }
        }
    }

    // 设备ota检查
    private void checkFirmwareUpdate(Device device) {
        int batteryLevel = device.getBatteryLevel();
        int highByte = (batteryLevel >> 8) & 0xFF;
        int lowByte = batteryLevel & 0xFF;

        boolean hasBattery = !(highByte == 0 && lowByte <= 20);
        if (hasBattery) {
            if (device.getLatest() == 1 &&
                    device.getStatus() == 2 &&
                    !TextUtils.isEmpty(device.getFirmwareVer()) &&
                    !TextUtils.isEmpty(device.getMcuVer()) &&
                    !TextUtils.isEmpty(device.getDownloadURL())) {

                // 发送 OTA 下载指令
                DeviceCommands.sendOtaDownload(
                        device.getSn(),
                        "firmware",
                        "1.0.0",
                        device.getDownloadURL(),
                        lastFwTag,
                        device.getMcuVer(),
                        device.getFirmwareVer()
                );
            }
        }
    }

    // 更新意见反馈小红点
    private void updateFeedbackRedDot() {
        mFeedbackRedDot.setText(feedbackUnreadCount > 0 ? "" + feedbackUnreadCount : "");
        mFeedbackRedDot.setVisibility(feedbackUnreadCount > 0 ? View.VISIBLE : View.GONE);
    }

    // 解析设备列表响应
    private void parseDeviceListResponse(Object jsonObj, boolean postAsync) {
        try {
            if (postAsync && getActivity() != null) {
                getActivity().runOnUiThread(() -> dismissLoading());
            }
            JSONObject root = (JSONObject) jsonObj;
            JSONObject content = root.getJSONObject("content");
            JSONArray deviceArray = content.getJSONArray("list");
            JSONObject cfgObj = content.getJSONObject("config");
            familyDevice = null;
            hasFamilyItem = false;
            adDisplayEnabled = false;

            try {
                if (content.has("admob_config")) {
                    JSONObject admob = content.getJSONObject("admob_config");
                    DebugLog.logError("http JJJJJJJJJ", "有首页广告:" + admob.toString());
                    if (admob.has("video")) {
                        JSONObject videoConfig = admob.getJSONObject("video");
                        if (videoConfig.has("display")) {
                            adDisplayEnabled = videoConfig.getInt("display") == 1;
                        }
                        if (videoConfig.has("unit")) {
                            adUnitId = videoConfig.getString("unit");
                        }
                        if (videoConfig.has("home")) {
                            JSONObject homeAd = videoConfig.getJSONObject("home");
                            if (homeAd.has("display_interval")) {
                                adIntervalSeconds = homeAd.getInt("display_interval");
                            }
                            if (homeAd.has("cold_interval")) {
                                coldStartAdDelay = homeAd.getInt("cold_interval") * 1000;
                            }
                            if (homeAd.has("hot_interval")) {
                                hotStartAdDelay = homeAd.getInt("hot_interval") * 1000;
                            }
                            if (homeAd.has("back_interval")) {
                                backAdDelay = homeAd.getInt("back_interval") * 1000;
                            }
                            if (videoConfig.has("display_button")) {
                                adButtonVisible = videoConfig.getInt("display_button") == 1;
                            }
                        }
                    }
                }
            } catch (Exception ignored) {
            }

            if (content.has("project_attribute")) {
                parseProjectAttributes(content.getJSONArray("project_attribute"));
            }
            if (content.has("product_image")) {
                parseProductImages(content.getJSONArray("product_image"));
            }
            if (content.has("enable_new_google_pay")) {
                DoorbellApplication.pirSensitivity = content.getInt("enable_new_google_pay");
            }
            if (content.has("enable_first_month_sale")) {
                DoorbellApplication.motionSensitivity = content.getInt("enable_first_month_sale");
            }
            if (content.has("enable_home_web_cloud_purchase")) {
                DoorbellApplication.isLedOn = content.getInt("enable_home_web_cloud_purchase") == 1;
            }
            if (content.has("notification_report")) {
                DoorbellApplication.notificationReportEnabled = content.getInt("notification_report") == 1;
            }
            if (content.has("contact_us_email")) {
                DoorbellApplication.contactUsEmail = content.getString("contact_us_email");
            }
            if (content.has("cloud_report")) {
                DoorbellApplication.cloudReportEnabled = content.getInt("cloud_report") == 1;
            }

            if (!p2pConfigLoaded) {
                parseServerConfig(cfgObj);
            } else {
                handleMuteTgMsg(cfgObj);
            }

            if (deviceArray == null || deviceArray.length() < 0) {
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mRecyclerViews.setVisibility(View.GONE);
                            fetchFeedbackUnreadCount();
                        }
                    });
                }
            } else {
                DoorbellApplication.saveDevicesJson(requireActivity(), root.toString());
                // one list at a time: the cached list's thread may still be filling it
                synchronized (devices) {
                    parseDeviceArray(deviceArray, false);
                }

                if (content.has("device_welcome_message")) {
                    try {
                        JSONObject welcomeObj = content.getJSONObject("device_welcome_message");
                        if (welcomeObj.has("msg") && welcomeObj.has("device_sn")) {
                            String message = welcomeObj.getString("msg");
                            String deviceSn = welcomeObj.getString("device_sn");
                            Intent intent = new Intent("ACTION_SHOW_WELCOME_DIALOG");
                            intent.putExtra("deviceSN", deviceSn);
                            intent.putExtra("welcomeMsg", message);
                            getActivity().sendBroadcast(intent);
                        }
                    } catch (Exception ignored) {
                    }
                }

                if (!unReadFetched) {
                    loadUnReadCounts();
                    unReadFetched = true;
                }
            }

            // 处理家庭套餐（family_item_click）
            try {
                if (content.has("family_item_click")) {
                    DebugLog.logError("JJJJJJJJJ", "有全家桶套餐");
                    JSONObject familyJson = content.getJSONObject("family_item_click");
                    if (familyJson.has("data")) {
                        JSONObject dataObj = familyJson.getJSONObject("data");
                        familyDevice = new Device();
                        hasFamilyItem = true;

                        ExpandItemClick clickItem = new ExpandItemClick();
                        if (familyJson.has("event")) {
                            clickItem.setEvent(familyJson.getInt("event"));
                        }
                        ExpandItemClick.Data clickData = new ExpandItemClick.Data();
                        if (dataObj.has("cycle_days")) {
                            clickData.setCycleDays(dataObj.getInt("cycle_days"));
                        }
                        if (dataObj.has("cloud_product_id")) {
                            clickData.setCloudProductId(dataObj.getString("cloud_product_id"));
                        }
                        if (dataObj.has("countdown")) {
                            clickData.setCountdown(dataObj.getInt("countdown"));
                        }
                        if (dataObj.has("discount")) {
                            clickData.setDiscount(dataObj.getInt("discount"));
                        }
                        clickItem.setData(clickData);

                        if (deviceArray.length() > 0 && deviceArray.getJSONObject(0).has("device_sn")) {
                            String deviceSnVal = deviceArray.getJSONObject(0).getString("device_sn");
                            Log.e("DeviceList", "deviceSn： " + deviceSnVal);
                            familyDevice.setSn(deviceSnVal);
                        }

                        familyDevice.setExpandItemClick(clickItem);
                        updateFamilyItemView(true, familyDevice);
                    }
                } else {
                    updateFamilyItemView(false, familyDevice);
                }
            } catch (Exception ignored) {
            }
        } catch (JSONException e) {
            // 数据解析失败，5秒后提示网络错误
            mainHandler.postDelayed(() -> onRetryTimeout(), 5000L);
        } catch (Exception e) {
            DebugLog.logError("JJJJJ", e.getMessage());
        }

        try {
            if (!deviceSyncedOnce) {
                if (devices != null && devices.size() > 0) {
                    deviceSyncedOnce = true;
                    requireActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            deviceHelper.load(getActivity(), devices);
                        }
                    });
                }
            }
        } catch (Exception ignored) {
        }

        if (!DoorbellApplication.cloudReportEnabled) {
            boolean notificationReport = DoorbellApplication.notificationReportEnabled;
        }
    }

    // 获取设备的 OTA 信息
    private void refreshDeviceListLegacy() {
        if (devices != null && devices.size() >= 1) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < devices.size(); i++) {
                if (devices.get(i).getLatest() == 1) {
                    sb.append(",");
                    sb.append(devices.get(i).getSn());
                }
            }
            String snList = sb.toString();
            if (TextUtils.isEmpty(snList)) {
                return;
            }
            String snListClean = snList.replaceFirst(",", "");
            DebugLog.logError("tcp测试", "getDeviceOTAInfo");
            ServerApi.Companion.getInstance().getOtaInfo(getActivity(), snListClean, (code, obj) -> onOtaInfoResponse(code, obj));
        }
    }

    private void loadDevices(boolean showLoading) {
        DebugLog.logError("tcp测试", "getDevices");
        if (AppUtils.accountDialogShowing || DoorbellApplication.deviceListLoadBlocked) {
            return;
        }
        if (showLoading && getActivity() != null) {
            ProgressDialogs.show(getActivity(), R.string.loading);
        }
        if (getActivity() != null) {
            DebugLog.logError("tcp测试", "ListV6");
            ServerApi.Companion.getInstance().getUserDevices(getActivity(), new ValueListener() {
                private void retryLoadDevices() {
                    if (getActivity() != null) {
                        if (listRetryCount > 0) {
                            listRetryCount--;
                            loadDevices(false);
                        } else if (!AppUtils.accountDialogShowing) {
                            showNetErrorDialog();
                        }
                        ProgressDialogs.dismiss();
                    }
                }

                @Override
                public void onChange(int i, @Nullable Object value) {
                    DebugLog.logError("tcp测试", "ListV6获取到数据");
                    DebugLog.logError("JJJJJJ HTTP", "ListV5结束");
                    DoorbellApplication.firstLaunch = 0;
                    if (getActivity() != null) {
                        if (i == 0) {
                            parseDeviceListResponse(value, showLoading);
                            listRetryCount = 3;
                        } else {
                            mainHandler.postDelayed(() -> retryLoadDevices(), 1000L);
                        }
                    }
                }
            });
        }
    }

    private void checkFirmwareForAll() {
        ReentrantLock lock = new ReentrantLock();
        lock.lock();
        try {
            if (devices != null && devices.size() > 0) {
                for (int i = 0; i < devices.size(); i++) {
                    checkFirmwareUpdate(devices.get(i));
                }
            }
        } catch (Exception e) {
            // Ignore
        } finally {
            lock.unlock();
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initViews() {
        // 加载设备列表
        loadDevices(true);

        deviceReceiver = new DeviceBroadcastReceiver();
        registerDeviceReceiver();

        RecyclerView.LayoutManager layoutManager = new WrapContentLinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false);
        if (mRecyclerView.getItemAnimator() != null) {
            ((SimpleItemAnimator) mRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        }
        mRecyclerView.setItemAnimator(null);
        mRecyclerView.setHasFixedSize(false);
        layoutManager.setItemPrefetchEnabled(false);
        mRecyclerView.setLayoutManager(layoutManager);

        String sessionId = PreferenceUtils.getString(getActivity(), "session_id", "");
        deviceAdapter = new DeviceListAdapter(requireActivity(), devices, sessionId, this, this);
        mRecyclerView.setAdapter(deviceAdapter);
        itemTouchHelper = new ItemTouchHelper(new DragHelper(deviceAdapter));
        itemTouchHelper.attachToRecyclerView(mRecyclerView);
        mRecyclerView.addOnItemTouchListener(new RecyclerTouchListener(mRecyclerView));

        headerBinding = DataBindingUtil.inflate(getLayoutInflater(), R.layout.item_device_family_header, (ViewGroup) binding.recyclerview.getParent(), false);
        headerBinding.layoutFamilyBucketRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (familyDevice == null) {
                    return;
                }
                if (DoorbellApplication.isGooglePlayAvailable && DoorbellApplication.isLedOn) {
                    Intent intent = new Intent(requireActivity(), PurchaseServiceH5Activity.class);
                    intent.putExtra("DEVICE_EXTRA", familyDevice);
                    intent.putExtra("DEVICE_ITEM_PURCHASE", true);
                    intent.putExtra("DEVICE_FARMILY_PURCHASE", true);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(requireActivity(), PurchaseOnlineActivity.class);
                    intent.putExtra("DEVICE_EXTRA", familyDevice);
                    intent.putExtra("DEVICE_ITEM_PURCHASE", true);
                    intent.putExtra("DEVICE_FARMILY_PURCHASE", true);
                    startActivity(intent);
                }
            }
        });

        headerBinding.ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deviceAdapter.clearHeader();
            }
        });

        headerBinding.ivH5Close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                long currentTime = System.currentTimeMillis() / 1000;
                String username = PreferenceUtils.getString(getActivity(), "login_username", "");
                PreferenceUtils.putLong(getActivity(), "FAMILYSHOWTIME" + username, currentTime);
                dismissFamilyPanel();
            }
        });

        headerBinding.tvSubscribe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v){
                openPurchaseActivity();
            }
        });

        // 先用本地缓存的列表数据显示
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject savedDevice = DoorbellApplication.loadDevicesJson(requireActivity());
                    if (savedDevice != null && savedDevice.length() > 0) {
                        JSONArray savedDeviceArray = savedDevice.getJSONObject("content").getJSONArray("list");
                        if (savedDevice.getJSONObject("content").has("project_attribute")) {
                            parseProjectAttributes(savedDevice.getJSONObject("content").getJSONArray("project_attribute"));
                        }
                        synchronized (devices) {
                            parseDeviceArray(savedDeviceArray, true);
                        }
                        DebugLog.logError("reqs", savedDeviceArray.toString());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    private ObjectAnimator alphaAnimator;

    private ObjectAnimator createAlphaAnimator(View target) {
        alphaAnimator = ObjectAnimator.ofFloat(target, "alpha", 0.1f, 1f);
        alphaAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        alphaAnimator.setRepeatMode(ObjectAnimator.REVERSE);
        alphaAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        alphaAnimator.setDuration(500);
        return alphaAnimator;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = DataBindingUtil.inflate(inflater, R.layout.frag_main_device_list, container, false);
        View view = binding.getRoot();
        ButterKnife.bind(this, view);
        checkBatteryOptimization();
        DebugLog.logError("tcp测试", "开始");
        initViews();
        return binding.getRoot();
    }

    private void refreshIfNeeded() {
        if (needsRefresh) {
            needsRefresh = false;
            deviceAdapter.notifyItemRangeChanged(deviceAdapter.getHeaderCount(), devices.size(), "refreshItemAtView");
        }
    }

    private static void dismissLoading() {
        ProgressDialogs.dismiss();
    }

    private void onRetryTimeout() {
        showNetErrorDialog();
    }

    private void checkFirmwareIfEnabled() {
        if (CommandSocketClient.loggedIn) {
            checkFirmwareForAll();
        }
    }

    private void onOtaInfoResponse(int type, Object value) {
        if (type == 0) {
            try {
                JSONObject root = (JSONObject) value;
                JSONArray otaArray = root.getJSONArray("content");
                for (int i = 0; i < otaArray.length(); i++) {
                    JSONObject otaObj = otaArray.getJSONObject(i);
                    String deviceSn = otaObj.getString("device_sn");
                    Device dev = new Device();
                    dev.setSn(deviceSn);
                    int idx = devices.indexOf(dev);
                    if (idx > -1) {
                        if (otaObj.has("mcu_ver") &&
                                otaObj.has("firmware_ver") &&
                                otaObj.has("download_url")) {
                            devices.get(idx).setMcuVer(otaObj.getString("mcu_ver"));
                            devices.get(idx).setFirmwareVer(otaObj.getString("firmware_ver"));
                            devices.get(idx).setDownloadURL(otaObj.getString("download_url"));
                            devices.get(idx).setIsForce(otaObj.getInt("is_force"));
                        }
                    }
                }
            } catch (Exception ignored) {
            }
            mainHandler.postDelayed(() -> checkFirmwareIfEnabled(), 3000L);
        }
    }

    private void initCommunicationUtil() {
        if (DoorbellApplication.chatServiceEnabled == 1) {
            AccountManager.ChatServer pair = AccountManager.chatServer;
            // IP和端口存在才启动连接
            if (!TextUtils.isEmpty(pair.getIp()) && pair.getPort() > 0) {
                CommunicationUtil.Companion.getInstance(getActivity()).startConnection(pair.getIp(), pair.getPort());
                DebugLog.logInfo("CommunicationUtil", "devices，CommunicationUtil");
                DoorbellApplication.isNeedLogin = true;
            }
        }
    }

    private static void startPendingSync() {
        if (CommandSocketClient.loggedIn) {
            DeviceCommands.requestDeviceStates();
        }
    }

    final void loadFamilyWebView(Device device, String url) {
        DebugLog.logError("nice", url + "   mWebViewHeight:" + webViewHeight);
        WebSettings webSettings = headerBinding.webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setDefaultTextEncodingName("utf-8");
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        headerBinding.webView.addJavascriptInterface(new HomeJsBridge(), "android");
        headerBinding.webView.loadUrl(url);
        headerBinding.webView.setVisibility(View.GONE);
        headerBinding.webView.setWebViewClient(new WebPageFinishedClient(this, device));
    }

    final void loadFamilyWebViewOnUi(Device device, String url, boolean fullWidth) {
        try {
            getActivity().runOnUiThread(new LoadWebPageTask(this, device, fullWidth));
        } catch (Exception e) {
            DebugLog.logError("aaaaaaaaa", e.getMessage());
        }
    }

    private void updateFamilyItemView(boolean enable, Device device) {
        try {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!familyWebLoaded && (hasFamilyItem || adDisplayEnabled)) {
                        familyWebLoaded = true;
                        familyWebPending = false;
                        String baseUrl = ApiUrls.h5HomeFamilyUrl + "doorbell/index.html";
                        int webViewHeight1 = PreferenceUtils.getInt(requireActivity(), "webViewHeightxm1", 0);
                        int webViewHeight2 = PreferenceUtils.getInt(requireActivity(), "webViewHeightxm2", 0);

                        webViewHeight = webViewHeight1;

                        if (device != null && device.getExpandItemClick() != null &&
                                device.getExpandItemClick().getData() != null &&
                                device.getExpandItemClick().getData().getCountdown() > 0) {

                            baseUrl = ApiUrls.h5HomeFamilyUrl + "doorbell/index.html?&event=" +
                                    device.getExpandItemClick().getEvent() +
                                    "&discount=" + device.getExpandItemClick().getData().getDiscount() +
                                    "&countdown=" + device.getExpandItemClick().getData().getCountdown() +
                                    "&lang=" + AppUtils.getCountryCode() +
                                    "&version=" + DoorbellApplication.appVersionName +
                                    "&app_name=" + DoorbellApplication.brandName;

                            webViewHeight = webViewHeight2;
                        }

                        if (webViewHeight == 0) {
                            DebugLog.logError("JJJJJJJ", baseUrl + "   mWebViewHeight:loadFamily2WebView");
                            loadFamilyWebViewOnUi(device, baseUrl, true);
                        } else {
                            DebugLog.logError("JJJJJJ", baseUrl + "   mWebViewHeight:loadFamily1WebView");
                            loadFamilyWebView(device, baseUrl);
                        }
                    } else if (adDisplayEnabled) {
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                if (!isAdded()) {
                                    return;
                                }
                                int finalHeight;
                                if (webViewHeight == 0) {
                                    int[] screenSize = ScreenUtils.getScreenSize(requireActivity());
                                    if (screenSize == null || screenSize.length < 2) {
                                        return;
                                    }
                                    finalHeight = (screenSize[0] * 9) / 16;
                                } else {
                                    finalHeight = webViewHeight;
                                }
                                FrameLayout.LayoutParams layoutParams =
                                        (FrameLayout.LayoutParams) headerBinding.nativeItemAdLayout.getLayoutParams();
                                layoutParams.height = finalHeight;
                                headerBinding.nativeItemAdLayout.setLayoutParams(layoutParams);
                                loadNativeAd();
                            }
                        });
                    }
                }
            });
        } catch (Exception e) {
            DebugLog.logError("aaaaaaaaa", e.getMessage());
        }
    }

    int webViewHeight;

    final void loadNativeAd() {
        long currentTime = System.currentTimeMillis() / 1000;
        lastAdOpenTime = PreferenceUtils.getLong(requireActivity(), "LAST_OPEN_ADS_TIME", Long.valueOf(0L));
        if (currentTime - lastAdOpenTime < adIntervalSeconds) {
            DebugLog.logError("JJJJJJ", "获取广告没到时间:" + (currentTime - lastAdOpenTime));
            adIntervalBlocked = true;
            return;
        }
        if (adButtonVisible) {
            headerBinding.tvDownloadVideo.setVisibility(View.VISIBLE);
        } else {
            headerBinding.tvDownloadVideo.setVisibility(View.GONE);
        }

        adIntervalBlocked = false;
        PreferenceUtils.putLong(requireActivity(), "LAST_OPEN_ADS_TIME", currentTime);
        adManager = NativeAdManager.getInstance(requireActivity());
        NativeAd nativeAd = DoorbellApplication.nativeAdPromo;
        if (nativeAd != null) {
            showNativeAd(nativeAd);
        } else {
            if (TextUtils.isEmpty(adUnitId)) {
                adUnitId = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";
            }
            adManager.loadNativeAd(requireActivity(), adUnitId, new NativeAdManager.AdLoadListener() {
                @Override
                public void onAdsInitialized() {
                    DebugLog.logError("JJJJJJ", "ads初始化完成:" + adUnitId);
                }

                @Override
                public void onAdFailed(String errorMessage) {
                    DebugLog.logError("JJJJJJ", "获取广告对象失败:" + errorMessage);
                }

                @Override
                public void onNativeAdLoaded(NativeAd ad) {
                    DebugLog.logError("JJJJJJ", "获取广告对象");
                    cachedNativeAd = ad;
                    adClosedByUser = false;
                    // 延迟展示广告
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (isAdded()) {
                                showNativeAd(ad);
                            }
                        }
                    }, coldStartAdDelay);
                }
            }, true);
        }
    }

    private void showNativeAd(NativeAd nativeAd) {
        // 广告被用户关闭后不再显示
        if (adClosedByUser) {
            DebugLog.logError("JJJJJJ", "关闭后从别的页面返回就不显示，除非有新的广告再显示");
            return;
        }
        if (hasFamilyItem) {
            headerBinding.webView.setVisibility(View.GONE);
        }
        headerBinding.nativeItemAdLayout.setVisibility(View.VISIBLE);
        if (adButtonVisible) {
            headerBinding.tvDownloadVideo.setVisibility(View.VISIBLE);
        } else {
            headerBinding.tvDownloadVideo.setVisibility(View.GONE);
        }
        headerBinding.tvDownloadVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (hasFamilyItem) {
                    headerBinding.webView.setVisibility(View.VISIBLE);
                }
                headerBinding.nativeItemAdLayout.setVisibility(View.GONE);
                headerBinding.tvDownloadVideo.setVisibility(View.GONE);
                adClosedByUser = true;
            }
        });
        DebugLog.logError("JJJJJJ", "加载到视频");
        NativeAdView adView = (NativeAdView) LayoutInflater.from(requireActivity())
                .inflate(R.layout.native_device_item_ad_view, headerBinding.nativeItemAdLayout, false);
        bindNativeAdView(nativeAd, adView);
        headerBinding.nativeItemAdLayout.removeAllViews();
        headerBinding.nativeItemAdLayout.addView(adView);
        DebugLog.logError("JJJJJJ", "加载到视频完成");
    }

    // 刷新设备列表
    private void refreshDeviceList() {
        if (deviceAdapter != null) {
            deviceAdapter.setDevices(devices);
        }
        if (devices.size() == 0) {
            mRecyclerView.setVisibility(View.GONE);
        } else {
            mRecyclerView.setVisibility(View.VISIBLE);
        }
    }

    // 刷新单个设备列表项
    private void notifyDeviceItemChanged(int deviceIndex) {
        if (deviceIndex >= 0 && deviceIndex < devices.size()) {
            deviceAdapter.notifyItemChanged(deviceIndex + deviceAdapter.getHeaderCount(), "refreshItemAtView");
        }
    }

    // 解析项目属性
    static void parseProjectAttributes(JSONArray projectArray) {
        try {
            if (projectArray != null && projectArray.length() > 0) {
                List<DeviceConfig> configList = new ArrayList<>();
                JSONObject projectJson;
                DeviceConfig deviceConfig;
                for (int i = 0; i < projectArray.length(); i++) {
                    projectJson = (JSONObject) projectArray.get(i);
                    deviceConfig = new DeviceConfig();

                    deviceConfig.setHasPir(projectJson.getInt("pir") == 1);
                    deviceConfig.setSDCardSupport(projectJson.getInt("card") == 1);
                    deviceConfig.setHasRingButton(projectJson.getInt("ring") == 1);
                    deviceConfig.setCloudStorageDevice(projectJson.getInt("cloud_storage") == 1);

                    deviceConfig.setOem(projectJson.getString("oem"));

                    if (projectJson.has("intercom")) {
                        deviceConfig.setIntercom(projectJson.getInt("intercom"));
                    }
                    if (projectJson.has("motion")) {
                        deviceConfig.setMotionType(projectJson.getJSONObject("motion").getInt("type"));
                        deviceConfig.setMotionLevel(projectJson.getJSONObject("motion").getInt("level"));
                        deviceConfig.setMotionValue(projectJson.getJSONObject("motion").getInt("value"));
                    }
                    if (projectJson.has("dualcamera")) {
                        deviceConfig.setDualcamera(projectJson.getInt("dualcamera"));
                    }
                    if (projectJson.has("resolution")) {
                        deviceConfig.setResolution(projectJson.getInt("resolution"));
                    }
                    if (projectJson.has("change_net")) {
                        deviceConfig.setChangeNet(projectJson.getInt("change_net"));
                    }
                    if (projectJson.has("device_type")) {
                        deviceConfig.setDeviceType(projectJson.getInt("device_type"));
                    }
                    if (projectJson.has("bs_track_mode_value")) {
                        deviceConfig.setBsTrackMode(projectJson.getInt("bs_track_mode_value"));
                    }
                    if (projectJson.has("c_night_mode_value")) {
                        deviceConfig.setcNightMode(projectJson.getInt("c_night_mode_value"));
                    }
                    if (projectJson.has("nn_label_value")) {
                        deviceConfig.setNnLabel(projectJson.getInt("nn_label_value"));
                    }
                    if (projectJson.has("mobile_trigger_light_enabled")) {
                        int mobileTrigger = projectJson.getInt("mobile_trigger_light_enabled");
                        deviceConfig.setMobileTriggerLightEnabled(mobileTrigger);
                        if (mobileTrigger == 1) {
                            if (projectJson.has("bulb_sensor")) {
                                deviceConfig.setBulbSenso(projectJson.getInt("bulb_sensor"));
                            }
                            if (projectJson.has("light_leve")) {
                                deviceConfig.setLightLeve(projectJson.getInt("light_leve"));
                            }
                        }
                    }
                    configList.add(deviceConfig);
                }
                DoorbellApplication.deviceConfigList.clear();
                DoorbellApplication.deviceConfigList.addAll(configList);
            }
        } catch (Exception e) {
            // Ignore
        }
    }

    // 解析设备列表
    private void parseDeviceArray(JSONArray deviceArray, boolean postAsync) throws JSONException {
        try {
            List<Device> oldDeviceList;     // 旧的设备列表
            Device deviceObj;
            JSONObject deviceJson;
            JSONObject tmpJson;
            JSONObject cloudPriceObj;

            if (deviceArray.length() == 0) {
                devices.clear();
            } else {
                oldDeviceList = new ArrayList<>();
                oldDeviceList.addAll(devices);
                devices.clear();

                for (int i = 0; i < deviceArray.length(); i++) {
                    deviceJson = deviceArray.getJSONObject(i);
                    deviceObj = new Device();

                    if (deviceJson.has("device_id")) {
                        deviceObj.setId(deviceJson.getInt("device_id"));
                    }
                    if (deviceJson.has("device_cname")) {
                        deviceObj.setCname(deviceJson.getString("device_cname"));
                    }
                    if (deviceJson.has("device_sn")) {
                        deviceObj.setSn(deviceJson.getString("device_sn"));
                    }
                    if (deviceJson.has("name")) {
                        deviceObj.setName(deviceJson.getString("name"));
                    }
                    if (deviceJson.has("timezone")) {
                        deviceObj.setTimezone(deviceJson.getString("timezone"));
                    }
                    if (deviceJson.has("alias")) {
                        deviceObj.setAlias(deviceJson.getString("alias"));
                    }
                    if (deviceJson.has("has_pir")) {
                        deviceObj.setHasPir(deviceJson.getInt("has_pir") == 1);
                    }
                    if (deviceJson.has("lat")) {
                        deviceObj.setLat(deviceJson.getDouble("lat"));
                    }
                    if (deviceJson.has("lng")) {
                        deviceObj.setLng(deviceJson.getDouble("lng"));
                    }
                    if (deviceJson.has("role")) {
                        deviceObj.setOwner("owner".equals(deviceJson.getString("role")));
                    }
                    if (deviceJson.has("ring_volume")) {
                        deviceObj.setRingVolume(deviceJson.getInt("ring_volume"));
                    }
                    if (deviceJson.has("pm_mode")) {
                        deviceObj.setPowerMode(deviceJson.getInt("pm_mode"));
                    }
                    if (deviceJson.has("notice_type")) {
                        deviceObj.setNotification(deviceJson.getInt("notice_type"));
                    }
                    if (deviceJson.has("init")) {
                        deviceObj.setInit(deviceJson.getInt("init"));
                    }
                    if (deviceJson.has("mac")) {
                        deviceObj.setMac(deviceJson.getString("mac"));
                    }
                    if (deviceJson.has("firmware_ver")) {
                        deviceObj.setCurrentFirmwareVer(deviceJson.getString("firmware_ver"));
                    }
                    if (deviceJson.has("mcu_ver")) {
                        deviceObj.setCurrentMCUVer(deviceJson.getString("mcu_ver"));
                    }
                    if (deviceJson.has("oem")) {
                        deviceObj.setOem(deviceJson.getString("oem"));
                    }
                    if (deviceJson.has("order")) {
                        deviceObj.setOrder(deviceJson.getInt("order"));
                    }
                    if (deviceJson.has("is_vip")) {
                        deviceObj.setIsVip(deviceJson.getInt("is_vip"));
                    }
                    if (deviceJson.has("state")) {
                        deviceObj.setState(deviceJson.getInt("state"));
                    }
                    if (deviceJson.has("dateline")) {
                        deviceObj.setDateline(deviceJson.getInt("dateline"));
                    }
                    if (deviceJson.has("upgrade_cloud")) {
                        deviceObj.setUpgradeCloud(deviceJson.getInt("upgrade_cloud"));
                    }
                    if (deviceJson.has("cloud_service")) {
                        deviceObj.setCloudService(deviceJson.getInt("cloud_service"));
                    }
                    if (deviceJson.has("close_cloud_storage_inlet")) {
                        deviceObj.setCloseCloudStorageInlet(deviceJson.getInt("close_cloud_storage_inlet"));
                    }
                    if (deviceJson.has("bs_track_mode_enabled")) {
                        deviceObj.setBsTrackModeEnabled(deviceJson.getInt("bs_track_mode_enabled"));
                    }
                    if (deviceJson.has("nn_label")) {
                        deviceObj.setNnLabel(deviceJson.getInt("nn_label"));
                    }
                    if (deviceJson.has("nn_label_enabled")) {
                        deviceObj.setNnLabelEnabled(deviceJson.getInt("nn_label_enabled"));
                        deviceObj.setHumenSwitch(deviceJson.getInt("nn_label_enabled"));
                    }
                    if (deviceJson.has("c_night_mode_enabled")) {
                        deviceObj.setcNightModeEnabled(deviceJson.getInt("c_night_mode_enabled"));
                    }
                    if (deviceJson.has("reverse_video_enabled")) {
                        deviceObj.setReverseVideoEnabled(deviceJson.getInt("reverse_video_enabled"));
                    }
                    if (deviceJson.has("guard_position_enabled")) {
                        deviceObj.setGuardPositionEnabled(deviceJson.getInt("guard_position_enabled"));
                    }
                    if (deviceJson.has("detetion_device_enabled")) {
                        deviceObj.setDetetionDeviceEnabled(deviceJson.getInt("detetion_device_enabled"));
                    }
                    if (deviceJson.has("pantilt_device_enabled")) {
                        deviceObj.setPantiltDeviceEnabled(deviceJson.getInt("pantilt_device_enabled"));
                    }
                    if (deviceJson.has("video_definition_switch_enabled")) {
                        deviceObj.setVideoDefinitionSwitchEnabled(deviceJson.getInt("video_definition_switch_enabled"));
                    }
                    if (deviceJson.has("turntable_url")) {
                        deviceObj.setTurntableUrl(deviceJson.getString("turntable_url"));
                    }
                    if (deviceJson.has("enable_led_light")) {
                        deviceObj.setEnableLedLight(deviceJson.getInt("enable_led_light"));
                    }
                    if (deviceJson.has("delivered")) {
                        deviceObj.setDelivered(deviceJson.getInt("delivered"));
                    }
                    if (deviceJson.has("visitors")) {
                        deviceObj.setVisitors(deviceJson.getInt("visitors"));
                    }
                    if (deviceJson.has("enable_set_led_time")) {
                        deviceObj.setEnableSetLedTime(deviceJson.getInt("enable_set_led_time"));
                    }
                    if (deviceJson.has("cloud_trial_unsub")) {
                        deviceObj.setCloudRrialUnsub(deviceJson.getInt("cloud_trial_unsub"));
                    }
                    if (deviceJson.has("cloud_sub_entry")) {
                        deviceObj.setCloudSubEntry(deviceJson.getInt("cloud_sub_entry"));
                    }
                    if (deviceJson.has("motion_btn_enable")) {
                        deviceObj.setMotionBtnEnable(deviceJson.getInt("motion_btn_enable"));
                    }
                    if (deviceJson.has("playback_free")) {
                        deviceObj.setPlaybackFree(deviceJson.getInt("playback_free"));
                    }
                    if (deviceJson.has("playback_oss_row_count")) {
                        deviceObj.setPlaybackOssRowCount(deviceJson.getInt("playback_oss_row_count"));
                    }
                    if (deviceJson.has("pwr_pir")) {
                        deviceObj.setPwrPir(deviceJson.getInt("pwr_pir"));
                    }
                    if (deviceJson.has("auto_pir_close")) {
                        deviceObj.setExceptionPir(deviceJson.getInt("auto_pir_close"));
                    }
                    if (deviceJson.has("product_id")) {
                        deviceObj.setProductID(deviceJson.getInt("product_id"));
                    }
                    if (deviceJson.has("sub_id")) {
                        deviceObj.setSubID(deviceJson.getInt("sub_id"));
                    }
                    if (deviceJson.has("latest")) {
                        deviceObj.setLatest(deviceJson.getInt("latest"));
                    }
                    if (deviceJson.has("last_charging_diff_time")) {
                        deviceObj.setLastChargingDiffTime(deviceJson.getInt("last_charging_diff_time"));
                    }
                    if (deviceJson.has("web_device_detail_enabled")) {
                        deviceObj.setWebDeviceDetailEnabled(deviceJson.getInt("web_device_detail_enabled"));
                    }
                    if (deviceJson.has("led_state")) {
                        deviceObj.setLedState(deviceJson.getInt("led_state"));
                    }
                    if (deviceJson.has("led_open_time")) {
                        int ledOpenTime = deviceJson.getInt("led_open_time");
                        if (ledOpenTime <= 0 && deviceObj.getEnableSetLedTime() == 1) {
                            ledOpenTime = 300;
                        }
                        deviceObj.setLedOpenTime(ledOpenTime);
                    }
                    if (deviceJson.has("service_days_hide")) {
                        deviceObj.setServiceDaysHide(deviceJson.getInt("service_days_hide"));
                    }

                    try {
                        if (deviceJson.has("chat_tab_display")) {
                            JSONArray chatArray = deviceJson.getJSONArray("chat_tab_display");
                            if (chatArray != null && chatArray.length() > 0) {
                                int[] displayFlags = new int[chatArray.length()];
                                for (int m = 0; m < chatArray.length(); m++) {
                                    displayFlags[m] = chatArray.getInt(m);
                                }
                                deviceObj.setServiceDisplay(displayFlags);
                            }
                        }
                    } catch (Exception e) {
                        // Ignore
                    }

                    if (deviceJson.has("cloud_storage_subscription")) {
                        try {
                            JSONObject subObj = deviceJson.getJSONObject("cloud_storage_subscription");
                            int subscriptionStatus = subObj.getInt("subscription");
                            String subscriptionId = subObj.getString("product_id");
                            deviceObj.setSubscriptionStatus(subscriptionStatus);
                            DebugLog.logError("nice", "subscriptionID :" + subObj.toString());
                            deviceObj.setSubscriptionID(subscriptionId);
                        } catch (Exception e) {
                            // Ignore
                        }
                    }

                    if (deviceJson.has("cloud_storage_sale")) {
                        try {
                            cloudPriceObj = deviceJson.getJSONObject("cloud_storage_sale");
                            deviceObj.setDiscount(cloudPriceObj.getInt("discount"));
                            String currency = cloudPriceObj.getString("currency");
                            double price = cloudPriceObj.getDouble("price");
                            String totalPrice = currency + price;
                            deviceObj.setTotlePrice(totalPrice);
                        } catch (Exception e) {
                            // Ignore
                        }
                    }

                    if (!hasOwnerDevice) {
                        hasOwnerDevice = deviceObj.isOwner();
                    }

                    String oem = deviceObj.getOem();
                    String firmwareVer = deviceObj.getCurrentFirmwareVer();
                    DeviceConfig cachedConfig = DoorbellApplication.findOrCreateDeviceConfig(oem, firmwareVer);
                    deviceObj.setHasPir(cachedConfig.isHasPir());
                    deviceObj.setHasRingButton(cachedConfig.isHasRingButton());
                    deviceObj.setSDCardSupport(cachedConfig.isSDCardSupport());
                    deviceObj.setCloudStorageDevice(cachedConfig.isCloudStorageDevice());
                    deviceObj.setMotionType(cachedConfig.getMotionType());
                    deviceObj.setMotionLevel(cachedConfig.getMotionLevel());
                    deviceObj.setMotionValue(cachedConfig.getMotionValue());
                    deviceObj.setResolution(cachedConfig.getResolution());
                    deviceObj.setChangeNet(cachedConfig.getChangeNet());
                    deviceObj.setDeviceType(cachedConfig.getDeviceType());
                    deviceObj.setIntercom(cachedConfig.getIntercom());
                    deviceObj.setBsTrackMode(cachedConfig.getBsTrackMode());
                    deviceObj.setcNightMode(cachedConfig.getcNightMode());
                    deviceObj.setMobileTriggerLightEnabled(cachedConfig.getMobileTriggerLightEnabled());
                    deviceObj.setNnLabel(cachedConfig.getNnLabel());
                    deviceObj.setBulbSenso(cachedConfig.getBulbSenso());
                    deviceObj.setLightLeve(cachedConfig.getLightLeve());
                    deviceObj.setDualcamera(cachedConfig.getDualcamera());

                    if (deviceObj.getProductID() > 0) {
                        DeviceImagesConfig imgConfig = DoorbellApplication.findImagesConfigByProductId(deviceObj.getProductID());
                        if (imgConfig != null) {
                            deviceObj.setSortImg(imgConfig.getSortImg());
                            deviceObj.setOtaImg(imgConfig.getOtaImg());
                            deviceObj.setProductImg(imgConfig.getProductImg());
                            deviceObj.setDoorbellDiagram(imgConfig.getDoorbellDiagram());
                            deviceObj.setSingleImg(imgConfig.getSingleImg());
                            deviceObj.setIconImg(imgConfig.getIconImg());
                        }
                    }

                    // 处理 PIR
                    if (deviceJson.has("PIR")) {
                        deviceObj.setPIR(deviceJson.getInt("PIR"));
                        PreferenceUtils.putInt(getActivity(), "DEVICE_PIR_" + deviceObj.getSn(), deviceJson.getInt("PIR"));
                        if (deviceJson.has("pir_duration")) {
                            deviceObj.setPirDuration(deviceJson.getInt("pir_duration"));
                            PreferenceUtils.putInt(getActivity(), "DEVICE_PIR_DURATION_" + deviceObj.getSn(), deviceJson.getInt("pir_duration"));
                        }
                    } else {
                        PreferenceUtils.remove(getActivity(), "DEVICE_PIR_" + deviceObj.getSn());
                        PreferenceUtils.remove(getActivity(), "DEVICE_PIR_DURATION_" + deviceObj.getSn());
                    }
                    if (deviceJson.has("nn_sens")) {
                        PreferenceUtils.putInt(getActivity(), "DEVICE_PIR_" + deviceObj.getSn() + "nn_sens", deviceJson.getInt("nn_sens"));
                    } else {
                        PreferenceUtils.remove(getActivity(), "DEVICE_PIR_" + deviceObj.getSn() + "nn_sens");
                    }

                    if (deviceJson.has("apk_version")) {
                        deviceObj.setApkVersion(deviceJson.getInt("apk_version"));
                    }
                    if (deviceJson.has("cloud_storage")) {
                        tmpJson = deviceJson.getJSONObject("cloud_storage");
                        if (tmpJson.has("cycle_days") &&
                                tmpJson.has("service_days") &&
                                tmpJson.has("exp_date") &&
                                tmpJson.has("left_days")) {
                            deviceObj.setCycleDays(tmpJson.getInt("cycle_days"));
                            deviceObj.setServiceDays(tmpJson.getInt("service_days"));
                            deviceObj.setExpDate(tmpJson.getString("exp_date"));
                            deviceObj.setLeftDays(tmpJson.getInt("left_days"));
                            deviceObj.setIsFreeService(tmpJson.getInt("is_free"));
                        }
                    }
                    try {
                        ExpandItemClick itemClick = new ExpandItemClick();
                        ExpandItemClick.Data itemData = new ExpandItemClick.Data();
                        if (deviceJson.has("expand_item_click")) {
                            tmpJson = deviceJson.getJSONObject("expand_item_click");
                            if (tmpJson.has("event")) {
                                itemClick.setEvent(tmpJson.getInt("event"));
                            }
                            if (tmpJson.has("data")) {
                                cloudPriceObj = tmpJson.getJSONObject("data");
                                if (cloudPriceObj != null) {
                                    if (cloudPriceObj.has("discount")) {
                                        try {
                                            itemData.setDiscount(cloudPriceObj.getInt("discount"));
                                        } catch (Exception e) {
                                            // Ignore
                                        }
                                    }
                                    if (cloudPriceObj.has("currency")) {
                                        itemData.setCurrency(cloudPriceObj.getString("currency"));
                                    }
                                    if (cloudPriceObj.has("cloud_product_id")) {
                                        itemData.setCloudProductId(cloudPriceObj.getString("cloud_product_id"));
                                    }
                                    if (cloudPriceObj.has("price")) {
                                        itemData.setPrice(cloudPriceObj.getString("price"));
                                    }
                                    if (cloudPriceObj.has("cycle_days")) {
                                        try {
                                            itemData.setCycleDays(cloudPriceObj.getInt("cycle_days"));
                                        } catch (Exception e) {
                                            // Ignore
                                        }
                                    }
                                    if (cloudPriceObj.has("jump_type")) {
                                        try {
                                            itemData.setJumpType(cloudPriceObj.getInt("jump_type"));
                                        } catch (Exception e) {
                                            // Ignore
                                        }
                                    }
                                    if (cloudPriceObj.has("content")) {
                                        try {
                                            itemData.setContent(cloudPriceObj.getString("content"));
                                        } catch (Exception e) {
                                            // Ignore
                                        }
                                    }
                                    if (cloudPriceObj.has("jump_url")) {
                                        try {
                                            itemData.setJumpUrl(cloudPriceObj.getString("jump_url"));
                                        } catch (Exception e) {
                                            // Ignore
                                        }
                                    }
                                    itemClick.setData(itemData);
                                }
                            }
                            deviceObj.setExpandItemClick(itemClick);
                        }
                    } catch (Exception ignored) {
                    }

                    if (deviceJson.has("ossFromId")) {
                        deviceObj.setOssFromId(deviceJson.getInt("ossFromId"));
                    }
                    if (deviceJson.has("endpoint")) {
                        deviceObj.setEndpoint(deviceJson.getString("endpoint"));
                    }
                    if (deviceJson.has("bucket")) {
                        deviceObj.setBucket(deviceJson.getString("bucket"));
                    }
                    if (deviceJson.has("unread_events_count")) {
                        deviceObj.setUnReadEventsCount(deviceJson.getInt("unread_events_count"));
                    }

                    // 保留旧列表中的在线状态
                    if (oldDeviceList.contains(deviceObj)) {
                        deviceObj.setStatus(oldDeviceList.get(oldDeviceList.indexOf(deviceObj)).getStatus());
                        deviceObj.setMode(oldDeviceList.get(oldDeviceList.indexOf(deviceObj)).getMode());
                    }

                    DeviceInfo deviceInfo = null;
                    if (deviceJson.has("battery_level")) {
                        deviceObj.setBatteryLevel(deviceJson.getInt("battery_level"));
                        deviceObj.setHasBatteryLevelData(true);
                    } else {
                        int defaultBattery = 67;
                        deviceObj.setBatteryLevel(defaultBattery);
                    }
                    if (deviceJson.has("wifi")) {
                        deviceObj.setWifi(deviceJson.getInt("wifi"));
                    }
                    if (deviceJson.has("sd_free_size") && deviceJson.has("sd_size")) {
                        int sdSize = deviceJson.getInt("sd_size");
                        int sdFreeSize = deviceJson.getInt("sd_free_size");
                        if (sdSize == -1 && sdFreeSize == -1) {
                            deviceInfo = DeviceInfoStore.getDeviceInfo(getActivity(), deviceObj.getSn());
                            if (deviceInfo != null) {
                                sdSize = deviceInfo.getTFVolume();
                                sdFreeSize = deviceInfo.getTFFreeSpace();
                            } else {
                                sdSize = 0;
                                sdFreeSize = 0;
                            }
                        } else {
                            sdSize = deviceJson.getInt("sd_size");
                            sdFreeSize = deviceJson.getInt("sd_free_size");
                        }
                        deviceObj.setSdSize(sdSize);
                        deviceObj.setSdFreeSize(sdFreeSize);
                        DeviceInfoStore.saveTfCardInfo(getActivity(), deviceObj.getSn(), sdSize, sdFreeSize);
                    }
                    if (!deviceObj.isHasBatteryLevelData()) {
                        deviceInfo = DeviceInfoStore.getDeviceInfo(getActivity(), deviceObj.getSn());
                        if (deviceInfo != null && deviceInfo.getBatteryLevel() != DoorbellApplication.unsetValue) {
                            deviceObj.setBatteryLevel(deviceInfo.getBatteryLevel());
                            deviceObj.setHasBatteryLevelData(true);
                        } else {
                            deviceObj.setHasBatteryLevelData(false);
                        }
                    }

                    // 处理 admob_config -> video
                    try {
                        if (deviceJson.has("admob_config")) {
                            JSONObject admobObj = deviceJson.getJSONObject("admob_config");
                            if (admobObj.has("video")) {
                                JSONObject videoObj = admobObj.getJSONObject("video");
                                AdmobConfigModel adModel = new AdmobConfigModel();
                                if (videoObj.has("display")) {
                                    adModel.setDisplay(videoObj.getInt("display"));
                                }
                                if (videoObj.has("min_play_time")) {
                                    adModel.setMinPlayTime(videoObj.getInt("min_play_time"));
                                }
                                if (videoObj.has("ad_interval_time")) {
                                    adModel.setAdIntervalTime(videoObj.getInt("ad_interval_time"));
                                }
                                if (videoObj.has("ad_countdown_enable")) {
                                    adModel.setIsAdCountdownEnable(videoObj.getInt("ad_countdown_enable"));
                                }
                                if (videoObj.has("unit")) {
                                    adModel.setUnit(videoObj.getString("unit"));
                                }
                                deviceObj.setAdmobConfigModel(adModel);
                                DebugLog.logError("nice", "ad :" + adModel.toString());
                            }
                            DebugLog.logError("http JJJJJJJJJ", "有广告:" + admobObj.toString());
                        }
                    } catch (Exception ignored) {
                    }

                    if (devices.contains(deviceObj)) {
                        int idx = devices.indexOf(deviceObj);
                        devices.remove(deviceObj);
                        devices.add(idx, deviceObj);
                    } else {
                        devices.add(deviceObj);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        try {
            DebugLog.logDebug(">>>getDe", "刷新UI");
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!isAdded()) {
                        return;
                    }
                    DoorbellApplication.deviceList = devices;
                    if (devices.size() == 0) {
                        mRecyclerViews.setVisibility(View.GONE);
                        fetchFeedbackUnreadCount();
                        if (DoorbellApplication.chatServiceEnabled == 1 &&
                                DoorbellApplication.loginRole == DoorbellApplication.defaultRole) {
                            mSupportViews.setVisibility(View.VISIBLE);
                        } else {
                            mSupportViews.setVisibility(View.GONE);
                        }
                    } else {
                        if (devices.size() == 1) {
                            singleDeviceMode = true;
                            mRecyclerViews.setVisibility(View.VISIBLE);
                            mSupportViews.setVisibility(View.GONE);
                        } else {
                            mRecyclerViews.setVisibility(View.VISIBLE);
                            mSupportViews.setVisibility(View.GONE);
                            if (singleDeviceMode) {
                                singleDeviceMode = false;
                            }
                        }
                    }

                    if ((adDisplayEnabled || hasFamilyItem) && !deviceAdapter.hasHeader() && !devices.isEmpty()) {
                        deviceAdapter.addHeader(headerBinding.getRoot());
                    } else if ((familyDevice == null || devices.isEmpty()) &&
                            deviceAdapter.hasHeader() &&
                            !adDisplayEnabled &&
                            !hasFamilyItem) {
                        deviceAdapter.clearHeader();
                    }

                    deviceAdapter.stopLedTimers();

                    refreshDeviceList();  //刷新设备列表

                    // 重新计算未读消息数
                    calculateUnReadCount();

                    if (postAsync) {
                        return;
                    }

                    // 1秒后请求设备状态
                    mainHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (CommandSocketClient.loggedIn) {
                                DeviceCommands.requestDeviceStates();
                            }
                        }
                    }, 1000L);
                    if (DoorbellApplication.testMode) {
                        return;
                    }
                    refreshDeviceListLegacy();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 解析产品图片配置
    static void parseProductImages(JSONArray imagesArray) {
        try {
            if (imagesArray != null && imagesArray.length() > 0) {
                List<DeviceImagesConfig> imageConfigList = new ArrayList<>();
                JSONObject imageJson;
                DeviceImagesConfig imageConfig;

                for (int i = 0; i < imagesArray.length(); i++) {
                    imageJson = (JSONObject) imagesArray.get(i);
                    imageConfig = new DeviceImagesConfig();

                    if (imageJson.has("chat_img")) {
                        imageConfig.setChatImg(imageJson.getString("chat_img"));
                    }
                    if (imageJson.has("icon_img")) {
                        imageConfig.setIconImg(imageJson.getString("icon_img"));
                    }
                    if (imageJson.has("net_img")) {
                        imageConfig.setNetImg(imageJson.getString("net_img"));
                    }
                    if (imageJson.has("ota_img")) {
                        imageConfig.setOtaImg(imageJson.getString("ota_img"));
                    }
                    if (imageJson.has("product_img2")) {
                        imageConfig.setProductImg(imageJson.getString("product_img2"));
                    }
                    if (imageJson.has("doorbell_diagram")) {
                        imageConfig.setDoorbellDiagram(imageJson.getString("doorbell_diagram"));
                    }
                    if (imageJson.has("single_img")) {
                        imageConfig.setSingleImg(imageJson.getString("single_img"));
                    }
                    if (imageJson.has("sort_img")) {
                        imageConfig.setSortImg(imageJson.getString("sort_img"));
                    }
                    if (imageJson.has("product_id")) {
                        imageConfig.setProductId(imageJson.getInt("product_id"));
                    }

                    imageConfigList.add(imageConfig);
                }

                DoorbellApplication.imagesConfigList.clear();
                DoorbellApplication.imagesConfigList.addAll(imageConfigList);
            }
        } catch (Exception e) {
            // Ignore
        }
    }

    private void handleMuteTgMsg(JSONObject configObj) {
        try {
            if (configObj.has("mute_tgmsg") && getActivity() != null) {
                int muteMsg = configObj.getInt("mute_tgmsg");
                DoorbellApplication.promotionValue = muteMsg;
                Intent intent = new Intent(DoorbellApplication.ACTION_PROMOTION);
                intent.putExtra("promotion", muteMsg);
                getActivity().sendBroadcast(intent);
            }
        } catch (JSONException ignored) {
        }
    }

    private void parseServerConfig(JSONObject configObj) {
        try {
            p2pConfigLoaded = true;

            JSONArray cmdServers = configObj.has("cmd_servers") ? configObj.getJSONArray("cmd_servers") : null;
            if (configObj.has("mute") && getActivity() != null) {
                Intent intent = new Intent(DoorbellApplication.ACTION_MUTE);
                intent.putExtra("mute", configObj.getInt("mute"));
                if (configObj.has("mute_time_diff")) {
                    intent.putExtra("remainTime", configObj.getInt("mute_time_diff"));
                }
                getActivity().sendBroadcast(intent);
            }

            JSONArray p2pServers;
            boolean isP2pEncryptEnabled;
            if (configObj.has("p2p_encrypt_servers")) {
                p2pServers = configObj.getJSONArray("p2p_encrypt_servers");
                isP2pEncryptEnabled = true;
            } else if (configObj.has("p2p_servers")) {
                p2pServers = configObj.getJSONArray("p2p_servers");
                isP2pEncryptEnabled = false;
            } else {
                p2pServers = null;
                isP2pEncryptEnabled = false;
            }

            JSONArray chatServers = configObj.has("chat_servers") ? configObj.getJSONArray("chat_servers") : null;
            if (configObj.has("use_kcp")) {
                DoorbellApplication.useKcp = configObj.getInt("use_kcp") == 1;
            }

            if (chatServers != null && chatServers.length() > 0) {
                String chatIp = chatServers.getJSONObject(0).getString("ip");
                int chatPort = chatServers.getJSONObject(0).getInt("port");
                if (!TextUtils.isEmpty(chatIp) && chatPort > 0) {
                    AccountManager.ChatServer pair = AccountManager.chatServer;
                    pair.setIp(chatIp);
                    pair.setPort(chatPort);
                }
            }

            JSONArray stunServers = configObj.has("stun_servers") ? configObj.getJSONArray("stun_servers") : null;
            boolean serverUpgradeFlag = false;
            if (configObj.has("server_upgrade")) {
                serverUpgradeFlag = configObj.getInt("server_upgrade") != 0;
                if (serverUpgradeFlag && getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            DoorbellApplication.showServerUpgradeDialog(getActivity());
                        }
                    });
                }
            }
            if (configObj.has("chat_btn_enabled")) {
                JSONArray chatBtnEnabled = configObj.getJSONArray("chat_btn_enabled");
                if (chatBtnEnabled != null && chatBtnEnabled.length() > 0) {
                    int[] btnEnabledArr = new int[chatBtnEnabled.length()];
                    for (int i = 0; i < chatBtnEnabled.length(); i++) {
                        btnEnabledArr[i] = chatBtnEnabled.getInt(i);
                    }
                    DoorbellApplication.chatButtonsEnabled = btnEnabledArr;
                }
            }
            if (configObj.has("web_chat_enabled")) {
                DoorbellApplication.webChatEnabled = configObj.getInt("web_chat_enabled") == 1;
            }
            if (configObj.has("show_mall")) {
                int showMall = configObj.getInt("show_mall");
                DoorbellApplication.isCloudEnabled = showMall == 1;
                Intent intent = new Intent("ACTION_SHOW_SHOP_MALL");
                intent.putExtra("showMall", showMall == 1);
                requireActivity().sendBroadcast(intent);
            }
            if (configObj.has("push_server")) {
                JSONObject pushObj = configObj.getJSONObject("push_server");
                String pushHost = pushObj.getString("host");
                int pushPort = pushObj.getInt("port");
                if (!TextUtils.isEmpty(pushHost)) {
                    ApiUrls.pushServerHost = pushHost;
                    ApiUrls.pushServerPort = pushPort;
                }
            }
            if (configObj.has("mute_tgmsg")) {
                int muteTg = configObj.getInt("mute_tgmsg");
                Intent intent = new Intent(DoorbellApplication.ACTION_PROMOTION);
                intent.putExtra("promotion", muteTg);
                getActivity().sendBroadcast(intent);
            }
            if (configObj.has("uid")) {
                PreferenceUtils.putInt(getActivity(), "login_user_id", configObj.getInt("uid"));
            }
            if (configObj.has("chat_service_enabled") && getActivity() != null) {
                DoorbellApplication.chatServiceEnabled = configObj.getInt("chat_service_enabled");
                PreferenceUtils.putInt(getActivity(), "mChatServiceEnable", configObj.getInt("chat_service_enabled"));
                getActivity().runOnUiThread(() -> initCommunicationUtil());
            }

            // 服务器未在升级时，连接命令服务器和 P2P 服务器
            if (!serverUpgradeFlag) {
                // APK版本检查
                if (configObj.has("client_version")) {
                    JSONObject clientVersion = configObj.getJSONObject("client_version");
                    if (clientVersion.has("apk_version")) {
                        int apkVersion = clientVersion.getInt("apk_version");
                        int currentVersion = DoorbellApplication.apkVersionCode;
                        if (currentVersion > 0 && currentVersion < apkVersion && getActivity() != null) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    DoorbellApplication.showUpgradeDialog(getActivity());
                                }
                            });
                        }
                    }
                }

                // 命令服务器信息
                String cmdServerIp = cmdServers.getJSONObject(0).getString("ip");
                int cmdServerPort = cmdServers.getJSONObject(0).getInt("port");

                // 加密配置
                if (configObj.has("enable_encryption")) {
                    DoorbellApplication.encryptionEnabled = configObj.getInt("enable_encryption") == 1;
                }
                if (configObj.has("enable_tls_encryption")) {
                    DoorbellApplication.tlsEncryptionEnabled = configObj.getInt("enable_tls_encryption") == 1;
                }

                // SSL/TLS端口
                if (cmdServers.getJSONObject(0).has("ssl_port") || cmdServers.getJSONObject(0).has("tls_port")) {
                    int sslPort = cmdServers.getJSONObject(0).getInt("ssl_port");
                    int tlsPort = cmdServers.getJSONObject(0).getInt("tls_port");
                    if (sslPort > 0 || tlsPort > 0) {
                        int securePort = tlsPort;
                        if (!DoorbellApplication.tlsEncryptionEnabled) {
                            securePort = sslPort;
                        }
                        CommandSocketClient.securePort = securePort;
                    }
                }
                if (!TextUtils.isEmpty(cmdServerIp) && cmdServerPort != 0) {
                    CommandSocketClient.host = cmdServerIp;
                    CommandSocketClient.plainPort = cmdServerPort;
                    CommandSocketClient.getInstance().setContext(getActivity());
                    CommandSocketClient.getInstance();
                    CommandSocketClient.lastActivityTime = System.currentTimeMillis();
                    CommandSocketClient.getInstance().startConnection("Devices 1174");
                }

                // P2P服务器
                String p2pServerIp = p2pServers.getJSONObject(0).getString("ip");
                int p2pServerPort = p2pServers.getJSONObject(0).getInt("port");

                // STUN服务器配置
                if (stunServers != null && stunServers.length() > 0) {
                    String stunIp = stunServers.getJSONObject(0).getString("ip");
                    int stunPort = stunServers.getJSONObject(0).getInt("port");
                    if (!TextUtils.isEmpty(stunIp) && stunPort > 0) {
                        ApiUrls.stunServerIp = stunIp;
                        ApiUrls.stunServerPort = stunPort;
                    }
                }

                // P2P登录
                if (!TextUtils.isEmpty(p2pServerIp) && p2pServerPort != 0) {
                    ApiUrls.p2pServerIp = p2pServerIp;
                    ApiUrls.p2pServerPort = p2pServerPort;
                    P2PSession.getInstance(getActivity()).setEncrypt(isP2pEncryptEnabled);
                    P2PSession.getInstance(getActivity()).loginP2P(DoorbellApplication.getUuid(), ApiUrls.p2pServerIp, ApiUrls.p2pServerPort, ApiUrls.stunServerIp, ApiUrls.stunServerPort);
                    mainHandler.postDelayed(() -> startPendingSync(), 500L);
                }
            }
        } catch (JSONException e) {
            // Ignore
        }
    }

    private void bindNativeAdView(NativeAd ad, NativeAdView view) {
        view.setMediaView(view.findViewById(R.id.media_item_view_container));
        view.setHeadlineView(view.findViewById(R.id.title_text_view));
        view.setBodyView(view.findViewById(R.id.body_text_view));
        view.setIconView(view.findViewById(R.id.icon_image_view));
        view.setStoreView(view.findViewById(R.id.advertiser_text_view));
        view.setCallToActionView(view.findViewById(R.id.cta_button));
        ((TextView) view.getHeadlineView()).setText(ad.getHeadline());
        view.getMediaView().setMediaContent(ad.getMediaContent());
        if (ad.getIcon() == null) {
            view.getIconView().setVisibility(View.GONE);
        } else {
            ((ImageView) view.getIconView()).setImageDrawable(ad.getIcon().getDrawable());
            view.getIconView().setVisibility(View.VISIBLE);
        }
        if (ad.getBody() == null) {
            view.getBodyView().setVisibility(View.GONE);
        } else {
            view.getBodyView().setVisibility(View.VISIBLE);
            ((TextView) view.getBodyView()).setText(ad.getBody());
        }
        if (ad.getCallToAction() == null) {
            view.getCallToActionView().setVisibility(View.INVISIBLE);
        } else {
            ((Button) view.getCallToActionView()).setText(ad.getCallToAction());
            view.getCallToActionView().setVisibility(View.VISIBLE);
        }
        view.setNativeAd(ad);
    }

    @OnClick(R.id.item_device_add)
    void addDevice() {
        Intent intent = new Intent();
        if (DoorbellApplication.testMode) {
            intent.setClass(getActivity(), AddDeviceInputWiFiInfoForScanForTest.class);
        } else {
            intent.setClass(getActivity(), AddDevicesByAr.class);
        }
        intent.putExtra(DoorbellApplication.addDeviceExtraName, DoorbellApplication.addDeviceExtraValue);
        startActivity(intent);
    }

    @OnClick(R.id.support_blue_icon)
    void goFeedback() {
        if (DoorbellApplication.chatServiceEnabled == 1) {
            startActivity(new Intent(getActivity(), FeedbackOnline.class));
            if (feedbackUnreadCount > 0) {
                feedbackUnreadCount = 0;
                updateFeedbackRedDot();
            }
        } else {
            startActivity(new Intent(getActivity(), FeedbackActivity.class));
        }
    }

    private void openPurchaseActivity() {
        if (familyDevice == null) {
            return;
        }
        if (DoorbellApplication.isGooglePlayAvailable && DoorbellApplication.isLedOn) {
            Intent intent = new Intent(requireActivity(), PurchaseServiceH5Activity.class);
            intent.putExtra("DEVICE_EXTRA", familyDevice);
            intent.putExtra("DEVICE_ITEM_PURCHASE", true);
            intent.putExtra("DEVICE_FARMILY_PURCHASE", true);
            startActivity(intent);
        } else {
            Intent intent = new Intent(requireActivity(), PurchaseOnlineActivity.class);
            intent.putExtra("DEVICE_EXTRA", familyDevice);
            intent.putExtra("DEVICE_ITEM_PURCHASE", true);
            intent.putExtra("DEVICE_FARMILY_PURCHASE", true);
            startActivity(intent);
        }
    }

    private void refreshAdOnStop() {
        long currentTime = System.currentTimeMillis() / 1000;
        lastAdOpenTime = PreferenceUtils.getLong(requireActivity(), "LAST_OPEN_ADS_TIME", Long.valueOf(0L));
        if (currentTime - lastAdOpenTime < adIntervalSeconds) {
            DebugLog.logError("JJJJJJ", "获取广告没到时间2:" + (currentTime - lastAdOpenTime));
            return;
        }
        PreferenceUtils.putLong(requireActivity(), "LAST_OPEN_ADS_TIME", currentTime);
        DebugLog.logError("JJJJJJ", "开始重新获取新的广告对象");
        if (adManager == null) {
            return;
        }
        adManager.refreshNativeAd(new NativeAdManager.AdLoadListener() {
            @Override
            public void onAdFailed(String errorMessage) {
                DebugLog.logError("JJJJJJ", "获取广告对象失败:" + errorMessage);
            }

            @Override
            public void onNativeAdLoaded(NativeAd nativeAd) {
                DebugLog.logError("JJJJJJ", "获取到广告对象");
                DoorbellApplication.nativeAdPromo = nativeAd;
                adIntervalBlocked = false;
                adClosedByUser = false;
            }

            @Override
            public void onAdsInitialized() {
            }
        });
    }

    // 检查应用是否在电池优化白名单中
    private void checkBatteryOptimization() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                String pkg = requireActivity().getPackageName();
                PowerManager pm = (PowerManager) requireActivity().getSystemService(Context.POWER_SERVICE);
                if (pm.isIgnoringBatteryOptimizations(pkg)) {
                    DoorbellApplication.batteryOptimizationState = 2;
                } else {
                    DoorbellApplication.batteryOptimizationState = 1;
                }
            }
        } catch (Exception ignored) {
        }
    }

    private void handleVolumeSetResult(String result) {
        if (!TextUtils.isEmpty(result)) {
            JSONObject responseJson;
            Device tempDevice;
            String udid;
            try {
                responseJson = new JSONObject(result);
                int errNo = responseJson.getInt("err_no");
                // 只处理设置属性的结果
                if (!responseJson.has("cmd") ||
                        !responseJson.has("properties") ||
                        !responseJson.get("cmd").equals("set-property")) {
                    return;
                }
                ProgressDialogs.dismiss();
                if (errNo != 0) {
                    return;
                }
                tempDevice = new Device();
                udid = responseJson.getString("udid");
                tempDevice.setSn(udid);
                if (devices.indexOf(tempDevice) < 0) {
                    return;
                }
                if (!devices.get(devices.indexOf(tempDevice)).isOwner()) {
                    return;
                }
            } catch (JSONException e) {
                return;
            }
            boolean shouldProcess = false;
            int volume = 0;
            JSONObject volumeJson = null;
            try {
                JSONArray propertiesArray = responseJson.getJSONArray("properties");
                if (propertiesArray != null && propertiesArray.length() > 0) {
                    for (int i = 0; i < propertiesArray.length(); i++) {
                        JSONObject tmpJson = propertiesArray.getJSONObject(i);
                        if (tmpJson.has("category") && tmpJson.has("value") && tmpJson.getString("category").equals("ring_volume")) {
                            volumeJson = tmpJson;
                            break;
                        }
                    }
                }
            } catch (Exception ignored) {
            }
            if (volumeJson != null) {
                shouldProcess = true;
                try {
                    volume = volumeJson.getInt("value");
                } catch (Exception ignored) {
                }
            }
            if (shouldProcess) {
                DeviceCommands.sendStandby(udid);
                DeviceInfoStore.saveRingVolume(getActivity(), udid, volume);
                DebugLog.logError("tcp测试", "updateDeviceVolume");
                ServerApi.Companion.getInstance().updateRingVolume(getActivity(), udid, "" + volume);
                DoorbellApplication.deviceList.get(DoorbellApplication.deviceList.indexOf(tempDevice)).setRingVolume(volume);
                devices.get(devices.indexOf(tempDevice)).setRingVolume(volume);
            }
        }
    }

    // 显示未读小红点
    private void showUnReadBadge(int count) {
        if (count > 0) {
            if (count < 10) {
                Devices.unReadBadgeView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11.0f);
            } else {
                Devices.unReadBadgeView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 9f);
            }
            ObjectAnimator animator = createAlphaAnimator(Devices.unReadBadgeView);
            Devices.unReadBadgeView.setText("" + count);
            Devices.unReadBadgeView.setVisibility(View.VISIBLE);
            animator.start();

        } else {
            Devices.unReadBadgeView.setVisibility(View.GONE);
        }
    }

    // 计算设备列表的所有未读消息
    public void calculateUnReadCount() {
        totalUnReadCount = 0;
        if (unReadInfos != null && devices != null && devices.size() > 0) {
            try {
                for (int i = 0; i < devices.size(); i++) {
                    UnReadInfo tmp = new UnReadInfo();
                    tmp.setDeviceSN(devices.get(i).getSn());
                    int index = unReadInfos.indexOf(tmp);
                    if (index > -1) {
                        totalUnReadCount += unReadInfos.get(index).getCount();
                        devices.get(i).setUnReadCount(unReadInfos.get(index).getCount());
                        devices.get(i).setUnReadCountArray(unReadInfos.get(index).getBadgeCount());
                    }
                }
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            updateTotalUnReadCount();
                        }
                    });
                }
            } catch (Exception e) {
            }
        }
    }

    public void updateTotalUnReadCount() {
        totalUnReadCount = 0;
        if (unReadInfos != null && devices != null && devices.size() > 0) {
            try {
                for (int i = 0; i < devices.size(); i++) {
                    totalUnReadCount = totalUnReadCount + devices.get(i).getUnReadCount();
                }
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showUnReadBadge(totalUnReadCount);
                        }
                    });
                }
            } catch (Exception e) {
            }
        }
    }

    public void dismissFamilyPanel() {
        if (getActivity() != null){
            ServerApi.Companion.getInstance().closeFamily(getActivity(), new ValueListener() {
                @Override
                public void onChange(int responseCode, @org.jetbrains.annotations.Nullable Object obj) {
                    if (responseCode == 0) {
                        try {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (adDisplayEnabled) {
                                        headerBinding.webView.setVisibility(View.GONE);
                                    } else {
                                        deviceAdapter.clearHeader();
                                    }
                                    hasFamilyItem = false;
                                }
                            });
                        } catch (Exception e) {
                        }
                    }
                }
            });
        }
    }

    //获取意见反馈的未读消息数量
    public void fetchFeedbackUnreadCount() {
        if (getActivity() != null) {
            DebugLog.logError("tcp测试", "getUnreadFeedbackMsgCount");
            ServerApi.Companion.getInstance().getFeedbackUnreadCount(getActivity(),0,new ValueListener() {
                @Override
                public void onChange(int responseCode, @org.jetbrains.annotations.Nullable Object obj) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dismissLoading();
                            try {
                                JSONObject jsonObject = (JSONObject) obj;
                                feedbackUnreadCount = jsonObject.getInt("count");
                                updateFeedbackRedDot();
                            } catch (Exception e) {
                            }
                        }
                    });
                }
            });
        }
    }

    public RecyclerView getRecyclerView() {
        return mRecyclerView;
    }

    @Override
    public void startDrag(RecyclerView.ViewHolder viewHolder) {
        if (interactionEnabled) {
            itemTouchHelper.startDrag(viewHolder);
            SpeakHelper.vibrate(getActivity(), 10L);
        }
    }

    @Override
    public void onOrderChanged(String message) {
        if (interactionEnabled) {
            sendCommandWithLoading(message);
        }
    }

    @Override
    public void onBatteryWarning() {
        Dialog dialog = new BatteryWarningDialog(getActivity());
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        DebugLog.logError("JJJJJJJJ", "List onDestroy");
        if (!Devices.exitingApp) {
            if (deviceReceiver != null) {
                Activity activity = getActivity();
                if (activity != null) {
                    activity.unregisterReceiver(deviceReceiver);
                }
                P2PSession.getInstance(getActivity()).logoutP2P();
                CommandSocketClient.getInstance().disconnect();
            }
            AppUtils.deleteChildren(AppUtils.getStoragePath() + ApiUrls.debugPath);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        DebugLog.logError("JJJJJJJJ", "List onPause");
    }

    @Override
    public void onResume() {
        super.onResume();
        DebugLog.logError("JJJJJJJJ", "List onResume");
        refreshIfNeeded();
        if (DoorbellApplication.deviceHelperRefreshPending) {
            if (devices != null && devices.size() > 0) {
                DoorbellApplication.deviceHelperRefreshPending = false;
                deviceHelper.refresh(getActivity(), devices);
            }
        }
        // 从其他页面返回时重新展示广告
        if (wasStopped && adDisplayEnabled && (DoorbellApplication.nativeAdPromo != null || cachedNativeAd != null)) {
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isAdded()) {
                        NativeAd promoAd = DoorbellApplication.nativeAdPromo;
                        if (promoAd != null) {
                            showNativeAd(promoAd);
                        } else {
                            NativeAd loadedAd = cachedNativeAd;
                            if (loadedAd != null) {
                                showNativeAd(loadedAd);
                            }
                        }
                        mRecyclerView.scrollToPosition(0);
                        DebugLog.logError("JJJJJJJJ", "返回首页播放广告：" + backAdDelay + "   " + isAdded());
                    }
                }
            }, backAdDelay);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        DebugLog.logError("JJJJJJJJ", "List onStop");
        mainHandler.removeCallbacksAndMessages(null);
        wasStopped = true;
        if (adDisplayEnabled && (cachedNativeAd != null || adIntervalBlocked)) {
            if (hasFamilyItem) {
                if (headerBinding != null) {
                    headerBinding.tvDownloadVideo.setVisibility(View.GONE);
                    headerBinding.nativeItemAdLayout.setVisibility(View.GONE);
                    if (hasFamilyItem) {
                        headerBinding.webView.setVisibility(View.VISIBLE);
                    }
                }
            }
            refreshAdOnStop();
        }
    }

    public void registerDeviceReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(DoorbellApplication.ACTION_DEVICE_STATUS);
        filter.addAction(DoorbellApplication.ACTION_DEVICES_CHANGED);
        filter.addAction(DoorbellApplication.ACTION_DEVICE_BOUND);
        filter.addAction(DoorbellApplication.ACTION_DEVICES_BOUND);
        filter.addAction(DoorbellApplication.ACTION_BATTERY_LEVEL);
        filter.addAction(DoorbellApplication.ACTION_DEVICE_UPDATED);
        filter.addAction("ACTION_SET_NOTIFICATION");
        filter.addAction("ACTION_DEVICE_HAS_BEEN_DELETED");
        filter.addAction("ACTION_DEVICE_SHARED_TO_YOU_BY_EMAIL");
        filter.addAction(DoorbellApplication.ACTION_FIRMWARE_UPGRADED);
        filter.addAction("ACTION_CMD_SOCKET_CONNECT_SUCCESS");
        filter.addAction("ACTION_CMD_SOCKET_CONNECT_FAIL");
        filter.addAction(DoorbellApplication.ACTION_DEVICE_RESET);
        filter.addAction("TO_UPDATE_DEVICES_LIST");
        filter.addAction(Devices.ACTION_NOTIFY);
        filter.addAction("ACTION_NEW_UPGRADE_APP");
        filter.addAction(DoorbellApplication.ACTION_CLEAR_UNREAD_EVENTS);
        filter.addAction(DoorbellApplication.ACTION_SD_INFO_CHANGED);
        filter.addAction(DoorbellApplication.ACTION_TIMEZONE_CHANGED);
        filter.addAction(DoorbellApplication.ACTION_UPGRADE_PROGRESS);
        filter.addAction("ACTION_UPDATE_DEVICES_LIST_AFTER_BUY");
        filter.addAction("ACTION_UPDATE_DEVICES_LIST_AFTER_P2P");
        filter.addAction("ACTION_PURCHASE_UPDATE");
        filter.addAction(DoorbellApplication.ACTION_MUTE);
        filter.addAction("action_refresh_unread_count");
        filter.addAction("TO_GET_UNREAD_CUSTOMER_SERVICE_MSG");
        filter.addAction("action_refresh_unread_count_feedback");
        filter.addAction(DoorbellApplication.ACTION_PROMOTION);
        filter.addAction(DoorbellApplication.ACTION_SET_PROPERTY_RESULT);
        filter.addAction(DoorbellApplication.ACTION_SHOW_LOADING);
        filter.addAction(DoorbellApplication.ACTION_LED_STATUS);
        filter.addAction(DoorbellApplication.ACTION_SET_VOLUME_RESULT);
        filter.addAction("DEVICE_REPORT_HISTORY");
        filter.addAction("ACTION_REFRESH_ADVERTISE_UNREAD_COUNT");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getActivity().registerReceiver(deviceReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            ContextCompat.registerReceiver(getActivity(), deviceReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
        }
    }

    @Override
    public void onServiceRequested(Device device) {
        // Ignore
    }

    class HomeJsBridge{
        @JavascriptInterface
        public void click_home_family(){
            openPurchaseActivity();
        }
    }

    // The family web page registers the same bridge under this name
    class JsInterface extends HomeJsBridge {
    }

    /**
     * 设备状态广播接收器
     */
    private class DeviceBroadcastReceiver extends BroadcastReceiver {

        private void updateDeviceUnReadCount(int screen, Device device) {
            if (screen == 2 && !(ActivityStack.getInstance().getTopActivity() instanceof CustomerServiceCenter)) {
                int count = devices.get(0).getUnReadAdvertiseCount();
                devices.get(0).setUnReadAdvertiseCount(count + 1);
            } else {
                int index = devices.indexOf(device);
                if (index >= 0) {
                    devices.get(index).setUnReadCount(devices.get(index).getUnReadCount() + 1);
                    int[] tmpCount = devices.get(index).getUnReadCountArray();
                    if (tmpCount != null) {
                        tmpCount[screen] = tmpCount[screen] + 1;
                    } else {
                        tmpCount = new int[4];
                        tmpCount[screen] = 1;
                    }
                    devices.get(index).setUnReadCountArray(tmpCount);
                }
            }
            getActivity();
        }

        private void showLoadingDialog() {
            ProgressDialogs.show(getActivity(), R.string.loading);
        }

        private void dismissLoadingDialog() {
            ProgressDialogs.dismiss();
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                String removedDeviceName = "";
                if (intent.getAction().equals(DoorbellApplication.ACTION_DEVICE_STATUS)) {
                    // 更新列表连接状态
                    if (Devices.networkErrorView.getVisibility() == View.VISIBLE) {
                        Devices.networkErrorView.setVisibility(View.GONE);
                    }
                    ArrayList<Device> deviceArray = intent.getParcelableArrayListExtra("devices");
                    String cmd = intent.getStringExtra("cmd");
                    if (deviceArray != null && deviceArray.size() > 0) {
                        if (devices != null && devices.size() > 0) {
                            for (int i = 0; i < deviceArray.size(); i++) {
                                Device device = deviceArray.get(i);
                                for (int j = 0; j < devices.size(); j++) {
                                    if (devices.get(j).getSn().equals(device.getSn())) {
                                        int status = device.getStatus();
                                        int mode = device.getMode();
                                        int listedStatus = devices.get(j).getStatus();
                                        int listedMode = devices.get(j).getMode();
                                        if (status != listedStatus ||
                                                mode != listedMode) {
                                            devices.get(j).setStatus(device.getStatus());
                                            devices.get(j).setMode(device.getMode());
                                            if ("device-heartbeat".equals(cmd)) {
                                                devices.get(j).setInit(1);
                                            }
                                            notifyDeviceItemChanged(j);
                                        }

                                        // 有待打开的设备时，根据在线状态打开直播或回放页面
                                        Activity activity = ActivityStack.getInstance().getTopActivity();
                                        if (activity != null && !Devices.pendingOpenHandled) {
                                            if (Devices.pendingUdid.length() > 0 && !TextUtils.isEmpty(Devices.pendingUdid)) {
                                                if (Devices.pendingUdid.length() > 0 && Devices.pendingUdid.equals(device.getSn())) {
                                                    if (activity instanceof Devices) {
                                                        Devices.pendingOpenHandled = true;
                                                        Devices.pendingUdid = "";
                                                        Intent openIntent = new Intent();
                                                        if (device.getStatus() <= 0) {
                                                            ArrayList<Device> openDevices = new ArrayList<>();
                                                            openDevices.add(devices.get(j));
                                                            openIntent.putParcelableArrayListExtra(DoorbellApplication.EXTRA_DEVICES, openDevices);
                                                            openIntent.setClass(getActivity(), HistoricalVideosForPlayOnlineJs2.class);
                                                            openIntent.putExtra("FROM_WHERE", "FROM_DEVICES");
                                                        } else {
                                                            openIntent.putExtra("DEVICE_EXTRA", devices.get(j));
                                                            if (devices.get(j).getPantiltDeviceEnabled() == 1) {
                                                                openIntent.setClass(getActivity(), LiveViewForPanTiltDevice.class);
                                                            } else if (devices.get(j).getDualcamera() == 1) {
                                                                openIntent.setClass(getActivity(), LiveViewForArgus2Channel.class);
                                                            } else {
                                                                if (devices.get(j).getIntercom() == 0) {
                                                                    openIntent.setClass(getActivity(), LiveViewForArgus.class);
                                                                } else {
                                                                    openIntent.setClass(getActivity(), LiveViewForTwoWayIntercom.class);
                                                                }
                                                            }
                                                        }
                                                        startActivity(openIntent);
                                                    }
                                                }
                                            }
                                        }
                                        break;
                                    }
                                }
                            }

                            for (int i = 0; i < devices.size(); i++) {
                                if (devices.get(i).getStatus() == -1) {
                                    devices.get(i).setStatus(0);
                                    notifyDeviceItemChanged(i);
                                }
                            }

                        }
                    }
                } else if (DoorbellApplication.ACTION_DEVICES_CHANGED.equals(intent.getAction())) {
                    needsRefresh = true;
                    loadDevices(false);
                } else if (DoorbellApplication.ACTION_DEVICE_UPDATED.equals(intent.getAction())) {
                    needsRefresh = true;
                    loadDevices(false);
                } else if (DoorbellApplication.ACTION_DEVICE_BOUND.equals(intent.getAction())) {
                    needsRefresh = true;
                    loadDevices(false);
                } else if (DoorbellApplication.ACTION_DEVICES_BOUND.equals(intent.getAction())) {
                    needsRefresh = true;
                    loadDevices(false);
                } else if ("ACTION_DEVICE_SHARED_TO_YOU_BY_EMAIL".equals(intent.getAction())) {
                    needsRefresh = true;
                    loadDevices(false);
                } else if ("TO_UPDATE_DEVICES_LIST".equals(intent.getAction())) {
                    needsRefresh = true;
                    loadDevices(false);
                } else if ("ACTION_UPDATE_DEVICES_LIST_AFTER_BUY".equals(intent.getAction())) {
                    needsRefresh = true;
                    loadDevices(false);
                } else if ("ACTION_UPDATE_DEVICES_LIST_AFTER_P2P".equals(intent.getAction())) {
                    needsRefresh = false;
                    p2pConfigLoaded = false;
                    loadDevices(false);
                } else if ("ACTION_PURCHASE_UPDATE".equals(intent.getAction())) {
                    String purchaseData = intent.getStringExtra("purchase_data");
                    DebugLog.logError("订阅", "收到传递的信息：" + purchaseData);
                    if (purchaseData != null) {
                        parseDeviceListResponse(purchaseData, true);
                    }
                } else if (DoorbellApplication.ACTION_DEVICE_RESET.equals(intent.getAction())) {
                    if (intent.hasExtra("udid")) {
                        String udid = intent.getStringExtra("udid");
                        PreferenceUtils.remove(getActivity(), "DEVICE_PIR_" + udid);
                        PreferenceUtils.remove(getActivity(), "DEVICE_PROPERTIES_FROM_HTTP_" + udid);
                        PreferenceUtils.remove(getActivity(), "DEVICE_PROPERTIES_" + udid);
                        PreferenceUtils.remove(getActivity(), "DEVICE_PIR_DURATION_" + udid);
                    }
                    needsRefresh = true;
                    loadDevices(false);
                } else if (DoorbellApplication.ACTION_FIRMWARE_UPGRADED.equals(intent.getAction())) {
                    if (intent.hasExtra("udid")) {
                        String tsn = intent.getStringExtra("udid");
                        if (devices != null && devices.size() > 0) {
                            if (!TextUtils.isEmpty(tsn)) {
                                Device device = new Device();
                                device.setSn(tsn);
                                int index = devices.indexOf(device);
                                if (index >= 0) {
                                    // 升级完成后，新版本成为当前版本
                                    if (!TextUtils.isEmpty(devices.get(devices.indexOf(device)).getMcuVer()) && !TextUtils.isEmpty(devices.get(devices.indexOf(device)).getFirmwareVer())) {
                                        devices.get(devices.indexOf(device)).setCurrentMCUVer(devices.get(devices.indexOf(device)).getMcuVer());
                                        devices.get(devices.indexOf(device)).setCurrentFirmwareVer(devices.get(devices.indexOf(device)).getFirmwareVer());
                                    }
                                    devices.get(devices.indexOf(device)).setFirmwareVer("");
                                    devices.get(devices.indexOf(device)).setMcuVer("");
                                    devices.get(devices.indexOf(device)).setLatest(0);
                                    // 更新表项
                                    notifyDeviceItemChanged(index);
                                    "2.6.1".replaceAll(".", "");
                                }
                            }
                        }
                    }
                } else if ("ACTION_DEVICE_HAS_BEEN_DELETED".equals(intent.getAction())) {
                    needsRefresh = true;
                    String tsn = intent.getStringExtra("udid");
                    PreferenceUtils.remove(getActivity(), "DEVICE_PIR_" + tsn);
                    PreferenceUtils.remove(getActivity(), "DEVICE_PROPERTIES_FROM_HTTP_" + tsn);
                    PreferenceUtils.remove(getActivity(), "DEVICE_PROPERTIES_" + tsn);
                    PreferenceUtils.remove(getActivity(), "DEVICE_PIR_DURATION_" + tsn);

                    if (!TextUtils.isEmpty(pendingRemoveSn) && !TextUtils.isEmpty(tsn) && pendingRemoveSn.equals(tsn)) {
                        return;
                    }
                    pendingRemoveSn = "";
                    if (devices != null && devices.size() > 0) {
                        if (!TextUtils.isEmpty(tsn)) {
                            Device target = new Device();
                            target.setSn(tsn);
                            if (devices.contains(target)) {
                                Activity activity = ActivityStack.getInstance().getTopActivity();
                                if (activity != null && activity instanceof Devices) {
                                    AlertDialog dialog = new AlertDialog.Builder(activity).create();
                                    if (DoorbellApplication.deviceList != null && DoorbellApplication.deviceList.size() > 0) {
                                        int index = DoorbellApplication.deviceList.indexOf(target);
                                        if (index >= 0) {
                                            removedDeviceName = DoorbellApplication.deviceList.get(index).getName();
                                        }
                                    }
                                    dialog.setTitle(getResources().getString(R.string.dev_manager_remove) + removedDeviceName);
                                    dialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.OK), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int which) {
                                            dialog.dismiss();
                                            loadDevices(true);
                                        }
                                    });
                                    dialog.setCanceledOnTouchOutside(false);
                                    dialog.show();
                                } else {
                                    loadDevices(false);
                                }
                            }
                        }
                    }
                } else if (DoorbellApplication.ACTION_BATTERY_LEVEL.equals(intent.getAction())) {
                    int batteryLevel = intent.getIntExtra("battery_level", 0);
                    String tsn = intent.getStringExtra("udid");
                    if (devices != null && devices.size() > 0) {
                        for (int i = 0; i < devices.size(); i++) {
                            Device device = devices.get(i);
                            if (!TextUtils.isEmpty(device.getSn()) && !TextUtils.isEmpty(tsn)) {
                                if (device.getSn().equals(tsn)) {
                                    device.setBatteryLevel(batteryLevel);
                                    device.setHasBatteryLevelData(true);
                                    if (intent.hasExtra("tf_volume") && intent.hasExtra("tf_free_space")) {
                                        int tfVolume = intent.getIntExtra("tf_volume", 0);
                                        int tfFreeSpace = intent.getIntExtra("tf_free_space", 0);
                                        DebugLog.logDebug("<<<<:", "tfTotal=" + tfVolume + "_f_free_space=" + tfFreeSpace);
                                        devices.get(i).setSdSize(tfVolume);
                                        devices.get(i).setSdFreeSize(tfFreeSpace);
                                    }
                                    notifyDeviceItemChanged(i);
                                    return;
                                }
                            }
                        }
                        return;
                    }
                } else if ("ACTION_SET_NOTIFICATION".equals(intent.getAction())) {
                    String mUdId = intent.getStringExtra("sn");
                    int notification = intent.getIntExtra("notification", 0);
                    Device target = new Device();
                    target.setSn(mUdId);
                    devices.get(devices.indexOf(target)).setNotification(notification);
                    DoorbellApplication.deviceList.get(DoorbellApplication.deviceList.indexOf(target)).setNotification(notification);
                } else if (Devices.ACTION_NOTIFY.equals(intent.getAction())) {
                    DebugLog.logInfo("<<<:", "收到通知");
                } else if ("ACTION_CMD_SOCKET_CONNECT_SUCCESS".equals(intent.getAction())) {
                    if (netErrorDialog != null && netErrorDialog.isShowing()){
                        netErrorDialog.dismiss();
                    }

                    if (AppUtils.pendingDialog != null && AppUtils.pendingDialog.isShowing()) {
                        AppUtils.pendingDialog.dismiss();
                    }
                    if (DoorbellApplication.loginRole == DoorbellApplication.customerRole) {
                        Devices.titleView.setText(R.string.device_list_title_customer);
                        Devices.titleView.setVisibility(View.VISIBLE);
                    } else {
                        Devices.titleView.setVisibility(View.INVISIBLE);
                    }
                    Devices.networkErrorView.setVisibility(View.GONE);
                } else if ("ACTION_CMD_SOCKET_CONNECT_FAIL".equals(intent.getAction())) {
                    Devices.networkErrorView.setVisibility(View.VISIBLE);
                } else if ("ACTION_NEW_UPGRADE_APP".equals(intent.getAction())) {
                    ToastUtils.show(getActivity(), R.string.app_need_upgrade, Toast.LENGTH_LONG);
                } else if (DoorbellApplication.ACTION_CLEAR_UNREAD_EVENTS.equals(intent.getAction())) {
                    // 清空未读数量
                    String tsn = intent.getStringExtra("sn");
                    if (devices != null && devices.size() > 0) {
                        if (!TextUtils.isEmpty(tsn)) {
                            Device target = new Device();
                            target.setSn(tsn);
                            if (devices.indexOf(target) > -1) {
                                devices.get(devices.indexOf(target)).setUnReadEventsCount(0);
                                notifyDeviceItemChanged(devices.indexOf(target));
                            }
                        }
                    }
                } else if (DoorbellApplication.ACTION_SD_INFO_CHANGED.equals(intent.getAction())) {
                    // 刷新SD卡容量
                    String tsn = intent.getStringExtra("sn");
                    if (devices != null && devices.size() > 0) {
                        if (!TextUtils.isEmpty(tsn)) {
                            Device target = new Device();
                            target.setSn(tsn);
                            if (devices.indexOf(target) > -1) {
                                DeviceInfo info = DeviceInfoStore.getDeviceInfo(getActivity(), tsn);
                                if (info != null) {
                                    devices.get(devices.indexOf(target)).setSdSize(info.getTFVolume());
                                    devices.get(devices.indexOf(target)).setSdFreeSize(info.getTFFreeSpace());
                                    notifyDeviceItemChanged(devices.indexOf(target));
                                }
                            }
                        }
                    }
                } else if (DoorbellApplication.ACTION_TIMEZONE_CHANGED.equals(intent.getAction())) {
                    // 刷新时区
                    String timezone = intent.getStringExtra("timezone");
                    String tsn = intent.getStringExtra("sn");
                    if (!TextUtils.isEmpty(timezone) && !TextUtils.isEmpty(tsn)) {
                        if (devices != null && devices.size() > 0) {
                            Device target = new Device();
                            target.setSn(tsn);
                            if (devices.contains(target)) {
                                devices.get(devices.indexOf(target)).setTimezone(timezone);
                            }
                        }
                    }
                } else if (DoorbellApplication.ACTION_UPGRADE_PROGRESS.equals(intent.getAction())) {
                    if (intent.hasExtra("udid")) {
                        String tsn = intent.getStringExtra("udid");
                        int state = intent.getIntExtra("state", 3);
                        int progress = intent.getIntExtra("progress", 0);
                        Device target = new Device();
                        target.setSn(tsn);
                        DebugLog.logDebug("dddd", "  state=" + state + "_progress=" + progress);
                        if (devices.contains(target)) {
                            devices.get(devices.indexOf(target)).setState(state);
                            if (progress > 0 && state == 3) {
                                // 升级进度
                                devices.get(devices.indexOf(target)).setUpdatePro(progress);
                                notifyDeviceItemChanged(devices.indexOf(target));
                            } else if (state == 4 || state == 16 || state == 18) {
                                devices.get(devices.indexOf(target)).setUpdatePro(100);
                                notifyDeviceItemChanged(devices.indexOf(target));
                                if (state == 16 || state == 18) {
                                    if (devices.get(devices.indexOf(target)).getUpgradeCloud() == 1
                                            && !TextUtils.isEmpty(DoorbellApplication.pendingToken)) {
                                        DebugLog.logError("tcp测试", "reportFirmwareVersion");
                                        ServerApi.Companion.getInstance().updateDeviceVersion(getActivity(), tsn, true);
                                        devices.get(devices.indexOf(target)).setUpgradeCloud(0);
                                        // 3秒后刷新设备列表
                                        mainHandler.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                loadDevices(false);
                                            }
                                        }, 3000L);
                                    } else {
                                        DebugLog.logError("tcp测试", "reportFirmwareVersion2");
                                        ServerApi.Companion.getInstance().updateDeviceVersion(getActivity(), tsn, false);
                                    }
                                }
                            }
                        }
                    }

                } else if (DoorbellApplication.ACTION_MUTE.equals(intent.getAction())) {
                    muteValue = intent.getIntExtra("mute", 0);
                    int mRemainTime = intent.getIntExtra("remainTime", 0);
                    if (muteValue > 0) {
                        if (mRemainTime > 0) {
                            DoorbellApplication.isDndModeOn = true;
                        } else {
                            DoorbellApplication.isDndModeOn = false;
                        }

                    } else {
                        DoorbellApplication.isDndModeOn = false;
                    }
                } else if ("action_refresh_unread_count".equals(intent.getAction())) {
                    needsRefresh = true;
                    String deviceSn = intent.getStringExtra("deviceSN");
                    int screen = intent.getIntExtra("screen", 0);
                    if (!TextUtils.isEmpty(deviceSn) && screen > -1) {
                        if (devices != null && devices.size() > 0) {
                            Device device = new Device();
                            device.setSn(deviceSn);
                            int index = devices.indexOf(device);
                            if (index > -1) {
                                if ((screen == 2 || screen == 4)
                                        && !(ActivityStack.getInstance().getTopActivity() instanceof CustomerServiceCenter)) {
                                    int count = devices.get(0).getUnReadAdvertiseCount();
                                    devices.get(0).setUnReadAdvertiseCount(count + 1);
                                } else {
                                    if (devices.get(index).getServiceDisplay() != null && devices.get(index).getServiceDisplay().length == 4) {
                                        int[] serArray = devices.get(index).getServiceDisplay();
                                        serArray[screen] = 1;
                                        devices.get(index).setServiceDisplay(serArray);
                                    }
                                    boolean isRead = intent.getBooleanExtra("isRead", false);
                                    if (!isRead) {
                                        devices.get(index).setUnReadCount(devices.get(index).getUnReadCount() + 1);
                                        int[] tmpCount = devices.get(index).getUnReadCountArray();
                                        if (tmpCount != null) {
                                            tmpCount[screen] = tmpCount[screen] + 1;
                                        } else {
                                            tmpCount = new int[4];
                                            tmpCount[screen] = 1;
                                        }
                                        devices.get(index).setUnReadCountArray(tmpCount);
                                    }
                                }
                                updateTotalUnReadCount();   //改变未读消息的总数
                                getActivity();
                            } else {
                                mainHandler.post(() -> updateDeviceUnReadCount(screen, device));
                                updateTotalUnReadCount();
                            }
                        }
                    }
                } else if ("ACTION_REFRESH_ADVERTISE_UNREAD_COUNT".equals(intent.getAction())) {
                    if (devices != null && devices.size() > 0 && getActivity() != null) {
                        needsRefresh = true;
                        devices.get(0).setUnReadAdvertiseCount(0);
                    }
                } else if ("TO_GET_UNREAD_CUSTOMER_SERVICE_MSG".equals(intent.getAction())) {
                    loadUnReadCounts();
                } else if ("action_refresh_unread_count_feedback".equals(intent.getAction())) {
                    //意见反馈未读消息加1
                    feedbackUnreadCount += 1;
                    updateFeedbackRedDot();
                } else if (DoorbellApplication.ACTION_PROMOTION.equals(intent.getAction())) {
                    promotionFlag = intent.getIntExtra("promotion", 0);
                    DoorbellApplication.promotionValue = promotionFlag;
                } else if (DoorbellApplication.ACTION_SET_PROPERTY_RESULT.equals(intent.getAction())) {
                    if (awaitingSetProperty) {
                        String result = intent.getStringExtra("result");
                        ProgressDialogs.dismiss();
                        if (!TextUtils.isEmpty(result)) {
                            DebugLog.logDebug("set-property", result);
                            try {
                                JSONObject jObj = new JSONObject(result);
                                int errno = jObj.getInt("err_no");
                                if (jObj.has("cmd") && (jObj.get("cmd")).equals("set-property")) {
                                    ProgressDialogs.dismiss();
                                    if (errno == 0) {
                                        loadDevices(false);
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            mainHandler.removeCallbacksAndMessages(null);
                        }
                    }
                } else if (DoorbellApplication.ACTION_SET_VOLUME_RESULT.equals(intent.getAction())) {
                    ProgressDialogs.dismiss();
                    // 关闭定时器
                    mainHandler.removeCallbacksAndMessages(null);
                    String result = intent.getStringExtra("result");
                    DebugLog.logError("JJJJJJJ", "音量设置2：" + result);
                    if (result != null) {
                        handleVolumeSetResult(result);
                    }
                } else if (DoorbellApplication.ACTION_SHOW_LOADING.equals(intent.getAction())) {
                    // 弹出loading窗，5秒后关闭
                    try {
                        mainHandler.post(() -> showLoadingDialog());
                    } catch (Exception e) {
                    }

                    mainHandler.postDelayed(() -> dismissLoadingDialog(), 5000L);
                } else if (DoorbellApplication.ACTION_LED_STATUS.equals(intent.getAction())) {
                    if (intent.hasExtra("led_status")) {
                        needsRefresh = true;
                        ProgressDialogs.dismiss();
                        int status = intent.getIntExtra("led_status", 0);
                        String sn = intent.getStringExtra("sn");
                        Device tmpDevice = new Device();
                        tmpDevice.setSn(sn);
                        if (devices.indexOf(tmpDevice) > -1) {
                            int ledStatus = devices.get(devices.indexOf(tmpDevice)).getLedState();
                            if (ledStatus != status) {
                                devices.get(devices.indexOf(tmpDevice)).setLedState(status);
                                if (status == 1 && devices.get(devices.indexOf(tmpDevice)).getEnableSetLedTime() == 1) {
                                    devices.get(devices.indexOf(tmpDevice)).setLedOpenTime(300);
                                }
                                // 更新表项
                                notifyDeviceItemChanged(devices.indexOf(tmpDevice));
                            }
                        }
                    }
                } else {
                    "DEVICE_REPORT_HISTORY".equals(intent.getAction());
                }
            } catch (Exception e) {
            }
        }
    }

    private class WebPageFinishedClient extends WebViewClient {
        final Device device;

        final MainDeviceListFrag frag;

        WebPageFinishedClient(MainDeviceListFrag mainDeviceListFrag, Device device) {
            this.frag = mainDeviceListFrag;
            this.device = device;
        }

        @Override
        public void onPageFinished(WebView webView, String url) {
            super.onPageFinished(webView, url);
            if (frag.headerBinding == null) {
                return;
            }
            frag.headerBinding.webView.setVisibility(View.VISIBLE);
        }

    }

    private class LoadWebPageTask implements Runnable {
        final Device device;
        final boolean fullWidth;
        final MainDeviceListFrag frag;

        LoadWebPageTask(MainDeviceListFrag mainDeviceListFrag, Device device, boolean fullWidth) {
            this.frag = mainDeviceListFrag;
            this.device = device;
            this.fullWidth = fullWidth;
        }

        @Override
        public void run() {
            if (!frag.isAdded() || frag.headerBinding == null) {
                return;
            }
            frag.headerBinding.webView.setVisibility(View.VISIBLE);
        }
    }
}
