/*
 * Lets the user pick a currency code from a filtered list and store it as the From or To side. A
 * tap writes the code under "to" or "from" in the preferences, moves it to the end of the recent
 * list, saves both lists and finishes with RESULT_OK; each keystroke in the search box re-filters
 * the adapter.
 */
package currency.exchange.freecurrencyconverter;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

/**
 * Picks the From currency, or the To currency when app.forToCurrency is set, from a searchable
 * list; the star on each row adds it to or removes it from the favourites.
 */
public class CurrencySelector extends LocaleActivity {
    private CurrencyListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_currency_selector);

        adapter = new CurrencyListAdapter(this, false);
        ListView list = (ListView) findViewById(R.id.list);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String code = adapter.getItem(position);
                // commit writes at once, so the screen that gets the result already reads the new
                // code.
                app.prefsEditor.putString(app.forToCurrency ? "to" : "from", code);
                app.prefsEditor.commit();
                // Removing first moves an earlier pick to the end instead of listing it twice.
                app.recentCurrencies.remove(code);
                app.recentCurrencies.add(code);
                app.saveCurrencies();
                setResult(RESULT_OK, new Intent());
                finish();
            }
        });

        EditText search = (EditText) findViewById(R.id.search);
        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Filtering runs off the main thread, so the list updates a moment after the
                // keystroke.
                adapter.getFilter().filter(s);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    public boolean isFavorite(String code) {
        return app.favoriteCurrencies.contains(code);
    }

    /**
     * Stars an unstarred code and unstars a starred one.
     */
    public void toggleFavorite(String code) {
        // remove returns false only when the code was not starred, so one call decides which way
        // to toggle.
        if (!app.favoriteCurrencies.remove(code)) {
            app.favoriteCurrencies.add(code);
        }
        app.saveCurrencies();
    }
}
