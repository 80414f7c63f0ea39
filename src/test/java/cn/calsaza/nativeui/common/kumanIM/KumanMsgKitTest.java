/*
 * Checks that sending an image through the app's IM kit uploads the file and sends its URL. Each
 * test starts the stub server and registers a main-looper handler with KumanMsgKit, which keeps a
 * copy of every event message it gets in events. Teardown unregisters the handler, logs out, idles
 * 100 ms and stops the server.
 */
package cn.calsaza.nativeui.common.kumanIM;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import cn.calsaza.TestServer;
import cn.calsaza.nativeui.helper.HNMsgKit;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

import static org.junit.Assert.assertArrayEquals;

@RunWith(RobolectricTestRunner.class)
public class KumanMsgKitTest {
    private final List<Message> events = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Message.obtain(msg) keeps a copy, because the looper recycles the original once
            // handleMessage returns.
            events.add(Message.obtain(msg));
        }
    };
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        KumanMsgKit.addEventHandler(handler);
    }

    @After
    public void tearDown() {
        KumanMsgKit.removeEventHandler(handler);
        HNMsgKit.logout();
        TestServer.idleFor(100);
        server.stop();
    }

    @Test
    public void anImageIsSentAsTheUrlOfItsUpload() throws Exception {
        ImPeer.connectApp(1, "2");
        File image = File.createTempFile("chat", ".png");
        // The PNG signature's first bytes followed by a few arbitrary ones; the download is later
        // compared with this array byte for byte.
        byte[] bytes = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3};
        Files.write(image.toPath(), bytes);

        KumanMsgKit.sendImage(image.getPath());
        // Events with what 12 carry the sent message as obj, here a PrivateImageMsg whose content
        // holds the uploaded file's URL.
        TestServer.await(() -> events.stream().anyMatch(m -> m.what == 12));
        FileContent content = ((PrivateImageMsg) events.stream().filter(m -> m.what == 12).findFirst().get().obj).getContent();
        // Fetching that URL must return exactly the written bytes, which shows the upload reached
        // the server intact.
        try (InputStream in = new URL(content.getUrl()).openStream()) {
            assertArrayEquals(bytes, StubServer.readAll(in));
        }
        image.delete();
    }
}
