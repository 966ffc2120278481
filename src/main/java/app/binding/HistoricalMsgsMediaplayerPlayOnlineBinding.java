/*
 * Exposes each view passed to its constructor as a public final field: text views, images, image
 * buttons, layout rows, dividers, two surface views, two recycler lists, a progress bar and three
 * custom widgets. The protected constructor hands the binding component, root view and observed
 * local field count to ViewDataBinding, then copies every other argument into its field in
 * signature order. The two static factories at the end load one fixed layout resource through
 * inflateInternal. inflateDefault fills in DataBindingUtil's default component and delegates to
 * inflate, so both factories give the same kind of binding. Apart from the factories the class has
 * no methods, and its fields cannot be reassigned after construction.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.garmelix.doorbell.widget.SignCalendar;
import com.garmelix.doorbell.widget.SurfaceViewDrawShape;
import com.garmelix.doorbell.widget.timeruler.ScheduleTimeRulerView;

/**
 * The class is abstract, so it cannot be instantiated directly, and the factories below are the
 * only way this file gives to get one. A subclass has to call the protected constructor with every
 * view in exactly the order it declares.
 */
public abstract class HistoricalMsgsMediaplayerPlayOnlineBinding extends ViewDataBinding {
  /**
   * The first TextView argument lands here. The text fields then count on from Second, so
   * mediaTextSecond takes paramTextView2 and mediaTextNineteenth takes paramTextView19.
   */
  @NonNull
  public final TextView mediaTitleText;

  @NonNull
  public final ImageView mediaImageFirst;

  /**
   * Row numbering stays in step with the parameters: paramRelativeLayout1 fills mediaRowFirst and
   * paramRelativeLayout25 fills mediaRowTwentyFifth.
   */
  @NonNull
  public final RelativeLayout mediaRowFirst;

  @NonNull
  public final TextView mediaTextSecond;

  @NonNull
  public final ImageView mediaImageSecond;

  @NonNull
  public final RelativeLayout mediaRowSecond;

  @NonNull
  public final RelativeLayout mediaRowThird;

  @NonNull
  public final TextView mediaTextThird;

  @NonNull
  public final TextView mediaTextFourth;

  /**
   * This is the only plain Button among the arguments. Button extends TextView, so setText works
   * on it, while the ImageButtons extend ImageView and have no text API.
   */
  @NonNull
  public final Button mediaButton;

  @NonNull
  public final RelativeLayout mediaRowFourth;

  /**
   * paramImageButton1 through paramImageButton4 fill play, previous, next and stop. The other
   * fifteen ImageButtons are spread further down the signature, ending with paramImageButton19 in
   * mediaCaptureButton.
   */
  @NonNull
  public final ImageButton mediaPlayButton;

  @NonNull
  public final ImageButton mediaPrevButton;

  @NonNull
  public final ImageButton mediaNextButton;

  @NonNull
  public final ImageButton mediaStopButton;

  /**
   * Typed as the custom SignCalendar widget rather than a platform view, so callers reach its own
   * methods through this field without casting.
   */
  @NonNull
  public final SignCalendar mediaCalendar;

  /**
   * Dividers are typed as plain View. paramView1 through paramView17 fill mediaDividerFirst
   * through mediaDividerSeventeenth in order. None of them is the root view, which arrives
   * separately as paramView and goes only to the superclass.
   */
  @NonNull
  public final View mediaDividerFirst;

  @NonNull
  public final TextView mediaTextFifth;

  @NonNull
  public final RelativeLayout mediaRowFifth;

  /**
   * LinearLayout arguments 1 and 2 arrive one after the other. Argument 3 and 4 come after the
   * twentieth row, and argument 5 is the very last parameter.
   */
  @NonNull
  public final LinearLayout mediaLinearFirst;

  @NonNull
  public final LinearLayout mediaLinearSecond;

  @NonNull
  public final View mediaDividerSecond;

