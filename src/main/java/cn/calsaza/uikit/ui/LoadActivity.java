/*
 * Hosts an app web page in a WebView wired up by WebBridge and carries out the page's native
 * actions. Each action from the bridge first stores its arguments in fields, then asks the
 * permission dispatcher for the matching permission; once granted, the matching request method
 * reads those fields and starts the activity or work. Results of started activities come back
 * through onActivityResult, where WebBridge sorts them into the file chooser's answer or a scanned
 * link opened in a new LoadActivity.
 */
package cn.calsaza.uikit.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import cn.calsaza.function.helper.PermissionHelper;
import cn.calsaza.nativeui.HNBaseActivity;
import cn.calsaza.nativeui.album.ChooseAlbumActivity;
import cn.calsaza.nativeui.album.SaveImageActivity;
import cn.calsaza.nativeui.live.ui.LiveActivity;
import cn.calsaza.nativeui.post.PostActivity;
import cn.calsaza.uikit.R;

/**
 * The web container: shows the page at the given url. The page's actions (file chooser, live,
 * location, record, scan, SMS, save image) run behind their permissions.
 */
public class LoadActivity extends HNBaseActivity implements WebBridge.Page {
    /**
     * Intent extra holding the url that onCreate loads; both open methods set it.
     */
    public static final String EXTRA_URL = "cn.calsaza.uikit.ui.LoadActivity.url";

    protected WebView mWebView;

    /** What the page gave with an action, kept while its permission is asked. */
    private ValueCallback<Uri[]> mFileCallback;
    /**
     * Each action keeps one slot per argument, so a second request of the same kind before the
     * permission answer replaces the first one's data.
     */
    private String mImageData;
    private String mLocationCallback;
    private String mLiveRoomId;
    private double mLiveLimitMinutes;
    private boolean mVoiceIntro;
    private String mSmsPhone;
    private String mSmsText;

    public static void open(Activity activity, String url) {
        activity.startActivity(new Intent(activity, LoadActivity.class).putExtra(EXTRA_URL, url));
    }

