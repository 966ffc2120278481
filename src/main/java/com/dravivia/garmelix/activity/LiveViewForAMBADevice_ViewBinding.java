/*
 * Binds LiveViewForAMBADevice's view fields and click handlers to views found by id, and releases
 * them in unbind. The two-argument constructor looks up each view from source and throws, naming
 * the field or method, if an id is absent or its view has the wrong type. A view that both fills a
 * field and takes clicks is found once, cast to the field's type and given a listener. Each of the
 * twelve clickable views is also kept in a private field so that unbind can detach its listener.
 * unbind nulls the target, every bound field and every stored view, and throws if it is called
 * twice.
 */
package com.dravivia.garmelix.activity;

import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dravivia.garmelix.R;
import com.dravivia.garmelix.widget.ZoomLayout;

public class LiveViewForAMBADevice_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and nulled first in unbind; null means the bindings were already
   * cleared.
   */
  private LiveViewForAMBADevice target;

  /**
   * This field and the eleven after it hold the clickable views, in binding order, only so that
   * unbind can remove their listeners.
   */
  private View view2131297277;

  private View view2131296868;

  private View view2131297258;

  private View view2131297051;

  private View view2131297278;

  private View view2131297274;

  private View view2131297263;

  private View view2131297264;

  private View view2131297259;

  private View view2131296506;

  private View view2131297273;

  private View view2131297762;

  /**
   * Searches from the activity's decor view, so the activity's layout must already be set.
   */
  public LiveViewForAMBADevice_ViewBinding(LiveViewForAMBADevice target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Steps run in order, and the first missing or mistyped view throws, which leaves every later
   * field unset.
   */
  public LiveViewForAMBADevice_ViewBinding(final LiveViewForAMBADevice target, View source) {
    this.target = target;

    View view;
    target.mPlayBackground = Utils.findRequiredViewAsType(source, R.id.play_default, "field 'mPlayBackground'", ImageView.class);
    target.mTitle = Utils.findRequiredViewAsType(source, R.id.title, "field 'mTitle'", TextView.class);
    target.mNetSpeed = Utils.findRequiredViewAsType(source, R.id.net_speed_tv, "field 'mNetSpeed'", TextView.class);
    target.mNetSpeedL = Utils.findRequiredViewAsType(source, R.id.net_speed_tv_l, "field 'mNetSpeedL'", TextView.class);
    target.mNetSpeedUpload = Utils.findRequiredViewAsType(source, R.id.net_speed_tv_upload, "field 'mNetSpeedUpload'", TextView.class);
    target.mNetSpeedUploadL = Utils.findRequiredViewAsType(source, R.id.net_speed_tv_upload_l, "field 'mNetSpeedUploadL'", TextView.class);
    target.mBatteryTV = Utils.findRequiredViewAsType(source, R.id.battery_tv, "field 'mBatteryTV'", TextView.class);
    target.mBatteryImg = Utils.findRequiredViewAsType(source, R.id.battery_img, "field 'mBatteryImg'", ImageView.class);
    target.mAnswer = Utils.findRequiredViewAsType(source, R.id.live_view_answer, "field 'mAnswer'", Button.class);
    target.mAnswerLand = Utils.findRequiredViewAsType(source, R.id.live_view_answer_land, "field 'mAnswerLand'", Button.class);
    // findRequiredView returns a plain View; castView then checks that it is a TextView before
    // assigning mVoice, and the same View object gets the listener.
    view = Utils.findRequiredView(source, R.id.live_view_voice, "field 'mVoice' and method 'setVoiceOnOrOffPorit'");
    target.mVoice = Utils.castView(view, R.id.live_view_voice, "field 'mVoice'", TextView.class);
    view2131297277 = view;
    // The debouncing listener ignores taps that come in quick succession, so a double tap calls
    // setVoiceOnOrOffPorit once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.setVoiceOnOrOffPorit();
      }
    });
    target.mWifiSingle = Utils.findRequiredViewAsType(source, R.id.net_speed_img, "field 'mWifiSingle'", ImageView.class);
    target.mTextName = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'mTextName'", TextView.class);
    target.mTipsViews = Utils.findRequiredViewAsType(source, R.id.tips_views, "field 'mTipsViews'", RelativeLayout.class);
    // This tip text is itself clickable; taps go to setWiFiSignalPoorGone.
    view = Utils.findRequiredView(source, R.id.device_wifi_single_tips, "field 'mWiFiSingleTips' and method 'setWiFiSignalPoorGone'");
    target.mWiFiSingleTips = Utils.castView(view, R.id.device_wifi_single_tips, "field 'mWiFiSingleTips'", TextView.class);
    view2131296868 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.setWiFiSignalPoorGone();
      }
    });
    target.mCouldStorgeDisable = Utils.findRequiredViewAsType(source, R.id.could_storge_disable, "field 'mCouldStorgeDisable'", TextView.class);
    target.mInfoModel = Utils.findRequiredViewAsType(source, R.id.info_model, "field 'mInfoModel'", TextView.class);
    target.mInfoRate = Utils.findRequiredViewAsType(source, R.id.info_rate, "field 'mInfoRate'", TextView.class);
    target.mInfoTime = Utils.findRequiredViewAsType(source, R.id.info_view_time, "field 'mInfoTime'", TextView.class);
    target.mSpeedPB = Utils.findRequiredViewAsType(source, R.id.net_speed_pb, "field 'mSpeedPB'", TextView.class);
    target.mPlayViews = Utils.findRequiredViewAsType(source, R.id.play_surface_views, "field 'mPlayViews'", RelativeLayout.class);
    // mProgressBar is bound as a RelativeLayout container, so the layout's progressbar_views must
    // be a RelativeLayout or a subclass of it.
    target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.progressbar_views, "field 'mProgressBar'", RelativeLayout.class);
    target.mSurfaceView = Utils.findRequiredViewAsType(source, R.id.play_surface, "field 'mSurfaceView'", SurfaceView.class);
    target.mLiveViewDot = Utils.findRequiredViewAsType(source, R.id.live_view_dot, "field 'mLiveViewDot'", TextView.class);
    target.mLiveViewDotViews = Utils.findRequiredViewAsType(source, R.id.live_view_dot_view, "field 'mLiveViewDotViews'", RelativeLayout.class);
    // The view with id live_view_hang_up fills mExitFullScreen, and its taps go to ExitFullScreen.
    view = Utils.findRequiredView(source, R.id.live_view_hang_up, "field 'mExitFullScreen' and method 'ExitFullScreen'");
    target.mExitFullScreen = Utils.castView(view, R.id.live_view_hang_up, "field 'mExitFullScreen'", Button.class);
    view2131297258 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.ExitFullScreen();
      }
    });
    target.mReconnectViews = Utils.findRequiredViewAsType(source, R.id.reconnect_views, "field 'mReconnectViews'", RelativeLayout.class);
    target.mTitleViews = Utils.findRequiredViewAsType(source, R.id.title_view, "field 'mTitleViews'", RelativeLayout.class);
    target.mInfoViews = Utils.findRequiredViewAsType(source, R.id.info_views, "field 'mInfoViews'", RelativeLayout.class);
    target.mBottomViews = Utils.findRequiredViewAsType(source, R.id.bottom_view, "field 'mBottomViews'", LinearLayout.class);
    // full_screen must be an ImageButton; its taps call goFullScreen.
    view = Utils.findRequiredView(source, R.id.full_screen, "field 'mFullScreen' and method 'goFullScreen'");
    target.mFullScreen = Utils.castView(view, R.id.full_screen, "field 'mFullScreen'", ImageButton.class);
    view2131297051 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.goFullScreen();
      }
    });
    target.wakeupCountTV = Utils.findRequiredViewAsType(source, R.id.wakeup_count, "field 'wakeupCountTV'", TextView.class);
    // The landscape voice control must be an ImageButton, while the portrait one above must be a
    // TextView; each has its own handler.
    view = Utils.findRequiredView(source, R.id.live_view_voice_land, "field 'mVoiceLand' and method 'setVoiceOnOrOffLand'");
    target.mVoiceLand = Utils.castView(view, R.id.live_view_voice_land, "field 'mVoiceLand'", ImageButton.class);
    view2131297278 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.setVoiceOnOrOffLand();
      }
    });
    // Landscape screenshot has a field and a handler, while the portrait screenshot further down
    // has only a handler.
    view = Utils.findRequiredView(source, R.id.live_view_screenshot_land, "field 'mScreenLand' and method 'screenShotLand'");
    target.mScreenLand = Utils.castView(view, R.id.live_view_screenshot_land, "field 'mScreenLand'", ImageButton.class);
    view2131297274 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.screenShotLand();
      }
    });
    target.mDebugInfoTV = Utils.findRequiredViewAsType(source, R.id.debug_info, "field 'mDebugInfoTV'", TextView.class);
    // No type is given here, so no cast check is made on click_view.
    target.mClickView = Utils.findRequiredView(source, R.id.click_view, "field 'mClickView'");
    target.mPreviewResolution = Utils.findRequiredViewAsType(source, R.id.preview_resolution, "field 'mPreviewResolution'", ImageView.class);
    target.mPreviewResolutionL = Utils.findRequiredViewAsType(source, R.id.preview_resolution_l, "field 'mPreviewResolutionL'", ImageView.class);
    target.mDeviceAlias = Utils.findRequiredViewAsType(source, R.id.device_alias, "field 'mDeviceAlias'", TextView.class);
    // Portrait and landscape LED controls are separate views with separate handlers: live_view_led
    // goes to ledSettingPortrait and live_view_led_land to ledSettingLandscape.
    view = Utils.findRequiredView(source, R.id.live_view_led, "field 'mLiveViewLED' and method 'ledSettingPortrait'");
    target.mLiveViewLED = Utils.castView(view, R.id.live_view_led, "field 'mLiveViewLED'", TextView.class);
    view2131297263 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.ledSettingPortrait();
      }
    });
    view = Utils.findRequiredView(source, R.id.live_view_led_land, "field 'mLiveViewLEDLand' and method 'ledSettingLandscape'");
    target.mLiveViewLEDLand = Utils.castView(view, R.id.live_view_led_land, "field 'mLiveViewLEDLand'", ImageButton.class);
    view2131297264 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.ledSettingLandscape();
      }
    });
    // live_view_his must be a TextView; its taps call goHistoricalEvents.
    view = Utils.findRequiredView(source, R.id.live_view_his, "field 'mLiveViewHis' and method 'goHistoricalEvents'");
    target.mLiveViewHis = Utils.castView(view, R.id.live_view_his, "field 'mLiveViewHis'", TextView.class);
    view2131297259 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.goHistoricalEvents();
      }
    });
    target.mSpeakTimeCount = Utils.findRequiredViewAsType(source, R.id.speak_time, "field 'mSpeakTimeCount'", TextView.class);
    target.mSpeakTimeCountLand = Utils.findRequiredViewAsType(source, R.id.speak_time_land, "field 'mSpeakTimeCountLand'", TextView.class);
    target.mWiFiSingleTipsLand = Utils.findRequiredViewAsType(source, R.id.wifi_single_l, "field 'mWiFiSingleTipsLand'", TextView.class);
    target.mSoundPowerIndicatorLeft = Utils.findRequiredViewAsType(source, R.id.sound_power_indicator_left, "field 'mSoundPowerIndicatorLeft'", ImageView.class);
    target.mSoundPowerIndicatorRight = Utils.findRequiredViewAsType(source, R.id.sound_power_indicator_right, "field 'mSoundPowerIndicatorRight'", ImageView.class);
    target.mToldToTalk = Utils.findRequiredViewAsType(source, R.id.hold_to_talk, "field 'mToldToTalk'", TextView.class);
    target.mStatusTips = Utils.findRequiredViewAsType(source, R.id.status_tips, "field 'mStatusTips'", TextView.class);
    target.mUserNames = Utils.findRequiredViewAsType(source, R.id.user_names, "field 'mUserNames'", TextView.class);
    // The layout must use ZoomLayout, or a subclass of it, for this id, or the cast check throws.
    target.myZoomLayout = Utils.findRequiredViewAsType(source, R.id.zoomLayout, "field 'myZoomLayout'", ZoomLayout.class);
    target.netStatus1 = Utils.findRequiredViewAsType(source, R.id.net_status1_tv, "field 'netStatus1'", TextView.class);
    target.netStatus2 = Utils.findRequiredViewAsType(source, R.id.net_status2_tv, "field 'netStatus2'", TextView.class);
    // back, live_view_screenshot and reconnect_btn are bound for clicks only; the target gets no
    // field for them, but the view is still stored here for unbind.
    view = Utils.findRequiredView(source, R.id.back, "method 'backOnClick'");
    view2131296506 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.backOnClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.live_view_screenshot, "method 'screenShotPorit'");
    view2131297273 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.screenShotPorit();
      }
    });
    // The reconnect button is bound even while hidden, so reconnect_btn must exist in every layout
    // this class is used with.
    view = Utils.findRequiredView(source, R.id.reconnect_btn, "method 'reconnectLiveView'");
    view2131297762 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.reconnectLiveView();
      }
    });
  }

  /**
   * Clears the target before touching any view, so a second call throws at once instead of hitting
   * nulled views.
   */
  @Override
  public void unbind() {
    LiveViewForAMBADevice target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this the activity's view fields are all null, so the activity must not use them once
    // it is unbound.
    target.mPlayBackground = null;
    target.mTitle = null;
    target.mNetSpeed = null;
    target.mNetSpeedL = null;
    target.mNetSpeedUpload = null;
    target.mNetSpeedUploadL = null;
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
    target.mLiveViewDotViews = null;
    target.mExitFullScreen = null;
    target.mReconnectViews = null;
    target.mTitleViews = null;
    target.mInfoViews = null;
    target.mBottomViews = null;
    target.mFullScreen = null;
    target.wakeupCountTV = null;
    target.mVoiceLand = null;
    target.mScreenLand = null;
    target.mDebugInfoTV = null;
    target.mClickView = null;
    target.mPreviewResolution = null;
    target.mPreviewResolutionL = null;
    target.mDeviceAlias = null;
    target.mLiveViewLED = null;
    target.mLiveViewLEDLand = null;
    target.mLiveViewHis = null;
    target.mSpeakTimeCount = null;
    target.mSpeakTimeCountLand = null;
    target.mWiFiSingleTipsLand = null;
    target.mSoundPowerIndicatorLeft = null;
    target.mSoundPowerIndicatorRight = null;
    target.mToldToTalk = null;
    target.mStatusTips = null;
    target.mUserNames = null;
    target.myZoomLayout = null;
    target.netStatus1 = null;
    target.netStatus2 = null;

    // Each stored view loses its listener before the reference is dropped; skipping one would
    // leave a view that still calls into the unbound activity.
    view2131297277.setOnClickListener(null);
    view2131297277 = null;
    view2131296868.setOnClickListener(null);
    view2131296868 = null;
    view2131297258.setOnClickListener(null);
    view2131297258 = null;
    view2131297051.setOnClickListener(null);
    view2131297051 = null;
    view2131297278.setOnClickListener(null);
    view2131297278 = null;
    view2131297274.setOnClickListener(null);
    view2131297274 = null;
    view2131297263.setOnClickListener(null);
    view2131297263 = null;
    view2131297264.setOnClickListener(null);
    view2131297264 = null;
    view2131297259.setOnClickListener(null);
    view2131297259 = null;
    view2131296506.setOnClickListener(null);
    view2131296506 = null;
    view2131297273.setOnClickListener(null);
    view2131297273 = null;
    view2131297762.setOnClickListener(null);
    view2131297762 = null;
  }
}
