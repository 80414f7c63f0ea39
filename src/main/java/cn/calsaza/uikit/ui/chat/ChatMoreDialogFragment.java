/*
 * Shows a plain alert describing the chat partner and whether they are a friend, from a
 * ChatInfoResp passed in through the fragment's arguments, or a fixed text when no info was given.
 */
package cn.calsaza.uikit.ui.chat;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

import cn.calsaza.nativeui.server.resp.ChatInfoResp;
import cn.calsaza.uikit.R;

/**
 * The chat's "more" dialog: what the chat info holds, or that it has not arrived.
 */
public class ChatMoreDialogFragment extends DialogFragment {
    private static final String EXTRA_CHAT_INFO = ChatMoreDialogFragment.class.getName() + ".chatInfo";

    public static ChatMoreDialogFragment newInstance(ChatInfoResp chatInfo) {
        ChatMoreDialogFragment fragment = new ChatMoreDialogFragment();
        Bundle args = new Bundle();
        // Kept in the arguments bundle rather than in a field, so the info is still there when the
        // framework recreates the dialog.
        args.putSerializable(EXTRA_CHAT_INFO, chatInfo);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ChatInfoResp info = (ChatInfoResp) getArguments().getSerializable(EXTRA_CHAT_INFO);
        // Example: a non-null info fills chat_info with the target's name and the friend or
        // not-friend text; a null info gives chat_info_none.
        String message = info == null ? getString(R.string.chat_info_none)
                : getString(R.string.chat_info, info.getTargetName(),
                getString(info.isFriend() ? R.string.chat_info_friend : R.string.chat_info_not_friend));
        // OK has no listener and only closes the dialog.
        return new AlertDialog.Builder(getActivity())
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
