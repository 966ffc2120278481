/*
 * Binds a list of HistoricalMsg records into RecyclerView cards inflated from a layout and looked
 * up by view id, showing device name, time of day, an event label and icon, one cover picture,
 * duration and action buttons. The list belongs to the caller and is held by reference; each
 * message's edit, check, click and download flags decide what its card shows, and selectItem
 * rewrites the click flag on every message before rebinding. Taps on the check mark, card,
 * download and share buttons reach the HistoryListener with the message at the card's bind-time
 * position. showAction and hideDetails are fixed at construction, while setSelectMode changes what
 * a card tap does.
 */
package app.adapter;

import app.util.AppUtils;

import android.annotation.SuppressLint;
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

import androidx.recyclerview.widget.RecyclerView;

import com.dravivia.garmelix.R;
import com.garmelix.doorbell.bean.CoverDownloadState;
import com.garmelix.doorbell.bean.HistoricalMsg;
import com.garmelix.doorbell.bean.TypeMode;
import com.garmelix.doorbell.widget.ToastUtils;
import com.garmelix.doorbell.widget.roundimageview.RoundedImageView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class LegacyHistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private List<HistoricalMsg> messages = new ArrayList();
    private HistoryListener listener;
    /**
     * When true, a card tap only reports onSelect; when false, the tap also highlights that card
     * through selectItem.
     */
    private boolean selectMode=false;
    private boolean showAction=false;
    private boolean hideDetails=false;
    /**
     * Each message time must match this pattern; timeFormat then renders only its clock part, so
     * the day never appears on the card.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    private SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");
    public LegacyHistoryAdapter(Context context, List<HistoricalMsg> messages,HistoryListener listener,boolean showActions,boolean hideDetails) {
        this.context = context;
        this.messages = messages;
        this.listener=listener;
        this.showAction=showActions;
        this.hideDetails=hideDetails;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The layout's root must be a RelativeLayout for this cast to succeed; viewType is ignored
        // because every card is the same.
        RelativeLayout itemView = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.item_historical2_msg, parent, false);
        return new LegacyHistoryHolder(itemView);
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero items instead of throwing.
        return messages != null ? messages.size():0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder,@SuppressLint("RecyclerView") final int position) {
        int margin = ToastUtils.dp2px(5.0F,context.getResources());
        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) viewHolder.itemView.getLayoutParams();
        // The first card gets a top margin of 60 passed straight to setMargins in pixels, while
        // its other sides and every other card use the converted 5 dp value.
        if (position == 0) {
            params.setMargins(margin, 60, margin, margin);
        }else{
            params.setMargins(margin, margin, margin, margin);
        }
        viewHolder.itemView.setLayoutParams(params);
        LegacyHistoryHolder holder= (LegacyHistoryHolder) viewHolder;
        holder.nameView.setText(messages.get(position).getDeviceName());
        Date date =null;
        // A time string that does not match sdf makes parse throw, and it is rethrown unchecked,
        // so binding that card fails.
        try {
            date = sdf.parse(messages.get(position).getTime());
            String time = timeFormat.format(date.getTime());
            holder.timeView.setText(time);
        } catch (ParseException e) {
            throw new RuntimeException(e);
        }

        // Both branches set visibility because a recycled holder keeps whatever state its previous
        // message left.
        if(hideDetails) {
            holder.downloadButton.setVisibility(View.GONE);
            holder.durationView.setVisibility(View.GONE);
        }else{
            holder.downloadButton.setVisibility(View.VISIBLE);
            holder.durationView.setVisibility(View.VISIBLE);
        }
        // The top connector line is hidden on the first card only; INVISIBLE still reserves its
        // space in the layout.
        if(position==0){
            holder.lineImageView.setVisibility(View.INVISIBLE);
        }else{
            holder.lineImageView.setVisibility(View.VISIBLE);
        }
        // PIR entries always use the PIR icon and let accept change only label and colour; Phone
        // entries ignore accept; any other type is treated as a call, where accept 1 picks the
        // received label, icon and time colour and every other value the missed ones.
        if (messages.get(position).getType() == TypeMode.PIR) {
            holder.typeView.setText(context.getResources().getString(messages.get(position).getAccept() == 1 ? R.string.message_accept_pir : R.string.message_missed_pir));
            holder.typeView.setTextColor(context.getResources().getColor(messages.get(position).getAccept() == 1 ? R.color.black : R.color.btn_red));
            holder.typeImageView.setImageResource(R.mipmap.his_type_pir_rec2);
            holder.timeView.setTextColor(context.getResources().getColor( R.color.text_color_pir_rec2));
        }else if(messages.get(position).getType() == TypeMode.Phone){
            holder.typeView.setText(R.string.message_wifi);
            holder.typeView.setTextColor(context.getResources().getColor(R.color.black));
            holder.typeImageView.setImageResource(R.mipmap.his_type_phone2);
            holder.timeView.setTextColor(context.getResources().getColor( R.color.c_666666));
        } else {
            holder.typeView.setText(context.getResources().getString(messages.get(position).getAccept() == 1 ? R.string.message_accept_call : R.string.message_missed_call));
            holder.typeView.setTextColor(context.getResources().getColor(messages.get(position).getAccept() == 1 ? R.color.black : R.color.btn_red));
            holder.typeImageView.setImageResource(messages.get(position).getAccept() == 1 ? R.mipmap.his_type_doorbell_rec2 : R.mipmap.his_type_doorbell_un2);
            holder.timeView.setTextColor(messages.get(position).getAccept() == 1 ? context.getResources().getColor( R.color.text_color_pir_rec2) : context.getResources().getColor(R.color.text_color_pir_un));
        }
        if(messages.get(position).getCoverDownloadState()== CoverDownloadState.Downloaded){
            // An unreadable file falls back to the default image.
            byte[] content= AppUtils.readFileBytes(messages.get(position).getCoverPicPath());
            if(content!=null){
                try{
                    // Decoding starts after the header: with an 8 byte header, a 1000 byte file
                    // decodes 992 bytes from offset 8. A file shorter than the header gives a
                    // negative length, which decodeByteArray rejects with an exception that the
                    // catch turns into the default cover.
                    Bitmap b= BitmapFactory.decodeByteArray(content,headerBytes.length,content.length-headerBytes.length);
                    if(b!=null){
                        holder.coverView.setImageBitmap(b);
                    }else{holder.coverView.setImageResource(R.mipmap.his_msg_cover_default);}
                }catch (Exception e){
                    holder.coverView.setImageResource(R.mipmap.his_msg_cover_default);
                }
            }else{
                holder.coverView.setImageResource(R.mipmap.his_msg_cover_default);
            }
        }else{
            // Before the download state reaches Downloaded the default is shown, which also
            // replaces any bitmap left by a recycled card.
            holder.coverView.setImageResource(R.mipmap.his_msg_cover_default);
        }

        // Outside edit mode the check view is only hidden; its picture is set again whenever edit
        // mode shows it.
        if(messages.get(position).isEditMode()){
            holder.checkView.setVisibility(View.VISIBLE);
            if(messages.get(position).isCheck()){
                holder.checkView.setImageResource(R.mipmap.his_item_check);
            }else{
                holder.checkView.setImageResource(R.mipmap.his_item_uncheck);
            }
        }else{
            holder.checkView.setVisibility(View.GONE);
        }
        holder.checkView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // position is captured at bind time; the size check stops a stale index from
                // throwing after the list shrinks without a rebind.
                if(messages.size()>0&&messages.size()>position) {
                    listener.onSelect(messages.get(position));
                }
            }
        });
        holder.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(messages.size()>0&&messages.size()>position) {
                    // Both branches report onSelect; outside select mode the card is also
                    // highlighted, which rebinds the whole list.
                    if(selectMode){
                        listener.onSelect(messages.get(position));
                    }else {
                        listener.onSelect(messages.get(position));
                        selectItem(position);
                    }
                }
            }
        });
        // The highlight comes from each message's hasClick flag, which selectItem sets for one
        // message and clears for the rest.
        if(messages.get(position).isHasClick()){
            holder.root.setBackgroundResource(R.drawable.billing_app_item_selected);
        }else{
            holder.root.setBackgroundResource(R.drawable.item_his_round_white);
        }

        if(messages.get(position).isHasDownload()){
            holder.hasDownloadView.setVisibility(View.VISIBLE);
        }else{
            holder.hasDownloadView.setVisibility(View.GONE);
        }
        // Duration is divided by 1000 with truncation before formatting, so 90500 becomes 90.
        holder.durationView.setText(AppUtils.formatHoursMinutes(messages.get(position).getDuration()/1000L));

        // An expired message only gets a different icon; the button stays clickable and still
        // calls onDownload.
        holder.downloadButton.setImageResource(messages.get(position).isExpire()?R.mipmap.his_download_expire2:R.mipmap.his_download2);
        holder.downloadButton.setOnClickListener(v -> onDownloadClick(position,v));
        holder.shareButton.setVisibility(showAction?View.VISIBLE:View.GONE);
        holder.shareButton.setOnClickListener(v -> onShareClick(position,v));

    }

    private void onDownloadClick(int position,View v){
        // The position was captured at bind time, so the size is checked before the list is
        // indexed.
        if(messages.size()>position) {
            listener.onDownload(messages.get(position));
        }
    }

    private void onShareClick(int position,View v){
        listener.onShare(messages.get(position));
    }

    /**
     * Makes a single selection: only the message at position gets hasClick true and every other
     * one false, then all cards rebind. With 5 messages, position 2 marks only index 2, and a
     * position outside the list clears all of them.
     */
    public void selectItem(int position){
        for(int i=0;i<messages.size();i++){
            if(position==i){
                messages.get(i).setHasClick(true);
            }else{
                messages.get(i).setHasClick(false);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Only changes what later card taps do; no card is rebound.
     */
    public void setSelectMode(boolean b) {
        selectMode=b;
    }

    class LegacyHistoryHolder extends RecyclerView.ViewHolder{

        RelativeLayout root;
        TextView nameView;
        TextView timeView;
        TextView typeView;
        RoundedImageView coverView;
        ImageView checkView;
        ImageView typeImageView;
        TextView durationView;
        ImageView hasDownloadView;
        RelativeLayout contentView;
        ImageButton downloadButton;
        ImageButton shareButton;
        ImageView lineImageView;

        /**
         * Each child view is looked up once when the holder is created, so binding only sets
         * values; click handling and the highlight background go on the views layout held in root.
         */
        public LegacyHistoryHolder(View view) {
            super(view);
            root=view.findViewById(R.id.views);
            nameView= view.findViewById(R.id.name);
            timeView=view.findViewById(R.id.time);
            typeView=view.findViewById(R.id.type);
            coverView=view.findViewById(R.id.cover);
            checkView=view.findViewById(R.id.check);
            typeImageView=view.findViewById(R.id.type_img);
            durationView=view.findViewById(R.id.duration);
            hasDownloadView=view.findViewById(R.id.has_download);
            contentView=view.findViewById(R.id.content_views);
            downloadButton=view.findViewById(R.id.download);
            shareButton=view.findViewById(R.id.share);
            lineImageView=view.findViewById(R.id.item_line_f_img);
        }
    }

    /**
     * Callbacks receive the list's own message object, so a flag changed on it shows on the next
     * rebind.
     */
    public interface HistoryListener{
        void onShare(HistoricalMsg msg);
        void onDownload(HistoricalMsg msg);
        void onSelect(HistoricalMsg msg);

    }

    // Cover files start with this header, which is skipped before decoding
    byte[] headerBytes=new String("LiveHome").getBytes();
}
