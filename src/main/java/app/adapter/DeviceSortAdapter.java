/*
 * Shows devices in a reorderable list and applies drag and swipe changes directly to the list it
 * was given. Touching a row's sort handle asks the DragStartListener to begin a drag. DragHelper
 * then calls onMove and onItemSwiped, which change the shared list and report each change to the
 * RecyclerView, so the caller sees the new order through the same list.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.dravivia.garmelix.R;
import com.garmelix.doorbell.DoorbellApplication;
import com.garmelix.doorbell.bean.Device;
import com.garmelix.doorbell.widget.DragHelper;

import java.util.Collections;
import java.util.List;

public class DeviceSortAdapter extends RecyclerView.Adapter<DeviceSortAdapter.DeviceSortViewHolder> implements DragHelper.DragCallback {

    /**
     * Set from the parent in onCreateViewHolder and used by Glide in onBindViewHolder, which runs
     * only after a holder has been created.
     */
    private Context context;
    /**
     * The caller's own list, not a copy; swipes and moves change it in place.
     */
    private List<Device> devices;

    DragStartListener listener;

    public DeviceSortAdapter(List<Device> devices, DragStartListener listener) {
        this.devices = devices;
        this.listener = listener;
    }

    /**
     * Any touch on the handle starts a drag, including a move or an up event; returning true
     * consumes the event.
     */
    private boolean onTouch(DeviceSortViewHolder holder, View view, MotionEvent event) {
        listener.onStartDrag(holder);
        return true;
    }

    @Override
    public void onItemSwiped(int pos) {
        // The item is removed before the notification so getItemCount already matches when the
        // removal animates.
        this.devices.remove(pos);
        this.notifyItemRemoved(pos);
    }

    @NonNull
    @Override
    public DeviceSortViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        this.context = parent.getContext();
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_device_sort, parent, false);
        return new DeviceSortViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull DeviceSortViewHolder holder, int position) {
        holder.nameView.setText(devices.get(position).getName());
        holder.sortView.setOnTouchListener((view, event) -> onTouch(holder, view, event));

        RequestOptions options = new RequestOptions();
        // The placeholder and the error image are the same resource, chosen by
        // DoorbellApplication.getDeviceImageRes from the device's getOem value.
        options.placeholder(DoorbellApplication.getDeviceImageRes(devices.get(position).getOem(), false));
        options.error(DoorbellApplication.getDeviceImageRes(devices.get(position).getOem(), false));
        Glide.with(context).load(devices.get(position).getSortImg()).apply(options).into(holder.coverView);
    }

    @Override
    public int getItemCount() {
        return devices.size();
    }

    @Override
    public void onMove(int firstPos, int secondPos) {
        // Shift the item step by step so the other items keep their order.
        if (firstPos < secondPos) {
            // Example: moving from 1 to 3 swaps (1,2) and then (2,3). The item lands at 3, and the
            // items that were at 2 and 3 move up to 1 and 2.
            for (int i = firstPos; i < secondPos; i++) {
                Collections.swap(devices, i, i + 1);
            }
        } else {
            for (int i = firstPos; i > secondPos; i--) {
                Collections.swap(devices, i, i - 1);
            }
        }
        // One move notification covers all the swaps, because their net effect is a single item
        // moving from firstPos to secondPos.
        notifyItemMoved(firstPos, secondPos);
    }

    @Override
    public void onItemCleared() {

    }

    public class DeviceSortViewHolder extends RecyclerView.ViewHolder {
        public TextView nameView;
        public ImageView sortView;
        public ImageView coverView;

        public DeviceSortViewHolder(View view) {
            super(view);
            nameView = view.findViewById(R.id.device_name);
            sortView = view.findViewById(R.id.device_sort);
            coverView = view.findViewById(R.id.cover);
        }
    }

    public interface DragStartListener {
        void onStartDrag(RecyclerView.ViewHolder viewHolder);
    }
}
