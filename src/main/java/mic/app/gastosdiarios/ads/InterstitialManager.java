/*
 * Keeps at most one interstitial preloaded. isLoading and interstitialAd together let only one
 * load run and stop a load while an unused ad is waiting. showInterstitial takes the ad and clears
 * the field, and dismissing the ad starts the next load. After a failed load nothing is requested
 * until requestNewInterstitial is called again.
 */
package mic.app.gastosdiarios.ads;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.AdLoadCallback;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;

import mic.app.gastosdiarios.R;

/**
 * Full-screen ads between screens: requestNewInterstitial() preloads one and showInterstitial()
 * shows it only if one has loaded. Licensed users get none.
 */
public class InterstitialManager {

    private static final String TAG = "INTERSTITIAL_MANAGER";

    private final Context context;
    private InterstitialAd interstitialAd;
    /**
     * This is true from the load call until either callback runs, and it blocks a second
     * overlapping request.
     */
    private boolean isLoading = false;

    public InterstitialManager(Context context) {
        this.context = context;
    }

    public void requestNewInterstitial() {
        // Repeated calls do nothing while an ad waits unused or a load is still running.
        if (interstitialAd != null || isLoading) return;

        isLoading = true;
        InterstitialAd.load(context, context.getString(R.string.id_admob_interstitial),
                new AdRequest.Builder().build(), new AdLoadCallback<InterstitialAd>() {
                    @Override
                    public void onAdLoaded(InterstitialAd ad) {
                        isLoading = false;
                        interstitialAd = ad;
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError error) {
                        isLoading = false;
                        // After a failure both fields are clear, so the next
                        // requestNewInterstitial call starts a fresh load.
                        interstitialAd = null;
                        Log.i(TAG, "Interstitial not loaded: " + error.getMessage());
                    }
                });
    }

    public void showInterstitial() {
        // Showing needs an Activity; with any other context a loaded ad stays stored but is never
        // shown.
        if (interstitialAd == null || !(context instanceof Activity)) {
            Log.i(TAG, "No interstitial to show");
            return;
        }
        // The ad is taken into a local first, so the field can be cleared while the ad is still
        // shown and its callback set.
        InterstitialAd ad = interstitialAd;
        interstitialAd = null; // an ad is shown once
        ad.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                // The next ad is preloaded only after this one is dismissed. Because the field was
                // already cleared, the guard in requestNewInterstitial lets this load start.
                requestNewInterstitial();
            }
        });
        ad.show((Activity) context);
    }
}
