/*
 * Shows devices as rows with a name and an image, and passes the tapped device to a
 * HistoryListener. Images load through Glide from getSortImg, with a placeholder and error image
 * chosen by the device's getOem value.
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

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.dravivia.garmelix.R;
import com.garmelix.doorbell.DoorbellApplication;
import com.garmelix.doorbell.bean.Device;

import java.util.List;

public class HistoryListHelper extends RecyclerView.Adapter<HistoryListHelper.DeviceHistoryViewHolder> {

    /**
     * Set in onCreateViewHolder, before any bind that uses it for Glide.
     */
    private Context context;
    private List<Device> devices;

    HistoryListener listener;

    public HistoryListHelper(List<Device> devices, HistoryListener listener) {
        this.devices = devices;
        this.listener = listener;
    }

    /**
     * Looks the device up when the tap happens, using the position captured at bind time.
     */
    private void onItemClick(int position, View view) {
        listener.onDeviceClick(devices.get(position));
    }

    @NonNull
    @Override
    public DeviceHistoryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        this.context = parent.getContext();
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_device_history, parent, false);
        return new DeviceHistoryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull DeviceHistoryViewHolder holder, int position) {
        // A position past the end of the list leaves the row as it was, with no new text, image or
        // click handler.
        if (position < devices.size()) {
            holder.nameView.setText(devices.get(position).getName());
            holder.layout.setOnClickListener(view -> onItemClick(position, view));
            RequestOptions options = new RequestOptions();
            // Placeholder and error use the same resource, so a missing or failed image looks the
            // same as one still loading.
            options.placeholder(DoorbellApplication.getDeviceImageRes(devices.get(position).getOem(), false));
            options.error(DoorbellApplication.getDeviceImageRes(devices.get(position).getOem(), false));
            Glide.with(context).load(devices.get(position).getSortImg()).apply(options).into(holder.coverView);
        }
    }

    @Override
    public int getItemCount() {
        return devices.size();
    }

    public class DeviceHistoryViewHolder extends RecyclerView.ViewHolder {
        public TextView nameView;
        public ImageView coverView;
        public RelativeLayout layout;

        public DeviceHistoryViewHolder(View view) {
            super(view);
            nameView = view.findViewById(R.id.device_name);
            coverView = view.findViewById(R.id.cover);
            layout = view.findViewById(R.id.item_history_layout);
        }
    }

    public interface HistoryListener {
        /**
         * Receives the Device object, not its position.
         */
        void onDeviceClick(Device device);
    }

}
