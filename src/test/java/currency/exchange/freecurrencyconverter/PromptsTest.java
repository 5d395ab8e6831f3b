package currency.exchange.freecurrencyconverter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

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
    private MainActivity main;

    @Before
    public void start() {
        TestSupport.pointAt("http://127.0.0.1:9");
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.idle();
    }

    private MaterialDialog ratePrompt() {
        assertTrue(ShadowDialog.getLatestDialog() instanceof MaterialDialog);
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    private boolean disabled() {
        return main.getSharedPreferences("APP_RATER", Context.MODE_PRIVATE).getBoolean("DISABLED", false);
    }

    @Test
    public void theRatePromptsButtonsDoWhatTheySay() {
        ratePrompt().getActionButton(DialogAction.NEUTRAL).performClick();
        assertFalse(disabled());

        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.idle();
        ratePrompt().getActionButton(DialogAction.NEGATIVE).performClick();
        assertTrue(disabled());
        assertEquals(null, shadowOf(main).getNextStartedActivity());

        main.getSharedPreferences("APP_RATER", Context.MODE_PRIVATE).edit().clear().commit();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.idle();
        ratePrompt().getActionButton(DialogAction.POSITIVE).performClick();
        assertTrue(disabled());
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=currency.exchange.freecurrencyconverter", store.getDataString());
    }

    @Test
    public void consentIsAskedFirstThenAdsAreRequested() {
        AlertDialog consent = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.consent_message), shadowOf(consent).getMessage().toString());
        Robolectric.buildActivity(InfoActivity.class).setup();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() != consent);
        assertTrue(ShadowLog.getLogsForTag("Ads").isEmpty());

        consent.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        TestSupport.idle();
        assertFalse(MyApplication.prefs.getBoolean("personalizedAds", true));
        Robolectric.buildActivity(InfoActivity.class).setup();
        assertEquals(1, ShadowLog.getLogsForTag("Ads").size());
        assertTrue(ShadowLog.getLogsForTag("Ads").get(0).msg.endsWith("personalised: false"));
    }
}
