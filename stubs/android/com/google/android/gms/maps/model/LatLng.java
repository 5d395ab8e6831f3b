package com.google.android.gms.maps.model;

import java.util.Locale;

/**
 * Stand-in for the Google Maps SDK (it needs the Play services host): a latitude and longitude.
 */
public class LatLng {
    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    @Override
    public String toString() {
        return String.format(Locale.US, "(%.5f, %.5f)", latitude, longitude);
    }
}
