// Stand-in for the pay SDK's PaymentDataRequest: the request (its JSON is not read, as no payment is made here).
package com.google.android.gms.wallet;

public class PaymentDataRequest {
    private PaymentDataRequest() {
    }

    public static PaymentDataRequest fromJson(String json) {
        return new PaymentDataRequest();
    }
}
