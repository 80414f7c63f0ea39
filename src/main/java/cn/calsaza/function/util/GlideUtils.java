package cn.calsaza.function.util;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;

/**
 * Image loading through Glide. Placeholders are handed over as drawables: Glide's own lookup of a
 * placeholder id links appcompat, which the app does not hold.
 */
public class GlideUtils {
    /** Any model Glide takes: a Uri, a url, a Drawable. */
    public static void load(Context context, Object model, ImageView imageView) {
        Glide.with(context).load(model).into(imageView);
    }

    public static void loadRound(Context context, int radiusPx, String url, int placeholderRes, ImageView imageView) {
        Glide.with(context).load(url)
            .apply(new RequestOptions().placeholder(ContextCompat.getDrawable(context, placeholderRes)).transforms(new CenterCrop(), new RoundedCorners(radiusPx)))
            .into(imageView);
    }

    public static void loadCircle(Context context, int width, int height, String url, ImageView imageView) {
        Glide.with(context).load(url).apply(new RequestOptions().override(width, height).circleCrop()).into(imageView);
    }

    public static void loadFixRound(Context context, int radiusPx, int width, int height, String url, ImageView imageView) {
        Glide.with(context).load(url)
            .apply(new RequestOptions().override(width, height).transforms(new CenterCrop(), new RoundedCorners(radiusPx)))
            .into(imageView);
    }

    /** A video's first frame as its cover. */
    public static void loadVideoCover(Context context, String videoUrl, int roundPx, int width, int height, int placeholderRes, ImageView imageView) {
        Glide.with(context).asBitmap().load(videoUrl)
            .apply(new RequestOptions().frame(0).placeholder(ContextCompat.getDrawable(context, placeholderRes)).override(width, height)
                .transforms(new CenterCrop(), new RoundedCorners(roundPx)))
            .into(imageView);
    }
}
