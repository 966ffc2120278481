/*
 * Connects a HistoricalVideosSupportSDCardPro target to the views of its layout. The constructor
 * looks up each view by resource id, assigns it to a field on the target and, for clickable views,
 * attaches a debounced listener that forwards the tap to a no-argument method on the target. Every
 * lookup is required, so a missing id or a view of the wrong type throws IllegalStateException
 * while the constructor runs. A raw View reference is kept for each view that gets a listener, so
 * unbind can later detach the listener. unbind is meant to run once after the constructor: it
 * nulls the target's view fields, then removes and forgets every listener, and a second call
 * throws.
 */
package com.garmelix.doorbell.activity;

import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dravivia.garmelix.R;
import com.garmelix.doorbell.widget.SignCalendar;

/**
 * Implements the Unbinder contract: one instance per target and root view, built once and released
 * through a single unbind call. The target must declare every field assigned here and every click
 * method called here, with compatible types.
 */
public class HistoricalVideosSupportSDCardPro_ViewBinding implements Unbinder {
  /**
   * Null only after unbind has run; unbind uses this to detect a repeated call and reject it.
   */
  private HistoricalVideosSupportSDCardPro target;

  /**
   * Each of these Trigger fields holds the same view the target also gets as a field. The copy is
   * kept here because unbind clears the target's fields before it detaches listeners, and the
   * listeners still have to be reached through some reference.
   */
  private View calendarViewsTrigger;

  private View actionDateViewsTrigger;

  private View selectAllTrigger;

  private View rightBtnTrigger;

  private View typeAllTrigger;

  private View typeDoorbellTrigger;

  private View typePirTrigger;

  private View typePhoneTrigger;

  private View eventMonthLastTrigger;

  private View eventMonthNextTrigger;

  private View fullScreenTrigger;

  private View playPauseTrigger;

  private View playFont5Trigger;

  private View playBack5Trigger;

  private View clickViewTrigger;

  private View dayViews1Trigger;

  private View dayViews2Trigger;

  private View dayViews3Trigger;

  private View dayViews4Trigger;

  private View dayViews5Trigger;

  private View dayViews6Trigger;

  private View dayViews7Trigger;

  /**
   * These five fields are the only references to btn_left, calendar_cancel, category_cancel,
   * delete and download, because those views are bound to a method and not to a target field.
   */
  private View backView;

  private View calendarCancelView;

  private View categoryCancelView;

  private View deleteView;

  private View downloadView;

