// Stand-in for Play services' GoogleAuthException (not served by any registry; loaded by
// google-api-client-android's GoogleAccountCredential).
package com.google.android.gms.auth;

public class GoogleAuthException extends Exception {
    public GoogleAuthException(String message) {
        super(message);
    }
}
