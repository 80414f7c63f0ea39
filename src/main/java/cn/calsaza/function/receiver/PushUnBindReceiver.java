/*
 * Marks push as unbound by storing false as the push status through AccountUtils.
 */
package cn.calsaza.function.receiver;

import android.app.Activity;

import cn.calsaza.function.util.AccountUtils;

/**
 * Records the push as unbound.
 */
public class PushUnBindReceiver {
    public void unbind(Activity activity) {
        AccountUtils.updatePushStatus(activity.getApplicationContext(), false);
    }
}
