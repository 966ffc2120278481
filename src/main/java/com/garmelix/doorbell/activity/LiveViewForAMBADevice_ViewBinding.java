/*
 * Connects a LiveViewForAMBADevice to the views of its layout and later releases them. The
 * constructor looks up each required view id under the given root, checks its class against the
 * field's declared type and stores it on the target. Views that react to taps also get a
 * debouncing listener that forwards to one of the target's handler methods. Each such view is also
 * kept in a field here, so unbind can detach the same listener later. The constructor runs once
 * after the layout exists, and unbind at most once afterwards, since a second unbind throws.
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

/**
 * Holds the bound activity plus one reference per view that was given a click listener. The View
 * fields, the listener blocks in the constructor and the release pairs in unbind must stay in
 * step. If one is added without the others, a listener is left attached, or unbind calls
 * setOnClickListener on a null field and throws.
 */
public class LiveViewForAMBADevice_ViewBinding implements Unbinder {
    /**
     * Non-null from construction until unbind. Unbind treats null here as the sign that the
     * bindings were already cleared.
     */
    private LiveViewForAMBADevice target;

    /**
     * This and the following View fields exist only so unbind can remove the click listener from
     * the same view instance. The target does not read them.
     */
    private View voiceView;

    private View wiFiSingleTipsView;

    private View exitFullScreenView;

    private View fullScreenView;

    private View voiceLandView;

    private View screenLandView;

    private View liveViewLEDView;

    private View liveViewLEDLandView;

    private View liveViewHisView;

    private View backView;

    private View screenShotView;

    private View reconnectView;

