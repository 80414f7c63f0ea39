package cn.calsaza.nativeui.common.event;

import cn.calsaza.nativeui.post.face.Face;

/**
 * A face picked in the face panel.
 */
public class EventOnSelectFace {
    private final Face face;

    public EventOnSelectFace(Face face) {
        this.face = face;
    }

    public Face getFace() {
        return face;
    }
}
