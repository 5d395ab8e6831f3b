package com.google.android.gms.maps.model;

/**
 * Stand-in for the Google Maps SDK (it needs the Play services host): makes marker icons.
 */
public class BitmapDescriptorFactory {
    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(resourceId);
    }
}
