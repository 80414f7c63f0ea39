package cn.calsaza.nativeui.helper;

import cn.calsaza.nativeui.common.kumanIM.KumanMsgKit;

/**
 * The messaging service: logout leaves it (disconnects the IM).
 */
public class HNMsgKit {
    public static void logout() {
        KumanMsgKit.disconnect(KumanMsgKit.IGNORE);
    }
}
