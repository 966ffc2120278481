/*
 * Abstract holder for the sixteen views of one layout, each kept in a public final field that the
 * constructor assigns exactly once. FamilyBucketBinding locates the views in the inflated
 * hierarchy and passes them in, so this class does no lookup of its own. Callers then use the
 * fields directly, for example webView together with its loading spinner and container frames.
 */
package app.binding;

import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

public abstract class FamilyBucketBase extends ViewDataBinding {
  @NonNull
  public final ImageView ivAdsClose;

  @NonNull
  public final ImageView ivClose;

  @NonNull
  public final ImageView ivH5Close;

  @NonNull
  public final ConstraintLayout layoutFamilyBucketRoot;

  @NonNull
  public final FrameLayout nativeItemAdLayout;

  @NonNull
  public final TextView tvDesc;

  @NonNull
  public final TextView tvDownloadVideo;

  @NonNull
  public final TextView tvRecording;

  @NonNull
  public final TextView tvReviewVideo;

  @NonNull
  public final TextView tvStorageVideo;

  @NonNull
  public final TextView tvSubscribe;

  @NonNull
  public final TextView tvTitle;

  @NonNull
  public final WebView webView;

  @NonNull
  public final FrameLayout webViewContainer;

  @NonNull
  public final ProgressBar webViewLoading;

  @NonNull
  public final FrameLayout webViewRoot;

  /**
   * Parameters follow alphabetical field-name order rather than layout order, so a subclass must
   * pass each view in the matching position; swapping two TextViews would still compile but would
   * point the fields at the wrong views.
   */
  protected FamilyBucketBase(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView ivAdsClose, ImageView ivClose, ImageView ivH5Close,
      ConstraintLayout layoutFamilyBucketRoot, FrameLayout nativeItemAdLayout, TextView tvDesc,
      TextView tvDownloadVideo, TextView tvRecording, TextView tvReviewVideo,
      TextView tvStorageVideo, TextView tvSubscribe, TextView tvTitle, WebView webView,
      FrameLayout webViewContainer, ProgressBar webViewLoading, FrameLayout webViewRoot) {
    // The superclass receives the component, root and local field count before any field is
    // assigned, as Java requires.
    super(_bindingComponent, _root, _localFieldCount);
    this.ivAdsClose = ivAdsClose;
    this.ivClose = ivClose;
    this.ivH5Close = ivH5Close;
    this.layoutFamilyBucketRoot = layoutFamilyBucketRoot;
    this.nativeItemAdLayout = nativeItemAdLayout;
    this.tvDesc = tvDesc;
    this.tvDownloadVideo = tvDownloadVideo;
    this.tvRecording = tvRecording;
    this.tvReviewVideo = tvReviewVideo;
    this.tvStorageVideo = tvStorageVideo;
    this.tvSubscribe = tvSubscribe;
    this.tvTitle = tvTitle;
    this.webView = webView;
    this.webViewContainer = webViewContainer;
    this.webViewLoading = webViewLoading;
    this.webViewRoot = webViewRoot;
  }
}
