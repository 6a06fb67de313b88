package mic.app.gastosdiarios.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.fragments.ExchangeLicenseCallback;
import mic.app.gastosdiarios.server.RequestLicense;

/**
 * Knows what was bought: the PRO licence and the icon packs (product id = pack name). execute()
 * asks the billing service for the purchases and keeps the answer, which isLicensed() and
 * isPurchased() then read; only a purchase reported by billing unlocks a product.
 */
public class PurchaseManager implements PurchasesUpdatedListener {

    private static final String TAG = "PURCHASE_MANAGER";
    /**
     * A preferences file of its own, holding one boolean per product id.
     */
    private static final String PREFERENCES = "purchases";

    // Product id of the PRO licence in the store
    public static final String SKU_LICENSE_PRO = "license_pro";

    private final Context context;
    private final SharedPreferences preferences;
    private BillingClient billingClient;
    private OnFinishedListener purchaseListener;

    /**
     * Listener of a licence-key lookup (RequestLicense through ExchangeLicenseCallback) and of a
     * purchase: found tells whether the licence was found or the product bought.
     */
    public interface OnFinishedListener {
        void onFinished(boolean found, String message);
    }

    public PurchaseManager(Context context) {
        this.context = context;
        this.preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public boolean isLicensed() {
        return isPurchased(SKU_LICENSE_PRO);
    }

    public boolean isPurchased(String sku) {
        // False until a query or a purchase has saved the product.
        return preferences.getBoolean(sku, false);
    }

    /**
     * Runs the action once billing is connected; a failed connection goes to the listener, if any.
     */
    private void connect(Runnable action, OnFinishedListener listener) {
        if (billingClient != null && billingClient.isReady()) {
            action.run();
            return;
        }
        // Each new connection replaces the client; the library requires pending purchases to be
        // enabled before build.
        billingClient = BillingClient.newBuilder(context).setListener(this).enablePendingPurchases().build();
        billingClient.startConnection(setupResult -> {
            if (setupResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                action.run();
            } else {
                Log.e(TAG, "Billing not available: " + setupResult.getDebugMessage());
                // execute and querySkuDetails pass no listener, so their failures are only logged.
                if (listener != null)
                    listener.onFinished(false, setupResult.getDebugMessage());
            }
        });
    }

    /**
     * Queries the purchases and saves which products are among them; a product no longer there
     * (refunded) is locked again.
     */
    public void execute() {
        connect(() -> billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP,
                (queryResult, purchases) -> {
                    if (queryResult.getResponseCode() == BillingClient.BillingResponseCode.OK)
                        savePurchases(purchases, true);
                    else
                        Log.e(TAG, "Purchases not read: " + queryResult.getDebugMessage());
                    // Ended after every query; the next connect finds the client not ready and
                    // builds a new one.
                    billingClient.endConnection();
                }), null);
    }

    private void savePurchases(List<Purchase> purchases, boolean isComplete) {
        SharedPreferences.Editor editor = preferences.edit();
        // Only a complete list may lock: every known product (the icon packs and the licence) is
        // set to false first, then each bought one to true. An update from onPurchasesUpdated
        // carries only the new purchase, so it only adds.
        if (isComplete) {
            List<String> products = new ArrayList<>(Arrays.asList(IconFactory.PACKS));
            products.add(SKU_LICENSE_PRO);
            for (String sku : products)
                editor.putBoolean(sku, false);
        }
        for (Purchase purchase : purchases) {
            // One purchase can hold several product ids.
            for (String sku : purchase.getSkus())
                editor.putBoolean(sku, true);
        }
        // apply writes in the background but changes the in-memory values at once, so the log
        // below already sees them.
        editor.apply();
        Log.i(TAG, "Purchases: " + purchases.size() + ", licensed: " + isLicensed());
    }

    /**
     * The store's details (price) of the products; a list is null when billing gave none.
     */
    public void querySkuDetails(List<String> skus, SkuDetailsResponseListener listener) {
        SkuDetailsParams params = SkuDetailsParams.newBuilder().setSkusList(skus)
                .setType(BillingClient.SkuType.INAPP).build();
        connect(() -> billingClient.querySkuDetailsAsync(params, listener), null);
    }

    /**
     * Opens the store's payment for the product; the listener hears whether it was bought.
     */
    public void purchase(Activity activity, SkuDetails skuDetails, OnFinishedListener listener) {
        // The outcome of the payment arrives in onPurchasesUpdated, not from launchBillingFlow, so
        // the listener is kept for it.
        purchaseListener = listener;
        connect(() -> {
            BillingFlowParams params = BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build();
            BillingResult result = billingClient.launchBillingFlow(activity, params);
            // Only a failure to open the payment answers here; a started payment answers through
            // onPurchasesUpdated.
            if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                Log.e(TAG, "Purchase not started: " + result.getDebugMessage());
                listener.onFinished(false, result.getDebugMessage());
            }
        }, listener);
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // A cancelled or failed purchase, or one without a list, saves nothing and reports false.
        boolean isBought = billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null;
        if (isBought)
            savePurchases(purchases, false);
        if (purchaseListener != null)
            purchaseListener.onFinished(isBought, billingResult.getDebugMessage());
    }

    /**
     * Asks the licence service about a licence key; the answer reaches the listener through
     * searchLicenseFinished.
     */
    public void searchLicense(String licenseKey, OnFinishedListener listener) {
        new RequestLicense(licenseKey, new ExchangeLicenseCallback(0, licenseKey, this, listener,
                context.getString(R.string.license_found)));
    }

    /**
     * Result of a licence-key lookup: it is handed to the listener as it came. It does not change
     * isLicensed(), which only billing decides, so a refused lookup leaves the app unlicensed.
     */
    public static void searchLicenseFinished(PurchaseManager purchaseManager,
                                             OnFinishedListener listener, String key,
                                             String value, boolean error, String errMsg) {
        // A refusal reports found as false, with the service's message.
        if (error) {
            Log.e(TAG, "License lookup refused (" + key + "): " + errMsg);
            listener.onFinished(false, errMsg);
        } else {
            Log.i(TAG, "License lookup (" + key + "): " + value);
            listener.onFinished(true, value);
        }
    }
}
