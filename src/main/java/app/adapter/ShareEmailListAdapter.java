/*
 * Lists share entries numbered from 01 and reports row taps by position. The adapter owns its
 * list: the constructor does not keep the list it is given, so rows appear only after setItems
 * copies entries in, and removeItems takes entries out. Both of these rebuild every row. getItems
 * and getItemCount treat an empty list as zero rows.
 */
package app.adapter;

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
import com.garmelix.doorbell.bean.ShareEmail;

import java.util.ArrayList;
import java.util.List;

public class ShareEmailListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    /**
     * Owned by this adapter; setItems and removeItems change it in place.
     */
    private ArrayList<ShareEmail> items = new ArrayList<>();
    /**
     * Position of the last tapped row, recorded in onItemClick.
     */
    private int selectedPosition;
    OnShareDeviceClickListener listener;
    /**
     * Holds the number of the row last bound, which is shown as the row number.
     */
    private int clickCount = 0;

    /**
     * The items argument is not stored, so the list stays empty until setItems is called.
     */
    public ShareEmailListAdapter(Context context, List<ShareEmail> items, OnShareDeviceClickListener listener) {
        this.context = context;
        this.listener = listener;
        this.clickCount = 0;
    }

    private void onItemClick(int position, View view) {
        selectedPosition = position;
        listener.onShareDeviceClick(position);
    }

    public ArrayList<ShareEmail> getItems() {
        // When the list is empty, a new empty list is returned instead of the adapter's own, so
        // adding to that result does not change the rows.
        if (null == items || items.isEmpty()){
            return new ArrayList<>();
        }
        return items;
    }

    @Override
    public int getItemCount() {
        if (null == items || items.isEmpty()){
            return 0;
        }
        return items.size();
    }

    @SuppressLint("NotifyDataSetChanged")
    public void removeItems(List<ShareEmail> list){
        // Returns without any change when there is nothing to remove or nothing to remove from.
        if (getItems().isEmpty() || null == list || list.isEmpty())
            return;
        // removeAll takes out every entry equal to one in list, duplicates included, as
        // ShareEmail's equals decides.
        items.removeAll(list);
        notifyDataSetChanged();
    }

    @SuppressLint("NotifyDataSetChanged")
    public void setItems(ArrayList<ShareEmail> list){
        // A null or empty list is ignored, so setItems cannot clear the rows and the previous
        // entries stay.
        if (null == list || list.isEmpty()){
            return;
        }
        this.clickCount = 0;
        items.clear();
        items.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") int position) {
        ShareDeviceViewHolder shareDeviceViewHolder = (ShareDeviceViewHolder) holder;
        // With no entries, the row is left as it was.
        if (null == items || items.isEmpty()){
            return;
        }
        shareDeviceViewHolder.emailView.setText(items.get(position).getEmail());
        shareDeviceViewHolder.timeView.setText(items.get(position).getTime());
        // Items are numbered by their position in the list.
        this.clickCount = position + 1;
        String countStr = "";
        // Example: position 0 shows "01", position 9 shows "10", position 98 shows "99", and
        // position 99 and beyond show "99+".
        if (this.clickCount < 10){
            countStr = "0" + this.clickCount;
        } else if (this.clickCount > 99) {
            countStr = "99+";
        }else {
            countStr = String.valueOf(this.clickCount);
        }
        shareDeviceViewHolder.shareNumView.setText(countStr);

        // isCheck picks share_item_del when set, share_transter_item otherwise.
        if (items.get(position).isCheck()) {
            shareDeviceViewHolder.checkView.setImageResource(R.mipmap.share_item_del);
        } else {
            shareDeviceViewHolder.checkView.setImageResource(R.mipmap.share_transter_item);
        }

        // The tap reports the position captured here and records it in selectedPosition first.
        shareDeviceViewHolder.mainLayout.setOnClickListener(view -> onItemClick(position, view));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ShareDeviceViewHolder(LayoutInflater.from(context).inflate(R.layout.item_share_device, parent, false));
    }

    class ShareDeviceViewHolder extends RecyclerView.ViewHolder {
        TextView emailView;
        TextView timeView;
        ImageView checkView;
        TextView shareNumView;
        RelativeLayout mainLayout;
        public ShareDeviceViewHolder(@NonNull View itemView) {
            super(itemView);
            emailView = itemView.findViewById(R.id.email);
            timeView = itemView.findViewById(R.id.time);
            checkView = itemView.findViewById(R.id.check);
            shareNumView = itemView.findViewById(R.id.share_num_txt);
            mainLayout = itemView.findViewById(R.id.main);
        }
    }

    public interface OnShareDeviceClickListener {
        void onShareDeviceClick(int position);
    }
}
