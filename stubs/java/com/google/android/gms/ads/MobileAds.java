/*
 * A stand-in for the mobile ads SDK entry point, which no registry here serves. There is no ad
 * service here: initializing only logs.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class MobileAds {

    private static final String TAG = "MOBILE_ADS";

    public static void initialize(Context context) {
        Log.i(TAG, "No ad service: ads are never available");
    }
}
