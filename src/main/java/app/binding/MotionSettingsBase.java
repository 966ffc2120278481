/*
 * Abstract holder for eight text views of one layout, each stored once in a public final field by
 * the constructor that MotionSettingsBinding calls after finding the views. The fields are read
 * directly by callers; nothing here looks views up or changes them.
 */
package app.binding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

public abstract class MotionSettingsBase extends ViewDataBinding {
  @NonNull
  public final TextView tvColorNight;

  @NonNull
  public final TextView tvDetection;

  @NonNull
  public final TextView tvGuardPosition;

  @NonNull
  public final TextView tvHuman;

  @NonNull
  public final TextView tvMotionLight;

  @NonNull
  public final TextView tvReverseImg;

  @NonNull
  public final TextView tvTrack;

  @NonNull
  public final TextView tvVolume;

  /**
   * Parameters are in alphabetical field order, so a subclass must pass each TextView in the
   * matching position; a swap would still compile but would point the fields at the wrong views.
   */
  protected MotionSettingsBase(Object _bindingComponent, View _root, int _localFieldCount,
      TextView tvColorNight, TextView tvDetection, TextView tvGuardPosition, TextView tvHuman,
      TextView tvMotionLight, TextView tvReverseImg, TextView tvTrack, TextView tvVolume) {
    super(_bindingComponent, _root, _localFieldCount);
    this.tvColorNight = tvColorNight;
    this.tvDetection = tvDetection;
    this.tvGuardPosition = tvGuardPosition;
    this.tvHuman = tvHuman;
    this.tvMotionLight = tvMotionLight;
    this.tvReverseImg = tvReverseImg;
    this.tvTrack = tvTrack;
    this.tvVolume = tvVolume;
  }
}
