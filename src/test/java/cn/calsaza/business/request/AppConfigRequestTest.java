package cn.calsaza.business.request;

import android.preference.PreferenceManager;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.ServerSocket;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.calsaza.TestServer;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class AppConfigRequestTest {
    private StubServer server;

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void requestHandsTheServersConfigToTheCallback() throws Exception {
        server = TestServer.start();
        AtomicReference<String> result = new AtomicReference<>();
        new AppConfigRequest().request(null, result::set);
        TestServer.await(() -> result.get() != null);
        JsonObject reply = new JsonParser().parse(result.get()).getAsJsonObject();
        assertEquals(server.data().get("appConfig"), reply.get("data"));
    }

    @Test
    public void aClosedPortCallsNoCallbackAndDoesNotCrash() throws Exception {
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
            .putString("api_base_url", "http://127.0.0.1:" + port + "/").commit();
        AtomicReference<String> result = new AtomicReference<>();
        new AppConfigRequest().request(null, result::set);
        TestServer.idleFor(500);
        assertNull(result.get());
    }
}
