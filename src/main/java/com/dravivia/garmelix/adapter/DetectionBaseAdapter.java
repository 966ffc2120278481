/*
 * Backs a list view of detection entries. Each row shows a placeholder image and a selection mark
 * that reflects whether the entry is checked. getView reuses a row when the list hands one back,
 * and keeps the row's looked-up child views in a holder stored as its tag. onBindViewHolder then
 * fills that holder for a given position.
 */
package com.dravivia.garmelix.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dravivia.garmelix.R;
import com.garmelix.doorbell.bean.Detection;
import com.garmelix.doorbell.widget.MyDrawRectView;

import java.util.ArrayList;
import java.util.List;

public class DetectionBaseAdapter extends BaseAdapter {

    int detectionSmallW = 0;
    int detectionSmallH = 0;

    List<Detection> detectionList = new ArrayList<>();

    private Context mContext;

    /**
     * The list is kept by reference, so toggling an entry's checked flag elsewhere changes its
     * mark once the view is refreshed.
     */
    public DetectionBaseAdapter(Context context, List<Detection> detectionList) {
        mContext = context;
        this.detectionList = detectionList;
    }

    @Override
    public int getCount() {
        return detectionList.size();
    }

    @Override
    public Object getItem(int position) {
        return detectionList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        DetectionBaseAdapter.MyViewHolder myViewHolder;
        // A new row is inflated and given its holder as the tag only when there is no row to
        // reuse. A reused row brings its holder back through getTag.
        if(convertView == null){
            convertView = View.inflate(mContext, R.layout.item_detection_txt, null);
            myViewHolder = new DetectionBaseAdapter.MyViewHolder(convertView);
            convertView.setTag(myViewHolder);
        }else{
            myViewHolder = (DetectionBaseAdapter.MyViewHolder) convertView.getTag();
        }
        // Binding runs for both new and reused rows, so every view set in onBindViewHolder must be
        // set on each call, or values from an earlier position remain.
        onBindViewHolder(myViewHolder, position);
        return convertView;
    }

    public void onBindViewHolder(DetectionBaseAdapter.MyViewHolder holder, final int position) {
        // Positions past the end of the list leave the row as it was.
        if (position < detectionList.size()) {
            Detection detection = detectionList.get(position);
            String detectionName = detection.getName();
            holder.detectionTxt.setText(detectionName);

            detection.getX1();
            detection.getY1();
            detection.getX2();
            detection.getY2();

            // Each bind resets the image to the default picture.
            holder.detectionImg.setImageResource(R.mipmap.view_default);
            holder.detectionSelectedImg.setVisibility(View.VISIBLE);

            // Checked entries show the selected icon and others the unselected one. Both branches
            // set it, so a reused row never keeps its old mark.
            if (detection.isChecked()) {
                holder.detectionSelectedImg.setImageResource(R.mipmap.detection_selected_img);
            } else {
                holder.detectionSelectedImg.setImageResource(R.mipmap.detection_unselect_img);
            }

            // The name is set above, but the text view is then hidden, so only the image and the
            // mark are visible.
            holder.detectionTxt.setVisibility(View.GONE);
            holder.linearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        }
    }


    /**
     * Holds the four child views, looked up once per inflated row, so reusing a row skips the
     * findViewById calls.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout linearLayout;
        private MyDrawRectView detectionImg;
        private TextView detectionTxt;
        private ImageView detectionSelectedImg;

        public MyViewHolder(View convertView) {
            super(convertView);
            this.setIsRecyclable(false);
            linearLayout = (RelativeLayout) convertView.findViewById(R.id.detection_ll_main);
            detectionImg = (MyDrawRectView) convertView.findViewById(R.id.detection_img);
            detectionTxt = (TextView) convertView.findViewById(R.id.detection_txt);
            detectionSelectedImg = (ImageView) convertView.findViewById(R.id.detection_selected_img);
        }
    }
}
