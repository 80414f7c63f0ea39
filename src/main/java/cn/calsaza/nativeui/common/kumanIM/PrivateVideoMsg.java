/*
 * A video message; Gson fills content and ignores keys like sendId.
 */
package cn.calsaza.nativeui.common.kumanIM;

public class PrivateVideoMsg {
    private FileContent content;

    public FileContent getContent() {
        return content;
    }
}
