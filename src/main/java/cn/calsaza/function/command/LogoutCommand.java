/*
 * Adapts logout to the Command interface. execute reads the activity, the user id and the Umeng
 * auth listener from the extra map under fixed string keys and passes them to the LogoutReceiver
 * given at construction.
 */
package cn.calsaza.function.command;

import android.app.Activity;

import cn.calsaza.function.command.base.Command;
import cn.calsaza.function.receiver.LogoutReceiver;
import cn.calsaza.nativeui.common.callback.HNCallback;
import cn.calsaza.nativeui.common.error.HNError;

import com.umeng.socialize.UMAuthListener;

import java.util.Map;

public class LogoutCommand implements Command {
    private final LogoutReceiver receiver;

    public LogoutCommand(LogoutReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public void execute(Map<String, Object> extra, HNCallback<Object, HNError> callback) {
        // A key that is missing gives null, and a value of another type makes its cast throw. The
        // callback is never called.
        receiver.logout((Activity) extra.get("cn.calsaza.business.Constant.activity"),
            (String) extra.get("cn.calsaza.business.Constant.userId"),
            (UMAuthListener) extra.get("cn.calsaza.business.Constant.umAuthListener"));
    }
}
