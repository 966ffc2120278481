/*
 * Connects a screen object's view fields and click handlers to the views of an inflated layout,
 * and undoes that link later. The constructor looks up each layout id under a root view. It stores
 * the found views in the target's fields, and for clickable views it installs a listener that
 * forwards the click to a no-argument method on the target. The binding keeps its own reference to
 * every view that got a listener, because some of those views have no field on the target, and
 * unbind needs them to detach the listeners. unbind clears the target's fields, removes every
 * listener and drops the target, so it works once per binding.
 */
package com.dravivia.garmelix.activity;

import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dravivia.garmelix.R;
import com.dravivia.garmelix.widget.SignCalendar;
import com.dravivia.garmelix.widget.SurfaceViewDrawShape;

/**
 * Holds the link between one target and its views for the life of that target's layout. Create it
 * after the layout is inflated, since every lookup is required. Call unbind exactly once when the
 * views are torn down.
 */
public class HistoricalVideosForPlayOnlineBak_ViewBinding implements Unbinder {
    /**
     * Set by the constructor and nulled by unbind. A null value here is how unbind detects a
     * second call and refuses it.
     */
    private HistoricalVideosForPlayOnlineBak target;

    /**
     * Each field below holds a view that received a click listener, one field per listener. Most
     * of the target's own fields could reach these views, but back, the cancels, delete, download,
     * the fourteen day slots and all-download are bound only for their click methods. This list is
     * the only way unbind can reach all of them to call setOnClickListener(null).
     */
    private View calendarViewsView;
    private View eventMonthLastView;
    private View eventMonthNextView;
    private View actionDeviceViewsView;
    private View actionDateViewsView;
    private View selectAllView;
    private View rightBtnView;
    private View fullScreenView;
    private View typeAllView;
    private View typeDoorbellView;
    private View typePirView;
    private View typePhoneView;
    private View playPauseView;
    private View playFont5View;
    private View playBack5View;
    private View clickViewView;
    private View backView;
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
     * Uses the target's window decor view as the search root, so every id must be findable
     * anywhere in the window's view tree. The target must already have its content view set, or
     * the required lookups fail.
     */
    public HistoricalVideosForPlayOnlineBak_ViewBinding(HistoricalVideosForPlayOnlineBak target) {
        this(target, target.getWindow().getDecorView());
    }

