/*
 * Turns one Device's advertisement list into ViewPager pages and makes the pages repeat endlessly
 * when the list has more than one entry. getCount sets the range of positions. instantiateItem
 * folds each position back onto an entry, inflates a page, attaches it to the container and
 * returns the view itself as the page key, which isViewFromObject and destroyItem depend on. Only
 * entries of type 0 get a filled-in page. Tapping such a page sends a refresh broadcast and opens
 * CustomerServiceCenter for the device that DoorbellApplication.findDeviceBySn returns.
 */
package app.adapter;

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
import com.dravivia.garmelix.R;
import com.garmelix.doorbell.DoorbellApplication;
import com.garmelix.doorbell.bean.Device;
import com.garmelix.doorbell.bean.DeviceAdvertisement;
import com.garmelix.onlinehelp.views.CustomerServiceCenter;

import java.util.List;

public class AdvertisementPagerAdapter extends PagerAdapter {

    /**
     * Held as returned by device.getDeviceAdvertisementList(); getCount and instantiateItem call
     * it on every use, so it must not be null.
     */
    private List<DeviceAdvertisement> advertisements;
    private LayoutInflater inflater;
    /**
     * Used for Glide image loads, for building intents, and for sending the broadcast and starting
     * the activity on tap.
     */
    Context context;
    public AdvertisementPagerAdapter(Context context, Device device) {
        advertisements = device.getDeviceAdvertisementList();
        inflater = LayoutInflater.from(context);
        this.context = context;
    }

    /**
     * 这里负责删除页卡
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        // Integer.MAX_VALUE makes the pager look endless; instantiateItem folds each position back
        // with a modulo. One entry gives a single page, and zero entries give no pages.
        return advertisements.size() > 1 ? Integer.MAX_VALUE : advertisements.size();
    }

    /**
     * 这里负责初始化页卡
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Default page, kept for entries whose type is not 0. It is inflated with no parent
        // because container.addView below attaches it.
        RelativeLayout v = (RelativeLayout) inflater.inflate(R.layout.item_simple_pager, null);
        // Folds the virtual position onto the list; with 3 entries, position 7 maps to index 1.
        // With an empty list getCount is 0, so this division is never reached.
        final int index = position % advertisements.size();

        // Only type 0 gets the title layout and a click handler; any other type keeps the bare
        // item_simple_pager view.
        if (advertisements.get(index).getType() == 0) {

            // A non-empty title chooses the branch that also fills in the brief; the other branch
            // uses the same layout but leaves the brief blank.
            if (!TextUtils.isEmpty(advertisements.get(index).getTitle())) {
                v = (RelativeLayout) inflater.inflate(R.layout.item_simple_pager_title_brif, null);
                TextView title = (TextView) v.findViewById(R.id.tv_tips_1);
                TextView brief = (TextView) v.findViewById(R.id.tv_tips_2);
                ImageView image = (ImageView)v.findViewById(R.id.ad_img);
                // Placeholder shown until Glide has loaded getImg() into the view.
                image.setImageResource(R.mipmap.view_default);
                Glide.with(context).load( advertisements.get(index).getImg()).into(image);
                title.setText(advertisements.get(index).getTitle());
                brief.setText(advertisements.get(index).getBrief());
                // index is final, so this listener resolves to the same entry whenever it is
                // tapped later.
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, CustomerServiceCenter.class);
                        // If no device is found, the tap does nothing: no broadcast is sent and no
                        // activity is started.
                        Device device = DoorbellApplication.findDeviceBySn(advertisements.get(index).getDeviceSN());
                        if(device != null) {
                            Intent refreshIntent = new Intent();
                            // The action is a plain string with no extras. It is sent before the
                            // activity starts.
                            refreshIntent.setAction("ACTION_REFRESH_ADVERTISE_UNREAD_COUNT");
                            context.sendBroadcast(refreshIntent);
                            intent.putExtra("DEVICE_EXTRA", device);
                            intent.putExtra("CUSTOMER_SERVICE_FROM_ADVERTISEMENT", true);
                            context.startActivity(intent);
                        }
                    }
                });
            } else {
                // Same page build as the branch above, except that the brief is set to an empty
                // string.
                v = (RelativeLayout) inflater.inflate(R.layout.item_simple_pager_title_brif, null);
                TextView title = (TextView) v.findViewById(R.id.tv_tips_1);
                TextView brief = (TextView) v.findViewById(R.id.tv_tips_2);
                ImageView image = (ImageView)v.findViewById(R.id.ad_img);
                image.setImageResource(R.mipmap.view_default);
                Glide.with(context).load( advertisements.get(index).getImg()).into(image);
                title.setText(advertisements.get(index).getTitle());
                brief.setText("");
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, CustomerServiceCenter.class);
                        Device device = DoorbellApplication.findDeviceBySn(advertisements.get(index).getDeviceSN());
                        if(device != null) {
                            Intent refreshIntent = new Intent();
                            refreshIntent.setAction("ACTION_REFRESH_ADVERTISE_UNREAD_COUNT");
                            context.sendBroadcast(refreshIntent);
                            intent.putExtra("DEVICE_EXTRA", device);
                            intent.putExtra("CUSTOMER_SERVICE_FROM_ADVERTISEMENT", true);
                            context.startActivity(intent);
                        }
                    }
                });
            }
        }

        // instantiateItem must attach its view to the container; destroyItem later removes the
        // same object.
        container.addView(v);


        return v;
    }

    /**
     * 判断是否由对象生成界面
     */
    @Override
    public boolean isViewFromObject(View view, Object object) {
        // True only for the exact view that instantiateItem returned for the page.
        return object==view;
    }

}
