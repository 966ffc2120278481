/*
 * Binds the pan-tilt live view activity to its layout. It looks up every required view by resource
 * ID, stores each one in the activity's fields, and routes taps on sixteen of those views to
 * activity methods. The constructor must run after the activity's layout is in place, because any
 * missing ID or wrong view type makes the lookup throw. unbind() undoes this once: it nulls the
 * activity's view fields and detaches the listeners. It relies on the target reference to tell
 * whether bindings are still live.
 */
package com.dravivia.garmelix.activity;

import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dravivia.garmelix.R;
import com.dravivia.garmelix.widget.GifView;
import com.dravivia.garmelix.widget.SurfaceViewDrawShape;
import com.dravivia.garmelix.widget.ZoomLayout;

/**
 * Implements ButterKnife's Unbinder, so the activity can keep this object from binding and call
 * unbind() when its views should be released, typically as the activity is destroyed.
 */
public class LiveViewForPanTiltDevice_ViewBinding implements Unbinder {
  /**
   * Holds the activity between binding and unbinding. Null means unbind() has already run, and a
   * second call is rejected because of this.
   */
  private LiveViewForPanTiltDevice target;

  /**
   * Each of these sixteen fields keeps the view that received a click listener. Several of them,
   * such as backView, screenShotView and closeRemoteView, are not stored on the activity at all.
   * unbind() needs these references to detach the listeners, which capture the activity.
   */
  private View voiceView;
  private View wiFiSingleTipsView;
  private View exitFullScreenView;
  private View remoteLandDisplayView;
  private View fullScreenView;
  private View livePanTiltView;
  private View goHistoryLandView;
  private View liveViewGoHisView;
  private View voiceLandView;
  private View screenLandView;
  private View liveViewLEDView;
  private View liveViewLEDLandView;
  private View remoteMiddleImView;
  private View backView;
  private View screenShotView;
  private View closeRemoteView;

