package cn.calsaza.uikit.ui.chat.widget;

import android.content.Context;
import android.text.Editable;
import android.text.Spannable;
import android.util.AttributeSet;
import android.widget.EditText;

import cn.calsaza.nativeui.post.face.Face;

/**
 * The chat's input box: a picked face goes in at the cursor as its code, shown as its image.
 */
public class FaceChatEditText extends EditText {

    public FaceChatEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void insertFace(Face face) {
        Editable text = getText();
        int start = Math.max(0, Math.min(getSelectionStart(), getSelectionEnd()));
        int end = Math.max(0, Math.max(getSelectionStart(), getSelectionEnd()));
        text.replace(start, end, face.getCode());
        text.setSpan(face.imageSpan(getContext(), (int) getTextSize()), start, start + face.getCode().length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
}
