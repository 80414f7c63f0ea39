/*
 * Stand-in for android-gif-drawable's GifImageView (the library decodes through a native .so built
 * for Android ABIs only). An ImageView whose android:src, when it names a GIF resource, is shown
 * as a GifDrawable, as the library does.
 */
package pl.droidsonroids.gif;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.IOException;

public class GifImageView extends ImageView {
    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

    public GifImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        int src = attrs.getAttributeResourceValue(ANDROID_NS, "src", 0);
        if (src == 0) {
            return;
        }
        try {
            setImageDrawable(new GifDrawable(getResources(), src));
        } catch (IOException e) {
            // Not a GIF: the ImageView keeps the drawable it loaded itself.
        }
    }
}
