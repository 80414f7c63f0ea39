package cn.calsaza.uikit.ui.chat.model;

/**
 * A friend apply or its acceptance, shown as a chat item.
 */
public class ApplyChatContent extends ChatContent {
    private final String content;

    public ApplyChatContent(String content, String avatar) {
        super(ContentType.APPLY, avatar);
        this.content = content;
    }

    public String getContent() {
        return content;
    }
}
