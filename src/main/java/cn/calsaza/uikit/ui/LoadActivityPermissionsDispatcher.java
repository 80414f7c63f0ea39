/*
 * Checks and requests runtime permissions for LoadActivity in seven groups, each tied to one
 * request code and one action method on the activity. Each WithPermissionCheck method runs the
 * action at once when the whole group is already granted; otherwise it asks the system using the
 * group's code. The activity's permission-result handling has to forward to
 * onRequestPermissionsResult, which finds the group by code and then runs the action or calls the
 * matching never-ask-again or denied handler. Both halves share the constants, so a group's array
 * and code must stay paired.
 */
package cn.calsaza.uikit.ui;

import android.support.v4.app.ActivityCompat;

import permissions.dispatcher.PermissionUtils;

final class LoadActivityPermissionsDispatcher {
    /**
     * Codes 5 to 11, one per group. They must stay distinct from each other and from any other
     * request code the activity forwards here, because the switch below identifies a group only by
     * its code.
     */
    private static final int REQUEST_REQUESTCAMERAPERMISSION = 5;
    private static final int REQUEST_REQUESTLIVEPERMISSION = 6;
    private static final int REQUEST_REQUESTLOCATIONPERMISSION = 7;
    private static final int REQUEST_REQUESTRECORDPERMISSION = 8;
    private static final int REQUEST_REQUESTSCANPERMISSION = 9;
    private static final int REQUEST_REQUESTSENDMSGPERMISSION = 10;
    private static final int REQUEST_REQUESTWRITESTORAGEPERMISSION = 11;
    /**
     * The camera group also needs audio and both storage permissions, so denying any one of the
     * four fails the whole group.
     */
    private static final String[] PERMISSION_REQUESTCAMERAPERMISSION = new String[] {"android.permission.CAMERA", "android.permission.RECORD_AUDIO", "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};
    private static final String[] PERMISSION_REQUESTLIVEPERMISSION = new String[] {"android.permission.CAMERA", "android.permission.RECORD_AUDIO"};
    /**
     * Both location permissions are required, so a result that grants one but not the other is
     * treated as a denial.
     */
    private static final String[] PERMISSION_REQUESTLOCATIONPERMISSION = new String[] {"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"};
    private static final String[] PERMISSION_REQUESTRECORDPERMISSION = new String[] {"android.permission.RECORD_AUDIO", "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};
    private static final String[] PERMISSION_REQUESTSCANPERMISSION = new String[] {"android.permission.CAMERA"};
    private static final String[] PERMISSION_REQUESTSENDMSGPERMISSION = new String[] {"android.permission.SEND_SMS"};
    private static final String[] PERMISSION_REQUESTWRITESTORAGEPERMISSION = new String[] {"android.permission.WRITE_EXTERNAL_STORAGE"};

    private LoadActivityPermissionsDispatcher() {
    }

    /**
     * Runs the SMS action directly when SEND_SMS is held; otherwise the action waits for a result
     * with code 10.
     */
    static void requestSendMsgPermissionWithPermissionCheck(LoadActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_REQUESTSENDMSGPERMISSION)) {
            target.requestSendMsgPermission();
        } else {
            ActivityCompat.requestPermissions(target, PERMISSION_REQUESTSENDMSGPERMISSION, REQUEST_REQUESTSENDMSGPERMISSION);
        }
    }

