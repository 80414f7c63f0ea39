/*
 * Starts system pickers for images, for any openable file and for the camera. Each picker reports
 * back through the activity's onActivityResult with the given request code. It also saves images
 * to the shared album. The two save methods decode or download on a new thread and then call
 * saveToAlbum, which inserts a JPEG entry into MediaStore, writes the compressed bitmap and posts
 * a toast to the main thread. Each failure is logged and ends the save without a toast.
 */
package cn.calsaza.function.util;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.util.Base64;
import android.widget.Toast;

import cn.calsaza.nativeui.common.event.EventOnCapturePhotoSuccess;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.greenrobot.eventbus.EventBus;

/**
 * Album, file and camera pickers, and saving images to the album.
 */
public class CommonUtil {

    public static void openAlbum(Activity activity, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void openFile(Activity activity, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        // The type accepts any MIME type, and CATEGORY_OPENABLE limits the choice to content that
        // can be opened as a stream.
        intent.setType("*/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * The camera writes the photo to a new file under the app's files/photos, shared through the
     * FileProvider; the file's path is posted as EventOnCapturePhotoSuccess while the camera is open.
     */
    public static void openPhotoCapture(Activity activity, int requestCode) {
        File dir = new File(activity.getFilesDir(), "photos");
        // mkdirs leaves an existing directory as it is, and its result is not checked.
        dir.mkdirs();
        // The file is named from the millisecond clock as IMG_<millis>.jpg, so two captures in the
        // same millisecond would get the same name.
        File photo = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
        // getUriForFile throws IllegalArgumentException when no provider with this authority
        // covers the path.
        Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", photo);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        // The grant flags let the camera app write the photo through the content URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        activity.startActivityForResult(intent, requestCode);
        // This is posted right after the camera is launched, before any photo exists, so listeners
        // get the path the camera will write to.
        EventBus.getDefault().post(new EventOnCapturePhotoSuccess(photo.getAbsolutePath()));
    }

    /**
     * Base64 image data (a "data:image/...;base64," prefix is skipped) is decoded on a worker thread
     * and saved to the album; the toast shows when it is saved.
     */
    public static void saveBase64Bitmap(Activity activity, String base64Data, String toastText) {
        // The worker thread holds the application context rather than the activity.
        final Context context = activity.getApplicationContext();
        new Thread(() -> {
            byte[] bytes;
            try {
                // With no comma, indexOf returns -1 and substring(0) keeps the whole string. With
                // "data:image/png;base64,AAAA", only "AAAA" is kept.
                bytes = Base64.decode(base64Data.substring(base64Data.indexOf(',') + 1), Base64.DEFAULT);
            } catch (IllegalArgumentException e) {
                Logger.e("not base64 data, nothing saved");
                return;
            }
            // decodeByteArray gives null for bytes that are not an image, and saveToAlbum handles
            // that null.
            saveToAlbum(context, BitmapFactory.decodeByteArray(bytes, 0, bytes.length), toastText);
        }).start();
    }

    /**
     * The image is downloaded on a worker thread and saved to the album; the toast shows when it is
     * saved.
     */
    public static void saveOnlineBitmap(Activity activity, String url, String toastText) {
        final Context context = activity.getApplicationContext();
        new Thread(() -> {
            Bitmap bitmap;
            try {
                HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                try (InputStream in = conn.getInputStream()) {
                    // decodeStream gives null when the body is not an image.
                    bitmap = BitmapFactory.decodeStream(in);
                } finally {
                    // The finally block disconnects even when reading throws.
                    conn.disconnect();
                }
            } catch (IOException e) {
                Logger.e("download " + url + " failed: " + e);
                return;
            }
            saveToAlbum(context, bitmap, toastText);
        }).start();
    }

    private static void saveToAlbum(Context context, Bitmap bitmap, String toastText) {
        if (bitmap == null) {
            Logger.e("not an image, nothing saved");
            return;
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "IMG_" + System.currentTimeMillis() + ".jpg");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        // insert returns null when the provider refuses the entry.
        Uri uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        if (uri == null) {
            Logger.e("the album refused the image");
            return;
        }
        try (OutputStream out = context.getContentResolver().openOutputStream(uri)) {
            // Quality 90 JPEG matches the image/jpeg MIME type set above.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            Logger.e("saving to the album failed: " + e);
            return;
        }
        // The toast is posted to the main looper because this runs on a worker thread with no
        // Looper.
        new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(context, toastText, Toast.LENGTH_SHORT).show());
    }
}
