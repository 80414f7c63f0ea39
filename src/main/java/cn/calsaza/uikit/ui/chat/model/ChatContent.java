package cn.calsaza.uikit.ui.chat.model;

/**
 * What a chat item shows: its kind and the avatar beside it.
 */
public abstract class ChatContent {

    public enum ContentType {
        TEXT, IMAGE, VOICE, VIDEO, APPLY, LOCATION, REC_FRIEND, LINK
    }

    private final ContentType contentType;
    private final String avatar;

    protected ChatContent(ContentType contentType, String avatar) {
        this.contentType = contentType;
        this.avatar = avatar;
    }

    public String getAvatar() {
        return avatar;
    }

    public ContentType getContentType() {
        return contentType;
    }
}
