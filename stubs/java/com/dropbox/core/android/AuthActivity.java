/*
 * A stand-in for the Dropbox Android sign-in screen (com.dropbox.core.android.AuthActivity). This device has one
 * local account: it is signed in at once and the screen closes.
 */
package com.dropbox.core.android;

import android.app.Activity;
import android.os.Bundle;

public class AuthActivity extends Activity {

    public static final String LOCAL_ACCOUNT = "user@localhost";

    static String token;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        token = "local-token-" + LOCAL_ACCOUNT;
        finish();
    }
}
