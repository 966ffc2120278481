/*
 * Exposes the views of the layout its factories inflate as public final fields. Besides plain
 * views it holds two nested values typed InfoTextBase and MotionSettingsBase. The protected
 * constructor forwards the binding component, root view and observed local field count to
 * ViewDataBinding, then assigns each remaining argument to its field in parameter order. The two
 * static factories load one fixed layout resource through inflateInternal, and inflateDefault
 * supplies DataBindingUtil's default component before delegating to the deprecated inflate.
 * Nothing can be reassigned after construction, and the class has no behavior beyond storing
 * references.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.github.ybq.android.spinkit.SpinKitView;
import com.garmelix.doorbell.widget.VoiceBubbleSeekBar;
import com.garmelix.doorbell.widget.view.ICloudCircleProgressView;

/**
 * The class is abstract, so objects come from inflateInternal's result, not direct construction.
 * The fields are declared after the constructor. Java allows this because a blank final field only
 * has to be definitely assigned in each constructor; where it is declared does not matter.
 */
public abstract class MainSettingInfoBinding extends ViewDataBinding {
  protected MainSettingInfoBinding(Object paramObject, View paramView, int paramInt, TextView paramTextView1, RelativeLayout paramRelativeLayout1, Switch paramSwitch1, RelativeLayout paramRelativeLayout2, ImageView paramImageView1, ImageButton paramImageButton1, ICloudCircleProgressView paramICloudCircleProgressView, RelativeLayout paramRelativeLayout3, TextView paramTextView2, TextView paramTextView3, ImageView paramImageView2, TextView paramTextView4, TextView paramTextView5, TextView paramTextView6, RelativeLayout paramRelativeLayout4, TextView paramTextView7, TextView paramTextView8, RelativeLayout paramRelativeLayout5, TextView paramTextView9, ImageView paramImageView3, RelativeLayout paramRelativeLayout6, LinearLayout paramLinearLayout1, ImageView paramImageView4, TextView paramTextView10, ImageView paramImageView5, RelativeLayout paramRelativeLayout7, RelativeLayout paramRelativeLayout8, TextView paramTextView11, TextView paramTextView12, RelativeLayout paramRelativeLayout9, LinearLayout paramLinearLayout2, RelativeLayout paramRelativeLayout10, LinearLayout paramLinearLayout3, LinearLayout paramLinearLayout4, ImageView paramImageView6, ImageView paramImageView7, ImageView paramImageView8, LinearLayout paramLinearLayout5, InfoTextBase paramInfoTextBase, MotionSettingsBase paramMotionSettingsBase, ConstraintLayout paramConstraintLayout, ImageView paramImageView9, RelativeLayout paramRelativeLayout11, Switch paramSwitch2, SwitchCompat paramSwitchCompat1, SwitchCompat paramSwitchCompat2, TextView paramTextView13, SwitchCompat paramSwitchCompat3, TextView paramTextView14, RelativeLayout paramRelativeLayout12, LinearLayout paramLinearLayout6, LinearLayout paramLinearLayout7, TextView paramTextView15, ImageView paramImageView10, TextView paramTextView16, TextView paramTextView17, ImageView paramImageView11, SwitchCompat paramSwitchCompat4, LinearLayout paramLinearLayout8, ImageView paramImageView12, TextView paramTextView18, TextView paramTextView19, TextView paramTextView20, TextView paramTextView21, RelativeLayout paramRelativeLayout13, TextView paramTextView22, TextView paramTextView23, RelativeLayout paramRelativeLayout14, RelativeLayout paramRelativeLayout15, TextView paramTextView24, TextView paramTextView25, RelativeLayout paramRelativeLayout16, ImageView paramImageView13, RelativeLayout paramRelativeLayout17, TextView paramTextView26, TextView paramTextView27, TextView paramTextView28, TextView paramTextView29, SpinKitView paramSpinKitView, NestedScrollView paramNestedScrollView, LinearLayout paramLinearLayout9, RecyclerView paramRecyclerView1, LinearLayout paramLinearLayout10, RelativeLayout paramRelativeLayout18, ImageView paramImageView14, LinearLayout paramLinearLayout11, ImageView paramImageView15, VoiceBubbleSeekBar paramVoiceBubbleSeekBar, TextView paramTextView30, RelativeLayout paramRelativeLayout19, RecyclerView paramRecyclerView2, RelativeLayout paramRelativeLayout20, TextView paramTextView31, RelativeLayout paramRelativeLayout21, RelativeLayout paramRelativeLayout22, TextView paramTextView32, LinearLayout paramLinearLayout12, RelativeLayout paramRelativeLayout23, ImageView paramImageView16, TextView paramTextView33, TextView paramTextView34, TextView paramTextView35, ImageButton paramImageButton2, RelativeLayout paramRelativeLayout24, TextView paramTextView36, ImageView paramImageView17, ImageView paramImageView18, TextView paramTextView37, ProgressBar paramProgressBar, TextView paramTextView38, TextView paramTextView39, TextView paramTextView40, Button paramButton, RelativeLayout paramRelativeLayout25) {
    // Java requires this super call first. It passes the binding component, the root view and the
    // count of observed local fields to ViewDataBinding, which keeps the root; no field in this
    // class holds paramView.
    super(paramObject, paramView, paramInt);
    // Assignment follows the signature order. Because every field is final, each must receive
    // exactly one assignment here, and deleting one of these lines is a compile error rather than
    // a silent null.
    this.settingTextFirst = paramTextView1;
    this.settingRowFirst = paramRelativeLayout1;
    this.settingSwitchFirst = paramSwitch1;
    this.settingRowSecond = paramRelativeLayout2;
    this.settingImageFirst = paramImageView1;
    // paramImageButton1 fills settingButtonFirst. The only other ImageButton, paramImageButton2,
    // is assigned much further down, to settingBackButton.
    this.settingButtonFirst = paramImageButton1;
    // ICloudCircleProgressView is received as its exact custom type, so its own methods can be
    // called through this field without a cast.
    this.settingProgressCloud = paramICloudCircleProgressView;
    this.settingRowThird = paramRelativeLayout3;
    this.settingTextSecond = paramTextView2;
    this.settingTextThird = paramTextView3;
    this.settingImageSecond = paramImageView2;
    this.settingTextFourth = paramTextView4;
    this.settingTextFifth = paramTextView5;
    this.settingTextSixth = paramTextView6;
    this.settingRowFourth = paramRelativeLayout4;
    this.settingTextSeventh = paramTextView7;
    this.settingTextEighth = paramTextView8;
    this.settingRowFifth = paramRelativeLayout5;
    this.settingTextNinth = paramTextView9;
    this.settingImageThird = paramImageView3;
    this.settingRowSixth = paramRelativeLayout6;
    this.settingLinearFirst = paramLinearLayout1;
    this.settingImageFourth = paramImageView4;
    this.settingTextTenth = paramTextView10;
    this.settingImageFifth = paramImageView5;
    this.settingRowSeventh = paramRelativeLayout7;
    this.settingRowEighth = paramRelativeLayout8;
    this.settingTextEleventh = paramTextView11;
    this.settingTextTwelfth = paramTextView12;
    this.settingRowNinth = paramRelativeLayout9;
    this.settingLinearSecond = paramLinearLayout2;
    this.settingRowTenth = paramRelativeLayout10;
    this.settingLinearThird = paramLinearLayout3;
    this.settingLinearFourth = paramLinearLayout4;
    this.settingImageSixth = paramImageView6;
    this.settingImageSeventh = paramImageView7;
    this.settingImageEighth = paramImageView8;
    this.settingLinearFifth = paramLinearLayout5;
    // The two nested values are stored alongside plain views. Their types have no import, so Java
    // resolves them from this same package.
    this.includedItemBinding = paramInfoTextBase;
    this.includedPanelBinding = paramMotionSettingsBase;
    // Despite the root-like name, the root kept by the superclass is paramView. Whether the two
    // are the same object depends entirely on what the caller passes.
    this.settingRootView = paramConstraintLayout;
    this.settingImageNinth = paramImageView9;
    this.settingRowEleventh = paramRelativeLayout11;
    // settingSwitchFirst and settingSwitchSecond are platform Switches, while the four compat
    // toggles are AppCompat's SwitchCompat. Neither type can be cast to the other, so code that
    // handles both kinds must go through their shared CompoundButton API.
    this.settingSwitchSecond = paramSwitch2;
    this.settingSwitchCompatFirst = paramSwitchCompat1;
    this.settingSwitchCompatSecond = paramSwitchCompat2;
    this.settingTextThirteenth = paramTextView13;
    this.settingSwitchCompatThird = paramSwitchCompat3;
    this.settingTextFourteenth = paramTextView14;
    this.settingRowTwelfth = paramRelativeLayout12;
    this.settingLinearSixth = paramLinearLayout6;
    this.settingLinearSeventh = paramLinearLayout7;
    this.settingTextFifteenth = paramTextView15;
    this.settingImageTenth = paramImageView10;
    this.settingTextSixteenth = paramTextView16;
    this.settingTextSeventeenth = paramTextView17;
    this.settingImageEleventh = paramImageView11;
    this.settingSwitchCompatFourth = paramSwitchCompat4;
    this.settingLinearEighth = paramLinearLayout8;
    this.settingImageTwelfth = paramImageView12;
    this.settingTextEighteenth = paramTextView18;
    this.settingTextNineteenth = paramTextView19;
    this.settingTextTwentieth = paramTextView20;
    this.settingTextTwentyFirst = paramTextView21;
    this.settingRowThirteenth = paramRelativeLayout13;
    this.settingTextTwentySecond = paramTextView22;
    this.settingTextTwentyThird = paramTextView23;
    this.settingRowFourteenth = paramRelativeLayout14;
    this.settingRowFifteenth = paramRelativeLayout15;
    this.settingTextTwentyFourth = paramTextView24;
    this.settingTextTwentyFifth = paramTextView25;
    this.settingRowSixteenth = paramRelativeLayout16;
    this.settingImageThirteenth = paramImageView13;
    this.settingRowSeventeenth = paramRelativeLayout17;
    this.settingTextTwentySixth = paramTextView26;
    this.settingTextTwentySeventh = paramTextView27;
    this.settingTextTwentyEighth = paramTextView28;
    this.settingTextTwentyNinth = paramTextView29;
    // Holds the SpinKitView from the spinkit library imported above. It is a separate field from
    // both progress views and the ProgressBar.
    this.settingSpinner = paramSpinKitView;
    this.settingScrollView = paramNestedScrollView;
    this.settingLinearNinth = paramLinearLayout9;
    this.settingRecyclerFirst = paramRecyclerView1;
    this.settingLinearTenth = paramLinearLayout10;
    this.settingRowEighteenth = paramRelativeLayout18;
    this.settingImageFourteenth = paramImageView14;
    this.settingLinearEleventh = paramLinearLayout11;
    this.settingImageFifteenth = paramImageView15;
    // VoiceBubbleSeekBar is stored as its exact custom type, so its own methods are reachable
    // without casting.
    this.settingVoiceSeekBar = paramVoiceBubbleSeekBar;
    // Text numbering stays in step with the parameters from start to end: paramTextView30 goes to
    // settingTextThirtieth and paramTextView40 to settingTextFortieth.
    this.settingTextThirtieth = paramTextView30;
    this.settingRowNineteenth = paramRelativeLayout19;
    this.settingRecyclerSecond = paramRecyclerView2;
    this.settingRowTwentieth = paramRelativeLayout20;
    this.settingTextThirtyFirst = paramTextView31;
    this.settingRowTwentyFirst = paramRelativeLayout21;
    this.settingRowTwentySecond = paramRelativeLayout22;
    this.settingTextThirtySecond = paramTextView32;
    this.settingLinearTwelfth = paramLinearLayout12;
    this.settingRowTwentyThird = paramRelativeLayout23;
    this.settingImageSixteenth = paramImageView16;
    this.settingTextThirtyThird = paramTextView33;
    this.settingTextThirtyFourth = paramTextView34;
    this.settingTextThirtyFifth = paramTextView35;
    this.settingBackButton = paramImageButton2;
    this.settingRowTwentyFourth = paramRelativeLayout24;
    this.settingTextThirtySixth = paramTextView36;
    this.settingImageSeventeenth = paramImageView17;
    this.settingImageEighteenth = paramImageView18;
    this.settingTextThirtySeventh = paramTextView37;
    // This class stores the ProgressBar but never shows, hides or advances it; calling code does
    // that.
    this.settingProgressBar = paramProgressBar;
    this.settingTextThirtyEighth = paramTextView38;
    this.settingTextThirtyNinth = paramTextView39;
    this.settingTextFortieth = paramTextView40;
    // This is the only Button argument. Being a TextView subclass, unlike the two ImageButtons, it
    // supports setText.
    this.settingActionButton = paramButton;
    // paramRelativeLayout25 is both the final parameter and the final assignment.
    this.settingRowTwentyFifth = paramRelativeLayout25;
  }

