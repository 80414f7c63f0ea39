package cn.calsaza.function.receiver;

import android.app.Activity;

import cn.calsaza.function.util.AccountUtils;
import cn.calsaza.nativeui.common.callback.HNCallback;
import cn.calsaza.nativeui.common.error.HNError;

/**
 * Records the push as unbound.
 */
public class PushUnBindReceiver {
    public void unbind(Activity activity, HNCallback<Object, HNError> callback) {
        AccountUtils.updatePushStatus(activity.getApplicationContext(), false);
        if (callback != null) {
            callback.onSuccess(null);
        }
    }
}
