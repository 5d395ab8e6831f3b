/*
 * Tests the rate update against the stub server. app.config holds JSON with an "update" number
 * and, under "x", each currency's "rate". A successful answer replaces that config, is saved as
 * articles.json in the files directory and records a lastUpdate date in the preferences. A refused
 * request, a server that is down, or an answer saying the rates are current leaves the starting
 * EUR rate of 0.92 in place. Answer bodies are zlib-deflated JSON, and InflatedJsonRequest parses
 * them.
 */
package currency.exchange.freecurrencyconverter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.android.volley.NetworkResponse;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.zip.DeflaterOutputStream;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class RateUpdateTest {

    /**
     * Throws JSONException if "x" or "EUR" is missing from the config.
     */
    private static double eurRate(MyApplication app) throws Exception {
        return app.config.getJSONObject("x").getJSONObject("EUR").getDouble("rate");
    }

    @Test
    public void fetchesNewRatesSavesThemAndConvertsWithThem() throws Exception {
        final MyApplication app = TestSupport.pointAt(TestSupport.server());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Rates have been fetched once "update" goes above the starting value of 1.
        assertTrue(TestSupport.waitFor(() -> app.config.optInt("update") > 1, 10000));

        JSONObject saved = new JSONObject(new String(Files.readAllBytes(
                new File(activity.getFilesDir(), "articles.json").toPath()), "UTF-8"));
        assertEquals(14, saved.getInt("update"));
        // The saved file holds the server's update 14, with EUR at 0.9093.
        assertEquals(0.9093, saved.getJSONObject("x").getJSONObject("EUR").getDouble("rate"), 1e-9);
        assertTrue(MyApplication.prefs.contains("lastUpdate_value"));
        MainActivityTest.type(activity, "100");
        // 100 USD at 0.9093 gives 90.93 EUR.
        assertEquals("90.93", ((TextView) activity.findViewById(R.id.displayTo)).getText().toString());
        assertEquals("-0.65%", ((TextView) activity.findViewById(R.id.prev)).getText().toString());

        // A restart reads the saved rates; within two hours of the update it asks nothing, so the
        // bundled config stays once the saved file is gone.
        app.config = new JSONObject();
        // With the config emptied, the EUR rate can only come back from the saved file.
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(0.9093, eurRate(app), 1e-9);
        new File(activity.getFilesDir(), "articles.json").delete();
        Robolectric.buildActivity(MainActivity.class).setup();
        // waitFor returning false means "update" read 1 for the whole 1.5 s: the starting config
        // was loaded and no fetch replaced it.
        assertFalse(TestSupport.waitFor(() -> app.config.optInt("update") != 1, 1500));
    }

    @Test
    public void aBodyThatIsNotZlibJsonIsAnError() throws Exception {
        // Method 0 is Volley's GET; no request is sent here, since only the parsing is tested.
        InflatedJsonRequest request = new InflatedJsonRequest(0, "http://127.0.0.1:9", null, null);
        // An undeflated "{}" and deflated text that is not JSON must both parse to an error, not
        // to a success.
        assertFalse(request.parseNetworkResponse(new NetworkResponse("{}".getBytes())).isSuccess());
        ByteArrayOutputStream zipped = new ByteArrayOutputStream();
        DeflaterOutputStream out = new DeflaterOutputStream(zipped);
        out.write("not json".getBytes());
        out.close();
        assertFalse(request.parseNetworkResponse(new NetworkResponse(zipped.toByteArray())).isSuccess());
    }

    @Test
    public void aFailedOrEmptyAnswerChangesNothing() throws Exception {
        // Refused: a wrong token gets 403. Down: nothing listens. Up to date: {"update": 0}.
        final MyApplication app = TestSupport.pointAt(TestSupport.server());
        app.apiToken = "wrong";
        Robolectric.buildActivity(MainActivity.class).setup();
        TestSupport.waitFor(() -> false, 1500);
        // After the 403 neither the rate nor the lastUpdate date may change; readDate gives its
        // null default when no date is stored.
        assertEquals(0.92, eurRate(app), 1e-9);
        assertNull(MainActivity.readDate(MyApplication.prefs, "lastUpdate", null));

        TestSupport.pointAt("http://127.0.0.1:9");
        Robolectric.buildActivity(MainActivity.class).setup();
        TestSupport.waitFor(() -> false, 1000);
        assertEquals(0.92, eurRate(app), 1e-9);
        assertNull(MainActivity.readDate(MyApplication.prefs, "lastUpdate", null));

        TestSupport.pointAt(TestSupport.server());
        // A new MyApplication has the default token, which puts back the one the server accepts.
        app.apiToken = new MyApplication().apiToken;
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).create();
        // "update" is raised to 14 after create but before the activity starts, which leads to the
        // up-to-date answer: the date is recorded, yet the rate stays 0.92 and no file is written.
        app.config.put("update", 14);
        c.start().resume();
        assertTrue(TestSupport.waitFor(() -> MyApplication.prefs.contains("lastUpdate_value"), 10000));
        assertEquals(0.92, eurRate(app), 1e-9);
        assertFalse(new File(app.getFilesDir(), "articles.json").exists());
    }
}
