/*
 * Shows a modal offer dialog with one or two cloud-storage subscription options for a device, and
 * starts a store billing flow when an option's button is tapped. All state lives in static fields,
 * so only one such dialog exists at a time. showProgressDialog first closes any previous dialog,
 * then stores the activity, device, delay flag and presenter that updateView, setPurchaseView and
 * startBill read later. updateView fills each option through setPurchaseView. When the delay flag
 * is set, the close button stays hidden until the delayHandler countdown started by startDelay
 * runs out.
 */
package com.dravivia.garmelix.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dravivia.garmelix.R;
import com.dravivia.garmelix.bean.Device;
import com.dravivia.garmelix.pay.EKENSkuDetail;
import com.dravivia.garmelix.pay.presenter.PurchasePresenter;
import com.dravivia.garmelix.sth.CommentUtils;
import com.dravivia.garmelix.sth.PreferencesUtils;

import java.util.List;

import org.json.JSONObject;

public class ShowHistoryPurchaseDialog {
    /**
     * The single dialog shared by every call; closeProgressDialog nulls it so
     * isProgressDialogShowing reports false afterwards.
     */
    private static Dialog mDialog;
    private static Device mDevice;
    static Activity activity;
    private static TextView history_purchase_title;
    private static ImageButton close;
    private static TextView purchase_delay;
    private static boolean delay;
    private static PurchasePresenter mPurchasePresenter;
    /**
     * Seconds left on the close-button countdown; startDelay resets it to 5 and delayHandler
     * lowers it once per second.
     */
    static int count = 5;

