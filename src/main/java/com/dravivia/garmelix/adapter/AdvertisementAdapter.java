/*
 * Drives a ViewPager of advertisement pages taken from a Device. Each page is built in
 * instantiateItem from the entry at position modulo the list size, so the oversized count from
 * getCount wraps around the same few ads. Ads of type 0 get an image, a title and a brief, and
 * tapping one opens the customer service screen for the device the ad names. Other types get a
 * bare page. Pages are added to the container on creation and removed in destroyItem.
 */
package com.dravivia.garmelix.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.dravivia.garmelix.DoorbellApplication;
import com.dravivia.garmelix.R;
import com.dravivia.garmelix.bean.Device;
import com.dravivia.garmelix.bean.DeviceAdvertisement;
import com.dravivia.onlinehelp.views.CustomerServiceCenter;

import java.util.List;

public class AdvertisementAdapter extends PagerAdapter{

    private int pos;
    Context mContext;
    private List<DeviceAdvertisement> advertisements;
    private LayoutInflater mInflater;

    /**
     * Keeps the device's advertisement list as returned, and reads nothing else from the device.
     */
    public AdvertisementAdapter(Context context, Device device){
        advertisements = device.getDeviceAdvertisementList();
        mInflater = LayoutInflater.from(context);
        mContext = context;
    }

    @Override
    public int getCount() {
        // With two or more ads it reports Integer.MAX_VALUE pages so swiping seems endless.
        // instantiateItem folds the position back with modulo. With one ad it reports a
        // single page, and with none it reports no pages.
        return advertisements.size() > 1 ? Integer.MAX_VALUE : advertisements.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Identity comparison works because instantiateItem returns the page view itself as the
        // key object.
        return object == view;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // This plain page is what remains for ads whose type is not 0, because type 0 replaces it
        // with the title layout.
        RelativeLayout inflate = (RelativeLayout) mInflater.inflate(R.layout.item_simple_pager, null);
        // Folds the pager position onto the list. For example, position 7 with 3 ads gives index
        // 2. With no ads getCount reports zero pages, so ViewPager requests none.
        final int pos = position % advertisements.size();
        if (advertisements.get(pos).getType() == 0) {
            // A title turns on the brief line. Without a title the same layout is used, but the
            // brief is cleared.
            if (!TextUtils.isEmpty(advertisements.get(pos).getTitle())) {

                inflate = (RelativeLayout) mInflater.inflate(R.layout.item_simple_pager_title_brif, null);
                TextView tv1 = inflate.findViewById(R.id.tv_tips_1);
                TextView tv2 = inflate.findViewById(R.id.tv_tips_2);
                ImageView adImg = inflate.findViewById(R.id.ad_img);

                // The default picture shows until Glide finishes loading the ad image.
                adImg.setImageResource(R.mipmap.view_default);
                Glide.with(mContext).load(advertisements.get(pos).getImg()).into(adImg);

                tv1.setText(advertisements.get(pos).getTitle());
                tv2.setText(advertisements.get(pos).getBrief());

                inflate.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mContext, CustomerServiceCenter.class);
                        // The ad's serial number is looked up among the app's devices, and if none
                        // matches, the tap does nothing.
                        Device device = DoorbellApplication.getDeviceBySN(advertisements.get(pos).getDeviceSN());
                        if (device != null) {
                            Intent intent2 = new Intent();
                            // The broadcast asks listeners to refresh the unread ad count before
                            // the service screen opens. The extra flag marks the visit as coming
                            // from an ad.
                            intent2.setAction("ACTION_REFRESH_ADVERTISE_UNREAD_COUNT");
                            mContext.sendBroadcast(intent2);
                            intent.putExtra("DEVICE_EXTRA", device);
                            intent.putExtra("CUSTOMER_SERVICE_FROM_ADVERTISEMENT", true);
                            mContext.startActivity(intent);
                        }
                    }
                });
            } else {
                inflate = (RelativeLayout) mInflater.inflate(R.layout.item_simple_pager_title_brif, null);
                TextView tv1 = inflate.findViewById(R.id.tv_tips_1);
                TextView tv2 = inflate.findViewById(R.id.tv_tips_2);
                ImageView adImg = inflate.findViewById(R.id.ad_img);

                adImg.setImageResource(R.mipmap.view_default);
                Glide.with(mContext).load(advertisements.get(pos).getImg()).into(adImg);
                tv1.setText(advertisements.get(pos).getTitle());
                // The brief is cleared so the second line shows nothing when the ad has no title.
                tv2.setText("");
                inflate.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mContext, CustomerServiceCenter.class);
                        Device device = DoorbellApplication.getDeviceBySN(advertisements.get(pos).getDeviceSN());
                        if (device != null) {
                            Intent intent2 = new Intent();
                            intent2.setAction("ACTION_REFRESH_ADVERTISE_UNREAD_COUNT");
                            mContext.sendBroadcast(intent2);
                            intent.putExtra("DEVICE_EXTRA", device);
                            intent.putExtra("CUSTOMER_SERVICE_FROM_ADVERTISEMENT", true);
                            mContext.startActivity(intent);
                        }
                    }
                });
            }
        }

        // The pager needs the view attached here and the same view returned as the page key.
        container.addView(inflate);
        return inflate;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {

        // Removes the view added in instantiateItem, so pages that leave the screen do not pile up
        // in the container.
        container.removeView((View) object);
    }

}
