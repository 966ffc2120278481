/*
 * Holds the 21 view references of the main page layout as public final fields that the constructor
 * sets once. MainPageBindingImpl supplies them from its mapBindings array, passing slot 0, the
 * layout root, as mainSurfaceview and slot 1 as headerContainer.
 */
package app.binding;

import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.garmelix.doorbell.widget.FamilyRoundRelativeLayout;

public abstract class MainPageBinding extends ViewDataBinding {
    @NonNull
    public final RelativeLayout advertiseLayout;

    @NonNull
    public final RelativeLayout advertiseLayoutBg;

    @NonNull
    public final LinearLayout bottomButtons;

    @NonNull
    public final TextView btnFeedbackRedDot;

    /**
     * The included family header is inflated inside this container; MainPageBindingImpl keeps that
     * header's binding separately and clears this view's tag after mapping.
     */
    @NonNull
    public final RelativeLayout headerContainer;

    /**
     * Plain View, so any view class fits this slot and only View methods apply without a cast.
     */
    @NonNull
    public final View itemDeviceAdd;

    /**
     * Comes from slot 0, which mapBindings fills with the layout root, so this field refers to the
     * page's root view.
     */
    @NonNull
    public final RelativeLayout mainSurfaceview;

    @NonNull
    public final RecyclerView recyclerview;

    @NonNull
    public final RelativeLayout recyclerviewBg;

    @NonNull
    public final ImageView supportBlueArrow;

    @NonNull
    public final ImageView supportBlueIcon;

    @NonNull
    public final RelativeLayout supportBlueIconViews;

    @NonNull
    public final ImageView supportGuidIcon;

    /**
     * Narrowed to the app's FamilyRoundRelativeLayout, unlike the plain RelativeLayout containers,
     * so the view in that slot must be of that class.
     */
    @NonNull
    public final FamilyRoundRelativeLayout supportGuidLayout;

    @NonNull
    public final TextView supportTv;

    @NonNull
    public final RelativeLayout supportViews;

    @NonNull
    public final TextView titleTv;

    @NonNull
    public final WebView webView2;

    @NonNull
    public final TextView welcomeMsg;

    /**
     * welcomeViewBye and welcomeViewConfirm share the Button type and sit next to each other in
     * the constructor, so their argument order alone decides which field gets which view.
     */
    @NonNull
    public final Button welcomeViewBye;

    @NonNull
    public final Button welcomeViewConfirm;

    protected MainPageBinding(Object _bindingComponent, View _root, int _localFieldCount, RelativeLayout advertiseLayout, RelativeLayout advertiseLayoutBg, LinearLayout bottomButtons, TextView btnFeedbackRedDot, RelativeLayout headerContainer, View itemDeviceAdd, RelativeLayout mainSurfaceview, RecyclerView recyclerview, RelativeLayout recyclerviewBg, ImageView supportBlueArrow, ImageView supportBlueIcon, RelativeLayout supportBlueIconViews, ImageView supportGuidIcon, FamilyRoundRelativeLayout supportGuidLayout, TextView supportTv, RelativeLayout supportViews, TextView titleTv, WebView webView2, TextView welcomeMsg, Button welcomeViewBye, Button welcomeViewConfirm) {
        super(_bindingComponent, _root, _localFieldCount);
        this.advertiseLayout = advertiseLayout;
        this.advertiseLayoutBg = advertiseLayoutBg;
        this.bottomButtons = bottomButtons;
        this.btnFeedbackRedDot = btnFeedbackRedDot;
        this.headerContainer = headerContainer;
        this.itemDeviceAdd = itemDeviceAdd;
        this.mainSurfaceview = mainSurfaceview;
        this.recyclerview = recyclerview;
        this.recyclerviewBg = recyclerviewBg;
        this.supportBlueArrow = supportBlueArrow;
        this.supportBlueIcon = supportBlueIcon;
        this.supportBlueIconViews = supportBlueIconViews;
        this.supportGuidIcon = supportGuidIcon;
        this.supportGuidLayout = supportGuidLayout;
        this.supportTv = supportTv;
        this.supportViews = supportViews;
        this.titleTv = titleTv;
        this.webView2 = webView2;
        this.welcomeMsg = welcomeMsg;
        this.welcomeViewBye = welcomeViewBye;
        this.welcomeViewConfirm = welcomeViewConfirm;
    }
}
