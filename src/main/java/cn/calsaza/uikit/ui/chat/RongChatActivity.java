/*
 * Drives the chat input bar's two modes and its picture button through permission checks run by
 * RongChatActivityPermissionsDispatcher. Checking the voice box asks for the record permissions,
 * and the tap-and-speak view appears only in requestRecordPermission. Unchecking it returns to the
 * text box without any check. The picture button asks for storage read permission before
 * requestStorageReadPermission opens the album. Denied and never-ask-again outcomes show the same
 * hint for each permission group.
 */
package cn.calsaza.uikit.ui.chat;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import cn.calsaza.function.helper.PermissionHelper;
import cn.calsaza.function.util.CommonUtil;
import cn.calsaza.nativeui.HNBaseActivity;
import cn.calsaza.uikit.R;

/**
 * The Rong chat screen's input bar: voice input behind the record permissions, the album behind
 * the storage permissions; a refused permission shows why it is needed.
 */
public class RongChatActivity extends HNBaseActivity {
    /**
     * Request code handed to the album picker so its result can be told apart from other activity
     * results.
     */
    private static final int REQUEST_ALBUM = 111;

    private CheckBox mVoiceKeyboardCheck;
    private EditText mTypeET;
    private TextView mTapVoiceTV;

    public static void open(Activity activity) {
        activity.startActivity(new Intent(activity, RongChatActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rong_chat);

        mTypeET = findViewById(R.id.et_type);
        mTapVoiceTV = findViewById(R.id.tv_tap_and_speak);
        mVoiceKeyboardCheck = findViewById(R.id.check_voice_keyboard);
        mVoiceKeyboardCheck.setOnClickListener(v -> {
            // The click has already flipped the box. It is put back unchecked so that a refused
            // permission leaves the bar in text mode with the box unchecked.
            if (mVoiceKeyboardCheck.isChecked()) {
                // Checked again by requestRecordPermission once the permissions are granted.
                mVoiceKeyboardCheck.setChecked(false);
                RongChatActivityPermissionsDispatcher.requestRecordPermissionWithPermissionCheck(this);
            } else {
                // Unchecking needs no permission: the text box returns and the voice button hides.
                mTypeET.setVisibility(View.VISIBLE);
                mTapVoiceTV.setVisibility(View.GONE);
            }
        });
        TextView picTV = findViewById(R.id.tv_pic);
        picTV.setOnClickListener(v -> RongChatActivityPermissionsDispatcher.requestStorageReadPermissionWithPermissionCheck(this));
    }

    /**
     * Runs once record permission is held. It sets the checkbox and both input views together, so
     * the box matches the visible input.
     */
    void requestRecordPermission() {
        mVoiceKeyboardCheck.setChecked(true);
        mTapVoiceTV.setVisibility(View.VISIBLE);
        mTypeET.setVisibility(View.GONE);
    }

    void showRecordDenied() {
        PermissionHelper.showPermissionHint(this, R.string.permission_hint_record);
    }

    void showRecordNeverAskAgain() {
        PermissionHelper.showPermissionHint(this, R.string.permission_hint_record);
    }

    void requestStorageReadPermission() {
        CommonUtil.openAlbum(this, REQUEST_ALBUM);
    }

    void showStoragePermissionDenied() {
        PermissionHelper.showPermissionHint(this, R.string.permission_hint_write_storage);
    }

    void showStoragePermissionNeverAskAgain() {
        PermissionHelper.showPermissionHint(this, R.string.permission_hint_write_storage);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // The super call runs first. The dispatcher then gets the grant results and reaches the
        // handlers above.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        RongChatActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }
}
