/*
 * Starts SplashActivity against the stub server and checks what it keeps from the server's data:
 * it opens NewsHomeActivity as home titled "News" and finishes itself, stores the appConfig so
 * that AccountUtils reads back the edited homeSkin, and stores siteTexts unchanged as
 * MultiLanguageUtils' JSON.
 */
package cn.calsaza.uikit.ui;

import android.content.Intent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import cn.calsaza.TestServer;
import cn.calsaza.function.util.AccountUtils;
import cn.calsaza.function.util.MultiLanguageUtils;
import cn.calsaza.uikit.ui.news.NewsHomeActivity;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    private StubServer server;

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void storesTheConfigAndTextsThenOpensTheNewsHomeAsHome() throws Exception {
        server = TestServer.start();
        // Edited before setup so that the splash screen's fetch already sees homeSkin "blue".
        server.data().getAsJsonObject("appConfig").addProperty("homeSkin", "blue");
        ActivityController<SplashActivity> c = Robolectric.buildActivity(SplashActivity.class).setup();
        // Setup only starts the work; the next screen is started later, so the test waits for it.
        TestServer.await(() -> shadowOf(c.get()).peekNextStartedActivity() != null);

        Intent next = shadowOf(c.get()).getNextStartedActivity();
        assertEquals(NewsHomeActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra(NewsHomeActivity.EXTRA_IS_HOME, false));
        assertEquals("News", next.getStringExtra(NewsHomeActivity.EXTRA_TITLE));
        assertTrue(c.get().isFinishing());
        assertEquals("blue", AccountUtils.getAppConfigs(RuntimeEnvironment.getApplication()).getHomeSkin());
        // Compared as JSON text: the stored string must match the server's siteTexts object
        // serialized by Gson.
        assertEquals(server.data().get("siteTexts").toString(),
                MultiLanguageUtils.getMultiLanguageJson(RuntimeEnvironment.getApplication()));
    }
}
