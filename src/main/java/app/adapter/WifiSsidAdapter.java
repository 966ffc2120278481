/*
 * Lists entries by their SSID, shows a check mark on the checked ones, and passes the tapped entry
 * to OnWifiSsidClickListener. The caller's list is kept by reference, so rows change only when the
 * caller changes that list and notifies the adapter.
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
import com.garmelix.doorbell.bean.WiFiInfoFromDoorbell;

import java.util.ArrayList;
import java.util.List;

public class WifiSsidAdapter  extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    private Context context;
    /**
     * The constructor replaces this with its argument, so the empty list is only a default.
     */
    private List<WiFiInfoFromDoorbell> items = new ArrayList<>();

    OnWifiSsidClickListener listener;

    public WifiSsidAdapter(Context context, List<WiFiInfoFromDoorbell> items, OnWifiSsidClickListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        WifiSsidViewHolder wifiSsidViewHolder = (WifiSsidViewHolder) holder;
        wifiSsidViewHolder.ssidView.setText(items.get(position).getSsid());

        // Every row whose entry has isCheck set shows the mark; nothing here clears other entries,
        // so more than one can be marked.
        if (items.get(position).isCheck()) {
            wifiSsidViewHolder.checkView.setVisibility(View.VISIBLE);
        } else {
            wifiSsidViewHolder.checkView.setVisibility(View.GONE);
        }

        wifiSsidViewHolder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Looks up the entry at tap time from the position captured at bind time and
                // passes the entry itself.
                listener.onWifiSsidClick(items.get(position));
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new WifiSsidViewHolder(LayoutInflater.from(context).inflate(R.layout.item_wifi_ssid, parent, false));
    }

    class WifiSsidViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout rootView;
        private TextView ssidView;
        private ImageView checkView;
        public WifiSsidViewHolder(@NonNull View itemView) {
            super(itemView);
            this.rootView = itemView.findViewById(R.id.root_view);
            this.ssidView = itemView.findViewById(R.id.wifi_ssid);
            this.checkView = itemView.findViewById(R.id.check);

        }
    }

    public interface OnWifiSsidClickListener {
        void onWifiSsidClick(WiFiInfoFromDoorbell bean);
    }
}
