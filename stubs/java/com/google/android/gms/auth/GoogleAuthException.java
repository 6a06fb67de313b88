/*
 * A stand-in for Google Play services' GoogleAuthException, named by the Drive client's credential.
 */
package com.google.android.gms.auth;

public class GoogleAuthException extends Exception {

    public GoogleAuthException(String message) {
        super(message);
    }
}
