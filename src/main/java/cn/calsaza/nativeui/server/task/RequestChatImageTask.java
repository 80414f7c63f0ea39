/*
 * Copies a picked image into the cache's chat folder off the main thread and reports the copy's
 * path, or an error, to the callback. doInBackground does the copy and leaves a message in mError
 * when it fails. onPostExecute runs after it on the main thread and reads that field, so the two
 * steps share it in order.
 */
package cn.calsaza.nativeui.server.task;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import cn.calsaza.nativeui.common.callback.HNCallback;
import cn.calsaza.nativeui.common.error.HNError;
import cn.calsaza.nativeui.common.error.NoThrowError;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies a picked image (any content or file Uri) into the app's cache folder "chat", so it can
 * be sent as a file, and hands the copy's path to the callback on the main thread.
 */
public class RequestChatImageTask extends AsyncTask<Void, Void, String> {
    private final Context mContext;
    private final Uri mUri;
    private final HNCallback<String, HNError> mCallback;
    private String mError;

    public RequestChatImageTask(Context context, Uri uri, HNCallback<String, HNError> callback) {
        // Keeps the application context, so a pending task holds no activity.
        mContext = context.getApplicationContext();
        mUri = uri;
        mCallback = callback;
    }

    @Override
    protected String doInBackground(Void... voids) {
        File dir = new File(mContext.getCacheDir(), "chat");
        dir.mkdirs();
        String name = mUri == null ? null : mUri.getLastPathSegment();
        // The extension comes from the last path segment when a dot sits after its first
        // character, so photo.png gives .png. A segment like .hidden, a segment without a dot, or
        // a null Uri falls back to .jpg.
        String ext = name != null && name.lastIndexOf('.') > 0 ? name.substring(name.lastIndexOf('.')) : ".jpg";
        File copy = new File(dir, "image_" + System.currentTimeMillis() + ext);
        try (InputStream in = mContext.getContentResolver().openInputStream(mUri);
             OutputStream out = new FileOutputStream(copy)) {
            if (in == null) {
                throw new IOException("no stream for " + mUri);
            }
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
        } catch (IOException | RuntimeException e) {
            // Deletes a failed copy so no partial file stays in the cache. RuntimeException is
            // caught as well, for example a SecurityException from the provider.
            copy.delete();
            mError = "can't read " + mUri + ": " + e.getMessage();
            return null;
        }
        return copy.getPath();
    }

    @Override
    protected void onPostExecute(String path) {
        // A null path means the background step failed and set mError.
        if (path == null) {
            mCallback.onFail(new NoThrowError(-1, mError));
        } else {
            mCallback.onSuccess(path);
        }
    }
}
