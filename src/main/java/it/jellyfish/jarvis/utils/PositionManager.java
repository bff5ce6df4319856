/*
 * Keeps one process-wide manager built around a Play Services client. start() connects it; once it
 * is connected, the fused provider sends frequent balanced-power updates. These stop at the first
 * fix whose accuracy is 1000 m or better. getCurrentLocation prefers that fix, then the fused last
 * location, then the newest last-known fix among the LocationManager providers. onDestroy()
 * disconnects, and addresses are resolved through Geocoder in the default locale.
 */
package it.jellyfish.jarvis.utils;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * Wraps a GoogleApiClient for the fused location provider and exposes the
 * current position, falling back to the last known location of the
 * LocationManager providers.
 */
public class PositionManager {

	private LocationRequest mLocationRequest;
	//update location periodically
	private static final int MILLISECONDS_PER_SECOND = 1000;
	public static final int UPDATE_INTERVAL_IN_SECONDS = 1;
	/**
	 * Both the normal and the fastest interval work out to 1 s, that is 1000 ms.
	 */
	private static final long UPDATE_INTERVAL = MILLISECONDS_PER_SECOND * UPDATE_INTERVAL_IN_SECONDS;
	private static final int FASTEST_INTERVAL_IN_SECONDS = 1;
	private static final long FASTEST_INTERVAL = MILLISECONDS_PER_SECOND * FASTEST_INTERVAL_IN_SECONDS;

	/**
	 * Built on the first get(); later calls ignore their Context, so the first one is used for
	 * every Geocoder and LocationManager lookup.
	 */
	private static PositionManager manager = null;

	private GoogleApiClient client;
	/**
	 * The last accepted fix. Once it is set, getCurrentLocation returns it and no longer uses the
	 * fallbacks.
	 */
	private Location fresh;
	private LocationListener locationListener;
	private GoogleApiClient.ConnectionCallbacks callback;
	private GoogleApiClient.OnConnectionFailedListener failed;
	private Context context;


	private PositionManager(Context context) {
        this.context = context;
		try {
			locationListener = new LocationListener() {
				@Override
				public void onLocationChanged(Location location) {
					// discard too inaccurate fixes and keep waiting
					if (location.getAccuracy() > 1000.0F) {
						Log.v("POSITION_MANAGER", location.toString());
						Log.v("POSITION_MANAGER", "continuo...");
					} else {
						fresh = location;
						Log.v("POSITION_MANAGER", fresh.toString());

						// Updates are removed only while the client is connected; otherwise they
						// keep arriving, and each good one replaces fresh.
						if (client.isConnected()) {
							LocationServices.FusedLocationApi.removeLocationUpdates(client, locationListener);
						}
					}
				}
			};

			callback = new GoogleApiClient.ConnectionCallbacks() {

				@Override
				public void onConnectionSuspended(int arg) {
				}

				@Override
				public void onConnected(Bundle bundle) {
					// A new request is made on each connection, so reconnecting starts the updates
					// again.
					LocationRequest mLocationRequest = LocationRequest.create();
					mLocationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
					mLocationRequest.setInterval(UPDATE_INTERVAL);
					mLocationRequest.setFastestInterval(FASTEST_INTERVAL);
					try {
						LocationServices.FusedLocationApi.requestLocationUpdates(client,  mLocationRequest, locationListener);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			};


			failed = new GoogleApiClient.OnConnectionFailedListener() {
				@Override
				public void onConnectionFailed(ConnectionResult connectionResult) {
                    Log.e("POSITION_MANAGER", "Faild to connect" );
				}
			};

			// If building fails, client stays null, and start, onDestroy and getCurrentLocation
			// then skip it.
			client = new GoogleApiClient.Builder(context)
				.addApi(LocationServices.API)
				.addConnectionCallbacks(callback)
				.addOnConnectionFailedListener(failed)
				.build();
		}catch (Throwable e) {
			e.printStackTrace();
		}
	}


	/**
	 * Connecting is asynchronous; updates begin only after onConnected runs.
	 */
	public void start() {
		if(client != null)
			client.connect();
	}


	public void onDestroy() {
		if(client != null)
			client.disconnect();
	}


	public Location getCurrentLocation() {
		Location loc;

		// Use the fresh update received from the location listener
		if(fresh != null) {
			loc = fresh;
		}else{
			//use the suggested position from Google Play Services
			loc = null;

			if(client != null) {
				if(client.isConnected()) {

					loc = LocationServices.FusedLocationApi.getLastLocation(client);
				}
			}

			// if also that fails give a try with the position suggested by the LocationManager
			if (loc == null) {
				// Providers with no cached fix are skipped, and the fix with the greatest time
				// wins.
				LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
				long maxTime = 0;
				//search the most recent last location among all the providers
				for(String provider : locationManager.getAllProviders()){
					Location l = locationManager.getLastKnownLocation(provider);

					if(l == null)
						continue;
					if(l.getTime() > maxTime) {
						loc = l;
						maxTime = l.getTime();
					}
				}
			}
		}

		return loc;
	}

	public Address resolveAddressFromLocation(double latitude, double longitude){
        // Returns the first of at most one result, or null when none is found or the lookup throws
        // IOException.
        Geocoder geocoder = new Geocoder(context, Locale.getDefault());

        Address addrs = null;

		try {
			List<Address> list = geocoder.getFromLocation(latitude, longitude, 1);
			if(list != null && list.size() > 0)
				addrs = list.get(0);
		} catch (IOException e) {
			e.printStackTrace();
		}

		return addrs;
	}

	public static PositionManager get(Context context){
		if(manager == null) {
			manager = new PositionManager(context);
		}
		return manager;
	}
}
