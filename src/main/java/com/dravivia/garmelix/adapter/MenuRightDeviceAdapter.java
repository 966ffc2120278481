/*
 * Feeds a ListView-style widget with one row per ChildItem, each row showing the item's menu image
 * and its name. A tap on the image reports the row position through ClickDeviceCallBack.
 * notifyDataChanged swaps in a new list and redraws.
 */
package com.dravivia.garmelix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dravivia.garmelix.R;
import model.ChildItem;

import java.util.ArrayList;
import java.util.List;

public class MenuRightDeviceAdapter extends BaseAdapter {
    private Context mContext;
    private List<ChildItem> mDeviceList = new ArrayList<>();
    ClickDeviceCallBack mDeviceCallBack;
    LayoutInflater layoutInflater;

    public MenuRightDeviceAdapter(Context mContext, List<ChildItem> list, ClickDeviceCallBack clickDeviceCallBack) {
        this.mContext = mContext;
        this.mDeviceList = list;
        this.mDeviceCallBack = clickDeviceCallBack;
        layoutInflater = LayoutInflater.from(mContext);
    }

    /**
     * Stores the passed list reference rather than a copy, so later changes the caller makes to
     * that list appear on the next redraw.
     */
    public void notifyDataChanged(List<ChildItem> list) {
        this.mDeviceList = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mDeviceList.size();
    }

    @Override
    public ChildItem getItem(int position) {
        return mDeviceList.get(position);
    }

    /**
     * Ids are plain positions, so they change whenever rows are inserted or removed.
     */
    @Override
    public long getItemId(int position) {
        return  position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View view = layoutInflater.inflate(R.layout.item_shop_details_menu_right, null);
        ImageView image = view.findViewById(R.id.iv_child_device);
        TextView title = view.findViewById(R.id.iv_child_name);

        // Glide decodes the menu image as a bitmap at a 300 by 474 pixel target size and fits it
        // inside the view, keeping its aspect ratio.
        Glide.with(mContext)
                .asBitmap()
                .load(mDeviceList.get(position).getMenuImg())
                .fitCenter()
                .override(300, 474)
                .into(image);
        title.setText(mDeviceList.get(position).getName());
        // Only the image is clickable, and the callback receives a position, so the caller looks
        // the item up in its own list.
        image.setOnClickListener(v -> {
            mDeviceCallBack.clickCallBack(position);
        });

        return view;
    }


    public interface ClickDeviceCallBack {
        void clickCallBack(int position);
    }
}
