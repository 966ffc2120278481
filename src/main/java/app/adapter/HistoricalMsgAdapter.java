/*
 * Binds the caller's historical message list to rows with device name, time, event text and icon,
 * cover image, duration, and optional check, download and share controls. Clicks go to an
 * OnMsgActionListener. A tap on the row body also moves the highlight to that row through the
 * hasClick flag, unless singleSelect is true. Edit mode, the check state and the highlight are all
 * stored on the HistoricalMsg objects, so they survive view recycling and are shared with the
 * caller who owns the list. Two constructor flags decide, for every row alike, whether share is
 * shown and whether download and duration are hidden.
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
import com.garmelix.doorbell.widget.roundimageview.RoundedImageView;

import java.util.ArrayList;
import java.util.List;

public class HistoricalMsgAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Replaced in the constructor by the caller's list, held by reference; getItemCount returns 0
     * if it is null.
     */
    private List<HistoricalMsg> messages = new ArrayList<>();//当前页面显示数据源
    private Context context;
    private OnMsgActionListener callback;
    /**
     * When true, row taps only notify the listener and leave the highlight where it is.
     */
    private boolean singleSelect = false;
    private boolean showShare = false;
    /**
     * Hides both the download button and the duration text on every row.
     */
    private boolean hideDownload = false;

    /**
     * Only the length is used: cover decoding starts that many bytes into the file.
     */
    byte[] headerBytes = new String("LiveHome").getBytes();

    public HistoricalMsgAdapter(Context mContext, List<HistoricalMsg> datas, OnMsgActionListener callback, boolean showShare, boolean hideDownload) {
        context = mContext;
        messages = datas;
        this.callback = callback;
        this.showShare = showShare;
        this.hideDownload = hideDownload;
    }

    /**
     * v is not used; only the message at position is passed on.
     */
    private void onDownloadClick(int position, View v) {
        callback.onDownload(messages.get(position));
    }

    private void onShareClick(int position, View v) {
        callback.onShare(messages.get(position));
    }

    @Override
    public int getItemCount() {
        return messages  != null ? messages .size() : 0;
    }

    /**
     * Sets hasClick on the given index only and clears it on every other message, then rebinds all
     * rows so the backgrounds update. For example, selectItem(2) on 5 messages leaves only index 2
     * highlighted. A position out of range clears every highlight.
     */
    public void selectItem(int position){
        for(int i = 0; i < messages.size(); i ++){
            if(position == i){
                messages.get(i).setHasClick(true);
            }else{
                messages.get(i).setHasClick(false);
            }
        }
        notifyDataSetChanged();
    }

    public void setSingleSelect(boolean singleSelect) {
        this.singleSelect = singleSelect;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        MsgViewHolder mHolder = (MsgViewHolder) holder;

        mHolder.nameText.setText(messages.get(position).getDeviceName());
        mHolder.timeText.setText(messages.get(position).getTimePopular());

        //下载和时长 处理
        if(hideDownload) {
            // Both states are set explicitly because a holder may be reused from a row with the
            // other setting.
            mHolder.downloadButton.setVisibility(View.GONE);
            mHolder.durationText.setVisibility(View.GONE);
        }else{
            mHolder.downloadButton.setVisibility(View.VISIBLE);
            mHolder.durationText.setVisibility(View.VISIBLE);
        }

        //第一个item的线不显示
        if(position == 0){
            // INVISIBLE rather than GONE, so the first row keeps the line's space and lines up
            // with the others.
            mHolder.lineImage.setVisibility(View.INVISIBLE);
        }else{
            mHolder.lineImage.setVisibility(View.VISIBLE);
        }

        // For PIR rows, getAccept() == 1 picks the accepted text in black, and any other value
        // picks the missed text in btn_red.
        if (messages.get(position).getType() == TypeMode.PIR) {
            mHolder.typeText.setText(context.getResources()
                    .getString(messages.get(position).getAccept() == 1 ?
                            R.string.message_accept_pir : R.string.message_missed_pir));
            mHolder.typeText.setTextColor(
                    context.getResources().getColor(messages.get(position).getAccept()
                            == 1 ? R.color.black : R.color.btn_red));
            mHolder.typeImage.setImageResource(messages.get(position).getAccept()
                    == 1 ? R.mipmap.his_type_pir_rec2 : R.mipmap.his_type_pir_rec2);
            mHolder.timeText.setTextColor(messages.get(position).getAccept() == 1
                    ? context.getResources().getColor(R.color.text_color_pir_rec2)
                    : context.getResources().getColor(R.color.text_color_pir_rec2));
        } else if (messages.get(position).getType() == TypeMode.Phone) {
            // Phone rows use fixed text, icon and colours, whatever getAccept() returns.
            mHolder.typeText.setText(R.string.message_wifi);
            mHolder.typeText.setTextColor(context.getResources().getColor(R.color.black));
            mHolder.typeImage.setImageResource(R.mipmap.his_type_phone2);
            mHolder.timeText.setTextColor(context.getResources().getColor(R.color.black_color));
        } else {
            // Any type other than PIR or Phone is shown as a call. The accept flag chooses the
            // text, its colour, the icon and the time colour.
            mHolder.typeText.setText(context.getResources()
                    .getString(messages.get(position).getAccept() == 1 ? R.string.message_accept_call : R.string.message_missed_call));

            mHolder.typeText
                    .setTextColor(context.getResources().getColor(messages.get(position).getAccept() == 1
                            ? R.color.black : R.color.btn_red));

            mHolder.typeImage
                    .setImageResource(messages.get(position).getAccept() == 1
                            ? R.mipmap.his_type_doorbell_rec2 : R.mipmap.his_type_doorbell_un2);
            mHolder.timeText
                    .setTextColor(messages.get(position).getAccept() == 1
                            ? context.getResources().getColor(R.color.text_color_pir_rec2)
                            : context.getResources().getColor(R.color.text_color_pir_un));
        }

        if (messages.get(position).getCoverDownloadState() == CoverDownloadState.Downloaded) {
            // When readFileBytes returns null, the default cover is shown, so a recycled holder
            // does not keep showing the previous row's picture.
            byte[] bytes = AppUtils.readFileBytes(messages.get(position).getCoverPicPath());
            if (bytes != null) {
                // The try also covers files shorter than the prefix. For example, a 5-byte file
                // gives a negative length, decodeByteArray throws, and the default cover is shown.
                try{
                    Bitmap bitmap = BitmapFactory.decodeByteArray(
                            bytes, headerBytes.length, bytes.length - headerBytes.length);
                    if(bitmap != null){
                        mHolder.coverImage.setImageBitmap(bitmap);
                    }else{
                        mHolder.coverImage.setImageResource(R.mipmap.his_msg_cover_default);
                    }
                }catch (Exception e){
                    mHolder.coverImage.setImageResource(R.mipmap.his_msg_cover_default);
                }
            } else {
                mHolder.coverImage.setImageResource(R.mipmap.his_msg_cover_default);
            }
        }else{
            mHolder.coverImage.setImageResource(R.mipmap.his_msg_cover_default);
        }

        // The check icon appears only in edit mode, showing checked or unchecked from isCheck;
        // outside edit mode it is GONE.
        if (messages.get(position).isEditMode()) {
            mHolder.checkImage.setVisibility(View.VISIBLE);
            if (messages.get(position).isCheck()) {
                mHolder.checkImage.setImageResource(R.mipmap.his_item_check);
            } else {
                mHolder.checkImage.setImageResource(R.mipmap.his_item_uncheck);
            }
        } else {
            mHolder.checkImage.setVisibility(View.GONE);
        }
        // Tapping the check icon only notifies the listener; it does not change isCheck or the
        // highlight here.
        mHolder.checkImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // position was fixed at bind time, so this guard drops a click that would index
                // past the current end of the list.
                if (messages.size() <= 0 || messages.size() <= position) {
                    return;
                }
                callback.onItemClick(messages.get(position));
            }
        });
        mHolder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (messages.size() <= 0 || messages.size() <= position) {
                    return;
                }

                // The listener is always told first. Unless singleSelect is true, the tapped row
                // then becomes the only highlighted one through selectItem.
                if (singleSelect) {
                    callback.onItemClick(messages.get(position));
                } else {
                    callback.onItemClick(messages.get(position));
                    selectItem(position);
                }
            }
        });

        //显示item 是否选中状态
        if(messages.get(position).isHasClick()){
            // Highlighted background for the row last chosen through selectItem; the else branch
            // resets recycled holders.
            mHolder.contentContainer.setBackgroundResource(R.drawable.billing_app_item_selected);
        }else{
            mHolder.contentContainer.setBackgroundResource(R.drawable.item_his_round_white);
        }

        //显示下载图示
        if(messages.get(position).isHasDownload()){
            // Marks messages whose isHasDownload is true; set both ways because holders are
            // recycled.
            mHolder.downloadedIcon.setVisibility(View.VISIBLE);
        }else{
            mHolder.downloadedIcon.setVisibility(View.GONE);
        }

        // Integer division drops the remainder: 95500 becomes 95 before formatHoursMinutes.
        mHolder.durationText.setText(AppUtils.formatHoursMinutes(messages.get(position).getDuration()/1000L));
        // An expired message only changes the icon; the click still goes to onDownload.
        mHolder.downloadButton.setImageResource(messages.get(position).isExpire() ? R.mipmap.his_download_expire2 : R.mipmap.his_download2);
        // Listeners are set again on every bind, so a recycled holder reports the position it was
        // last bound to.
        mHolder.downloadButton.setOnClickListener(v -> onDownloadClick(position, v));

        // Visibility follows only the constructor flag, the same for all rows; the listener is
        // attached even when the button is hidden.
        mHolder.shareButton.setVisibility(showShare ? View.VISIBLE : View.GONE);
        mHolder.shareButton.setOnClickListener(v -> onShareClick(position, v));
    }

    /**
     * 创建新View，被LayoutManager所调用
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        RelativeLayout itemView = (RelativeLayout) LayoutInflater.from(context)
                .inflate(R.layout.item_historical_msg, viewGroup, false);
        return new MsgViewHolder(itemView);
    }

    /**
     * Looks up the row's views once per inflated layout. The R.id.cover view in
     * item_historical_msg must be a RoundedImageView for the cast to succeed.
     */
    class MsgViewHolder extends RecyclerView.ViewHolder {
        TextView nameText, timeText, typeText, durationText;
        ImageView checkImage, typeImage, downloadedIcon, lineImage;
        RoundedImageView coverImage;
        ImageButton downloadButton;
        ImageButton shareButton;
        RelativeLayout container, contentContainer;

        public MsgViewHolder(View view) {
            super(view);
            container = (RelativeLayout) view.findViewById(R.id.views);
            nameText = (TextView) view.findViewById(R.id.name);
            timeText = (TextView) view.findViewById(R.id.time);
            typeText = (TextView) view.findViewById(R.id.type);
            coverImage = (RoundedImageView) view.findViewById(R.id.cover);
            checkImage = (ImageView) view.findViewById(R.id.check);
            typeImage = (ImageView) view.findViewById(R.id.type_img);
            durationText = (TextView) view.findViewById(R.id.duration);
            downloadedIcon = (ImageView) view.findViewById(R.id.has_download);
            contentContainer = (RelativeLayout) view.findViewById(R.id.content_views);
            downloadButton = view.findViewById(R.id.download);
            shareButton = view.findViewById(R.id.share);
            lineImage = view.findViewById(R.id.item_line_f_img);
        }
    }

    /**
     * onItemClick is called from both the row body and the check icon, so the listener cannot tell
     * those two taps apart.
     */
    public interface OnMsgActionListener {
        void onItemClick(HistoricalMsg msg);

        void onDownload(HistoricalMsg msg);

        void onShare(HistoricalMsg msg);
    }
}
