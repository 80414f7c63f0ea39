/*
 * Drives the live page under Robolectric against the stub server: its comment list, the back
 * confirmation and the viewing time limit. open starts a plain host Activity and lets
 * LiveActivity.open start the live page from it for room 1 with a limit in minutes. It then builds
 * the page from the started intent. Each test starts the server first, and teardown closes screens
 * before stopping it.
 */
package cn.calsaza.nativeui.live.ui;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import cn.calsaza.R;
import cn.calsaza.TestServer;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LiveActivityTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
    }

    @After
    public void tearDown() {
        TestServer.closeScreens();
        server.stop();
    }

    /** The live page as the web container opens it. */
    private LiveActivity open(double limitMinutes) {
        Activity host = TestServer.open(Activity.class, null);
        LiveActivity.open(host, "1", limitMinutes);
        // getNextStartedActivity returns the intent LiveActivity.open started from the host, so
        // the page gets exactly the extras that open put in.
        return TestServer.open(LiveActivity.class, shadowOf(host).getNextStartedActivity());
    }

    private static String commentAt(RecyclerView list, int position) {
        // RecyclerView makes its child views only when laid out, so measure and a 1080x1920 layout
        // must come before getChildAt; position indexes on-screen children only.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        return ((TextView) list.getChildAt(position).findViewById(R.id.tv_comment)).getText().toString();
    }

    @Test
    public void listsTheRoomsCommentsAndAppendsNewerOnes() {
        LiveActivity live = open(30);
        RecyclerView list = live.findViewById(R.id.rv_live_comment);
        // The stub server's room 1 starts with two comments, the first reading Hello everyone.
        TestServer.await(() -> list.getAdapter().getItemCount() == 2);
        assertEquals("Hello everyone", commentAt(list, 0));

        JsonObject comment = new JsonObject();
        comment.addProperty("username", "carol");
        comment.addProperty("comment", "Just arrived");
        // Locking on the server keeps this edit of its data from interleaving with any other code
        // that locks it to read.
        synchronized (server) {
            server.data().getAsJsonObject("live").getAsJsonArray("1").add(comment);
        }
        // Advancing the main looper's clock by 3 seconds runs the page's delayed work, after which
        // the list is expected to grow to three.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        TestServer.await(() -> list.getAdapter().getItemCount() == 3);
        assertEquals("Just arrived", commentAt(list, 2));
    }

    @Test
    public void backAsksAndConfirmLeaves() {
        LiveActivity live = open(30);
        live.onBackPressed();
        // Idling runs the posted work so the confirmation dialog is showing before it is looked
        // up.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertFalse(live.isFinishing());

        dialog.findViewById(R.id.tv_confirm).performClick();
        assertTrue(live.isFinishing());
    }

    @Test
    public void theLimitShowsADialogOnlyConfirmCloses() {
        // 0.5 minutes is 30 seconds: at 29 s no limit fragment exists yet, and one more second
        // shows it.
        LiveActivity live = open(0.5);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(29));
        assertEquals(null, live.getFragmentManager().findFragmentByTag("LiveTimeLimitDialogFragment"));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The hint shows the limit as passed in, 0.5, not converted to seconds.
        assertEquals(live.getString(R.string.hint_live_time_expired, "0.5"),
            ((TextView) dialog.findViewById(R.id.tv_live_time_limit_hint)).getText().toString());
        // Back on the dialog leaves it showing; only the confirm view closes it and finishes the
        // page.
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());

        dialog.findViewById(R.id.tv_confirm).performClick();
        assertTrue(live.isFinishing());
    }
}
