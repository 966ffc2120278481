/*
 * Binds the views of a live-view layout to fields of a LiveViewForArgus2Channel instance and
 * routes button clicks to that instance's handler methods, following the ButterKnife Unbinder
 * contract. The constructor does every lookup from the given source view in one pass and throws as
 * soon as a required id is missing or has the wrong type, so no binding object is returned with
 * unset fields, although the target may already have some fields filled. Each clickable view is
 * also kept in a private field here so that unbind can later detach its listener. unbind must run
 * once, after the constructor; it nulls the target's view fields and then clears each stored
 * listener.
 */
package com.garmelix.doorbell.activity;

import android.view.SurfaceView;
import android.view.View;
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
import com.garmelix.doorbell.widget.PannelView;
import com.garmelix.doorbell.widget.RockerView;

/**
 * Holds two kinds of state: the target whose fields it filled, and the clickable views it attached
 * listeners to. Views bound only as fields are not remembered here, because unbind reaches them
 * through the target.
 */
public class LiveViewForArgus2Channel_ViewBinding implements Unbinder {
    /**
     * Non-null from construction until the first unbind; unbind sets it to null so that a second
     * call can be detected and rejected.
     */
    private LiveViewForArgus2Channel target;

    /**
     * Each of these twelve references is the view found for one click handler, kept so unbind can
     * remove the listener it holds; all are assigned in the constructor and cleared only by
     * unbind.
     */
    private View voiceView;
    private View ledView;
    private View wifiSingleTipsView;
    private View exitFullScreenView;
    private View fullScreenView;
    private View voiceLandView;
    private View screenLandView;
    private View ledLandView;
    private View panTiltView;
    private View backView;
    private View remoteCloseView;
    private View screenshotView;

