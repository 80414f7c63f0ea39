package cn.calsaza.nativeui.post.record;

import android.content.Context;
import android.media.MediaRecorder;

import cn.calsaza.function.util.Logger;

import java.io.File;
import java.io.IOException;

/**
 * The app's voice recorder, one take at a time: the platform MediaRecorder writes AAC (MPEG-4
 * container, ".m4a") into the app's files folder "record". The record presenters and the chat's
 * voice button share this one instance.
 */
public class RecordMp3Util {
    private static final String TAG = RecordMp3Util.class.getSimpleName();
    private static RecordMp3Util sInstance;

    private Context mContext;
    private MediaRecorder mRecorder;
    private String mRecordFilePath;

    private RecordMp3Util() {
    }

    public static synchronized RecordMp3Util getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new RecordMp3Util();
        }
        sInstance.mContext = context.getApplicationContext();
        return sInstance;
    }

    /** Starts a new take in a new file, ending a take still running. */
    public void startMp3Record() {
        stop();
        File dir = new File(mContext.getFilesDir(), "record");
        dir.mkdirs();
        mRecordFilePath = new File(dir, "record_" + System.currentTimeMillis() + ".m4a").getAbsolutePath();
        MediaRecorder recorder = new MediaRecorder();
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        recorder.setOutputFile(mRecordFilePath);
        try {
            recorder.prepare();
            recorder.start();
            mRecorder = recorder;
        } catch (IOException | RuntimeException e) {
            Logger.e(TAG + ", start failed: " + e.getMessage());
            recorder.release();
        }
    }

    /** Ends the take, if one runs; the file stays. */
    public void stop() {
        if (mRecorder == null) {
            return;
        }
        try {
            mRecorder.stop();
        } catch (RuntimeException e) {
            // The platform refuses to stop a take that received no audio yet.
            Logger.e(TAG + ", stop failed: " + e.getMessage());
        }
        mRecorder.release();
        mRecorder = null;
    }

    /** Deletes the last take's file; there is no take afterwards. */
    public void deleteRecord() {
        if (mRecordFilePath != null) {
            new File(mRecordFilePath).delete();
            mRecordFilePath = null;
        }
    }

    /** The last take's file, or null when there is none. */
    public String getRecordFilePath() {
        return mRecordFilePath;
    }
}
