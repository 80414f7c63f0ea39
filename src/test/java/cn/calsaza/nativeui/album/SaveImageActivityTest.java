/*
 * Checks that the save-image sheet writes an image to the media store, both for a base64 data URL
 * and for an http URL served by the stub server, and that cancel returns the sheet's own result
 * code. saveToAlbum registers a capture stream at the Uri the shadow resolver gives the first
 * insert, then taps save. It waits for the toast and checks that the insert went to the external
 * images table.
 */
package cn.calsaza.nativeui.album;

import android.app.Activity;
import android.content.ContentResolver;
import android.net.Uri;
import android.provider.MediaStore;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;

import cn.calsaza.R;
import cn.calsaza.TestServer;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SaveImageActivityTest {
    /** A 1x1 PNG as a web page hands it over. */
    private static final String BASE64_PNG = "data:image/png;base64,"
        + "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==";

    /**
     * Started only by the URL test; tearDown stops it when set.
     */
    private StubServer server;

    @After
    public void tearDown() {
        TestServer.closeScreens();
        if (server != null) {
            server.stop();
        }
    }

    /** The sheet as a host screen opens it with that image. */
    private SaveImageActivity open(String data) {
        Activity host = TestServer.open(Activity.class, null);
        SaveImageActivity.open(host, data);
        ShadowActivity.IntentForResult opened = shadowOf(host).getNextStartedActivityForResult();
        // 110 is the request code the sheet is opened with; cancelGives110 checks the sheet's
        // cancel result code separately.
        assertEquals(110, opened.requestCode);
        return TestServer.open(SaveImageActivity.class, opened.intent);
    }

    /** Saves and returns the bytes written to the album's new image. */
    private byte[] saveToAlbum(SaveImageActivity sheet) {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ShadowContentResolver shadowResolver = shadowOf(resolver);
        ByteArrayOutputStream image = new ByteArrayOutputStream();
        // The shadow resolver gives the first insert id 1 under the external images Uri, so the
        // bytes the sheet writes there land in this buffer.
        shadowResolver.registerOutputStream(Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/1"), image);

        sheet.findViewById(R.id.tv_save_image).performClick();
        assertTrue(sheet.isFinishing());
        // The sheet closes as soon as save is tapped, and the save completes later, so the toast
        // is awaited instead of read at once.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(sheet).getResultCode());
        TestServer.await(() -> ShadowToast.getLatestToast() != null);
        assertEquals(sheet.getString(R.string.toast_save_to_album), ShadowToast.getTextOfLatestToast());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, shadowResolver.getInsertStatements().get(0).getUri());
        return image.toByteArray();
    }

    @Test
    public void base64DataIsSavedToTheAlbum() {
        assertTrue(saveToAlbum(open(BASE64_PNG)).length > 0);
    }

    @Test
    public void aUrlIsDownloadedAndSavedToTheAlbum() throws Exception {
        server = TestServer.start();
        // The path is resolved against the stub server's base URL; a non-empty write shows the
        // download succeeded.
        assertTrue(saveToAlbum(open(server.baseUrl() + "live/avatar.png")).length > 0);
    }

    @Test
    public void cancelGives110() {
        SaveImageActivity sheet = open(BASE64_PNG);
        sheet.findViewById(R.id.tv_cancel).performClick();
        assertTrue(sheet.isFinishing());
        assertEquals(SaveImageActivity.CODE_CANCEL, shadowOf(sheet).getResultCode());
    }
}
