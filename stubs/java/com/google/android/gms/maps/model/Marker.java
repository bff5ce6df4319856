// Stand-in for Play services' maps Marker (not served by any registry): a marker placed on a
// GoogleMap, equal only to itself.
package com.google.android.gms.maps.model;

public final class Marker {
    private final MarkerOptions options;

    public Marker(MarkerOptions options) {
        this.options = options;
    }
}
