/*
 * Holds fixed card-network, authentication-method, tokenization-parameter and country-code values,
 * shaped as Google Pay request fields; nothing here is computed at runtime.
 */
package com.garmelix.doorbell.pay.googlepay;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class Constants {

        /**
         * Supported card networks.
         */
        public static final List<String> CARD_NETWORKS = Arrays.asList(
                "AMEX",
                "DISCOVER",
                "JCB",
                "MASTERCARD",
                "VISA");

        /**
         * Supported authentication methods.
         */
        public static final List<String> AUTH_METHODS = Arrays.asList(
                "PAN_ONLY",
                "CRYPTOGRAM_3DS");

        /**
         * Gateway tokenization parameters.
         */
        public static final HashMap<String, String> GATEWAY_PARAMETERS = new HashMap<String, String>() {{
            // Double-brace initialization: the map is an anonymous HashMap subclass filled by its
            // instance initializer when Constants is first initialized. Because it is static, it
            // holds no outer instance.
            put("gateway", "Sample Merchant");
            put("gatewayMerchantId", "YOUR_GATEWAY_MERCHANT_ID");
        }};

        /**
         * Direct tokenization parameters: protocol version and public key.
         */
        public static final HashMap<String, String> TOKENIZATION_PARAMETERS = new HashMap<String, String>() {{
            // Like GATEWAY_PARAMETERS, this map stays mutable at runtime. The Arrays.asList lists
            // are fixed-size, so add or remove on them throws UnsupportedOperationException.
            put("protocolVersion", "ECv2");
            put("publicKey", "Sample Merchant");

        }};

        /**
         * Supported country codes.
         */
        public static final List<String> COUNTRY_CODES = Arrays.asList(
                "US",
                "GB"
        );

}
