/*
 * Connects a LiveView screen to the views in its layout. The constructor looks up each required
 * view by id in source, casts it to the field's type and stores it on target. It also attaches
 * debounced click listeners that forward taps to target's handler methods. Views that carry a
 * listener are also kept in this object's own fields so unbind can detach them later. unbind nulls
 * every injected field on target, clears each stored listener and drops its reference to target,
 * so a second call throws.
 */
package com.garmelix.doorbell.activity;

import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dravivia.garmelix.R;
import com.garmelix.doorbell.widget.ZoomLayout;

public class LiveView_ViewBinding implements Unbinder {
  /**
   * Null after unbind; this nullness is how unbind detects a repeated call.
   */
  private LiveView target;

  /**
   * Each of these view fields holds a view that was given a click listener so unbind can remove it
   * again; they are set once in the constructor and nulled in unbind.
   */
  private View viewBack;

  private View viewAnswerLand;

  private View viewAnswer;

  private View viewVoice;

  private View viewWiFiSingleTips;

  private View viewScreenshot;

  private View viewFullScreen;

  private View viewHangUp;

  private View viewScreenshotLand;

  private View viewVoiceLand;

  private View viewLed;

  private View viewLedLand;

  private View viewHis;

  private View viewReconnect;

  private View viewHangUpPlaceholderUnused;

