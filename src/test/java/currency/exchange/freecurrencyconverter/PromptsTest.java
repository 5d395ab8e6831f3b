/*
 * Covers the two prompts MainActivity shows on launch: the rate prompt, whose counters LAUNCHES,
 * LAST_PROMPT and DISABLED live in the APP_RATER preferences, and the ad consent dialog. Each
 * launch builds a new MainActivity and runs the main looper so that posted dialogs appear.
 * promptsShown counts the MaterialDialogs among the dialogs shown so far, which tells the rate
 * prompt apart from the consent AlertDialog.
 */
package currency.exchange.freecurrencyconverter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class PromptsTest {
    /**
     * 4 × 24 × 60 × 60 × 1000 = 345,600,000 ms, which puts the last prompt four days in the past.
     */
    private static final long FOUR_DAYS = 4 * 24 * 60 * 60 * 1000L;
    private MainActivity main;

    @Before
    public void start() {
        // A closed port keeps rate updates from changing anything while the prompts are tested.
        TestSupport.pointAt("http://127.0.0.1:9");
        launch();
    }

    private SharedPreferences rater() {
        return main.getSharedPreferences("APP_RATER", Context.MODE_PRIVATE);
    }

    private int promptsShown() {
        int shown = 0;
        // The shown dialogs add up over the whole test, so this is a running total, not a count
        // for one launch.
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d instanceof MaterialDialog) shown++;
        return shown;
    }

    private void launch() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.idle();
    }

    /**
     * Ten recorded launches and a last prompt four days back make the prompt show on the next
     * launch; the assertion checks that it is the latest dialog.
     */
    private MaterialDialog duePrompt() {
        rater().edit().putInt("LAUNCHES", 10).putLong("LAST_PROMPT", System.currentTimeMillis() - FOUR_DAYS).commit();
        launch();
        assertTrue(ShadowDialog.getLatestDialog() instanceof MaterialDialog);
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void theRatePromptShowsOnceOnTheEleventhLaunchAndNeverOnceDisabled() {
        // The launch in start is the first one, and it shows no prompt.
        assertEquals(0, promptsShown());
        rater().edit().putLong("LAST_PROMPT", System.currentTimeMillis() - FOUR_DAYS).commit();
        for (int launch = 2; launch <= 12; launch++) {
            launch();
            // The prompt first appears on the eleventh launch, and the total stays 1 on the
            // twelfth, so it is not shown again straight away.
            assertEquals("launch " + launch, launch >= 11 ? 1 : 0, promptsShown());
        }
        // DISABLED wins even though ten launches are recorded and LAST_PROMPT is 1 ms after the
        // epoch.
        rater().edit().putBoolean("DISABLED", true).putInt("LAUNCHES", 10).putLong("LAST_PROMPT", 1L).commit();
        launch();
        assertEquals(1, promptsShown());
    }

    @Test
    public void theRatePromptsButtonsDoWhatTheySay() {
        // The neutral button only postpones, so the prompt stays enabled.
        duePrompt().getActionButton(DialogAction.NEUTRAL).performClick();
        assertFalse(rater().getBoolean("DISABLED", false));

        duePrompt().getActionButton(DialogAction.NEGATIVE).performClick();
        assertTrue(rater().getBoolean("DISABLED", false));
        // The negative button turns the prompt off without opening anything.
        assertEquals(null, shadowOf(main).getNextStartedActivity());

        // Clearing the rater gives duePrompt a clean start, so DISABLED is false again before the
        // next button.
        rater().edit().clear().commit();
        duePrompt().getActionButton(DialogAction.POSITIVE).performClick();
        assertTrue(rater().getBoolean("DISABLED", false));
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The positive button opens the store's details page for the app's package.
        assertEquals("market://details?id=currency.exchange.freecurrencyconverter", store.getDataString());

        // With no store installed, "rate" still turns the prompt off.
        rater().edit().clear().commit();
        // checkActivities(true) makes starting an activity that nothing handles throw, as it does
        // on a device with no store app.
        shadowOf(main.getApplication()).checkActivities(true);
        duePrompt().getActionButton(DialogAction.POSITIVE).performClick();
        assertTrue(rater().getBoolean("DISABLED", false));
    }

    @Test
    public void consentIsAskedFirstThenAdsAreRequested() {
        // The first launch leaves the consent dialog as the latest alert dialog.
        AlertDialog consent = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.consent_message), shadowOf(consent).getMessage().toString());
        // Opening InfoActivity before consent shows a later alert dialog and must not log any ad
        // request.
        Robolectric.buildActivity(InfoActivity.class).setup();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() != consent);
        assertTrue(ShadowLog.getLogsForTag("Ads").isEmpty());

        // Refusing stores personalizedAds as false; the next InfoActivity then logs exactly one ad
        // request, and it is not personalised.
        consent.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        TestSupport.idle();
        assertFalse(MyApplication.prefs.getBoolean("personalizedAds", true));
        Robolectric.buildActivity(InfoActivity.class).setup();
        assertEquals(1, ShadowLog.getLogsForTag("Ads").size());
        assertTrue(ShadowLog.getLogsForTag("Ads").get(0).msg.endsWith("personalised: false"));
    }
}
