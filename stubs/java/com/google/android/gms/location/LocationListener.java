// Stand-in for Play services' fused-location LocationListener (its served client needs a phone's
// Play services app).
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {
    void onLocationChanged(Location location);
}
