package com.google.android.gms.maps;

/**
 * Stand-in for the Google Maps SDK (it needs the Play services host): where to move the camera,
 * as a plain description.
 */
public class CameraUpdate {
    final String description;

    CameraUpdate(String description) {
        this.description = description;
    }
}
