/*
 * Serves as the data-binding base for the playback screen layout. The concrete binding that
 * inflateInternal returns finds the views and passes them to the constructor. The constructor
 * keeps five of them as public final fields under names of their own. inflate is the entry point
 * an activity calls to build the layout and get this binding back.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.garmelix.doorbell.widget.CountDownView;
import com.garmelix.doorbell.widget.SignCalendar;
import com.garmelix.doorbell.widget.SurfaceViewDrawShape;
import com.garmelix.doorbell.widget.timeruler.ScheduleTimeRulerView;

/**
 * Holds the views of the two-channel online playback layout that the screen reaches through its
 * binding: the ad page, the schedule time ruler, the date title and next-day button, and the list
 * of clips. The other views of the layout are still handed to the constructor, in the order the
 * binding subclass maps them, and are reached by the screen through ButterKnife instead.
 */
public abstract class HistoricalBinding extends ViewDataBinding {
  /**
   * The ad page, taken from the adWebview argument.
   */
  @NonNull
  public final WebView webView;

  /**
   * The same view as the timeRuler argument.
   */
  @NonNull
  public final ScheduleTimeRulerView timeRuler;

  /**
   * Holds the actionDate text view, not videoDate or calendarDate.
   */
  @NonNull
  public final TextView dateText;

  /**
   * Holds the eventMonthNext button; eventMonthNext2 and both Last buttons are not kept.
   */
  @NonNull
  public final ImageButton dateButton;

  /**
   * Holds the recycleView list; recycleViewDevices is not kept.
   */
  @NonNull
  public final RecyclerView recyclerView;

  /**
   * Views are matched to parameters only by position, and many parameters share a type, so an
   * argument order differing from this list would put the wrong views into the fields without any
   * error.
   */
  protected HistoricalBinding(Object bindingComponent, View root, int localFieldCount
     , TextView actionDate, ImageView actionDateImg, RelativeLayout actionDateViews
     , TextView actionDevice, ImageView actionDeviceImg, RelativeLayout actionDeviceViews
     , RelativeLayout actionViews, TextView activityTitle, View adBg, WebView adWebview
     , ProgressBar adsLoading, TextView adsVip, Button allDownload, RelativeLayout bottomViews
     , ImageButton btnLeft, ImageButton btnRight, ImageButton btnRightCloud
     , ImageButton btnRightService, SignCalendar calendar, View calendarCancel
     , TextView calendarDate, RelativeLayout calendarTitleView, LinearLayout calendarViews
     , LinearLayout calendarWeekdays, View categoryCancel, RelativeLayout categoryViews
     , View clickView, CountDownView countDownView, TextView day1, TextView day10, TextView day11
     , TextView day12, TextView day13, TextView day14, TextView day2, TextView day3, TextView day4
     , TextView day5, TextView day6, TextView day7, TextView day8, TextView day9, ImageView dayBg
     , ImageView dayBg10, ImageView dayBg11, ImageView dayBg12, ImageView dayBg13, ImageView dayBg14
     , ImageView dayBg2, ImageView dayBg3, ImageView dayBg4, ImageView dayBg5, ImageView dayBg6
     , ImageView dayBg7, ImageView dayBg8, ImageView dayBg9, RelativeLayout dayViews1
     , RelativeLayout dayViews10, RelativeLayout dayViews11, RelativeLayout dayViews12
     , RelativeLayout dayViews13, RelativeLayout dayViews14, RelativeLayout dayViews2
     , RelativeLayout dayViews3, RelativeLayout dayViews4, RelativeLayout dayViews5
     , RelativeLayout dayViews6, RelativeLayout dayViews7, RelativeLayout dayViews8
     , RelativeLayout dayViews9, LinearLayout daysViews, LinearLayout daysViews2, ImageButton delete
     , View dot1, View dot10, View dot11, View dot12, View dot13, View dot14, View dot2, View dot3
     , View dot4, View dot5, View dot6, View dot7, View dot8, View dot9, ImageButton download
     , TextView durationTv, RelativeLayout editViews, ImageButton eventMonthLast
     , ImageButton eventMonthLast2, ImageButton eventMonthNext, ImageButton eventMonthNext2
     , FrameLayout flHolder, TextView flImg, ImageButton fullScreen, ImageButton playBack5
     , ImageView playDefaultImg, ImageButton playFont5, ImageButton playPause
     , SurfaceView playSurface, SurfaceView playSurface2, RelativeLayout playViews
     , TextView progressTv, ProgressBar progressbar, RecyclerView recycleView
     , RecyclerView recycleViewDevices, ImageButton selectAll, SurfaceViewDrawShape surfaceDrawShape
     , ScheduleTimeRulerView timeRuler, RelativeLayout titleView, RelativeLayout topViews
     , ImageButton typeAll, ImageButton typeDoorbell, ImageButton typePhone, ImageButton typePir
     , TextView videoCount, RelativeLayout videoCountViews, TextView videoDate
     , LinearLayout videoLayout) {
    // Hands the component, the root and the number of observed fields to ViewDataBinding before
    // the fields are assigned.
    super(bindingComponent, root, localFieldCount);
    this.webView = adWebview;
    this.timeRuler = timeRuler;
    this.dateText = actionDate;
    this.dateButton = eventMonthNext;
    this.recyclerView = recycleView;
  }

  /**
   * Inflates the layout with the default binding component, as an activity does before passing
   * getRoot() to setContentView.
   */
  @NonNull
  public static HistoricalBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent with attachToRoot false inflates the root detached; the default component's
    // mapper supplies the concrete binding for this layout id.
    return inflateInternal(inflater, com.dravivia.garmelix.R.layout.activity_historical2_channel_msgs_mediaplayer_play_online, null, false, DataBindingUtil.getDefaultComponent());
  }
}
