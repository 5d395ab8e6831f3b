package currency.exchange.freecurrencyconverter;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

/**
 * Rating prompt whose state lives in the private "APP_RATER" preferences: DISABLED, LAUNCHES and
 * LAST_PROMPT.
 */
public class AppRaterDialog extends DialogFragment
{
    private static SharedPreferences getPreferences(Context c)
    {
        return c.getSharedPreferences("APP_RATER", Context.MODE_PRIVATE);
    }
 
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());
        builder.title(R.string.rate_title);
        builder.content(R.string.rate_message);
        builder.positiveText(R.string.rate_positive);
        builder.neutralText(R.string.rate_remind_later);
        builder.negativeText(R.string.rate_never);
        builder.onPositive(new MaterialDialog.SingleButtonCallback()
        {
            public void onClick(MaterialDialog dialog, DialogAction which)
            {
                // Opens the store page where a store is installed and sets DISABLED, committed
                // synchronously before dismissing.
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getActivity().getPackageName())));
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
                getPreferences(getActivity()).edit().putBoolean("DISABLED", true).commit();
                dismiss();
            }
        });
        builder.onNeutral(new MaterialDialog.SingleButtonCallback()
        {
            public void onClick(MaterialDialog dialog, DialogAction which)
            {
                dismiss();
            }
        });
        builder.onNegative(new MaterialDialog.SingleButtonCallback()
        {
            public void onClick(MaterialDialog dialog, DialogAction which)
            {
                // Sets DISABLED without opening the store, so showIfDue shows nothing again.
                getPreferences(getActivity()).edit().putBoolean("DISABLED", true).commit();
                dismiss();
            }
        });
        return builder.build();
    }
 
    /**
     * Shows nothing while DISABLED is set. Otherwise each call counts a launch in LAUNCHES; the
     * first call seeds LAST_PROMPT with the current time. Once more than 10 launches are counted
     * and three days have passed since LAST_PROMPT, the prompt shows, and LAUNCHES goes back to 0
     * and LAST_PROMPT to now, written in a single commit.
     */
    public static void showIfDue(Context context, FragmentManager fm)
    {
        SharedPreferences prefs = getPreferences(context);
        SharedPreferences.Editor edit = prefs.edit();
        long lastPrompt = prefs.getLong("LAST_PROMPT", 0L);
        long curr = System.currentTimeMillis();
        if (lastPrompt == 0L)
        {
            edit.putLong("LAST_PROMPT", curr);
            lastPrompt = curr;
        }
        boolean due = false;
        if (!prefs.getBoolean("DISABLED", false))
        {
            int launches = prefs.getInt("LAUNCHES", 0) + 1;
            // Three days is 3*24*60*60*1000 = 259,200,000 ms, which fits in int arithmetic.
            if (launches > 10)
            {
                due = curr >= lastPrompt + 3 * 24 * 60 * 60 * 1000;
            }
            edit.putInt("LAUNCHES", launches);
        }
        if (!due)
        {
            edit.commit();
            return;
        }
        edit.putInt("LAUNCHES", 0).putLong("LAST_PROMPT", System.currentTimeMillis()).commit();
        new AppRaterDialog().show(fm, null);
    }
}
