/*
 * A link message; Gson fills content and ignores keys like sendId.
 */
package cn.calsaza.nativeui.common.kumanIM;

public class PrivateLinkMsg {
    private LinkContent content;

    public LinkContent getContent() {
        return content;
    }
}
