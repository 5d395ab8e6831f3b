package currency.exchange.freecurrencyconverter;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the app in its host, Robolectric, as Android starts it: MainActivity from the launcher,
 * with the server setting pointed at -Dserver. Types -Dkeys on the keypad, prints the texts on
 * the screen and writes a screenshot to -Dscreenshot (target/screenshot.png).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

    private static void print(View v) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            System.out.println("  " + ((TextView) v).getText());
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            print(((ViewGroup) v).getChildAt(i));
        }
    }

    @Test
    public void start() throws Exception {
        TestSupport.pointAt(System.getProperty("server", "http://127.0.0.1:8080"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.waitFor(() -> MyApplication.prefs.contains("lastUpdate_value"), 5000);
        MainActivityTest.type(main, System.getProperty("keys", ""));

        View screen = main.getWindow().getDecorView();
        System.out.println("Converter screen:");
        print(screen);
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            System.out.println("Dialog shown over it:");
            print(d.getWindow().getDecorView());
        }
        Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(shot));
        String file = System.getProperty("screenshot", "target/screenshot.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file);
    }
}
