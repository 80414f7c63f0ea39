/*
 * Routes runtime permission requests for KumanChatActivity in three groups: location, recording,
 * and storage. Each ...WithPermissionCheck method calls the matching activity method at once when
 * every permission in its group is already held. Otherwise it asks the system, using that group's
 * request code. The activity has to pass its permission results to onRequestPermissionsResult
 * here. That method calls the same activity method when the group was granted, and one of two
 * denial handlers when it was not.
 */
package cn.calsaza.uikit.ui.chat;

import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;

import permissions.dispatcher.PermissionUtils;

final class KumanChatActivityPermissionsDispatcher {
  /**
   * Request codes 2, 3 and 4 tell the groups apart when the result comes back; they must stay
   * distinct for the switch to route each result.
   */
  private static final int REQUEST_REQUESTLOCATIONPERMISSION = 2;

  private static final int REQUEST_REQUESTRECORDPERMISSION = 3;

  private static final int REQUEST_REQUESTSTORAGEPERMISSION = 4;

  private static final String[] PERMISSION_REQUESTLOCATIONPERMISSION = new String[] {"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"};

  /**
   * The recording group also includes both storage permissions, so a recording request asks for
   * storage as well.
   */
  private static final String[] PERMISSION_REQUESTRECORDPERMISSION = new String[] {"android.permission.RECORD_AUDIO", "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};

  private static final String[] PERMISSION_REQUESTSTORAGEPERMISSION = new String[] {"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};

  private KumanChatActivityPermissionsDispatcher() {
  }

  static void requestRecordPermissionWithPermissionCheck(@NonNull KumanChatActivity target) {
    if (PermissionUtils.hasSelfPermissions(target, PERMISSION_REQUESTRECORDPERMISSION)) {
      target.requestRecordPermission();
    } else {
      ActivityCompat.requestPermissions(target, PERMISSION_REQUESTRECORDPERMISSION, REQUEST_REQUESTRECORDPERMISSION);
    }
  }

  static void requestStoragePermissionWithPermissionCheck(@NonNull KumanChatActivity target) {
    if (PermissionUtils.hasSelfPermissions(target, PERMISSION_REQUESTSTORAGEPERMISSION)) {
      target.requestStoragePermission();
    } else {
      ActivityCompat.requestPermissions(target, PERMISSION_REQUESTSTORAGEPERMISSION, REQUEST_REQUESTSTORAGEPERMISSION);
    }
  }

  static void requestLocationPermissionWithPermissionCheck(@NonNull KumanChatActivity target) {
    if (PermissionUtils.hasSelfPermissions(target, PERMISSION_REQUESTLOCATIONPERMISSION)) {
      target.requestLocationPermission();
    } else {
      ActivityCompat.requestPermissions(target, PERMISSION_REQUESTLOCATIONPERMISSION, REQUEST_REQUESTLOCATIONPERMISSION);
    }
  }

  static void onRequestPermissionsResult(@NonNull KumanChatActivity target, int requestCode,
      @NonNull int[] grantResults) {
    switch (requestCode) {
      case REQUEST_REQUESTLOCATIONPERMISSION:
        // PermissionUtils.verifyPermissions treats the group as granted only when every entry in
        // grantResults is granted.
        if (PermissionUtils.verifyPermissions(grantResults)) {
          target.requestLocationPermission();
        } else {
          // No rationale to show after a denial is taken as "never ask again", which gets its own
          // handler; otherwise the plain denial handler runs.
          if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_REQUESTLOCATIONPERMISSION)) {
            target.showLocationPermissionNeverAskAgain();
          } else {
            target.showLocationPermissionDenied();
          }
        }
        break;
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
      case REQUEST_REQUESTSTORAGEPERMISSION:
        if (PermissionUtils.verifyPermissions(grantResults)) {
          target.requestStoragePermission();
        } else {
          if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_REQUESTSTORAGEPERMISSION)) {
            target.showStoragePermissionNeverAskAgain();
          } else {
            target.showStoragePermissionDenied();
          }
        }
        break;
      // Request codes from elsewhere in the activity are ignored here.
      default:
        break;
    }
  }
}
