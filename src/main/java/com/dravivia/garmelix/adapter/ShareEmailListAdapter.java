/*
 * Lists shared email addresses in a RecyclerView, each row showing the address, its time, and a
 * delete or transfer icon picked by the entry's check flag. Row taps report the position through
 * ClickEmailCallBack, and the list passed in at construction stays shared with the caller through
 * getEmailList.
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
import com.dravivia.garmelix.bean.ShareEmail;

import java.util.ArrayList;
import java.util.List;

public class ShareEmailListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    private List<ShareEmail> mEmailList = new ArrayList<>();
    ClickEmailCallBack mDeleteEmailCallBack;

    /**
     * Keeps the passed list reference, so the field's default empty list is replaced and the
     * caller's later changes to the same list show on the next bind.
     */
    public ShareEmailListAdapter(Context context, List<ShareEmail> events, ClickEmailCallBack deleteEmailCallBack) {
        this.mContext = context;
        this.mEmailList = events;
        this.mDeleteEmailCallBack = deleteEmailCallBack;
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
        // A checked entry shows the delete icon and any other entry shows the transfer icon,
        // redrawn on every bind.
        if (mEmailList.get(position).isCheck()) {
            myholder.check.setImageResource(R.mipmap.device_delete);
        } else {
            myholder.check.setImageResource(R.mipmap.device_transfer);
        }

        // Reports the position captured when the row was bound, not the ShareEmail element.
        myholder.rootView.setOnClickListener(v -> {
            mDeleteEmailCallBack.clickCallBack(position);
        });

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
     * Returns the same list the adapter binds from, not a copy.
     */
    public List<ShareEmail> getEmailList() {
        return mEmailList;
    }

    public interface ClickEmailCallBack {
        void clickCallBack(int pos);
    }
}
