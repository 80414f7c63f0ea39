package cn.calsaza.nativeui.common.kumanIM;

/**
 * A friend apply (or its acceptance). Parsed with fastjson too, hence the setters.
 */
public class PrivateApplyMsg {
    private String sendId;
    /** Seconds, as a number string. */
    private String time;
    private String content;

    public String getSendId() {
        return sendId;
    }

    public void setSendId(String sendId) {
        this.sendId = sendId;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
