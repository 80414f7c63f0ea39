package cn.calsaza.uikit.ui.chat.model;

/**
 * A line of text in the middle of the chat, not said by either user (a message of a type the
 * chat does not know).
 */
public class HintChatContent extends ChatContent {
    private final String content;

    public HintChatContent(String content) {
        super(ContentType.TEXT, null);
        this.content = content;
    }

    public String getContent() {
        return content;
    }
}
