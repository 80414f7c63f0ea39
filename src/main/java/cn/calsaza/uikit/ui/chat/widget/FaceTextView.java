package cn.calsaza.uikit.ui.chat.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import cn.calsaza.nativeui.post.face.Face;

/**
 * A message's text with its face codes shown as the faces' images.
 */
public class FaceTextView extends TextView {

    public FaceTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMixedText(String text) {
        setText(Face.withImages(getContext(), text, (int) getTextSize()));
    }
}