    /**
     * The live group needs both camera and audio; a missing permission leads to a request with
     * code 6.
     */
    static void requestLivePermissionWithPermissionCheck(LoadActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_REQUESTLIVEPERMISSION)) {
            target.requestLivePermission();
        } else {
            ActivityCompat.requestPermissions(target, PERMISSION_REQUESTLIVEPERMISSION, REQUEST_REQUESTLIVEPERMISSION);
        }
    }

    /**
     * Checks only write storage and uses code 11.
     */
    static void requestWriteStoragePermissionWithPermissionCheck(LoadActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_REQUESTWRITESTORAGEPERMISSION)) {
            target.requestWriteStoragePermission();
        } else {
            ActivityCompat.requestPermissions(target, PERMISSION_REQUESTWRITESTORAGEPERMISSION, REQUEST_REQUESTWRITESTORAGEPERMISSION);
        }
    }

    /**
     * The whole four-permission array is passed to the system, not just the missing entries, and
     * the result comes back under code 5.
     */
    static void requestCameraPermissionWithPermissionCheck(LoadActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_REQUESTCAMERAPERMISSION)) {
            target.requestCameraPermission();
        } else {
            ActivityCompat.requestPermissions(target, PERMISSION_REQUESTCAMERAPERMISSION, REQUEST_REQUESTCAMERAPERMISSION);
        }
    }

    /**
     * The record group covers audio plus both storage permissions and uses code 8.
     */
    static void requestRecordPermissionWithPermissionCheck(LoadActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_REQUESTRECORDPERMISSION)) {
            target.requestRecordPermission();
        } else {
            ActivityCompat.requestPermissions(target, PERMISSION_REQUESTRECORDPERMISSION, REQUEST_REQUESTRECORDPERMISSION);
        }
    }

    /**
     * The scan group needs only the camera and uses code 9.
     */
    static void requestScanPermissionWithPermissionCheck(LoadActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_REQUESTSCANPERMISSION)) {
            target.requestScanPermission();
        } else {
            ActivityCompat.requestPermissions(target, PERMISSION_REQUESTSCANPERMISSION, REQUEST_REQUESTSCANPERMISSION);
        }
    }

    /**
     * The location group is requested under code 7.
     */
    static void requestLocationPermissionWithPermissionCheck(LoadActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_REQUESTLOCATIONPERMISSION)) {
            target.requestLocationPermission();
        } else {
            ActivityCompat.requestPermissions(target, PERMISSION_REQUESTLOCATIONPERMISSION, REQUEST_REQUESTLOCATIONPERMISSION);
        }
    }

    /**
     * Must receive the requestCode and grantResults the activity was given; codes outside 5 to 11
     * reach the default branch and are ignored.
     */
    static void onRequestPermissionsResult(LoadActivity target, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_REQUESTCAMERAPERMISSION:
                // verifyPermissions is true only when every entry is a grant, and then the same
                // action runs that the check method would have run directly.
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.requestCameraPermission();
                } else {
                    // After a denial, a false rationale result means the system will no longer
                    // prompt, so the never-ask-again handler runs; true means an ordinary denial.
                    if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_REQUESTCAMERAPERMISSION)) {
                        target.showCameraPermissionNeverAskAgain();
                    } else {
                        target.showCameraPermissionDenied();
                    }
                }
                break;
            case REQUEST_REQUESTLIVEPERMISSION:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.requestLivePermission();
                } else {
                    if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_REQUESTLIVEPERMISSION)) {
                        target.showLivePermissionNeverAskAgain();
                    } else {
                        target.showLivePermissionDenied();
                    }
                }
                break;
            case REQUEST_REQUESTLOCATIONPERMISSION:
                // Example: if fine location is denied and coarse is granted, verifyPermissions is
                // false and the rationale check chooses between showLocationNeverAskAgain and
                // showLocationDenied.
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.requestLocationPermission();
                } else {
                    if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_REQUESTLOCATIONPERMISSION)) {
                        target.showLocationNeverAskAgain();
                    } else {
                        target.showLocationDenied();
                    }
                }
                break;
            case REQUEST_REQUESTRECORDPERMISSION:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.requestRecordPermission();
                } else {
                    if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_REQUESTRECORDPERMISSION)) {
                        target.showRecordPermissionNeverAskAgain();
                    } else {
                        target.showRecordPermissionDenied();
                    }
                }
                break;
            case REQUEST_REQUESTSCANPERMISSION:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.requestScanPermission();
                } else {
                    if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_REQUESTSCANPERMISSION)) {
                        target.showScanPermissionNeverAskAgain();
                    } else {
                        target.showScanPermissionDenied();
                    }
                }
                break;
            case REQUEST_REQUESTSENDMSGPERMISSION:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.requestSendMsgPermission();
                } else {
                    if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_REQUESTSENDMSGPERMISSION)) {
                        target.showSendMsgPermissionNeverAskAgain();
                    } else {
                        target.showSendMsgPermissionDenied();
                    }
                }
                break;
            case REQUEST_REQUESTWRITESTORAGEPERMISSION:
                // Write storage also belongs to the camera and record groups, but results are
                // routed by code, so a grant here does not run those actions.
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.requestWriteStoragePermission();
                } else {
                    if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_REQUESTWRITESTORAGEPERMISSION)) {
                        target.showWriteStoragePermissionNeverAskAgain();
                    } else {
                        target.showWriteStoragePermissionDenied();
                    }
                }
                break;
            default:
                break;
        }
    }
}
