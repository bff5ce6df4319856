// Stand-in for the Evernote Android SDK's InvalidAuthenticationException (not served by any
// registry): the session is not logged in.
package com.evernote.client.android;

public class InvalidAuthenticationException extends Exception {
    public InvalidAuthenticationException(String message) {
        super(message);
    }
}
