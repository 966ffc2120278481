/*
 * ButterKnife binding that looks up the fragment's views in a source view, assigns them to its
 * fields and wires two debounced click handlers, one calling addDevice and one calling goFeedback.
 * unbind reverses this by nulling every field it set and detaching both listeners; it works once
 * per binding, because the first call clears the target reference.
 */
package com.garmelix.doorbell.fragment;

import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dravivia.garmelix.R;

public class MainDeviceListFrag_ViewBinding implements Unbinder {
    private MainDeviceListFrag target;

    private View addDeviceView;
    private View supportBlueIconView;

    public MainDeviceListFrag_ViewBinding(final MainDeviceListFrag target, View source) {
        this.target = target;

        // Each required lookup throws if the id is absent from source or the view has another
        // type, so every bound view must exist in the inflated layout; the quoted string names the
        // field in that error.
        target.mRecyclerViews = Utils.findRequiredViewAsType(source, R.id.recyclerview_bg, "field 'mRecyclerViews'", RelativeLayout.class);
        // The add-device view is both a field and a click target, so it is looked up once as a
        // plain View, cast for the field, and kept in addDeviceView so unbind can clear its
        // listener.
        View view = Utils.findRequiredView(source, R.id.item_device_add, "field 'mAddDeviceViews' and method 'addDevice'");
        target.mAddDeviceViews = Utils.castView(view, R.id.item_device_add, "field 'mAddDeviceViews'", RelativeLayout.class);
        addDeviceView = view;
        // DebouncingOnClickListener drops rapid repeat clicks, so a quick double tap reaches
        // addDevice once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.addDevice();
            }
        });

        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerview, "field 'mRecyclerView'", RecyclerView.class);
        target.mainDevicesLayout = Utils.findRequiredViewAsType(source, R.id.main_device, "field 'mainDevicesLayout'", RelativeLayout.class);
        target.mSupportViews = Utils.findRequiredViewAsType(source, R.id.support_views, "field 'mSupportViews'", RelativeLayout.class);
        target.mFeedbackRedDot = Utils.findRequiredViewAsType(source, R.id.btn_feedback_red_dot, "field 'mFeedbackRedDot'", TextView.class);
        target.mAdvertiseLayoutBG = Utils.findRequiredViewAsType(source, R.id.advertise_layout_bg, "field 'mAdvertiseLayoutBG'", RelativeLayout.class);
        target.mAdvertiseLayout = Utils.findRequiredViewAsType(source, R.id.advertise_layout, "field 'mAdvertiseLayout'", RelativeLayout.class);
        target.mWebview = Utils.findRequiredViewAsType(source, R.id.webView2, "field 'mWebview'", WebView.class);
        target.supportGuidIcon = Utils.findRequiredViewAsType(source, R.id.support_guid_icon, "field 'supportGuidIcon'", ImageView.class);
        target.ivClose = Utils.findRequiredViewAsType(source, R.id.iv_close, "field 'ivClose'", ImageView.class);
        // support_blue_icon binds only a click method, not a field, so just the listener-holding
        // reference is kept.
        view = Utils.findRequiredView(source, R.id.support_blue_icon, "method 'goFeedback'");
        supportBlueIconView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.goFeedback();
            }
        });

    }

    @Override
    @CallSuper
    public void unbind() {
        MainDeviceListFrag target = this.target;
        // A second unbind finds target already null and throws instead of clearing again.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.mRecyclerViews = null;
        target.mAddDeviceViews = null;
        target.mRecyclerView = null;
        target.mainDevicesLayout = null;
        target.mSupportViews = null;
        target.mFeedbackRedDot = null;
        target.mAdvertiseLayoutBG = null;
        target.mAdvertiseLayout = null;
        target.mWebview = null;
        target.supportGuidIcon = null;
        target.ivClose = null;

        addDeviceView.setOnClickListener(null);
        addDeviceView = null;
        supportBlueIconView.setOnClickListener(null);
        supportBlueIconView = null;

    }
}
