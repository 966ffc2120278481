/*
 * Binds views found under a root View to the fields of a Historical2ChannelVideosForPlayOnline
 * target, and sends their clicks to the target's no-argument handler methods. The constructor
 * looks up each view by resource ID and casts it where a typed field needs it, then stores it on
 * the target. For each clickable view it also attaches a debouncing listener that calls one target
 * method. Every view that gets a listener is also kept in this object's own fields, so unbind can
 * detach the listeners later. unbind must run at most once, after the constructor; it nulls every
 * target field set here and removes every listener.
 */
package com.garmelix.doorbell.activity;

import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dravivia.garmelix.R;
import com.garmelix.doorbell.widget.CountDownView;
import com.garmelix.doorbell.widget.SignCalendar;
import com.garmelix.doorbell.widget.SurfaceViewDrawShape;

/**
 * Implementing Unbinder gives callers a single unbind() method that undoes everything the
 * constructor attached.
 */
public class Historical2ChannelVideosForPlayOnline_ViewBinding implements Unbinder {
    /**
     * Set by the constructor and cleared first in unbind; once it is null, unbind treats the
     * binding as already released and throws.
     */
    private Historical2ChannelVideosForPlayOnline target;

    /**
     * Each of the 38 fields below keeps one view that received a click listener. That includes
     * views the target has no field for, such as btn_left, delete and the fourteen day_views_N.
     * unbind walks the same 38 fields to detach the listeners. Views bound only as fields, with no
     * listener, are not kept here.
     */
    private View calendarViewsView;
    private View eventMonthLastView;
    private View eventMonthNextView;
    private View actionDeviceViewsView;
    private View selectAllView;
    private View btnRightView;
    private View btnRightServiceView;
    private View actionDateView;
    private View fullScreenView;
    private View typeAllView;
    private View typeDoorbellView;
    private View typePirView;
    private View typePhoneView;
    private View playPauseView;
    private View playFont5View;
    private View playBack5View;
    private View clickViewView;
    private View btnRightCloudView;
    private View btnLeftView;
    private View calendarCancelView;
    private View categoryCancelView;
    private View deleteView;
    private View downloadView;
    private View dayViews1View;
    private View dayViews2View;
    private View dayViews3View;
    private View dayViews4View;
    private View dayViews5View;
    private View dayViews6View;
    private View dayViews7View;
    private View dayViews8View;
    private View dayViews9View;
    private View dayViews10View;
    private View dayViews11View;
    private View dayViews12View;
    private View dayViews13View;
    private View dayViews14View;
    private View allDownloadView;

