/*
 * Drives the post page's long-press and click record panels with time advanced by hand. setUp
 * occupies the shared pool's threads so scheduled work cannot run. tick reads each presenter's
 * static mUpdateRecordStateTask by reflection and runs it on the test thread, idling the main
 * looper after each run. writeTake puts bytes at the recorder's current file path. Teardown
 * cancels the hold tasks and opens poolFree so the pool is released.
 */
package cn.calsaza.nativeui.post;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.DialogFragment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import cn.calsaza.R;
import cn.calsaza.TestServer;
import cn.calsaza.function.util.AccountUtils;
import cn.calsaza.nativeui.common.concurrency.ScheduleThreadPoolManager;
import cn.calsaza.nativeui.post.record.RecordMp3Util;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The post page's record panels: long press and click. */
@RunWith(RobolectricTestRunner.class)
public class RecordPresenterTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Opened only in teardown; until then the hold tasks stay blocked waiting on it.
     */
    private final CountDownLatch poolFree = new CountDownLatch(1);
    private final List<ScheduledFuture> holds = new ArrayList<>();
    private StubServer server;

    /**
     * Holds both threads of the app's shared pool, so the presenters' real 1 s ticker never runs
     * and only {@link #tick} counts.
     */
    @Before
    public void setUp() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // Counts down once as each hold starts, so setUp knows both threads are taken before any
        // test runs.
        CountDownLatch held = new CountDownLatch(2);
        for (int i = 0; i < 2; i++) {
            // An initial delay of 0 starts each hold at once, and the one-day period keeps it from
            // running again during a test.
            holds.add(ScheduleThreadPoolManager.getInstance().scheduleAtFixedRate(() -> {
                held.countDown();
                try {
                    poolFree.await();
                } catch (InterruptedException e) {
                    // Restores the interrupt flag so the pool can still stop the thread.
                    Thread.currentThread().interrupt();
                }
            }, 0, 1, TimeUnit.DAYS));
        }
        // Fails setUp if the two holds have not both started within 10 seconds.
        assertTrue(held.await(10, TimeUnit.SECONDS));
    }

    @After
    public void tearDown() {
        TestServer.closeScreens();
        // Cancels without interrupting, then opens the latch so the blocked threads return and the
        // pool is free for later tests.
        holds.forEach(hold -> hold.cancel(false));
        poolFree.countDown();
        // Only the upload test starts the stub server, so it may be null here.
        if (server != null) {
            server.stop();
        }
    }

    /** The page as the web page's record action opens it: on the record panel. */
    private PostActivity openRecordPanel(boolean isDatingVoiceIntro) {
        Activity web = TestServer.open(Activity.class, null);
        PostActivity.open(web, isDatingVoiceIntro);
        return TestServer.open(PostActivity.class, shadowOf(web).getNextStartedActivity());
    }

    /** Ticks of the presenter's 1 s ticker, run here instead of on the pool. */
    private static void tick(Class<?> presenter, int times) throws Exception {
        // The task is a static field, so get(null) reads it; the test depends on the field keeping
        // this name and staying static.
        Field task = presenter.getDeclaredField("mUpdateRecordStateTask");
        task.setAccessible(true);
        for (int i = 0; i < times; i++) {
            ((Runnable) task.get(null)).run();
            // Idling after every run applies the UI updates each tick posts to the main looper.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The shadowed MediaRecorder writes no file: the take's file is written here instead. */
    private static String writeTake(PostActivity page, byte[] audio) throws Exception {
        // The path is the one the recorder chose for the current take, so this must follow the
        // press that starts recording.
        String path = RecordMp3Util.getInstance(page).getRecordFilePath();
        Files.write(new File(path).toPath(), audio);
        return path;
    }

    private static void release(View button) {
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(PostActivity page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    @Test
    public void longPressPastThreeTicksReportsTheTakeAndUploadsTheVoiceIntro() throws Exception {
        server = TestServer.start();
        // Stores user 1 as the signed-in account; the first entry of the server's users array is
        // then expected to get the voiceIntro.
        app.getSharedPreferences(AccountUtils.PREFS, 0).edit()
                .putString(AccountUtils.KEY_USER, "{\"userId\":\"1\"}").commit();
        PostActivity page = openRecordPanel(true);
        View button = page.findViewById(R.id.iv_long_press_record);

        button.performLongClick();
        byte[] audio = {1, 2, 3, 4, 5};
        String path = writeTake(page, audio);
        // Three ticks reach the three-second minimum, so the release reports the take instead of
        // deleting it.
        tick(LongPressRecordPresenter.class, 3);
        assertEquals("3", text(page, R.id.tv_long_press_record_time));
        release(button);

        // The result shows the seconds followed by a double quote and then the file path, and the
        // timer display resets to 0.
        assertEquals("3\" " + path, text(page, R.id.tv_post_record_result));
        assertEquals("0", text(page, R.id.tv_long_press_record_time));
        // The server should hold the take Base64-encoded: the bytes 1 to 5 encode to AQIDBAU=.
        String expected = Base64.getEncoder().encodeToString(audio);
        TestServer.await(() -> {
            // Reads the server's data under its lock while polling.
            synchronized (server) {
                com.google.gson.JsonElement intro = server.data().getAsJsonArray("users")
                        .get(0).getAsJsonObject().get("voiceIntro");
                return intro != null && expected.equals(intro.getAsString());
            }
        });
    }

    @Test
    public void shortLongPressDeletesTheTakeAndToasts() throws Exception {
        PostActivity page = openRecordPanel(false);
        View button = page.findViewById(R.id.iv_long_press_record);

        button.performLongClick();
        String path = writeTake(page, new byte[]{1});
        // Released with no tick counted, which is under the minimum, so the file is deleted, the
        // path cleared and nothing reported.
        release(button);

        assertEquals(app.getString(R.string.toast_record_time_too_short), ShadowToast.getTextOfLatestToast());
        assertFalse(new File(path).exists());
        assertNull(RecordMp3Util.getInstance(page).getRecordFilePath());
        assertEquals("", text(page, R.id.tv_post_record_result));
    }

    @Test
    public void longPressStopsByItselfAtThirtyTicks() throws Exception {
        PostActivity page = openRecordPanel(false);
        View button = page.findViewById(R.id.iv_long_press_record);
        button.performLongClick();
        String path = writeTake(page, new byte[]{1});

        // After 29 ticks nothing is reported yet; the 30th stops the take by itself at the limit.
        tick(LongPressRecordPresenter.class, 29);
        assertEquals("", text(page, R.id.tv_post_record_result));
        tick(LongPressRecordPresenter.class, 1);

        assertEquals("30\" " + path, text(page, R.id.tv_post_record_result));
        assertEquals("0", text(page, R.id.tv_long_press_record_time));
        // The finger let go after the stop, then a tap: the reported take stays.
        release(button);
        release(button);
        assertNull(ShadowToast.getLatestToast());
        assertTrue(new File(path).exists());
    }

    @Test
    public void clickStopUnderThreeTicksDeletesAtThreeShowsThePlayDialog() throws Exception {
        PostActivity page = openRecordPanel(false);
        View button = page.findViewById(R.id.iv_click_record);

        button.performClick();
        String shortTake = writeTake(page, new byte[]{1});
        // Two ticks and then a stop fall below three, so the click panel deletes the take as well.
        tick(ClickRecordPresenter.class, 2);
        button.performClick();
        assertEquals(app.getString(R.string.toast_record_time_too_short), ShadowToast.getTextOfLatestToast());
        assertFalse(new File(shortTake).exists());

        button.performClick();
        String take = writeTake(page, new byte[]{2});
        // Three ticks meet the minimum, so this stop opens the play dialog instead of deleting.
        tick(ClickRecordPresenter.class, 3);
        button.performClick();
        // The dialog fragment is added by a pending transaction, so it is run before the lookup by
        // tag.
        page.getFragmentManager().executePendingTransactions();
        DialogFragment dialog = (DialogFragment) page.getFragmentManager().findFragmentByTag("clickRecordDialogFragment");
        TextView duration = dialog.getDialog().findViewById(R.id.tv_record_duration);
        assertEquals("3\"", duration.getText().toString());

        // Confirming in the dialog reports the take in the same format as the long-press panel.
        dialog.getDialog().findViewById(R.id.tv_confirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("3\" " + take, text(page, R.id.tv_post_record_result));
    }

    @Test
    public void aRecordPageLeftAndSwipedBackToIsResetAndTheKeptTakeStays() throws Exception {
        PostActivity page = openRecordPanel(false);
        ViewPager pager = page.findViewById(R.id.vp_post_record);
        View button = page.findViewById(R.id.iv_long_press_record);
        button.performLongClick();
        String take = writeTake(page, new byte[]{1});
        tick(LongPressRecordPresenter.class, 3);
        release(button);
        // A tick already running when the take stopped changes nothing.
        tick(LongPressRecordPresenter.class, 1);
        assertEquals("0", text(page, R.id.tv_long_press_record_time));

        // Swiping to the other panel and back leaves the long-press timer at 0 and the reported
        // file in place.
        PostActivityTest.swipe(pager, true);
        PostActivityTest.swipe(pager, false);
        assertEquals(0, pager.getCurrentItem());
        assertEquals("0", text(page, R.id.tv_long_press_record_time));
        assertTrue(new File(take).exists());
    }
}
