package cn.calsaza.function.command.base;

import cn.calsaza.nativeui.common.callback.HNCallback;
import cn.calsaza.nativeui.common.error.HNError;

import java.util.Map;

/**
 * Runs commands; the callback, when given, gets the outcome.
 */
public enum Control {
    INSTANCE;

    public void doCommand(Command command, Map<String, Object> extra, HNCallback<Object, HNError> callback) {
        command.execute(extra, callback);
    }
}
