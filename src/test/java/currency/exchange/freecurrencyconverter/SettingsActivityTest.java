/*
 * Follows a language change from the settings screen to every place that shows it: MainActivity's
 * currency names, InfoActivity's description, the checked row when settings reopen, and the
 * language parameter of the places request MapActivity sends. Settings is opened for a result from
 * the menu, and receiveResult hands its RESULT_OK back to MainActivity.
 */
package currency.exchange.freecurrencyconverter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void theChosenLanguageShowsEverywhere() throws Exception {
        MyApplication app = TestSupport.pointAt(TestSupport.server());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // English is the default language, and it names the dollar "US Dollar".
        assertEquals("From US Dollar", text(main, R.id.fromInfo));
        shadowOf(main).clickMenuItem(R.id.action_settings);
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        ListView list = (ListView) settings.findViewById(R.id.list);
        // Row 0, English, starts out checked, and row 1 is Deutsch.
        assertEquals("English", list.getAdapter().getItem(list.getCheckedItemPosition()));
        assertEquals("Deutsch", list.getAdapter().getItem(1));
        // Choosing a row sets RESULT_OK at once, before MainActivity gets the result.
        shadowOf(list).performItemClick(1);
        assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
        shadowOf(main).receiveResult(intent, Activity.RESULT_OK, new Intent());

        assertEquals("From US-Dollar", text(main, R.id.fromInfo));
        main.onToInfoClick(null);
        InfoActivity info = Robolectric.buildActivity(InfoActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals("Die Währung des Euroraums, ausgegeben von der Europäischen Zentralbank.", text(info, R.id.infoTextView));
        // A settings screen opened later must show the saved choice, row 1, as checked.
        settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        list = (ListView) settings.findViewById(R.id.list);
        assertEquals(1, list.getCheckedItemPosition());

        // The handler runs on the server's thread, so it stores the query in a one-element array
        // that the test thread then reads.
        final String[] query = new String[1];
        // Port 0 lets the system pick a free port. Each request gets a 404 with no body, because
        // only the query is checked.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            query[0] = ex.getRequestURI().getQuery();
            ex.sendResponseHeaders(404, -1);
            ex.close();
        });
        server.start();
        TestSupport.pointAt("http://127.0.0.1:" + server.getAddress().getPort());
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location fix = new Location(LocationManager.PASSIVE_PROVIDER);
        // A new Location lies at 0, 0, which is enough because only the query string is checked,
        // not the places.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.PASSIVE_PROVIDER, fix);
        Robolectric.buildActivity(MapActivity.class).setup();
        assertTrue(TestSupport.waitFor(() -> query[0] != null, 10000));
        server.stop(0);
        // The ampersands on both sides make language=de a whole parameter in the middle of the
        // query.
        assertTrue(query[0], query[0].contains("&language=de&"));
    }
}
