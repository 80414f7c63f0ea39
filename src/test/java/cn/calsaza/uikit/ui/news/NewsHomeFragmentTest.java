/*
 * Robolectric test for the news home fragment's category tabs and channel dialog. It prepends a
 * null entry to the server's categories and expects six fixed tabs followed by the server's two.
 * Picking the last channel in the dialog must move the pager to it and close the dialog. Detaching
 * and reattaching the fragment must rebuild the same eight tabs and channels rather than append a
 * second set.
 */
package cn.calsaza.uikit.ui.news;

import android.app.Dialog;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.google.gson.JsonArray;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.calsaza.TestServer;
import cn.calsaza.uikit.R;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The news categories (fixed and the server's) and the channel dialog. */
@RunWith(RobolectricTestRunner.class)
public class NewsHomeFragmentTest {
    private StubServer server;

    @After
    public void tearDown() {
        TestServer.closeScreens();
        server.stop();
    }

    @Test
    public void sixFixedTabsThenTheServersCategoriesAndTheDialogJumpsToOne() throws Exception {
        server = TestServer.start();
        JsonObject news = server.data().getAsJsonObject("news");
        JsonArray categories = new JsonArray();
        // A null entry goes first; eight titles, six fixed plus two named categories, show that it
        // adds no tab.
        categories.add(JsonNull.INSTANCE);
        categories.addAll(news.getAsJsonArray("categories"));
        news.add("categories", categories);

        NewsHomeActivity activity = NewsHomeActivityTest.open(true);
        NewsHomeFragment home = (NewsHomeFragment) activity.getSupportFragmentManager().findFragmentById(R.id.frameLayout_home);
        ViewPager pager = home.getView().findViewById(R.id.pager_news);
        // Waits for the server categories; the count is 8, not 6, once they arrive.
        TestServer.await(() -> pager.getAdapter().getCount() == 8);
        String[] titles = {"Top news", "Specials", "Media", "Video", "Atlas", "Short video", "Local", "Sports"};
        // The tab layout's first child is the strip that holds one view per tab.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) home.getView().findViewById(R.id.tabLayout_news_category)).getChildAt(0);
        assertEquals(titles.length, tabs.getChildCount());
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], pager.getAdapter().getPageTitle(i));
        }

        home.getView().findViewById(R.id.iv_more).performClick();
        shadowOf(activity.getMainLooper()).idle();
        // The dialog fragment is looked up under the empty tag.
        NewsChannelDialogFragment dialogFragment = (NewsChannelDialogFragment) home.getChildFragmentManager().findFragmentByTag("");
        Dialog dialog = dialogFragment.getDialog();
        assertTrue(dialog.isShowing());
        RecyclerView channels = dialog.findViewById(R.id.recycler_channel);
        assertEquals(8, channels.getAdapter().getItemCount());
        // Position 7 is "Sports", the last channel; the pager must land on item 7 and the dialog
        // must close.
        channels.findViewHolderForAdapterPosition(7).itemView.performClick();
        shadowOf(activity.getMainLooper()).idle();
        assertEquals(7, pager.getCurrentItem());
        assertFalse(dialog.isShowing());

        // the view built again, the fragment kept: the same tabs and channels, not a second set
        activity.getSupportFragmentManager().beginTransaction().detach(home).commitNow();
        activity.getSupportFragmentManager().beginTransaction().attach(home).commitNow();
        ViewPager again = home.getView().findViewById(R.id.pager_news);
        TestServer.await(() -> again.getAdapter().getCount() == 8);
        home.getView().findViewById(R.id.iv_more).performClick();
        shadowOf(activity.getMainLooper()).idle();
        dialog = ((NewsChannelDialogFragment) home.getChildFragmentManager().findFragmentByTag("")).getDialog();
        assertEquals(8, ((RecyclerView) dialog.findViewById(R.id.recycler_channel)).getAdapter().getItemCount());
        assertEquals(8, again.getAdapter().getCount());
    }
}
