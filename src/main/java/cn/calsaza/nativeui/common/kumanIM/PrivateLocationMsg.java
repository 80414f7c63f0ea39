/*
 * A location message; Gson fills content and ignores keys like sendId.
 */
package cn.calsaza.nativeui.common.kumanIM;

public class PrivateLocationMsg {
    private LocationContent content;

    public LocationContent getContent() {
        return content;
    }
}