  /**
   * Each field is public and final, so callers can read views directly but cannot replace them
   * after construction.
   */
  @NonNull
  public final TextView settingTextFirst;

  @NonNull
  public final RelativeLayout settingRowFirst;

  /**
   * This field is a platform Switch, not the AppCompat SwitchCompat used for the four compat
   * fields further down.
   */
  @NonNull
  public final Switch settingSwitchFirst;

  @NonNull
  public final RelativeLayout settingRowSecond;

  @NonNull
  public final ImageView settingImageFirst;

  @NonNull
  public final ImageButton settingButtonFirst;

  @NonNull
  public final ICloudCircleProgressView settingProgressCloud;

  @NonNull
  public final RelativeLayout settingRowThird;

  @NonNull
  public final TextView settingTextSecond;

  @NonNull
  public final TextView settingTextThird;

  @NonNull
  public final ImageView settingImageSecond;

  @NonNull
  public final TextView settingTextFourth;

  @NonNull
  public final TextView settingTextFifth;

  @NonNull
  public final TextView settingTextSixth;

  @NonNull
  public final RelativeLayout settingRowFourth;

  @NonNull
  public final TextView settingTextSeventh;

  @NonNull
  public final TextView settingTextEighth;

  @NonNull
  public final RelativeLayout settingRowFifth;

