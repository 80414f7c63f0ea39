/*
 * Checks that AppConfigRequest against a closed port neither crashes nor calls its callback: the
 * settings point at an unreachable port, the looper idles half a second, and the result stays
 * null.
 */
package cn.calsaza.business.request;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.calsaza.TestServer;

import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class AppConfigRequestTest {
    @Test
    public void aClosedPortCallsNoCallbackAndDoesNotCrash() {
        TestServer.unreachable();
        AtomicReference<String> result = new AtomicReference<>();
        new AppConfigRequest().request(null, result::set);
        TestServer.idleFor(500);
        assertNull(result.get());
    }
}
