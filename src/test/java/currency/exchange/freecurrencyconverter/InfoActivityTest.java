/*
 * Robolectric tests of InfoActivity and the screens it leads to, each started with the app pointed
 * at TestSupport's server and a fresh MainActivity. They follow the arrow from a converter side to
 * the currency's name, sign and text. They switch between the two top tabs to check which note
 * tabs and gallery images show, and open an image zoomed. They also cover
 * InfoActivity.sortByPosition, the hiding of the arrow and sign, and that Up leaves each screen
 * with RESULT_OK.
 */
package currency.exchange.freecurrencyconverter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class InfoActivityTest {
    private MyApplication app;
    private MainActivity main;

    @Before
    public void start() throws Exception {
        app = TestSupport.pointAt(TestSupport.server());
        // A stored consent answer stops MyApplication from opening the consent dialog over
        // MainActivity.
        MyApplication.prefs.edit().putBoolean("personalizedAds", false).commit();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String tabTitle(TabHost host, int i) {
        return ((TextView) host.getTabWidget().getChildTabViewAt(i).findViewById(android.R.id.title)).getText().toString();
    }

    private static int visibleTabs(TabHost host) {
        int n = 0;
        for (int i = 0; i < host.getTabWidget().getTabCount(); i++) {
            // Tabs are hidden rather than removed, so only visible tab views are counted.
            if (host.getTabWidget().getChildTabViewAt(i).getVisibility() == View.VISIBLE) n++;
        }
        return n;
    }

    private InfoActivity openInfo(int arrow) {
        // The arrow of a side starts InfoActivity, and its intent is reused so the screen gets the
        // same extras.
        main.findViewById(arrow).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(InfoActivity.class, intent).setup().get();
    }

    @Test
    public void showsTheCurrencyWithItsTabsAndImagesAndZoomsOne() throws Exception {
        InfoActivity info = openInfo(R.id.fromArr);
        assertEquals("US Dollar", text(info, R.id.currencyName));
        assertEquals("USD", text(info, R.id.code));
        assertEquals("$", text(info, R.id.sign));
        assertTrue(text(info, R.id.infoTextView).startsWith("The official currency of the United States"));

        TabHost notes = (TabHost) info.findViewById(R.id.ntabHost);
        ViewPager pager = (ViewPager) info.findViewById(R.id.galleryPager);
        assertEquals(3, visibleTabs(notes));
        assertEquals("20 USD", tabTitle(notes, 2));
        assertEquals(2, pager.getAdapter().getCount());

        ((TabHost) info.findViewById(R.id.tabHost)).setCurrentTab(1);
        // Switching the top tab to its second page re-filters the note tabs and the gallery for
        // that page.
        assertEquals(2, visibleTabs(notes));
        assertEquals("25", tabTitle(notes, 0));
        assertEquals(1, pager.getAdapter().getCount());
        // The pager adds its pages only after a layout pass, so this waits for a child; its result
        // is not asserted.
        TestSupport.waitFor(() -> pager.getChildCount() > 0, 2000);
        final ImageView coin = (ImageView) pager.getChildAt(0).findViewById(R.id.img);
        final ImageView coin2 = (ImageView) pager.getChildAt(0).findViewById(R.id.img2);
        assertEquals(View.VISIBLE, coin2.getVisibility());
        // Images load asynchronously, so both drawables are awaited for up to ten seconds.
        assertTrue(TestSupport.waitFor(() -> coin.getDrawable() != null && coin2.getDrawable() != null, 10000));

        coin2.performClick();
        Intent zoom = shadowOf(info).getNextStartedActivity();
        assertEquals(InfoZoomActivity.class.getName(), zoom.getComponent().getClassName());
        // The extra "i" names the image file behind the clicked second image.
        assertEquals("usd_coin_0_25_2.png", zoom.getStringExtra("i"));
        final InfoZoomActivity zoomed = Robolectric.buildActivity(InfoZoomActivity.class, zoom).setup().get();
        assertTrue(TestSupport.waitFor(() -> ((ImageView) zoomed.findViewById(R.id.photo_view)).getDrawable() != null, 10000));

        // Back to the banknotes, the tab that the coins hid shows again.
        ((TabHost) info.findViewById(R.id.tabHost)).setCurrentTab(0);
        assertEquals(3, visibleTabs(notes));
    }

    @Test
    public void sortByPositionOrdersByPos() throws Exception {
        // Positions 3, 1, 2 must come out ascending, i.e. as n = 2, 3, 1.
        JSONArray sorted = InfoActivity.sortByPosition(new JSONArray("[{\"pos\":3,\"n\":1},{\"pos\":1,\"n\":2},{\"pos\":2,\"n\":3}]"));
        assertEquals(2, sorted.getJSONObject(0).getInt("n"));
        assertEquals(3, sorted.getJSONObject(1).getInt("n"));
        assertEquals(1, sorted.getJSONObject(2).getInt("n"));
    }

    @Test
    public void noTextNoArrowAndNoSignNoLabel() throws Exception {
        // The pair is stored before building a new MainActivity, so it starts on JPY and CHF.
        MyApplication.prefs.edit().putString("from", "JPY").putString("to", "CHF").commit();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // JPY has no info text here, so its arrow is gone and clicking it starts nothing.
        assertEquals(View.GONE, main.findViewById(R.id.fromArr).getVisibility());
        main.findViewById(R.id.fromArr).performClick();
        assertNull(shadowOf(main).getNextStartedActivity());

        InfoActivity info = openInfo(R.id.toArr);
        assertEquals("Swiss Franc", text(info, R.id.currencyName));
        // CHF has no sign, so the sign and its label are both hidden.
        assertEquals(View.GONE, info.findViewById(R.id.sign).getVisibility());
        assertEquals(View.GONE, info.findViewById(R.id.signText).getVisibility());
    }

    @Test
    public void upLeavesEachScreenWithOk() {
        Class<?>[] screens = {InfoActivity.class, InfoZoomActivity.class, MapActivity.class, GraphActivity.class};
        for (Class<?> screen : screens) {
            // Built without an intent, so each screen must set up without any extras.
            ActivityController<? extends Activity> c = Robolectric.buildActivity(screen.asSubclass(Activity.class)).setup();
            shadowOf(c.get()).clickMenuItem(android.R.id.home);
            assertTrue(c.get().isFinishing());
            assertEquals(Activity.RESULT_OK, shadowOf(c.get()).getResultCode());
            // A finished screen goes away, as on a device, so its views take no further part.
            c.pause().stop().destroy();
        }
    }
}