  @NonNull
  public final TextView settingTextNinth;

  @NonNull
  public final ImageView settingImageThird;

  @NonNull
  public final RelativeLayout settingRowSixth;

  @NonNull
  public final LinearLayout settingLinearFirst;

  @NonNull
  public final ImageView settingImageFourth;

  @NonNull
  public final TextView settingTextTenth;

  @NonNull
  public final ImageView settingImageFifth;

  @NonNull
  public final RelativeLayout settingRowSeventh;

  @NonNull
  public final RelativeLayout settingRowEighth;

  @NonNull
  public final TextView settingTextEleventh;

  @NonNull
  public final TextView settingTextTwelfth;

  @NonNull
  public final RelativeLayout settingRowNinth;

  @NonNull
  public final LinearLayout settingLinearSecond;

  @NonNull
  public final RelativeLayout settingRowTenth;

  @NonNull
  public final LinearLayout settingLinearThird;

  @NonNull
  public final LinearLayout settingLinearFourth;

  @NonNull
  public final ImageView settingImageSixth;

  @NonNull
  public final ImageView settingImageSeventh;

  @NonNull
  public final ImageView settingImageEighth;

  @NonNull
  public final LinearLayout settingLinearFifth;

  /**
   * The field is typed InfoTextBase and set from paramInfoTextBase, so callers reach whatever that
   * type exposes through it.
   */
  @NonNull
  public final InfoTextBase includedItemBinding;