    /**
     * Every lookup is required. If the layout under source lacks any listed ID, or a view's class
     * does not fit the field, Butter Knife throws and construction stops partway: earlier target
     * fields stay set and later ones are untouched. The quoted description strings serve only to
     * name the field or method in that error message.
     */
    public Historical2ChannelVideosForPlayOnline_ViewBinding(final Historical2ChannelVideosForPlayOnline target, View source) {
        this.target = target;

        // Scratch variable reused for each view that needs a listener. The view is looked up once,
        // cast into the target field if there is one, remembered in a binding field, and then
        // given its listener.
        View view;
        // findRequiredViewAsType does the lookup and the class check in one call; it is used for
        // views that need a field but no click handler.
        target.mTitleView = Utils.findRequiredViewAsType(source, R.id.title_view, "field 'mTitleView'", RelativeLayout.class);
        target.mActionViews = Utils.findRequiredViewAsType(source, R.id.action_views, "field 'mActionViews'", RelativeLayout.class);
        target.mRecycleView = Utils.findRequiredViewAsType(source, R.id.recycle_view, "field 'mRecycleView'", RecyclerView.class);
        target.mEditViews = Utils.findRequiredViewAsType(source, R.id.edit_views, "field 'mEditViews'", RelativeLayout.class);
        target.mPlayViews = Utils.findRequiredViewAsType(source, R.id.play_views, "field 'mPlayViews'", RelativeLayout.class);
        target.mTitle = Utils.findRequiredViewAsType(source, R.id.activity_title, "field 'mTitle'", TextView.class);
        target.mCalendar = Utils.findRequiredViewAsType(source, R.id.calendar, "field 'mCalendar'", SignCalendar.class);
        // Two-step form for a view that also needs a listener. findRequiredView returns the plain
        // View so it can take a listener, and castView then checks it against LinearLayout for the
        // field. The description names both the field and the method, so the error for a missing
        // ID mentions both.
        view = Utils.findRequiredView(source, R.id.calendar_views, "field 'mCalendarViews' and method 'clickCalendarViewsBG'");
        target.mCalendarViews = Utils.castView(view, R.id.calendar_views, "field 'mCalendarViews'", LinearLayout.class);
        calendarViewsView = view;
        // Butter Knife's DebouncingOnClickListener drops further clicks until the main thread runs
        // a re-enable step it posted. That flag is shared by all its instances, so two very fast
        // taps on different buttons here may call only the first handler. The anonymous class
        // captures the constructor parameter target, not this.target, so it keeps calling into the
        // activity until unbind removes it.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickCalendarViewsBG();
            }
        });
        target.mCategoryViews = Utils.findRequiredViewAsType(source, R.id.category_views, "field 'mCategoryViews'", RelativeLayout.class);
        // The previous-month and next-month buttons are wired the same way as calendar_views.
        // Because each handler is a direct method call, a renamed or re-signatured target method
        // breaks compilation of this class, not binding at run time.
        view = Utils.findRequiredView(source, R.id.event_month_last, "field 'eventMonthLast' and method 'eventMonthLastClick'");
        target.eventMonthLast = Utils.castView(view, R.id.event_month_last, "field 'eventMonthLast'", ImageButton.class);
        eventMonthLastView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.eventMonthLastClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.event_month_next, "field 'eventMonthNext' and method 'eventMonthNextClick'");
        target.eventMonthNext = Utils.castView(view, R.id.event_month_next, "field 'eventMonthNext'", ImageButton.class);
        eventMonthNextView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.eventMonthNextClick();
            }
        });
        // mActionViewsDevices is both a field and a click target, while the date row container
        // bound next is field-only. The date click is attached to the action_date TextView
        // instead.
        view = Utils.findRequiredView(source, R.id.action_device_views, "field 'mActionViewsDevices' and method 'clickActionViewsDevices'");
        target.mActionViewsDevices = Utils.castView(view, R.id.action_device_views, "field 'mActionViewsDevices'", RelativeLayout.class);
        actionDeviceViewsView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickActionViewsDevices();
            }
        });
        // Field-only, unlike mActionViewsDevices: taps on the date row reach the target through
        // the action_date text view bound further down, not through this container.
        target.mActionViewsDate = Utils.findRequiredViewAsType(source, R.id.action_date_views, "field 'mActionViewsDate'", RelativeLayout.class);
        target.mImgDeviceInditor = Utils.findRequiredViewAsType(source, R.id.action_device_img, "field 'mImgDeviceInditor'", ImageView.class);
        target.mImgDateInditor = Utils.findRequiredViewAsType(source, R.id.action_date_img, "field 'mImgDateInditor'", ImageView.class);
        // select_all is stored as an ImageButton and calls clickSelectAll. The binding keeps no
        // selection state of its own; the handler gets no argument describing what is selected.
        view = Utils.findRequiredView(source, R.id.select_all, "field 'mSelectAll' and method 'clickSelectAll'");
        target.mSelectAll = Utils.castView(view, R.id.select_all, "field 'mSelectAll'", ImageButton.class);
        selectAllView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickSelectAll();
            }
        });
        // btn_right, btn_right_service and btn_right_cloud are three separate buttons, each with
        // its own field and handler. The cloud one is looked up much later in this constructor,
        // but unbind treats all three alike.
        view = Utils.findRequiredView(source, R.id.btn_right, "field 'mRightBtn' and method 'clickSelectBtn'");
        target.mRightBtn = Utils.castView(view, R.id.btn_right, "field 'mRightBtn'", ImageButton.class);
        btnRightView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickSelectBtn();
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_right_service, "field 'mRightServiceBtn' and method 'clickServiceBtn'");
        target.mRightServiceBtn = Utils.castView(view, R.id.btn_right_service, "field 'mRightServiceBtn'", ImageButton.class);
        btnRightServiceView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickServiceBtn();
            }
        });
        // mCategoryTitle comes from R.id.action_device, not from an ID named after categories, so
        // a layout rename must follow the ID string rather than the field name.
        target.mCategoryTitle = Utils.findRequiredViewAsType(source, R.id.action_device, "field 'mCategoryTitle'", TextView.class);
        // The date title is a TextView that also takes clicks. It is looked up plainly, given a
        // listener, and cast to TextView for the field.
        view = Utils.findRequiredView(source, R.id.action_date, "field 'mDateTitle' and method 'clickActionViewsDate'");
        target.mDateTitle = Utils.castView(view, R.id.action_date, "field 'mDateTitle'", TextView.class);
        actionDateView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickActionViewsDate();
            }
        });
        // goFullScreen is called with no arguments; this binding changes no layout, visibility or
        // orientation itself.
        view = Utils.findRequiredView(source, R.id.full_screen, "field 'mFullScreen' and method 'goFullScreen'");
        target.mFullScreen = Utils.castView(view, R.id.full_screen, "field 'mFullScreen'", ImageButton.class);
        fullScreenView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.goFullScreen();
            }
        });
        // The four type buttons (all, doorbell, pir, phone) each call a distinct handler. No
        // argument says which one was pressed, so the handler's identity is the only signal, and
        // the binding enforces no exclusive selection among them.
        view = Utils.findRequiredView(source, R.id.type_all, "field 'mTypeAll' and method 'clickActionDevicesAll'");
        target.mTypeAll = Utils.castView(view, R.id.type_all, "field 'mTypeAll'", ImageButton.class);
        typeAllView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickActionDevicesAll();
            }
        });
        view = Utils.findRequiredView(source, R.id.type_doorbell, "field 'mTypeDoorbell' and method 'clickActionDevicesDoor'");
        target.mTypeDoorbell = Utils.castView(view, R.id.type_doorbell, "field 'mTypeDoorbell'", ImageButton.class);
        typeDoorbellView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickActionDevicesDoor();
            }
        });
        view = Utils.findRequiredView(source, R.id.type_pir, "field 'mTypePir' and method 'clickActionDevicesPir'");
        target.mTypePir = Utils.castView(view, R.id.type_pir, "field 'mTypePir'", ImageButton.class);
        typePirView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickActionDevicesPir();
            }
        });
        view = Utils.findRequiredView(source, R.id.type_phone, "field 'mTypePhone' and method 'clickActionDevicesPhone'");
        target.mTypePhone = Utils.castView(view, R.id.type_phone, "field 'mTypePhone'", ImageButton.class);
        typePhoneView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickActionDevicesPhone();
            }
        });
        // A second RecyclerView, separate from mRecycleView. This binding sets no adapter or
        // layout manager on either one.
        target.mRecycleViewForDevices = Utils.findRequiredViewAsType(source, R.id.recycle_view_devices, "field 'mRecycleViewForDevices'", RecyclerView.class);
        target.mCalendarDate = Utils.findRequiredViewAsType(source, R.id.calendar_date, "field 'mCalendarDate'", TextView.class);
        target.mPlayProgressBar = Utils.findRequiredViewAsType(source, R.id.progressbar, "field 'mPlayProgressBar'", ProgressBar.class);
        target.mTimePro = Utils.findRequiredViewAsType(source, R.id.progress_tv, "field 'mTimePro'", TextView.class);
        target.mDuration = Utils.findRequiredViewAsType(source, R.id.duration_tv, "field 'mDuration'", TextView.class);
        target.mTopViews = Utils.findRequiredViewAsType(source, R.id.top_views, "field 'mTopViews'", RelativeLayout.class);
        // Two SurfaceViews, play_surface and play_surface2, are bound to separate fields; this
        // binding attaches no surface callbacks to either.
        target.mSF = Utils.findRequiredViewAsType(source, R.id.play_surface, "field 'mSF'", SurfaceView.class);
        target.mSF2 = Utils.findRequiredViewAsType(source, R.id.play_surface2, "field 'mSF2'", SurfaceView.class);
        target.mPlayBottomViews = Utils.findRequiredViewAsType(source, R.id.bottom_views, "field 'mPlayBottomViews'", RelativeLayout.class);
        // Playback controls: play_pause, play_font_5 and play_back_5 each trigger one handler.
        // Because of the shared debounce flag, a second tap in quick succession may be dropped
        // before it reaches the target.
        view = Utils.findRequiredView(source, R.id.play_pause, "field 'mPlayOrPause' and method 'playOrPause'");
        target.mPlayOrPause = Utils.castView(view, R.id.play_pause, "field 'mPlayOrPause'", ImageButton.class);
        playPauseView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.playOrPause();
            }
        });
        view = Utils.findRequiredView(source, R.id.play_font_5, "field 'mPlayFont5' and method 'playFont5'");
        target.mPlayFont5 = Utils.castView(view, R.id.play_font_5, "field 'mPlayFont5'", ImageButton.class);
        playFont5View = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.playFont5();
            }
        });
        view = Utils.findRequiredView(source, R.id.play_back_5, "field 'mPlayBack5' and method 'playBack5'");
        target.mPlayBack5 = Utils.castView(view, R.id.play_back_5, "field 'mPlayBack5'", ImageButton.class);
        playBack5View = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.playBack5();
            }
        });
        // click_view is stored as a plain View with no cast, so any view class in the layout fits;
        // only the ID has to exist.
        view = Utils.findRequiredView(source, R.id.click_view, "field 'mClickView' and method 'onClickViewClick'");
        target.mClickView = view;
        clickViewView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickViewClick();
            }
        });
        target.mImageViewPlayImg = Utils.findRequiredViewAsType(source, R.id.play_default_img, "field 'mImageViewPlayImg'", ImageView.class);
        // Day strip: fourteen slots, each with a TextView (day_N), a plain View marker (dot_N), an
        // ImageView background and a clickable container (day_views_N) wired further down. The two
        // LinearLayouts daysViews and daysViews2 are bound separately, and nothing here ties a
        // slot to either container.
        target.daysViews = Utils.findRequiredViewAsType(source, R.id.days_views, "field 'daysViews'", LinearLayout.class);
        target.daysViews2 = Utils.findRequiredViewAsType(source, R.id.days_views2, "field 'daysViews2'", LinearLayout.class);
        target.mDayTV1 = Utils.findRequiredViewAsType(source, R.id.day_1, "field 'mDayTV1'", TextView.class);
        target.mDayTV2 = Utils.findRequiredViewAsType(source, R.id.day_2, "field 'mDayTV2'", TextView.class);
        target.mDayTV3 = Utils.findRequiredViewAsType(source, R.id.day_3, "field 'mDayTV3'", TextView.class);
        target.mDayTV4 = Utils.findRequiredViewAsType(source, R.id.day_4, "field 'mDayTV4'", TextView.class);
        target.mDayTV5 = Utils.findRequiredViewAsType(source, R.id.day_5, "field 'mDayTV5'", TextView.class);
        target.mDayTV6 = Utils.findRequiredViewAsType(source, R.id.day_6, "field 'mDayTV6'", TextView.class);
        target.mDayTV7 = Utils.findRequiredViewAsType(source, R.id.day_7, "field 'mDayTV7'", TextView.class);
        target.mDayTV8 = Utils.findRequiredViewAsType(source, R.id.day_8, "field 'mDayTV8'", TextView.class);
        target.mDayTV9 = Utils.findRequiredViewAsType(source, R.id.day_9, "field 'mDayTV9'", TextView.class);
        target.mDayTV10 = Utils.findRequiredViewAsType(source, R.id.day_10, "field 'mDayTV10'", TextView.class);
        target.mDayTV11 = Utils.findRequiredViewAsType(source, R.id.day_11, "field 'mDayTV11'", TextView.class);
        target.mDayTV12 = Utils.findRequiredViewAsType(source, R.id.day_12, "field 'mDayTV12'", TextView.class);
        target.mDayTV13 = Utils.findRequiredViewAsType(source, R.id.day_13, "field 'mDayTV13'", TextView.class);
        target.mDayTV14 = Utils.findRequiredViewAsType(source, R.id.day_14, "field 'mDayTV14'", TextView.class);
        // The dot markers use findRequiredView without a type, so each one may be any View
        // subclass in the layout.
        target.mDot1 = Utils.findRequiredView(source, R.id.dot_1, "field 'mDot1'");
        target.mDot2 = Utils.findRequiredView(source, R.id.dot_2, "field 'mDot2'");
        target.mDot3 = Utils.findRequiredView(source, R.id.dot_3, "field 'mDot3'");
        target.mDot4 = Utils.findRequiredView(source, R.id.dot_4, "field 'mDot4'");
        target.mDot5 = Utils.findRequiredView(source, R.id.dot_5, "field 'mDot5'");
        target.mDot6 = Utils.findRequiredView(source, R.id.dot_6, "field 'mDot6'");
        target.mDot7 = Utils.findRequiredView(source, R.id.dot_7, "field 'mDot7'");
        target.mDot8 = Utils.findRequiredView(source, R.id.dot_8, "field 'mDot8'");
        target.mDot9 = Utils.findRequiredView(source, R.id.dot_9, "field 'mDot9'");
        target.mDot10 = Utils.findRequiredView(source, R.id.dot_10, "field 'mDot10'");
        target.mDot11 = Utils.findRequiredView(source, R.id.dot_11, "field 'mDot11'");
        target.mDot12 = Utils.findRequiredView(source, R.id.dot_12, "field 'mDot12'");
        target.mDot13 = Utils.findRequiredView(source, R.id.dot_13, "field 'mDot13'");
        target.mDot14 = Utils.findRequiredView(source, R.id.dot_14, "field 'mDot14'");
        // The background IDs do not share one pattern: the first is day_bg, the eighth is day_bg8
        // with no underscore, and the rest are day_bg_N. Each must match the layout exactly or
        // binding throws.
        target.mDayBG1 = Utils.findRequiredViewAsType(source, R.id.day_bg, "field 'mDayBG1'", ImageView.class);
        target.mDayBG2 = Utils.findRequiredViewAsType(source, R.id.day_bg_2, "field 'mDayBG2'", ImageView.class);
        target.mDayBG3 = Utils.findRequiredViewAsType(source, R.id.day_bg_3, "field 'mDayBG3'", ImageView.class);
        target.mDayBG4 = Utils.findRequiredViewAsType(source, R.id.day_bg_4, "field 'mDayBG4'", ImageView.class);
        target.mDayBG5 = Utils.findRequiredViewAsType(source, R.id.day_bg_5, "field 'mDayBG5'", ImageView.class);
        target.mDayBG6 = Utils.findRequiredViewAsType(source, R.id.day_bg_6, "field 'mDayBG6'", ImageView.class);
        target.mDayBG7 = Utils.findRequiredViewAsType(source, R.id.day_bg_7, "field 'mDayBG7'", ImageView.class);
        target.mDayBG8 = Utils.findRequiredViewAsType(source, R.id.day_bg8, "field 'mDayBG8'", ImageView.class);
        target.mDayBG9 = Utils.findRequiredViewAsType(source, R.id.day_bg_9, "field 'mDayBG9'", ImageView.class);
        target.mDayBG10 = Utils.findRequiredViewAsType(source, R.id.day_bg_10, "field 'mDayBG10'", ImageView.class);
        target.mDayBG11 = Utils.findRequiredViewAsType(source, R.id.day_bg_11, "field 'mDayBG11'", ImageView.class);
        target.mDayBG12 = Utils.findRequiredViewAsType(source, R.id.day_bg_12, "field 'mDayBG12'", ImageView.class);
        target.mDayBG13 = Utils.findRequiredViewAsType(source, R.id.day_bg_13, "field 'mDayBG13'", ImageView.class);
        target.mDayBG14 = Utils.findRequiredViewAsType(source, R.id.day_bg_14, "field 'mDayBG14'", ImageView.class);
        // video_count and video_date are TextViews and video_count_views is their RelativeLayout;
        // all three are field-only.
        target.mVideoCount = Utils.findRequiredViewAsType(source, R.id.video_count, "field 'mVideoCount'", TextView.class);
        target.mVideoDate = Utils.findRequiredViewAsType(source, R.id.video_date, "field 'mVideoDate'", TextView.class);
        target.mVideoCountViews = Utils.findRequiredViewAsType(source, R.id.video_count_views, "field 'mVideoCountViews'", RelativeLayout.class);
        target.videoLayout = Utils.findRequiredViewAsType(source, R.id.video_layout, "field 'videoLayout'", LinearLayout.class);
        // SurfaceViewDrawShape is a project widget. The class check passes only if the view at
        // surface_draw_shape is that class or a subclass of it.
        target.mSurfaceViewDrawShape = Utils.findRequiredViewAsType(source, R.id.surface_draw_shape, "field 'mSurfaceViewDrawShape'", SurfaceViewDrawShape.class);
        // The cloud button gets a field and a listener like the other right-side buttons. Its
        // later place in the lookup order changes only which missing ID would be reported first.
        view = Utils.findRequiredView(source, R.id.btn_right_cloud, "field 'rightCloud' and method 'clickCloudBtn'");
        target.rightCloud = Utils.castView(view, R.id.btn_right_cloud, "field 'rightCloud'", ImageButton.class);
        btnRightCloudView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickCloudBtn();
            }
        });
        // The ad-related views below, including adsClose, are field-only. This binding attaches no
        // click or close handling to any of them.
        target.adsHolder = Utils.findRequiredViewAsType(source, R.id.fl_holder, "field 'adsHolder'", FrameLayout.class);
        target.adsClose = Utils.findRequiredViewAsType(source, R.id.fl_img, "field 'adsClose'", TextView.class);
        target.adsLoading = Utils.findRequiredViewAsType(source, R.id.ads_loading, "field 'adsLoading'", ProgressBar.class);
        // CountDownView is a project widget, checked by class like the other typed lookups.
        target.countDownView = Utils.findRequiredViewAsType(source, R.id.countDownView, "field 'countDownView'", CountDownView.class);
        target.adsVip = Utils.findRequiredViewAsType(source, R.id.ads_vip, "field 'adsVip'", TextView.class);
        target.adsBG = Utils.findRequiredView(source, R.id.ad_bg, "field 'adsBG'");
        // From here on, views are bound only for their click handler. The description names just a
        // method, nothing is stored on the target, and the binding field is the only reference
        // unbind can use to clear the listener.
        view = Utils.findRequiredView(source, R.id.btn_left, "method 'back'");
        btnLeftView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.back();
            }
        });
        // calendar_cancel and category_cancel call setCalendarGone and setCategoryGone. Since they
        // are not stored on the target, the target can reach these views only through the layout.
        view = Utils.findRequiredView(source, R.id.calendar_cancel, "method 'setCalendarGone'");
        calendarCancelView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.setCalendarGone();
            }
        });
        view = Utils.findRequiredView(source, R.id.category_cancel, "method 'setCategoryGone'");
        categoryCancelView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.setCategoryGone();
            }
        });
        // The delete and download handlers receive no view or position, so neither call tells the
        // target which item was tapped.
        view = Utils.findRequiredView(source, R.id.delete, "method 'clickDelete'");
        deleteView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickDelete();
            }
        });
        view = Utils.findRequiredView(source, R.id.download, "method 'clickDownload'");
        downloadView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickDownload();
            }
        });
        // Fourteen day containers, one per slot, each routed to its own numbered method rather
        // than one method with an index. Adding a slot means a new binding field, lookup, listener
        // and unbind pair here, plus a new target method.
        view = Utils.findRequiredView(source, R.id.day_views_1, "method 'dayViews1Click'");
        dayViews1View = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.dayViews1Click();
            }
        });
        view = Utils.findRequiredView(source, R.id.day_views_2, "method 'dayViews2Click'");
        dayViews2View = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.dayViews2Click();
            }
        });
        view = Utils.findRequiredView(source, R.id.day_views_3, "method 'dayViews3Click'");
        dayViews3View = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.dayViews3Click();
            }
        });
        view = Utils.findRequiredView(source, R.id.day_views_4, "method 'dayViews4Click'");
        dayViews4View = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.dayViews4Click();
            }
        });
        view = Utils.findRequiredView(source, R.id.day_views_5, "method 'dayViews5Click'");
        dayViews5View = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.dayViews5Click();
            }
        });
        view = Utils.findRequiredView(source, R.id.day_views_6, "method 'dayViews6Click'");
        dayViews6View = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.dayViews6Click();
            }
        });
        view = Utils.findRequiredView(source, R.id.day_views_7, "method 'dayViews7Click'");
        dayViews7View = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.dayViews7Click();
            }
        });
        view = Utils.findRequiredView(source, R.id.day_views_8, "method 'dayViews8Click'");
        dayViews8View = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.dayViews8Click();
            }
        });
        view = Utils.findRequiredView(source, R.id.day_views_9, "method 'dayViews9Click'");
        dayViews9View = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.dayViews9Click();
            }
        });
        view = Utils.findRequiredView(source, R.id.day_views_10, "method 'dayViews10Click'");
        dayViews10View = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.dayViews10Click();
            }
        });
        view = Utils.findRequiredView(source, R.id.day_views_11, "method 'dayViews11Click'");
        dayViews11View = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.dayViews11Click();
            }
        });
        view = Utils.findRequiredView(source, R.id.day_views_12, "method 'dayViews12Click'");
        dayViews12View = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.dayViews12Click();
            }
        });
        view = Utils.findRequiredView(source, R.id.day_views_13, "method 'dayViews13Click'");
        dayViews13View = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.dayViews13Click();
            }
        });
        view = Utils.findRequiredView(source, R.id.day_views_14, "method 'dayViews14Click'");
        dayViews14View = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.dayViews14Click();
            }
        });
        // all_download is the last listener attached here, and unbind detaches it last as well.
        view = Utils.findRequiredView(source, R.id.all_download, "method 'allDownload'");
        allDownloadView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.allDownload();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        // Copied to a local before the field is cleared, so the rest of the method can still reach
        // the target once this.target is null.
        Historical2ChannelVideosForPlayOnline target = this.target;
        // A second call finds null and throws IllegalStateException here, instead of failing
        // further down with a NullPointerException on the already-null binding fields.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Cleared before any field is reset, so a repeated call is rejected by the check above no
        // matter how far an earlier call got.
        this.target = null;

        // Nulls each target field the constructor assigned, in the same order, so the target stops
        // holding the layout's views. Any later use of these fields by the target sees null.
        target.mTitleView = null;
        target.mActionViews = null;
        target.mRecycleView = null;
        target.mEditViews = null;
        target.mPlayViews = null;
        target.mTitle = null;
        target.mCalendar = null;
        target.mCalendarViews = null;
        target.mCategoryViews = null;
        target.eventMonthLast = null;
        target.eventMonthNext = null;
        target.mActionViewsDevices = null;
        target.mActionViewsDate = null;
        target.mImgDeviceInditor = null;
        target.mImgDateInditor = null;
        target.mSelectAll = null;
        target.mRightBtn = null;
        target.mRightServiceBtn = null;
        target.mCategoryTitle = null;
        target.mDateTitle = null;
        target.mFullScreen = null;
        target.mTypeAll = null;
        target.mTypeDoorbell = null;
        target.mTypePir = null;
        target.mTypePhone = null;
        target.mRecycleViewForDevices = null;
        target.mCalendarDate = null;
        target.mPlayProgressBar = null;
        target.mTimePro = null;
        target.mDuration = null;
        target.mTopViews = null;
        target.mSF = null;
        target.mSF2 = null;
        target.mPlayBottomViews = null;
        target.mPlayOrPause = null;
        target.mPlayFont5 = null;
        target.mPlayBack5 = null;
        // mClickView is cleared like the typed fields, even though it was stored as a plain View.
        target.mClickView = null;
        target.mImageViewPlayImg = null;
        target.daysViews = null;
        target.daysViews2 = null;
        target.mDayTV1 = null;
        target.mDayTV2 = null;
        target.mDayTV3 = null;
        target.mDayTV4 = null;
        target.mDayTV5 = null;
        target.mDayTV6 = null;
        target.mDayTV7 = null;
        target.mDayTV8 = null;
        target.mDayTV9 = null;
        target.mDayTV10 = null;
        target.mDayTV11 = null;
        target.mDayTV12 = null;
        target.mDayTV13 = null;
        target.mDayTV14 = null;
        target.mDot1 = null;
        target.mDot2 = null;
        target.mDot3 = null;
        target.mDot4 = null;
        target.mDot5 = null;
        target.mDot6 = null;
        target.mDot7 = null;
        target.mDot8 = null;
        target.mDot9 = null;
        target.mDot10 = null;
        target.mDot11 = null;
        target.mDot12 = null;
        target.mDot13 = null;
        target.mDot14 = null;
        target.mDayBG1 = null;
        target.mDayBG2 = null;
        target.mDayBG3 = null;
        target.mDayBG4 = null;
        target.mDayBG5 = null;
        target.mDayBG6 = null;
        target.mDayBG7 = null;
        target.mDayBG8 = null;
        target.mDayBG9 = null;
        target.mDayBG10 = null;
        target.mDayBG11 = null;
        target.mDayBG12 = null;
        target.mDayBG13 = null;
        target.mDayBG14 = null;
        target.mVideoCount = null;
        target.mVideoDate = null;
        target.mVideoCountViews = null;
        target.videoLayout = null;
        target.mSurfaceViewDrawShape = null;
        target.rightCloud = null;
        target.adsHolder = null;
        target.adsClose = null;
        target.adsLoading = null;
        target.countDownView = null;
        target.adsVip = null;
        // adsBG is the last target field. Views bound only for a click, such as btn_left or
        // day_views_N, have no target field and are handled only in the listener section below.
        target.adsBG = null;

        // Removes each of the 38 listeners and drops the binding's reference to its view. The
        // listeners capture the constructor's target, so without this step a later click would
        // still call a handler on a target whose view fields are now null.
        calendarViewsView.setOnClickListener(null);
        calendarViewsView = null;
        eventMonthLastView.setOnClickListener(null);
        eventMonthLastView = null;
        eventMonthNextView.setOnClickListener(null);
        eventMonthNextView = null;
        actionDeviceViewsView.setOnClickListener(null);
        actionDeviceViewsView = null;
        selectAllView.setOnClickListener(null);
        selectAllView = null;
        btnRightView.setOnClickListener(null);
        btnRightView = null;
        btnRightServiceView.setOnClickListener(null);
        btnRightServiceView = null;
        actionDateView.setOnClickListener(null);
        actionDateView = null;
        fullScreenView.setOnClickListener(null);
        fullScreenView = null;
        typeAllView.setOnClickListener(null);
        typeAllView = null;
        typeDoorbellView.setOnClickListener(null);
        typeDoorbellView = null;
        typePirView.setOnClickListener(null);
        typePirView = null;
        typePhoneView.setOnClickListener(null);
        typePhoneView = null;
        playPauseView.setOnClickListener(null);
        playPauseView = null;
        playFont5View.setOnClickListener(null);
        playFont5View = null;
        playBack5View.setOnClickListener(null);
        playBack5View = null;
        // The click_view listener is cleared here even though its target field was nulled above;
        // the binding field and the target field are separate references to the same view.
        clickViewView.setOnClickListener(null);
        clickViewView = null;
        btnRightCloudView.setOnClickListener(null);
        btnRightCloudView = null;
        // The listener-only views, from btn_left onward, have no target field, so this is the only
        // place their listener and reference are released.
        btnLeftView.setOnClickListener(null);
        btnLeftView = null;
        calendarCancelView.setOnClickListener(null);
        calendarCancelView = null;
        categoryCancelView.setOnClickListener(null);
        categoryCancelView = null;
        deleteView.setOnClickListener(null);
        deleteView = null;
        downloadView.setOnClickListener(null);
        downloadView = null;
        // The fourteen day containers are cleared in slot order, matching the order in which they
        // were attached.
        dayViews1View.setOnClickListener(null);
        dayViews1View = null;
        dayViews2View.setOnClickListener(null);
        dayViews2View = null;
        dayViews3View.setOnClickListener(null);
        dayViews3View = null;
        dayViews4View.setOnClickListener(null);
        dayViews4View = null;
        dayViews5View.setOnClickListener(null);
        dayViews5View = null;
        dayViews6View.setOnClickListener(null);
        dayViews6View = null;
        dayViews7View.setOnClickListener(null);
        dayViews7View = null;
        dayViews8View.setOnClickListener(null);
        dayViews8View = null;
        dayViews9View.setOnClickListener(null);
        dayViews9View = null;
        dayViews10View.setOnClickListener(null);
        dayViews10View = null;
        dayViews11View.setOnClickListener(null);
        dayViews11View = null;
        dayViews12View.setOnClickListener(null);
        dayViews12View = null;
        dayViews13View.setOnClickListener(null);
        dayViews13View = null;
        dayViews14View.setOnClickListener(null);
        dayViews14View = null;
        // Last pair; after it the binding holds no view references, and a further unbind call
        // throws at the null check.
        allDownloadView.setOnClickListener(null);
        allDownloadView = null;
    }
}
