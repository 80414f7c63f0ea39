package cn.calsaza.function.command.base;

import cn.calsaza.nativeui.common.callback.HNCallback;
import cn.calsaza.nativeui.common.error.HNError;

import java.util.Map;

/**
 * A command run by {@link Control}; it reads its arguments from the extra map.
 */
public interface Command {
    void execute(Map<String, Object> extra, HNCallback<Object, HNError> callback);
}
