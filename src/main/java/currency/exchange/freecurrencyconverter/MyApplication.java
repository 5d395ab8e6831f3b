package currency.exchange.freecurrencyconverter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Holds the state every screen shares: the preferences, the loaded config, the current pair and
 * the server settings.
 */
public class MyApplication extends Application {
    public static SharedPreferences prefs;
    public static SharedPreferences.Editor prefsEditor;

    public JSONObject config = new JSONObject();
    public String fromCurrency = "USD";
    public String toCurrency = "EUR";
    // Which side a selector or the info screen is for: false for From, true for To.
    public boolean forToCurrency;
    public ArrayList<String> favoriteCurrencies;
    public ArrayList<String> recentCurrencies;

    public String apiToken = "fcc-7d1e4a";
    public int updateVersion = 3;
    public String serverUrl;
    public String updateUrlFormat;

    @Override
    public void onCreate() {
        super.onCreate();
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        prefsEditor = prefs.edit();
        loadSettings();
    }

    /**
     * Reads the server address and the starred and recently picked currencies from the
     * preferences.
     */
    void loadSettings() {
        serverUrl = prefs.getString("termsUrl", "https://media-host.example");
        updateUrlFormat = serverUrl + "/xe/api?method=update&version=%d&update=%d&app=%s&token=%s";
        favoriteCurrencies = readList("supportedCurrencies");
        recentCurrencies = readList("favoriteCurrencies");
    }

    private ArrayList<String> readList(String key) {
        String s = prefs.getString(key, "");
        ArrayList<String> list = new ArrayList<String>();
        if (s.length() > 0) list.addAll(Arrays.asList(s.split(",")));
        return list;
    }

    public void saveCurrencies() {
        prefsEditor.putString("supportedCurrencies", TextUtils.join(",", favoriteCurrencies));
        prefsEditor.putString("favoriteCurrencies", TextUtils.join(",", recentCurrencies));
        prefsEditor.commit();
    }

    public static String currentLanguage() {
        return prefs.getString("language", Locale.getDefault().getLanguage());
    }

    /**
     * The amount rounded to two decimals and grouped like MainActivity.formatDigits, e.g.
     * 1234567.891 gives "1 234 567.89".
     */
    public static String formatAmount(double amount) {
        return MainActivity.formatDigits(String.format(Locale.US, "%.2f", amount));
    }

    /**
     * The value of key + "_" + language, else of the plain key, else "".
     */
    public String getLocalizedString(JSONObject o, String key) {
        String localized = o.optString(key + "_" + currentLanguage());
        return localized.length() > 0 ? localized : o.optString(key);
    }

    public String md5(String s) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Asks whether ads may be personalised when no answer is on record, or when forced, and keeps
     * the answer in the preferences.
     */
    public void requestConsent(Activity activity, boolean force, View root) {
        if (prefs.contains("personalizedAds") && !force) return;
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                prefsEditor.putBoolean("personalizedAds", which == DialogInterface.BUTTON_POSITIVE);
                prefsEditor.commit();
            }
        };
        new AlertDialog.Builder(activity)
                .setTitle(R.string.consent_title)
                .setMessage(R.string.consent_message)
                .setPositiveButton(R.string.consent_yes, listener)
                .setNegativeButton(R.string.consent_no, listener)
                .setCancelable(false)
                .show();
    }

    /**
     * Returns true when it asked for consent, so the caller shows no ad this time.
     */
    public boolean showGdprConsentIfNeeded(Activity activity, boolean force, View root) {
        if (prefs.contains("personalizedAds") && !force) return false;
        requestConsent(activity, force, root);
        return true;
    }

    public void showAd() {
        AdRequest.Builder builder = new AdRequest.Builder();
        if (!prefs.getBoolean("personalizedAds", false)) {
            Bundle extras = new Bundle();
            extras.putString("npa", "1");
            builder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
        }
        InterstitialAd ad = new InterstitialAd(this);
        ad.setAdUnitId("ca-app-pub-3940256099942544/1033173712");
        ad.loadAd(builder.build());
    }
}
