/*
 * Chat content of type REC_FRIEND that describes the recommended user by id, name and avatar.
 */
package cn.calsaza.uikit.ui.chat.model;

/**
 * A friend card: the recommended user.
 */
public class RecFriendChatContent extends ChatContent {
    private final String friendId;
    private final String friendName;
    private final String friendAvatar;

    /**
     * The first avatar belongs to the row's sender and is shown beside the card. friendAvatar is
     * the recommended user's own picture.
     */
    public RecFriendChatContent(String avatar, String friendId, String friendName, String friendAvatar) {
        super(ContentType.REC_FRIEND, avatar);
        this.friendId = friendId;
        this.friendName = friendName;
        this.friendAvatar = friendAvatar;
    }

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
