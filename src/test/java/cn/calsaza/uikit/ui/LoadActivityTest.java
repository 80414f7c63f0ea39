/*
 * Drives LoadActivity, and the page inside HomeActivity's PageLoadFragment, under Robolectric
 * against a stub server that is started before each test and stopped after it. Each action a page
 * can take goes through the WebBridge found on the WebView or through the web chrome client's file
 * chooser. With every permission granted, each action is shown to start its screen or deliver its
 * result. Without permissions, each action is shown to request with its own code and, when
 * refused, to show its hint dialog. The helpers open the screen, fetch the bridge, and wait for
 * the next started activity without consuming it, so each test consumes each intent itself before
 * checking the next one.
 */
package cn.calsaza.uikit.ui;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.telephony.SmsManager;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

import cn.calsaza.TestGeocoder;
import cn.calsaza.TestServer;
import cn.calsaza.function.util.MultiLanguageUtils;
import cn.calsaza.nativeui.album.ChooseAlbumActivity;
import cn.calsaza.nativeui.album.SaveImageActivity;
import cn.calsaza.nativeui.live.ui.LiveActivity;
import cn.calsaza.nativeui.post.PostActivity;
import cn.calsaza.uikit.ui.home.HomeActivity;
import cn.calsaza.uikit.ui.home.PageLoadFragment;
import stubserver.StubServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The web container and its page actions. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestGeocoder.class)
public class LoadActivityTest {
    /**
     * Every permission the page actions need, granted together in the first test so that no action
     * stops at a permission request.
     */
    private static final String[] ALL = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
        Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.SEND_SMS};
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Collects each answer the file chooser gives, in order: chosen.get(0) is the first answer,
     * and a null entry means the chooser was answered with nothing.
     */
    private final List<Uri[]> chosen = new ArrayList<>();
    /**
     * The ValueCallback passed to onShowFileChooser, so whatever the activity delivers to the
     * chooser ends up in chosen.
     */
    private final ValueCallback<Uri[]> fileCallback = chosen::add;
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        // A fresh stub server for each test, so stub data edited by one test does not reach
        // another.
        server = TestServer.start();
    }

    @After
    public void tearDown() {
        TestServer.closeScreens();
        server.stop();
    }

    private LoadActivity open(String url) {
        // The page URL travels in EXTRA_URL; the first test checks that it is exactly what the
        // WebView loads.
        Intent intent = new Intent(app, LoadActivity.class).putExtra(LoadActivity.EXTRA_URL, url);
        return TestServer.open(LoadActivity.class, intent);
    }

    private static WebBridge bridge(WebView webView) {
        // Returns whatever the activity registered as a JavaScript interface under WebBridge.NAME;
        // the cast fails if some other object was registered under that name.
        return (WebBridge) shadowOf(webView).getJavascriptInterface(WebBridge.NAME);
    }

    private static String started(ShadowActivity shadow) {
        // Waits for any started activity, then only peeks at it. The caller must consume it with
        // getNextStartedActivity before calling this again, or the same intent is seen twice.
        TestServer.await(() -> shadow.peekNextStartedActivity() != null);
        // An implicit intent has no component, so its action is returned instead; for example scan
        // yields MediaStore.ACTION_IMAGE_CAPTURE, while the album chooser yields the
        // ChooseAlbumActivity class name.
        return shadow.peekNextStartedActivity().getComponent() == null ? shadow.peekNextStartedActivity().getAction()
            : shadow.peekNextStartedActivity().getComponent().getClassName();
    }

    /** The camera's photo of a QR code holding the text. */
    private static Intent qrPhoto(String text) throws Exception {
        // Encodes the text as a QR code at 200 by 200 modules, one module per pixel below.
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
        int[] pixels = new int[200 * 200];
        for (int y = 0; y < 200; y++) {
            for (int x = 0; x < 200; x++) {
                // Row-major layout: pixel x=3, y=2 lands at index 2*200+3 = 403. Set modules
                // become opaque black and the rest opaque white.
                pixels[y * 200 + x] = matrix.get(x, y) ? 0xff000000 : 0xffffffff;
            }
        }
        // The bitmap goes in the "data" extra, where an ACTION_IMAGE_CAPTURE result carries its
        // thumbnail.
        return new Intent().putExtra("data", Bitmap.createBitmap(pixels, 200, 200, Bitmap.Config.ARGB_8888));
    }

    @Test
    public void grantedActionsReachTheirScreensAndResults() throws Exception {
        // With everything granted, no action below stops at a permission request.
        shadowOf(app).grantPermissions(ALL);
        LoadActivity activity = open(server.baseUrl() + "page");
        ShadowActivity shadow = shadowOf(activity);
        ShadowWebView web = shadowOf(activity.mWebView);
        assertEquals(server.baseUrl() + "page", web.getLastLoadedUrl());
        WebBridge bridge = bridge(activity.mWebView);

        // Null FileChooserParams; the activity is expected to open ChooseAlbumActivity regardless.
        web.getWebChromeClient().onShowFileChooser(activity.mWebView, fileCallback, null);
        assertEquals(ChooseAlbumActivity.class.getName(), started(shadow));
        Uri photo = Uri.parse("content://cn.calsaza.fileprovider/photo.jpg");
        // Feeding the chosen photo back as the activity's result must reach fileCallback as a
        // one-element array.
        shadow.receiveResult(shadow.getNextStartedActivity(), android.app.Activity.RESULT_OK, new Intent().setData(photo));
        assertArrayEquals(new Uri[]{photo}, chosen.get(0));

        bridge.saveImage("http://127.0.0.1/a.png");
        assertEquals(SaveImageActivity.class.getName(), started(shadow));
        // Consumed so that the next started() call sees the next intent rather than this one.
        shadow.getNextStartedActivity();

        bridge.live("room-1", 5);
        assertEquals(LiveActivity.class.getName(), started(shadow));
        shadow.getNextStartedActivity();

        bridge.record(true);
        assertEquals(PostActivity.class.getName(), started(shadow));
        // The boolean passed to record arrives as EXTRA_IS_DATING_VOICE_INTRO on the PostActivity
        // intent.
        assertTrue(shadow.getNextStartedActivity().getBooleanExtra(PostActivity.EXTRA_IS_DATING_VOICE_INTRO, false));

        bridge.scan();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, started(shadow));
        // The decoded text of the photographed QR code becomes the URL of a new LoadActivity.
        shadow.receiveResult(shadow.getNextStartedActivity(), android.app.Activity.RESULT_OK, qrPhoto("http://127.0.0.1/scanned"));
        assertEquals(LoadActivity.class.getName(), started(shadow));
        assertEquals("http://127.0.0.1/scanned", shadow.getNextStartedActivity().getStringExtra(LoadActivity.EXTRA_URL));

        bridge.sendMsg("5550101", "hello");
        // The SMS may be sent after some delay, so the test waits for the shadow SmsManager to
        // record it before reading its parameters.
        TestServer.await(() -> shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams() != null);
        assertEquals("5550101", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress());
        assertEquals("hello", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText());

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.2397);
        fix.setLongitude(121.4998);
        fix.setTime(System.currentTimeMillis());
        // A recent last-known GPS fix, which the location action is expected to report.
        shadowOf(app.getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        bridge.location("gotFix");
        TestServer.await(() -> web.getLastEvaluatedJavascript() != null);
        String js = web.getLastEvaluatedJavascript();
        // The name given to location becomes the JavaScript function that is called, with a JSON
        // object whose latitude is a string.
        assertTrue(js, js.startsWith("gotFix({") && js.contains("\"latitude\":\"31.2397\""));
    }

    @Test
    public void withoutPermissionEachActionAsksAndADenialShowsItsHint() {
        // Stored site texts override the location hint: the case for location below expects this
        // siteConfig text rather than a built-in message.
        MultiLanguageUtils.updateMultiLanguageJson(app, "{\"siteConfig\":{\"textLocationPermission\":\"Site: allow location\"}}");
        LoadActivity activity = open(server.baseUrl() + "page");
        WebBridge bridge = bridge(activity.mWebView);
        // Each case holds the action, the permission request code it must use, and the hint shown
        // when that request is refused.
        Object[][] cases = {
            {(Runnable) () -> shadowOf(activity.mWebView).getWebChromeClient().onShowFileChooser(activity.mWebView, fileCallback, null),
                5, "Please allow the camera, microphone and storage to take or choose a file"},
            {(Runnable) () -> bridge.live("room-1", 5), 6, "Please allow the camera and microphone to go live"},
            {(Runnable) () -> bridge.location("gotFix"), 7, "Site: allow location"},
            {(Runnable) () -> bridge.record(false), 8, "Please allow the microphone and storage to record"},
            {(Runnable) bridge::scan, 9, "Please allow the camera to scan a QR code"},
            {(Runnable) () -> bridge.sendMsg("5550101", "hello"), 10, "Please allow sending SMS to send the message"},
            {(Runnable) () -> bridge.saveImage("http://127.0.0.1/a.png"), 11, "Please allow storage to save the image"},
        };
        for (Object[] c : cases) {
            ((Runnable) c[0]).run();
            // Gives the action time to post its permission request before the request is read.
            TestServer.idleFor(20);
            ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
            // The lambda's toString labels a failure with the case that broke.
            assertEquals(c[0].toString(), (int) c[1], request.requestCode);
            // A single DENIED entry answers the request, however many permissions it asked for.
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(c[2], shadowOf(dialog).getMessage().toString());
            // Dismissed so that it does not linger into the next case.
            dialog.dismiss();
        }
        // The refused file chooser was answered with nothing; nothing but the requests was started.
        assertEquals(1, chosen.size());
        assertNull(chosen.get(0));
        // Drains every started intent; each must be a permission request, so no action started its
        // screen after being refused.
        for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null; ) {
            assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", next.getAction());
        }
    }

    @Test
    public void theFragmentPageRunsItsActionsTheSameWay() throws Exception {
        // Camera, microphone and storage only; SEND_SMS is left out so that sendMsg must ask for
        // it.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Intent intent = new Intent(app, HomeActivity.class).putExtra(HomeActivity.EXTRA_URL, server.baseUrl() + "index");
        HomeActivity activity = TestServer.open(HomeActivity.class, intent);
        // The page fragment lives in frameLayout_home, and its root view is the WebView itself.
        PageLoadFragment page = (PageLoadFragment) activity.getSupportFragmentManager().findFragmentById(cn.calsaza.uikit.R.id.frameLayout_home);
        WebView webView = (WebView) page.getView();
        ShadowActivity shadow = shadowOf(activity);

        shadowOf(webView).getWebChromeClient().onShowFileChooser(webView, fileCallback, null);
        assertEquals(ChooseAlbumActivity.class.getName(), started(shadow));
        Uri photo = Uri.parse("content://cn.calsaza.fileprovider/photo.jpg");
        shadow.receiveResult(shadow.getNextStartedActivity(), android.app.Activity.RESULT_OK, new Intent().setData(photo));
        assertArrayEquals(new Uri[]{photo}, chosen.get(0));

        bridge(webView).sendMsg("5550101", "hello");
        TestServer.idleFor(20);
        ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
        // The SMS action asks for SEND_SMS alone, since the other permissions were granted.
        assertArrayEquals(new String[]{Manifest.permission.SEND_SMS}, request.requestedPermissions);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("Please allow sending SMS to send the message", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
