/*
 * A stand-in for the mobile ads SDK's full-screen ad load callback, which no registry here serves.
 */
package com.google.android.gms.ads;

public abstract class AdLoadCallback<AdT> {

    public void onAdLoaded(AdT ad) {
    }

    public void onAdFailedToLoad(LoadAdError error) {
    }
}
