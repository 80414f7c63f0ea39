/*
 * Thin wrapper over RecordMp3Util for the chat voice button. start begins an MP3 recording and
 * stop ends it. The file path and deletion go straight to the recorder.
 */
package cn.calsaza.uikit.ui.chat.helper;

import android.content.Context;

import cn.calsaza.nativeui.post.record.RecordMp3Util;

/**
 * The chat's voice button recording: the app's one recorder, RecordMp3Util.
 */
public final class VoiceHelper {
    private final RecordMp3Util mRecorder;

    private VoiceHelper(RecordMp3Util recorder) {
        mRecorder = recorder;
    }

    /**
     * Each call makes a new wrapper around whatever RecordMp3Util.getInstance returns for the
     * context.
     */
    public static VoiceHelper get(Context context) {
        return new VoiceHelper(RecordMp3Util.getInstance(context));
    }

    public void start() {
        mRecorder.startMp3Record();
    }

    public void stop() {
        mRecorder.stop();
    }

    public String getRecordFilePath() {
        return mRecorder.getRecordFilePath();
    }

    public void deleteRecord() {
        mRecorder.deleteRecord();
    }
}
