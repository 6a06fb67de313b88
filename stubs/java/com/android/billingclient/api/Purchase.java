/*
 * A stand-in for the Play billing client's purchase, which no registry here serves. Only a test
 * makes one (BillingClient.setPurchasedForTest).
 */
package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;

public class Purchase {

    private final String sku;

    Purchase(String sku) {
        this.sku = sku;
    }

    public List<String> getSkus() {
        return Collections.singletonList(sku);
    }
}
