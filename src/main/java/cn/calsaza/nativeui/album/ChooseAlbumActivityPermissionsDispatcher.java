/*
 * Routes the camera permission request for ChooseAlbumActivity. When the permission is already
 * held, the camera action runs at once; otherwise the system is asked using request code 0. When
 * the system answers, the dispatcher either runs the action or calls the denied or never-ask-again
 * handler.
 */
package cn.calsaza.nativeui.album;

import android.support.v4.app.ActivityCompat;

import permissions.dispatcher.PermissionUtils;

final class ChooseAlbumActivityPermissionsDispatcher {
    private static final int REQUEST_REQUESTCAMERAPERMISSION = 0;

    private static final String[] PERMISSION_REQUESTCAMERAPERMISSION = new String[] {"android.permission.CAMERA"};

    private ChooseAlbumActivityPermissionsDispatcher() {
    }

    static void requestCameraPermissionWithPermissionCheck(ChooseAlbumActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_REQUESTCAMERAPERMISSION)) {
            target.requestCameraPermission();
        } else {
            ActivityCompat.requestPermissions(target, PERMISSION_REQUESTCAMERAPERMISSION, REQUEST_REQUESTCAMERAPERMISSION);
        }
    }

    static void onRequestPermissionsResult(ChooseAlbumActivity target, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_REQUESTCAMERAPERMISSION:
                // Every entry in the grant results must be granted for the camera to open.
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.requestCameraPermission();
                } else {
                    // After a refusal, no rationale to show means the user chose not to be asked
                    // again, so the never-ask-again handler is used.
                    if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_REQUESTCAMERAPERMISSION)) {
                        target.showCameraPermissionNeverAskAgain();
                    } else {
                        target.showCameraPermissionDenied();
                    }
                }
                break;
            // Results for other request codes pass through with no action.
            default:
                break;
        }
    }
}
