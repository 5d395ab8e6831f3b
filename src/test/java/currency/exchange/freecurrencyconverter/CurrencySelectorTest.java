/*
 * Robolectric tests of picking a currency: search and pick on each side of MainActivity, the
 * result flowing back to it, the recent picks after a reload, starring under section headers, and
 * filters that match nothing. Each test starts with the app pointed at a local address through
 * TestSupport and a fresh MainActivity.
 */
package currency.exchange.freecurrencyconverter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CurrencySelectorTest {
    private MyApplication app;
    private MainActivity main;

    @Before
    public void start() {
        // pointAt returns the application, kept so tests can reload its settings from the
        // preferences.
        app = TestSupport.pointAt("http://127.0.0.1:9");
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Building the selector from the intent main actually started keeps whatever extras main put
     * on it.
     */
    private CurrencySelector openFromConverter(MainActivity main, View side) {
        side.performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(CurrencySelector.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(CurrencySelector.class, intent).setup().get();
    }

    private static ListView list(CurrencySelector selector) {
        return (ListView) selector.findViewById(R.id.list);
    }

    private static View row(CurrencySelector selector, int position) {
        // A null convertView makes the adapter build a fresh row each time, so rows reflect the
        // current data.
        return list(selector).getAdapter().getView(position, null, list(selector));
    }

    private static String rowText(CurrencySelector selector, int position, int id) {
        TextView t = (TextView) row(selector, position).findViewById(id);
        // A hidden TextView reads as empty, so an absent section header compares equal to "".
        return t.getVisibility() == View.VISIBLE ? t.getText().toString() : "";
    }

    private static void search(CurrencySelector selector, String text, final int expectedCount) throws Exception {
        ((EditText) selector.findViewById(R.id.search)).setText(text);
        final ListAdapter adapter = list(selector).getAdapter();
        // Filtering is asynchronous, so the count is polled for up to five seconds.
        assertTrue(TestSupport.waitFor(() -> adapter.getCount() == expectedCount, 5000));
    }

    @Test
    public void picksTheToCurrencyBySearch() throws Exception {
        // The clickable To side is the parent of its name view.
        CurrencySelector selector = openFromConverter(main, (View) main.findViewById(R.id.toName).getParent());
        search(selector, "pound", 1);
        assertEquals("GBP", rowText(selector, 0, R.id.title));
        shadowOf(list(selector)).performItemClick(0);

        assertTrue(selector.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(selector).getResultCode());
        // Robolectric does not deliver results by itself, so the result is handed back to main,
        // which then shows GBP on the To side while From stays USD.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent());
        assertEquals("GBP", ((TextView) main.findViewById(R.id.toName)).getText().toString());
        assertEquals("USD", ((TextView) main.findViewById(R.id.fromName)).getText().toString());

        // The From side, and the recent picks after a restart: the newest pick comes first.
        selector = openFromConverter(main, (View) main.findViewById(R.id.fromName).getParent());
        // Row 3 of the unfiltered list is CHF here, and the pick is stored under "from".
        shadowOf(list(selector)).performItemClick(3);
        assertEquals("CHF", MyApplication.prefs.getString("from", null));
        // Reloading reads the recent list back from the preferences, as after a restart.
        app.loadSettings();
        selector = Robolectric.buildActivity(CurrencySelector.class).setup().get();
        assertEquals("CHF", rowText(selector, 0, R.id.title));
        assertEquals("GBP", rowText(selector, 1, R.id.title));
        // Nothing has been starred in this test, and the top row shows no header.
        assertEquals("", rowText(selector, 0, R.id.section));
    }

    @Test
    public void starredCodesComeFirstUnderTheirHeader() {
        CurrencySelector selector = Robolectric.buildActivity(CurrencySelector.class).setup().get();
        assertEquals("USD", rowText(selector, 0, R.id.title));
        // Row 4 is JPY; reloading next proves the star reached the preferences, not only memory.
        row(selector, 4).findViewById(R.id.favButton).performClick();
        app.loadSettings();
        assertTrue(selector.isFavorite("JPY"));

        assertEquals("JPY", rowText(selector, 0, R.id.title));
        assertEquals("Favorites", rowText(selector, 0, R.id.section));
        assertEquals("USD", rowText(selector, 1, R.id.title));
        assertEquals("Currencies", rowText(selector, 1, R.id.section));
        // Only the first row of each group carries a header.
        assertEquals("", rowText(selector, 2, R.id.section));

        row(selector, 0).findViewById(R.id.favButton).performClick();
        assertEquals("USD", rowText(selector, 0, R.id.title));
        assertEquals("", rowText(selector, 0, R.id.section));
        // Unstarring restores the plain order, USD first with no header, and the six rows show no
        // copy left behind.
        assertEquals(6, list(selector).getAdapter().getCount());
    }

    @Test
    public void aFilterThatMatchesNothingShowsNothingUntilCleared() throws Exception {
        CurrencySelector selector = Robolectric.buildActivity(CurrencySelector.class).setup().get();
        search(selector, "zzz", 0);
        search(selector, "", 6);
        search(selector, "eur", 1);
    }
}
