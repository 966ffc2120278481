/*
 * Shows a RecyclerView of devices by name and cover image, and reports a tap on a row's layout to
 * the OnViewClick callback with that row's device. The Glide context is taken from the parent in
 * onCreateViewHolder, which RecyclerView calls before any bind. onBindViewHolder then loads the
 * cover, with a substitute picture chosen from the device's oem value.
 */
package com.dravivia.garmelix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.dravivia.garmelix.DoorbellApplication;
import com.dravivia.garmelix.R;
import com.dravivia.garmelix.bean.Device;

import java.util.List;

public class DevicesFragHistoryAdapter extends RecyclerView.Adapter<DevicesFragHistoryAdapter.MyViewHolder> {

    OnViewClick mOnViewClick;

    private List<Device> devices;
    private Context context;

    /**
     * The list is kept by reference, so the caller must notify the adapter after changing it.
     */
    public DevicesFragHistoryAdapter(List<Device> devices, OnViewClick onViewClick) {
        this.devices = devices;
        mOnViewClick = onViewClick;
    }

    public interface OnViewClick {
        void OnViewClick(Device device);
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView mName;
        public ImageView mCover;
        public RelativeLayout historyLayout;

        public MyViewHolder(View itemView) {
            super(itemView);
            mName = itemView.findViewById(R.id.device_name);
            mCover = itemView.findViewById(R.id.cover);
            historyLayout = itemView.findViewById(R.id.item_history_layout);
        }
    }


    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Saved here because the constructor receives no context, and onBindViewHolder needs one
        // for Glide.
        context = parent.getContext();
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_device_history, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        holder.mName.setText(devices.get(position).getName());
        // The position is captured at bind time, so a tap reports the device that was at that
        // position when the row was bound.
        holder.historyLayout.setOnClickListener(view -> mOnViewClick.OnViewClick(devices.get(position)));
        // The same oem-based picture serves as the fallback when the cover source is null and as
        // the error image when loading fails.
        RequestOptions options = new RequestOptions();
        options.fallback(DoorbellApplication.getImageByDeviceCategoryForDisplay(devices.get(position).getOem(), false));
        options.error(DoorbellApplication.getImageByDeviceCategoryForDisplay(devices.get(position).getOem(), false));
        Glide.with(context).load(devices.get(position).getSortImg()).apply(options).into(holder.mCover);
    }

    @Override
    public int getItemCount() {
        return devices.size();
    }
}
