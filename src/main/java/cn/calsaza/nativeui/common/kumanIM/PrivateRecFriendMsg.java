/*
 * A friend card message; Gson fills content, ignoring keys like sendId.
 */
package cn.calsaza.nativeui.common.kumanIM;

public class PrivateRecFriendMsg {
    private RecFriendContent content;

    public RecFriendContent getContent() {
        return content;
    }
}
