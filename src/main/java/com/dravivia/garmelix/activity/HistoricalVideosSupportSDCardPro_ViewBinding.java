/*
 * Binds the views of one layout to fields of a HistoricalVideosSupportSDCardPro screen and routes
 * their clicks to its handler methods, using the ButterKnife library's Unbinder contract. The
 * constructor looks up each required view by id, casts it where a typed field needs it and stores
 * it on the target. For views with a handler, it also keeps the view in a private field and sets a
 * debouncing click listener that calls the matching method on the target. unbind() reverses this:
 * it clears the target's view fields, removes every listener it set and drops its own references.
 * It may run only once per binding.
 */
package com.dravivia.garmelix.activity;

import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dravivia.garmelix.R;
import com.dravivia.garmelix.widget.SignCalendar;

/**
 * One instance belongs to one target and one source view tree; the constructor does all the
 * binding and unbind() does all the teardown.
 */
public class HistoricalVideosSupportSDCardPro_ViewBinding implements Unbinder {
  /**
   * Set in the constructor and cleared by unbind(); a null value here is how unbind() tells that
   * the bindings were already cleared.
   */
  private HistoricalVideosSupportSDCardPro target;

  /**
   * Each of the private View fields from here on holds a view that got a click listener, so
   * unbind() can reach that view again to remove the listener after the target's own fields are
   * cleared.
   */
  private View calendarViewsClick;

  private View actionDateViewsClick;

  private View selectAllClick;

  private View rightBtnClick;

  private View typeAllClick;

  private View typeDoorbellClick;

  private View typePirClick;

  private View typePhoneClick;

  private View eventMonthLastClick;

  private View eventMonthNextClick;

  private View fullScreenClick;

  private View playPauseClick;

  private View playFont5Click;

  private View playBack5Click;

  /**
   * Holds the click_view view, which is kept as a plain View and never cast, so its layout type
   * does not matter to this binding.
   */
  private View clickViewClick;

  private View dayViews1Click;

  private View dayViews2Click;

  private View dayViews3Click;

  private View dayViews4Click;

  private View dayViews5Click;

  private View dayViews6Click;

  private View dayViews7Click;

  /**
   * Holds the back view, which has no matching field on the target, so this field is the only
   * reference unbind() has to it; the same is true for calendarCancelClick, categoryCancelClick,
   * deleteClick and downloadClick.
   */
  private View backViewClick;

  private View calendarCancelClick;

  private View categoryCancelClick;

  private View deleteClick;

  private View downloadClick;

