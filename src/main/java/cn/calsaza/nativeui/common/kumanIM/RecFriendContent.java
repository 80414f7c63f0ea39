/*
 * The recommended user inside a friend card's content, with the keys sendRecFriend writes; Gson
 * fills it by field name.
 */
package cn.calsaza.nativeui.common.kumanIM;

public class RecFriendContent {
    private String friendId;
    private String friendName;
    private String friendAvatar;

    public String getFriendId() {
        return friendId;
    }

    public String getFriendName() {
        return friendName;
    }

    public String getFriendAvatar() {
        return friendAvatar;
    }
}
