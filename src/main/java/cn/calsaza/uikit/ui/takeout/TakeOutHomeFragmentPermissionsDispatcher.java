/*
 * Gates TakeOutHomeFragment's location work on the fine and coarse location permissions. The check
 * method calls requestLocationPermission directly when both permissions are already held;
 * otherwise it asks the system under request code 21. The result method matches that code and
 * either proceeds or reports the denial to the fragment.
 */
package cn.calsaza.uikit.ui.takeout;

import permissions.dispatcher.PermissionUtils;

final class TakeOutHomeFragmentPermissionsDispatcher {
  private static final int REQUEST_REQUESTLOCATIONPERMISSION = 21;

  private static final String[] PERMISSION_REQUESTLOCATIONPERMISSION = new String[] {"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"};

  private TakeOutHomeFragmentPermissionsDispatcher() {
  }

  static void requestLocationPermissionWithPermissionCheck(TakeOutHomeFragment target) {
    if (PermissionUtils.hasSelfPermissions(target.getActivity(), PERMISSION_REQUESTLOCATIONPERMISSION)) {
      target.requestLocationPermission();
    } else {
      // The answer comes back through the fragment's permission result. Code 21 is the value
      // matched in onRequestPermissionsResult below.
      target.requestPermissions(PERMISSION_REQUESTLOCATIONPERMISSION, REQUEST_REQUESTLOCATIONPERMISSION);
    }
  }

  static void onRequestPermissionsResult(TakeOutHomeFragment target, int requestCode, int[] grantResults) {
    switch (requestCode) {
      case REQUEST_REQUESTLOCATIONPERMISSION:
      // Proceeds only when verifyPermissions accepts the whole grant array.
      if (PermissionUtils.verifyPermissions(grantResults)) {
        target.requestLocationPermission();
      } else {
        // After a denial, no rationale to show means the user chose never to be asked again.
        // Otherwise the denial is an ordinary one.
        if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_REQUESTLOCATIONPERMISSION)) {
          target.showLocationNeverAskAgain();
        } else {
          target.showLocationDenied();
        }
      }
      break;
      default:
      break;
    }
  }
}
