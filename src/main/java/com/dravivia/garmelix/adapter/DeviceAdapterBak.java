/*
 * Binds a list of Device objects into a RecyclerView. When there is exactly one device it uses a
 * large single-device card. When there are two or more it uses a compact card for each device and
 * adds an add-device footer. The constructor computes pixel heights from the screen size, and
 * binding uses them to size each card before filling in status, badges, cached cover images and
 * optional advertisement pagers. Click handlers check the device state before opening live view,
 * history, settings, upgrade or purchase screens. A Timer started in the constructor pages the
 * single-device advertisement pager until stopPlay cancels it.
 */
package com.dravivia.garmelix.adapter;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.dravivia.garmelix.DoorbellApplication;
import com.dravivia.garmelix.R;
import com.dravivia.garmelix.activity.AddDeviceInputWiFiInfoForScanForTest;
import com.dravivia.garmelix.activity.AddDeviceListBak;
import com.dravivia.garmelix.activity.DeviceSettingActivity;
import com.dravivia.garmelix.activity.HistoricalVideosForPlayOnline;
import com.dravivia.garmelix.activity.HistoricalVideosForPlayOnlineJs2;
import com.dravivia.garmelix.activity.HistoricalVideosSupportSDCardPro;
import com.dravivia.garmelix.activity.LiveView;
import com.dravivia.garmelix.activity.LiveViewForAMBADevice;
import com.dravivia.garmelix.activity.LiveViewForArgus;
import com.dravivia.garmelix.activity.LiveViewForTwoWayIntercom;
import com.dravivia.garmelix.activity.OTAUpgrade;
import com.dravivia.garmelix.activity.UpgradeSDCardToCloudStorage;
import com.dravivia.garmelix.bean.Device;
import com.dravivia.garmelix.pay.PurchaseServiceActivity;
import com.dravivia.garmelix.sth.CommentUtils;
import com.dravivia.garmelix.sth.DensityUtils;
import com.dravivia.garmelix.sth.DoorBellConfig;
import com.dravivia.garmelix.sth.LogUtil;
import com.dravivia.garmelix.sth.PermissionUtil;
import com.dravivia.garmelix.sth.PreferencesUtils;
import com.dravivia.garmelix.widget.AutoPlayViewPager;
import com.dravivia.garmelix.widget.PageIndicator;
import com.dravivia.garmelix.widget.roundimageview.RoundedImageView;
import com.dravivia.onlinehelp.views.CustomerServiceCenter;
import com.github.ybq.android.spinkit.SpinKitView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * getItemViewType and getItemCount together decide the row layout, and onBindViewHolder fills the
 * row by type. The compact and single branches repeat most of their logic, so a rule changed in
 * one branch usually needs the same change in the other.
 */
