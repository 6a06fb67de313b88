package mic.app.gastosdiarios;

import android.content.Context;
import android.os.Looper;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import stubs.server.ReplacementServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the local replacement server on a free port for each test and points the app's "server_url"
 * preference at it: {@code @Rule public ServerRule server = new ServerRule("Monterrey", "MX");}
 */
public class ServerRule extends ExternalResource {

    public final ReplacementServer server;
    public int port;

    /** city and countryCode: what the location service answers for this machine */
    public ServerRule(String city, String countryCode) {
        server = new ReplacementServer(city, countryCode);
    }

    @Override
    protected void before() throws Exception {
        port = server.start(0);
        RuntimeEnvironment.getApplication().getSharedPreferences("store_values", Context.MODE_PRIVATE)
                .edit().putString("server_url", "http://127.0.0.1:" + port + "/").commit();
    }

    @Override
    protected void after() {
        server.stop();
    }

    /** Runs the main looper (where Volley delivers replies) until done is true; false after 10 s. */
    public static boolean idleUntil(BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean())
                return true;
        }
        return false;
    }
}