  @NonNull
  public final RelativeLayout mediaRowSixth;

  @NonNull
  public final View mediaDividerThird;

  @NonNull
  public final TextView mediaTextSixth;

  @NonNull
  public final TextView mediaTextSeventh;

  @NonNull
  public final TextView mediaTextEighth;

  @NonNull
  public final TextView mediaTextNinth;

  @NonNull
  public final TextView mediaTextTenth;

  @NonNull
  public final TextView mediaTextEleventh;

  @NonNull
  public final TextView mediaTextTwelfth;

  @NonNull
  public final TextView mediaTextThirteenth;

  @NonNull
  public final TextView mediaTextFourteenth;

  @NonNull
  public final TextView mediaTextFifteenth;

  @NonNull
  public final TextView mediaTextSixteenth;

  @NonNull
  public final TextView mediaTextSeventeenth;

  @NonNull
  public final TextView mediaTextEighteenth;

  @NonNull
  public final TextView mediaTextNineteenth;

  @NonNull
  public final ImageView mediaImageThird;

  @NonNull
  public final ImageView mediaImageFourth;

  @NonNull
  public final ImageView mediaImageFifth;

  @NonNull
  public final ImageView mediaImageSixth;

  @NonNull
  public final ImageView mediaImageSeventh;

  @NonNull
  public final ImageView mediaImageEighth;

  @NonNull
  public final ImageView mediaImageNinth;

  @NonNull
  public final ImageView mediaImageTenth;

  @NonNull
  public final ImageView mediaImageEleventh;

  @NonNull
  public final ImageView mediaImageTwelfth;

  @NonNull
  public final ImageView mediaImageThirteenth;

  @NonNull
  public final ImageView mediaImageFourteenth;

  @NonNull
  public final ImageView mediaImageFifteenth;

  @NonNull
  public final ImageView mediaImageSixteenth;

  @NonNull
  public final RelativeLayout mediaRowSeventh;

  @NonNull
  public final RelativeLayout mediaRowEighth;

  @NonNull
  public final RelativeLayout mediaRowNinth;

  @NonNull
  public final RelativeLayout mediaRowTenth;

  @NonNull
  public final RelativeLayout mediaRowEleventh;

  @NonNull
  public final RelativeLayout mediaRowTwelfth;

  @NonNull
  public final RelativeLayout mediaRowThirteenth;

  @NonNull
  public final RelativeLayout mediaRowFourteenth;

  @NonNull
  public final RelativeLayout mediaRowFifteenth;

  @NonNull
  public final RelativeLayout mediaRowSixteenth;

  @NonNull
  public final RelativeLayout mediaRowSeventeenth;

  @NonNull
  public final RelativeLayout mediaRowEighteenth;

  @NonNull
  public final RelativeLayout mediaRowNineteenth;

  @NonNull
  public final RelativeLayout mediaRowTwentieth;

  @NonNull
  public final LinearLayout mediaLinearThird;

  @NonNull
  public final LinearLayout mediaLinearFourth;

  @NonNull
  public final ImageButton mediaBackButton;

  @NonNull
  public final View mediaDividerFourth;

  @NonNull
  public final View mediaDividerFifth;

  @NonNull
  public final View mediaDividerSixth;

  @NonNull
  public final View mediaDividerSeventh;

  @NonNull
  public final View mediaDividerEighth;

  @NonNull
  public final View mediaDividerNinth;

  @NonNull
  public final View mediaDividerTenth;

  @NonNull
  public final View mediaDividerEleventh;

  @NonNull
  public final View mediaDividerTwelfth;

  @NonNull
  public final View mediaDividerThirteenth;

  @NonNull
  public final View mediaDividerFourteenth;

  @NonNull
  public final View mediaDividerFifteenth;

  @NonNull
  public final View mediaDividerSixteenth;

  @NonNull
  public final View mediaDividerSeventeenth;

  @NonNull
  public final ImageButton mediaMoreButton;

