/*
 * Sheet that offers to save an image into the album, where the image is given either as a URL or
 * as base64 text. The image data does not travel in the intent. open stores it in the default
 * SharedPreferences before starting the sheet, and onCreate reads it back from there. Tapping save
 * downloads the image when the data is a valid URL and decodes it as base64 otherwise, then
 * closes. Cancel returns result code 110, which is also the request code.
 */
package cn.calsaza.nativeui.album;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import cn.calsaza.R;
import cn.calsaza.function.util.CommonUtil;
import cn.calsaza.function.util.MultiLanguageUtils;
import cn.calsaza.nativeui.HNBaseActivity;
import cn.calsaza.nativeui.server.resp.MultiLanguageTextResp;
import cn.calsaza.nativeui.server.resp.TextSiteConfigResp;

import com.google.gson.Gson;
import com.tencent.smtt.sdk.URLUtil;

public class SaveImageActivity extends HNBaseActivity {

    /**
     * The activity must be non-null; only its destroyed state is checked.
     */
    public static void open(@NonNull Activity activity, String data) {
        if (activity.isDestroyed()) {
            return;
        }
        Intent intent = new Intent(activity, SaveImageActivity.class);
        // commit finishes the write before returning, so onCreate reads this value and not an
        // older one.
        saveImageData(activity, data);
        activity.startActivityForResult(intent, CODE_CANCEL);
    }

    public static void open(Fragment fragment, String data) {
        if (fragment == null || fragment.getActivity() == null || fragment.getActivity().isDestroyed()) {
            return;
        }
        Intent intent = new Intent(fragment.getActivity(), SaveImageActivity.class);
        saveImageData(fragment.getActivity(), data);
        fragment.startActivityForResult(intent, CODE_CANCEL);
    }

    /**
     * Despite the name, this is used as the preference key under which the image data is stored.
     */
    private static final String EXTRA_IMAGE_DATA = "cn.calsaza.nativeui.album.SaveImageActivity.imageData";

    public static final int CODE_CANCEL = 110;

    private TextView mSaveImageTV;
    private TextView mCancelTV;

    private String mToastSaveToAlbumModel;
    /**
     * Filled from preferences in onCreate. Nothing here removes the stored value, so it stays
     * until the next open overwrites it.
     */
    private String mImageData = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_save_album);
        // Default toast text. refreshText may replace it, even with null.
        mToastSaveToAlbumModel = getString(R.string.toast_save_to_album);
        mImageData = PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
                .getString(EXTRA_IMAGE_DATA, "");
        initView();
        refreshText();
    }

    private static void saveImageData(Activity activity, String imageData) {
        PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext())
                .edit()
                .putString(EXTRA_IMAGE_DATA, imageData)
                .commit();
    }

    private void initView() {
        mSaveImageTV = findViewById(R.id.tv_save_image);
        mSaveImageTV.setOnClickListener(view -> {
            // Text that is not a valid URL is handed to the base64 saver.
            if (!URLUtil.isValidUrl(mImageData)) {
                CommonUtil.saveBase64Bitmap(this, mImageData, mToastSaveToAlbumModel);
            } else {
                CommonUtil.saveOnlineBitmap(this, mImageData, mToastSaveToAlbumModel);
            }
            // No result is set here, so the caller receives the default RESULT_CANCELED rather
            // than CODE_CANCEL.
            finish();
        });
        mCancelTV = findViewById(R.id.tv_cancel);
        mCancelTV.setOnClickListener(view -> {
            // A cancel returns resultCode 110, which is the same number as the request code.
            setResult(CODE_CANCEL);
            finish();
        });
    }

    public void refreshText() {
        String json = MultiLanguageUtils.getMultiLanguageJson(getApplicationContext());
        MultiLanguageTextResp textResp = new Gson().fromJson(json, MultiLanguageTextResp.class);
        TextSiteConfigResp siteConfigResp = textResp == null ? null : textResp.getSiteConfig();
        // Without a site config, the default toast text and the texts from the layout stay as they
        // are.
        if (siteConfigResp == null) {
            return;
        }

        mToastSaveToAlbumModel = siteConfigResp.getTextHasSaveImageToAlbum();
        mCancelTV.setText(siteConfigResp.getTextCancel());
        mSaveImageTV.setText(siteConfigResp.getTextSaveImage());
    }
}
