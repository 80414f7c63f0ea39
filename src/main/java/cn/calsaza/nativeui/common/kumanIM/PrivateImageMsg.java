/*
 * An image message; Gson fills content and ignores keys like sendId.
 */
package cn.calsaza.nativeui.common.kumanIM;

public class PrivateImageMsg {
    private FileContent content;

    public FileContent getContent() {
        return content;
    }
}
