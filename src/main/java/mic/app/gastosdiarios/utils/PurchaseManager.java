package mic.app.gastosdiarios.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;

import java.util.List;

/**
 * Knows whether the PRO licence was bought. execute() asks the billing service for the purchases
 * and keeps the answer, which isLicensed() then reads; only a purchase reported by billing makes
 * the app licensed.
 */
public class PurchaseManager {

    private static final String TAG = "PURCHASE_MANAGER";
    private static final String PREFERENCES = "purchases";
    private static final String KEY_LICENSED = "license_pro";

    // Product id of the PRO licence in the store
    public static final String SKU_LICENSE_PRO = "license_pro";

    private final Context context;
    private final SharedPreferences preferences;

    /**
     * Listener of a licence-key lookup (RequestLicense through ExchangeLicenseCallback).
     */
    public interface OnFinishedListener {
        void onFinished(boolean found, String message);
    }

    public PurchaseManager(Context context) {
        this.context = context;
        this.preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public boolean isLicensed() {
        return preferences.getBoolean(KEY_LICENSED, false);
    }

    /**
     * Queries the purchases and saves whether the PRO licence is among them.
     */
    public void execute() {
        BillingClient billingClient = BillingClient.newBuilder(context).build();
        billingClient.startConnection(setupResult -> {
            if (setupResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                Log.e(TAG, "Billing not available: " + setupResult.getDebugMessage());
                return;
            }
            billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP,
                    (queryResult, purchases) -> {
                        if (queryResult.getResponseCode() == BillingClient.BillingResponseCode.OK)
                            saveLicensed(hasLicense(purchases));
                        else
                            Log.e(TAG, "Purchases not read: " + queryResult.getDebugMessage());
                        billingClient.endConnection();
                    });
        });
    }

    private static boolean hasLicense(List<Purchase> purchases) {
        for (Purchase purchase : purchases) {
            if (purchase.getSkus().contains(SKU_LICENSE_PRO))
                return true;
        }
        return false;
    }

    private void saveLicensed(boolean isLicensed) {
        Log.i(TAG, "Licensed: " + isLicensed);
        preferences.edit().putBoolean(KEY_LICENSED, isLicensed).apply();
    }

    /**
     * Result of a licence-key lookup: it is handed to the listener as it came. It does not change
     * isLicensed(), which only billing decides, so a refused lookup leaves the app unlicensed.
     */
    public static void searchLicenseFinished(PurchaseManager purchaseManager,
                                             OnFinishedListener listener, String key,
                                             String value, boolean error, String errMsg) {
        if (error) {
            Log.e(TAG, "License lookup refused (" + key + "): " + errMsg);
            listener.onFinished(false, errMsg);
        } else {
            Log.i(TAG, "License lookup (" + key + "): " + value);
            listener.onFinished(true, value);
        }
    }
}
