package currency.exchange.freecurrencyconverter;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the stub server as the README does, points the app at an address, and runs the main
 * looper until an answer from another thread has arrived.
 */
class TestSupport {
    private static String serverUrl;

    static synchronized String server() throws Exception {
        if (serverUrl != null) return serverUrl;
        int port;
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        final Process p = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "stubs/server/StubServer.java", String.valueOf(port)).inheritIO().start();
        Runtime.getRuntime().addShutdownHook(new Thread(p::destroy));
        for (int i = 0; i < 300; i++) {
            try (Socket s = new Socket("127.0.0.1", port)) {
                serverUrl = "http://127.0.0.1:" + port;
                return serverUrl;
            } catch (Exception notYet) {
                TimeUnit.MILLISECONDS.sleep(100);
            }
        }
        throw new IllegalStateException("stub server did not start");
    }

    /**
     * Points the app at the given server address, as the setting is read when the app starts, and
     * sets up Picasso's provider as Android does at start.
     */
    static MyApplication pointAt(String url) {
        Robolectric.setupContentProvider(PicassoProvider.class);
        MyApplication.prefs.edit().putString("termsUrl", url).commit();
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        app.loadSettings();
        return app;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, for at most the given time. */
    static boolean waitFor(BooleanSupplier condition, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(200, TimeUnit.MILLISECONDS);
            if (condition.getAsBoolean()) return true;
            TimeUnit.MILLISECONDS.sleep(50);
        }
        return false;
    }
}
