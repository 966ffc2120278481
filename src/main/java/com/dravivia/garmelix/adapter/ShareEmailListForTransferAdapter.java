/*
 * Lists shared email addresses in a RecyclerView for picking a transfer target; each row shows the
 * address, its time and a fixed transfer icon. A tap anywhere on a row reports its position
 * through clickEmailForTransferCallBack, and the caller resolves that index against its own list.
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
import com.garmelix.doorbell.bean.ShareEmail;

import java.util.ArrayList;
import java.util.List;

public class ShareEmailListForTransferAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    private List<ShareEmail> mEmailList = new ArrayList<>();
    clickEmailForTransferCallBack mClickEmailCallBack;

    /**
     * Keeps the passed list reference; changes the caller makes to that list appear only after it
     * notifies the adapter.
     */
    public ShareEmailListForTransferAdapter(Context context, List<ShareEmail> events, clickEmailForTransferCallBack clickEmailCallBack) {
        this.mContext = context;
        this.mEmailList = events;
        this.mClickEmailCallBack = clickEmailCallBack;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_share_email, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final MyViewHolder myholder = (MyViewHolder) holder;
        myholder.email.setText(mEmailList.get(position).getEmail());
        myholder.time.setText(mEmailList.get(position).getTime());
        // Reports the position captured when the row was bound, so the caller must index the same
        // list the adapter shows.
        myholder.rootView.setOnClickListener(v -> {
            mClickEmailCallBack.emailCallBack(position);
        });
        // Unlike the other share-list adapters, the icon ignores the entry's check flag and always
        // shows transfer.
        myholder.check.setImageResource(R.mipmap.device_transfer);

    }


    @Override
    public int getItemCount() {
        return mEmailList.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView email;
        TextView time;
        ImageView check;

        RelativeLayout rootView;

        public MyViewHolder(View itemView) {
            super(itemView);
            email = itemView.findViewById(R.id.email);
            time = itemView.findViewById(R.id.time);
            check = itemView.findViewById(R.id.check);

            rootView = itemView.findViewById(R.id.main);
        }
    }

    /**
     * Implemented by the caller to receive the index of the tapped row.
     */
    public interface clickEmailForTransferCallBack {
        void emailCallBack(int position);
    }
}
