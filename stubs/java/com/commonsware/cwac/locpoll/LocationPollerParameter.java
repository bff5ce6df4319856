// Stand-in for cwac-locpoll's LocationPollerParameter (not served by any registry): the settings
// of one poll, kept in the Bundle that becomes the extras of the intent sent to LocationPoller.
package com.commonsware.cwac.locpoll;

import android.content.Intent;
import android.os.Bundle;

public class LocationPollerParameter {
    private static final String KEY_INTENT = "com.commonsware.cwac.locpoll.INTENT";
    private static final String KEY_PROVIDERS = "com.commonsware.cwac.locpoll.PROVIDERS";
    private static final String KEY_TIMEOUT = "com.commonsware.cwac.locpoll.TIMEOUT";
    private static final long DEFAULT_TIMEOUT = 120000;

    private final Bundle bundle;

    public LocationPollerParameter(Bundle bundle) {
        this.bundle = bundle;
    }

    public void setIntentToBroadcastOnCompletion(Intent intent) {
        bundle.putParcelable(KEY_INTENT, intent);
    }

    Intent getIntentToBroadcastOnCompletion() {
        return bundle.getParcelable(KEY_INTENT);
    }

    public void setProviders(String[] providers) {
        bundle.putStringArray(KEY_PROVIDERS, providers);
    }

    String[] getProviders() {
        return bundle.getStringArray(KEY_PROVIDERS);
    }

    public void setTimeout(long millis) {
        bundle.putLong(KEY_TIMEOUT, millis);
    }

    long getTimeout() {
        return bundle.getLong(KEY_TIMEOUT, DEFAULT_TIMEOUT);
    }
}