    /**
     * Every lookup here is required. If source lacks any of these ids, or holds one whose view
     * class does not match, ButterKnife throws IllegalStateException. That happens partway
     * through, so the fields bound before the failure stay set and the rest stay unset.
     */
    public LiveViewForAMBADevice_ViewBinding(LiveViewForAMBADevice target, View source) {
        this.target = target;

        // Scratch variable reused for each view that needs both a field and a listener. It holds
        // the uncast view so the same instance can be cast for the field, kept for unbind and
        // given the listener.
        View view;
        // The quoted description only feeds the exception message, naming the field or method that
        // needed the missing id.
        target.mPlayBackground = Utils.findRequiredViewAsType(source, R.id.play_default, "field 'mPlayBackground'", ImageView.class);
        target.mTitle = Utils.findRequiredViewAsType(source, R.id.activity_title, "field 'mTitle'", TextView.class);
        target.mNetSpeed = Utils.findRequiredViewAsType(source, R.id.net_speed_tv, "field 'mNetSpeed'", TextView.class);
        target.mNetSpeedL = Utils.findRequiredViewAsType(source, R.id.net_speed_tv_l, "field 'mNetSpeedL'", TextView.class);
        target.mNetSpeedUpload = Utils.findRequiredViewAsType(source, R.id.net_speed_tv_upload, "field 'mNetSpeedUpload'", TextView.class);
        target.mNetSpeedUploadL = Utils.findRequiredViewAsType(source, R.id.net_speed_tv_upload_l, "field 'mNetSpeedUploadL'", TextView.class);
        target.mBatteryTV = Utils.findRequiredViewAsType(source, R.id.battery_tv, "field 'mBatteryTV'", TextView.class);
        target.mBatteryImg = Utils.findRequiredViewAsType(source, R.id.battery_img, "field 'mBatteryImg'", ImageView.class);
        target.mAnswer = Utils.findRequiredViewAsType(source, R.id.live_view_answer, "field 'mAnswer'", Button.class);
        target.mAnswerLand = Utils.findRequiredViewAsType(source, R.id.live_view_answer_land, "field 'mAnswerLand'", Button.class);
        // Lookup and cast are split here because one view serves both a field and a click method.
        // The description names both, so a failure points at either binding.
        view = Utils.findRequiredView(source, R.id.live_view_voice, "field 'mVoice' and method 'setVoiceOnOrOffPorit'");
        target.mVoice = Utils.castView(view, R.id.live_view_voice, "field 'mVoice'", TextView.class);
        voiceView = view;
        // The listener captures the constructor's target parameter, not the field, so it keeps
        // calling into the activity even after unbind nulls the field. That is why unbind must
        // also clear each listener. DebouncingOnClickListener drops a repeat click that arrives
        // before the previous one has been handled.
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
        wiFiSingleTipsView = view;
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
        // The checked cast is against TextView, so the view with id net_speed_pb must be a
        // TextView or a subclass of it for binding to succeed.
        target.mSpeedPB = Utils.findRequiredViewAsType(source, R.id.net_speed_pb, "field 'mSpeedPB'", TextView.class);
        target.mPlayViews = Utils.findRequiredViewAsType(source, R.id.play_surface_views, "field 'mPlayViews'", RelativeLayout.class);
        target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.progressbar_views, "field 'mProgressBar'", RelativeLayout.class);
        target.mSurfaceView = Utils.findRequiredViewAsType(source, R.id.play_surface, "field 'mSurfaceView'", SurfaceView.class);
        target.mLiveViewDot = Utils.findRequiredViewAsType(source, R.id.live_view_dot, "field 'mLiveViewDot'", TextView.class);
        target.mLiveViewDotViews = Utils.findRequiredViewAsType(source, R.id.live_view_dot_view, "field 'mLiveViewDotViews'", RelativeLayout.class);
        // The id live_view_hang_up is wired to the field mExitFullScreen and the handler
        // ExitFullScreen. Target code refers to the field and method names, not to the id.
        view = Utils.findRequiredView(source, R.id.live_view_hang_up, "field 'mExitFullScreen' and method 'ExitFullScreen'");
        target.mExitFullScreen = Utils.castView(view, R.id.live_view_hang_up, "field 'mExitFullScreen'", Button.class);
        exitFullScreenView = view;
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
        fullScreenView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.goFullScreen();
            }
        });
        target.wakeupCountTV = Utils.findRequiredViewAsType(source, R.id.wakeup_count, "field 'wakeupCountTV'", TextView.class);
        // Portrait and landscape controls have separate ids and separate handlers, here
        // setVoiceOnOrOffLand instead of setVoiceOnOrOffPorit. They are also cast to different
        // types: a TextView for the portrait voice view and an ImageButton for this one.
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
        // There is no cast here, so mClickView is kept as a plain View and any view class is
        // accepted for click_view.
        target.mClickView = Utils.findRequiredView(source, R.id.click_view, "field 'mClickView'");
        target.mPreviewResolution = Utils.findRequiredViewAsType(source, R.id.preview_resolution, "field 'mPreviewResolution'", ImageView.class);
        target.mPreviewResolutionL = Utils.findRequiredViewAsType(source, R.id.preview_resolution_l, "field 'mPreviewResolutionL'", ImageView.class);
        target.mDeviceAlias = Utils.findRequiredViewAsType(source, R.id.device_alias, "field 'mDeviceAlias'", TextView.class);
        view = Utils.findRequiredView(source, R.id.live_view_led, "field 'mLiveViewLED' and method 'ledSettingPortrait'");
        target.mLiveViewLED = Utils.castView(view, R.id.live_view_led, "field 'mLiveViewLED'", TextView.class);
        liveViewLEDView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.ledSettingPortrait();
            }
        });
        view = Utils.findRequiredView(source, R.id.live_view_led_land, "field 'mLiveViewLEDLand' and method 'ledSettingLandscape'");
        target.mLiveViewLEDLand = Utils.castView(view, R.id.live_view_led_land, "field 'mLiveViewLEDLand'", ImageButton.class);
        liveViewLEDLandView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.ledSettingLandscape();
            }
        });
        view = Utils.findRequiredView(source, R.id.live_view_his, "field 'mLiveViewHis' and method 'goHistoricalEvents'");
        target.mLiveViewHis = Utils.castView(view, R.id.live_view_his, "field 'mLiveViewHis'", TextView.class);
        liveViewHisView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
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
        // The cast succeeds only if the layout declares ZoomLayout, or a subclass, for
        // my_zoom_layout.
        target.myZoomLayout = Utils.findRequiredViewAsType(source, R.id.my_zoom_layout, "field 'myZoomLayout'", ZoomLayout.class);
        target.netStatus1 = Utils.findRequiredViewAsType(source, R.id.net_status1_tv, "field 'netStatus1'", TextView.class);
        target.netStatus2 = Utils.findRequiredViewAsType(source, R.id.net_status2_tv, "field 'netStatus2'", TextView.class);
        // From here on, views are bound only to methods. The target has no field for them, so the
        // field on this object is the only reference kept for unbind.
        view = Utils.findRequiredView(source, R.id.btn_left, "method 'backOnClick'");
        backView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.backOnClick();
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
        view = Utils.findRequiredView(source, R.id.reconnect_btn, "method 'reconnectLiveView'");
        reconnectView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.reconnectLiveView();
            }
        });
    }

    /**
     * Must be called at most once. It takes the target out first, so a second call finds null and
     * throws instead of touching state that is already cleared.
     */
    @Override
    @CallSuper
    public void unbind() {
        LiveViewForAMBADevice target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Nulling this before clearing anything makes the guard above fire on any later call.
        this.target = null;

        // Nulling every bound field drops the activity's references to the layout's views. Any
        // target code that runs after unbind must expect these fields to be null.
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

        // Listeners are removed before the references are dropped. Otherwise the views would keep
        // listeners that still reach the activity's handlers through the captured target. Each
        // field here is non-null, because the constructor either set all of them or threw.
        voiceView.setOnClickListener(null);
        voiceView = null;
        wiFiSingleTipsView.setOnClickListener(null);
        wiFiSingleTipsView = null;
        exitFullScreenView.setOnClickListener(null);
        exitFullScreenView = null;
        fullScreenView.setOnClickListener(null);
        fullScreenView = null;
        voiceLandView.setOnClickListener(null);
        voiceLandView = null;
        screenLandView.setOnClickListener(null);
        screenLandView = null;
        liveViewLEDView.setOnClickListener(null);
        liveViewLEDView = null;
        liveViewLEDLandView.setOnClickListener(null);
        liveViewLEDLandView = null;
        liveViewHisView.setOnClickListener(null);
        liveViewHisView = null;
        backView.setOnClickListener(null);
        backView = null;
        screenShotView.setOnClickListener(null);
        screenShotView = null;
        reconnectView.setOnClickListener(null);
        reconnectView = null;
    }
}
