package com.minonia.mct.sdk.location;

import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;

/**
 * The phone's last known location, for the data collection record.
 */
public class GeoInformation {
    private final Context context;
    private Location location;

    public GeoInformation(Context context) {
        this.context = context;
    }

    /** Reads the newest last-known fix of any provider; without location permission nothing is read. */
    public final void collect() {
        if (context.checkCallingOrSelfPermission(android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (lm == null) {
            return;
        }
        try {
            for (String provider : lm.getProviders(true)) {
                Location l = lm.getLastKnownLocation(provider);
                if (l != null && (location == null || l.getTime() > location.getTime())) {
                    location = l;
                }
            }
        } catch (SecurityException e) {
            location = null;
        }
    }

    public final Location getLocation() {
        return location;
    }
}
