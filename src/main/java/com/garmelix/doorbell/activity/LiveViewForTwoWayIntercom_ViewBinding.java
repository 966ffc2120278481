/*
 * Connects a LiveViewForTwoWayIntercom to the views of an inflated layout. The constructor looks
 * up each view by resource id under the given source view and stores it in a field of the target.
 * It also attaches debounced click listeners that forward taps to methods on the target. unbind
 * reverses this: it nulls every target field and detaches every listener, and it may run only once
 * per binding. The constructor and unbind share the target reference and the private click-view
 * fields, which exist only so unbind can reach the views whose listeners it must remove.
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
import com.garmelix.doorbell.widget.SurfaceViewDrawShape;
import com.garmelix.doorbell.widget.ZoomLayout;

/**
 * Implements ButterKnife's Unbinder so the owner can keep this object and call unbind when its
 * views are torn down.
 */
public class LiveViewForTwoWayIntercom_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and cleared by unbind. A null value marks the binding as already
   * cleared, so a second unbind throws.
   */
  private LiveViewForTwoWayIntercom target;

  /**
   * Each private View field below keeps one view that got a click listener, so unbind can later
   * remove that listener. Views that are only stored in target fields need no such copy.
   */
  private View voiceView;

  private View wifiSingleTipsView;

  private View exitFullScreenView;

  private View fullScreenView;

  private View historyLandView;

  private View voiceLandView;

  private View screenLandView;

  private View ledView;

  private View ledLandView;

  /**
   * backView, historyView, screenShotView and remoteCloseView have no matching field on the
   * target. Their views are looked up only to attach click handlers.
   */
  private View backView;

  private View historyView;

  private View screenShotView;

  private View remoteCloseView;

  /**
   * source is the root the ids are searched under. Every lookup is required: if an id is absent or
   * its view is not the expected class, the constructor throws, and the target keeps only the
   * fields assigned before that point.
   */
  public LiveViewForTwoWayIntercom_ViewBinding(LiveViewForTwoWayIntercom target, View source) {
    this.target = target;

    // Scratch reference reused for each view that is both stored and clickable, so the same
    // instance goes into the target field, the private field and the listener setup.
    View view;
    // The quoted description is used only in the exception message when this lookup fails, to say
    // which field needed the id.
    target.mPlayBackground = Utils.findRequiredViewAsType(source, R.id.play_default, "field 'mPlayBackground'", ImageView.class);
    target.mTitle = Utils.findRequiredViewAsType(source, R.id.activity_title, "field 'mTitle'", TextView.class);
    target.mNetSpeed = Utils.findRequiredViewAsType(source, R.id.net_speed_tv, "field 'mNetSpeed'", TextView.class);
    target.mNetSpeedUpload = Utils.findRequiredViewAsType(source, R.id.net_speed_tv_upload, "field 'mNetSpeedUpload'", TextView.class);
    target.mBatteryTV = Utils.findRequiredViewAsType(source, R.id.battery_tv, "field 'mBatteryTV'", TextView.class);
    target.mBatteryImg = Utils.findRequiredViewAsType(source, R.id.battery_img, "field 'mBatteryImg'", ImageView.class);
    target.mAnswer = Utils.findRequiredViewAsType(source, R.id.live_view_answer, "field 'mAnswer'", ImageButton.class);
    target.mAnswerLand = Utils.findRequiredViewAsType(source, R.id.live_view_answer_land, "field 'mAnswerLand'", ImageButton.class);
    // Uses findRequiredView and then castView instead of one typed lookup. This keeps the plain
    // View for the listener and for voiceView while still checking that the view is an
    // ImageButton.
    view = Utils.findRequiredView(source, R.id.live_view_voice, "field 'mVoice' and method 'setVoiceOnOrOffPorit'");
    target.mVoice = Utils.castView(view, R.id.live_view_voice, "field 'mVoice'", ImageButton.class);
    voiceView = view;
    // DebouncingOnClickListener shares one enabled flag across all its instances and turns it back
    // on only on a later main-thread pass. Rapid taps on this or any other debounced view in the
    // same pass run just the first handler.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // The anonymous listener captures the constructor's target parameter, not the field. It
        // therefore keeps the activity reachable for as long as the listener stays attached to the
        // view.
        target.setVoiceOnOrOffPorit();
      }
    });
    target.mWifiSingle = Utils.findRequiredViewAsType(source, R.id.net_speed_img, "field 'mWifiSingle'", ImageView.class);
    target.mTextName = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'mTextName'", TextView.class);
    target.mTipsViews = Utils.findRequiredViewAsType(source, R.id.tips_views, "field 'mTipsViews'", RelativeLayout.class);
    // Follows the same find, cast, keep and listen pattern as the voice button, because this tips
    // text is both stored and clickable.
    view = Utils.findRequiredView(source, R.id.device_wifi_single_tips, "field 'mWiFiSingleTips' and method 'setWiFiSignalPoorGone'");
    target.mWiFiSingleTips = Utils.castView(view, R.id.device_wifi_single_tips, "field 'mWiFiSingleTips'", TextView.class);
    wifiSingleTipsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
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
    // The id, the field and the method here do not share a name. They are linked only through this
    // line, so changing the layout id or the target members means changing it here as well.
    view = Utils.findRequiredView(source, R.id.live_view_hang_up, "field 'mExitFullScreen' and method 'ExitFullScreen'");
    target.mExitFullScreen = Utils.castView(view, R.id.live_view_hang_up, "field 'mExitFullScreen'", ImageButton.class);
    exitFullScreenView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.ExitFullScreen();
      }
    });
    target.mTitleViews = Utils.findRequiredViewAsType(source, R.id.title_view, "field 'mTitleViews'", RelativeLayout.class);
    target.mInfoViews = Utils.findRequiredViewAsType(source, R.id.info_views, "field 'mInfoViews'", RelativeLayout.class);
    target.wifiLayout = Utils.findRequiredViewAsType(source, R.id.wifi_layout, "field 'wifiLayout'", RelativeLayout.class);
    target.topInfos = Utils.findRequiredViewAsType(source, R.id.top_infos, "field 'topInfos'", LinearLayout.class);
    target.viewsBattery = Utils.findRequiredViewAsType(source, R.id.views_battery, "field 'viewsBattery'", LinearLayout.class);
    target.mBottomViews = Utils.findRequiredViewAsType(source, R.id.bottom_view, "field 'mBottomViews'", RelativeLayout.class);
    target.mHoldTalkTV = Utils.findRequiredViewAsType(source, R.id.hold_to_talk, "field 'mHoldTalkTV'", TextView.class);
    target.mActionViews = Utils.findRequiredViewAsType(source, R.id.live_actions_views, "field 'mActionViews'", LinearLayout.class);
    // Portrait controls and their landscape counterparts are separate views with separate handler
    // methods, so each orientation's button is wired on its own.
    view = Utils.findRequiredView(source, R.id.full_screen, "field 'mFullScreen' and method 'goFullScreen'");
    target.mFullScreen = Utils.castView(view, R.id.full_screen, "field 'mFullScreen'", ImageButton.class);
    fullScreenView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.goFullScreen();
      }
    });
    target.jpegImg = Utils.findRequiredViewAsType(source, R.id.jpeg_img, "field 'jpegImg'", ImageView.class);
    target.jpegLayout = Utils.findRequiredViewAsType(source, R.id.jpeg_layout, "field 'jpegLayout'", RelativeLayout.class);
    // Landscape history button; its handler is goHistoricalEventsLand, distinct from the portrait
    // goHistoricalEvents bound further down.
    view = Utils.findRequiredView(source, R.id.live_view_his_land, "field 'mGoHistoryLand' and method 'goHistoricalEventsLand'");
    target.mGoHistoryLand = Utils.castView(view, R.id.live_view_his_land, "field 'mGoHistoryLand'", ImageButton.class);
    historyLandView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.goHistoricalEventsLand();
      }
    });
    view = Utils.findRequiredView(source, R.id.live_view_voice_land, "field 'mVoiceLand' and method 'setVoiceOnOrOffLand'");
    target.mVoiceLand = Utils.castView(view, R.id.live_view_voice_land, "field 'mVoiceLand'", ImageButton.class);
    voiceLandView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.setVoiceOnOrOffLand();
      }
    });
    view = Utils.findRequiredView(source, R.id.live_view_screenshot_land, "field 'mScreenLand' and method 'screenShotLand'");
    target.mScreenLand = Utils.castView(view, R.id.live_view_screenshot_land, "field 'mScreenLand'", ImageButton.class);
    screenLandView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.screenShotLand();
      }
    });
    target.mDebugInfoTV = Utils.findRequiredViewAsType(source, R.id.debug_info, "field 'mDebugInfoTV'", TextView.class);
    // Looked up with findRequiredView and no class argument, so any view type is accepted for this
    // field. mBottomViewsBG below is bound the same way.
    target.mClickView = Utils.findRequiredView(source, R.id.click_view, "field 'mClickView'");
    target.mPreviewResolution = Utils.findRequiredViewAsType(source, R.id.preview_resolution, "field 'mPreviewResolution'", ImageView.class);
    target.mDeviceAlias = Utils.findRequiredViewAsType(source, R.id.device_alias, "field 'mDeviceAlias'", TextView.class);
    target.mLiveViewLEDViews = Utils.findRequiredViewAsType(source, R.id.live_view_led_views, "field 'mLiveViewLEDViews'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.live_view_led, "field 'mLiveViewLED' and method 'ledSettingPortrait'");
    target.mLiveViewLED = Utils.castView(view, R.id.live_view_led, "field 'mLiveViewLED'", ImageButton.class);
    ledView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.ledSettingPortrait();
      }
    });
    view = Utils.findRequiredView(source, R.id.live_view_led_land, "field 'mLiveViewLEDLand' and method 'ledSettingLandscape'");
    target.mLiveViewLEDLand = Utils.castView(view, R.id.live_view_led_land, "field 'mLiveViewLEDLand'", ImageButton.class);
    ledLandView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.ledSettingLandscape();
      }
    });
    target.mSpeakTimeCount = Utils.findRequiredViewAsType(source, R.id.speak_time, "field 'mSpeakTimeCount'", TextView.class);
    target.mSpeakTimeCountLand = Utils.findRequiredViewAsType(source, R.id.speak_time_land, "field 'mSpeakTimeCountLand'", TextView.class);
    target.surfaceMain = Utils.findRequiredViewAsType(source, R.id.surface_main, "field 'surfaceMain'", RelativeLayout.class);
    // For custom widget classes the inflated view must be that class or a subclass, or the typed
    // lookup throws.
    target.mSurfaceViewDrawShape = Utils.findRequiredViewAsType(source, R.id.surface_draw_shape, "field 'mSurfaceViewDrawShape'", SurfaceViewDrawShape.class);
    target.netStatus1 = Utils.findRequiredViewAsType(source, R.id.net_status1_tv, "field 'netStatus1'", TextView.class);
    target.netStatus2 = Utils.findRequiredViewAsType(source, R.id.net_status2_tv, "field 'netStatus2'", TextView.class);
    target.batteryLayout = Utils.findRequiredViewAsType(source, R.id.battery_ll, "field 'batteryLayout'", LinearLayout.class);
    target.mSoundPowerIndicator = Utils.findRequiredViewAsType(source, R.id.sound_power_indicator, "field 'mSoundPowerIndicator'", ImageView.class);
    target.mStatusTips = Utils.findRequiredViewAsType(source, R.id.status_tips, "field 'mStatusTips'", TextView.class);
    target.usernameTv = Utils.findRequiredViewAsType(source, R.id.username_tv, "field 'usernameTv'", TextView.class);
    target.mBottomViewsBG = Utils.findRequiredView(source, R.id.bottom_view_bg, "field 'mBottomViewsBG'");
    target.liveViewVoiceViews = Utils.findRequiredViewAsType(source, R.id.live_view_voice_views, "field 'liveViewVoiceViews'", RelativeLayout.class);
    target.myZoomLayout = Utils.findRequiredViewAsType(source, R.id.my_zoom_layout, "field 'myZoomLayout'", ZoomLayout.class);
    target.myJpegZoomLayout = Utils.findRequiredViewAsType(source, R.id.my_jpeg_zoom_layout, "field 'myJpegZoomLayout'", ZoomLayout.class);
    target.bottomRemoteView = Utils.findRequiredViewAsType(source, R.id.bottom_remote_view, "field 'bottomRemoteView'", RelativeLayout.class);
    // The five remote buttons are stored on the target but get no listener in this binding. Among
    // the remote views, only remote_close_im below is wired for clicks here.
    target.remoteLeftBt = Utils.findRequiredViewAsType(source, R.id.remote_l_im, "field 'remoteLeftBt'", Button.class);
    target.remoteRightBt = Utils.findRequiredViewAsType(source, R.id.remote_r_im, "field 'remoteRightBt'", Button.class);
    target.remoteUpBt = Utils.findRequiredViewAsType(source, R.id.remote_u_im, "field 'remoteUpBt'", Button.class);
    target.remoteDownBt = Utils.findRequiredViewAsType(source, R.id.remote_d_im, "field 'remoteDownBt'", Button.class);
    target.remoteMiddleBt = Utils.findRequiredViewAsType(source, R.id.remote_m_im, "field 'remoteMiddleBt'", Button.class);
    // Typed as the framework Spinner, so the inflated widget only has to be a Spinner or a
    // subclass of it.
    target.niceSpinnerScreen = Utils.findRequiredViewAsType(source, R.id.nicespinner_screen, "field 'niceSpinnerScreen'", Spinner.class);
    // From here on, views are bound only for clicks. The description names just a method, and
    // nothing is written to the target; the view survives only in the private field.
    view = Utils.findRequiredView(source, R.id.btn_left, "method 'backOnClick'");
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.backOnClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.live_view_his, "method 'goHistoricalEvents'");
    historyView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.goHistoricalEvents();
      }
    });
    view = Utils.findRequiredView(source, R.id.live_view_screenshot, "method 'screenShotPorit'");
    screenShotView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.screenShotPorit();
      }
    });
    // Last click-only view. Like the three before it, its only reference after the constructor is
    // remoteCloseView, which unbind relies on.
    view = Utils.findRequiredView(source, R.id.remote_close_im, "method 'closeRemoteView'");
    remoteCloseView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.closeRemoteView();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // Reading into a local and nulling the field before any clearing lets the rest of the method
    // work on the target. Any later call sees null and throws instead of clearing twice.
    LiveViewForTwoWayIntercom target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling every bound field drops the target's hold on the views, so they can be collected
    // even if the target outlives its layout. After this, the target must not touch these fields.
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
    target.mTitleViews = null;
    target.mInfoViews = null;
    target.wifiLayout = null;
    target.topInfos = null;
    target.viewsBattery = null;
    target.mBottomViews = null;
    target.mHoldTalkTV = null;
    target.mActionViews = null;
    target.mFullScreen = null;
    target.jpegImg = null;
    target.jpegLayout = null;
    target.mGoHistoryLand = null;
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
    target.mSoundPowerIndicator = null;
    target.mStatusTips = null;
    target.usernameTv = null;
    target.mBottomViewsBG = null;
    target.liveViewVoiceViews = null;
    target.myZoomLayout = null;
    target.myJpegZoomLayout = null;
    target.bottomRemoteView = null;
    target.remoteLeftBt = null;
    target.remoteRightBt = null;
    target.remoteUpBt = null;
    target.remoteDownBt = null;
    target.remoteMiddleBt = null;
    target.niceSpinnerScreen = null;

    // Removing each listener matters because every listener captures the target. Left on a view
    // that lives on, it would keep the target reachable and could still call into it. Each field
    // is nulled only after its listener is removed; the reverse order would leave no reference to
    // remove it from.
    voiceView.setOnClickListener(null);
    voiceView = null;
    wifiSingleTipsView.setOnClickListener(null);
    wifiSingleTipsView = null;
    exitFullScreenView.setOnClickListener(null);
    exitFullScreenView = null;
    fullScreenView.setOnClickListener(null);
    fullScreenView = null;
    historyLandView.setOnClickListener(null);
    historyLandView = null;
    voiceLandView.setOnClickListener(null);
    voiceLandView = null;
    screenLandView.setOnClickListener(null);
    screenLandView = null;
    ledView.setOnClickListener(null);
    ledView = null;
    ledLandView.setOnClickListener(null);
    ledLandView = null;
    // Click-only views are cleared the same way, even though the target never held them.
    backView.setOnClickListener(null);
    backView = null;
    historyView.setOnClickListener(null);
    historyView = null;
    screenShotView.setOnClickListener(null);
    screenShotView = null;
    // Final listener removal. After this, the binding holds no references to the views or the
    // target, and only the thrown error remains reachable from a further unbind call.
    remoteCloseView.setOnClickListener(null);
    remoteCloseView = null;
  }
}
