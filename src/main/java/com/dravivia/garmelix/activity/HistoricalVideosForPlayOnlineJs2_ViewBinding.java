/*
 * Binds views from an inflated layout to fields of HistoricalVideosForPlayOnlineJs2 and routes
 * clicks on selected views to its no-argument handler methods, using ButterKnife's helpers. The
 * constructor searches a root view for each required id and stores the typed views on the target.
 * For each clickable view it also installs a debouncing listener and keeps its own reference to
 * that view. unbind undoes both: it nulls the target's fields, detaches every listener installed
 * here and drops those references, and it can succeed only once per binding. Binding has to happen
 * after the layout exists, because a missing or mistyped view throws while the constructor is
 * still running.
 */
package com.dravivia.garmelix.activity;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dravivia.garmelix.R;
import com.dravivia.garmelix.widget.SignCalendar;

/**
 * Keeps the bound target plus one reference per view that got a click listener, because unbind
 * needs those views again to detach the listeners.
 */
public class HistoricalVideosForPlayOnlineJs2_ViewBinding implements Unbinder {
  /**
   * Non-null only while the binding is live; unbind sets it to null and treats null as the sign
   * that bindings were already cleared.
   */
  private HistoricalVideosForPlayOnlineJs2 target;

  /**
   * Each of these view fields holds a view that received a listener in the constructor and is read
   * again only in unbind. For views that also have a target field, it is the same object stored on
   * the target.
   */
  private View calendarViewsView;

  private View eventMonthLastView;

  private View eventMonthNextView;

  private View actionDeviceViewsView;

  private View actionDateViewsView;

  private View selectAllView;

  private View rightBtnView;

  private View typeAllView;

  private View typeDoorbellView;

  private View typePirView;

  private View typePhoneView;

  private View rightCloudView;

  /**
   * From here down to dayViews14View and allDownloadView, the views have no matching field on the
   * target, so these private references are the only way unbind can reach them to remove their
   * listeners.
   */
  private View backView;

  private View calendarCancelView;

  private View categoryCancelView;

  private View deleteView;

