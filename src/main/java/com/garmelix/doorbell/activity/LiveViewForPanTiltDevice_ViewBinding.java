/*
 * Binds the views of a pan-tilt live-view activity's layout to fields of that activity and routes
 * clicks on sixteen of those views to its handler methods, using ButterKnife's helper classes. The
 * constructor looks up every required view under the given source view, casts it to the declared
 * widget type, assigns it to a field on the target, and attaches debounced click listeners where a
 * handler exists. The sixteen private View fields keep the clickable views so that unbind can
 * detach their listeners later. Call the constructor once, when the layout exists, and unbind
 * once, when the screen's views are no longer needed; a second unbind throws.
 */
package com.garmelix.doorbell.activity;

import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.CallSuper;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dravivia.garmelix.R;
import com.garmelix.doorbell.widget.GifView;
import com.garmelix.doorbell.widget.RockerView;
import com.garmelix.doorbell.widget.SurfaceViewDrawShape;
import com.garmelix.doorbell.widget.ZoomLayout;

/**
 * Works as a one-shot Unbinder: its state is valid from construction until the first unbind call,
 * after which every stored reference is null and the object cannot be reused.
 */
public class LiveViewForPanTiltDevice_ViewBinding implements Unbinder {
  /**
   * Set in the constructor and cleared at the start of unbind; a null value here is how unbind
   * detects that the bindings were already released.
   */
  private LiveViewForPanTiltDevice target;

  /**
   * Each field below holds a view that received a click listener, kept only so unbind can remove
   * that listener; they are never read for any other purpose. backView, screenShotView and
   * remoteCloseView are the only ones whose views are not also stored in a target field.
   */
  private View voiceView;
  private View wifiSingleTipsView;
  private View exitFullScreenView;
  private View remoteLandView;
  private View fullScreenView;
  private View panTiltView;
  private View historyLandView;
  private View historyView;
  private View voiceLandView;
  private View screenShotLandView;
  private View ledView;
  private View ledLandView;
  private View remoteMiddleView;
  private View backView;
  private View screenShotView;
  private View remoteCloseView;

