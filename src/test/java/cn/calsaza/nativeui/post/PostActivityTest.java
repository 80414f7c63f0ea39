/*
 * Checks the post page's four actions (video, image, location and recording) with their
 * permissions granted and denied. It also checks the record pager's swipe lock while recording and
 * the video picker screen. Permissions are set on Robolectric's shadow application and package
 * manager, and results are fed back through the ShadowActivity. TestGeocoder answers geocoding
 * from its static address list, which teardown resets. swipe is shared with RecordPresenterTest,
 * and VideoProvider answers media queries for the picker test.
 */
package cn.calsaza.nativeui.post;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.calsaza.R;
import cn.calsaza.TestGeocoder;
import cn.calsaza.TestServer;
import cn.calsaza.function.util.MultiLanguageUtils;
import cn.calsaza.nativeui.album.ChooseAlbumActivity;
import cn.calsaza.nativeui.post.video.Album;
import cn.calsaza.nativeui.post.video.SelectVideoActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The post page's actions behind their permissions. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestGeocoder.class)
public class PostActivityTest {
    /**
     * Every permission the page's actions can ask for; granting all of them lets each action run
     * without a permission dialog.
     */
    private static final String[] ALL = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA};
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        TestServer.closeScreens();
        TestGeocoder.addresses = new ArrayList<>();
    }

    private PostActivity open(Intent intent) {
        return TestServer.open(PostActivity.class, intent);
    }

    private static String text(Activity page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    @Test
    public void grantedActionsDoTheirWorkAndThePageShowsTheResults() {
        shadowOf(app).grantPermissions(ALL);
        PostActivity page = open(new Intent(app, PostActivity.class));
        ShadowActivity shadow = shadowOf(page);
        assertEquals(View.GONE, page.findViewById(R.id.vp_post_record).getVisibility());

        page.findViewById(R.id.tv_post_video).performClick();
        ShadowActivity.IntentForResult video = shadow.getNextStartedActivityForResult();
        assertEquals(SelectVideoActivity.class.getName(), video.intent.getComponent().getClassName());
        // The page is expected to start the video picker with request code 109; the result is fed
        // back against that same intent.
        assertEquals(109, video.requestCode);
        // 12999 ms is shown as 12 s, so the duration is cut down to whole seconds, not rounded.
        shadow.receiveResult(video.intent, Activity.RESULT_OK, new Intent()
                .putExtra(SelectVideoActivity.EXTRA_SELECT_VIDEO, new Album("/sdcard/DCIM/a.mp4", 12999)));
        assertEquals("/sdcard/DCIM/a.mp4 (12 s)", text(page, R.id.tv_post_video_result));

        page.findViewById(R.id.tv_post_image).performClick();
        ShadowActivity.IntentForResult image = shadow.getNextStartedActivityForResult();
        assertEquals(ChooseAlbumActivity.class.getName(), image.intent.getComponent().getClassName());
        shadow.receiveResult(image.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/1")));
        assertEquals("content://media/external/images/1", text(page, R.id.tv_post_image_result));

        // No app config stored: the baidu provider, reporting the platform's fix.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.2397);
        fix.setLongitude(121.4998);
        fix.setTime(System.currentTimeMillis());
        // The result text joins the address's feature name with its first line, as the assertion
        // below shows.
        shadowOf(app.getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        Address address = new Address(Locale.US);
        address.setAddressLine(0, "1 Century Ave");
        address.setFeatureName("Century Tower");
        TestGeocoder.addresses = Collections.singletonList(address);
        page.findViewById(R.id.tv_post_location).performClick();
        // The location resolves asynchronously, so the test waits until the result text is filled.
        TestServer.await(() -> !text(page, R.id.tv_post_location_result).isEmpty());
        assertEquals("Century Tower (1 Century Ave)", text(page, R.id.tv_post_location_result));

        // Tapping record reveals the record pager, which stays hidden until then.
        page.findViewById(R.id.tv_post_record).performClick();
        assertEquals(View.VISIBLE, page.findViewById(R.id.vp_post_record).getVisibility());
    }

    @Test
    public void deniedActionsShowThePermissionDialogWithTheirHint() {
        PostActivity page = open(new Intent(app, PostActivity.class));
        int[][] actions = {{R.id.tv_post_image, R.string.permission_hint_post_image},
                {R.id.tv_post_location, R.string.permission_hint_post_location},
                {R.id.tv_post_record, R.string.permission_hint_post_record},
                {R.id.tv_post_video, R.string.permission_hint_post_video}};
        // The texts stored in the site config below, in the same order as actions: storage,
        // location, record, camera.
        String[] siteTexts = {"Site: storage", "Site: location", "Site: record", "Site: camera"};
        // Without a rationale the user chose "never ask again"; with one it is a plain denial, and
        // the site's texts are stored then.
        for (boolean rationale : new boolean[]{false, true}) {
            for (String permission : ALL) {
                // Rationale is set for every permission in ALL, so each action in a pass sees the
                // same case.
                shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(permission, rationale);
            }
            if (rationale) {
                // The site's permission texts are stored only in the second pass, so the first
                // pass checks the app's own hint strings.
                MultiLanguageUtils.updateMultiLanguageJson(app, "{\"siteConfig\":{\"textWriteStoragePermission\":\"Site: storage\","
                        + "\"textLocationPermission\":\"Site: location\",\"textRecordPermisson\":\"Site: record\","
                        + "\"textCameraPermission\":\"Site: camera\"}}");
            }
            for (int i = 0; i < actions.length; i++) {
                page.findViewById(actions[i][0]).performClick();
                // The page's last request is answered with every requested permission denied,
                // through the page's own result callback.
                ShadowActivity.PermissionsRequest request = shadowOf(page).getLastRequestedPermission();
                int[] denied = new int[request.requestedPermissions.length];
                Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
                page.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, denied);

                AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
                assertEquals(rationale ? siteTexts[i] : app.getString(actions[i][1]), shadowOf(dialog).getMessage().toString());
                // Each dialog is dismissed after its check, so getLatestAlertDialog finds the next
                // action's dialog.
                dialog.dismiss();
            }
        }
        // No denied action opened the record pager.
        assertEquals(View.GONE, page.findViewById(R.id.vp_post_record).getVisibility());
    }

    /** A finger's swipe to the next page, or back to the previous one. */
    static void swipe(View pager, boolean next) {
        // All events share the down time t; x starts at 90% of the width to go forward or 10% to
        // go back.
        long t = SystemClock.uptimeMillis();
        float x = pager.getWidth() * (next ? 0.9f : 0.1f);
        // Ten moves of 8% each cover 80% of the width: on a 1080 px pager, forward runs from x 972
        // to 108.
        float step = pager.getWidth() * (next ? 0.08f : -0.08f);
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 5, 0));
        for (int i = 1; i <= 10; i++) {
            pager.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x - i * step, 5, 0));
        }
        // The up comes 110 ms after the down, at the last move's x; idling then lets the pager
        // settle on its page.
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, x - 10 * step, 5, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void thePagerCannotBeSwipedWhileRecording() {
        shadowOf(app).grantPermissions(ALL);
        PostActivity page = open(new Intent(app, PostActivity.class).putExtra(PostActivity.EXTRA_IS_DATING_VOICE_INTRO, false));
        ViewPager pager = page.findViewById(R.id.vp_post_record);
        View button = page.findViewById(R.id.iv_long_press_record);

        // A long press starts a recording; while it lasts, the swipe must leave the pager on page
        // 0.
        button.performLongClick();
        swipe(pager, true);
        assertEquals(0, pager.getCurrentItem());

        // An ACTION_UP on the button ends the recording, after which the same swipe reaches page
        // 1.
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        swipe(pager, true);
        assertEquals(1, pager.getCurrentItem());
    }

    /** Stands in for the device's MediaStore with two videos. */
    public static class VideoProvider extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Each row holds a path and a duration in ms, and MatrixCursor needs the caller's
            // projection to have exactly two columns. Every query returns both rows, whatever the
            // uri or selection.
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[]{"/sdcard/DCIM/new.mp4", 61000L});
            cursor.addRow(new Object[]{"/sdcard/DCIM/old.mp4", 5000L});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // The remaining operations do nothing; the picker test only queries.
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void selectVideoListsTheDevicesVideosAndReturnsThePickedOne() {
        // Registered under the MediaStore authority, so the picker's media queries reach this
        // provider.
        Robolectric.buildContentProvider(VideoProvider.class).create(MediaStore.AUTHORITY);
        SelectVideoActivity screen = TestServer.open(SelectVideoActivity.class, null);
        ListView list = screen.findViewById(R.id.lv_select_video);
        assertEquals(2, list.getAdapter().getCount());
        // Item 1 is old.mp4 because the rows keep the provider's order, and 5000 ms shows as 5 s.
        assertEquals("old.mp4 (5 s)", list.getAdapter().getItem(1));

        // Clicking position 1 returns that video's path and duration in the result intent and
        // finishes the screen.
        list.performItemClick(null, 1, 1);
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        Album picked = shadowOf(screen).getResultIntent().getParcelableExtra(SelectVideoActivity.EXTRA_SELECT_VIDEO);
        assertEquals("/sdcard/DCIM/old.mp4", picked.getPath());
        assertEquals(5000L, picked.getVideoDuration());
    }
}
