package cn.calsaza.nativeui.post.face;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;

import cn.calsaza.R;
import cn.calsaza.function.util.ResourceUtils;

import java.util.Arrays;
import java.util.List;

/**
 * A face: the code that stands for it in a message's text and the image it is shown as.
 */
public class Face {
    private static final List<Face> FACES = Arrays.asList(
            new Face("[smile]", R.drawable.face_smile),
            new Face("[love]", R.drawable.face_love),
            new Face("[sad]", R.drawable.face_sad),
            new Face("[ok]", R.drawable.face_ok));

    private final String code;
    private final int imageRes;

    private Face(String code, int imageRes) {
        this.code = code;
        this.imageRes = imageRes;
    }

    public static List<Face> all() {
        return FACES;
    }

    public String getCode() {
        return code;
    }

    public int getImageRes() {
        return imageRes;
    }

    /** The face's image as a span of the given size (px). */
    public ImageSpan imageSpan(Context context, int size) {
        Drawable image = ResourceUtils.getDrawable(context, imageRes);
        image.setBounds(0, 0, size, size);
        return new ImageSpan(image);
    }

    /** The text with each face code in it shown as its image. */
    public static Spannable withImages(Context context, String text, int size) {
        SpannableString spannable = new SpannableString(text == null ? "" : text);
        for (Face face : FACES) {
            for (int at = spannable.toString().indexOf(face.code); at >= 0;
                 at = spannable.toString().indexOf(face.code, at + face.code.length())) {
                spannable.setSpan(face.imageSpan(context, size), at, at + face.code.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return spannable;
    }
}
