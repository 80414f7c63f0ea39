package cn.calsaza.function.helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import cn.calsaza.R;

/**
 * Tells the user why a permission is needed and offers the app's settings to grant it.
 */
public class PermissionHelper {
    public static void showPermissionDialog(Activity activity, String hintText) {
        new AlertDialog.Builder(activity)
            .setMessage(hintText)
            .setPositiveButton(R.string.permission_go_settings, (dialog, which) -> {
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.fromParts("package", activity.getPackageName(), null));
                activity.startActivity(intent);
            })
            .setNegativeButton(R.string.cancel, null)
            .show();
    }
}
