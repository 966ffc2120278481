/*
 * Maps inflated layouts to their generated binding classes for the data binding library. A static
 * table gives each of sixteen layout resource ids an index from 1 to 16. getDataBinder looks that
 * index up, checks that the root view's tag names the same layout, and constructs the matching
 * binding. getLayoutId runs the other way, from a tag string to a layout id, through a map held in
 * a nested class. Unknown layouts give null or 0 rather than an error.
 */
package com.garmelix.doorbell;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.dravivia.garmelix.R;

import app.binding.DeviceDetailBinding2;
import app.binding.DeviceSettingsBinding;
import app.binding.DeviceTypeItemBinding;
import app.binding.FamilyBucketBinding;
import app.binding.InfoTextBinding;
import app.binding.LayoutNetworkErrorBinding;
import app.binding.MotionSettingsBinding;
import app.binding.PlayerBinding;
import app.binding.TimeBannerBinding;
import app.binding.VideoItemBinding;
import app.binding.VideoPlayerBindingImpl;
import app.binding.VideoPlaybackBinding;
import app.binding.AccountSettingsBindingImpl;
import app.binding.CalendarDialogBindingImpl;
import app.binding.MainPageBindingImpl;
import app.binding.SplashActivityBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Holds no instance state; both lookup tables are static and are filled once per process.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
   /**
    * Maps a layout resource id to its switch index. A missing key reads as 0 and indexes start at
    * 1, so 0 means the layout is not handled here.
    */
   private static final SparseIntArray layoutIndexById = new SparseIntArray(16);

   static {
      // These indexes must stay in step with the case labels in getDataBinder, and each layout
      // must also have a tag entry in InnerLayoutIdLookup.
      layoutIndexById.put(R.layout.activity_historical2_channel_msgs_mediaplayer_play_online, 1);
      layoutIndexById.put(R.layout.activity_historical2_msgs_mediaplayer_play_online, 2);
      layoutIndexById.put(R.layout.activity_history_video_preview_g50, 3);
      layoutIndexById.put(R.layout.activity_setting_main, 4);
      layoutIndexById.put(R.layout.activity_splash, 5);
      layoutIndexById.put(R.layout.dialog_calendar_bottom, 6);
      layoutIndexById.put(R.layout.frag_main_device_list, 7);
      layoutIndexById.put(R.layout.item_device, 8);
      layoutIndexById.put(R.layout.item_device_family_header, 9);
      layoutIndexById.put(R.layout.item_historical2_channel_msg, 10);
      layoutIndexById.put(R.layout.item_historical_video_g50, 11);
      layoutIndexById.put(R.layout.layout_device_feature_config, 12);
      layoutIndexById.put(R.layout.layout_device_feature_motion, 13);
      layoutIndexById.put(R.layout.layout_network_error, 14);
      layoutIndexById.put(R.layout.main_setting_info, 15);
      layoutIndexById.put(R.layout.rv_item_device_props, 16);
   }

   /**
    * Returns one extra mapper, the data binding library's base-adapters mapper, so the library can
    * consult it as well.
    */
   @Override
   public List<DataBinderMapper> collectDependencies() {
      ArrayList<DataBinderMapper> dependencies = new ArrayList<>(1);
      // A new instance is created on each call.
      dependencies.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
      return dependencies;
   }

   /**
    * Builds the binding for a single-root layout, guarded by two checks: the layout id must be in
    * the table, and the view's tag must be exactly that layout's "layout/<name>_0" string.
    * Example: R.layout.item_device gives index 8, and a view tagged "layout/item_device_0" yields
    * a DeviceDetailBinding2.
    */
   @Override
   public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
      int index = layoutIndexById.get(layoutId);
      // An unknown layout id returns null instead of throwing.
      if (index <= 0) {
         return null;
      } else {
         Object tag = view.getTag();
         // For a known layout, a root view with no tag cannot be checked, so it fails hard rather
         // than returning null.
         if (tag == null) {
            throw new RuntimeException("view must have a tag");
         } else {
            // Each case accepts only its own layout's tag. For example, index 5 with the tag
            // "layout/item_device_0" throws IllegalArgumentException naming the expected layout
            // and the tag received.
            switch(index) {
            case 1:
               if ("layout/activity_historical2_channel_msgs_mediaplayer_play_online_0".equals(tag)) {
                  return new VideoPlayerBindingImpl(component, view);
               }

               throw new IllegalArgumentException("The tag for activity_historical2_channel_msgs_mediaplayer_play_online is invalid. Received: " + tag);
            case 2:
               if ("layout/activity_historical2_msgs_mediaplayer_play_online_0".equals(tag)) {
                  return new VideoPlaybackBinding(component, view);
               }

               throw new IllegalArgumentException("The tag for activity_historical2_msgs_mediaplayer_play_online is invalid. Received: " + tag);
            case 3:
               if ("layout/activity_history_video_preview_g50_0".equals(tag)) {
                  return new PlayerBinding(component, view);
               }

               throw new IllegalArgumentException("The tag for activity_history_video_preview_g50 is invalid. Received: " + tag);
            case 4:
               if ("layout/activity_setting_main_0".equals(tag)) {
                  return new AccountSettingsBindingImpl(component, view);
               }

               throw new IllegalArgumentException("The tag for activity_setting_main is invalid. Received: " + tag);
            case 5:
               if ("layout/activity_splash_0".equals(tag)) {
                  return new SplashActivityBindingImpl(component, view);
               }

               throw new IllegalArgumentException("The tag for activity_splash is invalid. Received: " + tag);
            case 6:
               if ("layout/dialog_calendar_bottom_0".equals(tag)) {
                  return new CalendarDialogBindingImpl(component, view);
               }

               throw new IllegalArgumentException("The tag for dialog_calendar_bottom is invalid. Received: " + tag);
            case 7:
               if ("layout/frag_main_device_list_0".equals(tag)) {
                  return new MainPageBindingImpl(component, view);
               }

               throw new IllegalArgumentException("The tag for frag_main_device_list is invalid. Received: " + tag);
            case 8:
               if ("layout/item_device_0".equals(tag)) {
                  return new DeviceDetailBinding2(component, view);
               }

               throw new IllegalArgumentException("The tag for item_device is invalid. Received: " + tag);
            case 9:
               if ("layout/item_device_family_header_0".equals(tag)) {
                  return new FamilyBucketBinding(component, view);
               }

               throw new IllegalArgumentException("The tag for item_device_family_header is invalid. Received: " + tag);
            case 10:
               if ("layout/item_historical2_channel_msg_0".equals(tag)) {
                  return new VideoItemBinding(component, view);
               }

               throw new IllegalArgumentException("The tag for item_historical2_channel_msg is invalid. Received: " + tag);
            case 11:
               if ("layout/item_historical_video_g50_0".equals(tag)) {
                  return new TimeBannerBinding(component, view);
               }

               throw new IllegalArgumentException("The tag for item_historical_video_g50 is invalid. Received: " + tag);
            case 12:
               if ("layout/layout_device_feature_config_0".equals(tag)) {
                  return new InfoTextBinding(component, view);
               }

               throw new IllegalArgumentException("The tag for layout_device_feature_config is invalid. Received: " + tag);
            case 13:
               if ("layout/layout_device_feature_motion_0".equals(tag)) {
                  return new MotionSettingsBinding(component, view);
               }

               throw new IllegalArgumentException("The tag for layout_device_feature_motion is invalid. Received: " + tag);
            case 14:
               if ("layout/layout_network_error_0".equals(tag)) {
                  return new LayoutNetworkErrorBinding(component, view);
               }

               throw new IllegalArgumentException("The tag for layout_network_error is invalid. Received: " + tag);
            case 15:
               if ("layout/main_setting_info_0".equals(tag)) {
                  return new DeviceSettingsBinding(component, view);
               }

               throw new IllegalArgumentException("The tag for main_setting_info is invalid. Received: " + tag);
            case 16:
               if ("layout/rv_item_device_props_0".equals(tag)) {
                  return new DeviceTypeItemBinding(component, view);
               }

               throw new IllegalArgumentException("The tag for rv_item_device_props is invalid. Received: " + tag);
            // The table holds only 1 to 16, so this is reached only if the table and the cases
            // drift apart.
            default:
               return null;
            }
         }
      }
   }

   /**
    * Multi-root variant: every path returns null, and its only other effect is the exception
    * thrown when a known layout's first view has no tag.
    */
   @Override
   public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
      // A null or empty array skips all checks and falls through to null.
      if (views != null && views.length != 0) {
         if (layoutIndexById.get(layoutId) > 0) {
            if (views[0].getTag() == null) {
               throw new RuntimeException("view must have a tag");
            }
         } else {
            return null;
         }
      }

      return null;
   }

   /**
    * Reverse lookup from a view tag to its layout resource id. Example: "layout/activity_splash_0"
    * gives R.layout.activity_splash, while "layout/activity_splash" (no _0 suffix) is not a key
    * and gives 0, as does null.
    */
   @Override
   public int getLayoutId(String tag) {
      int layoutId;
      if (tag == null) {
         layoutId = 0;
      } else {
         // The first access here initializes InnerLayoutIdLookup and fills its map.
         Integer found = InnerLayoutIdLookup.sKeys.get(tag);
         if (found != null) {
            layoutId = found;
         } else {
            layoutId = 0;
         }
      }

      return layoutId;
   }

   /**
    * The layouts bind no variables, so the only binding id is 0, "_all".
    */
   @Override
   public String convertBrIdToString(int localId) {
      return localId == 0 ? "_all" : null;
   }

   /**
    * A holder class: Java initializes a nested class on first use, so its map is built only when
    * getLayoutId first reads it.
    */
   private static class InnerLayoutIdLookup {
      /**
       * Keys are the exact tag strings that getDataBinder compares against. Values are the same
       * layout ids used as keys in layoutIndexById, with sixteen entries for the sixteen indexes.
       */
      static final HashMap<String, Integer> sKeys = new HashMap<>(16);

      static {
         sKeys.put("layout/activity_historical2_channel_msgs_mediaplayer_play_online_0", R.layout.activity_historical2_channel_msgs_mediaplayer_play_online);
         sKeys.put("layout/activity_historical2_msgs_mediaplayer_play_online_0", R.layout.activity_historical2_msgs_mediaplayer_play_online);
         sKeys.put("layout/activity_history_video_preview_g50_0", R.layout.activity_history_video_preview_g50);
         sKeys.put("layout/activity_setting_main_0", R.layout.activity_setting_main);
         sKeys.put("layout/activity_splash_0", R.layout.activity_splash);
         sKeys.put("layout/dialog_calendar_bottom_0", R.layout.dialog_calendar_bottom);
         sKeys.put("layout/frag_main_device_list_0", R.layout.frag_main_device_list);
         sKeys.put("layout/item_device_0", R.layout.item_device);
         sKeys.put("layout/item_device_family_header_0", R.layout.item_device_family_header);
         sKeys.put("layout/item_historical2_channel_msg_0", R.layout.item_historical2_channel_msg);
         sKeys.put("layout/item_historical_video_g50_0", R.layout.item_historical_video_g50);
         sKeys.put("layout/layout_device_feature_config_0", R.layout.layout_device_feature_config);
         sKeys.put("layout/layout_device_feature_motion_0", R.layout.layout_device_feature_motion);
         sKeys.put("layout/layout_network_error_0", R.layout.layout_network_error);
         sKeys.put("layout/main_setting_info_0", R.layout.main_setting_info);
         sKeys.put("layout/rv_item_device_props_0", R.layout.rv_item_device_props);
      }
   }
}
