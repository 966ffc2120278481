/*
 * Shows a cloud storage purchase dialog offering one or two plans built from SkuItem entries for a
 * device. show stores the activity, device, listener and countdown flag in static fields before
 * bindPlanOptions fills each plan through bindPlan, which reads those fields. With the countdown
 * enabled, the close button stays hidden while a static Handler ticks a seconds label down and
 * then reveals the button. A plan's button leads to onPurchaseClick, which checks the device's
 * subscription and records the chosen SKU in preferences.
 */
package com.garmelix.doorbell.widget;

import app.billing.DevicesPresenter2;
import app.util.AppUtils;
import app.util.PreferenceUtils;
import sku.list.SkuItem;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dravivia.garmelix.R;
import com.garmelix.doorbell.bean.Device;

import java.util.List;

import org.json.JSONObject;

public class HistoricalVideoPlayer {

    /**
     * All state is static, so only one dialog exists at a time and each show overwrites the
     * previous views, device and listener.
     */
    private static Dialog dialog;
    static Activity activity;
    private static boolean countdownEnabled;
    private static DevicesPresenter2 purchaseListener;
    private static Device device;
    private static ImageButton closeButton;
    private static TextView delayText;
    /**
     * Seconds left on the close-button countdown, reset to 5 by startCountdown.
     */
    static int delay = 5;
    private static TextView title;