  /**
   * The text-field numbering skips Twentieth. This field takes paramTextView20, and every later
   * text field runs one ahead of its parameter, so mediaTextTwentyFifth takes paramTextView24.
   */
  @NonNull
  public final TextView mediaTextTwentyFirst;

  @NonNull
  public final RelativeLayout mediaRowTwentyFirst;

  @NonNull
  public final ImageButton mediaVolumeButton;

  @NonNull
  public final ImageButton mediaFullscreenButton;

  @NonNull
  public final ImageButton mediaRepeatButton;

  @NonNull
  public final ImageButton mediaShareButton;

  @NonNull
  public final TextView mediaTextTwentySecond;

  @NonNull
  public final ImageButton mediaSpeedButton;

  @NonNull
  public final ImageButton mediaMuteButton;

  /**
   * Unlike the text fields, image numbering stays aligned throughout: paramImageView17 goes to
   * mediaImageSeventeenth.
   */
  @NonNull
  public final ImageView mediaImageSeventeenth;

  @NonNull
  public final ImageButton mediaZoomButton;

  @NonNull
  public final ImageButton mediaRotateButton;

  /**
   * There are two separate SurfaceView fields. A SurfaceView draws on its own surface, whose life
   * follows its SurfaceHolder callbacks and not this binding, so holding the reference here does
   * not keep a surface valid.
   */
  @NonNull
  public final SurfaceView mediaSurfaceFirst;

  @NonNull
  public final SurfaceView mediaSurfaceSecond;

  @NonNull
  public final RelativeLayout mediaRowTwentySecond;

  @NonNull
  public final TextView mediaTextTwentyThird;

  /**
   * This is the only ProgressBar argument. It is stored like every other view, and this class
   * never changes its visibility or progress.
   */
  @NonNull
  public final ProgressBar mediaLoadingBar;

  /**
   * Neither RecyclerView is given an adapter or layout manager here. Without both, a RecyclerView
   * lays out and shows no items, so calling code has to set them.
   */
  @NonNull
  public final RecyclerView mediaListFirst;

  @NonNull
  public final RecyclerView mediaListSecond;

  @NonNull
  public final ImageButton mediaCloseButton;

  /**
   * SurfaceViewDrawShape and the ScheduleTimeRulerView below are kept as their exact custom types,
   * so their own methods are callable without a cast.
   */
  @NonNull
  public final SurfaceViewDrawShape mediaDrawShape;

  @NonNull
  public final ScheduleTimeRulerView mediaTimeRuler;

  @NonNull
  public final RelativeLayout mediaRowTwentyThird;

  @NonNull
  public final RelativeLayout mediaRowTwentyFourth;

  @NonNull
  public final ImageButton mediaPauseButton;

  @NonNull
  public final ImageButton mediaForwardButton;

  @NonNull
  public final ImageButton mediaRewindButton;

  @NonNull
  public final ImageButton mediaCaptureButton;

  @NonNull
  public final TextView mediaTextTwentyFourth;

  @NonNull
  public final RelativeLayout mediaRowTwentyFifth;

  @NonNull
  public final TextView mediaTextTwentyFifth;

  /**
   * This is the last field and the last constructor argument. Adding a view means adding a field,
   * a parameter at the matching position and an assignment, because Java requires each final field
   * to be assigned exactly once in the constructor or compilation fails.
   */
  @NonNull
  public final LinearLayout mediaLinearFifth;

