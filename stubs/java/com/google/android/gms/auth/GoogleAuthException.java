// Stand-in for Play services' GoogleAuthException (its served client needs a phone's Play services
// app; loaded by google-api-client-android's GoogleAccountCredential).
package com.google.android.gms.auth;

public class GoogleAuthException extends Exception {
    public GoogleAuthException(String message) {
        super(message);
    }
}
