/*
 * Routes runtime permission requests for RongChatActivity in two groups, recording and storage. A
 * held group runs the activity method directly, while a missing one is requested with its own
 * code. onRequestPermissionsResult, fed by the activity, then runs that method on a grant. On a
 * denial it calls a never-ask-again or a denied handler, chosen by whether a rationale can still
 * be shown.
 */
package cn.calsaza.uikit.ui.chat;

import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;

import permissions.dispatcher.PermissionUtils;

final class RongChatActivityPermissionsDispatcher {
  /**
   * Codes 18 and 19 route the two groups in onRequestPermissionsResult; any other code falls to
   * the default branch and is ignored.
   */
  private static final int REQUEST_REQUESTRECORDPERMISSION = 18;

  private static final int REQUEST_REQUESTSTORAGEREADPERMISSION = 19;

  private static final String[] PERMISSION_REQUESTRECORDPERMISSION = new String[] {"android.permission.RECORD_AUDIO", "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};

  /**
   * The storage-read group still asks for write access along with read access.
   */
  private static final String[] PERMISSION_REQUESTSTORAGEREADPERMISSION = new String[] {"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};

  private RongChatActivityPermissionsDispatcher() {
  }

  static void requestRecordPermissionWithPermissionCheck(@NonNull RongChatActivity target) {
    if (PermissionUtils.hasSelfPermissions(target, PERMISSION_REQUESTRECORDPERMISSION)) {
      target.requestRecordPermission();
    } else {
      ActivityCompat.requestPermissions(target, PERMISSION_REQUESTRECORDPERMISSION, REQUEST_REQUESTRECORDPERMISSION);
    }
  }

  static void requestStorageReadPermissionWithPermissionCheck(@NonNull RongChatActivity target) {
    if (PermissionUtils.hasSelfPermissions(target, PERMISSION_REQUESTSTORAGEREADPERMISSION)) {
      target.requestStorageReadPermission();
    } else {
      ActivityCompat.requestPermissions(target, PERMISSION_REQUESTSTORAGEREADPERMISSION, REQUEST_REQUESTSTORAGEREADPERMISSION);
    }
  }

  static void onRequestPermissionsResult(@NonNull RongChatActivity target, int requestCode,
      @NonNull int[] grantResults) {
    switch (requestCode) {
      case REQUEST_REQUESTRECORDPERMISSION:
        if (PermissionUtils.verifyPermissions(grantResults)) {
          target.requestRecordPermission();
        } else {
          if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_REQUESTRECORDPERMISSION)) {
            target.showRecordNeverAskAgain();
          } else {
            target.showRecordDenied();
          }
        }
        break;
      case REQUEST_REQUESTSTORAGEREADPERMISSION:
        if (PermissionUtils.verifyPermissions(grantResults)) {
          target.requestStorageReadPermission();
        } else {
          // A false rationale after a denial means the user blocked further prompts, so the
          // never-ask-again handler is used instead of the denied one.
          if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_REQUESTSTORAGEREADPERMISSION)) {
            target.showStoragePermissionNeverAskAgain();
          } else {
            target.showStoragePermissionDenied();
          }
        }
        break;
      default:
        break;
    }
  }
}