    /**
     * target is final because each anonymous listener below captures it, so the listeners keep the
     * target reachable from the view tree until unbind removes them; source is the view searched
     * for every id.
     */
    public LiveViewForArgus2Channel_ViewBinding(final LiveViewForArgus2Channel target, View source) {
        this.target = target;

        // findRequiredViewAsType looks up the id under source and casts it to the given class; if
        // the id is absent or the view has another type it throws IllegalStateException, and the
        // quoted description goes into that message to say which field failed.
        target.sufaceLayout2 = Utils.findRequiredViewAsType(source, R.id.suface_layout2, "field 'sufaceLayout2'", RelativeLayout.class);
        target.mPlayBackground = Utils.findRequiredViewAsType(source, R.id.play_default, "field 'mPlayBackground'", ImageView.class);
        target.mPlayBackground2 = Utils.findRequiredViewAsType(source, R.id.play_default2, "field 'mPlayBackground2'", ImageView.class);
        target.mTitle = Utils.findRequiredViewAsType(source, R.id.activity_title, "field 'mTitle'", TextView.class);
        target.mNetSpeed = Utils.findRequiredViewAsType(source, R.id.net_speed_tv, "field 'mNetSpeed'", TextView.class);
        target.mNetSpeedUpload = Utils.findRequiredViewAsType(source, R.id.net_speed_tv_upload, "field 'mNetSpeedUpload'", TextView.class);
        target.mBatteryTV = Utils.findRequiredViewAsType(source, R.id.battery_tv, "field 'mBatteryTV'", TextView.class);
        target.mBatteryImg = Utils.findRequiredViewAsType(source, R.id.battery_img, "field 'mBatteryImg'", ImageView.class);
        target.mAnswer = Utils.findRequiredViewAsType(source, R.id.live_view_answer, "field 'mAnswer'", ImageButton.class);
        target.mAnswerLand = Utils.findRequiredViewAsType(source, R.id.live_view_answer_land, "field 'mAnswerLand'", ImageButton.class);
        // For a view that is both a field and a click target, lookup and cast are separate steps
        // so the same View reference can be cast for the field and also stored and given a
        // listener; a missing R.id.live_view_voice therefore reports field 'mVoice' and method
        // 'setVoiceOnOrOffPorit' together.
        View voiceRef = Utils.findRequiredView(source, R.id.live_view_voice, "field 'mVoice' and method 'setVoiceOnOrOffPorit'");
        target.mVoice = Utils.castView(voiceRef, R.id.live_view_voice, "field 'mVoice'", ImageButton.class);
        // Stored so unbind can clear this listener later; without it the listener, and through it
        // the target, would stay attached to the view.
        voiceView = voiceRef;
        // DebouncingOnClickListener calls doClick only when no other debounced click is being
        // handled; its enabled flag is shared by all such listeners and restored by a post to the
        // main thread, so two fast taps on different buttons in the same frame run only the first
        // handler.
        voiceRef.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View v) {
                target.setVoiceOnOrOffPorit();
            }
        });

        // Same pattern as the voice button: the portrait LED button fills mLiveViewLED and calls
        // ledSettingPortrait on each accepted tap.
        View ledRef = Utils.findRequiredView(source, R.id.live_view_led, "field 'mLiveViewLED' and method 'ledSettingPortrait'");
        target.mLiveViewLED = Utils.castView(ledRef, R.id.live_view_led, "field 'mLiveViewLED'", ImageButton.class);
        ledView = ledRef;
        ledRef.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View v) {
                target.ledSettingPortrait();
            }
        });

        target.mWifiSingle = Utils.findRequiredViewAsType(source, R.id.net_speed_img, "field 'mWifiSingle'", ImageView.class);
        target.mTextName = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'mTextName'", TextView.class);
        target.mTipsViews = Utils.findRequiredViewAsType(source, R.id.tips_views, "field 'mTipsViews'", RelativeLayout.class);
        // The weak-signal notice text is both a field and a click target; tapping it calls
        // setWiFiSignalPoorGone on the target.
        View wifissRef = Utils.findRequiredView(source, R.id.device_wifi_single_tips, "field 'mWiFiSingleTips' and method 'setWiFiSignalPoorGone'");
        target.mWiFiSingleTips = Utils.castView(wifissRef, R.id.device_wifi_single_tips, "field 'mWiFiSingleTips'", TextView.class);
        wifiSingleTipsView = wifissRef;
        wifissRef.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View v) {
                target.setWiFiSignalPoorGone();
            }
        });
        target.mCouldStorgeDisable = Utils.findRequiredViewAsType(source, R.id.could_storge_disable, "field 'mCouldStorgeDisable'", TextView.class);
        target.wakeupCountTV = Utils.findRequiredViewAsType(source, R.id.wakeup_count, "field 'wakeupCountTV'", TextView.class);
        target.mSpeedPB = Utils.findRequiredViewAsType(source, R.id.net_speed_pb, "field 'mSpeedPB'", TextView.class);
        target.mPlayViews = Utils.findRequiredViewAsType(source, R.id.round_layout1, "field 'mPlayViews'", RelativeLayout.class);
        target.mPlayViews2 = Utils.findRequiredViewAsType(source, R.id.round_layout2, "field 'mPlayViews2'", RelativeLayout.class);
        target.mPlayViews3 = Utils.findRequiredViewAsType(source, R.id.round_layout3, "field 'mPlayViews3'", RelativeLayout.class);
        target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.progressbar_views, "field 'mProgressBar'", RelativeLayout.class);
        // One SurfaceView field per channel id is filled here; they are bound only as fields, with
        // no listener, so this binding does not keep them.
        target.mSurfaceView = Utils.findRequiredViewAsType(source, R.id.play_surface, "field 'mSurfaceView'", SurfaceView.class);
        target.mSurfaceViewChannel2 = Utils.findRequiredViewAsType(source, R.id.play_surface_channel2, "field 'mSurfaceViewChannel2'", SurfaceView.class);
        target.mSurfaceViewChannel3 = Utils.findRequiredViewAsType(source, R.id.play_surface_channel3, "field 'mSurfaceViewChannel3'", SurfaceView.class);
        target.mLiveViewDot = Utils.findRequiredViewAsType(source, R.id.live_view_dot, "field 'mLiveViewDot'", TextView.class);
        target.mLiveViewDotViews = Utils.findRequiredViewAsType(source, R.id.live_view_dot_view, "field 'mLiveViewDotViews'", RelativeLayout.class);
        // The id name here differs from both the field and the handler, so when editing the
        // layout, search for R.id.live_view_hang_up rather than for mExitFullScreen or
        // ExitFullScreen.
        View exitFullRef = Utils.findRequiredView(source, R.id.live_view_hang_up, "field 'mExitFullScreen' and method 'ExitFullScreen'");
        target.mExitFullScreen = Utils.castView(exitFullRef, R.id.live_view_hang_up, "field 'mExitFullScreen'", ImageButton.class);
        exitFullScreenView = exitFullRef;
        exitFullRef.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View v) {
                target.ExitFullScreen();
            }
        });

        target.mTitleViews = Utils.findRequiredViewAsType(source, R.id.title_view, "field 'mTitleViews'", RelativeLayout.class);
        target.mInfoViews = Utils.findRequiredViewAsType(source, R.id.info_views, "field 'mInfoViews'", RelativeLayout.class);
        target.wifiLayout = Utils.findRequiredViewAsType(source, R.id.wifi_layout, "field 'wifiLayout'", RelativeLayout.class);
        target.topInfos = Utils.findRequiredViewAsType(source, R.id.top_infos, "field 'topInfos'", LinearLayout.class);
        target.viewsBattery = Utils.findRequiredViewAsType(source, R.id.views_battery, "field 'viewsBattery'", LinearLayout.class);
        target.mActionViews = Utils.findRequiredViewAsType(source, R.id.live_actions_views, "field 'mActionViews'", LinearLayout.class);
        // The full-screen button and the exit button above are separate views with separate
        // handlers, goFullScreen and ExitFullScreen.
        View fullscreenRef = Utils.findRequiredView(source, R.id.full_screen, "field 'mFullScreen' and method 'goFullScreen'");
        target.mFullScreen = Utils.castView(fullscreenRef, R.id.full_screen, "field 'mFullScreen'", ImageButton.class);
        fullScreenView = fullscreenRef;
        fullscreenRef.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View v) {
                target.goFullScreen();
            }
        });

        // pannelView, and rockerView further down, are cast to the app's own widget classes; if
        // the layout declares another class for these ids the cast fails with
        // IllegalStateException.
        target.pannelView = Utils.findRequiredViewAsType(source, R.id.pannel_view, "field 'pannelView'", PannelView.class);
        View voiceLandRef = Utils.findRequiredView(source, R.id.live_view_voice_land, "field 'mVoiceLand' and method 'setVoiceOnOrOffLand'");
        target.mVoiceLand = Utils.castView(voiceLandRef, R.id.live_view_voice_land, "field 'mVoiceLand'", ImageButton.class);
        voiceLandView = voiceLandRef;
        voiceLandRef.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View v) {
                target.setVoiceOnOrOffLand();
            }
        });

        // The landscape voice, screenshot and LED buttons are separate views from their portrait
        // counterparts, each with its own listener and handler.
        View screenLandRef = Utils.findRequiredView(source, R.id.live_view_screenshot_land, "field 'mScreenLand' and method 'screenShotLand'");
        target.mScreenLand = Utils.castView(screenLandRef, R.id.live_view_screenshot_land, "field 'mScreenLand'", ImageButton.class);
        screenLandView = screenLandRef;
        screenLandRef.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View v) {
                target.screenShotLand();
            }
        });

        target.mDebugInfoTV = Utils.findRequiredViewAsType(source, R.id.debug_info, "field 'mDebugInfoTV'", TextView.class);
        // findRequiredView without a type accepts any View class at R.id.click_view; only its
        // absence throws.
        target.mClickView = Utils.findRequiredView(source, R.id.click_view, "field 'mClickView'");
        target.mPreviewResolution = Utils.findRequiredViewAsType(source, R.id.preview_resolution, "field 'mPreviewResolution'", ImageView.class);
        target.mDeviceAlias = Utils.findRequiredViewAsType(source, R.id.device_alias, "field 'mDeviceAlias'", TextView.class);
        View LiveViewLEDLandRef = Utils.findRequiredView(source, R.id.live_view_led_land, "field 'mLiveViewLEDLand' and method 'ledSettingLandscape'");
        target.mLiveViewLEDLand = Utils.castView(LiveViewLEDLandRef, R.id.live_view_led_land, "field 'mLiveViewLEDLand'", ImageButton.class);
        ledLandView = LiveViewLEDLandRef;
        LiveViewLEDLandRef.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View v) {
                target.ledSettingLandscape();
            }
        });

        target.surfaceMain = Utils.findRequiredViewAsType(source, R.id.surface_main, "field 'surfaceMain'", RelativeLayout.class);
        target.mStatusTips = Utils.findRequiredViewAsType(source, R.id.status_tips, "field 'mStatusTips'", TextView.class);
        target.usernameTv = Utils.findRequiredViewAsType(source, R.id.username_tv, "field 'usernameTv'", TextView.class);
        target.netStatus1 = Utils.findRequiredViewAsType(source, R.id.net_status1_tv, "field 'netStatus1'", TextView.class);
        target.netStatus2 = Utils.findRequiredViewAsType(source, R.id.net_status2_tv, "field 'netStatus2'", TextView.class);
        target.batteryLayout = Utils.findRequiredViewAsType(source, R.id.battery_ll, "field 'batteryLayout'", LinearLayout.class);
        // Tapping the pan-tilt button calls showPanTiltViews on the target; closing is wired to a
        // different view further down.
        View panTitleRef = Utils.findRequiredView(source, R.id.live_view_pan_tilt, "field 'mliveViewPanTilt' and method 'showPanTiltViews'");
        target.mliveViewPanTilt = Utils.castView(panTitleRef, R.id.live_view_pan_tilt, "field 'mliveViewPanTilt'", ImageButton.class);
        panTiltView = panTitleRef;
        panTitleRef.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View v) {
                target.showPanTiltViews();
            }
        });

        // bottomRemoteView, rockerView, ledLayout and PanLayout are bound as fields only; none
        // gets a listener here.
        target.bottomRemoteView = Utils.findRequiredViewAsType(source, R.id.bottom_remote_view, "field 'bottomRemoteView'", RelativeLayout.class);
        target.rockerView = Utils.findRequiredViewAsType(source, R.id.rocker_view, "field 'rockerView'", RockerView.class);
        target.ledLayout = Utils.findRequiredViewAsType(source, R.id.live_view_led_views, "field 'ledLayout'", RelativeLayout.class);
        target.PanLayout = Utils.findRequiredViewAsType(source, R.id.live_view_pan_tilt_views, "field 'PanLayout'", RelativeLayout.class);

        // From here on the views are bound only to a method: no target field is set, so the
        // binding's own field is the sole stored reference used to remove the listener.
        View btnLeftRef = Utils.findRequiredView(source, R.id.btn_left, "method 'backOnClick'");
        backView = btnLeftRef;
        btnLeftRef.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View v) {
                target.backOnClick();
            }
        });

        // A tap on R.id.remote_close_im calls closeRemoteView; this view is not exposed to the
        // target as a field.
        View remoteMiRef = Utils.findRequiredView(source, R.id.remote_close_im, "method 'closeRemoteView'");
        remoteCloseView = remoteMiRef;
        remoteMiRef.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View v) {
                target.closeRemoteView();
            }
        });

        // Last lookup; once it returns, all twelve click fields are non-null, which unbind relies
        // on when it dereferences them without checks.
        View liveViewShotRef = Utils.findRequiredView(source, R.id.live_view_screenshot, "method 'screenShotPorit'");
        screenshotView = liveViewShotRef;
        liveViewShotRef.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View v) {
                target.screenShotPorit();
            }
        });
    }

    /**
     * CallSuper requires any subclass that overrides unbind to call this version, or the target's
     * fields and listeners would be left in place.
     */
    @Override
    @CallSuper
    public void unbind() {
        // Copied to a local before the field is cleared, so the rest of the method can still reach
        // the target's views after this.target becomes null.
        final LiveViewForArgus2Channel target = this.target;
        // A second call finds null here and throws, so each binding must be unbound exactly once.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Cleared before any other work so the binding no longer references the target, even if a
        // later step throws.
        this.target = null;

        // Every view field the constructor set on the target is nulled, including those that also
        // carry listeners, so the target stops holding views of the layout it was bound to.
        target.sufaceLayout2 = null;
        target.mPlayBackground = null;
        target.mPlayBackground2 = null;
        target.mTitle = null;
        target.mNetSpeed = null;
        target.mNetSpeedUpload = null;
        target.mBatteryTV = null;
        target.mBatteryImg = null;
        target.mAnswer = null;
        target.mAnswerLand = null;
        target.mVoice = null;
        target.mLiveViewLED = null;
        target.mWifiSingle = null;
        target.mTextName = null;
        target.mTipsViews = null;
        target.mWiFiSingleTips = null;
        target.mCouldStorgeDisable = null;
        target.wakeupCountTV = null;
        target.mSpeedPB = null;
        target.mPlayViews = null;
        target.mPlayViews2 = null;
        target.mPlayViews3 = null;
        target.mProgressBar = null;
        target.mSurfaceView = null;
        target.mSurfaceViewChannel2 = null;
        target.mSurfaceViewChannel3 = null;
        target.mLiveViewDot = null;
        target.mLiveViewDotViews = null;
        target.mExitFullScreen = null;
        target.mTitleViews = null;
        target.mInfoViews = null;
        target.wifiLayout = null;
        target.topInfos = null;
        target.viewsBattery = null;
        target.mActionViews = null;
        target.mFullScreen = null;
        target.pannelView = null;
        target.mVoiceLand = null;
        target.mScreenLand = null;
        target.mDebugInfoTV = null;
        target.mClickView = null;
        target.mPreviewResolution = null;
        target.mDeviceAlias = null;
        target.mLiveViewLEDLand = null;
        target.surfaceMain = null;
        target.mStatusTips = null;
        target.usernameTv = null;
        target.netStatus1 = null;
        target.netStatus2 = null;
        target.batteryLayout = null;
        target.mliveViewPanTilt = null;
        target.bottomRemoteView = null;
        target.rockerView = null;
        target.ledLayout = null;
        target.PanLayout = null;

        // Listeners are removed after the target's fields are nulled; this works because these
        // references live in the binding, not the target. Removing each listener drops the view's
        // path to the captured target, and then the binding's own reference is dropped too.
        voiceView.setOnClickListener(null);
        voiceView = null;
        ledView.setOnClickListener(null);
        ledView = null;
        wifiSingleTipsView.setOnClickListener(null);
        wifiSingleTipsView = null;
        exitFullScreenView.setOnClickListener(null);
        exitFullScreenView = null;
        fullScreenView.setOnClickListener(null);
        fullScreenView = null;
        voiceLandView.setOnClickListener(null);
        voiceLandView = null;
        screenLandView.setOnClickListener(null);
        screenLandView = null;
        ledLandView.setOnClickListener(null);
        ledLandView = null;
        panTiltView.setOnClickListener(null);
        panTiltView = null;
        backView.setOnClickListener(null);
        backView = null;
        remoteCloseView.setOnClickListener(null);
        remoteCloseView = null;
        // The screenshot view is the last of the twelve; after this the binding holds neither
        // views nor a target.
        screenshotView.setOnClickListener(null);
        screenshotView = null;
    }
}
