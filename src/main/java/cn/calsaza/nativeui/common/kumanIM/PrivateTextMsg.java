/*
 * A text message: content is the plain string sendText sent.
 */
package cn.calsaza.nativeui.common.kumanIM;

public class PrivateTextMsg {
    private String content;

    public String getContent() {
        return content;
    }
}
