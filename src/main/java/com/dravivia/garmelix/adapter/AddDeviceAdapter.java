/*
 * Feeds a list view with one row per ChildNote, showing its menu image and name, and forwards a
 * tap on a row to the ClickDeviceCallBack given at construction. The list is held by reference and
 * can be replaced whole through notifyDataChanged.
 */
package com.dravivia.garmelix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dravivia.garmelix.R;
import com.dravivia.garmelix.bean.ChildNote;

import java.util.ArrayList;
import java.util.List;

public class AddDeviceAdapter extends BaseAdapter {
    LayoutInflater layoutInflater;
    private Context mContext;
    private List<ChildNote> mDeviceList = new ArrayList<>();

    ClickDeviceCallBack mDeviceCallBack;

    /**
     * The list is stored, not copied, so changes the caller makes to it show up once the view is
     * told the data changed.
     */
    public AddDeviceAdapter(Context context, List<ChildNote> deviceList, ClickDeviceCallBack callBack) {
        mContext = context;
        mDeviceList = deviceList;
        mDeviceCallBack = callBack;
        layoutInflater = LayoutInflater.from(mContext);
    }

    /**
     * The new list is swapped in before notifying, so getCount and getView read the new entries on
     * the next redraw.
     */
    public void notifyDataChanged(List<ChildNote> deviceList) {
        mDeviceList = deviceList;
        AddDeviceAdapter.this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mDeviceList.size();
    }

    @Override
    public ChildNote getItem(int i) {
        return mDeviceList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        View rootView = layoutInflater.inflate(R.layout.item_add_device, null);
        ImageView deviceIcon = (ImageView) rootView.findViewById(R.id.device_icon);
        TextView deviceName = (TextView) rootView.findViewById(R.id.device_name);
        LinearLayout addDeviceLayout = (LinearLayout) rootView.findViewById(R.id.root_view);

        // Glide loads the menu image as a bitmap, scaled to fit within 248 by 392 pixels, before
        // placing it in the icon.
        Glide.with(mContext).asBitmap().load(mDeviceList.get(i).getMenuImg()).fitCenter().override(248, 392).into(deviceIcon);
        deviceName.setText(mDeviceList.get(i).getName());
        addDeviceLayout.setOnClickListener((View v) -> {
            // The listener captures the row index and reads the field when tapped, so it reports
            // the entry at that index in whichever list is current at tap time.
            mDeviceCallBack.clickCallBack(mDeviceList.get(i));
        });

        return rootView;
    }

    public interface ClickDeviceCallBack {
        void clickCallBack(ChildNote childNote);
    }
}
