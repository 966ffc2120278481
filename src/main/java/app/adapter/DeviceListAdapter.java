/*
 * Backs a RecyclerView of device cards: an optional single header view at adapter position 0,
 * followed by one card per Device. bindDevice fills each card from its Device, including cached
 * cover snapshots read from the cache directory, the LED toggle and countdown, the advertisement
 * pager, unread badges, status tips and the battery display. It also wires the card's click
 * handlers to private methods, which choose and start the matching activity or dialog.
 * Drag-and-drop arrives through the DragHelper.DragCallback methods, which shift the devices list;
 * onItemCleared then reports the resulting order as JSON to the DragListener. Adapter positions
 * become list indices by subtracting getHeaderCount, so headerViews and devices must change
 * together with the matching notify calls.
 */
package app.adapter;

import app.util.ApiUrls;
import app.util.AppUtils;
import app.util.DebugLog;
import app.util.PermissionUtils;
import app.util.PreferenceUtils;
import app.util.ScreenUtils;
import app.command.DeviceCommands;
import app.api.ServerApi;
import app.api.ValueListener;
import app.binding.DeviceDetailBinding;

import android.Manifest;
import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.dravivia.garmelix.R;
import com.garmelix.doorbell.DoorbellApplication;
import com.garmelix.doorbell.activity.DeviceSettingActivity;
import com.garmelix.doorbell.activity.DeviceSettingNewActivity;
import com.garmelix.doorbell.activity.Historical2ChannelVideosForPlayOnline;
import com.garmelix.doorbell.activity.Historical2VideosForPlayOnline;
import com.garmelix.doorbell.activity.HistoricalVideosForPlayOnlineJs2;
import com.garmelix.doorbell.activity.HistoricalVideosSupportSDCardPro;
import com.garmelix.doorbell.activity.HistoryVideoPreviewG50Activity;
import com.garmelix.doorbell.activity.LiveView;
import com.garmelix.doorbell.activity.LiveViewForAMBADevice;
import com.garmelix.doorbell.activity.LiveViewForArgus;
import com.garmelix.doorbell.activity.LiveViewForArgus2Channel;
import com.garmelix.doorbell.activity.LiveViewForPanTiltDevice;
import com.garmelix.doorbell.activity.LiveViewForTwoWayIntercom;
import com.garmelix.doorbell.activity.OTAUpgrade;
import com.garmelix.doorbell.activity.PurchaseServiceH5Activity;
import com.garmelix.doorbell.activity.UpgradeSDCardToCloudStorage;
import com.garmelix.doorbell.activity.UserOnelineH5Activity;
import com.garmelix.doorbell.bean.Device;
import com.garmelix.doorbell.pay.PurchaseOnlineActivity;
import com.garmelix.doorbell.widget.AutoPlayViewPager;
import com.garmelix.doorbell.widget.DragHelper;
import com.garmelix.doorbell.widget.LedTextView;
import com.garmelix.doorbell.widget.ToastUtils;
import com.garmelix.onlinehelp.views.CustomerServiceCenter;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The adapter holds the activity used to start screens, dialogs and broadcasts, the session token
 * placed into the web preview URL, and two callbacks. DragListener covers drag start and order
 * reports. DeviceActionListener covers service requests and low-battery taps.
 */
