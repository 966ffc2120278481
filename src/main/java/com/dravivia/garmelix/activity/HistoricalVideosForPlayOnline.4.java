package com.dravivia.garmelix.activity;

import android.Manifest;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import com.dravivia.garmelix.DoorbellApplication;
import com.dravivia.garmelix.R;
import com.dravivia.garmelix.adapter.HistoricalMsgAdapter;
import com.dravivia.garmelix.adapter.HistoricalMsgDeviceAdapter;
import com.dravivia.garmelix.bean.CoverDownloadState;
import com.dravivia.garmelix.bean.Device;
import com.dravivia.garmelix.bean.HistoricalMsg;
import com.dravivia.garmelix.bean.TypeMode;
import com.dravivia.garmelix.pay.EKENSkuFreeTrial;
import com.dravivia.garmelix.pay.inapp.BillingInAppActivity;
import com.dravivia.garmelix.presenter.HistoricalMsgsForMediaplayerPresenter;
import com.dravivia.garmelix.sth.BaseActivity;
import com.dravivia.garmelix.sth.CommentUtils;
import com.dravivia.garmelix.sth.DoorBellConfig;
import com.dravivia.garmelix.sth.DoorbellFileOperator;
import com.dravivia.garmelix.sth.LogUtil;
import com.dravivia.garmelix.sth.PermissionUtil;
import com.dravivia.garmelix.widget.ProgressDialog;
import com.dravivia.garmelix.widget.SignCalendar;
import com.dravivia.onlinehelp.net.RequestCallBack;
import com.dravivia.onlinehelp.net.RequestManager;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen that lists cloud-stored event videos by date, device and type, plays them, and offers
 * download, share, delete and cloud-service purchase.
 */
