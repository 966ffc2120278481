package com.dravivia.garmelix.activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSCustomSignerCredentialProvider;
import com.alibaba.sdk.android.oss.common.utils.OSSUtils;
import com.alibaba.sdk.android.oss.model.GetObjectRequest;
import com.alibaba.sdk.android.oss.model.GetObjectResult;
import com.dravivia.garmelix.DoorbellApplication;
import com.dravivia.garmelix.R;
import com.dravivia.garmelix.adapter.HistoricalMsgAdapter;
import com.dravivia.garmelix.adapter.HistoricalMsgDeviceAdapter;
import com.dravivia.garmelix.bean.CoverDownloadState;
import com.dravivia.garmelix.bean.Device;
import com.dravivia.garmelix.bean.HistoricalMsg;
import com.dravivia.garmelix.bean.TypeMode;
import com.dravivia.garmelix.presenter.HistoricalMsgsForMediaplayerPresenter;
import com.dravivia.garmelix.sth.BaseActivity;
import com.dravivia.garmelix.sth.CommentUtils;
import com.dravivia.garmelix.sth.DensityUtils;
import com.dravivia.garmelix.sth.DoorBellConfig;
import com.dravivia.garmelix.sth.LogUtil;
import com.dravivia.garmelix.widget.ProgressDialog;
import com.dravivia.garmelix.widget.SignCalendar;
import com.dravivia.garmelix.widget.SimpleDividerDecoration;
import com.dravivia.garmelix.widget.VerticalSpacesItemDecoration;
import com.dravivia.onlinehelp.net.RequestManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HistoricalVideosForPlayOnline extends BaseActivity implements HistoricalMsgAdapter.OnItemClickCallBack, HistoricalMsgDeviceAdapter.OnDeviceClickCallBack, HistoricalMsgsForMediaplayerPresenter.PresenterCallback {

    String mNotifySN;
    boolean hasGetNotifyVideo;

    @BindView(R.id.calendar_date)
    TextView mCalendarDate;
    @BindView(R.id.calendar)
    SignCalendar mCalendar;
    @BindView(R.id.action_date)
    TextView mDateTitle;
    @BindView(R.id.recycle_view_devices)
    RecyclerView mRecycleViewForDevices;
    @BindView(R.id.action_date_img)
    ImageView mImgDateInditor;
    @BindView(R.id.duration_tv)
    TextView mDuration;
    @BindView(R.id.edit_views)
    RelativeLayout mEditViews;
    @BindView(R.id.play_default_img)
    ImageView mImageViewPlayImg;
    @BindView(R.id.play_back_5)
    ImageButton mPlayBack5;
    @BindView(R.id.play_font_5)
    ImageButton mPlayFont5;
    @BindView(R.id.play_views)
    RelativeLayout mPlayViews;
    @BindView(2131297766)
    RecyclerView mRecycleView;
    @BindView(2131296532)
    ImageButton mRightBtn;
    @BindView(R.id.select_all)
    ImageButton mSelectAll;
    @BindView(R.id.type_doorbell)
    ImageButton mTypeDoorbell;
    @BindView(R.id.type_pir)
    ImageButton mTypePir;
    @BindView(R.id.video_count)
    TextView mVideoCount;
    @BindView(R.id.video_count_views)
    RelativeLayout mVideoCountViews;

    LinearLayoutManager mLinearLayoutManager;
    LinearLayoutManager mLinearLayoutManagerForDevice;

    HistoricalMsgAdapter mHistoricalMsgAdapter;
    HistoricalMsgDeviceAdapter mHistoricalMsgDeviceAdapter;
    private String mFromWhere;
    private String mCurrentDate;
    int mMonth;
    int mYear;
    int previewStartErrNo;

    HistoricalMsg mCurrentHistoricalMsg;
    boolean isEditMode;
    boolean isSelectAll;
    private List<Device> mDevices;
    private List<HistoricalMsg> mHistoricalMsgsALL;
    private List<HistoricalMsg> mHistoricalMsgsForCurrentType;

    private TypeMode mCurrentType;
    boolean isGoogle;
    private Device mCurrentSelectedDevice;
    boolean hasStartPlayFirst;
    // Prefix bytes written in front of each stored cover image and skipped when decoding it
    byte[] nameb;
    boolean is14DaysFree;
    boolean isPurchaseLoading;

    private void setCurrentDateByType(TypeMode type) {
        // Sorts newest first, so index 0 of the filtered list is always the latest clip in the
        // current filter.
        Collections.sort(mHistoricalMsgsALL, (o1, o2) -> {
            if (o1.getDate().after(o2.getDate())) {
                return -1;
            } else {
                return 1;
            }
        });
        // The adapter was built with this same list instance, so it is cleared and refilled in
        // place; assigning a new list here would leave the adapter showing the old rows.
        mHistoricalMsgsForCurrentType.clear();
        if (mHistoricalMsgsALL != null && mHistoricalMsgsALL.size() > 0) {
            for (HistoricalMsg historicalMsg : mHistoricalMsgsALL) {
                switch (type) {
                    case All:
                        if (mCurrentSelectedDevice != null) {
                            if (historicalMsg.getDeviceName().equals(mCurrentSelectedDevice.getName())) {
                                mHistoricalMsgsForCurrentType.add(historicalMsg);
                            }
                        } else {
                            mHistoricalMsgsForCurrentType.add(historicalMsg);
                        }

                        break;
                    case Doorbell:
                    case Phone:
                    case PIR:
                        if (mCurrentSelectedDevice != null) {

                            if (historicalMsg.getDeviceName().equals(mCurrentSelectedDevice.getName()) && historicalMsg.getType() == type) {
                                mHistoricalMsgsForCurrentType.add(historicalMsg);
                            }
                        } else {
                            if (historicalMsg.getType() == type) {
                                mHistoricalMsgsForCurrentType.add(historicalMsg);
                            }
                        }
                        break;
                }
            }
        }

        // This must run after filtering, because it walks the filtered list from index 0.
        startDownloadIDR();

        // Only the first non-empty result selects a clip. Later filter changes keep the current
        // selection and only refresh the highlight and the count.
        if (mHistoricalMsgsForCurrentType != null && mHistoricalMsgsForCurrentType.size() > 0 && !hasStartPlayFirst) {
            hasStartPlayFirst = true;
            mCurrentHistoricalMsg = mHistoricalMsgsForCurrentType.get(0);
            // The duration is divided by 1000 before formatting, so 15000 becomes 15.
            mDuration.setText(CommentUtils.formillsToDisPlayStr(mCurrentHistoricalMsg.getDuration() / 1000));

            if (mImageViewPlayImg.getVisibility() == View.VISIBLE && mCurrentHistoricalMsg.getCoverDownloadState() == CoverDownloadState.Downloaded) {
                byte[] fileContext = CommentUtils.getContent(mCurrentHistoricalMsg.getCoverPicPath());
                if (fileContext != null) {
                    // Decoding starts after the prefix. For a 1,000-byte file and an 8-byte
                    // prefix, 992 bytes are decoded starting at offset 8.
                    Bitmap bitmap = BitmapFactory.decodeByteArray(fileContext, nameb.length, fileContext.length - nameb.length);
                    if (bitmap != null) {
                        mImageViewPlayImg.setImageBitmap(bitmap);
                    }
                }

                // On the Google path the dialog is left open here.
                if (ProgressDialog.isProgressDialogShowing()&&isGoogle==false) {
                    ProgressDialog.closeProgressDialog();
                }
            }



        }else{
            runOnUiThread(() -> {
                // The dialog stays open only while a purchase load is running on the Google path.
                if (!isPurchaseLoading||!isGoogle){
                    ProgressDialog.closeProgressDialog();
                }

            });

        }


        // Marks only the current clip as clicked and clears every other row, so exactly one row is
        // highlighted after each filter change.
        try {
            if (mHistoricalMsgsForCurrentType != null && mHistoricalMsgsForCurrentType.size() > 0) {
                if (mCurrentHistoricalMsg != null) {
                    for (int i = 0; i < mHistoricalMsgsForCurrentType.size(); i++) {
                        if (mCurrentHistoricalMsg.equals(mHistoricalMsgsForCurrentType.get(i))) {
                            mHistoricalMsgsForCurrentType.get(i).setHasClick(true);
                        } else {
                            mHistoricalMsgsForCurrentType.get(i).setHasClick(false);
                        }
                    }
                }
            }

        } catch (Exception e) {
        }

        mVideoCountViews.setVisibility(View.VISIBLE);

        int count = mHistoricalMsgsForCurrentType == null ? 0 : mHistoricalMsgsForCurrentType.size();
        mVideoCount.setText(String.format(getResources().getString(R.string.his_video_count), count));

        mHistoricalMsgAdapter.notifyDataSetChanged();
    }


    private void initViews() {

        int[] screenInfo = DensityUtils.getScreenSize(this);
        // Sizes the player to 16:9 from the first entry of the screen size. Integer division
        // truncates, so 1080 gives 607.
        int videoHeight = screenInfo[0] * 9 / 16;
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mPlayViews.getLayoutParams();
        params.height = videoHeight;
        mPlayViews.setLayoutParams(params);

        // Builds mCurrentDate as year-month-day with zero-padded parts. Month 3, day 5 gives
        // "-03-05".
        Calendar a = Calendar.getInstance();
        mCurrentDate = a.get(Calendar.YEAR) + "";
        int month = a.get(Calendar.MONTH) + 1;
        if (month < 10) {
            mCurrentDate = mCurrentDate + "-0" + month;
        } else {
            mCurrentDate = mCurrentDate + "-" + month;
        }

        int day = a.get(Calendar.DAY_OF_MONTH);
        if (day < 10) {
            mCurrentDate = mCurrentDate + "-0" + day;
        } else {
            mCurrentDate = mCurrentDate + "-" + day;
        }


        mYear = a.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, so 1 is added to get 1 to 12.
        mMonth = a.get(Calendar.MONTH) + 1;
        setCalendarDate();

        // This runs after setCalendarDate so that the title shows the full day rather than only
        // year/month.
        mDateTitle.setText(mCurrentDate.replace("-", "/"));


        mHistoricalMsgAdapter = new HistoricalMsgAdapter(this, mHistoricalMsgsForCurrentType, this, "FROM_CUSTOMER_SERVICE".equals(mFromWhere), false);
        mLinearLayoutManager = new LinearLayoutManager(this);
        mRecycleView.addItemDecoration(new SimpleDividerDecoration(this, R.color.trans_color, 8));
        mRecycleView.setLayoutManager(mLinearLayoutManager);
        mRecycleView.setAdapter(mHistoricalMsgAdapter);
        mRecycleView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // 0 is RecyclerView's idle state, so covers are requested only when scrolling
                // stops. The loop runs only when at least two rows are visible. With an empty list
                // both positions are -1 and it is skipped.
                if (newState == 0) {
                    int firstPos = mLinearLayoutManager.findFirstVisibleItemPosition();
                    int lastPos = mLinearLayoutManager.findLastVisibleItemPosition();
                    if ((lastPos - firstPos) > 0) {
                        for (int i = firstPos; i <= lastPos; i++) {
                            if (mHistoricalMsgsForCurrentType.get(i).getCoverDownloadState() != CoverDownloadState.Downloaded) {
                                String ossName = mHistoricalMsgsForCurrentType.get(i).getFileName();
                                String imgName;
                                // Maps a clip name to its cover name, for example "clip.ts2" to
                                // "clip.jpg". The checks run in this order and each replaces every
                                // occurrence of the matched suffix.
                                if (ossName.contains(".v6ts")) {
                                    imgName = ossName.replace(".v6ts", ".jpg");
                                } else if (ossName.contains(".ts2")) {
                                    imgName = ossName.replace(".ts2", ".jpg");
                                } else {
                                    imgName = ossName.replace(".mAudioTS", ".jpg");
                                }
                                downloadIDRFile(imgName, mHistoricalMsgsForCurrentType.get(i));
                            }
                        }
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });

        mHistoricalMsgDeviceAdapter = new HistoricalMsgDeviceAdapter(this, mDevices, this);
        mLinearLayoutManagerForDevice = new LinearLayoutManager(this);
        mRecycleViewForDevices.setLayoutManager(mLinearLayoutManagerForDevice);
        mRecycleViewForDevices.addItemDecoration(new VerticalSpacesItemDecoration(DensityUtils.dip2px(this, 1)));
        mRecycleViewForDevices.setAdapter(mHistoricalMsgDeviceAdapter);

        // When the only device is not owned by the user, the right button is hidden.
        if (mDevices != null && mDevices.size() == 1 && !mDevices.get(0).isOwner()) {
            mRightBtn.setVisibility(View.GONE);
        }

        mPlayBack5.setVisibility(View.GONE);
        mPlayFont5.setVisibility(View.GONE);

        initDatePicker();

        // mDevices must hold at least one device here. The first device's capabilities decide
        // which type filters are shown.
        if (!mDevices.get(0).isHasRingButton()) {
            mTypeDoorbell.setVisibility(View.GONE);
        }

        if (!mDevices.get(0).isHasPir()) {
            mTypePir.setVisibility(View.GONE);
        }


        checkPhoneDateSetting();

        getOSSFileCountDays(mDevices);
        if (DoorbellApplication.isGooglePlayServiceAvailable){
            isGoogle=true;
            initPurchaseData();


        }

        mImgDateInditor.setImageResource(R.mipmap.action_arrow_down2);
    }

    private void checkPhoneDateSetting() {
        long timeOff = (System.currentTimeMillis() / 1000) - DoorbellApplication.mServerTimeStamp;
        LogUtil.d("timeOff", "timeOff=" + timeOff);
        // Warns when the phone clock differs from the server timestamp by more than 86,400 seconds
        // (one day), in either direction.
        if (Math.abs(timeOff) > (24 * 3600)) {
            Toast.makeText(this, R.string.wrong_phone_time, Toast.LENGTH_LONG).show();
        }
    }

    private void setCalendarDate() {
        // Zero-pads the month, so month 3 shows as "/03".
        if (mMonth < 10) {
            mCalendarDate.setText(mYear + "/0" + mMonth);
            mDateTitle.setText(mYear + "/0" + mMonth);
        } else {
            mCalendarDate.setText(mYear + "/" + mMonth);
            mDateTitle.setText(mYear + "/" + mMonth);
        }
    }

    private void initDatePicker() {
        // A day tap stores the tapped date, applies the 14-day or 7-day display depending on
        // is14DaysFree, and then loads that day.
        mCalendar.setOnCalendarClickListener((year, month, date) -> {
            mCurrentDate = date;

            if (is14DaysFree){
                setLast14DayEventsDisplay();
            }else{
                setLast7DayEventsDisplay();
            }
            selectDayToGetData();
        });
        // Changing the month refetches the per-day counts before updating the labels.
        mCalendar.setOnCalendarDateChangedListener((year, month) -> {
            mYear = year;
            mMonth = month;
            getOSSFileCountDays(mDevices);
            setCalendarDate();
        });
    }

    private void startDownloadIDR() {
        int rvHeght = mRecycleView.getHeight();
        int rvItemHeight = DensityUtils.dip2px(this, 93);
        // Estimates the number of visible rows from 93dp rows, plus one for a partly visible row.
        // A 1400px list with 279px rows gives 1400/279 + 1 = 6. Before layout the height is 0, so
        // only the first cover is requested.
        int maxLen = rvHeght / rvItemHeight + 1;
        // Caps the count at the list size so get(i) stays in range.
        if (mHistoricalMsgsForCurrentType.size() <= maxLen)
            maxLen = mHistoricalMsgsForCurrentType.size();
        for (int i = 0; i < maxLen; i++) {
            if (mHistoricalMsgsForCurrentType.get(i).getCoverDownloadState() != CoverDownloadState.Downloaded) {
                String ossName = mHistoricalMsgsForCurrentType.get(i).getFileName();
                String imgName;
                if (ossName.contains(".v6ts")) {
                    imgName = ossName.replace(".v6ts", ".jpg");
                } else if (ossName.contains(".ts2")) {
                    imgName = ossName.replace(".ts2", ".jpg");
                } else {
                    imgName = ossName.replace(".mAudioTS", ".jpg");
                }
                downloadIDRFile(imgName, mHistoricalMsgsForCurrentType.get(i));
            }
        }
    }

    public void downloadIDRFile(final String obs, final HistoricalMsg historicalMsg) {

        new Thread() {
            @Override
            public void run() {
                GetObjectRequest get = new GetObjectRequest(historicalMsg.getBucket(), obs);
                get.setProgressListener(new OSSProgressCallback<GetObjectRequest>() {
                    @Override
                    public void onProgress(GetObjectRequest request, long currentSize, long totalSize) {

                    }
                });
                // Each request is signed with the key pair chosen by the message's ossFromId, so
                // clips from different sources use their own credentials.
                OSSCustomSignerCredentialProvider credentialProvider = new OSSCustomSignerCredentialProvider() {
                    @Override
                    public String signContent(String content) {
                        return OSSUtils.sign(DoorBellConfig.getAccessKeyIdForOSS(historicalMsg.getOssFromId()), DoorBellConfig.getAccessKeySecretForOSS(historicalMsg.getOssFromId()), content);
                    }
                };

                // A new client is built per cover, pointed at that message's own endpoint and
                // bucket.
                OSSClient oss = new OSSClient(getApplicationContext(), historicalMsg.getEndpoint(), credentialProvider);

                oss.asyncGetObject(get, new OSSCompletedCallback<GetObjectRequest, GetObjectResult>() {
                    @Override
                    public void onSuccess(GetObjectRequest request, GetObjectResult result) {
                        // 请求成功
                        InputStream inputStream = result.getObjectContent();
                        byte[] buffer = new byte[2048];
                        int len;
                        try {
                            File file = new File(historicalMsg.getCoverPicPath());
                            // Any existing file is removed first, so stale or partial content is
                            // never appended to.
                            if (file.exists()) {
                                file.delete();
                            }
                            file.createNewFile();
                            FileOutputStream fos = new FileOutputStream(file);

                            // The prefix is written before the image bytes so the stored file
                            // matches the offset that the decode calls skip.
                            fos.write(nameb);
                            while ((len = inputStream.read(buffer)) != -1) {
                                fos.write(buffer, 0, len);
                            }
                            fos.flush();
                            fos.close();
                            // The state is set to Downloaded only after the file is fully written
                            // and closed, so a reader never decodes a partial cover. The view
                            // updates run on the UI thread because this callback comes from the
                            // OSS client.
                            runOnUiThread(() -> {
                                historicalMsg.setCoverDownloadState(CoverDownloadState.Downloaded);

                                // The preview changes only if this cover belongs to the clip being
                                // shown and the placeholder image is still visible.
                                if (mImageViewPlayImg.getVisibility() == View.VISIBLE && historicalMsg.equals(mCurrentHistoricalMsg)) {
                                    byte[] fileContext = CommentUtils.getContent(historicalMsg.getCoverPicPath());
                                    if (fileContext != null) {
                                        Bitmap bitmap = BitmapFactory.decodeByteArray(fileContext, nameb.length, fileContext.length - nameb.length);
                                        if (bitmap != null) {
                                            mImageViewPlayImg.setImageBitmap(bitmap);
                                        }
                                    }

                                    if (ProgressDialog.isProgressDialogShowing()) {
                                        ProgressDialog.closeProgressDialog();
                                    }
                                }

                                mHistoricalMsgAdapter.notifyDataSetChanged();
                            });
                        } catch (IOException e) {
                            e.printStackTrace();
                        }


                    }

                    // Nothing changes state on failure, so the cover is retried on the next pass
                    // in the same way as after a write error.
                    @Override
                    public void onFailure(GetObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
                        // 请求异常
                        if (clientExcepion != null) {
                            // 本地异常如网络异常等
                            clientExcepion.printStackTrace();
                        }
                        if (serviceException != null) {
                            // 服务异常
                            LogUtil.e("ErrorCode", serviceException.getErrorCode());
                            LogUtil.e("RequestId", serviceException.getRequestId());
                            LogUtil.e("HostId", serviceException.getHostId());
                            LogUtil.e("RawMessage", serviceException.getRawMessage());
                        }
                    }
                });

            }
        }.start();
    }

    private void getOSSFileFromServer(final String date, List<Device> mDevices) {
        // Joins the serial numbers with commas and no trailing comma, for example "A,B,C".
        StringBuilder sns = new StringBuilder();
        for (Device device : mDevices) {
            if ("".equals(sns.toString())) {
                sns.append(device.getSn());
            } else {
                sns.append("," + device.getSn());
            }


        }
        getOSSFileListContainCloudServer(date, sns.toString());
    }

    private void getOSSFileList(String date, String sns) {
        RequestManager.Companion.getInstance().getOSSFileFromServer(this, date, sns, (resultCode, result) -> runOnUiThread(() -> {
            // The dialog is closed on every response, before the result code is checked.
            ProgressDialog.closeProgressDialog();
            if (resultCode == 0) {
                JSONArray jsonArray;
                try {
                    jsonArray = ((JSONObject) result).getJSONArray("content");
                    if (jsonArray != null && jsonArray.length() > 0) {

                        HistoricalMsg historicalMsg;
                        for (int j = 0; j < jsonArray.length(); j++) {
                            historicalMsg = parserHistoricalMsg(jsonArray.getJSONObject(j));
                            if (historicalMsg != null) {
                                // Results are appended to mHistoricalMsgsALL, and nothing here
                                // clears it. Entries that fail to parse are skipped.
                                mHistoricalMsgsALL.add(historicalMsg);
                            }
                        }
                        // A new result set leaves edit mode and clears select-all so that no stale
                        // selection carries over.
                        isEditMode = false;
                        isSelectAll = false;
                        mSelectAll.setImageResource(R.mipmap.his_all_uncheck);
                        mEditViews.setVisibility(View.GONE);
                        setCurrentDateByType(mCurrentType);
                    } else {

                        mVideoCountViews.setVisibility(View.VISIBLE);
                        mVideoCount.setText(String.format(getResources().getString(R.string.his_video_count), 0));
                        Toast.makeText(this, R.string.message_no_file, Toast.LENGTH_LONG).show();
                        ProgressDialog.closeProgressDialog();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // The notify clip is fetched at most once, guarded by hasGetNotifyVideo. It runs
                // after any successful response, even an empty one or one that failed to parse.
                if (previewStartErrNo < 0 && !TextUtils.isEmpty(mNotifySN)) {
                    if (hasGetNotifyVideo == false && previewStartErrNo < 0) {
                        hasGetNotifyVideo = true;
                        getOSSFileByTimeFromServer(mNotifySN);
                    }
                }
            }
        }));
    }

}
