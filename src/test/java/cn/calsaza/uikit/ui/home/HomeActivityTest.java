/*
 * Robolectric tests for the home screen, opened with the server's index URL and the default skin
 * in its intent. The first test checks that the page fragment's WebView loaded that URL and that
 * both native modules fill with the server's rows. It also checks that each tap opens a
 * LoadActivity page or the dialer. The second empties the info list on the server before opening
 * and expects the no-data text. Each test starts its own server, and tearDown stops it after
 * closing the screens.
 */
package cn.calsaza.uikit.ui.home;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.gson.JsonArray;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import cn.calsaza.TestServer;
import cn.calsaza.uikit.R;
import cn.calsaza.uikit.ui.LoadActivity;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home modules on the home page. */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
    /**
     * Started inside each test, so a test can change the server's data before the screen opens.
     */
    private StubServer server;

    @After
    public void tearDown() {
        TestServer.closeScreens();
        server.stop();
    }

    private HomeActivity open() {
        // The screen's URL is the server base plus "index"; the first test checks that the WebView
        // loaded exactly this URL.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class)
            .putExtra(HomeActivity.EXTRA_URL, server.baseUrl() + "index").putExtra(HomeActivity.EXTRA_HOME_SKIN, "default");
        return TestServer.open(HomeActivity.class, intent);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Takes the next started intent off the queue, so each call must follow its own click, in
     * order.
     */
    private static void assertOpensPage(ShadowActivity shadow, String url) {
        Intent next = shadow.getNextStartedActivity();
        assertEquals(LoadActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(url, next.getStringExtra(LoadActivity.EXTRA_URL));
    }

    @Test
    public void showsTheServersRowsAndTapsReachTheirTargets() throws Exception {
        server = TestServer.start();
        HomeActivity activity = open();
        // The page fragment sits in frameLayout_home, and its root view is the WebView.
        PageLoadFragment page = (PageLoadFragment) activity.getSupportFragmentManager().findFragmentById(R.id.frameLayout_home);
        assertEquals(server.baseUrl() + "index", shadowOf((WebView) page.getView()).getLastLoadedUrl());

        View info = activity.findViewById(R.id.layout_classified_info);
        View business = activity.findViewById(R.id.layout_recommend_business);
        RecyclerView infoList = info.findViewById(R.id.recycler_classified_info);
        RecyclerView businessList = business.findViewById(R.id.recycler_recommend_business);
        // Three info rows, two business rows and a visible "view more" mean both modules have
        // loaded.
        TestServer.await(() -> infoList.getChildCount() == 3 && businessList.getChildCount() == 2
            && info.findViewById(R.id.tv_view_more).getVisibility() == View.VISIBLE);
        View firstInfo = infoList.getLayoutManager().findViewByPosition(0);
        // The first row sits above the third, so rows are laid out in list order.
        assertTrue(firstInfo.getTop() < infoList.getLayoutManager().findViewByPosition(2).getTop());
        assertEquals("Room to let near the station", text(firstInfo, R.id.tv_title));
        assertEquals("[Info]", text(firstInfo, R.id.tv_tag));
        // The third info row is tagged as an ad, unlike the first.
        assertEquals("[Ad]", text(infoList.getLayoutManager().findViewByPosition(2), R.id.tv_tag));
        View firstBusiness = businessList.getLayoutManager().findViewByPosition(0);
        assertEquals("Green Garden Restaurant", text(firstBusiness, R.id.tv_name));
        assertEquals("[Shop]", text(firstBusiness, R.id.tv_tag));
        assertEquals(View.GONE, info.findViewById(R.id.tv_no_data).getVisibility());

        ShadowActivity shadow = shadowOf(activity);
        firstInfo.performClick();
        assertOpensPage(shadow, "http://127.0.0.1:8765/info/1");
        firstBusiness.performClick();
        assertOpensPage(shadow, "http://127.0.0.1:8765/business/1");
        // The phone field starts ACTION_DIAL with a "tel:" URI built from the business's number.
        firstBusiness.findViewById(R.id.tv_phone).performClick();
        Intent dial = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:5550101", dial.getDataString());
        // "View more": the info module (no native home) opens its page, the businesses their url.
        info.findViewById(R.id.tv_view_more).performClick();
        assertOpensPage(shadow, "http://127.0.0.1:8765/info");
        business.findViewById(R.id.tv_view_more).performClick();
        assertOpensPage(shadow, "http://127.0.0.1:8765/business");
    }

    @Test
    public void anEmptyListShowsTheNoDataText() throws Exception {
        server = TestServer.start();
        // Replaces classifiedInfo with an empty array before the screen opens, so the first load
        // sees no rows.
        server.data().add("classifiedInfo", new JsonArray());
        HomeActivity activity = open();
        View info = activity.findViewById(R.id.layout_classified_info);
        View noData = info.findViewById(R.id.tv_no_data);
        TestServer.await(() -> noData.getVisibility() == View.VISIBLE);
        assertEquals("No data", ((TextView) noData).getText().toString());
        // With no rows, the list is hidden and the no-data text shows in its place.
        assertEquals(View.GONE, info.findViewById(R.id.recycler_classified_info).getVisibility());
    }
}
