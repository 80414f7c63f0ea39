package cn.calsaza.uikit.ui.chat.model;

/**
 * A text message; face codes in it are shown as their images.
 */
public class TextChatContent extends ChatContent {
    private final String content;

    public TextChatContent(ContentType contentType, String content, String avatar) {
        super(contentType, avatar);
        this.content = content;
    }

    public String getContent() {
        return content;
    }
}
