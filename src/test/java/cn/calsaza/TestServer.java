package cn.calsaza;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubserver.StubServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Test helper: the stub server on a free port, with the app's settings pointed at it; the screens a test opens. */
public final class TestServer {
    private static final List<ActivityController<?>> SCREENS = new ArrayList<>();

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
        pointAt(server.baseUrl());
        return server;
    }

    /** Points the app's settings at a port where nothing listens: every request fails. */
    public static void unreachable() {
        pointAt("http://127.0.0.1:1/");
    }

    private static void pointAt(String baseUrl) {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
            .putString("api_base_url", baseUrl)
            .putString("google_api_base_url", baseUrl)
            .commit();
    }

    /** Starts the screen as the system does (create to resume); {@link #closeScreens()} ends it. */
    public static <T extends Activity> T open(Class<T> cls, Intent intent) {
        ActivityController<T> screen = Robolectric.buildActivity(cls, intent).setup();
        SCREENS.add(screen);
        return screen.get();
    }

    /**
     * Pauses, stops and destroys the screens opened here (in @After): a resumed screen's 30 s status
     * check on the app's shared pool ends only on pause, an EventBus registration only on destroy.
     */
    public static void closeScreens() {
        for (ActivityController<?> screen : SCREENS) {
            screen.pause().stop().destroy();
        }
        SCREENS.clear();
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
