/*
 * Hosts one WebView that loads the url from the fragment's arguments and serves the page's native
 * actions through WebBridge. Each action first stores what the page passed in fields, then asks
 * the dispatcher for the permission. The dispatcher then calls either a request method, which
 * starts the action from those fields, or a show method, which shows a hint. Results of started
 * activities come back through WebBridge.onActivityResult, which hands files to the pending
 * chooser callback and opens any reported link in LoadActivity. The fields are read only after the
 * permission answer, so calling the same action again before that answer replaces the earlier
 * values.
 */
package cn.calsaza.uikit.ui.home;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import cn.calsaza.function.helper.PermissionHelper;
import cn.calsaza.nativeui.album.ChooseAlbumActivity;
import cn.calsaza.nativeui.album.SaveImageActivity;
import cn.calsaza.nativeui.live.ui.LiveActivity;
import cn.calsaza.nativeui.post.PostActivity;
import cn.calsaza.uikit.R;
import cn.calsaza.uikit.ui.LoadActivity;
import cn.calsaza.uikit.ui.WebBridge;

/**
 * A web page of the app inside a module home: the page at the given url, whose actions (file
 * chooser, live, record, scan, SMS, save image) run behind their permissions.
 */
public class PageLoadFragment extends Fragment implements WebBridge.Page {
    /**
     * Argument key for the url; newInstance sets it and onCreateView reads it.
     */
    private static final String ARG_URL = "url";

    /**
     * Created in code rather than inflated, so the fragment's whole view is this WebView.
     */
    private WebView mWebView;

    /** What the page gave with an action, kept while its permission is asked. */
    private ValueCallback<Uri[]> mFileCallback;
    /**
     * Image data the page asked to save; requestWriteStoragePermission reads it.
     */
    private String mImageData;
    private String mLiveRoomId;
    /**
     * Passed unchanged to LiveActivity together with mLiveRoomId once the live permission is
     * granted.
     */
    private double mLiveLimitMinutes;
    private boolean mVoiceIntro;
    /**
     * Phone and text from sendMsg; requestSendMsgPermission reads them.
     */
    private String mSmsPhone;
    private String mSmsText;

    /**
     * Stores the url in the arguments, so the url survives when the fragment manager recreates the
     * fragment.
     */
    public static PageLoadFragment newInstance(String url) {
        PageLoadFragment fragment = new PageLoadFragment();
        Bundle args = new Bundle();
        args.putString(ARG_URL, url);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mWebView = new WebView(inflater.getContext());
        // The bridge is attached before loadUrl, so it is in place when the page starts loading.
        WebBridge.attach(mWebView, this);
        mWebView.loadUrl(getArguments().getString(ARG_URL));
        return mWebView;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the answer to the dispatcher, which calls the granted, denied or
        // never-ask-again method that matches the request code.
        PageLoadFragmentPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // WebBridge tells results apart by request code. Chosen files come back through
        // returnFiles, and a link is opened with LoadActivity from this fragment.
        WebBridge.onActivityResult(getActivity(), requestCode, resultCode, data, this::returnFiles,
                link -> LoadActivity.openFromFragment(this, link));
    }

    /**
     * Answers the pending file chooser once and then clears it. A WebView file chooser callback
     * must be answered exactly once, and null tells it the choice was cancelled.
     */
    private void returnFiles(Uri[] files) {
        if (mFileCallback != null) {
            mFileCallback.onReceiveValue(files);
            mFileCallback = null;
        }
    }

    // The page's actions

    @Override
    public void chooseFile(ValueCallback<Uri[]> callback) {
        // Cancels any chooser that is still waiting before keeping the new callback, so an earlier
        // request is never left unanswered.
        returnFiles(null);
        mFileCallback = callback;
        PageLoadFragmentPermissionsDispatcher.requestCameraPermissionWithPermissionCheck(this);
    }

    @Override
    public void saveImage(String data) {
        mImageData = data;
        PageLoadFragmentPermissionsDispatcher.requestWriteStoragePermissionWithPermissionCheck(this);
    }

    @Override
    public void live(String roomId, double limitMinutes) {
        mLiveRoomId = roomId;
        mLiveLimitMinutes = limitMinutes;
        PageLoadFragmentPermissionsDispatcher.requestLivePermissionWithPermissionCheck(this);
    }

    @Override
    public void record(boolean voiceIntro) {
        mVoiceIntro = voiceIntro;
        PageLoadFragmentPermissionsDispatcher.requestRecordPermissionWithPermissionCheck(this);
    }

    @Override
    public void scan() {
        // Nothing is stored here; the scan's outcome comes back through onActivityResult.
        PageLoadFragmentPermissionsDispatcher.requestScanPermissionWithPermissionCheck(this);
    }

    @Override
    public void sendMsg(String phone, String text) {
        mSmsPhone = phone;
        mSmsText = text;
        PageLoadFragmentPermissionsDispatcher.requestSendMsgPermissionWithPermissionCheck(this);
    }

    // Granted: the dispatcher runs the action

    void requestCameraPermission() {
        // Passes the fragment itself, so that any result returned to it arrives in this fragment's
        // onActivityResult.
        ChooseAlbumActivity.open(this);
    }

    void requestWriteStoragePermission() {
        SaveImageActivity.open(this, mImageData);
    }

    void requestLivePermission() {
        LiveActivity.open(getActivity(), mLiveRoomId, mLiveLimitMinutes);
    }

    void requestRecordPermission() {
        PostActivity.open(getActivity(), mVoiceIntro);
    }

    void requestScanPermission() {
        // REQUEST_SCAN is the code WebBridge.onActivityResult uses to recognise the scan result.
        startActivityForResult(WebBridge.scanIntent(), WebBridge.REQUEST_SCAN);
    }

    void requestSendMsgPermission() {
        WebBridge.sendSms(mSmsPhone, mSmsText);
    }

    // Refused: the dialog tells what the permission is for

    void showCameraPermissionNeverAskAgain() {
        // Never-ask-again is handled the same way as a plain denial, here and for every other
        // action below.
        showCameraPermissionDenied();
    }

    void showCameraPermissionDenied() {
        // A refused camera permission still answers the chooser with null; otherwise the page's
        // file input would keep waiting.
        returnFiles(null);
        PermissionHelper.showPermissionHint(getActivity(), R.string.web_permission_hint_camera);
    }

    void showWriteStoragePermissionNeverAskAgain() {
        showWriteStoragePermissionDenied();
    }

    void showWriteStoragePermissionDenied() {
        PermissionHelper.showPermissionHint(getActivity(), R.string.web_permission_hint_write_storage);
    }

    void showLivePermissionNeverAskAgain() {
        showLivePermissionDenied();
    }

    void showLivePermissionDenied() {
        PermissionHelper.showPermissionHint(getActivity(), R.string.web_permission_hint_live);
    }

    void showRecordPermissionNeverAskAgain() {
        showRecordPermissionDenied();
    }

    void showRecordPermissionDenied() {
        PermissionHelper.showPermissionHint(getActivity(), R.string.web_permission_hint_record);
    }

    void showScanPermissionNeverAskAgain() {
        showScanPermissionDenied();
    }

    void showScanPermissionDenied() {
        PermissionHelper.showPermissionHint(getActivity(), R.string.web_permission_hint_scan);
    }

    void showSendMsgPermissionNeverAskAgain() {
        showSendMsgPermissionDenied();
    }

    void showSendMsgPermissionDenied() {
        PermissionHelper.showPermissionHint(getActivity(), R.string.web_permission_hint_send_msg);
    }
}
