/*
 * A stand-in for the mobile ads SDK's load error, which no registry here serves.
 */
package com.google.android.gms.ads;

public class LoadAdError {

    private final String message;

    public LoadAdError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    /**
     * What every load gets here: there is no ad service, so there is never an ad.
     */
    public static LoadAdError noFill() {
        return new LoadAdError("No fill: no ad service");
    }
}
