/*
 * Runs a Google Pay checkout. A click on the pay button builds a payment request from
 * PaymentHelper, and AutoResolveHelper launches the Google Pay sheet. Its result comes back
 * through onActivityResult under LOAD_PAYMENT_DATA_REQUEST_CODE. A successful result is parsed in
 * handlePaymentData, which reads the tokenization data and the billing name and shows a toast. The
 * button is disabled while a request is in flight and re-enabled when any result for that request
 * code arrives. onCreate must run first, because it sets both paymentsClient and payButton.
 */
package com.garmelix.doorbell.pay.googlepay;

import app.util.BaseActivity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import com.dravivia.garmelix.R;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.wallet.AutoResolveHelper;
import com.google.android.gms.wallet.PaymentData;
import com.google.android.gms.wallet.PaymentDataRequest;
import com.google.android.gms.wallet.PaymentsClient;
import com.garmelix.doorbell.widget.ToastUtils;

import java.util.Optional;

import org.json.JSONException;
import org.json.JSONObject;

import payment.PaymentHelper;

public class CheckoutActivity extends BaseActivity {
    // request code used to match the payment data result
    private static final int LOAD_PAYMENT_DATA_REQUEST_CODE = 991;
    /**
     * Added to the price in requestPayment, so it scales with PaymentHelper.PRICE_UNIT like the
     * rest of the amount.
     */
    private static final long TIMEOUT = PaymentHelper.PRICE_UNIT * 90L;
    RelativeLayout payButton;
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results for any other request code are ignored and leave the button as it is.
        switch (requestCode) {
            case LOAD_PAYMENT_DATA_REQUEST_CODE:

                // Determine whether the payment activity returned a valid payment,
                // was cancelled, or failed.
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        PaymentData paymentData = PaymentData.getFromIntent(data);
                        handlePaymentData(paymentData);
                        break;
                    case Activity.RESULT_CANCELED:
                        // The user cancelled without selecting a payment method.
                        break;
                    case AutoResolveHelper.RESULT_ERROR:
                        // The status travels in the result intent; only its numeric code is
                        // logged.
                        Status status = AutoResolveHelper.getStatusFromIntent(data);
                        logPaymentError(status.getStatusCode());
                        break;
                }

                // Re-enables the Pay with Google button.
                payButton.setClickable(true);
                break;
        }
    }
    private void logPaymentError(int statusCode) {
        Log.e("loadPaymentData failed",
                String.format("Error code: %d", statusCode));
    }
    private void handlePaymentData(PaymentData paymentData) {
        final String paymentInformation = paymentData.toJson();

        // A null JSON string means there is nothing to parse, so the method returns without any
        // toast.
        if (paymentInformation == null) {
            return;
        }

        JSONObject paymentMethodData;

        try {
            paymentMethodData = new JSONObject(paymentInformation).getJSONObject("paymentMethodData");

            final JSONObject tokenizationData = paymentMethodData.getJSONObject("tokenizationData");
            final String tokenizationType = tokenizationData.getString("type");
            final String token = tokenizationData.getString("token");

            // Both checks must match, so only the sample gateway token shows the dialog; parsing
            // continues after it either way.
            if ("PAYMENT_GATEWAY".equals(tokenizationType) && "examplePaymentMethodToken".equals(token)) {
                new AlertDialog.Builder(this)
                        .setTitle("Warning")
                        .setMessage("\"Gateway name set to \\\"example\\\" - please modify Constants.java and replace it with your own gateway.\"")
                        .setPositiveButton("OK", null)
                        .create()
                        .show();
            }
            final JSONObject info = paymentMethodData.getJSONObject("info");
            // getJSONObject and getString throw JSONException when a key is missing, so a response
            // without info.billingAddress.name ends in the RuntimeException below.
            final String billingName = info.getJSONObject("billingAddress").getString("name");
            ToastUtils.showToastText(this, String.format("Successfully received payment data for %s!", billingName), 1);

            // The token itself is not logged.
            Log.d("Google Pay token: ", "received");

        } catch (JSONException e) {
            throw new RuntimeException("The selected garment cannot be parsed from the list of elements");
        }
    }
    private PaymentsClient paymentsClient;
    @Override
    protected void onCreate(@Nullable Bundle b) {
        super.onCreate(b);
        setContentView(R.layout.activity_buy_with_googlepay);

        paymentsClient = PaymentHelper.createPaymentsClient(this);

        payButton = findViewById(R.id.btn_google_pay);
        payButton.setOnClickListener(this::requestPayment);
    }

    public void requestPayment(View view) {

        // Disables the button to prevent multiple clicks.
        payButton.setClickable(false);

        // Equals round(PRICE_UNIT * 0.1) + PRICE_UNIT * 90; for example, a PRICE_UNIT of 1000
        // gives 100 + 90000 = 90100.
        final long priceMicros = Math.round(PaymentHelper.PRICE_UNIT * 0.1) + TIMEOUT;

        Optional<JSONObject> paymentDataRequestJson = PaymentHelper.getPaymentDataRequest(priceMicros);
        // Optional exists only from API 24 (N), so both the presence check and the get below are
        // guarded by the version test.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N&&!paymentDataRequestJson.isPresent()) {
            return;
        }
        PaymentDataRequest request = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            request = PaymentDataRequest.fromJson(paymentDataRequestJson.get().toString());
        }
        // Below API 24 request stays null and no payment sheet is launched.
        if(request!=null) {
            AutoResolveHelper.resolveTask(paymentsClient.loadPaymentData(request), this,
                    LOAD_PAYMENT_DATA_REQUEST_CODE);
        }
    }
}
