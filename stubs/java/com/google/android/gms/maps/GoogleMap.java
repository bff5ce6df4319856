// Stand-in for Play services' GoogleMap (its served client needs a phone's Play services app): a
// map with no display, so camera moves, markers and info windows show nothing; the my-location
// layer reports Android's last known location.
package com.google.android.gms.maps;

import android.content.Context;
import android.location.Location;
import android.view.View;

import com.google.android.gms.location.FusedLocationProviderApi;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

public class GoogleMap {

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    private final Context context;
    private boolean myLocationEnabled;

    GoogleMap(Context context) {
        this.context = context;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public Location getMyLocation() {
        return myLocationEnabled ? FusedLocationProviderApi.lastKnownLocation(context) : null;
    }

    public void moveCamera(CameraUpdate update) {
    }

    /** Nothing to animate: the callback finishes at once. */
    public void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
        if (callback != null)
            callback.onFinish();
    }

    public Marker addMarker(MarkerOptions options) {
        return new Marker(options);
    }

    /** No marker can be tapped, so no info window is ever asked for. */
    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
    }
}
