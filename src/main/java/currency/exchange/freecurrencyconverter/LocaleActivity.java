package currency.exchange.freecurrencyconverter;

import android.content.res.Configuration;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Locale;

/**
 * Base of every screen: gives it the application and shows it in the language chosen in the
 * settings, the device language until one is chosen.
 */
public class LocaleActivity extends AppCompatActivity {
    protected MyApplication app;
    protected String currentLanguage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        app = (MyApplication) getApplication();
        currentLanguage = MyApplication.currentLanguage();
        Configuration conf = getResources().getConfiguration();
        conf.setLocale(new Locale(currentLanguage));
        getResources().updateConfiguration(conf, getResources().getDisplayMetrics());
        super.onCreate(savedInstanceState);
    }
}
