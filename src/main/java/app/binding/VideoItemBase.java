/*
 * Abstract holder for the nineteen views of one layout, each kept in a public final field that the
 * constructor assigns exactly once. VideoItemBinding finds the views and passes them in. Unlike
 * the other bases here, the root is one of the fields, rootLayout, so the subclass needs no
 * private copy of it.
 */
package app.binding;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.imageview.ShapeableImageView;

public abstract class VideoItemBase extends ViewDataBinding {
  @NonNull
  public final ImageView checkImage;

  @NonNull
  public final ImageView checkShareImage;

  @NonNull
  public final RelativeLayout contentViews;

  /**
   * coverImage and coverTwoImage are separate views of the same type; the subclass fills them from
   * different slots.
   */
  @NonNull
  public final ShapeableImageView coverImage;

  @NonNull
  public final ImageButton downloadButton;

  @NonNull
  public final TextView durationText;

  @NonNull
  public final ImageView hasDownloadImage;

  @NonNull
  public final LinearLayout itemLeftLayout;

  @NonNull
  public final ImageView itemLineFImage;

  @NonNull
  public final LinearLayout itemLineLayout;

  /**
   * Declared out of alphabetical order, and its constructor parameter sits in the same place, so
   * its position must be matched when passing views in.
   */
  @NonNull
  public final ShapeableImageView coverTwoImage;

  @NonNull
  public final TextView nameText;

  @NonNull
  public final ImageButton shareButton;

  @NonNull
  public final TextView stateText;

  @NonNull
  public final TextView timeText;

  @NonNull
  public final TextView typeText;

  @NonNull
  public final ImageView typeImage;

  @NonNull
  public final ImageView typeImage2;

  /**
   * Holds the layout root: VideoItemBinding passes slot 0 here, so this is the view the binding
   * was built from.
   */
  @NonNull
  public final RelativeLayout rootLayout;

  /**
   * Parameter order matches the field declaration order, not alphabetical order; for example,
   * coverTwoImage comes after itemLineLayout. A subclass must pass each view in that position,
   * since views of the same type can be swapped without a compile error.
   */
  protected VideoItemBase(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView checkImage, ImageView checkShareImage, RelativeLayout contentViews,
      ShapeableImageView coverImage, ImageButton downloadButton, TextView durationText,
      ImageView hasDownloadImage, LinearLayout itemLeftLayout, ImageView itemLineFImage,
      LinearLayout itemLineLayout, ShapeableImageView coverTwoImage, TextView nameText,
      ImageButton shareButton, TextView stateText, TextView timeText, TextView typeText,
      ImageView typeImage, ImageView typeImage2, RelativeLayout rootLayout) {
    // The superclass gets its arguments first, as Java requires, before the nineteen fields are
    // set.
    super(_bindingComponent, _root, _localFieldCount);
    this.checkImage = checkImage;
    this.checkShareImage = checkShareImage;
    this.contentViews = contentViews;
    this.coverImage = coverImage;
    this.downloadButton = downloadButton;
    this.durationText = durationText;
    this.hasDownloadImage = hasDownloadImage;
    this.itemLeftLayout = itemLeftLayout;
    this.itemLineFImage = itemLineFImage;
    this.itemLineLayout = itemLineLayout;
    this.coverTwoImage = coverTwoImage;
    this.nameText = nameText;
    this.shareButton = shareButton;
    this.stateText = stateText;
    this.timeText = timeText;
    this.typeText = typeText;
    this.typeImage = typeImage;
    this.typeImage2 = typeImage2;
    this.rootLayout = rootLayout;
  }
}
