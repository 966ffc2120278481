/*
 * Lists the email addresses a device is shared with in a RecyclerView, each row showing the
 * address, its time, a two-digit running number and an icon chosen by the entry's check flag. Row
 * taps report the position through ClickEmailCallBack. A caller can reach the live list through
 * getEmailList, change it, and then call notifyDataChanged to rebind every row.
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

public class ShareDeviceAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    private List<ShareEmail> mEmailList = new ArrayList<>();
    ClickEmailCallBack mDeleteEmailCallBack;
    /**
     * Holds the number for the row being bound, which is its position plus one.
     */
    int num = 0;

    public ShareDeviceAdapter(Context context, List<ShareEmail> events, ClickEmailCallBack deleteEmailCallBack) {
        this.mContext = context;
        this.mEmailList = events;
        this.mDeleteEmailCallBack = deleteEmailCallBack;
        num = 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_share_device, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final MyViewHolder myholder = (MyViewHolder) holder;
        myholder.email.setText(mEmailList.get(position).getEmail());
        myholder.time.setText(mEmailList.get(position).getTime());

        // The number comes straight from the position, so rebinding any row gives the same text.
        // For example, position 0 shows "01", position 9 shows "10", and position 120 gives 121,
        // which shows "99+".
        num = position + 1;
        String number = "";
        if (num < 10) {
            number = "0" + num;
        } else if(num > 99) {
            number = "99+";
        } else {
            number = String.valueOf(num);
        }
        myholder.numTxt.setText(number);


        // A checked entry shows the delete icon and any other entry shows the transfer icon.
        if (mEmailList.get(position).isCheck()) {
            myholder.check.setImageResource(R.mipmap.share_item_del);
        } else {
            myholder.check.setImageResource(R.mipmap.share_transter_item);
        }

        // The tap reports the position captured at bind time, not the element, so the caller must
        // read its list with that index.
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
        TextView numTxt;
        RelativeLayout rootView;

        public MyViewHolder(View itemView) {
            super(itemView);
            email = itemView.findViewById(R.id.email);
            time = itemView.findViewById(R.id.time);
            check = itemView.findViewById(R.id.check);
            numTxt = itemView.findViewById(R.id.share_num_txt);
            rootView = itemView.findViewById(R.id.main);
        }
    }

    /**
     * Resets the running number and refreshes the whole list; the numbering follows the row
     * positions.
     */
    public void notifyDataChanged() {
        //数据更新后分享数要恢复原位，从 01 开始。
        num = 0;
        notifyDataSetChanged();
    }

    /**
     * Returns the adapter's own list reference, so edits the caller makes through it take effect
     * on the next notifyDataChanged.
     */
    public List<ShareEmail> getEmailList() {
        return mEmailList;
    }

    public interface ClickEmailCallBack {
        void clickCallBack(int pos);
    }
}
