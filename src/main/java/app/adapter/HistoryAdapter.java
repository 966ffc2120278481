/*
 * Binds a list of HistoricalMsg records into RecyclerView cards built with data binding, showing
 * device name, time of day, an event label and icon, two cover pictures, duration and action
 * buttons. The list belongs to the caller and is held by reference; each message's edit, check,
 * click and download flags decide what its card shows, and selectItem rewrites the click flag on
 * every message before rebinding. Taps on the check mark, card, download and share buttons reach
 * the HistoryListener with the message at the card's bind-time position. showAction and
 * hideDetails are fixed at construction, while setSelectMode changes what a card tap does.
 */
package app.adapter;

import app.binding.VideoItemBase;
import app.util.AppUtils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.dravivia.garmelix.R;
import com.garmelix.doorbell.bean.CoverDownloadState;
import com.garmelix.doorbell.bean.HistoricalMsg;
import com.garmelix.doorbell.bean.TypeMode;
import com.garmelix.doorbell.widget.ToastUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class HistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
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
    public HistoryAdapter(Context context,List<HistoricalMsg> messages, HistoryListener listener,boolean showActions,boolean hideDetails) {
        this.context = context;
        this.messages = messages;
        this.listener=listener;
        this.showAction=showActions;
        this.hideDetails=hideDetails;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every card uses the same layout, so viewType is ignored.
        VideoItemBase binding = DataBindingUtil.inflate(LayoutInflater.from(context),R.layout.item_historical2_channel_msg, parent, false);
        return new HistoryHolder(binding);
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero items instead of throwing.
        return messages != null ? messages.size():0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, @SuppressLint("RecyclerView") final int position) {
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
        HistoryHolder holder= (HistoryHolder) viewHolder;
        holder.binding.nameText.setText(messages.get(position).getDeviceName());
        Date date =null;
        // A time string that does not match sdf makes parse throw, and it is rethrown unchecked,
        // so binding that card fails.
        try {
            date = sdf.parse(messages.get(position).getTime());
            String time = timeFormat.format(date.getTime());
            holder.binding.timeText.setText(time);
        } catch (ParseException e) {
            throw new RuntimeException(e);
        }

        // Both branches set visibility because a recycled holder keeps whatever state its previous
        // message left.
        if(hideDetails) {
            holder.binding.downloadButton.setVisibility(View.GONE);
            holder.binding.durationText.setVisibility(View.GONE);
        }else{
            holder.binding.downloadButton.setVisibility(View.VISIBLE);
            holder.binding.durationText.setVisibility(View.VISIBLE);
        }
        // The top connector line is hidden on the first card only; INVISIBLE still reserves its
        // space in the layout.
        if(position==0){
            holder.binding.itemLineFImage.setVisibility(View.INVISIBLE);
        }else{
            holder.binding.itemLineFImage.setVisibility(View.VISIBLE);
        }
        // A null or empty mark shows as a blank label, so a recycled card never keeps the previous
        // message's mark.
        holder.binding.stateText.setText(TextUtils.isEmpty(messages.get(position).getMark())?"":messages.get(position).getMark());

        // PIR entries always use the PIR icon and let accept change only label and colour; Phone
        // entries ignore accept; any other type is treated as a call, where accept 1 picks the
        // received label, icon and time colour and every other value the missed ones.
        if (messages.get(position).getType() == TypeMode.PIR) {
            holder.binding.typeText.setText(context.getResources().getString(messages.get(position).getAccept() == 1 ? R.string.message_accept_pir : R.string.message_missed_pir));
            holder.binding.typeText.setTextColor(context.getResources().getColor(messages.get(position).getAccept() == 1 ? R.color.black : R.color.btn_red));
            holder.binding.typeImage.setImageResource(R.mipmap.his_type_pir_rec2);
            holder.binding.timeText.setTextColor(context.getResources().getColor( R.color.text_color_pir_rec2));
        }else if(messages.get(position).getType() == TypeMode.Phone){
            holder.binding.typeText.setText(R.string.message_wifi);
            holder.binding.typeText.setTextColor(context.getResources().getColor(R.color.black));
            holder.binding.typeImage.setImageResource(R.mipmap.his_type_phone2);
            holder.binding.timeText.setTextColor(context.getResources().getColor( R.color.c_666666));
        } else {
            holder.binding.typeText.setText(context.getResources().getString(messages.get(position).getAccept() == 1 ? R.string.message_accept_call : R.string.message_missed_call));
            holder.binding.typeText.setTextColor(context.getResources().getColor(messages.get(position).getAccept() == 1 ? R.color.black : R.color.btn_red));
            holder.binding.typeImage.setImageResource(messages.get(position).getAccept() == 1 ? R.mipmap.his_type_doorbell_rec2 : R.mipmap.his_type_doorbell_un2);
            holder.binding.timeText.setTextColor(messages.get(position).getAccept() == 1 ? context.getResources().getColor( R.color.text_color_pir_rec2) : context.getResources().getColor(R.color.text_color_pir_un));
        }
        if(messages.get(position).getCoverDownloadState()== CoverDownloadState.Downloaded){
            // When the file cannot be read the default cover is shown.
            byte[] content= AppUtils.readFileBytes(messages.get(position).getCoverPicPath());
            if(content!=null){
                try{
                    // Decoding starts after the header: with an 8 byte header, a 1000 byte file
                    // decodes 992 bytes from offset 8. A file shorter than the header gives a
                    // negative length, which decodeByteArray rejects with an exception that the
                    // catch turns into the default cover.
                    Bitmap b= BitmapFactory.decodeByteArray(content,headerBytes.length,content.length-headerBytes.length);
                    if(b!=null){
                        holder.binding.coverImage.setImageBitmap(b);
                    }else{holder.binding.coverImage.setImageResource(R.mipmap.his_msg_cover_default);}
                }catch (Exception e){
                    holder.binding.coverImage.setImageResource(R.mipmap.his_msg_cover_default);
                }
            }else{holder.binding.coverImage.setImageResource(R.mipmap.his_msg_cover_default);}
            // The second cover is read the same way but falls back on its own, so one cover can
            // show while the other is the default.
            byte[] content2= AppUtils.readFileBytes(messages.get(position).getCover2PicPath());
            if(content2!=null){
                try{
                    Bitmap b= BitmapFactory.decodeByteArray(content2,headerBytes.length,content2.length-headerBytes.length);
                    if(b!=null){
                        holder.binding.coverTwoImage.setImageBitmap(b);
                    }else{holder.binding.coverTwoImage.setImageResource(R.mipmap.his_msg_cover_default);}
                }catch (Exception e){
                    holder.binding.coverTwoImage.setImageResource(R.mipmap.his_msg_cover_default);
                }
            }else{holder.binding.coverTwoImage.setImageResource(R.mipmap.his_msg_cover_default);}
        }else{
            // Before the download state reaches Downloaded both covers show the default, which
            // also replaces any bitmap left by a recycled card.
            holder.binding.coverImage.setImageResource(R.mipmap.his_msg_cover_default);
            holder.binding.coverTwoImage.setImageResource(R.mipmap.his_msg_cover_default);
        }
        // The mark shows as checked only when the message is both in edit mode and checked, and is
        // hidden outside edit mode.
        holder.binding.checkImage.setImageResource(messages.get(position).isEditMode()&&messages.get(position).isCheck()?R.mipmap.his_item_check:R.mipmap.his_item_uncheck);
        holder.binding.checkImage.setVisibility(messages.get(position).isEditMode()?View.VISIBLE:View.GONE);
        holder.binding.checkImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // position is captured at bind time; the size check stops a stale index from
                // throwing after the list shrinks without a rebind.
                if(messages.size()>0&&messages.size()>position) {
                    listener.onSelect(messages.get(position));
                }
            }
        });
        holder.binding.rootLayout.setOnClickListener(new View.OnClickListener() {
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
        holder.binding.rootLayout.setBackgroundResource(messages.get(position).isHasClick()?R.drawable.billing_app_item_selected:R.drawable.item_his_round_white);
        holder.binding.timeText.setTypeface(Typeface.DEFAULT_BOLD);

        holder.binding.hasDownloadImage.setVisibility(messages.get(position).isHasDownload()?View.VISIBLE:View.GONE);
        // Duration is divided by 1000 with truncation before formatting, so 90500 becomes 90.
        holder.binding.durationText.setText(AppUtils.formatHoursMinutes(messages.get(position).getDuration()/1000L));

        // An expired message only gets a different icon; the button stays clickable and still
        // calls onDownload.
        holder.binding.downloadButton.setImageResource(messages.get(position).isExpire()?R.mipmap.his_download_expire2:R.mipmap.his_download2);
        holder.binding.downloadButton.setOnClickListener(v -> onDownloadClick(position,v));
        holder.binding.shareButton.setVisibility(showAction?View.VISIBLE:View.GONE);
        holder.binding.shareButton.setOnClickListener(v -> onShareClick(position,v));

    }

    private void onDownloadClick(int position,View v){
        // Uses the bind-time position, so the size is checked like the click handlers above.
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

    class HistoryHolder extends RecyclerView.ViewHolder{

        /**
         * The generated binding for the card layout, through which onBindViewHolder reaches every
         * child view.
         */
        VideoItemBase binding;
        public HistoryHolder(VideoItemBase binding) {
            super(binding.getRoot());
            this.binding=binding;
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