  /**
   * Every lookup searches the source view hierarchy by resource id and throws
   * IllegalStateException if the id is absent or the view has the wrong class. Construction
   * therefore either binds all fields and listeners or stops at the first missing view, leaving
   * the fields assigned up to that point and no way to unbind them through this object.
   */
  public LiveViewForPanTiltDevice_ViewBinding(LiveViewForPanTiltDevice target, View source) {
    this.target = target;

    // Reused scratch variable for each view that needs both a field assignment and a click
    // listener, so the same found instance is cast, stored and given its listener.
    View view;
    // findRequiredViewAsType combines the lookup and the cast; the quoted description is placed in
    // the exception message so a failed lookup names the field that could not be bound.
    target.mPlayBackground = Utils.findRequiredViewAsType(source, R.id.play_default, "field 'mPlayBackground'", ImageView.class);
    target.mTitle = Utils.findRequiredViewAsType(source, R.id.activity_title, "field 'mTitle'", TextView.class);
    target.mNetSpeed = Utils.findRequiredViewAsType(source, R.id.net_speed_tv, "field 'mNetSpeed'", TextView.class);
    target.mNetSpeedUpload = Utils.findRequiredViewAsType(source, R.id.net_speed_tv_upload, "field 'mNetSpeedUpload'", TextView.class);
    target.mBatteryTV = Utils.findRequiredViewAsType(source, R.id.battery_tv, "field 'mBatteryTV'", TextView.class);
    target.mBatteryImg = Utils.findRequiredViewAsType(source, R.id.battery_img, "field 'mBatteryImg'", ImageView.class);
    target.mAnswer = Utils.findRequiredViewAsType(source, R.id.live_view_answer, "field 'mAnswer'", ImageButton.class);
    target.mAnswerLand = Utils.findRequiredViewAsType(source, R.id.live_view_answer_land, "field 'mAnswerLand'", ImageButton.class);
    // The description names both the field and the handler because this one lookup serves both
    // bindings; the view is first found untyped, then cast, so the listener can be attached to the
    // same instance regardless of its widget type.
    view = Utils.findRequiredView(source, R.id.live_view_voice, "field 'mVoice' and method 'setVoiceOnOrOffPorit'");
    // castView checks the found view against ImageButton and throws with the description if it is
    // another class, so a layout change that swaps the widget type fails here instead of at a
    // later cast inside the activity.
    target.mVoice = Utils.castView(view, R.id.live_view_voice, "field 'mVoice'", ImageButton.class);
    // Stored only for unbind, which clears this listener and then drops the reference.
    voiceView = view;
    // DebouncingOnClickListener passes a click to doClick only while its shared enabled flag is
    // set, then clears the flag until a posted reset runs, so a fast double tap on this or any
    // other debounced view fires one handler instead of two.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // The anonymous listener captures the constructor parameter, not the field, so it keeps
        // calling the activity even after unbind nulls this.target; unbind removes the listener
        // from the view to break that reference.
        target.setVoiceOnOrOffPorit();
      }
    });
    target.mWifiSingle = Utils.findRequiredViewAsType(source, R.id.net_speed_img, "field 'mWifiSingle'", ImageView.class);
    target.mTextName = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'mTextName'", TextView.class);
    target.mTipsViews = Utils.findRequiredViewAsType(source, R.id.tips_views, "field 'mTipsViews'", RelativeLayout.class);
    // Same field-plus-handler pattern as the voice button, but cast to TextView, so the tip text
    // itself is clickable.
    view = Utils.findRequiredView(source, R.id.device_wifi_single_tips, "field 'mWiFiSingleTips' and method 'setWiFiSignalPoorGone'");
    target.mWiFiSingleTips = Utils.castView(view, R.id.device_wifi_single_tips, "field 'mWiFiSingleTips'", TextView.class);
    wifiSingleTipsView = view;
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
    // The field is named for leaving full screen while the resource id refers to hanging up; the
    // code binds whatever widget has this id, so renaming either side must keep the id and the
    // cast type in step.
    view = Utils.findRequiredView(source, R.id.live_view_hang_up, "field 'mExitFullScreen' and method 'ExitFullScreen'");
    target.mExitFullScreen = Utils.castView(view, R.id.live_view_hang_up, "field 'mExitFullScreen'", ImageButton.class);
    exitFullScreenView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.ExitFullScreen();
      }
    });
    view = Utils.findRequiredView(source, R.id.live_view_remote_land, "field 'mRemoteLandDisplay' and method 'remoteDisplayLand'");
    target.mRemoteLandDisplay = Utils.castView(view, R.id.live_view_remote_land, "field 'mRemoteLandDisplay'", ImageButton.class);
    remoteLandView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.remoteDisplayLand();
      }
    });
    target.mRemoteActionViewsLand = Utils.findRequiredViewAsType(source, R.id.bottom_remote_action_view_land, "field 'mRemoteActionViewsLand'", RelativeLayout.class);
    target.rockerViewLand = Utils.findRequiredViewAsType(source, R.id.rocker_view_land, "field 'rockerViewLand'", RockerView.class);
    target.mTitleViews = Utils.findRequiredViewAsType(source, R.id.title_view, "field 'mTitleViews'", RelativeLayout.class);
    target.mInfoViews = Utils.findRequiredViewAsType(source, R.id.info_views, "field 'mInfoViews'", RelativeLayout.class);
    target.wifiLayout = Utils.findRequiredViewAsType(source, R.id.wifi_layout, "field 'wifiLayout'", RelativeLayout.class);
    target.topInfos = Utils.findRequiredViewAsType(source, R.id.top_infos, "field 'topInfos'", LinearLayout.class);
    target.viewsBattery = Utils.findRequiredViewAsType(source, R.id.views_battery, "field 'viewsBattery'", LinearLayout.class);
    target.mBottomViews = Utils.findRequiredViewAsType(source, R.id.bottom_view, "field 'mBottomViews'", RelativeLayout.class);
    target.mHoldTalkTV = Utils.findRequiredViewAsType(source, R.id.hold_to_talk, "field 'mHoldTalkTV'", TextView.class);
    target.mActionViews = Utils.findRequiredViewAsType(source, R.id.live_actions_views, "field 'mActionViews'", LinearLayout.class);
    // The full-screen button and the exit-full-screen button above are separate views, each with
    // its own debounced handler on the target.
    view = Utils.findRequiredView(source, R.id.full_screen, "field 'mFullScreen' and method 'goFullScreen'");
    target.mFullScreen = Utils.castView(view, R.id.full_screen, "field 'mFullScreen'", ImageButton.class);
    fullScreenView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.goFullScreen();
      }
    });
    // This button calls the target's handler for pan-tilt views; the portrait pad buttons and
    // rocker are bound further down as plain fields, with no click handlers wired here.
    view = Utils.findRequiredView(source, R.id.live_view_pan_tilt, "field 'mliveViewPanTilt' and method 'showPanTiltViews'");
    target.mliveViewPanTilt = Utils.castView(view, R.id.live_view_pan_tilt, "field 'mliveViewPanTilt'", ImageButton.class);
    panTiltView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showPanTiltViews();
      }
    });
    target.jpegImg = Utils.findRequiredViewAsType(source, R.id.jpeg_img, "field 'jpegImg'", ImageView.class);
    target.jpegLayout = Utils.findRequiredViewAsType(source, R.id.jpeg_layout, "field 'jpegLayout'", RelativeLayout.class);
    target.surfaceLayout = Utils.findRequiredViewAsType(source, R.id.suface_layout, "field 'surfaceLayout'", RelativeLayout.class);
    // Landscape and portrait history buttons are distinct ids with distinct handlers, so each
    // orientation's layout needs both ids present or construction throws.
    view = Utils.findRequiredView(source, R.id.live_view_his_land, "field 'mGoHistoryLand' and method 'goHistoricalEventsLand'");
    target.mGoHistoryLand = Utils.castView(view, R.id.live_view_his_land, "field 'mGoHistoryLand'", ImageButton.class);
    historyLandView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.goHistoricalEventsLand();
      }
    });
    view = Utils.findRequiredView(source, R.id.live_view_his, "field 'mLiveViewGoHis' and method 'goHistoricalEvents'");
    target.mLiveViewGoHis = Utils.castView(view, R.id.live_view_his, "field 'mLiveViewGoHis'", ImageButton.class);
    historyView = view;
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
    screenShotLandView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.screenShotLand();
      }
    });
    target.mDebugInfoTV = Utils.findRequiredViewAsType(source, R.id.debug_info, "field 'mDebugInfoTV'", TextView.class);
    // Bound without a type argument, so the field receives a plain View and no cast check is done;
    // any widget class with this id is accepted.
    target.mClickView = Utils.findRequiredView(source, R.id.click_view, "field 'mClickView'");
    target.mPreviewResolution = Utils.findRequiredViewAsType(source, R.id.preview_resolution, "field 'mPreviewResolution'", ImageView.class);
    target.mDeviceAlias = Utils.findRequiredViewAsType(source, R.id.device_alias, "field 'mDeviceAlias'", TextView.class);
    target.mLiveViewLEDViews = Utils.findRequiredViewAsType(source, R.id.live_view_led_views, "field 'mLiveViewLEDViews'", RelativeLayout.class);
    // The portrait and landscape LED buttons follow the same pairing as voice and screenshot: one
    // id and one handler per orientation.
    view = Utils.findRequiredView(source, R.id.live_view_led, "field 'mLiveViewLED' and method 'ledSettingPortrait'");
    target.mLiveViewLED = Utils.castView(view, R.id.live_view_led, "field 'mLiveViewLED'", ImageButton.class);
    ledView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.ledSettingPortrait();
      }
    });
    view = Utils.findRequiredView(source, R.id.live_view_led_land, "field 'mLiveViewLEDLand' and method 'ledSettingLandscape'");
    target.mLiveViewLEDLand = Utils.castView(view, R.id.live_view_led_land, "field 'mLiveViewLEDLand'", ImageButton.class);
    ledLandView = view;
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
    // Cast to the project's GifView rather than a framework widget, so the layout must declare
    // that exact class, or a subclass, for the cast to pass.
    target.remoteMiddleIm = Utils.castView(view, R.id.remote_middle_im, "field 'remoteMiddleIm'", GifView.class);
    remoteMiddleView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.remoteMiddleButton();
      }
    });
    target.mSoundPowerIndicator = Utils.findRequiredViewAsType(source, R.id.sound_power_indicator, "field 'mSoundPowerIndicator'", ImageView.class);
    target.mStatusTips = Utils.findRequiredViewAsType(source, R.id.status_tips, "field 'mStatusTips'", TextView.class);
    target.usernameTv = Utils.findRequiredViewAsType(source, R.id.username_tv, "field 'usernameTv'", TextView.class);
    // Like mClickView, stored as an untyped View.
    target.mBottomViewsBG = Utils.findRequiredView(source, R.id.bottom_view_bg, "field 'mBottomViewsBG'");
    target.myZoomLayout = Utils.findRequiredViewAsType(source, R.id.my_zoom_layout, "field 'myZoomLayout'", ZoomLayout.class);
    target.myJpegZoomLayout = Utils.findRequiredViewAsType(source, R.id.my_jpeg_zoom_layout, "field 'myJpegZoomLayout'", ZoomLayout.class);
    target.bottomRemoteView = Utils.findRequiredViewAsType(source, R.id.bottom_remote_view, "field 'bottomRemoteView'", RelativeLayout.class);
    // The pad buttons below, in portrait and landscape sets, receive fields only; no listener is
    // attached here, so unbind only nulls their fields.
    target.remoteLeftBt = Utils.findRequiredViewAsType(source, R.id.remote_l_im, "field 'remoteLeftBt'", Button.class);
    target.rockerView = Utils.findRequiredViewAsType(source, R.id.rocker_view, "field 'rockerView'", RockerView.class);
    target.remoteRightBt = Utils.findRequiredViewAsType(source, R.id.remote_r_im, "field 'remoteRightBt'", Button.class);
    target.remoteUpBt = Utils.findRequiredViewAsType(source, R.id.remote_u_im, "field 'remoteUpBt'", Button.class);
    target.remoteDownBt = Utils.findRequiredViewAsType(source, R.id.remote_d_im, "field 'remoteDownBt'", Button.class);
    target.remoteMiddleBt = Utils.findRequiredViewAsType(source, R.id.remote_m_im, "field 'remoteMiddleBt'", Button.class);
    target.remoteLeftBtLand = Utils.findRequiredViewAsType(source, R.id.remote_l_im_land, "field 'remoteLeftBtLand'", Button.class);
    target.remoteRightBtLand = Utils.findRequiredViewAsType(source, R.id.remote_r_im_land, "field 'remoteRightBtLand'", Button.class);
    target.remoteUpBtLand = Utils.findRequiredViewAsType(source, R.id.remote_u_im_land, "field 'remoteUpBtLand'", Button.class);
    target.remoteDownBtLand = Utils.findRequiredViewAsType(source, R.id.remote_d_im_land, "field 'remoteDownBtLand'", Button.class);
    target.remoteMiddleBtLand = Utils.findRequiredViewAsType(source, R.id.remote_m_im_land, "field 'remoteMiddleBtLand'", Button.class);
    // Cast to the framework Spinner, so a layout that uses another spinner widget under this id
    // fails the cast.
    target.niceSpinnerScreen = Utils.findRequiredViewAsType(source, R.id.nicespinner_screen, "field 'niceSpinnerScreen'", Spinner.class);
    // Bound for its click handler only: the description names no field, nothing on the target is
    // assigned, and the view is kept in backView solely for unbind.
    view = Utils.findRequiredView(source, R.id.btn_left, "method 'backOnClick'");
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.backOnClick();
      }
    });
    // Handler-only binding like the back button; the portrait screenshot view is not exposed to
    // the activity as a field, unlike its landscape counterpart mScreenLand.
    view = Utils.findRequiredView(source, R.id.live_view_screenshot, "method 'screenShotPorit'");
    screenShotView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.screenShotPorit();
      }
    });
    // Last handler-only binding; if this id is missing, every field and listener above is already
    // set but the constructor throws before returning an Unbinder.
    view = Utils.findRequiredView(source, R.id.remote_close_im, "method 'closeRemoteView'");
    remoteCloseView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.closeRemoteView();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // A local copy lets the field be cleared straight away while the remaining lines still reach
    // the activity through the local.
    LiveViewForPanTiltDevice target = this.target;
    // Guards against a second call: after the first unbind the field is null, so a repeated call
    // fails fast instead of running the clears again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before any other work so that even if a later step throws, the object already counts
    // as unbound.
    this.target = null;

    // Each target field assigned in the constructor is reset to null here, so the activity no
    // longer refers to the layout's views; the three handler-only views have no target field and
    // so are absent from this list.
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
    target.rockerViewLand = null;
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
    target.rockerView = null;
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

    // Listeners are removed from the views, not just dropped, because each listener captured the
    // activity in the constructor; while a view kept its listener, that view would keep referring
    // to the activity.
    voiceView.setOnClickListener(null);
    voiceView = null;
    wifiSingleTipsView.setOnClickListener(null);
    wifiSingleTipsView = null;
    exitFullScreenView.setOnClickListener(null);
    exitFullScreenView = null;
    remoteLandView.setOnClickListener(null);
    remoteLandView = null;
    fullScreenView.setOnClickListener(null);
    fullScreenView = null;
    panTiltView.setOnClickListener(null);
    panTiltView = null;
    historyLandView.setOnClickListener(null);
    historyLandView = null;
    historyView.setOnClickListener(null);
    historyView = null;
    voiceLandView.setOnClickListener(null);
    voiceLandView = null;
    screenShotLandView.setOnClickListener(null);
    screenShotLandView = null;
    ledView.setOnClickListener(null);
    ledView = null;
    ledLandView.setOnClickListener(null);
    ledLandView = null;
    remoteMiddleView.setOnClickListener(null);
    remoteMiddleView = null;
    backView.setOnClickListener(null);
    backView = null;
    screenShotView.setOnClickListener(null);
    screenShotView = null;
    // The last view is the close button bound last in the constructor; the order of these pairs
    // follows the binding order and carries no dependency, as each pair touches only its own view.
    remoteCloseView.setOnClickListener(null);
    remoteCloseView = null;
  }
}
