/*
 * Sheet that lets the user pick an image from the album, take a photo, or choose a file, and
 * passes the outcome back to whoever opened it under request code 995. Each option starts another
 * activity with its own request code: 999 for the album, 998 for the camera, 996 for a file.
 * onActivityResult forwards that result and closes the sheet. The camera option goes through
 * ChooseAlbumActivityPermissionsDispatcher first. The photo path arrives later through an EventBus
 * event, is kept across recreation, and is turned into a URI once the camera returns OK. Tapping
 * the background cancels.
 */
package cn.calsaza.nativeui.album;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.calsaza.R;
import cn.calsaza.function.helper.PermissionHelper;
import cn.calsaza.function.util.CommonUtil;
import cn.calsaza.function.util.MultiLanguageUtils;
import cn.calsaza.nativeui.HNBaseActivity;
import cn.calsaza.nativeui.common.event.EventOnCapturePhotoSuccess;
import cn.calsaza.nativeui.server.resp.MultiLanguageTextResp;
import cn.calsaza.nativeui.server.resp.TextSiteConfigResp;

import com.google.gson.Gson;

import java.io.File;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.RuntimePermissions;

@RuntimePermissions
public class ChooseAlbumActivity extends HNBaseActivity {

    /**
     * Does nothing when the activity is null or destroyed. Otherwise the caller's onActivityResult
     * receives code 995.
     */
    public static void open(Activity activity) {
        if (activity == null || activity.isDestroyed()) {
            return;
        }
        Intent intent = new Intent(activity, ChooseAlbumActivity.class);
        activity.startActivityForResult(intent, 995);
    }

    public static void open(Fragment fragment) {
        if (fragment == null || fragment.getActivity() == null || fragment.getActivity().isDestroyed()) {
            return;
        }
        Intent intent = new Intent(fragment.getActivity(), ChooseAlbumActivity.class);
        // Starting from the fragment sends the result to the fragment's onActivityResult instead
        // of the activity's.
        fragment.startActivityForResult(intent, 995);
    }

    private TextView chooseAlbumStyleTextTV;
    private TextView albumTextTV;
    private TextView captureTextTV;
    private TextView fileTextTV;

    /**
     * Defaults to the string resource. refreshText replaces it only when the localized text is
     * non-null.
     */
    private String mCameraPermissionHintModel;
    /**
     * Set by EventOnCapturePhotoSuccess and empty until a capture reports a path. Kept in the
     * instance state, since the system may recreate the sheet while the camera covers it.
     */
    private String mCurrentPhotoPath = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores a photo path saved before the system recreated the sheet.
        if (savedInstanceState != null) {
            mCurrentPhotoPath = savedInstanceState.getString("photoPath", "");
        }
        // The sheet stays registered from create to destroy, so a capture event posted while the
        // camera covers it is still received.
        EventBus.getDefault().register(this);

        setContentView(R.layout.activity_choose_album);
        // This default must be set before refreshText, which may override it.
        mCameraPermissionHintModel = getString(R.string.permission_hint_camera);
        initView();
        refreshText();

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("photoPath", mCurrentPhotoPath);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void initView() {
        chooseAlbumStyleTextTV = findViewById(R.id.tv_text_choose_album_style);
        albumTextTV = findViewById(R.id.tv_text_album);
        captureTextTV = findViewById(R.id.tv_text_capture);
        fileTextTV = findViewById(R.id.tv_text_file);
        FrameLayout albumLayoutFL = findViewById(R.id.layout_choose_album);
        FrameLayout captureLayoutFL = findViewById(R.id.layout_choose_photo_capture);
        FrameLayout fileLayoutFL = findViewById(R.id.layout_choose_file);

        albumLayoutFL.setOnClickListener(view ->
                CommonUtil.openAlbum(this, 999));
        // If the camera permission is already granted, the dispatcher calls
        // requestCameraPermission at once; otherwise it asks the system first.
        captureLayoutFL.setOnClickListener(view ->
                ChooseAlbumActivityPermissionsDispatcher.requestCameraPermissionWithPermissionCheck(this));
        fileLayoutFL.setOnClickListener(view -> CommonUtil.openFile(this, 996));
        // A tap on the background counts as a cancel, and the caller receives RESULT_CANCELED with
        // no data.
        findViewById(R.id.layout_root).setOnClickListener(view -> {
            setResult(Activity.RESULT_CANCELED, null);
            finish();
        });
    }

    public void refreshText() {
        String json = MultiLanguageUtils.getMultiLanguageJson(getApplicationContext());
        MultiLanguageTextResp textResp = new Gson().fromJson(json, MultiLanguageTextResp.class);
        TextSiteConfigResp siteConfigResp = textResp == null ? null : textResp.getSiteConfig();
        // Without a site config, the texts from the layout stay as they are.
        if (siteConfigResp == null) {
            return;
        }

        chooseAlbumStyleTextTV.setText(siteConfigResp.getTextChooseAlbumStyle());
        albumTextTV.setText(siteConfigResp.getTextAlbum());
        captureTextTV.setText(siteConfigResp.getTextCapture());
        fileTextTV.setText(siteConfigResp.getTextFile());
        if (siteConfigResp.getTextCameraPermission() != null) {
            mCameraPermissionHintModel = siteConfigResp.getTextCameraPermission();
        }
    }

    @NeedsPermission(Manifest.permission.CAMERA)
    void requestCameraPermission() {
        // Reached only through the dispatcher, once the camera permission is granted.
        CommonUtil.openPhotoCapture(this, 998);
    }

    @OnPermissionDenied(Manifest.permission.CAMERA)
    void showCameraPermissionDenied() {
        // Both the denied and the never-ask-again cases show the same dialog with the current hint
        // text.
        PermissionHelper.showPermissionDialog(this, mCameraPermissionHintModel);
    }

    @OnNeverAskAgain(Manifest.permission.CAMERA)
    void showCameraPermissionNeverAskAgain() {
        PermissionHelper.showPermissionDialog(this, mCameraPermissionHintModel);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Every request code is handed to the dispatcher, which acts only on its own camera
        // request.
        ChooseAlbumActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request codes other than the three the sheet starts are ignored, and the sheet stays
        // open.
        switch (requestCode) {
            case 998: {
                // A cancelled or failed capture is passed back unchanged and closes the sheet.
                if (Activity.RESULT_OK != resultCode) {
                    setResult(resultCode, data);
                    finish();
                    return;
                }

                // An OK result with no reported path returns without setting a result or
                // finishing, so the sheet stays open.
                if (TextUtils.isEmpty(mCurrentPhotoPath)) {
                    return;
                }
                Uri imageUri = null;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    //如果在Android7.0以上,使用FileProvider获取Uri
                    imageUri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider",
                            new File(mCurrentPhotoPath));
                } else {
                    imageUri = Uri.fromFile(new File(mCurrentPhotoPath));
                }
                Intent resultIntent = new Intent();
                resultIntent.setData(imageUri);
                setResult(resultCode, resultIntent);
                finish();
                break;
            }
            // Album and file results, including cancels, are forwarded with their original data.
            case 996:
            case 999: {
                setResult(resultCode, data);
                finish();
                break;
            }
        }
    }

    /**
     * Delivered on the main thread, so the path is set on the same thread that onActivityResult
     * reads it from.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCapturePhotoSuccess(EventOnCapturePhotoSuccess event) {
        mCurrentPhotoPath = event.getPhotoPath();
    }
}
