/*
 * Robolectric tests for the news home screen. They cover its bottom bar, which adds each page
 * fragment once and then only shows or hides it, and the more-module panel, which routes each kind
 * of module to its own screen. pages collects the fragments in the page container, and shown picks
 * the single visible one, failing if two are visible. A third test makes the server unreachable
 * and expects the more toggle to hide. open and shown are package-visible helpers so the fragment
 * test reuses them.
 */
package cn.calsaza.uikit.ui.news;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.CheckBox;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import cn.calsaza.TestServer;
import cn.calsaza.uikit.R;
import cn.calsaza.uikit.ui.LoadActivity;
import cn.calsaza.uikit.ui.home.HomeActivity;
import cn.calsaza.uikit.ui.home.PageLoadFragment;
import cn.calsaza.uikit.ui.takeout.TakeOutHomeActivity;
import cn.calsaza.uikit.ui.widget.MoreModuleLayout;
import cn.calsaza.uikit.ui.widget.NewsBottomNavBar;
import stubserver.StubServer;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The news home's bottom pages and its more-module panel. */
@RunWith(RobolectricTestRunner.class)
public class NewsHomeActivityTest {
    /**
     * Started only by the tests that need it; aFailedModuleListHidesTheToggle never starts it,
     * hence the null check in tearDown.
     */
    private StubServer server;

    @After
    public void tearDown() {
        TestServer.closeScreens();
        if (server != null) {
            server.stop();
        }
    }

    /**
     * Opens the screen with a fixed title and the isHome flag; NewsHomeFragmentTest calls this
     * too.
     */
    static NewsHomeActivity open(boolean isHome) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewsHomeActivity.class)
                .putExtra(NewsHomeActivity.EXTRA_TITLE, "News").putExtra(NewsHomeActivity.EXTRA_IS_HOME, isHome);
        return TestServer.open(NewsHomeActivity.class, intent);
    }

    /** The pages added to the page container, and which of them shows. */
    private static List<Fragment> pages(NewsHomeActivity activity) {
        List<Fragment> pages = new ArrayList<>();
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f.getId() == R.id.frameLayout_home) {
                pages.add(f);
            }
        }
        return pages;
    }

    /** The page that shows; two showing fail the test. */
    public static Fragment shown(NewsHomeActivity activity) {
        Fragment shown = null;
        for (Fragment f : pages(activity)) {
            if (!f.isHidden()) {
                assertNull("two pages show", shown);
                shown = f;
            }
        }
        return shown;
    }

    private static void tap(NewsHomeActivity activity, NewsBottomNavBar bar, int position) {
        // Idles the main looper so the page switch commits before selection and visibility are
        // read.
        bar.getChildAt(position).performClick();
        shadowOf(activity.getMainLooper()).idle();
        assertTrue(bar.getChildAt(position).isSelected());
    }

    @Test
    public void bottomItemsAddEachPageOnceThenShowAndHideIt() throws Exception {
        server = TestServer.start();
        NewsHomeActivity activity = open(true);
        NewsBottomNavBar bar = activity.findViewById(R.id.layout_bottom_nav_bar);
        Fragment home = shown(activity);
        assertTrue(home instanceof NewsHomeFragment);
        assertTrue(bar.getChildAt(0).isSelected());
        // Opened with isHome true, the screen's own title bar is gone.
        assertEquals(View.GONE, activity.findViewById(R.id.layout_title_bar).getVisibility());

        // Bar positions used: 0 is the news home, 1 the media tab, and 4 a page-load fragment.
        tap(activity, bar, 1);
        Fragment media = shown(activity);
        assertTrue(media instanceof MediaTabFragment);
        assertFalse(bar.getChildAt(0).isSelected());
        tap(activity, bar, 4);
        assertTrue(shown(activity) instanceof PageLoadFragment);
        tap(activity, bar, 1);
        // assertSame shows that coming back reuses the media page rather than building a new one.
        assertSame(media, shown(activity));
        tap(activity, bar, 1); // the current item again
        assertSame(media, shown(activity));
        tap(activity, bar, 0);
        assertSame(home, shown(activity));
        // Seven taps over positions 0, 1 and 4 leave three pages, so each was added only once.
        assertEquals(3, pages(activity).size());
        for (int i = 1; i < 5; i++) {
            assertFalse(bar.getChildAt(i).isSelected());
        }
    }

    @Test
    public void theMorePanelRoutesEachKindOfModule() throws Exception {
        server = TestServer.start();
        NewsHomeActivity activity = open(true); // as the launcher opens it
        ShadowActivity shadow = shadowOf(activity);
        MoreModuleLayout panel = activity.findViewById(R.id.layout_more_module);
        CheckBox more = activity.findViewById(R.id.check_more);
        // The four module rows arrive from the server; until then the panel is empty.
        TestServer.await(() -> panel.getChildCount() == 4);
        assertTrue(more.isShown());

        // rows: home, article, takeout, job (sample data order); "article" is this page: it closes
        more.performClick();
        assertEquals(View.VISIBLE, panel.getVisibility());
        // Tapping the row for this page closes the panel and unchecks the toggle, without starting
        // anything.
        panel.getChildAt(1).performClick();
        assertFalse(more.isChecked());
        assertEquals(View.GONE, panel.getVisibility());
        assertNull(shadow.getNextStartedActivity());

        panel.getChildAt(2).performClick();
        assertEquals(TakeOutHomeActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());

        panel.getChildAt(0).performClick();
        // This route starts its screen only after a wait; peekNextStartedActivity checks without
        // taking the intent off the queue.
        TestServer.await(() -> shadow.peekNextStartedActivity() != null);
        Intent next = shadow.getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        // The home module opens HomeActivity with the server's index URL as its extra.
        assertEquals("http://127.0.0.1:8765/index", next.getStringExtra(HomeActivity.EXTRA_URL));

        // A module with no native screen opens its URL in LoadActivity.
        panel.getChildAt(3).performClick();
        next = shadow.getNextStartedActivity();
        assertEquals(LoadActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("http://127.0.0.1:8765/job", next.getStringExtra(LoadActivity.EXTRA_URL));
    }

    @Test
    public void aFailedModuleListHidesTheToggle() {
        // Made unreachable before the screen opens, so the first module request fails.
        TestServer.unreachable();
        NewsHomeActivity activity = open(false);
        CheckBox more = activity.findViewById(R.id.check_more);
        TestServer.await(() -> more.getVisibility() == View.GONE);
    }
}
