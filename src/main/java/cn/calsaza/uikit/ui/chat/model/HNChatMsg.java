package cn.calsaza.uikit.ui.chat.model;

/**
 * One row of the chat: where it shows (30 centre, 31 left: the other user, 32 right: this user),
 * what it shows and when it was sent (ms): a live message when it was added, a kept one its own
 * time.
 */
public class HNChatMsg {
    private final int viewType;
    private final ChatContent chatContent;
    private long currentTime = System.currentTimeMillis();

    public HNChatMsg(int viewType, ChatContent chatContent) {
        this.viewType = viewType;
        this.chatContent = chatContent;
    }

    public int getViewType() {
        return viewType;
    }

    public ChatContent getChatContent() {
        return chatContent;
    }

    public long getCurrentTime() {
        return currentTime;
    }

    public void setCurrentTime(long currentTime) {
        this.currentTime = currentTime;
    }
}
