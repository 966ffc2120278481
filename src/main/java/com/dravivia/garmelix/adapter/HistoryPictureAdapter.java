/*
 * Supplies ViewPager pages that each show one bitmap from a fixed list, loaded through Glide. With
 * more than one bitmap it reports an effectively unbounded page count and maps each page position
 * back onto the list, so swiping wraps around the images.
 */
package com.dravivia.garmelix.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.dravivia.garmelix.R;

import java.util.List;

public class HistoryPictureAdapter extends PagerAdapter {
    private LayoutInflater mInflater;
    private List<Bitmap> bitmaps;
    Context mContext;
    RequestOptions requestOptions;
    public HistoryPictureAdapter(Context context, List<Bitmap> bitmaps) {
        this.bitmaps = bitmaps;
        mInflater = LayoutInflater.from(context);
        mContext = context;
        requestOptions = new RequestOptions();
    }

    /**
     * Integer.MAX_VALUE pages let the user keep swiping in one direction; zero or one bitmap gives
     * a single page.
     */
    @Override
    public int getCount() {
        //无数轮播.Integer.MAX_VALUE
        return  bitmaps.size() > 1 ?Integer.MAX_VALUE :1;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the inflated view itself as the page key, so an identity check
        // is enough.
        return object == view;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {

        RelativeLayout view = (RelativeLayout) mInflater.inflate( R.layout.item_history_simple_pager, null);
        ImageView imageView = view.findViewById(R.id.ad_img);
        // The default image stays visible until Glide finishes loading the bitmap.
        imageView.setImageResource(R.mipmap.view_default);
        if (bitmaps!=null && bitmaps.size() > 0) {
            // Wraps the page position onto the list: with 3 bitmaps, position 7 shows
            // bitmaps.get(1).
            int target = position % bitmaps.size();
            Glide.with(mContext).load(bitmaps.get(target)).apply(requestOptions).into(imageView);
            // The page is added to the container only when there is at least one bitmap to show.
            container.addView(view);
        }

        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }


}
