/*
 * Adapts push unbinding to the Command interface. execute reads the activity from the extra map
 * under its fixed key and passes it to the PushUnBindReceiver given at construction.
 */
package cn.calsaza.function.command;

import android.app.Activity;

import cn.calsaza.function.command.base.Command;
import cn.calsaza.function.receiver.PushUnBindReceiver;
import cn.calsaza.nativeui.common.callback.HNCallback;
import cn.calsaza.nativeui.common.error.HNError;

import java.util.Map;

public class PushUnBindCommand implements Command {
    private final PushUnBindReceiver receiver;

    public PushUnBindCommand(PushUnBindReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public void execute(Map<String, Object> extra, HNCallback<Object, HNError> callback) {
        // The callback is not called, so the caller gets no outcome.
        receiver.unbind((Activity) extra.get("cn.calsaza.business.Constant.activity"));
    }
}
