/*
 * A stand-in for Google Play services' token source (GoogleAuthUtil), which needs Play services on the device.
 * The Drive client's credential (GoogleAccountCredential) asks it for an access token; it hands out a token of
 * the one local account, which the local Drive replacement accepts.
 */
package com.google.android.gms.auth;

import android.content.Context;

public final class GoogleAuthUtil {

    private GoogleAuthUtil() {
    }

    public static String getToken(Context context, String accountName, String scope) throws GoogleAuthException {
        if (accountName == null) {
            throw new GoogleAuthException("no account selected");
        }
        // Any account and scope get a token here; Play services checks both.
        return "local-token-" + accountName;
    }

    public static void clearToken(Context context, String token) {
    }
}
