package cn.calsaza;

import android.os.Looper;
import android.preference.PreferenceManager;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Test helper: the stub server on a free port, with the app's settings pointed at it. */
public final class TestServer {
    private TestServer() {
    }

    public static StubServer start() throws IOException {
        return start(StubServer.DEFAULT_DATA);
    }

    public static StubServer start(String dataFile) throws IOException {
        return point(StubServer.start(0, dataFile));
    }

    /** Points the app's settings at the server. */
    public static StubServer point(StubServer server) {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
            .putString("api_base_url", server.baseUrl())
            .putString("google_api_base_url", server.baseUrl())
            .commit();
        return server;
    }

    /** Idles the main looper until the condition holds (10 s at most). */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
        assertTrue("condition not met in time", condition.getAsBoolean());
    }

    /** Idles the main looper for a while, for what must not happen. */
    public static void idleFor(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }
}
