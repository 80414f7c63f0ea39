/*
 * Robolectric tests for the chat screen's voice toggle and picture button, each under granted or
 * refused permissions. The first test reaches the screen as a web page would: it calls the
 * bridge's JavaScript interface on a WebView and opens the intent that call started. The other two
 * feed denied results straight into onRequestPermissionsResult. They then check that the
 * explanation dialog shows the text loaded from the site JSON. tearDown closes every screen opened
 * through TestServer, so no screen outlives its test.
 */
package cn.calsaza.uikit.ui.chat;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;

import cn.calsaza.TestServer;
import cn.calsaza.function.util.MultiLanguageUtils;
import cn.calsaza.uikit.R;
import cn.calsaza.uikit.ui.WebBridge;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Rong chat screen's record and storage permission routes. */
@RunWith(RobolectricTestRunner.class)
public class RongChatActivityTest {
    /**
     * Site config that MultiLanguageUtils loads before the screen opens; the dialog messages
     * asserted below must equal these two values exactly.
     */
    private static final String SITE = "{\"siteConfig\":{\"textRecordPermisson\":\"Site: record\","
            + "\"textWriteStoragePermission\":\"Site: storage\"}}";
    /**
     * Two denials, passed as the grant results for the permissions the picture button requested.
     */
    private static final int[] DENIED = {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED};

    @After
    public void tearDown() {
        TestServer.closeScreens();
    }

    @Test
    public void grantedRecordSwitchesToVoiceAndGrantedStorageOpensTheAlbum() {
        // Granted before any screen opens, so the clicks below are expected to act at once rather
        // than ask for permissions.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // opened by a web page, through the bridge
        Activity host = TestServer.open(Activity.class, null);
        WebView page = new WebView(host);
        // An empty Page is enough here; no page callback is checked.
        WebBridge.attach(page, new WebBridge.Page() {
        });
        ((WebBridge) shadowOf(page).getJavascriptInterface(WebBridge.NAME)).openRongChat();
        // Lets queued main-looper work run before the host's started intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        // Opening the screen with the intent the bridge started gives it the same extras a real
        // page launch would.
        RongChatActivity activity = TestServer.open(RongChatActivity.class, shadowOf(host).getNextStartedActivity());

        CheckBox voice = activity.findViewById(R.id.check_voice_keyboard);
        // With RECORD_AUDIO granted, one click must check the box, show tap-and-speak and hide the
        // text field.
        voice.performClick();
        assertTrue(voice.isChecked());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_tap_and_speak).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.et_type).getVisibility());

        // With storage granted, the picture button starts ACTION_PICK directly.
        activity.findViewById(R.id.tv_pic).performClick();
        assertEquals(Intent.ACTION_PICK, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void deniedRecordShowsWhyItIsNeededInTheSitesText() {
        MultiLanguageUtils.updateMultiLanguageJson(RuntimeEnvironment.getApplication(), SITE);
        RongChatActivity activity = TestServer.open(RongChatActivity.class, null);
        // Rationale is on for the record permission only, so a denial takes the path that explains
        // why the permission is needed.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO, true);
        CheckBox voice = activity.findViewById(R.id.check_voice_keyboard);
        voice.performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // The same code, 18, is handed back in the result below, as the system would.
        assertEquals(18, request.requestCode);

        // Only the first result is denied, yet the box must end unchecked and the record text must
        // show.
        activity.onRequestPermissionsResult(18, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED,
                PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertFalse(voice.isChecked());
        assertEquals("Site: record",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void storageRefusedForGoodShowsWhyItIsNeededInTheSitesTextAndOpensNoAlbum() {
        MultiLanguageUtils.updateMultiLanguageJson(RuntimeEnvironment.getApplication(), SITE);
        RongChatActivity activity = TestServer.open(RongChatActivity.class, null);
        // Nothing is granted in this test, so the click asks for storage under code 19.
        activity.findViewById(R.id.tv_pic).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(19, request.requestCode);

        // Unlike the record test, no rationale flag is set here, which is how this test models a
        // refusal for good.
        activity.onRequestPermissionsResult(19, request.requestedPermissions, DENIED);
        assertEquals("Site: storage",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // Drains every intent the screen started; none may be a pick, so no album opens after the
        // refusal.
        for (Intent started; (started = shadowOf(activity).getNextStartedActivity()) != null; ) {
            assertNotEquals(Intent.ACTION_PICK, started.getAction());
        }
    }
}
