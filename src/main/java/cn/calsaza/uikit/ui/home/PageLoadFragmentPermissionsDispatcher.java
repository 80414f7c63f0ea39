/*
 * Runs six permission-gated actions of PageLoadFragment, each tied to its own group of Android
 * permissions and its own request code. Each WithPermissionCheck helper calls the fragment's
 * action right away when the fragment's activity already holds every permission in the group.
 * Otherwise it has the fragment ask the system, and the answer must be forwarded to
 * onRequestPermissionsResult. That method maps the request code back to its group and then reruns
 * the same action, or calls the group's never-ask-again or denied handler.
 */
package cn.calsaza.uikit.ui.home;

import permissions.dispatcher.PermissionUtils;

final class PageLoadFragmentPermissionsDispatcher {

    /**
     * Request codes 12 to 17, one per permission group; onRequestPermissionsResult tells the
     * groups apart only by these values, so each must stay distinct from any other request code
     * the fragment uses.
     */
    private static final int REQUEST_REQUESTCAMERAPERMISSION = 12;

    private static final int REQUEST_REQUESTLIVEPERMISSION = 13;

    private static final int REQUEST_REQUESTRECORDPERMISSION = 14;

    private static final int REQUEST_REQUESTSCANPERMISSION = 15;

    private static final int REQUEST_REQUESTSENDMSGPERMISSION = 16;

    private static final int REQUEST_REQUESTWRITESTORAGEPERMISSION = 17;

    /**
     * The camera group also needs audio and both storage permissions, and all four must be held
     * before requestCameraPermission runs.
     */
    private static final String[] PERMISSION_REQUESTCAMERAPERMISSION = new String[]{"android.permission.CAMERA", "android.permission.RECORD_AUDIO", "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};

    private static final String[] PERMISSION_REQUESTLIVEPERMISSION = new String[]{"android.permission.CAMERA", "android.permission.RECORD_AUDIO"};

    /**
     * The record group needs audio plus both storage permissions, but not the camera.
     */
    private static final String[] PERMISSION_REQUESTRECORDPERMISSION = new String[]{"android.permission.RECORD_AUDIO", "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};

    private static final String[] PERMISSION_REQUESTSCANPERMISSION = new String[]{"android.permission.CAMERA"};

    private static final String[] PERMISSION_REQUESTSENDMSGPERMISSION = new String[]{"android.permission.SEND_SMS"};

    private static final String[] PERMISSION_REQUESTWRITESTORAGEPERMISSION = new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"};

    /**
     * Private constructor, because the class only offers static helpers that take the fragment as
     * a parameter.
     */
    private PageLoadFragmentPermissionsDispatcher() {
    }

    /**
     * If SEND_SMS is already held, the action runs at once; otherwise the system dialog is started
     * and its answer arrives later through onRequestPermissionsResult with code 16.
     */
    static void requestSendMsgPermissionWithPermissionCheck(PageLoadFragment target) {
        if (PermissionUtils.hasSelfPermissions(target.getActivity(), PERMISSION_REQUESTSENDMSGPERMISSION)) {
            target.requestSendMsgPermission();
        } else {
            target.requestPermissions(PERMISSION_REQUESTSENDMSGPERMISSION, REQUEST_REQUESTSENDMSGPERMISSION);
        }
    }

    /**
     * Same pattern for the live group (camera and audio), answered under code 13.
     */
    static void requestLivePermissionWithPermissionCheck(PageLoadFragment target) {
        if (PermissionUtils.hasSelfPermissions(target.getActivity(), PERMISSION_REQUESTLIVEPERMISSION)) {
            target.requestLivePermission();
        } else {
            target.requestPermissions(PERMISSION_REQUESTLIVEPERMISSION, REQUEST_REQUESTLIVEPERMISSION);
        }
    }

    /**
     * Same pattern for the four-permission camera group, answered under code 12.
     */
    static void requestCameraPermissionWithPermissionCheck(PageLoadFragment target) {
        if (PermissionUtils.hasSelfPermissions(target.getActivity(), PERMISSION_REQUESTCAMERAPERMISSION)) {
            target.requestCameraPermission();
        } else {
            target.requestPermissions(PERMISSION_REQUESTCAMERAPERMISSION, REQUEST_REQUESTCAMERAPERMISSION);
        }
    }

    /**
     * Same pattern for the record group, answered under code 14.
     */
    static void requestRecordPermissionWithPermissionCheck(PageLoadFragment target) {
        if (PermissionUtils.hasSelfPermissions(target.getActivity(), PERMISSION_REQUESTRECORDPERMISSION)) {
            target.requestRecordPermission();
        } else {
            target.requestPermissions(PERMISSION_REQUESTRECORDPERMISSION, REQUEST_REQUESTRECORDPERMISSION);
        }
    }

    /**
     * Same pattern for the camera-only scan group, answered under code 15.
     */
    static void requestScanPermissionWithPermissionCheck(PageLoadFragment target) {
        if (PermissionUtils.hasSelfPermissions(target.getActivity(), PERMISSION_REQUESTSCANPERMISSION)) {
            target.requestScanPermission();
        } else {
            target.requestPermissions(PERMISSION_REQUESTSCANPERMISSION, REQUEST_REQUESTSCANPERMISSION);
        }
    }

    /**
     * Same pattern for write storage alone, answered under code 17.
     */
    static void requestWriteStoragePermissionWithPermissionCheck(PageLoadFragment target) {
        if (PermissionUtils.hasSelfPermissions(target.getActivity(), PERMISSION_REQUESTWRITESTORAGEPERMISSION)) {
            target.requestWriteStoragePermission();
        } else {
            target.requestPermissions(PERMISSION_REQUESTWRITESTORAGEPERMISSION, REQUEST_REQUESTWRITESTORAGEPERMISSION);
        }
    }

    /**
     * The fragment must call this from its own permission-result callback, passing the code it
     * received. The grant results follow the order of the requested array.
     */
    static void onRequestPermissionsResult(PageLoadFragment target, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_REQUESTSENDMSGPERMISSION:
                // Every result granted: the action that the matching check helper would have run
                // is run now.
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.requestSendMsgPermission();
                } else {
                    // When no permission in the group still calls for a rationale, the denial is
                    // treated as never-ask-again. Otherwise it counts as a plain denial that may
                    // be asked about again.
                    if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_REQUESTSENDMSGPERMISSION)) {
                        target.showSendMsgPermissionNeverAskAgain();
                    } else {
                        target.showSendMsgPermissionDenied();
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
            case REQUEST_REQUESTCAMERAPERMISSION:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.requestCameraPermission();
                } else {
                    if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_REQUESTCAMERAPERMISSION)) {
                        target.showCameraPermissionNeverAskAgain();
                    } else {
                        target.showCameraPermissionDenied();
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
            case REQUEST_REQUESTWRITESTORAGEPERMISSION:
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
            // Codes that this dispatcher did not issue are ignored.
            default:
                break;
        }
    }
}
