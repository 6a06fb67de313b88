/*
 * Serves as the completion callback for both an exchange-rate request and a license lookup, using
 * four untyped slots whose meaning depends on the path. onFinish routes a rate result by action to
 * FragmentAccounts (0) or FragmentTransfer (anything else), while finish hands a license result to
 * PurchaseManager.searchLicenseFinished. Because the slots are Object, the caller must fill them
 * with the types the chosen path casts to, or a ClassCastException follows.
 */
package mic.app.gastosdiarios.fragments;

import android.widget.EditText;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import mic.app.gastosdiarios.server.RequestExchangeRate;
import mic.app.gastosdiarios.server.RequestLicense;
import mic.app.gastosdiarios.utils.PurchaseManager;

public final class ExchangeLicenseCallback implements RequestExchangeRate.OnFinished,
        RequestLicense.OnFinishedListener {

    public final Object editText;
    public final Object imageView;
    public final Object type;
    public final String key;
    // Selects which handler onFinish dispatches to.
    public final int action;

    public ExchangeLicenseCallback(int action, @NonNull String key, @NonNull Object type,
                                   @NonNull Object image, @NonNull Object editText) {
        this.action = action;
        this.type = type;
        this.imageView = image;
        this.key = key;
        this.editText = editText;
    }

    @Override
    public void finish(boolean error, String errMsg) {
        // On this path the slots take other types: type must be a PurchaseManager, imageView a
        // PurchaseManager.OnFinishedListener and editText a String. action is not consulted here.
        PurchaseManager.searchLicenseFinished((PurchaseManager) type,
                (PurchaseManager.OnFinishedListener) imageView, key, (String) editText, error, errMsg);
    }

    @Override
    public void onFinish(Boolean success, String result) {
        switch (action) {
            case 0: {
                FragmentAccounts.onExchangeRateReceived((FragmentAccounts) type, (ImageView) imageView, key,
                        (EditText) editText, success, result);
                break;
            }
            default: {
                FragmentTransfer.onExchangeRateReceived((FragmentTransfer) type, (ImageView) imageView, key,
                        (EditText) editText, success, result);
                break;
            }
        }
    }
}
