/*
 * Binds the views of the HistoricalVideosForPlayOnline screen to that screen's fields, and routes
 * clicks on its buttons and panels to its handler methods. The constructor looks up each view by
 * resource id in the given source view, casts it to the field's declared type, and attaches
 * debounced click listeners that call the matching target method. Views that carry a listener are
 * also kept in this object's own fields, so that unbind can detach them later. Binding happens
 * once, in the constructor. unbind then clears both the target's fields and the listeners, and it
 * may be called only once.
 */
package com.garmelix.doorbell.activity;

import android.view.SurfaceView;
import android.view.View;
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
import com.garmelix.doorbell.widget.SignCalendar;
import com.garmelix.doorbell.widget.SurfaceViewDrawShape;

/**
 * Holds the binding state for a single screen instance, between construction and one call to
 * unbind.
 */
public class HistoricalVideosForPlayOnline_ViewBinding implements Unbinder {
  /**
   * Screen whose fields receive the looked-up views. It is set to null by unbind, and unbind uses
   * that null to detect a second call.
   */
  private HistoricalVideosForPlayOnline target;

  /**
   * Each View field below keeps a view that got a click listener in the constructor, so that
   * unbind can remove that listener. Some of these views are also stored on the target, and some
   * are stored only here.
   */
  private View calendarViewsView;

  private View eventMonthLastView;

  private View eventMonthNextView;

  private View actionDevicesView;

  private View actionDateView;

  private View selectAllView;

  private View rightBtnView;

  private View rightServiceBtnView;

  private View fullScreenView;

  private View typeAllView;

  private View typeDoorbellView;

  private View typePirView;

  private View typePhoneView;

  private View playPauseView;

  private View playFont5View;

  private View playBack5View;

  /**
   * Same view object as target.mClickView. It is kept separately because unbind nulls the target
   * field before it detaches the listener.
   */
  private View clickView;

  private View rightCloudView;

  /**
   * The back button has no field on the target. This reference is the only way unbind can reach it
   * to detach its listener.
   */
  private View backView;

  private View calendarCancelView;

  private View categoryCancelView;

  private View deleteView;

  private View downloadView;

  /**
   * The fourteen day-cell containers are bound only for their click handlers. None of them is
   * stored on the target.
   */
  private View dayViews1;

  private View dayViews2;

  private View dayViews3;

  private View dayViews4;

  private View dayViews5;

  private View dayViews6;

  private View dayViews7;

  private View dayViews8;

  private View dayViews9;

  private View dayViews10;

  private View dayViews11;

  private View dayViews12;

  private View dayViews13;

  private View dayViews14;

  /**
   * Last listener view. It is bound at the end of the constructor and released at the end of
   * unbind.
   */
  private View allDownloadView;

