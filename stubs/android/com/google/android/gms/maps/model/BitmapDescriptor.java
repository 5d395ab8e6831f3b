package com.google.android.gms.maps.model;

/**
 * Stand-in for the Google Maps SDK (it needs the Play services host): a marker's icon resource.
 */
public class BitmapDescriptor {
    final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
