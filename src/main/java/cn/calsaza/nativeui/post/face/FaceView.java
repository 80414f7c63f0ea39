package cn.calsaza.nativeui.post.face;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.calsaza.function.util.DensityUtil;
import cn.calsaza.nativeui.common.event.EventOnSelectFace;

import org.greenrobot.eventbus.EventBus;

/**
 * The face panel: a row of the faces; a tap on one posts EventOnSelectFace. The face button set
 * with setFaceView shows and hides the panel; a click on any hide toggle hides it.
 */
public class FaceView extends LinearLayout {

    // A click reaches a view's accessibility delegate whether or not accessibility is on, so the
    // panel learns of the toggles' clicks without taking their own listeners.
    private final AccessibilityDelegate mHideOnClick = new AccessibilityDelegate() {
        @Override
        public void sendAccessibilityEvent(View host, int eventType) {
            if (eventType == AccessibilityEvent.TYPE_VIEW_CLICKED) {
                setVisibility(GONE);
            }
            super.sendAccessibilityEvent(host, eventType);
        }
    };

    public FaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        int size = DensityUtil.dip2px(context, 40);
        int padding = DensityUtil.dip2px(context, 8);
        for (Face face : Face.all()) {
            ImageView image = new ImageView(context);
            image.setImageResource(face.getImageRes());
            image.setPadding(padding, padding, padding, padding);
            image.setContentDescription(face.getCode());
            image.setOnClickListener(v -> EventBus.getDefault().post(new EventOnSelectFace(face)));
            addView(image, new LayoutParams(size, size));
        }
    }

    /** A click on the face button shows the panel, or hides it when shown. */
    public void setFaceView(ImageView faceButton) {
        faceButton.setOnClickListener(v -> setVisibility(getVisibility() == VISIBLE ? GONE : VISIBLE));
    }

    /** A click on the view (for a group that is not clickable itself: on a view in it) hides the panel. */
    public void setHideToggle(View toggle) {
        if (toggle instanceof ViewGroup && !toggle.isClickable()) {
            ViewGroup group = (ViewGroup) toggle;
            for (int i = 0; i < group.getChildCount(); i++) {
                setHideToggle(group.getChildAt(i));
            }
            return;
        }
        toggle.setAccessibilityDelegate(mHideOnClick);
    }
}
