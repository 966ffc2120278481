/*
 * Connects a LiveView activity's fields to views looked up by id under a root view, and routes
 * taps on fourteen of those views to the activity's handler methods. The constructor does all
 * lookups in one pass. It keeps each view that got a click listener in its own field so that
 * unbind can detach it later. unbind then nulls every activity field it set and drops the target.
 * It can run only once per binding: a second call throws IllegalStateException.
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

public class LiveView_ViewBinding implements Unbinder {
  /**
   * Activity whose fields are filled and whose methods receive clicks; it stays non-null until
   * unbind, and null is how unbind detects a repeated call.
   */
  private LiveView target;

  /**
   * These fourteen fields hold only the views that got a click listener, so unbind can remove each
   * listener; views bound only to activity fields are not kept here.
   */
  private View mAnswerView;
  private View mAnswerLandView;
  private View mVoiceView;
  private View mWiFiSingleTipsView;
  private View mExitFullScreenView;
  private View mFullScreenView;
  private View mVoiceLandView;
  private View mScreenLandView;
  private View mLiveViewLEDView;
  private View mLiveViewLEDLandView;
  private View mLiveViewHisView;
  private View mBackView;
  private View mScreenshotView;
  private View mReconnectView;

  /**
   * Uses the activity window's decor view as the lookup root, so every id below must be present in
   * the activity's content by the time this runs, normally after setContentView.
   */
  public LiveView_ViewBinding(LiveView target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Each required lookup throws if the id is absent or the view is not of the requested class, and
   * the quoted text names the field or method in that error. Both the plain and the "land"
   * variants of a control must therefore exist in the same view tree, or construction fails before
   * any later binding is made.
   */
  public LiveView_ViewBinding(final LiveView target, View source) {
    this.target = target;

    // Scratch reference reused for every clickable control: it is found untyped, cast into the
    // activity field, stored in a binding field, and then given its listener.
    View view;
    target.mPlayBackground = Utils.findRequiredViewAsType(source, R.id.play_default, "field 'mPlayBackground'", ImageView.class);
    target.mTitle = Utils.findRequiredViewAsType(source, R.id.title, "field 'mTitle'", TextView.class);
    target.mNetSpeed = Utils.findRequiredViewAsType(source, R.id.net_speed_tv, "field 'mNetSpeed'", TextView.class);
    target.mNetSpeedL = Utils.findRequiredViewAsType(source, R.id.net_speed_tv_l, "field 'mNetSpeedL'", TextView.class);
    target.mBatteryTV = Utils.findRequiredViewAsType(source, R.id.battery_tv, "field 'mBatteryTV'", TextView.class);
    target.mBatteryImg = Utils.findRequiredViewAsType(source, R.id.battery_img, "field 'mBatteryImg'", ImageView.class);
    // Uses findRequiredView followed by castView instead of a single typed lookup, because the
    // untyped view is also needed to store it and attach the click listener.
    view = Utils.findRequiredView(source, R.id.live_view_answer, "field 'mAnswer' and method 'answerPorit'");
    target.mAnswer = Utils.castView(view, R.id.live_view_answer, "field 'mAnswer'", Button.class);
    mAnswerView = view;
    // Butter Knife's DebouncingOnClickListener ignores further clicks until its re-enable is
    // posted back on the main thread, so two taps in the same frame call answerPorit only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.answerPorit();
      }
    });
    view = Utils.findRequiredView(source, R.id.live_view_answer_land, "field 'mAnswerLand' and method 'answerLand'");
    target.mAnswerLand = Utils.castView(view, R.id.live_view_answer_land, "field 'mAnswerLand'", Button.class);
    mAnswerLandView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.answerLand();
      }
    });
    view = Utils.findRequiredView(source, R.id.live_view_voice, "field 'mVoice' and method 'setVoiceOnOrOffPorit'");
    target.mVoice = Utils.castView(view, R.id.live_view_voice, "field 'mVoice'", Button.class);
    mVoiceView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.setVoiceOnOrOffPorit();
      }
    });
    // Field-only bindings like this one get no listener and no entry among the binding's own view
    // fields, so unbind only nulls them on the activity.
    target.mWifiSingle = Utils.findRequiredViewAsType(source, R.id.net_speed_img, "field 'mWifiSingle'", ImageView.class);
    target.mTextName = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'mTextName'", TextView.class);
    target.mTipsViews = Utils.findRequiredViewAsType(source, R.id.tips_views, "field 'mTipsViews'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.device_wifi_single_tips, "field 'mWiFiSingleTips' and method 'setWiFiSignalPoorGone'");
    target.mWiFiSingleTips = Utils.castView(view, R.id.device_wifi_single_tips, "field 'mWiFiSingleTips'", TextView.class);
    mWiFiSingleTipsView = view;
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
    target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.progressbar_views, "field 'mProgressBar'", RelativeLayout.class);
    target.mSurfaceView = Utils.findRequiredViewAsType(source, R.id.play_surface, "field 'mSurfaceView'", SurfaceView.class);
    target.mLiveViewDot = Utils.findRequiredViewAsType(source, R.id.live_view_dot, "field 'mLiveViewDot'", TextView.class);
    target.mLiveViewDotLand = Utils.findRequiredViewAsType(source, R.id.live_view_dot_land, "field 'mLiveViewDotLand'", TextView.class);
    // The view with id live_view_hang_up is stored as mExitFullScreen, and its taps call
    // ExitFullScreen.
    view = Utils.findRequiredView(source, R.id.live_view_hang_up, "field 'mExitFullScreen' and method 'ExitFullScreen'");
    target.mExitFullScreen = Utils.castView(view, R.id.live_view_hang_up, "field 'mExitFullScreen'", Button.class);
    mExitFullScreenView = view;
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
    view = Utils.findRequiredView(source, R.id.full_screen, "field 'mFullScreen' and method 'goFullScreen'");
    target.mFullScreen = Utils.castView(view, R.id.full_screen, "field 'mFullScreen'", ImageButton.class);
    mFullScreenView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.goFullScreen();
      }
    });
    view = Utils.findRequiredView(source, R.id.live_view_voice_land, "field 'mVoiceLand' and method 'setVoiceOnOrOffLand'");
    target.mVoiceLand = Utils.castView(view, R.id.live_view_voice_land, "field 'mVoiceLand'", ImageButton.class);
    mVoiceLandView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.setVoiceOnOrOffLand();
      }
    });
    view = Utils.findRequiredView(source, R.id.live_view_screenshot_land, "field 'mScreenLand' and method 'screenShotLand'");
    target.mScreenLand = Utils.castView(view, R.id.live_view_screenshot_land, "field 'mScreenLand'", ImageButton.class);
    mScreenLandView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.screenShotLand();
      }
    });
    target.mRecordLand = Utils.findRequiredViewAsType(source, R.id.live_view_voice_record_land, "field 'mRecordLand'", ImageButton.class);
    target.mRecordLandViews = Utils.findRequiredViewAsType(source, R.id.live_view_voice_record_land_views, "field 'mRecordLandViews'", RelativeLayout.class);
    target.mDebugInfoTV = Utils.findRequiredViewAsType(source, R.id.debug_info, "field 'mDebugInfoTV'", TextView.class);
    // Bound as a plain View with no cast, so any view class with this id is accepted.
    target.mClickView = Utils.findRequiredView(source, R.id.click_view, "field 'mClickView'");
    target.mPreviewResolution = Utils.findRequiredViewAsType(source, R.id.preview_resolution, "field 'mPreviewResolution'", ImageView.class);
    target.wakeupCountTV = Utils.findRequiredViewAsType(source, R.id.wakeup_count, "field 'wakeupCountTV'", TextView.class);
    target.mDeviceAlias = Utils.findRequiredViewAsType(source, R.id.device_alias, "field 'mDeviceAlias'", TextView.class);
    view = Utils.findRequiredView(source, R.id.live_view_led, "field 'mLiveViewLED' and method 'ledSettingPortrait'");
    target.mLiveViewLED = Utils.castView(view, R.id.live_view_led, "field 'mLiveViewLED'", TextView.class);
    mLiveViewLEDView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.ledSettingPortrait();
      }
    });
    view = Utils.findRequiredView(source, R.id.live_view_led_land, "field 'mLiveViewLEDLand' and method 'ledSettingLandscape'");
    target.mLiveViewLEDLand = Utils.castView(view, R.id.live_view_led_land, "field 'mLiveViewLEDLand'", ImageButton.class);
    mLiveViewLEDLandView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.ledSettingLandscape();
      }
    });
    view = Utils.findRequiredView(source, R.id.live_view_his, "field 'mLiveViewHis' and method 'goHistoricalEvents'");
    target.mLiveViewHis = Utils.castView(view, R.id.live_view_his, "field 'mLiveViewHis'", TextView.class);
    mLiveViewHisView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.goHistoricalEvents();
      }
    });
    // The class check here makes construction fail unless the view with this id is a ZoomLayout or
    // a subclass of it.
    target.myZoomLayout = Utils.findRequiredViewAsType(source, R.id.myZoomLayout, "field 'myZoomLayout'", ZoomLayout.class);
    target.netStatus1 = Utils.findRequiredViewAsType(source, R.id.net_status1_tv, "field 'netStatus1'", TextView.class);
    target.netStatus2 = Utils.findRequiredViewAsType(source, R.id.net_status2_tv, "field 'netStatus2'", TextView.class);
    // This control and the screenshot and reconnect controls below are bound only to methods, so
    // the activity gets no field for them and only the binding's own fields keep the views for
    // unbinding.
    view = Utils.findRequiredView(source, R.id.btn_left, "method 'backOnClick'");
    mBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.backOnClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.live_view_screenshot, "method 'screenShotPorit'");
    mScreenshotView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.screenShotPorit();
      }
    });
    view = Utils.findRequiredView(source, R.id.reconnect_btn, "method 'reconnectLiveView'");
    mReconnectView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.reconnectLiveView();
      }
    });
  }

  /**
   * Reverses the constructor: it clears the activity's view fields first, then detaches and
   * forgets every listener view.
   */
  @Override
  public void unbind() {
    // Copies the target into a local before clearing the field, so the rest of the method can
    // still write through it after this.target is set to null.
    LiveView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulls every field the constructor set, so the activity holds no view references after
    // unbinding; anything that reads them afterwards sees null.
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

    // Each listener is an anonymous class holding the activity, so clearing it breaks the link
    // from the view back to the activity. None of these fields can be null here, because the
    // constructor throws before finishing if any lookup fails.
    mAnswerView.setOnClickListener(null);
    mAnswerView = null;
    mAnswerLandView.setOnClickListener(null);
    mAnswerLandView = null;
    mVoiceView.setOnClickListener(null);
    mVoiceView = null;
    mWiFiSingleTipsView.setOnClickListener(null);
    mWiFiSingleTipsView = null;
    mExitFullScreenView.setOnClickListener(null);
    mExitFullScreenView = null;
    mFullScreenView.setOnClickListener(null);
    mFullScreenView = null;
    mVoiceLandView.setOnClickListener(null);
    mVoiceLandView = null;
    mScreenLandView.setOnClickListener(null);
    mScreenLandView = null;
    mLiveViewLEDView.setOnClickListener(null);
    mLiveViewLEDView = null;
    mLiveViewLEDLandView.setOnClickListener(null);
    mLiveViewLEDLandView = null;
    mLiveViewHisView.setOnClickListener(null);
    mLiveViewHisView = null;
    mBackView.setOnClickListener(null);
    mBackView = null;
    mScreenshotView.setOnClickListener(null);
    mScreenshotView = null;
    mReconnectView.setOnClickListener(null);
    mReconnectView = null;
  }
}
