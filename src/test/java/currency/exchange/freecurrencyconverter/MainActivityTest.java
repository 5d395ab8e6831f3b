/*
 * Drives MainActivity through its on-screen keypad while no server answers, so every conversion
 * uses the rates the app starts with. key searches the view tree depth first for a Button whose
 * whole label equals the text, type clicks one such key per character, and the tests read the
 * results back from the display TextViews. key and type are static so other tests can type amounts
 * the same way.
 */
package currency.exchange.freecurrencyconverter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private MainActivity activity;

    @Before
    public void start() {
        // No server here: a closed local port answers at once.
        TestSupport.pointAt("http://127.0.0.1:9");
        // setup takes the activity through create, start, resume and visible, so the keypad and
        // displays exist before any test looks them up.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Children are searched in index order, so if two buttons share a label the earlier one wins;
     * null means no button matched.
     */
    static View key(View v, String text) {
        if (v instanceof Button && ((Button) v).getText().toString().equals(text)) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = key(((ViewGroup) v).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    /**
     * A character with no key makes key return null, and performClick then throws a
     * NullPointerException.
     */
    static void type(MainActivity activity, String keys) {
        for (char c : keys.toCharArray()) {
            key(activity.findViewById(android.R.id.content), String.valueOf(c)).performClick();
        }
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void convertsTypedAmountAndSwapsThePair() {
        assertEquals("USD", text(R.id.fromName));
        assertEquals("EUR", text(R.id.toName));
        // 1234.5 at the starting EUR rate of 0.92 gives 1135.74, shown with a space between the
        // thousands.
        type(activity, "1234.5");
        assertEquals("1 234.5", text(R.id.displayFrom));
        assertEquals("1 135.74", text(R.id.displayTo));

        // One click drops the last character and keeps the trailing point; a long click resets
        // both displays.
        activity.findViewById(R.id.delBtn).performClick();
        assertEquals("1 234.", text(R.id.displayFrom));
        activity.findViewById(R.id.delBtn).performLongClick();
        assertEquals("0", text(R.id.displayFrom));
        assertEquals("0.00", text(R.id.displayTo));

        activity.onSwitchClick(null);
        assertEquals("EUR", text(R.id.fromName));
        assertEquals("EUR", MyApplication.prefs.getString("from", null));
        assertEquals("USD", MyApplication.prefs.getString("to", null));
        // After the swap the amount is in EUR, so 92 divided by 0.92 gives 100.00 USD.
        type(activity, "92");
        assertEquals("100.00", text(R.id.displayTo));
    }

    /**
     * Native graphics mode gives real text measurement, which the width check below relies on.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aLongAmountShrinksToFitAndGrowsBackWhenCleared() {
        TextView from = (TextView) activity.findViewById(R.id.displayFrom);
        float size = from.getTextSize();
        type(activity, "12345678901234567");
        // Seventeen digits must shrink the font until the measured text fits the view's width, and
        // clearing must restore the exact original size.
        assertTrue(from.getTextSize() < size);
        assertTrue(from.getPaint().measureText(from.getText().toString()) <= from.getWidth());
        activity.findViewById(R.id.delBtn).performLongClick();
        assertEquals(size, from.getTextSize(), 0);
    }
}
