/*
 * Binds historical messages that are being downloaded to rows that show time, event icon, cover
 * picture, duration and download progress. The list passed in is kept by reference, so the caller
 * changes it and then notifies the adapter. Cover files are read from disk on every bind, and
 * decoding starts after a prefix of fixed length. Any failure to read or decode falls back to the
 * default cover.
 */
package app.adapter;

import app.util.AppUtils;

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

import androidx.recyclerview.widget.RecyclerView;

import com.dravivia.garmelix.R;
import com.garmelix.doorbell.bean.CoverDownloadState;
import com.garmelix.doorbell.bean.HistoricalMsg;
import com.garmelix.doorbell.bean.TypeMode;

import java.util.ArrayList;
import java.util.List;

public class DownloadMsgAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<HistoricalMsg> messages = new ArrayList<>();//当前页面显示数据源
    private Context context;

    /**
     * Only the length of these bytes is used. Decoding starts that many bytes into the cover file,
     * which is 8 bytes for this ASCII text.
     */
    byte[] headerBytes = new String("LiveHome").getBytes();

    public DownloadMsgAdapter(Context mContext, List<HistoricalMsg> datas) {
        context = mContext;
        // Replaces the empty initial list with the caller's list; getItemCount copes with null by
        // returning 0.
        messages = datas;
    }

    @Override
    public int getItemCount() {
        return messages != null ? messages.size() : 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        DownloadViewHolder mHolder = (DownloadViewHolder) holder;
        mHolder.timeText.setText(messages.get(position).getTimePopular());

        // For PIR and other non-phone rows, getAccept() == 1 picks one icon and time colour and
        // any other value picks the other pair. Phone rows use a fixed icon and black time text.
        if (messages.get(position).getType() == TypeMode.PIR) {
            mHolder.typeImage.setImageResource(messages.get(position).getAccept() == 1 ? R.mipmap.his_type_pir_rec : R.mipmap.his_type_pir_un);
            mHolder.timeText.setTextColor(messages.get(position).getAccept() == 1 ? context.getResources().getColor(R.color.text_color_pir_rec) : context.getResources().getColor(R.color.text_color_pir_un));
        } else if (messages.get(position).getType() == TypeMode.Phone) {
            mHolder.typeImage.setImageResource(R.mipmap.his_type_phone);
            mHolder.timeText.setTextColor(context.getResources().getColor(R.color.black_color));
        } else {
            mHolder.typeImage.setImageResource(messages.get(position).getAccept() == 1 ? R.mipmap.his_type_doorbell_rec : R.mipmap.his_type_doorbell_un);
            mHolder.timeText.setTextColor(messages.get(position).getAccept() == 1 ? context.getResources().getColor(R.color.text_color_pir_rec) : context.getResources().getColor(R.color.text_color_pir_un));
        }

        // Any state other than Downloaded shows the default cover without reading the file.
        if (messages.get(position).getCoverDownloadState() == CoverDownloadState.Downloaded) {
            // The file is read on every bind on the calling thread. For a 1000-byte file, decoding
            // covers offset 8 with length 992.
            byte[] bytes = AppUtils.readFileBytes(messages.get(position).getCoverPicPath());
            // If readFileBytes returns null, or the file is shorter than the header, nothing is decoded.
            Bitmap bitmap = (bytes == null || bytes.length < headerBytes.length) ? null : BitmapFactory.decodeByteArray(bytes,
                    headerBytes.length,
                    bytes.length - headerBytes.length);
            // When decoding fails, the holder shows the default cover.
            if (bitmap != null) {
                mHolder.coverImage.setImageBitmap(bitmap);
            } else {
                mHolder.coverImage.setImageResource(R.mipmap.his_msg_cover_default);
            }
        } else {
            mHolder.coverImage.setImageResource(R.mipmap.his_msg_cover_default);
        }
        // Integer division drops the remainder, so 95500 becomes 95 before formatHoursMinutes
        // formats it.
        mHolder.durationText.setText(AppUtils.formatHoursMinutes(messages.get(position).getDuration()/1000L));
        // The same getDownloadPro value drives both the bar and the label; 42 shows as "42%".
        mHolder.progressBar.setProgress(messages.get(position).getDownloadPro());
        mHolder.progressText.setText(messages.get(position).getDownloadPro() + "%");
    }

    /**
     * 创建新View，被LayoutManager所调用
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        RelativeLayout itemView = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.item_historical_msg_download, viewGroup, false);
        return new DownloadViewHolder(itemView);
    }

    /**
     * Looks up the row's views once per inflated item_historical_msg_download layout, so
     * onBindViewHolder only sets their contents.
     */
    class DownloadViewHolder extends RecyclerView.ViewHolder {
        TextView timeText, durationText, progressText;
        ImageView coverImage, typeImage;
        ProgressBar progressBar;

        public DownloadViewHolder(View view) {
            super(view);
            timeText = (TextView) view.findViewById(R.id.time);
            coverImage = (ImageView) view.findViewById(R.id.cover);
            typeImage = (ImageView) view.findViewById(R.id.type_img);
            durationText = (TextView) view.findViewById(R.id.duration);
            progressText = (TextView) view.findViewById(R.id.progress_tv);
            progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
        }
    }
}
