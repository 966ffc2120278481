package com.dravivia.garmelix.activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.coderfly.mediacodec.EZCloudStoragePlayer;
import com.dravivia.garmelix.DoorbellApplication;
import com.dravivia.garmelix.R;
import com.dravivia.garmelix.adapter.HistoricalMsgAdapter;
import com.dravivia.garmelix.adapter.HistoricalMsgDeviceAdapter;
import com.dravivia.garmelix.bean.Device;
import com.dravivia.garmelix.bean.HistoricalMsg;
import com.dravivia.garmelix.pay.presenter.PurchasePresenter;
import com.dravivia.garmelix.presenter.HistoricalMsgsForMediaplayerPresenter;
import com.dravivia.garmelix.sth.BaseActivity;
import com.dravivia.garmelix.sth.CommentUtils;
import com.dravivia.garmelix.sth.DoorBellConfig;
import com.dravivia.garmelix.sth.DoorbellFileOperator;
import com.dravivia.garmelix.sth.PreferencesUtils;
import com.dravivia.garmelix.widget.ProgressDialog;
import com.dravivia.garmelix.widget.SignCalendar;
import com.dravivia.onlinehelp.net.RequestManager;

import java.io.File;
import java.util.List;

/**
 * Lists a device's cloud-stored event clips, plays them on the surface, and lets the user filter
 * by date or device and delete checked clips. When payment is required, play requests go to the
 * purchase flow instead.
 */
