/*
 * Checks and requests Android runtime permissions for four PostActivity features: images,
 * location, audio recording and video. Each request method calls the activity's feature method at
 * once when every permission in its group is already held, and otherwise asks the system using the
 * group's own request code. The activity must pass its permission result to
 * onRequestPermissionsResult, which maps the code back to its group. A full grant then runs the
 * feature method; a denial runs one of two callbacks, picked by whether the system will still show
 * its dialog.
 */
package cn.calsaza.nativeui.post;

import android.support.v4.app.ActivityCompat;

import permissions.dispatcher.PermissionUtils;

final class PostActivityPermissionsDispatcher {
  /**
   * Codes 2 to 5 tell the four groups apart when the result comes back; a result with any other
   * code is ignored.
   */
  private static final int REQUEST_REQUESTIMAGEPERMISSION = 2;

  private static final int REQUEST_REQUESTLOCATIONPERMISSION = 3;

  private static final int REQUEST_REQUESTRECORDPERMISSION = 4;

  private static final int REQUEST_REQUESTVIDEOPERMISSION = 5;

  private static final String[] PERMISSION_REQUESTIMAGEPERMISSION = new String[] {"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"};

  private static final String[] PERMISSION_REQUESTLOCATIONPERMISSION = new String[] {"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"};

  /**
   * Recording asks for storage as well as the microphone, and video adds the camera to that same
   * set.
   */
  private static final String[] PERMISSION_REQUESTRECORDPERMISSION = new String[] {"android.permission.RECORD_AUDIO", "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"};

  private static final String[] PERMISSION_REQUESTVIDEOPERMISSION = new String[] {"android.permission.CAMERA", "android.permission.RECORD_AUDIO", "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"};

  private PostActivityPermissionsDispatcher() {
  }

  static void requestLocationPermissionWithPermissionCheck(PostActivity target) {
    if (PermissionUtils.hasSelfPermissions(target, PERMISSION_REQUESTLOCATIONPERMISSION)) {
      target.requestLocationPermission();
    } else {
      // The request is asynchronous: the feature method is not called here but later from
      // onRequestPermissionsResult, and only if the user grants every permission.
      ActivityCompat.requestPermissions(target, PERMISSION_REQUESTLOCATIONPERMISSION, REQUEST_REQUESTLOCATIONPERMISSION);
    }
  }

  static void requestRecordPermissionWithPermissionCheck(PostActivity target) {
    if (PermissionUtils.hasSelfPermissions(target, PERMISSION_REQUESTRECORDPERMISSION)) {
      target.requestRecordPermission();
    } else {
      ActivityCompat.requestPermissions(target, PERMISSION_REQUESTRECORDPERMISSION, REQUEST_REQUESTRECORDPERMISSION);
    }
  }

  static void requestVideoPermissionWithPermissionCheck(PostActivity target) {
    if (PermissionUtils.hasSelfPermissions(target, PERMISSION_REQUESTVIDEOPERMISSION)) {
      target.requestVideoPermission();
    } else {
      ActivityCompat.requestPermissions(target, PERMISSION_REQUESTVIDEOPERMISSION, REQUEST_REQUESTVIDEOPERMISSION);
    }
  }

  static void requestImagePermissionWithPermissionCheck(PostActivity target) {
    if (PermissionUtils.hasSelfPermissions(target, PERMISSION_REQUESTIMAGEPERMISSION)) {
      target.requestImagePermission();
    } else {
      ActivityCompat.requestPermissions(target, PERMISSION_REQUESTIMAGEPERMISSION, REQUEST_REQUESTIMAGEPERMISSION);
    }
  }

  /**
   * grantResults follows the order of the group's array, and a single entry that is not granted
   * counts as a denial of the whole group.
   */
  static void onRequestPermissionsResult(PostActivity target, int requestCode, int[] grantResults) {
    switch (requestCode) {
      case REQUEST_REQUESTIMAGEPERMISSION:
      if (PermissionUtils.verifyPermissions(grantResults)) {
          target.requestImagePermission();
        } else {
          // After a denial, a false rationale flag means the system will no longer show its dialog
          // because the user chose not to be asked again, so the never-ask callback runs; true
          // means a plain denial that can be asked again.
          if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_REQUESTIMAGEPERMISSION)) {
            target.showImageNeverAskAgain();
          } else {
            target.showImageDenied();
          }
        }
        break;
      case REQUEST_REQUESTLOCATIONPERMISSION:
      if (PermissionUtils.verifyPermissions(grantResults)) {
          target.requestLocationPermission();
        } else {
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
      case REQUEST_REQUESTVIDEOPERMISSION:
      if (PermissionUtils.verifyPermissions(grantResults)) {
          target.requestVideoPermission();
        } else {
          if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_REQUESTVIDEOPERMISSION)) {
            target.showVideoPermissionNeverAskAgain();
          } else {
            target.showVideoPermissionDenied();
          }
        }
        break;
      // Codes this dispatcher never sent fall through here with no callback.
      default:
        break;
    }
  }
}
