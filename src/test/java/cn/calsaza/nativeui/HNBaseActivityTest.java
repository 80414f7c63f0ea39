/*
 * Exercises the user-status check that screens run and the edge swipe that closes a screen. Each
 * user's online flag comes from the stub server's user list. Tests store or sign in a user, change
 * that user's online value in the server's in-memory data, and open or resume a screen. They then
 * idle the looper until the toast, the dropped IM flag and the cleared account appear. setUp
 * clears the static handler and registers an EventBus subscriber that counts page refreshes.
 * tearDown unregisters it and closes the screens and the server, so the next test starts clean.
 */
package cn.calsaza.nativeui;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.net.SocketTimeoutException;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicBoolean;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import cn.calsaza.R;
import cn.calsaza.TestServer;
import cn.calsaza.function.util.AccountUtils;
import cn.calsaza.function.util.MultiLanguageUtils;
import cn.calsaza.nativeui.common.event.EventOnPageRefresh;
import cn.calsaza.nativeui.common.kumanIM.ImPeer;
import cn.calsaza.uikit.ui.LoadActivity;
import cn.calsaza.uikit.ui.WebBridge;
import cn.calsaza.uikit.ui.news.NewsHomeActivity;
import cn.calsaza.uikit.ui.news.NewsHomeFragment;
import cn.calsaza.uikit.ui.widget.NewsBottomNavBar;
import stubserver.StubServer;

import static cn.calsaza.uikit.ui.news.NewsHomeActivityTest.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The user-status check of every screen, and the swipe-back that closes the keyboard. */
@RunWith(RobolectricTestRunner.class)
public class HNBaseActivityTest {
    /**
     * Page URL handed to LoadActivity and used as the cookie URL, so the logout's cookie clearing
     * can be checked against it.
     */
    private static final String PAGE = "http://127.0.0.1/page";

    /**
     * EventBus subscriber counting EventOnPageRefresh posts; a logout is expected to post one, an
     * online check none.
     */
    public static class Refreshes {
        int count;

        @Subscribe
        public void onRefresh(EventOnPageRefresh event) {
            count++;
        }
    }

    private final Refreshes refreshes = new Refreshes();
    private StubServer server;
    private ActivityController<NewsHomeActivity> home;

    @Before
    public void setUp() throws Exception {
        // The check's handler is app-wide and made once, on the first screen; each test has a new app.
        Field handler = HNBaseActivity.class.getDeclaredField("mHandler");
        // The field is static, hence the null target passed to set.
        handler.setAccessible(true);
        handler.set(null, null);
        EventBus.getDefault().register(refreshes);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(refreshes);
        // Screens are closed before the server stops; the home built with Robolectric directly is
        // not in TestServer's list, so it is ended by hand.
        TestServer.closeScreens();
        if (home != null) {
            home.pause().stop().destroy();
        }
        if (server != null) {
            server.stop();
        }
    }

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    private static void storeUser(String userId) {
        // Stores the user as a minimal JSON object holding only userId, with the push flag set
        // true, so the logout's reset of it to false can be seen.
        app().getSharedPreferences(AccountUtils.PREFS, Context.MODE_PRIVATE).edit()
            .putString(AccountUtils.KEY_USER, "{\"userId\":\"" + userId + "\"}")
            .putBoolean(AccountUtils.KEY_PUSH_STATUS, true).commit();
    }

    private LoadActivity open() {
        return TestServer.open(LoadActivity.class, new Intent().putExtra(LoadActivity.EXTRA_URL, PAGE));
    }

    private JsonObject serverUser(String userId) {
        for (JsonElement user : server.data().getAsJsonArray("users")) {
            if (user.getAsJsonObject().get("userId").getAsString().equals(userId)) {
                return user.getAsJsonObject();
            }
        }
        // Fails the test instead of returning null when the data file lacks the id.
        throw new AssertionError("no user " + userId);
    }

