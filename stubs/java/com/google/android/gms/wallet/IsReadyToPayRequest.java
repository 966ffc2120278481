// Stand-in for the pay SDK's IsReadyToPayRequest: the request (its JSON is not read, as no payment is made here).
package com.google.android.gms.wallet;

public class IsReadyToPayRequest {
    private IsReadyToPayRequest() {
    }

    public static IsReadyToPayRequest fromJson(String json) {
        return new IsReadyToPayRequest();
    }
}
