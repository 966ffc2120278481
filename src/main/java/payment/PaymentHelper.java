/*
 * Turns a price in micros into a Google Pay PaymentDataRequest JSON, and creates the
 * PaymentsClient for the checkout activity. getPaymentDataRequest converts the price to a
 * two-decimal string and wraps it in transaction info. It then adds the single card payment method
 * that cardPaymentMethod assembles from the auth methods, card networks and gateway parameters in
 * Constants. Any JSONException while building becomes an empty Optional, so callers check presence
 * before using the request.
 */
package payment;

import android.app.Activity;

import com.garmelix.doorbell.pay.googlepay.Constants;
import com.google.android.gms.wallet.PaymentsClient;
import com.google.android.gms.wallet.Wallet;
import com.google.android.gms.wallet.WalletConstants;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Optional;

/**
 * Builds the Google Pay client and the payment request of the checkout page from the card
 * networks, methods, tokenization and countries in Constants. Prices are in micros.
 */
public class PaymentHelper {
    // One currency unit in micros
    public static final long PRICE_UNIT = 1000000L;

    public static PaymentsClient createPaymentsClient(Activity activity) {
        Wallet.WalletOptions options = new Wallet.WalletOptions.Builder()
                .setEnvironment(WalletConstants.ENVIRONMENT_TEST)
                .build();
        return Wallet.getPaymentsClient(activity, options);
    }

    /**
     * Card method object: the allowed auth methods and networks as JSON arrays, and a
     * PAYMENT_GATEWAY tokenization whose parameters are copied from the gateway map.
     */
    private static JSONObject cardPaymentMethod() throws JSONException {
        JSONObject parameters = new JSONObject()
                .put("allowedAuthMethods", new JSONArray(Constants.AUTH_METHODS))
                .put("allowedCardNetworks", new JSONArray(Constants.CARD_NETWORKS));
        JSONObject tokenization = new JSONObject()
                .put("type", "PAYMENT_GATEWAY")
                .put("parameters", new JSONObject(Constants.GATEWAY_PARAMETERS));
        return new JSONObject()
                .put("type", "CARD")
                .put("parameters", parameters)
                .put("tokenizationSpecification", tokenization);
    }

    /**
     * The request for a total of priceMicros, or empty when it cannot be built.
     */
    public static Optional<JSONObject> getPaymentDataRequest(long priceMicros) {
        try {
            // Micros are divided by 1,000,000 and rounded half-even to cents: 1234567 gives 1.23,
            // 2500000 gives 2.50, and the tie 1005000 gives 1.00.
            String price = new BigDecimal(priceMicros)
                    .divide(new BigDecimal(PRICE_UNIT), 2, RoundingMode.HALF_EVEN).toString();
            JSONObject transaction = new JSONObject()
                    .put("totalPrice", price)
                    .put("totalPriceStatus", "FINAL")
                    .put("countryCode", Constants.COUNTRY_CODES.get(0))
                    .put("currencyCode", "USD");
            // The merchant name reuses the gateway entry of the same gateway parameters that feed
            // tokenization.
            JSONObject request = new JSONObject()
                    .put("apiVersion", 2)
                    .put("apiVersionMinor", 0)
                    .put("allowedPaymentMethods", new JSONArray().put(cardPaymentMethod()))
                    .put("transactionInfo", transaction)
                    .put("merchantInfo", new JSONObject().put("merchantName", Constants.GATEWAY_PARAMETERS.get("gateway")));
            return Optional.of(request);
        } catch (JSONException e) {
            return Optional.empty();
        }
    }
}
