/*
 * Binds a MainDeviceListFrag to its layout as a butterknife Unbinder. The constructor assigns
 * seven view fields and wires two debounced clicks: the add-device row calls addDevice and the
 * support blue icon calls goFeedback. unbind nulls those seven fields and removes both listeners,
 * once only.
 */
package com.dravivia.garmelix.fragment;

import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dravivia.garmelix.R;

public class MainDeviceListFrag_ViewBinding implements Unbinder {
	private MainDeviceListFrag target;

	/**
	 * Both private views are kept only so unbind can detach their listeners. The support icon is
	 * bound to no fragment field at all.
	 */
	private View viewSupportBlueIcon;

	private View viewAddDevice;

	/**
	 * Each lookup throws IllegalStateException if source lacks the id or holds a view of a
	 * different class. The message uses the quoted description.
	 */
	public MainDeviceListFrag_ViewBinding(final MainDeviceListFrag target, View source) {
		this.target = target;

		View view;
		target.mRecyclerViews = Utils.findRequiredViewAsType(source, R.id.recyclerview_bg, "field 'mRecyclerViews'", RelativeLayout.class);

		view = Utils.findRequiredView(source, R.id.item_device_add, "field 'mAddDeviceViews' and method 'addDevice'");
		target.mAddDeviceViews = Utils.castView(view, R.id.item_device_add, "field 'mAddDeviceViews'", RelativeLayout.class);
		viewAddDevice = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.addDevice();
			}
		});

		// Despite its name, mRecyclerView is bound as a ListView, while mRecyclerViews above is
		// the RelativeLayout with id recyclerview_bg.
		target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerview, "field 'mRecyclerView'", ListView.class);
		target.mSupportViews = Utils.findRequiredViewAsType(source, R.id.support_views, "field 'mSupportViews'", RelativeLayout.class);

		target.mFeedbackRedDot = Utils.findRequiredViewAsType(source, R.id.btn_feedback_red_dot, "field 'mFeedbackRedDot'", TextView.class);

		target.mAdvertiseLayoutBG = Utils.findRequiredViewAsType(source, R.id.advertise_layout_bg, "field 'mAdvertiseLayoutBG'", RelativeLayout.class);
		target.mAdvertiseLayout = Utils.findRequiredViewAsType(source, R.id.advertise_layout, "field 'mAdvertiseLayout'", RelativeLayout.class);

		// This view is bound for its click only. Debouncing keeps a double tap from calling
		// goFeedback twice.
		view = Utils.findRequiredView(source, R.id.support_blue_icon , "method 'goFeedback'");
		viewSupportBlueIcon = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.goFeedback();
			}
		});
	}

	@Override
	public void unbind() {
		MainDeviceListFrag target = this.target;
		// A repeated unbind throws because target was cleared by the first call.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.mRecyclerViews = null;
		target.mAddDeviceViews = null;
		target.mRecyclerView = null;
		target.mSupportViews = null;
		target.mFeedbackRedDot = null;
		target.mAdvertiseLayoutBG = null;
		target.mAdvertiseLayout = null;

		// Removing the listeners drops their captured reference to the fragment. The views can
		// then be collected without keeping it alive.
		viewAddDevice.setOnClickListener(null);
		viewAddDevice = null;

		viewSupportBlueIcon.setOnClickListener(null);
		viewSupportBlueIcon = null;
	}
}
