/*
 * Binds views from a layout to fields of a HistoricalVideosForPlayOnlineJs2 instance and connects
 * click listeners to its handler methods, then undoes all of it in unbind. The constructor looks
 * up each view by resource id under the given source view and casts it to the field's type. For
 * each view that gets a listener, it also keeps a private reference so unbind can detach that
 * listener. unbind may run once per instance: it nulls the target's view fields, clears each
 * listener and drops every kept reference, and a second call throws.
 */
package com.garmelix.doorbell.activity;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.annotation.CallSuper;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dravivia.garmelix.R;
import com.garmelix.doorbell.widget.SignCalendar;

/**
 * Holds one target and a private reference to every view that received a click listener. Views
 * bound only to fields are not kept here; they live on the target and are nulled there on unbind.
 */
public class HistoricalVideosForPlayOnlineJs2_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until the first unbind call. unbind checks it to reject a second
   * call, so it marks whether the bindings are still live.
   */
  private HistoricalVideosForPlayOnlineJs2 target;

  /**
   * Each View field below is the same object the constructor gave a DebouncingOnClickListener.
   * unbind needs it to call setOnClickListener(null) and then drop it.
   */
  private View calendarViewsView;

  private View eventMonthLastView;

  private View eventMonthNextView;

  /**
   * Holds the view found under R.id.action_device_views, which is also cast into
   * target.mActionViewsDevices. Clicks on it call clickActionViewsDevices.
   */
  private View actionDeviceViews;

  private View actionDateViews;

  private View selectAllView;

  private View rightBtnView;

  private View typeAllView;

  private View typeDoorbellView;

  private View typePirView;

  private View typePhoneView;

  private View rightCloudView;

  private View rightServiceBtnView;

  /**
   * Holds the view under R.id.btn_left. No field on the target receives it, so this reference is
   * the only one unbind has for removing its listener.
   */
  private View backView;

  private View calendarCancelView;

  private View categoryCancelView;

  private View deleteView;

  /**
   * The fourteen dayViewNItem fields hold the day cells under R.id.day_views_1 to
   * R.id.day_views_14. Each is wired to its own dayViewsNClick method rather than to one shared
   * handler with an index.
   */
  private View dayView1Item;

  private View dayView2Item;

  private View dayView3Item;

  private View dayView4Item;

  private View dayView5Item;

  private View dayView6Item;

  private View dayView7Item;

  private View dayView8Item;

  private View dayView9Item;

  private View dayView10Item;

  private View dayView11Item;

  private View dayView12Item;

  private View dayView13Item;

  private View dayView14Item;

  /**
   * Holds the view under R.id.all_download, which calls allDownload. It is a different view from
   * the R.id.download button that the constructor stores in target.download.
   */
  private View allDownloadView;

  /**
   * Fills the target's view fields and attaches the listeners in one pass. If any lookup fails,
   * Utils throws IllegalStateException partway through, and fields bound before the failure stay
   * set on the target. source must be the inflated root that contains every id used below.
   */
  public HistoricalVideosForPlayOnlineJs2_ViewBinding(HistoricalVideosForPlayOnlineJs2 target,
      View source) {
    this.target = target;

    // Reused for every view that both fills a field and gets a listener. The view is stored into a
    // field right after each lookup, before the variable is overwritten.
    View view;
    // findRequiredViewAsType fails with IllegalStateException if the id is absent or the view
    // cannot be cast to the class. The quoted text only appears in that exception's message.
    target.mTitleView = Utils.findRequiredViewAsType(source, R.id.title_view, "field 'mTitleView'", RelativeLayout.class);
    target.mActionViews = Utils.findRequiredViewAsType(source, R.id.action_views, "field 'mActionViews'", RelativeLayout.class);
    target.mRecycleView = Utils.findRequiredViewAsType(source, R.id.recycle_view, "field 'mRecycleView'", RecyclerView.class);
    target.mEditViews = Utils.findRequiredViewAsType(source, R.id.edit_views, "field 'mEditViews'", RelativeLayout.class);
    target.mPlayViews = Utils.findRequiredViewAsType(source, R.id.play_views, "field 'mPlayViews'", RelativeLayout.class);
    target.mTitle = Utils.findRequiredViewAsType(source, R.id.activity_title, "field 'mTitle'", TextView.class);
    target.mCalendar = Utils.findRequiredViewAsType(source, R.id.calendar, "field 'mCalendar'", SignCalendar.class);
    // A lookup followed by a separate castView lets one found view fill the field and also receive
    // the listener. The description names both, so a failure message points at the field and at
    // the handler.
    view = Utils.findRequiredView(source, R.id.calendar_views, "field 'mCalendarViews' and method 'clickCalendarViewsBG'");
    target.mCalendarViews = Utils.castView(view, R.id.calendar_views, "field 'mCalendarViews'", LinearLayout.class);
    calendarViewsView = view;
    // The anonymous listener captures the constructor's target parameter, not this.target, so
    // nulling this.target in unbind does not stop it. Only the setOnClickListener(null) calls in
    // unbind disconnect it.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // DebouncingOnClickListener calls doClick only while its shared enabled flag is set. It
        // clears that flag on a click and restores it from a task posted to the main thread, so a
        // second quick tap on any debounced view here is ignored.
        target.clickCalendarViewsBG();
      }
    });
    // mCategoryViews gets only a field. Closing this panel is handled through the separate
    // R.id.category_cancel view bound further down.
    target.mCategoryViews = Utils.findRequiredViewAsType(source, R.id.category_views, "field 'mCategoryViews'", RelativeLayout.class);
    // The previous-month and next-month buttons each keep a field on the target and a reference
    // here. Their handlers are eventMonthLastClick and eventMonthNextClick.
    view = Utils.findRequiredView(source, R.id.event_month_last, "field 'eventMonthLast' and method 'eventMonthLastClick'");
    target.eventMonthLast = Utils.castView(view, R.id.event_month_last, "field 'eventMonthLast'", ImageButton.class);
    eventMonthLastView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.eventMonthLastClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.event_month_next, "field 'eventMonthNext' and method 'eventMonthNextClick'");
    target.eventMonthNext = Utils.castView(view, R.id.event_month_next, "field 'eventMonthNext'", ImageButton.class);
    eventMonthNextView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.eventMonthNextClick();
      }
    });
    // The two action headers under R.id.action_device_views and R.id.action_date_views are
    // clickable containers. The ImageViews and TextViews inside them are bound separately below,
    // without listeners.
    view = Utils.findRequiredView(source, R.id.action_device_views, "field 'mActionViewsDevices' and method 'clickActionViewsDevices'");
    target.mActionViewsDevices = Utils.castView(view, R.id.action_device_views, "field 'mActionViewsDevices'", RelativeLayout.class);
    actionDeviceViews = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickActionViewsDevices();
      }
    });
    view = Utils.findRequiredView(source, R.id.action_date_views, "field 'mActionViewsDate' and method 'clickActionViewsDate'");
    target.mActionViewsDate = Utils.castView(view, R.id.action_date_views, "field 'mActionViewsDate'", RelativeLayout.class);
    actionDateViews = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickActionViewsDate();
      }
    });
    // mImgDeviceInditor and mImgDateInditor are looked up by the ids action_device_img and
    // action_date_img. Any rename in the layout has to use these exact ids.
    target.mImgDeviceInditor = Utils.findRequiredViewAsType(source, R.id.action_device_img, "field 'mImgDeviceInditor'", ImageView.class);
    target.mImgDateInditor = Utils.findRequiredViewAsType(source, R.id.action_date_img, "field 'mImgDateInditor'", ImageView.class);
    // select_all and btn_right are ImageButtons with listeners. They call clickSelectAll and
    // clickSelectBtn respectively.
    view = Utils.findRequiredView(source, R.id.select_all, "field 'mSelectAll' and method 'clickSelectAll'");
    target.mSelectAll = Utils.castView(view, R.id.select_all, "field 'mSelectAll'", ImageButton.class);
    selectAllView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickSelectAll();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_right, "field 'mRightBtn' and method 'clickSelectBtn'");
    target.mRightBtn = Utils.castView(view, R.id.btn_right, "field 'mRightBtn'", ImageButton.class);
    rightBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickSelectBtn();
      }
    });
    // mCategoryTitle is bound to R.id.action_device and mDateTitle to R.id.action_date. Both are
    // plain TextView lookups with no listener.
    target.mCategoryTitle = Utils.findRequiredViewAsType(source, R.id.action_device, "field 'mCategoryTitle'", TextView.class);
    target.mDateTitle = Utils.findRequiredViewAsType(source, R.id.action_date, "field 'mDateTitle'", TextView.class);
    // The four type buttons all follow the same pattern, and each calls its own handler:
    // clickActionDevicesAll, clickActionDevicesDoor, clickActionDevicesPir and
    // clickActionDevicesPhone.
    view = Utils.findRequiredView(source, R.id.type_all, "field 'mTypeAll' and method 'clickActionDevicesAll'");
    target.mTypeAll = Utils.castView(view, R.id.type_all, "field 'mTypeAll'", ImageButton.class);
    typeAllView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickActionDevicesAll();
      }
    });
    view = Utils.findRequiredView(source, R.id.type_doorbell, "field 'mTypeDoorbell' and method 'clickActionDevicesDoor'");
    target.mTypeDoorbell = Utils.castView(view, R.id.type_doorbell, "field 'mTypeDoorbell'", ImageButton.class);
    typeDoorbellView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickActionDevicesDoor();
      }
    });
    view = Utils.findRequiredView(source, R.id.type_pir, "field 'mTypePir' and method 'clickActionDevicesPir'");
    target.mTypePir = Utils.castView(view, R.id.type_pir, "field 'mTypePir'", ImageButton.class);
    typePirView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickActionDevicesPir();
      }
    });
    view = Utils.findRequiredView(source, R.id.type_phone, "field 'mTypePhone' and method 'clickActionDevicesPhone'");
    target.mTypePhone = Utils.castView(view, R.id.type_phone, "field 'mTypePhone'", ImageButton.class);
    typePhoneView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickActionDevicesPhone();
      }
    });
    // A second RecyclerView is bound here, distinct from mRecycleView above. Both must exist in
    // the layout for construction to finish.
    target.mRecycleViewForDevices = Utils.findRequiredViewAsType(source, R.id.recycle_view_devices, "field 'mRecycleViewForDevices'", RecyclerView.class);
    target.mCalendarDate = Utils.findRequiredViewAsType(source, R.id.calendar_date, "field 'mCalendarDate'", TextView.class);
    target.mTopViews = Utils.findRequiredViewAsType(source, R.id.top_views, "field 'mTopViews'", RelativeLayout.class);
    target.jpegImg = Utils.findRequiredViewAsType(source, R.id.jpeg_img, "field 'jpegImg'", ImageView.class);
    target.mImageViewPlayImg = Utils.findRequiredViewAsType(source, R.id.play_default_img, "field 'mImageViewPlayImg'", ImageView.class);
    // daysViews and daysViews2 are the two LinearLayouts under R.id.days_views and
    // R.id.days_views2. The per-day TextViews, dots and backgrounds that follow are bound one
    // field at a time, with no container lookup.
    target.daysViews = Utils.findRequiredViewAsType(source, R.id.days_views, "field 'daysViews'", LinearLayout.class);
    target.daysViews2 = Utils.findRequiredViewAsType(source, R.id.days_views2, "field 'daysViews2'", LinearLayout.class);
    // mDayTV1 to mDayTV14 map in order to R.id.day_1 to R.id.day_14. Adding or removing a day
    // means changing the target's fields, this block and the matching block in unbind together.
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
    // The dot fields use findRequiredView without a class argument, so they are bound as plain
    // View with no type check.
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
    // The background ids do not all share one pattern: the first is R.id.day_bg and the eighth is
    // R.id.day_bg8, while the others use day_bg_N. The lookup needs these exact names to succeed.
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
    // The video count, date and count container are bound as fields only, with no listener.
    target.mVideoCount = Utils.findRequiredViewAsType(source, R.id.video_count, "field 'mVideoCount'", TextView.class);
    target.mVideoDate = Utils.findRequiredViewAsType(source, R.id.video_date, "field 'mVideoDate'", TextView.class);
    target.mVideoCountViews = Utils.findRequiredViewAsType(source, R.id.video_count_views, "field 'mVideoCountViews'", RelativeLayout.class);
    target.videoLayout = Utils.findRequiredViewAsType(source, R.id.video_layout, "field 'videoLayout'", LinearLayout.class);
    target.indicatorLayout = Utils.findRequiredViewAsType(source, R.id.indicator_layout, "field 'indicatorLayout'", LinearLayout.class);
    // vf_main_image is cast to ViewFlipper. The lookup throws if the layout places any other view
    // type under this id.
    target.vf_main_image = Utils.findRequiredViewAsType(source, R.id.vf_main_image, "field 'vf_main_image'", ViewFlipper.class);
    // download is bound as a field only and gets no listener here, unlike R.id.all_download
    // further down.
    target.download = Utils.findRequiredViewAsType(source, R.id.download, "field 'download'", ImageButton.class);
    // The cloud and service buttons in the title area each keep a field and a listener. They call
    // clickCloudBtn and clickServiceBtn.
    view = Utils.findRequiredView(source, R.id.btn_right_cloud, "field 'rightCloud' and method 'clickCloudBtn'");
    target.rightCloud = Utils.castView(view, R.id.btn_right_cloud, "field 'rightCloud'", ImageButton.class);
    rightCloudView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickCloudBtn();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_right_service, "field 'mRightServiceBtn' and method 'clickServiceBtn'");
    target.mRightServiceBtn = Utils.castView(view, R.id.btn_right_service, "field 'mRightServiceBtn'", ImageButton.class);
    rightServiceBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickServiceBtn();
      }
    });
    // From here on, the views get a listener but no field on the target. The description says
    // "method" only, and backView is the only reference to this view.
    view = Utils.findRequiredView(source, R.id.btn_left, "method 'back'");
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.back();
      }
    });
    // calendar_cancel calls setCalendarGone, which is separate from the click handler on the
    // calendar_views container bound earlier.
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
    // R.id.delete is bound only for its listener, which calls clickDelete. No field on the target
    // receives this view.
    view = Utils.findRequiredView(source, R.id.delete, "method 'clickDelete'");
    deleteView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickDelete();
      }
    });
    // Each day cell is wired by hand, and the click handler index matches the id suffix.
    // day_views_5, for example, calls dayViews5Click.
    view = Utils.findRequiredView(source, R.id.day_views_1, "method 'dayViews1Click'");
    dayView1Item = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.dayViews1Click();
      }
    });
    view = Utils.findRequiredView(source, R.id.day_views_2, "method 'dayViews2Click'");
    dayView2Item = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.dayViews2Click();
      }
    });
    view = Utils.findRequiredView(source, R.id.day_views_3, "method 'dayViews3Click'");
    dayView3Item = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.dayViews3Click();
      }
    });
    view = Utils.findRequiredView(source, R.id.day_views_4, "method 'dayViews4Click'");
    dayView4Item = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.dayViews4Click();
      }
    });
    view = Utils.findRequiredView(source, R.id.day_views_5, "method 'dayViews5Click'");
    dayView5Item = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.dayViews5Click();
      }
    });
    view = Utils.findRequiredView(source, R.id.day_views_6, "method 'dayViews6Click'");
    dayView6Item = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.dayViews6Click();
      }
    });
    view = Utils.findRequiredView(source, R.id.day_views_7, "method 'dayViews7Click'");
    dayView7Item = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.dayViews7Click();
      }
    });
    view = Utils.findRequiredView(source, R.id.day_views_8, "method 'dayViews8Click'");
    dayView8Item = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.dayViews8Click();
      }
    });
    view = Utils.findRequiredView(source, R.id.day_views_9, "method 'dayViews9Click'");
    dayView9Item = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.dayViews9Click();
      }
    });
    view = Utils.findRequiredView(source, R.id.day_views_10, "method 'dayViews10Click'");
    dayView10Item = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.dayViews10Click();
      }
    });
    view = Utils.findRequiredView(source, R.id.day_views_11, "method 'dayViews11Click'");
    dayView11Item = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.dayViews11Click();
      }
    });
    view = Utils.findRequiredView(source, R.id.day_views_12, "method 'dayViews12Click'");
    dayView12Item = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.dayViews12Click();
      }
    });
    view = Utils.findRequiredView(source, R.id.day_views_13, "method 'dayViews13Click'");
    dayView13Item = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.dayViews13Click();
      }
    });
    view = Utils.findRequiredView(source, R.id.day_views_14, "method 'dayViews14Click'");
    dayView14Item = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.dayViews14Click();
      }
    });
    // The last binding in the constructor. Once it returns, all fifteen listener references kept
    // by fields of this class before the day cells, plus the fourteen day cells, are set.
    view = Utils.findRequiredView(source, R.id.all_download, "method 'allDownload'");
    allDownloadView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.allDownload();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // Copies the target into a local before clearing the field, so the rest of the method can
    // still reach the target while this.target already reads as unbound.
    HistoricalVideosForPlayOnlineJs2 target = this.target;
    // Throws IllegalStateException on any call after the first, because the first call leaves
    // this.target null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // this.target is cleared before the view fields, so if a later line throws, a retry fails fast
    // at the check above rather than repeating the work.
    this.target = null;

    // Nulls every field the constructor set on the target. This list must match the constructor's
    // bindings field for field, or a view stays referenced by the target after unbind.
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
    target.mTypeAll = null;
    target.mTypeDoorbell = null;
    target.mTypePir = null;
    target.mTypePhone = null;
    target.mRecycleViewForDevices = null;
    target.mCalendarDate = null;
    target.mTopViews = null;
    target.jpegImg = null;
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
    target.indicatorLayout = null;
    target.vf_main_image = null;
    target.download = null;
    target.rightCloud = null;
    target.mRightServiceBtn = null;

    // Each kept view has its listener removed and is then dropped. Removing the listener is what
    // stops clicks from reaching the target, because each listener holds its own reference to it.
    calendarViewsView.setOnClickListener(null);
    calendarViewsView = null;
    eventMonthLastView.setOnClickListener(null);
    eventMonthLastView = null;
    eventMonthNextView.setOnClickListener(null);
    eventMonthNextView = null;
    actionDeviceViews.setOnClickListener(null);
    actionDeviceViews = null;
    actionDateViews.setOnClickListener(null);
    actionDateViews = null;
    selectAllView.setOnClickListener(null);
    selectAllView = null;
    rightBtnView.setOnClickListener(null);
    rightBtnView = null;
    typeAllView.setOnClickListener(null);
    typeAllView = null;
    typeDoorbellView.setOnClickListener(null);
    typeDoorbellView = null;
    typePirView.setOnClickListener(null);
    typePirView = null;
    typePhoneView.setOnClickListener(null);
    typePhoneView = null;
    rightCloudView.setOnClickListener(null);
    rightCloudView = null;
    rightServiceBtnView.setOnClickListener(null);
    rightServiceBtnView = null;
    // backView and the views after it exist only as these private references. Clearing them here
    // is the only place their listeners are detached.
    backView.setOnClickListener(null);
    backView = null;
    calendarCancelView.setOnClickListener(null);
    calendarCancelView = null;
    categoryCancelView.setOnClickListener(null);
    categoryCancelView = null;
    deleteView.setOnClickListener(null);
    deleteView = null;
    // The fourteen day cells are detached in the same order the constructor bound them.
    dayView1Item.setOnClickListener(null);
    dayView1Item = null;
    dayView2Item.setOnClickListener(null);
    dayView2Item = null;
    dayView3Item.setOnClickListener(null);
    dayView3Item = null;
    dayView4Item.setOnClickListener(null);
    dayView4Item = null;
    dayView5Item.setOnClickListener(null);
    dayView5Item = null;
    dayView6Item.setOnClickListener(null);
    dayView6Item = null;
    dayView7Item.setOnClickListener(null);
    dayView7Item = null;
    dayView8Item.setOnClickListener(null);
    dayView8Item = null;
    dayView9Item.setOnClickListener(null);
    dayView9Item = null;
    dayView10Item.setOnClickListener(null);
    dayView10Item = null;
    dayView11Item.setOnClickListener(null);
    dayView11Item = null;
    dayView12Item.setOnClickListener(null);
    dayView12Item = null;
    dayView13Item.setOnClickListener(null);
    dayView13Item = null;
    dayView14Item.setOnClickListener(null);
    dayView14Item = null;
    // Clears the last listener reference. After this, the instance holds no views and no target.
    allDownloadView.setOnClickListener(null);
    allDownloadView = null;
  }
}