  /**
   * The field is typed MotionSettingsBase and set from paramMotionSettingsBase. It is stored the
   * same way as the other nested value.
   */
  @NonNull
  public final MotionSettingsBase includedPanelBinding;

  /**
   * Despite the root-like name, this field is just the ConstraintLayout argument. The binding's
   * root view is held by the superclass.
   */
  @NonNull
  public final ConstraintLayout settingRootView;

  @NonNull
  public final ImageView settingImageNinth;

  @NonNull
  public final RelativeLayout settingRowEleventh;

  @NonNull
  public final Switch settingSwitchSecond;

  /**
   * This is the first of four SwitchCompat fields. Each is assigned from its own numbered
   * parameter, 1 through 4, in declaration order.
   */
  @NonNull
  public final SwitchCompat settingSwitchCompatFirst;

  @NonNull
  public final SwitchCompat settingSwitchCompatSecond;

  @NonNull
  public final TextView settingTextThirteenth;

  @NonNull
  public final SwitchCompat settingSwitchCompatThird;

  @NonNull
  public final TextView settingTextFourteenth;

  @NonNull
  public final RelativeLayout settingRowTwelfth;

  @NonNull
  public final LinearLayout settingLinearSixth;

  @NonNull
  public final LinearLayout settingLinearSeventh;

  @NonNull
  public final TextView settingTextFifteenth;

  @NonNull
  public final ImageView settingImageTenth;

  @NonNull
  public final TextView settingTextSixteenth;

  @NonNull
  public final TextView settingTextSeventeenth;

  @NonNull
  public final ImageView settingImageEleventh;

  @NonNull
  public final SwitchCompat settingSwitchCompatFourth;

  @NonNull
  public final LinearLayout settingLinearEighth;

  @NonNull
  public final ImageView settingImageTwelfth;

  @NonNull
  public final TextView settingTextEighteenth;

  @NonNull
  public final TextView settingTextNineteenth;

  @NonNull
  public final TextView settingTextTwentieth;

  @NonNull
  public final TextView settingTextTwentyFirst;

  @NonNull
  public final RelativeLayout settingRowThirteenth;

  @NonNull
  public final TextView settingTextTwentySecond;

  @NonNull
  public final TextView settingTextTwentyThird;

