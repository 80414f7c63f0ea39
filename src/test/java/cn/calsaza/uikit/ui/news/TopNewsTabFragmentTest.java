/*
 * Robolectric tests for the top-news tab of the news home, run against a stub server that each
 * test starts and whose JSON data it may edit before the screen opens. open() reaches the tab's
 * view through the home fragment's child fragments and waits for the first page of recommended
 * news, so every helper that reads the tab field depends on open() having run. Scrolling the
 * nested scroll view to its bottom requests the next page, which goes into a separate paged list,
 * and the tests wait on item counts because requests finish asynchronously. tearDown closes the
 * screens and stops the server after each test.
 */
package cn.calsaza.uikit.ui.news;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import cn.calsaza.TestServer;
import cn.calsaza.function.util.AccountUtils;
import cn.calsaza.uikit.R;
import cn.calsaza.uikit.ui.LoadActivity;
import cn.calsaza.uikit.ui.widget.NewsInfoLayout;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The top-news tab. */
@RunWith(RobolectricTestRunner.class)
public class TopNewsTabFragmentTest {
    /**
     * Assigned on each test's first line; tearDown stops it with no null check, so a test must
     * start the server before anything else can fail.
     */
    private StubServer server;
    /**
     * Root view of the tab fragment, set by open(); items() and scrollToBottom() read it and fail
     * if open() has not run yet.
     */
    private View tab;

    @After
    public void tearDown() {
        TestServer.closeScreens();
        server.stop();
    }

    private NewsHomeActivity open() {
        NewsHomeActivity activity = NewsHomeActivityTest.open(true);
        NewsHomeFragment home = (NewsHomeFragment) activity.getSupportFragmentManager().findFragmentById(R.id.frameLayout_home);
        // Index 0 takes the tab fragment to be the first child fragment of the home fragment.
        tab = home.getChildFragmentManager().getFragments().get(0).getView();
        // Waiting for two recommended items makes sure the first page has arrived before any test
        // asserts on or scrolls the tab.
        TestServer.await(() -> items(R.id.layout_recommend_news) == 2);
        return activity;
    }

    private int items(int layoutId) {
        // Every news block holds a recycler with the same id, so the block's layout is looked up
        // first to choose which list is counted.
        RecyclerView list = ((ViewGroup) tab.findViewById(layoutId)).findViewById(R.id.recycler_news);
        return list.getAdapter().getItemCount();
    }

    private static String text(RecyclerView list, int position, int id) {
        // findViewHolderForAdapterPosition gives null for a row that is not laid out, so this
        // throws unless the position is already on screen.
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    private static TextView follow(RecyclerView mediaList, int position) {
        return mediaList.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.cb_concern);
    }

    private void scrollToBottom() {
        // The offset is far larger than the content, and the scroll view clamps it to the bottom,
        // which is what triggers loading the next page.
        tab.findViewById(R.id.nested_scrollview).scrollTo(0, 100000);
    }

