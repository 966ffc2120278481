/*
 * Shows history entries that are being downloaded, each with its time, type icon, cover image,
 * duration and download progress. The adapter keeps the caller's list by reference and handles no
 * clicks, so progress changes appear only when the owner updates an entry's progress value and
 * notifies the adapter. Type icons and time colors follow the same PIR, Phone and other rules as
 * HistoricalMsgAdapter, without the text labels.
 */
package com.dravivia.garmelix.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dravivia.garmelix.R;
import com.dravivia.garmelix.bean.CoverDownloadState;
import com.dravivia.garmelix.bean.HistoricalMsg;
import com.dravivia.garmelix.bean.TypeMode;
import com.dravivia.garmelix.sth.CommentUtils;

import java.util.ArrayList;
import java.util.List;

public class HistoricalMsgDownloadAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context mContext;
    private List<HistoricalMsg> mHistoricalMsgs = new ArrayList<>();
    long mClickTime;

    public HistoricalMsgDownloadAdapter(Context mContext, List<HistoricalMsg> mHistoricalMsgs) {
        this.mContext = mContext;
        this.mHistoricalMsgs = mHistoricalMsgs;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RelativeLayout views = (RelativeLayout) LayoutInflater.from(mContext).inflate(R.layout.item_historical_msg_download, parent, false);
        MyViewHolder holder = new MyViewHolder(views);
        return holder;
    }

    /**
     * Its byte length, 8 under Android's default UTF-8 charset, is the number of leading bytes
     * skipped in each cover file before decoding.
     */
    byte[] nameb = new String("LiveHome").getBytes();

    @SuppressLint({"ParseStringIsNotRecognized", "ClickIntend", "UseCompatLoadingForDrawables", "ResourceType"})
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        MyViewHolder myViewHolder = (MyViewHolder) holder;
        myViewHolder.time.setText(mHistoricalMsgs.get(position).getTimePopular());
        // 设置 message 类型 和 颜色
        if (mHistoricalMsgs.get(position).getType() == TypeMode.PIR) {
            myViewHolder.typeImg.setImageResource(mHistoricalMsgs.get(position).getAccept() == 1 ? R.mipmap.his_type_pir_rec : R.mipmap.his_type_pir_un);
            myViewHolder.time.setTextColor(mHistoricalMsgs.get(position).getAccept() == 1 ? mContext.getResources().getColor(R.color.text_color_pir_rec) : mContext.getResources().getColor(R.color.text_color_pir_un));
        } else if (mHistoricalMsgs.get(position).getType() == TypeMode.Phone) {
            myViewHolder.typeImg.setImageResource(R.mipmap.his_type_phone);
            myViewHolder.time.setTextColor(mContext.getResources().getColor(R.color.black_color));
        } else {
            myViewHolder.typeImg.setImageResource(mHistoricalMsgs.get(position).getAccept() == 1 ? R.mipmap.his_type_doorbell_rec : R.mipmap.his_type_doorbell_un);
            myViewHolder.time.setTextColor(mHistoricalMsgs.get(position).getAccept() == 1 ? mContext.getResources().getColor(R.color.text_color_pir_rec) : mContext.getResources().getColor(R.color.text_color_pir_un));
        }
        // 设置封面
        if(mHistoricalMsgs.get(position).getCoverDownloadState() == CoverDownloadState.Downloaded) {
            // The default is set before reading, so null or too-short content, or a null decode
            // result, still leaves the default cover rather than the bitmap this recycled holder
            // showed for an earlier row.
            myViewHolder.cover.setImageResource(R.mipmap.his_msg_cover_default);
            byte[] content = CommentUtils.getContent(mHistoricalMsgs.get(position).getCoverPicPath());
            // Requiring more bytes than the prefix keeps the offset and length passed to
            // decodeByteArray in range, so this path needs no exception handling.
            if (content != null && content.length > nameb.length) {
                // Here a 5,000-byte file is decoded from offset 8 for 4,992 bytes. A shorter
                // content keeps the default cover.
                Bitmap bitmap = BitmapFactory.decodeByteArray(content, nameb.length, content.length - nameb.length);
                // A null bitmap means the remaining bytes could not be decoded, and the default
                // cover set above stays.
                if (bitmap != null) myViewHolder.cover.setImageBitmap(bitmap);
            }
        }else{
            myViewHolder.cover.setImageResource(R.mipmap.his_msg_cover_default);
        }
        // 设置 duration
        myViewHolder.duration.setText(CommentUtils.formillsToDisPlayStr(mHistoricalMsgs.get(position).getDuration() / 1000));
        // download pro
        myViewHolder.proBar.setProgress(mHistoricalMsgs.get(position).getDownloadPro());
        myViewHolder.proTV.setText(mHistoricalMsgs.get(position).getDownloadPro() + "%");
    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty.
        return mHistoricalMsgs != null ? mHistoricalMsgs.size() : 0;
    }

    /**
     * Unlike the other history adapter's holder, the cover here is a plain ImageView, and there
     * are no buttons to wire up.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView time;
        ImageView cover;
        ImageView typeImg;
        TextView duration;
        TextView proTV;
        ProgressBar proBar;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            time = (TextView) itemView.findViewById(R.id.time);
            cover = (ImageView) itemView.findViewById(R.id.cover);
            typeImg = (ImageView) itemView.findViewById(R.id.type_img);
            duration = (TextView) itemView.findViewById(R.id.duration);
            proTV = (TextView) itemView.findViewById(R.id.progress_tv);
            proBar = (ProgressBar) itemView.findViewById(R.id.progress_bar);
        }

    }
}
