/*
 * Drives the album and camera sheet the way a caller uses it. openSheet opens a plain host
 * activity and lets ChooseAlbumActivity.open start the sheet for a result, then builds the sheet
 * from that captured intent. Each test taps one row of the sheet and plays back the system's
 * answer through Robolectric's result or permission hooks. It then checks the result code and data
 * the sheet finishes with.
 */
package cn.calsaza.nativeui.album;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.MediaStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import cn.calsaza.R;
import cn.calsaza.TestServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ChooseAlbumActivityTest {
    /**
     * Built fresh by openSheet before each test and closed by tearDown through TestServer.
     */
    private ChooseAlbumActivity sheet;

    @After
    public void tearDown() {
        TestServer.closeScreens();
    }

    /** The sheet as a host screen opens it. */
    @Before
    public void openSheet() {
        // A plain Activity is enough as the caller; only its recorded for-result start is read.
        Activity host = TestServer.open(Activity.class, null);
        ChooseAlbumActivity.open(host);
        ShadowActivity.IntentForResult opened = shadowOf(host).getNextStartedActivityForResult();
        // 995 is the code the caller's onActivityResult has to match.
        assertEquals(995, opened.requestCode);
        sheet = TestServer.open(ChooseAlbumActivity.class, opened.intent);
    }

    @Test
    public void thePickedImageGoesBackToTheCaller() {
        sheet.findViewById(R.id.layout_choose_album).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(sheet).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // The sheet's own gallery request code; receiveResult below finds it again from this
        // intent.
        assertEquals(999, pick.requestCode);

        Uri picked = Uri.parse("content://media/external/images/media/5");
        // receiveResult calls the sheet's onActivityResult with the code recorded for this intent,
        // and the sheet is expected to forward the picked Uri and finish.
        shadowOf(sheet).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
        assertTrue(sheet.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(sheet).getResultCode());
        assertEquals(picked, shadowOf(sheet).getResultIntent().getData());
    }

    @Test
    public void aTapOutsideCancels() {
        // A tap on the root outside the rows dismisses the sheet with RESULT_CANCELED.
        sheet.findViewById(R.id.layout_root).performClick();
        assertTrue(sheet.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(sheet).getResultCode());
    }

    @Test
    public void withoutTheCameraPermissionItAsksAndADenialShowsTheHint() {
        sheet.findViewById(R.id.layout_choose_photo_capture).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(sheet).getLastRequestedPermission();
        // The camera permission is requested with code 0, which the onRequestPermissionsResult
        // calls below reuse.
        assertEquals(0, request.requestCode);
        assertArrayEquals(new String[] {Manifest.permission.CAMERA}, request.requestedPermissions);

        sheet.onRequestPermissionsResult(0, request.requestedPermissions, new int[] {PackageManager.PERMISSION_DENIED});
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(sheet.getString(R.string.permission_hint_camera), shadowOf(dialog).getMessage().toString());
    }

    @Test
    public void aGrantOpensTheCameraAndThePhotoComesBackThroughTheFileProvider() {
        sheet.findViewById(R.id.layout_choose_photo_capture).performClick();
        // The grant is recorded before the callback, so a permission check inside it sees CAMERA
        // as granted.
        shadowOf(sheet.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        sheet.onRequestPermissionsResult(0, new String[] {Manifest.permission.CAMERA}, new int[] {PackageManager.PERMISSION_GRANTED});

        ShadowActivity.IntentForResult capture = shadowOf(sheet).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        // 998 is the camera's request code, apart from the gallery's 999.
        assertEquals(998, capture.requestCode);
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The output Uri comes from the app's FileProvider authority, not from a file path.
        assertEquals("cn.calsaza.fileprovider", output.getAuthority());

        // A null data intent, as a camera gives when EXTRA_OUTPUT was set.
        shadowOf(sheet).receiveResult(capture.intent, Activity.RESULT_OK, null);
        assertTrue(sheet.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(sheet).getResultCode());
        // Built from the path the photo event gave: the file the camera was told to write.
        assertEquals(output, shadowOf(sheet).getResultIntent().getData());

        // Also from a sheet the system recreated while the camera covered it.
        ActivityController<ChooseAlbumActivity> screen = Robolectric.buildActivity(ChooseAlbumActivity.class, sheet.getIntent()).setup();
        screen.get().findViewById(R.id.layout_choose_photo_capture).performClick();
        capture = shadowOf(screen.get()).getNextStartedActivityForResult();
        // recreate tears the sheet down and builds a new instance from its saved state, so the
        // output path must survive that for the assertion below.
        screen.recreate();
        shadowOf(screen.get()).receiveResult(capture.intent, Activity.RESULT_OK, null);
        assertTrue(screen.get().isFinishing());
        assertEquals(capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT), shadowOf(screen.get()).getResultIntent().getData());
        // This controller is not in TestServer's list, so it is ended here.
        screen.pause().stop().destroy();
    }
}
