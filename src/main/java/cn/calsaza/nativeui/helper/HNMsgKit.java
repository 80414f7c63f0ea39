package cn.calsaza.nativeui.helper;

/**
 * The messaging service. (The IM client lands with the IM issue; logout disconnects it.)
 */
public class HNMsgKit {
    public static void logout() {
    }
}
