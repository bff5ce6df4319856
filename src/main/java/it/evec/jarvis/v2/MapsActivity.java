/*
 * Shows a Google Map centred on the device's position and adds one marker for each Place in the
 * static list, with a custom info window offering call, website and navigation buttons. Callers
 * hand data in through the public static fields list, fresh and cache, and must set them before
 * the activity is created, because onCreate reads them only once. Each marker is stored in mappa
 * with its Place, so the info window adapter can find the Place when that marker is tapped.
 */
package it.evec.jarvis.v2;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import it.evec.jarvis.R;
import it.evec.jarvis.actions.webRequests.WebRequest;
import it.jellyfish.googleapi.places.Place;

import java.util.HashMap;
import java.util.List;

@SuppressLint("NewApi")
public class MapsActivity extends Activity {

    public static final String EXTRA_PLACES="places";

    /**
     * Places to mark; if null or empty when onCreate runs, no markers are added.
     */
    public static List<Place> list;
    /**
     * Fallback position for the camera when the map has no location fix yet.
     */
    public static Location fresh;
    private GoogleMap map;
    /**
     * Icon cache passed to WebRequest.getImage while building the markers.
     */
    public static HashMap<String, Bitmap> cache;

    /**
     * Links each added Marker to its Place; getInfoContents looks markers up here.
     */
    private HashMap<Marker, Place> mappa = new HashMap<Marker, Place>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_maps);
        MapFragment mapfragment = (MapFragment) getFragmentManager()
                .findFragmentById(R.id.map);
        map = mapfragment.getMap();
        map.setMyLocationEnabled(true);

        // getMyLocation can return null before a fix arrives, which is why fresh is used as a
        // fallback.
        Location loc = map.getMyLocation();

        if (loc == null)
            loc = fresh;

        if (loc != null) {
            LatLng cord = new LatLng(loc.getLatitude(), loc.getLongitude());
            // Jumps to zoom 15 around the position, then animates out to zoom 12 over 2000 ms.
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(cord, 15));
            map.animateCamera(CameraUpdateFactory.zoomTo(12), 2000, null);
        }

        if (list != null && !list.isEmpty()) {
            MarkerOptions mk;
            for (Place p : list) {
                mk = new MarkerOptions();
                // loc is reused for each Place, so every Place in the list must supply a non-null
                // location for the next line.
                loc = p.getLocation();
                LatLng cord = new LatLng(loc.getLatitude(), loc.getLongitude());
                mk.position(cord);
                mk.title(p.getName());
                // The marker icon comes from WebRequest.getImage, called with the shared cache
                // map.
                mk.icon(BitmapDescriptorFactory.fromBitmap(WebRequest.getImage(p.getIcon(), cache)));
                Marker m = map.addMarker(mk);
                mappa.put(m, p);
            }
        }


        // getInfoWindow returns null, so the map keeps its default frame and asks getInfoContents
        // only for the inner view.
        map.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
            @Override
            public View getInfoWindow(Marker arg0) {
                return null;
            }

            @Override
            public View getInfoContents(Marker arg0) {
                View v = null;

                // A marker with no Place in mappa yields a null view, and the map then falls back
                // to its default contents.
                final Place p = mappa.get(arg0);
                if (p != null) {
                    v = getLayoutInflater().inflate(
                            R.layout.popoup_google_map_place, null);

                    TextView t = ((TextView) v.findViewById(R.id.off_descr));
                    t.setText(p.getName());

                    t = ((TextView) v.findViewById(R.id.off_address));
                    t.setText(p.getVicinity());

                    ImageView img = (ImageView) v.findViewById(R.id.call);
                    // The call and site buttons are hidden when their data is missing and get a
                    // listener only when it is present.
                    if (p.getPhoneNumber() == null)
                        img.setVisibility(View.GONE);
                    else {
                        img.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(Intent.ACTION_DIAL);
                                // ACTION_DIAL opens the dialer with the number filled in, without
                                // placing the call.
                                intent.setData(Uri.parse("tel:" + p.getPhoneNumber()));
                                startActivity(intent);

                            }
                        });
                    }

                    ImageView img2 = (ImageView) v.findViewById(R.id.site);
                    if (p.getWebSite() == null)
                        img2.setVisibility(View.GONE);
                    else {
                        img2.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setData(Uri.parse(p.getWebSite()));
                                startActivity(intent);
                            }
                        });
                    }

                    ImageView img3 = (ImageView) v.findViewById(R.id.directions);

                    // Directions is always available because it needs only the Place's
                    // coordinates.
                    img3.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View arg0) {
							/*È possibile iniziare la navigazione passo passo direttamente
							* dall'applicazione utilizzando un Intent
							*/
                            Intent i = new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("google.navigation:q=" + p.getLocation().getLatitude()
                                            + "," + p.getLocation().getLongitude()));
                            startActivity(i);
                        }
                    });
                }
                return v;
            }
        });



    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false means no options menu is shown.
        return false;
    }


}