  /**
   * source is the root the lookups search, typically the content view after setContentView.
   * Lookups run in order, so if one fails, the fields and listeners set before it stay in place
   * and the binding object is never returned.
   */
  public HistoricalVideosSupportSDCardPro_ViewBinding(HistoricalVideosSupportSDCardPro target,
      View source) {
    this.target = target;

    // Reused for every view that needs both a field and a listener, so each such view is found
    // only once.
    View view;
    // findRequiredViewAsType is a lookup followed by a cast; the quoted description appears only
    // in the exception message, e.g. a missing title_view reports field 'mTitleView'.
    target.mTitleView = Utils.findRequiredViewAsType(source, R.id.title_view, "field 'mTitleView'", RelativeLayout.class);
    target.mActionViews = Utils.findRequiredViewAsType(source, R.id.action_views, "field 'mActionViews'", RelativeLayout.class);
    target.mRecycleView = Utils.findRequiredViewAsType(source, R.id.recycle_view, "field 'mRecycleView'", RecyclerView.class);
    target.mTitle = Utils.findRequiredViewAsType(source, R.id.activity_title, "field 'mTitle'", TextView.class);
    target.mCalendarDate = Utils.findRequiredViewAsType(source, R.id.calendar_date, "field 'mCalendarDate'", TextView.class);
    target.mCalendar = Utils.findRequiredViewAsType(source, R.id.calendar, "field 'mCalendar'", SignCalendar.class);
    // The same four steps repeat for every clickable view: find the raw view, cast it for the
    // target field, keep the raw view in a Trigger field, then attach the listener.
    view = Utils.findRequiredView(source, R.id.calendar_views, "field 'mCalendarViews' and method 'clickCalendarViewsBG'");
    target.mCalendarViews = Utils.castView(view, R.id.calendar_views, "field 'mCalendarViews'", LinearLayout.class);
    calendarViewsTrigger = view;
    // DebouncingOnClickListener drops a click that arrives before the previous click's re-enable
    // has been posted back to the main thread, so two taps in quick succession call the handler
    // only once. The anonymous listener captures the constructor parameter target, not
    // this.target, so the view keeps the target reachable until unbind removes the listener.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickCalendarViewsBG();
      }
    });
    target.mCategoryViews = Utils.findRequiredViewAsType(source, R.id.category_views, "field 'mCategoryViews'", RelativeLayout.class);
    target.mTextViewName = Utils.findRequiredViewAsType(source, R.id.action_device, "field 'mTextViewName'", TextView.class);
    target.mActionViewsDevices = Utils.findRequiredViewAsType(source, R.id.action_device_views, "field 'mActionViewsDevices'", RelativeLayout.class);
    // A tap anywhere in the date area calls clickActionViewsDate; the device area at
    // action_device_views gets a field but no listener here.
    view = Utils.findRequiredView(source, R.id.action_date_views, "field 'mActionViewsDate' and method 'clickActionViewsDate'");
    target.mActionViewsDate = Utils.castView(view, R.id.action_date_views, "field 'mActionViewsDate'", RelativeLayout.class);
    actionDateViewsTrigger = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickActionViewsDate();
      }
    });
    // The two indicator images are bound under their field names as written; no listener is
    // attached to them.
    target.mImgDeviceInditor = Utils.findRequiredViewAsType(source, R.id.action_device_img, "field 'mImgDeviceInditor'", ImageView.class);
    target.mImgDateInditor = Utils.findRequiredViewAsType(source, R.id.action_date_img, "field 'mImgDateInditor'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.select_all, "field 'mSelectAll' and method 'clickSelectAll'");
    target.mSelectAll = Utils.castView(view, R.id.select_all, "field 'mSelectAll'", ImageButton.class);
    selectAllTrigger = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickSelectAll();
      }
    });
    // mRightBtn is cast to TextView even though it is reached as btn_right; its click calls
    // clickSelectBtn and not a method named after the field.
    view = Utils.findRequiredView(source, R.id.btn_right, "field 'mRightBtn' and method 'clickSelectBtn'");
    target.mRightBtn = Utils.castView(view, R.id.btn_right, "field 'mRightBtn'", TextView.class);
    rightBtnTrigger = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickSelectBtn();
      }
    });
    // Each of the four type buttons forwards to its own method, clickActionDevicesAll,
    // clickActionDevicesDoor, clickActionDevicesPir and clickActionDevicesPhone, so any choice
    // between them is made by the target.
    view = Utils.findRequiredView(source, R.id.type_all, "field 'mTypeAll' and method 'clickActionDevicesAll'");
    target.mTypeAll = Utils.castView(view, R.id.type_all, "field 'mTypeAll'", ImageButton.class);
    typeAllTrigger = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickActionDevicesAll();
      }
    });
    view = Utils.findRequiredView(source, R.id.type_doorbell, "field 'mTypeDoorbell' and method 'clickActionDevicesDoor'");
    target.mTypeDoorbell = Utils.castView(view, R.id.type_doorbell, "field 'mTypeDoorbell'", ImageButton.class);
    typeDoorbellTrigger = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickActionDevicesDoor();
      }
    });
    view = Utils.findRequiredView(source, R.id.type_pir, "field 'mTypePir' and method 'clickActionDevicesPir'");
    target.mTypePir = Utils.castView(view, R.id.type_pir, "field 'mTypePir'", ImageButton.class);
    typePirTrigger = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickActionDevicesPir();
      }
    });
    view = Utils.findRequiredView(source, R.id.type_phone, "field 'mTypePhone' and method 'clickActionDevicesPhone'");
    target.mTypePhone = Utils.castView(view, R.id.type_phone, "field 'mTypePhone'", ImageButton.class);
    typePhoneTrigger = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickActionDevicesPhone();
      }
    });
    target.mEditViews = Utils.findRequiredViewAsType(source, R.id.edit_views, "field 'mEditViews'", RelativeLayout.class);
    target.daysViews = Utils.findRequiredViewAsType(source, R.id.days_views, "field 'daysViews'", LinearLayout.class);
    // The previous-month and next-month buttons each call a separate handler instead of one method
    // with a direction argument.
    view = Utils.findRequiredView(source, R.id.event_month_last, "field 'eventMonthLast' and method 'eventMonthLastClick'");
    target.eventMonthLast = Utils.castView(view, R.id.event_month_last, "field 'eventMonthLast'", ImageButton.class);
    eventMonthLastTrigger = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.eventMonthLastClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.event_month_next, "field 'eventMonthNext' and method 'eventMonthNextClick'");
    target.eventMonthNext = Utils.castView(view, R.id.event_month_next, "field 'eventMonthNext'", ImageButton.class);
    eventMonthNextTrigger = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.eventMonthNextClick();
      }
    });
    // The playback area fields, including mSF, are looked up with no listeners; only the
    // full-screen, play/pause and two skip buttons below receive click handlers.
    target.mImageViewPlayImg = Utils.findRequiredViewAsType(source, R.id.play_default_img, "field 'mImageViewPlayImg'", ImageView.class);
    target.mPlayViews = Utils.findRequiredViewAsType(source, R.id.play_views, "field 'mPlayViews'", RelativeLayout.class);
    target.mSF = Utils.findRequiredViewAsType(source, R.id.play_surface, "field 'mSF'", SurfaceView.class);
    target.mDateTitle = Utils.findRequiredViewAsType(source, R.id.action_date, "field 'mDateTitle'", TextView.class);
    view = Utils.findRequiredView(source, R.id.full_screen, "field 'mFullScreen' and method 'goFullScreen'");
    target.mFullScreen = Utils.castView(view, R.id.full_screen, "field 'mFullScreen'", ImageButton.class);
    fullScreenTrigger = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.goFullScreen();
      }
    });
    // No change listener is attached to mSeekBar here, so any seek handling has to be registered
    // by the target itself.
    target.mSeekBar = Utils.findRequiredViewAsType(source, R.id.progressbar, "field 'mSeekBar'", SeekBar.class);
    target.mTimePro = Utils.findRequiredViewAsType(source, R.id.progress_tv, "field 'mTimePro'", TextView.class);
    target.mDuration = Utils.findRequiredViewAsType(source, R.id.duration_tv, "field 'mDuration'", TextView.class);
    target.mPlayBottomViews = Utils.findRequiredViewAsType(source, R.id.bottom_views, "field 'mPlayBottomViews'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.play_pause, "field 'mPlayOrPause' and method 'playOrPause'");
    target.mPlayOrPause = Utils.castView(view, R.id.play_pause, "field 'mPlayOrPause'", ImageButton.class);
    playPauseTrigger = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.playOrPause();
      }
    });
    // playFont5 and playBack5 are used as named: the button at play_font_5 calls playFont5, and
    // the one at play_back_5 calls playBack5.
    view = Utils.findRequiredView(source, R.id.play_font_5, "field 'mPlayFont5' and method 'playFont5'");
    target.mPlayFont5 = Utils.castView(view, R.id.play_font_5, "field 'mPlayFont5'", ImageButton.class);
    playFont5Trigger = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.playFont5();
      }
    });
    view = Utils.findRequiredView(source, R.id.play_back_5, "field 'mPlayBack5' and method 'playBack5'");
    target.mPlayBack5 = Utils.castView(view, R.id.play_back_5, "field 'mPlayBack5'", ImageButton.class);
    playBack5Trigger = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.playBack5();
      }
    });
    // click_view is stored without a cast, so any View subclass at that id is accepted, and the
    // target field must be typed as View or a supertype of it.
    view = Utils.findRequiredView(source, R.id.click_view, "field 'mClickView' and method 'onClickViewClick'");
    target.mClickView = view;
    clickViewTrigger = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickViewClick();
      }
    });
    // Each of the seven day cells follows one mapping: day_views_n is stored in mDayViewsn and its
    // click calls dayViewsnClick, so for example day_views_3 calls dayViews3Click.
    view = Utils.findRequiredView(source, R.id.day_views_1, "field 'mDayViews1' and method 'dayViews1Click'");
    target.mDayViews1 = Utils.castView(view, R.id.day_views_1, "field 'mDayViews1'", RelativeLayout.class);
    dayViews1Trigger = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.dayViews1Click();
      }
    });
    view = Utils.findRequiredView(source, R.id.day_views_2, "field 'mDayViews2' and method 'dayViews2Click'");
    target.mDayViews2 = Utils.castView(view, R.id.day_views_2, "field 'mDayViews2'", RelativeLayout.class);
    dayViews2Trigger = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.dayViews2Click();
      }
    });
    view = Utils.findRequiredView(source, R.id.day_views_3, "field 'mDayViews3' and method 'dayViews3Click'");
    target.mDayViews3 = Utils.castView(view, R.id.day_views_3, "field 'mDayViews3'", RelativeLayout.class);
    dayViews3Trigger = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.dayViews3Click();
      }
    });
    view = Utils.findRequiredView(source, R.id.day_views_4, "field 'mDayViews4' and method 'dayViews4Click'");
    target.mDayViews4 = Utils.castView(view, R.id.day_views_4, "field 'mDayViews4'", RelativeLayout.class);
    dayViews4Trigger = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.dayViews4Click();
      }
    });
    view = Utils.findRequiredView(source, R.id.day_views_5, "field 'mDayViews5' and method 'dayViews5Click'");
    target.mDayViews5 = Utils.castView(view, R.id.day_views_5, "field 'mDayViews5'", RelativeLayout.class);
    dayViews5Trigger = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.dayViews5Click();
      }
    });
    view = Utils.findRequiredView(source, R.id.day_views_6, "field 'mDayViews6' and method 'dayViews6Click'");
    target.mDayViews6 = Utils.castView(view, R.id.day_views_6, "field 'mDayViews6'", RelativeLayout.class);
    dayViews6Trigger = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.dayViews6Click();
      }
    });
    view = Utils.findRequiredView(source, R.id.day_views_7, "field 'mDayViews7' and method 'dayViews7Click'");
    target.mDayViews7 = Utils.castView(view, R.id.day_views_7, "field 'mDayViews7'", RelativeLayout.class);
    dayViews7Trigger = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.dayViews7Click();
      }
    });
    // The day labels, dots and backgrounds below are plain lookups with no listeners; a tap inside
    // a cell is handled by the enclosing day_views_n listener.
    target.mDayTV1 = Utils.findRequiredViewAsType(source, R.id.day_1, "field 'mDayTV1'", TextView.class);
    target.mDayTV2 = Utils.findRequiredViewAsType(source, R.id.day_2, "field 'mDayTV2'", TextView.class);
    target.mDayTV3 = Utils.findRequiredViewAsType(source, R.id.day_3, "field 'mDayTV3'", TextView.class);
    target.mDayTV4 = Utils.findRequiredViewAsType(source, R.id.day_4, "field 'mDayTV4'", TextView.class);
    target.mDayTV5 = Utils.findRequiredViewAsType(source, R.id.day_5, "field 'mDayTV5'", TextView.class);
    target.mDayTV6 = Utils.findRequiredViewAsType(source, R.id.day_6, "field 'mDayTV6'", TextView.class);
    target.mDayTV7 = Utils.findRequiredViewAsType(source, R.id.day_7, "field 'mDayTV7'", TextView.class);
    // The dots are stored as raw View without a cast, so their concrete type in the layout does
    // not matter here.
    target.mDot1 = Utils.findRequiredView(source, R.id.dot_1, "field 'mDot1'");
    target.mDot2 = Utils.findRequiredView(source, R.id.dot_2, "field 'mDot2'");
    target.mDot3 = Utils.findRequiredView(source, R.id.dot_3, "field 'mDot3'");
    target.mDot4 = Utils.findRequiredView(source, R.id.dot_4, "field 'mDot4'");
    target.mDot5 = Utils.findRequiredView(source, R.id.dot_5, "field 'mDot5'");
    target.mDot6 = Utils.findRequiredView(source, R.id.dot_6, "field 'mDot6'");
    target.mDot7 = Utils.findRequiredView(source, R.id.dot_7, "field 'mDot7'");
    // The first background is looked up by day_bg with no suffix, while the other six use numbered
    // ids day_bg_2 through day_bg_7.
    target.mDayBG1 = Utils.findRequiredViewAsType(source, R.id.day_bg, "field 'mDayBG1'", ImageView.class);
    target.mDayBG2 = Utils.findRequiredViewAsType(source, R.id.day_bg_2, "field 'mDayBG2'", ImageView.class);
    target.mDayBG3 = Utils.findRequiredViewAsType(source, R.id.day_bg_3, "field 'mDayBG3'", ImageView.class);
    target.mDayBG4 = Utils.findRequiredViewAsType(source, R.id.day_bg_4, "field 'mDayBG4'", ImageView.class);
    target.mDayBG5 = Utils.findRequiredViewAsType(source, R.id.day_bg_5, "field 'mDayBG5'", ImageView.class);
    target.mDayBG6 = Utils.findRequiredViewAsType(source, R.id.day_bg_6, "field 'mDayBG6'", ImageView.class);
    target.mDayBG7 = Utils.findRequiredViewAsType(source, R.id.day_bg_7, "field 'mDayBG7'", ImageView.class);
    target.mVideoCount = Utils.findRequiredViewAsType(source, R.id.video_count, "field 'mVideoCount'", TextView.class);
    target.mVideoCountViews = Utils.findRequiredViewAsType(source, R.id.video_count_views, "field 'mVideoCountViews'", RelativeLayout.class);
    target.mLoading = Utils.findRequiredViewAsType(source, R.id.loading, "field 'mLoading'", RelativeLayout.class);
    // For these method-only bindings the description names just the method, so a missing btn_left
    // reports method 'back' in the exception.
    view = Utils.findRequiredView(source, R.id.btn_left, "method 'back'");
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.back();
      }
    });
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
    // delete forwards to clickDelete and download forwards to saveMedia.
    view = Utils.findRequiredView(source, R.id.delete, "method 'clickDelete'");
    deleteView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickDelete();
      }
    });
    view = Utils.findRequiredView(source, R.id.download, "method 'saveMedia'");
    downloadView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.saveMedia();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // The field is read into a local and cleared before any other work. A second call therefore
    // finds null and throws instead of clearing views twice.
    HistoricalVideosSupportSDCardPro target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the target's view fields drops its references to the layout. After this, any target
    // code that reads these fields gets null.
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

    // Listeners are detached through the Trigger fields because the target fields were cleared
    // above. Removing each listener drops the captured target reference that the view would
    // otherwise keep.
    calendarViewsTrigger.setOnClickListener(null);
    calendarViewsTrigger = null;
    actionDateViewsTrigger.setOnClickListener(null);
    actionDateViewsTrigger = null;
    selectAllTrigger.setOnClickListener(null);
    selectAllTrigger = null;
    rightBtnTrigger.setOnClickListener(null);
    rightBtnTrigger = null;
    typeAllTrigger.setOnClickListener(null);
    typeAllTrigger = null;
    typeDoorbellTrigger.setOnClickListener(null);
    typeDoorbellTrigger = null;
    typePirTrigger.setOnClickListener(null);
    typePirTrigger = null;
    typePhoneTrigger.setOnClickListener(null);
    typePhoneTrigger = null;
    eventMonthLastTrigger.setOnClickListener(null);
    eventMonthLastTrigger = null;
    eventMonthNextTrigger.setOnClickListener(null);
    eventMonthNextTrigger = null;
    fullScreenTrigger.setOnClickListener(null);
    fullScreenTrigger = null;
    playPauseTrigger.setOnClickListener(null);
    playPauseTrigger = null;
    playFont5Trigger.setOnClickListener(null);
    playFont5Trigger = null;
    playBack5Trigger.setOnClickListener(null);
    playBack5Trigger = null;
    clickViewTrigger.setOnClickListener(null);
    clickViewTrigger = null;
    dayViews1Trigger.setOnClickListener(null);
    dayViews1Trigger = null;
    dayViews2Trigger.setOnClickListener(null);
    dayViews2Trigger = null;
    dayViews3Trigger.setOnClickListener(null);
    dayViews3Trigger = null;
    dayViews4Trigger.setOnClickListener(null);
    dayViews4Trigger = null;
    dayViews5Trigger.setOnClickListener(null);
    dayViews5Trigger = null;
    dayViews6Trigger.setOnClickListener(null);
    dayViews6Trigger = null;
    dayViews7Trigger.setOnClickListener(null);
    dayViews7Trigger = null;
    // These views exist here only in these fields, so without this step their listeners would
    // still hold the target after unbind.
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
  }
}
