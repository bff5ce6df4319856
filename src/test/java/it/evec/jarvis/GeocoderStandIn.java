package it.evec.jarvis;

// Stands in for the phone's position and for the Geocoder's backend (a network service on a
// phone): the address of a point is the nearest town of stubs/web/data/towns.csv within 50 km.
// Registered as a shadow of android.location.Geocoder with @Config(shadows = GeocoderStandIn.class).

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(Geocoder.class)
public class GeocoderStandIn {

    /** Gives the phone a GPS fix at the point, as its last known location. */
    public static void gps(double lat, double lon) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lon);
        l.setAccuracy(20);
        l.setTime(System.currentTimeMillis());
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, l);
    }

    @Implementation
    protected List<Address> getFromLocation(double lat, double lon, int max) throws IOException {
        List<Address> found = new ArrayList<Address>();
        String[] best = null;
        float nearest = 50000;
        for (String line : Files.readAllLines(Paths.get("stubs/web/data/towns.csv"), StandardCharsets.UTF_8)) {
            if (line.isEmpty() || line.startsWith("#")) continue;
            String[] t = line.split(",");
            float[] d = new float[1];
            Location.distanceBetween(lat, lon, Double.parseDouble(t[2]), Double.parseDouble(t[3]), d);
            if (d[0] < nearest) {
                nearest = d[0];
                best = t;
            }
        }
        if (best != null && max > 0) {
            Address a = new Address(Locale.ITALY);
            a.setLocality(Character.toUpperCase(best[0].charAt(0)) + best[0].substring(1));
            a.setSubAdminArea(best[1]);
            a.setCountryName("Italia");
            a.setLatitude(Double.parseDouble(best[2]));
            a.setLongitude(Double.parseDouble(best[3]));
            found.add(a);
        }
        return found;
    }
}
