/*
 * Robolectric tests for the news tabs, each hosted in a bare FragmentActivity as a single
 * fragment. pages drives the paging path: it waits for two items, scrolls to the bottom, expects
 * the loader and a third item, then scrolls again and expects no further load. The other tests
 * cover an unreachable server, following a media, liking a short video, opening an atlas and
 * releasing the video player. setUp stores a signed-in user with id "1" before starting the
 * server. The follow and like tests then look for that id on the server items.
 */
package cn.calsaza.uikit.ui.news;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import cn.calsaza.TestServer;
import cn.calsaza.function.util.AccountUtils;
import cn.calsaza.uikit.R;
import cn.calsaza.uikit.ui.LoadActivity;
import cn.jzvd.Jzvd;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The news tabs, each hosted as the news home hosts it, against the stub server's sample data (2 items a page). */
@RunWith(RobolectricTestRunner.class)
public class NewsTabsTest {
    /**
     * A fresh server per test; item reads its data to check what the tabs sent.
     */
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        // commit() writes the user before any tab opens; its id "1" is what the follower and liker
        // arrays must gain.
        RuntimeEnvironment.getApplication().getSharedPreferences(AccountUtils.PREFS, Context.MODE_PRIVATE).edit()
                .putString(AccountUtils.KEY_USER, "{\"userId\":\"1\"}").commit();
        server = TestServer.start();
    }

    @After
    public void tearDown() {
        TestServer.closeScreens();
        server.stop();
    }

    /**
     * commitNow adds the fragment synchronously, so its view exists when this returns.
     */
    private static View host(Fragment fragment) {
        FragmentActivity activity = TestServer.open(FragmentActivity.class, null);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return fragment.getView();
    }

    private static RecyclerView list(View root, int listId) {
        return root.findViewById(listId);
    }

    private static int count(View root, int listId) {
        return list(root, listId).getAdapter().getItemCount();
    }

    /**
     * findViewByPosition returns only laid-out rows; callers wait for the list to fill first.
     */
    private static View row(View root, int listId, int position) {
        return list(root, listId).getLayoutManager().findViewByPosition(position);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Finds an item by id in one news section; throws an AssertionError naming the id when none
     * matches.
     */
    private JsonObject item(String section, String id) {
        for (JsonElement item : server.data().getAsJsonObject("news").getAsJsonArray(section)) {
            if (item.getAsJsonObject().get("id").getAsString().equals(id)) return item.getAsJsonObject();
        }
        throw new AssertionError(id);
    }

    /** Scrolls the tab to its top, then to its bottom. */
    private static void scrollToBottom(View root) {
        NestedScrollView scroll = root.findViewById(R.id.nested_scrollview);
        // Scrolling to 0 first makes the second scrollTo a real change even when the view is
        // already at the bottom, since View.scrollTo does nothing when the position is unchanged.
        scroll.scrollTo(0, 0);
        scroll.scrollTo(0, scroll.getChildAt(0).getHeight());
        // Relies on the small screen set by the test's qualifiers; with short content nothing
        // would scroll and no page would load.
        assertTrue("the content is taller than the screen", scroll.getScrollY() > 0);
    }

    /** The first of two pages shows; the bottom loads the second; then the bottom asks no more. */
    private static View pages(Fragment tab, int listId) {
        // Reuses the view when the tab is already added, which is the case for the second pass
        // after detach and attach.
        View root = tab.isAdded() ? tab.getView() : host(tab);
        View loading = root.findViewById(R.id.layout_in_loading);
        // Trace with two items a page: 2 items after the first page, 2 + 1 = 3 after the second,
        // then a third scroll leaves the loader hidden and the count at 3.
        TestServer.await(() -> count(root, listId) == 2);
        TestServer.idleFor(100);
        scrollToBottom(root);
        assertEquals(View.VISIBLE, loading.getVisibility());
        TestServer.await(() -> count(root, listId) == 3 && loading.getVisibility() == View.GONE);
        TestServer.idleFor(100);
        scrollToBottom(root);
        assertEquals(View.GONE, loading.getVisibility());
        TestServer.idleFor(200);
        assertEquals(3, count(root, listId));
        return root;
    }

    @Test
    @Config(qualifiers = "w320dp-h200dp")
    public void eachTabPagesOnScrollUntilTheLastPage() {
        View specific = pages(SpecificTabFragment.newInstance(), R.id.recycler_specific);
        ViewPager banner = (ViewPager) ((ViewGroup) specific.findViewById(R.id.layout_banner)).getChildAt(0);
        // The banner pager holds a single page.
        assertEquals(1, banner.getAdapter().getCount());
        // The first row holds its own list of two article titles.
        ViewGroup articles = row(specific, R.id.recycler_specific, 0).findViewById(R.id.layout_articles);
        assertEquals("Bus routes change", ((TextView) articles.getChildAt(0)).getText().toString());
        assertEquals(2, articles.getChildCount());

        pages(VideoTabFragment.newInstance(), R.id.recycler_video);
        pages(AtlasTabFragment.newInstance(), R.id.recycler_atlas);
        pages(ShortVideoTabFragment.newInstance(), R.id.recycler_short_video);
        // The "local" category uses the shared news list id.
        View other = pages(OtherNewsTabFragment.newInstance("local"), R.id.recycler_news);
        assertEquals("New library opens", text(row(other, R.id.recycler_news, 0), R.id.tv_title));
    }

    /** A tab's view built again (the pager detaches and attaches its pages) pages from the first page again. */
    @Test
    @Config(qualifiers = "w320dp-h200dp")
    public void aTabBuiltAgainPagesFromItsFirstPage() {
        Fragment[] tabs = {SpecificTabFragment.newInstance(), VideoTabFragment.newInstance(), AtlasTabFragment.newInstance(),
                ShortVideoTabFragment.newInstance()};
        int[] lists = {R.id.recycler_specific, R.id.recycler_video, R.id.recycler_atlas, R.id.recycler_short_video};
        for (int i = 0; i < tabs.length; i++) {
            pages(tabs[i], lists[i]);
            // Detach and attach rebuild the view as the pager would; the second pages call must
            // again start at 2 items.
            tabs[i].getFragmentManager().beginTransaction().detach(tabs[i]).commitNow();
            tabs[i].getFragmentManager().beginTransaction().attach(tabs[i]).commitNow();
            pages(tabs[i], lists[i]);
        }
    }

    @Test
    public void aFailedFirstPageShowsTheNoDataText() {
        // Every request fails, so each tab's first page fails.
        TestServer.unreachable();
        Fragment[] tabs = {SpecificTabFragment.newInstance(), VideoTabFragment.newInstance(), AtlasTabFragment.newInstance(),
                ShortVideoTabFragment.newInstance(), OtherNewsTabFragment.newInstance("local"), MediaTabFragment.newInstance(false)};
        // The media tab's content id is layout_data, not a RecyclerView id.
        int[] lists = {R.id.recycler_specific, R.id.recycler_video, R.id.recycler_atlas, R.id.recycler_short_video,
                R.id.recycler_news, R.id.layout_data};
        for (int i = 0; i < tabs.length; i++) {
            View root = host(tabs[i]);
            View noData = root.findViewById(R.id.tv_no_data);
            TestServer.await(() -> noData.getVisibility() == View.VISIBLE);
            assertEquals(View.GONE, root.findViewById(lists[i]).getVisibility());
        }
    }

    @Test
    public void theMediaTabSelectsTheFirstCategoryAndAFollowFlipsOnlyThatRowOnceTheServerConfirms() {
        View root = host(MediaTabFragment.newInstance(false));
        // Three medias load for the first category.
        TestServer.await(() -> count(root, R.id.recycler_media) == 3);
        TestServer.idleFor(100);
        int red = RuntimeEnvironment.getApplication().getColor(R.color.color_f23d3d);
        // The first category is drawn in the highlight color and the second is not, so the first
        // is the selected one.
        assertEquals(red, ((TextView) row(root, R.id.recycler_media_category, 0)).getCurrentTextColor());
        assertFalse(red == ((TextView) row(root, R.id.recycler_media_category, 1)).getCurrentTextColor());

        CheckBox first = row(root, R.id.recycler_media, 0).findViewById(R.id.cb_concern);
        CheckBox second = row(root, R.id.recycler_media, 1).findViewById(R.id.cb_concern);
        assertEquals("Follow", first.getText().toString());
        assertEquals("Following", second.getText().toString());
        // The third media shows no follow box.
        assertEquals(View.GONE, row(root, R.id.recycler_media, 2).findViewById(R.id.cb_concern).getVisibility());

        first.performClick();
        // The label does not flip on the click itself; it changes only after the server confirms.
        assertEquals("Follow", first.getText().toString());
        TestServer.await(() -> "Following".equals(text(row(root, R.id.recycler_media, 0), R.id.cb_concern)));
        // The second row keeps its own state, so only the tapped row flips.
        assertEquals("Following", text(row(root, R.id.recycler_media, 1), R.id.cb_concern));
        assertTrue(item("medias", "m1").getAsJsonArray("followers").contains(new JsonPrimitive("1")));

        // The second category lists one media.
        row(root, R.id.recycler_media_category, 1).performClick();
        TestServer.await(() -> count(root, R.id.recycler_media) == 1);
    }

    @Test
    public void aLikeInTheShortVideoTabCountsOnTheServerAndTheRow() {
        View root = host(ShortVideoTabFragment.newInstance());
        TestServer.await(() -> count(root, R.id.recycler_short_video) == 2);
        TestServer.idleFor(100);
        TextView likes = row(root, R.id.recycler_short_video, 0).findViewById(R.id.tv_up_num);
        // One like before the tap; the server-confirmed tap makes it "2".
        assertEquals("1", likes.getText().toString());
        likes.performClick();
        TestServer.await(() -> "2".equals(text(row(root, R.id.recycler_short_video, 0), R.id.tv_up_num)));
        JsonArray likers = item("articles", "s1").getAsJsonArray("likers");
        assertTrue(likers.contains(new JsonPrimitive("1")));
        // The liked count is drawn in the highlight color.
        assertEquals(RuntimeEnvironment.getApplication().getColor(R.color.color_f23d3d),
                ((TextView) row(root, R.id.recycler_short_video, 0).findViewById(R.id.tv_up_num)).getCurrentTextColor());
    }

    @Test
    public void theAtlasTabShowsImageAndCommentCountsAndOpensTheAtlas() {
        AtlasTabFragment tab = AtlasTabFragment.newInstance();
        View root = host(tab);
        TestServer.await(() -> count(root, R.id.recycler_atlas) == 2);
        TestServer.idleFor(100);
        View first = row(root, R.id.recycler_atlas, 0);
        // Image and comment counts come from the first atlas item.
        assertEquals("5 images", text(first, R.id.tv_atlas_num));
        assertEquals("10", text(first, R.id.tv_comment_num));
        first.performClick();
        Intent next = shadowOf(tab.getActivity()).getNextStartedActivity();
        assertEquals(LoadActivity.class.getName(), next.getComponent().getClassName());
        // The atlas opens in LoadActivity at the item's page URL.
        assertEquals("http://127.0.0.1:8765/news/at1.html", next.getStringExtra(LoadActivity.EXTRA_URL));
    }

    @Test
    public void theVideoTabReleasesThePlayerWhenItsRowLeaves() {
        View root = host(VideoTabFragment.newInstance());
        TestServer.await(() -> count(root, R.id.recycler_video) == 2);
        TestServer.idleFor(100);
        RecyclerView list = list(root, R.id.recycler_video);
        Jzvd player = row(root, R.id.recycler_video, 0).findViewById(R.id.videoplayer);
        // Jzvd.WIFI_TIP_DIALOG_SHOWED is a static flag, so its old value is saved and restored in
        // finally; setting it true lets the start click play without the network tip.
        boolean tipShowed = Jzvd.WIFI_TIP_DIALOG_SHOWED;
        Jzvd.WIFI_TIP_DIALOG_SHOWED = true;
        try {
            player.startButton.performClick();
            assertSame(player, Jzvd.CURRENT_JZVD);
            // Removing another row keeps the current player; removing the player's own row must
            // clear Jzvd.CURRENT_JZVD.
            list.getLayoutManager().removeView(row(root, R.id.recycler_video, 1));
            assertSame(player, Jzvd.CURRENT_JZVD);
            list.getLayoutManager().removeView(row(root, R.id.recycler_video, 0));
            assertNull(Jzvd.CURRENT_JZVD);
        } finally {
            Jzvd.WIFI_TIP_DIALOG_SHOWED = tipShowed;
        }
    }
}
