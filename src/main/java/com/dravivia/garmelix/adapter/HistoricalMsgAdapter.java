/*
 * Binds a list of history message entries into rows that show the device name, the time, an
 * event-type label with icon and colors, a cover image read from disk, a duration, and download
 * and share buttons. The adapter keeps the caller's list object by reference and reads each
 * entry's flags (edit mode, checked, clicked, downloaded, expired) on every bind, so the owner
 * changes those flags and then notifies the adapter. Taps on the check mark, the row body, the
 * download button and the share button go out through OnItemClickCallBack. A row-body tap outside
 * edit mode also marks that entry as the only clicked one and rebinds every row, which turns its
 * background gray.
 */
package com.dravivia.garmelix.adapter;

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

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dravivia.garmelix.R;
import com.dravivia.garmelix.bean.CoverDownloadState;
import com.dravivia.garmelix.bean.HistoricalMsg;
import com.dravivia.garmelix.bean.TypeMode;
import com.dravivia.garmelix.sth.CommentUtils;
import com.dravivia.garmelix.widget.roundimageview.RoundedImageView;

import java.util.ArrayList;
import java.util.List;

public class HistoricalMsgAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    private OnItemClickCallBack mOnItemClickCallBack;
    /**
     * The constructor replaces this with the caller's own list object, so edits the caller makes
     * to that list show up after a notify; a null list makes getItemCount report zero rows.
     */
    private List<HistoricalMsg> mHistoricalMsgs = new ArrayList<>();
    long mClickTime;
    /**
     * Set through setEditMode and read only when the row body is tapped, to decide whether that
     * tap also marks the row as clicked; the check mark's visibility comes from each entry's own
     * isEditMode instead.
     */
    private boolean isEditMode = false;
    /**
     * When true, every row shows the share button.
     */
    private boolean fromCustomerService = false;
    /**
     * When true, rows hide the download button and the duration text.
     */
    private boolean isPicture = false;

    public HistoricalMsgAdapter(Context mContext, List<HistoricalMsg> mHistoricalMsgs, OnItemClickCallBack onItemClickCallBack, boolean fromCustomerService, boolean isPicture) {
        this.mContext = mContext;
        this.mHistoricalMsgs = mHistoricalMsgs;
        this.mOnItemClickCallBack = onItemClickCallBack;
        this.fromCustomerService = fromCustomerService;
        this.isPicture = isPicture;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RelativeLayout views = (RelativeLayout) LayoutInflater.from(mContext).inflate(R.layout.item_historical_msg, parent, false);
        MyViewHolder holder = new MyViewHolder(views);
        return holder;
    }

    /**
     * Its byte length is the number of leading bytes skipped in each cover file before the rest is
     * decoded as an image, which is 8 for this eight-character ASCII string under Android's
     * default UTF-8 charset.
     */
    byte[] nameb = new String("LiveHome").getBytes();

    @SuppressLint({"ParseStringIsNotRecognized", "ClickIntend", "UseCompatLoadingForDrawables", "ResourceType"})
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        MyViewHolder myViewHolder = (MyViewHolder) holder;
        myViewHolder.name.setText(mHistoricalMsgs.get(position).getDeviceName());
        myViewHolder.time.setText(mHistoricalMsgs.get(position).getTimePopular());
        if (isPicture) {
            myViewHolder.download.setVisibility(View.GONE);
            myViewHolder.duration.setVisibility(View.GONE);
        } else {
            myViewHolder.download.setVisibility(View.VISIBLE);
            myViewHolder.duration.setVisibility(View.VISIBLE);
        }
        // 设置 message 类型 和 颜色
        if (mHistoricalMsgs.get(position).getType() == TypeMode.PIR) {
            myViewHolder.type.setText(mContext.getResources().getString(mHistoricalMsgs.get(position).getAccept() == 1 ? R.string.message_accept_pir : R.string.message_missed_pir));
            myViewHolder.type.setTextColor(mContext.getResources().getColor(mHistoricalMsgs.get(position).getAccept() == 1 ? R.color.black : R.color.btn_red));
            myViewHolder.typeImg.setImageResource(mHistoricalMsgs.get(position).getAccept() == 1 ? R.mipmap.his_type_pir_rec : R.mipmap.his_type_pir_un);
            myViewHolder.time.setTextColor(mHistoricalMsgs.get(position).getAccept() == 1 ? mContext.getResources().getColor(R.color.text_color_pir_rec) : mContext.getResources().getColor(R.color.text_color_pir_un));
        } else if (mHistoricalMsgs.get(position).getType() == TypeMode.Phone) {
            myViewHolder.type.setText(R.string.message_wifi);
            myViewHolder.type.setTextColor(mContext.getResources().getColor(R.color.black));
            myViewHolder.typeImg.setImageResource(R.mipmap.his_type_phone);
            myViewHolder.time.setTextColor(mContext.getResources().getColor(R.color.black_color));
        } else {
            myViewHolder.type.setText(mContext.getResources().getString(mHistoricalMsgs.get(position).getAccept() == 1 ? R.string.message_accept_call : R.string.message_missed_call));
            myViewHolder.type.setTextColor(mContext.getResources().getColor(mHistoricalMsgs.get(position).getAccept() == 1 ? R.color.black : R.color.btn_red));
            myViewHolder.typeImg.setImageResource(mHistoricalMsgs.get(position).getAccept() == 1 ? R.mipmap.his_type_doorbell_rec : R.mipmap.his_type_doorbell_un);
            myViewHolder.time.setTextColor(mHistoricalMsgs.get(position).getAccept() == 1 ? mContext.getResources().getColor(R.color.text_color_pir_rec) : mContext.getResources().getColor(R.color.text_color_pir_un));
        }
        // 设置封面
        if (mHistoricalMsgs.get(position).getCoverDownloadState() == CoverDownloadState.Downloaded) {
            byte[] datas = CommentUtils.getContent(mHistoricalMsgs.get(position).getCoverPicPath());
            if (datas != null) {
                try {
                    // Null file content, a null bitmap, or any exception from decoding all fall
                    // back to the default cover; one such exception is a file shorter than the
                    // prefix, where the offset and length are out of range.
                    Bitmap bitmap = BitmapFactory.decodeByteArray(datas, nameb.length, datas.length - nameb.length);
                    if (bitmap != null) {
                        myViewHolder.cover.setImageBitmap(bitmap);
                    } else {
                        myViewHolder.cover.setImageResource(R.mipmap.his_msg_cover_default);
                    }
                } catch (Exception e) {
                    myViewHolder.cover.setImageResource(R.mipmap.his_msg_cover_default);
                }
            } else {
                myViewHolder.cover.setImageResource(R.mipmap.his_msg_cover_default);
            }
        } else {
            myViewHolder.cover.setImageResource(R.mipmap.his_msg_cover_default);
        }
        // 设置 check 图片显示
        if (mHistoricalMsgs.get(position).isEditMode()) {
            myViewHolder.check.setVisibility(View.VISIBLE);
            if (mHistoricalMsgs.get(position).isCheck()) {
                myViewHolder.check.setImageResource(R.mipmap.his_item_check);
            } else {
                myViewHolder.check.setImageResource(R.mipmap.his_item_uncheck);
            }
        } else {
            myViewHolder.check.setVisibility(View.GONE);
        }
        // Listeners are replaced on each bind and capture this bind's position, looking the entry
        // up again at tap time, so they act on whatever entry sits at that index then.
        myViewHolder.check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mOnItemClickCallBack.onItemClickCall(mHistoricalMsgs.get(position));
            }
        });
        myViewHolder.contentViews.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // In edit mode the tap only reaches the callback; otherwise the callback runs
                // first and then this row becomes the single clicked row.
                if (isEditMode) {
                    mOnItemClickCallBack.onItemClickCall(mHistoricalMsgs.get(position));
                } else {
                    mOnItemClickCallBack.onItemClickCall(mHistoricalMsgs.get(position));
                    onItemClickToSetBackground(position);
                }
            }
        });

        // 设置背景灰色
        if (mHistoricalMsgs.get(position).isHasClick()) {
            myViewHolder.contentViews.setBackgroundResource(R.drawable.item_his_round_gray);
        } else {
            myViewHolder.contentViews.setBackgroundResource(R.drawable.item_his_round_selector);
        }

        // 设置 已经下载信息
        if (mHistoricalMsgs.get(position).isHasDownload()) {
            myViewHolder.hasDownload.setVisibility(View.VISIBLE);
        } else {
            myViewHolder.hasDownload.setVisibility(View.GONE);
        }
        // 设置 duration
        myViewHolder.duration.setText(CommentUtils.formillsToDisPlayStr(mHistoricalMsgs.get(position).getDuration() / 1000));
        // 判断是否超出时间
        myViewHolder.download.setImageResource(mHistoricalMsgs.get(position).isExpire() ? R.mipmap.his_download_expire : R.mipmap.his_download);
        myViewHolder.download.setOnClickListener(view -> mOnItemClickCallBack.onItemDownload(mHistoricalMsgs.get(position)));
        // customer service message set share
        myViewHolder.share.setVisibility(fromCustomerService ? View.VISIBLE : View.GONE);
        myViewHolder.share.setOnClickListener(view -> mOnItemClickCallBack.onItemShare(mHistoricalMsgs.get(position)));
    }

    @Override
    public int getItemCount() {
        return mHistoricalMsgs != null ? mHistoricalMsgs.size() : 0;
    }

    /**
     * Sets isHasClick on pos and clears it on every other entry, so pos 2 in a five-item list
     * leaves only entry 2 set. It then rebinds all rows, because the previously clicked row also
     * needs its background reset. A pos outside the list clears every entry.
     */
    public void onItemClickToSetBackground(int pos) {
        for (int i = 0; i < mHistoricalMsgs.size(); i++) {
            if (pos == i) {
                mHistoricalMsgs.get(i).setHasClick(true);
            } else {
                mHistoricalMsgs.get(i).setHasClick(false);
            }
        }
        notifyDataSetChanged();
    }


    /**
     * Looks up each row's child views once, when the row is inflated, so binding does not search
     * the layout again.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout views;
        TextView name;
        TextView time;
        TextView type;
        RoundedImageView cover;
        ImageView check;
        ImageView typeImg;
        TextView duration;
        ImageView hasDownload;
        RelativeLayout contentViews;
        ImageButton download;
        ImageButton share;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            views = (RelativeLayout) itemView.findViewById(R.id.views);
            name = (TextView) itemView.findViewById(R.id.name);
            time = (TextView) itemView.findViewById(R.id.time);
            type = (TextView) itemView.findViewById(R.id.type);
            cover = (RoundedImageView) itemView.findViewById(R.id.cover);
            check = (ImageView) itemView.findViewById(R.id.check);
            typeImg = (ImageView) itemView.findViewById(R.id.type_img);
            duration = (TextView) itemView.findViewById(R.id.duration);
            hasDownload = (ImageView) itemView.findViewById(R.id.has_download);
            contentViews = (RelativeLayout) itemView.findViewById(R.id.content_views);
            download = (ImageButton) itemView.findViewById(R.id.download);
            share = (ImageButton) itemView.findViewById(R.id.share);
        }

    }

    /**
     * Implemented by the owning screen; each method receives the entry found at the tapped row's
     * position.
     */
    public interface OnItemClickCallBack {
        void onItemClickCall(HistoricalMsg msg);

        void onItemDownload(HistoricalMsg msg);

        void onItemShare(HistoricalMsg msg);
    }

    /**
     * Only changes how later row-body taps behave; it does not rebind rows or change the entries'
     * own edit flags.
     */
    public void setEditMode(boolean isCheck) {
        isEditMode = isCheck;
    }

}
