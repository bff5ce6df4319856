// Stand-in for Play services' UserRecoverableAuthException (its served client needs a phone's Play
// services app; loaded by google-api-client-android): the user must act, through the intent, before
// a token is given.
package com.google.android.gms.auth;

import android.content.Intent;

public class UserRecoverableAuthException extends GoogleAuthException {
    private final Intent intent;

    public UserRecoverableAuthException(String message, Intent intent) {
        super(message);
        this.intent = intent;
    }

    public Intent getIntent() {
        return intent;
    }
}