public class HistoricalVideosForPlayOnline extends BaseActivity implements HistoricalMsgAdapter.OnItemClickCallBack,
        HistoricalMsgDeviceAdapter.OnDeviceClickCallBack, HistoricalMsgsForMediaplayerPresenter.PresenterCallback {

    @BindView(R.id.calendar)
    SignCalendar mCalendar;
    @BindView(R.id.calendar_views)
    LinearLayout mCalendarViews;
    @BindView(R.id.action_device)
    TextView mCategoryTitle;
    @BindView(R.id.category_views)
    RelativeLayout mCategoryViews;
    HistoricalMsg mCurrentHistoricalMsg;
    @BindView(R.id.duration_tv)
    TextView mDuration;
    @BindView(R.id.edit_views)
    RelativeLayout mEditViews;
    HistoricalMsgAdapter mHistoricalMsgAdapter;
    HistoricalMsg mHistoricalMsgForDownload;
    @BindView(R.id.play_default_img)
    ImageView mImageViewPlayImg;
    @BindView(R.id.action_date_img)
    ImageView mImgDateInditor;
    @BindView(R.id.action_device_img)
    ImageView mImgDeviceInditor;
    int mMonth;
    String mNotifySN;
    @BindView(R.id.progressbar)
    ProgressBar mPlayProgressBar;
    @BindView(R.id.select_all)
    ImageButton mSelectAll;
    @BindView(R.id.progress_tv)
    TextView mTimePro;
    @BindView(R.id.video_count)
    TextView mVideoCount;
    @BindView(R.id.video_count_views)
    RelativeLayout mVideoCountViews;
    int mYear;
    int previewStartErrNo;
    Handler mPuaseDelayHandler;
    boolean isExpand;
    boolean isEditMode;
    boolean isSelectAll;
    List<HistoricalMsg> mHistoricalMsgsForDelete;
    private List<Device> mDevices;
    private List<HistoricalMsg> mHistoricalMsgsALL;
    private List<HistoricalMsg> mHistoricalMsgsForCurrentType;
    private TypeMode mCurrentType;
    boolean isGoogle;
    boolean hasGetNotifyVideo;
    private Device mCurrentSelectedDevice;
    boolean hasStartPlayFirst;
    List<String> mDays;
    byte[] nameb;
    SimpleDateFormat simpleDateFormat;
    SimpleDateFormat simpleDateFormatForDis;
    ArrayList<EKENSkuFreeTrial> mEKENSkuFreeTrials;
    long lastCurrentTime;
    boolean isNeedClose;
    DeviceStateReceiver mDeviceStateReceiver;
    float cachePosition;
    private Runnable mPuaseDelayRunnable;
    boolean isNeedPay;
    boolean isPurchaseLoading;

    /**
     * Fetches the file list and free-trial offers for one date and the given comma-joined serials,
     * then refreshes the list on the UI thread.
     */
    private void getOSSFileListContainCloudServer(String date, String deviceSns) {
        RequestManager.Companion.getInstance().getOSSFileFromServerV6(this, date, deviceSns, DoorbellApplication.isWx, new RequestCallBack() {
            @Override
            public void onResult(final int resultCode, final Object data) {
                runOnUiThread(() -> {

                    // While a Google purchase is loading, the progress dialog stays open; every
                    // other case closes it here.
                    if (!isPurchaseLoading || !isGoogle) {
                        ProgressDialog.closeProgressDialog();
                    }

                    if (resultCode == 0) {
                        try {
                            JSONObject jo = ((JSONObject) data).getJSONObject("content");
                            if (jo.has("items") && jo.getJSONArray("items") != null && jo.getJSONArray("items").length() > 0) {
                                JSONArray jsonArray = jo.getJSONArray("items");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                                    HistoricalMsg hm = parserHistoricalMsg(jsonObject);
                                    if (hm != null){
                                        // Parsed items are appended, not swapped in, so clearing
                                        // the list before a new query is up to the caller. Entries
                                        // that fail to parse come back as null and are skipped.
                                        mHistoricalMsgsALL.add(hm);
                                    }
                                }
                                isEditMode = false;
                                isSelectAll = false;
                                mSelectAll.setImageResource(R.mipmap.his_all_uncheck);
                                mEditViews.setVisibility(View.GONE);
                                setCurrentDateByType(mCurrentType);
                            } else {
                                mVideoCountViews.setVisibility(View.VISIBLE);
                                mVideoCount.setText(String.format(getResources().getString(R.string.his_video_count), 0));
                                Toast.makeText(HistoricalVideosForPlayOnline.this, R.string.message_no_file, Toast.LENGTH_LONG).show();
                                if (!isPurchaseLoading || !isGoogle){
                                    setCurrentDateByType(mCurrentType);
                                }
                            }

                            // The trial list is rebuilt on every successful reply. A missing field
                            // in any trial entry throws and leaves the list holding only the
                            // entries before it.
                            mEKENSkuFreeTrials.clear();
                            if (jo.has("trial_cloud_storage") && jo.getJSONArray("trial_cloud_storage") != null && jo.getJSONArray("trial_cloud_storage").length() > 0){
                                JSONArray ja = jo.getJSONArray("trial_cloud_storage");
                                for (int i = 0; i < ja.length(); i++) {
                                    JSONObject jsonObject = ja.getJSONObject(i);
                                    EKENSkuFreeTrial skuFreeTrial = new EKENSkuFreeTrial();
                                    skuFreeTrial.setTitle(jsonObject.getString("title"));
                                    skuFreeTrial.setInfo(jsonObject.getString("info"));
                                    skuFreeTrial.setCycleDays(jsonObject.getInt("cycle_days"));
                                    skuFreeTrial.setTrialDays(jsonObject.getInt("trial_days"));
                                    skuFreeTrial.setServiceDuration(jsonObject.getInt("service_days"));
                                    skuFreeTrial.setOsPayId(jsonObject.getString("os_pay_id"));
                                    skuFreeTrial.setPrice(jsonObject.getString("price"));
                                    skuFreeTrial.setSubscribe(jsonObject.getInt("is_subscribe"));
                                    skuFreeTrial.setHot(jsonObject.getInt("hot"));
                                    skuFreeTrial.setGroup(jsonObject.getInt("group"));

                                    mEKENSkuFreeTrials.add(skuFreeTrial);
                                }
                            }else {
                                ProgressDialog.closeProgressDialog();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        if (previewStartErrNo < 0 ){
                            if (!TextUtils.isEmpty(mNotifySN)) {
                                // The notified video is fetched at most once, guarded by
                                // hasGetNotifyVideo.
                                if (hasGetNotifyVideo)
                                    return;

                                hasGetNotifyVideo = true;
                                if (previewStartErrNo >= 0) {
                                    return;
                                }
                                getOSSFileByTimeFromServer(mNotifySN);
                            }
                        }

                    }
                });
            }
        });
    }

    /**
     * Returns null when a required field is missing or the file name does not yield a parsable
     * time.
     */
    HistoricalMsg parserHistoricalMsg(JSONObject jsonObject){

        HistoricalMsg historicalMsg = null;

        try {

            historicalMsg = new HistoricalMsg();

            // 获取字段数据
            String fileName = jsonObject.getString("fileName");
            String deviceSn = jsonObject.getString("deviceSn");
            String msgType = jsonObject.getString("type");
            historicalMsg.setDeviceSn(deviceSn);
            Device device = new Device();
            device.setSn(deviceSn);

            //判断是 ownner 还是 user
            if (DoorbellApplication.mDevices != null && DoorbellApplication.mDevices.size() > 0) {
                // The lookup key is a Device holding only the serial, so the match depends on how
                // Device equality is defined; an unmatched serial leaves the owner flag at its
                // default.
                int index = DoorbellApplication.mDevices.indexOf(device);
                if (index >= 0) {
                    historicalMsg.setOwner(DoorbellApplication.mDevices.get(index).isOwner());
                }
            }

            if (jsonObject.has("deviceName"))
                historicalMsg.setDeviceName(jsonObject.getString("deviceName"));

            historicalMsg.setFileName(fileName);
            historicalMsg.setLength(jsonObject.getLong("length"));

            // 判断消息的类型 doorbell、pir 还是 wifi
            if ("pir".equals(msgType)) {
                historicalMsg.setType(TypeMode.PIR);
            } else if ("wifi".equals(msgType)) {
                historicalMsg.setType(TypeMode.Phone);
            } else {
                historicalMsg.setType(TypeMode.Doorbell);
            }

            if (jsonObject.has("duration")){
                historicalMsg.setDuration(jsonObject.getLong("duration"));
            }

            if (jsonObject.has("pk")){
                historicalMsg.setpKey(jsonObject.getString("pk"));
            }


            if (jsonObject.has("bucket")){
                historicalMsg.setBucket(jsonObject.getString("bucket"));
            }

            if (jsonObject.has("endpoint")){
                historicalMsg.setEndpoint(jsonObject.getString("endpoint"));
            }

            if (jsonObject.has("accept")){
                historicalMsg.setAccept(jsonObject.getInt("accept"));
            }

            if (jsonObject.has("expire")){
                // Only the value 1 marks a file as expired.
                historicalMsg.setExpire(jsonObject.getInt("expire") == 1);
            }

            if (jsonObject.has("is_vip")){
                historicalMsg.setVip(jsonObject.getBoolean("is_vip"));
            }

            if (jsonObject.has("ossFromId")){
                historicalMsg.setOssFromId(jsonObject.getInt("ossFromId"));
            }

            // 计算该设备当前日期文件的缓存目录下是否存在封面图
            try {
                String[] str = fileName.split("/");
                LogUtil.d(">>>str", fileName);

                // The cover name is the serial plus the last path segment with its video extension
                // swapped for ".livehome"; an unmatched extension falls through to the ".mAudioTS"
                // replace and leaves the name unchanged.
                String coverPicName = deviceSn + (str[str.length - 1].contains(".v6ts") ? str[str.length - 1].replace(".v6ts", ".livehome") : str[str.length - 1].contains(".ts2") ? str[str.length - 1].replace(".ts2", ".livehome") : str[str.length - 1].contains(".js2") ? str[str.length - 1].replace(".js2", ".livehome") : str[str.length - 1].replace(".mAudioTS", ".livehome"));
                historicalMsg.setCoverPicPath(CommentUtils.getAPPCachePath(this) + DoorBellConfig.MSG_COVER_PATH + coverPicName);
                if (new File(CommentUtils.getAPPCachePath(this) + DoorBellConfig.MSG_COVER_PATH + coverPicName).exists()) {
                    historicalMsg.setCoverDownloadState(CoverDownloadState.Downloaded);
                }

                String time = "";
                if (str[str.length - 1].contains(".v6ts")) {
                    time = str[str.length - 1].replace(".v6ts", "");
                }
                if (str[str.length - 1].contains(".ts2")) {
                    time = str[str.length - 1].replace(".ts2", "");
                }
                if (str[str.length - 1].contains(".mAudioTS")) {
                    time = str[str.length - 1].replace(".mAudioTS", "");
                }
                if (str[str.length - 1].contains(".js2")) {
                    time = str[str.length - 1].replace(".js2", "");
                }
                // The stripped name must start with 14 digits, cut as yyyyMMddHHmmss into
                // "yyyy-MM-dd HH:mm:ss". A shorter name, or an unknown extension that leaves time
                // empty, throws here and the outer catch drops the entry.
                time = time.substring(0, 4) + "-" + time.substring(4, 6) + "-" + time.substring(6, 8) + " " + time.substring(8, 10) + ":" + time.substring(10, 12) + ":" + time.substring(12, 14);
                historicalMsg.setTime(time);


                Date date = null;
                try {
                    date = simpleDateFormat.parse(time);
                    historicalMsg.setDate(date);
                    historicalMsg.setTimePopular(simpleDateFormatForDis.format(date));
                } catch (ParseException e) {
                    e.printStackTrace();
                    return null;
                }

                String localPath = DoorbellFileOperator.getDownloadFilePath(historicalMsg.getDeviceSn(),
                        historicalMsg.getTime());
                // Whether the file counts as downloaded depends on the serial and on the time
                // string built above, so that string's format must stay stable.
                if (new File(localPath).exists()) {
                    historicalMsg.setHasDownload(true);
                }
            } catch (Exception e) {
                return null;
            }

        } catch (JSONException e) {
            return null;
        }

        return historicalMsg;
    }

    @Override
    public void onItemClickCall(HistoricalMsg historicalMsg) {

        //自动收起 日期
        if (isExpand){
            isExpand = false;
            collapse(mCalendarViews);
            mImgDateInditor.setImageResource(R.mipmap.action_arrow_down2);
        }
        isNeedPay = false;

        if (isEditMode) {
            historicalMsg.setCheck(!historicalMsg.isCheck());
            mHistoricalMsgAdapter.notifyDataSetChanged();
            // Select-all state is recomputed from the current-type list after every toggle.
            isSelectAll = isAllChecked();
            if (isSelectAll) {
                mSelectAll.setImageResource(R.mipmap.his_all_check);
            } else {
                mSelectAll.setImageResource(R.mipmap.his_all_uncheck);
            }
        } else {

            //防止连续点击 时间间隔 600ms
            if (System.currentTimeMillis() - lastCurrentTime < 600){
                return;
            }

            lastCurrentTime = System.currentTimeMillis();

            if (mImageViewPlayImg.getVisibility() == View.GONE) {
                mImageViewPlayImg.setVisibility(View.VISIBLE);
            }
            if (historicalMsg.getCoverDownloadState() == CoverDownloadState.Downloaded) {
                byte[] pictureData = CommentUtils.getContent(historicalMsg.getCoverPicPath());
                if (pictureData != null) {
                    // The cover file starts with a prefix as long as nameb, so decoding skips
                    // those bytes; a file shorter than that prefix cannot yield a bitmap.
                    Bitmap bitmap = BitmapFactory.decodeByteArray(pictureData, this.nameb.length, pictureData.length - this.nameb.length);
                    if (bitmap != null) {
                        mImageViewPlayImg.setImageBitmap(bitmap);
                    }
                }
            }
            //播放
            determineToPlayVideo(historicalMsg);

        }

    }

    /**
     * An empty list counts as all checked.
     */
    private boolean isAllChecked() {
        for (HistoricalMsg msg : mHistoricalMsgsForCurrentType) {
            if (!msg.isCheck()) {
                return false;
            }
        }
        return true;
    }

    private void getOSSFileCountDays(List<Device> devices) {
        String yearAndMonth = "" + mYear;
        // The month is zero-padded to two digits, so month 3 of year Y becomes Y followed by "03".
        if (mMonth < 10) {
            yearAndMonth += ("0" + mMonth);
        } else {
            yearAndMonth += mMonth;
        }
        mDays.clear();
        mCalendar.removeAllMarks();
        StringBuilder deviceSns = new StringBuilder();
        for (Device device : devices) {
            // Serials are joined with commas; an empty device list sends an empty string.
            if ("".equals(deviceSns.toString())) {
                deviceSns.append(device.getSn());
            } else {
                deviceSns.append("," + device.getSn());
            }
        }

        RequestManager.Companion.getInstance().getOSSFileCountDays(this, yearAndMonth, deviceSns.toString(), new RequestCallBack() {
            @Override
            public void onResult(int result, Object object) {
                if (result == 0) {
                    try {
                        JSONObject jo = (JSONObject) object;
                        List<String> exp = new ArrayList<>();

                        JSONObject content = jo.getJSONObject("content");

                        // getJSONArray throws when "exp" or "normal" is absent, so a reply without
                        // either key adds no marks.
                        JSONArray jsonArray = content.getJSONArray("exp");
                        if (jsonArray != null && jsonArray.length() > 0){
                            for (int i = 0; i < jsonArray.length(); i++) {
                                String p = jsonArray.getString(i);
                                exp.add(p);
                            }
                        }

                        JSONArray ja = content.getJSONArray("normal");

                        if (ja != null && ja.length() > 0) {
                            int[] markInt = new int[ja.length()];
                            for (int i = 0; i < ja.length(); i++) {
                                String p = ja.getString(i);
                                // Each day string's first 8 characters, yyyyMMdd, become
                                // "yyyy-MM-dd".
                                String day = p.substring(0, 4) + "-" + p.substring(4, 6) + "-" + p.substring(6, 8);
                                mDays.add(day);

                                // Days listed in "exp" are marked 0 and all other days 1, matching
                                // the mDays order.
                                if (exp.contains(p)){
                                    markInt[i] = 0;
                                }else{
                                    markInt[i] = 1;
                                }
                            }
                            // mDays is filled on the callback thread; only the marking is posted
                            // to the UI thread.
                            runOnUiThread(() -> mCalendar.addMarks(mDays, markInt));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    private void deleteOSSFileFromServer(final String fileNames) {
        RequestManager.Companion.getInstance().deleteOSSFileFromServer(this, fileNames, new RequestCallBack() {
            @Override
            public void onResult(final int resultCode, final Object data) {
                        runOnUiThread(() -> {
                            ProgressDialog.closeProgressDialog();
                            if (resultCode == 0) {

                                mHistoricalMsgsALL.removeAll(mHistoricalMsgsForDelete);
                                mHistoricalMsgsForCurrentType.removeAll(mHistoricalMsgsForDelete);
                                // Deleting the clip that is playing resets the progress, the
                                // current message and the preview image.
                                if (mHistoricalMsgsForDelete.contains(mCurrentHistoricalMsg)){
                                    hasStartPlayFirst = false;
                                    updateProgress(0,0);
                                    mCurrentHistoricalMsg = null;
                                    mImageViewPlayImg.setVisibility(View.VISIBLE);
                                    mImageViewPlayImg.setImageResource(R.mipmap.view_default);
                                    mHistoricalMsgAdapter.notifyDataSetChanged();
                                    if (mHistoricalMsgsALL.size() >= 0){
                                        setCurrentDateByType(mCurrentType);
                                    }
                                }
                                // Edit mode is left and the pending-delete list is cleared only
                                // after a successful delete; on failure the selection is kept.
                                changeEditMode();
                                mHistoricalMsgsForDelete.clear();
                            }
                        });
            }
        });
    }

    @Override
    public void onItemDownload(HistoricalMsg msg) {

        // The storage permission is checked only on API 23 to 28; other versions go straight on.
        if (Build.VERSION.SDK_INT >= 23 && Build.VERSION.SDK_INT < 29) {
            boolean hasPermission = PermissionUtil.Companion.checkOnePermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (hasPermission) {
                Toast.makeText(this, R.string.open_album_authority, Toast.LENGTH_LONG).show();
                PermissionUtil.Companion.requestOnePermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                isNeedClose = false;
                // isNeedClose stays false for 200 ms after the permission request.
                new Handler().postDelayed(() -> isNeedClose = true, 200);
                return;
            }
        }

        // Any pending delayed pause is cancelled before downloading or leaving for billing.
        mPuaseDelayHandler.removeCallbacks(mPuaseDelayRunnable);

        // Only files that are unexpired and VIP are downloaded; all others lead to the purchase
        // screen.
        if (!msg.isExpire() && msg.isVip()){
            //直接下载
            mHistoricalMsgForDownload = msg;
            startDownloadOrCopyFile();
        }else{
            //购买收费服务
            goBuyCloudService();
        }

    }

    private void goBuyCloudService() {
        Intent intent = new Intent(HistoricalVideosForPlayOnline.this, BillingInAppActivity.class);
        // The first device is passed to billing, so mDevices must not be empty here.
        intent.putExtra("DEVICE_EXTRA", mDevices.get(0));
        startActivity(intent);
    }

    @Override
    public void onItemShare(HistoricalMsg msg) {
        //自动收起 日期
        if (isExpand){
            isExpand = false;
            collapse(mCalendarViews);
            mImgDateInditor.setImageResource(R.mipmap.action_arrow_down2);
        }
        showConfirmDialog(msg);
    }

    @Override
    public void OnDeviceClickCall(int devicePosition) {
        // Position 0 is the "all devices" entry, so device entries are offset by one in mDevices.
        if (devicePosition == 0) {
            mCurrentSelectedDevice = null;
            mCategoryTitle.setText(R.string.message_all_device);
        } else {
            mCurrentSelectedDevice = mDevices.get(devicePosition - 1);
            mCategoryTitle.setText(mCurrentSelectedDevice.getName());
        }
        mCategoryViews.setVisibility(View.GONE);
        mImgDeviceInditor.setImageResource(R.mipmap.action_arrow_down2);
        setCurrentDateByType(mCurrentType);
    }

    public void registerDeviceReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("ACTION_DEVICE_HAS_BEEN_DELETED");
        filter.addAction("ACTION_NEW_EVENT_BD");
        filter.addAction("TO_DISMISS_NEW_EVENT_DIALOG");
        registerReceiver(mDeviceStateReceiver, filter);
    }

    void updateProgress(float Duration, float firstPosition){
        // While payment is required, the progress UI is left as it is.
        if (isNeedPay){
            return;
        }

        int progress = 0;
        int secProgress = 0;

        if (mCurrentHistoricalMsg != null) {
            // The message duration is a long, so dividing by 1000 truncates; 20999 ms caps
            // playback at 20 s.
            if (Duration > mCurrentHistoricalMsg.getDuration()/1000){
                Duration = mCurrentHistoricalMsg.getDuration()/1000;
            }
            mTimePro.setText(CommentUtils.formillsToDisPlayStr(Duration));
            // Duration is in seconds and the message duration in milliseconds. For example, 5 s of
            // a 20000 ms clip gives 5*1000*100/20000 = 25. A zero message duration first clamps
            // Duration to 0, and the float 0/0 is NaN, which casts to 0.
            progress = (int) (Duration*1000 * 100 / mCurrentHistoricalMsg.getDuration()); //duration s*1000-----ms *100-----(ms*100)/duration ms---
        }else {
            mTimePro.setText("00:00");
            mDuration.setText("00:00");
        }

        // 缓冲进度
        secProgress = (int) (cachePosition * 100);
        if (secProgress < 0){
            secProgress = 0;
        }
        if (secProgress > 100){
            secProgress = 100;
        }
        mPlayProgressBar.setSecondaryProgress(secProgress);

        if (progress > 100){
            progress = 100;
        }
        mPlayProgressBar.setProgress(progress);

        String play = mTimePro.getText().toString();
        String total = mDuration.getText().toString();
        // Completion fires when the bar reaches 100 or when the shown played time equals the shown
        // total; && binds tighter than ||, so the emptiness check guards only the text comparison.
        if (mPlayProgressBar.getProgress() == 100 || !TextUtils.isEmpty(total) && total.equals(play)){
            updateUIStateAfterPlayComplete(true);
        }
    }

}