    @Test
    public void anOfflineUserIsLoggedOutWithTheSiteText() throws Exception {
        server = TestServer.start();
        // Carol is offline; as a string the app reads the same, and the logout route writes a boolean.
        serverUser("3").addProperty("online", "false");
        // Loads the server's siteTexts into the app, so the toast should carry the site's offline
        // text rather than the app's own string.
        MultiLanguageUtils.updateMultiLanguageJson(app(), server.data().get("siteTexts").toString());
        storeUser("3");
        CookieManager.getInstance().setCookie(PAGE, "session=abc");
        // The returned flag is awaited after the toast; the test expects the logout to set it.
        AtomicBoolean imDropped = ImPeer.connectApp(3, "1");

        open();
        // The toast comes first, then the flag, so both the logout's UI and its IM side are waited
        // for before the asserts.
        TestServer.await(() -> ShadowToast.getLatestToast() != null);
        TestServer.await(imDropped::get);

        assertNull(AccountUtils.getHNUserInfo());
        assertNull(CookieManager.getInstance().getCookie(PAGE));
        assertFalse(app().getSharedPreferences(AccountUtils.PREFS, Context.MODE_PRIVATE)
            .getBoolean(AccountUtils.KEY_PUSH_STATUS, true));
        // The logout posts a single page refresh.
        assertEquals(1, refreshes.count);
        assertEquals(server.data().getAsJsonObject("siteTexts").getAsJsonObject("siteConfig")
            .get("textToastAccountOffline").getAsString(), ShadowToast.getTextOfLatestToast());
        // Waits for the server-side record to change from the string set above to a boolean false,
        // the value the logout route writes.
        TestServer.await(() -> new JsonPrimitive(false).equals(serverUser("3").get("online")));
    }

    /** The "Me" page signs the user in; the home it rebuilt is collected, as a phone's collection would. */
    private void signInOnTheUserPage(String userId) {
        // Held weakly so the old home can be collected; the loop below fails if anything still
        // holds it.
        WeakReference<NewsHomeActivity> before = new WeakReference<>(home.get());
        ((NewsBottomNavBar) home.get().findViewById(cn.calsaza.uikit.R.id.layout_bottom_nav_bar)).getChildAt(4).performClick();
        // Idling lets the click on tab index 4 attach the user page before its WebView's bridge is
        // fetched.
        shadowOf(Looper.getMainLooper()).idle();
        ((WebBridge) shadowOf((WebView) shown(home.get()).getView()).getJavascriptInterface(WebBridge.NAME)).signIn(userId);
        // Signing in rebuilds the home, so the controller's get returns a new instance once that
        // happens.
        TestServer.await(() -> home.get() != before.get());
        TestServer.await(() -> {
            // Requests a collection on each pass until the weak reference clears, failing after
            // the 10 s limit if the old home leaks.
            System.gc();
            return before.get() == null;
        });
    }

    @Test
    public void aUserSignedInOnAPageGetsTheirNewsStateUntilTheCheckFindsThemOffline() throws Exception {
        server = TestServer.start();
        MultiLanguageUtils.updateMultiLanguageJson(app(), server.data().get("siteTexts").toString());
        home = Robolectric.buildActivity(NewsHomeActivity.class,
            new Intent().putExtra(NewsHomeActivity.EXTRA_IS_HOME, true)).setup();
        signInOnTheUserPage("1");

        // The home is built again for Alice: her media tab shows the media she follows.
        assertEquals("1", AccountUtils.getHNUserInfo().getUserId());
        ((NewsBottomNavBar) home.get().findViewById(cn.calsaza.uikit.R.id.layout_bottom_nav_bar)).getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View media = shown(home.get()).getView();
        // The media list loads from the server later, so the test waits until it holds three rows.
        TestServer.await(() -> ((RecyclerView) media.findViewById(cn.calsaza.uikit.R.id.recycler_media)).getChildCount() == 3);
        RecyclerView list = media.findViewById(cn.calsaza.uikit.R.id.recycler_media);
        // Row 1's follow button reads Following, which shows the signed-in state reached the list.
        assertEquals("Following", ((TextView) list.getChildAt(1).findViewById(cn.calsaza.uikit.R.id.cb_concern)).getText().toString());

        // Offline on the server: the next check (on resume) logs her out and the home shows its first page alone.
        serverUser("1").addProperty("online", false);
        AtomicBoolean imDropped = ImPeer.connectApp(1, "2");
        // Pausing ends the periodic check and resuming starts it again, so it runs now instead of
        // after its period.
        home.pause().resume();
        TestServer.await(() -> ShadowToast.getLatestToast() != null);
        TestServer.await(imDropped::get);
        assertNull(AccountUtils.getHNUserInfo());
        TestServer.await(() -> shown(home.get()) instanceof NewsHomeFragment);

        // Bob, signed in after that logout, is checked too.
        ShadowToast.reset();
        signInOnTheUserPage("2");
        serverUser("2").addProperty("online", false);
        home.pause().resume();
        TestServer.await(() -> ShadowToast.getLatestToast() != null);
        assertNull(AccountUtils.getHNUserInfo());
    }

