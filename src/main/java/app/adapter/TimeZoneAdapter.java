/*
 * Shows a list of text choices with a check mark on checked entries and passes the tapped entry to
 * OnItemClickListener. setData replaces the whole list and rebuilds every row.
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
import com.garmelix.doorbell.bean.StringListBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps its own list, which is filled only through setData.
 */
public class TimeZoneAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    /**
     * Never replaced, only cleared and refilled, so the same list object backs every row.
     */
    private List<StringListBean> items = new ArrayList<>();
    OnItemClickListener listener;

    public TimeZoneAdapter(Context context, OnItemClickListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void setData(List<StringListBean> items){
        // Entries are copied in, so later changes to the caller's list do not reach the rows until
        // setData is called again. Passing an empty list clears the rows.
        this.items.clear();
        this.items.addAll(items);
        this.notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        TimeZoneViewHolder timeZoneViewHolder = (TimeZoneViewHolder) holder;
        // GONE rather than INVISIBLE, so an unchecked row leaves no space for the mark.
        timeZoneViewHolder.checkView.setVisibility(items.get(position).isCheck() ? View.VISIBLE : View.GONE);

        timeZoneViewHolder.contentView.setText(items.get(position).getContent());

        timeZoneViewHolder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Looks up the entry when tapped, using the position captured when the row was
                // bound.
                listener.onItemClick(items.get(position));
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new TimeZoneViewHolder(LayoutInflater.from(context).inflate(R.layout.item_time_zone, parent, false));
    }

    class TimeZoneViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout rootView;
        private TextView contentView;
        private ImageView checkView;
        public TimeZoneViewHolder(@NonNull View itemView) {
            super(itemView);
            rootView = itemView.findViewById(R.id.root_view);
            contentView = itemView.findViewById(R.id.wifi_ssid);
            checkView = itemView.findViewById(R.id.check);
        }
    }

    /**
     * Receives the entry itself, not its position.
     */
    public interface OnItemClickListener {
        void onItemClick(StringListBean bean);
    }
}
