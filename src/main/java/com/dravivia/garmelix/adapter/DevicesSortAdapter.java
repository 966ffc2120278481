/*
 * Lists devices in a RecyclerView that the user can reorder by dragging and shorten by swiping,
 * through the ItemTouchAdapter hooks from DBItemTouchCallback. Touching a row's sort handle passes
 * its holder to OnDragViewClick. onMove and onSwiped change the list given to the constructor
 * directly and then notify the view. The Glide context is saved in onCreateViewHolder, which runs
 * before any bind.
 */
package com.dravivia.garmelix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.dravivia.garmelix.DoorbellApplication;
import com.dravivia.garmelix.R;
import com.dravivia.garmelix.bean.Device;
import com.dravivia.garmelix.widget.DBItemTouchCallback;

import java.util.Collections;
import java.util.List;

public class DevicesSortAdapter extends RecyclerView.Adapter<DevicesSortAdapter.MyViewHolder> implements DBItemTouchCallback.ItemTouchAdapter {

    OnDragViewClick mOnDragViewClick;

    public interface OnDragViewClick {
        void OnDragViewClick(RecyclerView.ViewHolder holder);
    }

    private List<Device> devices;
    private Context context;

    /**
     * The list is stored by reference, so moves and removals here also change the caller's list.
     */
    public DevicesSortAdapter(List<Device> devices, OnDragViewClick onDragViewClick) {
        this.devices = devices;
        mOnDragViewClick = onDragViewClick;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView mName;
        public ImageView mSort;
        public ImageView mCover;

        public MyViewHolder(View itemView) {
            super(itemView);
            mName = itemView.findViewById(R.id.device_name);
            mSort = itemView.findViewById(R.id.device_sort);
            mCover = itemView.findViewById(R.id.cover);
        }
    }


    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        context = parent.getContext();
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_device_sort, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        holder.mName.setText(devices.get(position).getName());
        // Every touch on the handle is passed on and consumed by returning true, so the handle
        // does not also react as a normal click.
        holder.mSort.setOnTouchListener((view, event) -> {
            mOnDragViewClick.OnDragViewClick(holder);
            return true;
        });
        RequestOptions options = new RequestOptions();
        // The oem-based picture covers both a null cover source and a failed load.
        options.fallback(DoorbellApplication.getImageByDeviceCategoryForDisplay(devices.get(position).getOem(), false));
        options.error(DoorbellApplication.getImageByDeviceCategoryForDisplay(devices.get(position).getOem(), false));
        Glide.with(context).load(devices.get(position).getSortImg()).apply(options).into(holder.mCover);
    }

    @Override
    public int getItemCount() {
        return devices.size();
    }

    @Override
    public void onMove(int fromPosition, int toPosition) {
        // Adjacent swaps carry the dragged item step by step and keep the rest in order. Moving
        // from 1 to 3 swaps 1 with 2, then 2 with 3, so the item lands at 3 and the two it passed
        // shift up to 1 and 2.
        if (fromPosition < toPosition) {
            for (int i = fromPosition; i < toPosition; i++) {
                Collections.swap(devices, i, i + 1);
            }
        } else {
            for (int i = fromPosition; i > toPosition; i--) {
                Collections.swap(devices, i, i - 1);
            }
        }
        // One move notification matches the single shift made to the list above.
        notifyItemMoved(fromPosition, toPosition);
    }

    @Override
    public void onSwiped(int position) {
        // The entry is removed from the shared list before notifying, so the item count already
        // reflects the removal.
        devices.remove(position);
        notifyItemRemoved(position);
    }

    @Override
    public void onFinishSort() {
    }
}
