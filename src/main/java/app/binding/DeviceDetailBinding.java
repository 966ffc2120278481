/*
 * Holds typed references to the 68 views of a device detail layout as public final fields. A
 * single constructor assigns all of them once, and a concrete subclass calls it with views it has
 * already located. No methods beyond the constructor are declared. The class only fixes which view
 * class each slot must have, so reads such as muteSwitch or help need no cast.
 */
package app.binding;

import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

import com.github.ybq.android.spinkit.SpinKitView;
import com.google.android.material.imageview.ShapeableImageView;
import com.garmelix.doorbell.widget.GifView;
import com.garmelix.doorbell.widget.LedTextView;
import com.garmelix.doorbell.widget.RoundRelativeLayout;
import com.garmelix.doorbell.widget.roundimageview.RoundedImageView;

public abstract class DeviceDetailBinding extends ViewDataBinding {
    @NonNull
    public final ImageButton backButton;

    @NonNull
    public final TextView titleText;

    /**
     * Plain View type, as for overlay, topDivider and bottomDivider: any view class is accepted
     * for this slot, and only View methods apply without a cast.
     */
    @NonNull
    public final View divider;

    @NonNull
    public final RelativeLayout headerLayout;

    @NonNull
    public final RelativeLayout bodyLayout;

    @NonNull
    public final RelativeLayout deviceInfoLayout;

    /**
     * Narrowed to the app's RoundRelativeLayout, so the argument must be that class or a subclass,
     * unlike the plain RelativeLayout slots around it.
     */
    @NonNull
    public final RoundRelativeLayout avatarFrame;

    @NonNull
    public final RelativeLayout nameLayout;

    @NonNull
    public final RelativeLayout modeLayout;

    @NonNull
    public final RelativeLayout alarmLayout;

    /**
     * RoundedImageView comes from the roundimageview subpackage, not the Material
     * ShapeableImageView used for avatarImage, so the two slots need different classes.
     */
    @NonNull
    public final RoundedImageView deviceCover;

    @NonNull
    public final ImageView deviceIcon;

    /**
     * Typed as the app's GifView, distinct from the SpinKitView in loadingView; each slot accepts
     * only its own class.
     */
    @NonNull
    public final GifView loadingGif;

    @NonNull
    public final RelativeLayout statusLayout;

    @NonNull
    public final TextView statusText;

    @NonNull
    public final RelativeLayout sirenLayout;

    @NonNull
    public final ImageView sirenIcon;

    @NonNull
    public final RelativeLayout ledLayout;

    @NonNull
    public final ImageView ledIcon;

    /**
     * Like most icons here this is a plain ImageView, so any ImageView subclass may be passed for
     * it.
     */
    @NonNull
    public final ImageView batteryIcon;

    @NonNull
    public final ImageView signalIcon;

    @NonNull
    public final TextView signalLabel;

    @NonNull
    public final TextView signalText;

    /**
     * The three numbered arrow slots are separate views of one type; the argument position alone
     * (arrowIcon1, arrowIcon2, arrowIcon3) decides which view each field gets.
     */
    @NonNull
    public final ImageView arrowIcon1;

    @NonNull
    public final ImageView arrowIcon2;

    @NonNull
    public final ImageView arrowIcon3;

    @NonNull
    public final TextView versionText;

    @NonNull
    public final TextView macText;

    @NonNull
    public final RelativeLayout powerLayout;

    @NonNull
    public final RelativeLayout powerSwitchLayout;

    /**
     * LedTextView is the app's own class; a plain TextView cannot be passed for this argument
     * without a cast.
     */
    @NonNull
    public final LedTextView ledText;

    @NonNull
    public final ImageButton leftButton;

    @NonNull
    public final ImageButton rightButton;

    @NonNull
    public final RelativeLayout footerLayout;

    /**
     * footerLayout and footerLayout2 are two different RelativeLayouts; nothing in the type tells
     * them apart, so their argument positions decide which view each field holds.
     */
    @NonNull
    public final RelativeLayout footerLayout2;

    /**
     * android.widget.Switch, so its on or off state is read with isChecked and changed with
     * setChecked or by the user.
     */
    @NonNull
    public final Switch muteSwitch;

    @NonNull
    public final ImageView muteIcon;

    /**
     * Material ShapeableImageView, whose outline is set through setShapeAppearanceModel rather
     * than by a custom view class.
     */
    @NonNull
    public final ShapeableImageView avatarImage;

    @NonNull
    public final ImageView moreIcon;

    @NonNull
    public final ImageButton moreButton;

    /**
     * actionBarLayout and bottomLayout are LinearLayouts while most containers here are
     * RelativeLayouts, so their children take LinearLayout.LayoutParams instead of
     * RelativeLayout.LayoutParams.
     */
    @NonNull
    public final LinearLayout actionBarLayout;

    @NonNull
    public final RelativeLayout listLayout;

    @NonNull
    public final LinearLayout bottomLayout;

    @NonNull
    public final TextView nameText;

    @NonNull
    public final ImageView nameEditIcon;

    @NonNull
    public final TextView timeText;

    /**
     * SpinKitView comes from the com.github.ybq spinkit library rather than the platform, so that
     * library must be on the classpath for this class to load.
     */
    @NonNull
    public final SpinKitView loadingView;

    @NonNull
    public final TextView hintText;

    @NonNull
    public final View overlay;

    @NonNull
    public final TextView tipText;

    @NonNull
    public final RelativeLayout tipLayout;

    @NonNull
    public final RelativeLayout emptyLayout;

    @NonNull
    public final RelativeLayout errorLayout;

    @NonNull
    public final TextView errorText;

    @NonNull
    public final TextView retryText;

