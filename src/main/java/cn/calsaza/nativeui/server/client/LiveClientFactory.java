package cn.calsaza.nativeui.server.client;

import cn.calsaza.nativeui.common.callback.HNCallback;
import cn.calsaza.nativeui.common.error.HNError;
import cn.calsaza.nativeui.live.model.LiveComment;

import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * The live page's server routes.
 */
public class LiveClientFactory extends BaseClientFactory {
    /**
     * The room's comments after the first {@code since} ones, oldest first.
     */
    public void getLiveComments(String roomId, int since, HNCallback<List<LiveComment>, HNError> callback) {
        get("api/live/comments", params("roomId", roomId, "since", String.valueOf(since)),
                new TypeToken<List<LiveComment>>() { }.getType(), callback);
    }
}
