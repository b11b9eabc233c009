/*
 * Stand-in for TapTapPurchasedEvent of the TapTap SDK (com.taptap.sdk.core): one purchase, its
 * amount in fen, as TapTapEvent.logPurchasedEvent records it.
 */
package com.taptap.sdk.core;

import org.json.JSONObject;

public class TapTapPurchasedEvent {
    public final String orderId;
    public final String productName;
    public final int amount;
    public final String currency;
    public final String payChannel;
    public final JSONObject properties;

    public TapTapPurchasedEvent(String orderId, String productName, int amount, String currency, String payChannel, JSONObject properties) {
        this.orderId = orderId;
        this.productName = productName;
        this.amount = amount;
        this.currency = currency;
        this.payChannel = payChannel;
        this.properties = properties;
    }

    @Override
    public String toString() {
        return orderId + " " + productName + " " + amount + " " + currency + " " + payChannel + " " + properties;
    }
}
