/*
 * Shows a list of StringListBean rows in a RecyclerView, each row showing the bean's content text
 * and a check icon that appears only when the bean reports itself checked. The caller passes a
 * click callback to the constructor and supplies rows through setDataList, which replaces the
 * adapter's list and redraws every row. Tapping a row hands that row's bean to the callback. The
 * adapter never changes which bean is checked, so the caller updates the beans and calls
 * setDataList again to move the mark.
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

import com.dravivia.garmelix.R;
import com.dravivia.garmelix.bean.StringListBean;

import java.util.ArrayList;
import java.util.List;

public class StringListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    /**
     * The adapter owns this list object and copies element references into it, so adding to or
     * removing from the caller's list later has no effect here until setDataList is called again.
     */
    private List<StringListBean> mWiFiList = new ArrayList<>();

    public StringListAdapter(Context context, CheckedCallBack checkedCallBack) {
        this.mContext = context;
        mCheckedCallBack = checkedCallBack;
    }

    /**
     * Clearing before copying means an empty list empties the view. notifyDataSetChanged rebinds
     * all rows because no finer change is reported.
     */
    public void setDataList(List<StringListBean> datas) {
        mWiFiList.clear();
        mWiFiList.addAll(datas);
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The inflated layout must contain root_view as a RelativeLayout, wifi_ssid as a TextView
        // and check as an ImageView, because MyViewHolder casts each one.
        return new MyViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_time_zone, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        MyViewHolder holder1 = (MyViewHolder) holder;
        // Both branches set visibility because recycled holders keep the previous row's state;
        // setting only VISIBLE would leave stale check icons on reused rows.
        if (mWiFiList.get(position).isCheck()) {
            holder1.check.setVisibility(View.VISIBLE);
        } else {
            holder1.check.setVisibility(View.GONE);
        }
        holder1.ssid.setText(mWiFiList.get(position).getContent());

        holder1.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes the bean stored at the position this row was bound to.
                mCheckedCallBack.checkCallBack(mWiFiList.get(position));
            }
        });
    }

    @Override
    public int getItemCount() {
        return mWiFiList.size();
    }

    /**
     * Assigned once in the constructor and called on every row tap.
     */
    CheckedCallBack mCheckedCallBack;

    public interface CheckedCallBack {
        void checkCallBack(StringListBean bean);
    }

    /**
     * Looks up the three child views once per inflated row, so later binds reuse them without
     * searching the view tree.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {

        RelativeLayout rootView;
        TextView ssid;
        ImageView check;

        public MyViewHolder(View view) {
            super(view);
            rootView = (RelativeLayout) view.findViewById(R.id.root_view);
            ssid = (TextView) view.findViewById(R.id.wifi_ssid);
            check = (ImageView) view.findViewById(R.id.check);
        }
    }

}
