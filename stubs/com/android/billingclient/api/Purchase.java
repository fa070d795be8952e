// Stand-in for Google Play Billing's purchase (see BillingClient); a test makes one and puts it in
// BillingClient.storePurchases.
package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;

/**
 * Unlike the library's, holds exactly one product, is built from fields, not JSON, and lacks
 * UNSPECIFIED_STATE.
 */
public class Purchase {
    private final String product;
    private final int purchaseState;
    private final String purchaseToken;
    boolean acknowledged;

    public Purchase(String product, int purchaseState, String purchaseToken) {
        this.product = product;
        this.purchaseState = purchaseState;
        this.purchaseToken = purchaseToken;
    }

    public List<String> getProducts() {
        return Collections.singletonList(product);
    }

    public int getPurchaseState() {
        return purchaseState;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public boolean isAcknowledged() {
        return acknowledged;
    }

    public static final class PurchaseState {
        public static final int PURCHASED = 1;
        public static final int PENDING = 2;
    }
}
