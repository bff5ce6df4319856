// Stand-in for Play services' maps Marker (its served client needs a phone's Play services app): a
// marker placed on a GoogleMap, equal only to itself.
package com.google.android.gms.maps.model;

public final class Marker {
    private final MarkerOptions options;

    public Marker(MarkerOptions options) {
        this.options = options;
    }
}
