/*
 * Robolectric tests for the takeout module home, opened through an intent that carries a title,
 * module code and module URL. The first test refuses the location permission requested at start
 * and checks the hint, then the title and the web page, then the "more" panel, whose rows come
 * from the server's module list and route to the current module, the native news home, the web
 * home or a web page. The second test makes the server unreachable and checks that the panel
 * toggle hides. Started activities are read from Robolectric's queue, and each get call consumes
 * one entry.
 */
package cn.calsaza.uikit.ui.takeout;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import cn.calsaza.TestServer;
import cn.calsaza.uikit.R;
import cn.calsaza.uikit.ui.LoadActivity;
import cn.calsaza.uikit.ui.home.HomeActivity;
import cn.calsaza.uikit.ui.news.NewsHomeActivity;
import cn.calsaza.uikit.ui.widget.MoreModuleLayout;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The takeout module home. */
@RunWith(RobolectricTestRunner.class)
public class TakeOutHomeActivityTest {
    /**
     * Stays null in the unreachable-server test, which is why tearDown checks before stopping it.
     */
    private StubServer server;

    @After
    public void tearDown() {
        TestServer.closeScreens();
        if (server != null) {
            server.stop();
        }
    }

    private TakeOutHomeActivity open(String moduleUrl) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TakeOutHomeActivity.class)
            .putExtra("title", "Takeout").putExtra("moduleCode", "takeout").putExtra("moduleUrl", moduleUrl);
        // The module URL given here is what the fragment's WebView must load.
        return TestServer.open(TakeOutHomeActivity.class, intent);
    }

    @Test
    public void showsTitleAndPageAndRoutesTheMorePanel() throws Exception {
        server = TestServer.start();
        TakeOutHomeActivity activity = open(server.baseUrl() + "takeout");
        // On start the page asks for the location; refused, the hint shows.
        ShadowActivity shadow = shadowOf(activity);
        ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, request.requestedPermissions[0]);
        // Clears any activity start queued while opening, so later checks see only the starts
        // caused by panel clicks.
        shadow.getNextStartedActivity();
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertEquals("Please allow location to find where you are",
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        assertEquals("Takeout", ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
        TakeOutHomeFragment page = (TakeOutHomeFragment) activity.getSupportFragmentManager().findFragmentById(R.id.frameLayout_home);
        assertEquals(server.baseUrl() + "takeout", shadowOf((WebView) page.getView()).getLastLoadedUrl());

        MoreModuleLayout panel = activity.findViewById(R.id.layout_more_module);
        CheckBox more = activity.findViewById(R.id.check_more);
        // Four rows appear once the module list has loaded; the toggle then shows the panel.
        TestServer.await(() -> panel.getChildCount() == 4);
        more.performClick();
        assertEquals(View.VISIBLE, panel.getVisibility());

        // rows: home, article, takeout, job (sample data order)
        panel.getChildAt(2).performClick();
        assertFalse(more.isChecked());
        assertEquals(View.GONE, panel.getVisibility());
        assertNull(shadow.getNextStartedActivity());

        // The news module opens its native home as a module (title bar shown).
        more.performClick();
        panel.getChildAt(1).performClick();
        assertFalse(more.isChecked());
        Intent next = shadow.getNextStartedActivity();
        assertEquals(NewsHomeActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("News", next.getStringExtra(NewsHomeActivity.EXTRA_TITLE));
        // The news home opens as a module, so its is-home extra is false.
        assertFalse(next.getBooleanExtra(NewsHomeActivity.EXTRA_IS_HOME, true));

        panel.getChildAt(0).performClick();
        // The home row's start happens asynchronously, so the test polls with peek, which does not
        // consume the start, before reading it.
        TestServer.await(() -> shadow.peekNextStartedActivity() != null);
        next = shadow.getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("http://127.0.0.1:8765/index", next.getStringExtra(HomeActivity.EXTRA_URL));
        assertEquals("default", next.getStringExtra(HomeActivity.EXTRA_HOME_SKIN));

        // The job row opens LoadActivity with that module's URL.
        panel.getChildAt(3).performClick();
        next = shadow.getNextStartedActivity();
        assertEquals(LoadActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("http://127.0.0.1:8765/job", next.getStringExtra(LoadActivity.EXTRA_URL));
    }

    @Test
    public void aFailedModuleListHidesTheToggle() {
        TestServer.unreachable();
        // Port 1 on the loopback address accepts no connection, so the module list request fails.
        TakeOutHomeActivity activity = open("http://127.0.0.1:1/takeout");
        CheckBox more = activity.findViewById(R.id.check_more);
        // After the failure the toggle hides and the panel gets no rows.
        TestServer.await(() -> more.getVisibility() == View.GONE);
        assertEquals(0, ((MoreModuleLayout) activity.findViewById(R.id.layout_more_module)).getChildCount());
    }
}