  @NonNull
  public final RelativeLayout settingRowFourteenth;

  @NonNull
  public final RelativeLayout settingRowFifteenth;

  @NonNull
  public final TextView settingTextTwentyFourth;

  @NonNull
  public final TextView settingTextTwentyFifth;

  @NonNull
  public final RelativeLayout settingRowSixteenth;

  @NonNull
  public final ImageView settingImageThirteenth;

  @NonNull
  public final RelativeLayout settingRowSeventeenth;

  @NonNull
  public final TextView settingTextTwentySixth;

  @NonNull
  public final TextView settingTextTwentySeventh;

  @NonNull
  public final TextView settingTextTwentyEighth;

  @NonNull
  public final TextView settingTextTwentyNinth;

  @NonNull
  public final SpinKitView settingSpinner;

  @NonNull
  public final NestedScrollView settingScrollView;

  @NonNull
  public final LinearLayout settingLinearNinth;

  /**
   * Neither RecyclerView gets an adapter or layout manager in this class. Without both, a
   * RecyclerView displays nothing.
   */
  @NonNull
  public final RecyclerView settingRecyclerFirst;

  @NonNull
  public final LinearLayout settingLinearTenth;

  @NonNull
  public final RelativeLayout settingRowEighteenth;

  @NonNull
  public final ImageView settingImageFourteenth;

  @NonNull
  public final LinearLayout settingLinearEleventh;

  @NonNull
  public final ImageView settingImageFifteenth;

  @NonNull
  public final VoiceBubbleSeekBar settingVoiceSeekBar;

  @NonNull
  public final TextView settingTextThirtieth;

  @NonNull
  public final RelativeLayout settingRowNineteenth;

  @NonNull
  public final RecyclerView settingRecyclerSecond;

  @NonNull
  public final RelativeLayout settingRowTwentieth;

  @NonNull
  public final TextView settingTextThirtyFirst;

  @NonNull
  public final RelativeLayout settingRowTwentyFirst;

  @NonNull
  public final RelativeLayout settingRowTwentySecond;

  @NonNull
  public final TextView settingTextThirtySecond;

  @NonNull
  public final LinearLayout settingLinearTwelfth;

  @NonNull
  public final RelativeLayout settingRowTwentyThird;

  @NonNull
  public final ImageView settingImageSixteenth;

  @NonNull
  public final TextView settingTextThirtyThird;

  @NonNull
  public final TextView settingTextThirtyFourth;

  @NonNull
  public final TextView settingTextThirtyFifth;

  /**
   * Filled from paramImageButton2, the second and last ImageButton in the signature.
   */
  @NonNull
  public final ImageButton settingBackButton;

  @NonNull
  public final RelativeLayout settingRowTwentyFourth;

  @NonNull
  public final TextView settingTextThirtySixth;

  @NonNull
  public final ImageView settingImageSeventeenth;

  @NonNull
  public final ImageView settingImageEighteenth;

  @NonNull
  public final TextView settingTextThirtySeventh;

  @NonNull
  public final ProgressBar settingProgressBar;

  @NonNull
  public final TextView settingTextThirtyEighth;

  @NonNull
  public final TextView settingTextThirtyNinth;

  @NonNull
  public final TextView settingTextFortieth;

  /**
   * This is the only Button field; every other tappable view here is an ImageButton, a Switch or a
   * SwitchCompat.
   */
  @NonNull
  public final Button settingActionButton;

  /**
   * This is the last field. Adding a view requires a new field, a parameter at the matching
   * position and an assignment in the constructor above.
   */
  @NonNull
  public final RelativeLayout settingRowTwentyFifth;

  @Deprecated
  @NonNull
  public static MainSettingInfoBinding inflate(@NonNull LayoutInflater paramLayoutInflater, @Nullable Object paramObject) {
    // The parent is null and the attach flag is false, so the root is returned detached, and the
    // caller must add it to a container. The generic return of inflateInternal is cast to this
    // class, so the layout must map to a subclass of it.
    return inflateInternal(paramLayoutInflater, com.dravivia.garmelix.R.layout.main_setting_info, null, false, paramObject);
  }

  /**
   * Passes DataBindingUtil's default component, which stays null unless setDefaultComponent was
   * called earlier. The call then goes through the deprecated inflate above, inflating the same
   * layout.
   */
  @NonNull
  public static MainSettingInfoBinding inflateDefault(@NonNull LayoutInflater paramLayoutInflater) {
    return inflate(paramLayoutInflater, DataBindingUtil.getDefaultComponent());
  }
}
