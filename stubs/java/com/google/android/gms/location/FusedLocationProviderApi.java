// Stand-in for Play services' fused location provider (its served client needs a phone's Play
// services app): it hands on what Android's LocationManager reports, from every enabled provider
// but the passive one.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.Map;

/**
 * Serves fused-location calls from LocationManager: each listener's forwarder is registered with
 * every enabled non-passive provider and mapped so a repeat request or removal unregisters it; the
 * last location is the newest last known fix of any provider.
 */
public class FusedLocationProviderApi {

    private final Map<LocationListener, android.location.LocationListener> registered = new HashMap<>();

    FusedLocationProviderApi() {
    }

    public void requestLocationUpdates(GoogleApiClient client, LocationRequest request, LocationListener listener) {
        LocationManager manager = manager(client.getContext());
        removeLocationUpdates(client, listener);
        android.location.LocationListener forward = listener::onLocationChanged;
        synchronized (registered) {
            registered.put(listener, forward);
        }
        for (String provider : manager.getProviders(true))
            if (!LocationManager.PASSIVE_PROVIDER.equals(provider))
                manager.requestLocationUpdates(provider, request.interval, 0, forward, Looper.getMainLooper());
    }

    public void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
        android.location.LocationListener forward;
        synchronized (registered) {
            forward = registered.remove(listener);
        }
        if (forward != null)
            manager(client.getContext()).removeUpdates(forward);
    }

    public Location getLastLocation(GoogleApiClient client) {
        return lastKnownLocation(client.getContext());
    }

    /** The newest last known location among all LocationManager providers, or null. */
    public static Location lastKnownLocation(Context context) {
        LocationManager manager = manager(context);
        Location newest = null;
        for (String provider : manager.getAllProviders()) {
            Location l = manager.getLastKnownLocation(provider);
            if (l != null && (newest == null || l.getTime() > newest.getTime()))
                newest = l;
        }
        return newest;
    }

    private static LocationManager manager(Context context) {
        return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }
}
