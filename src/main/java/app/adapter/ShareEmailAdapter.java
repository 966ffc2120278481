/*
 * Lists share entries, each showing an email, a time and an icon for its check state, and reports
 * row taps by position. The caller's list is kept by reference. getItems returns that same list,
 * so changes made through it show once the adapter is notified.
 */
package app.adapter;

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

public class ShareEmailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    /**
     * The constructor replaces this with its argument, so the empty list is only a default.
     */
    private List<ShareEmail> items = new ArrayList<>();
    OnShareEmailClickListener listener;

    public ShareEmailAdapter(Context context, List<ShareEmail> items, OnShareEmailClickListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
    }

    /**
     * Passes only the position; the listener looks up the entry itself, for example through
     * getItems.
     */
    private void onItemClick(int position, View view) {
        listener.onShareEmailClick(position);
    }

    public List<ShareEmail> getItems() {
        return items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ShareEmailViewHolder shareEmailViewHolder = (ShareEmailViewHolder) holder;

        shareEmailViewHolder.emailView.setText(items.get(position).getEmail());
        shareEmailViewHolder.timeView.setText(items.get(position).getTime());

        // isCheck picks the icon: device_delete when set, device_transfer otherwise.
        if (items.get(position).isCheck()) {
            shareEmailViewHolder.checkView.setImageResource(R.mipmap.device_delete);
        } else {
            shareEmailViewHolder.checkView.setImageResource(R.mipmap.device_transfer);
        }

        shareEmailViewHolder.mainLayout.setOnClickListener(view -> onItemClick(position, view));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflates with the context given to the constructor rather than the parent's.
        return new ShareEmailViewHolder(LayoutInflater.from(context).inflate(R.layout.item_share_email, parent, false));
    }

    class ShareEmailViewHolder extends RecyclerView.ViewHolder {
        TextView emailView;
        TextView timeView;

        ImageView checkView;
        RelativeLayout mainLayout;

        public ShareEmailViewHolder(@NonNull View itemView) {
            super(itemView);
            emailView = itemView.findViewById(R.id.email);
            timeView = itemView.findViewById(R.id.time);
            checkView = itemView.findViewById(R.id.check);
            mainLayout = itemView.findViewById(R.id.main);
        }
    }

    public interface OnShareEmailClickListener {
        void onShareEmailClick(int position);
    }
}
