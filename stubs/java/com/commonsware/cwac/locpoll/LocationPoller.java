// Stand-in for cwac-locpoll's LocationPoller (not served by any registry): a BroadcastReceiver
// that, on each (alarm) broadcast, asks Android's LocationManager for one fix from the given
// providers and broadcasts the completion intent with the first location (EXTRA_LOCATION); none
// when no provider is enabled or the timeout passes first.
package com.commonsware.cwac.locpoll;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

public class LocationPoller extends BroadcastReceiver {
    public static final String EXTRA_LOCATION = "com.commonsware.cwac.locpoll.EXTRA_LOCATION";

    @Override
    public void onReceive(Context context, Intent intent) {
        LocationPollerParameter parameter = new LocationPollerParameter(intent.getExtras());
        new Poll(context.getApplicationContext(), parameter, goAsync()).start();
    }

    private static class Poll implements LocationListener, Runnable {
        private final Context context;
        private final LocationPollerParameter parameter;
        private final PendingResult result;
        private final LocationManager manager;
        private final Handler handler = new Handler(Looper.getMainLooper());
        private boolean done;

        Poll(Context context, LocationPollerParameter parameter, PendingResult result) {
            this.context = context;
            this.parameter = parameter;
            this.result = result;
            manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        }

        void start() {
            boolean asked = false;
            for (String provider : parameter.getProviders()) {
                if (manager.isProviderEnabled(provider)) {
                    manager.requestLocationUpdates(provider, 0, 0, this, Looper.getMainLooper());
                    asked = true;
                }
            }
            if (asked)
                handler.postDelayed(this, parameter.getTimeout());
            else
                finish(null);
        }

        @Override
        public void onLocationChanged(Location location) {
            finish(location);
        }

        /** The timeout. */
        @Override
        public void run() {
            finish(null);
        }

        private void finish(Location location) {
            if (done)
                return;
            done = true;
            handler.removeCallbacks(this);
            manager.removeUpdates(this);
            if (location != null)
                context.sendBroadcast(new Intent(parameter.getIntentToBroadcastOnCompletion()).putExtra(EXTRA_LOCATION, location));
            if (result != null) // null when onReceive was called directly, not by a broadcast
                result.finish();
        }
    }
}
