/*
 * Runs the converter screen: a keypad edits the source amount, which is divided by a rate built
 * from the cached JSON config and shown in the target display, along with the percent change from
 * the previous rate. onCreate loads that config into app.config from the files-dir copy of
 * articles.json or, failing that, from the bundled asset. onResume then asks fetchUpdates for a
 * throttled background refresh and redraws from the cache with updateRates and updateConverted.
 * Currency choices live in preferences and in app.fromCurrency and app.toCurrency, and each child
 * activity returning through onActivityResult triggers the same redraw. The time of the last
 * download is kept in preferences through readDate and writeDate.
 */
package currency.exchange.freecurrencyconverter;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Writer;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends LocaleActivity {

    private ImageButton deleteButton;
    private AutoResizeTextView fromDisplay;
    private AutoResizeTextView toDisplay;
    /**
     * Divisor used by updateConverted; updateRates sets it to the from-currency rate over the
     * to-currency rate, and the 26.4 set in onCreate only holds until then.
     */
    private double rate;
    private TextView fromName;
    private TextView toName;
    private TextView fromInfo;
    private TextView toInfo;
    private ImageView fromImage;
    private ImageView toImage;
    private ImageView fromArrow;
    private ImageView toArrow;
    private TextView changeText;
    /**
     * Time of the last successful download, loaded lazily from preferences and used to limit
     * fetchUpdates to one request per two hours.
     */
    private Date lastUpdate;
    /**
     * True while a download is in flight, so repeated onResume calls don't queue a second request;
     * both the response and the error listener clear it.
     */
    private boolean updating;

    /*
     * Groups the integer part in threes separated by spaces;
     * ',' is treated as the decimal point
     */
    public static String formatDigits(String s) {
        // Commas become dots first, so "1234567,5" splits into "1234567" and "5"; the loop below
        // walks the integer part right to left and inserts a space every three digits, giving "1
        // 234 567.5".
        String f = s.replace(",", ".");
        StringTokenizer tok = new StringTokenizer(f, ".");
        String left = f;
        String right = "";
        if (tok.countTokens() > 1) {
            left = tok.nextToken();
            right = tok.nextToken();
        }
        int i = left.length() - 1;
        String raw = "";
        // With a trailing dot, as in "1234.", the tokenizer yields one token, so the dot stays in
        // left and is set aside here; the result is "1 234.", which keeps a freshly typed dot
        // visible.
        if (left.charAt(left.length() - 1) == '.') {
            raw = ".";
            --i;
        }
        int digcount = 0;
        while (i >= 0) {
            if (digcount == 3) {
                raw = " " + raw;
                digcount = 0;
            }
            raw = left.charAt(i) + raw;
            ++digcount;
            --i;
        }
        if (right.length() > 0) {
            raw = raw + "." + right;
        }
        return raw;
    }

    /**
     * Edits the unformatted amount (spaces stripped) for one key and reformats it: "<" drops the
     * last character and falls back to "0" when only one is left, "." is added only if none is
     * present, and a digit replaces a lone "0", so "0" then "5" gives "5" rather than "05". The
     * converted amount is recomputed after every key.
     */
    private void applyKey(String key) {
        String curValue = fromDisplay.getText().toString().replace(" ", "");
        switch (key) {
            case "<":
                curValue = curValue.length() > 1 ? curValue.substring(0, curValue.length() - 1) : "0";
                break;
            case ".":
                if (curValue.indexOf('.') < 0) {
                    curValue += key;
                }
                break;
            default:
                if (!curValue.equals("0")) {
                    curValue += key;
                } else {
                    curValue = key;
                }
        }
        fromDisplay.setNewText(formatDigits(curValue));
        updateConverted();
    }

    private void updateConverted() {
        // The group spaces added by formatDigits must be removed before parsing; with rate 2, a
        // display of "1 000" gives 500, which MyApplication.formatAmount formats for the target
        // display.
        double from = Double.parseDouble(fromDisplay.getText().toString().replace(" ", ""));
        double to = from / rate;
        toDisplay.setNewText(MyApplication.formatAmount(to));
    }

    protected void updateRates() {
        // Currency codes come from preferences, with USD and EUR as defaults. The rest of the
        // activity reads them from app.fromCurrency and app.toCurrency.
        app.fromCurrency = MyApplication.prefs.getString("from", "USD");
        app.toCurrency = MyApplication.prefs.getString("to", "EUR");
        fromName.setText(app.fromCurrency.replace("x", ""));
        toName.setText(app.toCurrency.replace("x", ""));

        // Flag images are read from assets as app_images/<code>.png and clipped to a circle; if
        // the first one fails, the second is skipped as well and the error is only logged.
        try {
            String fn = app.fromCurrency + ".png";
            InputStream ims = getAssets().open("app_images/" + fn);
            Bitmap bitmap = BitmapFactory.decodeStream(ims);
            fromImage.setImageBitmap(roundBitmap(bitmap));
            ims.close();
            fn = app.toCurrency + ".png";
            ims = getAssets().open("app_images/" + fn);
            bitmap = BitmapFactory.decodeStream(ims);
            toImage.setImageBitmap(roundBitmap(bitmap));
            ims.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Each value keeps its default of 1 if a JSON lookup fails before it is read, so a
        // currency missing from the config yields a ratio built from defaults instead of an
        // exception.
        double cur_first = 1;
        double cur_second = 1;
        double prev_first = 1;
        double prev_second = 1;
        try {
            cur_first = app.config.getJSONObject("x").getJSONObject(app.fromCurrency).getDouble("rate");
            cur_second = app.config.getJSONObject("x").getJSONObject(app.toCurrency).getDouble("rate");
            prev_first = app.config.getJSONObject("x").getJSONObject(app.fromCurrency).getDouble("prev");
            prev_second = app.config.getJSONObject("x").getJSONObject(app.toCurrency).getDouble("prev");

            fromInfo.setText(getResources().getString(R.string.currency_from) + " " + app.getLocalizedString(app.config.getJSONObject("c").getJSONObject(app.fromCurrency), "name"));
            toInfo.setText(getResources().getString(R.string.currency_to) + " " + app.getLocalizedString(app.config.getJSONObject("c").getJSONObject(app.toCurrency), "name"));
            // The info arrow is shown only when the localized "text" entry is non-empty, the same
            // test onFromInfoClick and onToInfoClick apply before opening InfoActivity.
            if (app.getLocalizedString(app.config.getJSONObject("c").getJSONObject(app.fromCurrency), "text").length() > 0) {
                fromArrow.setVisibility(View.VISIBLE);
            } else {
                fromArrow.setVisibility(View.GONE);
            }

            if (app.getLocalizedString(app.config.getJSONObject("c").getJSONObject(app.toCurrency), "text").length() > 0) {
                toArrow.setVisibility(View.VISIBLE);
            } else {
                toArrow.setVisibility(View.GONE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // A zero divisor is replaced by 1; with rates 2.0 and 4.0 the stored rate is 0.5.
        if (cur_second == 0) cur_second = 1;
        rate = cur_first / cur_second;

        if (prev_second == 0) prev_second = 1;
        double prev = prev_first / prev_second;
        if (prev == 0) prev = 1;

        // Change is measured against the previous ratio: rate 0.9 with prev 1.0 gives 100 - 90 =
        // 10, shown green as "+10.00%", while rate 1.1 gives -10, shown orange as "-10.00%".
        double chg = 100 - (rate * 100 / prev);
        String chgs = String.format(Locale.US, "%.2f", chg);
        // Anything that rounds to zero at two decimals, including the "-0.00" that String.format
        // produces for tiny negatives, is shown as a grey "0%".
        if (chg == 0.0 || chgs.equals("0.00") || chgs.equals("-0.00")) {
            changeText.setTextColor(Color.parseColor("#757575"));
            changeText.setText("0%");
        } else {
            if (chg >= 0) {
                changeText.setTextColor(Color.parseColor("#66BB6A"));
                changeText.setText("+" + chgs + "%");
            } else {
                changeText.setTextColor(Color.parseColor("#FF7043"));
                changeText.setText(chgs + "%");
            }
        }
    }

    public void fetchUpdates() {
        if (updating) return;
        // Preferences are read only while lastUpdate is still null; after that the in-memory value
        // set by the last successful response is used.
        if (lastUpdate == null) {
            lastUpdate = MainActivity.readDate(MyApplication.prefs, "lastUpdate", null);
        }

        Date now = new Date();
        if (lastUpdate != null && now.getTime() - lastUpdate.getTime() < 2 * 60 * 60 * 1000)
            return; //don't update more frequent than once in two hours

        updating = true;
        final RequestQueue queue = Volley.newRequestQueue(this);

        // updc is the config's current update number, 0 if absent; it goes into the URL with
        // app.updateVersion, and the signature is the MD5 of token, version and update number
        // joined without separators.
        int updc = 0;
        try {
            updc = app.config.getInt("update");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String sign = app.md5(String.format(Locale.US, "%s%d%d", app.apiToken, app.updateVersion, updc));
        String params = String.format(Locale.US, app.updateUrlFormat, app.updateVersion, updc, "1.2.5", sign);
        Log.d("upd", params);
        InflatedJsonRequest request = new InflatedJsonRequest(Request.Method.GET, params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                Log.d("a", "Download done");
                // Timestamp and flag are set before the body is parsed, so even an unusable
                // response starts a new two-hour window.
                lastUpdate = new Date();
                MainActivity.writeDate(MyApplication.prefs, "lastUpdate", lastUpdate, TimeZone.getDefault());
                updating = false;
                queue.stop();

                try {
                    int u = jsonObject.getInt("update");
                    // An update number of 0 or less leaves the config untouched; otherwise only
                    // the "x" and "c" sections present in the response replace their cached
                    // versions.
                    if (u > 0) {
                        app.config.put("update", u);
                        if (jsonObject.has("x")) {
                            app.config.put("x", jsonObject.getJSONObject("x"));
                        }

                        if (jsonObject.has("c")) {
                            app.config.put("c", jsonObject.getJSONObject("c"));
                        }

                        // The whole merged config is written to the files-dir copy that onCreate
                        // prefers over the bundled asset on the next launch.
                        File file = new File(getFilesDir().getPath() + "/articles.json");
                        Writer output = new BufferedWriter(new FileWriter(file));
                        output.write(app.config.toString());
                        output.close();

                        // Redraws with the new rates on the main thread through runOnUiThread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                updateRates();
                                updateConverted();
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

                // Only the flag is cleared and lastUpdate is not written, so the next onResume
                // tries again straight away.
                updating = false;
                queue.stop();
            }
        });
        queue.add(request);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Redraws after any child activity returns, whatever the request or result code, so
        // currency choices saved to preferences elsewhere are picked up by updateRates.
        updateRates();
        updateConverted();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        fromDisplay = (AutoResizeTextView) findViewById(R.id.displayFrom);
        toDisplay = (AutoResizeTextView) findViewById(R.id.displayTo);

        fromName = (TextView) findViewById(R.id.fromName);
        toName = (TextView) findViewById(R.id.toName);
        toInfo = (TextView) findViewById(R.id.toInfo);
        fromInfo = (TextView) findViewById(R.id.fromInfo);
        fromImage = (ImageView) findViewById(R.id.fromImg);
        toImage = (ImageView) findViewById(R.id.toImg);
        fromArrow = (ImageView) findViewById(R.id.fromArr);
        toArrow = (ImageView) findViewById(R.id.toArr);
        changeText = (TextView) findViewById(R.id.prev);

        deleteButton = (ImageButton) findViewById(R.id.delBtn);
        // A long press on delete clears the whole amount, unlike onKeypadBsClick, which removes
        // one character.
        deleteButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                fromDisplay.setNewText("0");
                updateConverted();
                return true;
            }
        });

        rate = 26.4;
        File file = new File(getFilesDir().getPath() + "/articles.json");
        long fileLength = file.length();
        String data = "";
        // A non-empty copy written by fetchUpdates wins; a missing or empty file has length 0 and
        // falls back to the bundled asset.
        if(fileLength>=1 && fileLength <= Integer.MAX_VALUE) {
            try {
                InputStream instream = new FileInputStream(file);
                BufferedReader buffreader = new BufferedReader(new InputStreamReader(instream));
                // The buffer holds one char per file byte, and the string keeps only the count
                // that read returns.
                char[] buffer = new char[(int) fileLength];
                int read = buffreader.read(buffer);
                data = new String(buffer, 0, read);
                buffreader.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }else {
            try {
                InputStream ims = getAssets().open("articles.json");
                // The asset is copied through an 8 KB buffer and decoded as UTF-8.
                ByteArrayOutputStream baos = new ByteArrayOutputStream(8192);
                int n;
                byte[] buffer = new byte[8192];
                while ((n = ims.read(buffer)) != -1) {
                    baos.write(buffer, 0, n);
                }
                ims.close();
                data = baos.toString("UTF-8");
                Log.d("a", data);
            } catch (IOException e) {
                e.printStackTrace();
            }

            long dataLength = data.length();
            // An empty asset becomes "{}" so the parse below still yields an object.
            if(dataLength<1 || dataLength>Integer.MAX_VALUE){
                data = "{}";
            }
        }

        try {
            // On a parse error app.config keeps whatever value it already held.
            app.config = new JSONObject(data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        app.requestConsent(this, false, null);
        AppRaterDialog.showIfDue(this, getFragmentManager());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return true;
    }

    public void onFromClick(View view) {
        Intent intent = new Intent(getBaseContext(), CurrencySelector.class);
        // app.forToCurrency is false for the source side here and true in onToClick, and it is set
        // before the selector starts.
        app.forToCurrency = false;
        startActivityForResult(intent, 0);
    }

    public void onFromInfoClick(View view) {
        try {
            // Nothing opens when the currency has no localized text or its entry is missing from
            // the config.
            if (app.getLocalizedString(app.config.getJSONObject("c").getJSONObject(app.fromCurrency), "text").length() == 0)
                return;
        } catch (JSONException e) {
            return;
        }
        Intent intent = new Intent(getBaseContext(), InfoActivity.class);
        app.forToCurrency = false;
        startActivityForResult(intent, 0);
    }

    public void onGraph(View view) {
        Intent intent = new Intent(getBaseContext(), GraphActivity.class);
        startActivityForResult(intent, 0);
    }

    public void onKeypadBsClick(View view) {
        applyKey("<");
    }

    public void onKeypadClick(View view) {
        // Each digit or dot button passes its own label as the key.
        applyKey(((Button) view).getText().toString());
    }

    public void onMap(View view) {
        Intent intent = new Intent(getBaseContext(), MapActivity.class);
        startActivityForResult(intent, 0);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            Intent intent = new Intent(getBaseContext(), SettingsActivity.class);
            startActivityForResult(intent, 0);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // fetchUpdates only starts an asynchronous request, so the redraws below use the cached
        // config; a successful response redraws again later.
        fetchUpdates(); //fetch updates if needed and update interface with new values
        updateRates();
        updateConverted();
        setTitle("");
    }

    public void onSwitchClick(View view) {
        final String previousFrom = app.fromCurrency;
        app.fromCurrency = app.toCurrency;
        app.toCurrency = previousFrom;
        // Saved with commit so preferences already match when updateRates rereads them; the typed
        // amount stays and is converted in the new direction.
        app.prefsEditor.putString("to", previousFrom);
        app.prefsEditor.putString("from", app.fromCurrency);
        app.prefsEditor.commit();
        updateRates();
        updateConverted();
    }

    public void onToClick(View view) {
        Intent intent = new Intent(getBaseContext(), CurrencySelector.class);
        app.forToCurrency = true;
        startActivityForResult(intent, 0);
    }

    public void onToInfoClick(View view) {
        try {
            if (app.getLocalizedString(app.config.getJSONObject("c").getJSONObject(app.toCurrency), "text").length() == 0)
                return;
        } catch (JSONException e) {
            return;
        }
        Intent intent = new Intent(getBaseContext(), InfoActivity.class);
        app.forToCurrency = true;
        startActivityForResult(intent, 0);
    }

    /**
     * Returns a copy clipped to a circle with a fixed 20 px radius at the bitmap's centre: a grey
     * circle is drawn on a transparent canvas, then SRC_IN keeps source pixels only where the
     * circle was drawn, so the rest stays transparent whatever the bitmap size.
     */
    public Bitmap roundBitmap(Bitmap srcBitmap) {
        Bitmap output = Bitmap.createBitmap(srcBitmap.getWidth(),
                srcBitmap.getHeight(), Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(output);

        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, srcBitmap.getWidth(), srcBitmap.getHeight());

        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);

        paint.setColor(0xFF424242);
        float radius = 20;
        canvas.drawCircle(srcBitmap.getWidth() / 2, srcBitmap.getHeight() / 2,
                radius, paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(srcBitmap, rect, rect, paint);

        return output;

    }

    /**
     * Rebuilds a Date stored as epoch millis under name + "_value" and a zone ID under name +
     * "_zone"; both keys must exist, or defaultDate is returned. The zone only sets the Calendar's
     * zone and does not change the instant that getTime returns.
     */
    public static Date readDate(SharedPreferences p, String name, Date defaultDate) {
        final String KEY_VALUE = name + "_value";
        final String KEY_ZONE_ID = name + "_zone";

        if (p.contains(KEY_VALUE) && p.contains(KEY_ZONE_ID)) {
            final Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(p.getLong(KEY_VALUE, 0));
            cal.setTimeZone(
                    TimeZone.getTimeZone(
                            p.getString(
                                    KEY_ZONE_ID,
                                    TimeZone.getDefault().getID()
                            )
                    )
            );
            return cal.getTime();
        }
        return defaultDate;
    } //readDate

    /**
     * Counterpart of readDate: for "lastUpdate" it writes "lastUpdate_value" and "lastUpdate_zone"
     * through two separate asynchronous apply calls.
     */
    public static void writeDate(SharedPreferences p, String name, Date date, TimeZone zone) {
        final String KEY_VALUE = name + "_value";
        final String KEY_ZONE_ID = name + "_zone";

        p.edit().putLong(KEY_VALUE, date.getTime()).apply();
        p.edit().putString(KEY_ZONE_ID, zone.getID()).apply();
    }
}