public class DeviceListAdapter extends
        RecyclerView.Adapter<RecyclerView.ViewHolder> implements DragHelper.DragCallback {

    /**
     * These dialogs are kept in fields so that a second tap can be ignored while one is showing
     * (showUpgradeDialog and checkBatteryAndOpen test isShowing). The button handlers also use the
     * fields to dismiss the dialog they belong to.
     */
    AlertDialog upgradeDialog;
    AlertDialog lowBatteryDialog;

    /**
     * Refers to the animator most recently made by startBlinkAnimation. Each card view keeps its
     * own animator in its tag, so this field only reflects the last one created.
     */
    ObjectAnimator alphaAnimator = null;
    private List<Device> devices = new ArrayList<>();
    private Activity activity;
    private DeviceActionListener listener;
    /**
     * All three heights are computed once in the constructor from the screen width, and every bind
     * reuses them.
     */
    private int itemHeight = 0,advertiseHeight = 0,titleExtraHeight = 0;
    /**
     * getItemViewType returns only TYPE_HEADER or TYPE_NORMAL, and onCreateViewHolder builds a
     * device card for every type except TYPE_HEADER.
     */
    private final int TYPE_NORMAL = 0;    // 正常数据
    private final int TYPE_RESERVED = 1;  // 保留数据（预留类型）
    private final int TYPE_HEADER = 2;    // 头部
    private int position = 0;
    /**
     * addHeader clears the list before adding, so it holds at most one view. For that reason
     * getItemViewType and onCreateViewHolder look only at index 0.
     */
    private List<View> headerViews = new ArrayList<>();
    /**
     * Set in the constructor from the width-to-height ratio of the screen.
     */
    boolean narrowScreen = false;
    int screenWidth = 0;
    /**
     * Put into the query string that loadWebPreview builds for the purchase animation page.
     */
    String token = "";

    /**
     * startDrag is called on long-press of the cover, alarm or status layouts; onOrderChanged is
     * called from onItemCleared.
     */
    DragListener dragListener;

    /**
     * Implemented by the screen that owns the list. startDrag hands a card to the touch helper,
     * and onOrderChanged receives the JSON order array built in onItemCleared.
     */
    public interface DragListener {
        void startDrag(RecyclerView.ViewHolder viewHolder);

        void onOrderChanged(String orderJson);
    }

    /**
     * onServiceRequested fires after openServicePage has started a service screen.
     * onBatteryWarning fires when the footer of a card with a low battery is tapped.
     */
    public interface DeviceActionListener {
        void onServiceRequested(Device device);

        void onBatteryWarning();
    }

    /**
     * Only the length of this text is used, 8 bytes for these ASCII characters. It is the number
     * of bytes skipped at the start of each cached .livehome cover file before BitmapFactory
     * decodes the rest, and the bytes themselves are never compared.
     */
    byte[] headerMagic = new String("LiveHome").getBytes();


    /**
     * All card sizes are derived once from the screen width. For a 1080-pixel-wide screen,
     * itemHeight is 1080*9/16 = 607 (integer division), advertiseHeight is 540, and
     * titleExtraHeight is 90 dp converted to pixels. The devices list starts empty and is filled
     * by setDevices.
     */
    public DeviceListAdapter(Activity activity, List<Device> devices, String token, DeviceActionListener listener
            , DragListener dragListener) {
        this.activity = activity;
        this.listener = listener;
        this.token = token;
        this.dragListener = dragListener;
        int[] screenSize = ScreenUtils.getScreenSize(activity);
        screenWidth = screenSize[0];
        itemHeight = screenSize[0] * 9 / 16;
        advertiseHeight = screenSize[0] * 1 / 2;
        titleExtraHeight = ScreenUtils.dpToPx(this.activity,90f);
        // A width/height of 1080/1920 = 0.5625 sets the flag, while 1080/2400 = 0.45 leaves it
        // false. The length check guards against a size array that holds only a width.
        if (screenSize.length >= 2) {
            float displayRate = (float) screenSize[0] / screenSize[1];
            if (displayRate >= 0.5625) {
                narrowScreen = true;
            }
        }
    }

    /**
     * Yields 0 or 1, since addHeader keeps a single view.
     */
    public int getHeaderCount() {
        return (headerViews != null && !headerViews.isEmpty()) ? headerViews.size() : 0;
    }

    public int getPosition() {
        return position;
    }

    public boolean hasHeader() {
        return headerViews != null && !headerViews.isEmpty();
    }

    /**
     * Removal is announced at position 0, where the header sits, so the device rows shift up by
     * one while getHeaderCount drops to 0.
     */
    public void clearHeader() {
        headerViews.clear();
        notifyItemRemoved(0);
    }

    /**
     * Replaces the whole list in two steps. The removal is announced with the old size before
     * addAll, and the insertion with the new size after it, so at each step RecyclerView sees
     * counts that match the list.
     */
    public void setDevices(List<Device> devices) {
        int oldSize = this.devices.size();
        this.devices.clear();
        // The header count is read before inserting, so the old rows are announced removed and the
        // new rows inserted, both starting right after the header.
        int headerCount = getHeaderCount();
        notifyItemRangeRemoved(headerCount, oldSize);
        this.devices.addAll(devices);
        notifyItemRangeInserted(headerCount, devices.size());
    }


    @Override
    public void onItemSwiped(int position) {
        // The adapter position counts the header, so the list index is that position less the
        // header count, as in onBindViewHolder.
        devices.remove(position - getHeaderCount());
        notifyItemRemoved(position);
    }

    /**
     * Runs when a drag ends and reports the current device order. Each device becomes {"order": i,
     * "deviceId": id}, with i its list index, so devices A, B and C give orders 0, 1 and 2 in that
     * order. The header is not in devices and is not reported. A JSONException drops the report,
     * and the listener is not called.
     */
    @Override
    public void onItemCleared() {
        try {
            JSONArray jsonArray = new JSONArray();
            for (int i = 0; i < devices.size(); i++) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("order", i);
                jsonObject.put("deviceId", devices.get(i).getId());
                jsonArray.put(jsonObject);
            }
            if (dragListener != null) {
                dragListener.onOrderChanged(jsonArray.toString());
            }
        } catch (JSONException jsonException) {
            // ignore exception.
        }


    }

    /**
     * Equals the header count plus the device count. Without a header this is just the device
     * count.
     */
    @Override
    public int getItemCount() {
        if (hasHeader()) {
            return getHeaderCount() + devices.size();
        }
        return devices.size();
    }

    /**
     * Only position 0 can be the header, which matches headerViews holding at most one view.
     */
    @Override
    public int getItemViewType(int position) {
        if (hasHeader() && position == 0) {
            return TYPE_HEADER;      // 插入为头部
        } else {
            return TYPE_NORMAL;
        }
    }


    /**
     * Taps within 200 ms of the previous recorded click are dropped. lastClickTime is shared with
     * onPreviewClick, which uses a 1000 ms window, so a recent tap of either kind blocks the
     * other.
     */
    private void openServicePage(Device dv) {
        if ((System.currentTimeMillis() - lastClickTime < 200)) {
            return;
        }
        lastClickTime = System.currentTimeMillis();

        // DoorbellApplication.webChatEnabled decides between the native CustomerServiceCenter
        // screen and the H5 service page.
        if (!DoorbellApplication.webChatEnabled) {
            Intent intent = new Intent(activity, CustomerServiceCenter.class);
            intent.putExtra("DEVICE_EXTRA", dv);
            intent.putExtra("DEVICE_UNREAD_COUNT_ARRAY", dv.getUnReadCountArray());

            activity.startActivity(intent);
        } else {
            // The four service-display values are joined with dashes, so {1, 2, 0, 3} becomes
            // "1-2-0-3". A null array, or an array of any other length, falls back to "1-0-0-0".
            int[] display = dv.getServiceDisplay();
            String servicePlanDisplay = "";
            if (display != null && display.length == 4) {
                servicePlanDisplay = display[0] + "-" + display[1] + "-" + display[2] + "-" + display[3];
            } else {
                servicePlanDisplay = "1-0-0-0";
            }

            Intent intent = new Intent(activity, UserOnelineH5Activity.class);
            intent.putExtra(DoorbellApplication.deviceSnAction, dv.getSn());
            intent.putExtra(DoorbellApplication.deviceScAction, servicePlanDisplay);
            intent.putExtra("DEVICE_UNREAD_COUNT_ARRAY", dv.getUnReadCountArray());
            intent.putExtra("DEVICE_EXTRA", dv);
            intent.putExtra("src", "0");
            activity.startActivity(intent);
        }
        // Runs after startActivity in both branches, so the listener hears about every request
        // that got past the debounce.
        listener.onServiceRequested(dv);
    }


    /**
     * Motion types 4, 6 and 7 open DeviceSettingNewActivity, and any other value opens
     * DeviceSettingActivity; both get the same extras. The three firmware extras are added only
     * when the MCU version, firmware version and download URL are all non-empty.
     */
    private void openSettings(Device dv) {

        if (dv.getMotionType() == 4 || dv.getMotionType() == 6 || dv.getMotionType() == 7) {
            Intent it = new Intent(activity, DeviceSettingNewActivity.class);
            it.putExtra("DEVICE_EXTRA", dv);
            it.putExtra("BSTRACKMODEENABLED", dv.getBsTrackModeEnabled());
            if (!TextUtils.isEmpty(dv.getMcuVer()) && !TextUtils.isEmpty(dv.getFirmwareVer()) && !TextUtils.isEmpty(dv.getDownloadURL())) {
                it.putExtra("MCU_VER_EXTRA", dv.getMcuVer());
                it.putExtra("FIRMWARE_VER_EXTRA", dv.getFirmwareVer());
                it.putExtra("DOWNLOAD_URL_EXTRA", dv.getDownloadURL());
            }
            activity.startActivity(it);
        } else {
            Intent it = new Intent(activity, DeviceSettingActivity.class);
            it.putExtra("DEVICE_EXTRA", dv);
            it.putExtra("BSTRACKMODEENABLED", dv.getBsTrackModeEnabled());
            if (!TextUtils.isEmpty(dv.getMcuVer()) && !TextUtils.isEmpty(dv.getFirmwareVer()) && !TextUtils.isEmpty(dv.getDownloadURL())) {
                it.putExtra("MCU_VER_EXTRA", dv.getMcuVer());
                it.putExtra("FIRMWARE_VER_EXTRA", dv.getFirmwareVer());
                it.putExtra("DOWNLOAD_URL_EXTRA", dv.getDownloadURL());
            }
            activity.startActivity(it);
        }
    }

    /**
     * Wraps the header view as given. It has no binding, and bindDevice skips it through its
     * instanceof check.
     */
    class HeaderViewHolder extends RecyclerView.ViewHolder {

        public HeaderViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }


    /**
     * Holds the data binding inflated from item_device. bindDevice reaches every view it touches
     * through this binding.
     */
    public class DeviceViewHolder extends RecyclerView.ViewHolder {

        DeviceDetailBinding binding;      // dv信息

        private DeviceViewHolder(DeviceDetailBinding binding) {
            super(binding.getRoot());

            this.binding = binding;

            setIsRecyclable(true);
        }
    }

    /**
     * Attached to modeLayout so that taps there are consumed without any action.
     */
    private static void onEmptyClick(View view) {

    }


    /**
     * A non-daemon timer, created together with the adapter.
     */
    public Timer timer = new Timer(false);

    /**
     * When run, it moves to the UI thread and advances the viewPager field by one page. It does
     * nothing while no pager is set or while the app is flagged as in the background.
     */
    TimerTask task = new TimerTask() {
        public void run() {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (viewPager != null && !DoorbellApplication.appHasBackground) {
                        int currentItem = viewPager.getCurrentItem();
                        viewPager.setCurrentItem(currentItem + 1);
                    }
                }
            });
        }
    };

    /**
     * Read only by task. The pagers that bindDevice creates are local variables and are not stored
     * here.
     */
    ViewPager viewPager;

    /**
     * Time stamp of the last accepted click, shared by openServicePage (200 ms window) and
     * onPreviewClick (1000 ms window).
     */
    long lastClickTime = 0;
    /**
     * Maps a device sn to the LedTextView whose countdown is running for that device. Card views
     * are recycled, so bindDevice moves the entry to the new view on rebind. stopLedTimers and an
     * LED switch-off stop the countdown and remove the entry.
     */
    private Map<String, LedTextView> ledViewMap = new HashMap<>();


    /**
     * Returns a blurred copy and leaves the input bitmap unchanged, because the blur writes into
     * the mutable copy. The intrinsic works on Element.U8_4, four 8-bit channels per pixel. Radius
     * 20 is near the top of the accepted range; bindDevice uses the result for covers of offline
     * devices or devices with the LED on.
     */
    private Bitmap blurBitmap(Bitmap bitmap) {

        //创建一个Bitmap
        Bitmap deviceBitmap = bitmap.copy(bitmap.getConfig(), true);
        RenderScript rs = RenderScript.create(activity);
        //Allocation是为了高效实现数据从CPU到RenderScript加载的的类
        Allocation overlayAlloc = Allocation.createFromBitmap(rs, deviceBitmap, Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SCRIPT);
        // tmpAlloc has the same type as the input allocation, so the output can be copied straight
        // back into deviceBitmap.
        Allocation tmpAlloc = Allocation.createTyped(rs, overlayAlloc.getType());
        //创建 ScriptIntrinsicBlur  函数（内置方法）， 有关内置方法参考Android API
        ScriptIntrinsicBlur blurScript = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
        //设置模糊半径，范围：0 < r <= 25
        blurScript.setRadius(20f);
        blurScript.setInput(overlayAlloc);
        //将此方法返回的数据放到tmpAlloc当中
        blurScript.forEach(tmpAlloc);
        tmpAlloc.copyTo(deviceBitmap);
        // The blurred pixels are in deviceBitmap now, so the native allocations, script and
        // context are released (destroy on a context shared by the process does nothing).
        overlayAlloc.destroy();
        tmpAlloc.destroy();
        blurScript.destroy();
        rs.destroy();
        //返回加虚后的图片
        return deviceBitmap;
    }


    /**
     * Picks the live-view screen from device flags, checked in order. Devices for which
     * usesAdvancedLiveView is false go to LiveView. For the rest, isAmbaDevice is tested first.
     * Next, for SD-card devices only, mode 5 shows a busy toast. Then the pan-tilt, dual-camera
     * and intercom flags pick their screens in that order, with LiveViewForArgus as the fallback.
     * For example, an SD-card device with dualcamera 1 and intercom 1 opens
     * LiveViewForArgus2Channel, because the dual-camera test comes first.
     */
    private void openLiveView(Device dv) {
        Intent intent = new Intent();
        intent.putExtra("DEVICE_EXTRA", dv);
        if (DoorbellApplication.usesAdvancedLiveView(dv)) {
            if (dv.isSDCardSupport()) {
                if (DoorbellApplication.isAmbaDevice(dv)) {
                    intent.setClass(activity, LiveViewForAMBADevice.class);
                    activity.startActivity(intent);
                } else if (dv.getMode() == 5) {
                    // The only branch that returns without starting an activity.
                    ToastUtils.showToast(activity, R.string.device_busy, Toast.LENGTH_LONG);
                } else {
                    if (dv.getPantiltDeviceEnabled() == 1) {
                        intent.setClass(activity, LiveViewForPanTiltDevice.class);
                    } else {
                        if (dv.getDualcamera() == 1) {
                            intent.setClass(activity, LiveViewForArgus2Channel.class);
                        } else if (dv.getIntercom() == 1) {
                            intent.setClass(activity, LiveViewForTwoWayIntercom.class);
                        } else {
                            intent.setClass(activity, LiveViewForArgus.class);
                        }

                    }

                    activity.startActivity(intent);
                }
            } else {
                if (DoorbellApplication.isAmbaDevice(dv)) {
                    intent.setClass(activity, LiveViewForAMBADevice.class);
                } else if (dv.getPantiltDeviceEnabled() == 1) {
                    intent.setClass(activity, LiveViewForPanTiltDevice.class);
                } else {
                    if (dv.getDualcamera() == 1) {
                        intent.setClass(activity, LiveViewForArgus2Channel.class);
                    } else if (dv.getIntercom() == 1) {
                        intent.setClass(activity, LiveViewForTwoWayIntercom.class);
                    } else {
                        intent.setClass(activity, LiveViewForArgus.class);
                    }
                }
                activity.startActivity(intent);
            }
        } else {
            intent.setClass(activity, LiveView.class);
            activity.startActivity(intent);
        }
    }


    /**
     * Creates the animator but does not start it; the caller starts or cancels it once it knows
     * whether the badge shows. Alpha runs from 0.1 to 1 and back, repeating until cancelled.
     * Unlike startAlphaPulse, it also updates the alphaAnimator field.
     */
    private ObjectAnimator startBlinkAnimation(View view) {
        // The animator of the view's previous bind is cancelled; the new one is kept in its place.
        if (view.getTag() instanceof ObjectAnimator) {
            ((ObjectAnimator) view.getTag()).cancel();
        }

        // 透明度动画
        alphaAnimator = ObjectAnimator.ofFloat(view, "alpha", 0.1f, 1f);
        view.setTag(alphaAnimator);
        // 动画循环执行
        alphaAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        // 动画倒序执行（实现收缩效果）
        alphaAnimator.setRepeatMode(ObjectAnimator.REVERSE);

        alphaAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(@NonNull Animator animator) {

            }

            @Override
            public void onAnimationEnd(@NonNull Animator animator) {

            }

            @Override
            public void onAnimationCancel(@NonNull Animator animator) {
            }

            @Override
            public void onAnimationRepeat(@NonNull Animator animator) {

            }
        });
        // 设置动画时间（单位：毫秒）
        alphaAnimator.setDuration(500);
        return alphaAnimator;

    }

    /**
     * Swaps the device icon for the loading animation. setRelatedViews hands the animation the
     * status text, the icon and the animation view itself, and play starts it. bindDevice attaches
     * this to statusLayout clicks.
     */
    private static void showPreviewLoading(DeviceViewHolder deviceViewHolder, View view) {
        deviceViewHolder.binding.deviceIcon.setVisibility(View.GONE);
        deviceViewHolder.binding.loadingGif.setVisibility(View.VISIBLE);
        deviceViewHolder.binding.loadingGif.setRelatedViews(deviceViewHolder.binding.statusText, deviceViewHolder.binding.deviceIcon,deviceViewHolder.binding.loadingGif);
        deviceViewHolder.binding.loadingGif.play();
    }


    /**
     * Handles a tap on the cover. isZ20Model devices skip the debounce and the checks: they open
     * only when status is 1 and otherwise show a press-ring toast. Other devices pass a 1000 ms
     * debounce and then these checks in order, each ending the tap: outdated app, mode 6, status
     * 3, a forced firmware upgrade, status 0, and a missing RECORD_AUDIO permission. Only a device
     * that passes all of them reaches checkBatteryAndOpen.
     */
    private void onPreviewClick(Device dv, View view) {
        if (DoorbellApplication.isZ20Model(dv.getOem())) {
            if (dv.getStatus() == 1) {
                checkBatteryAndOpen(dv);
            }else{
                ToastUtils.showToast(activity,R.string.press_ring,Toast.LENGTH_LONG);
            }
        } else {
            if ((System.currentTimeMillis() - lastClickTime < 1000)) {
                return;
            }
            lastClickTime = System.currentTimeMillis();

            if (DoorbellApplication.isApkOutdated(dv, activity)) {
                // need Upgrade APP
                ToastUtils.showToast(activity, R.string.app_need_upgrade, Toast.LENGTH_LONG);
            } else if (dv.getMode() == 6) {
                ToastUtils.showToast(activity, R.string.device_busy, Toast.LENGTH_LONG);
            } else if (dv.getStatus() == 3) {
                ToastUtils.showToast(activity, R.string.device_switch_status, Toast.LENGTH_LONG);
            } else {
                // A forced upgrade needs all three firmware fields set and isForce 1. This test
                // comes before the status 0 check, so an offline device with a forced upgrade
                // shows the upgrade dialog instead of the offline toast.
                if (!TextUtils.isEmpty(dv.getMcuVer()) && !TextUtils.isEmpty(dv.getFirmwareVer()) && !TextUtils.isEmpty(dv.getDownloadURL()) && dv.getIsForce() == 1) {
                    showUpgradeDialog(dv);
                    return;
                }

                if (dv.getStatus() == 0) {
                    ToastUtils.showToast(activity, R.string.device_offline, Toast.LENGTH_LONG);
                    return;
                }

                // Without the microphone permission, the tap only shows a toast and requests the
                // permission. The live view opens on a later tap, once the permission has been
                // granted.
                if (PermissionUtils.permissionChecker.lacksPermission(activity, Manifest.permission.RECORD_AUDIO)) {
                    ToastUtils.showToast(activity, R.string.preview_mic_previlege, Toast.LENGTH_LONG);
                    PermissionUtils.permissionChecker.requestPermission(activity, Manifest.permission.RECORD_AUDIO);
                } else {
                    checkBatteryAndOpen(dv);
                }
            }
        }
    }

    /**
     * Reached from shareButton, which bindDevice shows when upgradeCloud is 1 and mode is not 6.
     */
    private void openSdCardUpgrade(Device dv, View view) {
        Intent intent = new Intent(activity, UpgradeSDCardToCloudStorage.class);
        intent.putExtra("DEVICE_EXTRA", dv);
        activity.startActivity(intent);
    }

    /**
     * Reached from closeButton, which bindDevice makes visible when isApkOutdated is true for the
     * device.
     */
    private void openHelpPage(View view) {
        DoorbellApplication.openStoreOrUrl(ApiUrls.downloadPageUrl, activity);
    }

    /**
     * Both history taps open HistoryVideoPreviewG50Activity with the device sn. The state_type
     * extra selects the visitors list here and the delivered list in openDeliveredHistory.
     */
    private void openVisitorHistory(Device device, View view) {
        Intent intent = new Intent(activity, HistoryVideoPreviewG50Activity.class);
        intent.putExtra("device_sn", device.getSn());
        intent.putExtra("state_type", "state_type_visitors");
        activity.startActivity(intent);
    }

    private void openDeliveredHistory(Device device, View view) {
        Intent intent = new Intent(activity, HistoryVideoPreviewG50Activity.class);
        intent.putExtra("device_sn", device.getSn());
        intent.putExtra("state_type", "state_type_delivered");
        activity.startActivity(intent);
    }

    /**
     * Uses the same forced-upgrade test as onPreviewClick: when an upgrade is pending and forced,
     * the tap opens the upgrade dialog; otherwise settings open.
     */
    private void onMoreClick(Device dv, View view) {
        if (!TextUtils.isEmpty(dv.getMcuVer()) && !TextUtils.isEmpty(dv.getFirmwareVer()) && !TextUtils.isEmpty(dv.getDownloadURL()) && dv.getIsForce() == 1) {
            showUpgradeDialog(dv);
        } else {
            openSettings(dv);
        }
    }

    /**
     * Attached to footerLayout2. Its rule is identical to onMoreClick's, so both entry points
     * treat a forced upgrade the same way.
     */
    private void onAltSettingsClick(Device dv, View view) {
        if (!TextUtils.isEmpty(dv.getMcuVer()) && !TextUtils.isEmpty(dv.getFirmwareVer()) && !TextUtils.isEmpty(dv.getDownloadURL()) && dv.getIsForce() == 1) {
            showUpgradeDialog(dv);
        } else {
            openSettings(dv);
        }
    }

    /**
     * Both unread areas lead to the same service page. bindDevice attaches these handlers only for
     * the default login role.
     */
    private void onUnreadLeftClick(Device dv, View view) {
        openServicePage(dv);
    }

    private void onUnreadRightClick(Device dv, View view) {
        openServicePage(dv);
    }

    /**
     * Reached from editButton, which bindDevice shows only when all three firmware fields are set;
     * if any of them is empty, the tap does nothing. In the non-forced case it opens
     * DeviceSettingActivity whatever the motion type is, and adds CLOUD_VISIBLE_EXTRA.
     */
    private void onCloudSettingsClick(Device dv, View view) {
        if (!TextUtils.isEmpty(dv.getMcuVer()) && !TextUtils.isEmpty(dv.getFirmwareVer()) && !TextUtils.isEmpty(dv.getDownloadURL())) {
            if (dv.getIsForce() == 1) {
                showUpgradeDialog(dv);
            } else {
                Intent it = new Intent(activity, DeviceSettingActivity.class);
                it.putExtra("DEVICE_EXTRA", dv);
                it.putExtra("MCU_VER_EXTRA", dv.getMcuVer());
                it.putExtra("FIRMWARE_VER_EXTRA", dv.getFirmwareVer());
                it.putExtra("DOWNLOAD_URL_EXTRA", dv.getDownloadURL());
                it.putExtra("CLOUD_VISIBLE_EXTRA", dv.getCloseCloudStorageInlet());
                activity.startActivity(it);
            }
        }
    }

    /**
     * Yes dismisses the dialog and opens the live view anyway; No only dismisses it. Each call
     * builds a new dialog into the field, which is why checkBatteryAndOpen checks isShowing before
     * calling.
     */
    private void showLowBatteryDialog(Device dv) {
        lowBatteryDialog = new AlertDialog.Builder(activity).create();
        lowBatteryDialog.setTitle(R.string.preview_low_watch);
        lowBatteryDialog.setButton(AlertDialog.BUTTON_POSITIVE, activity.getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                lowBatteryDialog.dismiss();
                openLiveView(dv);
            }
        });
        lowBatteryDialog.setButton(AlertDialog.BUTTON_NEGATIVE, activity.getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                lowBatteryDialog.dismiss();
            }
        });
        lowBatteryDialog.show();
    }

    /**
     * The dialog is not cancelable and has a single OK button, so the only way out is to start the
     * OTA upgrade. A call while a dialog is showing returns early, which keeps repeated taps from
     * stacking dialogs.
     */
    private void showUpgradeDialog(Device dv) {
        if (upgradeDialog != null && upgradeDialog.isShowing()) {
            return;
        }
        upgradeDialog = new AlertDialog.Builder(activity).create();
        upgradeDialog.setCancelable(false);
        upgradeDialog.setTitle(activity.getResources().getString(R.string.device_need_upgrade));
        upgradeDialog.setButton(AlertDialog.BUTTON_POSITIVE, activity.getResources().getString(R.string.OK), (dialog, which) -> startOtaUpgrade(dv, dialog, which));
        upgradeDialog.show();
    }

    /**
     * Dismisses the dialog held in the field. This is the one whose button fired, because
     * showUpgradeDialog does not replace a dialog that is still showing. OTAUpgrade receives the
     * firmware fields together with extra_upgrade_state false.
     */
    private void startOtaUpgrade(Device dv, DialogInterface dialog, int which) {
        upgradeDialog.dismiss();
        Intent it = new Intent(activity, OTAUpgrade.class);
        it.putExtra("DEVICE_EXTRA", dv);
        it.putExtra("MCU_VER_EXTRA", dv.getMcuVer());
        it.putExtra("FIRMWARE_VER_EXTRA", dv.getFirmwareVer());
        it.putExtra("DOWNLOAD_URL_EXTRA", dv.getDownloadURL());
        it.putExtra("extra_upgrade_state", false);
        activity.startActivity(it);
    }

    /**
     * Unlike startBlinkAnimation, it starts at once, returns nothing and leaves the alphaAnimator
     * field alone. updateBatteryView uses it on the warning icon of a low battery.
     */
    private void startAlphaPulse(View view) {
        // The pulse of the view's previous bind is cancelled; the new one is kept in its place.
        if (view.getTag() instanceof ObjectAnimator) {
            ((ObjectAnimator) view.getTag()).cancel();
        }
        // 透明度渐变（从0.2到1）
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "alpha", 0.2f, 1f);
        view.setTag(animator);
        // 循环播放：无限次数
        animator.setRepeatCount(ObjectAnimator.INFINITE);
        // 循环模式：反向（从1.0→0.2→1.0→0.2循环）
        animator.setRepeatMode(ObjectAnimator.REVERSE);

        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(@NonNull Animator animator) {

            }

            @Override
            public void onAnimationEnd(@NonNull Animator animator) {
            }

            @Override
            public void onAnimationCancel(@NonNull Animator animator) {

            }

            @Override
            public void onAnimationRepeat(@NonNull Animator animator) {

            }
        });
        // 动画时长：500毫秒
        animator.setDuration(500);
        animator.start();
    }

    /**
     * The battery level packs a power-source byte above a percent byte, and a value of -2 returns
     * with no feedback. 0x0032 (50) gives source 0 and percent 50, above 10, so the live view
     * opens. 0x0105 gives source 1, so electricity becomes -1 and the live view opens without a
     * warning. 0x0008 gives percent 8, which shows the low-battery dialog unless one is already
     * showing.
     */
    private void checkBatteryAndOpen(Device dv) {
        int electricity = dv.getBatteryLevel();
        if (electricity == -2) {
            return;
        }

        // A raw level of -1 also lands here: its high byte is 0xFF, which counts as a non-zero
        // source, so there is no low-battery check.
        int powerSource = (electricity >> 8) & 0xFF;

        int percent = 0;
        if (powerSource == 0x00) {
            percent = electricity & 0xFF;
        } else {
            percent = electricity & 0xFF;
            electricity = -1;
        }

        if (electricity == -1) {       // 电源供电无需低电告警.
            openLiveView(dv);
        } else {
            if (percent > 10) {
                openLiveView(dv);
            } else {
                if (lowBatteryDialog != null && lowBatteryDialog.isShowing()) {
                    return;
                }
                showLowBatteryDialog(dv);
            }
        }
    }

    /**
     * Writes the battery display for one card, using the parameters in the order bindDevice passes
     * them. It starts from body visible and footer hidden, so a recycled card does not keep an
     * earlier low-battery footer. batteryIcon2 is not read here.
     */
    private void updateBatteryView(TextView batteryPercent, TextView batteryValue, ImageView batteryIcon,
                                   ImageView warningIcon, ImageView batteryIcon2, RelativeLayout bodyLayout, RelativeLayout footerLayout,
                                   Device dv) {
        batteryPercent.setVisibility(View.VISIBLE);
        bodyLayout.setVisibility(View.VISIBLE);
        footerLayout.setVisibility(View.GONE);


        int battery = dv.getBatteryLevel();
        // The unset marker shows "-" and skips both branches, but the model rules at the end still
        // apply.
        if (battery == DoorbellApplication.unsetValue) {
            batteryPercent.setText("-");
        } else {
            int powerSource = (battery >> 8) & 0xFF;

            // Source byte 0 means the low byte is the percent shown. Above 10 it goes into
            // batteryPercent in the body. At 10 or below, the body is swapped for the footer,
            // which shows the value with a pulsing warning icon and a click that calls
            // onBatteryWarning.
            if (powerSource == 0x00) {
                int percent = battery & 0xFF;

                if (percent < 0) {
                    percent = 0;
                }

                // A low byte of 200 (0x00C8) is shown as 100%.
                if (percent > 100) {
                    percent = 100;
                }

                if (percent > 10) {
                    bodyLayout.setVisibility(View.VISIBLE);
                    footerLayout.setVisibility(View.GONE);

                    batteryPercent.setText(percent + "%");
                    DebugLog.logError("battery", "不闪烁：" + dv.getName() + "  " + percent);
                } else {
                    bodyLayout.setVisibility(View.GONE);
                    footerLayout.setVisibility(View.VISIBLE);

                    batteryValue.setText(percent + "%");

                    startAlphaPulse(warningIcon);
                    DebugLog.logError("battery", "闪烁中：" + dv.getName() + "  " + percent);
                    footerLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (listener != null) {
                                listener.onBatteryWarning();
                            }
                        }
                    });
                }
            } else {
                // A non-zero source takes its percent from AppUtils.getBatteryPercent, clamped to
                // 0..100 the same way, and has no low-battery footer.
                int battVal = AppUtils.getBatteryPercent(battery);
                if (battVal < 0) {
                    battVal = 0;
                }

                if (battVal > 100) {
                    battVal = 100;
                }

                batteryPercent.setText(battVal + "%");
                // hidesBatteryPercentUnlessFull hides any value below 100. The else means
                // hidesDcBatteryPercent is consulted only when the first test fails, and it then
                // hides the percent at any value.
                if (battVal < 100 && DoorbellApplication.hidesBatteryPercentUnlessFull(dv.getOem())) {
                    batteryPercent.setVisibility(View.GONE);
                } else if (DoorbellApplication.hidesDcBatteryPercent(dv.getOem())) {
                    batteryPercent.setVisibility(View.GONE);
                }
                if (dv.getStatus() == 0 && DoorbellApplication.hidesBatteryWhenOffline(dv.getOem())) {
                    batteryPercent.setVisibility(View.GONE);
                    batteryIcon.setVisibility(View.GONE);
                }
            }
        }

        // These checks run after both branches and for unset values too, so the model rules
        // override any visibility set above.
        if (DoorbellApplication.isHtModel(dv.getOem())) {
            batteryPercent.setVisibility(View.GONE);
            batteryIcon.setVisibility(View.GONE);
        }
        else if(DoorbellApplication.isQ19OrMv03(dv.getOem())) {
            batteryPercent.setVisibility(View.GONE);
        }else if(DoorbellApplication.isDbM19Family(dv.getOem())){
            batteryPercent.setVisibility(View.GONE);
        }
    }

    /**
     * RecyclerView calls the payload overload below, which does the binding; this overload has no
     * work of its own.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

    }

    /**
     * A non-empty payload list marks a partial refresh, such as notifyItemChanged with a payload,
     * and bindDevice then skips the purchase preview and corner setup. Full binds arrive with an
     * empty list.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List<Object> payloads) {
        boolean isRefresh = payloads.size() > 0;
        bindDevice(isRefresh,holder, position);

    }
    /**
     * Rebinds every part of a device card, because the holder may still carry state from another
     * device. Header holders fail the instanceof check and are left as they are. Any exception is
     * caught at the end and its message logged, which leaves the card partly bound.
     */
    private void bindDevice(boolean isRefresh, RecyclerView.ViewHolder viewHolder, int position) {
        if (viewHolder instanceof DeviceViewHolder) {
            try {

                DeviceViewHolder deviceViewHolder = (DeviceViewHolder) viewHolder;
                // Subtracting the header count turns the adapter position into a list index. With
                // a header present, position 1 is devices[0].
                Device deviceItem = devices.get(position - getHeaderCount());
                DebugLog.logDebug("onBindViewHolder", "device name=" + deviceItem.getName());
                // LED controls appear only for OEMs that isAlwaysSupported accepts and for devices
                // with enableLedLight 1. In both other cases, the four LED views are hidden.
                if (DoorbellApplication.isAlwaysSupported(deviceItem.getOem())) {
                    if(deviceItem.getEnableLedLight() ==1) {
                        DebugLog.logDebug("onBindViewHolder", "device oem=" + deviceItem.getOem() + "_device name=" + deviceItem.getName() + "_device.getLedState() == 1=" + (deviceItem.getLedState() == 1));
                        deviceViewHolder.binding.muteSwitch.setVisibility(View.GONE);
                        deviceViewHolder.binding.muteSwitch.setChecked( deviceItem.getLedState() == 1 );
                        deviceViewHolder.binding.ledText.setContext(activity);
                        deviceViewHolder.binding.ledText.setVisibility(View.VISIBLE);
                        deviceViewHolder.binding.moreButton.setVisibility(View.VISIBLE);
                        // With the LED on, any countdown already tracked for this sn is moved to
                        // this holder's ledText. The remaining time is read, the old view stopped,
                        // and the map entry pointed at this view, so a recycled card does not keep
                        // counting for the wrong device.
                        if(deviceItem.getLedState() == 1){
                            deviceViewHolder.binding.moreButton.setBackground(activity.getDrawable(R.mipmap.led_on));
                            deviceViewHolder.binding.moreIcon.setVisibility(View.VISIBLE);
                            if (null != ledViewMap) {
                                LedTextView tv = ledViewMap.get(deviceItem.getSn());
                                if (null != tv) {
                                    long lastTimer = tv.getTimer();
                                    tv.stopCountdown();
                                    ledViewMap.remove(deviceItem.getSn());
                                    deviceViewHolder.binding.ledText.setDevice(deviceItem);
                                    deviceViewHolder.binding.ledText.setTimer(lastTimer);
                                    deviceViewHolder.binding.ledText.startCountdown();
                                    deviceViewHolder.binding.ledText.setVisibility(View.VISIBLE);
                                    ledViewMap.put(deviceItem.getSn(), deviceViewHolder.binding.ledText);
                                }
                            }
                            // When isRun is false and ledOpenTime is above 0, a countdown is
                            // started on this view and the view is recorded in ledViewMap under
                            // the sn.
                            if(!deviceItem.isRun){
                                if(deviceItem.getLedOpenTime() >0){
                                    deviceViewHolder.binding.ledText.setDevice(deviceItem);
                                    deviceViewHolder.binding.ledText.startCountdown();
                                    deviceViewHolder.binding.ledText.setVisibility(View.VISIBLE);
                                    ledViewMap.put(deviceItem.getSn(), deviceViewHolder.binding.ledText);
                                }
                            }
                        }else {
                            // With the LED off, the run flag is cleared. If open time remains,
                            // both the tracked countdown and this view's countdown are stopped and
                            // the map entry is dropped.
                            deviceViewHolder.binding.moreButton.setBackground(activity.getDrawable(R.mipmap.led_off));
                            deviceViewHolder.binding.moreIcon.setVisibility(View.GONE);
                            deviceItem.setRun(false);
                            deviceViewHolder.binding.ledText.setText("");
                            if(deviceItem.getLedOpenTime() >0) {
                                if (null != ledViewMap.get(deviceItem.getSn())) {
                                    ledViewMap.get(deviceItem.getSn()).stopCountdown();
                                    deviceViewHolder.binding.ledText.stopCountdown();
                                    ledViewMap.remove(deviceItem.getSn());
                                }
                                deviceViewHolder.binding.ledText.setVisibility(View.GONE);
                            }
                        }
                        // Applied after both branches, so the label always shows ledOpenTime as
                        // formatted by ToastUtils.formatCountdown.
                        deviceViewHolder.binding.ledText.setText(ToastUtils.formatCountdown(deviceItem.getLedOpenTime()));
                        // On offline cards (status 0), the LED switch and button are made
                        // unclickable and no new click listener is attached.
                        if(deviceItem.getStatus() == 0){
                            deviceViewHolder.binding.muteSwitch.setClickable(false);
                            deviceViewHolder.binding.moreButton.setClickable(false);
                        }else{
                            deviceViewHolder.binding.muteSwitch.setClickable(true);
                            deviceViewHolder.binding.moreButton.setClickable(true);
                            // Toggles the LED: an ledState of 1 becomes 0, and any other value
                            // becomes 1. Switching on uses a delay time of 300 and a blurred
                            // cover; switching off uses 0 and the plain cover. The command goes to
                            // the device, a broadcast carries led_status and sn, and the server is
                            // told the delay time.
                            deviceViewHolder.binding.moreButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // deviceItem is the object captured at bind time, so its
                                    // status is read again at click time in case it changed since.
                                    if (deviceItem.getStatus() == 0){
                                        return;
                                    }
                                    Bitmap bmp = null;
                                    // The cover snapshot the card uses is read again so it can be
                                    // shown blurred or plain to match the new state. A missing or
                                    // undecodable file leaves bmp null, and the cover is left
                                    // unchanged.
                                    String file = AppUtils.getCachePath((activity)) + ApiUrls.liveViewCoverPath + deviceItem.getSn() + ".livehome";
                                    if (new File(file).exists()) {
                                        try {
                                            byte[] bytes = AppUtils.readFileBytes(file);
                                            bmp = BitmapFactory.decodeByteArray(bytes, headerMagic.length, bytes.length - headerMagic.length);
                                        } catch (Exception e) {
                                        }
                                    }
                                    int ledState = deviceItem.getLedState();
                                    int finalState;
                                    if(ledState == 1){
                                        finalState = 0;
                                    }else{
                                        finalState = 1;
                                    }
                                    int delayTime = finalState == 0 ? 0 : 300;
                                    if(DoorbellApplication.isQ19Model(deviceItem.getOem()) && finalState != 0){
                                        ToastUtils.showToast(activity, R.string.battery_light, Toast.LENGTH_SHORT);
                                    }
                                    if (finalState != 0) {
                                        deviceViewHolder.binding.moreButton.setBackground(activity.getDrawable(R.mipmap.led_on));
                                        deviceViewHolder.binding.moreIcon.setVisibility(View.VISIBLE);
                                        if(null != bmp){
                                            deviceViewHolder.binding.deviceCover.setImageBitmap(blurBitmap(bmp));
                                        }
                                    } else {
                                        deviceViewHolder.binding.moreButton.setBackground(activity.getDrawable(R.mipmap.led_off));
                                        deviceViewHolder.binding.moreIcon.setVisibility(View.GONE);
                                        if(null != bmp){
                                            deviceViewHolder.binding.deviceCover.setImageBitmap(bmp);
                                        }
                                    }
                                    DeviceCommands.setLed(deviceItem.getSn(),"ir_led", finalState);
                                    // Switching off stops both the holder's own countdown and any
                                    // countdown tracked for this sn.
                                    if (finalState == 0) {
                                        deviceItem.setRun(false);
                                        if(deviceItem.getLedOpenTime()>0) {
                                            deviceViewHolder.binding.ledText.stopCountdown();
                                            deviceViewHolder.binding.ledText.setVisibility(View.GONE);
                                        }
                                        if(null != ledViewMap.get(deviceItem.getSn())){
                                            ledViewMap.get(deviceItem.getSn()).stopCountdown();
                                            ledViewMap.remove(deviceItem.getSn());
                                        }
                                    }
                                    Intent deviceIntent = new Intent();
                                    deviceIntent.setAction(DoorbellApplication.updateDeviceLedStatusAction);
                                    deviceIntent.putExtra("led_status", finalState);
                                    deviceIntent.putExtra("sn", deviceItem.getSn());
                                    activity.sendBroadcast(deviceIntent);
                                    // When the server replies to a switch-on, a device with
                                    // enableSetLedTime 1 gets ledOpenTime 300, which the next bind
                                    // uses to start the countdown.
                                    ServerApi.Companion.getInstance().setLedTime(activity, deviceItem.getSn(),delayTime, new ValueListener() {
                                        @Override
                                        public void onChange(int what, @Nullable Object value) {
                                            if(finalState != 0
                                                    && deviceItem.getEnableSetLedTime() == 1){
                                                deviceItem.setLedOpenTime(300);
                                            }
                                        }
                                    });
                                }
                            });
                        }

                    }else {
                        deviceViewHolder.binding.muteSwitch.setVisibility(View.GONE);
                        deviceViewHolder.binding.ledText.setVisibility(View.GONE);
                        deviceViewHolder.binding.moreButton.setVisibility(View.GONE);
                        deviceViewHolder.binding.moreIcon.setVisibility(View.GONE);
                    }
                }
                else {
                    deviceViewHolder.binding.muteSwitch.setVisibility(View.GONE);
                    deviceViewHolder.binding.ledText.setVisibility(View.GONE);
                    deviceViewHolder.binding.moreButton.setVisibility(View.GONE);
                    deviceViewHolder.binding.moreIcon.setVisibility(View.GONE);
                }
                // Admin logins hide both unread layouts. Other logins show listLayout when there
                // are unread items and bottomLayout when there are none.
                if (DoorbellApplication.loginRole == DoorbellApplication.roleAdmin) {
                    deviceViewHolder.binding.listLayout.setVisibility(View.GONE);
                    deviceViewHolder.binding.bottomLayout.setVisibility(View.GONE);
                } else {
                    if (deviceItem.getUnReadCount() == 0) {
                        deviceViewHolder.binding.listLayout.setVisibility(View.GONE);
                        deviceViewHolder.binding.bottomLayout.setVisibility(View.VISIBLE);
                    } else {
                        deviceViewHolder.binding.listLayout.setVisibility(View.VISIBLE);
                        deviceViewHolder.binding.bottomLayout.setVisibility(View.GONE);
                    }
                }

                // Cover, status layout, loading animation and name layout all take itemHeight, the
                // 16:9 height from the constructor. The cover and status layout share a single
                // params object.
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) deviceViewHolder.binding.deviceCover.getLayoutParams();
                params.height = itemHeight;

                deviceViewHolder.binding.deviceCover.setLayoutParams(params);
                deviceViewHolder.binding.statusLayout.setLayoutParams(params);

                RelativeLayout.LayoutParams loadingParams = (RelativeLayout.LayoutParams) deviceViewHolder.binding.loadingGif.getLayoutParams();
                loadingParams.height = itemHeight;
                deviceViewHolder.binding.loadingGif.setLayoutParams(loadingParams);

                RelativeLayout.LayoutParams nameParams = (RelativeLayout.LayoutParams) deviceViewHolder.binding.nameLayout.getLayoutParams();
                nameParams.height = itemHeight;
                deviceViewHolder.binding.nameLayout.setLayoutParams(nameParams);

                // A long-press on any of these three views starts a drag of this card through
                // dragListener, and returning true consumes the press.
                deviceViewHolder.binding.alarmLayout.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        dragListener.startDrag(deviceViewHolder);
                        return true;
                    }
                });
                deviceViewHolder.binding.deviceCover.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        dragListener.startDrag(deviceViewHolder);
                        return true;
                    }
                });
                deviceViewHolder.binding.statusLayout.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        dragListener.startDrag(deviceViewHolder);
                        return true;
                    }
                });

                // Cards with at least one advertisement show a pager footer and the header layout.
                // Cards without one get an emptied, hidden footer and a cleared badge.
                if (deviceItem.getDeviceAdvertisementList() != null && deviceItem.getDeviceAdvertisementList().size() > 0) {
                    deviceViewHolder.binding.webFooter.setVisibility(View.VISIBLE);
                    // 修改高度
                    RelativeLayout.LayoutParams footerParams = (RelativeLayout.LayoutParams) deviceViewHolder.binding.webFooter.getLayoutParams();
                    // The title of the first ad sets the height for the whole pager. On a
                    // 1080-pixel-wide screen this is 540 plus the 90 dp extra when the title is
                    // present, and 540 alone when it is absent.
                    if(!TextUtils.isEmpty(deviceItem.getDeviceAdvertisementList().get(0).getTitle())){
                        footerParams.height = advertiseHeight + titleExtraHeight;
                    }
                    else {
                        footerParams.height = advertiseHeight;
                    }
                    // 重新设置容器的 LayoutParams
                    deviceViewHolder.binding.webFooter.setLayoutParams(footerParams);

                    RelativeLayout.LayoutParams viewPagerParams = new RelativeLayout.LayoutParams(
                            // 宽度、高度设为match_parent
                            RelativeLayout.LayoutParams.MATCH_PARENT,
                            RelativeLayout.LayoutParams.MATCH_PARENT
                    );
                    viewPagerParams.leftMargin = ScreenUtils.dpToPx(activity,10f);
                    viewPagerParams.rightMargin = ScreenUtils.dpToPx(activity,10f);
                    viewPagerParams.topMargin = ScreenUtils.dpToPx(activity,15f);
                    viewPagerParams.bottomMargin = ScreenUtils.dpToPx(activity,15f);

                    // A new pager is built on each bind, and removeAllViews drops the old one
                    // first, so the footer holds exactly one pager.
                    AutoPlayViewPager viewPager = new AutoPlayViewPager(activity);
                    viewPager.setBackground(activity.getDrawable(R.drawable.device_info_advertise_bg));
                    viewPager.setLayoutParams(viewPagerParams);
                    deviceViewHolder.binding.webFooter.removeAllViews();
                    deviceViewHolder.binding.webFooter.addView(viewPager);

                    viewPager.setAdapter(new AdvertisementPagerAdapter(activity, deviceItem));
                    // The pager resumes at the page stored on the device, which the listener below
                    // keeps up to date, so scrolling the card away and back keeps the same ad.
                    viewPager.setCurrentItem(deviceItem.getAdvertisementPosition(), true);
                    viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                        @Override
                        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                        }

                        @Override
                        public void onPageSelected(int position) {
                            deviceItem.setAdvertisementPosition(position);
                            // The position is also written into the matching entry of
                            // DoorbellApplication.deviceList, found through indexOf and so through
                            // Device.equals. When there is no match, indexOf returns -1 and the
                            // entry is skipped.
                            int index = DoorbellApplication.deviceList.indexOf(deviceItem );
                            if (index > -1) {
                                DoorbellApplication.deviceList.get(index).setAdvertisementPosition(position);
                            }
                        }

                        @Override
                        public void onPageScrollStateChanged(int state) {

                        }
                    });
                    // Auto-play starts only when there are two or more ads.
                    if (deviceItem.getDeviceAdvertisementList().size() > 1) {
                        viewPager.setContext(activity);
                        viewPager.startTimer();
                    }

                    deviceViewHolder.binding.headerLayout.setVisibility(View.VISIBLE);
                    // The unread-ad count is shown with its blink animator started. Its text is 11
                    // sp for counts below 10 and 8 sp from 10 up.
                    if(deviceItem.getUnReadAdvertiseCount() > 0){
                        ObjectAnimator alphaAnimator = startBlinkAnimation(deviceViewHolder.binding.titleText);
                        deviceViewHolder.binding.titleText.setText("" + deviceItem.getUnReadAdvertiseCount());
                        if(deviceItem.getUnReadAdvertiseCount() < 10){
                            deviceViewHolder.binding.titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11f);
                        }
                        else {
                            deviceViewHolder.binding.titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 8f);
                        }
                        deviceViewHolder.binding.titleText.setVisibility(View.VISIBLE);
                        alphaAnimator.start();
                    }
                    else {
                        deviceViewHolder.binding.titleText.setText("");
                        deviceViewHolder.binding.titleText.setVisibility(View.GONE);
                    }
                }
                else {
                    deviceViewHolder.binding.headerLayout.setVisibility(View.GONE);
                    deviceViewHolder.binding.titleText.setText("");
                    deviceViewHolder.binding.titleText.setVisibility(View.GONE);
                    deviceViewHolder.binding.webFooter.removeAllViews();
                    deviceViewHolder.binding.webFooter.setVisibility(View.GONE);
                }

                // A name stored for this login and sn under the key "rename_for_" + login + "_" +
                // sn overrides the device name. If there is no login name or no stored value,
                // getName is used.
                String videoLogin = PreferenceUtils.getString(activity, "login_username", "");

                String deviceName = "";
                if (!TextUtils.isEmpty(videoLogin)) {
                    deviceName = PreferenceUtils.getString(activity, "rename_for_" + videoLogin + "_" + deviceItem.getSn(), "");
                }

                if (TextUtils.isEmpty(deviceName)) {
                    deviceName = deviceItem.getName();
                }
                // Both badges shrink their text once the count reaches two digits: deleteText to 8
                // sp and hintText to 9 sp.
                if (deviceItem.getUnReadEventsCount() < 10){
                    deviceViewHolder.binding.deleteText.setTextSize(TypedValue.COMPLEX_UNIT_SP,11f);
                }else {
                    deviceViewHolder.binding.deleteText.setTextSize(TypedValue.COMPLEX_UNIT_SP,8f);
                }
                if (deviceItem.getUnReadCount() < 10){
                    deviceViewHolder.binding.hintText.setTextSize(TypedValue.COMPLEX_UNIT_SP,11f);
                }else {
                    deviceViewHolder.binding.hintText.setTextSize(TypedValue.COMPLEX_UNIT_SP,9f);
                }
                // SD-card devices that report no free size and no total size show deleteIcon in
                // place of the event count. Otherwise a positive count is shown, and any count of
                // 100 or more is shown as "99+".
                if (deviceItem.isSDCardSupport() && deviceItem.getSdFreeSize() <= 0 && deviceItem.getSdSize() <= 0){
                    deviceViewHolder.binding.deleteIcon.setVisibility(View.VISIBLE);
                    deviceViewHolder.binding.deleteText.setVisibility(View.GONE);
                }else {
                    deviceViewHolder.binding.deleteIcon.setVisibility(View.GONE);
                    if (deviceItem.getUnReadEventsCount() > 0){
                        deviceViewHolder.binding.deleteText.setVisibility(View.VISIBLE);
                        if (deviceItem.getUnReadEventsCount() > 99){
                            deviceViewHolder.binding.deleteText.setText("99+");
                        }else {
                            deviceViewHolder.binding.deleteText.setText(""+deviceItem.getUnReadEventsCount());
                        }
                    }else {
                        deviceViewHolder.binding.deleteText.setVisibility(View.GONE);
                        deviceViewHolder.binding.deleteText.setText("");
                    }
                }

                if (deviceItem.getInit() == 0){
                    deviceViewHolder.binding.timeText.setText(deviceName + activity.getResources().getString(R.string.dev_ready));
                }else {
                    deviceViewHolder.binding.timeText.setText(deviceName);
                }
                deviceViewHolder.binding.timeText.setText(deviceName);

                deviceViewHolder.binding.statusLayout.setOnClickListener(view -> showPreviewLoading(deviceViewHolder,view));

                deviceViewHolder.binding.deviceCover.setOnClickListener(view -> onPreviewClick(deviceItem, view));

                if (deviceItem.isOwner()) {
                    deviceViewHolder.binding.leftButton.setBackgroundResource(R.mipmap.item_more_5seleced);
                } else {
                    deviceViewHolder.binding.leftButton.setBackgroundResource(R.mipmap.item_more_5);
                }

                deviceViewHolder.binding.ledIcon.setVisibility(View.GONE);

                // Reads the cached snapshot for this sn. The file starts with the headerMagic
                // prefix, so decoding begins after it. A missing file, a read error or data that
                // cannot be decoded leaves defaultBmp null.
                Bitmap defaultBmp = null;
                String file = AppUtils.getCachePath((activity)) + ApiUrls.liveViewCoverPath + deviceItem.getSn() + ".livehome";
                if (new File(file).exists()) {
                    try {
                        byte[] bytes = AppUtils.readFileBytes(file);
                        defaultBmp = BitmapFactory.decodeByteArray(bytes, headerMagic.length, bytes.length - headerMagic.length);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                Bitmap avatarBmp = null;
                // The second snapshot, with "2" before the extension, goes into avatarImage, but
                // only on dual-camera devices.
                file = AppUtils.getCachePath((activity)) + ApiUrls.liveViewCoverPath + deviceItem.getSn() + "2.livehome";
                if (new File(file).exists()) {
                    try {
                        byte[] bytes = AppUtils.readFileBytes(file);
                        avatarBmp = BitmapFactory.decodeByteArray(bytes, headerMagic.length, bytes.length - headerMagic.length);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // True when getDualcamera is 1. It shows modeLayout here and later selects the
                // two-channel history screen.
                boolean isDC = deviceItem.getDualcamera() == 1;

                deviceViewHolder.binding.modeLayout.setVisibility(isDC ? View.VISIBLE : View.GONE);
                deviceViewHolder.binding.cancelText.setText(String.valueOf(deviceItem.getVisitors()));
                deviceViewHolder.binding.errorText.setText(String.valueOf(deviceItem.getDelivered()));

                deviceViewHolder.binding.modeLayout.setOnClickListener(view -> onEmptyClick(view));

                deviceViewHolder.binding.webLayout.setOnClickListener(view -> openVisitorHistory(deviceItem, view));

                deviceViewHolder.binding.sirenLayout.setOnClickListener(view -> openDeliveredHistory(deviceItem, view));

                if (avatarBmp != null) {
                    if (isDC) {
                        deviceViewHolder.binding.avatarImage.setImageBitmap(avatarBmp);
                    }
                }


                // isZ20Model devices show the cover only at status 1 and otherwise show the status
                // layout. INVISIBLE keeps the cover's space in the layout. Other models always
                // show the cover, with the default image when there is no snapshot.
                if (DoorbellApplication.isZ20Model(deviceItem.getOem())) {
                    if (deviceItem.getStatus() == 1) {
                        deviceViewHolder.binding.deviceCover.setScaleType(ImageView.ScaleType.FIT_XY);
                        if (null != defaultBmp) {
                            deviceViewHolder.binding.deviceCover.setImageBitmap(defaultBmp);
                        }
                        deviceViewHolder.binding.statusLayout.setVisibility(View.GONE);
                        deviceViewHolder.binding.deviceCover.setVisibility(View.VISIBLE);
                    } else {
                        deviceViewHolder.binding.statusLayout.setVisibility(View.VISIBLE);
                        deviceViewHolder.binding.deviceCover.setVisibility(View.INVISIBLE);
                    }
                } else {
                    deviceViewHolder.binding.deviceCover.setVisibility(View.VISIBLE);
                    deviceViewHolder.binding.statusLayout.setVisibility(View.GONE);
                    if (defaultBmp == null) {
                        deviceViewHolder.binding.deviceCover.setScaleType(ImageView.ScaleType.FIT_XY);
                        deviceViewHolder.binding.deviceCover.setImageResource(R.mipmap.view_default);
                    } else {
                        deviceViewHolder.binding.deviceCover.setScaleType(ImageView.ScaleType.FIT_XY);
                        // The plain snapshot is shown only when status is 1 or more and the LED is
                        // not on. For example, status 0, or a device with its LED on, gets the
                        // blurred cover.
                        if (deviceItem.getStatus() >= 1 && deviceItem.getLedState() != 1) {
                            deviceViewHolder.binding.deviceCover.setImageBitmap(defaultBmp);
                        } else {
                            deviceViewHolder.binding.deviceCover.setImageBitmap(blurBitmap(defaultBmp));
                        }
                    }
                }

                // Mode 6 hides the device icon. isZ20Model devices show it only at status 1, and
                // other models always show it. Glide loads the icon image into this view further
                // below.
                if (deviceItem.getMode() == 6) {
                    deviceViewHolder.binding.sirenIcon.setVisibility(View.GONE);
                } else {
                    if (DoorbellApplication.isZ20Model(deviceItem.getOem())) {
                        if (deviceItem.getStatus() == 1) {
                            deviceViewHolder.binding.sirenIcon.setVisibility(View.VISIBLE);
                        } else {
                            deviceViewHolder.binding.sirenIcon.setVisibility(View.GONE);
                        }
                    } else {
                        deviceViewHolder.binding.sirenIcon.setVisibility(View.VISIBLE);
                    }
                }

                // A fresh blink animator replaces the previous bind's on every bind. It starts only
                // when there are unread items, and is cancelled otherwise.
                ObjectAnimator alphaAnimator = startBlinkAnimation(deviceViewHolder.binding.hintText);
                if (deviceItem.getUnReadCount() > 0) {
                    deviceViewHolder.binding.overlay.setVisibility(View.VISIBLE);
                    deviceViewHolder.binding.hintText.setText("" + deviceItem.getUnReadCount());
                    deviceViewHolder.binding.hintText.setVisibility(View.VISIBLE);
                    alphaAnimator.start();
                } else {
                    deviceViewHolder.binding.overlay.setVisibility(View.GONE);
                    deviceViewHolder.binding.hintText.setVisibility(View.GONE);
                    alphaAnimator.cancel();
                }

                // The more button goes through onMoreClick, so a forced upgrade takes the tap
                // before settings can open.
                deviceViewHolder.binding.leftButton.setOnClickListener(view -> onMoreClick(deviceItem, view));

                deviceViewHolder.binding.footerLayout2.setOnClickListener(view -> onAltSettingsClick(deviceItem, view));
                boolean isDualCamera = isDC;
                // Opens history for this device alone, passed as a one-item list under
                // intentDevicesAction together with FROM_WHERE "FROM_DEVICES".
                deviceViewHolder.binding.powerSwitchLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ArrayList<Device> devices = new ArrayList<>();
                        devices.add(deviceItem);

                        Intent intent = new Intent();
                        // SD-card devices must pass four checks in order: mode 6, status 3, a busy
                        // check (status 1 with mode 2, for devices that are not isAmbaDevice), and
                        // then status 0 or below. Each failing check ends the tap with a toast.
                        if (deviceItem.isSDCardSupport()) {
                            if (deviceItem.getMode() == 6) {
                                // upgrading now
                                ToastUtils.showToast(activity, R.string.firmware_update_tips, Toast.LENGTH_LONG);
                                return;
                            } else if (deviceItem.getStatus() == 3) {
                                ToastUtils.showToast(activity, R.string.device_switch_status, Toast.LENGTH_LONG);
                                return;
                            } else if (deviceItem.getStatus() == 1 && deviceItem.getMode() == 2 && !DoorbellApplication.isAmbaDevice(deviceItem)) {
                                ToastUtils.showToast(activity, R.string.device_busy, Toast.LENGTH_LONG);
                                return;
                            } else if (deviceItem.getStatus() <= 0) {
                                ToastUtils.showToast(activity, R.string.device_offline, Toast.LENGTH_LONG);
                                return;
                            }

                            intent.setClass(activity, HistoricalVideosSupportSDCardPro.class);
                        } else {
                            // Devices without an SD card choose by model family first (isZ20Model
                            // or isZ30Family), then by the dual-camera flag.
                            if (DoorbellApplication.isZ20Model(deviceItem.getOem()) || DoorbellApplication.isZ30Family(deviceItem.getOem())) {
                                intent.setClass(activity, HistoricalVideosForPlayOnlineJs2.class);
                            } else if (isDualCamera) {
                                intent.setClass(activity, Historical2ChannelVideosForPlayOnline.class);
                            } else {
                                intent.setClass(activity, Historical2VideosForPlayOnline.class);
                            }
                        }

                        intent.putParcelableArrayListExtra(DoorbellApplication.intentDevicesAction, devices);
                        intent.putExtra("FROM_WHERE", "FROM_DEVICES");
                        activity.startActivity(intent);
                    }
                });

                // The unread areas get click handlers only when loginRole is defaultRole.
                if (DoorbellApplication.loginRole == DoorbellApplication.defaultRole) {
                    deviceViewHolder.binding.listLayout.setOnClickListener(view -> onUnreadLeftClick(deviceItem, view));
                    deviceViewHolder.binding.bottomLayout.setOnClickListener(view -> onUnreadRightClick(deviceItem, view));
                }

                // For any given OEM, the placeholder and the error image are the same icon:
                // device_item_icon_m when useMIcon is true, and device_item_icon_d otherwise.
                RequestOptions options = new RequestOptions();
                options.placeholder(DoorbellApplication.useMIcon(deviceItem.getOem()) ? R.mipmap.device_item_icon_m : R.mipmap.device_item_icon_d);
                options.error(!DoorbellApplication.useMIcon(deviceItem.getOem()) ? R.mipmap.device_item_icon_d : R.mipmap.device_item_icon_m);

                Glide.with(activity).load(deviceItem.getIconImg()).apply(options)
                        .into(deviceViewHolder.binding.sirenIcon);

                // Mode 6 shows the blue tip and shareText. State 3 or 4 sets the upgrade label
                // followed by "..." and updatePro with "%", state 16 or 18 sets the rebooting
                // text, and other states do not set the text.
                if (deviceItem.getMode() == 6) {
                    deviceViewHolder.binding.tipText.setBackgroundResource(R.drawable.btn_blue_bg);
                    deviceViewHolder.binding.tipText.setVisibility(View.VISIBLE);
                    deviceViewHolder.binding.tipLayout.setVisibility(View.VISIBLE);
                    deviceViewHolder.binding.shareText.setVisibility(View.VISIBLE);
                    if (deviceItem.getState() == 3 || deviceItem.getState() == 4) {
                        deviceViewHolder.binding.shareText.setText(activity.getResources().getString(R.string.preview_mode_upgrad) + "..." + deviceItem.getUpdatePro() + "%");
                    }
                    else if(deviceItem.getState() == 16 || deviceItem.getState() == 18){
                        deviceViewHolder.binding.shareText.setText(activity.getResources().getString(R.string.device_rebooting));
                    }
                } else {
                    deviceViewHolder.binding.shareText.setVisibility(View.GONE);
                    // Status 1 gives a blue tip and status 2 a green tip. Status -1 and 3 show the
                    // loading view and make the tip INVISIBLE, which keeps its space. Any other
                    // status gives a gray tip. Every branch except -1/3 hides the loading view.
                    switch (deviceItem.getStatus()) {
                        case 1:
                            deviceViewHolder.binding.loadingView.setVisibility(View.GONE);
                            deviceViewHolder.binding.tipText.setBackgroundResource(R.drawable.btn_blue_bg);
                            deviceViewHolder.binding.tipText.setVisibility(View.VISIBLE);
                            deviceViewHolder.binding.tipLayout.setVisibility(View.VISIBLE);
                            break;
                        case 2:
                            deviceViewHolder.binding.loadingView.setVisibility(View.GONE);
                            deviceViewHolder.binding.tipText.setBackgroundResource(R.drawable.btn_green_bg);
                            deviceViewHolder.binding.tipText.setVisibility(View.VISIBLE);
                            deviceViewHolder.binding.tipLayout.setVisibility(View.VISIBLE);
                            break;
                        case -1:
                        case 3:
                            if (deviceViewHolder.binding.loadingView.getVisibility() != View.VISIBLE) {
                                deviceViewHolder.binding.loadingView.setVisibility(View.VISIBLE);
                            }
                            if (deviceViewHolder.binding.tipText.getVisibility() != View.INVISIBLE) {
                                deviceViewHolder.binding.tipLayout.setVisibility(View.INVISIBLE);
                                deviceViewHolder.binding.tipText.setVisibility(View.INVISIBLE);
                            }
                            break;
                        default:
                            deviceViewHolder.binding.loadingView.setVisibility(View.GONE);
                            deviceViewHolder.binding.tipText.setBackgroundResource(R.drawable.btn_gray_big_bg);
                            deviceViewHolder.binding.tipText.setVisibility(View.VISIBLE);
                            deviceViewHolder.binding.tipLayout.setVisibility(View.VISIBLE);
                            break;
                    }
                }

                // Runs after the switch, so for isZ20Model devices it overrides the tip: blue at
                // status 1, and tip and loading view hidden otherwise.
                if (DoorbellApplication.isZ20Model(deviceItem.getOem())) {
                    if (deviceItem.getStatus() == 1) {
                        deviceViewHolder.binding.tipText.setBackgroundResource(R.drawable.btn_blue_bg);
                        deviceViewHolder.binding.tipText.setVisibility(View.VISIBLE);
                        deviceViewHolder.binding.tipLayout.setVisibility(View.VISIBLE);
                    } else {
                        deviceViewHolder.binding.tipLayout.setVisibility(View.GONE);
                        deviceViewHolder.binding.loadingView.setVisibility(View.GONE);
                    }
                }

                // editButton is shown only to tester logins on devices that are not isZ20Model and
                // not in mode 6, and that have all three firmware fields set.
                if (DoorbellApplication.isZ20Model(deviceItem.getOem())
                        || deviceItem.getMode() == 6
                        || TextUtils.isEmpty(deviceItem.getMcuVer())
                        || TextUtils.isEmpty(deviceItem.getFirmwareVer())
                        || TextUtils.isEmpty(deviceItem.getDownloadURL())
                        || DoorbellApplication.loginUserRole != DoorbellApplication.ROLE_TESTER) {
                    deviceViewHolder.binding.editButton.setVisibility(View.GONE);
                } else {
                    deviceViewHolder.binding.editButton.setVisibility(View.VISIBLE);
                }

                if (DoorbellApplication.isApkOutdated(deviceItem, activity)) {
                    deviceViewHolder.binding.closeButton.setVisibility(View.VISIBLE);
                } else {
                    deviceViewHolder.binding.closeButton.setVisibility(View.GONE);
                }
                // Only full binds touch this part. A device with a cloud product id gets zero
                // cover radii, the purchase preview and a visible avatarFrame. Any other device
                // gets 10 dp for the last two radii and a hidden frame.
                if(isRefresh == false){
                    if (deviceItem.getExpandItemClick() != null
                            && deviceItem.getExpandItemClick().getData() != null
                            && deviceItem.getExpandItemClick().getData().getCloudProductId() != null) {
                        deviceViewHolder.binding.deviceCover.setCornerRadii(0,0,0,0);
                        // The sn stored in the WebView's tag records which device the WebView last
                        // loaded. Rebinding the same device therefore does not reload the page,
                        // while a recycled card that now shows another device does.
                        if (!Objects.equals((String) deviceViewHolder.binding.help.getTag(), deviceItem.getSn())) {
                            DebugLog.logError("nice", "=======:" + deviceItem.getSn());
                            deviceViewHolder.binding.help.setTag(deviceItem.getSn());
                            loadWebPreview(deviceViewHolder.binding.help,deviceItem.getSn(),deviceViewHolder.binding.arrowIcon2);
                        }
                        deviceViewHolder.binding.arrowIcon2.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                openPurchase(deviceItem);
                            }
                        });
                        deviceViewHolder.binding.avatarFrame.setVisibility(View.VISIBLE);
                    }else {
                        deviceViewHolder.binding.deviceCover.setCornerRadii(0, 0, ScreenUtils.dpToPx(activity, 10f), ScreenUtils.dpToPx(activity, 10f));
                        deviceViewHolder.binding.avatarFrame.setVisibility(View.GONE);
                    }
                }
                deviceViewHolder.binding.editButton.setOnClickListener(view -> onCloudSettingsClick(deviceItem, view));

                // The SD-to-cloud button shows when upgradeCloud is 1 and mode is not 6; otherwise
                // it is hidden.
                if (deviceItem.getUpgradeCloud() == 1 && deviceItem.getMode() != 6) {
                    deviceViewHolder.binding.shareButton.setVisibility(View.VISIBLE);
                } else {
                    deviceViewHolder.binding.shareButton.setVisibility(View.GONE);
                }

                deviceViewHolder.binding.shareButton.setOnClickListener(view -> openSdCardUpgrade(deviceItem, view));

                deviceViewHolder.binding.closeButton.setOnClickListener(view -> openHelpPage(view));

                // The Wi-Fi and battery icons are chosen by AppUtils from the device's signal
                // value and the device itself.
                deviceViewHolder.binding.muteIcon.setImageResource(AppUtils.getWifiSingleIcon(deviceItem.getWifi()));
                deviceViewHolder.binding.batteryIcon.setImageResource(AppUtils.getDeviceBatteryIcon(deviceItem));

                deviceViewHolder.binding.signalLabel.setVisibility(View.VISIBLE);
                deviceViewHolder.binding.batteryIcon.setVisibility(View.VISIBLE);
                // The binding views are mapped onto updateBatteryView's parameters: signalLabel
                // shows the percent, signalText the low value, signalIcon the pulsing warning
                // icon, and deviceInfoLayout the low-battery footer.
                updateBatteryView(deviceViewHolder.binding.signalLabel, deviceViewHolder.binding.signalText,
                        deviceViewHolder.binding.batteryIcon, deviceViewHolder.binding.signalIcon,
                        deviceViewHolder.binding.arrowIcon1, deviceViewHolder.binding.bodyLayout, deviceViewHolder.binding.deviceInfoLayout,
                        deviceItem);

                // nameText is visible only when getExceptionPir is 1.
                deviceViewHolder.binding.nameText.setVisibility(deviceItem.getExceptionPir() == 1 ? View.VISIBLE : View.GONE);
            } catch (Exception er) {
                DebugLog.logDebug("adapter", er.getMessage());
            }
        }
    }
    /**
     * When both DoorbellApplication flags are set, the H5 purchase page opens; otherwise the
     * native online purchase screen opens. Both screens receive the device and
     * DEVICE_ITEM_PURCHASE true.
     */
    private void openPurchase(Device deviceItem) {
        if (DoorbellApplication.isGooglePlayAvailable && DoorbellApplication.isLedOn) {
            Intent intent = new Intent(activity, PurchaseServiceH5Activity.class);
            intent.putExtra("DEVICE_EXTRA", deviceItem);
            intent.putExtra("DEVICE_ITEM_PURCHASE", true);
            activity.startActivity(intent);
        } else {
            Intent intent = new Intent(activity, PurchaseOnlineActivity.class);
            intent.putExtra("DEVICE_EXTRA", deviceItem);
            intent.putExtra("DEVICE_ITEM_PURCHASE", true);
            activity.startActivity(intent);
        }
    }

    /**
     * Loads the device animation page into the given WebView and returns that same WebView. The
     * URL is h5DeviceAnimationUrl + "index.html?token=<token>&event=3&sn=<sn>". JavaScript, DOM
     * storage and mixed-content compatibility are enabled, and caching is off so each load fetches
     * the page. A JsBridge is exposed under the name "android" so the page can call toPurchase,
     * and either error callback hides the WebView.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private WebView loadWebPreview(WebView WebView,String sn,View view) {
        String url = ApiUrls.h5DeviceAnimationUrl + "index.html?token=" + token
                + "&event=" + 3 + "&sn=" + sn;
        WebSettings webSettings = WebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setLoadsImagesAutomatically(true);
        /** * 设置默认字体编码 */
        webSettings.setDefaultTextEncodingName("utf-8");
        /** * 设置WebView的缓存模式 */
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        WebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        WebView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        // 添加JS交互接口
        WebView.addJavascriptInterface(new JsBridge(), "android");
        WebView.loadUrl(url);
        DebugLog.logError("JJJJJJ", "" + url);

        WebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                WebView.setVisibility(View.GONE);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                WebView.setVisibility(View.GONE);
            }
        });
        return WebView;
    }

    class JsBridge {
        @JavascriptInterface
        public void toPurchase(String sn) {
            DebugLog.logError("aaaa", "");
            Device deviceItem = new Device();
            deviceItem.setSn(sn);
            int index = devices.indexOf(deviceItem);
            if (devices == null || index < 0) {
                return;
            }

            Device d1 = devices.get(devices.indexOf(deviceItem));
            if (d1 == null || d1.getSn() == null) {
                return;
            } else {
                openPurchase(d1);
            }
        }
    }

    /**
     * The header type wraps the single stored header view. Every other type inflates item_device
     * through DataBindingUtil, which supplies the binding the holder keeps.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        if (viewType == TYPE_HEADER) {
            HeaderViewHolder headerViewHolder = new HeaderViewHolder(headerViews.get(0));
            return headerViewHolder;
        } else {
            DeviceViewHolder viewHolder = new DeviceViewHolder(DataBindingUtil.inflate(LayoutInflater.from(viewGroup.getContext()), R.layout.item_device, viewGroup, false));
            return viewHolder;
        }
    }

    /**
     * The header stays fixed: a drop onto position 0 is refused, and positions outside the device
     * range are ignored. The device is moved by adjacent swaps on list indices. With a header,
     * moving from 1 to 3 gives list indices 0 to 2 and swaps (0,1) then (1,2), so A B C becomes B
     * C A. Moving from 3 to 1 swaps (2,1) then (1,0), so A B C becomes C A B. notifyItemMoved then
     * uses the adapter positions.
     */
    @Override
    public void onMove(int fromPosition, int toPosition) {

        // 处理header问题
        if (hasHeader()) {
            if (toPosition == 0) {
                return;
            }
        }

        final int itemSuffixSize = getItemCount();
        // 有header时首位不参与拖动
        int minPosition = hasHeader() ? 1 : 0;
        if (fromPosition < minPosition || toPosition < minPosition
                || fromPosition >= itemSuffixSize || toPosition >= itemSuffixSize) {
            return;
        }

        int headerSize = getHeaderCount();
        int from = fromPosition;
        int to = toPosition;
        if (hasHeader()) {
            from = fromPosition - headerSize;
        }

        if (hasHeader()) {
            to = toPosition - headerSize;
        }

        if (fromPosition < toPosition) {
            for (int i = from; i < to; i++) {
                if (i < devices.size()) {
                    Collections.swap(devices, i, i + 1);
                }
            }
        } else {
            for (int i = from; i > to; i--) {
                if (i < devices.size()) {
                    Collections.swap(devices, i, i - 1);
                }
            }
        }
        notifyItemMoved(fromPosition, toPosition);
    }

    /**
     * Replaces any existing header with this view, so the adapter keeps at most one, and announces
     * an insertion at position 0.
     */
    public void addHeader(View headerView) {
        headerViews.clear();
        headerViews.add(headerView);
        notifyItemInserted(0);
    }

    public void stopLedTimers() {
        // Every countdown tracked in ledViewMap is stopped and forgotten, so the rebind that
        // follows starts each lit device's countdown afresh from the reloaded list.
        if (null != ledViewMap && ledViewMap.size() > 0) {
            for (LedTextView view : ledViewMap.values()) {
                view.stopCountdown();
            }
            ledViewMap.clear();
        }
    }
}
