/*
 * Shows a device list for choosing a filter, with an added "all devices" row at position 0 that
 * starts out checked. Tapping a row passes its position to the listener, then makes that row the
 * only checked one and redraws the whole list. Because of the added row, position 1 stands for the
 * first device in the caller's list.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dravivia.garmelix.R;
import com.garmelix.doorbell.bean.Device;

import java.util.ArrayList;
import java.util.List;

public class DeviceFilterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * A separate list filled from the caller's data plus the added first row, so later adds or
     * removes on the caller's list do not show here.
     */
    private List<Device> devices = new ArrayList<>();//当前页面显示数据源
    private Context context;
    private OnDeviceSelectListener listener;

    public DeviceFilterAdapter(Context mContext, List<Device> datas, OnDeviceSelectListener listener) {
        context = mContext;
        devices.addAll(datas);
        // The "all devices" row is a bare Device with only its name and checked flag set.
        Device device = new Device();
        device.setChecked(true);
        device.setName(context.getResources().getString(R.string.message_all_device));
        devices.add(0, device);
        this.listener = listener;
    }

    /**
     * Leaves exactly one row checked; a position outside 0..size-1 leaves every row unchecked.
     */
    private void selectDevice(int position) {
        for (int i = 0; i < devices.size(); i++) {
            if (position == i) {
                devices.get(i).setChecked(true);
            } else {
                devices.get(i).setChecked(false);
            }
        }

        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return devices != null ? devices.size() : 0;
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        DeviceViewHolder mHolder = (DeviceViewHolder) holder;
        mHolder.nameText.setText(devices.get(position).getName());
        mHolder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // position is the one captured at bind time, so 0 means the all-devices row. The
                // listener is called before the checked flags change.
                listener.onDeviceSelected(position);
                selectDevice(position);
            }
        });

        // Both branches set visibility, so a recycled holder does not keep the previous row's
        // check mark.
        if (devices.get(position).isChecked()) {
            mHolder.checkImage.setVisibility(View.VISIBLE);
        } else {
            mHolder.checkImage.setVisibility(View.GONE);
        }

    }

    /**
     * 创建新View，被LayoutManager所调用
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        RelativeLayout itemView = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.item_historical_msg_device, viewGroup, false);
        return new DeviceViewHolder(itemView);
    }

    class DeviceViewHolder extends RecyclerView.ViewHolder {
        TextView nameText;
        ImageView checkImage;
        RelativeLayout container;

        public DeviceViewHolder(View view) {
            super(view);
            container = (RelativeLayout) view.findViewById(R.id.views);
            nameText = (TextView) view.findViewById(R.id.name);
            checkImage = (ImageView) view.findViewById(R.id.check);
        }
    }

    public interface OnDeviceSelectListener {
        void onDeviceSelected(int position);
    }
}
