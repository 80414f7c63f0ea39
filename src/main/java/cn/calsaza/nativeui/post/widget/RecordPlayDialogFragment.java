/*
 * Plays back, drops or keeps the take RecordMp3Util last recorded. The path is read from the
 * shared recorder once, when the view is built. mPlayer is non-null only while playback runs.
 * stopPlaying releases the player and resets the button text, and it runs before every exit, so no
 * player outlives the view. The duration shown and sent is the seconds argument; it is not
 * measured from the file.
 */
package cn.calsaza.nativeui.post.widget;

import android.app.DialogFragment;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.calsaza.R;
import cn.calsaza.function.util.AccountUtils;
import cn.calsaza.function.util.Logger;
import cn.calsaza.nativeui.common.callback.HNCallback;
import cn.calsaza.nativeui.common.error.HNError;
import cn.calsaza.nativeui.common.event.EventOnRecordFinish;
import cn.calsaza.nativeui.helper.FileKit;
import cn.calsaza.nativeui.post.record.RecordMp3Util;
import cn.calsaza.nativeui.realm.HNUserInfo;
import cn.calsaza.nativeui.server.client.HNClientFactory;

import java.io.IOException;

import org.greenrobot.eventbus.EventBus;

/**
 * Shows the take the click recorder made: play it, drop it, or keep it. Keeping does what the
 * long-press recorder does at its end: EventOnRecordFinish to the post page, and the upload when
 * it is the voice intro.
 */
public class RecordPlayDialogFragment extends DialogFragment {
    private static final String TAG = RecordPlayDialogFragment.class.getSimpleName();
    private static final String ARG_IS_DATING_VOICE_INTRO = "isDatingVoiceIntro";
    private static final String ARG_SECONDS = "seconds";

    private MediaPlayer mPlayer;
    private TextView mPlayTV;

    /**
     * The arguments go through a Bundle so they survive the system recreating the fragment.
     */
    public static RecordPlayDialogFragment newInstance(boolean isDatingVoiceIntro, int seconds) {
        Bundle args = new Bundle();
        args.putBoolean(ARG_IS_DATING_VOICE_INTRO, isDatingVoiceIntro);
        args.putInt(ARG_SECONDS, seconds);
        RecordPlayDialogFragment fragment = new RecordPlayDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_fragment_record_play, container, false);
        // Only the two buttons end the dialog, so a take is always kept or dropped.
        setCancelable(false);
        boolean isDatingVoiceIntro = getArguments().getBoolean(ARG_IS_DATING_VOICE_INTRO);
        int seconds = getArguments().getInt(ARG_SECONDS);
        RecordMp3Util recorder = RecordMp3Util.getInstance(getActivity());
        // The path is captured once and used by the play and confirm buttons. Cancel instead
        // deletes whatever path the shared recorder holds at that moment.
        String path = recorder.getRecordFilePath();

        ((TextView) view.findViewById(R.id.tv_record_duration))
                .setText(getString(R.string.format_record_duration, seconds));
        mPlayTV = view.findViewById(R.id.tv_record_play);
        mPlayTV.setOnClickListener(v -> {
            // A null mPlayer means idle, so the same button starts or stops playback.
            if (mPlayer == null) {
                play(path);
            } else {
                stopPlaying();
            }
        });
        view.findViewById(R.id.tv_cancel).setOnClickListener(v -> {
            stopPlaying();
            // Playback is released before the file is deleted.
            recorder.deleteRecord();
            dismiss();
        });
        view.findViewById(R.id.tv_confirm).setOnClickListener(v -> {
            stopPlaying();
            // The event goes out before the upload starts, so the post page gets the take even
            // when the upload is skipped or fails.
            EventBus.getDefault().post(new EventOnRecordFinish(seconds, path));
            if (isDatingVoiceIntro) {
                uploadDatingVoiceIntro(path);
            }
            dismiss();
        });
        return view;
    }

    @Override
    public void onDestroyView() {
        // This covers dismissal by any path, so the player is released whenever the view goes
        // away.
        stopPlaying();
        super.onDestroyView();
    }

    private void play(String path) {
        mPlayer = new MediaPlayer();
        // When the take ends, the player is released and the button reverts to play.
        mPlayer.setOnCompletionListener(mp -> stopPlaying());
        try {
            mPlayer.setDataSource(path);
            mPlayer.prepare();
            mPlayer.start();
            mPlayTV.setText(R.string.text_record_stop);
        } catch (IOException e) {
            Logger.e(TAG + ", play failed: " + e.getMessage());
            stopPlaying();
        }
    }

    private void stopPlaying() {
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
        mPlayTV.setText(R.string.text_record_play);
    }

    private void uploadDatingVoiceIntro(String recordFilePath) {
        byte[] bytes = FileKit.fileToStream(recordFilePath);
        HNUserInfo userInfo = AccountUtils.getHNUserInfo();
        // Without the file's bytes or a signed-in user, the upload is skipped silently; the event
        // has already been posted.
        if (bytes == null || userInfo == null) {
            return;
        }
        // The outcome is only logged; nothing in the UI reacts to it.
        new HNClientFactory().uploadDatingRecord(Integer.parseInt(userInfo.getUserId()), bytes,
                new HNCallback<Void, HNError>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        Logger.i(TAG + ", uploadDatingRecord done");
                    }

                    @Override
                    public void onFail(HNError err) {
                        Logger.i(TAG + ", uploadDatingRecord failed, errCode:" + err.code() + "  errMsg:" + err.msg());
                    }
                });
    }
}
