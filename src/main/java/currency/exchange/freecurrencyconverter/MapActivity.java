/*
 * Shows nearby places on a Google map around the device's location. onStart and onMapReady both
 * call requestLocation, which either asks once for fine-location permission or, when permission is
 * granted and the map is ready, turns on the my-location layer, subscribes to GPS updates and
 * passes the last passive fix to onLocationChanged. Each location, stored in the static
 * lastLocation, triggers loadNearbyPlaces, which centres the camera, sends a signed request to
 * app.serverUrl and hands the "results" array to addPlaceMarkers. A refused permission only sets a
 * flag, and the error dialog waits for onResumeFragments.
 */
package currency.exchange.freecurrencyconverter;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class MapActivity extends LocaleActivity implements OnMapReadyCallback,
        ActivityCompat.OnRequestPermissionsResultCallback, LocationListener {
    /**
     * Static, so the last fix is shared by every instance of this activity and outlives a
     * recreated activity while the process runs.
     */
    static Location lastLocation;
    protected LocationManager locationManager;
    private GoogleMap map;
    private boolean permissionDenied = false;

    /**
     * Limits the permission prompt to once per instance, since requestLocation runs from both
     * onStart and onMapReady.
     */
    private boolean permissionRequested = false;

    private void requestLocation() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            //not granted permissions
            if(permissionRequested) return;
            permissionRequested = true;
            PermissionUtils.requestPermission(this, 1,
                    Manifest.permission.ACCESS_FINE_LOCATION, true);
        } else if (map != null) {
            map.setMyLocationEnabled(true);
            // GPS updates come at most every 60,000 ms and after 300 m of movement; the passive
            // last known fix, which may be null, is used right away.
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000 * 60, 300, this);
            lastLocation = locationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
            onLocationChanged(lastLocation);
        }
    }

    private void showPermissionDialog() {
        // Display the missing permission error dialog when the fragments resume.
        PermissionUtils.PermissionDeniedDialog.newInstance(true).show(getSupportFragmentManager(), "dialog");
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;
        requestLocation();
    }

    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();
        // The dialog is shown from this callback, not from onRequestPermissionsResult, and the
        // flag is reset so it appears once per refusal.
        if (permissionDenied) {
            showPermissionDialog();
            permissionDenied = false;
        }
    }

    public void loadNearbyPlaces() {
        ProgressBar spinner = (ProgressBar) this.findViewById(R.id.progressBarMap);
        spinner.setVisibility(View.VISIBLE);

        // Without a fix, no camera move or request is made.
        if (lastLocation == null) return;

        CameraUpdate update = CameraUpdateFactory.newLatLngZoom(new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude()), 15);
        map.moveCamera(update);

        final RequestQueue queue = Volley.newRequestQueue(this);
        // Locale.US keeps a dot as the decimal separator, for example "52.520000,13.405000"; the
        // same string goes into the URL and, with app.apiToken and currentLanguage, into the MD5
        // signature.
        String loc = String.format(Locale.US, "%f,%f", lastLocation.getLatitude(), lastLocation.getLongitude());
        String sign = app.md5(String.format("%s%s%s", app.apiToken, loc, currentLanguage));
        String params = String.format("%s/xe/api?method=near&location=%s&language=%s&units=%s&token=%s", app.serverUrl, loc, currentLanguage, "metric", sign); //create url and add params
        InflatedJsonRequest request = new InflatedJsonRequest(Request.Method.GET, params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                Log.d("a", "Download done");
                queue.stop();
                // A response without a "results" array only hides the spinner.
                try {
                    JSONArray js = jsonObject.getJSONArray("results");
                    addPlaceMarkers(js);
                } catch (Exception e) {
                    e.printStackTrace();
                    MapActivity.this.findViewById(R.id.progressBarMap).setVisibility(View.GONE);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                queue.stop();
                ProgressBar spinner = (ProgressBar) MapActivity.this.findViewById(R.id.progressBarMap);
                spinner.setVisibility(View.GONE);
            }
        });
        queue.add(request);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map);
        SupportMapFragment mFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        // The map arrives asynchronously in onMapReady, so map stays null until then and
        // requestLocation skips the location setup.
        mFragment.getMapAsync(this);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // The ad is shown only when location permission is already granted and
            // showGdprConsentIfNeeded returns false.
            if (!app.showGdprConsentIfNeeded(this, false, findViewById(R.id.root_view))) {
                app.showAd();
            }
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        lastLocation = location;
        loadNearbyPlaces();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            Intent returnIntent = new Intent();
            // Returns RESULT_OK before finishing, so MainActivity's onActivityResult redraws.
            setResult(RESULT_OK, returnIntent);
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStop() {
        super.onStop();
        try {
            // Stops GPS updates while the activity is hidden, ignoring any error; onStart asks
            // again through requestLocation.
            locationManager.removeUpdates(this);
        } catch (Throwable e) {
        }
    }

    @Override
    public void onProviderDisabled(String s) {

    }

    @Override
    public void onProviderEnabled(String s) {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // 1 is the request code that requestLocation passes to PermissionUtils.requestPermission.
        if (requestCode != 1) {
            return;
        }

        if (PermissionUtils.isPermissionGranted(permissions, grantResults,
                Manifest.permission.ACCESS_FINE_LOCATION)) {
            // Enable the my location layer if the permission has been granted.
            requestLocation();
        } else {
            // Display the missing permission error dialog when the fragments resume.
            permissionDenied = true;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        this.setTitle("");
    }

    @Override
    public void onStatusChanged(String s, int i, Bundle bundle) {

    }

    @Override
    protected void onStart() {
        requestLocation();
        super.onStart();
    }

    public void addPlaceMarkers(JSONArray result) {

        ProgressBar spinner = (ProgressBar) this.findViewById(R.id.progressBarMap);
        spinner.setVisibility(View.GONE);
        // Old markers are removed first, so each response replaces what the map showed.
        map.clear();
        BitmapDescriptor localPin = BitmapDescriptorFactory.fromResource(R.drawable.marker);
        try {
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            // Each entry needs geometry.location.lat and lng, name and vicinity; a missing field
            // ends the loop, keeping the markers already added and skipping the camera move.
            for (int i = 0; i < result.length(); i++) {
                JSONObject obj = result.getJSONObject(i);
                JSONObject location = obj.getJSONObject("geometry").getJSONObject("location");
                map.addMarker(new MarkerOptions()
                        .position(new LatLng(location.getDouble("lat"), location.getDouble("lng")))
                        .title(obj.getString("name")).snippet(obj.getString("vicinity")).icon(localPin));
                builder.include(new LatLng(location.getDouble("lat"), location.getDouble("lng")));
            }
            // Fits all markers with 50 px padding; with an empty array the bounds builder throws,
            // and the catch leaves the camera at the zoom-15 view set in loadNearbyPlaces.
            CameraUpdate currentPlace = CameraUpdateFactory.newLatLngBounds(builder.build(), 50);
            map.moveCamera(currentPlace);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
