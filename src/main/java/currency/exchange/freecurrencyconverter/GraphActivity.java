/*
 * Shows a line chart of the current pair's rate history. onCreate sets the marker and title, then
 * loadHistory asks the server through Volley; on success each element of the results array becomes
 * one point, and on either outcome the progress bar is hidden and the queue stopped. Up ends the
 * screen with RESULT_OK.
 */
package currency.exchange.freecurrencyconverter;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Rate history of the converter's pair, one entry a day; a touched point shows its value in a
 * ChartMarkerView.
 */
public class GraphActivity extends LocaleActivity {
    private LineChart chart;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_graph);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        chart = (LineChart) findViewById(R.id.chart);
        chart.setMarker(new ChartMarkerView(this, R.layout.chart_marker));
        setTitle(app.fromCurrency + " / " + app.toCurrency);
        loadHistory();
    }

    private void loadHistory() {
        // A fresh queue serves this one request and is stopped in whichever callback runs.
        final RequestQueue queue = Volley.newRequestQueue(this);
        // The token sent is the 32-digit hex MD5 of the API token followed by both codes, not the
        // token itself.
        String sign = app.md5(String.format("%s%s%s", app.apiToken, app.fromCurrency, app.toCurrency));
        String params = String.format("%s/xe/api?method=history&from=%s&to=%s&token=%s", app.serverUrl, app.fromCurrency, app.toCurrency, sign);
        InflatedJsonRequest request = new InflatedJsonRequest(Request.Method.GET, params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                Log.d("a", "Download done");
                queue.stop();
                findViewById(R.id.progressBarGraph).setVisibility(View.GONE);
                ArrayList<Entry> entries = new ArrayList<Entry>();
                try {
                    JSONArray js = jsonObject.getJSONArray("results");
                    for (int i = 0; i < js.length(); i++) {
                        // x is the array index, so points keep the server's order, one per
                        // element; the rate is narrowed to float.
                        entries.add(new Entry(i, (float) js.getJSONObject(i).getDouble("rate")));
                    }
                } catch (JSONException e) {
                    // A missing field stops the loop, but the points read so far are still
                    // plotted, e.g. a bad sixth element leaves five points.
                    e.printStackTrace();
                }
                chart.setData(new LineData(new LineDataSet(entries, app.fromCurrency + "/" + app.toCurrency)));
                chart.invalidate();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // No data is set here, so the chart stays empty.
                queue.stop();
                findViewById(R.id.progressBarGraph).setVisibility(View.GONE);
            }
        });
        queue.add(request);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up finishes with RESULT_OK; every item, Up included, still goes on to super.
        if (item.getItemId() == android.R.id.home) {
            setResult(RESULT_OK, new Intent());
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
