package com.google.android.gms.maps;

import android.widget.TextView;

import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Google Maps SDK (it needs the Play services host): keeps the markers and the
 * camera and lists them plainly in the map fragment's view.
 */
public class GoogleMap {
    private final TextView view;
    private final List<MarkerOptions> markers = new ArrayList<MarkerOptions>();
    private String camera = "";
    private boolean myLocation;

    GoogleMap(TextView view) {
        this.view = view;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocation = enabled;
        show();
    }

    public void moveCamera(CameraUpdate update) {
        camera = update.description;
        show();
    }

    public void clear() {
        markers.clear();
        show();
    }

    public void addMarker(MarkerOptions options) {
        markers.add(options);
        show();
    }

    private void show() {
        StringBuilder sb = new StringBuilder("Camera: " + camera + (myLocation ? "\nMy location shown" : ""));
        for (MarkerOptions m : markers) {
            sb.append("\n").append(m.getTitle()).append(" - ").append(m.getSnippet()).append(" at ").append(m.getPosition());
        }
        view.setText(sb.toString());
    }
}
