// Stand-in for Play services' GoogleAuthUtil (its served client needs a phone's Play services app;
// called by google-api-client-android's GoogleAccountCredential). Tokens come from Android's
// AccountManager: the token stored there for the Google account and the scope, if the user has
// granted one.
package com.google.android.gms.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;

public final class GoogleAuthUtil {
    private static final String GOOGLE_ACCOUNT_TYPE = "com.google";

    private GoogleAuthUtil() {
    }

    public static String getToken(Context context, String accountName, String scope) throws GoogleAuthException {
        AccountManager manager = AccountManager.get(context);
        for (Account account : manager.getAccountsByType(GOOGLE_ACCOUNT_TYPE)) {
            if (account.name.equals(accountName)) {
                String token = manager.peekAuthToken(account, scope);
                if (token == null)
                    throw new UserRecoverableAuthException("NeedPermission",
                            new Intent("com.google.android.gms.auth.GRANT_TOKEN")
                                    .putExtra(AccountManager.KEY_ACCOUNT_NAME, accountName)
                                    .putExtra("scope", scope));
                return token;
            }
        }
        throw new GoogleAuthException("BadUsername");
    }

    public static void clearToken(Context context, String token) {
        AccountManager.get(context).invalidateAuthToken(GOOGLE_ACCOUNT_TYPE, token);
    }
}