    static Handler handler = new Handler() {
        @SuppressLint("HandlerLeak")
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Message 1 is the only kind used. While delay is 2 to 5 it decrements, shows the new
            // value and queues the next tick 1 s later; once delay is 1, the next tick shows the
            // close button. The label reads 5S, 4S, 3S, 2S, 1S, and the button appears about five
            // seconds after startCountdown.
            if (msg.what == 1) {
                if (delay > 1 && delay <= 5) {
                    delay--;
                    delayText.setText(delay + "S");
                    Bundle bundle = msg.getData();
                    Message msg2 = new Message();
                    msg2.what = 1;
                    msg2.setData(bundle);
                    handler.sendMessageDelayed(msg2, 1000);
                } else {
                    closeButton.setVisibility(View.VISIBLE);
                    delayText.setVisibility(View.GONE);
                }
            }
        }
    };

    public static void dismissDialog() {
        try {
            if (dialog != null) {
                dialog.dismiss();
                dialog = null;
            }
        } catch (Exception ignored) {
        }
    }

    private static void onCloseClick(View v) {
        dismissDialog();
    }

    private static void bindPlan(SkuItem skuItem, TextView servicePriceDay, TextView serviceCycleDay, TextView purchasePrice, TextView purchasePriceAverage, Button btnPurchase) {
        String price = "";
        int freeCount = 0;
        int day = 0;
        int cycleDay = 0;
        // Without a product every value keeps its default, so the plan shows 0 days, an empty
        // price and the one-month label.
        if (skuItem.getProduct() != null) {
            price = skuItem.getProduct().getPrice();
            freeCount = skuItem.getFreeCount();
            day = skuItem.getDays();
            cycleDay = skuItem.getCycleCount();
        }
        servicePriceDay.setText("" + day);
        serviceCycleDay.setText("" + cycleDay);
        String strTime = "";
        // Maps the day count to a period label: over 180 days gives one year, 91 to 180 six
        // months, 31 to 90 three months, and anything else one month; for example, 365 gives one
        // year and 90 gives three months.
        if (day > 180) {
            strTime = activity.getString(R.string.time_one_year);
        } else if (day > 90) {
            strTime = String.format(activity.getString(R.string.time_month), "6");
        } else if (day > 30) {
            strTime = String.format(activity.getString(R.string.time_month), "3");
        } else {
            strTime = activity.getString(R.string.time_one_month);
        }
        strTime += " " + price;
        purchasePrice.setText(strTime);
        // Any exception in this block, such as a price whose number does not parse, hides the
        // per-day average line; s must parse as a double, and currency is placed before the
        // per-day figure.
        try {
            String s = AppUtils.normalizeDecimal(price).toString();
            String currency = AppUtils.stripNumbers(price).toString();
            Double d0 = Double.parseDouble(s) / (double) day;
            d0 = ToastUtils.roundTo3Decimals(d0);
            Double t = Double.parseDouble(s);
            // Rounding can leave rate times days below the total, so the rate climbs by 0.001
            // until it covers the total. For example, 10 over 30 days: if rounding yields 0.333,
            // then 0.333*30 = 9.99 < 10, so one step gives 0.334. The final rounding clears drift
            // from the repeated additions.
            if (d0 * day < t) {
                do {
                    d0 += 0.001;
                }
                while (d0 * day < t);
                d0 = ToastUtils.roundTo3Decimals(d0);
            }
            String value = AppUtils.fixDecimalSeparator(d0.toString(), price);
            purchasePriceAverage.setText(String.format(activity.getString(R.string.online_purchase_purchase_price_average), currency + value));
        } catch (Exception e) {
            purchasePriceAverage.setVisibility(View.GONE);
        }
        // title is one shared view, so with two plans the second plan's free count decides the
        // heading.
        if (freeCount <= 0) {
            btnPurchase.setText(activity.getString(R.string.purchase_txt));
            title.setText(R.string.cloud_storage_service);
        } else {
            title.setText(R.string.history_purchase_free);
            btnPurchase.setText(String.format(activity.getString(R.string.online_purchase_btn_purchase), freeCount));
        }
        // Each button captures its own SkuItem, so the two plans' buttons act independently.
        final SkuItem fSkuItem = skuItem;
        btnPurchase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onPurchaseClick(fSkuItem);
            }
        });
    }

    /**
     * Shows the cloud storage purchase dialog for up to two plans.
     */
    // The playback screens open the same plan dialog under these names
    public static void showPurchaseDialog(Activity activity, List<SkuItem> skuItems, Device device1, DevicesPresenter2 listener, boolean isEnabled) {
        show(activity, skuItems, device1, listener, isEnabled);
    }

    public static void showCloudServiceDialog(Activity activity, List<SkuItem> skuItems, Device device1, DevicesPresenter2 listener, boolean isEnabled) {
        show(activity, skuItems, device1, listener, isEnabled);
    }

    public static void showPlanDialog(Activity activity, List<SkuItem> skuItems, Device device1, DevicesPresenter2 listener, boolean isEnabled) {
        show(activity, skuItems, device1, listener, isEnabled);
    }

    /**
     * skuItems must hold at least one entry, since index 0 is read, and only the first two are
     * shown. Any earlier dialog is closed, and the static fields are set before binding, because
     * bindPlan and onPurchaseClick read them.
     */
    public static void show(Activity activity, List<SkuItem> skuItems, Device device1, DevicesPresenter2 listener, boolean isEnabled) {
        dismissDialog();
        HistoricalVideoPlayer.activity = activity;
        HistoricalVideoPlayer.device = device1;
        HistoricalVideoPlayer.countdownEnabled = isEnabled;
        HistoricalVideoPlayer.purchaseListener = listener;
        dialog = new Dialog(activity, R.style.MyProgressDialogDimEnabled);
        // Back is consumed by isBackKey and outside taps are off, so the close button is the only
        // exit.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        LayoutInflater inflater = activity.getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_history_purchase, null);
        dialog.setContentView(view);

        closeButton = view.findViewById(R.id.btn_close);
        delayText = view.findViewById(R.id.purchase_delay);
        title = view.findViewById(R.id.history_purchase_title);

        closeButton.setOnClickListener(v -> onCloseClick(v));
        // The second plan's row is made visible only when a second SkuItem exists.
        if (skuItems.size() > 1) {
            LinearLayout purchaseLayout2 = view.findViewById(R.id.purchase_layout2);
            purchaseLayout2.setVisibility(View.VISIBLE);
        }
        bindPlanOptions(view, skuItems);
        dialog.setOnKeyListener((di, keyCode, event) -> isBackKey(di, keyCode, event));
        dialog.show();
    }

    private static void onPurchaseClick(SkuItem skuItem) {
        boolean isPurchased = false;
        if (device != null) {
            // Status 1 with a non-empty subscription ID counts as already subscribed: a toast is
            // shown and nothing is recorded.
            if (device.getSubscriptionStatus() == 1 && !TextUtils.isEmpty((device.getSubscriptionID()))) {
                isPurchased = true;
            }
        }
        if (isPurchased) {
            ToastUtils.showToastById(activity, R.string.cloud_service_purchased, Toast.LENGTH_LONG);
            return;
        }
        // Stores the device serial and SKU as JSON under a per-device preference key, preferring
        // the alternate product's SKU over the main one; errors while building or saving are
        // ignored.
        if (purchaseListener != null && skuItem != null) {
            if (skuItem.getAltProduct() != null) {
                try {
                    JSONObject obj = new JSONObject();
                    obj.put("deviceSN", device.getSn());
                    obj.put("sku", skuItem.getAltProduct().getSku());
                    PreferenceUtils.putString2(activity, "LAST_START_PURCHASE_INFO_NEW_" + device.getSn(), obj.toString());
                } catch (Exception e) {
                }
            } else if (skuItem.getProduct() != null) {
                try {
                    JSONObject obj = new JSONObject();
                    obj.put("deviceSN", device.getSn());
                    obj.put("sku", skuItem.getProduct().getSku());
                    PreferenceUtils.putString2(activity, "LAST_START_PURCHASE_INFO_NEW_" + device.getSn(), obj.toString());
                } catch (Exception e) {
                }
            }
        }
    }

    private static boolean isBackKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return false;
    }

    public static void startCountdown() {
        // Removing pending ticks first keeps a repeated call from running two countdowns at once.
        handler.removeMessages(1);
        delay = 5;
        delayText.setText(delay + "S");

        Bundle bundle = new Bundle();
        Message msg = new Message();
        msg.what = 1;
        msg.setData(bundle);
        handler.sendMessageDelayed(msg, 1000);
    }

    private static void bindPlanOptions(View view, List<SkuItem> skuItems) {
        TextView servicePriceDay1 = (TextView) view.findViewById(R.id.service_day1);
        TextView serviceCycleDay1 = (TextView) view.findViewById(R.id.cycle_day1);
        TextView purchasePriceAverage1 = (TextView) view.findViewById(R.id.purchase_price_average1);
        TextView purchasePrice1 = (TextView) view.findViewById(R.id.purchase_price1);
        Button btnPurchase1 = (Button) view.findViewById(R.id.btn_purchase1);
        SkuItem skuItem1 = skuItems.get(0);
        bindPlan(skuItem1, servicePriceDay1, serviceCycleDay1, purchasePrice1, purchasePriceAverage1, btnPurchase1);
        if (skuItems.size() > 1) {
            TextView servicePriceDay2 = (TextView) view.findViewById(R.id.service_day2);
            TextView serviceCycleDay2 = (TextView) view.findViewById(R.id.cycle_day2);
            TextView purchasePriceAverage2 = (TextView) view.findViewById(R.id.purchase_price_average2);
            TextView purchasePrice2 = (TextView) view.findViewById(R.id.purchase_price2);
            Button btnPurchase2 = (Button) view.findViewById(R.id.btn_purchase2);
            SkuItem skuItem2 = skuItems.get(1);
            bindPlan(skuItem2, servicePriceDay2, serviceCycleDay2, purchasePrice2, purchasePriceAverage2, btnPurchase2);
        }
        if (countdownEnabled) {
            closeButton.setVisibility(View.GONE);
            delayText.setVisibility(View.VISIBLE);
            startCountdown();
        } else {
            closeButton.setVisibility(View.VISIBLE);
            delayText.setVisibility(View.GONE);
        }
    }
}