  /**
   * Uses the window's decor view as the search root, so IDs are found anywhere in the activity's
   * content. If this runs before the content view is set, the required lookups fail.
   */
  public LiveViewForPanTiltDevice_ViewBinding(LiveViewForPanTiltDevice target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Runs the lookups and listener wiring in one pass against source. Each quoted description
   * string only feeds the exception message when a view is absent or of the wrong type. Lookups
   * are not ordered by dependency: each one is independent, and the first failure aborts binding
   * with the target partly filled.
   */
  public LiveViewForPanTiltDevice_ViewBinding(final LiveViewForPanTiltDevice target, View source) {
    this.target = target;

    // Reused scratch variable for the views that also get a click listener. It holds each such
    // view just long enough to cast it, remember it and attach the handler.
    View view;
    // findRequiredViewAsType combines lookup and cast. A missing ID throws IllegalStateException,
    // and a view of another class fails the cast with an exception naming the field.
    target.mPlayBackground = Utils.findRequiredViewAsType(source, R.id.play_default, "field 'mPlayBackground'", ImageView.class);
    target.mTitle = Utils.findRequiredViewAsType(source, R.id.title, "field 'mTitle'", TextView.class);
    target.mNetSpeed = Utils.findRequiredViewAsType(source, R.id.net_speed_tv, "field 'mNetSpeed'", TextView.class);
    target.mNetSpeedUpload = Utils.findRequiredViewAsType(source, R.id.net_speed_tv_upload, "field 'mNetSpeedUpload'", TextView.class);
    target.mBatteryTV = Utils.findRequiredViewAsType(source, R.id.battery_tv, "field 'mBatteryTV'", TextView.class);
    target.mBatteryImg = Utils.findRequiredViewAsType(source, R.id.battery_img, "field 'mBatteryImg'", ImageView.class);
    target.mAnswer = Utils.findRequiredViewAsType(source, R.id.live_view_answer, "field 'mAnswer'", ImageButton.class);
    target.mAnswerLand = Utils.findRequiredViewAsType(source, R.id.live_view_answer_land, "field 'mAnswerLand'", ImageButton.class);
    // Clickable views take two steps. findRequiredView fetches the untyped view, whose description
    // names both the field and the handler method, and castView then narrows it for the field.
    // Splitting the steps lets the same untyped view be stored for listener removal.
    view = Utils.findRequiredView(source, R.id.live_view_voice, "field 'mVoice' and method 'setVoiceOnOrOffPorit'");
    target.mVoice = Utils.castView(view, R.id.live_view_voice, "field 'mVoice'", ImageButton.class);
    // Kept so unbind() can clear this view's listener. The field on the activity is nulled
    // separately and cannot be used for that.
    voiceView = view;
    // DebouncingOnClickListener drops a click that arrives while clicks are briefly disabled after
    // a previous one. Its enabled flag is shared by every such listener, so a quick tap on a
    // second button can also be ignored. The anonymous class captures target, which is why the
    // constructor parameter is final.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.setVoiceOnOrOffPorit();
      }
    });
    target.mWifiSingle = Utils.findRequiredViewAsType(source, R.id.net_speed_img, "field 'mWifiSingle'", ImageView.class);
    target.mTextName = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'mTextName'", TextView.class);
    target.mTipsViews = Utils.findRequiredViewAsType(source, R.id.tips_views, "field 'mTipsViews'", RelativeLayout.class);
    // The Wi-Fi tip text doubles as a button, and tapping it calls the activity's method that
    // hides the poor-signal tip.
    view = Utils.findRequiredView(source, R.id.device_wifi_single_tips, "field 'mWiFiSingleTips' and method 'setWiFiSignalPoorGone'");
    target.mWiFiSingleTips = Utils.castView(view, R.id.device_wifi_single_tips, "field 'mWiFiSingleTips'", TextView.class);
    wiFiSingleTipsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.setWiFiSignalPoorGone();
      }
    });
    target.mCouldStorgeDisable = Utils.findRequiredViewAsType(source, R.id.could_storge_disable, "field 'mCouldStorgeDisable'", TextView.class);
    target.wakeupCountTV = Utils.findRequiredViewAsType(source, R.id.wakeup_count, "field 'wakeupCountTV'", TextView.class);
    target.mSpeedPB = Utils.findRequiredViewAsType(source, R.id.net_speed_pb, "field 'mSpeedPB'", TextView.class);
    target.mPlayViews = Utils.findRequiredViewAsType(source, R.id.play_surface_views, "field 'mPlayViews'", RelativeLayout.class);
    target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.progressbar_views, "field 'mProgressBar'", RelativeLayout.class);
    target.mSurfaceView = Utils.findRequiredViewAsType(source, R.id.play_surface, "field 'mSurfaceView'", SurfaceView.class);
    target.mLiveViewDot = Utils.findRequiredViewAsType(source, R.id.live_view_dot, "field 'mLiveViewDot'", TextView.class);
    target.mLiveViewDotViews = Utils.findRequiredViewAsType(source, R.id.live_view_dot_view, "field 'mLiveViewDotViews'", RelativeLayout.class);
    // The live_view_hang_up ID is bound to a field and handler for leaving full screen. The ID,
    // field and method names differ, and only the ID ties them to the layout.
    view = Utils.findRequiredView(source, R.id.live_view_hang_up, "field 'mExitFullScreen' and method 'ExitFullScreen'");
    target.mExitFullScreen = Utils.castView(view, R.id.live_view_hang_up, "field 'mExitFullScreen'", ImageButton.class);
    exitFullScreenView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.ExitFullScreen();
      }
    });
    // Portrait and landscape controls come in pairs with separate IDs, for example live_view_voice
    // and live_view_voice_land. Both members of every pair are required, so one layout tree must
    // contain both.
    view = Utils.findRequiredView(source, R.id.live_view_remote_land, "field 'mRemoteLandDisplay' and method 'remoteDisplayLand'");
    target.mRemoteLandDisplay = Utils.castView(view, R.id.live_view_remote_land, "field 'mRemoteLandDisplay'", ImageButton.class);
    remoteLandDisplayView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.remoteDisplayLand();
      }
    });
    target.mRemoteActionViewsLand = Utils.findRequiredViewAsType(source, R.id.bottom_remote_action_view_land, "field 'mRemoteActionViewsLand'", RelativeLayout.class);
    target.mTitleViews = Utils.findRequiredViewAsType(source, R.id.title_view, "field 'mTitleViews'", RelativeLayout.class);
    target.mInfoViews = Utils.findRequiredViewAsType(source, R.id.info_views, "field 'mInfoViews'", RelativeLayout.class);
    target.wifiLayout = Utils.findRequiredViewAsType(source, R.id.wifi_layout, "field 'wifiLayout'", RelativeLayout.class);
    target.topInfos = Utils.findRequiredViewAsType(source, R.id.top_infos, "field 'topInfos'", LinearLayout.class);
    target.viewsBattery = Utils.findRequiredViewAsType(source, R.id.views_battery, "field 'viewsBattery'", LinearLayout.class);
    target.mBottomViews = Utils.findRequiredViewAsType(source, R.id.bottom_view, "field 'mBottomViews'", RelativeLayout.class);
    target.mHoldTalkTV = Utils.findRequiredViewAsType(source, R.id.hold_to_talk, "field 'mHoldTalkTV'", TextView.class);
    target.mActionViews = Utils.findRequiredViewAsType(source, R.id.live_actions_views, "field 'mActionViews'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.full_screen, "field 'mFullScreen' and method 'goFullScreen'");
    target.mFullScreen = Utils.castView(view, R.id.full_screen, "field 'mFullScreen'", ImageButton.class);
    fullScreenView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.goFullScreen();
      }
    });
    // Tapping the pan-tilt button calls showPanTiltViews on the activity. The directional Button
    // fields bound further down get no listener here, so any touch handling for them is attached
    // elsewhere.
    view = Utils.findRequiredView(source, R.id.live_view_pan_tilt, "field 'mliveViewPanTilt' and method 'showPanTiltViews'");
    target.mliveViewPanTilt = Utils.castView(view, R.id.live_view_pan_tilt, "field 'mliveViewPanTilt'", ImageButton.class);
    livePanTiltView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showPanTiltViews();
      }
    });
    target.jpegImg = Utils.findRequiredViewAsType(source, R.id.jpeg_img, "field 'jpegImg'", ImageView.class);
    target.jpegLayout = Utils.findRequiredViewAsType(source, R.id.jpeg_layout, "field 'jpegLayout'", RelativeLayout.class);
    // The suface_layout resource ID is used as written. A layout ID spelled differently would not
    // match and binding would throw.
    target.surfaceLayout = Utils.findRequiredViewAsType(source, R.id.suface_layout, "field 'surfaceLayout'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.live_view_his_land, "field 'mGoHistoryLand' and method 'goHistoricalEventsLand'");
    target.mGoHistoryLand = Utils.castView(view, R.id.live_view_his_land, "field 'mGoHistoryLand'", ImageButton.class);
    goHistoryLandView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.goHistoricalEventsLand();
      }
    });
    view = Utils.findRequiredView(source, R.id.live_view_his, "field 'mLiveViewGoHis' and method 'goHistoricalEvents'");
    target.mLiveViewGoHis = Utils.castView(view, R.id.live_view_his, "field 'mLiveViewGoHis'", ImageButton.class);
    liveViewGoHisView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.goHistoricalEvents();
      }
    });
    view = Utils.findRequiredView(source, R.id.live_view_voice_land, "field 'mVoiceLand' and method 'setVoiceOnOrOffLand'");
    target.mVoiceLand = Utils.castView(view, R.id.live_view_voice_land, "field 'mVoiceLand'", ImageButton.class);
    voiceLandView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.setVoiceOnOrOffLand();
      }
    });
    view = Utils.findRequiredView(source, R.id.live_view_screenshot_land, "field 'mScreenLand' and method 'screenShotLand'");
    target.mScreenLand = Utils.castView(view, R.id.live_view_screenshot_land, "field 'mScreenLand'", ImageButton.class);
    screenLandView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.screenShotLand();
      }
    });
    target.mDebugInfoTV = Utils.findRequiredViewAsType(source, R.id.debug_info, "field 'mDebugInfoTV'", TextView.class);
    // Binds as a plain View with no cast, so any view class at click_view is accepted.
    target.mClickView = Utils.findRequiredView(source, R.id.click_view, "field 'mClickView'");
    target.mPreviewResolution = Utils.findRequiredViewAsType(source, R.id.preview_resolution, "field 'mPreviewResolution'", ImageView.class);
    target.mDeviceAlias = Utils.findRequiredViewAsType(source, R.id.device_alias, "field 'mDeviceAlias'", TextView.class);
    target.mLiveViewLEDViews = Utils.findRequiredViewAsType(source, R.id.live_view_led_views, "field 'mLiveViewLEDViews'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.live_view_led, "field 'mLiveViewLED' and method 'ledSettingPortrait'");
    target.mLiveViewLED = Utils.castView(view, R.id.live_view_led, "field 'mLiveViewLED'", ImageButton.class);
    liveViewLEDView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.ledSettingPortrait();
      }
    });
    view = Utils.findRequiredView(source, R.id.live_view_led_land, "field 'mLiveViewLEDLand' and method 'ledSettingLandscape'");
    target.mLiveViewLEDLand = Utils.castView(view, R.id.live_view_led_land, "field 'mLiveViewLEDLand'", ImageButton.class);
    liveViewLEDLandView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.ledSettingLandscape();
      }
    });
    target.mSpeakTimeCount = Utils.findRequiredViewAsType(source, R.id.speak_time, "field 'mSpeakTimeCount'", TextView.class);
    target.mSpeakTimeCountLand = Utils.findRequiredViewAsType(source, R.id.speak_time_land, "field 'mSpeakTimeCountLand'", TextView.class);
    target.surfaceMain = Utils.findRequiredViewAsType(source, R.id.surface_main, "field 'surfaceMain'", RelativeLayout.class);
    target.mSurfaceViewDrawShape = Utils.findRequiredViewAsType(source, R.id.surface_draw_shape, "field 'mSurfaceViewDrawShape'", SurfaceViewDrawShape.class);
    target.netStatus1 = Utils.findRequiredViewAsType(source, R.id.net_status1_tv, "field 'netStatus1'", TextView.class);
    target.netStatus2 = Utils.findRequiredViewAsType(source, R.id.net_status2_tv, "field 'netStatus2'", TextView.class);
    target.batteryLayout = Utils.findRequiredViewAsType(source, R.id.battery_ll, "field 'batteryLayout'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.remote_middle_im, "field 'remoteMiddleIm' and method 'remoteMiddleButton'");
    // Cast to the app's GifView rather than a platform class, so the layout must declare that
    // custom widget at remote_middle_im.
    target.remoteMiddleIm = Utils.castView(view, R.id.remote_middle_im, "field 'remoteMiddleIm'", GifView.class);
    remoteMiddleImView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.remoteMiddleButton();
      }
    });
    target.mSoundPowerIndicator = Utils.findRequiredViewAsType(source, R.id.sound_power_indicator, "field 'mSoundPowerIndicator'", ImageView.class);
    target.mStatusTips = Utils.findRequiredViewAsType(source, R.id.status_tips, "field 'mStatusTips'", TextView.class);
    target.usernameTv = Utils.findRequiredViewAsType(source, R.id.username_tv, "field 'usernameTv'", TextView.class);
    // Also bound without a cast, so any view type works for the bottom background.
    target.mBottomViewsBG = Utils.findRequiredView(source, R.id.bottom_view_bg, "field 'mBottomViewsBG'");
    target.myZoomLayout = Utils.findRequiredViewAsType(source, R.id.my_zoom_layout, "field 'myZoomLayout'", ZoomLayout.class);
    target.myJpegZoomLayout = Utils.findRequiredViewAsType(source, R.id.my_jpeg_zoom_layout, "field 'myJpegZoomLayout'", ZoomLayout.class);
    target.bottomRemoteView = Utils.findRequiredViewAsType(source, R.id.bottom_remote_view, "field 'bottomRemoteView'", RelativeLayout.class);
    // The ten direction Buttons, five portrait and five landscape, are only stored on the
    // activity. This binding attaches no behaviour to them.
    target.remoteLeftBt = Utils.findRequiredViewAsType(source, R.id.remote_l_im, "field 'remoteLeftBt'", Button.class);
    target.remoteRightBt = Utils.findRequiredViewAsType(source, R.id.remote_r_im, "field 'remoteRightBt'", Button.class);
    target.remoteUpBt = Utils.findRequiredViewAsType(source, R.id.remote_u_im, "field 'remoteUpBt'", Button.class);
    target.remoteDownBt = Utils.findRequiredViewAsType(source, R.id.remote_d_im, "field 'remoteDownBt'", Button.class);
    target.remoteMiddleBt = Utils.findRequiredViewAsType(source, R.id.remote_m_im, "field 'remoteMiddleBt'", Button.class);
    target.remoteLeftBtLand = Utils.findRequiredViewAsType(source, R.id.remote_l_im_land, "field 'remoteLeftBtLand'", Button.class);
    target.remoteRightBtLand = Utils.findRequiredViewAsType(source, R.id.remote_r_im_land, "field 'remoteRightBtLand'", Button.class);
    target.remoteUpBtLand = Utils.findRequiredViewAsType(source, R.id.remote_u_im_land, "field 'remoteUpBtLand'", Button.class);
    target.remoteDownBtLand = Utils.findRequiredViewAsType(source, R.id.remote_d_im_land, "field 'remoteDownBtLand'", Button.class);
    target.remoteMiddleBtLand = Utils.findRequiredViewAsType(source, R.id.remote_m_im_land, "field 'remoteMiddleBtLand'", Button.class);
    // The screen selector must be a Spinner or a subclass of it, otherwise the cast fails during
    // binding.
    target.niceSpinnerScreen = Utils.findRequiredViewAsType(source, R.id.nicespinner_screen, "field 'niceSpinnerScreen'", Spinner.class);
    // For these last three views the description names only a method. The view is bound for its
    // click handler, the activity gets no field for it, and the local field is the only reference
    // kept.
    view = Utils.findRequiredView(source, R.id.back, "method 'backOnClick'");
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.backOnClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.live_view_screenshot, "method 'screenShotPorit'");
    screenShotView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.screenShotPorit();
      }
    });
    view = Utils.findRequiredView(source, R.id.remote_close_im, "method 'closeRemoteView'");
    closeRemoteView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.closeRemoteView();
      }
    });
  }

  @Override
  public void unbind() {
    // Copies the target to a local before the field is cleared, so the remaining statements can
    // still reach the activity.
    LiveViewForPanTiltDevice target = this.target;
    // A second call finds target null and throws IllegalStateException with "Bindings already
    // cleared.". Callers must therefore unbind exactly once per binding.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before any field is touched. Even if a later statement throws, the binding already
    // counts as unbound and will not run again.
    this.target = null;

    // Nulling every view field stops the activity from holding the view hierarchy through them.
    // Any activity code that reads these fields after unbind() will see null.
    target.mPlayBackground = null;
    target.mTitle = null;
    target.mNetSpeed = null;
    target.mNetSpeedUpload = null;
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
    target.wakeupCountTV = null;
    target.mSpeedPB = null;
    target.mPlayViews = null;
    target.mProgressBar = null;
    target.mSurfaceView = null;
    target.mLiveViewDot = null;
    target.mLiveViewDotViews = null;
    target.mExitFullScreen = null;
    target.mRemoteLandDisplay = null;
    target.mRemoteActionViewsLand = null;
    target.mTitleViews = null;
    target.mInfoViews = null;
    target.wifiLayout = null;
    target.topInfos = null;
    target.viewsBattery = null;
    target.mBottomViews = null;
    target.mHoldTalkTV = null;
    target.mActionViews = null;
    target.mFullScreen = null;
    target.mliveViewPanTilt = null;
    target.jpegImg = null;
    target.jpegLayout = null;
    target.surfaceLayout = null;
    target.mGoHistoryLand = null;
    target.mLiveViewGoHis = null;
    target.mVoiceLand = null;
    target.mScreenLand = null;
    target.mDebugInfoTV = null;
    target.mClickView = null;
    target.mPreviewResolution = null;
    target.mDeviceAlias = null;
    target.mLiveViewLEDViews = null;
    target.mLiveViewLED = null;
    target.mLiveViewLEDLand = null;
    target.mSpeakTimeCount = null;
    target.mSpeakTimeCountLand = null;
    target.surfaceMain = null;
    target.mSurfaceViewDrawShape = null;
    target.netStatus1 = null;
    target.netStatus2 = null;
    target.batteryLayout = null;
    target.remoteMiddleIm = null;
    target.mSoundPowerIndicator = null;
    target.mStatusTips = null;
    target.usernameTv = null;
    target.mBottomViewsBG = null;
    target.myZoomLayout = null;
    target.myJpegZoomLayout = null;
    target.bottomRemoteView = null;
    target.remoteLeftBt = null;
    target.remoteRightBt = null;
    target.remoteUpBt = null;
    target.remoteDownBt = null;
    target.remoteMiddleBt = null;
    target.remoteLeftBtLand = null;
    target.remoteRightBtLand = null;
    target.remoteUpBtLand = null;
    target.remoteDownBtLand = null;
    target.remoteMiddleBtLand = null;
    target.niceSpinnerScreen = null;

    // Each listener captures the activity, so it is removed before the reference is dropped.
    // Otherwise a view that outlives the activity would keep it reachable. The view fields are
    // non-null here, since the constructor either sets all of them or throws.
    voiceView.setOnClickListener(null);
    voiceView = null;
    wiFiSingleTipsView.setOnClickListener(null);
    wiFiSingleTipsView = null;
    exitFullScreenView.setOnClickListener(null);
    exitFullScreenView = null;
    remoteLandDisplayView.setOnClickListener(null);
    remoteLandDisplayView = null;
    fullScreenView.setOnClickListener(null);
    fullScreenView = null;
    livePanTiltView.setOnClickListener(null);
    livePanTiltView = null;
    goHistoryLandView.setOnClickListener(null);
    goHistoryLandView = null;
    liveViewGoHisView.setOnClickListener(null);
    liveViewGoHisView = null;
    voiceLandView.setOnClickListener(null);
    voiceLandView = null;
    screenLandView.setOnClickListener(null);
    screenLandView = null;
    liveViewLEDView.setOnClickListener(null);
    liveViewLEDView = null;
    liveViewLEDLandView.setOnClickListener(null);
    liveViewLEDLandView = null;
    remoteMiddleImView.setOnClickListener(null);
    remoteMiddleImView = null;
    // This handler and the two after it were attached only for their methods. These local fields
    // are the only way to detach them.
    backView.setOnClickListener(null);
    backView = null;
    screenShotView.setOnClickListener(null);
    screenShotView = null;
    closeRemoteView.setOnClickListener(null);
    closeRemoteView = null;
  }
}