public class DeviceAdapterBak extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Implemented by the host Activity. The adapter calls powerModeChanged from the power-save
     * switch, msgClick after it opens the help screen, and deleteClick from the confirm button of
     * the delete dialog.
     */
    public interface ItemClick {
        void deleteClick(Device d);

        void msgClick(Device d);
        void pirSettingClick(Device d);

        void powerModeChanged(Device d, boolean isChecked);

    }

    /**
     * Used for inflating layouts, starting activities, building dialogs and, in the timer task,
     * running code on the UI thread. It must be an Activity because runOnUiThread is called on it.
     */
    private Activity mContext;
    /**
     * The constructor replaces this empty list with the caller's own list object, so the adapter
     * reads whatever that list holds at bind time. The caller must notify the adapter when it
     * changes the list.
     */
    private List<Device> mDevices = new ArrayList<>();
    private ItemClick mItemClick;
    /**
     * Pixel heights computed once in the constructor from the screen width and then reused on
     * every bind. This one is the compact card's content height without the bottom extras.
     */
    private int itemNoButtomHeight = 0;
    /**
     * Height given to bottomViews in the single-device layout: the 16:9 cover height plus 20dp.
     */
    private int itemSingleDeviceCoverHeight = 0;
    /**
     * Height of an advertisement pager: the card width scaled by 428/1029.
     */
    private int itemAdvertisementHeight = 0;
    /**
     * Refers to the animator most recently built by initAnswerAnimator. Rows keep their own
     * animators on their red-dot view tags, so this field only reflects the last bind.
     */
    ObjectAnimator objectAnimator;
    /**
     * Set only when a single-device row with advertisements binds, and read by the timer task to
     * advance pages. While it is null the timer ticks do nothing.
     */
    ViewPager viewPager;
    /**
     * Kept so that showNeedUpdateDoorbellDialog can return early while a previous copy is still on
     * screen, instead of stacking a second dialog.
     */
    AlertDialog needUpdateDoorbell;

    /**
     * View type ids returned by getItemViewType and matched in onCreateViewHolder and
     * onBindViewHolder. The single-device branch of onBindViewHolder tests the literal 2, so these
     * values must stay in step with it.
     */
    private final int VIEW_TYPE_DATA = 0;
    private final int VIEW_TYPE_FOOTER = 1;
    private final int VIEW_TYPE_DATA_SINGLE=2;
    /**
     * Full height of the single-device card, supplied from outside through setSingleItemHeight. It
     * stays 0 until that setter is called.
     */
    private int singleItemHeight=0;



    /**
     * With exactly one device, every position is the single layout. With more than one, position
     * size is the footer and every other position is a compact card. Example: with 3 devices,
     * getItemCount is 4, positions 0 to 2 are data rows and position 3 is the footer.
     */
    @Override
    public int getItemViewType(int position) {

        if(mDevices.size()==1){
            return VIEW_TYPE_DATA_SINGLE;
        }else if(mDevices.size()>1 && position == mDevices.size()){
            return VIEW_TYPE_FOOTER;
        }
        return VIEW_TYPE_DATA;
    }

    /**
     * Call this before the single-device row binds. The bind derives that row's height from this
     * value, either +80dp or -10dp. The adapter does not rebind on its own when the value changes.
     */
    public void setSingleItemHeight(int singleItemHeight){
        this.singleItemHeight=singleItemHeight;
    }





    /**
     * Derives the card sizes from the first screen dimension. Example: if it is 1080 and dip2px
     * gives 90 for 30dp, width is 990 and the 16:9 height is 990*9/16 = 556 in integer maths. With
     * dip2px giving 210 for 70dp, itemNoButtomHeight is 766. itemAdvertisementHeight is
     * 990*428/1029 = 411.
     */
    public DeviceAdapterBak(Activity context, List<Device> devices, ItemClick itemClick) {
        mContext = context;
        mDevices = devices;
        mItemClick = itemClick;

        int[] screenSize = DensityUtils.getScreenSize(context);
        int width_height = screenSize[0];


        // The card width is the screen width minus the 30dp passed to dip2px. All three height
        // fields are derived from this width.
        int width = width_height-DensityUtils.dip2px(mContext,30);

        // Integer multiplication happens before the division, so the product width*9 is truncated
        // only once.
        int height = (width * 9/16);
        itemNoButtomHeight = height+DensityUtils.dip2px(mContext,70f);

        // Single-device cover height: the same 16:9 height plus 20dp instead of 70dp.
        itemSingleDeviceCoverHeight=height+DensityUtils.dip2px(mContext,20f);

        itemAdvertisementHeight = width*428/1029;



        // The ratio check needs two entries. If getScreenSize returns fewer, isNeedHight keeps its
        // default false.
        if (screenSize.length>=2){

            // Float division of the first entry by the second. The threshold 0.5625 equals 9/16,
            // so 1080 over 1920 gives exactly 0.5625 and sets the flag, while 1080 over 2340 gives
            // about 0.46 and leaves it false.
            float ratio=screenSize[0]/(float)screenSize[1];

            if (ratio>=0.5625){
                isNeedHight=true;
            }
        }



        // Starts the pager timer as soon as the adapter exists. The first tick comes after 5
        // seconds. The tick does nothing until a single-device row has stored its pager in
        // viewPager.
        startPlay();

    }

    /**
     * Field initializers run before the constructor body, even though this line appears later in
     * the file. The constructor's assignment of true is therefore kept. The flag makes the
     * single-device card taller when it shows advertisements.
     */
    boolean isNeedHight=false;

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View viewItem;
        RecyclerView.ViewHolder viewHolder;
        if (viewType == VIEW_TYPE_DATA) {
            viewItem = (RelativeLayout) LayoutInflater.from
                    (mContext).inflate(R.layout.item_device, parent, false);
            viewHolder = new MyViewHolder(viewItem);
        }else if(VIEW_TYPE_DATA_SINGLE==viewType){
            viewItem = (RelativeLayout) LayoutInflater.from
                    (mContext).inflate(R.layout.item_device_single, parent, false);
            viewHolder =new SingleDeviceViewHolder(viewItem);
        } else {
            viewItem = (RelativeLayout) LayoutInflater.from
                    (mContext).inflate(R.layout.item_device_add, parent, false);
            viewHolder = new MyViewHolderFooter(viewItem);
        }

        return viewHolder;
    }

    /**
     * Time of the last accepted cover tap, shared by all rows. A tap on any card within one second
     * of an accepted tap on another card is ignored.
     */
    long clickTime = 0;

    // prefix written in front of the cached cover image data
    byte[] nameb = new String("LiveHome").getBytes();

    /**
     * Holders are recycled, so each bind has to reset every view property that an earlier bind for
     * another device may have changed. That is why most visibility and layout settings are written
     * in both arms of their conditions.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
      // Any exception thrown while binding is caught and logged, and the rest of the row's setup
      // is skipped. The holder is left with whatever state it had reached at that point.
      try {
          // Compact card for lists of two or more devices. The single-device and footer rows are
          // handled in the else branch.
          if (VIEW_TYPE_DATA == getItemViewType(position)) {
              Device device = mDevices.get(position);
              LogUtil.d("onBindViewHolder","device name="+device.getName());
              MyViewHolder created = (MyViewHolder) viewHolder;
              // The three LayoutParams objects are changed in place across the branches below and
              // applied together afterwards, so every branch must set all the fields it relies on.
              RecyclerView.LayoutParams llp = (RecyclerView.LayoutParams) created.deviceViews.getLayoutParams();
              RelativeLayout.LayoutParams content_params = (RelativeLayout.LayoutParams) created.contentViews.getLayoutParams();
              RelativeLayout.LayoutParams tip_params = (RelativeLayout.LayoutParams) created.onlineHelpViews.getLayoutParams();
              content_params.height = itemNoButtomHeight;
              RelativeLayout.LayoutParams img_params = (RelativeLayout.LayoutParams) created.cover.getLayoutParams();
              // The cover and centerViews are 44dp shorter than the content area. This leaves room
              // for the row of action buttons under the image.
              img_params.height = itemNoButtomHeight - DensityUtils.dip2px(mContext, 44f);
              created.cover.setLayoutParams(img_params);
              RelativeLayout.LayoutParams cp = (RelativeLayout.LayoutParams) created.centerViews.getLayoutParams();
              cp.height = itemNoButtomHeight - DensityUtils.dip2px(mContext, 44f);
              created.centerViews.setLayoutParams(cp);

              // Four layouts, chosen by whether the device has advertisements and whether it is an
              // online Z20-type device that shows the power-save bar. Only the power-save cases
              // remove the cover's bottom corner radius, because the bar sits directly below the
              // image.
              if (device.getDeviceAdvertisementList() != null && device.getDeviceAdvertisementList().size() > 0) {
                  if (DoorbellApplication.isEKENZ20Device(device.getOem()) && device.getStatus() > 0) {
                      Device d=device;

                      // This branch is entered only when the status is above zero, so the switch
                      // always becomes clickable here.
                      if (d.getStatus()<=0){
                          created.powerSaveModeSwitch.setClickable(false);
                      }else{
                          created.powerSaveModeSwitch.setClickable(true);
                      }


                      // The card height adds the advertisement height and 60dp for the power-save
                      // bar. With the constructor example (766, 411, and 60dp as 180) the row is
                      // 1357 px tall.
                      llp.height = itemNoButtomHeight + itemAdvertisementHeight + DensityUtils.dip2px(mContext, 60f);
                      content_params.height = itemNoButtomHeight + DensityUtils.dip2px(mContext, 60f);
                      created.cover.setCornerRadius(0, 0, 0, 0);
                      created.powerSaveViews.setVisibility(View.VISIBLE);
                  } else {
                      llp.height = itemNoButtomHeight + itemAdvertisementHeight;
                      created.cover.setCornerRadius(0, 0, DensityUtils.dip2px(mContext, 15f), DensityUtils.dip2px(mContext, 15f));
                      created.powerSaveViews.setVisibility(View.GONE);
                  }
                  content_params.bottomMargin = 0;
                  // With advertisements, the help view is positioned from the top, just above the
                  // bottom of the content area. ALIGN_PARENT_BOTTOM must be removed because a
                  // recycled holder from the plain branch may still carry it.
                  tip_params.topMargin = itemNoButtomHeight - DensityUtils.dip2px(mContext, 32.5f);
                  tip_params.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

              } else {
                  if (DoorbellApplication.isEKENZ20Device(device.getOem()) && device.getStatus() > 0) {
                      // Power-save card without advertisements: the row gets 80dp of extra height,
                      // 60dp of which goes to the content area for the switch bar, and the content
                      // area keeps a 10dp bottom margin.
                      llp.height = itemNoButtomHeight + DensityUtils.dip2px(mContext, 80f);
                      content_params.height = itemNoButtomHeight + DensityUtils.dip2px(mContext, 60f);
                      content_params.bottomMargin = DensityUtils.dip2px(mContext, 10f);
                      created.cover.setCornerRadius(0, 0, 0, 0);
                      created.powerSaveViews.setVisibility(View.VISIBLE);

                      tip_params.topMargin = itemNoButtomHeight-DensityUtils.dip2px(mContext,31f);
                      tip_params.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                  } else {
                      // Plain card: only 20dp of extra height, rounded bottom corners on the
                      // cover, and the help view pinned to the bottom of the parent.
                      llp.height = itemNoButtomHeight + DensityUtils.dip2px(mContext, 20f);
                      content_params.bottomMargin = DensityUtils.dip2px(mContext, 10f);
                      created.cover.setCornerRadius(0, 0, DensityUtils.dip2px(mContext, 15f), DensityUtils.dip2px(mContext, 15f));
                      created.powerSaveViews.setVisibility(View.GONE);

                      tip_params.topMargin = 0;
                      // addRule here and removeRule in the other three cases keep a recycled
                      // holder from keeping the previous device's alignment.
                      tip_params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                  }


              }

              created.deviceViews.setLayoutParams(llp);
              created.contentViews.setLayoutParams(content_params);
              created.onlineHelpViews.setLayoutParams(tip_params);


              // The power-save switch is wired only for Z20-type devices. Its clickable state
              // follows whether the device status is above zero.
              if (DoorbellApplication.isEKENZ20Device(device.getOem())) {

                  if (device.getStatus()<=0){
                      created.powerSaveModeSwitch.setClickable(false);
                  }else{
                      created.powerSaveModeSwitch.setClickable(true);
                  }



                  // The old listener is cleared and the state is set before the listener is
                  // attached, so binding does not report a change through powerModeChanged.
                  created.powerSaveModeSwitch.setOnCheckedChangeListener(null);
                  // A power mode of 0 is shown as checked.
                  created.powerSaveModeSwitch.setChecked(device.getPowerMode() == 0);
                  // The listener captures this bind's device. It drops changes while the device
                  // status is zero or below, and otherwise forwards the new checked state to the
                  // host.
                  created.powerSaveModeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                      @Override
                      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                          LogUtil.d("result","isChecked="+isChecked+"__device.getStatus()="+device.getStatus());

                          if (device.getStatus()<=0){
                              return;
                          }

                          mItemClick.powerModeChanged(device,isChecked);
                      }
                  });

              } else {
                  // For other devices the listener is removed, so a holder recycled from a Z20 row
                  // cannot report a switch change for the wrong device.
                  created.powerSaveModeSwitch.setOnCheckedChangeListener(null);
              }

              Bitmap bm = null;
              // Advertisements get a new AutoPlayViewPager on every bind. It is placed inside a
              // container sized to itemAdvertisementHeight, with 10dp side margins.
              if (device.getDeviceAdvertisementList() != null && device.getDeviceAdvertisementList().size() > 0) {
                  created.viewPagerContainer.setVisibility(View.VISIBLE);

                  RelativeLayout.LayoutParams containerParams = (RelativeLayout.LayoutParams) created.viewPagerContainer.getLayoutParams();
                  containerParams.height = itemAdvertisementHeight;
                  created.viewPagerContainer.setLayoutParams(containerParams);

                  RelativeLayout.LayoutParams pagerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                          RelativeLayout.LayoutParams.MATCH_PARENT);
                  pagerParams.leftMargin = DensityUtils.dip2px(mContext, 10f);
                  pagerParams.rightMargin = DensityUtils.dip2px(mContext, 10f);

                  // The pager is created in code instead of taken from the layout, and
                  // removeAllViews below drops the pager from the previous bind of this holder.
                  AutoPlayViewPager viewPager = new AutoPlayViewPager(mContext);
                  viewPager.setBackground(mContext.getDrawable(R.drawable.device_info_round_white_bg));
                  viewPager.setLayoutParams(pagerParams);

                  created.viewPagerContainer.removeAllViews();
                  created.viewPagerContainer.addView(viewPager);
                  viewPager.setAdapter(new AdvertisementAdapter(mContext, device));
                  // Restores the page this device was last showing. The value is kept current by
                  // the page-selected callback below.
                  viewPager.setCurrentItem(device.getAdvertisementPosition(), true);


                  // The indicator dots sit in a LinearLayout placed by a top margin of
                  // itemNoButtomHeight plus the advertisement height minus 17dp, centred
                  // horizontally, so they overlap the lower edge of the pager.
                  LinearLayout pointLayout = new LinearLayout(mContext);
                  RelativeLayout.LayoutParams pl = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                          RelativeLayout.LayoutParams.WRAP_CONTENT);
                  pl.topMargin=itemNoButtomHeight+itemAdvertisementHeight-DensityUtils.dip2px(mContext,17f);
                  pl.addRule(RelativeLayout.CENTER_HORIZONTAL);


                  pointLayout.setLayoutParams(pl);
                  pointLayout.setTag("ad_points");
                  // The dots are found again by their "ad_points" tag and removed before a new set
                  // is added, so recycling a holder does not stack several indicator rows on one
                  // card.
                  View oldPoints = created.deviceViews.findViewWithTag("ad_points");
                  if (oldPoints != null) {
                      created.deviceViews.removeView(oldPoints);
                  }
                  created.deviceViews.addView(pointLayout);
                  // PageIndicator receives the number of advertisements. Its selection callback
                  // stores the page on the bound device and on the entry that indexOf finds in
                  // DoorbellApplication.mDevices, so the position survives the device objects
                  // being rebuilt.
                  viewPager.addOnPageChangeListener(new PageIndicator(mContext, pointLayout, device.getDeviceAdvertisementList().size(), new PageIndicator.OnPageSelected() {
                      @Override
                      public void onPageSelected(int pos) {
                          device.setAdvertisementPosition(pos);
                          int index = DoorbellApplication.mDevices.indexOf(device);
                          if (index > -1) {
                              DoorbellApplication.mDevices.get(index).setAdvertisementPosition(pos);
                          }
                      }
                  }));

                  // Auto-play is started only when there is more than one advertisement to rotate
                  // through.
                  if (device.getDeviceAdvertisementList().size() > 1) {
                      viewPager.setContext(mContext);
                      viewPager.startPlay();
                  }

              } else {
                  // With no advertisements, the container is emptied as well as hidden, which
                  // detaches a pager left there by an earlier bind.
                  created.viewPagerContainer.removeAllViews();
                  created.viewPagerContainer.setVisibility(View.GONE);
              }


              // The display name is a per-user alias stored under the key "rename_for_" + username
              // + "_" + serial. With no logged-in username the lookup is skipped, and an empty
              // alias falls back to device.getName().
              String last = PreferencesUtils.getValue(mContext, "login_username", "");

              String aliasName = "";
              if (!TextUtils.isEmpty(last)) {
                  aliasName = PreferencesUtils.getValue(mContext, "rename_for_" + last + "_" + device.getSn(), "");
              }

              if (TextUtils.isEmpty(aliasName)) {
                  aliasName = device.getName();
              }

              // Counts of 10 or more get a smaller font so two or more characters fit the badge:
              // 11sp below 10, otherwise 8sp for events and 9sp for the red dot.
              if (device.getUnReadEventsCount() < 10) {
                  created.uReadEventsCount.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
              } else {
                  created.uReadEventsCount.setTextSize(TypedValue.COMPLEX_UNIT_SP, 8);
              }

              if (device.getUnReadCount() < 10) {
                  created.redDot.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
              } else {
                  created.redDot.setTextSize(TypedValue.COMPLEX_UNIT_SP, 9);
              }


              // A device that supports SD cards but reports zero or less for both free and total
              // size shows the no-card icon in place of the unread-events count.
              if (device.isSDCardSupport() && (device.getSdFreeSize() <= 0 && device.getSdSize() <= 0)) {
                  created.noCard.setVisibility(View.VISIBLE);
                  created.uReadEventsCount.setVisibility(View.GONE);
              } else {
                  created.noCard.setVisibility(View.GONE);
                  if (device.getUnReadEventsCount() > 0) {
                      created.uReadEventsCount.setVisibility(View.VISIBLE);
                      // Counts above 99 are capped as the text "99+". A count of 0 hides the badge
                      // and clears its text.
                      if (device.getUnReadEventsCount() > 99) {
                          created.uReadEventsCount.setText("99+");
                      } else {
                          created.uReadEventsCount.setText(device.getUnReadEventsCount() + "");
                      }

                  } else {
                      created.uReadEventsCount.setVisibility(View.GONE);
                      created.uReadEventsCount.setText("");
                  }
              }

              if (device.getInit() == 0) {
                  created.position.setText(aliasName + mContext.getResources().getString(R.string.dev_ready));
              } else {
                  created.position.setText(aliasName);
              }


              created.position.setText(aliasName);


              // Opening live view goes through ordered guards. Each guard shows a toast or dialog
              // and stops: a one-second debounce, app upgrade needed, mode 6, status 3, a forced
              // firmware update, status 0, then the microphone permission check. A status of -1 is
              // not stopped here, and neither is any value other than 0 and 3.
              created.cover.setOnClickListener(view -> {
                  if ((System.currentTimeMillis() - clickTime) < 1 * 1000) {
                      return;
                  }

                  // The timestamp is recorded before the guards run, so a tap that is rejected by
                  // a later guard still starts the one-second window.
                  clickTime = System.currentTimeMillis();

                  if (DoorbellApplication.isDeviceNeedNewAPK(device, mContext)) {
                      Toast.makeText(mContext, R.string.app_need_upgrade, Toast.LENGTH_LONG).show();
                      return;
                  }
                  if (device.getMode() == 6) {
                      Toast.makeText(mContext, R.string.device_busy, Toast.LENGTH_LONG).show();
                      return;
                  }
                  if (device.getStatus() == 3) {
                      Toast.makeText(mContext, R.string.device_switch_status, Toast.LENGTH_LONG).show();
                      return;
                  }
                  // A firmware update counts as forced only when the MCU version, firmware version
                  // and download URL are all non-empty and isForce is 1. The same test guards the
                  // more button, the update button and the single-device cover.
                  if (!TextUtils.isEmpty(device.getMcuVer()) && !TextUtils.isEmpty(device.getFirmwareVer()) && !TextUtils.isEmpty(device.getDownloadURL()) && device.getIsForce() == 1) {
                      showNeedUpdateDoorbellDialog(device);
                      return;
                  }
                  if (device.getStatus() == 0) {
                      Toast.makeText(mContext, R.string.device_offline, Toast.LENGTH_LONG).show();
                      return;
                  }

                  // When checkOnePermission returns true, the toast is shown, the permission is
                  // requested and live view is not opened. The user has to tap the cover again
                  // afterwards.
                  if (PermissionUtil.Companion.checkOnePermission(mContext, android.Manifest.permission.RECORD_AUDIO)) {
                      Toast.makeText(mContext, R.string.preview_mic_previlege, Toast.LENGTH_LONG).show();
                      PermissionUtil.Companion.requestOnePermission(mContext, android.Manifest.permission.RECORD_AUDIO);
                      return;
                  }
                  startLiveView(device);

              });


              if (device.isOwner()) {
                  created.isOwner.setVisibility(View.VISIBLE);
              } else {
                  created.isOwner.setVisibility(View.GONE);
              }

              // The cached cover is read from a file named after the device serial. It starts with
              // the "LiveHome" prefix bytes, so decoding begins at offset nameb.length. A file
              // shorter than the prefix gives a negative length, and decodeByteArray throws, which
              // leaves bm null.
              String path = CommentUtils.getAPPCachePath(mContext) + DoorBellConfig.LIVE_VIEW_DEFAULT_COVER + device.getSn() + ".livehome";
              if (new File(path).exists()) {
                  try {
                      byte[] readb = CommentUtils.getContent(path);
                      // Any read or decode failure is swallowed and bm stays null, which makes the
                      // code below fall back to the default cover image.
                      bm = BitmapFactory.decodeByteArray(readb, nameb.length, readb.length - nameb.length);

                  } catch (Exception e) {

                  }
              }


              // An offline Z20-type device with power mode 0 shows a fixed power-save image and
              // tips instead of its cached cover, and hides the play icon.
              if (DoorbellApplication.isEKENZ20Device(device.getOem()) &&
                      device.getPowerMode() == 0 && device.getStatus() <= 0
              ) {
                  created.cover.setScaleType(ImageView.ScaleType.CENTER_CROP);
                  created.cover.setImageResource(R.mipmap.view_default_pm_on);
                  created.playSine.setVisibility(View.GONE);
                  created.powerSaveTipsViews.setVisibility(View.VISIBLE);
              } else {
                  if (bm != null) {
                      created.cover.setScaleType(ImageView.ScaleType.CENTER_CROP);
                      created.cover.setImageBitmap(bm);
                  } else {
                      created.cover.setScaleType(ImageView.ScaleType.FIT_XY);
                      created.cover.setImageResource(R.mipmap.view_default);
                  }
                  // While the device is in mode 6, the play icon is hidden, matching the cover-tap
                  // guard that refuses live view in that mode.
                  if (device.getMode() == 6) {
                      created.playSine.setVisibility(View.GONE);
                  } else {
                      created.playSine.setVisibility(View.VISIBLE);
                  }
                  created.powerSaveTipsViews.setVisibility(View.GONE);
              }


              // Each bind cancels the animator kept on the view by the previous bind and builds a
              // new one. The alpha animation pulses between 0.1 and 1.0 every 500 ms with no end.
              if (created.redDot.getTag() instanceof ObjectAnimator) {
                  ((ObjectAnimator) created.redDot.getTag()).cancel();
              }
              ObjectAnimator ab = initAnswerAnimator(created.redDot);
              created.redDot.setTag(ab);


              // The badge pulses only while there are unread messages. With none, the newly built
              // animator is cancelled and both views are hidden.
              if (device.getUnReadCount() > 0) {
                  created.redDotBG.setVisibility(View.VISIBLE);
                  created.redDot.setVisibility(View.VISIBLE);
                  created.redDot.setText(device.getUnReadCount() + "");
                  ab.start();
              } else {
                  created.redDotBG.setVisibility(View.GONE);
                  created.redDot.setVisibility(View.GONE);
                  ab.cancel();
              }


              // The more button opens device settings unless a forced firmware update is pending,
              // in which case the update dialog is shown instead. The version extras are added
              // only when all three values are present.
              created.more.setOnClickListener(view -> {
                  if (!TextUtils.isEmpty(device.getMcuVer()) && !TextUtils.isEmpty(device.getFirmwareVer()) && !TextUtils.isEmpty(device.getDownloadURL()) && device.getIsForce() == 1) {
                      showNeedUpdateDoorbellDialog(device);
                      return;
                  }

                  Intent i = new Intent(mContext, DeviceSettingActivity.class);
                  i.putExtra("DEVICE_EXTRA", device);
                  if (!TextUtils.isEmpty(device.getMcuVer()) && !TextUtils.isEmpty(device.getFirmwareVer()) && !TextUtils.isEmpty(device.getDownloadURL())) {
                      i.putExtra("MCU_VER_EXTRA", device.getMcuVer());
                      i.putExtra("FIRMWARE_VER_EXTRA", device.getFirmwareVer());
                      i.putExtra("DOWNLOAD_URL_EXTRA", device.getDownloadURL());
                  }
                  mContext.startActivity(i);
              });


              //历史播放
              created.historyGo.setOnClickListener(new View.OnClickListener() {
                  @Override
                  public void onClick(View v) {
                      // History gets a one-element device list. SD-card devices are checked for
                      // mode 6, status 3, status 1 with mode 2 on non-AMBA devices, and status
                      // zero or below before the SD-card screen opens. Other devices go straight
                      // to an online playback screen chosen by device type.
                      ArrayList<Device> lt = new ArrayList<>();
                      lt.add(device);
                      Intent it = new Intent();

                      // 固件升级中，则不可以无操作编辑

                      Device d = device;

                      if (d.isSDCardSupport()) {
                          if (d.getMode() == 6) {
                              Toast.makeText(mContext, R.string.firmware_update_tips, Toast.LENGTH_LONG).show();
                              return;
                          }
                          if (d.getStatus() == 3) {
                              Toast.makeText(mContext, R.string.device_switch_status, Toast.LENGTH_LONG).show();
                              return;
                          }
                          // Status 1 with mode 2 counts as busy except on AMBA monitoring devices,
                          // which may open SD-card history in that state.
                          if (d.getStatus() == 1 && d.getMode() == 2 &&
                                  !DoorbellApplication.isAMBAMonitoringDevice(d)) {
                              Toast.makeText(mContext, R.string.device_busy, Toast.LENGTH_LONG).show();
                              return;
                          }
                          if (d.getStatus() <= 0) {
                              Toast.makeText(mContext, R.string.device_offline, Toast.LENGTH_LONG).show();
                              return;
                          }
                          it.setClass(mContext, HistoricalVideosSupportSDCardPro.class);
                      } else {
                          // Devices without SD-card support skip the status checks entirely.
                          // Z20-type devices get the Js2 playback screen.
                          if (DoorbellApplication.isEKENZ20Device(d.getOem())) {
                              it.setClass(mContext, HistoricalVideosForPlayOnlineJs2.class);
                          } else {
                              it.setClass(mContext, HistoricalVideosForPlayOnline.class);
                          }
                      }

                      // Both the list extra and FROM_WHERE are sent for every target screen chosen
                      // above.
                      it.putParcelableArrayListExtra(DoorbellApplication.ACTION_INTENT_DEVICES, lt);
                      it.putExtra("FROM_WHERE", "FROM_DEVICES");
                      mContext.startActivity(it);
                  }
              });


              // The help click listener is attached only for the user chat role. msgClick is
              // called after the help screen has been started.
              if (DoorbellApplication.mUserChatRole == DoorbellApplication.OLH_ROLE_USER) {
                  created.onlineHelpViews.setOnClickListener(view -> {
                      Intent i = new Intent(mContext, CustomerServiceCenter.class);
                      i.putExtra("DEVICE_EXTRA", device);
                      i.putExtra("DEVICE_UNREAD_COUNT_ARRAY", device.getUnReadCountArray());
                      mContext.startActivity(i);
                      mItemClick.msgClick(device);

                  });
              }


              RequestOptions options = new RequestOptions();

              // Glide uses the fallback drawable when the icon URL is null and the error drawable
              // when loading fails. Both pick the monitoring icon or the doorbell icon from the
              // OEM.
              options.fallback(DoorbellApplication.isMonitoringDevice(device.getOem()) ? R.mipmap.device_item_icon_m : R.mipmap.device_item_icon_d);
              options.error(DoorbellApplication.isMonitoringDevice(device.getOem()) ? R.mipmap.device_item_icon_m : R.mipmap.device_item_icon_d);

              Glide.with(mContext).load(device.getIconImg()).apply(options).into(created.deivceType);


              // Mode 6 overrides the status switch below. The blue status dot stays visible and
              // the updating text shows progress for states 3 and 4 or rebooting for 16 and 18.
              // Any other state leaves the previous text.
              if (device.getMode() == 6) {
                  created.mStatus.setBackgroundResource(R.drawable.btn_blue_bg);
                  created.mStatus.setVisibility(View.VISIBLE);
                  created.statusViews.setVisibility(View.VISIBLE);
                  created.updating.setVisibility(View.VISIBLE);
                  if (device.getState() == 3 || device.getState() == 4) {
                      created.updating.setText(mContext.getResources().getString(R.string.preview_mode_upgrad) + "..." + device.getUpdatePro() + "%");
                  } else if (device.getState() == 16 || device.getState() == 18) {
                      created.updating.setText(mContext.getResources().getString(R.string.device_rebooting));
                  }
              } else {
                  created.updating.setVisibility(View.GONE);
                  // Status -1 and 3 show the spinner and hide the dot. Status 2 is green, 1 is
                  // blue, and 0 and every other value are gray. The visibility checks avoid
                  // redundant calls when a rebind keeps the same state.
                  switch (device.getStatus()) {
                      case -1:
                      case 3:
                          if (created.progressBar.getVisibility() != View.VISIBLE) {
                              created.progressBar.setVisibility(View.VISIBLE);
                          }
                          // The mStatus visibility check guards both views, so statusViews is
                          // hidden only when mStatus is not already invisible.
                          if (created.mStatus.getVisibility() != View.INVISIBLE) {
                              created.statusViews.setVisibility(View.INVISIBLE);
                              created.mStatus.setVisibility(View.INVISIBLE);
                          }
                          break;
                      case 2:
                          created.progressBar.setVisibility(View.GONE);
                          created.mStatus.setBackgroundResource(R.drawable.btn_green_bg);
                          created.mStatus.setVisibility(View.VISIBLE);
                          created.statusViews.setVisibility(View.VISIBLE);
                          break;
                      case 1:
                          created.progressBar.setVisibility(View.GONE);
                          created.mStatus.setBackgroundResource(R.drawable.btn_blue_bg);
                          created.mStatus.setVisibility(View.VISIBLE);
                          created.statusViews.setVisibility(View.VISIBLE);
                          break;
                      case 0:
                          created.progressBar.setVisibility(View.GONE);
                          created.mStatus.setBackgroundResource(R.drawable.btn_gray_big_bg);
                          created.mStatus.setVisibility(View.VISIBLE);
                          created.statusViews.setVisibility(View.VISIBLE);
                          break;
                      default:
                          created.progressBar.setVisibility(View.GONE);
                          created.mStatus.setBackgroundResource(R.drawable.btn_gray_big_bg);
                          created.mStatus.setVisibility(View.VISIBLE);
                          created.statusViews.setVisibility(View.VISIBLE);
                          break;
                  }

              }


              // 升级版本不显示
              if (device.getMode() == 6 || TextUtils.isEmpty(device.getMcuVer()) || TextUtils.isEmpty(device.getFirmwareVer()) || TextUtils.isEmpty(device.getDownloadURL())) {
                  created.deviceUpdate.setVisibility(View.GONE);
              } else if (DoorbellApplication.mUserRole == DoorbellApplication.ROLE_TESTER) {
                  created.deviceUpdate.setVisibility(View.VISIBLE);
              } else {
                  created.deviceUpdate.setVisibility(View.GONE);
              }


              // The app-update button appears when isDeviceNeedNewAPK says this device needs a
              // newer app, which is the same condition that blocks live view on cover tap.
              if (DoorbellApplication.isDeviceNeedNewAPK(device, mContext)) {
                  created.appUpdate.setVisibility(View.VISIBLE);
              } else {
                  created.appUpdate.setVisibility(View.GONE);
              }

              if (DoorbellApplication.mChatServiceEnable == 1 && DoorbellApplication.mUserChatRole == DoorbellApplication.OLH_ROLE_USER) {

                  created.onlineHelpViews.setVisibility(View.VISIBLE);
              }

              // A tap does nothing unless all three update values are present. A forced update
              // shows the dialog, and otherwise settings opens with the version extras.
              created.deviceUpdate.setOnClickListener(new View.OnClickListener() {
                  @Override
                  public void onClick(View view) {
                      if (!TextUtils.isEmpty(device.getMcuVer()) && !TextUtils.isEmpty(device.getFirmwareVer()) && !TextUtils.isEmpty(device.getDownloadURL())) {

                          if (device.getIsForce() == 1) {
                              showNeedUpdateDoorbellDialog(device);
                          } else {

                              Intent i = new Intent(mContext, DeviceSettingActivity.class);
                              i.putExtra("DEVICE_EXTRA", device);
                              i.putExtra("MCU_VER_EXTRA", device.getMcuVer());
                              i.putExtra("FIRMWARE_VER_EXTRA", device.getFirmwareVer());
                              i.putExtra("DOWNLOAD_URL_EXTRA", device.getDownloadURL());
                              mContext.startActivity(i);
                          }
                      }
                  }

              });

              // The SD-to-cloud upgrade entry is shown for upgradeCloud 1, but not while mode 6 is
              // in progress.
              if (device.getUpgradeCloud() == 1 && device.getMode() != 6) {
                  created.updateToCloudDevice.setVisibility(View.VISIBLE);
              } else {
                  created.updateToCloudDevice.setVisibility(View.GONE);
              }

              created.updateToCloudDevice.setOnClickListener(new View.OnClickListener() {
                  @Override
                  public void onClick(View view) {
                      Intent i = new Intent(mContext, UpgradeSDCardToCloudStorage.class);
                      i.putExtra("DEVICE_EXTRA", device);
                      mContext.startActivity(i);

                  }

              });


              // Opens the configured app download URL through DoorbellApplication.openUrl.
              created.appUpdate.setOnClickListener(new View.OnClickListener() {
                  @Override
                  public void onClick(View view) {
                      DoorbellApplication.openUrl(DoorBellConfig.DOWNLOAD_UPDATE_URL, mContext);

                  }

              });

              // Signal and battery icons are resource ids chosen by CommentUtils from the device's
              // wifi value and from the device itself.
              created.wifiImg.setImageResource(CommentUtils.getWiFiSignalLevelForLiveViewActivity(device.getWifi()));
              created.batteryImg.setImageResource(CommentUtils.getBatteryLevelForDeviceActivity(device));




              // A PIR exception value of 1 shows the tip. Any other value hides it.
              int isExceptionPir=device.getExceptionPir();
              created.exceptionPIR.setVisibility(isExceptionPir==1?View.VISIBLE:View.GONE);


          } else {




              // The literal 2 is VIEW_TYPE_DATA_SINGLE, which getItemViewType returns only when
              // the list holds exactly one device, so position is 0 here.
              if(2==getItemViewType(position)){
                  Device device = mDevices.get(position);
                  Bitmap bm = null;

                  SingleDeviceViewHolder holder = ((SingleDeviceViewHolder) viewHolder);

                  RecyclerView.LayoutParams llp = (RecyclerView.LayoutParams) holder.deviceViews.getLayoutParams();
                  // The single card grows 80dp when both the screen-ratio flag and advertisements
                  // apply. Otherwise it is singleItemHeight minus 10dp.
                  if (isNeedHight && (device.getDeviceAdvertisementList() != null && device.getDeviceAdvertisementList().size() > 0)){
                      llp.height=singleItemHeight+DensityUtils.dip2px(mContext,80f);
                  }else{
                      llp.height=singleItemHeight-DensityUtils.dip2px(mContext,10f);
                  }
                  holder.deviceViews.setLayoutParams(llp);




                  // bottomViews gets the single-device cover height from the constructor, the 16:9
                  // height plus 20dp.
                  LinearLayout.LayoutParams bvlp = (LinearLayout.LayoutParams) holder.bottomViews.getLayoutParams();
                  bvlp.height=itemSingleDeviceCoverHeight;
                  holder.bottomViews.setLayoutParams(bvlp);

                  // Unlike the compact card, this layout reuses the ViewPager from the XML and
                  // gives it a new AdvertisementAdapter on each bind.
                  if (device.getDeviceAdvertisementList() != null && device.getDeviceAdvertisementList().size() > 0) {
                      holder.viewPager.setVisibility(View.VISIBLE);
                      LinearLayout.LayoutParams vplp = (LinearLayout.LayoutParams) holder.viewPager.getLayoutParams();
                      vplp.height=itemAdvertisementHeight;
                      holder.viewPager.setLayoutParams(vplp);


                      AdvertisementAdapter adapter=new AdvertisementAdapter(mContext,device);
                      holder.viewPager.setAdapter(adapter);
                      holder.viewPager.setCurrentItem(device.getAdvertisementPosition(), true);


                      LinearLayout pointLayout = new LinearLayout(mContext);
                      RelativeLayout.LayoutParams pl = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                              RelativeLayout.LayoutParams.WRAP_CONTENT);
                      // The dots use a 26dp offset instead of 17dp. They are still measured from
                      // itemNoButtomHeight plus the advertisement height.
                      pl.topMargin=itemNoButtomHeight+itemAdvertisementHeight-DensityUtils.dip2px(mContext,26f);
                      pl.addRule(RelativeLayout.CENTER_HORIZONTAL);


                      pointLayout.setLayoutParams(pl);
                      pointLayout.setTag("ad_points");
                      View oldPoints = holder.deviceViews.findViewWithTag("ad_points");
                      if (oldPoints != null) {
                          holder.deviceViews.removeView(oldPoints);
                      }
                      holder.deviceViews.addView(pointLayout);
                      // Clearing the listeners first keeps rebinds from stacking PageIndicator
                      // instances on the same pager. The callback is empty, so page changes here
                      // are not written back to the device.
                      holder.viewPager.clearOnPageChangeListeners();
                      holder.viewPager.addOnPageChangeListener(new PageIndicator(mContext, pointLayout, device.getDeviceAdvertisementList().size(), new PageIndicator.OnPageSelected() {
                          @Override
                          public void onPageSelected(int pos) {
                          }
                      }));

                      // the timer task pages through this pager
                      this.viewPager=holder.viewPager;


                      // Pushes the device image area down by the advertisement height so it starts
                      // below the pager.
                      RelativeLayout.LayoutParams np=(RelativeLayout.LayoutParams)holder.imageActionViews.getLayoutParams();
                      np.topMargin=itemAdvertisementHeight;
                      holder.imageActionViews.setLayoutParams(np);

                  } else {
                      holder.viewPager.setVisibility(View.GONE);
                  }

                  RequestOptions options = new RequestOptions();
                  // The product image falls back to the category image from
                  // getImageByDeviceCategoryForDisplay when the URL is null or fails to load.
                  options.fallback(DoorbellApplication.getImageByDeviceCategoryForDisplay(device.getOem(), false));
                  options.error(DoorbellApplication.getImageByDeviceCategoryForDisplay(device.getOem(), false));
                  Glide.with(mContext).load(device.getSingleImg()).apply(options).into(holder.deviceImg);

                  String last = PreferencesUtils.getValue(mContext, "login_username", "");

                  String aliasName = "";
                  if (!TextUtils.isEmpty(last)) {
                      aliasName = PreferencesUtils.getValue(mContext, "rename_for_" + last + "_" + device.getSn(), "");
                  }

                  if (TextUtils.isEmpty(aliasName)) {
                      aliasName = device.getName();
                  }

                  if (device.getUnReadEventsCount() < 10) {
                      holder.uReadEventsCount.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
                  } else {
                      holder.uReadEventsCount.setTextSize(TypedValue.COMPLEX_UNIT_SP, 8);
                  }

                  if (device.getUnReadCount() < 10) {
                      holder.redDot.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
                  } else {
                      holder.redDot.setTextSize(TypedValue.COMPLEX_UNIT_SP, 9);
                  }


                  if (device.isSDCardSupport() && (device.getSdFreeSize() <= 0 && device.getSdSize() <= 0)) {
                      holder.noCard.setVisibility(View.VISIBLE);
                      holder.uReadEventsCount.setVisibility(View.GONE);
                  } else {
                      holder.noCard.setVisibility(View.GONE);
                      if (device.getUnReadEventsCount() > 0) {
                          holder.uReadEventsCount.setVisibility(View.VISIBLE);
                          if (device.getUnReadEventsCount() > 99) {
                              holder.uReadEventsCount.setText("99+");
                          } else {
                              holder.uReadEventsCount.setText(device.getUnReadEventsCount() + "");
                          }

                      } else {
                          holder.uReadEventsCount.setVisibility(View.GONE);
                          holder.uReadEventsCount.setText("");
                      }
                  }

                  if (device.getInit() == 0) {
                      holder.position.setText(aliasName + mContext.getResources().getString(R.string.dev_ready));
                  } else {
                      holder.position.setText(aliasName);
                  }


                  holder.position.setText(aliasName);



                  // Same switch rules as the compact card: clickable only when status is above
                  // zero. Changes are forwarded only for online devices.
                  if (DoorbellApplication.isEKENZ20Device(device.getOem())) {

                      if (device.getStatus()<=0){
                          holder.powerSaveModeSwitch.setClickable(false);
                      }else{
                          holder.powerSaveModeSwitch.setClickable(true);
                      }

                      holder.powerSaveModeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                          @Override
                          public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                              LogUtil.d("result","isChecked="+isChecked+"__device.getStatus()="+device.getStatus());

                              if (device.getStatus()<=0){
                                  return;
                              }

                              mItemClick.powerModeChanged(device,isChecked);
                          }
                      });

                      holder.powerSaveModeSwitch.setChecked(device.getPowerMode() == 0);
                  }

                  // Same guard order as the compact card's cover tap, but status 0 shows
                  // device_no_preview instead of device_offline.
                  holder.cover.setOnClickListener(view -> {
                      if ((System.currentTimeMillis() - clickTime) < 1 * 1000) {
                          return;
                      }

                      clickTime = System.currentTimeMillis();

                      if (DoorbellApplication.isDeviceNeedNewAPK(device, mContext)) {
                          Toast.makeText(mContext, R.string.app_need_upgrade, Toast.LENGTH_LONG).show();
                          return;
                      }
                      if (device.getMode() == 6) {
                          Toast.makeText(mContext, R.string.device_busy, Toast.LENGTH_LONG).show();
                          return;
                      }
                      if (device.getStatus() == 3) {
                          Toast.makeText(mContext, R.string.device_switch_status, Toast.LENGTH_LONG).show();
                          return;
                      }
                      if (!TextUtils.isEmpty(device.getMcuVer()) && !TextUtils.isEmpty(device.getFirmwareVer()) && !TextUtils.isEmpty(device.getDownloadURL()) && device.getIsForce() == 1) {
                          showNeedUpdateDoorbellDialog(device);
                          return;
                      }
                      if (device.getStatus() == 0) {
                          Toast.makeText(mContext, R.string.device_no_preview, Toast.LENGTH_LONG).show();
                          return;
                      }

                      if (PermissionUtil.Companion.checkOnePermission(mContext, android.Manifest.permission.RECORD_AUDIO)) {
                          Toast.makeText(mContext, R.string.preview_mic_previlege, Toast.LENGTH_LONG).show();
                          PermissionUtil.Companion.requestOnePermission(mContext, android.Manifest.permission.RECORD_AUDIO);
                          return;
                      }
                      startLiveView(device);

                  });


                  if (device.isOwner()) {
                      holder.isOwner.setVisibility(View.VISIBLE);
                  } else {
                      holder.isOwner.setVisibility(View.GONE);
                  }

                  String path = CommentUtils.getAPPCachePath(mContext) + DoorBellConfig.LIVE_VIEW_DEFAULT_COVER + device.getSn() + ".livehome";

                  if (new File(path).exists()) {
                      try {
                          byte[] readb = CommentUtils.getContent(path);
                          bm = BitmapFactory.decodeByteArray(readb, nameb.length, readb.length - nameb.length);

                      } catch (Exception e) {

                      }
                  }


                  if (bm != null) {
                      holder.cover.setScaleType(ImageView.ScaleType.CENTER_CROP);
                      holder.cover.setImageBitmap(bm);
                  } else {
                      holder.cover.setScaleType(ImageView.ScaleType.FIT_XY);
                      holder.cover.setImageResource(R.mipmap.view_default);
                  }


                  // The compact card cancels the animator it stored on the view tag. This branch
                  // does not store one, so a running animator from an earlier bind of this holder
                  // is not tracked.
                  ObjectAnimator ab = initAnswerAnimator(holder.redDot);


                  if (device.getUnReadCount() > 0) {
                      holder.redDot.setVisibility(View.VISIBLE);
                      holder.redDotBG.setVisibility(View.VISIBLE);
                      holder.redDot.setText(device.getUnReadCount() + "");
                      ab.start();
                  } else {
                      holder.redDot.setVisibility(View.GONE);
                      holder.redDotBG.setVisibility(View.GONE);
                      ab.cancel();
                  }


                  holder.more.setOnClickListener(view -> {
                      if (!TextUtils.isEmpty(device.getMcuVer()) && !TextUtils.isEmpty(device.getFirmwareVer()) && !TextUtils.isEmpty(device.getDownloadURL()) && device.getIsForce() == 1) {
                          showNeedUpdateDoorbellDialog(device);
                          return;
                      }

                      Intent i = new Intent(mContext, DeviceSettingActivity.class);
                      i.putExtra("DEVICE_EXTRA", device);
                      if (!TextUtils.isEmpty(device.getMcuVer()) && !TextUtils.isEmpty(device.getFirmwareVer()) && !TextUtils.isEmpty(device.getDownloadURL())) {
                          i.putExtra("MCU_VER_EXTRA", device.getMcuVer());
                          i.putExtra("FIRMWARE_VER_EXTRA", device.getFirmwareVer());
                          i.putExtra("DOWNLOAD_URL_EXTRA", device.getDownloadURL());
                      }
                      mContext.startActivity(i);
                  });


                  //历史播放
                  holder.historyGo.setOnClickListener(new View.OnClickListener() {
                      @Override
                      public void onClick(View v) {
                          ArrayList<Device> lt = new ArrayList<>();
                          lt.add(device);
                          Intent it = new Intent();

                          // 固件升级中，则不可以无操作编辑

                          Device d = device;

                          // Same history checks as the compact card: the SD-card screen needs an
                          // online device that is not upgrading, switching or busy.
                          if (d.isSDCardSupport()) {
                              if (d.getMode() == 6) {
                                  Toast.makeText(mContext, R.string.firmware_update_tips, Toast.LENGTH_LONG).show();
                                  return;
                              }
                              if (d.getStatus() == 3) {
                                  Toast.makeText(mContext, R.string.device_switch_status, Toast.LENGTH_LONG).show();
                                  return;
                              }
                              if (d.getStatus() == 1 && d.getMode() == 2 &&
                                      !DoorbellApplication.isAMBAMonitoringDevice(d)) {
                                  Toast.makeText(mContext, R.string.device_busy, Toast.LENGTH_LONG).show();
                                  return;
                              }
                              if (d.getStatus() <= 0) {
                                  Toast.makeText(mContext, R.string.device_offline, Toast.LENGTH_LONG).show();
                                  return;
                              }
                              it.setClass(mContext, HistoricalVideosSupportSDCardPro.class);
                          } else {
                              if (DoorbellApplication.isEKENZ20Device(d.getOem())) {
                                  it.setClass(mContext, HistoricalVideosForPlayOnlineJs2.class);
                              } else {
                                  it.setClass(mContext, HistoricalVideosForPlayOnline.class);
                              }
                          }

                          it.putParcelableArrayListExtra(DoorbellApplication.ACTION_INTENT_DEVICES, lt);
                          it.putExtra("FROM_WHERE", "FROM_DEVICES");
                          mContext.startActivity(it);
                      }
                  });


                  if (DoorbellApplication.mUserChatRole == DoorbellApplication.OLH_ROLE_USER) {
                      holder.onlineHelpViews.setOnClickListener(view -> {
                          Intent i = new Intent(mContext, CustomerServiceCenter.class);
                          i.putExtra("DEVICE_EXTRA", device);
                          i.putExtra("DEVICE_UNREAD_COUNT_ARRAY", device.getUnReadCountArray());
                          mContext.startActivity(i);
                          mItemClick.msgClick(device);

                      });
                  }


                  // The power-save bar appears only for online Z20-type devices. Its visibility is
                  // set in both arms so a recycled holder is reset.
                  if (DoorbellApplication.isEKENZ20Device(device.getOem()) && device.getStatus() > 0) {
                      holder.powerSaveViews.setVisibility(View.VISIBLE);
                  }else{
                      holder.powerSaveViews.setVisibility(View.GONE);

                  }


                  // Runs after the earlier cover assignment and overrides it. An offline Z20-type
                  // device in power mode 0 gets the power-save image and tips instead of the
                  // cached cover.
                  if (DoorbellApplication.isEKENZ20Device(device.getOem()) &&
                          device.getPowerMode() == 0 && device.getStatus() <= 0
                  ) {
                      holder.cover.setScaleType(ImageView.ScaleType.CENTER_CROP);
                      holder.cover.setImageResource(R.mipmap.view_default_pm_on);
                      holder.playSine.setVisibility(View.GONE);
                      holder.powerSaveTipsViews.setVisibility(View.VISIBLE);
                  } else {
                      if (bm != null) {
                          holder.cover.setScaleType(ImageView.ScaleType.CENTER_CROP);
                          holder.cover.setImageBitmap(bm);
                      } else {
                          holder.cover.setScaleType(ImageView.ScaleType.FIT_XY);
                          holder.cover.setImageResource(R.mipmap.view_default);
                      }
                      if (device.getMode() == 6) {
                          holder.playSine.setVisibility(View.GONE);
                      } else {
                          holder.playSine.setVisibility(View.VISIBLE);
                      }
                      holder.powerSaveTipsViews.setVisibility(View.GONE);
                  }


                  RequestOptions iconOptions = new RequestOptions();

                  iconOptions.fallback(DoorbellApplication.isMonitoringDevice(device.getOem()) ? R.mipmap.device_item_icon_m : R.mipmap.device_item_icon_d);
                  iconOptions.error(DoorbellApplication.isMonitoringDevice(device.getOem()) ? R.mipmap.device_item_icon_m : R.mipmap.device_item_icon_d);

                  Glide.with(mContext).load(device.getIconImg()).apply(iconOptions).into(holder.deivceType);


                  // In the single layout, mode 6 uses blue_dot rather than btn_blue_bg for the
                  // status view. The state rules for the updating text are the same as in the
                  // compact card.
                  if (device.getMode() == 6) {
                      holder.mStatus.setBackgroundResource(R.drawable.blue_dot);
                      holder.mStatus.setVisibility(View.VISIBLE);
                      holder.statusViews.setVisibility(View.VISIBLE);
                      holder.updating.setVisibility(View.VISIBLE);
                      if (device.getState() == 3 || device.getState() == 4) {
                          holder.updating.setText(mContext.getResources().getString(R.string.preview_mode_upgrad) + "..." + device.getUpdatePro() + "%");
                      } else if (device.getState() == 16 || device.getState() == 18) {
                          holder.updating.setText(mContext.getResources().getString(R.string.device_rebooting));
                      }
                  } else {
                      holder.updating.setVisibility(View.GONE);
                      // Status cases match the compact card, except that statuses 2, 1, 0 and
                      // other values do not hide the spinner here.
                      switch (device.getStatus()) {
                          case -1:
                          case 3:
                              if (holder.progressBar.getVisibility()!=View.VISIBLE){
                                  holder.progressBar.setVisibility(View.VISIBLE);
                              }
                              if (holder.mStatus.getVisibility() != View.INVISIBLE) {
                                  holder.statusViews.setVisibility(View.INVISIBLE);
                                  holder.mStatus.setVisibility(View.INVISIBLE);
                              }
                              break;
                          case 2:
                              holder.mStatus.setBackgroundResource(R.drawable.btn_green_bg);
                              holder.mStatus.setVisibility(View.VISIBLE);
                              holder.statusViews.setVisibility(View.VISIBLE);
                              break;
                          case 1:
                              holder.mStatus.setBackgroundResource(R.drawable.btn_blue_bg);
                              holder.mStatus.setVisibility(View.VISIBLE);
                              holder.statusViews.setVisibility(View.VISIBLE);
                              break;
                          case 0:
                              holder.mStatus.setBackgroundResource(R.drawable.btn_gray_big_bg);
                              holder.mStatus.setVisibility(View.VISIBLE);
                              holder.statusViews.setVisibility(View.VISIBLE);
                              break;
                          default:
                              holder.mStatus.setBackgroundResource(R.drawable.btn_gray_big_bg);
                              holder.mStatus.setVisibility(View.VISIBLE);
                              holder.statusViews.setVisibility(View.VISIBLE);
                              break;
                      }

                  }


                  // 升级版本不显示
                  if (device.getMode() == 6 || TextUtils.isEmpty(device.getMcuVer()) || TextUtils.isEmpty(device.getFirmwareVer()) || TextUtils.isEmpty(device.getDownloadURL())) {
                      holder.deviceUpdate.setVisibility(View.GONE);
                  } else if (DoorbellApplication.mUserRole == DoorbellApplication.ROLE_TESTER) {
                      holder.deviceUpdate.setVisibility(View.VISIBLE);
                  } else {
                      holder.deviceUpdate.setVisibility(View.GONE);
                  }


                  if (DoorbellApplication.isDeviceNeedNewAPK(device, mContext)) {
                      holder.appUpdate.setVisibility(View.VISIBLE);
                  } else {
                      holder.appUpdate.setVisibility(View.GONE);
                  }

                  // Here the help views and their label are shown or hidden in both arms,
                  // following the chat-service flag and the user chat role.
                  if (DoorbellApplication.mChatServiceEnable == 1 && DoorbellApplication.mUserChatRole == DoorbellApplication.OLH_ROLE_USER) {

                      holder.onlineHelpViews.setVisibility(View.VISIBLE);
                      holder.onlineHelpTv.setVisibility(View.VISIBLE);
                  } else {
                      holder.onlineHelpViews.setVisibility(View.GONE);
                      holder.onlineHelpTv.setVisibility(View.GONE);
                  }

                  holder.deviceUpdate.setOnClickListener(new View.OnClickListener() {
                      @Override
                      public void onClick(View view) {
                          if (!TextUtils.isEmpty(device.getMcuVer()) && !TextUtils.isEmpty(device.getFirmwareVer()) && !TextUtils.isEmpty(device.getDownloadURL())) {

                              if (device.getIsForce() == 1) {
                                  showNeedUpdateDoorbellDialog(device);
                              } else {

                                  Intent i = new Intent(mContext, DeviceSettingActivity.class);
                                  i.putExtra("DEVICE_EXTRA", device);
                                  i.putExtra("MCU_VER_EXTRA", device.getMcuVer());
                                  i.putExtra("FIRMWARE_VER_EXTRA", device.getFirmwareVer());
                                  i.putExtra("DOWNLOAD_URL_EXTRA", device.getDownloadURL());
                                  mContext.startActivity(i);
                              }
                          }
                      }

                  });

                  if (device.getUpgradeCloud() == 1 && device.getMode() != 6) {
                      holder.updateToCloudDevice.setVisibility(View.VISIBLE);
                  } else {
                      holder.updateToCloudDevice.setVisibility(View.GONE);
                  }

                  holder.updateToCloudDevice.setOnClickListener(new View.OnClickListener() {
                      @Override
                      public void onClick(View view) {
                          Intent i = new Intent(mContext, UpgradeSDCardToCloudStorage.class);
                          i.putExtra("DEVICE_EXTRA", device);
                          mContext.startActivity(i);

                      }

                  });

                  // The cloud-purchase button appears when cloud service is 1. isFreeService 0
                  // shows the purchased label and icon, and any other value shows not purchased.
                  if (device.getCloudService()==1){
                      holder.purchaseCloundImg.setVisibility(View.VISIBLE);

                      if (device.getIsFreeService()==0){
                          holder.cloudCycleValue.setVisibility(View.VISIBLE);
                          holder.cloudCycleValue.setText(mContext.getResources().getString(R.string.cloud_service_purchased));
                          holder.purchaseCloundImg.setImageResource(R.mipmap.device_list_purchase_cloud_yes_new);
                      }else{
                          holder.purchaseCloundImg.setImageResource(R.mipmap.device_list_purchase_cloud_new);
                          holder.cloudCycleValue.setVisibility(View.VISIBLE);
                          holder.cloudCycleValue.setText(R.string.not_purchased);
                      }


                  }else{
                      holder.purchaseCloundImg.setVisibility(View.GONE);
                      holder.cloudCycleValue.setVisibility(View.GONE);
                  }


                  // The purchase screen opens with the device whatever the service state. The
                  // button is hidden when cloudService is not 1.
                  holder.purchaseCloundImg.setOnClickListener(new View.OnClickListener() {
                      @Override
                      public void onClick(View view) {
                              Intent i = new Intent(mContext,PurchaseServiceActivity.class);
                              i.putExtra("DEVICE_EXTRA", device);
                              mContext.startActivity(i);
                      }

                  });


                  holder.appUpdate.setOnClickListener(new View.OnClickListener() {
                      @Override
                      public void onClick(View view) {
                          DoorbellApplication.openUrl(DoorBellConfig.DOWNLOAD_UPDATE_URL, mContext);

                      }

                  });

                  holder.wifiImg.setImageResource(CommentUtils.getWiFiSignalLevelForLiveViewActivity(device.getWifi()));
                  holder.batteryImg.setImageResource(CommentUtils.getBatteryLevelForDeviceActivity(device));


                  int isExceptionPir=device.getExceptionPir();
                  holder.exceptionPIR.setVisibility(isExceptionPir==1?View.VISIBLE:View.GONE);


              }else{
                  // Footer row. The add button opens the QA scan screen when FOR_QA_TEST is set,
                  // and the device list screen otherwise.
                  MyViewHolderFooter created2 = ((MyViewHolderFooter) viewHolder);
                  // 开始注册
                  created2.addBtn.setOnClickListener(new View.OnClickListener() {
                      @Override
                      public void onClick(View v) {

                          Intent intent = new Intent();
                          if (DoorbellApplication.FOR_QA_TEST) {
                              intent.setClass(mContext, AddDeviceInputWiFiInfoForScanForTest.class);
                          } else {
                              intent.setClass(mContext, AddDeviceListBak.class);
                          }
                          // Both target screens receive the same register-by-scan source flag.
                          intent.putExtra(DoorbellApplication.AP_MODE_FROM_TYPE, DoorbellApplication.AP_MODE_FROM_REGISTER_BY_SCAN);
                          mContext.startActivity(intent);


                      }

                  });


              }
          }
      }catch (Exception e){
          // Logs only the exception's message, without a stack trace.
          LogUtil.d("adapter",e.getMessage());
      }
    }

    /**
     * The footer exists only with two or more devices. An empty list shows nothing, and a single
     * device fills the list without an add button.
     */
    @Override
    public int getItemCount() {

        if (mDevices.size()==0){
            return 0;
        }else if(mDevices.size()==1){
            return mDevices.size();
        }else{
            return mDevices.size() + 1;
        }
    }


    /**
     * Holds the view references for item_device, looked up once so binds avoid repeated
     * findViewById calls. The share and delete fields are declared but not assigned in the
     * constructor.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {

        RelativeLayout share;
        ImageButton delete;
        RelativeLayout deviceViews;
        RelativeLayout centerViews;
        TextView position;
        RoundedImageView cover;
        ImageView isOwner;
        ImageButton more;
        TextView mStatus;
        ImageButton deviceUpdate;
        ImageButton updateToCloudDevice;
        ImageButton appUpdate;

        SpinKitView progressBar;
        View redDotBG;
        TextView redDot;
        TextView uReadEventsCount;
        RelativeLayout historyGo;
        ImageView wifiImg;
        ImageView batteryImg;
        ImageView noCard;
        TextView updating;
        View updatingBG;
        RelativeLayout onlineHelpViews;
        RelativeLayout statusViews;
        ImageView deivceType;
        ImageView playSine;
        TextView exceptionPIR;

        RelativeLayout contentViews;

        RelativeLayout viewPagerContainer;

        RelativeLayout powerSaveViews;
        Switch powerSaveModeSwitch;
        RelativeLayout powerSaveTipsViews;


        /**
         * Each id must exist in item_device. A missing id leaves the field null, and the first
         * bind that uses it throws, which the catch in onBindViewHolder turns into a log line.
         */
        private MyViewHolder(View view) {
            super(view);
            deviceViews = view.findViewById(R.id.device_views);
            centerViews = view.findViewById(R.id.center_views);
            position = view.findViewById(R.id.position);
            cover = view.findViewById(R.id.cover);
            isOwner = view.findViewById(R.id.is_owner);
            more = view.findViewById(R.id.item_more);
            mStatus = view.findViewById(R.id.status);
            deviceUpdate = view.findViewById(R.id.update_btn);
            updateToCloudDevice=view.findViewById(R.id.update_cloud_device_btn);
            appUpdate = view.findViewById(R.id.update_app_btn);
            progressBar = view.findViewById(R.id.progress_bar);
            redDotBG = view.findViewById(R.id.red_dot_bg);
            redDot = view.findViewById(R.id.red_dot);
            uReadEventsCount = view.findViewById(R.id.unread_events_count);
            historyGo = view.findViewById(R.id.item_history_go);
            wifiImg = view.findViewById(R.id.item_wifi);
            batteryImg = view.findViewById(R.id.item_battery);
            noCard = view.findViewById(R.id.unread_events_no_card);
            updating = view.findViewById(R.id.updating);
            updatingBG = view.findViewById(R.id.updating_bg);
            onlineHelpViews = view.findViewById(R.id.online_help_views);
            statusViews = view.findViewById(R.id.status_view);
            deivceType = view.findViewById(R.id.device_item_type);
            playSine = view.findViewById(R.id.play_sine);
            exceptionPIR=view.findViewById(R.id.pir_exception_tips);

            contentViews=view.findViewById(R.id.content_views);
            viewPagerContainer=view.findViewById(R.id.view_pager_container);

            powerSaveViews=view.findViewById(R.id.power_save_views);
            powerSaveModeSwitch=view.findViewById(R.id.power_save_switch);

            powerSaveTipsViews=view.findViewById(R.id.item_device_pm_on_views);

        }
    }

    /**
     * View references for item_device_single, including the layout's own ViewPager, the product
     * image, the cloud-purchase controls and the image action area offset below the pager.
     */
    class SingleDeviceViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout deviceViews;
        TextView position;
        ImageView cover;
        ImageView isOwner;
        ImageButton more;
        TextView mStatus;
        ImageButton deviceUpdate;

        ImageButton updateToCloudDevice;
        ImageButton appUpdate;

        SpinKitView progressBar;

        View redDotBG;
        TextView redDot;
        TextView uReadEventsCount;
        RelativeLayout historyGo;
        ImageView wifiImg;
        ImageView batteryImg;
        ImageView noCard;
        TextView updating;
        View updatingBG;
        RelativeLayout onlineHelpViews;

        TextView onlineHelpTv;
        RelativeLayout statusViews;
        ImageView deivceType;
        ImageView playSine;

        RelativeLayout bottomViews;
        ImageView deviceImg;
        TextView cloudCycleValue;
        ImageButton purchaseCloundImg;

        TextView exceptionPIR;

        ViewPager viewPager;

        ScrollView imageActionViews;

        Switch powerSaveModeSwitch;
        RelativeLayout powerSaveViews;

        RelativeLayout powerSaveTipsViews;

        public SingleDeviceViewHolder(View view) {
            super(view);
            deviceViews = view.findViewById(R.id.device_views);
            position = view.findViewById(R.id.position);
            cover = view.findViewById(R.id.cover);
            isOwner = view.findViewById(R.id.is_owner);
            more = view.findViewById(R.id.item_more);
            mStatus = view.findViewById(R.id.status);
            deviceUpdate = view.findViewById(R.id.update_btn);
            updateToCloudDevice=view.findViewById(R.id.update_cloud_device_btn);
            appUpdate = view.findViewById(R.id.update_app_btn);
            progressBar = view.findViewById(R.id.progress_bar);
            redDot = view.findViewById(R.id.red_dot);
            redDotBG = view.findViewById(R.id.red_dot_bg);
            uReadEventsCount = view.findViewById(R.id.unread_events_count);
            historyGo = view.findViewById(R.id.item_history_go);
            wifiImg = view.findViewById(R.id.item_wifi);
            batteryImg = view.findViewById(R.id.item_battery);
            noCard = view.findViewById(R.id.unread_events_no_card);
            updating = view.findViewById(R.id.updating);
            updatingBG = view.findViewById(R.id.updating_bg);
            onlineHelpViews = view.findViewById(R.id.online_help_views);
            onlineHelpTv=view.findViewById(R.id.online_help_tv);
            statusViews = view.findViewById(R.id.status_view);
            deivceType = view.findViewById(R.id.device_item_type);
            playSine = view.findViewById(R.id.play_sine);
            bottomViews = view.findViewById(R.id.bottom_views);
            deviceImg = view.findViewById(R.id.device_img);
            cloudCycleValue=view.findViewById(R.id.purchase_cloud_cycle_value);
            purchaseCloundImg=view.findViewById(R.id.purchase_cloud_btn);

            exceptionPIR=view.findViewById(R.id.pir_exception_tips);

            viewPager = view.findViewById(R.id.view_pager);

            imageActionViews= view.findViewById(R.id.device_img_views);

            powerSaveModeSwitch=view.findViewById(R.id.power_save_switch);

            powerSaveViews=view.findViewById(R.id.power_save_views);

            powerSaveTipsViews=view.findViewById(R.id.item_device_pm_on_views);
        }
    }


    /**
     * Footer holder for item_device_add. Only addBtn is used during binding.
     */
    class MyViewHolderFooter extends RecyclerView.ViewHolder {
        RelativeLayout deviceAddViews;
        ImageButton addBtn;

        private MyViewHolderFooter(View view) {
            super(view);
            deviceAddViews = view.findViewById(R.id.devices_add_views);
            addBtn = view.findViewById(R.id.devices_btn_add);
        }
    }

    /**
     * Shows one non-cancelable dialog for a forced firmware update. Its OK button opens OTAUpgrade
     * with the device, both versions, the download URL and extra_upgrade_state false. Back cannot
     * dismiss it, and there is no negative button.
     */
    private void showNeedUpdateDoorbellDialog(Device device) {
        if (needUpdateDoorbell != null && needUpdateDoorbell.isShowing()) {
            return;
        }
        // A new dialog is built on each call. The field is overwritten only after the isShowing
        // check, so a visible dialog stays the one tracked.
        needUpdateDoorbell = new AlertDialog.Builder(mContext).create();
        needUpdateDoorbell.setCancelable(false);
        needUpdateDoorbell.setTitle(mContext.getResources().getString(R.string.device_need_upgrade));
        needUpdateDoorbell.setButton(DialogInterface.BUTTON_POSITIVE, mContext.getResources().getString(R.string.OK), (dialog, which) -> {
            needUpdateDoorbell.dismiss();
            Intent i = new Intent(mContext, OTAUpgrade.class);
            i.putExtra("DEVICE_EXTRA", device);
            i.putExtra("MCU_VER_EXTRA", device.getMcuVer());
            i.putExtra("FIRMWARE_VER_EXTRA", device.getFirmwareVer());
            i.putExtra("DOWNLOAD_URL_EXTRA", device.getDownloadURL());
            i.putExtra("extra_upgrade_state", false);
            mContext.startActivity(i);
        });
        needUpdateDoorbell.show();
    }

    /**
     * The title asks to delete an owned device or to ignore a shared one. OK hands the device to
     * deleteClick, and Cancel just dismisses the dialog.
     */
    private void showDeleteDeviceDialog(Device device) {
        final AlertDialog alertDialog = new AlertDialog.Builder(mContext).create();

        if (device.isOwner()) {
            alertDialog.setTitle(mContext.getResources().getString(R.string.delete_device));
        } else {
            alertDialog.setTitle(mContext.getResources().getString(R.string.ignore_device));
        }
        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, mContext.getString(R.string.OK), (dialog, which) -> mItemClick.deleteClick(device));
        alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, mContext.getString(R.string.cancel), (dialog, which) -> alertDialog.dismiss());
        alertDialog.show();
    }

    /**
     * Picks the live view screen. Devices without the new UI get LiveView. Otherwise AMBA
     * monitoring devices get their own screen, and the rest choose between two-way intercom and
     * Argus by the intercom flag.
     */
    private void goLiveView(Device device) {
        Intent it = new Intent();
        it.putExtra("DEVICE_EXTRA", device);
        if (DoorbellApplication.isNewLiveViewUI(device)) {
            if (device.isSDCardSupport()) {
                if (DoorbellApplication.isAMBAMonitoringDevice(device)) {
                    it.setClass(mContext, LiveViewForAMBADevice.class);
                    mContext.startActivity(it);

                } else {
                    // Only on SD-card devices, mode 5 blocks live view with a busy toast, and no
                    // screen is started.
                    if (device.getMode() == 5) {
                        Toast.makeText(mContext, R.string.device_busy, Toast.LENGTH_LONG).show();
                    } else {
                        if (device.getIntercom()==1){
                            it.setClass(mContext, LiveViewForTwoWayIntercom.class);
                        }else{
                            it.setClass(mContext, LiveViewForArgus.class);
                        }
                        mContext.startActivity(it);
                    }
                }
            } else {
                // Without SD-card support the same choice is made with no mode 5 check, then a
                // single startActivity covers all three targets.
                if (DoorbellApplication.isAMBAMonitoringDevice(device)) {
                    it.setClass(mContext, LiveViewForAMBADevice.class);
                }else{
                    if (device.getIntercom()==1){
                        it.setClass(mContext, LiveViewForTwoWayIntercom.class);
                    }else{
                        it.setClass(mContext, LiveViewForArgus.class);
                    }
                }
                mContext.startActivity(it);
            }
        } else {
            it.setClass(mContext, LiveView.class);
            mContext.startActivity(it);
        }
    }

    /**
     * A battery level of -2 opens nothing and shows no message. Other values are split into the
     * level and a flag byte before goLiveView.
     */
    private void startLiveView(Device device) {
        int batteryLevel = device.getBatteryLevel();
        if (batteryLevel != -2) {
            // low byte holds the battery level, the next byte a flag that skips the warning
            int level = batteryLevel & 255;
            // Example: 8 gives level 8 and flag 0, so the low-battery dialog appears. 264 (0x108)
            // gives level 8 and flag 1, so live view opens directly. -1 gives level 255 and flag
            // 255, which also opens directly.
            if ((batteryLevel >> 8 & 255) == 0 && level <= 10) {
                // While a low-battery dialog is already showing, a new request is ignored instead
                // of opening a second copy.
                if (lowBatteryToPreviewDialog != null &&
                        lowBatteryToPreviewDialog.isShowing()) {
                    return;
                }
                showLowBatteryDialog(device);
            } else {
                goLiveView(device);
            }
        }
    }

    /**
     * The most recent low-battery dialog, kept so startLiveView can check isShowing and the button
     * handlers can dismiss it.
     */
    AlertDialog lowBatteryToPreviewDialog;

    /**
     * 显示低电量看门狗弹框
     */
    private void showLowBatteryDialog(Device d) {
        // Choosing yes dismisses the dialog and continues to goLiveView for the same device.
        // Choosing no only dismisses it.
        lowBatteryToPreviewDialog = new AlertDialog.Builder(mContext).create();
        lowBatteryToPreviewDialog.setTitle(R.string.preview_low_watch);
        lowBatteryToPreviewDialog.setButton(DialogInterface.BUTTON_POSITIVE,
                mContext.getResources().getString(R.string.yes),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        lowBatteryToPreviewDialog.dismiss();
                        goLiveView(d);
                    }
                });
        lowBatteryToPreviewDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
                mContext.getResources().getString(R.string.no),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        lowBatteryToPreviewDialog.dismiss();
                    }
                });
        lowBatteryToPreviewDialog.show();
    }

    /**
     * A non-daemon Timer thread. It keeps running until stopPlay cancels it, so the host should
     * call stopPlay when the list is torn down.
     */
    public Timer timer = new Timer(false);

    /**
     * Runs on the timer thread. The page change is posted to the UI thread because ViewPager must
     * be updated there.
     */
    TimerTask task = new TimerTask() {
        @Override
        public void run() {
            mContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Advances one page only when a single-device pager has been stored and the
                    // app is in the foreground. Going past the last page depends on the pager
                    // adapter.
                    if ((viewPager != null && !DoorbellApplication.appHasBackground)) {
                        int position = viewPager.getCurrentItem();
                        viewPager.setCurrentItem(position + 1);
                    }
                }
            });

        }
    };


    /**
     * The first run is after 5000 ms, then every 5000 ms. A TimerTask can be scheduled only once,
     * so this is called once, from the constructor.
     */
    private void startPlay() {
        timer.schedule(task, 5000, 5000);
    }

    /**
     * ＊ 停止
     */
    public void stopPlay() {
        // The null check makes repeated calls harmless. After cancel, the timer cannot schedule
        // again.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }


    /**
     * 给一个Drawable着色
     *
     * @return 着色后的Drawable
     */
    public Drawable drawColor(Drawable drawable, int color) {
        // mutate() gives the wrapped drawable its own state, so the tint does not spread to other
        // drawables loaded from the same resource.
        Drawable wrappedDrawable = DrawableCompat.wrap(drawable);
        wrappedDrawable.mutate();
        DrawableCompat.setTint(wrappedDrawable, color);
        return wrappedDrawable;
    }

    private ObjectAnimator initAnswerAnimator(View view) {
        // Builds an alpha animation on the given view and also stores it in objectAnimator. The
        // caller decides whether to start or cancel it.
        objectAnimator = ObjectAnimator.ofFloat(view, "alpha", new float[]{0.1F, 1.0F});
        // INFINITE with REVERSE makes the view fade from 0.1 to 1.0 and back for as long as it
        // runs.
        objectAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        objectAnimator.setRepeatMode(ObjectAnimator.REVERSE);
        objectAnimator.addListener(new Animator.AnimatorListener() {
            public void onAnimationStart(Animator animation) {
            }

            public void onAnimationEnd(Animator animation) {
            }

            public void onAnimationCancel(Animator animation) {
            }

            public void onAnimationRepeat(Animator animation) {
            }
        });
        // 500 ms per direction, so one full fade in and out takes one second.
        objectAnimator.setDuration(500);
        return objectAnimator;
    }

}