    /**
     * The source view is the root for every lookup. Lookups run in order, and ButterKnife's
     * required lookups throw IllegalStateException on the first missing id or wrong view class. A
     * failure partway leaves the earlier target fields assigned and their listeners installed,
     * while no binding object is returned to unbind them.
     */
    public HistoricalVideosForPlayOnlineBak_ViewBinding(final HistoricalVideosForPlayOnlineBak target, View source) {
        this.target = target;

        // findRequiredViewAsType finds the view by id and casts it to the given class. The quoted
        // text names the target field and is only used in the error message if the id is absent or
        // the class does not match.
        target.mTitleView = Utils.findRequiredViewAsType(source, R.id.title_view, "field 'mTitleView'", RelativeLayout.class);
        target.mActionViews = Utils.findRequiredViewAsType(source, R.id.action_views, "field 'mActionViews'", RelativeLayout.class);
        target.mRecycleView = Utils.findRequiredViewAsType(source, R.id.recycle_view, "field 'mRecycleView'", RecyclerView.class);
        target.mEditViews = Utils.findRequiredViewAsType(source, R.id.edit_views, "field 'mEditViews'", RelativeLayout.class);
        target.mPlayViews = Utils.findRequiredViewAsType(source, R.id.play_views, "field 'mPlayViews'", RelativeLayout.class);
        target.mTitle = Utils.findRequiredViewAsType(source, R.id.title, "field 'mTitle'", TextView.class);
        target.mCalendar = Utils.findRequiredViewAsType(source, R.id.calendar, "field 'mCalendar'", SignCalendar.class);
        // Views that are both a field and a click target are fetched untyped first, then cast
        // separately. The untyped reference is kept for the listener, and the description names
        // both the field and the method so a lookup failure reports both uses.
        View viewCalendarViews = Utils.findRequiredView(source, R.id.calendar_views, "field 'mCalendarViews' and method 'clickCalendarViewsBG'");
        target.mCalendarViews = Utils.castView(viewCalendarViews, R.id.calendar_views, "field 'mCalendarViews'", LinearLayout.class);
        calendarViewsView = viewCalendarViews;
        // ButterKnife's DebouncingOnClickListener drops a click that arrives while another click
        // from any such listener is still being handled in the same frame. Fast double taps across
        // these buttons therefore reach the target at most once per frame.
        viewCalendarViews.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                // The listener captures the final target parameter, not the field. It keeps
                // calling this target even after unbind nulls the field, which is why unbind must
                // also remove the listener itself.
                target.clickCalendarViewsBG();
            }
        });
        // This container has no click handling here, so it is only a typed field. The
        // click-to-dismiss behaviour for the category panel comes from the separate
        // category_cancel binding further down.
        target.mCategoryViews = Utils.findRequiredViewAsType(source, R.id.category_views, "field 'mCategoryViews'", RelativeLayout.class);
        // The previous and next month buttons are bound as a pair and forward to two separate
        // target methods. Any month arithmetic lives in those methods, not in this binding.
        View viewEventMonthLast = Utils.findRequiredView(source, R.id.event_month_last, "field 'eventMonthLast' and method 'eventMonthLastClick'");
        target.eventMonthLast = Utils.castView(viewEventMonthLast, R.id.event_month_last, "field 'eventMonthLast'", ImageButton.class);
        eventMonthLastView = viewEventMonthLast;
        viewEventMonthLast.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.eventMonthLastClick();
            }
        });
        View viewEventMonthNext = Utils.findRequiredView(source, R.id.event_month_next, "field 'eventMonthNext' and method 'eventMonthNextClick'");
        target.eventMonthNext = Utils.castView(viewEventMonthNext, R.id.event_month_next, "field 'eventMonthNext'", ImageButton.class);
        eventMonthNextView = viewEventMonthNext;
        viewEventMonthNext.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.eventMonthNextClick();
            }
        });
        // The device and date headers in the action bar each act as a clickable area. Each
        // forwards to its own click method, while the matching indicator images and titles below
        // are plain fields with no listener.
        View viewActionViewsDevices = Utils.findRequiredView(source, R.id.action_device_views, "field 'mActionViewsDevices' and method 'clickActionViewsDevices'");
        target.mActionViewsDevices = Utils.castView(viewActionViewsDevices, R.id.action_device_views, "field 'mActionViewsDevices'", RelativeLayout.class);
        actionDeviceViewsView = viewActionViewsDevices;
        viewActionViewsDevices.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.clickActionViewsDevices();
            }
        });
        View viewActionViewsDate = Utils.findRequiredView(source, R.id.action_date_views, "field 'mActionViewsDate' and method 'clickActionViewsDate'");
        target.mActionViewsDate = Utils.castView(viewActionViewsDate, R.id.action_date_views, "field 'mActionViewsDate'", RelativeLayout.class);
        actionDateViewsView = viewActionViewsDate;
        viewActionViewsDate.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.clickActionViewsDate();
            }
        });
        // These images and the later titles are bound by type only, so a layout change that swaps
        // them to another widget class fails here at bind time rather than later in the target.
        target.mImgDeviceInditor = Utils.findRequiredViewAsType(source, R.id.action_device_img, "field 'mImgDeviceInditor'", ImageView.class);
        target.mImgDateInditor = Utils.findRequiredViewAsType(source, R.id.action_date_img, "field 'mImgDateInditor'", ImageView.class);
        // The select-all button is kept both as an ImageButton field and as a click target. Its
        // listener view is stored so unbind can detach it.
        View viewSelectAll = Utils.findRequiredView(source, R.id.select_all, "field 'mSelectAll' and method 'clickSelectAll'");
        target.mSelectAll = Utils.castView(viewSelectAll, R.id.select_all, "field 'mSelectAll'", ImageButton.class);
        selectAllView = viewSelectAll;
        viewSelectAll.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.clickSelectAll();
            }
        });
        // The view with id rightBtn forwards to clickSelectBtn. The method name and the id differ,
        // so search by the method name when tracing what this button does.
        View viewRightBtn = Utils.findRequiredView(source, R.id.rightBtn, "field 'mRightBtn' and method 'clickSelectBtn'");
        target.mRightBtn = Utils.castView(viewRightBtn, R.id.rightBtn, "field 'mRightBtn'", TextView.class);
        rightBtnView = viewRightBtn;
        viewRightBtn.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.clickSelectBtn();
            }
        });
        target.mCategoryTitle = Utils.findRequiredViewAsType(source, R.id.action_device, "field 'mCategoryTitle'", TextView.class);
        target.mDateTitle = Utils.findRequiredViewAsType(source, R.id.action_date, "field 'mDateTitle'", TextView.class);
        // Forwards to goFullScreen with no arguments. Whatever layout changes full screen needs
        // are done inside the target using the fields bound in this constructor.
        View viewFullScreen = Utils.findRequiredView(source, R.id.full_screen, "field 'mFullScreen' and method 'goFullScreen'");
        target.mFullScreen = Utils.castView(viewFullScreen, R.id.full_screen, "field 'mFullScreen'", ImageButton.class);
        fullScreenView = viewFullScreen;
        viewFullScreen.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.goFullScreen();
            }
        });
        // The four type filter buttons each map one id to one method: type_all to
        // clickActionDevicesAll, type_doorbell to clickActionDevicesDoor, type_pir to
        // clickActionDevicesPir and type_phone to clickActionDevicesPhone. Adding a fifth filter
        // needs a new field, lookup, listener and unbind pair in the same shape.
        View viewTypeAll = Utils.findRequiredView(source, R.id.type_all, "field 'mTypeAll' and method 'clickActionDevicesAll'");
        target.mTypeAll = Utils.castView(viewTypeAll, R.id.type_all, "field 'mTypeAll'", ImageButton.class);
        typeAllView = viewTypeAll;
        viewTypeAll.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.clickActionDevicesAll();
            }
        });
        View viewTypeDoorbell = Utils.findRequiredView(source, R.id.type_doorbell, "field 'mTypeDoorbell' and method 'clickActionDevicesDoor'");
        target.mTypeDoorbell = Utils.castView(viewTypeDoorbell, R.id.type_doorbell, "field 'mTypeDoorbell'", ImageButton.class);
        typeDoorbellView = viewTypeDoorbell;
        viewTypeDoorbell.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.clickActionDevicesDoor();
            }
        });
        View viewTypePir = Utils.findRequiredView(source, R.id.type_pir, "field 'mTypePir' and method 'clickActionDevicesPir'");
        target.mTypePir = Utils.castView(viewTypePir, R.id.type_pir, "field 'mTypePir'", ImageButton.class);
        typePirView = viewTypePir;
        viewTypePir.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.clickActionDevicesPir();
            }
        });
        View viewTypePhone = Utils.findRequiredView(source, R.id.type_phone, "field 'mTypePhone' and method 'clickActionDevicesPhone'");
        target.mTypePhone = Utils.castView(viewTypePhone, R.id.type_phone, "field 'mTypePhone'", ImageButton.class);
        typePhoneView = viewTypePhone;
        viewTypePhone.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.clickActionDevicesPhone();
            }
        });
        // This group binds the second list, the calendar date label, the playback progress
        // widgets, the top bar, the playback surface and the bottom bar. None of them gets a
        // listener, so the target must drive them from its own code.
        target.mRecycleViewForDevices = Utils.findRequiredViewAsType(source, R.id.recycle_view_devices, "field 'mRecycleViewForDevices'", RecyclerView.class);
        target.mCalendarDate = Utils.findRequiredViewAsType(source, R.id.calendar_date, "field 'mCalendarDate'", TextView.class);
        target.mPlayProgressBar = Utils.findRequiredViewAsType(source, R.id.progressbar, "field 'mPlayProgressBar'", ProgressBar.class);
        target.mTimePro = Utils.findRequiredViewAsType(source, R.id.progress_tv, "field 'mTimePro'", TextView.class);
        target.mDuration = Utils.findRequiredViewAsType(source, R.id.duration_tv, "field 'mDuration'", TextView.class);
        target.mTopViews = Utils.findRequiredViewAsType(source, R.id.top_views, "field 'mTopViews'", RelativeLayout.class);
        target.mSF = Utils.findRequiredViewAsType(source, R.id.play_surface, "field 'mSF'", SurfaceView.class);
        target.mPlayBottomViews = Utils.findRequiredViewAsType(source, R.id.bottom_views, "field 'mPlayBottomViews'", RelativeLayout.class);
        // Play or pause, skip forward and skip back each forward to a method with no arguments.
        // The listener passes no view or position, so the target reads any playback state from its
        // own fields.
        View viewPlayOrPause = Utils.findRequiredView(source, R.id.play_pause, "field 'mPlayOrPause' and method 'playOrPause'");
        target.mPlayOrPause = Utils.castView(viewPlayOrPause, R.id.play_pause, "field 'mPlayOrPause'", ImageButton.class);
        playPauseView = viewPlayOrPause;
        viewPlayOrPause.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.playOrPause();
            }
        });
        View viewPlayFont5 = Utils.findRequiredView(source, R.id.play_font_5, "field 'mPlayFont5' and method 'playFont5'");
        target.mPlayFont5 = Utils.castView(viewPlayFont5, R.id.play_font_5, "field 'mPlayFont5'", ImageButton.class);
        playFont5View = viewPlayFont5;
        viewPlayFont5.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.playFont5();
            }
        });
        View viewPlayBack5 = Utils.findRequiredView(source, R.id.play_back_5, "field 'mPlayBack5' and method 'playBack5'");
        target.mPlayBack5 = Utils.castView(viewPlayBack5, R.id.play_back_5, "field 'mPlayBack5'", ImageButton.class);
        playBack5View = viewPlayBack5;
        viewPlayBack5.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.playBack5();
            }
        });
        // No cast is applied here, so the target receives this view as a plain View. The layout
        // may use any view class for click_view without breaking the binding.
        View viewClickView = Utils.findRequiredView(source, R.id.click_view, "field 'mClickView' and method 'onClickViewClick'");
        target.mClickView = viewClickView;
        clickViewView = viewClickView;
        viewClickView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickViewClick();
            }
        });
        target.mImageViewPlayImg = Utils.findRequiredViewAsType(source, R.id.play_default_img, "field 'mImageViewPlayImg'", ImageView.class);
        // The two day-row containers are bound as layouts only. Their individual day slots are
        // bound separately by id below rather than as children of these rows.
        target.daysViews = Utils.findRequiredViewAsType(source, R.id.days_views, "field 'daysViews'", LinearLayout.class);
        target.daysViews2 = Utils.findRequiredViewAsType(source, R.id.days_views2, "field 'daysViews2'", LinearLayout.class);
        // Day slots are numbered 1 to 14, and the same number picks the matching text view, dot,
        // background image and click method. For example, slot 3 uses day_3, dot_3, day_bg_3 and
        // dayViews3Click.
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
        // The dots are bound without a type, so any view class in the layout satisfies them. They
        // are still required, so a missing dot id fails the whole bind.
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
        // Each background id is matched literally. Slot 8 is looked up as day_bg8, while the other
        // slots use the day_bg_N form, so renaming ids in the layout must keep each spelling
        // exactly as written here.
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

        // The video count text and its container, the video layout and the shape-drawing surface
        // are the last typed fields. After them come the views that exist here only to carry click
        // handlers.
        target.mVideoCount = Utils.findRequiredViewAsType(source, R.id.video_count, "field 'mVideoCount'", TextView.class);
        target.mVideoCountViews = Utils.findRequiredViewAsType(source, R.id.video_count_views, "field 'mVideoCountViews'", RelativeLayout.class);
        target.videoLayout = Utils.findRequiredViewAsType(source, R.id.video_layout, "field 'videoLayout'", LinearLayout.class);
        target.mSurfaceViewDrawShape = Utils.findRequiredViewAsType(source, R.id.surface_draw_shape, "field 'mSurfaceViewDrawShape'", SurfaceViewDrawShape.class);
        // One local variable is reused for every handler-only view. The value that must outlive
        // the constructor is copied into a binding field before the variable is reassigned.
        View view;
        // The description names only a method because the target keeps no field for this view. The
        // copy in backView is the sole reference that unbind can later use.
        view = Utils.findRequiredView(source, R.id.back, "method 'back'");
        backView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.back();
            }
        });
        // The calendar and category panels each have a cancel view that calls a method to hide
        // that panel. These are separate from the calendar_views background click, which calls
        // clickCalendarViewsBG.
        view = Utils.findRequiredView(source, R.id.calendar_cancel, "method 'setCalendarGone'");
        calendarCancelView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.setCalendarGone();
            }
        });
        view = Utils.findRequiredView(source, R.id.category_cancel, "method 'setCategoryGone'");
        categoryCancelView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.setCategoryGone();
            }
        });
        // The delete and download actions forward to clickDelete and clickDownload with no
        // arguments. Whatever items they act on are tracked by the target, not passed through the
        // click.
        view = Utils.findRequiredView(source, R.id.delete, "method 'clickDelete'");
        deleteView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.clickDelete();
            }
        });
        view = Utils.findRequiredView(source, R.id.download, "method 'clickDownload'");
        downloadView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.clickDownload();
            }
        });
        // Day slot N's container, day_views_N, forwards to dayViewsNClick. For example, tapping
        // day_views_12 calls dayViews12Click. There are fourteen near-identical blocks, so a wrong
        // number in one block would route a tap to another day's method without any error.
        view = Utils.findRequiredView(source, R.id.day_views_1, "method 'dayViews1Click'");
        dayViews1View = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.dayViews1Click();
            }
        });
        view = Utils.findRequiredView(source, R.id.day_views_2, "method 'dayViews2Click'");
        dayViews2View = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.dayViews2Click();
            }
        });
        view = Utils.findRequiredView(source, R.id.day_views_3, "method 'dayViews3Click'");
        dayViews3View = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.dayViews3Click();
            }
        });
        view = Utils.findRequiredView(source, R.id.day_views_4, "method 'dayViews4Click'");
        dayViews4View = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.dayViews4Click();
            }
        });
        view = Utils.findRequiredView(source, R.id.day_views_5, "method 'dayViews5Click'");
        dayViews5View = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.dayViews5Click();
            }
        });
        view = Utils.findRequiredView(source, R.id.day_views_6, "method 'dayViews6Click'");
        dayViews6View = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.dayViews6Click();
            }
        });
        view = Utils.findRequiredView(source, R.id.day_views_7, "method 'dayViews7Click'");
        dayViews7View = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.dayViews7Click();
            }
        });
        view = Utils.findRequiredView(source, R.id.day_views_8, "method 'dayViews8Click'");
        dayViews8View = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.dayViews8Click();
            }
        });
        view = Utils.findRequiredView(source, R.id.day_views_9, "method 'dayViews9Click'");
        dayViews9View = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.dayViews9Click();
            }
        });
        view = Utils.findRequiredView(source, R.id.day_views_10, "method 'dayViews10Click'");
        dayViews10View = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.dayViews10Click();
            }
        });
        view = Utils.findRequiredView(source, R.id.day_views_11, "method 'dayViews11Click'");
        dayViews11View = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.dayViews11Click();
            }
        });
        view = Utils.findRequiredView(source, R.id.day_views_12, "method 'dayViews12Click'");
        dayViews12View = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.dayViews12Click();
            }
        });
        view = Utils.findRequiredView(source, R.id.day_views_13, "method 'dayViews13Click'");
        dayViews13View = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.dayViews13Click();
            }
        });
        view = Utils.findRequiredView(source, R.id.day_views_14, "method 'dayViews14Click'");
        dayViews14View = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.dayViews14Click();
            }
        });
        // This is the last handler-only view. Its stored reference joins the others that unbind
        // detaches at the end.
        view = Utils.findRequiredView(source, R.id.all_download, "method 'allDownload'");
        allDownloadView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.allDownload();
            }
        });
    }

    /**
     * Reverses the constructor: it clears the target's view fields, then removes and forgets every
     * listener. A second call throws IllegalStateException because the target reference is already
     * null.
     */
    @Override
    public void unbind() {
        // The target is copied to a local before the field is cleared. The rest of the method can
        // still null its fields even though this.target is already null.
        HistoricalVideosForPlayOnlineBak target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Clearing the field first means any call after this point fails the null check above,
        // even if the rest of this method throws partway through.
        this.target = null;

        // Nulling the target's fields drops its references into the view tree. It does not touch
        // the views themselves or their listeners, which are handled below.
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
        target.mPlayBottomViews = null;
        target.mPlayOrPause = null;
        target.mPlayFont5 = null;
        target.mPlayBack5 = null;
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
        // The background fields are cleared in a different order from their lookup. Order does not
        // matter here because each assignment is independent, but a new background slot must be
        // added to this list as well.
        target.mDayBG4 = null;
        target.mDayBG11 = null;
        target.mDayBG12 = null;
        target.mDayBG13 = null;
        target.mDayBG14 = null;
        target.mDayBG5 = null;
        target.mDayBG6 = null;
        target.mDayBG1 = null;
        target.mDayBG2 = null;
        target.mDayBG3 = null;
        target.mDayBG7 = null;
        target.mDayBG8 = null;
        target.mDayBG9 = null;
        target.mDayBG10 = null;
        target.mVideoCount = null;
        target.mVideoCountViews = null;
        target.videoLayout = null;
        target.mSurfaceViewDrawShape = null;

        // Each listener view has its listener removed before its reference is dropped. The
        // listeners capture the target, so a view that outlives this binding would otherwise keep
        // the target reachable and still forward clicks to it.
        calendarViewsView.setOnClickListener(null);
        calendarViewsView = null;
        eventMonthLastView.setOnClickListener(null);
        eventMonthLastView = null;
        eventMonthNextView.setOnClickListener(null);
        eventMonthNextView = null;
        actionDeviceViewsView.setOnClickListener(null);
        actionDeviceViewsView = null;
        actionDateViewsView.setOnClickListener(null);
        actionDateViewsView = null;
        selectAllView.setOnClickListener(null);
        selectAllView = null;
        rightBtnView.setOnClickListener(null);
        rightBtnView = null;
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
        clickViewView.setOnClickListener(null);
        clickViewView = null;
        backView.setOnClickListener(null);
        backView = null;
        calendarCancelView.setOnClickListener(null);
        calendarCancelView = null;
        categoryCancelView.setOnClickListener(null);
        categoryCancelView = null;
        deleteView.setOnClickListener(null);
        deleteView = null;
        downloadView.setOnClickListener(null);
        downloadView = null;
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
        // All-download is detached last, matching its place as the last listener installed. Every
        // view stored in a binding field has now had its listener removed and its reference
        // cleared.
        allDownloadView.setOnClickListener(null);
        allDownloadView = null;
    }
}
