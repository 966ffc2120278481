/*
 * Lists one device's recorded events and lets the user pick one or ask to download it, accepting
 * at most one click every two seconds. Each row shows the device name, the event time in a shorter
 * form, the duration, and an icon, label and colors chosen by event type and by whether the event
 * was received. In edit mode a check mark shows. When covers are enabled, a preview is decoded
 * from the cover file. Clicks go to OnHistoryActionListener, and a row click also marks that row
 * as the only clicked one through selectItem. The row and download handlers share lastClickTime.
 */
package app.adapter;

import app.util.AppUtils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dravivia.garmelix.R;
import com.garmelix.doorbell.bean.CoverDownloadState;
import com.garmelix.doorbell.bean.Device;
import com.garmelix.doorbell.bean.HistoricalMsgForSDCard;
import com.garmelix.doorbell.bean.TypeMode;
import com.garmelix.doorbell.widget.roundimageview.RoundedImageView;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public class HistoryAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private List<HistoricalMsgForSDCard> items;
    /**
     * When true, row clicks skip the two-second wait. It is read only when a click happens, so
     * changing it needs no rebind.
     */
    private boolean selectMode = false;
    private boolean showCover = false;
    OnHistoryActionListener listener;
    /**
     * Only its name is used, and every row shows it.
     */
    Device device;
    /**
     * Item time strings must match this pattern to be parsed; they are then shown in
     * shortTimeFormat, which drops the seconds and uses slashes.
     */
    SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
    SimpleDateFormat shortTimeFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.US);

    /**
     * The length of this header is the offset in a cover file at which the image data starts.
     */
    byte[] liveHomeBytes = new String("LiveHome").getBytes();

    /**
     * Time in milliseconds of the last accepted row or download click. It starts at zero, so the
     * first click always passes the two-second check.
     */
    long lastClickTime;

    public HistoryAdapter2(Context context, Device device, List<HistoricalMsgForSDCard> items, OnHistoryActionListener listener, boolean showCover) {
        this.context = context;
        this.device = device;
        this.items = items;
        this.listener = listener;
        this.showCover = showCover;
    }

    /**
     * Sets the clicked flag on one item and clears it on all the others, then rebinds every row so
     * the backgrounds update. A position outside the list clears every item.
     */
    public void selectItem(int position) {
        for (int i = 0; i < items.size(); i++) {
            if (position == i) {
                items.get(i).setHasClick(true);
            } else {
                items.get(i).setHasClick(false);
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new HistoryViewHolder(LayoutInflater.from(context).inflate(R.layout.item_historical_event, parent, false));
    }

    public void setSelectMode(boolean selectMode) {
        this.selectMode = selectMode;
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, int position) {
        HistoryViewHolder viewHolder = (HistoryViewHolder) holder;
        viewHolder.nameView.setText(device.getName());

        String time = "";
        // If parsing fails, the catch leaves the time empty and the row shows no time.
        try {
            time = shortTimeFormat.format(timeFormat.parse(items.get(position).getTime()));
        } catch (Exception e) {

        }

        viewHolder.timeView.setText(time);
        viewHolder.durationView.setText(AppUtils.formatHoursMinutes(items.get(position).getDuration()));

        if (items.get(position).getType() == TypeMode.Phone) {
            viewHolder.typeImage.setImageResource(R.mipmap.his_type_phone);
        } else if (items.get(position).getType() == TypeMode.Doorbell) {
            viewHolder.typeImage.setImageResource(R.mipmap.his_type_doorbell_rec);
        } else if (items.get(position).getType() == TypeMode.PIR) {
            viewHolder.typeImage.setImageResource(R.mipmap.his_type_pir_rec);
        }

        // Every type other than PIR and Phone, including Doorbell, falls through to the call
        // branch at the end.
        if (items.get(position).getType() == TypeMode.PIR) {
            // For PIR, isHasReceive picks each of these: accepted or missed label, black or red
            // text, received or missed icon, and time color.
            viewHolder.typeView.setText(context.getResources().getString(items.get(position).isHasReceive() ? R.string.message_accept_pir : R.string.message_missed_pir));
            viewHolder.typeView.setTextColor(context.getResources().getColor(items.get(position).isHasReceive() ? R.color.black : R.color.btn_red));
            viewHolder.typeImage.setImageResource(items.get(position).isHasReceive() ? R.mipmap.his_type_pir_rec : R.mipmap.his_type_pir_un);
            viewHolder.timeView.setTextColor(items.get(position).isHasReceive() ? context.getResources().getColor(R.color.text_color_pir_rec) : context.getResources().getColor(R.color.text_color_pir_un));
        } else if(items.get(position).getType() == TypeMode.Phone){
            viewHolder.typeView.setText(R.string.message_wifi);
            viewHolder.typeView.setTextColor(context.getResources().getColor(R.color.black));
            viewHolder.typeImage.setImageResource(R.mipmap.his_type_phone);
            viewHolder.timeView.setTextColor(context.getResources().getColor(R.color.black_color));
        } else {
            viewHolder.typeView.setText(context.getResources().getString(items.get(position).isHasReceive() ? R.string.message_accept_call : R.string.message_missed_call));
            viewHolder.typeView.setTextColor(context.getResources().getColor(items.get(position).isHasReceive() ? R.color.black : R.color.btn_red));
            viewHolder.typeImage.setImageResource(items.get(position).isHasReceive() ? R.mipmap.his_type_doorbell_rec : R.mipmap.his_type_doorbell_un);
            viewHolder.timeView.setTextColor(items.get(position).isHasReceive() ? context.getResources().getColor(R.color.text_color_pir_rec) : context.getResources().getColor(R.color.text_color_pir_un));
        }

        // The check mark shows only in edit mode, and isCheck picks the checked or unchecked
        // image.
        if (items.get(position).isEditMode()) {
            viewHolder.checkView.setVisibility(View.VISIBLE);
            if (items.get(position).isCheck()) {
                viewHolder.checkView.setImageResource(R.mipmap.his_item_check);
            } else {
                viewHolder.checkView.setImageResource(R.mipmap.his_item_uncheck);
            }
        } else {
            viewHolder.checkView.setVisibility(View.GONE);
        }

        viewHolder.checkView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the check mark reports the item without moving the clicked highlight or
                // resetting the click timer.
                listener.onItemSelect(items.get(position));
            }
        });

        viewHolder.contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In select mode every click is accepted. Otherwise a click within two seconds of
                // the last accepted one is dropped: with the last click at 10000 ms and this one
                // at 11500 ms, the gap is 1500, which is not above 2000, so nothing happens.
                if (selectMode) {
                    listener.onItemSelect(items.get(position));
                    // selectItem rebinds all rows, so the gray background set below follows the
                    // new choice.
                    selectItem(position);
                    lastClickTime = System.currentTimeMillis();
                } else {
                    if ((System.currentTimeMillis() - lastClickTime) > 2 * 1000) {
                        listener.onItemSelect(items.get(position));
                        selectItem(position);
                        lastClickTime = System.currentTimeMillis();
                    }
                }
            }
        });

        // The gray background marks the item chosen through selectItem.
        if (items.get(position).isHasClick()) {
            viewHolder.contentView.setBackgroundResource(R.drawable.item_his_round_gray);
        } else {
            viewHolder.contentView.setBackgroundResource(R.drawable.item_his_round_selector);
        }

        // A cover that is not yet downloaded, or that can't be read or decoded, shows the default
        // image.
        if (showCover) {
            viewHolder.coverView.setVisibility(View.VISIBLE);
            // The default image is set first, so a recycled row never keeps another item's cover
            // when reading or decoding fails.
            if (items.get(position).getCoverDownloadState() == CoverDownloadState.Downloaded) {
                viewHolder.coverView.setImageResource(R.mipmap.his_msg_cover_default);
                byte[] videoBytes = AppUtils.readFileBytes(items.get(position).getCoverPicPath());
                // The file must hold more bytes than the header for any image data to follow it.
                if (videoBytes != null && videoBytes.length > liveHomeBytes.length) {
                    // The cover file begins with a "LiveHome" header; the image data follows it.
                    Bitmap bitmap = BitmapFactory.decodeByteArray(videoBytes, liveHomeBytes.length, videoBytes.length - liveHomeBytes.length);
                    if (bitmap != null) {
                        viewHolder.coverView.setImageBitmap(bitmap);
                    }
                }
            } else {
                viewHolder.coverView.setImageResource(R.mipmap.his_msg_cover_default);
            }
        } else {
            viewHolder.coverView.setVisibility(View.GONE);
        }

        // The downloaded marker is visible only when isHasDownload is set.
        if (items.get(position).isHasDownload()) {
            viewHolder.hasDownloadView.setVisibility(View.VISIBLE);
        } else {
            viewHolder.hasDownloadView.setVisibility(View.GONE);
        }

        viewHolder.downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The size check ignores a click on a position past the end of the list. Because
                // the two-second wait is shared with row clicks, a download tapped right after a
                // row click is dropped.
                if (items.size() > position && (System.currentTimeMillis() - lastClickTime) > 2 * 1000) {
                    listener.onDownload(items.get(position));
                    lastClickTime = System.currentTimeMillis();
                }
            }
        });
    }

    /**
     * Holds the row's views, which are looked up once when the holder is created.
     */
    class HistoryViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout rootView;
        TextView timeView;
        ImageView typeImage;
        TextView durationView;
        TextView nameView;
        TextView typeView;
        ImageView checkView;
        RoundedImageView coverView;
        ImageView hasDownloadView;
        ImageButton downloadButton;
        RelativeLayout contentView;

        public HistoryViewHolder(@NonNull View itemView) {
            super(itemView);
            rootView = itemView.findViewById(R.id.root_view);
            timeView = itemView.findViewById(R.id.time);
            typeImage = itemView.findViewById(R.id.type_img);
            durationView = itemView.findViewById(R.id.duration);
            nameView = itemView.findViewById(R.id.name);
            typeView = itemView.findViewById(R.id.type);
            checkView = itemView.findViewById(R.id.check);
            coverView = itemView.findViewById(R.id.cover);
            contentView = itemView.findViewById(R.id.content_views);
            hasDownloadView = itemView.findViewById(R.id.has_download);
            downloadButton = itemView.findViewById(R.id.download);
        }
    }

    /**
     * Both callbacks receive the item itself, not its position.
     */
    public interface OnHistoryActionListener {
        void onItemSelect(HistoricalMsgForSDCard item);
        void onDownload(HistoricalMsgForSDCard item);
    }
}
