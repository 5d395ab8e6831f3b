package currency.exchange.freecurrencyconverter;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the app in its host, Robolectric, as Android starts it: MainActivity from the launcher,
 * with the server setting pointed at -Dserver. Types -Dkeys on the keypad, taps -Dtap to open
 * another screen (with -Dlocation=LAT,LNG as the device's fix), prints the texts on the screen
 * and writes a screenshot to -Dscreenshot (target/screenshot.png).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

    private static void print(View v) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            System.out.println("  " + ((TextView) v).getText());
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            print(((ViewGroup) v).getChildAt(i));
        }
    }

    @Test
    public void start() throws Exception {
        MyApplication app = TestSupport.pointAt(System.getProperty("server", "http://127.0.0.1:8080"));
        if (System.getProperty("location") != null) {
            // The user grants the location permission, and the device has this fix.
            String[] ll = System.getProperty("location").split(",");
            Location fix = new Location(LocationManager.PASSIVE_PROVIDER);
            fix.setLatitude(Double.parseDouble(ll[0]));
            fix.setLongitude(Double.parseDouble(ll[1]));
            shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
            shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.PASSIVE_PROVIDER, fix);
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.waitFor(() -> MyApplication.prefs.contains("lastUpdate_value"), 5000);
        MainActivityTest.type(main, System.getProperty("keys", ""));
        Activity shown = main;
        String tap = System.getProperty("tap");
        if (tap != null) {
            // A button by its text, or a view by its id name, such as fromArr.
            View v = MainActivityTest.key(main.findViewById(android.R.id.content), tap);
            int id = main.getResources().getIdentifier(tap, "id", main.getPackageName());
            if (v == null) v = main.findViewById(id);
            if (v == null) shadowOf(main).clickMenuItem(id);
            while (v != null && !v.isClickable()) v = (View) v.getParent();
            if (v != null) v.performClick();
            Intent next = shadowOf(main).getNextStartedActivity();
            shown = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            TestSupport.waitFor(() -> false, 3000);
        }

        View screen = shown.getWindow().getDecorView();
        System.out.println(shown.getClass().getSimpleName() + ":");
        print(screen);
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            System.out.println("Dialog shown:");
            print(d.getWindow().getDecorView());
        }
        Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(shot));
        String file = System.getProperty("screenshot", "target/screenshot.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file);
    }
}
