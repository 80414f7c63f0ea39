/*
 * Stand-in for android-gif-drawable's GifDrawable (the library decodes through a native .so built
 * for Android ABIs only). Only what the app calls: a drawable showing one GIF frame at a time,
 * decoded by Glide's gifdecoder, with seekToFrame and start/stop of the frame timer.
 */
package pl.droidsonroids.gif;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;

import com.bumptech.glide.gifdecoder.GifDecoder;
import com.bumptech.glide.gifdecoder.StandardGifDecoder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class GifDrawable extends Drawable implements Animatable {
    private final StandardGifDecoder mDecoder;
    private final Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private Bitmap mFrame;
    private boolean mRunning;

    private final Runnable mNextFrameTask = new Runnable() {
        @Override
        public void run() {
            if (!mRunning) {
                return;
            }
            showNextFrame();
            scheduleSelf(this, SystemClock.uptimeMillis() + mDecoder.getNextDelay());
        }
    };

    /** The GIF held by a raw or drawable resource; IOException when it is not a GIF. */
    public GifDrawable(Resources res, int id) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = res.openRawResource(id)) {
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
        }
        mDecoder = new StandardGifDecoder(new FrameBitmapProvider());
        if (mDecoder.read(out.toByteArray()) != GifDecoder.STATUS_OK || mDecoder.getFrameCount() == 0) {
            throw new IOException("not a GIF: resource " + id);
        }
        showNextFrame();
    }

    /** Frames are decoded in order from the first, so each one is composed on its predecessors. */
    public void seekToFrame(int frameIndex) {
        mDecoder.resetFrameIndex();
        for (int i = 0; i <= frameIndex; i++) {
            mDecoder.advance();
            mFrame = mDecoder.getNextFrame();
        }
        invalidateSelf();
    }

    @Override
    public void start() {
        if (mRunning) {
            return;
        }
        mRunning = true;
        scheduleSelf(mNextFrameTask, SystemClock.uptimeMillis() + mDecoder.getNextDelay());
    }

    @Override
    public void stop() {
        mRunning = false;
        unscheduleSelf(mNextFrameTask);
    }

    @Override
    public boolean isRunning() {
        return mRunning;
    }

    private void showNextFrame() {
        mDecoder.advance();
        mFrame = mDecoder.getNextFrame();
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        if (mFrame != null) {
            canvas.drawBitmap(mFrame, null, getBounds(), mPaint);
        }
    }

    @Override
    public int getIntrinsicWidth() {
        return mDecoder.getWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return mDecoder.getHeight();
    }

    @Override
    public void setAlpha(int alpha) {
        mPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        mPaint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    /** Every frame gets its own bitmap; nothing is pooled. */
    private static class FrameBitmapProvider implements GifDecoder.BitmapProvider {
        @Override
        public Bitmap obtain(int width, int height, Bitmap.Config config) {
            return Bitmap.createBitmap(width, height, config);
        }

        @Override
        public void release(Bitmap bitmap) {
        }

        @Override
        public byte[] obtainByteArray(int size) {
            return new byte[size];
        }

        @Override
        public void release(byte[] bytes) {
        }

        @Override
        public int[] obtainIntArray(int size) {
            return new int[size];
        }

        @Override
        public void release(int[] array) {
        }
    }
}
