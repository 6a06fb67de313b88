/*
 * A stand-in for Google sign-in's account (play-services-auth): the local account's e-mail and its Android
 * account, which the Drive client's credential is set to.
 */
package com.google.android.gms.auth.api.signin;

import android.accounts.Account;

public class GoogleSignInAccount {

    private final String email;

    GoogleSignInAccount(String email) {
        this.email = email;
    }

    public String getEmail() {
        return email;
    }

    public Account getAccount() {
        return new Account(email, "com.google");
    }
}