    @Test
    public void withoutSiteTextsTheOfflineToastIsTheAppsOwn() throws Exception {
        server = TestServer.start();
        storeUser("3");

        LoadActivity activity = open();
        TestServer.await(() -> ShadowToast.getLatestToast() != null);

        assertEquals(activity.getString(R.string.toast_account_offline), ShadowToast.getTextOfLatestToast());
        assertNull(AccountUtils.getHNUserInfo());
    }

    @Test
    public void anOnlineUserStaysSignedIn() throws Exception {
        server = TestServer.start();
        storeUser("1");

        open();
        TestServer.await(() -> ShadowLog.getLogsForTag("calsaza").stream()
            .anyMatch(log -> log.msg.contains("online=true")));

        assertEquals("1", AccountUtils.getHNUserInfo().getUserId());
        assertNull(ShadowToast.getLatestToast());
        assertEquals(0, refreshes.count);
    }

    @Test
    public void withNoStoredUserNoRequestIsMade() throws Exception {
        // A bound socket that never accepts: any connection attempt waits in its backlog, so
        // accept below can tell whether one was made.
        try (ServerSocket socket = new ServerSocket(0)) {
            PreferenceManager.getDefaultSharedPreferences(app()).edit()
                .putString("api_base_url", "http://127.0.0.1:" + socket.getLocalPort() + "/").commit();
            open();
            TestServer.idleFor(1000);
            // With a 1 ms timeout, accept returns a queued connection at once or throws
            // SocketTimeoutException when none came.
            socket.setSoTimeout(1);
            try {
                socket.accept().close();
                throw new AssertionError("a request was made");
            } catch (SocketTimeoutException expected) {
                // nothing connected
            }
        }
        // No user means no check, so no offline toast either.
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void aSwipeBackFromTheLeftEdgeClosesTheKeyboardAndTheScreen() {
        LoadActivity activity = open();
        // A field on the page has the focus and the keyboard is up.
        EditText field = new EditText(activity);
        ((ViewGroup) activity.findViewById(R.id.web_view).getParent()).addView(field);
        assertTrue(field.requestFocus());
        // Robolectric's activity reports the focus it is told.
        shadowOf(activity).setCurrentFocus(field);
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(field, 0);
        shadowOf(Looper.getMainLooper()).idle();

        // Down at the left edge, a drag past the threshold, then the release: the screen settles away.
        View decor = activity.getWindow().getDecorView();
        long t = SystemClock.uptimeMillis();
        decor.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 2, 100, 0));
        for (int i = 1; i <= 10; i++) {
            // Ten moves of 12 px, 10 ms apart, carry x from 14 to 122, a 120 px drag; the keyboard
            // must still be up mid-drag, so closing it belongs to the release.
            decor.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 2 + i * 12, 100, 0));
        }
        assertTrue(shadowOf(imm).isSoftInputVisible());
        // Release at x 122, 110 ms after the down, matching the last move.
        decor.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, 122, 100, 0));

        assertFalse(shadowOf(imm).isSoftInputVisible());
        // One second of looper time lets the settle animation run until the screen finishes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(activity.isFinishing());
    }
}
