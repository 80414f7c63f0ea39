/*
 * Builds a dialog that explains a permission, with a button that opens this app's system details
 * screen. showPermissionHint picks the dialog text first: it parses the stored site-texts JSON,
 * maps the hint resource to one of four site texts (camera, location, record or write storage),
 * and falls back to the resource string.
 */
package cn.calsaza.function.helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;

import cn.calsaza.R;
import cn.calsaza.function.util.MultiLanguageUtils;
import cn.calsaza.nativeui.server.resp.MultiLanguageTextResp;
import cn.calsaza.nativeui.server.resp.TextSiteConfigResp;

import com.google.gson.Gson;

/**
 * Tells the user why a permission is needed and offers the app's settings to grant it.
 */
public class PermissionHelper {
    public static void showPermissionDialog(Activity activity, String hintText) {
        new AlertDialog.Builder(activity)
            .setMessage(hintText)
            .setPositiveButton(R.string.permission_go_settings, (dialog, which) -> {
                // The package URI makes Settings open this app's own detail page, where the user
                // can grant the permission.
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.fromParts("package", activity.getPackageName(), null));
                activity.startActivity(intent);
            })
            .setNegativeButton(R.string.cancel, null)
            .show();
    }

    /**
     * The dialog with the hint of the resource string, or the site's own text for its permission
     * when the site texts have one.
     */
    public static void showPermissionHint(Activity activity, int hintRes) {
        // With no stored JSON, Gson's fromJson returns null for null input, so texts and then site
        // are null.
        MultiLanguageTextResp texts = new Gson().fromJson(MultiLanguageUtils.getMultiLanguageJson(activity), MultiLanguageTextResp.class);
        TextSiteConfigResp site = texts == null ? null : texts.getSiteConfig();
        // Each resource is matched to the site text of its permission kind; for example,
        // permission_hint_post_video takes the camera text. Any other resource gives null.
        String hint = site == null ? null
            : hintRes == R.string.web_permission_hint_camera || hintRes == R.string.permission_hint_post_video
                ? site.getTextCameraPermission()
            : hintRes == R.string.web_permission_hint_location || hintRes == R.string.permission_hint_post_location
                ? site.getTextLocationPermission()
            : hintRes == R.string.web_permission_hint_record || hintRes == R.string.permission_hint_post_record
                || hintRes == R.string.permission_hint_record ? site.getTextRecordPermission()
            : hintRes == R.string.web_permission_hint_write_storage || hintRes == R.string.permission_hint_post_image
                || hintRes == R.string.permission_hint_write_storage ? site.getTextWriteStoragePermission() : null;
        // TextUtils.isEmpty covers both null and empty site text, so in either case the resource
        // string is shown.
        showPermissionDialog(activity, TextUtils.isEmpty(hint) ? activity.getString(hintRes) : hint);
    }
}
