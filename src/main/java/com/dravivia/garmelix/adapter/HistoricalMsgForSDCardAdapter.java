/*
 * Binds recorded event messages from a device's SD card into RecyclerView rows, each showing the
 * device name, a reformatted time, the duration, an event-type icon and text, an optional cover
 * thumbnail, a checkbox in edit mode and a downloaded marker. Row, checkbox and download taps go
 * out through OnItemClickCallBack and carry the message at the bound position. The caller and the
 * adapter share the message list. Row taps rewrite every message's hasClick flag and then rebind
 * the whole list, and each message's own edit-mode and check flags decide how its checkbox is
 * drawn. A single click timestamp debounces row taps outside edit mode and download taps.
 */
package com.dravivia.garmelix.adapter;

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
import com.dravivia.garmelix.bean.CoverDownloadState;
import com.dravivia.garmelix.bean.Device;
import com.dravivia.garmelix.bean.HistoricalMsgForSDCard;
import com.dravivia.garmelix.bean.TypeMode;
import com.dravivia.garmelix.sth.CommentUtils;
import com.dravivia.garmelix.widget.roundimageview.RoundedImageView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class HistoricalMsgForSDCardAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    private List<HistoricalMsgForSDCard> mHistoricalMsgs;
    /**
     * Adapter-wide edit flag set through setEditMode; it only decides how row taps are debounced,
     * while checkbox visibility follows each message's own isEditMode flag.
     */
    private boolean isEditMode = false;
    /**
     * Fixed at construction; when false, every row hides its cover view and no cover file is read.
     */
    private boolean hasThumb = false;
    OnItemClickCallBack mOnItemClickCallBack;
    /**
     * The message time is parsed with seconds and redrawn by dateFormatForDis with slashes and
     * without seconds; Locale.US keeps digits and patterns the same whatever the device locale.
     */
    SimpleDateFormat parseFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
    SimpleDateFormat dateFormatForDis = new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.US);
    /**
     * Time in milliseconds of the last accepted row or download tap; it starts at 0, so the first
     * tap after creation passes the 2000 ms check.
     */
    long mClickTime;
    Device mDevice;
    /**
     * Only its length is used: cover decoding starts that many bytes into the stored file.
     */
    byte[] nameb = (new String("LiveHome")).getBytes();

    public HistoricalMsgForSDCardAdapter(Context context, Device device, List<HistoricalMsgForSDCard> msgs, OnItemClickCallBack onItemClickCallBack, boolean hasThumb) {
        this.mContext = context;
        this.mDevice = device;
        this.mHistoricalMsgs = msgs;
        this.mOnItemClickCallBack = onItemClickCallBack;
        this.hasThumb = hasThumb;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_historical_event, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final MyViewHolder myholder = (MyViewHolder) holder;
        myholder.name.setText(mDevice.getName());

        //时间
        String disTimeStr = "";
        try {
            // Any parse failure, including a null or malformed time, is caught, and the row then
            // shows an empty time.
            Date time = parseFormat.parse(mHistoricalMsgs.get(position).getTime());
            disTimeStr = dateFormatForDis.format(time);
        } catch (Exception e) {

        }
        myholder.time.setText(disTimeStr);
        //时长
        int dur = mHistoricalMsgs.get(position).getDuration();
        myholder.duration.setText(CommentUtils.formillsToDisPlayStr(dur));

        //设置推送来源图标
        if (mHistoricalMsgs.get(position).getType()== TypeMode.Phone) {
            myholder.eventTypeImage.setImageResource(R.mipmap.his_type_phone);
        } else if (mHistoricalMsgs.get(position).getType()== TypeMode.Doorbell) {
            myholder.eventTypeImage.setImageResource(R.mipmap.his_type_doorbell_rec);
        } else if (mHistoricalMsgs.get(position).getType()== TypeMode.PIR) {
            myholder.eventTypeImage.setImageResource(R.mipmap.his_type_pir_rec);
        }

        //事件类型
        if (mHistoricalMsgs.get(position).getType() == TypeMode.PIR) {
            myholder.type.setText(mContext.getResources().getString(mHistoricalMsgs.get(position).isHasReceive() ? R.string.message_accept_pir : R.string.message_missed_pir));
            myholder.type.setTextColor(mContext.getResources().getColor(mHistoricalMsgs.get(position).isHasReceive() ? R.color.black :R.color.btn_red));
            myholder.eventTypeImage.setImageResource(mHistoricalMsgs.get(position).isHasReceive() ? R.mipmap.his_type_pir_rec : R.mipmap.his_type_pir_un);
            myholder.time.setTextColor(mHistoricalMsgs.get(position).isHasReceive() ? mContext.getResources().getColor(R.color.text_color_pir_rec) : mContext.getResources().getColor(R.color.text_color_pir_un));
        } else if (mHistoricalMsgs.get(position).getType() == TypeMode.Phone) {
            myholder.type.setText(R.string.message_wifi);
            myholder.type.setTextColor(mContext.getResources().getColor(R.color.black));
            myholder.eventTypeImage.setImageResource(R.mipmap.his_type_phone);
            myholder.time.setTextColor(mContext.getResources().getColor(R.color.black_color));
        } else {
            myholder.type.setText(mContext.getResources().getString(mHistoricalMsgs.get(position).isHasReceive() ? R.string.message_accept_call : R.string.message_missed_call));
            myholder.type.setTextColor(mContext.getResources().getColor(mHistoricalMsgs.get(position).isHasReceive() ? R.color.black :R.color.btn_red));
            myholder.eventTypeImage.setImageResource(mHistoricalMsgs.get(position).isHasReceive() ? R.mipmap.his_type_doorbell_rec : R.mipmap.his_type_doorbell_un);
            myholder.time.setTextColor(mHistoricalMsgs.get(position).isHasReceive() ? mContext.getResources().getColor(R.color.text_color_pir_rec) : mContext.getResources().getColor(R.color.text_color_pir_un));
        }

        // The checkbox follows the message's own edit-mode flag, not the adapter's isEditMode;
        // both must be set for a row to show its box and to accept taps without the delay.
        if (mHistoricalMsgs.get(position).isEditMode()) {
            myholder.check.setVisibility(View.VISIBLE);
            if (mHistoricalMsgs.get(position).isCheck()) {
                myholder.check.setImageResource(R.mipmap.his_item_check);
            } else {
                myholder.check.setImageResource(R.mipmap.his_item_uncheck);
            }
        } else {
            myholder.check.setVisibility(View.GONE);
        }

        // A checkbox tap is reported at once, with no debounce, no background change and no update
        // of mClickTime.
        myholder.check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mOnItemClickCallBack.onItemClickCall(mHistoricalMsgs.get(position));
            }
        });
        myholder.contentViews.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In edit mode every tap counts and still stamps mClickTime. Outside edit mode a
                // tap is dropped unless more than 2000 ms have passed since the last accepted tap.
                // For example, after a tap accepted at 10000, a tap at 11500 is ignored and one at
                // 12100 goes through.
                if (isEditMode) {
                    mOnItemClickCallBack.onItemClickCall(mHistoricalMsgs.get(position));
                    onItemClickToSetBackground(position);
                    mClickTime = System.currentTimeMillis();
                } else {
                    if (System.currentTimeMillis() - mClickTime > 2000) {
                        mOnItemClickCallBack.onItemClickCall(mHistoricalMsgs.get(position));
                        onItemClickToSetBackground(position);
                        mClickTime = System.currentTimeMillis();
                    }
                }

            }
        });


        // hasClick is written only through onItemClickToSetBackground, so at most one row shows
        // the gray background.
        if (mHistoricalMsgs.get(position).isHasClick()) {
            myholder.contentViews.setBackgroundResource(R.drawable.item_his_round_gray);
        } else {
            myholder.contentViews.setBackgroundResource(R.drawable.item_his_round_selector);
        }

        if (hasThumb) {
            myholder.cover.setVisibility(View.VISIBLE);
            if (mHistoricalMsgs.get(position).getCoverDownloadState() == CoverDownloadState.Downloaded) {
                // The cover is read from storage on every bind. A null read or a failed decode
                // leaves the default cover on the view.
                myholder.cover.setImageResource(R.mipmap.his_msg_cover_default);
                byte[] jpg = CommentUtils.getContent(mHistoricalMsgs.get(position).getCoverPicPath());
                // The length check keeps the decode range non-empty; decoding starts at offset
                // nameb.length and covers the rest of the file.
                if (jpg != null && jpg.length > nameb.length) {
                    Bitmap bm = BitmapFactory.decodeByteArray(jpg, nameb.length, jpg.length - nameb.length);
                    if (bm != null) {
                        myholder.cover.setImageBitmap(bm);
                    }
                }
            } else {
                myholder.cover.setImageResource(R.mipmap.his_msg_cover_default);
            }
        } else {
            myholder.cover.setVisibility(View.GONE);
        }


        // The downloaded marker simply mirrors the message's isHasDownload flag on each bind.
        if (mHistoricalMsgs.get(position).isHasDownload()) {
            myholder.hasDownload.setVisibility(View.VISIBLE);
        } else {
            myholder.hasDownload.setVisibility(View.GONE);
        }

        myholder.download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shares mClickTime with row taps, so a download tap within 2000 ms of an accepted
                // row tap is ignored, and a row tap outside edit mode is ignored within 2000 ms of
                // an accepted download.
                if (System.currentTimeMillis() - mClickTime > 2000) {
                    mOnItemClickCallBack.onItemDownload(mHistoricalMsgs.get(position));
                    mClickTime = System.currentTimeMillis();
                }
            }
        });
    }


    @Override
    public int getItemCount() {
        return mHistoricalMsgs.size();
    }

    /**
     * Only stores the flag; it neither rebinds rows nor touches the messages' own edit-mode flags.
     */
    public void setEditMode(boolean editMode) {
        isEditMode = editMode;
    }

    /**
     * Marks the message at pos as the only clicked one, clears the flag on all others, then
     * rebinds every row. A pos outside the list leaves every message unmarked.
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
     * Implemented by the caller; both methods receive the list element itself, so changes the
     * caller makes to it show on the next bind.
     */
    public interface OnItemClickCallBack {
        void onItemClickCall(HistoricalMsgForSDCard msg);

        void onItemDownload(HistoricalMsgForSDCard msg);
    }

    /**
     * Looks up the row's child views once per inflated layout so that each bind only sets their
     * content.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout rootView;
        TextView time;
        TextView name;
        ImageView eventTypeImage;
        TextView duration;
        TextView type;
        ImageView check;
        RoundedImageView cover;
        View ItemGrayBg;
        ImageView hasDownload;
        ImageButton download;
        RelativeLayout contentViews;

        public MyViewHolder(View itemView) {
            super(itemView);
            rootView = itemView.findViewById(R.id.root_view);
            time = itemView.findViewById(R.id.time);
            eventTypeImage = itemView.findViewById(R.id.type_img);
            duration = itemView.findViewById(R.id.duration);
            name = itemView.findViewById(R.id.name);
            type = itemView.findViewById(R.id.type);
            check = itemView.findViewById(R.id.check);
            cover = itemView.findViewById(R.id.cover);
            contentViews = itemView.findViewById(R.id.contentViews);
            hasDownload = itemView.findViewById(R.id.has_download);
            download = itemView.findViewById(R.id.download);
        }
    }
}