  protected HistoricalMsgsMediaplayerPlayOnlineBinding(Object paramObject, View paramView, int paramInt, TextView paramTextView1, ImageView paramImageView1, RelativeLayout paramRelativeLayout1, TextView paramTextView2, ImageView paramImageView2, RelativeLayout paramRelativeLayout2, RelativeLayout paramRelativeLayout3, TextView paramTextView3, TextView paramTextView4, Button paramButton, RelativeLayout paramRelativeLayout4, ImageButton paramImageButton1, ImageButton paramImageButton2, ImageButton paramImageButton3, ImageButton paramImageButton4, SignCalendar paramSignCalendar, View paramView1, TextView paramTextView5, RelativeLayout paramRelativeLayout5, LinearLayout paramLinearLayout1, LinearLayout paramLinearLayout2, View paramView2, RelativeLayout paramRelativeLayout6, View paramView3, TextView paramTextView6, TextView paramTextView7, TextView paramTextView8, TextView paramTextView9, TextView paramTextView10, TextView paramTextView11, TextView paramTextView12, TextView paramTextView13, TextView paramTextView14, TextView paramTextView15, TextView paramTextView16, TextView paramTextView17, TextView paramTextView18, TextView paramTextView19, ImageView paramImageView3, ImageView paramImageView4, ImageView paramImageView5, ImageView paramImageView6, ImageView paramImageView7, ImageView paramImageView8, ImageView paramImageView9, ImageView paramImageView10, ImageView paramImageView11, ImageView paramImageView12, ImageView paramImageView13, ImageView paramImageView14, ImageView paramImageView15, ImageView paramImageView16, RelativeLayout paramRelativeLayout7, RelativeLayout paramRelativeLayout8, RelativeLayout paramRelativeLayout9, RelativeLayout paramRelativeLayout10, RelativeLayout paramRelativeLayout11, RelativeLayout paramRelativeLayout12, RelativeLayout paramRelativeLayout13, RelativeLayout paramRelativeLayout14, RelativeLayout paramRelativeLayout15, RelativeLayout paramRelativeLayout16, RelativeLayout paramRelativeLayout17, RelativeLayout paramRelativeLayout18, RelativeLayout paramRelativeLayout19, RelativeLayout paramRelativeLayout20, LinearLayout paramLinearLayout3, LinearLayout paramLinearLayout4, ImageButton paramImageButton5, View paramView4, View paramView5, View paramView6, View paramView7, View paramView8, View paramView9, View paramView10, View paramView11, View paramView12, View paramView13, View paramView14, View paramView15, View paramView16, View paramView17, ImageButton paramImageButton6, TextView paramTextView20, RelativeLayout paramRelativeLayout21, ImageButton paramImageButton7, ImageButton paramImageButton8, ImageButton paramImageButton9, ImageButton paramImageButton10, TextView paramTextView21, ImageButton paramImageButton11, ImageButton paramImageButton12, ImageView paramImageView17, ImageButton paramImageButton13, ImageButton paramImageButton14, SurfaceView paramSurfaceView1, SurfaceView paramSurfaceView2, RelativeLayout paramRelativeLayout22, TextView paramTextView22, ProgressBar paramProgressBar, RecyclerView paramRecyclerView1, RecyclerView paramRecyclerView2, ImageButton paramImageButton15, SurfaceViewDrawShape paramSurfaceViewDrawShape, ScheduleTimeRulerView paramScheduleTimeRulerView, RelativeLayout paramRelativeLayout23, RelativeLayout paramRelativeLayout24, ImageButton paramImageButton16, ImageButton paramImageButton17, ImageButton paramImageButton18, ImageButton paramImageButton19, TextView paramTextView23, RelativeLayout paramRelativeLayout25, TextView paramTextView24, LinearLayout paramLinearLayout5) {
    // The first three arguments go to ViewDataBinding: the binding component, the root view and
    // the number of local fields the binding observes. Java requires this call before any field
    // assignment.
    super(paramObject, paramView, paramInt);
    // Each assignment stores a reference to the same view object the caller passed; nothing is
    // copied. The order matches the parameter list, which makes a misplaced argument easier to
    // spot.
    this.mediaTitleText = paramTextView1;
    this.mediaImageFirst = paramImageView1;
    this.mediaRowFirst = paramRelativeLayout1;
    this.mediaTextSecond = paramTextView2;
    this.mediaImageSecond = paramImageView2;
    this.mediaRowSecond = paramRelativeLayout2;
    this.mediaRowThird = paramRelativeLayout3;
    this.mediaTextThird = paramTextView3;
    this.mediaTextFourth = paramTextView4;
    this.mediaButton = paramButton;
    this.mediaRowFourth = paramRelativeLayout4;
    this.mediaPlayButton = paramImageButton1;
    this.mediaPrevButton = paramImageButton2;
    this.mediaNextButton = paramImageButton3;
    this.mediaStopButton = paramImageButton4;
    this.mediaCalendar = paramSignCalendar;
    this.mediaDividerFirst = paramView1;
    this.mediaTextFifth = paramTextView5;
    this.mediaRowFifth = paramRelativeLayout5;
    this.mediaLinearFirst = paramLinearLayout1;
    this.mediaLinearSecond = paramLinearLayout2;
    this.mediaDividerSecond = paramView2;
    this.mediaRowSixth = paramRelativeLayout6;
    this.mediaDividerThird = paramView3;
    this.mediaTextSixth = paramTextView6;
    this.mediaTextSeventh = paramTextView7;
    this.mediaTextEighth = paramTextView8;
    this.mediaTextNinth = paramTextView9;
    this.mediaTextTenth = paramTextView10;
    this.mediaTextEleventh = paramTextView11;
    this.mediaTextTwelfth = paramTextView12;
    this.mediaTextThirteenth = paramTextView13;
    this.mediaTextFourteenth = paramTextView14;
    this.mediaTextFifteenth = paramTextView15;
    this.mediaTextSixteenth = paramTextView16;
    this.mediaTextSeventeenth = paramTextView17;
    this.mediaTextEighteenth = paramTextView18;
    // paramTextView19 is the last text argument before the run of images. The next text argument,
    // paramTextView20, appears much later and lands in mediaTextTwentyFirst.
    this.mediaTextNineteenth = paramTextView19;
    this.mediaImageThird = paramImageView3;
    this.mediaImageFourth = paramImageView4;
    this.mediaImageFifth = paramImageView5;
    this.mediaImageSixth = paramImageView6;
    this.mediaImageSeventh = paramImageView7;
    this.mediaImageEighth = paramImageView8;
    this.mediaImageNinth = paramImageView9;
    this.mediaImageTenth = paramImageView10;
    this.mediaImageEleventh = paramImageView11;
    this.mediaImageTwelfth = paramImageView12;
    this.mediaImageThirteenth = paramImageView13;
    this.mediaImageFourteenth = paramImageView14;
    this.mediaImageFifteenth = paramImageView15;
    this.mediaImageSixteenth = paramImageView16;
    this.mediaRowSeventh = paramRelativeLayout7;
    this.mediaRowEighth = paramRelativeLayout8;
    this.mediaRowNinth = paramRelativeLayout9;
    this.mediaRowTenth = paramRelativeLayout10;
    this.mediaRowEleventh = paramRelativeLayout11;
    this.mediaRowTwelfth = paramRelativeLayout12;
    this.mediaRowThirteenth = paramRelativeLayout13;
    this.mediaRowFourteenth = paramRelativeLayout14;
    this.mediaRowFifteenth = paramRelativeLayout15;
    this.mediaRowSixteenth = paramRelativeLayout16;
    this.mediaRowSeventeenth = paramRelativeLayout17;
    this.mediaRowEighteenth = paramRelativeLayout18;
    this.mediaRowNineteenth = paramRelativeLayout19;
    // RelativeLayout arguments 7 through 20 form one unbroken run, assigned to the seventh through
    // twentieth row fields in order.
    this.mediaRowTwentieth = paramRelativeLayout20;
    this.mediaLinearThird = paramLinearLayout3;
    this.mediaLinearFourth = paramLinearLayout4;
    // paramImageButton5 sits between the linear layouts and the divider run. Its place in the
    // signature, not its number, decides which argument slot a caller must fill.
    this.mediaBackButton = paramImageButton5;
    this.mediaDividerFourth = paramView4;
    this.mediaDividerFifth = paramView5;
    this.mediaDividerSixth = paramView6;
    this.mediaDividerSeventh = paramView7;
    this.mediaDividerEighth = paramView8;
    this.mediaDividerNinth = paramView9;
    this.mediaDividerTenth = paramView10;
    this.mediaDividerEleventh = paramView11;
    this.mediaDividerTwelfth = paramView12;
    this.mediaDividerThirteenth = paramView13;
    this.mediaDividerFourteenth = paramView14;
    this.mediaDividerFifteenth = paramView15;
    this.mediaDividerSixteenth = paramView16;
    this.mediaDividerSeventeenth = paramView17;
    this.mediaMoreButton = paramImageButton6;
    this.mediaTextTwentyFirst = paramTextView20;
    this.mediaRowTwentyFirst = paramRelativeLayout21;
    this.mediaVolumeButton = paramImageButton7;
    this.mediaFullscreenButton = paramImageButton8;
    this.mediaRepeatButton = paramImageButton9;
    this.mediaShareButton = paramImageButton10;
    this.mediaTextTwentySecond = paramTextView21;
    this.mediaSpeedButton = paramImageButton11;
    this.mediaMuteButton = paramImageButton12;
    this.mediaImageSeventeenth = paramImageView17;
    this.mediaZoomButton = paramImageButton13;
    this.mediaRotateButton = paramImageButton14;
    // The two SurfaceViews are assigned back to back. Passing them in reverse order would swap
    // which field holds which surface, with no compile error.
    this.mediaSurfaceFirst = paramSurfaceView1;
    this.mediaSurfaceSecond = paramSurfaceView2;
    this.mediaRowTwentySecond = paramRelativeLayout22;
    this.mediaTextTwentyThird = paramTextView22;
    this.mediaLoadingBar = paramProgressBar;
    this.mediaListFirst = paramRecyclerView1;
    this.mediaListSecond = paramRecyclerView2;
    this.mediaCloseButton = paramImageButton15;
    this.mediaDrawShape = paramSurfaceViewDrawShape;
    this.mediaTimeRuler = paramScheduleTimeRulerView;
    this.mediaRowTwentyThird = paramRelativeLayout23;
    this.mediaRowTwentyFourth = paramRelativeLayout24;
    this.mediaPauseButton = paramImageButton16;
    this.mediaForwardButton = paramImageButton17;
    this.mediaRewindButton = paramImageButton18;
    this.mediaCaptureButton = paramImageButton19;
    this.mediaTextTwentyFourth = paramTextView23;
    this.mediaRowTwentyFifth = paramRelativeLayout25;
    this.mediaTextTwentyFifth = paramTextView24;
    this.mediaLinearFifth = paramLinearLayout5;
  }

  @Deprecated
  @NonNull
  public static HistoricalMsgsMediaplayerPlayOnlineBinding inflate(@NonNull LayoutInflater paramLayoutInflater, @Nullable Object paramObject) {
    // The parent is null and the attach flag is false, so the root comes back detached. Its
    // layout_ attributes are not resolved against any container until the caller adds it
    // somewhere. inflateInternal's generic return is cast to this class, so the layout must map to
    // a subclass of it.
    return inflateInternal(paramLayoutInflater, com.dravivia.garmelix.R.layout.activity_historical2_msgs_mediaplayer_play_online, null, false, paramObject);
  }

  /**
   * DataBindingUtil.getDefaultComponent returns the process-wide component, which is null unless
   * setDefaultComponent was called earlier. Either way the call ends up in the deprecated inflate
   * above.
   */
  @NonNull
  public static HistoricalMsgsMediaplayerPlayOnlineBinding inflateDefault(@NonNull LayoutInflater paramLayoutInflater) {
    return inflate(paramLayoutInflater, DataBindingUtil.getDefaultComponent());
  }
}