  /**
   * The fourteen day-cell views are tracked one by one because each is wired to its own numbered
   * handler on the target, not to one shared handler taking an index.
   */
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
   * Uses the window's decor view as the search root, so the activity's content view must already
   * be set (for example after setContentView). Otherwise every required lookup fails with an
   * IllegalStateException.
   */
  public HistoricalVideosForPlayOnlineJs2_ViewBinding(HistoricalVideosForPlayOnlineJs2 target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * target is final because each anonymous listener below captures it and calls its methods.
   * source is the root under which every id is looked up.
   */
  public HistoricalVideosForPlayOnlineJs2_ViewBinding(final HistoricalVideosForPlayOnlineJs2 target,
      View source) {
    this.target = target;

    // Reused for every view that needs both a field cast and a click listener, so it only ever
    // holds the view currently being wired.
    View view;
    // findRequiredViewAsType throws IllegalStateException, with the quoted description in its
    // message, if the id is absent under source or the view is not the requested class. Every view
    // in this constructor is therefore mandatory.
    target.mTitleView = Utils.findRequiredViewAsType(source, R.id.title_view, "field 'mTitleView'", RelativeLayout.class);
    target.mActionViews = Utils.findRequiredViewAsType(source, R.id.action_views, "field 'mActionViews'", RelativeLayout.class);
    // The id is given as an integer literal rather than an R.id constant; the lookup and its
    // failure behaviour are otherwise the same as for the other views.
    target.mRecycleView = Utils.findRequiredViewAsType(source, 2131297766, "field 'mRecycleView'", RecyclerView.class);
    target.mEditViews = Utils.findRequiredViewAsType(source, R.id.edit_views, "field 'mEditViews'", RelativeLayout.class);
    target.mPlayViews = Utils.findRequiredViewAsType(source, R.id.play_views, "field 'mPlayViews'", RelativeLayout.class);
    target.mTitle = Utils.findRequiredViewAsType(source, 2131296378, "field 'mTitle'", TextView.class);
    // The view must be declared in the layout as the project's SignCalendar widget (or a
    // subclass), or the type check throws.
    target.mCalendar = Utils.findRequiredViewAsType(source, R.id.calendar, "field 'mCalendar'", SignCalendar.class);
    // Clickable views are fetched untyped first, then cast separately, so the same raw view can be
    // both stored on the target and given a listener. The description names both the field and the
    // method so that an error message identifies either use.
    view = Utils.findRequiredView(source, R.id.calendar_views, "field 'mCalendarViews' and method 'clickCalendarViewsBG'");
    target.mCalendarViews = Utils.castView(view, R.id.calendar_views, "field 'mCalendarViews'", LinearLayout.class);
    // Saved so unbind can call setOnClickListener(null) on exactly this view later.
    calendarViewsView = view;
    // DebouncingOnClickListener filters out rapid repeat clicks, so a quick double tap reaches the
    // handler once. The clicked view p0 is ignored because every handler here takes no arguments.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // The listener holds target through the captured parameter, so the view keeps the activity
        // reachable until unbind removes this listener.
        target.clickCalendarViewsBG();
      }
    });
    target.mCategoryViews = Utils.findRequiredViewAsType(source, R.id.category_views, "field 'mCategoryViews'", RelativeLayout.class);
    // The previous-month and next-month buttons are wired the same way, each to its own click
    // method on the target.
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
    // The devices and date bars in the action area each trigger a separate handler. Their
    // indicator images and title texts below are bound as fields only.
    view = Utils.findRequiredView(source, R.id.action_device_views, "field 'mActionViewsDevices' and method 'clickActionViewsDevices'");
    target.mActionViewsDevices = Utils.castView(view, R.id.action_device_views, "field 'mActionViewsDevices'", RelativeLayout.class);
    actionDeviceViewsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickActionViewsDevices();
      }
    });
    view = Utils.findRequiredView(source, R.id.action_date_views, "field 'mActionViewsDate' and method 'clickActionViewsDate'");
    target.mActionViewsDate = Utils.castView(view, R.id.action_date_views, "field 'mActionViewsDate'", RelativeLayout.class);
    actionDateViewsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickActionViewsDate();
      }
    });
    target.mImgDeviceInditor = Utils.findRequiredViewAsType(source, R.id.action_device_img, "field 'mImgDeviceInditor'", ImageView.class);
    target.mImgDateInditor = Utils.findRequiredViewAsType(source, R.id.action_date_img, "field 'mImgDateInditor'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.select_all, "field 'mSelectAll' and method 'clickSelectAll'");
    target.mSelectAll = Utils.castView(view, R.id.select_all, "field 'mSelectAll'", ImageButton.class);
    selectAllView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickSelectAll();
      }
    });
    // Stored as mRightBtn but dispatched to clickSelectBtn; the field name and the handler name
    // differ, so search by the handler name when tracing this button's behaviour.
    view = Utils.findRequiredView(source, 2131296532, "field 'mRightBtn' and method 'clickSelectBtn'");
    target.mRightBtn = Utils.castView(view, 2131296532, "field 'mRightBtn'", ImageButton.class);
    rightBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickSelectBtn();
      }
    });
    target.mCategoryTitle = Utils.findRequiredViewAsType(source, R.id.action_device, "field 'mCategoryTitle'", TextView.class);
    target.mDateTitle = Utils.findRequiredViewAsType(source, R.id.action_date, "field 'mDateTitle'", TextView.class);
    // Four type buttons (all, doorbell, pir, phone) are bound in sequence, each as an ImageButton
    // with its own handler.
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
    target.mRecycleViewForDevices = Utils.findRequiredViewAsType(source, R.id.recycle_view_devices, "field 'mRecycleViewForDevices'", RecyclerView.class);
    target.mCalendarDate = Utils.findRequiredViewAsType(source, R.id.calendar_date, "field 'mCalendarDate'", TextView.class);
    target.mTopViews = Utils.findRequiredViewAsType(source, 2131298123, "field 'mTopViews'", RelativeLayout.class);
    target.jpegImg = Utils.findRequiredViewAsType(source, R.id.jpeg_img, "field 'jpegImg'", ImageView.class);
    target.mImageViewPlayImg = Utils.findRequiredViewAsType(source, R.id.play_default_img, "field 'mImageViewPlayImg'", ImageView.class);
    // Two LinearLayout containers for the day cells, followed by fourteen numbered sets of text,
    // dot and background views. Index n in each set refers to the same day position.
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
    // The dots are looked up with findRequiredView and no type, so any View subclass in the layout
    // is accepted here.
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
    // Each id is taken verbatim from the layout. For example, the first uses day_bg and the eighth
    // uses day_bg8, so a renamed id in the layout must be mirrored exactly here or the lookup
    // throws.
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
    target.mVideoCount = Utils.findRequiredViewAsType(source, R.id.video_count, "field 'mVideoCount'", TextView.class);
    target.mVideoCountViews = Utils.findRequiredViewAsType(source, R.id.video_count_views, "field 'mVideoCountViews'", RelativeLayout.class);
    target.videoLayout = Utils.findRequiredViewAsType(source, R.id.video_layout, "field 'videoLayout'", LinearLayout.class);
    target.indicatorLayout = Utils.findRequiredViewAsType(source, R.id.indicator_layout, "field 'indicatorLayout'", LinearLayout.class);
    target.vf_main_image = Utils.findRequiredViewAsType(source, R.id.vf_main_image, "field 'vf_main_image'", ViewFlipper.class);
    // Bound as a field only; this class attaches no click listener to it.
    target.download = Utils.findRequiredViewAsType(source, R.id.download, "field 'download'", ImageButton.class);
    // The cloud button is the last view that is both a target field and a click source. Every view
    // after it exists here only to carry a listener.
    view = Utils.findRequiredView(source, R.id.btn_right_cloud, "field 'rightCloud' and method 'clickCloudBtn'");
    target.rightCloud = Utils.castView(view, R.id.btn_right_cloud, "field 'rightCloud'", ImageButton.class);
    rightCloudView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickCloudBtn();
      }
    });
    // Only the method is named in the description because the target has no field for this view.
    // The id is an integer literal like the others above.
    view = Utils.findRequiredView(source, 2131296506, "method 'back'");
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.back();
      }
    });
    // Both cancel controls bind only a click handler, which closes the calendar or the category
    // panel respectively.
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
    // The delete control is wired only for clicks; its handler runs on the target with no
    // information about which view was tapped.
    view = Utils.findRequiredView(source, R.id.delete, "method 'clickDelete'");
    deleteView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickDelete();
      }
    });
    // The day cells map one to one, day_views_1 to dayViews1Click through day_views_14 to
    // dayViews14Click, so reordering the cells in the layout changes which handler a position
    // triggers.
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
    // The final binding in the constructor. Because any earlier missing view throws first,
    // reaching this line means every view above was found and cast successfully.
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
   * Releases everything the constructor set up: the target's fields, the listeners and this
   * object's own view references. A second call throws instead of acting twice.
   */
  @Override
  public void unbind() {
    HistoricalVideosForPlayOnlineJs2 target = this.target;
    // Detects a repeated unbind by the cleared target field and fails loudly rather than
    // dereferencing nulls below.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before any other work, so a nested or later call during or after this method also
    // sees null and throws.
    this.target = null;

    // After this point any target code that reads these fields gets null. Handlers or callbacks
    // running after unbind must not rely on them.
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
    target.mVideoCountViews = null;
    target.videoLayout = null;
    target.indicatorLayout = null;
    target.vf_main_image = null;
    target.download = null;
    // The target-field clearing stops here. Views with no target field are reached only through
    // the private references handled next.
    target.rightCloud = null;

    // Removing the listener breaks the link from the view through the anonymous listener to the
    // target, so a view that outlives this binding no longer keeps the activity alive. Later
    // clicks on it do nothing.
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
    // The back, cancel, delete, day-cell and download-all views are detached the same way, even
    // though the target never held them as fields.
    backView.setOnClickListener(null);
    backView = null;
    calendarCancelView.setOnClickListener(null);
    calendarCancelView = null;
    categoryCancelView.setOnClickListener(null);
    categoryCancelView = null;
    deleteView.setOnClickListener(null);
    deleteView = null;
    // Each day-cell listener is removed individually because each was created as a separate
    // instance calling a different numbered method.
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
    // Last listener removed. After this the binding holds no views and no target, and any further
    // unbind call fails at the null check above.
    allDownloadView.setOnClickListener(null);
    allDownloadView = null;
  }
}
