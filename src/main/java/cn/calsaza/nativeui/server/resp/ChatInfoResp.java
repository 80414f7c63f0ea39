package cn.calsaza.nativeui.server.resp;

import java.io.Serializable;

/**
 * About a two-user chat: the other user's name, whether the two are friends and how many
 * messages they have exchanged.
 */
public class ChatInfoResp implements Serializable {
    private String targetName;
    private boolean friend;
    private int messageCount;

    public String getTargetName() {
        return targetName;
    }

    public boolean isFriend() {
        return friend;
    }

    public int getMessageCount() {
        return messageCount;
    }
}
