// Stand-in for Play services' Api (its served client needs a phone's Play services app): names an
// API a GoogleApiClient uses.
package com.google.android.gms.common.api;

public final class Api {
    private final String name;

    public Api(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