    @Test
    public void noBannerTopNewsSpecificsAndTheFirstPage() throws Exception {
        server = TestServer.start();
        // Keeps only the banners whose tab is not "top", so the top tab has none and its banner
        // layout should become GONE.
        JsonArray banners = new JsonArray();
        for (JsonElement banner : server.data().getAsJsonObject("news").getAsJsonArray("banners")) {
            if (!"top".equals(banner.getAsJsonObject().get("tab").getAsString())) {
                banners.add(banner);
            }
        }
        server.data().getAsJsonObject("news").add("banners", banners);
        NewsHomeActivity activity = open();
        TestServer.await(() -> tab.findViewById(R.id.layout_banner).getVisibility() == View.GONE);
        RecyclerView first = ((ViewGroup) tab.findViewById(R.id.layout_recommend_news)).findViewById(R.id.recycler_news);
        first.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals(LoadActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The top and specific blocks each hold two children, while the paged list and media block
        // stay hidden because no later page has loaded.
        assertEquals(2, ((ViewGroup) tab.findViewById(R.id.layout_news_top)).getChildCount());
        assertEquals(2, ((ViewGroup) tab.findViewById(R.id.layout_news_specific)).getChildCount());
        assertEquals(View.GONE, tab.findViewById(R.id.layout_recommend_page_news).getVisibility());
        assertEquals(View.GONE, tab.findViewById(R.id.layout_concern_media).getVisibility());
    }

    @Test
    public void laterPagesGoToThePagedListWithTheAdFirstAndTheMediaBlockFollows() throws Exception {
        server = TestServer.start();
        // Storing a user JSON under the account key makes the app see a signed-in user with id
        // "1", the id the follow request later records on the server.
        RuntimeEnvironment.getApplication().getSharedPreferences(AccountUtils.PREFS, 0).edit()
                .putString(AccountUtils.KEY_USER, "{\"userId\":\"1\"}").commit();
        ShadowActivity shadow = shadowOf(open());
        NewsInfoLayout paged = tab.findViewById(R.id.layout_recommend_page_news);
        scrollToBottom(); // page 2 of 3
        // Page 2 gives three rows: an ad at position 0, whose info line reads "Ad", followed by
        // news rows with source, date and view count.
        TestServer.await(() -> items(R.id.layout_recommend_page_news) == 3);
        RecyclerView pagedList = paged.findViewById(R.id.recycler_news);
        assertEquals("Spring sale at the mall", text(pagedList, 0, R.id.tv_title));
        assertEquals("Ad", text(pagedList, 0, R.id.tv_info));
        assertEquals("Bus routes change", text(pagedList, 1, R.id.tv_title));
        assertEquals("City Daily  2024-05-10  50 views", text(pagedList, 1, R.id.tv_info));

        View medias = tab.findViewById(R.id.layout_concern_media);
        assertEquals(View.VISIBLE, medias.getVisibility());
        RecyclerView mediaList = medias.findViewById(R.id.recycler_media);
        // The media block appears with page 2, but its list fills through its own request, so the
        // test waits for two rows.
        TestServer.await(() -> mediaList.getAdapter().getItemCount() == 2);
        assertEquals("Follow", follow(mediaList, 0).getText().toString());
        assertEquals("Following", follow(mediaList, 1).getText().toString());
        // A click on the row itself starts LoadActivity with the media's page, and the first row's
        // button still reads "Follow".
        mediaList.findViewHolderForAdapterPosition(0).itemView.performClick(); // opens the media, follows nothing
        assertEquals("http://127.0.0.1:8765/news/media/m1.html", shadow.getNextStartedActivity().getStringExtra(LoadActivity.EXTRA_URL));
        follow(mediaList, 0).performClick();
        // The follow request is asynchronous, so the test waits for the button text to change and
        // checks that the other row keeps its state.
        TestServer.await(() -> "Following".contentEquals(follow(mediaList, 0).getText()));
        assertEquals("Following", follow(mediaList, 1).getText().toString());
        JsonObject m1 = server.data().getAsJsonObject("news").getAsJsonArray("medias").get(0).getAsJsonObject();
        // The server's data now lists user "1" among the first media's followers.
        assertEquals("[\"1\"]", m1.get("followers").toString());

        scrollToBottom(); // page 3, the last
        // Page 3 adds two more rows, for five in all, and isLoadMore turning false shows that
        // paging has stopped at the last page.
        TestServer.await(() -> items(R.id.layout_recommend_page_news) == 5);
        assertFalse(paged.isLoadMore());
    }

    @Test
    public void aFailedAdRequestStillShowsItsPageAndPagingGoesOn() throws Exception {
        server = TestServer.start();
        // With no "ads" data the ad request fails, so page 2 shows its two news rows with no ad,
        // and page 3 still loads.
        server.data().getAsJsonObject("news").remove("ads");
        open();
        scrollToBottom(); // page 2 of 3
        TestServer.await(() -> items(R.id.layout_recommend_page_news) == 2);
        scrollToBottom();
        TestServer.await(() -> items(R.id.layout_recommend_page_news) == 3);
    }

    @Test
    public void searchOpensTheSearchPageOnlyWithText() throws Exception {
        server = TestServer.start();
        ShadowActivity shadow = shadowOf(open());
        EditText search = tab.findViewById(R.id.et_search);
        View go = tab.findViewById(R.id.iv_search);
        search.setText("library");
        String page = "http://127.0.0.1:8765/article/searchlist.html?keywords=library";
        // the search page's address comes with the site's modules, which load with the tab
        TestServer.await(() -> {
            // Clicks are retried until the modules have loaded; each getNextStartedActivity
            // consumes one queued start, so earlier starts do not block the match.
            go.performClick();
            Intent next = shadow.getNextStartedActivity();
            return next != null && page.equals(next.getStringExtra(LoadActivity.EXTRA_URL));
        });
        // With empty text the click starts nothing.
        search.setText("");
        go.performClick();
        assertNull(shadow.getNextStartedActivity());
    }
}