  /**
   * Every lookup uses ButterKnife's required variants, so a missing id or a view of the wrong type
   * raises an exception whose message uses the description string. Binding then stops at that
   * point, with earlier fields on target already set.
   */
  public LiveView_ViewBinding(final LiveView target, View source) {
    this.target = target;

    // Scratch holder reused for each view that needs both a field on target and a click listener.
    View view;
    target.mPlayBackground = Utils.findRequiredViewAsType(source, R.id.play_default, "field 'mPlayBackground'", ImageView.class);
    target.mTitle = Utils.findRequiredViewAsType(source, R.id.activity_title, "field 'mTitle'", TextView.class);
    target.mNetSpeed = Utils.findRequiredViewAsType(source, R.id.net_speed_tv, "field 'mNetSpeed'", TextView.class);
    target.mNetSpeedL = Utils.findRequiredViewAsType(source, R.id.net_speed_tv_l, "field 'mNetSpeedL'", TextView.class);
    target.mBatteryTV = Utils.findRequiredViewAsType(source, R.id.battery_tv, "field 'mBatteryTV'", TextView.class);
    target.mBatteryImg = Utils.findRequiredViewAsType(source, R.id.battery_img, "field 'mBatteryImg'", ImageView.class);
    // findRequiredView followed by castView is used here instead of findRequiredViewAsType because
    // the uncast view is also needed for the stored field and the listener.
    view = Utils.findRequiredView(source, R.id.live_view_answer, "field 'mAnswer' and method 'answerPorit'");
    target.mAnswer = Utils.castView(view, R.id.live_view_answer, "field 'mAnswer'", Button.class);
    viewAnswer = view;
    // DebouncingOnClickListener ignores a click that follows another before the main looper
    // re-enables clicks, so a quick double tap on any bound view calls the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.answerPorit();
      }
    });
    // Portrait and landscape controls both live in the same layout, so each pair is bound
    // separately and each has its own handler on target.
    view = Utils.findRequiredView(source, R.id.live_view_answer_land, "field 'mAnswerLand' and method 'answerLand'");
    target.mAnswerLand = Utils.castView(view, R.id.live_view_answer_land, "field 'mAnswerLand'", Button.class);
    viewAnswerLand = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.answerLand();
      }
    });
    view = Utils.findRequiredView(source, R.id.live_view_voice, "field 'mVoice' and method 'setVoiceOnOrOffPorit'");
    target.mVoice = Utils.castView(view, R.id.live_view_voice, "field 'mVoice'", Button.class);
    viewVoice = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.setVoiceOnOrOffPorit();
      }
    });
    target.mWifiSingle = Utils.findRequiredViewAsType(source, R.id.net_speed_img, "field 'mWifiSingle'", ImageView.class);
    target.mTextName = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'mTextName'", TextView.class);
    target.mTipsViews = Utils.findRequiredViewAsType(source, R.id.tips_views, "field 'mTipsViews'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.device_wifi_single_tips, "field 'mWiFiSingleTips' and method 'setWiFiSignalPoorGone'");
    target.mWiFiSingleTips = Utils.castView(view, R.id.device_wifi_single_tips, "field 'mWiFiSingleTips'", TextView.class);
    viewWiFiSingleTips = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.setWiFiSignalPoorGone();
      }
    });
    target.mCouldStorgeDisable = Utils.findRequiredViewAsType(source, R.id.could_storge_disable, "field 'mCouldStorgeDisable'", TextView.class);
    target.mInfoModel = Utils.findRequiredViewAsType(source, R.id.info_model, "field 'mInfoModel'", TextView.class);
    target.mInfoRate = Utils.findRequiredViewAsType(source, R.id.info_rate, "field 'mInfoRate'", TextView.class);
    target.mInfoTime = Utils.findRequiredViewAsType(source, R.id.info_view_time, "field 'mInfoTime'", TextView.class);
    target.mSpeedPB = Utils.findRequiredViewAsType(source, R.id.net_speed_pb, "field 'mSpeedPB'", TextView.class);
    target.mPlayViews = Utils.findRequiredViewAsType(source, R.id.play_surface_views, "field 'mPlayViews'", RelativeLayout.class);
    target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.progressbar_views, "field 'mProgressBar'", RelativeLayout.class);
    target.mSurfaceView = Utils.findRequiredViewAsType(source, R.id.play_surface, "field 'mSurfaceView'", SurfaceView.class);
    target.mLiveViewDot = Utils.findRequiredViewAsType(source, R.id.live_view_dot, "field 'mLiveViewDot'", TextView.class);
    target.mLiveViewDotLand = Utils.findRequiredViewAsType(source, R.id.live_view_dot_land, "field 'mLiveViewDotLand'", TextView.class);
    // The id live_view_hang_up is bound to the mExitFullScreen field and the ExitFullScreen
    // handler; viewHangUp keeps it for unbind.
    view = Utils.findRequiredView(source, R.id.live_view_hang_up, "field 'mExitFullScreen' and method 'ExitFullScreen'");
    target.mExitFullScreen = Utils.castView(view, R.id.live_view_hang_up, "field 'mExitFullScreen'", Button.class);
    viewHangUp = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.ExitFullScreen();
      }
    });
    target.mReconnectViews = Utils.findRequiredViewAsType(source, R.id.reconnect_views, "field 'mReconnectViews'", RelativeLayout.class);
    target.mTitleViews = Utils.findRequiredViewAsType(source, R.id.title_view, "field 'mTitleViews'", RelativeLayout.class);
    target.mInfoViews = Utils.findRequiredViewAsType(source, R.id.info_views, "field 'mInfoViews'", RelativeLayout.class);
    target.mBottomViews = Utils.findRequiredViewAsType(source, R.id.bottom_view, "field 'mBottomViews'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.full_screen, "field 'mFullScreen' and method 'goFullScreen'");
    target.mFullScreen = Utils.castView(view, R.id.full_screen, "field 'mFullScreen'", ImageButton.class);
    viewFullScreen = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.goFullScreen();
      }
    });
    view = Utils.findRequiredView(source, R.id.live_view_voice_land, "field 'mVoiceLand' and method 'setVoiceOnOrOffLand'");
    target.mVoiceLand = Utils.castView(view, R.id.live_view_voice_land, "field 'mVoiceLand'", ImageButton.class);
    viewVoiceLand = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.setVoiceOnOrOffLand();
      }
    });
    view = Utils.findRequiredView(source, R.id.live_view_screenshot_land, "field 'mScreenLand' and method 'screenShotLand'");
    target.mScreenLand = Utils.castView(view, R.id.live_view_screenshot_land, "field 'mScreenLand'", ImageButton.class);
    viewScreenshotLand = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.screenShotLand();
      }
    });
    target.mRecordLand = Utils.findRequiredViewAsType(source, R.id.live_view_voice_record_land, "field 'mRecordLand'", ImageButton.class);
    target.mRecordLandViews = Utils.findRequiredViewAsType(source, R.id.live_view_voice_record_land_views, "field 'mRecordLandViews'", RelativeLayout.class);
    target.mDebugInfoTV = Utils.findRequiredViewAsType(source, R.id.debug_info, "field 'mDebugInfoTV'", TextView.class);
    // mClickView is kept as a plain View with no cast, so any view type with this id is accepted.
    target.mClickView = Utils.findRequiredView(source, R.id.click_view, "field 'mClickView'");
    target.mPreviewResolution = Utils.findRequiredViewAsType(source, R.id.preview_resolution, "field 'mPreviewResolution'", ImageView.class);
    target.wakeupCountTV = Utils.findRequiredViewAsType(source, R.id.wakeup_count, "field 'wakeupCountTV'", TextView.class);
    target.mDeviceAlias = Utils.findRequiredViewAsType(source, R.id.device_alias, "field 'mDeviceAlias'", TextView.class);
    view = Utils.findRequiredView(source, R.id.live_view_led, "field 'mLiveViewLED' and method 'ledSettingPortrait'");
    target.mLiveViewLED = Utils.castView(view, R.id.live_view_led, "field 'mLiveViewLED'", TextView.class);
    viewLed = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.ledSettingPortrait();
      }
    });
    view = Utils.findRequiredView(source, R.id.live_view_led_land, "field 'mLiveViewLEDLand' and method 'ledSettingLandscape'");
    target.mLiveViewLEDLand = Utils.castView(view, R.id.live_view_led_land, "field 'mLiveViewLEDLand'", ImageButton.class);
    viewLedLand = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.ledSettingLandscape();
      }
    });
    view = Utils.findRequiredView(source, R.id.live_view_his, "field 'mLiveViewHis' and method 'goHistoricalEvents'");
    target.mLiveViewHis = Utils.castView(view, R.id.live_view_his, "field 'mLiveViewHis'", TextView.class);
    viewHis = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.goHistoricalEvents();
      }
    });
    // The field type here is ZoomLayout, so the layout's view with this id must be that class or a
    // subclass or the cast check fails.
    target.myZoomLayout = Utils.findRequiredViewAsType(source, R.id.my_zoom_layout, "field 'myZoomLayout'", ZoomLayout.class);
    target.netStatus1 = Utils.findRequiredViewAsType(source, R.id.net_status1_tv, "field 'netStatus1'", TextView.class);
    target.netStatus2 = Utils.findRequiredViewAsType(source, R.id.net_status2_tv, "field 'netStatus2'", TextView.class);
    // The last three views get only a listener and no field on target, so unbind clears their
    // listeners but has nothing to null on target for them.
    view = Utils.findRequiredView(source, R.id.btn_left, "method 'backOnClick'");
    viewBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.backOnClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.live_view_screenshot, "method 'screenShotPorit'");
    viewScreenshot = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.screenShotPorit();
      }
    });
    view = Utils.findRequiredView(source, R.id.reconnect_btn, "method 'reconnectLiveView'");
    viewReconnect = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.reconnectLiveView();
      }
    });
  }

  /**
   * CallSuper requires any overriding class to call this. Reading target into a local and clearing
   * the field before anything else makes a second call hit the null check and throw instead of
   * touching the views again.
   */
  @Override
  @CallSuper
  public void unbind() {
    LiveView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields lets the views be released while target lives on. Any later access from
    // target then fails with a NullPointerException instead of reaching a stale layout.
    target.mPlayBackground = null;
    target.mTitle = null;
    target.mNetSpeed = null;
    target.mNetSpeedL = null;
    target.mBatteryTV = null;
    target.mBatteryImg = null;
    target.mAnswer = null;
    target.mAnswerLand = null;
    target.mVoice = null;
    target.mWifiSingle = null;
    target.mTextName = null;
    target.mTipsViews = null;
    target.mWiFiSingleTips = null;
    target.mCouldStorgeDisable = null;
    target.mInfoModel = null;
    target.mInfoRate = null;
    target.mInfoTime = null;
    target.mSpeedPB = null;
    target.mPlayViews = null;
    target.mProgressBar = null;
    target.mSurfaceView = null;
    target.mLiveViewDot = null;
    target.mLiveViewDotLand = null;
    target.mExitFullScreen = null;
    target.mReconnectViews = null;
    target.mTitleViews = null;
    target.mInfoViews = null;
    target.mBottomViews = null;
    target.mFullScreen = null;
    target.mVoiceLand = null;
    target.mScreenLand = null;
    target.mRecordLand = null;
    target.mRecordLandViews = null;
    target.mDebugInfoTV = null;
    target.mClickView = null;
    target.mPreviewResolution = null;
    target.wakeupCountTV = null;
    target.mDeviceAlias = null;
    target.mLiveViewLED = null;
    target.mLiveViewLEDLand = null;
    target.mLiveViewHis = null;
    target.myZoomLayout = null;
    target.netStatus1 = null;
    target.netStatus2 = null;

    // Listeners are cleared before the stored views are dropped because each listener captures
    // target and would otherwise keep it reachable from the view.
    viewAnswer.setOnClickListener(null);
    viewAnswer = null;
    viewAnswerLand.setOnClickListener(null);
    viewAnswerLand = null;
    viewVoice.setOnClickListener(null);
    viewVoice = null;
    viewWiFiSingleTips.setOnClickListener(null);
    viewWiFiSingleTips = null;
    viewHangUp.setOnClickListener(null);
    viewHangUp = null;
    viewFullScreen.setOnClickListener(null);
    viewFullScreen = null;
    viewVoiceLand.setOnClickListener(null);
    viewVoiceLand = null;
    viewScreenshotLand.setOnClickListener(null);
    viewScreenshotLand = null;
    viewLed.setOnClickListener(null);
    viewLed = null;
    viewLedLand.setOnClickListener(null);
    viewLedLand = null;
    viewHis.setOnClickListener(null);
    viewHis = null;
    viewBack.setOnClickListener(null);
    viewBack = null;
    viewScreenshot.setOnClickListener(null);
    viewScreenshot = null;
    viewReconnect.setOnClickListener(null);
    viewReconnect = null;
  }
}
