/*
 * A stand-in for the Play billing client, which no registry here serves and whose purchase service
 * does not exist here. It always answers unpaid: a purchases query finds nothing and a purchase
 * flow cannot be opened. Only a test can make it report a purchase, through setPurchasedForTest;
 * nothing in the app calls that. Product details come from no store catalogue: every product asked
 * for is listed at one placeholder price.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BillingClient {

    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int BILLING_UNAVAILABLE = 3;

        private BillingResponseCode() {
        }
    }

    public static final class SkuType {
        public static final String INAPP = "inapp";

        private SkuType() {
        }
    }

    // Filled only by tests.
    private static final List<String> purchasedForTest = new ArrayList<>();

    // Shown for every product: there is no store catalogue here
    private static final String PLACEHOLDER_PRICE = "US$0.99";

    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean isReady = false;

    private BillingClient() {
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static final class Builder {
        private Builder() {
        }

        /**
         * Purchase results would arrive here; no flow ever completes, so it is never called.
         */
        public Builder setListener(PurchasesUpdatedListener listener) {
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient();
        }
    }

    /**
     * Test hook: from now on, purchase queries report the given product as bought.
     */
    public static void setPurchasedForTest(String sku) {
        synchronized (purchasedForTest) {
            purchasedForTest.add(sku);
        }
    }

    /**
     * Test hook: back to no purchases.
     */
    public static void clearPurchasesForTest() {
        synchronized (purchasedForTest) {
            purchasedForTest.clear();
        }
    }

    /**
     * Always reports OK here, on the next main-loop turn; Play's client may instead report a
     * failed setup.
     */
    public void startConnection(BillingClientStateListener listener) {
        handler.post(() -> {
            isReady = true;
            listener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, ""));
        });
    }

    /**
     * skuType is ignored here; Play returns only purchases of that type.
     */
    public void queryPurchasesAsync(String skuType, PurchasesResponseListener listener) {
        if (!isReady) {
            handler.post(() -> listener.onQueryPurchasesResponse(new BillingResult(
                    BillingResponseCode.SERVICE_DISCONNECTED, "Not connected"),
                    Collections.emptyList()));
            return;
        }
        List<Purchase> purchases = new ArrayList<>();
        synchronized (purchasedForTest) {
            for (String sku : purchasedForTest)
                purchases.add(new Purchase(sku));
        }
        handler.post(() -> listener.onQueryPurchasesResponse(
                new BillingResult(BillingResponseCode.OK, ""), purchases));
    }

    public boolean isReady() {
        return isReady;
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener) {
        List<SkuDetails> details = new ArrayList<>();
        for (String sku : params.getSkusList())
            details.add(new SkuDetails(sku, PLACEHOLDER_PRICE));
        int code = isReady ? BillingResponseCode.OK : BillingResponseCode.SERVICE_DISCONNECTED;
        handler.post(() -> listener.onSkuDetailsResponse(new BillingResult(code, ""),
                code == BillingResponseCode.OK ? details : null));
    }

    /**
     * There is no store to pay in: the flow does not open, and nothing is bought.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        return new BillingResult(BillingResponseCode.BILLING_UNAVAILABLE,
                "Billing is not available on this device: nothing was bought.");
    }

    public void endConnection() {
        isReady = false;
    }
}
