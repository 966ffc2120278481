/*
 * Shows the device list on the history tab and opens the matching history screen when a device is
 * tapped. The adapter is static and wraps DoorbellApplication.mDevices, so one fragment view
 * creates it and later resumes only refresh it. On a tap, devices with SD card support must pass
 * mode and status checks before the SD card history screen opens. Other devices go to one of two
 * online playback screens, chosen by OEM. The tapped device is passed as a one-element list.
 */
package com.dravivia.garmelix.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dravivia.garmelix.DoorbellApplication;
import com.dravivia.garmelix.R;
import com.dravivia.garmelix.activity.HistoricalVideosForPlayOnline;
import com.dravivia.garmelix.activity.HistoricalVideosForPlayOnlineJs2;
import com.dravivia.garmelix.activity.HistoricalVideosSupportSDCardPro;
import com.dravivia.garmelix.adapter.DevicesFragHistoryAdapter;
import com.dravivia.garmelix.bean.Device;
import com.dravivia.garmelix.widget.NpaGridLayoutManager;
import com.dravivia.garmelix.widget.SimpleDividerDecoration;

import java.util.ArrayList;

public class MainHistoryFrag extends Fragment implements DevicesFragHistoryAdapter.OnViewClick {

	@BindView(R.id.recyclerview)
	RecyclerView                      mRecyclerView;
	/**
	 * Static, so it outlives this fragment instance and is shared by every instance of this class.
	 * onDestroyView clears it only when it belongs to the view being destroyed.
	 */
	public static DevicesFragHistoryAdapter mAdapter;

	RecyclerView.ItemDecoration itemDecoration;

	@Override
	public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {
		// Inflating with a null parent means layout_* attributes on the layout's root are not
		// applied from container.
		View view = inflater.inflate( R.layout.frag_main_history, null );
		ButterKnife.bind( this, view );
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		initView();
	}

	/**
	 * Runs on every onResume. For example, after the view is recreated the new RecyclerView has no
	 * adapter, so a fresh adapter is built even if the static one survived.
	 */
	private void initView() {
		// Layout manager and adapter are installed while the static adapter is null or this view
		// has none yet. Later calls only refresh it.
		if (mAdapter==null || mRecyclerView.getAdapter()==null) {
			NpaGridLayoutManager linearLayoutManager = new NpaGridLayoutManager( getContext(), 1 );
			linearLayoutManager.setOrientation( LinearLayoutManager.VERTICAL );
			mRecyclerView.setLayoutManager( linearLayoutManager );
			itemDecoration = new SimpleDividerDecoration( getContext(), R.color.trans_color, 1 );
			mAdapter = new DevicesFragHistoryAdapter( DoorbellApplication.mDevices, this );
			mRecyclerView.setAdapter( mAdapter );
			// Tells RecyclerView that adapter changes do not resize it, so it can skip a full
			// relayout on updates.
			mRecyclerView.setHasFixedSize(true);
		} else {
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Only drops the static adapter if this view's RecyclerView holds it. An adapter that was
		// replaced by another instance stays in place.
		if (mRecyclerView.getAdapter()==mAdapter) {
			mAdapter = null;
		}
	}

	/**
	 * Checks run in order, and the first failure shows a Toast and returns. Mode 6 comes first,
	 * then status 3, then status 1 with mode 2 unless isAMBAMonitoringDevice allows it, then any
	 * status of 0 or less. Example: status 3 and mode 1 shows device_switch_status, because status
	 * 3 would otherwise pass the offline check.
	 */
	@Override
	public void OnViewClick( Device d ) {
		ArrayList<Device> ds = new ArrayList<Device>();
		ds.add(d);
		Intent intent = new Intent();
		if(d.isSDCardSupport()){
			if (d.getMode()==6) {
				Toast.makeText( getContext(), R.string.firmware_update_tips, Toast.LENGTH_LONG).show();
				return;
			}
			if(d.getStatus() == 3){
				Toast.makeText( getContext(), R.string.device_switch_status, Toast.LENGTH_LONG).show();
				return;
			}
			if(d.getStatus() == 1&&d.getMode()==2){
				boolean isAMBA = DoorbellApplication.isAMBAMonitoringDevice( d );
				if(!isAMBA){
					Toast.makeText(getContext(), R.string.device_busy, Toast.LENGTH_LONG).show();
					return;
				}
			}
			if(d.getStatus()<=0){
				Toast.makeText(getContext(), R.string.device_offline, Toast.LENGTH_LONG).show();
				return;
			}
			intent.setClass( getContext(), HistoricalVideosSupportSDCardPro.class );
		} else {
			// Devices without SD card support skip all status checks. The two OEM tests pick the
			// Js2 playback screen, and every other OEM gets HistoricalVideosForPlayOnline.
			if(DoorbellApplication.isEKENZ20Device( d.getOem() ) || DoorbellApplication.isEKENZ20SDevice( d.getOem() )){
				intent.setClass( getContext(), HistoricalVideosForPlayOnlineJs2.class );
			}else{
				intent.setClass( getContext(), HistoricalVideosForPlayOnline.class );
			}

		}
		// The target screen receives a list holding just the tapped device, plus a FROM_WHERE
		// extra marking the devices tab as the caller.
		intent.putParcelableArrayListExtra( DoorbellApplication.ACTION_INTENT_DEVICES,ds);
		intent.putExtra("FROM_WHERE","FROM_DEVICES");
		getActivity().startActivity(intent);
	}
}
