/*
 * Logs out in two independent steps. It asks the server through HNClientFactory to log the user
 * out, then revokes the Umeng authorization of each SHARE_MEDIA platform, reporting to the given
 * listener.
 */
package cn.calsaza.function.receiver;

import android.app.Activity;

import cn.calsaza.nativeui.common.callback.HNCallback;
import cn.calsaza.nativeui.common.error.HNError;
import cn.calsaza.nativeui.server.client.HNClientFactory;

import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

/**
 * Tells the server the user logged out and revokes the third-party sign-ins.
 */
public class LogoutReceiver {
    public void logout(Activity activity, String userId, UMAuthListener umAuthListener) {
        // Both callbacks are empty, so the server's answer changes nothing here and does not hold
        // back the revocation below.
        new HNClientFactory().logout(userId, new HNCallback<Void, HNError>() {
            @Override
            public void onSuccess(Void result) {
            }

            @Override
            public void onFail(HNError error) {
            }
        });
        // Every platform in the enum is revoked, whether or not the user signed in with it.
        for (SHARE_MEDIA platform : SHARE_MEDIA.values()) {
            UMShareAPI.get(activity).deleteOauth(activity, platform, umAuthListener);
        }
    }
}
