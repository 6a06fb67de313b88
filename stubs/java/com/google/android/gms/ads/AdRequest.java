/*
 * A stand-in for the mobile ads SDK's ad request, which no registry here serves. It carries
 * nothing: every load made with it ends with no ad (LoadAdError.noFill).
 */
package com.google.android.gms.ads;

public class AdRequest {

    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
