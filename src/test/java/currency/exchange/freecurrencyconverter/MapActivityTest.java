/*
 * Runs MapActivity against the stub server. With the location permission and a last known fix it
 * lists the places near that fix; without the permission it asks for it, shows a dialog on denial
 * and finishes once that dialog is dismissed. start clears MapActivity.lastLocation, a static
 * field that would otherwise carry a fix from one test into the next.
 */
package currency.exchange.freecurrencyconverter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MapActivityTest {
    private MyApplication app;

    @Before
    public void start() throws Exception {
        app = TestSupport.pointAt(TestSupport.server());
        MapActivity.lastLocation = null;
    }

    @Test
    public void showsThePlacesNearTheLastFix() throws Exception {
        // The fix at 52.52, 13.405 lies in Berlin and is the passive provider's last known
        // location, which is where the activity finds it.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location fix = new Location(LocationManager.PASSIVE_PROVIDER);
        fix.setLatitude(52.52);
        fix.setLongitude(13.405);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setLastKnownLocation(LocationManager.PASSIVE_PROVIDER, fix);

        // The map is opened from the main screen first, passing a null view; the map activity
        // itself is then built separately.
        Robolectric.buildActivity(MainActivity.class).setup().get().onMap(null);
        MapActivity map = Robolectric.buildActivity(MapActivity.class).setup().get();
        // The map fragment's view is a TextView here, and the places appear in it as text.
        final TextView shown = (TextView) map.getSupportFragmentManager().findFragmentById(R.id.map).getView();
        // The places arrive from another thread, so the main looper runs for up to ten seconds
        // until the first one shows; the other checks need two named places to be present and two
        // to be absent.
        assertTrue(TestSupport.waitFor(() -> shown.getText().toString().contains("Alexanderplatz 1, Berlin"), 10000));
        String text = shown.getText().toString();
        assertTrue(text.contains("Exchange Friedrichstrasse - Friedrichstrasse 95, Berlin"));
        assertTrue(text.contains("Geldwechsel Potsdamer Platz"));
        assertFalse(text.contains("Change Zoo"));
        assertFalse(text.contains("Paris"));
    }

    @Test
    public void asksForThePermissionAndFinishesWhenDenied() {
        // No permission has been granted in this test, so setup asks for fine location with
        // request code 1.
        ActivityController<MapActivity> c = Robolectric.buildActivity(MapActivity.class).setup();
        MapActivity map = c.get();
        String[] asked = shadowOf(map).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, asked[0]);
        assertEquals(1, shadowOf(map).getLastRequestedPermission().requestCode);

        // The denial is delivered and the activity is then paused and resumed, as on a device once
        // the system's permission dialog closes; idle runs the posted fragment work before the
        // dialog is looked up.
        map.onRequestPermissionsResult(1, asked, new int[] {PackageManager.PERMISSION_DENIED});
        c.pause().resume();
        TestSupport.idle();
        DialogFragment denied = (DialogFragment) map.getSupportFragmentManager().findFragmentByTag("dialog");
        assertTrue(denied instanceof PermissionUtils.PermissionDeniedDialog);
        assertFalse(map.isFinishing());
        // The activity finishes only when the dialog is dismissed, not when the denial arrives.
        denied.dismiss();
        TestSupport.idle();
        assertTrue(map.isFinishing());
    }

    @Test
    public void aResultForAnotherPermissionIsNoGrant() {
        // Permissions are matched by name, so a grant for the camera does not count as a grant for
        // fine location.
        assertFalse(PermissionUtils.isPermissionGranted(new String[] {Manifest.permission.CAMERA},
                new int[] {PackageManager.PERMISSION_GRANTED}, Manifest.permission.ACCESS_FINE_LOCATION));
    }
}