    /**
     * mSkuDetails must hold at least one entry, because updateView reads index 0 without checking;
     * entries past the second are ignored.
     */
    public static void showProgressDialog(final Activity context, List<EKENSkuDetail> mSkuDetails, Device device, PurchasePresenter mPurchase, boolean isDelay) {
        closeProgressDialog();
        activity = context;
        mDevice = device;
        delay = isDelay;
        mPurchasePresenter = mPurchase;

        mDialog = new Dialog(context, R.style.MyProgressDialogDimEnabled);
        mDialog.setCancelable(false);
        mDialog.setCanceledOnTouchOutside(false);
        View view = context.getLayoutInflater().inflate(R.layout.dialog_history_purchase, null);
        mDialog.setContentView(view);
        close = view.findViewById(R.id.close);
        purchase_delay = view.findViewById(R.id.purchase_delay);
        history_purchase_title = view.findViewById(R.id.history_purchase_title);
        close.setOnClickListener(v -> {
            closeProgressDialog();
        });
        // The second offer row is only made visible when a second SKU exists; otherwise its
        // visibility is left as the layout defines it.
        if (mSkuDetails.size() > 1) {
            LinearLayout purchase_layout2 = (LinearLayout) view.findViewById(R.id.purchase_layout2);
            purchase_layout2.setVisibility(View.VISIBLE);
        }
        updateView(view, mSkuDetails);
        // Returning true consumes the back key, and the dialog is not cancelable, so it closes
        // only through the close button or closeProgressDialog.
        mDialog.setOnKeyListener((dialog, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                return true;
            }
            return false;
        });
        mDialog.show();
    }

    /**
     * Dismisses and forgets the current dialog; errors from dismissing are swallowed, so it can be
     * called when nothing is shown. A countdown already running keeps ticking until stopDelay
     * cancels it.
     */
    public static void closeProgressDialog() {
        try {
            if (mDialog != null) {
                mDialog.dismiss();
                mDialog = null;
            }
        } catch (Exception exception) {
        }
    }

    public static boolean isProgressDialogShowing() {
        if (mDialog != null && mDialog.isShowing()) {
            return true;
        } else {
            return false;
        }
    }


    /**
     * Fills the first offer row from index 0 and, if present, the second row from index 1. It then
     * either starts the countdown, with the close button hidden and the timer shown, or shows the
     * close button at once.
     */
    @SuppressLint("SetTextI18n")
    private static void updateView(View view, List<EKENSkuDetail> mSkuDetails) {
        {
            final TextView mServiceDay1, mCycleDay1;
            TextView mPurchasePrice1, mPurchasePriceAverage1;
            Button mPurchase1;
            mServiceDay1 = (TextView) view.findViewById(R.id.service_day1);
            mCycleDay1 = (TextView) view.findViewById(R.id.cycle_day1);
            mPurchasePriceAverage1 = (TextView) view.findViewById(R.id.purchase_price_average1);
            mPurchasePrice1 = (TextView) view.findViewById(R.id.purchase_price1);
            mPurchase1 = (Button) view.findViewById(R.id.btn_purchase1);
            setPurchaseView(mSkuDetails.get(0), mServiceDay1, mCycleDay1, mPurchasePrice1, mPurchasePriceAverage1, mPurchase1);
        }

        if (mSkuDetails.size() > 1) {
            final TextView mServiceDay2, mCycleDay2;
            TextView mPurchasePrice2, mPurchasePriceAverage2;
            Button mPurchase2;
            mServiceDay2 = (TextView) view.findViewById(R.id.service_day2);
            mCycleDay2 = (TextView) view.findViewById(R.id.cycle_day2);
            mPurchasePriceAverage2 = (TextView) view.findViewById(R.id.purchase_price_average2);
            mPurchasePrice2 = (TextView) view.findViewById(R.id.purchase_price2);
            mPurchase2 = (Button) view.findViewById(R.id.btn_purchase2);

            setPurchaseView(mSkuDetails.get(1), mServiceDay2, mCycleDay2, mPurchasePrice2, mPurchasePriceAverage2, mPurchase2);
        }

        if (delay) {
            close.setVisibility(View.GONE);
            purchase_delay.setVisibility(View.VISIBLE);
            startDelay();
        } else {
            close.setVisibility(View.VISIBLE);
            purchase_delay.setVisibility(View.GONE);
        }
    }

    @SuppressLint("SetTextI18n")
    private static void setPurchaseView(final EKENSkuDetail mSkuDetail, TextView mServiceDay, TextView mCycleDay, TextView mPurchasePrice, TextView mPurchasePriceAverage, Button mPurchase) {
        // Without SKU details the price stays empty and all day counts stay 0, which shows 0 in
        // both day fields and picks the one-month label.
        String price = "";
        int trialDays = 0, serviceDuration = 0, cycleDays = 0;
        if (mSkuDetail.getSkuDetails() != null) {
            price = mSkuDetail.getSkuDetails().getPrice();
            trialDays = mSkuDetail.getTrialDays();
            serviceDuration = mSkuDetail.getServiceDuration();
            cycleDays = mSkuDetail.getCycleDays();
        }
        mServiceDay.setText(serviceDuration + "");
        mCycleDay.setText(cycleDays + "");
        String purchaseType;
        // The label is chosen by service length: 365 days gives one year, 120 gives the month
        // string with 6, 60 gives it with 3, and 30 or fewer gives one month.
        if (serviceDuration > 180) {
            purchaseType = activity.getString(R.string.time_one_year);
        } else if (serviceDuration > 90) {
            purchaseType = String.format(activity.getString(R.string.time_month), "6");
        } else if (serviceDuration > 30) {
            purchaseType = String.format(activity.getString(R.string.time_month), "3");
        } else {
            purchaseType = activity.getString(R.string.time_one_month);
        }
        mPurchasePrice.setText(purchaseType + " " + price);
        try {
            // The daily average is the number parsed from the price divided by the service days,
            // rounded to three places by EUtils.to3BigDecimal; the currency symbol is taken from
            // the same string so it can be put back in front.
            Double mBasePrice = Double.parseDouble(CommentUtils.getNumberByString(price).toString());
            String symbolStr = CommentUtils.getCharByString(price).toString();
            Double averagePrice = mBasePrice / serviceDuration;

            averagePrice = EUtils.to3BigDecimal(averagePrice);
            Double totalPrice = Double.parseDouble(CommentUtils.getNumberByString(price).toString());
            // round the daily price up so that it never totals less than the full price
            if (averagePrice * serviceDuration < totalPrice) {
                // For a price of 10.00 over 30 days, if rounding gives 0.333, then 0.333 times 30
                // is 9.99, which is below 10. One step of 0.001 makes 0.334, whose total of 10.02
                // ends the loop.
                do {
                    averagePrice += 0.001;
                } while (averagePrice * serviceDuration < totalPrice);
                averagePrice = EUtils.to3BigDecimal(averagePrice);
            }
            String replacePrice = CommentUtils.getReplacePrice(averagePrice.toString(), price);
            mPurchasePriceAverage.setText(String.format(activity.getString(R.string.online_purchase_purchase_price_average), symbolStr + replacePrice));
        } catch (Exception ignored) {
            mPurchasePriceAverage.setVisibility(View.GONE);
        }
        // history_purchase_title is shared by both rows, so with two SKUs the title reflects the
        // trial days of the second one.
        if (trialDays <= 0) {
            mPurchase.setText(activity.getString(R.string.purchase_txt));
            history_purchase_title.setText(R.string.cloud_storage_service);
        } else {
            history_purchase_title.setText(R.string.history_purchase_free);
            mPurchase.setText(String.format(activity.getString(R.string.online_purchase_btn_purchase), trialDays));
        }
        mPurchase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startBill(mSkuDetail);
            }
        });
    }

    /**
     * Refuses to start a purchase when the device already has an active subscription (status 1
     * with a non-empty ID), showing a toast instead. Otherwise ProductDetails is preferred over
     * SkuDetails. In either case the device serial and product ID are saved as JSON under a
     * per-device preferences key first, and a failure while saving is ignored, so the billing flow
     * still starts.
     */
    private static void startBill(final EKENSkuDetail mSkuDetail) {
        if (mDevice != null && mDevice.getSubscriptionStatus() == 1 && !TextUtils.isEmpty(mDevice.getSubscriptionID())) {
            Toast.makeText(activity, R.string.cloud_service_purchased, Toast.LENGTH_LONG).show();
            return;
        }
        if (mPurchasePresenter != null && mSkuDetail != null) {
            if (mSkuDetail.getProductDetails() != null) {
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("deviceSN", mDevice.getSn());
                    jsonObject.put("sku", mSkuDetail.getProductDetails().getProductId());
                    PreferencesUtils.saveValue(activity, "LAST_START_PURCHASE_INFO_NEW_" + mDevice.getSn(), jsonObject.toString());
                } catch (Exception exception) {
                }
                mPurchasePresenter.startProductDetailsBillingFlow(activity, mSkuDetail.getProductDetails(), 3);
            } else if (mSkuDetail.getSkuDetails() != null) {
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("deviceSN", mDevice.getSn());
                    jsonObject.put("sku", mSkuDetail.getSkuDetails().getSku());
                    PreferencesUtils.saveValue(activity, "LAST_START_PURCHASE_INFO_NEW_" + mDevice.getSn(), jsonObject.toString());
                } catch (Exception exception) {
                }
                mPurchasePresenter.startBillingFlow(activity, mSkuDetail.getSkuDetails(), 3);
            }
        }
    }

    /**
     * The label shows 5S now, and each message sent one second later lowers it, so it reads 5S,
     * 4S, 3S, 2S, 1S. About five seconds after this call the close button replaces it.
     */
    public static void startDelay() {
        count = 5;
        purchase_delay.setText(count + "S");
        Bundle bundle = new Bundle();
        Message msg = new Message();
        msg.what = 1;
        msg.setData(bundle);
        delayHandler.sendMessageDelayed(msg, 1000);
    }

    /**
     * Removes any pending countdown message, which freezes the label and leaves the close button
     * hidden if it had not yet appeared.
     */
    public static void stopDelay() {
        delayHandler.removeMessages(1);
    }

    static Handler delayHandler = new Handler() {
        @SuppressLint("SetTextI18n")
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // The range check ends the chain: once count is 1, the next tick falls to the
                    // else branch, which reveals the close button and sends no further message; a
                    // count outside 2 to 5 ends it at once.
                    if (count > 1 && count <= 5) {
                        count--;
                        purchase_delay.setText(count + "S");
                        Bundle bundle = msg.getData();
                        Message message = new Message();
                        message.what = 1;
                        message.setData(bundle);
                        delayHandler.sendMessageDelayed(message, 1000);
                    } else {
                        close.setVisibility(View.VISIBLE);
                        purchase_delay.setVisibility(View.GONE);
                    }
                    break;
            }
        }
    };
}
