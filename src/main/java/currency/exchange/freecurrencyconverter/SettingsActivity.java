/*
 * Lists the language codes of R.array.languages, each named in its own language, with the current
 * one checked; a tap stores the code under "language", returns RESULT_OK and finishes.
 */
package currency.exchange.freecurrencyconverter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.Arrays;
import java.util.Locale;

/**
 * Chooses the language of the currencies' names and texts among those articles.json has.
 */
public class SettingsActivity extends LocaleActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        final String[] codes = getResources().getStringArray(R.array.languages);
        String[] names = new String[codes.length];
        for (int i = 0; i < codes.length; i++) {
            Locale locale = new Locale(codes[i]);
            // Naming each language in itself, e.g. "de" as Deutsch, lets users find theirs
            // whatever language is showing.
            names[i] = locale.getDisplayLanguage(locale);
        }
        ListView list = (ListView) findViewById(R.id.list);
        list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice, names));
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // indexOf gives -1 when the current language is not among the codes.
        list.setItemChecked(Arrays.asList(codes).indexOf(currentLanguage), true);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // LocaleActivity reads this value as each screen is created, so screens created
                // after the change use it.
                app.prefsEditor.putString("language", codes[position]);
                app.prefsEditor.commit();
                setResult(RESULT_OK, new Intent());
                finish();
            }
        });
    }
}