    @NonNull
    public final TextView cancelText;

    @NonNull
    public final TextView confirmText;

    @NonNull
    public final TextView deleteText;

    @NonNull
    public final ImageView deleteIcon;

    @NonNull
    public final ImageButton closeButton;

    @NonNull
    public final ImageButton editButton;

    @NonNull
    public final ImageButton shareButton;

    @NonNull
    public final TextView shareText;

    @NonNull
    public final View bottomDivider;

    @NonNull
    public final View topDivider;

    @NonNull
    public final RelativeLayout webFooter;

    @NonNull
    public final RelativeLayout webLayout;

    /**
     * The only WebView in this binding, received as the final constructor argument.
     */
    @NonNull
    public final WebView help;

    /**
     * Takes 71 arguments: the three that ViewDataBinding needs, then 68 views in exactly the order
     * the fields are declared. Many share RelativeLayout, TextView or ImageView, so a swapped pair
     * still compiles and binds the wrong views.
     */
    protected DeviceDetailBinding(Object _bindingComponent, View _root, int _localFieldCount, ImageButton backButton, TextView titleText, View divider, RelativeLayout headerLayout, RelativeLayout bodyLayout, RelativeLayout deviceInfoLayout, RoundRelativeLayout avatarFrame, RelativeLayout nameLayout, RelativeLayout modeLayout, RelativeLayout alarmLayout, RoundedImageView deviceCover, ImageView deviceIcon, GifView loadingGif, RelativeLayout statusLayout, TextView statusText, RelativeLayout sirenLayout, ImageView sirenIcon, RelativeLayout ledLayout, ImageView ledIcon, ImageView batteryIcon, ImageView signalIcon, TextView signalLabel, TextView signalText, ImageView arrowIcon1, ImageView arrowIcon2, ImageView arrowIcon3, TextView versionText, TextView macText, RelativeLayout powerLayout, RelativeLayout powerSwitchLayout, LedTextView ledText, ImageButton leftButton, ImageButton rightButton, RelativeLayout footerLayout, RelativeLayout footerLayout2, Switch muteSwitch, ImageView muteIcon, ShapeableImageView avatarImage, ImageView moreIcon, ImageButton moreButton, LinearLayout actionBarLayout, RelativeLayout listLayout, LinearLayout bottomLayout, TextView nameText, ImageView nameEditIcon, TextView timeText, SpinKitView loadingView, TextView hintText, View overlay, TextView tipText, RelativeLayout tipLayout, RelativeLayout emptyLayout, RelativeLayout errorLayout, TextView errorText, TextView retryText, TextView cancelText, TextView confirmText, TextView deleteText, ImageView deleteIcon, ImageButton closeButton, ImageButton editButton, ImageButton shareButton, TextView shareText, View bottomDivider, View topDivider, RelativeLayout webFooter, RelativeLayout webLayout, WebView help) {
        // ViewDataBinding receives the component, root and observable-field count before any field
        // is set; the view fields are only assigned after this returns.
        super(_bindingComponent, _root, _localFieldCount);
        this.backButton = backButton;
        this.titleText = titleText;
        this.divider = divider;
        this.headerLayout = headerLayout;
        this.bodyLayout = bodyLayout;
        this.deviceInfoLayout = deviceInfoLayout;
        this.avatarFrame = avatarFrame;
        this.nameLayout = nameLayout;
        this.modeLayout = modeLayout;
        this.alarmLayout = alarmLayout;
        this.deviceCover = deviceCover;
        this.deviceIcon = deviceIcon;
        this.loadingGif = loadingGif;
        this.statusLayout = statusLayout;
        this.statusText = statusText;
        this.sirenLayout = sirenLayout;
        this.sirenIcon = sirenIcon;
        this.ledLayout = ledLayout;
        this.ledIcon = ledIcon;
        this.batteryIcon = batteryIcon;
        this.signalIcon = signalIcon;
        this.signalLabel = signalLabel;
        this.signalText = signalText;
        this.arrowIcon1 = arrowIcon1;
        this.arrowIcon2 = arrowIcon2;
        this.arrowIcon3 = arrowIcon3;
        this.versionText = versionText;
        this.macText = macText;
        this.powerLayout = powerLayout;
        this.powerSwitchLayout = powerSwitchLayout;
        this.ledText = ledText;
        this.leftButton = leftButton;
        this.rightButton = rightButton;
        this.footerLayout = footerLayout;
        this.footerLayout2 = footerLayout2;
        this.muteSwitch = muteSwitch;
        this.muteIcon = muteIcon;
        this.avatarImage = avatarImage;
        this.moreIcon = moreIcon;
        this.moreButton = moreButton;
        this.actionBarLayout = actionBarLayout;
        this.listLayout = listLayout;
        this.bottomLayout = bottomLayout;
        this.nameText = nameText;
        this.nameEditIcon = nameEditIcon;
        this.timeText = timeText;
        this.loadingView = loadingView;
        this.hintText = hintText;
        this.overlay = overlay;
        this.tipText = tipText;
        this.tipLayout = tipLayout;
        this.emptyLayout = emptyLayout;
        this.errorLayout = errorLayout;
        this.errorText = errorText;
        this.retryText = retryText;
        this.cancelText = cancelText;
        this.confirmText = confirmText;
        this.deleteText = deleteText;
        this.deleteIcon = deleteIcon;
        this.closeButton = closeButton;
        this.editButton = editButton;
        this.shareButton = shareButton;
        this.shareText = shareText;
        this.bottomDivider = bottomDivider;
        this.topDivider = topDivider;
        this.webFooter = webFooter;
        this.webLayout = webLayout;
        this.help = help;
    }
}
