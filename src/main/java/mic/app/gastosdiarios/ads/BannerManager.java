package mic.app.gastosdiarios.ads;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.oguzdev.circularfloatingactionmenu.library.FloatingActionButton;

import mic.app.gastosdiarios.R;

/**
 * The banner at the bottom of the main screen. The banner layout stays hidden until an ad has
 * loaded; then the ad goes into it and the floating button moves up above it. Licensed users get
 * no banner.
 */
public class BannerManager {

    private static final String TAG = "BANNER_MANAGER";

    private final Activity activity;
    private AdView adView;
    private FloatingActionButton floatingActionButton;

    public BannerManager(Activity activity) {
        this.activity = activity;
    }

    public void initializeAdMob() {
        MobileAds.initialize(activity);
    }

    public void setFloatingActionButton(FloatingActionButton floatingActionButton) {
        this.floatingActionButton = floatingActionButton;
    }

    /**
     * Requests a banner for the ad unit in the given string resource. The layout is looked up on
     * each call because tablets reload the content view on rotation.
     */
    public void setBanner(int adUnitId) {
        // Null on a screen without a banner area; then no ad is requested.
        ViewGroup layoutBanner = activity.findViewById(R.id.layoutBanner);
        if (layoutBanner == null) return;
        // Hidden, and the button lowered again, until the new ad loads, so no space is left over
        // from the last banner.
        layoutBanner.setVisibility(View.GONE);
        if (floatingActionButton != null) floatingActionButton.setTranslationY(0);

        // Only one AdView lives at a time; the previous one is destroyed before its replacement is
        // made.
        setDestroy();
        adView = new AdView(activity);
        adView.setAdUnitId(activity.getString(adUnitId));
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                showBanner(layoutBanner);
            }

            @Override
            public void onAdFailedToLoad(LoadAdError error) {
                // On failure the layout stays hidden and the button stays down.
                Log.i(TAG, "Banner not loaded: " + error.getMessage());
            }
        });
        adView.loadAd(new AdRequest.Builder().build());
    }

    private void showBanner(ViewGroup layoutBanner) {
        // By the time the load finishes, the screen may be closing or the ad may have been
        // destroyed.
        if (activity.isFinishing() || adView == null) return;
        // The layout holds only the current banner.
        layoutBanner.removeAllViews();
        layoutBanner.addView(adView);
        layoutBanner.setVisibility(View.VISIBLE);
        // Once the banner has its height, lift the floating button above it.
        layoutBanner.post(() -> {
            if (floatingActionButton != null)
                floatingActionButton.setTranslationY(-layoutBanner.getHeight());
        });
    }

    public void setResume() {
        if (adView != null) adView.resume();
    }

    public void setDestroy() {
        if (adView != null) {
            adView.destroy();
            // Cleared so a later showBanner() or setResume() does nothing, and a second call is
            // harmless.
            adView = null;
        }
    }
}
