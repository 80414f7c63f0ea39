package cn.calsaza.nativeui.server.resp;

import java.io.Serializable;

/**
 * About a two-user chat: the other user's name and whether the two are friends.
 */
public class ChatInfoResp implements Serializable {
    private String targetName;
    private boolean friend;

    public String getTargetName() {
        return targetName;
    }

    public boolean isFriend() {
        return friend;
    }
}