  /**
   * Performs all lookups eagerly, in source order. If any required id is missing, or a view has
   * the wrong class, the library throws an IllegalStateException partway through. In that case the
   * fields and listeners bound before the failure stay set, and no binding object is returned to
   * unbind them.
   */
  public HistoricalVideosForPlayOnline_ViewBinding(HistoricalVideosForPlayOnline target,
                                                   View source) {
    // Stored first, so that this binding is already tied to the target before any lookup can fail.
    this.target = target;

    // Scratch variable reused for every view that needs a field assignment, a listener and a
    // stored reference.
    View view;
    // findRequiredViewAsType combines the lookup and the cast. The quoted description only appears
    // in the exception message, where it names the field whose view was missing or had an
    // unexpected class.
    target.mTitleView = Utils.findRequiredViewAsType(source, R.id.title_view, "field 'mTitleView'", RelativeLayout.class);
    target.mActionViews = Utils.findRequiredViewAsType(source, R.id.action_views, "field 'mActionViews'", RelativeLayout.class);
    target.mRecycleView = Utils.findRequiredViewAsType(source, R.id.recycle_view, "field 'mRecycleView'", RecyclerView.class);
    target.mEditViews = Utils.findRequiredViewAsType(source, R.id.edit_views, "field 'mEditViews'", RelativeLayout.class);
    target.mPlayViews = Utils.findRequiredViewAsType(source, R.id.play_views, "field 'mPlayViews'", RelativeLayout.class);
    target.mTitle = Utils.findRequiredViewAsType(source, R.id.activity_title, "field 'mTitle'", TextView.class);
    // The calendar must be an instance of the custom SignCalendar widget in the layout. A plain
    // view with this id would fail the cast here.
    target.mCalendar = Utils.findRequiredViewAsType(source, R.id.calendar, "field 'mCalendar'", SignCalendar.class);
    // The description names both the field and the handler, because this one view serves as a
    // bound field and also as a click target.
    view = Utils.findRequiredView(source, R.id.calendar_views, "field 'mCalendarViews' and method 'clickCalendarViewsBG'");
    // castView checks the already-found view against LinearLayout. If the check fails, the error
    // message names only the field.
    target.mCalendarViews = Utils.castView(view, R.id.calendar_views, "field 'mCalendarViews'", LinearLayout.class);
    // Kept so that unbind can call setOnClickListener(null) on it after the target field has been
    // cleared.
    calendarViewsView = view;
    // DebouncingOnClickListener only forwards a click when debouncing is enabled. It disables
    // debouncing for every such listener until a posted step turns it back on. As a result, two
    // taps in quick succession on any of these views, for example play then delete, run only the
    // first handler.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // The anonymous listener captures the constructor's target parameter, not the field.
        // Nulling this.target in unbind therefore does not stop it, and only removing the listener
        // from the view does.
        target.clickCalendarViewsBG();
      }
    });
    target.mCategoryViews = Utils.findRequiredViewAsType(source, R.id.category_views, "field 'mCategoryViews'", RelativeLayout.class);
    // The previous-month and next-month image buttons call separate handlers on the target. Any
    // month arithmetic happens there.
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
    // The device and date header panels are bound both as fields and as click targets, like the
    // calendar container above.
    view = Utils.findRequiredView(source, R.id.action_device_views, "field 'mActionViewsDevices' and method 'clickActionViewsDevices'");
    target.mActionViewsDevices = Utils.castView(view, R.id.action_device_views, "field 'mActionViewsDevices'", RelativeLayout.class);
    actionDevicesView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickActionViewsDevices();
      }
    });
    view = Utils.findRequiredView(source, R.id.action_date_views, "field 'mActionViewsDate' and method 'clickActionViewsDate'");
    target.mActionViewsDate = Utils.castView(view, R.id.action_date_views, "field 'mActionViewsDate'", RelativeLayout.class);
    actionDateView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickActionViewsDate();
      }
    });
    // The two indicator images are bound without listeners. The target presumably changes them
    // when a panel opens. The names are used as they appear in the code.
    target.mImgDeviceInditor = Utils.findRequiredViewAsType(source, R.id.action_device_img, "field 'mImgDeviceInditor'", ImageView.class);
    target.mImgDateInditor = Utils.findRequiredViewAsType(source, R.id.action_date_img, "field 'mImgDateInditor'", ImageView.class);
    // Each ImageButton in this group is cast strictly. If the layout changes one of them to
    // another widget class, binding fails at this lookup.
    view = Utils.findRequiredView(source, R.id.select_all, "field 'mSelectAll' and method 'clickSelectAll'");
    target.mSelectAll = Utils.castView(view, R.id.select_all, "field 'mSelectAll'", ImageButton.class);
    selectAllView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickSelectAll();
      }
    });
    // The view with id btn_right is wired to clickSelectBtn, not to a handler named after the id.
    // When renaming, follow the description string and the call, not the id.
    view = Utils.findRequiredView(source, R.id.btn_right, "field 'mRightBtn' and method 'clickSelectBtn'");
    target.mRightBtn = Utils.castView(view, R.id.btn_right, "field 'mRightBtn'", ImageButton.class);
    rightBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickSelectBtn();
      }
    });
    // The service button follows the same pattern, and its handler is clickServiceBtn.
    view = Utils.findRequiredView(source, R.id.btn_right_service, "field 'mRightServiceBtn' and method 'clickServiceBtn'");
    target.mRightServiceBtn = Utils.castView(view, R.id.btn_right_service, "field 'mRightServiceBtn'", ImageButton.class);
    rightServiceBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickServiceBtn();
      }
    });
    // Title text views for the device and date headers. Their ids are action_device and
    // action_date, and the field names are mCategoryTitle and mDateTitle.
    target.mCategoryTitle = Utils.findRequiredViewAsType(source, R.id.action_device, "field 'mCategoryTitle'", TextView.class);
    target.mDateTitle = Utils.findRequiredViewAsType(source, R.id.action_date, "field 'mDateTitle'", TextView.class);
    // Full-screen toggle, wired to goFullScreen on the target.
    view = Utils.findRequiredView(source, R.id.full_screen, "field 'mFullScreen' and method 'goFullScreen'");
    target.mFullScreen = Utils.castView(view, R.id.full_screen, "field 'mFullScreen'", ImageButton.class);
    fullScreenView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.goFullScreen();
      }
    });
    // Four type filter buttons follow, each with its own handler: all, doorbell, pir and phone. No
    // shared dispatcher is used, so adding a type means adding a field, a listener view and an
    // unbind pair.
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
    // Second RecyclerView, separate from mRecycleView, bound to the id recycle_view_devices.
    target.mRecycleViewForDevices = Utils.findRequiredViewAsType(source, R.id.recycle_view_devices, "field 'mRecycleViewForDevices'", RecyclerView.class);
    target.mCalendarDate = Utils.findRequiredViewAsType(source, R.id.calendar_date, "field 'mCalendarDate'", TextView.class);
    // The progress bar and the two text views that follow are plain bindings. The target is
    // responsible for updating their values.
    target.mPlayProgressBar = Utils.findRequiredViewAsType(source, R.id.progressbar, "field 'mPlayProgressBar'", ProgressBar.class);
    target.mTimePro = Utils.findRequiredViewAsType(source, R.id.progress_tv, "field 'mTimePro'", TextView.class);
    target.mDuration = Utils.findRequiredViewAsType(source, R.id.duration_tv, "field 'mDuration'", TextView.class);
    target.mTopViews = Utils.findRequiredViewAsType(source, R.id.top_views, "field 'mTopViews'", RelativeLayout.class);
    // Two SurfaceViews are bound from separate ids, and both must exist in the layout.
    target.mSF = Utils.findRequiredViewAsType(source, R.id.play_surface, "field 'mSF'", SurfaceView.class);
    target.mSF2 = Utils.findRequiredViewAsType(source, R.id.play_surface2, "field 'mSF2'", SurfaceView.class);
    target.mPlayBottomViews = Utils.findRequiredViewAsType(source, R.id.bottom_views, "field 'mPlayBottomViews'", RelativeLayout.class);
    // Play/pause and the two 5-suffixed buttons are the playback controls. Their behaviour lives
    // in playOrPause, playFont5 and playBack5 on the target.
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
    // mClickView is declared as a plain View, so no castView call is needed. findRequiredView
    // already returns the right type.
    view = Utils.findRequiredView(source, R.id.click_view, "field 'mClickView' and method 'onClickViewClick'");
    target.mClickView = view;
    clickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickViewClick();
      }
    });
    // Default image for the play area, bound without a listener.
    target.mImageViewPlayImg = Utils.findRequiredViewAsType(source, R.id.play_default_img, "field 'mImageViewPlayImg'", ImageView.class);
    // Two row containers for the day strip, followed by fourteen day labels, fourteen dots and
    // fourteen backgrounds. The trailing number in each field name matches the number in its id.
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
    // The dots use findRequiredView without a type, so any widget class is accepted for them.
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
    // The background ids are not uniform: the first is day_bg, the eighth is day_bg8, and the rest
    // use day_bg_N. A layout rename has to keep these exact ids.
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
    // Video count and date labels and their container, bound without listeners.
    target.mVideoCount = Utils.findRequiredViewAsType(source, R.id.video_count, "field 'mVideoCount'", TextView.class);
    target.mVideoDate = Utils.findRequiredViewAsType(source, R.id.video_date, "field 'mVideoDate'", TextView.class);
    target.mVideoCountViews = Utils.findRequiredViewAsType(source, R.id.video_count_views, "field 'mVideoCountViews'", RelativeLayout.class);
    target.videoLayout = Utils.findRequiredViewAsType(source, R.id.video_layout, "field 'videoLayout'", LinearLayout.class);
    // Must be the custom SurfaceViewDrawShape widget, or the cast fails.
    target.mSurfaceViewDrawShape = Utils.findRequiredViewAsType(source, R.id.surface_draw_shape, "field 'mSurfaceViewDrawShape'", SurfaceViewDrawShape.class);
    // The cloud button is both a field and a click target, and it calls clickCloudBtn.
    view = Utils.findRequiredView(source, R.id.btn_right_cloud, "field 'rightCloud' and method 'clickCloudBtn'");
    target.rightCloud = Utils.castView(view, R.id.btn_right_cloud, "field 'rightCloud'", ImageButton.class);
    rightCloudView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickCloudBtn();
      }
    });
    // From here on the lookups use method-only descriptions. These views do not become target
    // fields, and each one is reachable only through the stored reference used in unbind.
    view = Utils.findRequiredView(source, R.id.btn_left, "method 'back'");
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.back();
      }
    });
    // Cancel buttons for the calendar and category panels, which call setCalendarGone and
    // setCategoryGone.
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
    // Delete and download each call their own target method, with no arguments. Any selection
    // state they act on is held by the target.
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
    // Day cells 1 to 14 each get their own listener and their own no-argument handler. The handler
    // number matches the number in the id, so cell 3 calls dayViews3Click.
    view = Utils.findRequiredView(source, R.id.day_views_1, "method 'dayViews1Click'");
    dayViews1 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.dayViews1Click();
      }
    });
    view = Utils.findRequiredView(source, R.id.day_views_2, "method 'dayViews2Click'");
    dayViews2 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.dayViews2Click();
      }
    });
    view = Utils.findRequiredView(source, R.id.day_views_3, "method 'dayViews3Click'");
    dayViews3 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.dayViews3Click();
      }
    });
    view = Utils.findRequiredView(source, R.id.day_views_4, "method 'dayViews4Click'");
    dayViews4 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.dayViews4Click();
      }
    });
    view = Utils.findRequiredView(source, R.id.day_views_5, "method 'dayViews5Click'");
    dayViews5 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.dayViews5Click();
      }
    });
    view = Utils.findRequiredView(source, R.id.day_views_6, "method 'dayViews6Click'");
    dayViews6 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.dayViews6Click();
      }
    });
    view = Utils.findRequiredView(source, R.id.day_views_7, "method 'dayViews7Click'");
    dayViews7 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.dayViews7Click();
      }
    });
    view = Utils.findRequiredView(source, R.id.day_views_8, "method 'dayViews8Click'");
    dayViews8 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.dayViews8Click();
      }
    });
    view = Utils.findRequiredView(source, R.id.day_views_9, "method 'dayViews9Click'");
    dayViews9 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.dayViews9Click();
      }
    });
    view = Utils.findRequiredView(source, R.id.day_views_10, "method 'dayViews10Click'");
    dayViews10 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.dayViews10Click();
      }
    });
    view = Utils.findRequiredView(source, R.id.day_views_11, "method 'dayViews11Click'");
    dayViews11 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.dayViews11Click();
      }
    });
    view = Utils.findRequiredView(source, R.id.day_views_12, "method 'dayViews12Click'");
    dayViews12 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.dayViews12Click();
      }
    });
    view = Utils.findRequiredView(source, R.id.day_views_13, "method 'dayViews13Click'");
    dayViews13 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.dayViews13Click();
      }
    });
    view = Utils.findRequiredView(source, R.id.day_views_14, "method 'dayViews14Click'");
    dayViews14 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.dayViews14Click();
      }
    });
    // Bulk download trigger. It is bound last, and it is also the last listener released in
    // unbind.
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
    // Copied to a local so the field can be nulled at once, while the rest of the method still
    // writes to the target's fields.
    HistoricalVideosForPlayOnline target = this.target;
    // A second call finds the field already null and throws, so unbind is strictly one-shot.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling here, before the other steps, makes any later call fail fast even if an exception
    // interrupts the clearing below.
    this.target = null;

    // Clears every view field that the constructor assigned on the target, so the screen no longer
    // holds views from this layout. The fields bound only for methods have nothing to clear here.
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
    // The cloud button's field is the last target field cleared. Its listener is handled in the
    // block below.
    target.rightCloud = null;

    // Each stored view loses its listener before its reference is dropped. Otherwise the view
    // would keep an anonymous listener that still captures the target and could call its handlers.
    calendarViewsView.setOnClickListener(null);
    calendarViewsView = null;
    eventMonthLastView.setOnClickListener(null);
    eventMonthLastView = null;
    eventMonthNextView.setOnClickListener(null);
    eventMonthNextView = null;
    actionDevicesView.setOnClickListener(null);
    actionDevicesView = null;
    actionDateView.setOnClickListener(null);
    actionDateView = null;
    selectAllView.setOnClickListener(null);
    selectAllView = null;
    rightBtnView.setOnClickListener(null);
    rightBtnView = null;
    rightServiceBtnView.setOnClickListener(null);
    rightServiceBtnView = null;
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
    // This is the same view as the already-cleared mClickView, which is why it needed its own
    // reference here.
    clickView.setOnClickListener(null);
    clickView = null;
    rightCloudView.setOnClickListener(null);
    rightCloudView = null;
    // The back, cancel, delete and download views exist only in these fields. Skipping them would
    // leave their listeners attached.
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
    // Day cells are released in the same order in which they were bound.
    dayViews1.setOnClickListener(null);
    dayViews1 = null;
    dayViews2.setOnClickListener(null);
    dayViews2 = null;
    dayViews3.setOnClickListener(null);
    dayViews3 = null;
    dayViews4.setOnClickListener(null);
    dayViews4 = null;
    dayViews5.setOnClickListener(null);
    dayViews5 = null;
    dayViews6.setOnClickListener(null);
    dayViews6 = null;
    dayViews7.setOnClickListener(null);
    dayViews7 = null;
    dayViews8.setOnClickListener(null);
    dayViews8 = null;
    dayViews9.setOnClickListener(null);
    dayViews9 = null;
    dayViews10.setOnClickListener(null);
    dayViews10 = null;
    dayViews11.setOnClickListener(null);
    dayViews11 = null;
    dayViews12.setOnClickListener(null);
    dayViews12 = null;
    dayViews13.setOnClickListener(null);
    dayViews13 = null;
    dayViews14.setOnClickListener(null);
    dayViews14 = null;
    // Final pair. After it, this object keeps no references to views or to the target.
    allDownloadView.setOnClickListener(null);
    allDownloadView = null;
  }
}
