// Stand-in for Google Mobile Ads' AdRequest (Play services; its served client needs a phone's Play
// services app).
package com.google.android.gms.ads;

public final class AdRequest {

    private AdRequest() {
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
