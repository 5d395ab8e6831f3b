package com.google.android.gms.maps.model;

/**
 * Stand-in for the Google Maps SDK (it needs the Play services host): the box around some points.
 */
public class LatLngBounds {
    private final LatLng southwest;
    private final LatLng northeast;

    LatLngBounds(LatLng southwest, LatLng northeast) {
        this.southwest = southwest;
        this.northeast = northeast;
    }

    @Override
    public String toString() {
        return southwest + " to " + northeast;
    }

    public static class Builder {
        private double south = 90, west = 180, north = -90, east = -180;
        private boolean empty = true;

        public Builder include(LatLng point) {
            south = Math.min(south, point.latitude);
            north = Math.max(north, point.latitude);
            west = Math.min(west, point.longitude);
            east = Math.max(east, point.longitude);
            empty = false;
            return this;
        }

        /** Throws, as the SDK does, when no point was included. */
        public LatLngBounds build() {
            if (empty) throw new IllegalStateException("no included points");
            return new LatLngBounds(new LatLng(south, west), new LatLng(north, east));
        }
    }
}
