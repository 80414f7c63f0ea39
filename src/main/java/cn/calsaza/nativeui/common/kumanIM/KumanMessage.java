package cn.calsaza.nativeui.common.kumanIM;

/**
 * One IM message as the server keeps it: its type ("text", "image", "audio", "video", "apply",
 * "location", "recFriend", "link") and the JSON of the matching Private*Msg
 * ({"sendId","targetId","time","content"}).
 */
public class KumanMessage {
    private String msgType;
    private String content;

    public String getMsgType() {
        return msgType;
    }

    public String getContent() {
        return content;
    }
}
