/*
 * A stand-in for the mobile ads SDK's ad request, which no registry here serves. It carries
 * nothing: every load made with it ends with ERROR_CODE_NO_FILL.
 */
package com.google.android.gms.ads;

public class AdRequest {

    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