public class HistoricalVideosForPlayOnline extends BaseActivity
		implements HistoricalMsgAdapter.OnItemClickCallBack,HistoricalMsgDeviceAdapter.OnDeviceClickCallBack,
		HistoricalMsgsForMediaplayerPresenter.PresenterCallback {

	@BindView(R.id.title)
	TextView mTitle;

	@BindView(R.id.edit_views)
	RelativeLayout mEditViews;

	@BindView(R.id.play_surface)
	SurfaceView mSF;

	@BindView(R.id.play_default_img)
	ImageView mImageViewPlayImg;

	@BindView(R.id.play_pause)
	ImageButton mPlayOrPause;

	@BindView(R.id.event_month_last)
	ImageButton eventMonthLast;
	@BindView(R.id.event_month_next)
	ImageButton eventMonthNext;

	@BindView(R.id.top_views)
	RelativeLayout mTopViews;

	private Animation mCollapseAnimation;

	@BindView(R.id.calendar_views)
	LinearLayout mCalendarViews;

	@BindView(R.id.category_views)
	RelativeLayout mCategoryViews;

	@BindView(R.id.calendar)
	SignCalendar mCalendar;

	@BindView(R.id.days_views)
	LinearLayout daysViews;

	@BindView(R.id.days_views2)
	LinearLayout daysViews2;

	@BindView(R.id.select_all)
	ImageButton mSelectAll;

	@BindView(R.id.action_date_img)
	ImageView mImgDateInditor;

	@BindView(R.id.action_device_img)
	ImageView mImgDeviceInditor;

	@BindView(R.id.action_device)
	TextView mCategoryTitle;

	EZCloudStoragePlayer cloudTSPlayer;

	HistoricalMsgAdapter mHistoricalMsgAdapter;
	HistoricalMsgsForMediaplayerPresenter mMsgsForMediaPlayerPresenter;
	Dialog mDownloadingDialog;
	
	Handler mHandler;
	Handler mPuaseDelayHandler;
	SurfaceHolder mSurfaceHolder;
	Surface surface;
	private String mCurrentDate;
	boolean isExpand;
	boolean isEditMode;
	boolean isPlaying;
	boolean hasPlayComplete;
	boolean isSelectAll;
	int preInterval,preTotal;
	long lastTime; 
	
	private List<HistoricalMsg> mHistoricalMsgsALL;
	private List<Device> mDevices;
	private List<HistoricalMsg> mHistoricalMsgsForCurrentType;
	List<HistoricalMsg> mHistoricalMsgsForDelete;
	private Device mCurrentSelectedDevice;
	private String mFromWhere;
	HistoricalMsg mCurrentHistoricalMsg;

	byte[] nameb;

	boolean isGoogle;
	boolean isNeedPay;
    boolean is14DaysFree;
	boolean isGoBuyCloudService;
	
	DeviceStateReceiver mDeviceStateReceiver;
	private PurchasePresenter mBillingInAPPPresenter;

	private Runnable mPlayViewsRunnable;

	/**
	 * After the animation ends, the view is hidden, the day strip is shown and the month arrows
	 * are hidden. clearAnimation stops any running animation before the new one starts.
	 */
	private void collapse(final View view) {
		mCollapseAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.collapse);
		mCollapseAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationEnd(Animation animation) {
				daysViews.setVisibility(View.VISIBLE);
				eventMonthLast.setVisibility(View.INVISIBLE);
				eventMonthNext.setVisibility(View.INVISIBLE);
				view.setVisibility(View.GONE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationStart(Animation animation) {
			}
		});
		view.clearAnimation();
		view.startAnimation(mCollapseAnimation);
	}

	@OnClick(R.id.action_device)
	void clickActionViewsDevices() {
		// With a single device, the device panel never opens. Opening it closes the calendar so
		// only one panel shows at a time.
		if (mDevices.size() > 1){
			if (mCategoryViews.getVisibility() == View.VISIBLE) {
				mCategoryViews.setVisibility(View.GONE);
				mImgDeviceInditor.setImageResource(R.mipmap.action_arrow_down2);
			} else {
				mCategoryViews.setVisibility(View.VISIBLE);
				mCalendarViews.setVisibility(View.GONE);
				mImgDeviceInditor.setImageResource(R.mipmap.action_arrow_up2);
				mImgDateInditor.setImageResource(R.mipmap.action_arrow_down2);
			}
		}
		
	}

	@OnClick(R.id.select_btn)
	void clickSelectBtn(){
		changeEditMode();
	}

	@OnClick(R.id.cloud_btn)
	void clickCloudBtn(){
		goBuyCloudService();
	}

	private void changeEditMode() {
		if (isExpand) {
			isExpand = false;
			collapse(mCalendarViews);
			mImgDateInditor.setImageResource(R.mipmap.action_arrow_down2);
		}

		// Edit mode only toggles when the current list has items. The edit bar still follows the
		// existing flag either way.
		if (mHistoricalMsgsForCurrentType.size() > 0) {
			isEditMode = !isEditMode;

			// The flag is set on every message, not just the current type, so switching type keeps
			// the mode consistent.
			for (HistoricalMsg msg : mHistoricalMsgsALL) {
				msg.setEditMode(isEditMode);
			}
			mHistoricalMsgAdapter.setEditMode(isEditMode);
			mHistoricalMsgAdapter.notifyDataSetChanged();
		}
		
		if (isEditMode)
			mEditViews.setVisibility(View.VISIBLE);
		else
			mEditViews.setVisibility(View.GONE);
	}

	@OnClick(R.id.play_pause)
	void playOrPause() {
		if (isNeedPay){
			// The pending delayed pause is cancelled before leaving for the purchase flow.
			mPuaseDelayHandler.removeCallbacks(mPuaseDelayRunnable);
			goBuyCloudService();
			return;
		}
		if (isExpand) {
			isExpand = false;
			collapse(mCalendarViews);
			mImgDateInditor.setImageResource(R.mipmap.action_arrow_down2);
		}

		if (mCurrentHistoricalMsg == null)
			return;

		// After playback completes, the button restarts the clip instead of toggling pause.
		if (hasPlayComplete){
			if (mCurrentHistoricalMsg == null)
				return;
			determineToPlayVideo(mCurrentHistoricalMsg);
		}else{
			if (isPlaying) {
				isPlaying = false;
				cloudTSPlayer.pause(true);
				mHandler.post(new Runnable() {
					
					@Override
					public void run() {
						mPlayOrPause.setImageResource(R.mipmap.play_play);
					}
				});
				setPlayViewsVisible();
				// While paused, the controls stay on screen because the pending auto-hide is
				// cancelled.
				mHandler.removeCallbacks(mPlayViewsRunnable);
			} else {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						mPlayOrPause.setImageResource(R.mipmap.play_pause);
					}
				});
				isPlaying = true;
				cloudTSPlayer.pause(false);
				setPlayVisibleAnd3MiniGone();
			}

		}
	}

	@OnClick(R.id.select_all)
	void clickSelectAll() {
		isSelectAll = !isSelectAll;

		if (isSelectAll){
            mSelectAll.setImageResource(R.mipmap.his_all_check);
        }else {
            mSelectAll.setImageResource(R.mipmap.his_all_uncheck);
        }

		// Only the current type's messages are checked or unchecked. Other types keep their state.
		for (HistoricalMsg msg : mHistoricalMsgsForCurrentType) {
			msg.setCheck(isSelectAll);
		}
		mHistoricalMsgAdapter.notifyDataSetChanged();
	}

	@OnClick(R.id.delete)
	void clickDelete() {
		final AlertDialog alertDialog = new AlertDialog.Builder(HistoricalVideosForPlayOnline.this).create();
		alertDialog.setTitle(R.string.delete_video);
		alertDialog.setMessage(getString(R.string.delete_checked_video));

		alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getResources().getString(R.string.OK),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						deleteCheckedDevices();
						alertDialog.dismiss();
					}
				});
		alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.cancel),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						alertDialog.dismiss();
					}
				});
		alertDialog.show();
	}

	/**
	 * The whole batch is refused if any checked clip is not owned or is the clip now playing. The
	 * ownership check wins when both apply. Names are sent as one comma-joined string, e.g.
	 * "a,b,c".
	 */
	void deleteCheckedDevices() {
		// Cleared on every call so clips from a refused earlier attempt are not sent again.
		mHistoricalMsgsForDelete.clear();
		
		StringBuilder sb = new StringBuilder();
		boolean isHuasuProblem = false;
		boolean isDeleteOnPlay = false;
		for (HistoricalMsg hm : mHistoricalMsgsForCurrentType) {
		    if (hm.isCheck()) {
		    	if (!hm.isOwner()){
					isHuasuProblem = true;
				}
				// The first name gets no leading comma.
				if ("".equals(sb.toString())){
                	sb.append(hm.getFileName());
				}else {
                    sb.append("," + hm.getFileName());
				}
		        // A checked clip only blocks deletion while it is actually playing. A paused
		        // current clip can be deleted.
		        if (mCurrentHistoricalMsg != null && cloudTSPlayer != null && isPlaying && hm.equals(mCurrentHistoricalMsg)){
                    isDeleteOnPlay = true;
				}
                mHistoricalMsgsForDelete.add(hm);
		    }
		}
		
		if (isHuasuProblem){
			Toast.makeText(this, R.string.message_not_delete, Toast.LENGTH_SHORT).show();
		}else if (isDeleteOnPlay){
			Toast.makeText(this, R.string.message_play_del, Toast.LENGTH_SHORT).show();
		}else if (mHistoricalMsgsForDelete.size() > 0) {
			ProgressDialog.showProgressDialog(this, R.string.loading);
			deleteOSSFileFromServer(sb.toString());
		} else {
			Toast.makeText(this, R.string.message_delete_tips, Toast.LENGTH_SHORT).show();
		}
	}


	@OnClick({R.id.event_month_last})
	void eventMonthLastClick(){
		mCalendar.lastMonth();
	}
	@OnClick(R.id.event_month_next)
	void eventMonthNextClick(){
		mCalendar.nextMonth();
	}

	private long playDelayMillis;
	private Runnable mPuaseDelayRunnable;

	void setSystemUIVisible(boolean isshow){
		if(isshow){
			// includes the hidden translucent status/navigation bar flags
			getWindow().getDecorView().setSystemUiVisibility(201331968);
			getWindow().setStatusBarColor(Color.TRANSPARENT);

		}else{
			getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN);
			getWindow().setStatusBarColor(Color.TRANSPARENT);// 设置透明的状态栏
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Window window = getWindow();
		// Window features must be requested before setContentView below. Android throws if content
		// has already been added.
		window.requestFeature(Window.FEATURE_NO_TITLE);


		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			// includes the hidden translucent status/navigation bar flags
			getWindow().getDecorView().setSystemUiVisibility(201340160);
			getWindow().setStatusBarColor(Color.TRANSPARENT);// 设置透明的状态栏

		}

		if (CommentUtils.checkDeviceHasNavigationBar(getApplicationContext())){
			WindowManager.LayoutParams lp = window.getAttributes();
			lp.systemUiVisibility = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
			window.setAttributes(lp);
		}

		setContentView(R.layout.activity_historical_msgs_mediaplayer_play_online);
		ButterKnife.bind(this);

		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)mTopViews.getLayoutParams();
		// The window is laid out behind the transparent status bar, so the top bar is pushed down
		// by the status bar height to stay clear of it.
		params.topMargin = DoorbellApplication.statusBarHeight;
		mTopViews.setLayoutParams(params);

		Intent intent = getIntent();
		if (intent.hasExtra(DoorbellApplication.ACTION_INTENT_DEVICES))
			mDevices = intent.getParcelableArrayListExtra(DoorbellApplication.ACTION_INTENT_DEVICES);
		else
			mDevices = DoorbellApplication.mDevices;

		// Free playback length is given in seconds. For example, 10 becomes 10000 ms.
		playDelayMillis = mDevices.get(0).getPlaybackFree() * 1000;

		// More than one row count switches to the 14-day strip and query. Otherwise the 7-day set
		// is used.
		if (mDevices.get(0).getPlaybackOssRowCount()>1){
			is14DaysFree = true;
			daysViews2.setVisibility(View.VISIBLE);
		}else {
			is14DaysFree = false;
			daysViews2.setVisibility(View.GONE);
		}

		mMsgsForMediaPlayerPresenter = new HistoricalMsgsForMediaplayerPresenter(this, mHandler, this);

		getColorFormats();

		mFromWhere = intent.getStringExtra("FROM_WHERE");

		if (mDevices == null || mDevices.size() == 0) {
			finish();
			return;
		}
		mCurrentSelectedDevice = mDevices.get(0);
		mCategoryTitle.setText(mCurrentSelectedDevice.getName());
		mTitle.setText(R.string.message_title);
		// Unread events are cleared for the first device as soon as the list opens.
		RequestManager.Companion.getInstance().cleanUnreadEvents(this, mCurrentSelectedDevice.getSn());
		initViews();
		if (is14DaysFree) {
			getLast14DaysEvents();
		} else {
			getLast7DaysEvents();
		}



		// mkdirs also creates any missing parent directories.
		File coverFile = new File(CommentUtils.getAPPCachePath(this) + DoorBellConfig.MSG_COVER_PATH);
        if (coverFile.exists() == false) {
            coverFile.mkdirs();
        }

		File idrCoverFile = new File(CommentUtils.getAPPCachePath(this) + DoorBellConfig.MSG_COVER_IDR_PATH);
        if (idrCoverFile.exists() == false) {
            idrCoverFile.mkdirs();
        }

		registerDeviceReceiver();
		initData();

		mSurfaceHolder = mSF.getHolder();
        mSurfaceHolder.addCallback(new SurfaceHolder.Callback() {
			public void surfaceCreated(SurfaceHolder holder) {
				surface = holder.getSurface();
			}

			public void surfaceChanged(
					SurfaceHolder holder, int format, int width, int height) {
			}

			public void surfaceDestroyed(SurfaceHolder holder) {
			}
		});

		// Announces that the list was opened, carrying the first device's serial.
		Intent go = new Intent(DoorbellApplication.ACTION_GO_HISTORICAL_LIST);
		go.putExtra("sn", mDevices.get(0).getSn());
		sendBroadcast(go);
	}

	@OnClick(R.id.play_btn5)
	void playFont5(){
		mPlayOrPause.setImageResource(R.mipmap.play_pause);
		setPlayVisibleAnd3MiniGone();
	}
	@OnClick(R.id.play_back5)
	void playBack5(){
		mPlayOrPause.setImageResource(R.mipmap.play_pause);
		setPlayVisibleAnd3MiniGone();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Set again on every resume, so onPause always tears down playback after the activity has
		// been shown.
		isNeedClose = true;
		if (isNeedPay)
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					mHandler.post(new Runnable() {

						@Override
						public void run() {
							byte[] b = CommentUtils.getContent(mCurrentHistoricalMsg.getCoverPicPath());
							if (b != null){
								// The cover file starts with a prefix of nameb.length bytes before
								// the image data. With a 16-byte prefix and a 1000-byte file, 984
								// bytes are decoded from offset 16.
								Bitmap bmp = BitmapFactory.decodeByteArray(b, nameb.length, b.length-nameb.length);
								if (bmp != null){
									mImageViewPlayImg.setVisibility(View.VISIBLE);
									mSF.setVisibility(View.GONE);
									mImageViewPlayImg.setImageBitmap(bmp);
								}
							}
						}
					});
				}
			});
	}


	@Override
	protected void onPause() {
		super.onPause();
		// Playback stops on every pause after a resume. An in-progress mux is stopped and its
		// partial output file removed.
		if (isNeedClose){
			stopPlayTS();
			if (mDownloadingDialog != null && mDownloadingDialog.isShowing()) {
				mMsgsForMediaPlayerPresenter.stopMuxTS();
				DoorbellFileOperator.deleteOutputFile(DoorbellFileOperator.getOutputFilePath(this, mCurrentHistoricalMsg));
				mDownloadingDialog.dismiss();
			}
			// The activity is kept only while the user is in the cloud-service purchase flow, so
			// returning from it lands here again.
			if (!isGoBuyCloudService)
				finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Either call may throw. The exception is swallowed so the cache cleanup below still runs.
		try {
			unregisterReceiver(mDeviceStateReceiver);
			mBillingInAPPPresenter.destroyPurchasePresenter();
		} catch (Exception e) {
		}
		
		// Only the IDR cover cache is wiped here. The regular cover cache created in onCreate is
		// kept.
		File file = new File(CommentUtils.getAPPCachePath(this)+DoorBellConfig.MSG_COVER_IDR_PATH);
		if(file.exists()) {
			CommentUtils.delAllFile(CommentUtils.getAPPCachePath(this)+DoorBellConfig.MSG_COVER_IDR_PATH);
		}
		mPuaseDelayHandler.removeCallbacks(mPuaseDelayRunnable);
	}

    boolean isNeedClose;
	private void initData() {
		ProgressDialog.showProgressDialog(this, R.string.loading);
		// The loading dialog is closed after 5 seconds whether or not the server fetch below has
		// finished.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				ProgressDialog.closeProgressDialog();
				isGoogle = false;
			}
		}, 5000);

		// The server fetch runs off the main thread. Dashes are stripped from the current date
		// before it is sent.
		new Thread() {
			public void run() {
				if (mDevices != null)
					getOSSFileFromServer(mCurrentDate.replace("-", ""), mDevices);
			}
		}.start();

		if (mDevices.size() < 2)
			mImgDeviceInditor.setVisibility(View.GONE);
		String purchase = PreferencesUtils.getValue(this, "Purchase_Delay_"+mDevices.get(0).getSn(),"");
		if (purchase != null && purchase.length() > 0){
			// The stored value has the form interval_total_lastTime. It is applied only when
			// exactly three parts are present, and a non-numeric part throws
			// NumberFormatException.
			String[] str = purchase.split("_");
			if (str != null && str.length == 3){
				preInterval = Integer.parseInt(str[0]);
				preTotal = Integer.parseInt(str[1]);
				lastTime = Long.parseLong(str[2]);
			}
		}
	}
	
}