    /**
     * Same intent as open, built from the fragment's activity but started by the fragment.
     */
    public static void openFromFragment(Fragment fragment, String url) {
        fragment.startActivity(new Intent(fragment.getActivity(), LoadActivity.class).putExtra(EXTRA_URL, url));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_load);
        mWebView = findViewById(R.id.web_view);
        // The bridge is attached before loading so the first page already has window.HNBridge and
        // the file chooser hook.
        WebBridge.attach(mWebView, this);
        mWebView.loadUrl(getIntent().getStringExtra(EXTRA_URL));
    }

    @Override
    public void onBackPressed() {
        // Back walks the page's history first and closes the activity only when there is no
        // history left.
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the answer to the dispatcher, which runs the matching request method when granted
        // or the show method when refused.
        LoadActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // WebBridge sends REQUEST_CHOOSE_FILE results to returnFiles, and a link decoded from a
        // REQUEST_SCAN photo opens in a new LoadActivity stacked on this one.
        WebBridge.onActivityResult(this, requestCode, resultCode, data, this::returnFiles, link -> open(this, link));
    }

    private void returnFiles(Uri[] files) {
        // Answers a waiting file chooser once and clears it, so a later call with no chooser
        // pending does nothing.
        if (mFileCallback != null) {
            mFileCallback.onReceiveValue(files);
            mFileCallback = null;
        }
    }

    // The page's actions

    @Override
    public void chooseFile(ValueCallback<Uri[]> callback) {
        // Answers any chooser still waiting with null before keeping the new one, so no earlier
        // callback is left unanswered.
        returnFiles(null);
        mFileCallback = callback;
        // The camera permission guards the album picker, whose result arrives under
        // REQUEST_CHOOSE_FILE.
        LoadActivityPermissionsDispatcher.requestCameraPermissionWithPermissionCheck(this);
    }

    @Override
    public void saveImage(String data) {
        mImageData = data;
        LoadActivityPermissionsDispatcher.requestWriteStoragePermissionWithPermissionCheck(this);
    }

    @Override
    public void locate(String callback) {
        mLocationCallback = callback;
        LoadActivityPermissionsDispatcher.requestLocationPermissionWithPermissionCheck(this);
    }

    @Override
    public void live(String roomId, double limitMinutes) {
        mLiveRoomId = roomId;
        mLiveLimitMinutes = limitMinutes;
        LoadActivityPermissionsDispatcher.requestLivePermissionWithPermissionCheck(this);
    }

    @Override
    public void record(boolean voiceIntro) {
        mVoiceIntro = voiceIntro;
        LoadActivityPermissionsDispatcher.requestRecordPermissionWithPermissionCheck(this);
    }

    @Override
    public void scan() {
        LoadActivityPermissionsDispatcher.requestScanPermissionWithPermissionCheck(this);
    }

    @Override
    public void sendMsg(String phone, String text) {
        mSmsPhone = phone;
        mSmsText = text;
        LoadActivityPermissionsDispatcher.requestSendMsgPermissionWithPermissionCheck(this);
    }

    // Granted: the dispatcher runs the action

    void requestCameraPermission() {
        // The chosen file comes back through onActivityResult and on to returnFiles.
        ChooseAlbumActivity.open(this);
    }

    void requestWriteStoragePermission() {
        SaveImageActivity.open(this, mImageData);
    }

    void requestLocationPermission() {
        // Uses the callback name kept by locate; the fix, or null, is passed to it as JavaScript.
        WebBridge.locate(this, mWebView, mLocationCallback);
    }

    void requestLivePermission() {
        LiveActivity.open(this, mLiveRoomId, mLiveLimitMinutes);
    }

    void requestRecordPermission() {
        PostActivity.open(this, mVoiceIntro);
    }

    void requestScanPermission() {
        // The camera's photo returns under REQUEST_SCAN and is decoded for a QR code in
        // onActivityResult.
        startActivityForResult(WebBridge.scanIntent(), WebBridge.REQUEST_SCAN);
    }

    void requestSendMsgPermission() {
        // Sends straight away through SmsManager with the kept phone and text; nothing is reported
        // back to the page.
        WebBridge.sendSms(mSmsPhone, mSmsText);
    }

    // Refused: the dialog tells what the permission is for

    void showCameraPermissionNeverAskAgain() {
        // A permanent refusal shows the same hint as a single refusal.
        showCameraPermissionDenied();
    }

    void showCameraPermissionDenied() {
        // The pending file chooser is answered with null so the page's file input is not left
        // waiting.
        returnFiles(null);
        PermissionHelper.showPermissionHint(this, R.string.web_permission_hint_camera);
    }

    void showWriteStoragePermissionNeverAskAgain() {
        showWriteStoragePermissionDenied();
    }

    void showWriteStoragePermissionDenied() {
        PermissionHelper.showPermissionHint(this, R.string.web_permission_hint_write_storage);
    }

    void showLocationNeverAskAgain() {
        showLocationDenied();
    }

    void showLocationDenied() {
        PermissionHelper.showPermissionHint(this, R.string.web_permission_hint_location);
    }

    void showLivePermissionNeverAskAgain() {
        showLivePermissionDenied();
    }

    void showLivePermissionDenied() {
        PermissionHelper.showPermissionHint(this, R.string.web_permission_hint_live);
    }

    void showRecordPermissionNeverAskAgain() {
        showRecordPermissionDenied();
    }

    void showRecordPermissionDenied() {
        PermissionHelper.showPermissionHint(this, R.string.web_permission_hint_record);
    }

    void showScanPermissionNeverAskAgain() {
        showScanPermissionDenied();
    }

    void showScanPermissionDenied() {
        PermissionHelper.showPermissionHint(this, R.string.web_permission_hint_scan);
    }

    void showSendMsgPermissionNeverAskAgain() {
        showSendMsgPermissionDenied();
    }

    void showSendMsgPermissionDenied() {
        PermissionHelper.showPermissionHint(this, R.string.web_permission_hint_send_msg);
    }
}