  /**
   * Uses the activity window's decor view as the search root, so it must run only after the layout
   * is in place; otherwise the first required lookup fails with an exception.
   */
  public HistoricalVideosSupportSDCardPro_ViewBinding(HistoricalVideosSupportSDCardPro target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Performs the lookups in source order and stops at the first id that is missing or has the
   * wrong type, because the Utils calls throw IllegalStateException. Fields assigned before that
   * point stay set on the target, and no Unbinder is returned to clear them.
   */
  public HistoricalVideosSupportSDCardPro_ViewBinding(
      final HistoricalVideosSupportSDCardPro target, View source) {
    this.target = target;

    // findRequiredViewAsType finds the view and casts it in one step; the quoted description only
    // goes into the exception message when the lookup or cast fails.
    target.mTitleView = Utils.findRequiredViewAsType(source, R.id.title_view, "field 'mTitleView'", RelativeLayout.class);
    target.mActionViews = Utils.findRequiredViewAsType(source, R.id.action_views, "field 'mActionViews'", RelativeLayout.class);
    target.mRecycleView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecycleView'", RecyclerView.class);
    target.mTitle = Utils.findRequiredViewAsType(source, 2131296378, "field 'mTitle'", TextView.class);
    target.mCalendarDate = Utils.findRequiredViewAsType(source, R.id.calendar_date, "field 'mCalendarDate'", TextView.class);
    target.mCalendar = Utils.findRequiredViewAsType(source, R.id.calendar, "field 'mCalendar'", SignCalendar.class);
    // Views that need both a field and a click handler are found once as an untyped View and then
    // cast with castView. The same object can then be stored on the target, kept for unbind() and
    // given the listener.
    View view = Utils.findRequiredView(source, R.id.calendar_views, "field 'mCalendarViews' and method 'clickCalendarViewsBG'");
    // If the view under calendar_views is not a LinearLayout, castView throws before the listener
    // below is attached.
    target.mCalendarViews = Utils.castView(view, R.id.calendar_views, "field 'mCalendarViews'", LinearLayout.class);
    // This reference must be kept because unbind() removes the listener through it after
    // target.mCalendarViews has already been set to null.
    calendarViewsClick = view;
    // DebouncingOnClickListener filters rapid repeated clicks before calling doClick, so a fast
    // double tap on this area does not call clickCalendarViewsBG twice in a row.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // The anonymous listener captures the final target parameter rather than this.target. It
        // therefore keeps the activity reachable until unbind() removes the listener from the
        // view.
        target.clickCalendarViewsBG();
      }
    });
    target.mCategoryViews = Utils.findRequiredViewAsType(source, R.id.category_views, "field 'mCategoryViews'", RelativeLayout.class);
    target.mTextViewName = Utils.findRequiredViewAsType(source, R.id.action_device, "field 'mTextViewName'", TextView.class);
    target.mActionViewsDevices = Utils.findRequiredViewAsType(source, R.id.action_device_views, "field 'mActionViewsDevices'", RelativeLayout.class);
    // The local variable view is reused for each clickable view; each value is stored in its own
    // field before the variable is overwritten.
    view = Utils.findRequiredView(source, R.id.action_date_views, "field 'mActionViewsDate' and method 'clickActionViewsDate'");
    target.mActionViewsDate = Utils.castView(view, R.id.action_date_views, "field 'mActionViewsDate'", RelativeLayout.class);
    actionDateViewsClick = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickActionViewsDate();
      }
    });
    target.mImgDeviceInditor = Utils.findRequiredViewAsType(source, R.id.action_device_img, "field 'mImgDeviceInditor'", ImageView.class);
    target.mImgDateInditor = Utils.findRequiredViewAsType(source, R.id.action_date_img, "field 'mImgDateInditor'", ImageView.class);
    // The select-all button and the button after it follow the same find, cast, keep and listen
    // pattern, calling clickSelectAll and clickSelectBtn.
    view = Utils.findRequiredView(source, R.id.select_all, "field 'mSelectAll' and method 'clickSelectAll'");
    target.mSelectAll = Utils.castView(view, R.id.select_all, "field 'mSelectAll'", ImageButton.class);
    selectAllClick = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickSelectAll();
      }
    });
    view = Utils.findRequiredView(source, 2131296532, "field 'mRightBtn' and method 'clickSelectBtn'");
    target.mRightBtn = Utils.castView(view, 2131296532, "field 'mRightBtn'", TextView.class);
    rightBtnClick = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickSelectBtn();
      }
    });
    // The four type buttons for all, doorbell, PIR and phone each call their own handler on the
    // target. This binding keeps no shared selection state, so any exclusive choice among them is
    // up to those handlers.
    view = Utils.findRequiredView(source, R.id.type_all, "field 'mTypeAll' and method 'clickActionDevicesAll'");
    target.mTypeAll = Utils.castView(view, R.id.type_all, "field 'mTypeAll'", ImageButton.class);
    typeAllClick = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickActionDevicesAll();
      }
    });
    view = Utils.findRequiredView(source, R.id.type_doorbell, "field 'mTypeDoorbell' and method 'clickActionDevicesDoor'");
    target.mTypeDoorbell = Utils.castView(view, R.id.type_doorbell, "field 'mTypeDoorbell'", ImageButton.class);
    typeDoorbellClick = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickActionDevicesDoor();
      }
    });
    view = Utils.findRequiredView(source, R.id.type_pir, "field 'mTypePir' and method 'clickActionDevicesPir'");
    target.mTypePir = Utils.castView(view, R.id.type_pir, "field 'mTypePir'", ImageButton.class);
    typePirClick = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickActionDevicesPir();
      }
    });
    view = Utils.findRequiredView(source, R.id.type_phone, "field 'mTypePhone' and method 'clickActionDevicesPhone'");
    target.mTypePhone = Utils.castView(view, R.id.type_phone, "field 'mTypePhone'", ImageButton.class);
    typePhoneClick = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickActionDevicesPhone();
      }
    });
    // mEditViews and daysViews are looked up only as containers and get no listeners.
    target.mEditViews = Utils.findRequiredViewAsType(source, R.id.edit_views, "field 'mEditViews'", RelativeLayout.class);
    target.daysViews = Utils.findRequiredViewAsType(source, R.id.days_views, "field 'daysViews'", LinearLayout.class);
    // The previous-month and next-month buttons call eventMonthLastClick and eventMonthNextClick;
    // the binding itself keeps no month value.
    view = Utils.findRequiredView(source, R.id.event_month_last, "field 'eventMonthLast' and method 'eventMonthLastClick'");
    target.eventMonthLast = Utils.castView(view, R.id.event_month_last, "field 'eventMonthLast'", ImageButton.class);
    eventMonthLastClick = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.eventMonthLastClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.event_month_next, "field 'eventMonthNext' and method 'eventMonthNextClick'");
    target.eventMonthNext = Utils.castView(view, R.id.event_month_next, "field 'eventMonthNext'", ImageButton.class);
    eventMonthNextClick = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.eventMonthNextClick();
      }
    });
    // The playback area fields are bound here: the default image, the play container, the
    // SurfaceView used for video output and the date title.
    target.mImageViewPlayImg = Utils.findRequiredViewAsType(source, R.id.play_default_img, "field 'mImageViewPlayImg'", ImageView.class);
    target.mPlayViews = Utils.findRequiredViewAsType(source, R.id.play_views, "field 'mPlayViews'", RelativeLayout.class);
    target.mSF = Utils.findRequiredViewAsType(source, R.id.play_surface, "field 'mSF'", SurfaceView.class);
    target.mDateTitle = Utils.findRequiredViewAsType(source, R.id.action_date, "field 'mDateTitle'", TextView.class);
    // The full-screen button calls goFullScreen.
    view = Utils.findRequiredView(source, R.id.full_screen, "field 'mFullScreen' and method 'goFullScreen'");
    target.mFullScreen = Utils.castView(view, R.id.full_screen, "field 'mFullScreen'", ImageButton.class);
    fullScreenClick = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.goFullScreen();
      }
    });
    // The seek bar and the two time text views get no listeners from this binding; any progress
    // handling on them has to be set up by the target.
    target.mSeekBar = Utils.findRequiredViewAsType(source, R.id.progressbar, "field 'mSeekBar'", SeekBar.class);
    target.mTimePro = Utils.findRequiredViewAsType(source, R.id.progress_tv, "field 'mTimePro'", TextView.class);
    target.mDuration = Utils.findRequiredViewAsType(source, R.id.duration_tv, "field 'mDuration'", TextView.class);
    target.mPlayBottomViews = Utils.findRequiredViewAsType(source, R.id.bottom_views, "field 'mPlayBottomViews'", RelativeLayout.class);
    // The three playback buttons call playOrPause, playFont5 and playBack5 in that order; each is
    // found, cast to ImageButton and kept for unbind().
    view = Utils.findRequiredView(source, R.id.play_pause, "field 'mPlayOrPause' and method 'playOrPause'");
    target.mPlayOrPause = Utils.castView(view, R.id.play_pause, "field 'mPlayOrPause'", ImageButton.class);
    playPauseClick = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.playOrPause();
      }
    });
    view = Utils.findRequiredView(source, R.id.play_font_5, "field 'mPlayFont5' and method 'playFont5'");
    target.mPlayFont5 = Utils.castView(view, R.id.play_font_5, "field 'mPlayFont5'", ImageButton.class);
    playFont5Click = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.playFont5();
      }
    });
    view = Utils.findRequiredView(source, R.id.play_back_5, "field 'mPlayBack5' and method 'playBack5'");
    target.mPlayBack5 = Utils.castView(view, R.id.play_back_5, "field 'mPlayBack5'", ImageButton.class);
    playBack5Click = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.playBack5();
      }
    });
    // click_view is assigned straight to mClickView without a cast. Unlike the other clickable
    // views, its field type on the target must accept a plain View.
    view = Utils.findRequiredView(source, R.id.click_view, "field 'mClickView' and method 'onClickViewClick'");
    target.mClickView = view;
    clickViewClick = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickViewClick();
      }
    });
    // The seven day cells are bound one by one. The cell with suffix n calls dayViewsnClick, so
    // for example day_views_3 calls dayViews3Click, and each keeps its own field for unbind().
    view = Utils.findRequiredView(source, R.id.day_views_1, "field 'mDayViews1' and method 'dayViews1Click'");
    target.mDayViews1 = Utils.castView(view, R.id.day_views_1, "field 'mDayViews1'", RelativeLayout.class);
    dayViews1Click = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.dayViews1Click();
      }
    });
    view = Utils.findRequiredView(source, R.id.day_views_2, "field 'mDayViews2' and method 'dayViews2Click'");
    target.mDayViews2 = Utils.castView(view, R.id.day_views_2, "field 'mDayViews2'", RelativeLayout.class);
    dayViews2Click = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.dayViews2Click();
      }
    });
    view = Utils.findRequiredView(source, R.id.day_views_3, "field 'mDayViews3' and method 'dayViews3Click'");
    target.mDayViews3 = Utils.castView(view, R.id.day_views_3, "field 'mDayViews3'", RelativeLayout.class);
    dayViews3Click = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.dayViews3Click();
      }
    });
    view = Utils.findRequiredView(source, R.id.day_views_4, "field 'mDayViews4' and method 'dayViews4Click'");
    target.mDayViews4 = Utils.castView(view, R.id.day_views_4, "field 'mDayViews4'", RelativeLayout.class);
    dayViews4Click = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.dayViews4Click();
      }
    });
    view = Utils.findRequiredView(source, R.id.day_views_5, "field 'mDayViews5' and method 'dayViews5Click'");
    target.mDayViews5 = Utils.castView(view, R.id.day_views_5, "field 'mDayViews5'", RelativeLayout.class);
    dayViews5Click = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.dayViews5Click();
      }
    });
    view = Utils.findRequiredView(source, R.id.day_views_6, "field 'mDayViews6' and method 'dayViews6Click'");
    target.mDayViews6 = Utils.castView(view, R.id.day_views_6, "field 'mDayViews6'", RelativeLayout.class);
    dayViews6Click = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.dayViews6Click();
      }
    });
    view = Utils.findRequiredView(source, R.id.day_views_7, "field 'mDayViews7' and method 'dayViews7Click'");
    target.mDayViews7 = Utils.castView(view, R.id.day_views_7, "field 'mDayViews7'", RelativeLayout.class);
    dayViews7Click = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.dayViews7Click();
      }
    });
    // For each of the seven days, a text view, a dot view and a background image are bound without
    // listeners. Clicks reach the day only through the dayViews cells above.
    target.mDayTV1 = Utils.findRequiredViewAsType(source, R.id.day_1, "field 'mDayTV1'", TextView.class);
    target.mDayTV2 = Utils.findRequiredViewAsType(source, R.id.day_2, "field 'mDayTV2'", TextView.class);
    target.mDayTV3 = Utils.findRequiredViewAsType(source, R.id.day_3, "field 'mDayTV3'", TextView.class);
    target.mDayTV4 = Utils.findRequiredViewAsType(source, R.id.day_4, "field 'mDayTV4'", TextView.class);
    target.mDayTV5 = Utils.findRequiredViewAsType(source, R.id.day_5, "field 'mDayTV5'", TextView.class);
    target.mDayTV6 = Utils.findRequiredViewAsType(source, R.id.day_6, "field 'mDayTV6'", TextView.class);
    target.mDayTV7 = Utils.findRequiredViewAsType(source, R.id.day_7, "field 'mDayTV7'", TextView.class);
    // The dot views are taken with findRequiredView and no cast, so the target's mDot fields hold
    // plain View references.
    target.mDot1 = Utils.findRequiredView(source, R.id.dot_1, "field 'mDot1'");
    target.mDot2 = Utils.findRequiredView(source, R.id.dot_2, "field 'mDot2'");
    target.mDot3 = Utils.findRequiredView(source, R.id.dot_3, "field 'mDot3'");
    target.mDot4 = Utils.findRequiredView(source, R.id.dot_4, "field 'mDot4'");
    target.mDot5 = Utils.findRequiredView(source, R.id.dot_5, "field 'mDot5'");
    target.mDot6 = Utils.findRequiredView(source, R.id.dot_6, "field 'mDot6'");
    target.mDot7 = Utils.findRequiredView(source, R.id.dot_7, "field 'mDot7'");
    // The first day background uses the id day_bg, while the other six use day_bg_2 to day_bg_7.
    target.mDayBG1 = Utils.findRequiredViewAsType(source, R.id.day_bg, "field 'mDayBG1'", ImageView.class);
    target.mDayBG2 = Utils.findRequiredViewAsType(source, R.id.day_bg_2, "field 'mDayBG2'", ImageView.class);
    target.mDayBG3 = Utils.findRequiredViewAsType(source, R.id.day_bg_3, "field 'mDayBG3'", ImageView.class);
    target.mDayBG4 = Utils.findRequiredViewAsType(source, R.id.day_bg_4, "field 'mDayBG4'", ImageView.class);
    target.mDayBG5 = Utils.findRequiredViewAsType(source, R.id.day_bg_5, "field 'mDayBG5'", ImageView.class);
    target.mDayBG6 = Utils.findRequiredViewAsType(source, R.id.day_bg_6, "field 'mDayBG6'", ImageView.class);
    target.mDayBG7 = Utils.findRequiredViewAsType(source, R.id.day_bg_7, "field 'mDayBG7'", ImageView.class);
    // The video count text, its container and the loading overlay are looked up without listeners.
    target.mVideoCount = Utils.findRequiredViewAsType(source, R.id.video_count, "field 'mVideoCount'", TextView.class);
    target.mVideoCountViews = Utils.findRequiredViewAsType(source, R.id.video_count_views, "field 'mVideoCountViews'", RelativeLayout.class);
    target.mLoading = Utils.findRequiredViewAsType(source, R.id.loading, "field 'mLoading'", RelativeLayout.class);
    // From here on, the views are bound only to handler methods. The descriptions name just the
    // method, no target field is set, and the private field is the only reference kept.
    view = Utils.findRequiredView(source, R.id.back, "method 'back'");
    backViewClick = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.back();
      }
    });
    // The calendar_cancel and category_cancel views call setCalendarGone and setCategoryGone; no
    // other view is shown or hidden here.
    view = Utils.findRequiredView(source, R.id.calendar_cancel, "method 'setCalendarGone'");
    calendarCancelClick = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.setCalendarGone();
      }
    });
    view = Utils.findRequiredView(source, R.id.category_cancel, "method 'setCategoryGone'");
    categoryCancelClick = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.setCategoryGone();
      }
    });
    // The delete view calls clickDelete, and the download view below calls saveMedia.
    view = Utils.findRequiredView(source, R.id.delete, "method 'clickDelete'");
    deleteClick = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickDelete();
      }
    });
    view = Utils.findRequiredView(source, R.id.download, "method 'saveMedia'");
    downloadClick = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.saveMedia();
      }
    });
  }

  /**
   * Clears what the constructor set up. The target's view fields are cleared first, then the
   * listeners are detached through the private fields.
   */
  @Override
  public void unbind() {
    HistoricalVideosSupportSDCardPro target = this.target;
    // A second call to unbind() finds target already null and throws, so each binding can be
    // cleared only once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The instance field is nulled before any cleanup so that the binding drops its hold on the
    // activity. The local copy is used for the rest of the method.
    this.target = null;

    // Each view field the constructor assigned on the target is set back to null, including those
    // for views that also had listeners, so the target no longer holds views from the old layout.
    target.mTitleView = null;
    target.mActionViews = null;
    target.mRecycleView = null;
    target.mTitle = null;
    target.mCalendarDate = null;
    target.mCalendar = null;
    target.mCalendarViews = null;
    target.mCategoryViews = null;
    target.mTextViewName = null;
    target.mActionViewsDevices = null;
    target.mActionViewsDate = null;
    target.mImgDeviceInditor = null;
    target.mImgDateInditor = null;
    target.mSelectAll = null;
    target.mRightBtn = null;
    target.mTypeAll = null;
    target.mTypeDoorbell = null;
    target.mTypePir = null;
    target.mTypePhone = null;
    target.mEditViews = null;
    target.daysViews = null;
    target.eventMonthLast = null;
    target.eventMonthNext = null;
    target.mImageViewPlayImg = null;
    target.mPlayViews = null;
    target.mSF = null;
    target.mDateTitle = null;
    target.mFullScreen = null;
    target.mSeekBar = null;
    target.mTimePro = null;
    target.mDuration = null;
    target.mPlayBottomViews = null;
    target.mPlayOrPause = null;
    target.mPlayFont5 = null;
    target.mPlayBack5 = null;
    target.mClickView = null;
    target.mDayViews1 = null;
    target.mDayViews2 = null;
    target.mDayViews3 = null;
    target.mDayViews4 = null;
    target.mDayViews5 = null;
    target.mDayViews6 = null;
    target.mDayViews7 = null;
    target.mDayTV1 = null;
    target.mDayTV2 = null;
    target.mDayTV3 = null;
    target.mDayTV4 = null;
    target.mDayTV5 = null;
    target.mDayTV6 = null;
    target.mDayTV7 = null;
    target.mDot1 = null;
    target.mDot2 = null;
    target.mDot3 = null;
    target.mDot4 = null;
    target.mDot5 = null;
    target.mDot6 = null;
    target.mDot7 = null;
    target.mDayBG1 = null;
    target.mDayBG2 = null;
    target.mDayBG3 = null;
    target.mDayBG4 = null;
    target.mDayBG5 = null;
    target.mDayBG6 = null;
    target.mDayBG7 = null;
    target.mVideoCount = null;
    target.mVideoCountViews = null;
    target.mLoading = null;

    // Passing null to setOnClickListener detaches each debouncing listener, which removes the
    // view's reference to the captured target. The private field is then cleared too, so the
    // binding holds no views.
    calendarViewsClick.setOnClickListener(null);
    calendarViewsClick = null;
    actionDateViewsClick.setOnClickListener(null);
    actionDateViewsClick = null;
    selectAllClick.setOnClickListener(null);
    selectAllClick = null;
    rightBtnClick.setOnClickListener(null);
    rightBtnClick = null;
    typeAllClick.setOnClickListener(null);
    typeAllClick = null;
    typeDoorbellClick.setOnClickListener(null);
    typeDoorbellClick = null;
    typePirClick.setOnClickListener(null);
    typePirClick = null;
    typePhoneClick.setOnClickListener(null);
    typePhoneClick = null;
    eventMonthLastClick.setOnClickListener(null);
    eventMonthLastClick = null;
    eventMonthNextClick.setOnClickListener(null);
    eventMonthNextClick = null;
    fullScreenClick.setOnClickListener(null);
    fullScreenClick = null;
    playPauseClick.setOnClickListener(null);
    playPauseClick = null;
    playFont5Click.setOnClickListener(null);
    playFont5Click = null;
    playBack5Click.setOnClickListener(null);
    playBack5Click = null;
    clickViewClick.setOnClickListener(null);
    clickViewClick = null;
    dayViews1Click.setOnClickListener(null);
    dayViews1Click = null;
    dayViews2Click.setOnClickListener(null);
    dayViews2Click = null;
    dayViews3Click.setOnClickListener(null);
    dayViews3Click = null;
    dayViews4Click.setOnClickListener(null);
    dayViews4Click = null;
    dayViews5Click.setOnClickListener(null);
    dayViews5Click = null;
    dayViews6Click.setOnClickListener(null);
    dayViews6Click = null;
    dayViews7Click.setOnClickListener(null);
    dayViews7Click = null;
    // These last five views have no target field, so their private fields are the only way to
    // reach them and detach their listeners.
    backViewClick.setOnClickListener(null);
    backViewClick = null;
    calendarCancelClick.setOnClickListener(null);
    calendarCancelClick = null;
    categoryCancelClick.setOnClickListener(null);
    categoryCancelClick = null;
    deleteClick.setOnClickListener(null);
    deleteClick = null;
    downloadClick.setOnClickListener(null);
    downloadClick = null;
  }
}
