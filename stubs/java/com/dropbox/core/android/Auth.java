/*
 * A stand-in for the Dropbox Android sign-in (com.dropbox.core.android.Auth, from the Android SDK that is not
 * served here), which goes through Dropbox's web sign-in. Here it opens AuthActivity, which signs in the one
 * local account at once; back in the caller's onResume, getOAuth2Token gives that account's token.
 */
package com.dropbox.core.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public final class Auth {

    private Auth() {
    }

    /**
     * appKey is ignored here; Dropbox's sign-in needs it.
     */
    public static void startOAuth2Authentication(Context context, String appKey) {
        Intent intent = new Intent(context, AuthActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** The token of the last sign-in, or null when none was made. */
    public static String getOAuth2Token() {
        return AuthActivity.token;
    }
}
