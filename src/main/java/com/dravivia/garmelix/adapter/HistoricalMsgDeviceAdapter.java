/*
 * Lists devices as a single-choice filter whose first row stands for all devices. The constructor
 * copies the given devices into the adapter's own list and inserts a new, checked Device at index
 * 0, named from the message_all_device string, so the all-devices row starts selected. A row tap
 * reports its position through OnDeviceClickCallBack and then moves the single check mark to that
 * row.
 */
package com.dravivia.garmelix.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dravivia.garmelix.R;
import com.dravivia.garmelix.bean.Device;

import java.util.ArrayList;
import java.util.List;

public class HistoricalMsgDeviceAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context mContext;
    private OnDeviceClickCallBack mOnDeviceClickCallBack;
    private List<Device> mDevices = new ArrayList<>();

    /**
     * The given list must be non-null, because addAll on null throws. The copy holds the same
     * Device objects, so checking them also changes the caller's objects. Because of the inserted
     * entry, positions are one ahead of the caller's list: position 0 means all devices, and
     * position 3 is the caller's device at index 2.
     */
    public HistoricalMsgDeviceAdapter(Context mContext, List<Device> mDevices, OnDeviceClickCallBack onDeviceClickCallBack) {
        this.mContext = mContext;
        this.mDevices.addAll(mDevices);
        Device device = new Device();
        device.setChecked(true);
        device.setName(mContext.getResources().getString(R.string.message_all_device));
        this.mDevices.add(0, device);
        this.mOnDeviceClickCallBack = onDeviceClickCallBack;
    }

    /**
     * Marks only pos as checked and clears every other entry, then rebinds all rows so the old
     * check mark disappears.
     */
    private void setCheckedPos(int pos) {
        for (int i = 0; i < mDevices.size(); i++) {
            if (pos == i) {
                mDevices.get(i).setChecked(true);
            } else {
                mDevices.get(i).setChecked(false);
            }
        }
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RelativeLayout views = (RelativeLayout) LayoutInflater.from(mContext).inflate(R.layout.item_historical_msg_device, parent, false);
        MyViewHolder holder = new MyViewHolder(views);
        return holder;
    }

    @SuppressLint("UseCompatLoadingForDrawables")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        MyViewHolder myViewHolder = (MyViewHolder) holder;
        myViewHolder.name.setText(mDevices.get(position).getName());
        myViewHolder.views.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The callback runs before the selection moves, so during the call the old row is
                // still the checked one.
                mOnDeviceClickCallBack.OnDeviceClickCall(position);
                setCheckedPos(position);
            }
        });
        // Visibility is set both ways because a recycled holder may still show the previous row's
        // check.
        if (mDevices.get(position).isChecked()) {
            myViewHolder.check.setVisibility(View.VISIBLE);
        } else {
            myViewHolder.check.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return mDevices != null ? mDevices.size() : 0;
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout views;
        TextView name;
        ImageView check;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            views = (RelativeLayout) itemView.findViewById(R.id.views);
            name = (TextView) itemView.findViewById(R.id.name);
            check = (ImageView) itemView.findViewById(R.id.check);
        }
    }

    public interface OnDeviceClickCallBack {
        void OnDeviceClickCall(int position);
    }
}
