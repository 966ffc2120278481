/*
 * Lists Wi-Fi networks as WiFiInfoFromDoorbell rows, each showing the SSID and a check icon that
 * appears only for an entry that reports itself checked. The adapter keeps the same list object
 * passed to the constructor rather than a copy, so the caller changes that list and then calls the
 * inherited notify methods for the view to follow. Row taps pass the tapped entry to the callback
 * given at construction. Which entry is checked is decided outside this class.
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
import com.dravivia.garmelix.bean.WiFiInfoFromDoorbell;

import java.util.ArrayList;
import java.util.List;

public class WiFiSSIDListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    /**
     * The constructor replaces this empty initial list with the caller's list, which must not be
     * null because getItemCount reads its size.
     */
    private List<WiFiInfoFromDoorbell> mWiFiList = new ArrayList<>();

    public WiFiSSIDListAdapter(Context context, List<WiFiInfoFromDoorbell> historicalEvents,CheckedCallBack checkedCallBack) {
        this.mContext = context;
        mWiFiList = historicalEvents;
        mCheckedCallBack = checkedCallBack;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_wifi_ssid, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        MyViewHolder holder1 = (MyViewHolder) holder;
        holder1.ssid.setText(mWiFiList.get(position).getSsid());

        // Both branches are needed because a recycled holder would otherwise keep the check icon
        // from the row it showed before.
        if(mWiFiList.get(position).isCheck()){
            holder1.check.setVisibility(View.VISIBLE);
        }else{
            holder1.check.setVisibility(View.GONE);
        }

        holder1.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hands the entry at the bound position to the callback.
                mCheckedCallBack.checkCallBack(mWiFiList.get(position));
            }
        });
    }

    @Override
    public int getItemCount() {
        return mWiFiList.size();
    }

    CheckedCallBack mCheckedCallBack;

    public interface CheckedCallBack{
        void checkCallBack(WiFiInfoFromDoorbell checkItem);
    }

    /**
     * Caches the row's root, SSID text and check icon once per inflated view, so binding only sets
     * values.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {

        RelativeLayout rootView;
        TextView ssid;
        ImageView check;

        public MyViewHolder(View view) {
            super(view);
            rootView = (RelativeLayout)view.findViewById(R.id.root_view);
            ssid = (TextView) view.findViewById(R.id.wifi_ssid);
            check = (ImageView) view.findViewById(R.id.check);
        }
    }

}
