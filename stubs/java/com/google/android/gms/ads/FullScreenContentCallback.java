/*
 * A stand-in for the mobile ads SDK's full-screen ad callback, which no registry here serves.
 */
package com.google.android.gms.ads;

public abstract class FullScreenContentCallback {

    public void onAdDismissedFullScreenContent() {
    }
}
